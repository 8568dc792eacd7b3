/*
 * Reads and sets a gateway's optimal setting with Rule service requests through
 * BBApplication.dataProvider. getOptimalStatus hands the caller's callback straight to the
 * request, while setOptimalStatus reports through the shared static view model: failure stores the
 * error message, and success subscribes to the rule-status-changed event, whose first arrival is
 * stored as the result.
 */
package com.garvira.beanbag.app.Core.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.EventIdRule;
import com.garvira.beanbag.app.Core.Business.HandlerIdRule;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.ViewModel.OptimalViewModel;

import org.json.JSONObject;

public class OptimalController extends BaseController {
    private static OptimalController optimalController;
    /**
     * Static and replaced by each constructor call, so all instances share one view model.
     */
    private static OptimalViewModel optimalViewModel;

    public OptimalController(Context context, ISessionErrorNotificationCallback sessionExpireCallback) {
        super(context, sessionExpireCallback);
        optimalViewModel = new OptimalViewModel();
    }

    /**
     * Lazy singleton; arguments to later calls are ignored.
     */
    public static OptimalController getInstance(Context context, ISessionErrorNotificationCallback sessionExpireCallback) {
        if (optimalController != null) {
            return optimalController;
        } else {
            optimalController = new OptimalController(context, sessionExpireCallback);
            return optimalController;
        }
    }


    public OptimalViewModel getViewModel() {
        return optimalViewModel;
    }

    public void getOptimalStatus(ICallback cb) {
        // Addresses the current gateway by its MAC id as a string; the body is empty.
        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdRule.GetOptimalSetting.getValue(), ServiceHeaderDTO.ServiceType.Rule, Long.toString(BBApplication.get().getGatewayMacId()));
        Object[] body = {};
        BBApplication.dataProvider.request(serviceHeaderDTO, body, cb);
    }

    public void setOptimalStatus(int status) {
        // The body holds just the requested status.
        Object[] body = {status};
        ServiceHeaderDTO serviceHeaderDTO = new ServiceHeaderDTO(HandlerIdRule.SetOptimalSetting.getValue(), ServiceHeaderDTO.ServiceType.Rule, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(serviceHeaderDTO, body, new ICallback() {
            @Override
            public void onSuccess(long gatewayid, Object data) {
                // Success does not update the view model itself; the result comes from the
                // status-changed event.
                setOptimalStatusSubscription();
            }

            @Override
            public void onFailure(long gatewayId, int errorcode, String message, JSONObject data) {
                optimalViewModel.setData(message, CallStatus.Error);
            }
        });
    }

    private void setOptimalStatusSubscription() {
        // Key "<Rule service value>_<OnRuleStatusChanged value>", the key form used for subscribe
        // and unSubscribe.
        final String key = ServiceHeaderDTO.ServiceType.Rule.getValue() + "_" + EventIdRule.OnRuleStatusChanged.getValue();
        IGatewayNotificationCallback iGatewayNotificationCallback = new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long gatewayId, Object data) {
                // Unsubscribing on the first event makes the subscription one-shot; each
                // successful set registers a new one.
                BBApplication.dataProvider.unSubscribe(key);
                optimalViewModel.setData(data, CallStatus.Success);
            }
        };
        BBApplication.dataProvider.subscribe(key, iGatewayNotificationCallback);
    }

    // Override this method if you need to receive any error that occurred during service call.
    @Override
    protected void onGatewayError(long gatewayId, int errorCode, JSONObject jsonObject, String message) {

    }
}
