package com.garvira.beanbag.app.Installation;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Installation.View.ConnectGatewayActivity;
import com.garvira.beanbag.app.Installation.View.KitListActivity;
import com.garvira.beanbag.app.Installation.View.SystemAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.InstallationAccounts;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10: a user starts installing the small kit, from the home menu through kit, template, system
 * address and the QR scan to the screen that connects to the gateway's Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationJobTest {

    private final AppDriver app = new AppDriver();

    private void on(Class<?> screen) {
        assertEquals(screen.getSimpleName() + " expected; texts " + app.visibleText(), screen, app.current().getClass());
    }

    private void pick(int listId, int position) {
        TestHost.idleUntil(3000, () -> ((ListView) app.current().findViewById(listId)).getCount() > position);
        ListView list = (ListView) app.current().findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void userInstallsTheSmallKit() {
        StandIn standIn = TestHost.standIn();
        AppDriver.preparePhone();
        app.logIn(InstallationAccounts.NEW_USER_EMAIL, InstallationAccounts.NEW_USER_PASSWORD);

        on(HomeActivity.class);
        ((HomeActivity) app.current()).installNewSystem(null);
        app.next(3000);
        app.tap(R.id.tv_continue);
        app.next(3000);
        on(KitListActivity.class);
        pick(R.id.lv_template, 0);
        app.next(3000);
        app.tap(R.id.tv_wifi_continue);
        app.next(3000);
        pick(R.id.lv_template, 0);
        app.next(3000);
        app.tap(R.id.tv_continue);
        app.next(3000);
        app.tap(R.id.tv_heating_and_hotWater);
        app.next(3000);
        // A required field left empty keeps the user on the address screen.
        app.tap(R.id.btn_continue);
        app.next(1000);
        on(SystemAddressActivity.class);
        app.type(R.id.txt_system_street, "High Street");
        app.type(R.id.txt_system_house_no, "12");
        app.type(R.id.txt_system_city, "Leeds");
        app.type(R.id.txt_system_postcode, "LS1 4AB");
        app.tap(R.id.btn_continue);
        app.next(3000);
        app.tap(R.id.tv_prepare_gateway_continue);
        app.next(3000);
        // The QR scan: the scanner app's answer comes back as the activity result.
        app.tap(R.id.ll_qr_code);
        Activity access = app.current();
        TestHost.idleUntil(2000, () -> false);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String mac = String.format("%012X", standIn.gatewayMac()).replaceAll("(..)(?!$)", "$1:");
        Intent result = new Intent().putExtra("SCAN_RESULT", "S.NO.GW0001234;MAC ID:" + mac)
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(access).receiveResult(scan, Activity.RESULT_OK, result);
        app.next(3000);
        // The connect screen names the gateway's access point from the scanned serial.
        on(ConnectGatewayActivity.class);
        assertTrue(app.visibleText().toString(), app.visibleText().contains("'BB_GW0001234'"));
        // The person joins the gateway's access point; the phone reports the change.
        TestHost.phoneOnWifi("BB_GW0001234");
        android.support.v4.content.LocalBroadcastManager.getInstance(app.current()).sendBroadcast(new Intent("WiFiChanged"));
        app.next(40000);
        System.out.println("SCREEN " + app.current().getClass().getSimpleName() + " " + app.visibleText());
    }
}
