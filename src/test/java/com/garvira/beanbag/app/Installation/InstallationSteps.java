package com.garvira.beanbag.app.Installation;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Core.View.SplashActivity;
import com.garvira.beanbag.app.Installation.View.AccessGatewayActivity;
import com.garvira.beanbag.app.Installation.View.ConnectGatewayActivity;
import com.garvira.beanbag.app.Installation.View.ConnectGatewayStatus;
import com.garvira.beanbag.app.Installation.View.GatewayTimeSettingActivity;
import com.garvira.beanbag.app.Installation.View.InstallationActivity;
import com.garvira.beanbag.app.Installation.View.InstallationSuccessActivity;
import com.garvira.beanbag.app.Installation.View.KitListActivity;
import com.garvira.beanbag.app.Installation.View.MountThermostatActivity;
import com.garvira.beanbag.app.Installation.View.SystemAddressActivity;
import com.garvira.beanbag.app.Installation.View.SystemStatusActivity;
import com.garvira.beanbag.app.Installation.View.TimeSettingSuccess;
import com.garvira.beanbag.app.User.View.LoginActivity;

import org.robolectric.RuntimeEnvironment;

import standin.InstallationAccounts;
import standin.InstallationServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A person installing from the start, as the installation tests share it: logged in on home, home
 * to the access-gateway step, the gateway's QR and Wi-Fi, its details and time zone, the devices
 * and the system check.
 */
public class InstallationSteps extends AppDriver {

    static final String DSK = "11111-22222-33333-44444-55555-66666-77777-88888";

    public final long mac = TestHost.standIn().gatewayMac();
    final String macText = String.format("%012X", mac).replaceAll("(..)(?!$)", "$1:");
    private final boolean installer;

    /** The new user logged in on home. */
    public InstallationSteps() {
        this(false);
    }

    /** Logged in on home: the new user, or an installer (the login screen's installer choice). */
    InstallationSteps(boolean installer) {
        this.installer = installer;
        preparePhone();
        if (installer) {
            launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            settle(3000);
            tap(R.id.tv_sign_in);
            next(5000);
            on(LoginActivity.class);
            menu(R.id.action_done);
            choose(0);
            type(R.id.email, InstallationAccounts.INSTALLER_EMAIL);
            type(R.id.password, InstallationAccounts.INSTALLER_PASSWORD);
            tap(R.id.btnSignIn);
            settle(5000);
        } else
            logIn(InstallationAccounts.NEW_USER_EMAIL, InstallationAccounts.NEW_USER_PASSWORD);
        on(HomeActivity.class);
    }

    /** Home → the kit list (through a user's installation intro). */
    void toKitList() {
        ((HomeActivity) current()).installNewSystem(null);
        if (!installer) {
            step();
            tap(R.id.tv_continue);
        }
        stepTo(KitListActivity.class);
    }

    /**
     * With a gateway out of the box: this kit, (a user's home Wi-Fi note), template 1, the heating
     * choice (0: none, as for an expansion kit), the system address (a required field left empty
     * keeps the person there), the gateway positioned → AccessGatewayActivity.
     */
    void toAccessGateway(int kit, int heating) {
        InstallationServices.factoryNew(mac);
        toKitList();
        pick(R.id.lv_template, kit);
        step();
        if (!installer) {
            tap(R.id.tv_wifi_continue);
            step();
        }
        pick(R.id.lv_template, 0);
        step();
        tap(R.id.tv_continue);
        step();
        if (heating != 0) {
            tap(heating);
            step();
        }
        on(SystemAddressActivity.class);
        tap(R.id.btn_continue);
        stepTo(SystemAddressActivity.class);
        type(R.id.txt_system_street, "High Street");
        type(R.id.txt_system_house_no, "12");
        type(R.id.txt_system_city, "Leeds");
        type(R.id.txt_system_postcode, "LS1 4AB");
        tap(R.id.btn_continue);
        step();
        tap(R.id.tv_prepare_gateway_continue);
        stepTo(AccessGatewayActivity.class);
    }

    /** The QR scan of the gateway's label, as the scanner app returns it. */
    public void scan(String serial, String dsk) {
        scanQr("S.NO." + serial + ";MAC ID:" + macText + (dsk == null ? "" : ";zws2dsk:" + dsk));
        step();
    }

    /** Taps the QR entry; the scanner app answers with this text. */
    void scanQr(String text) {
        tap(R.id.ll_qr_code);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(current()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text)
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    /** The phone joins this network and the app hears of it. */
    void wifi(String ssid) {
        TestHost.phoneOnWifi(ssid);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("WiFiChanged"));
        TestHost.idleUntil(300, () -> false);
    }

    /**
     * On the connect screen, which names the gateway's access point from its serial: the phone
     * joins it, the local link comes up (the gateway's serial shown), Continue.
     */
    public void joinGateway(String serial) {
        on(ConnectGatewayActivity.class);
        assertTrue(texts(), texts().contains("'BB_" + serial + "'"));
        wifi("BB_" + serial);
        step(40000);
        on(ConnectGatewayStatus.class);
        assertTrue(texts(), texts().contains(serial));
        tap(R.id.tv_gateway_status_continue);
        step();
    }

    /**
     * From the connect screen through the gateway's details (commissioning starts, it is named, the
     * home set) and time zone to the installation's first step.
     */
    void connectAndSetUp(String serial) {
        joinGateway(serial);
        type(R.id.et_device_name, "Hall gateway");
        tap(R.id.rl_device_location);
        choose(2);
        tap(R.id.tv_gateway_detail_continue);
        stepTo(GatewayTimeSettingActivity.class);
        assertEquals(1, InstallationServices.commissioningStatus(mac));
        tap(R.id.ll_timezone);
        step();
        ListView zones = (ListView) current().findViewById(R.id.lv_timezone);
        for (int i = 0; i < zones.getCount(); i++) {
            View row = zones.getAdapter().getView(i, null, zones);
            if (((TextView) row.findViewById(R.id.tv_timezone_name)).getText().toString().contains("(Europe/Paris)"))
                row.findViewById(R.id.rl_time_zone).performClick();
        }
        step();
        tap(R.id.tv_timezone_continue);
        stepTo(TimeSettingSuccess.class);
        tap(R.id.tv_time_setting_continue);
        stepTo(InstallationActivity.class);
    }

    /**
     * The template's devices: the receiver (an S2 device: its key scanned; its heating channel's area
     * named), the thermostat, then the logical devices' steps and the fuel type.
     */
    void smallKitDevices() {
        addSecuredDevice(7, "13579-22222-33333-44444-55555-66666-77777-88888", "IR0001");
        type(R.id.et_channel1_area_value, "Downstairs");
        type(R.id.et_device_name, "Boiler receiver");
        tap(R.id.rl_device_location);
        choose(4);
        tap(R.id.tv_add_device);
        TestHost.idleUntil(5000, () -> !visible(R.id.tv_add_device));
        // STOP SEARCH before the thermostat's button is pressed: pressed while nothing searches, it
        // joins the next search.
        tap(R.id.tv_continue);
        searching();
        tap(R.id.btn_device);
        assertEquals(current().getString(R.string.cancel_device_search), alertMessage());
        alertOk();
        InstallationServices.deviceReady(mac, 8, 2, "TH0001");
        tap(R.id.tv_continue);
        joined("TH0001");
        tap(R.id.rl_device_location);
        choose(0);
        tap(R.id.tv_add_device);
        assertTrue(TestHost.idleUntil(8000, () -> visible(R.id.ll_fuel_type)));
        tap(R.id.ll_fuel_type);
        step();
        pick(R.id.lv_select_spaces, 1);
        menu(R.id.action_done);
        step();
        tap(R.id.tv_action_continue);
    }

    /** Continue on "ready to add", then the device joins. */
    void addDevice(int deviceUId, String serial) {
        tap(R.id.tv_continue);
        deviceJoins(deviceUId, 2, serial);
    }

    /** Continue on "ready to add", the device's key scanned from its label, then it joins (S2, High). */
    void addSecuredDevice(int deviceUId, String dsk, String serial) {
        tap(R.id.tv_continue);
        step();
        scanQr("zws2dsk:" + dsk);
        stepTo(InstallationActivity.class);
        deviceJoins(deviceUId, 4, serial);
    }

    /** The device's button pressed once the gateway searches; its details screen comes up. */
    void deviceJoins(int deviceUId, int securityLevel, String serial) {
        search(deviceUId, securityLevel, serial);
        joined(serial);
    }

    /** The device has joined: its details screen comes up. */
    void joined(String serial) {
        assertTrue(texts(), TestHost.idleUntil(5000, () -> texts().contains(serial) && visible(R.id.tv_add_device)));
    }

    /** The device's button pressed once the gateway searches. */
    void search(int deviceUId, int securityLevel, String serial) {
        searching();
        InstallationServices.deviceReady(mac, deviceUId, securityLevel, serial);
    }

    /** The gateway searches (the app offers STOP SEARCH). */
    void searching() {
        assertTrue(texts(), TestHost.idleUntil(5000, () -> texts().contains(current().getString(R.string.action_stop_search))));
    }

    /** Installation success, then the system check: each device's signal is read. */
    void systemCheck() {
        stepTo(InstallationSuccessActivity.class);
        tap(R.id.btn_continnue);
        stepTo(SystemStatusActivity.class);
        tap(R.id.tv_check_system);
        assertTrue(TestHost.idleUntil(20000, () -> ((TextView) current().findViewById(R.id.tv_check_system)).getText()
                .toString().equals(current().getString(R.string.action_continue))));
    }

    /** The system check's Continue, then the mounted thermostat's. */
    void mountThermostat() {
        tap(R.id.tv_check_system);
        stepTo(MountThermostatActivity.class);
        tap(R.id.btn_thermo_continnue);
    }

    public Activity step() {
        return step(8000);
    }

    public void stepTo(Class<?> screen) {
        step();
        on(screen);
    }

    public void on(Class<?> screen) {
        assertEquals(screen.getSimpleName() + " expected; texts " + texts(), screen, current().getClass());
    }

    public String texts() {
        return String.join("|", visibleText());
    }

    boolean visible(int id) {
        View view = current().findViewById(id);
        return view != null && view.isShown();
    }

    /** Taps a view once it is shown and enabled. */
    @Override
    public void tap(int id) {
        TestHost.idleUntil(5000, () -> visible(id) && current().findViewById(id).isEnabled());
        super.tap(id);
    }

    /** Types key by key, each through the field's filters. */
    void typeKeys(int id, String text) {
        for (char key : text.toCharArray())
            ((TextView) current().findViewById(id)).append(String.valueOf(key));
    }

    void pick(int listId, int position) {
        TestHost.idleUntil(3000, () -> current().findViewById(listId) != null
                && ((ListView) current().findViewById(listId)).getCount() > position);
        ListView list = (ListView) current().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Picks an item of the list dialog now shown. */
    void choose(int position) {
        TestHost.idleUntil(3000, () -> alert() != null);
        ListView list = alert().getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }
}
