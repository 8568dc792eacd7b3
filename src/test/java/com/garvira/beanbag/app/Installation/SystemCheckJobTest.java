package com.garvira.beanbag.app.Installation;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Installation.View.DevicePropertyActivity;
import com.garvira.beanbag.app.Installation.View.SystemStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.InstallationServices;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The installation's end for a heating-only system: its devices added (the hot water step skipped), the system
 * check reading each device's signal, then one device's properties read from the gateway and its
 * name changed there. Also the system check when its devices do not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemCheckJobTest {

    @Test
    public void systemCheckThenADevicesPropertiesAreReadAndWritten() {
        InstallationSteps s = heatingOnlyKit();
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
    public void systemCheckGoesOnPastDevicesThatDoNotAnswer() {
        InstallationSteps s = heatingOnlyKit();
        // Neither the receiver (2) nor the thermostat (3) answers: the gateway reports a timeout for each.
        InstallationServices.silent(s.mac).addAll(Arrays.asList(2, 3));
        try {
            s.systemCheck();
        } finally {
            InstallationServices.silent(s.mac).clear();
        }
        assertEquals(s.current().getString(R.string.system_check_completed), InstallationSteps.alertMessage());
        assertTrue(s.texts(), s.texts().matches(".*Boiler receiver\\|[^|]*\\|Critical signal\\|.*Thermostat 1\\|[^|]*\\|"
                + "Critical signal.*"));
    }

    /** A heating-only installation up to its small kit's devices added. */
    private static InstallationSteps heatingOnlyKit() {
        InstallationSteps s = new InstallationSteps();
        s.toAccessGateway(0, R.id.tv_heating_only);
        s.scan("GW0001234", InstallationSteps.DSK);
        s.connectAndSetUp("GW0001234");
        s.smallKitDevices();
        return s;
    }
}
