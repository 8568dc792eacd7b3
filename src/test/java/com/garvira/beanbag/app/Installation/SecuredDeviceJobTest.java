package com.garvira.beanbag.app.Installation;

import com.garvira.beanbag.AppDriver;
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
 * A device that needs its security key: the key typed in, the gateway's S2 prompts (11_21,
 * 11_20) answered with it; the device joins at a lower security level than it should, so it is
 * removed (11_2) and added again with the key scanned from its label.
 */
@RunWith(RobolectricTestRunner.class)
public class SecuredDeviceJobTest {

    @Test
    public void wronglySecuredReceiverIsRemovedAndAddedAgainWithItsKey() {
        InstallationSteps s = new InstallationSteps();
        s.toAccessGateway(0, R.id.tv_heating_and_hotWater);
        s.scan("GW0001234", InstallationSteps.DSK);
        s.connectAndSetUp("GW0001234");

        s.tap(R.id.tv_continue);
        s.stepTo(AccessDeviceSecurityKeyActivity.class);
        s.tap(R.id.ll_access_device_security_key);
        s.stepTo(DeviceSecurityKeyActivity.class);
        s.type(R.id.et_device_security_key, "12345");
        s.tap(R.id.tv_sno_continue);
        s.step();
        s.stepTo(InstallationActivity.class);
        // It joins with S2 Low instead of High: the app asks for its removal.
        s.search(7, 3, "IR0001");
        assertEquals(s.current().getString(R.string.WRONG_SECURITY_LEVEL_RECEIVER), AppDriver.alertMessage());
        AppDriver.alertOk();
        assertEquals("12345", InstallationServices.pin(s.mac));
        s.stepTo(ReadyToRemoveDeviceActivity.class);
        s.tap(R.id.tv_gateway_status_continue);
        // The removal starts as the screen opens; the person presses the device's button.
        s.stepTo(RemoveDeviceActivity.class);
        s.step(10000);
        s.on(RemoveDeviceSuccessActivity.class);
        assertTrue(s.texts(), s.texts().contains("IR0001"));
        s.tap(R.id.btn_continnue);
        s.step();
        s.step();
        s.stepTo(InstallationActivity.class);

        // The retry: "ready to add" again, the key scanned from the device's label this time.
        assertTrue(s.texts(), TestHost.idleUntil(3000, () -> s.texts().contains("Receiver 1")));
        s.addSecuredDevice(7, "54321-22222-33333-44444-55555-66666-77777-88888", "IR0002");
        assertEquals("54321", InstallationServices.pin(s.mac));
        assertTrue(InstallationServices.describe(s.mac), InstallationServices.describe(s.mac).contains("devices 1:Hall gateway 3:;"));
    }
}
