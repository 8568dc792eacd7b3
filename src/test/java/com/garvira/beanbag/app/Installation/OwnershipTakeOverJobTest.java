package com.garvira.beanbag.app.Installation;

import android.content.Intent;
import android.os.Looper;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Installation.View.ClearGatewayDataActivity;
import com.garvira.beanbag.app.Installation.View.PrepareGatewayActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.InstallationServices;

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
        InstallationSteps s = new InstallationSteps();
        assertTrue(InstallationServices.describe(s.mac), !InstallationServices.describe(s.mac).startsWith("areas; devices;"));
        // No screen of the app hands out the token (GetForceOwnerToken has no caller): the flow starts
        // where the token is in hand.
        s.launch(PrepareGatewayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PrepareGatewayActivity.class)
                .putExtra("key_gateway_take_ownership", "token-1"));
        s.tap(R.id.tv_prepare_gateway_continue);
        s.step();
        s.scan("GW0001234", null);
        s.joinGateway("GW0001234");
        s.on(ClearGatewayDataActivity.class);
        assertTrue(TestHost.idleUntil(5000, () -> InstallationServices.describe(s.mac).startsWith("areas; devices; logical;")));
        assertTrue(TestHost.idleUntil(5000, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        }));
        s.stepTo(WelcomeJourneyStart.class);
    }
}
