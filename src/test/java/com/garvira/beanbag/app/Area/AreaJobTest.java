package com.garvira.beanbag.app.Area;

import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.app.Area.Controller.AreaController;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Core.Model.AreaDeviceModel;
import com.garvira.beanbag.app.Core.View.PropertySettingsActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.InstallationServices;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The owner's areas: one added under the kitchen and the kitchen renamed on the gateway
 * (AreaController), Property settings → Areas lists the gateway's areas; removing an area removes
 * the ones under it, an unknown area's removal is an error; with no gateway connection the row
 * says so.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaJobTest {

    private final AppDriver app = new AppDriver();
    private final AtomicReference<CallStatus> status = new AtomicReference<>();
    private final AtomicReference<Object> data = new AtomicReference<>();

    @Test
    public void ownerListsRenamesAndRemovesAreas() {
        AppDriver.preparePhone();
        long mac = TestHost.standIn().gatewayMac();
        assertEquals(DashboardActivity.class, app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD).getClass());
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
        AreaController areas = AreaController.getInstance(app.current(), null);
        areas.getAddAreaModel().addObserver((observable, value) -> {
            data.set(value);
            status.set(areas.getAddAreaModel().status);
        });
        // The seeded kitchen (area 3) gets an area under it and a new name.
        Area pantry = (Area) await(() -> areas.addAreaRequest("Pantry", 3, 3));
        assertEquals(3, Area.getAreaByID(pantry.AreaId).ParentId);
        await(() -> areas.updateAreaRequest(3, "Dining room", 2, 1));
        // Renamed, the room keeps its devices (the seeded sensor, physical device 3).
        assertEquals(3, AreaDeviceModel.getAreaByDeviceId(3).get(0).AreaId);
        assertEquals("areas Home Living room Dining room Pantry", InstallationServices.describe(mac).split(";")[0]);

        assertEquals(PropertySettingsActivity.class, app.propertySettings().getClass());
        app.tap(R.id.ll_areas);
        assertTrue(TestHost.idleUntil(10000, () -> AppDriver.alert() != null));
        ListView list = AppDriver.alert().getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_area_name)).getText().toString());
        assertEquals("[Living room, Dining room]", names.toString());
        AppDriver.alert().dismiss();

        // Removing the room removes the area under it, on the gateway and here.
        await(() -> areas.removeAreaRequest(3));
        assertNull(Area.getAreaByID(pantry.AreaId));
        assertEquals("areas Home Living room", InstallationServices.describe(mac).split(";")[0]);
        // An area the gateway doesn't have: its error reaches the screens as an Error status.
        status.set(null);
        areas.removeAreaRequest(pantry.AreaId);
        assertTrue(TestHost.idleUntil(10000, () -> status.get() != null));
        assertEquals(CallStatus.Error, status.get());

        BBApplication.dataProvider.tearDownConnections(WebSocketConnectionType.Both, null);
        assertTrue(TestHost.idleUntil(10000, () -> !BBApplication.dataProvider.canCommunicateWithGateway()));
        app.tap(R.id.ll_areas);
        assertTrue(app.shows("There is no connection to the gateway. Please check that it is on and connected."));
    }

    /** Sends a request and waits for the model to report success; returns its data. */
    private Object await(Runnable request) {
        status.set(null);
        request.run();
        assertTrue(TestHost.idleUntil(10000, () -> status.get() != null));
        assertEquals(String.valueOf(data.get()), CallStatus.Success, status.get());
        return data.get();
    }
}
