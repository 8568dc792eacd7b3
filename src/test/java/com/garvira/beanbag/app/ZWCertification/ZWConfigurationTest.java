/*
 * Includes a thermostat without security, sets an association and a multi-channel association on
 * it, and reads each back from the node. It then removes the node and checks that the device list
 * no longer shows it. certification() has to reach the hub first. backTo returns to the hub or the
 * configuration screen between sections, because every navigation below starts from one of them.
 * readGroup expects the association or multi-channel screen to be open and returns there after
 * reading.
 */
package com.garvira.beanbag.app.ZWCertification;

import android.app.Dialog;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.ZWCertification.View.ZWAssociationSuccessActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWConfigurationActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWMultiSetActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWSetActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWSucessActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.ZWaveCertificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Z-Wave configuration (association, multi-channel association) and Remove node, from the start. */
public class ZWConfigurationTest extends ZWCertificationScreens {

    /**
     * Configuration of an included thermostat: an association and a multi-channel association set
     * through the screens are read back from the node (19_8); then Remove node takes it out of the
     * network and the device list.
     */
    @Test
    public void configurationReadsBackWhatWasSetAndRemovedNodeLeavesTheList() throws Exception {
        ZWaveCertificationService gateway = certification();
        // The node is queued in inclusion mode before Add node is tapped, so the gateway has
        // something to include once inclusion starts. The arguments are the same ones addNode
        // uses.
        gateway.nodeInInclusionMode("Thermostat", 1, new int[0], "", false);
        tap(R.id.ll_network_management);
        step();
        tap(R.id.ll_add_node);
        step();
        tap(R.id.btn_continue);
        assertTrue(step() instanceof ZWSucessActivity);
        assertEquals(top().getString(R.string.device_added_wo_security, "Thermostat"), text(R.id.tv_result));
        backTo(ZWCertificationActivity.class);
        tap(R.id.ll_device_list);
        step();
        // The list fills asynchronously, so the test waits for the row before tapping it.
        assertTrue(TestHost.idleUntil(5000, () -> row("Thermostat") >= 0));
        tapRow("Thermostat");
        step();
        tap(R.id.tv_configure);
        assertTrue(step() instanceof ZWConfigurationActivity);

        tapRow("Association");
        step();
        tapRow("Set");
        assertTrue(step() instanceof ZWSetActivity);
        type(R.id.et_group_identifier, "1");
        // 256 is refused with the zw_node_identifier alert and the screen stays put; 1 is then
        // accepted.
        type(R.id.et_node_identifier, "256");
        tap(R.id.card_view_continue);
        assertEquals(top().getString(R.string.zw_node_identifier), alertMessage());
        type(R.id.et_node_identifier, "1");
        tap(R.id.card_view_continue);
        assertTrue(step() instanceof ZWAssociationSuccessActivity);
        tap(R.id.card_view_continue);
        step();
        assertEquals("Group 1: nodes 1", readGroup("1"));
        backTo(ZWConfigurationActivity.class);

        tapRow("Multi channel association");
        step();
        tapRow("Set");
        assertTrue(step() instanceof ZWMultiSetActivity);
        type(R.id.et_group_identifier, "2");
        type(R.id.et_node_identifier, "5");
        // The multi-channel fields only appear after this tap, which is why the test waits for
        // them to be shown.
        tap(R.id.ll_add_vg);
        waitShown(R.id.et_multi_node_id);
        type(R.id.et_multi_node_id, "7");
        type(R.id.et_end_point, "3");
        tap(R.id.card_view_continue);
        assertTrue(step() instanceof ZWAssociationSuccessActivity);
        tap(R.id.card_view_continue);
        step();
        // Typing 5 gives the plain node; typing node 7 with end point 3 reads back as "7.3".
        assertEquals("Group 2: nodes 5; end points 7.3", readGroup("2"));

        // Remove node: the gateway excludes the thermostat, which is gone from the list.
        backTo(ZWCertificationActivity.class);
        tap(R.id.ll_network_management);
        step();
        tap(R.id.ll_remove_node);
        step();
        tap(R.id.btn_continue);
        // Exclusion finishes asynchronously, so the test waits for the success text.
        assertTrue(TestHost.idleUntil(5000, () -> text(R.id.tv_result).equals(top().getString(R.string.remove_device_success))));
        backTo(ZWCertificationActivity.class);
        // The dialog showing now is kept so that the next wait can tell it apart from the one the
        // list opens while it loads.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(R.id.ll_device_list);
        step();
        // The wait needs a new dialog that has already closed, meaning the list has loaded.
        // Without it, the -1 check could pass only because the list was still empty.
        assertTrue(TestHost.idleUntil(5000, () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(-1, row("Thermostat"));
    }

    /** Reads the open group back (Get on ZWGetSetActivity) and returns the node's report. */
    private String readGroup(String groupId) throws Exception {
        // Get opens ZWGetSetActivity for the group typed next.
        tapRow("Get");
        step();
        type(R.id.et_group_identifier, groupId);
        tap(R.id.card_view_continue);
        assertTrue(step() instanceof ZWAssociationSuccessActivity);
        waitShown(R.id.tv_status);
        // Read before Continue, which leaves the success screen.
        String report = text(R.id.tv_status);
        tap(R.id.card_view_continue);
        // Leaves the caller back on the association or multi-channel screen.
        step();
        return report;
    }
}
