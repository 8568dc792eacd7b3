/*
 * Drives one logged-in session through the More tab's rows, a gas-safety expiry and a switch to a
 * second home, with each step starting from the screen the step before it left. The two helpers
 * poll: feedHas reads the feed list's adapter on whatever screen is current, and opens taps a More
 * row, checks the screen it starts and comes back to the dashboard. The order matters: the second
 * gateway is added before login so the account holds it, and the banner is first checked hidden so
 * that its later showing follows from the expiry.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.app.Activity;
import android.widget.ListView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.MyPropertiesActivity;
import com.garvira.beanbag.app.Core.View.SupportActivity;
import com.garvira.beanbag.app.Core.View.WebViewActivity;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GatewayManagement;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab's rows, the gas-safety banner, the notification feed and the property switch. */
@RunWith(RobolectricTestRunner.class)
public class DashboardMoreJobTest {

    private final AppDriver app = new AppDriver();

    /**
     * Polls for up to 10000 and returns false on time-out instead of failing, so every caller
     * wraps it in assertTrue.
     */
    private boolean shows(String text) {
        return TestHost.idleUntil(10000, () -> app.visibleText().contains(text));
    }

    /** The feed list of the screen holds the line (read from its adapter: rows below the fold are not drawn). */
    private boolean feedHas(String line) {
        // The list is looked up again on each poll, so the same helper works on the dashboard and
        // on the feed's own screen, both of which hold lv_system_list.
        return TestHost.idleUntil(30000, () -> {
            ListView feed = (ListView) app.current().findViewById(R.id.lv_system_list);
            // Walks the adapter rather than the child views, and matches the whole description
            // exactly, not a prefix.
            for (int i = 0; i < feed.getAdapter().getCount(); i++)
                if (line.equals(((NotificationFeed) feed.getAdapter().getItem(i)).description))
                    return true;
            return false;
        });
    }

    /** Taps a More row, checks the screen it opens and goes back. */
    private void opens(int row, Class<? extends Activity> screen) {
        app.tap(row);
        assertEquals(screen, app.next(5000).getClass());
        // The next tap must land on the dashboard, so the opened screen is finished and the step
        // back to DashboardActivity is asserted before the helper returns.
        app.current().finish();
        assertEquals(DashboardActivity.class, app.step(5000).getClass());
    }

    @Test
    public void moreRowsPropertySwitchBannerAndFeed() {
        AppDriver.preparePhone();
        long mac = TestHost.standIn().gatewayMac();
        // Added before login, so the account already holds the second home (mac + 1, "Cottage")
        // that the property switch at the end picks.
        TestHost.standIn().addGateway(mac + 1, "Cottage");
        assertEquals(DashboardActivity.class, app.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD).getClass());
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));
        // The banner starts hidden, so its appearance further down can only come from the
        // gas-safety expiry.
        assertFalse(app.current().findViewById(R.id.rl_restricted).isShown());

        app.tap(R.id.bottomBarItemThird);
        // The condition is always false, so this just runs the app for the full 1000 to let the
        // tab settle.
        TestHost.idleUntil(1000, () -> false);
        opens(R.id.tv_about, WebViewActivity.class);
        opens(R.id.tv_support, SupportActivity.class);
        opens(R.id.ll_my_properties, MyPropertiesActivity.class);

        // Gas safety overdue (28_4): the banner, the feed's line; the account rows are held back.
        app.tap(R.id.bottomBarItemOne);
        GatewayManagement.expireGasSafety(mac);
        assertTrue(feedHas("Your gas safety inspection is overdue."));
        assertTrue(TestHost.idleUntil(30000, () -> app.current().findViewById(R.id.rl_restricted).isShown()));
        app.tap(R.id.bottomBarItemThird);
        TestHost.idleUntil(1000, () -> false);
        app.tap(R.id.ll_my_properties);
        app.tap(R.id.ll_my_account);
        TestHost.idleUntil(1000, () -> false);
        // With the banner up, neither the My properties nor the My account tap starts an activity,
        // so no intent is queued.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The feed's own screen lists it.
        app.tap(R.id.bottomBarItemOne);
        // Opens the feed screen by calling the fragment's menu handler with the feeds item,
        // without drawing a menu.
        DashboardFragment.getInstance().onOptionsItemSelected(new RoboMenuItem(R.id.action_feeds));
        assertEquals(NotificationFeedActivity.class, app.next(5000).getClass());
        assertTrue(feedHas("Your gas safety inspection is overdue."));

        // The property switch: the account's other home (through the cloud), synced and shown.
        app.current().finish();
        assertEquals(DashboardActivity.class, app.step(5000).getClass());
        app.current().onOptionsItemSelected(new RoboMenuItem(R.id.action_swap));
        // Item 0 of the property list dialog is expected to be the added home, as the next
        // assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // All three must hold on the same poll: the selected gateway is mac + 1, its sync flag is
        // set again and its name is on screen.
        assertTrue(TestHost.idleUntil(60000, () -> BBApplication.get().getGatewayMacId() == mac + 1
                && BBApplication.currentGatewayDataSynchronised && app.visibleText().contains("Cottage")));
    }
}
