package com.garvira.beanbag.app.Core.Controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.PushApi;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messaging token reaches the cloud; a notification message shows in the tray and opens
 * the home screen with its text; a data message reaches the app's subscriber for its event key.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Test
    public void tokenRegisteredAndMessagesDelivered() throws Exception {
        StandIn standIn = TestHost.standIn();
        AppDriver.preparePhone();
        AppDriver driver = new AppDriver();
        driver.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        // The token the app had at the start came with the login.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PushApi.token(standIn, StandIn.SEED_USER_ID));

        // Play services tells the app its token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        final String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(TestHost.idleUntil(5000, () -> token.equals(PushApi.token(standIn, StandIn.SEED_USER_ID))));

        // A notification message: in the tray, and a tap opens the home screen with its text.
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.title", "Beanbag")
                .putExtra("gcm.notification.body", "Boiler pressure low"));
        List<Notification> tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, tray.size());
        assertEquals("Beanbag", shadowOf(tray.get(0)).getContentTitle());
        Intent tap = shadowOf(tray.get(0).contentIntent).getSavedIntent();
        // (HomeActivity shows it to an installer or a user with no gateway; it sends this owner on to the dashboard.)
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Boiler pressure low", tap.getStringExtra("msg"));

        // A data message for the current gateway reaches the subscriber of its event key.
        final Object[] received = new Object[1];
        BBApplication.dataProvider.subscribe("5_3", (mac, message) -> received[0] = message);
        long mac = BBApplication.get().getGatewayMacId();
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("data", "{\"P\":[{\"SI\":5,\"HI\":3,\"GMI\":" + mac + "},[21500]]}"));
        assertTrue(TestHost.idleUntil(2000, () -> received[0] != null));
        assertEquals(21500, ((JSONArray) received[0]).getInt(0));
        // One for another gateway is not the app's.
        received[0] = null;
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("data", "{\"P\":[{\"SI\":5,\"HI\":3,\"GMI\":" + (mac + 1) + "},[19000]]}"));
        TestHost.idleUntil(300, () -> false);
        assertEquals(null, received[0]);
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }

    @Test
    public void eachNotificationOpensWithItsOwnText() {
        AppDriver.preparePhone();
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.title", "Beanbag")
                .putExtra("gcm.notification.body", "Boiler pressure low"));
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.title", "Beanbag")
                .putExtra("gcm.notification.body", "Hot water boost ended"));
        List<Notification> tray = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, tray.size());
        Set<String> texts = new HashSet<>();
        for (Notification shown : tray)
            texts.add(shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("msg"));
        assertEquals(new HashSet<>(Arrays.asList("Boiler pressure low", "Hot water boost ended")), texts);
    }

    private static void deliver(Intent message) {
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }
}
