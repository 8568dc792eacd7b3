/*
 * Answers gas safety questions from the cached status DTO and runs a reset-clock command on the
 * gateway. The mode and status getters read GasSafetyStatusDTO.getGasSafetyStatus() and return
 * None when nothing is cached. The restricted and expired checks turn those enum values into
 * booleans. setResetClock sends a Rule request for the signed-in user. Only after the gateway
 * acknowledges it does the controller subscribe to the reset-clock success and error events. Every
 * outcome, including request failures and gateway errors, ends in a setData call on the one shared
 * GasSafetyViewModel.
 */
package com.garvira.beanbag.app.Gateway.Controller;

import android.content.Context;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.EventIdRule;
import com.garvira.beanbag.app.Core.Business.HandlerIdRule;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Gateway.Business.GasSafetyMode;
import com.garvira.beanbag.app.Gateway.Business.GasSafetyStatus;
import com.garvira.beanbag.app.Gateway.Model.GasSafetyStatusDTO;
import com.garvira.beanbag.app.Gateway.Model.ResetClockInfoDTO;
import com.garvira.beanbag.app.Gateway.ViewModel.GasSafetyViewModel;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import org.json.JSONObject;

public class GasSafetyController extends BaseController {

    /**
     * Single process-wide instance, created lazily by getInstance.
     */
    private static GasSafetyController mGasSafetyController = null;

    private GasSafetyViewModel gasSafetyViewModel = null;

    public GasSafetyController(Context context, ISessionErrorNotificationCallback sessionExpireCallback)
    {
        super(context, sessionExpireCallback);
        // Each instance gets its own view model, and every getter and callback writes into this
        // object. Observers of getGasSafetyViewModel therefore see all results.
        this.gasSafetyViewModel = new GasSafetyViewModel();
    }

    public static GasSafetyController getInstance(Context context, ISessionErrorNotificationCallback sessionExpireCallback){
        // The first call builds the instance with the given context and session callback. Later
        // calls return that same instance and ignore their arguments.
        return  ((mGasSafetyController!=null)? mGasSafetyController :
                (mGasSafetyController = new GasSafetyController(context, sessionExpireCallback)));
    }

    public GasSafetyViewModel getGasSafetyViewModel()
    {
        return this.gasSafetyViewModel;
    }

    public GasSafetyMode getGasSafetyModeValue()
    {
        GasSafetyStatusDTO gasSafetyStatus = GasSafetyStatusDTO.getGasSafetyStatus();
        if(gasSafetyStatus!=null)
            return  GasSafetyMode.getTypeFromValue(gasSafetyStatus.gasSafetyMode);

        // With no cached status the mode is None, which checkGasSafetyRestricted treats as not
        // restricted.
        return GasSafetyMode.None;
    }

    public GasSafetyStatus getGasSafetyStatusValue()
    {
        GasSafetyStatusDTO gasSafetyStatus = GasSafetyStatusDTO.getGasSafetyStatus();
        if(gasSafetyStatus!=null)
            return GasSafetyStatus.getTypeFromValue(gasSafetyStatus.gasSafetyMode);

        return GasSafetyStatus.None;
    }

    public boolean isGasSafetyRestricted(GasSafetyMode gasSafetyMode) {
        return checkGasSafetyRestricted(gasSafetyMode);
    }

    public boolean checkGasSafetyRestricted(GasSafetyMode gasSafetyMode)
    {
        // Off and Restricted both count as restricted. For example, None (no cached status) falls
        // to default and yields false.
        switch (gasSafetyMode)
        {
            case Off:
            case Restricted:
                return true;
            default:
                return false;
        }
    }

    public boolean isGasSafetyExpired(GasSafetyStatus gasSafetyStatus) {
       return checkGasSafetyStatus(gasSafetyStatus);
    }

    public boolean isGasSafetyExpired() {
       // The no-argument overloads evaluate the currently cached value rather than a value the
       // caller passes in.
       return checkGasSafetyStatus(getGasSafetyStatusValue());
    }

    public boolean isGasSafetyRestricted() {
        return checkGasSafetyRestricted(getGasSafetyModeValue());
    }

    public boolean checkGasSafetyStatus(GasSafetyStatus gasSafetyStatus)
    {
        // Only Expired returns true. None, returned when no status is cached, gives false.
        switch (gasSafetyStatus){
            case Expired:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onGatewayError(long commandId, int responseCode, JSONObject errorAttributeValues, String errorMessage) {
        if (gasSafetyViewModel != null) {
            // Gateway errors are shown on the view model as an Error carrying the already-mapped
            // message.
            this.gasSafetyViewModel.setData(errorMessage, CallStatus.Error);
        }
    }

    public void setResetClock() {

        // The request payload is a one-element array holding the reset-clock info built from the
        // signed-in user's email.
        ResetClockInfoDTO resetClockInfoDTO = new ResetClockInfoDTO(SessionInfo.getUserEmailId(), 0L);
        Object[] resetClockArray = new Object[1];
        resetClockArray[0] = resetClockInfoDTO;
        // The call is routed as a Rule service call to the gateway, identified by its MAC id
        // written as a decimal string.
        ServiceHeaderDTO serviceHeader = new ServiceHeaderDTO(HandlerIdRule.ResetClockWithEngineerEmailId.getValue(),
                ServiceHeaderDTO.ServiceType.Rule, Long.toString(BBApplication.get().getGatewayMacId()));
        BBApplication.dataProvider.request(serviceHeader, resetClockArray, new ICallback() {
            @Override
            public void onSuccess(long commandId, Object message) {
                // Event subscriptions are registered only after the request is acknowledged. A
                // failed request posts Error and never listens for reset-clock events.
                setSubscription();
            }

            @Override
            public void onFailure(long commandId, int responseCode, String errorMessage, JSONObject additionalInfo) {

                gasSafetyViewModel.setData(errorMessage, CallStatus.Error);
            }
        });
    }

    private void setSubscription()
    {
        // Keys take the form "<Rule service value>_<event id>", one for the reset-clock success
        // event and one for its error event.
        String successSubscription = ServiceHeaderDTO.ServiceType.Rule.getValue().toString()
                + "_" + EventIdRule.OnGasSafetyResetClock.getValue();

        String errorSubscription =  ServiceHeaderDTO.ServiceType.Rule.getValue().toString()
                + "_" + EventIdRule.OnGasSafetyResetClockError.getValue();

        BBApplication.dataProvider.subscribe(successSubscription, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long commandId, Object message) {
                // The success event's payload is passed to the view model unchanged, with Success.
                gasSafetyViewModel.setData(message, CallStatus.Success);
            }
        });

        BBApplication.dataProvider.subscribe(errorSubscription, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long commandId, Object message) {
                // The error event's payload is ignored, and the view model always receives the
                // fixed device_power_off string.
                gasSafetyViewModel.setData(mContext.getString(R.string.device_power_off), CallStatus.Error);
            }
        });
    }
}
