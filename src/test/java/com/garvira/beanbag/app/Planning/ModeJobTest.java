package com.garvira.beanbag.app.Planning;

import android.app.AlertDialog;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Planning.View.CreateMode;
import com.garvira.beanbag.app.Planning.View.HeatingActivity;
import com.garvira.beanbag.app.Planning.View.HotWaterActivity;
import com.garvira.beanbag.app.Planning.View.ModeListing;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlanningServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: a mode is created, edited and deleted from the property settings' mode list. */
@RunWith(RobolectricTestRunner.class)
public class ModeJobTest {

    private final Phone phone = new Phone();

    private static JsonObject storedMode(String label) {
        for (JsonElement mode : PlanningServices.modes(TestHost.standIn().gatewayMac()))
            if (label.equals(mode.getAsJsonObject().get("ML").getAsString()))
                return mode.getAsJsonObject();
        return null;
    }

    @Test
    public void modeIsCreatedEditedAndDeleted() {
        phone.logIn();
        phone.tap(R.id.bottomBarItemThird);
        phone.tap(R.id.tv_property_settings);
        phone.follow(5000);
        phone.tap(R.id.ll_modes);
        assertEquals(ModeListing.class, phone.follow(5000).getClass());
        assertTrue(phone.shows("Away"));

        // New mode: name, colour, three hours, the heating zone and hot water on.
        phone.tapText("Create a new mode");
        assertEquals(CreateMode.class, phone.follow(5000).getClass());
        ((TextView) phone.top().findViewById(R.id.et_mode_name)).setText("Party");
        phone.tap(R.id.iv_purple);
        phone.tap(R.id.cv_average_duration);
        AlertDialog hours = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(hours).getView()).setValue(3);
        Phone.ok();
        phone.top().findViewById(R.id.switch_heat_included).performClick();
        phone.tap(R.id.ll_heating);
        assertEquals(HeatingActivity.class, phone.follow(5000).getClass());
        TestHost.idleUntil(1000, () -> false);
        SeekBar comfort = (SeekBar) phone.top().findViewById(R.id.seek_mode_heating);
        comfort.setProgress(37); // 5 + 37 half degrees: 23.5
        shadowOf(comfort).getOnSeekBarChangeListener().onStopTrackingTouch(comfort);
        phone.menu(android.R.id.home); // Up keeps the edit
        assertEquals(CreateMode.class, phone.follow(5000).getClass());
        phone.top().findViewById(R.id.switch_hotwater_included).performClick();
        phone.tap(R.id.ll_hotwater);
        assertEquals(HotWaterActivity.class, phone.follow(5000).getClass());
        phone.menu(android.R.id.home);
        phone.follow(5000);
        phone.menu(R.id.action_edit);

        // AddMode, then 13_1: the screen closes and the list shows the new mode.
        assertEquals(ModeListing.class, phone.follow(10000).getClass());
        assertTrue(phone.shows("Party"));
        JsonObject party = storedMode("Party");
        assertEquals("#6D6BA9", party.get("MC").getAsString());
        assertEquals(180, party.get("D").getAsInt());
        JsonArray targets = party.getAsJsonArray("T");
        assertEquals(3, targets.size()); // comfort and economy for the zone, hot water
        assertEquals(23500, targets.get(0).getAsJsonObject().getAsJsonArray("P").get(1).getAsJsonObject().get("V").getAsInt());
        assertEquals(18000, targets.get(1).getAsJsonObject().getAsJsonArray("P").get(1).getAsJsonObject().get("V").getAsInt());

        // Edit: a new name (UpdateMode, 13_2).
        phone.tapText("Party");
        assertEquals(CreateMode.class, phone.follow(5000).getClass());
        ((TextView) phone.top().findViewById(R.id.et_mode_name)).setText("Party night");
        phone.menu(R.id.action_edit);
        Phone.ok();
        assertEquals(ModeListing.class, phone.follow(10000).getClass());
        assertTrue(phone.shows("Party night"));
        assertEquals(party.get("MI"), storedMode("Party night").get("MI"));

        // Delete (RemoveMode, 13_3).
        phone.tapText("Party night");
        phone.follow(5000);
        phone.tap(R.id.mode_delete);
        Phone.ok();
        assertEquals(ModeListing.class, phone.follow(10000).getClass());
        assertTrue(phone.until(10000, () -> storedMode("Party night") == null));
        assertTrue(phone.gone("Party night"));
    }
}
