package com.garvira.beanbag.app.Installation;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.WelcomeJourney.View.HomeWiFiSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.InstallationAccounts;
import standin.InstallationServices;

import static org.junit.Assert.assertEquals;

/**
 * Installation: a user installs the small kit from the home menu: kit, template, system address, the QR
 * scan, the gateway's Wi-Fi and local link, gateway details, time zone, the template's actions
 * (receiver and thermostat with their keys, names, areas, logical devices, fuel type), the system
 * check and the finish.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationJobTest {

    @Test
    public void userInstallsTheSmallKit() throws Exception {
        InstallationSteps s = new InstallationSteps();
        long mac = s.mac;
        s.toAccessGateway(0, R.id.tv_heating_and_hotWater);
        s.scan("GW0001234", InstallationSteps.DSK);
        s.connectAndSetUp("GW0001234");
        s.smallKitDevices();
        s.systemCheck();
        s.mountThermostat();
        // Finish: commissioning stops, the archive is uploaded and the user goes on to home Wi-Fi.
        s.step(15000);
        s.on(HomeWiFiSettings.class);
        assertEquals(2, InstallationServices.commissioningStatus(mac));
        assertEquals("areas Downstairs; devices 1:Hall gateway 2:Boiler receiver 3:Thermostat 1; logical 1:15 2:16;"
                + " zone Europe/Paris; fuel 2", InstallationServices.describe(mac));
        TestHost.idleUntil(5000, () -> InstallationAccounts.archives(InstallationAccounts.NEW_USER_EMAIL).size() == 1);
        assertEquals(mac, InstallationAccounts.archives(InstallationAccounts.NEW_USER_EMAIL).get(0).getAsJsonObject("GI").get("GMI").getAsLong());
    }
}
