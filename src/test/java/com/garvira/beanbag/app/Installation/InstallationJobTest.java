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
import com.garvira.beanbag.app.Installation.View.ConnectGatewayActivity;
import com.garvira.beanbag.app.Installation.View.ConnectGatewayStatus;
import com.garvira.beanbag.app.Installation.View.GatewayTimeSettingActivity;
import com.garvira.beanbag.app.Installation.View.InstallationSuccessActivity;
import com.garvira.beanbag.app.Installation.View.KitListActivity;
import com.garvira.beanbag.app.Installation.View.MountThermostatActivity;
import com.garvira.beanbag.app.Installation.View.SystemAddressActivity;
import com.garvira.beanbag.app.Installation.View.SystemStatusActivity;
import com.garvira.beanbag.app.Installation.View.TimeSettingSuccess;
import com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.Deque;

import standin.InstallationAccounts;
import standin.InstallationServices;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10: a user installs the small kit from the home menu: kit, template, system address, the QR
 * scan, the gateway's Wi-Fi and local link, gateway details, time zone, the template's actions
 * (receiver and thermostat with their keys, names, areas, logical devices, fuel type), the system
 * check and the finish.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationJobTest {

    /** Screens after home, as a task's back stack (results go back to the screen below). */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Activity root;

    @Test
    public void userInstallsTheSmallKit() throws Exception {
        StandIn standIn = TestHost.standIn();
        long mac = standIn.gatewayMac();
        // The person unboxes a new gateway.
        InstallationServices.factoryNew(mac);
        AppDriver.preparePhone();
        root = new AppDriver().logIn(InstallationAccounts.NEW_USER_EMAIL, InstallationAccounts.NEW_USER_PASSWORD);

        on(HomeActivity.class);
        ((HomeActivity) root).installNewSystem(null);
        step();
        tap(R.id.tv_continue);
        on(KitListActivity.class, step());
        pick(R.id.lv_template, 0);
        step();
        tap(R.id.tv_wifi_continue);
        step();
        pick(R.id.lv_template, 0);
        step();
        tap(R.id.tv_continue);
        step();
        tap(R.id.tv_heating_and_hotWater);
        step();
        // A required field left empty keeps the user on the address screen.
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
        on(ConnectGatewayStatus.class, step(40000));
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
        // The template: the receiver (its heating channel's area named), the thermostat, then the
        // heating and hot water devices made headless, and the fuel type.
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
        on(InstallationSuccessActivity.class, step());
        // System check: each device's signal is read and the check ends with no issues.
        tap(R.id.btn_continnue);
        on(SystemStatusActivity.class, step());
        tap(R.id.tv_check_system);
        assertTrue(TestHost.idleUntil(20000, () -> ((TextView) top().findViewById(R.id.tv_check_system)).getText()
                .toString().equals(top().getString(R.string.action_continue))));
        tap(R.id.tv_check_system);
        on(MountThermostatActivity.class, step());
        // Finish: commissioning stops, the archive is uploaded and the user goes on to home Wi-Fi.
        tap(R.id.btn_thermo_continnue);
        on(HomeWiFiSettings.class, step(15000));
        assertEquals(2, InstallationServices.commissioningStatus(mac));
        assertEquals("areas Downstairs; devices 1:Hall gateway 2:Boiler receiver 3:Thermostat 1; logical 1:15 2:16;"
                + " zone Europe/Paris; fuel 2", InstallationServices.describe(mac));
        TestHost.idleUntil(5000, () -> InstallationAccounts.archives(InstallationAccounts.NEW_USER_EMAIL).size() == 1);
        assertEquals(mac, InstallationAccounts.archives(InstallationAccounts.NEW_USER_EMAIL).get(0).getAsJsonObject("GI").get("GMI").getAsLong());
    }

    /** A device made ready by the person: Continue, then its button pressed while the gateway searches. */
    private void addDevice(int deviceUId, String serial) {
        tap(R.id.tv_continue);
        TestHost.idleUntil(5000, () -> texts().contains(top().getString(R.string.action_stop_search)));
        InstallationServices.deviceReady(TestHost.standIn().gatewayMac(), deviceUId, 2, serial);
        assertTrue(TestHost.idleUntil(5000, () -> texts().contains(serial) && top().findViewById(R.id.tv_add_device) != null));
    }

    private Activity top() {
        return stack.isEmpty() ? root : stack.peek().get();
    }

    private void on(Class<?> screen) {
        assertEquals(screen.getSimpleName() + " expected; texts " + texts(), screen, top().getClass());
    }

    private void on(Class<?> screen, Activity shown) {
        on(screen);
    }

    private String texts() {
        return texts(top().getWindow().getDecorView());
    }

    private static String texts(View view) {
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

    private void tap(int id) {
        TestHost.idleUntil(5000, () -> top().findViewById(id) != null && top().findViewById(id).isShown()
                && top().findViewById(id).isEnabled());
        top().findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((TextView) top().findViewById(id)).setText(text);
    }

    private void pick(int listId, int position) {
        TestHost.idleUntil(3000, () -> ((ListView) top().findViewById(listId)).getCount() > position);
        ListView list = (ListView) top().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    /** Picks an item of the list dialog now shown. */
    private void choose(int position) {
        TestHost.idleUntil(3000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    private Activity step() throws Exception {
        return step(8000);
    }

    /**
     * Runs the app until it starts a screen (brought up on top) or the top one finishes (it goes,
     * and its result is handed to the screen below, which comes back); returns the top screen.
     */
    @SuppressWarnings("unchecked")
    private Activity step(long timeoutMs) throws Exception {
        final Intent[] started = new Intent[1];
        TestHost.idleUntil(timeoutMs, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null || (!stack.isEmpty() && top().isFinishing()));
        ActivityController<? extends Activity> current = stack.peek();
        if (started[0] != null) {
            if (current != null)
                current.pause();
            ActivityController<? extends Activity> next = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName()), started[0]);
            next.setup();
            if (current != null) {
                if (current.get().isFinishing()) {
                    current.stop().destroy();
                    stack.pop();
                } else
                    current.stop();
            }
            stack.push(next);
        } else if (current != null && current.get().isFinishing()) {
            stack.pop();
            current.pause().stop().destroy();
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null) {
                below.restart();
                shadowOf(below.get()).receiveResult(current.getIntent(), shadowOf(current.get()).getResultCode(),
                        shadowOf(current.get()).getResultIntent());
                below.resume();
            }
        }
        return top();
    }
}
