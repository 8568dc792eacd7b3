package com.garvira.beanbag.app.Installation;

import android.content.Intent;
import android.os.Looper;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Installation.View.ClearGatewayDataActivity;
import com.garvira.beanbag.app.Installation.View.ConnectGatewayActivity;
import com.garvira.beanbag.app.Installation.View.PrepareGatewayActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.InstallationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10, the ownership take-over with the owner's token in hand: the gateway reached by its QR code and
 * Wi-Fi, then told to leave its system (SysManager LeaveSystem, event 101_1), which wipes its data;
 * two minutes on, the new owner's welcome journey starts.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnershipTakeOverJobTest {

    @Test
    public void newOwnerWipesTheGatewayAndStartsTheWelcomeJourney() {
        InstallationFlow flow = new InstallationFlow();
        assertTrue(InstallationServices.describe(flow.mac), !InstallationServices.describe(flow.mac).startsWith("areas; devices;"));
        // No screen of the app hands out the token (GetForceOwnerToken has no caller): the flow starts
        // where the token is in hand.
        flow.app.launch(PrepareGatewayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrepareGatewayActivity.class)
                .putExtra("key_gateway_take_ownership", "token-1"));
        flow.tap(R.id.tv_prepare_gateway_continue);
        flow.step();
        flow.scan("GW0001234", null);
        flow.on(ConnectGatewayActivity.class);
        TestHost.phoneOnWifi("BB_GW0001234");
        android.support.v4.content.LocalBroadcastManager.getInstance(flow.top()).sendBroadcast(new Intent("WiFiChanged"));
        flow.app.step(40000);
        flow.tap(R.id.tv_gateway_status_continue);
        flow.step();
        flow.on(ClearGatewayDataActivity.class);
        assertTrue(TestHost.idleUntil(5000, () -> InstallationServices.describe(flow.mac).startsWith("areas; devices; logical;")));
        assertTrue(TestHost.idleUntil(5000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }));
        flow.step();
        flow.on(WelcomeJourneyStart.class);
    }
}
