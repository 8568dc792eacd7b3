/*
 * Checks that a characteristic's end time, kept in seconds, reads back in milliseconds both as UTC
 * and shifted into the current gateway's time zone, and that an unset end time stays zero.
 */
package com.garvira.beanbag.app.Core.Model;

import com.activeandroid.ActiveAndroid;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.User.Model.MyGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class BBCharacteristicsTest {

    @Test
    public void endTimeInUtcAndGatewayLocalTime() {
        // ActiveAndroid must be set up before saveToDB; the gateway saved here and made current
        // carries the zone the local reading depends on.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        MyGateway gateway = new MyGateway();
        gateway.gatewayMacId = 1001L;
        gateway.timeZoneId = "Asia/Kolkata"; // UTC+05:30, no daylight saving
        gateway.saveToDB();
        BBApplication.get().setGatewayMacId(1001L);

        BBCharacteristics characteristic = new BBCharacteristics();
        characteristic.endTimeInSeconds = 1700000000L;
        assertEquals(1700000000000L, characteristic.getUTCEndTimeInMillis());
        // 1700000000 s × 1000 gives 1700000000000 ms; +05:30 adds 330 × 60 × 1000 = 19800000 ms on
        // top.
        assertEquals(1700000000000L + 330 * 60 * 1000L, characteristic.getLocalEndTimeInMillis());
        characteristic.endTimeInSeconds = 0;
        // A zero end time is not shifted by the 19800000 ms offset.
        assertEquals(0, characteristic.getLocalEndTimeInMillis());
    }
}
