package com.garvira.beanbag.app.Geofencing.View;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.PropertySettingsActivity;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Geofencing.Model.GeofenceEntity;
import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;

import standin.GeofenceApi;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Geofencing turned on from its settings screen (reached through property settings; the phone's
 * location at home becomes the home's, radius through the map screen), then the phone entering and
 * leaving the fence is reported to the cloud, also after a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencingJobTest {

    private static final double HOME_LAT = 51.5007;
    private static final double HOME_LNG = -0.1246;

    @Test
    public void geofenceIsRegisteredAndEnterExitReachTheCloud() {
        StandIn standIn = TestHost.standIn();
        AppDriver.preparePhone();
        AppDriver driver = new AppDriver();
        driver.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        final long mac = BBApplication.get().getGatewayMacId();
        // The synced home has an address but no location yet.
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
        assertEquals(0, Home.getByGatewayMacId(mac).getLatitude(), 0);
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // More tab -> property settings -> geofence settings; the phone's fix at home becomes the centre.
        assertTrue(driver.propertySettings() instanceof PropertySettingsActivity);
        driver.tap(R.id.ll_location_setting);
        Activity settings = driver.next(5000);
        assertTrue(settings instanceof GeofenceSettingsActivity);
        moveTo(locationManager, HOME_LAT, HOME_LNG);
        // Setting the home's location needs the gateway's local link (the phone is on the home Wi-Fi).
        assertTrue(TestHost.idleUntil(10000, () -> BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)));
        driver.tap(R.id.switch_location);
        driver.tap(R.id.ll_change_geofence);
        Activity map = driver.next(3000);
        assertTrue(map instanceof GeofencingMapActivity);
        TestHost.idleUntil(3000, () -> ((TextView) map.findViewById(R.id.tv_radius)).getText().length() > 0);
        shadowOf(map).clickMenuItem(R.id.action_done);
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // Done: the home's location goes to the gateway first (Area SetHome, 12_4), then the fence is set up.
        shadowOf(settings).clickMenuItem(R.id.action_done);

        assertTrue(TestHost.idleUntil(5000, () -> GeofenceEntity.getGeofenceByMacId(mac + "") != null));
        assertEquals(Integer.valueOf(3), GeofenceApi.feature(standIn, mac));
        assertEquals(500, GeofenceEntity.getGeofenceByMacId(mac + "").radius);
        assertEquals(HOME_LAT, Home.getByGatewayMacId(mac).getLatitude(), 1e-9);
        assertEquals(HOME_LNG, Home.getByGatewayMacId(mac).getLongitude(), 1e-9);

        // The phone, at home when the fence was set up, leaves (2 km away), then comes back.
        moveTo(locationManager, HOME_LAT + 0.02, HOME_LNG);
        runTransitionJobs(app);
        assertTrue(TestHost.idleUntil(5000, () -> Integer.valueOf(2).equals(GeofenceApi.state(standIn, mac))));
        moveTo(locationManager, HOME_LAT + 0.001, HOME_LNG);
        runTransitionJobs(app);
        assertTrue(TestHost.idleUntil(5000, () -> Integer.valueOf(1).equals(GeofenceApi.state(standIn, mac))));

        // A reboot drops the phone's fences; the app registers them again from its rows.
        LocationServices.getGeofencingClient(app).removeGeofences(Collections.singletonList(mac + ""));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.idleUntil(200, () -> false);
        moveTo(locationManager, HOME_LAT + 0.02, HOME_LNG);
        runTransitionJobs(app);
        assertTrue(TestHost.idleUntil(5000, () -> Integer.valueOf(2).equals(GeofenceApi.state(standIn, mac))));
    }

    /** Done pressed before the phone's first fix: no fence is set up at 0,0. */
    @Test
    public void doneBeforeTheFirstFixSetsUpNoFence() {
        AppDriver.preparePhone();
        AppDriver driver = new AppDriver();
        driver.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        final long mac = BBApplication.get().getGatewayMacId();
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(driver.propertySettings() instanceof PropertySettingsActivity);
        driver.tap(R.id.ll_location_setting);
        Activity settings = driver.next(5000);
        assertTrue(TestHost.idleUntil(10000, () -> BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)));
        driver.tap(R.id.switch_location);
        shadowOf(settings).clickMenuItem(R.id.action_done);

        TestHost.idleUntil(3000, () -> false);
        assertEquals(null, GeofenceEntity.getGeofenceByMacId(mac + ""));
    }

    /** Enter and exit become the cloud's states 1 and 2; an error or any other transition sends nothing. */
    @Test
    public void transitionsMapToCloudStates() {
        StandIn standIn = TestHost.standIn();
        AppDriver.preparePhone();
        new AppDriver().logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        final long mac = BBApplication.get().getGatewayMacId();
        GeofenceTransitionsJobIntentService service = Robolectric.buildService(GeofenceTransitionsJobIntentService.class).create().get();

        service.onHandleWork(transition(2, mac));
        assertTrue(TestHost.idleUntil(5000, () -> Integer.valueOf(2).equals(GeofenceApi.state(standIn, mac))));
        service.onHandleWork(transition(1, mac));
        assertTrue(TestHost.idleUntil(5000, () -> Integer.valueOf(1).equals(GeofenceApi.state(standIn, mac))));
        service.onHandleWork(transition(2, mac).putExtra("gms.error_code", 1000));
        service.onHandleWork(transition(4, mac));
        TestHost.idleUntil(1500, () -> false);
        assertEquals(Integer.valueOf(1), GeofenceApi.state(standIn, mac));
    }

    /** A geofence event as Play services delivers it (the location stand-in's extras). */
    private static Intent transition(int transition, long mac) {
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putStringArrayListExtra("com.google.android.location.intent.extra.geofence_list",
                        new java.util.ArrayList<>(Collections.singletonList(mac + "")));
    }

    private static void moveTo(LocationManager locationManager, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        TestHost.idleUntil(200, () -> false);
    }

    /**
     * Plays the job scheduler, which Robolectric does not run: each geofence broadcast the receiver
     * handed on as a job is run by the app's job service.
     */
    private static void runTransitionJobs(Application app) {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertNotNull(shadowOf((android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(GeofenceTransitionsJobIntentService.JOB_ID));
        GeofenceTransitionsJobIntentService service = Robolectric.buildService(GeofenceTransitionsJobIntentService.class).create().get();
        for (Intent intent : broadcasts)
            if (intent.getComponent() != null && GeofenceBroadcastReceiver.class.getName().equals(intent.getComponent().getClassName()))
                service.onHandleWork(intent);
        shadowOf(app).clearBroadcastIntents();
    }
}
