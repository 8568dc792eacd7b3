/*
 * Runs the gateway side of adding and removing a physical device during installation, and reports
 * each outcome to an AddDeviceViewModel as data paired with a CallStatus. State is shared through
 * ActionContext, keyed per mContext: getActionInputDetails fills it with the action's inputs and
 * device parameters, and later calls read from it. request() sends AddPhysicalDevice, and only
 * after a positive acknowledgement does it subscribe to the error, device-added, action-completed,
 * security-scheme and S2 PIN notifications. parseData and onGatewayError check each added device
 * against the expected device type, and putDeviceId checks the security level and duplicates
 * before recording it. unSubscribe() drops the add-flow subscriptions.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO.ServiceType;
import com.garvira.beanbag.app.Core.Business.BBDeviceType;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.ErrorIdHANManagement;
import com.garvira.beanbag.app.Core.Business.EventIdHANManagement;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.ActionInputDetails;
import com.garvira.beanbag.app.Installation.Business.DeviceParameterDetails;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Business.RequestedSecurityScheme;
import com.garvira.beanbag.app.Installation.Business.SecurityLevel;
import com.garvira.beanbag.app.Installation.Business.SelectedPhysicalDeviceConf;
import com.garvira.beanbag.app.Installation.Model.ActionInput;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;
import com.garvira.beanbag.app.Installation.View.ExpansionActivity;
import com.garvira.beanbag.app.Installation.View.InstallationActivity;
import com.garvira.beanbag.app.Installation.ViewModel.AddDeviceViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class for handling add device requirement
 */
public class AddDeviceController extends BaseController {

    /**
     * Each key joins the hanmanagement service value and an EventIdHANManagement ordinal with an
     * underscore. Reordering that enum therefore changes the key strings, and subscribe and
     * unSubscribe must use the same key to pair up.
     */
    private static final String onActionCompletedKey = ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnActionCompleted.ordinal();
    private static final String onDeviceAddedKey = ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnPhysicalDeviceAdded.ordinal();
    private static final String onDeviceRemovedKey = ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnPhysicalDeviceRemoved.ordinal();
    private static final String onConfirmSecuritySchemeKey = ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnConfirmSecuritySchemesForAddNode.ordinal();
    private static final String onVerifyPinForS2SecurityKey = ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnVerifyPinForS2Security.ordinal();
    private static final String onInstallationErrorKey = ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnInstallationError.ordinal();

    /**
     * One shared instance. getInstance replaces it only when the activity kind switches between
     * installation and expansion.
     */
    private static AddDeviceController addDeviceController = null;
    /**
     * A new view model is created with each controller. When getInstance replaces the controller,
     * observers of the old view model stop receiving updates.
     */
    private AddDeviceViewModel addDeviceViewModel = new AddDeviceViewModel();

    /**
     * This method is used for create only one instance of current class
     *
     * @param context                     this variable contains current context
     * @param sessionExpireNotifyCallback this variable contains callback notification for session expire callback
     * @return return an instance of current class
     */
    public static AddDeviceController getInstance(Context context, ISessionErrorNotificationCallback sessionExpireNotifyCallback) {
        // A controller is built on first use, or when the caller's activity kind differs from the
        // stored mContext's kind. In every other case the existing controller and its original
        // mContext are reused, even for a different activity instance of the same kind.
        if (addDeviceController == null) {
            addDeviceController = new AddDeviceController(context, sessionExpireNotifyCallback);
        } else if (context instanceof InstallationActivity) {
            if (addDeviceController.mContext instanceof ExpansionActivity) {
                addDeviceController = new AddDeviceController(context, sessionExpireNotifyCallback);
            }
        } else if (context instanceof ExpansionActivity) {
            if (addDeviceController.mContext instanceof InstallationActivity) {
                addDeviceController = new AddDeviceController(context, sessionExpireNotifyCallback);
            }
        }
        return addDeviceController;
    }

    /**
     * this is the passed constructor with context which call the super constructor with passed context
     *
     * @param context                     this variable contains current context
     * @param sessionExpireNotifyCallback this variable contains callback notification for session expire callback
     */
    private AddDeviceController(Context context, ISessionErrorNotificationCallback sessionExpireNotifyCallback) {
        // mContext and mSessionExpireCallback, used throughout, are inherited from BaseController.
        super(context, sessionExpireNotifyCallback);
    }

    /**
     * This override method is used when we found any error within add device process and we have error Id
     *
     * @param sequence     this variable contains sequence number
     * @param errorId      this variable contains error Id
     * @param jsonData     this variable contains JSON data
     * @param errorMessage this variable contains error message
     */
    @Override
    public void onGatewayError(long sequence, int errorId, JSONObject jsonData, String errorMessage) {
        // Only JSONException is caught. If "PhysicalDeviceId" is absent, the exception is printed
        // and the view model receives no update for this error.
        try {
            if (jsonData != null) {
                // Drops the installation-error subscription registered in callApi's
                // AddPhysicalDevice or RemovePhysicalDevice success path.
                BBApplication.dataProvider.unSubscribe(onInstallationErrorKey);
                if (addDeviceViewModel != null) {
                    // errorId is used as an ordinal of ErrorIdHANManagement. An id outside its
                    // range throws ArrayIndexOutOfBoundsException, which the JSONException handler
                    // does not catch.
                    ErrorIdHANManagement errorIdHANManagement = ErrorIdHANManagement.values()[errorId];
                    if (ErrorIdHANManagement.DeviceAlreadyAddedError == errorIdHANManagement) {
                        int pDeviceId = jsonData.getInt("PhysicalDeviceId");
                        // Optional fields fall back to defaults: security level NA, empty serial
                        // number and device UId 0.
                        int securityLevel = SecurityLevel.NA.getValue();
                        if (jsonData.has("SecurityLevel")) {
                            securityLevel = jsonData.getInt("SecurityLevel");
                        }
                        String serialNumber = "";
                        if (jsonData.has("SerialNumber")) {
                            serialNumber = jsonData.getString("SerialNumber");
                        }
                        int deviceUid = 0;
                        if (jsonData.has("DeviceUId")) {
                            deviceUid = jsonData.getInt("DeviceUId");
                        }

                        int expectedDevice = 0;
                        // The expected device type is stored as a string by getActionInputDetails,
                        // hence toString and parseInt. If it is absent it stays 0.
                        if (ActionContext.contains("physicalDeviceUId", mContext)) {
                            expectedDevice = Integer.parseInt(ActionContext.getValue("physicalDeviceUId", mContext).toString());
                        }
                        String deviceInfo = getDeviceInfoText(deviceUid, serialNumber);
                        // Three outcomes. A UId of -1 means unsupported. A UId that differs from
                        // the expected one means an unexpected device. A matching UId is an error
                        // in the expansion flow, but otherwise the device the gateway already
                        // knows is accepted as if newly added. Example: DeviceUId 5 with expected
                        // 5 outside expansion goes to putDeviceId.
                        if (deviceUid == -1) {
                            addDeviceViewModel.setData(mContext.getString(R.string.UNSUPPORTED_DEVICE_ADDED), CallStatus.Error);
                        } else if (deviceUid != expectedDevice) {
                            addDeviceViewModel.setData(mContext.getString(R.string.UNEXPECTED_DEVICE_ADDED, deviceInfo), CallStatus.Error);
                        } else {
                            // mContext must be a BaseActivity here, or the cast throws
                            // ClassCastException.
                            boolean isExpansionCom = ((BaseActivity) mContext).isExpansionIncluded;
                            if (isExpansionCom)
                                addDeviceViewModel.setData(mContext.getString(R.string.DEVICE_ALREADY_ADDED, deviceInfo), CallStatus.Error);
                            else
                                putDeviceId(pDeviceId, serialNumber, deviceUid, securityLevel);
                        }
                    } else {
                        addDeviceViewModel.setData(errorMessage, CallStatus.Error);
                    }
                }
            } else {
                // Without JSON details, the gateway's message is reported as it is.
                addDeviceViewModel.setData(errorMessage, CallStatus.Error);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used for get device information as display text
     *
     * @param deviceUid    this variable contains physical device UID
     * @param serialNumber this variable contains serial number of device
     * @return return Device Information string
     */
    private String getDeviceInfoText(int deviceUid, String serialNumber) {
        // Returns an empty string when no DeviceMst exists for the UId, so messages formatted with
        // it show no device details. A blank serial number is shown as "Not available".
        String deviceInfo = "";
        DeviceMst deviceMst = DeviceMst.getByPhysicalDeviceUId(deviceUid);
        if (deviceMst != null) {
            if (TextUtils.isEmpty(serialNumber))
                serialNumber = "Not available";
            deviceInfo = "\nDevice name: " + deviceMst.name
                    + "\nSerial number: " + serialNumber;
        }
        return deviceInfo;
    }

    /**
     * This method is used for get action input details
     */
    public void getActionInputDetails() {
        // Must run before request, abortRequest or putDeviceId, because it stores the
        // "deviceParameterDetails" they read. The int and boolean casts require those context
        // values to be stored as Integer and Boolean. secured_gateway defaults to true when
        // absent.
        int actionId = 0;
        if (ActionContext.contains("actionId", mContext))
            actionId = (int) ActionContext.getValue("actionId", mContext);

        int tActionMapId = 0;
        if (ActionContext.contains("templateActionMapId", mContext))
            tActionMapId = (int) ActionContext.getValue("templateActionMapId", mContext);

        boolean isSecureGateway = true;
        if (ActionContext.contains("secured_gateway", mContext))
            isSecureGateway = (boolean) ActionContext.getValue("secured_gateway", mContext);

        List<ActionInputDetails> list = ActionInput.getActionInputValues(actionId, tActionMapId, isSecureGateway);
        int physicalDeviceId = 0;
        // Every input is copied into ActionContext under its parameter name. If several inputs are
        // named physicalDeviceUId, the last one wins. If none is, the parameter lookup uses 0. A
        // non-numeric value throws NumberFormatException.
        for (ActionInputDetails actionInputDetails : list) {
            if (actionInputDetails.parameterName.equals("physicalDeviceUId")) {
                String s = actionInputDetails.inputValue;
                physicalDeviceId = Integer.parseInt(s);
            }
            // Values are stored as strings, which is why readers of "physicalDeviceUId" and
            // "deviceSequence" parse them through toString.
            ActionContext.putValue(actionInputDetails.parameterName, actionInputDetails.inputValue, mContext);
        }
        DeviceParameterDetails deviceParameterDetails = DeviceMst.getDeviceParameterDetails(physicalDeviceId);
        ActionContext.putValue("deviceParameterDetails", deviceParameterDetails, mContext);
    }

    /**
     * This method is used for get a device sequence value
     *
     * @return return device sequence value
     */
    public int getDeviceSequence() {
        // toString lets this accept the sequence whether it was stored as a String or as a number.
        // Returns 0 when absent.
        if (ActionContext.contains("deviceSequence", mContext))
            return Integer.parseInt(ActionContext.getValue("deviceSequence", mContext).toString());
        return 0;
    }

    /**
     * This method is used for get action duration
     *
     * @return return action duration value
     */
    public Integer getActionDuration() {
        // "currentSequence" must be stored as an Integer. Each call builds a fresh
        // CommissioningController and returns the timeout of the action at that sequence, with 0
        // when none is set.
        int actionSequence = 0;
        if (ActionContext.contains("currentSequence", mContext))
            actionSequence = (int) ActionContext.getValue("currentSequence", mContext);
        CommissioningController commissioningController = new CommissioningController(mContext, mSessionExpireCallback);
        return commissioningController.getActionDetails(actionSequence).timeout;
    }

    /**
     * This method is used for get AddDeviceViewModel
     *
     * @return return an instance of AddDeviceViewModel
     */
    public AddDeviceViewModel getAddDeviceViewModel() {
        return addDeviceViewModel;
    }

    /**
     * This method is used for get a device type
     *
     * @return return device type value
     */
    public int getDeviceType() {
        // Returns the expected physical device UId from ActionContext, or 0 if it is absent,
        // despite the local variable's name.
        int actionSequence = 0;
        if (ActionContext.contains("physicalDeviceUId", mContext))
            actionSequence = Integer.parseInt(ActionContext.getValue("physicalDeviceUId", mContext).toString());
        return actionSequence;
    }

    /**
     * This method is used for set subscription on subscribing variable for add device
     */
    private void setAddDeviceSubscription() {
        // One-shot: the subscription is removed before parsing, so another added-device
        // notification is ignored until request() succeeds again.
        BBApplication.dataProvider.subscribe(onDeviceAddedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long sequence, Object data) {
                BBApplication.dataProvider.unSubscribe(onDeviceAddedKey);
                parseData(data);
            }
        });
    }

    /**
     * This method is used for set subscription on subscribing variable for remove device
     */
    private void setRemoveDeviceSubscription() {
        // Also one-shot. The first array element's "SN" is reported as Success data. A missing
        // "SN" field is only printed, and the view model is not updated.
        BBApplication.dataProvider.subscribe(onDeviceRemovedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long sequence, Object data) {
                BBApplication.dataProvider.unSubscribe(onDeviceRemovedKey);
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(data.toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    String serialNo = jsonObject.getString("SN");
                    addDeviceViewModel.setData(serialNo, CallStatus.Success);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This method is used for set subscription on subscribing variable for any action completion
     */
    private void setActionCompletedSubscription() {
        // Unlike the other subscriptions, this one is never removed by its own callback. Every
        // completion notification pushes its first array element as ActionCompleted until
        // unSubscribe() runs.
        BBApplication.dataProvider.subscribe(onActionCompletedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long sequence, Object data) {
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(data.toString());
                    addDeviceViewModel.setData(jsonArray.get(0), CallStatus.ActionCompleted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This method is used for set subscription on subscribing variable for S2 security for device pin
     */
    private void setVerifyPinForS2Security() {
        // params is captured by the callback and filled only when the notification arrives. The
        // han type and "securityKey" therefore reflect ActionContext at that moment, and
        // "securityKey" is read without a contains check.
        final Object[] params = new Object[2];
        BBApplication.dataProvider.subscribe(onVerifyPinForS2SecurityKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long sequence, Object data) {
                BBApplication.dataProvider.unSubscribe(onVerifyPinForS2SecurityKey);
                params[0] = getHanType();
                params[1] = ActionContext.getValue("securityKey", mContext);
                ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdHANManagement.VerifyPinForS2Security.getValue(), ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
                callApi(serviceHeaderDTO, params, HandlerIdHANManagement.VerifyPinForS2Security);
            }
        });
    }

    /**
     * This method is used for set subscription for confirming all requested security schemes while adding a node
     */
    private void setConfirmSecuritySchemesForAddNode() {
        // The callback parses the requested schemes from the first array element and marks every
        // one as checked. All requested schemes are therefore confirmed back to the gateway with
        // the han type.
        final Object[] params = new Object[2];
        BBApplication.dataProvider.subscribe(onConfirmSecuritySchemeKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long sequence, Object data) {
                BBApplication.dataProvider.unSubscribe(onConfirmSecuritySchemeKey);
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(data.toString());
                    ArrayList<RequestedSecurityScheme> addRequestedSecuritySchemes = new ArrayList<>(Arrays.asList(gson.fromJson(jsonArray.get(0).toString(), RequestedSecurityScheme[].class)));
                    for (RequestedSecurityScheme requestedSecurityScheme : addRequestedSecuritySchemes) {
                        requestedSecurityScheme.setIsChecked(true);
                    }
                    params[0] = getHanType();
                    params[1] = addRequestedSecuritySchemes;
                    ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdHANManagement.ConfirmSecuritySchemesForAddNode.getValue(), ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
                    callApi(serviceHeaderDTO, params, HandlerIdHANManagement.ConfirmSecuritySchemesForAddNode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This method is used for remove a device
     */
    public void removeDevice() {
        // Does nothing unless putDeviceId has stored "lastAddedDeviceId". The success callback
        // then subscribes for the removal notification.
        if (ActionContext.contains("lastAddedDeviceId", mContext)) {
            final Object[] params = new Object[1];
            params[0] = ActionContext.getValue("lastAddedDeviceId", mContext);
            ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdHANManagement.RemovePhysicalDevice.getValue(), ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
            callApi(serviceHeaderDTO, params, HandlerIdHANManagement.RemovePhysicalDevice);
        }
    }

    /**
     * This method is used for cancel a particular sequence
     *
     * @param sequence this variable contains sequence value
     */
    public void abortRequest(int sequence) {
        // Silently does nothing when "deviceParameterDetails" is missing. sequence identifies the
        // gateway operation to cancel, and it is sent together with the han type.
        final Object[] params = new Object[2];
        if (ActionContext.contains("deviceParameterDetails", mContext)) {
            params[0] = ((DeviceParameterDetails) ActionContext.getValue("deviceParameterDetails", mContext)).hanType;
            params[1] = sequence;
            ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdHANManagement.Abort.getValue(), ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
            callApi(serviceHeaderDTO, params, HandlerIdHANManagement.Abort);
        }
    }

    /**
     * This method is used for adding a new device
     */
    public void request() {
        // The han type comes from ActionContext, so getActionInputDetails should have run first.
        // Notification subscriptions are set up only in callApi after a positive acknowledgement.
        final Object[] params = new Object[1];
        params[0] = getHanType();
        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdHANManagement.AddPhysicalDevice.ordinal(), ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
        callApi(serviceHeaderDTO, params, HandlerIdHANManagement.AddPhysicalDevice);
    }

    /**
     * This method is used for checking that the device is secured or not
     *
     * @param physicalDeviceUId this variable contains physical device UID
     * @return return if security level is greater than the security level No
     */
    public boolean isDeviceSecured(Integer physicalDeviceUId) {
        // Stores the expected level as "security_level", and putDeviceId later compares the added
        // node's reported level against it. Returns true only for levels above SecurityLevel.No.
        int securityLevel = DeviceMst.deviceSecurityLevel(physicalDeviceUId);
        ActionContext.putValue("security_level", securityLevel, mContext);
        return securityLevel > SecurityLevel.No.getValue();
    }

    /**
     * This is common method for calling gateway api and manage callback
     *
     * @param serviceHeaderDTO this variable contains patametr for api header Dto
     * @param params           this variable contains parameter for api
     * @param handlerId        this variable id of api handler
     */
    private void callApi(ServiceHeaderDTO serviceHeaderDTO, Object[] params, final HandlerIdHANManagement handlerId) {
        // One response handler for every call, switched on handlerId. A successful
        // VerifyPinForS2Security reply produces no view model update.
        BBApplication.dataProvider.request(serviceHeaderDTO, params, new ICallback() {
            @Override
            public void onSuccess(long sequence, Object data) {
                if (HandlerIdHANManagement.AddPhysicalDevice == handlerId) {
                    // The acknowledgement is parsed as a double and truncated, so "12.0" gives 12
                    // and counts as accepted, while "0" or a negative value reports ERROR_UNKNOWN.
                    // A non-numeric reply throws NumberFormatException.
                    if ((int)Double.parseDouble(data.toString()) > 0) {
                        // Subscriptions are registered after the gateway accepts the request and
                        // before the Acknowledgement is posted to the view model.
                        setErrorSubscription(onInstallationErrorKey);
                        setAddDeviceSubscription();
                        setActionCompletedSubscription();
                        setConfirmSecuritySchemesForAddNode();
                        setVerifyPinForS2Security();
                        addDeviceViewModel.setData(data, CallStatus.Acknowledgement);
                    } else {
                        addDeviceViewModel.setData(mContext.getString(R.string.ERROR_UNKNOWN), CallStatus.Error);
                    }
                } else if (HandlerIdHANManagement.Abort == handlerId) {
                    if (addDeviceViewModel != null) {
                        addDeviceViewModel.setData(mContext.getString(R.string.cancel_device_search), CallStatus.Abort);
                    }
                } else if (HandlerIdHANManagement.RemovePhysicalDevice == handlerId) {
                    // Same positive-number check as for adding. A positive reply also arms the
                    // error subscription and the one-shot removal notification.
                    if ((int) Double.parseDouble(data.toString()) > 0) {
                        setErrorSubscription(onInstallationErrorKey);
                        setRemoveDeviceSubscription();
                        addDeviceViewModel.setData(data, CallStatus.Acknowledgement);
                    } else {
                        addDeviceViewModel.setData(mContext.getString(R.string.ERROR_UNKNOWN), CallStatus.Error);
                    }
                } else if (HandlerIdHANManagement.ConfirmSecuritySchemesForAddNode == handlerId) {
                    // A confirmed security-scheme call is reported as ActionCompleted with null
                    // data.
                    addDeviceViewModel.setData(null, CallStatus.ActionCompleted);
                }
            }

            @Override
            public void onFailure(long sequence, int errorId, String errorMessage, JSONObject jsonData) {
                // Only UnableToAbortError becomes AbortFailed. Any other abort failure is still
                // reported as Abort, and every non-abort failure as Error.
                if (HandlerIdHANManagement.Abort == handlerId) {
                    if (errorId == ErrorIdHANManagement.UnableToAbortError.getValue())
                        addDeviceViewModel.setData(errorMessage, CallStatus.AbortFailed);
                    else
                        addDeviceViewModel.setData(errorMessage, CallStatus.Abort);
                } else {
                    addDeviceViewModel.setData(errorMessage, CallStatus.Error);
                }
            }
        });
    }

    /**
     * This method is used for parsing the data of an added device notification
     *
     * @param data this variable contains added device data
     */
    private void parseData(Object data) {
        // Does nothing unless both the expected "physicalDeviceUId" and the "DUI" field are
        // present. Every exception, including a parse failure, is only printed.
        int physicalDeviceId = 0;
        Integer expectedDevice = 0;
        try {
            JSONArray jsonArray = new JSONArray(data.toString());
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            if (ActionContext.contains("physicalDeviceUId", mContext)) {
                expectedDevice = Integer.parseInt(ActionContext.getValue("physicalDeviceUId", mContext).toString());
                if (jsonObject.has("DUI")) {
                    // "DUI" holds the device type UId that is compared with the expected type, and
                    // "PDI" holds the gateway's device id. They are passed to putDeviceId in the
                    // order its parameters expect.
                    physicalDeviceId = jsonObject.getInt("DUI");
                    int type = physicalDeviceId;
                    // A DUI of -1 marks an unsupported device, and processing stops there.
                    if (type == -1) {
                        addDeviceViewModel.setData(mContext.getString(R.string.UNSUPPORTED_DEVICE_ADDED), CallStatus.Error);
                        return;
                    }
                    int deviceUId = jsonObject.getInt("PDI");
                    int securityLevel = SecurityLevel.NA.getValue();
                    if (jsonObject.has("SL")) {
                        securityLevel = jsonObject.getInt("SL");
                    }

                    String serialNumber = "";
                    if (jsonObject.has("SN")) {
                        serialNumber = jsonObject.getString("SN");
                    }

                    String deviceInfo = getDeviceInfoText(physicalDeviceId, serialNumber);

                    // expectedDevice is unboxed, so this is a numeric comparison.
                    if (expectedDevice == type) {
                        // For the temperature and humidity sensor, each SBBD entry of
                        // temperature-sensor type must list sensorCount + 1 SBBDC items. Example:
                        // a sensorCount of 2 requires 3 items, or the WRONG_PIPE_SENSOR_COUNT
                        // error is reported. "sensorCount" must be stored as an Integer.
                        if (type == DeviceType.TemperatureAndHumiditySensor.getValue()) {
                            int sensorCount = 0;
                            if (ActionContext.contains("sensorCount", mContext))
                                sensorCount = (int) ActionContext.getValue("sensorCount", mContext);
                            if (jsonObject.has("SBBD")) {
                                JSONArray BBDArry = jsonObject.getJSONArray("SBBD");
                                int i = 0;
                                while (i < BBDArry.length()) {
                                    JSONObject bbdObject = BBDArry.getJSONObject(i);
                                    if (bbdObject.getInt("BBDT") == BBDeviceType.TemperatureSensor.getValue()) {
                                        JSONArray sbbdArray = bbdObject.getJSONArray("SBBDC");
                                        if (sbbdArray.length() != (sensorCount + 1)) {
                                            addDeviceViewModel.setData(mContext.getString(R.string.WRONG_PIPE_SENSOR_COUNT), CallStatus.Error);
                                            return;
                                        }
                                    }
                                    i++;
                                }
                            }
                        }
                        putDeviceId(deviceUId, serialNumber, physicalDeviceId, securityLevel);
                    } else {
                        // deviceInfo is empty when the reported UId has no DeviceMst record.
                        addDeviceViewModel.setData(mContext.getString(R.string.UNEXPECTED_DEVICE_ADDED, deviceInfo), CallStatus.Error);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used for set all device information and also manage current status for update on view
     *
     * @param pDeviceId       this variable contains physical device Id,
     * @param serialNumber    this variable contains serial number of device
     * @param pDeviceUId      this variable contains physical device UID
     * @param nodeSecurityKey this variable contains security level of the added node
     */
    private void putDeviceId(final int pDeviceId, String serialNumber, int pDeviceUId, int nodeSecurityKey) {
        // These are stored before any check, so even a device rejected below for its security
        // level or as a duplicate becomes the target of removeDevice.
        ActionContext.putValue("lastAddedDeviceId", pDeviceId, mContext);
        ActionContext.putValue("lastAddedDeviceSrNo", serialNumber, mContext);
        List<SelectedPhysicalDeviceConf> selectedPhysicalDeviceConfs = new ArrayList<>();
        // The list taken from ActionContext is changed in place and stored again. Without one, a
        // new list starts the collection.
        if (ActionContext.contains("PhysicalDeviceConf", mContext)) {
            selectedPhysicalDeviceConfs = (ArrayList<SelectedPhysicalDeviceConf>) ActionContext.getValue("PhysicalDeviceConf", mContext);
        }

        /* managing for added device security level with defined security level */
        if (ActionContext.contains("security_level", mContext)) {
            if (nodeSecurityKey != (int) ActionContext.getValue("security_level", mContext)) {
                switch (DeviceType.getDeviceTypeFromInt(pDeviceUId)) {
                    case IntelligentRelay:
                    case IntelligentRelay_S0:
                        addDeviceViewModel.setData(mContext.getString(R.string.WRONG_SECURITY_LEVEL_RECEIVER), CallStatus.Pending);
                        break;
                    case SetPointDevice:
                    case SetPointDevice_S0:
                        addDeviceViewModel.setData(mContext.getString(R.string.WRONG_SECURITY_LEVEL_SPD), CallStatus.Pending);
                        break;
                }
                return;
            }
        }

        // A duplicate relay or set-point device has already had its error posted, so nothing
        // further happens.
        if (checkForDuplicateDevice(selectedPhysicalDeviceConfs, pDeviceId, pDeviceUId, serialNumber))
            return;

        // Records the gateway device id, the type UId and the reported security level.
        SelectedPhysicalDeviceConf selectedPhysicalDeviceConf = new SelectedPhysicalDeviceConf();
        selectedPhysicalDeviceConf.setPhysicalDeviceId(pDeviceId);
        selectedPhysicalDeviceConf.setDeviceUId(pDeviceUId);
        selectedPhysicalDeviceConf.setSecurityLevel(nodeSecurityKey);
        selectedPhysicalDeviceConfs.add(selectedPhysicalDeviceConf);
        ActionContext.putValue("PhysicalDeviceConf", selectedPhysicalDeviceConfs, mContext);

        String value = "";
        DeviceParameterDetails deviceParameterDetails = new DeviceParameterDetails();
        if (ActionContext.contains("deviceParameterDetails", mContext))
            deviceParameterDetails = (DeviceParameterDetails) ActionContext.getValue("deviceParameterDetails", mContext);
        if (ActionContext.contains("deviceSequence", mContext))
            value = ActionContext.getValue("deviceSequence", mContext).toString();

        // The key joins the parameter details' physicalDeviceId with the device sequence. Example:
        // id 7 and sequence "2" store pDeviceId under "7_2" and the serial under "7_2_srno".
        // Without a sequence the key is "7_".
        String key = deviceParameterDetails.physicalDeviceId.toString() + "_" + value;
        ActionContext.putValue(key, pDeviceId, mContext);
        ActionContext.putValue(key + "_srno", serialNumber, mContext);

        // Success carries the whole list of recorded devices, not only the newest one.
        addDeviceViewModel.setData(selectedPhysicalDeviceConfs, CallStatus.Success);
    }

    /**
     * This method is used for checking duplication device for add into API
     *
     * @param selectedPhysicalDeviceConfs this variable contains list of older added device
     * @param pDeviceId                   this variable contains pysical device id
     * @param pDeviceUId                  this variable contains Physical device UID
     * @param serialNumber                this variable contains serial number for device
     * @return return true if defined device is already added other wise false
     */
    private boolean checkForDuplicateDevice(List<SelectedPhysicalDeviceConf> selectedPhysicalDeviceConfs, int pDeviceId, int pDeviceUId, String serialNumber) {
        // A match requires both the gateway id and the type UId to be equal. Only relay and
        // set-point types count as duplicates, and any other type keeps the scan going and ends in
        // false.
        boolean isRelayAlreadyAdded = false;
        boolean isSPDAlreadyAdded = false;
        for (SelectedPhysicalDeviceConf selectedPhysicalDeviceConf : selectedPhysicalDeviceConfs) {
            if (selectedPhysicalDeviceConf.getPhysicalDeviceId() == pDeviceId
                    && selectedPhysicalDeviceConf.getDeviceUId() == pDeviceUId) {
                switch (DeviceType.getDeviceTypeFromInt(pDeviceUId)) {
                    case IntelligentRelay:
                    case IntelligentRelay_S0:
                        isRelayAlreadyAdded = true;
                        String deviceInfo = getDeviceInfoText(pDeviceUId, serialNumber);
                        addDeviceViewModel.setData(mContext.getString(R.string.IR_ALREADY_ADDED, deviceInfo), CallStatus.Error);
                        return isRelayAlreadyAdded;
                    case SetPointDevice:
                    case SetPointDevice_S0:
                        isSPDAlreadyAdded = true;
                        addDeviceViewModel.setData(mContext.getString(R.string.SPD_ALREADY_ADDED), CallStatus.Error);
                        return isSPDAlreadyAdded;
                }
            }
        }
        return false;
    }

    /**
     * This method is used for getting hanManagemnet type from deviceParameterDetails
     *
     * @return return a hanManagement type
     */
    private Integer getHanType() {
        // Falls back to a freshly constructed DeviceParameterDetails when none is stored,
        // returning its default hanType.
        DeviceParameterDetails deviceParameterDetails = new DeviceParameterDetails();
        if (ActionContext.contains("deviceParameterDetails", mContext))
            deviceParameterDetails = (DeviceParameterDetails) ActionContext.getValue("deviceParameterDetails", mContext);
        return deviceParameterDetails.hanType;
    }

    /**
     * Clears all five add-flow subscriptions, including the action-completed one, which never
     * removes itself. The removal key is not cleared here, only by its own callback.
     */
    public void unSubscribe() {
        BBApplication.dataProvider.unSubscribe(onInstallationErrorKey);
        BBApplication.dataProvider.unSubscribe(onDeviceAddedKey);
        BBApplication.dataProvider.unSubscribe(onActionCompletedKey);
        BBApplication.dataProvider.unSubscribe(onConfirmSecuritySchemeKey);
        BBApplication.dataProvider.unSubscribe(onVerifyPinForS2SecurityKey);
    }
}
