package com.garvira.beanbag.app.Area;

import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Area.Controller.AreaController;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Controller.BaseController.ResponseObject;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.User.ViewModel.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.InstallationServices;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J17: the owner's areas through AreaController over the local link: add (a room and one under
 * it), rename, remove (its children go too), fetch; an unknown area's removal is an error.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaJobTest {

    private final AtomicReference<CallStatus> status = new AtomicReference<>();
    private final AtomicReference<Object> data = new AtomicReference<>();

    @Test
    public void ownerAddsRenamesRemovesAndFetchesAreas() throws Exception {
        long mac = TestHost.standIn().gatewayMac();
        InstallationServices.factoryNew(mac);
        AtomicReference<ResponseObject> login = new AtomicReference<>();
        BBApplication.dataProvider.request("/UserRestAPI/LoginRequest",
                new LoginInfo(StandIn.SEED_EMAIL, StringUtility.getMD5(StandIn.SEED_PASSWORD)), ResponseObject.class,
                APIRequestType.POST, new IServiceCallback<ResponseObject>() {
                    public void onSuccess(ResponseObject result) { login.set(result); }
                    public void onFailure(int errorCode, String message) { }
                });
        assertTrue(TestHost.idleUntil(10000, () -> login.get() != null));
        Map<?, ?> session = (Map<?, ?>) login.get().getData();
        ApplicationContext.get().setAuthenticationDetails((String) session.get("JT"),
                ((Number) session.get("JTT")).longValue(), String.valueOf(((Number) session.get("SI")).intValue()));
        ApplicationContext.get().setGatewayMacId(mac);
        TestHost.phoneOnWifi("Home");
        BBApplication.dataProvider.initialiseConnections(WebSocketConnectionType.Local, null);
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)));

        AreaController areas = AreaController.getInstance(RuntimeEnvironment.getApplication(), null);
        areas.getAddAreaModel().addObserver((observable, value) -> {
            data.set(value);
            status.set(areas.getAddAreaModel().status);
        });

        Area hall = (Area) await(() -> areas.addAreaRequest("Hall", 6, 1));
        Area kitchen = (Area) await(() -> areas.addAreaRequest("Kitchen", 3, 1));
        Area pantry = (Area) await(() -> areas.addAreaRequest("Pantry", 3, kitchen.AreaId));
        assertEquals("Pantry", Area.getAreaNameByID(pantry.AreaId));
        assertEquals(kitchen.AreaId, Area.getAreaByID(pantry.AreaId).ParentId);

        await(() -> areas.updateAreaRequest(kitchen.AreaId, "Dining room", 2, 1));
        assertEquals("Dining room", Area.getAreaNameByID(kitchen.AreaId));
        assertEquals(2, Area.getAreaByID(kitchen.AreaId).AreaTypeId);

        // Removing the room removes the area under it, on the gateway and here.
        await(() -> areas.removeAreaRequest(kitchen.AreaId));
        assertNull(Area.getAreaByID(kitchen.AreaId));
        assertNull(Area.getAreaByID(pantry.AreaId));
        assertEquals("areas Hall", InstallationServices.describe(mac).split(";")[0]);

        // The fetch replaces what is kept here with the gateway's list.
        @SuppressWarnings("unchecked")
        List<Area> fetched = (List<Area>) await(areas::fetchAllArea);
        List<String> names = new ArrayList<>();
        for (Area area : fetched)
            names.add(area.Name + ":" + area.AreaId);
        assertEquals("[Hall:" + hall.AreaId + "]", names.toString());

        // An area the gateway doesn't have: its error reaches the screens as an Error status.
        status.set(null);
        areas.removeAreaRequest(hall.AreaId + 100);
        assertTrue(TestHost.idleUntil(10000, () -> status.get() != null));
        assertEquals(CallStatus.Error, status.get());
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
