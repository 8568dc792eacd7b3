package com.garvira.beanbag.app.ZWCertification;

import android.widget.CheckBox;
import android.widget.ListView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Installation.View.DeviceSecurityKeyActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCSAKeyActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWSecuritySchemes;
import com.garvira.beanbag.app.ZWCertification.View.ZWSucessActivity;

import org.junit.Test;

import standin.ZWaveCertificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Z-Wave inclusion security: the DSK PIN check and the granted S2 schemes. */
public class ZWSecuritySchemesTest extends ZWCertificationScreens {

    /**
     * Security: a wrong DSK PIN ends the inclusion with the gateway's error (19_3); refusing a
     * node's authenticated S2 schemes includes it with low security and asks no PIN; with client-side
     * authentication the CSA key is shown (19_12) until the node joins.
     */
    @Test
    public void wrongPinFailsAndUngrantedAuthenticationNeedsNoPin() throws Exception {
        ZWaveCertificationService gateway = certification();
        tap(R.id.ll_network_management);
        step();
        gateway.nodeInInclusionMode("Door lock", 0, new int[]{3}, "11111-22222-33333-44444-55555-66666-77777-88888", false);
        tap(R.id.ll_add_node);
        step();
        tap(R.id.btn_continue);
        assertTrue(step() instanceof ZWSecuritySchemes);
        tap(R.id.tv_continue);
        step();
        assertTrue(step() instanceof DeviceSecurityKeyActivity);
        type(R.id.et_device_security_key, "11112");
        tap(R.id.tv_sno_continue);
        step();
        assertEquals("The DSK PIN does not match the device.", alertMessage());
        assertEquals(top().getString(R.string.action_start_search), text(R.id.btn_continue));

        gateway.nodeInInclusionMode("Motion sensor", 2, new int[]{2, 1}, "12121-22222-33333-44444-55555-66666-77777-88888", false);
        tap(R.id.btn_continue);
        assertTrue(step() instanceof ZWSecuritySchemes);
        ListView schemes = (ListView) top().findViewById(R.id.lv_security_schemes);
        schemes.performItemClick(schemes.getAdapter().getView(0, null, schemes), 0, 0);
        tap(R.id.tv_continue);
        step();
        assertTrue(step() instanceof ZWSucessActivity);
        assertEquals(top().getString(R.string.device_added_with_low_security, "Motion sensor"), text(R.id.tv_result));

        // Client-side authentication kept: the CSA key is shown instead of a PIN asked.
        backTo(ZWCertificationActivity.class);
        tap(R.id.ll_network_management);
        step();
        gateway.nodeInInclusionMode("Keypad", 0, new int[]{3}, "54321-22222-33333-44444-55555-66666-77777-88888", true);
        tap(R.id.ll_add_node);
        step();
        tap(R.id.btn_continue);
        assertTrue(step() instanceof ZWSecuritySchemes);
        assertTrue(((CheckBox) top().findViewById(R.id.cb_auth_enabled)).isChecked());
        tap(R.id.tv_continue);
        step();
        assertTrue(step() instanceof ZWCSAKeyActivity);
        assertEquals("54321-22222", text(R.id.tv_csa_key));
        assertTrue(step() instanceof ZWSucessActivity);
        assertEquals(top().getString(R.string.device_added_with_security, "Keypad"), text(R.id.tv_result));
    }
}
