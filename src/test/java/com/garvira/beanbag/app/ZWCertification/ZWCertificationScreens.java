package com.garvira.beanbag.app.ZWCertification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceDetail;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationStartActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayDeque;
import java.util.Deque;

import standin.StandIn;
import standin.ZWaveCertificationService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the Z-Wave certification screens for the J18 tests as a person and the phone would:
 * from the start (log in) to the certification hub, then screen by screen as a task's back stack
 * (each test class runs in its own JVM, so each starts from a fresh stand-in gateway).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ZWCertificationScreens {

    /** Screens after the dashboard, as a task's back stack (results go back to the screen below). */
    protected final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    protected Activity root;

    /** Logs in and goes More → Property settings → Hardware → Advanced setup → Z-Wave certification → start. */
    protected ZWaveCertificationService certification() throws Exception {
        StandIn standIn = TestHost.standIn();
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
        return stack.isEmpty() ? root : stack.peek().get();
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

    /**
     * Runs the app until it starts a screen (brought up on top) or the top one finishes (it goes,
     * and its result is handed to the screen below, which comes back); returns the top screen.
     */
    @SuppressWarnings("unchecked")
    protected Activity step() throws Exception {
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
