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
import com.garvira.beanbag.app.Installation.View.ConnectGatewayActivity;
import com.garvira.beanbag.app.Installation.View.ConnectGatewayStatus;
import com.garvira.beanbag.app.Installation.View.GatewayTimeSettingActivity;
import com.garvira.beanbag.app.Installation.View.InstallationSuccessActivity;
import com.garvira.beanbag.app.Installation.View.MountThermostatActivity;
import com.garvira.beanbag.app.Installation.View.SystemAddressActivity;
import com.garvira.beanbag.app.Installation.View.SystemStatusActivity;
import com.garvira.beanbag.app.Installation.View.TimeSettingSuccess;
import com.garvira.beanbag.app.User.View.LoginActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.InstallationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The installation's screens as a person goes through them, shared by the J10 tests. */
class InstallationSteps {

    final AppDriver app = new AppDriver();
    final long mac = TestHost.standIn().gatewayMac();

    /** A new gateway out of the box; the app started and logged in (as an installer when asked). */
    Activity logIn(String email, String password, boolean installer) {
        InstallationServices.factoryNew(mac);
        AppDriver.preparePhone();
        if (!installer)
            return app.logIn(email, password);
        app.launch(com.garvira.beanbag.app.Core.View.SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        app.settle(3000);
        app.tap(R.id.tv_sign_in);
        on(LoginActivity.class, app.next(5000));
        shadowOf(top()).clickMenuItem(R.id.action_done);
        choose(0);
        app.type(R.id.email, email);
        app.type(R.id.password, password);
        app.tap(R.id.btnSignIn);
        return app.settle(5000);
    }

    Activity top() {
        return app.current();
    }

    void on(Class<?> screen) {
        assertEquals(screen.getSimpleName() + " expected; texts " + texts(), screen, top().getClass());
    }

    void on(Class<?> screen, Activity shown) {
        on(screen);
    }

    Activity step() {
        return app.step(8000);
    }

    String texts() {
        return texts(top().getWindow().getDecorView());
    }

    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        collect(view, all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            all.append(((TextView) view).getText()).append('|');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), all);
    }

    /** Taps a view once it is shown and enabled. */
    void tap(int id) {
        TestHost.idleUntil(5000, () -> top().findViewById(id) != null && top().findViewById(id).isShown()
                && top().findViewById(id).isEnabled());
        top().findViewById(id).performClick();
    }

    void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    void pick(int listId, int position) {
        TestHost.idleUntil(3000, () -> top().findViewById(listId) != null
                && ((ListView) top().findViewById(listId)).getCount() > position);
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

    /**
     * From the system address (a required field left empty keeps the person there) through the QR
     * scan, the gateway's Wi-Fi, its details and time zone, to the template's first action.
     */
    void addressToInstallation() {
        tap(R.id.btn_continue);
        on(SystemAddressActivity.class, step());
        type(R.id.txt_system_street, "High Street");
        type(R.id.txt_system_house_no, "12");
        type(R.id.txt_system_city, "Leeds");
        type(R.id.txt_system_postcode, "LS1 4AB");
        tap(R.id.btn_continue);
        step();
        tap(R.id.tv_prepare_gateway_continue);
        step();
        // The QR scan: the scanner app's answer comes back as the activity result.
        tap(R.id.ll_qr_code);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String macText = String.format("%012X", mac).replaceAll("(..)(?!$)", "$1:");
        shadowOf(top()).receiveResult(scan, Activity.RESULT_OK, new Intent()
                .putExtra("SCAN_RESULT", "S.NO.GW0001234;MAC ID:" + macText + ";zws2dsk:11111-22222-33333-44444-55555-66666-77777-88888").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // The connect screen names the gateway's access point from the scanned serial.
        on(ConnectGatewayActivity.class, step());
        assertTrue(texts().contains("'BB_GW0001234'"));
        // The person joins that access point; the phone reports the change and the local link is made.
        TestHost.phoneOnWifi("BB_GW0001234");
        LocalBroadcastManager.getInstance(top()).sendBroadcast(new Intent("WiFiChanged"));
        on(ConnectGatewayStatus.class, app.step(40000));
        tap(R.id.tv_gateway_status_continue);
        step();
        // Gateway details: commissioning starts, the gateway is named and the home is set.
        type(R.id.et_device_name, "Hall gateway");
        tap(R.id.rl_device_location);
        choose(2);
        tap(R.id.tv_gateway_detail_continue);
        on(GatewayTimeSettingActivity.class, step());
        assertEquals(1, InstallationServices.commissioningStatus(mac));
        tap(R.id.ll_timezone);
        step();
        ListView zones = (ListView) top().findViewById(R.id.lv_timezone);
        for (int i = 0; i < zones.getCount(); i++) {
            View row = zones.getAdapter().getView(i, null, zones);
            if (texts(row).contains("Europe/Paris"))
                row.findViewById(R.id.rl_time_zone).performClick();
        }
        step();
        tap(R.id.tv_timezone_continue);
        on(TimeSettingSuccess.class, step());
        tap(R.id.tv_time_setting_continue);
        step();
    }

    /**
     * The template's devices: the receiver (its heating channel's area named), the thermostat, then
     * the heating and hot water devices made headless, and the fuel type.
     */
    void smallKitDevices() {
        addDevice(7, "IR0001");
        type(R.id.et_channel1_area_value, "Downstairs");
        type(R.id.et_device_name, "Boiler receiver");
        tap(R.id.rl_device_location);
        choose(4);
        tap(R.id.tv_add_device);
        TestHost.idleUntil(5000, () -> top().findViewById(R.id.tv_add_device) == null);
        addDevice(8, "TH0001");
        tap(R.id.rl_device_location);
        choose(0);
        tap(R.id.tv_add_device);
        TestHost.idleUntil(8000, () -> top().findViewById(R.id.ll_fuel_type) != null);
        tap(R.id.ll_fuel_type);
        step();
        pick(R.id.lv_select_spaces, 1);
        shadowOf(top()).clickMenuItem(R.id.action_done);
        step();
        tap(R.id.tv_action_continue);
    }

    /** A device made ready by the person: Continue, then its button pressed while the gateway searches. */
    void addDevice(int deviceUId, String serial) {
        tap(R.id.tv_continue);
        deviceJoins(deviceUId, serial);
    }

    /** The device's button pressed once the gateway searches; its details screen comes up. */
    void deviceJoins(int deviceUId, String serial) {
        TestHost.idleUntil(5000, () -> texts().contains(top().getString(R.string.action_stop_search)));
        InstallationServices.deviceReady(mac, deviceUId, 2, serial);
        assertTrue(TestHost.idleUntil(5000, () -> texts().contains(serial) && top().findViewById(R.id.tv_add_device) != null));
    }

    /** Installation success, then the system check: each device's signal is read with no issues. */
    void systemCheck() {
        on(InstallationSuccessActivity.class, step());
        tap(R.id.btn_continnue);
        on(SystemStatusActivity.class, step());
        tap(R.id.tv_check_system);
        assertTrue(TestHost.idleUntil(20000, () -> ((TextView) top().findViewById(R.id.tv_check_system)).getText()
                .toString().equals(top().getString(R.string.action_continue))));
        tap(R.id.tv_check_system);
        on(MountThermostatActivity.class, step());
    }
}
