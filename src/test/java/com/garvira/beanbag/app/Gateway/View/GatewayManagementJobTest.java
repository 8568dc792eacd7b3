package com.garvira.beanbag.app.Gateway.View;

import android.content.Intent;
import android.widget.ListView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Core.View.PropertySettingsActivity;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.GatewayManagement;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The system's devices, an access PIN and the home details, from the dashboard's More tab. */
@RunWith(RobolectricTestRunner.class)
public class GatewayManagementJobTest {

    private final AppDriver app = new AppDriver();

    private boolean shows(String text) {
        return TestHost.idleUntil(10000, () -> app.visibleText().contains(text));
    }

    /** The seeded owner logged in and the gateway synchronised, to Property settings' system devices. */
    static void toSystemDevices(AppDriver app) {
        assertEquals(DashboardActivity.class, app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD).getClass());
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
        assertEquals(PropertySettingsActivity.class, app.propertySettings().getClass());
        app.tap(R.id.ll_hardware);
        assertEquals(SystemDeviceListActivity.class, app.next(5000).getClass());
    }

    @Test
    public void systemDevicesAccessPinAndHomeDetails() {
        AppDriver.preparePhone();
        toSystemDevices(app);
        ListView system = (ListView) app.current().findViewById(R.id.lv_system_list);
        assertTrue(TestHost.idleUntil(10000, () -> {
            for (int i = 0; i < system.getAdapter().getCount(); i++)
                if ("Thermostat".equals(((DeviceDetail) system.getAdapter().getItem(i)).getName()))
                    return true;
            return false;
        }));

        app.tap(R.id.ll_generate_access_pin);
        assertEquals(GenerateAccessPinActivity.class, app.next(5000).getClass());
        app.tap(R.id.btn_generate_access_pin);
        long mac = TestHost.standIn().gatewayMac();
        assertTrue(shows("CONTINUE"));
        assertTrue(shows(Integer.toString(GatewayManagement.accessPin(mac))));

        // Home details: the new name goes to the gateway (Area SetHome, 12_4) and the cloud.
        app.launch(PropertySettingsActivity.class, new Intent());
        app.tap(R.id.ll_edit_property_details);
        assertEquals(UpdateHomeDetailActivity.class, app.next(5000).getClass());
        app.type(R.id.txt_system_name, "Cottage");
        app.current().onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(TestHost.idleUntil(10000, () -> app.current().isFinishing()));
        assertEquals("Cottage", GatewayManagement.homeName(mac));

        // Remove a device: the list the password check opens (Advanced setup, remove any device),
        // the CO sensor, its removal on the gateway (hanmanagement 4, events 11_3 and 11_2).
        app.launch(DeviceListActivity.class, new Intent().putExtra("userSelection", "key_remove_any_device"));
        ListView devices = (ListView) app.current().findViewById(R.id.lv_system_list);
        int co = 0;
        while (!"CO sensor".equals(((DeviceDetail) devices.getAdapter().getItem(co)).getName()))
            co++;
        devices.performItemClick(null, co, 0);
        assertEquals(ResetDeviceActivity.class, app.next(5000).getClass());
        app.tap(R.id.btn_device);
        assertEquals(ResetReplaceDeviceSuccessActivity.class, app.next(10000).getClass());
        // Of the eight seeded devices (the gateway's own among them) the CO sensor is gone.
        assertEquals(7, Devices.getAllDevices(false).size());
        // Others (hanmanagement 29): the device whose button is pressed goes, the last added (the smart plug).
        app.launch(DeviceListActivity.class, new Intent().putExtra("userSelection", "key_remove_any_device"));
        ListView list = (ListView) app.current().findViewById(R.id.lv_system_list);
        list.setSelection(list.getCount() - 1);
        app.tapText("Others");
        assertEquals(ResetDeviceActivity.class, app.next(5000).getClass());
        app.tap(R.id.btn_device);
        assertEquals(ResetReplaceDeviceSuccessActivity.class, app.next(10000).getClass());
        assertTrue(app.visibleText().toString(), app.visibleText().toString().contains("DEV0000007"));

        // Gas safety: the inspection date passes and the system is restricted; the engineer's
        // inspection (Rule 44, events 28_4 and 28_5) releases it.
        GasSafetyController gasSafety = GasSafetyController.getInstance(app.current(), null);
        GatewayManagement.expireGasSafety(mac);
        assertTrue(TestHost.idleUntil(10000, gasSafety::isGasSafetyRestricted));
        app.launch(GasSafetyInspectionActivity.class, new Intent());
        assertTrue(TestHost.idleUntil(10000, () -> app.current().findViewById(R.id.rl_gas_safety_success).isShown()));
        assertTrue(TestHost.idleUntil(10000, () -> !gasSafety.isGasSafetyRestricted()));
    }
}
