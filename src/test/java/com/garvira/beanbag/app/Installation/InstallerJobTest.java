package com.garvira.beanbag.app.Installation;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Devices.View.DevicesDashBoardActivity;
import com.garvira.beanbag.app.Installation.View.InstallationDefaultSchedule;
import com.garvira.beanbag.app.Installation.View.KitListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonElement;

import standin.DeviceServices;
import standin.InstallationAccounts;
import standin.InstallationServices;
import standin.PlanningServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J10 as an installer: the small kit from the kit list, then after the system check the devices
 * dashboard's system test (hot water switched on) and the default modes and schedules, then home.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerJobTest {

    @Test
    public void installerInstallsTheSmallKitAndSetsDefaults() {
        InstallationSteps s = new InstallationSteps();
        s.logIn(InstallationAccounts.INSTALLER_EMAIL, InstallationAccounts.INSTALLER_PASSWORD, true);
        s.on(HomeActivity.class);
        ((HomeActivity) s.top()).installNewSystem(null);
        s.on(KitListActivity.class, s.step());
        s.pick(R.id.lv_template, 0);
        s.step();
        s.pick(R.id.lv_template, 0);
        s.step();
        s.tap(R.id.tv_continue);
        s.step();
        s.tap(R.id.tv_heating_and_hotWater);
        s.step();
        s.addressToInstallation();
        s.smallKitDevices();
        s.systemCheck();
        // The installer's system test on the devices dashboard: hot water switched on for a while.
        s.tap(R.id.btn_thermo_continnue);
        s.on(DevicesDashBoardActivity.class, s.step());
        s.tap(R.id.switch_hot_water);
        assertTrue(TestHost.idleUntil(10000, () -> DeviceServices.stored(s.mac, 2, 4) != null
                && DeviceServices.stored(s.mac, 2, 4).get("OT").getAsInt() == 3));
        s.top().onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        s.on(InstallationDefaultSchedule.class, s.step());
        TestHost.idleUntil(30000, () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(InstallationSteps.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("installed successfully"));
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
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        s.on(HomeActivity.class, s.app.step(15000));
    }
}
