package com.garvira.beanbag.app.ZWCertification;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.Installation.View.DeviceSecurityKeyActivity;
import com.garvira.beanbag.app.ZWCertification.View.NetworkManagementActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationDeviceListActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationStartActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWSecuritySchemes;
import com.garvira.beanbag.app.ZWCertification.View.ZWSucessActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWUnsupportedDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayDeque;
import java.util.Deque;

import standin.StandIn;
import standin.ZWaveCertificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18 from the start: log in, More → Property settings → Hardware → Advanced setup → Z-Wave
 * certification; start it, include the stand-in's waiting S2 plug (schemes granted, DSK PIN typed),
 * see it in the device list, switch it on, then Done stops certification and goes home.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWCertificationJobTest {

    /** Screens after the dashboard, as a task's back stack (results go back to the screen below). */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Activity root;

    @Test
    public void certificationFromTheStart() throws Exception {
        StandIn standIn = TestHost.standIn();
        ZWaveCertificationService gateway = ZWaveCertificationService.of(standIn.gatewayMac());
        AppDriver.preparePhone();
        AppDriver app = new AppDriver();
        root = app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        assertTrue(root instanceof DashboardActivity);
        app.tap(R.id.bottomBarItemThird);
        tap(R.id.tv_property_settings);
        step();
        tap(R.id.ll_hardware);
        step();
        tap(R.id.ll_advance_setup);
        step();
        tap(R.id.ll_zw_certification);
        assertTrue(step() instanceof ZWCertificationStartActivity);

        tap(R.id.tv_done);
        assertTrue(step() instanceof ZWCertificationActivity);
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
        TestHost.idleUntil(3000, () -> text(R.id.tv_water_heating_state).equals(top().getString(R.string.hot_water_on_state)));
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

    private Activity top() {
        return stack.isEmpty() ? root : stack.peek().get();
    }

    private void tap(int id) {
        TestHost.idleUntil(5000, () -> top().findViewById(id) != null && top().findViewById(id).isShown()
                && top().findViewById(id).isEnabled());
        top().findViewById(id).performClick();
    }

    private void waitShown(int id) {
        assertTrue(TestHost.idleUntil(5000, () -> top().findViewById(id) != null && top().findViewById(id).isShown()));
    }

    private String text(int id) {
        return ((android.widget.TextView) top().findViewById(id)).getText().toString();
    }

    /**
     * Runs the app until it starts a screen (brought up on top) or the top one finishes (it goes,
     * and its result is handed to the screen below, which comes back); returns the top screen.
     */
    @SuppressWarnings("unchecked")
    private Activity step() throws Exception {
        final Intent[] started = new Intent[1];
        TestHost.idleUntil(8000, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null || (!stack.isEmpty() && top().isFinishing()));
        ActivityController<? extends Activity> current = stack.peek();
        if (started[0] != null) {
            if (current != null)
                current.pause();
            ActivityController<? extends Activity> next = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName()), started[0]);
            next.setup();
            if (current != null) {
                if (current.get().isFinishing()) {
                    current.stop().destroy();
                    stack.pop();
                } else
                    current.stop();
            }
            stack.push(next);
        } else if (current != null && current.get().isFinishing()) {
            stack.pop();
            current.pause().stop().destroy();
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null) {
                below.restart();
                shadowOf(below.get()).receiveResult(current.getIntent(), shadowOf(current.get()).getResultCode(),
                        shadowOf(current.get()).getResultIntent());
                below.resume();
            }
        }
        return top();
    }
}
