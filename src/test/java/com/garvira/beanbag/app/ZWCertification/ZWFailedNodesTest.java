/*
 * Walks the certification screens through the failed-node tools in one Robolectric test. Two nodes
 * are added and then made unresponsive. One is replaced through Replace failed node and the other
 * is removed through Remove failed node. Reset, once its confirmation dialog is accepted, must
 * leave the device list empty. Each step() result is checked against the activity expected next,
 * and every asynchronous gateway outcome is awaited with TestHost.idleUntil under a timeout. The
 * names helper reads the device list only after a dialog newer than a captured one has come and
 * gone, so the snapshot follows the refresh rather than preceding it.
 */
package com.garvira.beanbag.app.ZWCertification;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.ZWCertification.Business.ZWDeviceDetail;
import com.garvira.beanbag.app.ZWCertification.View.NetworkManagementActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWAddRemoveNodeActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationDeviceListActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWOtherCommandActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWSucessActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.ZWaveCertificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Z-Wave failed nodes and reset: Replace failed node, Remove failed node, Reset. */
public class ZWFailedNodesTest extends ZWCertificationScreens {

    /**
     * A failed node is replaced by a new one under its node id, another failed node is removed,
     * and Reset (confirmed) takes every node out of the network.
     */
    @Test
    public void failedNodesReplacedOrRemovedAndResetEmptiesTheNetwork() throws Exception {
        ZWaveCertificationService gateway = certification();
        tap(R.id.ll_network_management);
        step();
        addNode(gateway, "Smoke sensor", 3);
        addNode(gateway, "Lamp", 3);
        // Both nodes stop answering before either tool is opened, so each is expected to appear in
        // the node picker of its failed-node flow.
        gateway.nodeStopsAnswering("Smoke sensor");
        gateway.nodeStopsAnswering("Lamp");

        // The replacement must already be waiting in inclusion mode, because the flow goes from
        // Continue straight to the success screen with no search step in between.
        gateway.nodeInInclusionMode("New smoke sensor", 3, new int[0], "", false);
        tap(R.id.ll_replace_failed_node);
        assertTrue(step() instanceof ZWCertificationDeviceListActivity);
        assertEquals(top().getString(R.string.select_node), top().getTitle().toString());
        assertTrue(TestHost.idleUntil(5000, () -> row("Smoke sensor") >= 0));
        tapRow("Smoke sensor");
        assertTrue(step() instanceof ZWAddRemoveNodeActivity);
        assertEquals(top().getString(R.string.replace_failed_node), text(R.id.tv_title));
        tap(R.id.btn_continue);
        assertTrue(step() instanceof ZWSucessActivity);
        assertEquals(top().getString(R.string.device_replaced_wo_security, "New smoke sensor"), text(R.id.tv_result));
        // Id 2 is the one the first added node, Smoke sensor, held, so the replacement is expected
        // to take over the failed node's id rather than get a new one.
        assertEquals(top().getString(R.string.node_id_detail, 2), text(R.id.tv_reason));
        backTo(NetworkManagementActivity.class);

        tap(R.id.ll_remove_failed_node);
        step();
        assertTrue(TestHost.idleUntil(5000, () -> row("Lamp") >= 0));
        tapRow("Lamp");
        assertTrue(step() instanceof ZWOtherCommandActivity);
        assertTrue(TestHost.idleUntil(5000, () -> text(R.id.tv_result).equals(top().getString(R.string.success_status))));
        // The dialog captured here lets names() tell the refresh started by Continue apart from
        // any earlier dialog that is already dismissed.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(R.id.btn_continue);
        step();
        // Lamp is gone and the Smoke sensor entry now carries the replacement's name, so exactly
        // one row remains.
        assertEquals("New smoke sensor", names(before));

        backTo(NetworkManagementActivity.class);
        tap(R.id.ll_reset);
        // The confirmation dialog is polled for because it may appear only after the tap returns,
        // and getLatestAlertDialog can be null until then.
        assertTrue(TestHost.idleUntil(3000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(step() instanceof ZWOtherCommandActivity);
        assertEquals(top().getString(R.string.reset), top().getTitle().toString());
        assertTrue(TestHost.idleUntil(5000, () -> text(R.id.tv_result).equals(top().getString(R.string.success_status))));
        tap(R.id.btn_continue);
        step();
        backTo(ZWCertificationActivity.class);
        // Captured before the device list opens, so its refresh dialog is the one names() waits
        // for.
        Dialog listed = ShadowDialog.getLatestDialog();
        tap(R.id.ll_device_list);
        step();
        // An empty string means zero rows, since names() joins nothing when the list count is 0.
        assertEquals("", names(listed));
    }

    /** The names the device list shows once its refresh (begun after that dialog) is done. */
    private String names(Dialog before) {
        // Identity is compared rather than mere visibility: the captured dialog may already be
        // hidden, and only a newer dialog that has closed marks a finished refresh.
        assertTrue(TestHost.idleUntil(5000, () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing()));
        ListView list = (ListView) top().findViewById(R.id.lv_system_list);
        StringBuilder names = new StringBuilder();
        // Rows are joined with ", ", so rows A and B give "A, B" and a single row gives just its
        // name; each item must be a ZWDeviceDetail or the cast throws.
        for (int i = 0; i < list.getCount(); i++)
            names.append(i > 0 ? ", " : "").append(((ZWDeviceDetail) list.getItemAtPosition(i)).getName());
        return names.toString();
    }
}
