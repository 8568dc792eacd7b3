package com.garvira.beanbag.app.WelcomeJourney;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.WelcomeJourney.View.ModeListingDefaultActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ScheduleConfirmDefaultActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.InstallationAccounts;
import standin.PlanningServices;
import standin.UserApi;
import standin.WelcomeJourneyApi;
import standin.WlanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The welcome journey by the default path, from home's continue installation: once the gateway is on the home Wi-Fi,
 * name, system name, phone, the synced devices, the default modes and schedules; the new user ends as
 * the gateway's owner on the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeSetupTest {

    @Test
    public void defaultSetupReachesTheGatewayAndTheCloud() {
        WelcomeSteps s = new WelcomeSteps();
        long mac = s.mac;
        assertEquals(0, UserApi.roleOf(InstallationAccounts.NEW_USER_EMAIL, mac));
        s.toWifiSettings(WlanService.ROUTER_PASSWORD);
        s.wifi.joinAndConnect();
        s.toDeviceList("Robin", "Robin's house", "07700900111");
        // The synced devices (the gateway, receiver, thermostat, temperature/humidity, CO, smoke and
        // flood sensors, smart plug), counted for the name given.
        String summary = String.format(s.current().getString(R.string.user_device_list), "Robin", 8);
        assertTrue(s.texts(), s.shows(summary));
        s.tap(R.id.tv_welcome_device_list_continue);
        s.stepTo(ModeListingDefaultActivity.class);
        s.tap(R.id.tv_mode_listing_continue);
        s.stepTo(ScheduleConfirmDefaultActivity.class);
        s.tap(R.id.view_continue);
        s.toDashboard();

        JsonObject user = WelcomeJourneyApi.userInfo(InstallationAccounts.NEW_USER_EMAIL).getAsJsonObject("UPD");
        assertEquals("Robin", user.get("FN").getAsString());
        assertEquals("07700900111", user.get("MN").getAsString());
        assertEquals("Robin's house", WelcomeJourneyApi.home(mac).get("HN").getAsString());
        // The owner token the gateway gave out made the account its owner.
        assertEquals(1, UserApi.roleOf(InstallationAccounts.NEW_USER_EMAIL, mac));
        // Sleep: comfort 14 °C, economy 12 °C on the thermostat (heating device 1).
        JsonObject sleep = mode(mac, 1);
        assertEquals("14000 12000", target(sleep, 1) + " " + target(sleep, 2));
        JsonObject relax = mode(mac, 3);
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

    private JsonObject mode(long mac, int modeId) {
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
