package com.garvira.beanbag.app.ZWCertification;

import android.widget.ListView;
import android.widget.Switch;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.Installation.View.DeviceSecurityKeyActivity;
import com.garvira.beanbag.app.ZWCertification.View.NetworkManagementActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationDeviceListActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWSecuritySchemes;
import com.garvira.beanbag.app.ZWCertification.View.ZWSucessActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWUnsupportedDeviceActivity;

import org.junit.Test;

import standin.ZWaveCertificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Z-Wave certification from the start: log in, More → Property settings → Hardware → Advanced setup → Z-Wave
 * certification; start it, include the stand-in's waiting S2 plug (schemes granted, DSK PIN typed),
 * see it in the device list, switch it on, then Done stops certification and goes home.
 */
public class ZWCertificationJobTest extends ZWCertificationScreens {

    @Test
    public void certificationFromTheStart() throws Exception {
        ZWaveCertificationService gateway = certification();
        assertTrue(gateway.certifying());
        waitShown(R.id.ll_network_management);
        tap(R.id.ll_network_management);
        assertTrue(step() instanceof NetworkManagementActivity);
        waitShown(R.id.ll_device_authentication);

        // Add node: the plug asks for S2; all schemes stay granted, then its DSK PIN is typed.
        tap(R.id.ll_add_node);
        step();
        tap(R.id.btn_continue);
        assertTrue(step() instanceof ZWSecuritySchemes);
        tap(R.id.tv_continue);
        step();
        assertTrue(step() instanceof DeviceSecurityKeyActivity);
        // The rest of the plug's DSK, after the PIN block typed here.
        assertTrue(text(R.id.tv_dsk_key_part).startsWith("10927-"));
        ((android.widget.EditText) top().findViewById(R.id.et_device_security_key)).setText("31254");
        tap(R.id.tv_sno_continue);
        step();
        assertTrue(step() instanceof ZWSucessActivity);
        assertTrue(text(R.id.tv_result).contains("Wall plug"));
        assertEquals(top().getString(R.string.node_id_detail, 2), text(R.id.tv_reason));
        tap(R.id.btn_continue);
        assertTrue(step() instanceof NetworkManagementActivity);
        top().onBackPressed();
        assertTrue(step() instanceof ZWCertificationActivity);

        // The plug in the device list; switching it on is written and reported back.
        tap(R.id.ll_device_list);
        assertTrue(step() instanceof ZWCertificationDeviceListActivity);
        ListView list = (ListView) top().findViewById(R.id.lv_system_list);
        TestHost.idleUntil(5000, () -> list.getCount() == 1);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        assertTrue(step() instanceof ZWUnsupportedDeviceActivity);
        waitShown(R.id.switch_unknown_device);
        Switch plug = (Switch) top().findViewById(R.id.switch_unknown_device);
        assertFalse(plug.isChecked());
        plug.performClick();
        TestHost.idleUntil(10000, () -> text(R.id.tv_water_heating_state).equals(top().getString(R.string.hot_water_on_state)));
        assertEquals(top().getString(R.string.hot_water_on_state), text(R.id.tv_water_heating_state));
        top().finish();
        assertTrue(step() instanceof ZWCertificationDeviceListActivity);
        top().finish();
        assertTrue(step() instanceof ZWCertificationActivity);

        // Done stops certification and goes home.
        tap(R.id.tv_done);
        assertTrue(step() instanceof DashboardActivity);
        assertFalse(gateway.certifying());
    }
}
