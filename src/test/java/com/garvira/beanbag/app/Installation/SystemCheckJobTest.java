package com.garvira.beanbag.app.Installation;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Installation.View.DevicePropertyActivity;
import com.garvira.beanbag.app.Installation.View.ExpansionActivity;
import com.garvira.beanbag.app.Installation.View.SystemStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.InstallationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The installation's end for a heating-only system: its devices added (the hot water step skipped), the system
 * check reading each device's signal, then one device's properties read from the gateway and its
 * name changed there. Also the system check of the kit with an expansion pack when its middle device
 * does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemCheckJobTest {

    @Test
    public void systemCheckThenADevicesPropertiesAreReadAndWritten() {
        InstallationSteps s = new InstallationSteps();
        s.toAccessGateway(0, R.id.tv_heating_only);
        s.scan("GW0001234", InstallationSteps.DSK);
        s.connectAndSetUp("GW0001234");
        s.smallKitDevices();
        s.systemCheck();
        // Heating only: no logical device was made by the skipped steps.
        assertTrue(InstallationServices.describe(s.mac), InstallationServices.describe(s.mac).contains("logical;"));
        assertTrue(s.texts(), s.texts().contains("Boiler receiver|Boiler cupboard|Good signal|No issues found"));
        s.pick(R.id.lv_system_list, 1);
        s.stepTo(DevicePropertyActivity.class);
        assertTrue(s.texts(), s.shows("IR0001"));
        s.menu(R.id.action_edit);
        s.type(R.id.et_device_name_value, "Kitchen receiver");
        s.menu(R.id.action_edit);
        s.stepTo(SystemStatusActivity.class);
        assertTrue(InstallationServices.describe(s.mac), InstallationServices.describe(s.mac).contains("2:Kitchen receiver"));
    }

    @Test
    public void systemCheckGoesOnPastADeviceThatDoesNotAnswer() {
        InstallationSteps s = new InstallationSteps();
        s.toAccessGateway(1, 0);
        s.scan("GW0001234", InstallationSteps.DSK);
        s.connectAndSetUp("GW0001234");
        s.smallKitDevices();
        // The expansion pack's thermostat, as the expansion-pack test adds it: devices 2, 3 and 4.
        s.stepTo(ExpansionActivity.class);
        s.pick(R.id.lv_expansion_pack_devices, 0);
        s.pick(R.id.lv_expansion_pack_devices, 0);
        s.deviceJoins(8, 2, "TH0002");
        s.type(R.id.et_device_name, "Bedroom thermostat");
        s.tap(R.id.rl_device_location);
        s.choose(3);
        s.tap(R.id.tv_add_device);
        TestHost.idleUntil(8000, () -> s.visible(R.id.btn_create_bb_device));
        s.tap(R.id.btn_create_bb_device);
        s.pick(R.id.lv_expansion_pack_exit_options, 0);
        s.step();
        // The kit's thermostat (3) does not answer: the gateway reports a timeout for it.
        InstallationServices.silent(s.mac).add(3);
        try {
            s.systemCheck();
        } finally {
            InstallationServices.silent(s.mac).clear();
        }
        assertEquals(s.current().getString(R.string.system_check_completed), InstallationSteps.alertMessage());
        assertTrue(s.texts(), s.texts().matches(".*Boiler receiver\\|[^|]*\\|Good signal\\|.*Thermostat 1\\|[^|]*\\|"
                + "Critical signal\\|.*Bedroom thermostat\\|[^|]*\\|Average signal.*"));
    }
}
