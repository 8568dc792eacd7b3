/*
 * Adds a CO sensor and a smoke detector, opens each one's detail screen from the device list and
 * pushes reports into it through the gateway object. The test then checks that the screen reflects
 * them. reportsSwitchedOn sends a report with both values 1 and waits for the Basic switch and the
 * state label to follow. The final check polls for one second and expects the gateway to have
 * counted no writes. Switches turned on by incoming reports must therefore not be sent back to the
 * devices.
 */
package com.garvira.beanbag.app.ZWCertification;

import android.widget.Switch;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationDeviceListActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWUnsupportedDeviceActivity;

import org.junit.Test;

import standin.ZWaveCertificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Z-Wave device control of sensors: what a multilevel and a notification sensor report by themselves (19_9). */
public class ZWSensorValuesTest extends ZWCertificationScreens {

    /**
     * A CO sensor shows its CO level row and follows the level it reports; its and a smoke
     * detector's Basic reports turn their switches on without writing the value back.
     */
    @Test
    public void sensorReportsReachTheirRowsAndSwitchesWithoutWritesBack() throws Exception {
        ZWaveCertificationService gateway = certification();
        tap(R.id.ll_network_management);
        step();
        addNode(gateway, "CO sensor", 2);
        addNode(gateway, "Smoke detector", 4);
        backTo(ZWCertificationActivity.class);
        tap(R.id.ll_device_list);
        step();
        assertTrue(TestHost.idleUntil(5000, () -> row("CO sensor") >= 0));

        tapRow("CO sensor");
        assertTrue(step() instanceof ZWUnsupportedDeviceActivity);
        waitShown(R.id.ll_3);
        // The trailing space makes the match exact on the number: "0 " fails for "05 " and "35 "
        // fails for "350 ".
        assertTrue(text(R.id.tv_val3).startsWith("0 "));
        gateway.nodeReports("CO sensor", 15, 35);
        assertTrue(TestHost.idleUntil(3000, () -> text(R.id.tv_val3).startsWith("35 ")));
        reportsSwitchedOn(gateway, "CO sensor");
        // finish() rather than a back press returns to the list, which is expected to be the next
        // step.
        top().finish();
        assertTrue(step() instanceof ZWCertificationDeviceListActivity);

        tapRow("Smoke detector");
        assertTrue(step() instanceof ZWUnsupportedDeviceActivity);
        reportsSwitchedOn(gateway, "Smoke detector");
        // assertFalse on idleUntil requires the write count to stay at 0 for the whole 1000 ms
        // window.
        assertFalse(TestHost.idleUntil(1000, () -> gateway.writes() > 0));
    }

    private void reportsSwitchedOn(ZWaveCertificationService gateway, String name) {
        waitShown(R.id.switch_unknown_device);
        Switch basic = (Switch) top().findViewById(R.id.switch_unknown_device);
        // The switch must start unchecked, so the later isChecked proves that the report, not the
        // initial state, turned it on.
        assertFalse(basic.isChecked());
        gateway.nodeReports(name, 1, 1);
        assertTrue(TestHost.idleUntil(3000, basic::isChecked));
        assertEquals(top().getString(R.string.hot_water_on_state), text(R.id.tv_water_heating_state));
    }
}
