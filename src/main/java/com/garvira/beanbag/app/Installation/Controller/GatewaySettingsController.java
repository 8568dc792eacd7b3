/*
 * Records which gateway is being installed and sets its time zone and, optionally, its clock.
 * setTimeSettings registers a listener for the time-zone-set event and then sends SetTimeZone.
 * When that event arrives, the time-setting view model gets Success, or, if a clock update was
 * requested, SetTime is sent with the current epoch and its direct reply gives Success. A failure
 * of either call reports Error with the gateway's message.
 */
package com.garvira.beanbag.app.Installation.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.EventIdTimeManagement;
import com.garvira.beanbag.app.Core.Business.HandlerIdTimeManagement;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.GatewayMst;
import com.garvira.beanbag.app.Installation.ViewModel.GatewayTimeSettingViewModel;

import org.json.JSONObject;

public class GatewaySettingsController extends BaseController {
    private static final String LOG_TAG = GatewaySettingsController.class.getSimpleName();

    private GatewayTimeSettingViewModel timeSettingViewModel;

    public GatewaySettingsController(Context context, ISessionErrorNotificationCallback iSessionErrorNotificationCallback) {
        super(context, iSessionErrorNotificationCallback);
        this.timeSettingViewModel = new GatewayTimeSettingViewModel();
    }

    public GatewayTimeSettingViewModel getTimeSettingViewModel() {
        return timeSettingViewModel;
    }

    /**
     * The MAC id arrives as hex text and is stored as a long; GatewayMst is cleared with null
     * before the new id is set.
     */
    public void addGatewayDetails(String gwSNo, String gwMacId) {
        BBApplication.get().setGatewaySerialNumber(gwSNo);
        BBLogger.debug(LOG_TAG, "Setting gw mac id to " + StringUtility.hexToLong(gwMacId));

        GatewayMst.setGatewayMst(null);

        BBApplication.get().setGatewayMacId(StringUtility.hexToLong(gwMacId));
    }

    public String getGatewaySerialNo() {
        return BBApplication.get().getGatewaySerialNumber();
    }

    public void setTimeSettings(final String timeZoneConfig, final boolean timeSet) {
        Object[] params = {timeZoneConfig};
        // This key must match the one removed in callApi's failure path, so both are built the
        // same way.
        String key = ServiceHeaderDTO.ServiceType.TimeManagement.getValue().toString() + "_" + EventIdTimeManagement.OnSetTimeZone.getValue();
        // The listener is registered before the request is sent, so it already exists whenever the
        // event arrives.
        setTimeZoneSubscription(key, timeSet);
        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdTimeManagement.SetTimeZone.ordinal(), ServiceHeaderDTO.ServiceType.TimeManagement,
                Long.toString(BBApplication.get().getGatewayMacId()));
        // SetTimeZone's direct success reply is ignored; progress waits for the event instead.
        callApi(serviceHeaderDTO, params, HandlerIdTimeManagement.SetTimeZone.ordinal());
    }

    private void setTime() {
        // The epoch is computed when SetTime is sent, not when the time zone was requested.
        Object[] params = {new StringUtility().calculateEpoch()};
        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdTimeManagement.SetTime.ordinal(), ServiceHeaderDTO.ServiceType.TimeManagement,
                Long.toString(BBApplication.get().getGatewayMacId()));
        callApi(serviceHeaderDTO, params, HandlerIdTimeManagement.SetTime.ordinal());
    }

    private void setTimeZoneSubscription(final String key, final boolean timeSet) {
        BBApplication.dataProvider.subscribe(key, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayMacId, Object result) {
                // Unsubscribing first makes the handler run once per setTimeSettings call.
                BBApplication.dataProvider.unSubscribe(key);
                // timeSet decides whether the chain continues to SetTime or ends with Success
                // here.
                if (timeSet == true) {
                    setTime();
                } else
                    timeSettingViewModel.setData(result, CallStatus.Success);
            }
        });
    }

    /**
     * handlerId holds an ordinal and is compared with the handler ordinals to decide what a reply
     * means.
     */
    private void callApi(ServiceHeaderDTO serviceHeader, Object[] params, final int handlerId) {
        BBApplication.dataProvider.request(serviceHeader, params, new ICallback() {
            @Override
            public void onSuccess(long nCallerId, Object value) {
                // Only SetTime's direct reply marks success.
                if (handlerId == HandlerIdTimeManagement.SetTime.ordinal()) {
                    timeSettingViewModel.setData(value, CallStatus.Success);
                }
            }

            @Override
            public void onFailure(long gatewayMacId, int status, String message, JSONObject data) {
                // Removes the pending time-zone listener so a late event cannot report Success or
                // send SetTime after a failure.
                if (handlerId == HandlerIdTimeManagement.SetTimeZone.ordinal()) {
                    BBApplication.dataProvider.unSubscribe(ServiceHeaderDTO.ServiceType.TimeManagement.getValue().toString() + "_" + EventIdTimeManagement.OnSetTimeZone.getValue());
                }
                timeSettingViewModel.setData(message, CallStatus.Error);
            }

        });
    }

    /**
     * Gateway error notifications are ignored by this controller.
     */
    @Override
    protected void onGatewayError(long gatewayMacId, int errorNumber, JSONObject jsonObject, String verboseMessage) {

    }

}
