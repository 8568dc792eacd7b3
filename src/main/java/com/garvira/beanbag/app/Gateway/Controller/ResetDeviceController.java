/*
 * Drives device removal, reset aborts and gateway reset on the current gateway, and reports every
 * outcome into one RemoveDeviceViewModel as data plus a CallStatus. Each public command sends a
 * request through BBApplication.dataProvider, addressed by the gateway MAC id. A positive numeric
 * acknowledgement posts Acknowledgement and opens one-shot event subscriptions, whose later events
 * post ActionCompleted, Success or Abort. Most handlers ignore callbacks whose MAC id is not the
 * current gateway's. Subscription keys join the service type and an event id with an underscore,
 * and the unSubscribe methods let a caller close whatever is still open when it leaves the flow.
 */
package com.garvira.beanbag.app.Gateway.Controller;

import android.content.Context;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.ErrorIdHANManagement;
import com.garvira.beanbag.app.Core.Business.EventIdHANManagement;
import com.garvira.beanbag.app.Core.Business.EventIdSysManager;
import com.garvira.beanbag.app.Core.Business.HANType;
import com.garvira.beanbag.app.Core.Business.HandlerIdHANManagement;
import com.garvira.beanbag.app.Core.Business.HandlerIdSysManager;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Gateway.ViewModel.RemoveDeviceViewModel;
import com.garvira.beanbag.app.Installation.Business.OperationType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetDeviceController extends BaseController {
    private final static String LOG_TAG = ResetDeviceController.class.getSimpleName();

    // Event Public keys
    private static final String onInstallationErrorKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnInstallationError.getValue();
    /**
     * This key takes the event's ordinal position rather than its getValue(), and the same key is
     * used both to subscribe and to unsubscribe for action-completed events.
     */
    private static final String onActionCompletedKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue().toString() + "_" + EventIdHANManagement.OnActionCompleted.ordinal();
    private static final String onPhysicalDeviceRemoveKey = ServiceHeaderDTO.ServiceType.hanmanagement.getValue() + "_" + EventIdHANManagement.OnPhysicalDeviceRemoved.getValue();

    /**
     * Gateway reset keys use the SysManager service type: one for the reset token event and one
     * for the reset button status event.
     */
    private static final String onResetGatewayKey = ServiceHeaderDTO.ServiceType.SysManager.getValue() + "_" + EventIdSysManager.OnResetGatewayTokenReceived.getValue();
    private static final String onResetButtonPressedKey = ServiceHeaderDTO.ServiceType.SysManager.getValue() + "_" + EventIdSysManager.OnResetGatewayStatus.getValue();


    /**
     * One view model is shared by every command and subscription, so results are told apart only
     * by the CallStatus passed with each setData call.
     */
    private RemoveDeviceViewModel removeDeviceViewModel = new RemoveDeviceViewModel();

    public ResetDeviceController(Context context, ISessionErrorNotificationCallback sessionExpireCallback) {
        super(context, sessionExpireCallback);
    }

    public RemoveDeviceViewModel getViewModel() {
        return removeDeviceViewModel;
    }

    /**
     * Gateway-level errors surface as Error with the message text; the MAC id and error details
     * are not used.
     */
    @Override
    public void onGatewayError(long macId, int errorId, JSONObject errorDescription, String msg) {
        removeDeviceViewModel.setData(msg, CallStatus.Error);
    }


    //----------------------------------------------------
// Remove any device From Gateway
//----------------------------------------------------
    public void removeAnyDevice(final boolean installation_in_progress) {
        // The remove-any request carries only the Z-Wave HAN type and no device id.
        Object[] request = new Object[1];
        // Set HAN Type
        request[0] = HANType.ZWave.getValue();
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANManagement.RemoveAnyPhysicalDevice.getValue(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId())), request, new ICallback() {
            @Override
            public void onSuccess(long macId, Object data) {
                    // Check macId
                    if (macId == BBApplication.get().getGatewayMacId()) {
                        // The acknowledgement must print as a number; it is read as a double and
                        // truncated, so "2.0" gives 2 and opens subscriptions, while "0" or "0.9"
                        // gives 0 and reports ERROR_UNKNOWN.
                        if (((int) Double.parseDouble(data.toString()) > 0)) {
                            // Subscriptions open only after a positive acknowledgement, and the
                            // physical-removal subscription only when an installation is in
                            // progress, so callers must later pass the same flag to
                            // unSubscribeResetDevice.
                            setErrorSubscription(onInstallationErrorKey);
                            if(installation_in_progress)
                               setRemoveDeviceSubscription();
                            setActionCompletedSubscription();
                            // The raw acknowledgement value is passed through unchanged as the
                            // Acknowledgement payload.
                            removeDeviceViewModel.setData(data,CallStatus.Acknowledgement);
                        } else
                            removeDeviceViewModel.setData(mContext.getString(R.string.ERROR_UNKNOWN), CallStatus.Error);
                    }
            }

            @Override
            public void onFailure(long macId, int errorId, String message, JSONObject errorDescription) {
                // message macId
                if (macId == BBApplication.get().getGatewayMacId()) {
                    removeDeviceViewModel.setData(message, CallStatus.Error);
                }
            }
        });
    }

    //----------------------------------------------------
// Remove Device From Gateway
//----------------------------------------------------
    public void removeDevice(final int deviceUID, final boolean installation_in_progress) {
        Object[] request = new Object[1];
        // Set device UId
        request[0] = deviceUID;
        // Same flow as removeAnyDevice, except that the request carries the device UID and an
        // invalid-id failure is treated as the device already being gone.
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANManagement.RemovePhysicalDevice.getValue(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId())), request, new ICallback() {
            @Override
            public void onSuccess(long macId, Object data) {
                    // Check macId
                    if (macId == BBApplication.get().getGatewayMacId()) {
                        if (((int) Double.parseDouble(data.toString()) > 0)) {
                            setErrorSubscription(onInstallationErrorKey);
                            if(installation_in_progress)
                                setRemoveDeviceSubscription();
                            setActionCompletedSubscription();
                            removeDeviceViewModel.setData(data,CallStatus.Acknowledgement);
                        } else
                            removeDeviceViewModel.setData(mContext.getString(R.string.ERROR_UNKNOWN), CallStatus.Error);
                    }
            }

            @Override
            public void onFailure(long macId, int errorId, String message, JSONObject errorDescription) {
                // message macId
                if (macId == BBApplication.get().getGatewayMacId()) {
                    //If device UId is invalid , can remove from Db
                    if(errorId==ErrorIdHANManagement.InvalidPhysicalDeviceId.getValue()) {
                       // When the gateway rejects the UID, the local record is deleted only
                       // outside an installation and only for a positive UID; for example UID 7
                       // with no installation deletes device 7, while UID 0 deletes nothing.
                       // Either way the caller sees Success with null data.
                       if(!installation_in_progress&&deviceUID>0)
                           Devices.deleteDeviceById(deviceUID);
                        removeDeviceViewModel.setData(null,CallStatus.Success);
                    }
                    else
                       removeDeviceViewModel.setData(message, CallStatus.Error);
                }
            }
        });
    }
    //----------------------------------------------------
// Abort Remove Device command sent to Gateway
//----------------------------------------------------

    public void abortRemoveDevice() {
        // The abort request carries the HAN type and the ordinal of the operation to stop, here
        // RemoveDevice; abortResetDevice differs only in sending ResetDevice.
        Object[] request = new Object[2];
        // Set HAN Type
        request[0] = HANType.ZWave.getValue();
        // Set Operation
        request[1] = OperationType.RemoveDevice.ordinal();
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANManagement.Abort.getValue(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId())), request, new ICallback() {
            @Override
            public void onSuccess(long macId, Object data) {
                    if (macId == BBApplication.get().getGatewayMacId()) {
                        removeDeviceViewModel.setData(mContext.getString(R.string.cancel_device_search), CallStatus.Abort);
                    }
            }

            // Failures are handled for any MAC id: UnableToAbortError becomes AbortFailed, and
            // every other failure still reports Abort with the message.
            @Override
            public void onFailure(long macId, int errorId, String message, JSONObject errorDescription) {
                //If there is no installation is in progress to   stop ,called from abort handler
                if(errorId==ErrorIdHANManagement.UnableToAbortError.getValue())
                    removeDeviceViewModel.setData(message,CallStatus.AbortFailed);
                else
                    removeDeviceViewModel.setData(message, CallStatus.Abort);
            }
        });
    }
    //----------------------------------------------------
// Abort Reset Device command sent to Gateway
//----------------------------------------------------

    public void abortResetDevice() {
        Object[] request = new Object[2];
        // Set HAN Type
        request[0] = HANType.ZWave.getValue();
        // Set Operation
        request[1] = OperationType.ResetDevice.ordinal();
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdHANManagement.Abort.getValue(), ServiceHeaderDTO.ServiceType.hanmanagement, Long.toString(BBApplication.get().getGatewayMacId())), request, new ICallback() {
            @Override
            public void onSuccess(long macId, Object data) {
                if (macId == BBApplication.get().getGatewayMacId()) {
                    removeDeviceViewModel.setData(mContext.getString(R.string.cancel_device_search), CallStatus.Abort);
                }
            }

            // Same mapping as abortRemoveDevice: only UnableToAbortError yields AbortFailed.
            @Override
            public void onFailure(long macId, int errorId, String message, JSONObject errorDescription) {
                //If there is no installation is in progress to   stop ,called from abort handler
                if(errorId==ErrorIdHANManagement.UnableToAbortError.getValue())
                    removeDeviceViewModel.setData(message,CallStatus.AbortFailed);
                else
                    removeDeviceViewModel.setData(message, CallStatus.Abort);
            }
        });
    }

    //----------------------------------------------------
// Subscribe OnActionCompleted Event
//----------------------------------------------------
    private void setActionCompletedSubscription() {
        // One-shot subscription: the first action-completed event removes it before publishing, so
        // later events on this key are not seen until it is reopened. The event's MAC id is not
        // checked.
        BBApplication.dataProvider.subscribe(onActionCompletedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long macId, Object data) {
                    BBApplication.dataProvider.unSubscribe(onActionCompletedKey);
                    removeDeviceViewModel.setData(data,CallStatus.ActionCompleted);
            }
        });
    }
    //----------------------------------------------------
// Subscribe OnPhysicalDeviceRemoved Event
//----------------------------------------------------

    private void setRemoveDeviceSubscription() {
        // Also one-shot; this event is the one that reports Success for the removal, with the
        // event data as payload.
        BBApplication.dataProvider.subscribe(onPhysicalDeviceRemoveKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long macId, Object data) {
                    BBApplication.dataProvider.unSubscribe(onPhysicalDeviceRemoveKey);
                    removeDeviceViewModel.setData(data,CallStatus.Success);
            }
        });
    }
    //------------------------------------------------------------
//UnSubscribeResetDevice for subscribed Remove event
//------------------------------------------------------------
    public void unSubscribeResetDevice(boolean isRemoveSubscribed){
        // Action-completed is always cleared; the removal key is cleared only when the caller says
        // it was subscribed, matching the installation_in_progress flag used when it was opened.
        BBApplication.dataProvider.unSubscribe(onActionCompletedKey);
        if(isRemoveSubscribed)
            BBApplication.dataProvider.unSubscribe(onPhysicalDeviceRemoveKey);

    }

    //------------------------------------------------------------
//Reset Gateway from controller
//------------------------------------------------------------

    public void resetGateway(final int gateWayId, final int OrganizationId,final String gatewayName) {
        // Reset and abort-reset send an empty argument array; the gateway id, organization id and
        // name are kept only for the token event's payload.
        Object[] request = new Object[0];
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdSysManager.ResetGateway.getValue(), ServiceHeaderDTO.ServiceType.SysManager, Long.toString(BBApplication.get().getGatewayMacId())), request, new ICallback() {
            @Override
            public void onSuccess(long macId, Object data) {
                    // Check macId
                    if (macId == BBApplication.get().getGatewayMacId()) {
                        // Same numeric acknowledgement rule as the removal commands; a positive
                        // value opens both the token subscription and the button-status
                        // subscription.
                        if (((int) Double.parseDouble(data.toString()) > 0)) {
                            setResetGatewaySubscription(gateWayId, OrganizationId,gatewayName);
                            setGatewayResetButtonStatusSubscription();
                            removeDeviceViewModel.setData(data,CallStatus.Acknowledgement);
                        } else
                            removeDeviceViewModel.setData(mContext.getString(R.string.ERROR_UNKNOWN), CallStatus.Error);
                    }

            }

            @Override
            public void onFailure(long macId, int errorId, String message, JSONObject errorDescription) {
                // message macId
                if (macId == BBApplication.get().getGatewayMacId()) {
                    removeDeviceViewModel.setData(message, CallStatus.Error);
                }
            }
        });
    }
    //------------------------------------------------------------
//AbortResetGateway from controller
//------------------------------------------------------------

    public void abortResetGateway() {
        Object[] request = new Object[0];
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdSysManager.AbortResetGateway.getValue(), ServiceHeaderDTO.ServiceType.SysManager, Long.toString(BBApplication.get().getGatewayMacId())), request, new ICallback() {
            @Override
            public void onSuccess(long macId, Object data) {
                if (macId == BBApplication.get().getGatewayMacId()) {
                    removeDeviceViewModel.setData(mContext.getString(R.string.remove_gateway_cancelled), CallStatus.Abort);
                }
            }

            // Unlike the success path, failures post Abort for any MAC id and any error id.
            @Override
            public void onFailure(long macId, int errorId, String message, JSONObject errorDescription) {
                   removeDeviceViewModel.setData(message, CallStatus.Abort);
            }
        });
    }

    /**
     * When the token event arrives, the subscription is closed and the three kept values are
     * joined into bracketed text; for example id 12, organization 4 and name Office give
     * "[12,4,Office]" with Success.
     */
    private void setResetGatewaySubscription(final int gateWayId, final int OrganizationId, final String gatewayName) {
        BBApplication.dataProvider.subscribe(onResetGatewayKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long macId, Object data) {
                    BBApplication.dataProvider.unSubscribe(onResetGatewayKey);

                    //Construct result JSON array
                    removeDeviceViewModel.setData("["+gateWayId+","+OrganizationId+","+gatewayName+"]",CallStatus.Success);
            }
        });
    }
    //----------------------------------------------------
// Reset Gateway Button Press Status Subscription
//----------------------------------------------------
    private void setGatewayResetButtonStatusSubscription() {
        BBApplication.dataProvider.subscribe(onResetButtonPressedKey, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long macId, Object data) {
                    // Unsubscribing happens before the MAC check, so an event from another gateway
                    // also closes this subscription without updating the view model.
                    BBApplication.dataProvider.unSubscribe(onResetButtonPressedKey);
                    // Check macId
                    if (macId == BBApplication.get().getGatewayMacId()) {
                        try {
                            // The payload must be a JSON array whose first element is a boolean:
                            // true posts ActionCompleted with the raw data, false posts
                            // ERROR_101_5 as Abort, and an empty array posts nothing.
                            JSONArray resultset = new JSONArray(data.toString());
                            if (resultset.length() >= 1) {
                                if (resultset.getBoolean(0))
                                    removeDeviceViewModel.setData(data, CallStatus.ActionCompleted);
                                else
                                    removeDeviceViewModel.setData(mContext.getString(R.string.ERROR_101_5), CallStatus.Abort);
                            }
                        } catch (JSONException e) {
                            // An unparsable payload is only printed; the view model keeps its
                            // previous state, and the subscription is already closed.
                            e.printStackTrace();
                        }
                    }
            }
        });
    }

    //------------------------------------------------------------
//UnSubscribeResetGateway for subscribed events
//------------------------------------------------------------
    public void unSubscribeResetGateway(){
        // Closes both reset-gateway subscriptions whether or not their events have already fired;
        // the handlers also unsubscribe themselves, so a key may be unsubscribed twice.
        BBApplication.dataProvider.unSubscribe(onResetButtonPressedKey);
        BBApplication.dataProvider.unSubscribe(onResetGatewayKey);
    }

}
