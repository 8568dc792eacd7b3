/*
 * Sends a LeaveSystem request to the SysManager service for the current gateway when the screen
 * opens, then waits for a leave-system token notification before returning to the welcome journey.
 * Subscribing happens only after the request succeeds, and the first notification unsubscribes and
 * posts a delayed jump to WelcomeJourneyStart. The handler and subscriptionKey are shared with
 * onDestroy, which drops pending delayed work and any live subscription. A request failure shows
 * the error and closes the screen.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.EventIdSysManager;
import com.garvira.beanbag.app.Core.Business.HandlerIdSysManager;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyStart;

import org.json.JSONObject;

public class ClearGatewayDataActivity extends BaseActivity {
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * activity; onDestroy empties its queue so the delayed navigation cannot run after the screen
     * is gone.
     */
    private final Handler handler = new Handler();
    /**
     * Non-null only while the token subscription is live, which lets onDestroy know whether it
     * must unsubscribe.
     */
    private String subscriptionKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_gateway_data);

        ((TextView) findViewById(R.id.tv_info)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView) findViewById(R.id.tv_instruction)).setTypeface(getBBApplication().getRobotoRegular());

        clearGateway();
    }
    private void clearGateway() {
        Object[] arg = new Object[0];
        // The request carries no arguments; the header targets the gateway by its MAC id written
        // as a decimal string.
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdSysManager.LeaveSystem.getValue(),
                ServiceHeaderDTO.ServiceType.SysManager,
                Long.toString(BBApplication.get().getGatewayMacId())), arg, new ICallback() {

            @Override
            public void onSuccess(long transactionId, Object response) {
                setSubscription();
            }

            @Override
            public void onFailure(long transactionId, int errorCode, String errorMessage, JSONObject data) {
                showInfoAlert(errorMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //on OK
                        finish();
                    }
                });
            }
        });
    }
    private void setSubscription() {
        // Key is the service type value and the event id value joined by an underscore, the same
        // string later passed to unSubscribe.
        final String key = ServiceHeaderDTO.ServiceType.SysManager.getValue() + "_" + EventIdSysManager.OnLeaveSystemTokenReceived.getValue();
        subscriptionKey = key;
        BBApplication.dataProvider.subscribe(key, new IGatewayNotificationCallback() {
            @Override
            public void onReceive(long transactionId, Object response) {
                // Unsubscribing at once means a repeated token event cannot queue a second
                // navigation, and clearing the field keeps onDestroy from unsubscribing again.
                BBApplication.dataProvider.unSubscribe(key);
                subscriptionKey = null;

                //wait 2 mins before returning to the welcome journey
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ClearGatewayDataActivity.this, WelcomeJourneyStart.class);
                        startActivity(i);
                        finish();
                    }
                }, 120000);

            }
        });
    }
    @Override
    public void onBackPressed() {
        // do nothing, back is disabled while the gateway data is cleared
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (subscriptionKey != null) {
            BBApplication.dataProvider.unSubscribe(subscriptionKey);
            subscriptionKey = null;
        }
        super.onDestroy();
    }

}
