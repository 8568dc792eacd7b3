/*
 * Handles incoming Firebase messages. A data payload is parsed and, if it belongs to the current
 * gateway, rebroadcast inside the app through LocalBroadcastManager; a notification payload is
 * shown in the tray with a tap intent that opens HomeActivity. A message carrying both payloads
 * takes both paths.
 */
package com.garvira.beanbag.app.Core.Controller;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.Cons;
import com.garvira.beanbag.app.Core.View.HomeActivity;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private String LOG_TAG = "MyFirebaseMessagingService";
    /**
     * Static counter shared by all messages, incremented on each one and used as both the
     * notification id and the PendingIntent request code, so every notification gets its own tray
     * entry and intent.
     */
    private static int notifyID = 9001;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Incremented for every message, including those that show no tray notification.
        notifyID++;
        BBLogger.debug(LOG_TAG, "onMessageReceived");

        // A data payload carries the gateway event under "data", as GcmIntentService read it.
        if (remoteMessage.getData().size() > 0) {
            // The "data" entry can be absent, giving null, which sendNotificationToApp logs and
            // drops.
            sendNotificationToApp(remoteMessage.getData().get("data"));
        }
        // Only messages with a notification payload reach the tray.
        if (remoteMessage.getNotification() != null) {
            showMessageInNotificationTray(remoteMessage.getNotification());
            BBLogger.debug(LOG_TAG, remoteMessage.getNotification().getBody());
        }
    }

    public void showMessageInNotificationTray(RemoteMessage.Notification notification) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("msg", notification.getBody());
        NotificationManager manager;
        NotificationCompat.Builder builder;
        // The distinct request code keeps this PendingIntent from replacing an earlier
        // notification's intent; it fires at most once and cannot be changed by its receiver.
        PendingIntent resultIntent = PendingIntent.getActivity(this, notifyID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this, "fcm_default_channel");
        builder.setContentTitle(notification.getTitle());
        // Both branches set the same icon; only the accent color depends on the Lollipop check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.push_notification);
            builder.setColor(getResources().getColor(R.color.orange));
        } else {
            builder.setSmallIcon(R.drawable.push_notification);
        }
        builder.setWhen(new Date().getTime());
        builder.setContentIntent(resultIntent);
        builder.setAutoCancel(true);
        // On Android O and later the channel must exist before notify; creating it again with the
        // same id and values changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("fcm_default_channel", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        manager.notify(notifyID, builder.build());
    }

    private void sendNotificationToApp(String data) {
        // Null or empty data is only logged.
        if (data != null && !TextUtils.isEmpty(data)) {
            BBLogger.debug(LOG_TAG, "Push Notification>" + data);
            try {
                // Expected shape: an object whose "P" array holds, at index 0, an object with SI,
                // HI and GMI, and at index 1 the event array; a missing key or wrong type throws
                // JSONException, which is logged and the event dropped.
                JSONArray arrayData = new JSONObject(data).getJSONArray("P");
                JSONObject jsonObject = arrayData.getJSONObject(0);
                // Event key is "<SI>_<HI>", the same key format subscribers register under.
                String key = jsonObject.getString("SI") + "_" + jsonObject.getString("HI");
                long gatewayMacId = jsonObject.getLong("GMI");
                // Events whose GMI differs from the current gateway's MAC id are dropped without
                // logging.
                if (key != null && !TextUtils.isEmpty(key) && arrayData != null && ApplicationContext.get().getGatewayMacId() == gatewayMacId) {
                    Intent intent = new Intent(Cons.BB_BROADCAST_ACTION_GOOGLE_PUSH_NOTIFICATION);
                    intent.putExtra(Cons.KEY_GATEWAY_DATA_MACID, gatewayMacId);
                    intent.putExtra(Cons.KEY_GATEWAY_DATA_KEY, key);
                    // The event array is sent as a JSON string, so receivers must parse it again.
                    intent.putExtra(Cons.KEY_GATEWAY_DATA, arrayData.getJSONArray(1).toString());
                    // Local broadcasts reach only receivers in this app's process.
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                }
            } catch (JSONException ex) {
                BBLogger.error(LOG_TAG, "Error in sending event to app", ex);
            }
        } else {
            BBLogger.error(LOG_TAG, "Notification>Something went wrong");
        }
    }
}
