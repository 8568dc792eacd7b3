package com.garvira.beanbag.app.Installation;

import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Installation.View.GatewaySerialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.InstallationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Reaching the gateway without the camera: serial, MAC and DSK typed in. The MAC finds the
 * gateway's local link, the serial names its Wi-Fi, and the DSK makes the gateway a secured one, so
 * the installation opens on the device's "ready to add" step (skipped on an unsecured gateway).
 */
@RunWith(RobolectricTestRunner.class)
public class GatewaySerialJobTest {

    @Test
    public void userTypesSerialMacAndDskInsteadOfScanning() {
        InstallationSteps s = new InstallationSteps();
        s.toAccessGateway(0, R.id.tv_heating_and_hotWater);
        s.tap(R.id.ll_gateway_sno);
        s.stepTo(GatewaySerialActivity.class);
        s.type(R.id.et_serial_no, "GW0005678");
        // Typed as bare digits: the field puts in the colons.
        s.typeKeys(R.id.et_mac_id, s.macText.replace(":", "").toLowerCase());
        assertEquals(s.macText, ((TextView) s.current().findViewById(R.id.et_mac_id)).getText().toString());
        s.type(R.id.et_dsk_key, InstallationSteps.DSK);
        s.tap(R.id.tv_sno_continue);
        s.step();
        s.connectAndSetUp("GW0005678");
        assertTrue(s.texts(), TestHost.idleUntil(3000, () -> s.texts().contains("Receiver 1")));
        assertEquals(1, InstallationServices.commissioningStatus(s.mac));
    }
}
