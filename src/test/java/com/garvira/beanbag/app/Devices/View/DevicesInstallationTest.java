package com.garvira.beanbag.app.Devices.View;

import android.content.Intent;
import android.widget.SeekBar;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Installation.View.InstallationDefaultSchedule;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import standin.SyncServices;

import static com.garvira.beanbag.app.Devices.View.DevicesJobTest.openDevices;
import static com.garvira.beanbag.app.Devices.View.DevicesRulesTest.stored;
import static com.garvira.beanbag.app.Devices.View.DevicesRulesTest.storedOnce;
import static com.garvira.beanbag.app.Devices.View.DevicesRulesTest.tapBarAt;
import static com.garvira.beanbag.app.Devices.View.DevicesRulesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The devices dashboard as the installation's system test. In a class (and so a gateway) of its own:
 * its five-minute overrides stay on the stand-in's gateway and would stand in for the writes
 * DevicesRulesTest waits for.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesInstallationTest {

    private final AppDriver app = new AppDriver();

    private boolean shows(String text) {
        return TestHost.idleUntil(10000, () -> app.visibleText().contains(text));
    }

    @Test
    public void installationSystemTest() {
        int target = stored(1, 1).get("V").getAsInt();
        openDevices(app, 15);
        // As MountThermostatActivity starts it at the end of an installation.
        app.launch(DevicesDashBoardActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DevicesDashBoardActivity.class).putExtra("installation_in_progress", true));
        assertTrue(shows(target / 1000.0 + "°"));
        assertTrue(app.current().findViewById(R.id.system_test_header).isShown());
        assertFalse(app.current().findViewById(R.id.tv_maintain_next_mode).isShown());
        // The hot water card hides its boosts when its own read of the stored values is back (a thread
        // of its own, which may end after the heating card's).
        TestHost.idleUntil(10000, () -> !app.current().findViewById(R.id.cv_one_hour).isShown());
        assertFalse(app.current().findViewById(R.id.cv_one_hour).isShown());

        // Live events reach the cards.
        SyncServices.changeCharacteristic(TestHost.standIn().gatewayMac(), 1, 2, 20500);
        assertTrue(shows("20.5°"));

        // Test writes run five minutes: a new set point, hot water on; off cancels the boost.
        SeekBar bar = (SeekBar) app.current().findViewById(R.id.seek_mode_heating);
        tapBarAt(bar, 37);
        JsonObject written = storedOnce(1, 1, 3);
        assertEquals(23500, written.get("V").getAsInt());
        assertEquals(5, written.get("D").getAsInt());
        app.tap(R.id.switch_hot_water);
        assertEquals(5, storedOnce(2, 4, 3).get("D").getAsInt());
        assertTrue(shows(text(R.string.hot_water_on_state)));
        app.tap(R.id.switch_hot_water);
        assertEquals(0, storedOnce(2, 4, 0).get("V").getAsInt());

        // Back is ignored; Done goes on to the default schedule.
        app.current().onBackPressed();
        assertFalse(app.current().isFinishing());
        app.current().onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(InstallationDefaultSchedule.class, app.next(5000).getClass());
    }
}
