package com.garvira.beanbag.app.Installation;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Installation.View.AccessGatewayActivity;
import com.garvira.beanbag.app.User.View.SuccessfulInvitationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.InstallationAccounts;
import standin.OwnershipServices;

import static org.junit.Assert.assertEquals;

/** J10, the ownership request: from home, the gateway's QR scanned, the request sent to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class OwnershipRequestJobTest {

    @Test
    public void userAsksToOwnAGatewayByScanningIt() {
        InstallationSteps s = new InstallationSteps();
        s.tap(R.id.ll_ownership_take_over);
        s.stepTo(AccessGatewayActivity.class);
        s.scan("GW0001234", null);
        s.on(SuccessfulInvitationActivity.class);
        assertEquals(Collections.singletonList(InstallationAccounts.NEW_USER_EMAIL), OwnershipServices.requests(s.mac));
    }
}
