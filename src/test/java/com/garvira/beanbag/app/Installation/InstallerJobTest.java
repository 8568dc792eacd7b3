package com.garvira.beanbag.app.Installation;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Devices.View.DevicesDashBoardActivity;
import com.garvira.beanbag.app.Installation.View.InstallationDefaultSchedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonElement;

import standin.DeviceServices;
import standin.InstallationServices;
import standin.PlanningServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installation as an installer: the small kit from the kit list, then after the system check the devices
 * dashboard's system test (hot water switched on) and the default modes and schedules, then home.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerJobTest {

    @Test
    public void installerInstallsTheSmallKitAndSetsDefaults() {
        InstallationSteps s = new InstallationSteps(true);
        s.toAccessGateway(0, R.id.tv_heating_and_hotWater);
        s.scan("GW0001234", InstallationSteps.DSK);
        s.connectAndSetUp("GW0001234");
        s.smallKitDevices();
        s.systemCheck();
        s.mountThermostat();
        // The installer's system test on the devices dashboard: hot water switched on for a while.
        s.stepTo(DevicesDashBoardActivity.class);
        assertTrue(s.texts(), s.shows("19.5\u00B0"));
        s.tap(R.id.switch_hot_water);
        assertTrue(TestHost.idleUntil(10000, () -> DeviceServices.stored(s.mac, 2, 4) != null
                && DeviceServices.stored(s.mac, 2, 4).get("OT").getAsInt() == 3));
        s.menu(R.id.action_done);
        s.stepTo(InstallationDefaultSchedule.class);
        assertTrue(TestHost.idleUntil(30000, () -> AppDriver.alert() != null
                && String.valueOf(shadowOf(AppDriver.alert()).getMessage()).contains("installed successfully")));
        // The default modes: sleep, away and relax per thermostat (day/night set points), hot water.
        StringBuilder modes = new StringBuilder();
        for (JsonElement mode : PlanningServices.modes(s.mac)) {
            modes.append(mode.getAsJsonObject().get("ML").getAsString());
            for (JsonElement target : mode.getAsJsonObject().getAsJsonArray("T"))
                modes.append(' ').append(target.getAsJsonObject().getAsJsonArray("P").get(1).getAsJsonObject().get("V").getAsInt());
            modes.append("; ");
        }
        assertEquals("Sleep 14000 12000; Away 10000 8000; Relax 21000 17000; Hot Water 1; ", modes.toString());
        assertTrue(PlanningServices.schedules(s.mac).size() > 0);
        assertEquals(2, InstallationServices.commissioningStatus(s.mac));
        AppDriver.alertOk();
        s.step(15000);
        s.on(HomeActivity.class);
    }
}
