package com.garvira.beanbag.app.Installation;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Installation.View.ExpansionActivity;
import com.garvira.beanbag.app.Installation.View.InstallationSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.InstallationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The installation's expansion-pack path: a user installs the kit with an expansion pack (template 2); after the
 * kit's receiver and thermostat the pack adds a second thermostat, which gets its own heating device.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpansionJobTest {

    @Test
    public void userInstallsTheKitWithAnExpansionPack() {
        InstallationSteps s = new InstallationSteps();
        s.toAccessGateway(1, 0);
        s.scan("GW0001234", InstallationSteps.DSK);
        s.connectAndSetUp("GW0001234");
        s.smallKitDevices();
        // The kit's expansion step: the pack offers a thermostat or a sensor; of the thermostats the
        // plain one is chosen, added, named and placed, and its heating device made.
        s.stepTo(ExpansionActivity.class);
        assertTrue(s.texts(), s.visibleText().contains("Thermostat") && s.visibleText().contains("Temperature sensor"));
        s.pick(R.id.lv_expansion_pack_devices, 0);
        s.pick(R.id.lv_expansion_pack_devices, 0);
        s.deviceJoins(8, 2, "TH0002");
        s.type(R.id.et_device_name, "Bedroom thermostat");
        s.tap(R.id.rl_device_location);
        s.choose(3);
        s.tap(R.id.tv_add_device);
        TestHost.idleUntil(8000, () -> s.visible(R.id.btn_create_bb_device));
        assertTrue(s.texts(), s.visibleText().contains("Thermostat"));
        s.tap(R.id.btn_create_bb_device);
        // Done with packs: the installation goes on to its success screen.
        s.pick(R.id.lv_expansion_pack_exit_options, 0);
        s.step();
        s.stepTo(InstallationSuccessActivity.class);
        assertEquals("areas Downstairs; devices 1:Hall gateway 2:Boiler receiver 3:Thermostat 1 4:Bedroom thermostat;"
                + " logical 1:15 2:16 3:15; zone Europe/Paris; fuel 2", InstallationServices.describe(s.mac));
    }
}
