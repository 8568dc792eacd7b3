package com.garvira.beanbag.app.WelcomeJourney;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.ProgressBarActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.BeanbagConnected;
import com.garvira.beanbag.app.WelcomeJourney.View.ModeListingDefaultActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ScheduleConfirmDefaultActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyDeviceList;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyEnterName;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyPhoneNo;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneySystemName;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.PlanningServices;
import standin.StandIn;
import standin.WelcomeJourneyApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J9: the welcome journey's setup after the gateway is on the home Wi-Fi (BeanbagConnected): name,
 * system name, phone, the synced devices, the default modes and schedules, to the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeSetupTest {

    private final AppDriver app = new AppDriver();
    private final long mac = TestHost.standIn().gatewayMac();

    @Test
    public void defaultSetupReachesTheGatewayAndTheCloud() {
        AppDriver.preparePhone();
        app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        app.launch(BeanbagConnected.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        app.tap(R.id.tv_gateway_continue);
        assertTrue(app.next(3000) instanceof WelcomeJourneyEnterName);
        assertTrue(TestHost.idleUntil(10000, () -> text(R.id.et_welcome_name).equals(StandIn.SEED_FIRST_NAME)));
        app.type(R.id.et_welcome_name, "Sam");
        app.tap(R.id.tv_welcome_name_continue);

        assertTrue(app.next(3000) instanceof WelcomeJourneySystemName);
        assertTrue(TestHost.idleUntil(10000, () -> text(R.id.et_welcome_system_name).equals(StandIn.SEED_HOME_NAME)));
        app.type(R.id.et_welcome_system_name, "Sam's house");
        app.tap(R.id.tv_welcome_system_name_continue);
        assertTrue(app.next(10000) instanceof WelcomeJourneyPhoneNo);

        app.type(R.id.et_welcome_phone_no, "07700900456");
        app.tap(R.id.view_continue);
        assertTrue(app.next(10000) instanceof WelcomeJourneyDeviceList);
        // The synced devices (the gateway, receiver, thermostat, temperature/humidity, CO, smoke and
        // flood sensors, smart plug), counted for the name given.
        String summary = String.format(app.current().getString(R.string.user_device_list), "Sam", 8);
        assertTrue(String.valueOf(app.visibleText()), TestHost.idleUntil(10000, () -> app.visibleText().contains(summary)));
        app.tap(R.id.tv_welcome_device_list_continue);
        assertTrue(app.next(3000) instanceof ModeListingDefaultActivity);
        app.tap(R.id.tv_mode_listing_continue);
        assertTrue(app.next(3000) instanceof ScheduleConfirmDefaultActivity);
        app.tap(R.id.view_continue);
        Activity progress = app.next(20000);
        assertTrue(progress instanceof ProgressBarActivity);
        String complete = progress.getString(R.string.setup_complete);
        assertTrue(TestHost.idleUntil(20000, () -> app.visibleText().contains(complete)));
        // "Setup complete" stays five seconds (on the looper's clock) before the dashboard.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(app.next(3000) instanceof DashboardActivity);

        JsonObject user = WelcomeJourneyApi.userInfo(StandIn.SEED_EMAIL).getAsJsonObject("UPD");
        assertEquals("Sam", user.get("FN").getAsString());
        assertEquals("07700900456", user.get("MN").getAsString());
        assertEquals("Sam's house", WelcomeJourneyApi.home(mac).get("HN").getAsString());
        // Sleep: comfort 14 °C, economy 12 °C on the thermostat (heating device 1).
        JsonObject sleep = mode(1);
        assertEquals("14000 12000", target(sleep, 1) + " " + target(sleep, 2));
        JsonObject relax = mode(3);
        assertEquals("21000 17000", target(relax, 1) + " " + target(relax, 2));
        // The seeded schedules went; the defaults came: weekdays (Monday to Friday, 31) and the
        // weekend (96), each switching a mode.
        List<String> schedules = new ArrayList<>();
        for (JsonElement element : PlanningServices.schedules(mac)) {
            JsonObject schedule = element.getAsJsonObject();
            schedules.add(schedule.get("SN").getAsString() + " " + schedule.get("H").getAsInt() + "+" + schedule.get("D").getAsInt()
                    + " " + schedule.getAsJsonObject("WR").get("DW").getAsInt());
        }
        assertEquals(Arrays.asList("Sleep 22+120 31", "Sleep 0+360 31", "Away 8+540 31", "Relax 6+120 31", "Relax 17+300 31",
                "Hot Water 6+60 31", "Sleep 23+60 96", "Sleep 0+420 96", "Relax 7+960 96", "Hot Water 7+60 96"), schedules);
    }

    private String text(int viewId) {
        return ((TextView) app.current().findViewById(viewId)).getText().toString();
    }

    private JsonObject mode(int modeId) {
        for (JsonElement mode : PlanningServices.modes(mac))
            if (mode.getAsJsonObject().get("MI").getAsInt() == modeId)
                return mode.getAsJsonObject();
        throw new AssertionError("no mode " + modeId);
    }

    /** The temperature a mode sets for a setting (1 comfort, 2 economy). */
    private static int target(JsonObject mode, int setting) {
        for (JsonElement target : mode.getAsJsonArray("T"))
            if (target.getAsJsonObject().get("S").getAsInt() == setting)
                return target.getAsJsonObject().getAsJsonArray("P").get(1).getAsJsonObject().get("V").getAsInt();
        throw new AssertionError("no setting " + setting);
    }
}
