/*
 * Sends device-detail updates to the gateway's HAN management service and stores the confirmed
 * result locally. Each request posts an argument array through BBApplication.dataProvider, with a
 * header that carries the gateway MAC id. A failure puts the error text on the shared view model.
 * A success subscribes to the physical-device-updated event, and the first such event is written
 * into the Devices and AreaDeviceModel tables and then reported as Success. The selected device,
 * sequence and channel values are read from ActionContext under fixed keys.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.EventIdHANManagement;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Model.AreaDeviceModel;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Business.SelectedPhysicalDeviceConf;
import com.garvira.beanbag.app.Installation.ViewModel.UpdateDeviceViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDeviceDetailController extends BaseController {
    private static UpdateDeviceDetailController updateDeviceController;
    private int physicalDeviceId = -1;
    /**
     * Receives the outcome of every request below, either Error with the failure text or Success
     * with the raw event data, so callers watch this object rather than return values.
     */
    private UpdateDeviceViewModel updateDeviceViewModel = new UpdateDeviceViewModel();

    private UpdateDeviceDetailController(Context mContext, ISessionErrorNotificationCallback callback) {
        super(mContext, callback);
    }

    /**
     * Later calls return the existing instance and ignore the context and callback passed in, so
     * the first caller's context is the one used for all ActionContext lookups.
     */
    public static UpdateDeviceDetailController getInstance(Context context, ISessionErrorNotificationCallback callback) {
        if (updateDeviceController == null) {
            updateDeviceController = new UpdateDeviceDetailController(context, callback);
        }
        return updateDeviceController;
    }

    public UpdateDeviceViewModel getUpdateDeviceViewModel() {
        return this.updateDeviceViewModel;
    }

    /**
     * Uses the last entry of the PhysicalDeviceConf list in ActionContext as the device id, so
     * that list must hold at least one entry. When the key is absent nothing is sent and the view
     * model is not updated. zoneId is turned into an Object[] to match the four-element form built
     * by the int overload.
     */
    public void request(String deviceName, String LUV, ArrayList zoneId) {
        int physicalDeviceId;
        ArrayList<SelectedPhysicalDeviceConf> physicalDeviceConf = null;
        if (ActionContext.contains("PhysicalDeviceConf", this.mContext)) {
            physicalDeviceConf = (ArrayList) ActionContext.getValue("PhysicalDeviceConf", this.mContext);
        }
        if (physicalDeviceConf != null) {
            physicalDeviceId = ((SelectedPhysicalDeviceConf) physicalDeviceConf.get(physicalDeviceConf.size() - 1)).getPhysicalDeviceId();
            request(new Object[]{Integer.valueOf(physicalDeviceId), deviceName, LUV, zoneId.toArray()});
        }
    }

    /**
     * Sends the device with its own deviceId under the UpdateDeviceDetails handler, then follows
     * the same subscription and error paths as the other requests.
     */
    public void requestWithDeviceId(Devices device) {
        Object[] requestArgs = new Object[]{device};
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANManagement.UpdateDeviceDetails.getValue().intValue(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId())), requestArgs, new ICallback() {
            @Override
            public void onSuccess(long l,Object result) {
                UpdateDeviceDetailController.this.setSubscription();
            }

            @Override
            public void onFailure(long l, int errorCode, String error, JSONObject data) {
                UpdateDeviceDetailController.this.updateDeviceViewModel.setData(error, CallStatus.Error);
            }
        });
    }

    /**
     * Overwrites device.deviceId with the last PhysicalDeviceConf entry's id before sending, so
     * the caller's object is changed in place. Without that context entry the call does nothing.
     */
    public void request(Devices device) {
        ArrayList<SelectedPhysicalDeviceConf> physicalDeviceConf = null;
        if (ActionContext.contains("PhysicalDeviceConf", this.mContext)) {
            physicalDeviceConf = (ArrayList) ActionContext.getValue("PhysicalDeviceConf", this.mContext);
        }
        if (physicalDeviceConf != null) {
            device.deviceId = ((SelectedPhysicalDeviceConf) physicalDeviceConf.get(physicalDeviceConf.size() - 1)).getPhysicalDeviceId();
            Object[] requestArgs = new Object[]{device};
            BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANManagement.UpdateDeviceDetails.getValue().intValue(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId())), requestArgs, new ICallback() {
                @Override
                public void onSuccess(long l,Object result) {
                    UpdateDeviceDetailController.this.setSubscription();
                }

                @Override
                public void onFailure(long l, int errorCode, String error, JSONObject data) {
                    UpdateDeviceDetailController.this.updateDeviceViewModel.setData(error, CallStatus.Error);
                }
            });
        }
    }

    public void request(int physicalDeviceId, String deviceName, String LUV, Object[] zoneId) {
        request(new Object[]{Integer.valueOf(physicalDeviceId), deviceName, LUV, zoneId});
    }

    private void request(Object[] requestArgs) {
        // The handler id is the enum constant's ordinal position, so reordering
        // HandlerIdHANManagement changes the id this path sends.
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANManagement.UpdatePhysicalDeviceDetails.ordinal(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId())), requestArgs, new ICallback() {
            @Override
            public void onSuccess(long l,Object result) {
                UpdateDeviceDetailController.this.setSubscription();
            }

            @Override
            public void onFailure(long l, int errorCode, String error, JSONObject data) {
                UpdateDeviceDetailController.this.updateDeviceViewModel.setData(error, CallStatus.Error);
            }
        });
    }

    private void setSubscription() {
        // The key joins the service type's value and the event's ordinal with an underscore; for
        // example, a value of 3 and an ordinal of 7 give "3_7".
        final String subId = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnPhysicalDeviceDetailsUpdated.ordinal();
        BBApplication.dataProvider.subscribe(subId, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long l, Object data) {
                // Unsubscribing here makes the subscription one-shot, so only the first matching
                // event is handled for each successful request.
                BBApplication.dataProvider.unSubscribe(subId);
                // Parsing runs before setData, so the database rows are already written when the
                // view model reports Success.
                UpdateDeviceDetailController.this.parseResponse(l, data.toString());
                UpdateDeviceDetailController.this.updateDeviceViewModel.setData(data, CallStatus.Success);
            }
        });
    }

    /**
     * Expects a JSON array whose first element is the device object. The device is stored only
     * when it is not marked deleted and the event's gateway id equals the current gateway MAC id.
     * Otherwise nothing is stored, yet the caller still reports Success.
     */
    private void parseResponse(long gatewayId, String jsonResponse) {
        try {
            JSONArray array = new JSONArray(jsonResponse);
            JSONObject obj = array.getJSONObject(0);
            Devices device = (Devices) gson.fromJson(obj.toString(), Devices.class);
            if (device != null && !device.isDeleted && gatewayId == BBApplication.get().getGatewayMacId()) {
                // Deleting by deviceId before saving replaces any existing row for that device
                // instead of adding a second one.
                Devices.deleteDeviceById(device.deviceId);
                device.saveToDB();
                int deviceUID = device.deviceId;
                // Each id in the AI array becomes one area-device row; for example, AI [2,5] for
                // device 9 saves (2,9) and (5,9). If AI is missing, the JSONException is caught
                // after the device row is saved, which leaves the device with no area rows.
                JSONArray aiArray = obj.getJSONArray("AI");
                int[] areaIds = new int[aiArray.length()];
                for (int j = 0; j < aiArray.length(); j++) {
                    areaIds[j] = aiArray.getInt(j);
                }
                for (int areaId : areaIds) {
                    AreaDeviceModel areaDeviceMap = new AreaDeviceModel();
                    areaDeviceMap.AreaId = areaId;
                    areaDeviceMap.DeviceId = deviceUID;
                    areaDeviceMap.saveToDB();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the string form of the deviceSequence value. It returns 0 when the key is absent and
     * throws NumberFormatException when the stored text is not an integer.
     */
    public int getDeviceSequence() {
        if (ActionContext.contains("deviceSequence", this.mContext))
            return Integer.parseInt(ActionContext.getValue("deviceSequence", this.mContext).toString());
        return 0;
    }

    /**
     * Same lookup as getDeviceSequence but for the channelInfo key, also returning 0 when the key
     * is absent.
     */
    public int getChannelInfo() {
        if (ActionContext.contains("channelInfo", this.mContext))
            return Integer.parseInt(ActionContext.getValue("channelInfo", this.mContext).toString());
        return 0;
    }

    public boolean isDeviceTypeAvailableNewInterface(DeviceType deviceType) {
        switch (deviceType) {
            case SetPointDevice:
            case SetPointDevice_S0:
            case IntelligentRelay:
            case IntelligentRelay_S0:
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onGatewayError(long gatewayId, int gatewayErrorCode, JSONObject requestData, String presentationError) {
    }
}
