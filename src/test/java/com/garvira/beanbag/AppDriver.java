package com.garvira.beanbag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone's launcher and activity manager for the app under Robolectric: starts an
 * activity, brings up each activity the app starts in turn, and reads or pictures the screen.
 */
public class AppDriver {

    /** The task's back stack, top first (a finished screen's result goes back to the one below). */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /**
     * The phone's state before the app starts: Wi-Fi connected, the app's permissions granted and a
     * default notification sound (a second long) to play.
     */
    public static void preparePhone() {
        TestHost.phoneOnWifi("HomeNetwork");
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        application.grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public Activity launch(Class<? extends Activity> activityClass, Intent intent) {
        show(Robolectric.buildActivity(activityClass, intent));
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /**
     * Runs the app until it starts another activity (or the time is up) and brings that one up,
     * as the activity manager would; returns the activity now in front.
     */
    @SuppressWarnings("unchecked")
    public Activity next(long timeoutMs) {
        final Intent[] started = new Intent[1];
        TestHost.idleUntil(timeoutMs, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        if (started[0] == null)
            return current();
        try {
            Class<? extends Activity> next = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            show(Robolectric.buildActivity(next, started[0]));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return current();
    }

    /** Follows the app from screen to screen until it stops starting new ones for quietMs. */
    public Activity settle(long quietMs) {
        Activity before;
        do {
            before = current();
        } while (next(quietMs) != before);
        return current();
    }

    /**
     * Runs the app until it starts a screen (brought up on top) or the top one finishes (it goes,
     * and its result is handed to the screen below, which comes back); returns the top screen.
     */
    public Activity step(long timeoutMs) {
        TestHost.idleUntil(timeoutMs, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || (stack.size() > 1 && current().isFinishing()));
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null)
            return next(0);
        if (stack.size() > 1 && current().isFinishing()) {
            ActivityController<? extends Activity> finished = stack.pop();
            finished.pause().stop().destroy();
            ActivityController<? extends Activity> below = stack.peek();
            below.restart();
            shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished.get()).getResultCode(),
                    shadowOf(finished.get()).getResultIntent());
            below.resume();
        }
        return current();
    }

    private void show(ActivityController<? extends Activity> next) {
        ActivityController<? extends Activity> previous = stack.peek();
        if (previous != null && !previous.get().isFinishing())
            previous.pause();
        stack.push(next);
        next.setup();
        if (previous != null) {
            if (previous.get().isFinishing()) {
                previous.pause().stop().destroy();
                stack.remove(previous);
            } else
                previous.stop();
        }
    }

    /** Taps a view of the current screen, as a person would. */
    public void tap(int viewId) {
        if (current().findViewById(viewId) == null || !current().findViewById(viewId).isShown())
            TestHost.idleUntil(5000, () -> current().findViewById(viewId) != null && current().findViewById(viewId).isShown());
        View view = current().findViewById(viewId);
        if (view == null || !view.isShown())
            throw new IllegalStateException("not on screen: " + current().getResources().getResourceEntryName(viewId));
        view.performClick();
    }

    /** Taps the row or button that shows this text (once it is on screen). */
    public void tapText(String text) {
        shows(text);
        View view = find(current().getWindow().getDecorView(), text);
        if (view == null)
            throw new IllegalStateException("not on screen: " + text + " in " + current().getClass().getSimpleName());
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim()))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Taps the row of a list that shows this text. */
    public void tapRow(int listId, String text) {
        ListView list = (ListView) current().findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new IllegalStateException("no row: " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view.isShown();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** On the dashboard: the More tab, then Property settings; returns the screen it opens. */
    public Activity propertySettings() {
        tap(R.id.bottomBarItemThird);
        tap(R.id.tv_property_settings);
        return step(5000);
    }

    /** Runs the app until the text is on screen (shows) or off it (gone); false on time-out. */
    public boolean shows(String text) {
        return TestHost.idleUntil(10000, () -> visibleText().contains(text));
    }

    public boolean gone(String text) {
        return TestHost.idleUntil(10000, () -> !visibleText().contains(text));
    }

    /** Picks an item of the current screen's options menu (or the action bar's Up, android.R.id.home). */
    public void menu(int itemId) {
        shadowOf(current()).clickMenuItem(itemId);
    }

    /** The alert showing now, or null. */
    public static AlertDialog alert() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the alert that shows (waiting for one), or null if none comes. */
    public static String alertMessage() {
        TestHost.idleUntil(10000, () -> alert() != null);
        return alert() == null ? null : shadowOf(alert()).getMessage().toString();
    }

    /** Answers the alert that shows with its positive button. */
    public static void alertOk() {
        TestHost.idleUntil(10000, () -> alert() != null);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil(200, () -> false);
    }

    /** Types into a text field of the current screen. */
    public void type(int viewId, String text) {
        ((TextView) current().findViewById(viewId)).setText(text);
    }

    /** From the start (logged out) through the landing and login screens; returns where the app settles. */
    public Activity logIn(String email, String password) {
        launch(com.garvira.beanbag.app.Core.View.SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        settle(3000);
        tap(R.id.tv_sign_in);
        next(5000);
        type(R.id.email, email);
        type(R.id.password, password);
        tap(R.id.btnSignIn);
        return settle(5000);
    }

    /** The texts a person sees on the current screen, top to bottom. */
    public List<String> visibleText() {
        List<String> texts = new ArrayList<>();
        collect(current().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
                texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Draws the current screen into a PNG (needs native graphics). */
    public void screenshot(File file) throws IOException {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
