/*
 * Drives the app's connection layer end to end against the StandIn server: a REST login through
 * BBApplication.dataProvider, then the local gateway link with its replies, events and errors. The
 * callbacks from restCallback and gatewayCallback write into the shared success and failure
 * fields, and each test polls those fields through TestHost.idleUntil, which runs the main looper
 * and answers network requests. Each callback factory clears both fields when it is made, so
 * requests must be sent one at a time, each awaited before the next, or one request's result would
 * be read as another's.
 */
package com.garvira.beanbag.androidsdk.connection;

import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Business.HandlerIdTimeManagement;
import com.garvira.beanbag.app.Core.Controller.BaseController.ResponseObject;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.User.ViewModel.LoginInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The connection layer as the app joins it: DataProvider -> ClientSDKController -> CommProvider. */
@RunWith(RobolectricTestRunner.class)
public class CommProviderTest {

    /**
     * Holds the last reply object, from either callback kind; null means no reply yet.
     */
    private final AtomicReference<Object> success = new AtomicReference<>();
    /**
     * Holds the last error as text: just the code for REST calls, "code:message" for gateway
     * calls.
     */
    private final AtomicReference<String> failure = new AtomicReference<>();

    /**
     * Keeps only the error code as a string, so a REST failure is compared with the cloud's bare
     * code, e.g. "807".
     */
    private IServiceCallback<ResponseObject> restCallback() {
        success.set(null);
        failure.set(null);
        return new IServiceCallback<ResponseObject>() {
            public void onSuccess(ResponseObject result) { success.set(result); }
            public void onFailure(int errorCode, String message) { failure.set(String.valueOf(errorCode)); }
        };
    }

    /**
     * Joins code and message, so a gateway error is checked in full, e.g. "1:" followed by the
     * app's own text for that error.
     */
    private ICallback gatewayCallback() {
        success.set(null);
        failure.set(null);
        return new ICallback() {
            public void onSuccess(long requestId, Object response) { success.set(response); }
            public void onFailure(long requestId, int errorCode, String message, JSONObject details) {
                failure.set(errorCode + ":" + message);
            }
        };
    }

    /**
     * Sends the seeded email with the MD5 of the given password, as the app's login does, then
     * waits up to 10 s for either field, so the caller reads whichever one was set.
     */
    private void logIn(String password) throws Exception {
        BBApplication.dataProvider.request("/UserRestAPI/LoginRequest",
                new LoginInfo(StandIn.SEED_EMAIL, StringUtility.getMD5(password)),
                ResponseObject.class, APIRequestType.POST, restCallback());
        assertTrue(TestHost.idleUntil(10000, () -> success.get() != null || failure.get() != null));
    }

    @Test
    public void restCallsSucceedOn200AndReportTheCloudsCodeOn400() throws Exception {
        logIn("wrong password");
        // A wrong password ends in onFailure with the cloud's code 807, not in a success with an
        // error inside.
        assertEquals("807", failure.get());

        logIn(StandIn.SEED_PASSWORD);
        // The reply's data arrives as a generic Map: JT is the token, and the first entry of the
        // GD list carries the gateway's MAC as GMI.
        Map<?, ?> login = (Map<?, ?>) ((ResponseObject) success.get()).getData();
        assertTrue(((String) login.get("JT")).length() > 0);
        assertEquals(TestHost.standIn().gatewayMac(),
                ((Number) ((Map<?, ?>) ((java.util.List<?>) login.get("GD")).get(0)).get("GMI")).longValue());
    }

    @Test
    public void gatewayRequestsRepliesErrorsAndEventsOverTheLocalLink() throws Exception {
        logIn(StandIn.SEED_PASSWORD);
        Map<?, ?> login = (Map<?, ?>) ((ResponseObject) success.get()).getData();
        // The token (JT), its JTT number and SI as a string are stored so that later gateway
        // requests carry them.
        ApplicationContext.get().setAuthenticationDetails((String) login.get("JT"),
                ((Number) login.get("JTT")).longValue(), String.valueOf(((Number) login.get("SI")).intValue()));
        long mac = TestHost.standIn().gatewayMac();
        ApplicationContext.get().setGatewayMacId(mac);
        // The SSID is quoted, as WifiInfo reports it.
        TestHost.phoneOnWifi("\"Home\"");

        BBApplication.dataProvider.initialiseConnections(WebSocketConnectionType.Local, null);
        // The longest wait in the test, because the local link is first found by mDNS and then
        // opened.
        assertTrue("local link found by mDNS and opened", TestHost.idleUntil(30000,
                () -> BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)));

        ServiceHeaderDTO timeManagement = new ServiceHeaderDTO(HandlerIdTimeManagement.GetTimeZone.getValue(),
                ServiceHeaderDTO.ServiceType.TimeManagement, Long.toString(mac));
        // GetTimeZone takes no parameters; the reply is the StandIn gateway's zone at the start,
        // Europe/London.
        BBApplication.dataProvider.request(timeManagement, new Object[]{}, gatewayCallback());
        assertTrue(TestHost.idleUntil(10000, () -> success.get() != null));
        assertEquals("Europe/London", success.get());

        AtomicReference<Object> event = new AtomicReference<>();
        // The subscription is made before SetTimeZone is sent, so the change event cannot arrive
        // unheard; the wait then needs both the event and the reply, which may come in either
        // order.
        BBApplication.dataProvider.subscribe("103_1", (gatewayMacId, message) -> event.set(message));
        ServiceHeaderDTO setTimeZone = new ServiceHeaderDTO(HandlerIdTimeManagement.SetTimeZone.getValue(),
                ServiceHeaderDTO.ServiceType.TimeManagement, Long.toString(mac));
        BBApplication.dataProvider.request(setTimeZone, new Object[]{"Europe/Paris"}, gatewayCallback());
        assertTrue(TestHost.idleUntil(10000, () -> event.get() != null && success.get() != null));
        assertEquals("Europe/Paris", ((JSONArray) event.get()).getString(0));

        // GetTime's handler id under the Mode service type is a request the StandIn gateway does
        // not serve; it answers with error 1, and the callback's text becomes "1:" plus
        // getGatewayErrorMessage(13, 1).
        ServiceHeaderDTO unserved = new ServiceHeaderDTO(HandlerIdTimeManagement.GetTime.getValue(),
                ServiceHeaderDTO.ServiceType.Mode, Long.toString(mac));
        BBApplication.dataProvider.request(unserved, new Object[]{}, gatewayCallback());
        assertTrue(TestHost.idleUntil(10000, () -> failure.get() != null));
        assertEquals("1:" + BBApplication.dataProvider.getGatewayErrorMessage(13, 1), failure.get());
    }
}
