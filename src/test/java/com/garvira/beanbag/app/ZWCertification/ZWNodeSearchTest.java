package com.garvira.beanbag.app.ZWCertification;

import android.os.Looper;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Installation.View.DeviceSecurityKeyActivity;
import com.garvira.beanbag.app.ZWCertification.View.NetworkManagementActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWAddNodeWithInclusionActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWAddRemoveNodeActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWSecuritySchemes;
import com.garvira.beanbag.app.ZWCertification.View.ZWSucessActivity;

import org.junit.Test;

import java.time.Duration;

import standin.ZWaveCertificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Z-Wave node search: the countdown and Abort, and S2 bootstrapping as the network's inclusion controller. */
public class ZWNodeSearchTest extends ZWCertificationScreens {

    /**
     * A search with nothing to find counts down and is aborted by Stop or when the countdown ends;
     * back on the menu, the gateway asked to bootstrap another controller's node opens the inclusion
     * screen; the Device authentication row includes a waiting S2 node with its DSK PIN.
     */
    @Test
    public void searchAbortsAndInclusionControllerBootstrapsS2() throws Exception {
        ZWaveCertificationService gateway = certification();
        tap(R.id.ll_network_management);
        step();
        tap(R.id.ll_remove_node);
        assertTrue(step() instanceof ZWAddRemoveNodeActivity);
        startSearch();
        tap(R.id.btn_continue);
        assertEquals(top().getString(R.string.cancel_device_search), alertMessage());
        assertEquals(top().getString(R.string.action_start_search), text(R.id.btn_continue));
        startSearch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(top().getString(R.string.cancel_device_search), alertMessage());
        assertEquals(top().getString(R.string.action_start_search), text(R.id.btn_continue));
        top().onBackPressed();
        assertTrue(step() instanceof NetworkManagementActivity);

        // Unprompted: another controller includes a node; S2 Unauthenticated granted, no PIN.
        gateway.includedByAnotherController("Door sensor", 4, new int[]{1}, "");
        assertTrue(step() instanceof ZWAddNodeWithInclusionActivity);
        assertTrue(step() instanceof ZWSecuritySchemes);
        tap(R.id.tv_continue);
        step();
        assertTrue(step() instanceof ZWSucessActivity);
        assertEquals(top().getString(R.string.node_id_detail, 2), text(R.id.tv_reason));
        tap(R.id.btn_continue);
        assertTrue(step() instanceof NetworkManagementActivity);

        tap(R.id.ll_device_authentication);
        assertTrue(step() instanceof ZWAddNodeWithInclusionActivity);
        assertTrue(step() instanceof ZWSecuritySchemes);
        tap(R.id.tv_continue);
        step();
        assertTrue(step() instanceof DeviceSecurityKeyActivity);
        type(R.id.et_device_security_key, "31254");
        tap(R.id.tv_sno_continue);
        step();
        assertTrue(step() instanceof ZWSucessActivity);
        assertEquals(top().getString(R.string.node_id_detail, 3), text(R.id.tv_reason));
    }

    private void startSearch() {
        tap(R.id.btn_continue);
        assertTrue(TestHost.idleUntil(5000, () -> text(R.id.tv_progress_status)
                .equals(top().getString(R.string.title_search_progress_text, "01:00"))));
        assertEquals(top().getString(R.string.action_stop_search), text(R.id.btn_continue));
    }
}
