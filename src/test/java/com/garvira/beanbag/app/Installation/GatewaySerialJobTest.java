package com.garvira.beanbag.app.Installation;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Installation.View.ConnectGatewayActivity;
import com.garvira.beanbag.app.Installation.View.GatewaySerialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.InstallationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J10, reaching the gateway without the camera: serial, MAC and DSK typed in. The MAC finds the
 * gateway's local link, the serial names its Wi-Fi, and the DSK makes the gateway a secured one, so
 * the installation opens on the device's "ready to add" step (skipped on an unsecured gateway).
 */
@RunWith(RobolectricTestRunner.class)
public class GatewaySerialJobTest {

    @Test
    public void userTypesSerialMacAndDskInsteadOfScanning() {
        InstallationFlow flow = new InstallationFlow();
        flow.toAccessGateway(false);
        flow.tap(R.id.ll_gateway_sno);
        flow.step();
        flow.on(GatewaySerialActivity.class);
        flow.type(R.id.et_serial_no, "GW0005678");
        // Typed as bare digits: the field puts in the colons.
        flow.typeKeys(R.id.et_mac_id, flow.macText.replace(":", "").toLowerCase());
        assertEquals(flow.macText, ((android.widget.TextView) flow.top().findViewById(R.id.et_mac_id)).getText().toString());
        flow.type(R.id.et_dsk_key, "11111-22222-33333-44444-55555-66666-77777-88888");
        flow.tap(R.id.tv_sno_continue);
        flow.step();
        flow.on(ConnectGatewayActivity.class);
        flow.connectAndSetUp("GW0005678");
        assertTrue(flow.texts(), flow.shows(3000, "Receiver 1"));
        assertEquals(1, InstallationServices.commissioningStatus(flow.mac));
    }
}
