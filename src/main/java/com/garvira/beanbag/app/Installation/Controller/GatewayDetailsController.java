/*
 * Drives the gateway stage of installation. It records an installation archive from values
 * gathered earlier in ActionContext, then runs a chained exchange with the gateway. request sends
 * the physical device update, and its acknowledgement registers a listener for the device-updated
 * event. That handler refreshes the stored devices and sends SetHome with the saved home, whose
 * acknowledgement registers a listener for the home-set event that refreshes the stored home and
 * area data. Every stage reports into the one shared view model, so observers see Acknowledgement,
 * then Success or Error.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.EventIdArea;
import com.garvira.beanbag.app.Core.Business.EventIdHANManagement;
import com.garvira.beanbag.app.Core.Business.HandlerIdArea;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.ViewModel.GatewayDetailsViewModel;
import com.garvira.beanbag.app.User.Model.GatewayInfo;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayDetailsController extends BaseController {

    private GatewayDetailsViewModel viewModel;
    private static final String LOG_TAG = GatewayDetailsController.class.getSimpleName();
    /**
     * Shared instance handed out by getInstance; the public constructor can still create separate
     * instances, each with its own view model.
     */
    private static GatewayDetailsController gatewayDetailsController;

    /**
     * The instance is created on the first call; later calls return it and ignore the context and
     * callback they pass in.
     */
    public static GatewayDetailsController getInstance(final Context context, final ISessionErrorNotificationCallback iSessionErrorNotificationCallback) {
        if (gatewayDetailsController == null) {
            gatewayDetailsController = new GatewayDetailsController(context, iSessionErrorNotificationCallback);
        }
        return gatewayDetailsController;

    }

    public GatewayDetailsController(final Context context, final ISessionErrorNotificationCallback iSessionErrorNotificationCallback) {
        super(context, iSessionErrorNotificationCallback);
        viewModel = new GatewayDetailsViewModel();
    }

    /**
     * Gateway error notifications are ignored by this controller.
     */
    @Override
    public void onGatewayError(long gatewayMacId, int errorNumber, JSONObject jsonObject, String verboseMessage) {

    }

    public GatewayDetailsViewModel getViewModel() {
        return viewModel;
    }

    /**
     * A GatewayInfo is stored under installationArchiveDTO either way; if homeDTO, kitId or
     * templateId is missing, the stored object is left unfilled.
     */
    public void addInstallationArchive() {
        GatewayInfo gatewayInfo = new GatewayInfo();
        if (ActionContext.contains("homeDTO", mContext) &&
                ActionContext.contains("kitId", mContext) &&
                ActionContext.contains("templateId", mContext)) {

            gatewayInfo.setGatewayMacId(BBApplication.get().getGatewayMacId());
            gatewayInfo.setGatewaySerialNumber(BBApplication.get().getGatewaySerialNumber());
            // The home is kept as JSON text built with gson rather than as the object itself.
            gatewayInfo.setHomeDTOJson(gson.toJson(ActionContext.getValue("homeDTO", mContext)));

            // InstallationKitController stores kitId and templateId as longs, so they are read
            // back through toString and Integer.parseInt, which throws NumberFormatException for
            // values outside the int range.
            gatewayInfo.setKitId(Integer.parseInt(ActionContext.getValue("kitId", mContext).toString()));
            gatewayInfo.setTemplateId(Integer.parseInt(ActionContext.getValue("templateId", mContext).toString()));

            Date date = new Date();
            // Start time is kept in whole seconds because integer division drops the milliseconds,
            // so 5999 ms becomes 5.
            gatewayInfo.setInstallationStartTime(date.getTime() / 1000);

        }
        ActionContext.putValue("installationArchiveDTO", gatewayInfo, mContext);
    }

    /* When request is called, call PhysicalDeviceSubscription, then setHome,
       then HomeSubscription to ensure one another
     */
    public void request(int tempId, String phyDevUId, String tagId) {
        int addUpdateIndicator = tempId;
        String physicalDeviceUId = phyDevUId;
        String tagIdValue = tagId;
        // The request carries an empty list of health polls.
        ArrayList<Object> healthPolls = new ArrayList<>();
        Object[] params = {addUpdateIndicator, physicalDeviceUId, tagIdValue, healthPolls};
        // The hanmanagement service type is what makes callApi follow this request with the
        // device-updated subscription.
        ServiceHeaderDTO serviceHeader = new ServiceHeaderDTO(HandlerIdHANManagement.UpdatePhysicalDeviceDetails.getValue(), ServiceHeaderDTO.ServiceType.hanmanagement,
                Long.toString(BBApplication.get().getGatewayMacId()));
        callApi(serviceHeader, params, ServiceHeaderDTO.ServiceType.hanmanagement);
    }

    private void setUpdateDeviceSubscription(final String key) {
        BBApplication.dataProvider.subscribe(key, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object result) {
                // Unsubscribing first makes this a one-shot handler, so a repeated event is not
                // processed again.
                BBApplication.dataProvider.unSubscribe(key);
                try {
                    // Only the first array element is read; an empty array or non-JSON text ends
                    // in the catch and reports Error.
                    JSONArray obj = new JSONArray(result.toString());
                    JSONObject jObj = obj.getJSONObject(0);
                    // The deletions run before the gateway check, so they happen even when the
                    // parsed model is null or belongs to another gateway and nothing is saved.
                    Devices.deleteAllDevicesByGatewayId();
                    BBDevice.deleteBBDevicesByGatewayId();
                    Devices obModel = gson.fromJson(jObj.toString(), Devices.class);
                    if (obModel != null &&
                            gatewayMacId == BBApplication.get().getGatewayMacId()) {
                        obModel.saveToDB();
                    }
                    // The second stage needs the home stored by SystemAddressController; without
                    // it the chain stops with Error.
                    if (ActionContext.contains("homeDTO", mContext)) {
                        Object[] params = {ActionContext.getValue("homeDTO", mContext)};
                        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdArea.SetHome.ordinal(), ServiceHeaderDTO.ServiceType.Area,
                                Long.toString(BBApplication.get().getGatewayMacId()));
                        callApi(serviceHeaderDTO, params, ServiceHeaderDTO.ServiceType.Area);
                    } else {
                        viewModel.setData(mContext.getString(R.string.ERROR_UNKNOWN), CallStatus.Error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewModel.setData(mContext.getString(R.string.ERROR_UNKNOWN), CallStatus.Error);
                }
            }
        });
    }

    private void setHomeSubscription(final String key) {
        BBApplication.dataProvider.subscribe(key, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object result) {
                // Also one-shot, like the device-updated handler.
                BBApplication.dataProvider.unSubscribe(key);
                try {
                    JSONArray obj = new JSONArray(result.toString());
                    JSONObject jObj = obj.getJSONObject(0);
                    // Home and area rows are cleared before parsing, and the new home is saved
                    // only when the event came from the currently selected gateway.
                    Home.deleteAllByGatewayId();
                    Area.deleteAllAreaByGatewayId();
                    Home obModel = gson.fromJson(jObj.toString(), Home.class);
                    if (obModel != null &&
                            gatewayMacId == BBApplication.get().getGatewayMacId()) {
                        obModel.saveToDB();
                    }
                    // Success carries the raw event payload and ends the chain started by request.
                    viewModel.setData(result, CallStatus.Success);
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewModel.setData(mContext.getString(R.string.ERROR_UNKNOWN), CallStatus.Error);
                }
            }
        });
    }

    /**
     * Routes acknowledgements by service type: hanmanagement waits for the device-updated event,
     * Area waits for the home-set event, and any other type only reports Acknowledgement.
     */
    private void callApi(ServiceHeaderDTO serviceHeader, Object[] params, final ServiceHeaderDTO.ServiceType serviceType) {
        BBApplication.dataProvider.request(serviceHeader, params, new ICallback() {

            @Override
            public void onSuccess(long nCallerId, Object value) {

                viewModel.setData(value, CallStatus.Acknowledgement);
                // Keys take the form service value, underscore, event ordinal; this one starts as
                // the hanmanagement key and is replaced for Area.
                String key = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnPhysicalDeviceDetailsUpdated.ordinal();
                if (serviceType == ServiceHeaderDTO.ServiceType.hanmanagement) {
                    setUpdateDeviceSubscription(key);
                } else if (serviceType == ServiceHeaderDTO.ServiceType.Area) {
                    key = ServiceHeaderDTO.ServiceType.Area.getValue().toString() + "_" + EventIdArea.OnSetHome.ordinal();
                    setHomeSubscription(key);
                }
            }

            @Override
            public void onFailure(long gatewayMacId, int status, String message, JSONObject data) {
                // No listener is registered on failure, so the chain ends here with the gateway's
                // message.
                viewModel.setData(message, CallStatus.Error);
            }
        });

    }

    /**
     * Starts the chain at its second stage, using the given home instead of the one stored in
     * ActionContext.
     */
    public void setHome(final Home objHome) {
        Object[] params = {objHome};
        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdArea.SetHome.ordinal(), ServiceHeaderDTO.ServiceType.Area,
                Long.toString(BBApplication.get().getGatewayMacId()));
        callApi(serviceHeaderDTO, params, ServiceHeaderDTO.ServiceType.Area);

    }

    /**
     * Sends no parameters and hands the reply straight to the caller's callback, leaving the view
     * model untouched.
     */
    public void getHome(ICallback iCallback) {
        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdArea.GetHome.ordinal(), ServiceHeaderDTO.ServiceType.Area,
                Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(serviceHeaderDTO, null, iCallback);
    }

}
