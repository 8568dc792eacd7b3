package com.garvira.beanbag.app.Devices.View;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;

import standin.DeviceServices;
import standin.SyncServices;

import static com.garvira.beanbag.app.Devices.View.DevicesJobTest.openDevices;
import static com.garvira.beanbag.app.Devices.View.DevicesJobTest.tapText;
import static com.garvira.beanbag.app.Devices.View.DevicesJobTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the devices dashboard rests on: what each control writes, and what the cards show. */
@RunWith(RobolectricTestRunner.class)
public class DevicesRulesTest {

    private final AppDriver app = new AppDriver();

    private boolean shows(String text) {
        return TestHost.idleUntil(10000, () -> app.visibleText().contains(text));
    }

    static String text(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    static JsonObject stored(int deviceId, int characteristicId) {
        return DeviceServices.stored(TestHost.standIn().gatewayMac(), deviceId, characteristicId);
    }

    /** Runs the app until the gateway holds this override type for the characteristic. */
    static JsonObject storedOnce(int deviceId, int characteristicId, int overrideType) {
        assertTrue(TestHost.idleUntil(10000, () -> stored(deviceId, characteristicId).get("OT").getAsInt() == overrideType));
        return stored(deviceId, characteristicId);
    }

    static void tapBarAt(SeekBar bar, int step) {
        touch(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (float) step / bar.getMax());
    }

    /** Picks an item of the list dialog now shown, by its text. */
    private void choose(String item) {
        TestHost.idleUntil(2000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        ShadowAlertDialog.reset();
        shadowOf(dialog).clickOnItem(Arrays.asList(items).indexOf(item));
    }

    private static NumberPicker picker(View view) {
        if (view instanceof NumberPicker)
            return (NumberPicker) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = picker(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Minutes from now to the seeded baseline's next change (Relax 07:00, Sleep 22:00, London). */
    private static long minutesToNextMode() {
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("Europe/London"));
        ZonedDateTime next = now.withHour(now.getHour() < 7 ? 7 : 22).withMinute(0).withSecond(0).withNano(0);
        if (now.getHour() >= 22)
            next = next.plusDays(1).withHour(7);
        return (long) Math.ceil((next.toEpochSecond() - now.toEpochSecond()) / 60.0);
    }

    @Test
    public void heatingChoicesWriteTheirOverrideAndEnd() {
        // (The stand-in's gateway lives on through this class's tests: start from what it holds.)
        JsonObject before = stored(1, 1);
        int target = before.get("V").getAsInt();
        openDevices(app, 15);
        assertTrue(shows(target / 1000.0 + "°"));
        SeekBar bar = (SeekBar) app.current().findViewById(R.id.seek_mode_heating);
        assertEquals(50, bar.getMax()); // 5.0-30.0 °C in half degrees

        // A tap on the thumb where it stands writes nothing (it used to send the 5.0 °C minimum).
        tapBarAt(bar, bar.getProgress());
        TestHost.idleUntil(2000, () -> false);
        assertEquals(before, stored(1, 1));

        // Maintain for a fixed time: the picker's hours as a duration override (3) with its end.
        app.tap(R.id.tv_maintain_next_mode);
        choose(text(R.string.maintain_until_fixed_duration));
        TestHost.idleUntil(2000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog hours = ShadowAlertDialog.getLatestAlertDialog();
        picker(hours.getWindow().getDecorView()).setValue(3);
        hours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JsonObject fixed = storedOnce(1, 1, 3);
        assertEquals(180, fixed.get("D").getAsInt());
        assertEquals(target, fixed.get("V").getAsInt());
        assertEquals(10800, fixed.get("ET").getAsLong() - fixed.get("ST").getAsLong(), 60);
        assertTrue(shows(text(R.string.maintain_until_fixed_duration_upper)));

        // Back to "until the next mode" (4): both choices are offered now; it runs to the next schedule.
        app.tap(R.id.tv_maintain_next_mode);
        choose(text(R.string.maintain_until_next_mode));
        JsonObject untilNext = storedOnce(1, 1, 4);
        assertEquals(minutesToNextMode(), untilNext.get("D").getAsInt(), 2);
        assertTrue(shows(text(R.string.maintain_until_next_mode_upper)));

        // The mode dialog writes the running mode's economy temperature (Sleep 16.0, Relax 18.0).
        int hour = ZonedDateTime.now(ZoneId.of("Europe/London")).getHour();
        int economy = hour >= 7 && hour < 22 ? 18000 : 16000;
        app.tap(R.id.currentModeLinearLayout);
        choose(text(R.string.economy_mode));
        assertTrue(TestHost.idleUntil(10000, () -> stored(1, 1).get("V").getAsInt() == economy));
        assertEquals(4, stored(1, 1).get("OT").getAsInt());
        assertTrue(shows(text(R.string.economy_mode)));
        assertTrue(shows(economy / 1000.0 + "°"));
    }

    @Test
    public void boostSwitchAndSensorStates() {
        openDevices(app, 16);
        assertEquals(1, ((ViewPager) app.current().findViewById(R.id.viewpager)).getCurrentItem());

        // Two-hour boost: a duration override of 120 minutes; its card turns into the cancel.
        app.tap(R.id.tv_two_hour_boost);
        JsonObject boost = storedOnce(2, 4, 3);
        assertEquals(1, boost.get("V").getAsInt());
        assertEquals(120, boost.get("D").getAsInt());
        assertTrue(shows(text(R.string.boost_cancel)));
        assertFalse(app.current().findViewById(R.id.tv_one_hour_boost).isEnabled());
        // Cancel: the state the schedule gives (no hot water in Sleep or Relax).
        app.tap(R.id.tv_two_hour_boost);
        assertEquals(0, storedOnce(2, 4, 0).get("V").getAsInt());
        assertTrue(shows(text(R.string.hot_water_off_state)));
        assertTrue(shows(text(R.string.two_hour_boost)));

        // Appliance switch: permanent (1); the smart plug's power (tenths of W) and energy.
        tapText(app.current().getWindow().getDecorView(), "Appliances");
        assertTrue(shows("Smart plug"));
        app.tap(R.id.switch_appliance);
        assertEquals(1, storedOnce(8, 7, 1).get("V").getAsInt());
        app.tap(R.id.ll_device_name);
        assertTrue(shows("125"));
        assertTrue(shows("12.3"));

        // Sensor verdicts, before and after the devices report.
        View decor = app.current().getWindow().getDecorView();
        tapText(decor, "Sensors");
        for (String section : new String[]{"Smoke sensors", "CO sensors", "Flood sensors"}) {
            assertTrue(shows(section));
            tapText(decor, section);
        }
        assertTrue(shows("Healthy"));
        assertTrue(shows("No leakage"));
        assertTrue(shows("0 ppm"));
        long mac = TestHost.standIn().gatewayMac();
        SyncServices.changeCharacteristic(mac, 6, 22, 1);
        SyncServices.changeCharacteristic(mac, 7, 23, 1);
        SyncServices.changeCharacteristic(mac, 5, 13, 35);
        assertTrue(shows("Risky"));
        assertTrue(shows("Wet floor"));
        assertTrue(shows("35 ppm"));
        // The alarms end, so the class's other test (same gateway) lands on the dashboard, not the alarm screen.
        SyncServices.changeCharacteristic(mac, 6, 22, 0);
        SyncServices.changeCharacteristic(mac, 7, 23, 0);
    }
}
