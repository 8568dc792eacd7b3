package com.garvira.beanbag.app.ZWCertification;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceDetail;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationStartActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWSucessActivity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;
import standin.ZWaveCertificationService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the Z-Wave certification screens for their tests as a person and the phone would:
 * from the start (log in) to the certification hub, then screen by screen through AppDriver's back
 * stack (each test class runs in its own JVM, so each starts from a fresh stand-in gateway).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ZWCertificationScreens {

    protected final AppDriver app = new AppDriver();

    /** Logs in and goes More → Property settings → Hardware → Advanced setup → Z-Wave certification → start. */
    protected ZWaveCertificationService certification() throws Exception {
        StandIn standIn = TestHost.standIn();
        AppDriver.preparePhone();
        Activity root = app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        assertTrue(root instanceof DashboardActivity);
        app.propertySettings();
        tap(R.id.ll_hardware);
        step();
        tap(R.id.ll_advance_setup);
        step();
        tap(R.id.ll_zw_certification);
        assertTrue(step() instanceof ZWCertificationStartActivity);
        tap(R.id.tv_done);
        assertTrue(step() instanceof ZWCertificationActivity);
        return ZWaveCertificationService.of(standIn.gatewayMac());
    }

    /** Position of the list row (lv_system_list) whose item reads so, or -1. */
    protected int row(String name) {
        ListView list = (ListView) top().findViewById(R.id.lv_system_list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (name.equals(item instanceof ZWDeviceDetail ? ((ZWDeviceDetail) item).getName() : item))
                return i;
        }
        return -1;
    }

    protected void tapRow(String name) {
        ListView list = (ListView) top().findViewById(R.id.lv_system_list);
        int i = row(name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
    }

    protected void type(int id, String value) {
        ((android.widget.TextView) top().findViewById(id)).setText(value);
    }

    protected String alertMessage() {
        assertTrue(TestHost.idleUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.dismiss();
        return shadowOf(alert).getMessage().toString();
    }

    /** Leaves screens (as Back would) down to the one of this class. */
    protected void backTo(Class<? extends Activity> screen) throws Exception {
        while (!screen.isInstance(top())) {
            top().finish();
            step();
        }
    }

    protected Activity top() {
        return app.current();
    }

    protected void tap(int id) {
        TestHost.idleUntil(5000, () -> top().findViewById(id) != null && top().findViewById(id).isShown()
                && top().findViewById(id).isEnabled());
        top().findViewById(id).performClick();
    }

    protected void waitShown(int id) {
        assertTrue(TestHost.idleUntil(5000, () -> top().findViewById(id) != null && top().findViewById(id).isShown()));
    }

    protected String text(int id) {
        return ((android.widget.TextView) top().findViewById(id)).getText().toString();
    }

    /** On network management: a node in inclusion mode is added without security (success, Continue). */
    protected void addNode(ZWaveCertificationService gateway, String name, int type) {
        gateway.nodeInInclusionMode(name, type, new int[0], "", false);
        tap(R.id.ll_add_node);
        step();
        tap(R.id.btn_continue);
        assertTrue(step() instanceof ZWSucessActivity);
        tap(R.id.btn_continue);
        step();
    }

    /** Runs the app until it starts a screen or the top one finishes (AppDriver.step); returns the top screen. */
    protected Activity step() {
        return app.step(8000);
    }
}
