package com.garvira.beanbag.app.Gateway.View;

import android.content.Intent;
import android.content.DialogInterface;
import android.widget.ListView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.View.AccessDeviceSecurityKeyActivity;
import com.garvira.beanbag.app.Installation.View.DevicePropertyActivity;
import com.garvira.beanbag.app.Installation.View.DeviceSecurityKeyActivity;
import com.garvira.beanbag.app.User.View.PasswordVerificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GatewayManagement;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A device's properties; replace a secured device, then reset the gateway, from Advanced setup. */
@RunWith(RobolectricTestRunner.class)
public class GatewayReplaceResetJobTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    private void yes() {
        // The dialog is created asynchronously, so this polls until the most recent alert exists
        // and is showing before the positive button is pressed.
        assertTrue(TestHost.idleUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Advanced setup's row, its confirmation and the password check, to the list of devices. */
    private void advancedSetup(int row) {
        // Each row asks for confirmation and then for the account password, so yes() and the
        // seeded password must come in this order before the device list opens.
        assertEquals(AdvanceSetupActivity.class, app.current().getClass());
        app.tap(row);
        yes();
        assertEquals(PasswordVerificationActivity.class, app.next(5000).getClass());
        app.type(R.id.password, StandIn.SEED_PASSWORD);
        app.current().onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        assertEquals(DeviceListActivity.class, app.next(10000).getClass());
    }

    private void pick(String name) {
        ListView devices = (ListView) app.current().findViewById(R.id.lv_system_list);
        // The adapter fills after the screen opens, so this waits for at least one row before
        // scanning by name from index 0.
        assertTrue(TestHost.idleUntil(5000, () -> devices.getAdapter() != null && devices.getAdapter().getCount() > 0));
        int i = 0;
        while (!name.equals(((DeviceDetail) devices.getAdapter().getItem(i)).getName()))
            i++;
        devices.performItemClick(null, i, 0);
    }

    /** From the log-in to the CO sensor's properties. */
    private void coSensorProperties() {
        // This reuses the other test class's login and sync path, so it ends on the system device
        // list.
        GatewayManagementJobTest.toSystemDevices(app);
        pick("CO sensor");
        assertEquals(DevicePropertyActivity.class, app.next(5000).getClass());
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().contains("CO sensor")));
    }

    /** A device without a location saved from its properties: its location stays empty, not the "Not specified" text shown for it. */
    @Test
    public void savingADeviceWithoutLocationKeepsItEmpty() {
        AppDriver.preparePhone();
        coSensorProperties();
        // The first edit action makes the name field editable; the second, after typing, saves it
        // and returns to the list.
        app.menu(R.id.action_edit);
        app.type(R.id.et_device_name_value, "CO sensor");
        app.menu(R.id.action_edit);
        assertEquals(SystemDeviceListActivity.class, app.step(5000).getClass());
        // The check reads device 4 from the local store, not from the screen's text.
        assertEquals("", Devices.getDeviceByID(4).location);
    }

    @Test
    public void replaceASecuredDeviceThenResetTheGateway() {
        AppDriver.preparePhone();
        long mac = TestHost.standIn().gatewayMac();
        GatewayManagement.secureDevice(mac, 2, 3, 3);   // the thermostat: an S0 unit (SetPointDevice_S0, Low)
        // A device's properties, and back.
        coSensorProperties();
        // Finishing the properties screen must land back on the system device list before Advanced
        // setup is tapped.
        app.current().finish();
        assertEquals(SystemDeviceListActivity.class, app.step(5000).getClass());
        app.tap(R.id.ll_advance_setup);
        assertEquals(AdvanceSetupActivity.class, app.next(5000).getClass());

        // Replace the thermostat (secured): ready, its key's first part, the gateway's search
        // (hanmanagement 25) with its schemes (11_21) and PIN (11_20) prompts, then 11_1 and 11_19.
        advancedSetup(R.id.ll_replace_device);
        pick("Thermostat");
        assertEquals(ReadyToReplaceDeviceActivity.class, app.next(5000).getClass());
        app.tap(R.id.tv_continue);
        assertEquals(AccessDeviceSecurityKeyActivity.class, app.next(5000).getClass());
        app.tap(R.id.ll_access_device_security_key);
        assertEquals(DeviceSecurityKeyActivity.class, app.next(5000).getClass());
        app.type(R.id.et_device_security_key, "24680");
        app.tap(R.id.tv_sno_continue);
        // The two screens after the key entry are stepped through without checking their class;
        // only the third must be ReplaceDeviceActivity.
        app.step(5000);
        app.step(5000);
        assertEquals(ReplaceDeviceActivity.class, app.step(5000).getClass());
        app.tap(R.id.btn_device);
        assertEquals(ResetReplaceDeviceSuccessActivity.class, app.next(10000).getClass());
        assertEquals("24680", GatewayManagement.replacementPin(mac));
        assertTrue(TestHost.idleUntil(5000, () -> app.visibleText().toString().contains("THM0000002")));

        // Reset the network: the gateway's row (UI 1), SysManager 3, the button held (101_3), the token (101_2).
        app.launch(AdvanceSetupActivity.class, new Intent());
        advancedSetup(R.id.ll_reset_network);
        ListView devices = (ListView) app.current().findViewById(R.id.lv_system_list);
        assertTrue(TestHost.idleUntil(5000, () -> devices.getAdapter().getCount() > 0));
        // The gateway's own row is found by its unit id of 1, not by its name.
        int gw = 0;
        while (((DeviceDetail) devices.getAdapter().getItem(gw)).getUId() != 1)
            gw++;
        devices.performItemClick(null, gw, 0);
        // Choosing the gateway for a reset opens one more confirmation dialog before the reset
        // screen.
        yes();
        assertEquals(ResetDeviceActivity.class, app.next(5000).getClass());
        app.tap(R.id.btn_device);
        assertEquals(ResetReplaceDeviceSuccessActivity.class, app.next(10000).getClass());
        assertTrue(app.visibleText().contains("The gateway has been removed."));
    }
}
