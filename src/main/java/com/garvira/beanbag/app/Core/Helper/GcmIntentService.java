/*
 * Shows a push message as a notification that opens HomeActivity with the text as the "msg" extra.
 * sendNotificationToApp parses a push payload: its "alert" text goes to the tray, and when the
 * payload's gateway MAC id matches the current gateway, the event array is sent as a local
 * broadcast with that MAC id and a gateway key. Malformed JSON is logged and dropped.
 */
package com.garvira.beanbag.app.Core.Helper;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.Cons;
import com.garvira.beanbag.app.Core.View.HomeActivity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link GcmIntentService} shows push messages in the notification tray and forwards gateway events to the app.
 */
public class GcmIntentService extends IntentService {
    private static final String LOG_TAG = "GcmIntentService";
    /**
     * Every notification is posted with this same id, so a new message replaces the one already in
     * the tray.
     */
    public static int notifyID = 9001;


    public GcmIntentService() {
        super(LOG_TAG);
    }

    public void showMessageInNotificationTray(String message) {
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.putExtra("msg", message);
        // Request code 0 with FLAG_UPDATE_CURRENT makes the pending intent carry the latest "msg",
        // and FLAG_ONE_SHOT lets it be used only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builderNew;
        builderNew = new NotificationCompat.Builder(this);
        builderNew.setContentTitle(getString(R.string.app_name));
        builderNew.setContentText(message);
        // Both branches set the same icon; only Lollipop and later add the orange accent colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builderNew.setSmallIcon(R.drawable.push_notification);
            builderNew.setColor(getResources().getColor(R.color.orange));
        } else {
            builderNew.setSmallIcon(R.drawable.push_notification);
        }
        builderNew.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builderNew.setWhen(new Date().getTime());
        builderNew.setContentIntent(contentIntent);
        builderNew.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // Auto-cancel removes the notification when it is tapped.
        builderNew.setAutoCancel(true);
        nm.notify(notifyID, builderNew.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    /**
     * Invoking this function to send notification to an app.
     *
     * @param message is a String value which contains particular message.
     */
    private void sendNotificationToApp(String message) {
        // Null or empty payloads are only logged.
        if (message == null || TextUtils.isEmpty(message))
            BBLogger.error(LOG_TAG, "Notification>Something went wrong");
        else {
            BBLogger.debug(LOG_TAG, "Push Notification>" + message);

            try {
                JSONObject messageObj = new JSONObject(message);
                if (messageObj.has("data")) {
                    // "data" holds JSON text, so it is parsed a second time; its "P" array must
                    // have gateway info at index 0 and the event array at index 1.
                    JSONObject data = new JSONObject(messageObj.getString("data"));
                    JSONArray notifications = data.getJSONArray("P");

                    JSONObject gatewayInfo = notifications.getJSONObject(0);
                    // Example: SI "a" and HI "b" give the key "a_b". A missing SI, HI or GMI
                    // throws JSONException, so nothing is shown or broadcast.
                    String gatewayKey = gatewayInfo.getString("SI") + "_" + gatewayInfo.getString("HI");
                    long macId = gatewayInfo.getLong("GMI");

                    if (gatewayKey != null && !TextUtils.isEmpty(gatewayKey) && notifications != null) {
                        // The alert is shown for any gateway, while the broadcast below goes out
                        // only for the current gateway's MAC id.
                        if (messageObj.has("alert")) {
                            showMessageInNotificationTray(messageObj.getString("alert"));
                        }

                        if (ApplicationContext.get().getGatewayMacId() == macId) {
                            Intent i = new Intent(Cons.BB_BROADCAST_ACTION_GOOGLE_PUSH_NOTIFICATION);
                            i.putExtra(Cons.KEY_GATEWAY_DATA_MACID, macId);
                            i.putExtra(Cons.KEY_GATEWAY_DATA_KEY, gatewayKey);
                            i.putExtra(Cons.KEY_GATEWAY_DATA, notifications.getJSONArray(1).toString());
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                        }
                    }
                }
            } catch (JSONException e) {
                BBLogger.error(LOG_TAG, "Error in sending event to app", e);
            }
        }
    }
}
