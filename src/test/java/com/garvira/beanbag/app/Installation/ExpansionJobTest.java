package com.garvira.beanbag.app.Installation;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Installation.View.ExpansionActivity;
import com.garvira.beanbag.app.Installation.View.InstallationSuccessActivity;
import com.garvira.beanbag.app.Installation.View.KitListActivity;
import com.garvira.beanbag.app.Installation.View.SystemAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.InstallationAccounts;
import standin.InstallationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J10's expansion-pack path: a user installs the kit with an expansion pack (template 2); after the
 * kit's receiver and thermostat the pack adds a second thermostat, which gets its own heating device.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionJobTest {

    @Test
    public void userInstallsTheKitWithAnExpansionPack() {
        InstallationSteps s = new InstallationSteps();
        s.logIn(InstallationAccounts.NEW_USER_EMAIL, InstallationAccounts.NEW_USER_PASSWORD, false);
        s.on(HomeActivity.class);
        ((HomeActivity) s.top()).installNewSystem(null);
        s.step();
        s.tap(R.id.tv_continue);
        s.on(KitListActivity.class, s.step());
        s.pick(R.id.lv_template, 1);
        s.step();
        s.tap(R.id.tv_wifi_continue);
        s.step();
        s.pick(R.id.lv_template, 0);
        s.step();
        s.tap(R.id.tv_continue);
        s.on(SystemAddressActivity.class, s.step());
        s.addressToInstallation();
        s.smallKitDevices();
        // The kit's expansion step: the pack offers a thermostat or a sensor; of the thermostats the
        // plain one is chosen, added, named and placed, and its heating device made.
        s.on(ExpansionActivity.class, s.step());
        assertTrue(s.texts(), s.texts().contains("Thermostat|") && s.texts().contains("Temperature sensor|"));
        s.pick(R.id.lv_expansion_pack_devices, 0);
        s.pick(R.id.lv_expansion_pack_devices, 0);
        s.deviceJoins(8, "TH0002");
        s.type(R.id.et_device_name, "Bedroom thermostat");
        s.tap(R.id.rl_device_location);
        s.choose(3);
        s.tap(R.id.tv_add_device);
        TestHost.idleUntil(8000, () -> s.top().findViewById(R.id.btn_create_bb_device) != null);
        assertTrue(s.texts(), s.texts().contains("|Thermostat|"));
        s.tap(R.id.btn_create_bb_device);
        // Done with packs: the installation goes on to its success screen.
        s.pick(R.id.lv_expansion_pack_exit_options, 0);
        s.step();
        s.on(InstallationSuccessActivity.class, s.step());
        assertEquals("areas Downstairs; devices 1:Hall gateway 2:Boiler receiver 3:Thermostat 1 4:Bedroom thermostat;"
                + " logical 1:15 2:16 3:15; zone Europe/Paris; fuel 2", InstallationServices.describe(s.mac));
    }
}
