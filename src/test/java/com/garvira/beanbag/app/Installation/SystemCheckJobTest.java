package com.garvira.beanbag.app.Installation;

import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Installation.View.DevicePropertyActivity;
import com.garvira.beanbag.app.Installation.View.InstallationSuccessActivity;
import com.garvira.beanbag.app.Installation.View.SystemStatusActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.InstallationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10's end for a heating-only system: its devices added (the hot water step skipped), the system
 * check reading each device's signal, then one device's properties read from the gateway and its
 * name changed there.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemCheckJobTest {

    @Test
    public void systemCheckThenADevicesPropertiesAreReadAndWritten() {
        InstallationFlow flow = new InstallationFlow();
        flow.toAccessGateway(true);
        flow.scan("GW0001234", "11111-22222-33333-44444-55555-66666-77777-88888");
        flow.connectAndSetUp("GW0001234");
        flow.addDevice(7, 2, "IR0001");
        assertTrue(TestHost.idleUntil(5000, () -> flow.texts().contains("IR0001") && InstallationFlow.visible(flow.top(), R.id.tv_add_device)));
        flow.type(R.id.et_channel1_area_value, "Downstairs");
        flow.type(R.id.et_device_name, "Boiler receiver");
        flow.tap(R.id.rl_device_location);
        flow.choose(4);
        flow.tap(R.id.tv_add_device);
        TestHost.idleUntil(5000, () -> !InstallationFlow.visible(flow.top(), R.id.tv_add_device));
        flow.addDevice(8, 2, "TH0001");
        assertTrue(TestHost.idleUntil(5000, () -> flow.texts().contains("TH0001") && InstallationFlow.visible(flow.top(), R.id.tv_add_device)));
        flow.tap(R.id.rl_device_location);
        flow.choose(0);
        flow.tap(R.id.tv_add_device);
        assertTrue(TestHost.idleUntil(8000, () -> InstallationFlow.visible(flow.top(), R.id.ll_fuel_type)));
        flow.tap(R.id.ll_fuel_type);
        flow.step();
        flow.pick(R.id.lv_select_spaces, 1);
        shadowOf(flow.top()).clickMenuItem(R.id.action_done);
        flow.step();
        flow.tap(R.id.tv_action_continue);
        flow.step();
        flow.on(InstallationSuccessActivity.class);
        // Heating only: no logical device was made by the skipped steps.
        assertTrue(InstallationServices.describe(flow.mac), InstallationServices.describe(flow.mac).contains("logical;"));

        flow.tap(R.id.btn_continnue);
        flow.step();
        flow.on(SystemStatusActivity.class);
        flow.tap(R.id.tv_check_system);
        assertTrue(TestHost.idleUntil(20000, () -> ((TextView) flow.top().findViewById(R.id.tv_check_system)).getText()
                .toString().equals(flow.top().getString(R.string.action_continue))));
        assertTrue(flow.texts(), flow.texts().contains("Boiler receiver|Boiler cupboard|Thermostat 1|Living room|No issues found"));
        flow.pick(R.id.lv_system_list, 1);
        flow.step();
        flow.on(DevicePropertyActivity.class);
        assertTrue(flow.texts(), flow.shows(5000, "IR0001"));
        shadowOf(flow.top()).clickMenuItem(R.id.action_edit);
        flow.type(R.id.et_device_name_value, "Kitchen receiver");
        shadowOf(flow.top()).clickMenuItem(R.id.action_edit);
        flow.step();
        flow.on(SystemStatusActivity.class);
        assertTrue(InstallationServices.describe(flow.mac), InstallationServices.describe(flow.mac).contains("2:Kitchen receiver"));
    }
}
