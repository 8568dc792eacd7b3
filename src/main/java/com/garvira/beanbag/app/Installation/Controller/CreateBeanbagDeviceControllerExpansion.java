/*
 * Creates beanbag devices on the gateway, one for each configuration of the physical device chosen
 * earlier in the installation flow, and links each one to an area. request builds parallel lists
 * of configurations and area ids, then sends the first creation request. Gateway events confirm
 * each step: a creation event saves the device locally and starts an area association, and the
 * association event advances bbDeviceCount and sends the next request until the list is done. All
 * outcomes reach the UI through createBBViewModel, and one instance is kept per process, so its
 * state persists between runs until request resets it.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.ErrorIdArea;
import com.garvira.beanbag.app.Core.Business.ErrorIdHANManagement;
import com.garvira.beanbag.app.Core.Business.EventIdArea;
import com.garvira.beanbag.app.Core.Business.EventIdHANManagement;
import com.garvira.beanbag.app.Core.Business.HandlerIdArea;
import com.garvira.beanbag.app.Core.Business.HandlerIdBBServer;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Core.Model.AreaDeviceModel;
import com.garvira.beanbag.app.Core.Model.BBDefinitions;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.CreateBBConfiguration;
import com.garvira.beanbag.app.Installation.Business.DeviceConfigurations;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Business.SelectedPhysicalDeviceConf;
import com.garvira.beanbag.app.Installation.Model.DeviceConfigMST;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;
import com.garvira.beanbag.app.Installation.ViewModel.CreateBBViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateBeanbagDeviceControllerExpansion extends BaseController {
    /**
     * Singleton instance; later calls to getInstance reuse it and ignore the context and callback
     * they pass.
     */
    private static CreateBeanbagDeviceControllerExpansion createBeanbagDeviceController;
    private static final String LOG_TAG = "CreateBeanbagDeviceControllerExpansion";
    /**
     * Configurations to create, in request order; alAreaId and alDeviceConfigMst are read with the
     * same index.
     */
    private List<CreateBBConfiguration> lstCreateBBConfiguration = null;
    boolean isConfId2Present = false;
    private int deviceUId = 0;
    String createBBDevice = "", deviceSeq = "";
    Integer bbDeviceType = 0;
    private ArrayList<DeviceConfigurations> alDeviceConfigMst = new ArrayList<>();

    private int bbDeviceCount = 0;//To track which configuration is saved in beanbag

    /**
     * Area id for each entry of lstCreateBBConfiguration, at the same position.
     */
    private ArrayList alAreaId = null;

    public CreateBBViewModel createBBViewModel = new CreateBBViewModel();

    public static CreateBeanbagDeviceControllerExpansion getInstance(Context context, ISessionErrorNotificationCallback errorCallback) {
        if (createBeanbagDeviceController != null) {
            return createBeanbagDeviceController;
        }
        createBeanbagDeviceController = new CreateBeanbagDeviceControllerExpansion(context, errorCallback);
        return createBeanbagDeviceController;
    }

    private CreateBeanbagDeviceControllerExpansion(Context context, ISessionErrorNotificationCallback errorCallback) {
        super(context, errorCallback);
    }

    /**
     * Any gateway error goes straight to the view model as an Error status.
     */
    @Override
    public void onGatewayError(long gatewayId, int requestId, JSONObject bbHeader, String response) {
        createBBViewModel.setData(response, CallStatus.Error);
    }

    public CreateBBViewModel getViewModel() {
        return createBBViewModel;
    }


    /**
     * Starts a new run: the counter returns to 0 so the lists rebuilt by prepareData are walked
     * from the first configuration. It must run before any request(index).
     */
    public void request() {
        bbDeviceCount = 0;
        // Request for bbDeivce details.
        prepareData();
        request(bbDeviceCount);
    }


    /**
     * Sends one CreateBBDevice request for the configuration at index, wrapped in a one-element
     * list; the device type comes from the configuration master entry at the same index.
     */
    private void request(int index) {
        List<CreateBBConfiguration> lstConfiguration = new ArrayList<>();
        lstConfiguration.add(lstCreateBBConfiguration.get(index));
        Object[] xArgs = {alDeviceConfigMst.get(index).bbDeviceType, lstConfiguration};

        // Key under which the created device id is stored in ActionContext: the device type and
        // configuration id joined by an underscore, so type 5 and configuration 3 give "5_3".
        final String createBBKey = xArgs[0] + "_" + (int) lstConfiguration.get(0).ConfigurationId;

        callApi(new ServiceHeaderDTO(HandlerIdHANManagement.CreateBBDevice.ordinal(),
                ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId())), xArgs, createBBKey);
    }

    /**
     * Rebuilds both lists from scratch. It reads the physical device unique id from ActionContext,
     * loads its master row and its configurations, and takes the physical device id and areas from
     * the last selected physical device configuration. Both branches below read that entry and the
     * first area, so PhysicalDeviceConf must be in the context.
     */
    private void prepareData() {
        alAreaId = new ArrayList<>();
        lstCreateBBConfiguration = new ArrayList<>();
        ExpansionPackController controller = new ExpansionPackController(mContext, null);
        int physicalDeviceUniqueId = (Integer) controller.getKeyInContext("physicalDeviceUId");
        DeviceMst deviceMst = DeviceMst.getByPhysicalDeviceUId(physicalDeviceUniqueId);
        alDeviceConfigMst = DeviceConfigMST.getDeviceConfigurations(physicalDeviceUniqueId, deviceMst.typeId);

        ArrayList alPhysicalDeviceConf = null;
        List<AreaDeviceModel> areas = null;
        if (ActionContext.contains("PhysicalDeviceConf", mContext)) {
            alPhysicalDeviceConf = (ArrayList) ActionContext.getValue("PhysicalDeviceConf", mContext);
            areas = AreaDeviceModel.
                    getAreaByDeviceId(((SelectedPhysicalDeviceConf) alPhysicalDeviceConf.get(alPhysicalDeviceConf.size() - 1)).getPhysicalDeviceId());
        }

        // The temperature and humidity sensor gets two device-level configurations plus one per
        // additional sensor.
        if (physicalDeviceUniqueId == DeviceType.TemperatureAndHumiditySensor.getValue().intValue()) {
            int sensorCount = 0;
            Area area = null;
            ArrayList tempTankReadingAreas = null;
            // Without a sensorCount in the context, only the two device-level configurations are
            // built.
            if (ActionContext.contains("sensorCount", mContext)) {
                sensorCount = (Integer) ActionContext.getValue("sensorCount", mContext);
                area = Area.getArea(1, "Pipe/Tank Root");
                // Names of the areas chosen for the sensors, in sensor order, read under the same
                // key as the root area name.
                tempTankReadingAreas = (ArrayList) ActionContext.getValue("Pipe/Tank Root", mContext);
            }

            // The first two configurations use the device's own area, the rest one area per sensor
            for (int i = 0; i < sensorCount + 2; i++) {
                CreateBBConfiguration objCreateBBConfiguration = new CreateBBConfiguration();
                objCreateBBConfiguration.PhysicalDeviceId = ((SelectedPhysicalDeviceConf) alPhysicalDeviceConf.get(alPhysicalDeviceConf.size() - 1)).getPhysicalDeviceId();
                // Configurations are taken from the master list by position, so it must hold at
                // least sensorCount + 2 entries.
                objCreateBBConfiguration.ConfigurationId = (byte) alDeviceConfigMst.get(i).configurationId;

                // Example: with sensorCount 3, i runs 0 to 4; configurations 0 and 1 get the
                // device's first area, and 2 to 4 get the areas named by tempTankReadingAreas[0]
                // to [2].
                if (i < 2) {
                    alAreaId.add(Integer.valueOf(areas.get(0).AreaId));
                } else if (area != null && tempTankReadingAreas != null) {
                    // Finds the area by its name under the "Pipe/Tank Root" area. If area or
                    // tempTankReadingAreas is null, this configuration is not added.
                    Area areaSpecific = Area.getArea(area.AreaId, (String) tempTankReadingAreas.get(i - 2));
                    alAreaId.add(Integer.valueOf(areaSpecific.AreaId));
                } else {
                    continue;
                }
                // Reached only after an area id was added, which keeps this list and alAreaId the
                // same length.
                lstCreateBBConfiguration.add(objCreateBBConfiguration);
            }
        } else {
            // Every other device type gets one configuration per master entry, all linked to the
            // device's first area.
            for (DeviceConfigurations deviceConfig : alDeviceConfigMst) {
                int configurationId = deviceConfig.configurationId;
                CreateBBConfiguration objCreateBBConfiguration = new CreateBBConfiguration();
                objCreateBBConfiguration.PhysicalDeviceId = ((SelectedPhysicalDeviceConf) alPhysicalDeviceConf.get(alPhysicalDeviceConf.size() - 1)).getPhysicalDeviceId();
                objCreateBBConfiguration.ConfigurationId = (byte) configurationId;
                alAreaId.add(Integer.valueOf(areas.get(0).AreaId));
                lstCreateBBConfiguration.add(objCreateBBConfiguration);
            }
        }
    }



    /**
     * One-shot listener for the device-created event. It unsubscribes first so the event is
     * handled once, saves the device and its definitions, records the new id under createBBKey,
     * then starts the area association for the current index.
     */
    private void setCreateBBDeviceSubscription(final String key, final String createBBKey) {
        BBApplication.dataProvider.subscribe(key, new IGatewayNotificationCallback() {
            public void onReceive(long gatewayId, Object response) {
                BBApplication.dataProvider.unSubscribe(key);
                try {
                    JSONArray jsonArrBBDevice = new JSONArray(response.toString());
                    JSONObject jsonObjBBDevice = jsonArrBBDevice.getJSONObject(0);

                    int deviceId = saveBBDeviceData(gatewayId, jsonObjBBDevice);
                    // 0 means nothing was saved: the event came from another gateway, parsing
                    // failed or gson returned null.
                    if (deviceId == 0) {
                        createBBViewModel.setData("Unknown error", CallStatus.Error);
                        return;
                    }

                    ActionContext.putValue(createBBKey, deviceId, mContext);
                    associateArea(deviceId);
                } catch (JSONException e) {
                    // A malformed event is only logged; no status is set, so the view model keeps
                    // its previous state.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports a sleepy device that needs a user action, passing the first element of the event
     * array as a request id with ActionCompleted status. This listener is not removed when it
     * fires.
     */
    private void setUserActionOnSleepyDeviceForBBDevice(final String key) {
        BBApplication.dataProvider.subscribe(key, new IGatewayNotificationCallback() {
            public void onReceive(long gatewayId, Object response) {
                try {
                    JSONArray jsonArrBBDevice = new JSONArray(response.toString());
                    int requestId = jsonArrBBDevice.getInt(0);
                    createBBViewModel.setData(requestId, CallStatus.ActionCompleted);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A successful call only means the request was accepted, so the three listeners for its
     * outcome are registered here, each keyed as the service value and the event id joined by an
     * underscore.
     */
    private void callApi(ServiceHeaderDTO dto, Object[] params, final String createBBKey) {
        BBApplication.dataProvider.request(dto, params, new ICallback() {
            public void onSuccess(long gatewayId, Object response) {
                ServiceHeaderDTO.ServiceType hanManagementService = ServiceHeaderDTO.ServiceType.hanmanagement;
                final String key = hanManagementService.getValue().toString() + "_" + EventIdHANManagement.OnBeanbagDeviceCreated.getValue();
                setCreateBBDeviceSubscription(key, createBBKey);

                final String errorKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnInstallationError.getValue();
                setErrorSubscription(errorKey);

                final String actionKey = hanManagementService.getValue().toString() + "_" + EventIdHANManagement.OnUserActionOnSleepyDevice.getValue();
                setUserActionOnSleepyDeviceForBBDevice(actionKey);
            }

            public void onFailure(long gatewayId, int requestId, String response, JSONObject bbHeader) {
                try {
                    // When the gateway reports the device as already assigned, the header carries
                    // its id and type, so the existing device is recorded under createBBKey and
                    // its definitions are fetched instead of creating it again.
                    if (requestId != -1 && bbHeader != null
                            && ErrorIdHANManagement.DeviceAlreadyAssignedError.getValue().intValue() == requestId) {
                        // Device already exists on the gateway: reuse it
                        int bbDeviceId = bbHeader.getInt("BusinessObjectId");
                        int bbDeviceTypeId = bbHeader.getInt("ServiceId");
                        ActionContext.putValue(createBBKey, bbDeviceId, mContext);
                        getBBDefinition(bbDeviceId, bbDeviceTypeId);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                createBBViewModel.setData(response, CallStatus.Error);
            }
        });
    }


    /**
     * Links the device to the area stored at the current bbDeviceCount, so it must run before the
     * counter is advanced.
     */
    private void associateArea(final int bbDeviceId) {
        Object[] params = {alAreaId.get(bbDeviceCount), bbDeviceId};
        callAreaApi(new ServiceHeaderDTO(HandlerIdArea.AssociateServiceWithArea.ordinal(), ServiceHeaderDTO.ServiceType.Area, Long.toString(BBApplication.get().getGatewayMacId())), params);
    }

    /**
     * Fetches all logical devices from the server and looks for the one with the given id and
     * type, then refreshes its local copy and associates it with an area.
     */
    private void getBBDefinition(final int bbDeviceId, final int bbDeviceTypeId) {
        fetchAllLogicalDevices(0L, new ICallback() {
            public void onSuccess(long gatewayId, Object model) {

                // Converts the model to JSON and back to get typed BBDevice objects.
                ArrayList<BBDevice> lstBbDevice = new ArrayList<BBDevice>(Arrays.asList(gson.fromJson(gson.toJson(model), BBDevice[].class)));
                boolean associated = false;
                if (lstBbDevice.size() > 0) {
                    for (BBDevice bbDevice : lstBbDevice) {
                        if (bbDevice.deviceId == bbDeviceId && bbDevice.deviceTypeId == bbDeviceTypeId) {
                            final long mSelectedGatewayId = BBApplication.get().getGatewayMacId();
                            boolean applyFilter = mSelectedGatewayId == gatewayId;
                            if (applyFilter) {
                                // The old row is removed first; a device flagged as deleted is not
                                // written back, but the area association still runs.
                                BBDevice.deleteBBDeviceById(bbDevice.deviceId);
                                if (!bbDevice.isDeleted) {
                                    bbDevice.saveToDB();
                                    for (BBDefinitions bbDefinitions : bbDevice.bbDefinitions) {
                                        bbDefinitions.deviceId = bbDevice.deviceId;
                                        bbDefinitions.saveToDB();
                                    }
                                }
                                associateArea(bbDeviceId);
                                associated = true;
                            }
                            // The first match ends the search even when it comes from another
                            // gateway, which leaves associated false and reports an error.
                            break;
                        }
                    }
                }
                if (!associated) {
                    createBBViewModel.setData("Unknown error", CallStatus.Error);
                }
            }

            // On failure, or when no device matches, Error is reported.
            public void onFailure(long gatewayId, int requestId, String message, JSONObject bbHeader) {
                createBBViewModel.setData(message, CallStatus.Error);
            }
        });
    }

    /**
     * Parses the device with gson and, only for the selected gateway, saves it and each definition
     * in its "D" array under the device's id. Returns that id, or 0 when nothing was saved; if "D"
     * is missing, the device row is already stored but 0 is still returned.
     */
    private int saveBBDeviceData(long gatewayId, JSONObject jsonObjBBDevice) {
        int deviceId = 0;
        try {
            BBDevice objBBDevice = gson.fromJson(jsonObjBBDevice.toString(), BBDevice.class);
            if (objBBDevice != null) {
                final long mSelectedGatewayId = BBApplication.get().getGatewayMacId();
                boolean applyFilter = mSelectedGatewayId == gatewayId;
                if (applyFilter) {
                    objBBDevice.saveToDB();
                    JSONArray arrBBDefinition = jsonObjBBDevice.getJSONArray("D");
                    for (int BBDefCount = 0; BBDefCount < arrBBDefinition.length(); BBDefCount++) {
                        JSONObject jsonObjBBDef = arrBBDefinition.getJSONObject(BBDefCount);
                        BBDefinitions objBBDefinition = gson.fromJson(jsonObjBBDef.toString(), BBDefinitions.class);
                        objBBDefinition.deviceId = objBBDevice.deviceId;
                        objBBDefinition.saveToDB();
                    }
                    deviceId = objBBDevice.deviceId;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Sends the area association; on success the result arrives later as an event, handled by
     * setAssociateAreaSubscription.
     */
    private void callAreaApi(ServiceHeaderDTO dto, Object[] params) {
        BBApplication.dataProvider.request(dto, params, new ICallback() {
            public void onSuccess(long gatewayId, Object response) {
                String key = ServiceHeaderDTO.ServiceType.Area.getValue().toString() + "_" + EventIdArea.OnAssociateServiceWithArea.getValue().toString();
                setAssociateAreaSubscription(key);
            }

            public void onFailure(long gatewayId, int requestId, String response, JSONObject bbHeader) {
                // A duplicate association means the area is already linked; treat it as success
                boolean applyFilter = ErrorIdArea.DuplicateDataError.getValue().intValue() == requestId;
                boolean flag = false;
                if (applyFilter) {
                    int areaId = (Integer) params[0];
                    int bbDeviceId = (Integer) params[1];
                    // Same bookkeeping as a received association event: the local device gets the
                    // area id, the counter moves on and the next configuration is requested, or
                    // Success is reported with the error id once all are done. Any case not
                    // matched here ends in Error.
                    if (areaId > 0 && bbDeviceId > 0) {
                        BBDevice objBBDevice = BBDevice.getById(bbDeviceId);
                        if (objBBDevice != null) {
                            final long mSelectedGatewayId = BBApplication.get().getGatewayMacId();
                            if (mSelectedGatewayId == gatewayId) {
                                objBBDevice.areaId = areaId;
                                objBBDevice.saveToDB();
                                bbDeviceCount++;
                                if (bbDeviceCount < lstCreateBBConfiguration.size()) {
                                    request(bbDeviceCount);
                                } else {
                                    createBBViewModel.setData(requestId, CallStatus.Success);
                                }

                                flag = true;
                            }
                        }
                    }
                }

                if (!flag) {
                    createBBViewModel.setData(response, CallStatus.Error);
                }

            }
        });
    }

    /**
     * One-shot listener for the association event, expected as a two-element array of area id and
     * device id. It saves the area on the local device and advances to the next configuration,
     * reporting Success with -1 after the last one. Events that fail these checks set no status.
     */
    private void setAssociateAreaSubscription(final String key) {
        BBApplication.dataProvider.subscribe(key, new IGatewayNotificationCallback() {
            public void onReceive(long gatewayId, Object obj) {
                BBApplication.dataProvider.unSubscribe(key);
                try {
                    JSONArray jsonArray = (JSONArray) obj;
                    if (jsonArray != null && jsonArray.length() == 2) {
                        int areaId = jsonArray.getInt(0);
                        int bbDeviceId = jsonArray.getInt(1);
                        if (areaId > 0 && bbDeviceId > 0) {
                            BBDevice objBBDevice = BBDevice.getById(bbDeviceId);
                            if (objBBDevice != null) {
                                final long mSelectedGatewayId = BBApplication.get().getGatewayMacId();
                                boolean applyFilter = mSelectedGatewayId == gatewayId;
                                if (applyFilter) {
                                    objBBDevice.areaId = areaId;
                                    objBBDevice.saveToDB();
                                    bbDeviceCount++;
                                    // Example: with three configurations, counts 1 and 2 send the
                                    // next request and count 3 ends the run.
                                    if (bbDeviceCount < lstCreateBBConfiguration.size()) {
                                        request(bbDeviceCount);
                                    } else {
                                        createBBViewModel.setData(-1, CallStatus.Success);
                                    }
                                }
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
     * Requests all service definitions from the server for the given gateway id, with the header
     * always addressed to the selected gateway; results go to callback. getBBDefinition passes 0.
     */
    public void fetchAllLogicalDevices(Long gatewayId, ICallback callback) {
        ServiceHeaderDTO header = new ServiceHeaderDTO(HandlerIdBBServer.GetAllServiceDefinition.getValue(), ServiceHeaderDTO.ServiceType.BBServer, Long.toString(BBApplication.get().getGatewayMacId()));
        Object[] params = new Object[]{gatewayId};
        BBApplication.dataProvider.request(header, params, callback);
    }
}
