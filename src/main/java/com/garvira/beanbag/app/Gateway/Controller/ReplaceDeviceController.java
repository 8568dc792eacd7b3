/*
 * Drives replacement of a physical device on the gateway's Z-Wave HAN and reports each stage to a
 * RemoveDeviceViewModel with a CallStatus. replaceDevice sends the replace request. On a positive
 * acknowledgement it subscribes to the installation-error, replaced, action-completed,
 * security-scheme and S2-PIN events. It also sets up device-added handling, either here or in
 * DashboardController, depending on installation_in_progress. The security and PIN handlers answer
 * the gateway with follow-up requests. The replaced event, a successful or treated-as-done abort,
 * and gateway errors all call unSubscribe, which clears the keys and resets the flag.
 * abortReplaceDevice cancels the operation.
 */
package com.garvira.beanbag.app.Gateway.Controller;

import android.content.Context;
import android.text.TextUtils;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.ErrorIdHANManagement;
import com.garvira.beanbag.app.Core.Business.EventIdHANManagement;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Gateway.ViewModel.RemoveDeviceViewModel;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.OperationType;
import com.garvira.beanbag.app.Installation.Business.RequestedSecurityScheme;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplaceDeviceController extends BaseController {
    private final static String LOG_TAG = ReplaceDeviceController.class.getSimpleName();
    /**
     * Set by replaceDevice and cleared by unSubscribe. It decides whether unSubscribe also removes
     * the device-added key, because that key is only registered here while an installation is in
     * progress.
     */
    private boolean installation_in_progress = false;
    /**
     * One view model is shared by every request and event handler in this controller, so the last
     * setData call wins.
     */
    private RemoveDeviceViewModel removeDeviceViewModel = new RemoveDeviceViewModel();
    /**
     * Every event key has the form "<hanmanagement service value>_<event id>". The same strings
     * are used for subscribing and for unSubscribe, so they must match exactly.
     */
    private final static String onInstallationErrorKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString()
            + "_" + EventIdHANManagement.OnInstallationError.getValue();

    /**
     * This key is built from the event id, like the other event keys.
     */
    private final static String onActionCompletedKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString()
            + "_" + EventIdHANManagement.OnActionCompleted.getValue();

    private final static String onConfirmSecuritySchemeKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString()
            + "_" + EventIdHANManagement.OnConfirmSecuritySchemesForAddNode.getValue();

    private final static String onVerifyPinForS2SecurityKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString()
            + "_" + EventIdHANManagement.OnVerifyPinForS2Security.getValue();

    /**
     * Built without toString, but string concatenation produces the same form of key.
     */
    private final static String onPhysicalDeviceReplacedKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue()
            + "_" + EventIdHANManagement.OnPhysicalDeviceReplaced.getValue();

    private static String onPhysicalDeviceAddedSubscriptionKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue()
            + "_" + EventIdHANManagement.OnPhysicalDeviceAdded.getValue();

    public RemoveDeviceViewModel getViewModel() {
        return this.removeDeviceViewModel;
    }

    public ReplaceDeviceController(Context context, ISessionErrorNotificationCallback sessionExpireCallback) {
        super(context, sessionExpireCallback);
    }

    @Override
    public void onGatewayError(long commandId, int responseCode, JSONObject errorAttributeValues, String errorMessage) {
        // All event subscriptions are removed before Error is posted, so no later event from this
        // replace attempt reaches the view model.
        this.unSubscribe();
        removeDeviceViewModel.setData(errorMessage, CallStatus.Error);

    }

    public String getGatewayErrorMessage(int errorSource, int errorCode) {
        // First looks up a string resource named ERROR_<source>_<code>; for example, source 3 and
        // code 20005 give "ERROR_3_20005". The fallbacks below apply only when that lookup comes
        // back empty.
        String errorMessage = StringUtility.getStringResourceByName(this.mContext, "ERROR_" + errorSource + "_" + errorCode);
        if (TextUtils.isEmpty(errorMessage)) {
            // Code -1 skips the switch and gets the generic message without a code. Codes 20001
            // and 20003 map to the comms-failure message, and 20002 and 20004 break out to the
            // generic message. Any other code, such as 20005, gets the unknown message formatted
            // with source and code.
            if (errorCode != -1) {
                switch (errorCode) {
                    case 20001:
                    case 20003:
                        return mContext.getString(R.string.ERROR_GW_COMMS_FAILURE);
                    case 20002:
                    case 20004:
                        /* falls back to the generic message without a code */
                        break;
                    default:
                        return mContext.getString(R.string.ERROR_GW_UNKNOWN_WITH_CODE, errorSource, errorCode);
                }
            }
            errorMessage = mContext.getString(R.string.ERROR_GW_UNKNOWN_WITHOUT_CODE);
        }
        return errorMessage;
    }

    public void replaceDevice(final int deviceRowID, final boolean installation_in_progress) {
        // The flag is copied into the field so that unSubscribe sees it later. The anonymous
        // callback reads the final parameter, which has the same value at this point.
        this.installation_in_progress = installation_in_progress;
        Object[] removeDevice = new Object[1];
        // The payload is a one-element array holding the device's row id.
        removeDevice[0] = deviceRowID;
        ServiceHeaderDTO serviceHeader = new ServiceHeaderDTO(HandlerIdHANManagement.ReplacePhysicalDevice.getValue(),
                ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(serviceHeader, removeDevice, new ICallback() {
            @Override
            public void onSuccess(long commandId, Object message) {
                /*The command succeeded*/
                if (commandId == BBApplication.get().getGatewayMacId()) {
                    // The reply is parsed as a double and then truncated, so "1.0" and "1" both
                    // give 1. A non-numeric message throws NumberFormatException here.
                    int replaceDeviceCommandStatus = (int) Double.parseDouble(message.toString());

                    // Only a positive status registers the subscriptions. Zero or a negative value
                    // posts ERROR_UNKNOWN as an Error.
                    if (replaceDeviceCommandStatus > 0) {
                        // All event subscriptions are registered before the Acknowledgement is
                        // posted to the view model.
                        setErrorSubscription(onInstallationErrorKey);
                        setReplaceDeviceSubscription();
                        setActionCompletedSubscription();

                        // While an installation is in progress, device-added events are handled
                        // here and reported as Progress. Otherwise DashboardController subscribes
                        // to the device-added and device-detail-updated events.
                        if (installation_in_progress) {
                            setOnPhysicalDeviceAddedSubscription();
                        } else {
                            DashboardController.getInstance(mContext, mSessionExpireCallback).setOnPhysicalDeviceAddedSubscription();
                            DashboardController.getInstance(mContext, mSessionExpireCallback).setOnPhysicalDeviceDetailUpdatedSubscription();
                        }

                        setConfirmSecuritySchemesForAddNode();
                        setVerifyPinForS2Security();
                        removeDeviceViewModel.setData(message, CallStatus.Acknowledgement);
                    } else {
                        removeDeviceViewModel.setData(mContext.getString(R.string.ERROR_UNKNOWN), CallStatus.Error);
                    }
                }
            }

            @Override
            public void onFailure(long commandId, int responseCode, String errorMessage, JSONObject additionalInfo) {
                if (commandId == BBApplication.get().getGatewayMacId()) {
                    // InvalidPhysicalDeviceId is reported as Pending rather than Error. Outside an
                    // installation, and only for a positive row id, the local device record is
                    // deleted first.
                    if (responseCode == ErrorIdHANManagement.InvalidPhysicalDeviceId.getValue()) {
                        if (installation_in_progress == false && deviceRowID > 0) {
                            Devices.deleteDeviceById(deviceRowID);
                        }
                        removeDeviceViewModel.setData(errorMessage, CallStatus.Pending);
                        return;
                    }
                    // On this path no subscriptions exist yet, since they are registered only on
                    // success, so the Error is posted without calling unSubscribe.
                    removeDeviceViewModel.setData(errorMessage, CallStatus.Error);
                }
            }
        });
    }

    @Override
    protected void setErrorSubscription(final String eventKey) {
        BBApplication.dataProvider.subscribe(eventKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long commandId, Object message) {
                // Handles only the first error event, since it unsubscribes before parsing. The
                // payload is a JSON array whose first object holds ES (source), EC (code) and EA
                // (attributes). A parse failure is printed and reported as an unknown gateway
                // error.
                BBApplication.dataProvider.unSubscribe(eventKey);
                try {
                    JSONArray respArray = new JSONArray(message.toString());
                    JSONObject errorObject = respArray.getJSONObject(0);
                    int errorSource = errorObject.getInt("ES");
                    int errorCode = errorObject.getInt("EC");
                    JSONObject errorAttributeValue = errorObject.getJSONObject("EA");
                    // The gateway's error code is passed on as the response code. The message
                    // comes from dataProvider's mapping, and onGatewayError then unsubscribes
                    // everything and posts Error.
                    onGatewayError(commandId, errorCode, errorAttributeValue,
                            BBApplication.dataProvider.getGatewayErrorMessage(errorSource, errorCode));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Code -1 with null attributes marks a payload that could not be parsed.
                    onGatewayError(commandId, -1, null, mContext.getString(R.string.ERROR_UNKNOWN));
                }
            }
        });
    }

    public void abortReplaceDevice() {
        // The payload is [Z-Wave HAN type value, ordinal of ReplaceFailedNode]. Because an ordinal
        // is sent, reordering the OperationType constants changes the value sent to the gateway.
        int operationType = OperationType.ReplaceFailedNode.ordinal();
        int hanType = HANType.ZWave.getValue();
        Object[] input = new Object[2];
        input[0] = hanType;
        input[1] = operationType;
        ServiceHeaderDTO serviceHeader = new ServiceHeaderDTO(HandlerIdHANManagement.Abort.getValue(),
                ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));

        BBApplication.dataProvider.request(serviceHeader, input, new ICallback() {
            @Override
            public void onSuccess(long commandId, Object message) {
                /*The command succeeded*/
                if (commandId == BBApplication.get().getGatewayMacId()) {
                    // A successful abort clears every subscription and posts the cancel message
                    // with Abort.
                    unSubscribe();
                    removeDeviceViewModel.setData(mContext.getString(R.string.cancel_device_search), CallStatus.Abort);
                }
            }

            @Override
            public void onFailure(long commandId, int responseCode, String errorMessage, JSONObject additionalInfo) {
                // This failure path does not check commandId. UnableToAbortError leaves the
                // subscriptions in place and posts AbortFailed. Any other failure is treated as
                // aborted: the subscriptions are cleared and Abort is posted.
                if (responseCode == ErrorIdHANManagement.UnableToAbortError.getValue()) {
                    removeDeviceViewModel.setData(errorMessage, CallStatus.AbortFailed);
                } else {
                    unSubscribe();
                    removeDeviceViewModel.setData(errorMessage, CallStatus.Abort);
                }
            }
        });
    }

    private void setActionCompletedSubscription() {
        BBApplication.dataProvider.subscribe(onActionCompletedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long commandId, Object message) {
                // A one-shot handler: it removes its own key before posting ActionCompleted with
                // the event payload.
                BBApplication.dataProvider.unSubscribe(onActionCompletedKey);
                removeDeviceViewModel.setData(message, CallStatus.ActionCompleted);
            }
        });
    }

    private void setConfirmSecuritySchemesForAddNode() {
        BBApplication.dataProvider.subscribe(onConfirmSecuritySchemeKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long commandId, Object message) {
                BBApplication.dataProvider.unSubscribe(onConfirmSecuritySchemeKey);
                try {
                    // The payload is a JSON array whose first element is itself an array of
                    // schemes. That element is deserialized with the inherited gson into
                    // RequestedSecurityScheme objects.
                    JSONArray requestedSecuritySchemeArray = new JSONArray(message.toString());
                    ArrayList<RequestedSecurityScheme> securitySchemeArray = new ArrayList<RequestedSecurityScheme>(
                            Arrays.asList(gson.fromJson(requestedSecuritySchemeArray.get(0).toString(), RequestedSecurityScheme[].class)));

                    // Every requested scheme is marked checked, so all schemes the gateway asked
                    // about are confirmed back.
                    for (RequestedSecurityScheme securityScheme : securitySchemeArray) {
                        securityScheme.setIsChecked(true);
                    }
                    int hanType = HANType.ZWave.getValue();
                    Object[] confirmSecuritySchemeArray = new Object[2];
                    confirmSecuritySchemeArray[0] = hanType;
                    confirmSecuritySchemeArray[1] = securitySchemeArray;
                    ServiceHeaderDTO serviceHeader = new ServiceHeaderDTO(HandlerIdHANManagement.ConfirmSecuritySchemesForAddNode.getValue(),
                            ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
                    // Success posts ActionCompleted with null data. A failure is ignored and
                    // leaves the view model unchanged.
                    BBApplication.dataProvider.request(serviceHeader, confirmSecuritySchemeArray, new ICallback() {
                        @Override
                        public void onSuccess(long commandId, Object message) {
                            removeDeviceViewModel.setData(null, CallStatus.ActionCompleted);
                        }

                        @Override
                        public void onFailure(long commandId, int responseCode, String errorMessage, JSONObject additionalInfo) {
                            /*Nothing to do*/
                        }

                    });
                } catch (JSONException ex) {
                    // A JSON parse failure is only printed. Nothing is posted, and because the
                    // subscription was already removed, a repeat event is not handled.
                    ex.printStackTrace();
                }
            }
        });
    }

    private void setVerifyPinForS2Security() {
        BBApplication.dataProvider.subscribe(onVerifyPinForS2SecurityKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long commandId, Object message) {
                BBApplication.dataProvider.unSubscribe(onVerifyPinForS2SecurityKey);
                int hanType = HANType.ZWave.getValue();
                Object[] isInputRequired = new Object[2];
                isInputRequired[0] = hanType;
                // The PIN is read from ActionContext under "securityKey" and sent together with
                // the Z-Wave HAN type.
                isInputRequired[1] = ActionContext.getValue("securityKey", mContext);
                ServiceHeaderDTO serviceHeader = new ServiceHeaderDTO(HandlerIdHANManagement.VerifyPinForS2Security.getValue(),
                        ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
                BBApplication.dataProvider.request(serviceHeader, isInputRequired, new ICallback() {
                    @Override
                    public void onSuccess(long commandId, Object message) {
                        // Posts ActionCompleted with null data, the same result the
                        // security-scheme confirmation gives.
                        removeDeviceViewModel.setData(null, CallStatus.ActionCompleted);
                    }

                    @Override
                    public void onFailure(long commandId, int responseCode, String errorMessage, JSONObject additionalInfo) {
                        /*Nothing to do*/
                    }
                });
            }
        });
    }

    private void setReplaceDeviceSubscription() {
        BBApplication.dataProvider.subscribe(onPhysicalDeviceReplacedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long commandId, Object message) {
                // The replaced event is the final step for this gateway: it clears all
                // subscriptions and resets the flag, then posts the payload with Success.
                if (commandId == BBApplication.get().getGatewayMacId()) {
                    unSubscribe();
                    removeDeviceViewModel.setData(message, CallStatus.Success);
                }

            }
        });
    }

    private void setOnPhysicalDeviceAddedSubscription() {
        BBApplication.dataProvider.subscribe(onPhysicalDeviceAddedSubscriptionKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long commandId, Object message) {
                // Only this key is removed, so the remaining replace events stay subscribed after
                // Progress is posted.
                if (commandId == BBApplication.get().getGatewayMacId()) {
                    BBApplication.dataProvider.unSubscribe(onPhysicalDeviceAddedSubscriptionKey);
                    removeDeviceViewModel.setData(message, CallStatus.Progress);
                }

            }
        });
    }

    private void unSubscribe() {
        BBApplication.dataProvider.unSubscribe(onInstallationErrorKey);
        BBApplication.dataProvider.unSubscribe(onActionCompletedKey);
        BBApplication.dataProvider.unSubscribe(onConfirmSecuritySchemeKey);
        BBApplication.dataProvider.unSubscribe(onVerifyPinForS2SecurityKey);
        // The device-added key is removed only when it was registered here. When no installation
        // is in progress, that subscription was made through DashboardController and is left
        // alone.
        if (installation_in_progress == true) {
            BBApplication.dataProvider.unSubscribe(onPhysicalDeviceAddedSubscriptionKey);
        }
        BBApplication.dataProvider.unSubscribe(onPhysicalDeviceReplacedKey);
        // The flag is reset, so a later unSubscribe without a new replaceDevice call leaves the
        // device-added key alone.
        installation_in_progress = false;
    }
}
