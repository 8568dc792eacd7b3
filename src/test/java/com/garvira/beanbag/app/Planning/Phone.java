package com.garvira.beanbag.app.Planning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayDeque;
import java.util.Deque;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's activity stack for the planning jobs: activities started (for a result or not) are
 * brought up on top, and one that finishes hands its result to the one below, which comes back.
 */
class Phone {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();

    /** From the launcher through log in to the synced dashboard. */
    Activity logIn() {
        AppDriver.preparePhone();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        push(Robolectric.buildActivity(com.garvira.beanbag.app.Core.View.SplashActivity.class, launch), launch);
        settle(3000);
        tap(R.id.tv_sign_in);
        follow(5000);
        ((TextView) top().findViewById(R.id.email)).setText(StandIn.SEED_EMAIL);
        ((TextView) top().findViewById(R.id.password)).setText(StandIn.SEED_PASSWORD);
        tap(R.id.btnSignIn);
        settle(5000);
        TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised);
        return top();
    }

    Activity top() {
        return stack.peek().get();
    }

    /** Runs the app until it starts or finishes an activity (or the time is up); returns the top. */
    @SuppressWarnings("unchecked")
    Activity follow(long timeoutMs) {
        TestHost.idleUntil(timeoutMs, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || top().isFinishing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            try {
                push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                        started.getComponent().getClassName()), started), started);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        } else if (top().isFinishing() && stack.size() > 1) {
            ActivityController<? extends Activity> finished = stack.pop();
            Intent intent = intents.pop();
            Activity done = finished.get();
            ActivityController<? extends Activity> below = stack.peek();
            finished.pause();
            below.restart();
            shadowOf(below.get()).receiveResult(intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            below.resume().postResume();
            finished.stop().destroy();
            TestHost.idleUntil(300, () -> false);
        }
        return top();
    }

    /** Follows the app until it stays on one screen for quietMs. */
    Activity settle(long quietMs) {
        Activity before;
        do {
            before = top();
        } while (follow(quietMs) != before);
        return top();
    }

    /** Runs the app until the condition holds. */
    boolean until(long timeoutMs, java.util.concurrent.Callable<Boolean> condition) {
        return TestHost.idleUntil(timeoutMs, condition);
    }

    private void push(ActivityController<? extends Activity> next, Intent intent) {
        ActivityController<? extends Activity> previous = stack.peek();
        if (previous != null)
            previous.pause();
        stack.push(next);
        intents.push(intent);
        next.setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                stack.remove(previous);
                previous.destroy();
            }
        }
    }

    void tap(int viewId) {
        until(5000, () -> top().findViewById(viewId) != null && top().findViewById(viewId).isShown());
        View view = top().findViewById(viewId);
        if (view == null || !view.isShown())
            throw new IllegalStateException("not on screen: " + top().getResources().getResourceEntryName(viewId));
        view.performClick();
    }

    /** Taps the row or button that shows this text. */
    void tapText(String text) {
        shows(text);
        View view = find(top().getWindow().getDecorView(), text);
        if (view == null)
            throw new IllegalStateException("not on screen: " + text + " in " + top().getClass().getSimpleName());
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    boolean shows(String text) {
        return until(10000, () -> find(top().getWindow().getDecorView(), text) != null);
    }

    boolean gone(String text) {
        return until(10000, () -> find(top().getWindow().getDecorView(), text) == null);
    }

    void menu(int itemId) {
        shadowOf(top()).clickMenuItem(itemId);
    }

    /** The alert on screen now, or null. */
    static AlertDialog alert() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static String alertMessage() {
        TestHost.idleUntil(10000, () -> alert() != null);
        return alert() == null ? null : shadowOf(alert()).getMessage().toString();
    }

    static void ok() {
        TestHost.idleUntil(10000, () -> alert() != null);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil(200, () -> false);
    }
}
