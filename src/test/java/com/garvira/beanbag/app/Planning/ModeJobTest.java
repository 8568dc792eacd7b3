package com.garvira.beanbag.app.Planning;

import android.app.AlertDialog;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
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
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A mode is created, edited and deleted from the property settings' mode list. */
@RunWith(RobolectricTestRunner.class)
public class ModeJobTest {

    /**
     * A fresh driver per test, since JUnit makes a new instance for each test method.
     */
    private final AppDriver app = new AppDriver();

    /**
     * First stored mode whose ML label equals label, or null, so the delete can be polled until
     * the mode is gone.
     */
    private static JsonObject storedMode(String label) {
        for (JsonElement mode : PlanningServices.modes(TestHost.standIn().gatewayMac()))
            if (label.equals(mode.getAsJsonObject().get("ML").getAsString()))
                return mode.getAsJsonObject();
        return null;
    }

    @Test
    public void modeIsCreatedEditedAndDeleted() {
        AppDriver.preparePhone();
        app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised);
        app.propertySettings();
        app.tap(R.id.ll_modes);
        assertEquals(ModeListing.class, app.step(5000).getClass());
        assertTrue(app.shows("Away"));

        // New mode: name, colour, three hours, the heating zone and hot water on.
        app.tapText("Create a new mode");
        assertEquals(CreateMode.class, app.step(5000).getClass());
        ((TextView) app.current().findViewById(R.id.et_mode_name)).setText("Party");
        app.tap(R.id.iv_purple);
        // The duration dialog's picker holds hours: 3 is stored below as D = 180 minutes.
        app.tap(R.id.cv_average_duration);
        AlertDialog hours = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(hours).getView()).setValue(3);
        AppDriver.alertOk();
        app.current().findViewById(R.id.switch_heat_included).performClick();
        app.tap(R.id.ll_heating);
        assertEquals(HeatingActivity.class, app.step(5000).getClass());
        // The condition is always false, so this idles the full second and lets the heating screen
        // settle before its seek bar is read.
        TestHost.idleUntil(1000, () -> false);
        SeekBar comfort = (SeekBar) app.current().findViewById(R.id.seek_mode_heating);
        comfort.setProgress(37); // 5 + 37 half degrees: 23.5
        // setProgress does not call onStopTrackingTouch, so the test calls it to hand the screen
        // the value as a finished drag.
        shadowOf(comfort).getOnSeekBarChangeListener().onStopTrackingTouch(comfort);
        app.menu(android.R.id.home); // Up keeps the edit
        assertEquals(CreateMode.class, app.step(5000).getClass());
        app.current().findViewById(R.id.switch_hotwater_included).performClick();
        app.tap(R.id.ll_hotwater);
        assertEquals(HotWaterActivity.class, app.step(5000).getClass());
        app.menu(android.R.id.home);
        app.step(5000);
        // A name the gateway has already: AddMode's error 13_7 shows, and the screen stays.
        ((TextView) app.current().findViewById(R.id.et_mode_name)).setText("Away");
        // The save goes to the gateway, which answers with the duplicate-name error; the alert
        // must be dismissed before the name is corrected and saved again.
        app.menu(R.id.action_edit);
        assertEquals(app.current().getString(R.string.ERROR_13_7), AppDriver.alertMessage());
        AppDriver.alertOk();
        ((TextView) app.current().findViewById(R.id.et_mode_name)).setText("Party");
        app.menu(R.id.action_edit);

        // AddMode, then 13_1: the screen closes and the list shows the new mode.
        assertEquals(ModeListing.class, app.step(10000).getClass());
        assertTrue(app.shows("Party"));
        JsonObject party = storedMode("Party");
        // The purple swatch tapped earlier, as the stored colour.
        assertEquals("#6D6BA9", party.get("MC").getAsString());
        assertEquals(180, party.get("D").getAsInt());
        JsonArray targets = party.getAsJsonArray("T");
        assertEquals(3, targets.size()); // comfort and economy for the zone, hot water
        // The first target's P[1] value is the comfort target in thousandths of a degree: 23.5
        // gives 23500.
        assertEquals(23500, targets.get(0).getAsJsonObject().getAsJsonArray("P").get(1).getAsJsonObject().get("V").getAsInt());
        // The economy target was not changed in this test; only its stored value is checked.
        assertEquals(18000, targets.get(1).getAsJsonObject().getAsJsonArray("P").get(1).getAsJsonObject().get("V").getAsInt());

        // Edit: a new name (UpdateMode, 13_2).
        app.tapText("Party");
        assertEquals(CreateMode.class, app.step(5000).getClass());
        ((TextView) app.current().findViewById(R.id.et_mode_name)).setText("Party night");
        app.menu(R.id.action_edit);
        AppDriver.alertOk();
        assertEquals(ModeListing.class, app.step(10000).getClass());
        assertTrue(app.shows("Party night"));
        // The rename keeps the same mode id, so it updates the stored mode and does not add a new
        // one.
        assertEquals(party.get("MI"), storedMode("Party night").get("MI"));

        // Delete (RemoveMode, 13_3).
        app.tapText("Party night");
        app.step(5000);
        app.tap(R.id.mode_delete);
        AppDriver.alertOk();
        assertEquals(ModeListing.class, app.step(10000).getClass());
        assertTrue(TestHost.idleUntil(10000, () -> storedMode("Party night") == null));
        // Checked after the stored mode is gone, so the list has had time to refresh.
        assertTrue(app.gone("Party night"));
    }
}
