package com.garvira.beanbag.app.Installation;

import com.activeandroid.Cache;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Installation.View.AccessDeviceSecurityKeyActivity;
import com.garvira.beanbag.app.Installation.View.DeviceSecurityKeyActivity;
import com.garvira.beanbag.app.Installation.View.InstallationActivity;
import com.garvira.beanbag.app.Installation.View.ReadyToRemoveDeviceActivity;
import com.garvira.beanbag.app.Installation.View.RemoveDeviceActivity;
import com.garvira.beanbag.app.Installation.View.RemoveDeviceSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.InstallationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J10, a device that needs its security key: the key typed in, the gateway's S2 prompts (11_21,
 * 11_20) answered with it; the device joins at a lower security level than it should, so it is
 * removed (11_2) and added again with the key scanned from its label.
 */
@RunWith(RobolectricTestRunner.class)
public class SecuredDeviceJobTest {

    @Test
    public void wronglySecuredReceiverIsRemovedAndAddedAgainWithItsKey() {
        InstallationFlow flow = new InstallationFlow();
        // The shipped master data has no device that needs a key: this kit's receiver is an S2 one (High).
        Cache.openDatabase().execSQL("UPDATE deviceMst SET securedDevice = ? WHERE physicalDeviceUId = ?", new Object[]{4, 7});
        flow.toAccessGateway(false);
        flow.scan("GW0001234", "11111-22222-33333-44444-55555-66666-77777-88888");
        flow.connectAndSetUp("GW0001234");

        flow.tap(R.id.tv_continue);
        flow.step();
        flow.on(AccessDeviceSecurityKeyActivity.class);
        flow.tap(R.id.ll_access_device_security_key);
        flow.step();
        flow.on(DeviceSecurityKeyActivity.class);
        flow.type(R.id.et_device_security_key, "12345");
        flow.tap(R.id.tv_sno_continue);
        flow.step();
        flow.step();
        flow.on(InstallationActivity.class);
        // It joins with S2 Low instead of High: the app asks for its removal.
        flow.search(7, 3, "IR0001");
        assertEquals(flow.top().getString(R.string.WRONG_SECURITY_LEVEL_RECEIVER), flow.ok());
        assertEquals("12345", InstallationServices.pin(flow.mac));
        flow.step();
        flow.on(ReadyToRemoveDeviceActivity.class);
        flow.tap(R.id.tv_gateway_status_continue);
        flow.step();
        // The removal starts as the screen opens; the person presses the device's button.
        flow.on(RemoveDeviceActivity.class);
        flow.app.step(10000);
        flow.on(RemoveDeviceSuccessActivity.class);
        assertTrue(flow.texts(), flow.texts().contains("IR0001"));
        flow.tap(R.id.btn_continnue);
        flow.step();
        flow.step();
        flow.step();
        flow.on(InstallationActivity.class);

        // The retry: "ready to add" again, the key scanned from the device's label this time.
        assertTrue(flow.texts(), flow.shows(3000, "Receiver 1"));
        flow.tap(R.id.tv_continue);
        flow.step();
        flow.scanQr("zws2dsk:54321-22222-33333-44444-55555-66666-77777-88888");
        flow.step();
        flow.on(InstallationActivity.class);
        flow.search(7, 4, "IR0002");
        assertTrue(TestHost.idleUntil(5000, () -> flow.texts().contains("IR0002") && InstallationFlow.visible(flow.top(), R.id.tv_add_device)));
        assertEquals("54321", InstallationServices.pin(flow.mac));
        assertTrue(InstallationServices.describe(flow.mac), InstallationServices.describe(flow.mac).contains("devices 1:Hall gateway 3:;"));
    }
}
