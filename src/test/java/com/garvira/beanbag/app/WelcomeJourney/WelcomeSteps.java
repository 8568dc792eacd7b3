package com.garvira.beanbag.app.WelcomeJourney;

import android.app.Activity;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.ProgressBarActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.Installation.InstallationSteps;
import com.garvira.beanbag.app.Installation.View.AccessGatewayActivity;
import com.garvira.beanbag.app.Installation.View.PrepareGatewayActivity;
import com.garvira.beanbag.app.WelcomeJourney.View.ConfirmHomeWiFiNetwork;
import com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyDeviceList;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyEnterName;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyPhoneNo;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyStart;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneySystemName;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.InstallationAccounts;
import standin.WelcomeJourneyApi;
import standin.WlanService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The welcome journey from the start, as the Wi-Fi and welcome tests share it: the new user (the installed
 * gateway not yet theirs) logged in on home, on the home network.
 */
class WelcomeSteps extends InstallationSteps {

    static final String SERIAL = "GW0001234";
    final WifiSteps wifi = new WifiSteps(this);

    /**
     * Home's continue installation → start → the phone's network confirmed → its password → the
     * gateway reached as in an installation (QR, its access point, commissioning stopped) → back on
     * the Wi-Fi settings, which start GatewayConnecting; returns those settings.
     */
    Activity toWifiSettings(String password) {
        tap(R.id.ll_continue_installation);
        stepTo(WelcomeJourneyStart.class);
        tap(R.id.tv_welcome_start);
        stepTo(ConfirmHomeWiFiNetwork.class);
        assertTrue(texts(), texts().contains(WlanService.ROUTER_SSID));
        tap(R.id.tv_wifi_continue);
        stepTo(HomeWiFiSettings.class);
        assertEquals(WlanService.ROUTER_SSID, text(R.id.tv_wifi_name_settings));
        type(R.id.et_wifi_password_settings, password);
        tap(R.id.tv_wifi_settings_continue);
        stepTo(PrepareGatewayActivity.class);
        tap(R.id.tv_prepare_gateway_continue);
        stepTo(AccessGatewayActivity.class);
        scan(SERIAL, null);
        ShadowAlertDialog.reset();
        joinGateway(SERIAL);
        on(HomeWiFiSettings.class);
        return current();
    }

    /** BeanbagConnected → the name (the account's own prefilled), the home's (the gateway's), the phone → the devices. */
    void toDeviceList(String name, String home, String phone) {
        tap(R.id.tv_gateway_continue);
        stepTo(WelcomeJourneyEnterName.class);
        String first = WelcomeJourneyApi.userInfo(InstallationAccounts.NEW_USER_EMAIL).getAsJsonObject("UPD").get("FN").getAsString();
        assertTrue(TestHost.idleUntil(10000, () -> text(R.id.et_welcome_name).equals(first)));
        type(R.id.et_welcome_name, name);
        tap(R.id.tv_welcome_name_continue);
        stepTo(WelcomeJourneySystemName.class);
        String homeName = WelcomeJourneyApi.home(mac).get("HN").getAsString();
        assertTrue(TestHost.idleUntil(10000, () -> text(R.id.et_welcome_system_name).equals(homeName)));
        type(R.id.et_welcome_system_name, home);
        tap(R.id.tv_welcome_system_name_continue);
        step(10000);
        on(WelcomeJourneyPhoneNo.class);
        type(R.id.et_welcome_phone_no, phone);
        tap(R.id.view_continue);
        step(10000);
        on(WelcomeJourneyDeviceList.class);
        assertTrue(TestHost.idleUntil(10000, () -> text(R.id.tv_user_device_list).startsWith(name + ",")));
    }

    /**
     * The schedules sent and the account made the owner, "setup complete" for five seconds (the
     * looper's clock), then the dashboard, which syncs the gateway now the account's own.
     */
    void toDashboard() {
        step(20000);
        on(ProgressBarActivity.class);
        String complete = current().getString(R.string.setup_complete);
        assertTrue(TestHost.idleUntil(20000, () -> visibleText().contains(complete)));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        stepTo(DashboardActivity.class);
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
    }

    String text(int viewId) {
        return ((TextView) current().findViewById(viewId)).getText().toString();
    }
}
