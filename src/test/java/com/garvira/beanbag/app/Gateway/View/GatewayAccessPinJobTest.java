package com.garvira.beanbag.app.Gateway.View;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Installation.View.AccessGatewayActivity;
import com.garvira.beanbag.app.Installation.View.ConnectGatewayActivity;
import com.garvira.beanbag.app.Installation.View.ConnectGatewayStatus;
import com.garvira.beanbag.app.Installation.View.PrepareGatewayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GatewayManagement;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An installer accesses a system by the PIN its owner generated (Before you start, access point
 * mode, the PIN, the gateway's access point; the stand-in's local link checks BB-PIN).
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayAccessPinJobTest {

    private final AppDriver app = new AppDriver();

    @Test
    public void accessTheSystemByItsPin() {
        AppDriver.preparePhone();
        long mac = TestHost.standIn().gatewayMac();
        assertEquals(DashboardActivity.class, app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD).getClass());
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
        app.launch(GenerateAccessPinActivity.class, new Intent());
        app.tap(R.id.btn_generate_access_pin);
        assertTrue(TestHost.idleUntil(10000, () -> GatewayManagement.accessPin(mac) > 0));
        String pin = Integer.toString(GatewayManagement.accessPin(mac));

        // An installer signs in (the login screen's change-user menu) and opens Access a system.
        app.launch(com.garvira.beanbag.app.User.View.LoginActivity.class, new Intent());
        app.current().onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        app.type(R.id.email, StandIn.SEED_EMAIL);
        app.type(R.id.password, StandIn.SEED_PASSWORD);
        app.tap(R.id.btnSignIn);
        // First sign-in as an installer: the company's details.
        assertEquals(com.garvira.beanbag.app.User.View.UserInfoActivity.class, app.settle(5000).getClass());
        app.type(R.id.et_company_name, "Smith Heating");
        app.tap(R.id.tv_continue);
        assertEquals(HomeActivity.class, app.settle(5000).getClass());
        app.tap(R.id.ll_access_system);
        assertEquals(BeforeYouStartActivity.class, app.next(5000).getClass());
        app.tap(R.id.card_view_continue);
        assertEquals(GatewayAccessPointModeActivity.class, app.next(5000).getClass());
        app.tap(R.id.tv_continue);
        assertEquals(AccessSystemActivity.class, app.next(5000).getClass());

        // The installer's phone has no local link yet (the owner's session in this process left one open).
        BBApplication.dataProvider.tearDownConnections(WebSocketConnectionType.Local, null);
        assertTrue(TestHost.idleUntil(10000, () -> !BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)));
        // A wrong PIN: the gateway refuses the link; after the connect time-out (60 s) the user is
        // told there is no connection (not that the PIN is wrong) and cancels back to the PIN.
        connectWithPin(mac, Integer.toString(1000 + (GatewayManagement.accessPin(mac) - 999) % 9000));
        assertTrue(TestHost.idleUntil(120000, () -> AppDriver.alert() != null));
        assertEquals("There is no connection to the gateway. Please check that it is on and connected.",
                AppDriver.alertMessage());
        AppDriver.alert().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(AccessGatewayActivity.class, app.step(5000).getClass());
        app.current().finish();
        assertEquals(PrepareGatewayActivity.class, app.step(5000).getClass());
        app.current().finish();
        assertEquals(AccessSystemActivity.class, app.step(5000).getClass());

        connectWithPin(mac, pin);
        assertEquals(ConnectGatewayStatus.class, app.step(40000).getClass());
        assertTrue(app.visibleText().contains("Gateway connected"));
        app.tap(R.id.tv_gateway_status_continue);
        assertEquals(DashboardActivity.class, app.next(10000).getClass());
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
        assertTrue(TestHost.idleUntil(10000, () -> app.visibleText().contains(StandIn.SEED_HOME_NAME)));
    }

    /** From Access a system: the PIN, the gateway's access point and its QR code, up to the link. */
    private void connectWithPin(long mac, String pin) {
        app.type(R.id.et_access_pin, pin);
        app.tap(R.id.card_view_continue);
        assertEquals(PrepareGatewayActivity.class, app.next(5000).getClass());
        app.tap(R.id.tv_prepare_gateway_continue);
        assertEquals(AccessGatewayActivity.class, app.next(5000).getClass());
        // The gateway's QR code, as the scanner app answers it.
        app.tap(R.id.ll_qr_code);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String macText = String.format("%012X", mac).replaceAll("(..)(?!$)", "$1:");
        shadowOf(app.current()).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "S.NO.GW0001234;MAC ID:" + macText + ";zws2dsk:11111-22222-33333-44444-55555-66666-77777-88888")
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals(ConnectGatewayActivity.class, app.step(8000).getClass());
        TestHost.phoneOnWifi("BB_GW0001234");
        LocalBroadcastManager.getInstance(app.current()).sendBroadcast(new Intent("WiFiChanged"));
    }
}
