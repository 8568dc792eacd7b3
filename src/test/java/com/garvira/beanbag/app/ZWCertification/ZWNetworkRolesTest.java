/*
 * Checks which rows the network management screen shows as the gateway's role changes through
 * learn mode, then runs Send node info. Visibility is read as a ten-character string of 1s and 0s
 * in a fixed row order. learnMode runs one learn flow and returns to the menu, and the test then
 * polls until the string matches the pattern for the new role. rows() doubles as the assertion
 * message, so a timeout reports the pattern actually seen.
 */
package com.garvira.beanbag.app.ZWCertification;

import android.view.View;

import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.ZWCertification.View.NetworkManagementActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Z-Wave network management: the rows each gateway role shows, learn mode and Send node info. */
public class ZWNetworkRolesTest extends ZWCertificationScreens {

    /** Rows shown per role (NetworkManagementActivity), as the gateway's role follows learn mode. */
    @Test
    public void networkManagementRowsFollowTheRole() throws Exception {
        certification();
        tap(R.id.ll_network_management);
        step();
        // add, learn classic, send node info, replace failed, remove failed, reset, remove, authentication, NWI, NWE
        assertTrue(TestHost.idleUntil(5000, () -> rows().equals("1111111110")));
        learnMode(R.id.ll_start_learn_mode_nwi, R.string.start_learn_mode_nwi);
        assertTrue(rows(), TestHost.idleUntil(5000, () -> rows().equals("1111111001")));
        learnMode(R.id.ll_start_learn_mode, R.string.start_learn_mode_classic);
        // After classic learn mode only learn classic, send node info, reset and NWE stay visible:
        // positions 2, 3, 6 and 10 are 1.
        assertTrue(rows(), TestHost.idleUntil(5000, () -> rows().equals("0110010001")));
        learnMode(R.id.ll_start_learn_mode_nwe, R.string.start_learn_mode_nwe);
        // Learning via NWE brings back the starting pattern.
        assertTrue(rows(), TestHost.idleUntil(5000, () -> rows().equals("1111111110")));

        tap(R.id.ll_send_node_info);
        step();
        assertEquals(top().getString(R.string.send_node_info), top().getTitle().toString());
        assertTrue(TestHost.idleUntil(5000, () -> text(R.id.tv_result).equals(top().getString(R.string.success_status))));
    }

    private void learnMode(int row, int title) throws Exception {
        tap(row);
        step();
        assertEquals(top().getString(title), top().getTitle().toString());
        // The first Continue starts learn mode; the second, tapped only after the completion
        // reason is shown, leaves the screen.
        tap(R.id.btn_continue);
        assertTrue(TestHost.idleUntil(5000, () -> text(R.id.tv_reason).equals(top().getString(R.string.learn_mode_completed_with_security))));
        tap(R.id.btn_continue);
        assertTrue(step() instanceof NetworkManagementActivity);
    }

    private String rows() {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.ll_add_node, R.id.ll_start_learn_mode, R.id.ll_send_node_info, R.id.ll_replace_failed_node,
                R.id.ll_remove_failed_node, R.id.ll_reset, R.id.ll_remove_node, R.id.ll_device_authentication,
                R.id.ll_start_learn_mode_nwi, R.id.ll_start_learn_mode_nwe})
            shown.append(top().findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        return shown.toString();
    }
}
