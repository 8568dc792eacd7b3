/*
 * Logs in, waits for the gateway sync and opens the devices dashboard from its service tile, then
 * works it with synthetic touches and taps on text: setting a heating target, switching and
 * boosting hot water, reading a sensor, and checking that sensor sections keep their count and
 * collapsed state across recreate. Live changes are pushed through SyncServices and read off the
 * screen by polling. openDevices is also used by DevicesInstallationTest.
 */
package com.garvira.beanbag.app.Devices.View;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Business.OverrideType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Gateway.Model.BeanbagService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceServices;
import standin.StandIn;
import standin.SyncServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The devices dashboard from a dashboard tile, against the stand-in gateway. */
@RunWith(RobolectricTestRunner.class)
public class DevicesJobTest {

    private final AppDriver app = new AppDriver();

    /**
     * Polls for up to 10 s because the cards fill in only as the gateway's values arrive; it
     * returns false rather than failing.
     */
    private boolean shows(String text) {
        return TestHost.idleUntil(10000, () -> app.visibleText().contains(text));
    }

    /** From the start: logs in, waits for the sync and taps the dashboard tile of a service. */
    static Activity openDevices(AppDriver app, int serviceType) {
        AppDriver.preparePhone();
        app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        // The tile grid is searched only once the sync flag is set.
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
        // find returns the first shown GridView holding a tile of this service type; with none,
        // grid is null and the loop below throws.
        GridView grid = find(app.current().getWindow().getDecorView(), serviceType);
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((BeanbagService) grid.getAdapter().getItem(i)).serviceType == serviceType)
                grid.performItemClick(grid.getChildAt(i), i, i);
        // Returns the activity the tile starts, waiting up to 5 s.
        return app.next(5000);
    }

    private static GridView find(View view, int serviceType) {
        // Only a shown grid qualifies, so a hidden one with the same tile is skipped.
        if (view instanceof GridView && view.isShown())
            for (int i = 0; i < ((GridView) view).getAdapter().getCount(); i++)
                if (((BeanbagService) ((GridView) view).getAdapter().getItem(i)).serviceType == serviceType)
                    return (GridView) view;
        // Searches children depth first, in order; the first match wins.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = find(((ViewGroup) view).getChildAt(i), serviceType);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the screen at a point of a view, as a finger would (down and up in place). */
    static void touch(View view, float x) {
        // Down and up share this down time, with the up 50 ms later in event time; y is the
        // vertical middle of the view.
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // x is in the view's own coordinates, which is what dispatchTouchEvent on the view itself
        // expects.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the shown view carrying this text (a tab title, a section heading). */
    static void tapText(View view, String text) {
        View found = withText(view, text);
        if (found == null)
            throw new IllegalStateException("not on screen: " + text);
        found.performClick();
    }

    private static View withText(View view, String text) {
        // A hidden view hides its whole subtree, so text inside a collapsed section is not found.
        if (!view.isShown())
            return null;
        // The text must match exactly; a label that is not clickable hands the tap to its direct
        // parent, such as a tab or heading row.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view.isClickable() ? view : (View) view.getParent();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void setATemperatureSwitchHotWaterAndReadASensor() {
        assertEquals(DevicesDashBoardActivity.class, openDevices(app, 15).getClass());
        View decor = app.current().getWindow().getDecorView();
        assertTrue(shows("21.0°"));

        // A tap on the bar at 22.5 °C (5-30 °C in half degrees: step 35 of 50) writes it until the
        // next mode; the gateway's change event brings the time left.
        SeekBar bar = (SeekBar) app.current().findViewById(R.id.seek_mode_heating);
        // The usable track lies between the paddings, so the tap lands at paddingLeft + trackWidth
        // × 0.7.
        touch(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 35f / 50f);
        assertTrue(TestHost.idleUntil(10000, () -> app.visibleText().toString().contains("Heating for")));
        assertTrue(shows("22.5°"));
        // Device 1, characteristic 1 holds the target in thousandths of a degree: 22500 for 22.5,
        // with the until-next-mode override.
        BBCharacteristics target = BBCharacteristics.getBBDeviceCharacteristic(1, 1);
        assertEquals(22500, target.characteristicValue);
        assertEquals(OverrideType.UntilNextMode.getValue().intValue(), target.overrideType);

        // Hot water on, a one-hour boost, and the boost cancelled.
        tapText(decor, "Hot water");
        app.tap(R.id.switch_hot_water);
        assertTrue(shows("ON"));
        // The same view starts the boost and, tapped again, cancels it, after which the state
        // reads OFF.
        app.tap(R.id.tv_one_hour_boost);
        assertTrue(shows("Cancel boost"));
        app.tap(R.id.tv_one_hour_boost);
        assertTrue(shows("OFF"));

        // A temperature sensor's new reading.
        tapText(decor, "Sensors");
        assertTrue(shows("Temperature sensors"));
        tapText(decor, "Temperature sensors");
        assertTrue(shows("20.0°"));
        // A change event for device 3, characteristic 8 with 23400 shows as 23.4° on the open
        // card.
        SyncServices.changeCharacteristic(TestHost.standIn().gatewayMac(), 3, 8, 23400);
        assertTrue(shows("23.4°"));

    }

    @Test
    public void sensorListCountAndToggleSurviveRotation() {
        long mac = TestHost.standIn().gatewayMac();
        // The second smoke sensor is added before login so the sync brings it; the finally removes
        // it so other tests see only one.
        DeviceServices.secondSmokeSensor(mac, true);
        try {
            openDevices(app, 15);
            tapText(app.current().getWindow().getDecorView(), "Sensors");
            assertTrue(shows("Smoke sensors (2)"));
            // A rotation: the sections and their hidden sensors come back from the saved state.
            app.current().recreate();
            assertTrue(shows("Smoke sensors (2)"));
            // The section is still collapsed after recreate; one tap on its heading shows the
            // second sensor.
            assertFalse(app.visibleText().contains("Smoke sensor 2"));
            tapText(app.current().getWindow().getDecorView(), "Smoke sensors (2)");
            assertTrue(shows("Smoke sensor 2"));
        } finally {
            DeviceServices.secondSmokeSensor(mac, false);
        }
    }
}
