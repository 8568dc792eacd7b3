/*
 * Creates a device on the gateway during installation and follows it through to a fallback
 * setting, reporting each outcome through createBBViewModel. request() copies the action inputs
 * into ActionContext, builds up to two configuration entries from them, and sends the create
 * request. Once the request is acknowledged, it listens for the created-device, installation-error
 * and sleepy-device events. The created record is saved locally, then associated with an area,
 * then given a fallback value, and the view model finally gets Success. If the gateway answers
 * that the device is already assigned, the device is re-read from the server and the flow rejoins
 * at area association. Fields set by request() (deviceUId, deviceSeq, bbDeviceType,
 * createBBDevice) are read later inside these callbacks, so they must stay untouched until the
 * flow ends.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.BBDeviceType;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.ErrorIdArea;
import com.garvira.beanbag.app.Core.Business.ErrorIdHANManagement;
import com.garvira.beanbag.app.Core.Business.EventIdArea;
import com.garvira.beanbag.app.Core.Business.EventIdHANManagement;
import com.garvira.beanbag.app.Core.Business.HandlerIdArea;
import com.garvira.beanbag.app.Core.Business.HandlerIdBBDevice;
import com.garvira.beanbag.app.Core.Business.HandlerIdBBServer;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Model.AreaDeviceModel;
import com.garvira.beanbag.app.Core.Model.BBDefinitions;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.ActionInputDetails;
import com.garvira.beanbag.app.Installation.Business.CreateBBConfiguration;
import com.garvira.beanbag.app.Installation.Business.FallbackScheduleData;
import com.garvira.beanbag.app.Installation.Model.ActionInput;
import com.garvira.beanbag.app.Installation.ViewModel.CreateBBViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateBeanbagDeviceController extends BaseController {
    private static final String LOG_TAG = "CreateBeanbagDeviceController";
    /**
     * Single shared instance, so field values from one run carry into the next unless they are
     * reset explicitly.
     */
    private static CreateBeanbagDeviceController createBeanbagDeviceController;
    private CreateBeanbagDeviceController(Context context, ISessionErrorNotificationCallback callback) {
        super(context, callback);
    }

    /**
     * Returns the existing instance when there is one; the context and callback are used only by
     * the first call and ignored afterwards.
     */
    public static CreateBeanbagDeviceController getInstance(Context context, ISessionErrorNotificationCallback callback) {
        return (createBeanbagDeviceController != null) ? createBeanbagDeviceController : (createBeanbagDeviceController = new CreateBeanbagDeviceController(context, callback));
    }

    @Override
    public void onGatewayError(long gatewayId, int errorId, JSONObject eventData, String response) {
        // Gateway-level errors pass the raw response straight to the view as an Error status.
        createBBViewModel.setData(response, CallStatus.Error);
    }
    /**
     * Rebuilt by every prepareData call and holds zero, one or two entries; it is sent as the
     * second request parameter.
     */
    private List<CreateBBConfiguration> lstCreateBBConfiguration = null;
    /**
     * True only when the current action inputs contain configurationId_2; it is reset at the start
     * of each getActionInputValues call.
     */
    boolean isConfId2Present = false;
    /**
     * Set from physicalDeviceUId_1, and never reset, so it keeps the previous run's value when
     * that key is absent; associateArea also uses it to look up areas.
     */
    private int deviceUId = 0;

    //Data Model for communication between Controller and View
    public CreateBBViewModel createBBViewModel = new CreateBBViewModel();

    public CreateBBViewModel getViewModel() {
        return createBBViewModel;
    }

    /**
     * Together with deviceSeq, this forms the ActionContext key "createBBDevice_deviceSeq" under
     * which the created device id is stored.
     */
    String createBBDevice = "";
    /**
     * Also used as a zero-based index into the device's area list in associateArea, so it must
     * parse as an integer by then.
     */
    String deviceSeq = "";
    /**
     * Not reset between runs, so it keeps the previous value when the inputs lack bbDeviceType.
     */
    Integer bbDeviceType = 0;

    /**
     * Order matters: prepareData reads ActionContext values that getActionInputValues has just
     * written.
     */
    public void request() {
        getActionInputValues();
        prepareData();
        // The handler expects the device type first and the configuration list second.
        Object[] params = {bbDeviceType, lstCreateBBConfiguration};
        ServiceHeaderDTO headerDTO = new ServiceHeaderDTO(HandlerIdHANManagement.CreateBBDevice.ordinal(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId()));
        // For example, createBBDevice "7" and deviceSeq "1" give the key "7_1", which later holds
        // the new device id.
        callApi(headerDTO, params, createBBDevice + "_" + deviceSeq);
    }

    private void getActionInputValues() {
        isConfId2Present = false;
        createBBDevice = "";
        deviceSeq = "";

        // Missing context values default to action 0, map 0 and a secured gateway.
        int actionId = ActionContext.contains("actionId", mContext) ? (Integer) ActionContext.getValue("actionId", mContext) : 0;
        int templateActionMapId = ActionContext.contains("templateActionMapId", mContext) ? (Integer) ActionContext.getValue("templateActionMapId", mContext) : 0;
        boolean isSecapParam = ActionContext.contains("secured_gateway", mContext) ? (Boolean) ActionContext.getValue("secured_gateway", mContext) : true;

        ArrayList<ActionInputDetails> lstActionInputDetails = ActionInput.getActionInputValues(actionId, templateActionMapId, isSecapParam);
        for (int i = 0; i < lstActionInputDetails.size(); i++) {


            // When names repeat, the last matching input wins, because each match overwrites the
            // previous value.
            if (lstActionInputDetails.get(i).parameterName.equals("configurationId_2"))
                isConfId2Present = true;
            if (lstActionInputDetails.get(i).parameterName.equals("createBBDeviceId"))
                createBBDevice = lstActionInputDetails.get(i).inputValue;
            if (lstActionInputDetails.get(i).parameterName.equals("deviceSequence"))
                deviceSeq = lstActionInputDetails.get(i).inputValue;

            if (lstActionInputDetails.get(i).parameterName.equals("bbDeviceType"))
                bbDeviceType = Integer.parseInt(lstActionInputDetails.get(i).inputValue.toString());
            // Every input, matched or not, is copied into ActionContext; this is how prepareData
            // and later steps see values such as configurationId_1.
            ActionContext.putValue(lstActionInputDetails.get(i).parameterName, lstActionInputDetails.get(i).inputValue, mContext);

        }

    }

    /**
     * Builds the configuration list. Each entry pairs a configuration id with a physical device id
     * that must already be stored in ActionContext under a "uid_sequence" key.
     */
    private void prepareData() {
        lstCreateBBConfiguration = new ArrayList<>();
        //Parsing ConfigurationId_1
        byte configurationId = 0;
        String physicalDeviceKey;
        if(ActionContext.contains("configurationId_1",mContext))
           configurationId = (byte) Integer.parseInt(ActionContext.getValue("configurationId_1", mContext).toString());

        if(ActionContext.contains("physicalDeviceUId_1",mContext))
            deviceUId = Integer.parseInt(ActionContext.getValue("physicalDeviceUId_1", mContext).toString());

        if(ActionContext.contains("expansionPackProgress",mContext))
            ((Boolean) ActionContext.getValue("expansionPackProgress", mContext)).booleanValue();

        // For example, deviceUId 12 with deviceSequence_1 "2" gives "12_2"; with no sequence it
        // gives "12_0".
        physicalDeviceKey = deviceUId + "_" + ((ActionContext.contains("deviceSequence_1",mContext)) ? ActionContext.getValue("deviceSequence_1", mContext).toString() : "0");

        CreateBBConfiguration objSubDevice = new CreateBBConfiguration();
        // If no physical device id is stored under that key, the first entry is left out and the
        // list may be sent empty.
        if (ActionContext.contains(physicalDeviceKey, mContext)) {
            objSubDevice.PhysicalDeviceId = Integer.parseInt(ActionContext.getValue(physicalDeviceKey, mContext).toString());
            objSubDevice.ConfigurationId = configurationId;
            lstCreateBBConfiguration.add(objSubDevice);
        }
        // The second entry needs the configurationId_2 input plus all three context values, and
        // also a physical device id stored under the composed key; if any is missing, the entry is
        // skipped without notice.
        if (isConfId2Present) {
            if (ActionContext.contains("configurationId_2",mContext)
                    && ActionContext.contains("physicalDeviceUId_2",mContext) && ActionContext.contains("deviceSequence_2",mContext)) {
                //Parsing ConfigurationId_2
                byte configurationId2 = (byte) Integer.parseInt(ActionContext.getValue("configurationId_2", mContext).toString());
                CreateBBConfiguration objSubDevice2 = new CreateBBConfiguration();
                String physicalDeviceKey2 = ActionContext.getValue("physicalDeviceUId_2", mContext).toString()
                        + "_" + ActionContext.getValue("deviceSequence_2", mContext).toString();
                if (ActionContext.contains(physicalDeviceKey2, mContext)) {
                    objSubDevice2.PhysicalDeviceId = Integer.parseInt(ActionContext.getValue(physicalDeviceKey2, mContext).toString());
                    objSubDevice2.ConfigurationId = configurationId2;
                    lstCreateBBConfiguration.add(objSubDevice2);
                }
            }
        }
    }

    /**
     * Handles the created-device event: it saves the device, records its id under bbDeviceKey and
     * moves on to area association.
     */
    private void setCreateBBDeviceSubscription(String eventKey, final String bbDeviceKey) {
        BBApplication.dataProvider.subscribe(eventKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object data) {
                // Unsubscribing first makes the handler run once per subscription.
                BBApplication.dataProvider.unSubscribe(eventKey);
                try {
                    JSONArray bbDeviceArray = new JSONArray(data.toString());
                    // Only the first element of the event array is used.
                    JSONObject bbDeviceObj = bbDeviceArray.getJSONObject(0);
                    int bbDeviceId = saveBBDeviceData(gatewayId, bbDeviceObj);
                    // saveBBDeviceData returns 0 when nothing was saved, and that ends the flow
                    // with an error.
                    if (bbDeviceId == 0) {
                        BBApplication.dataProvider.unSubscribe(ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnInstallationError.getValue());
                        BBApplication.dataProvider.unSubscribe(ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnUserActionOnSleepyDevice.getValue());
                        createBBViewModel.setData("Unknown error", CallStatus.Error);
                        return;
                    }
                    // The id is stored before associateArea, so the rest of the installation flow
                    // can look it up by the create key.
                    ActionContext.putValue(bbDeviceKey, bbDeviceId, mContext);
                    associateArea(bbDeviceId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Forwards the device id from the sleepy-device event as ActionCompleted. This subscription is
     * not removed here; it stays active until the error paths or callSetFallbackApi remove it, so
     * it can fire more than once.
     */
    private void setUserActionOnSleepyDeviceForBBDevice(String eventKey) {
        BBApplication.dataProvider.subscribe(eventKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object data) {
                try {
                    JSONArray bbDeviceArray = new JSONArray(data.toString());
                    int bbDeviceId = bbDeviceArray.getInt(0);
                    createBBViewModel.setData(bbDeviceId, CallStatus.ActionCompleted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the create request and sets up event handling only after the gateway accepts it. This
     * means no event is listened for when the request itself fails.
     */
    private void callApi(ServiceHeaderDTO headerDTO, Object[] params, final String bbDeviceKey) {
        BBApplication.dataProvider.request(headerDTO, params, new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object data) {
                String eventKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnBeanbagDeviceCreated.getValue();
                String errorEventKey  = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnInstallationError.getValue();
                String userActionOnSleepyDeviceKey  = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnUserActionOnSleepyDevice.getValue();

                setCreateBBDeviceSubscription(eventKey, bbDeviceKey);
                // setErrorSubscription comes from BaseController; the paths below remove the same
                // error key.
                setErrorSubscription(errorEventKey);
                setUserActionOnSleepyDeviceForBBDevice(userActionOnSleepyDeviceKey);
            }
            @Override
            public void onFailure(long gatewayId, int errorId, String response, JSONObject eventData) {

                try {
                    // An errorId of -1, missing event data, or a parse failure below all end in
                    // the generic Error at the bottom.
                    if (errorId != -1 && eventData != null) {
                        // Treats an already-assigned device as usable: its id comes from
                        // BusinessObjectId and its type from ServiceId, and then its definitions
                        // are fetched again.
                        if (ErrorIdHANManagement.DeviceAlreadyAssignedError.getValue().intValue() == errorId) {
                            int bbDeviceId = eventData.getInt("BusinessObjectId");
                            int bbDeviceTypeId = eventData.getInt("ServiceId");
                            ActionContext.putValue(bbDeviceKey, bbDeviceId, mContext);
                            getBBDefinition(bbDeviceId, bbDeviceTypeId);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                createBBViewModel.setData(response, CallStatus.Error);
            }
        });
    }

    /**
     * Looks up the areas linked to the physical device, picks the one at position deviceSeq, and
     * asks the gateway to bind it to the new device.
     */
    private void associateArea(int bbDeviceId) {
        //fetching area id from the AreaDeviceModel based on physicaldeviceuid and selected index
        List<AreaDeviceModel> areaDeviceModels = AreaDeviceModel.getAreaByDeviceUId(new int[]{deviceUId});
        BBLogger.debug(LOG_TAG, "AreaDeviceModel size = " + areaDeviceModels.size() + " for Device UID=" + deviceUId);
        Integer areaId=0;
        for (int i=0;i<areaDeviceModels.size();i++){
            // For example, deviceSeq "1" with two area rows selects the second row's AreaId. If
            // the list is shorter, areaId stays 0, and a later duplicate-error path rejects an
            // area of 0.
            if(i==Integer.parseInt(deviceSeq)){
                AreaDeviceModel objAreaDeviceModel=areaDeviceModels.get(i);
                areaId=objAreaDeviceModel.AreaId;
                break;
            }
        }

        //associating area to bb device; hot water always uses area 1
        Object[] params;
        if (bbDeviceType.intValue() == BBDeviceType.HotWater.getValue()) {
            // The area id must stay at index 0 and the device id at index 1, because callAreaApi's
            // failure handler reads them back in that order.
            params = new Object[]{1, bbDeviceId};
        }
        else{
            params = new Object[]{areaId, bbDeviceId};
        }
        ServiceHeaderDTO headerDTO = new ServiceHeaderDTO(HandlerIdArea.AssociateServiceWithArea.ordinal(), ServiceHeaderDTO.ServiceType.Area, Long.toString(BBApplication.get().getGatewayMacId()));
        callAreaApi(headerDTO, params);
    }

    /**
     * Rebuilds the local record of an already-assigned device from the server list and then
     * continues with area association.
     */
    private void getBBDefinition(final int bbDeviceId, final int bbDeviceTypeId) {
        fetchAllLogicalDevices(0L, new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object data) {
                // The JSON round trip turns the untyped response into BBDevice objects.
                ArrayList<BBDevice> listBBDevices = new ArrayList<>(Arrays.asList(gson.fromJson(gson.toJson(data), BBDevice[].class)));
                if (listBBDevices.size() > 0) {
                    for (BBDevice bbDevice:listBBDevices){
                        // A match needs the same id, the same type, and a response from the
                        // currently selected gateway.
                        if(bbDevice.deviceId==bbDeviceId && bbDevice.deviceTypeId == bbDeviceTypeId && gatewayId == BBApplication.get().getGatewayMacId()) {
                            // The old row is deleted first, so a device marked deleted ends up
                            // removed locally; area association still runs for it.
                            BBDevice.deleteBBDeviceById(bbDevice.deviceId);
                            if(!bbDevice.isDeleted) {
                                bbDevice.saveToDB();
                            for (BBDefinitions bbDefinitions:bbDevice.bbDefinitions) {
                                bbDefinitions.deviceId = bbDevice.deviceId;
                                bbDefinitions.saveToDB();
                            }
                            }

                            //Associate Area
                            associateArea(bbDeviceId);
                            return;
                        }
                    }
                }
                // Reached when the list is empty or nothing matches, so no area association
                // happens.
                createBBViewModel.setData("Unknown error", CallStatus.Error);
            }

            // A failure here is reported to the view model as an error.
            @Override
            public void onFailure(long mGatewayId, int code, String errorResponse, JSONObject eventData) {
                createBBViewModel.setData(errorResponse, CallStatus.Error);
            }
        });
    }

    /**
     * Returns the saved device id, or 0 when the record is null, comes from another gateway, or
     * fails to parse. The device row can already be saved when a definition in the "D" array fails
     * to parse, and 0 is still returned.
     */
    private int saveBBDeviceData(long gatewayId, JSONObject bbDeviceObj) {
        int bbDeviceId = 0;
        try {
            BBDevice bbDevice = gson.fromJson(bbDeviceObj.toString(), BBDevice.class);
            if (bbDevice != null && gatewayId == BBApplication.get().getGatewayMacId()) {
                bbDevice.saveToDB();
                JSONArray definitions = bbDeviceObj.getJSONArray("D");
                for (int j = 0; j < definitions.length(); j++) {
                    BBDefinitions bbDefinitions = gson.fromJson(definitions.getJSONObject(j).toString(), BBDefinitions.class);
                    bbDefinitions.deviceId = bbDevice.deviceId;
                    bbDefinitions.saveToDB();
                }
                bbDeviceId = bbDevice.deviceId;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bbDeviceId;
    }

    /**
     * On acceptance it waits for the association event; a DuplicateDataError is treated as
     * "already associated" and the flow continues with the requested area.
     */
    private void callAreaApi(ServiceHeaderDTO headerDTO, final Object[] params) {
        BBApplication.dataProvider.request(headerDTO, params, new ICallback() {
            @Override
            public void onSuccess(long gatewayId, Object data) {
                String eventKey = ServiceHeaderDTO.ServiceType.Area.getValue().toString() + "_" +  EventIdArea.OnAssociateServiceWithArea.getValue().toString();
                setAssociateAreaSubscription(eventKey);
            }

            @Override
            public void onFailure(long gatewayId, int errorId, String response, JSONObject eventData) {
                if (ErrorIdArea.DuplicateDataError.getValue().intValue() == errorId) {
                    // These casts rely on associateArea's parameter order: area id, then device
                    // id.
                    int areaId = (Integer) params[0];
                    int bbDeviceId = (Integer) params[1];
                    if (areaId > 0 && bbDeviceId > 0) {
                        BBDevice bbDevice = BBDevice.getById(bbDeviceId);
                        if (bbDevice != null && gatewayId == BBApplication.get().getGatewayMacId()) {
                            bbDevice.areaId = areaId;
                            bbDevice.saveToDB();
                            callSetFallbackApi(bbDevice.deviceId, bbDevice.deviceTypeId);
                            return;
                        }
                    }
                }

                // Every failure that is not recovered above removes the error and sleepy-device
                // subscriptions before reporting, because the flow ends here.
                BBApplication.dataProvider.unSubscribe(ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnInstallationError.getValue());
                BBApplication.dataProvider.unSubscribe(ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnUserActionOnSleepyDevice.getValue());
                createBBViewModel.setData(response, CallStatus.Error);
            }
        });
    }

    /**
     * Expects an event array of exactly [areaId, deviceId]. Any other shape, zero ids, an unknown
     * device or another gateway leaves the view model unchanged.
     */
    private void setAssociateAreaSubscription(String eventKey) {
        BBApplication.dataProvider.subscribe(eventKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object data) {
                BBApplication.dataProvider.unSubscribe(eventKey);
                try {
                    // The notification data is cast directly, so it must already be a JSONArray.
                    JSONArray eventData = (JSONArray) data;
                    if (eventData != null && eventData.length() == 2) {
                        int areaId = eventData.getInt(0);
                        int bbDeviceId = eventData.getInt(1);
                        if (areaId > 0 && bbDeviceId > 0) {
                            BBDevice bbDevice = BBDevice.getById(bbDeviceId);
                            if (bbDevice != null && gatewayId == BBApplication.get().getGatewayMacId()) {
                                bbDevice.areaId = areaId;
                                bbDevice.saveToDB();
                                callSetFallbackApi(bbDevice.deviceId, bbDevice.deviceTypeId);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    createBBViewModel.setData("Unknown error", CallStatus.Error);
                }
            }
        });
    }

    /**
     * Picks a fallback characteristic and value from the device's service type, then sends it.
     * Both outcomes end the installation with Success and the value -1, so a failed fallback still
     * counts as a completed install.
     */
    public void callSetFallbackApi(int bbDeviceId, int bbDeviceTypeId) {
        ServiceHeaderDTO.ServiceType serviceType = ServiceHeaderDTO.ServiceType.getServiceTypeFromValue(bbDeviceTypeId);
        FallbackScheduleData objFallbackScheduleData = null;
        switch (serviceType) {
            case Thermostat:
                //Set fallback value as default target temperature
                objFallbackScheduleData = new FallbackScheduleData(DeviceCharacteristics.TargetTemperature.getValue(), 16000);
                break;
            case HotWater:
                objFallbackScheduleData = new FallbackScheduleData(DeviceCharacteristics.HotWaterState.getValue(), Constants.HOTWATER_FALLBACK_VALUE.getValue());
                break;
            case Light:
                //Turn off for Light
                objFallbackScheduleData = new FallbackScheduleData(DeviceCharacteristics.State.getValue(), DeviceState.Off.getValue());
                break;
        }

        String removeKey1 = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnInstallationError.getValue();
        String removeKey2 = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnUserActionOnSleepyDevice.getValue();
        // Types other than Thermostat, HotWater and Light leave the fallback data null, so they
        // skip the request and succeed at once.
        if (serviceType != ServiceHeaderDTO.ServiceType.None && objFallbackScheduleData != null) {
            Object[] parameters = {bbDeviceId, objFallbackScheduleData};
            BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdBBDevice.SetFallbackData.getValue().intValue(), serviceType, Long.toString(BBApplication.get().getGatewayMacId())), parameters, new ICallback() {
                @Override
                public void onSuccess(long gatewayId, Object data) {
                    BBApplication.dataProvider.unSubscribe(removeKey1);
                    BBApplication.dataProvider.unSubscribe(removeKey2);
                    createBBViewModel.setData(-1, CallStatus.Success);
                }

                @Override
                public void onFailure(long gatewayId, int code, String errorResponse, JSONObject eventData) {
                    BBApplication.dataProvider.unSubscribe(removeKey1);
                    BBApplication.dataProvider.unSubscribe(removeKey2);
                    createBBViewModel.setData(-1, CallStatus.Success);
                }
            });
        } else {
            // The subscriptions are removed on every path, so no event handler outlives the flow.
            BBApplication.dataProvider.unSubscribe(removeKey1);
            BBApplication.dataProvider.unSubscribe(removeKey2);
            createBBViewModel.setData(-1, CallStatus.Success);
        }
    }

    /**
     * The gatewayId argument is sent only as a request parameter (getBBDefinition passes 0); the
     * header always targets the currently selected gateway.
     */
    public void fetchAllLogicalDevices(Long gatewayId, ICallback callback) {
        ServiceHeaderDTO dto = new ServiceHeaderDTO(
                HandlerIdBBServer.GetAllServiceDefinition.getValue(),
                ServiceHeaderDTO.ServiceType.BBServer,
                Long.toString(BBApplication.get().getGatewayMacId())
        );

        Object[] params = {gatewayId};

        BBApplication.dataProvider.request(dto, params, callback);
    }

}
