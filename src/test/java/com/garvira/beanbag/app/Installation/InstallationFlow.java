package com.garvira.beanbag.app.Installation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Installation.View.AccessGatewayActivity;
import com.garvira.beanbag.app.Installation.View.InstallationActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.InstallationAccounts;
import standin.InstallationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A person installing the small kit from the start, as the installation job tests share it: the
 * new user logged in, the screens up to reaching the gateway, and from the gateway's Wi-Fi to the
 * installation's first step.
 */
class InstallationFlow {

    final AppDriver app = new AppDriver();
    final long mac = TestHost.standIn().gatewayMac();
    final String macText = String.format("%012X", mac).replaceAll("(..)(?!$)", "$1:");

    /** The new user logged in on home. */
    InstallationFlow() {
        AppDriver.preparePhone();
        app.logIn(InstallationAccounts.NEW_USER_EMAIL, InstallationAccounts.NEW_USER_PASSWORD);
        on(HomeActivity.class);
    }

    /**
     * With a gateway out of the box: home → kit 1, template 1, heating choice, address, position
     * the gateway → AccessGatewayActivity.
     */
    void toAccessGateway(boolean heatingOnly) {
        InstallationServices.factoryNew(mac);
        ((HomeActivity) top()).installNewSystem(null);
        step();
        tap(R.id.tv_continue);
        step();
        pick(R.id.lv_template, 0);
        step();
        tap(R.id.tv_wifi_continue);
        step();
        pick(R.id.lv_template, 0);
        step();
        tap(R.id.tv_continue);
        step();
        tap(heatingOnly ? R.id.tv_heating_only : R.id.tv_heating_and_hotWater);
        step();
        type(R.id.txt_system_street, "High Street");
        type(R.id.txt_system_house_no, "12");
        type(R.id.txt_system_city, "Leeds");
        type(R.id.txt_system_postcode, "LS1 4AB");
        tap(R.id.btn_continue);
        step();
        tap(R.id.tv_prepare_gateway_continue);
        step();
        on(AccessGatewayActivity.class);
    }

    /** The QR scan of the gateway's label, as the scanner app returns it. */
    void scan(String serial, String dsk) {
        scanQr("S.NO." + serial + ";MAC ID:" + macText + (dsk == null ? "" : ";zws2dsk:" + dsk));
        step();
    }

    /** Taps the QR entry; the scanner app answers with this text. */
    void scanQr(String text) {
        tap(R.id.ll_qr_code);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(top()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text)
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    /** Waits for an alert and taps its OK; returns its message. */
    String ok() {
        assertTrue(TestHost.idleUntil(8000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = String.valueOf(shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil(100, () -> false);
        return message;
    }

    /** On the connect screen: joins the gateway's access point and goes on to the installation's first step. */
    void connectAndSetUp(String serial) {
        assertTrue(texts(), texts().contains("'BB_" + serial + "'"));
        TestHost.phoneOnWifi("BB_" + serial);
        LocalBroadcastManager.getInstance(top()).sendBroadcast(new Intent("WiFiChanged"));
        app.step(40000);
        assertTrue(texts(), texts().contains(serial));
        tap(R.id.tv_gateway_status_continue);
        step();
        type(R.id.et_device_name, "Hall gateway");
        tap(R.id.rl_device_location);
        choose(2);
        tap(R.id.tv_gateway_detail_continue);
        step();
        tap(R.id.tv_timezone_continue);
        step();
        tap(R.id.tv_time_setting_continue);
        step();
        on(InstallationActivity.class);
    }

    /** Continue on "ready to add", then the device's button pressed while the gateway searches. */
    void addDevice(int deviceUId, int securityLevel, String serial) {
        tap(R.id.tv_continue);
        search(deviceUId, securityLevel, serial);
    }

    void search(int deviceUId, int securityLevel, String serial) {
        assertTrue(TestHost.idleUntil(5000, () -> texts().contains(top().getString(R.string.action_stop_search))));
        InstallationServices.deviceReady(mac, deviceUId, securityLevel, serial);
    }

    Activity top() {
        return app.current();
    }

    Activity step() {
        return app.step(8000);
    }

    void on(Class<?> screen) {
        assertEquals(screen.getSimpleName() + " expected; texts " + texts(), screen, top().getClass());
    }

    String texts() {
        return String.join("|", app.visibleText());
    }

    void tap(int id) {
        TestHost.idleUntil(5000, () -> top().findViewById(id) != null && top().findViewById(id).isShown()
                && top().findViewById(id).isEnabled());
        app.tap(id);
    }

    void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    /** Types key by key, each through the field's filters. */
    void typeKeys(int id, String text) {
        for (char key : text.toCharArray())
            ((TextView) top().findViewById(id)).append(String.valueOf(key));
    }

    void pick(int listId, int position) {
        TestHost.idleUntil(3000, () -> ((ListView) top().findViewById(listId)).getCount() > position);
        ListView list = (ListView) top().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Picks an item of the list dialog now shown. */
    void choose(int position) {
        TestHost.idleUntil(3000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Waits until the screen shows this text. */
    boolean shows(long timeoutMs, String text) {
        return TestHost.idleUntil(timeoutMs, () -> texts().contains(text));
    }

    static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
