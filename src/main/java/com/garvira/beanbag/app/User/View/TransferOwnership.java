/*
 * Collects a user's consent to hand a gateway over to another user and sends the confirmed choice
 * on to password verification. onCreate reads the target user's id, name, email and role and the
 * gateway MAC id from the launch extras, falling back to saved state, and shows a consent message
 * naming that user. The done button opens a confirmation dialog; OK forwards the data to
 * PasswordVerificationActivity and closes this screen. The home button and the back key both leave
 * for CancelInvitationActivity with the same user data, then close this screen.
 */
package com.garvira.beanbag.app.User.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.InvitationType;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.View.BaseActivity;

public class TransferOwnership extends BaseActivity {
    /**
     * Key under which onCreate looks in the saved-state bundle for the extras; that bundle is used
     * only when the intent carries no extras.
     */
    private static final String STATE_INTENT_EXTRAS = "key_extras";
    private long gatewayMacId = 0;
    private TextView tv_transfer_ownership_done;
    private TextView tv_transfer_ownership_msg;
    /**
     * These user fields keep their defaults until onCreate copies them from the extras; the
     * confirm, home and back paths forward them as they are.
     */
    int userId = 0;
    Role userRole = Role.Unknown;
    String userName = "";
    String userEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_ownership);
        setupActionBar();
        tv_transfer_ownership_msg = (TextView) findViewById(R.id.tv_transfer_ownership_msg);
        tv_transfer_ownership_msg.setTypeface(getBBApplication().getRobotoMedium());
        tv_transfer_ownership_done = (TextView) findViewById(R.id.tv_transfer_ownership_done);
        tv_transfer_ownership_done.setTypeface(getBBApplication().getRobotoBold());

        tv_transfer_ownership_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferOwnership();
            }
        });

        ((TextView) findViewById(R.id.tv_connected_successfully_desc)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_transfer_ownership_detail_msg)).setTypeface(getBBApplication().getRobotoRegular());

        // Launch extras win; the saved-state bundle is consulted only when the intent has no
        // extras at all.
        Bundle statuses            = getIntent().getExtras();
        if (statuses == null) {
            if (savedInstanceState != null) {
                statuses = savedInstanceState.getBundle(STATE_INTENT_EXTRAS);
            }
        }
        // With no bundle from either source, every field keeps its default and the consent message
        // keeps its layout text.
        if (statuses != null) {
            // Bundle getters return 0 for absent int and long keys and null for absent strings, so
            // a missing name becomes null; TextUtils.isEmpty treats null like empty.
            userId                 = statuses.getInt("key_gateway_user_id");
            userName               = statuses.getString("key_gateway_user_name");
            userEmail              = statuses.getString("key_gateway_user_email");
            userRole               = Role.getTypeFromValue(statuses.getInt("key_gateway_user_role"));
            gatewayMacId           = statuses.getLong("key_property_gateway_mac_id");
            // The consent text names the user by name, or by email when the name is null or empty.
            tv_transfer_ownership_msg.setText(String.format(getString(R.string.transfer_ownership_consent), TextUtils.isEmpty(userName) ? userEmail : userName));
        }
    }

    @Override
    public void setThemeColor() {
        super.setThemeColor();
        // The null check lets this run before onCreate has bound the button.
        if (tv_transfer_ownership_done != null)
            tv_transfer_ownership_done.setBackgroundColor(getThemeColor().getColor());
    }

    /**
     * Nothing is sent until the user confirms; cancel only dismisses the dialog and leaves the
     * consent screen open, and setCancelable(true) lets back or an outside tap do the same.
     */
    private void transferOwnership() {

        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(R.string.delete_personal_data);
        checkBox.setChecked(true);

        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.transfer_ownership_title))
                .setMessage(R.string.hint_transfer_ownership)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent transferOwnershipIntent = new Intent(TransferOwnership.this, PasswordVerificationActivity.class);
                        transferOwnershipIntent.putExtra("userSelection", "key_ownership_transfer");
                        transferOwnershipIntent.putExtra("key_gateway_user_id", userId);
                        // Despite its key, this extra carries the display name when one is set and
                        // the email only as the fallback.
                        transferOwnershipIntent.putExtra("key_gateway_user_email", (TextUtils.isEmpty(userName)) ? userEmail : userName);
                        transferOwnershipIntent.putExtra("key_property_gateway_mac_id", gatewayMacId);
                        startActivity(transferOwnershipIntent);
                        // Closing here keeps this screen off the back stack, so leaving password
                        // verification does not return to it.
                        finish();
                    }
                })
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The current user is passed as Owner with invitation id 0, days left 0 and no
            // invitation type, whatever the stored role of the target user.
            startActivity(new Intent(this, CancelInvitationActivity.class)
                    .putExtra("key_gateway_current_user_role", Role.Owner.getValue())
                    .putExtra("key_gateway_user_id", userId)
                    .putExtra("key_gateway_user_name", userName)
                    .putExtra("key_gateway_user_email", userEmail)
                    .putExtra("key_gateway_user_role", userRole.ordinal())
                    .putExtra("key_property_gateway_mac_id", gatewayMacId)
                    .putExtra("key_invitation_id", 0)
                    .putExtra("key_gateway_user_invitation_type", InvitationType.None.getValue())
                    .putExtra("key_days_left", 0));
            finish();
        }
        // Returns true for every item, so no menu selection falls through to the base handler.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back sends exactly the same extras as the home button, so both exits land on the same
        // screen state.
        startActivity(new Intent(this, CancelInvitationActivity.class)
                .putExtra("key_gateway_current_user_role", Role.Owner.getValue())
                .putExtra("key_gateway_user_id", userId)
                .putExtra("key_gateway_user_name", userName)
                .putExtra("key_gateway_user_email", userEmail)
                .putExtra("key_gateway_user_role", userRole.ordinal())
                .putExtra("key_property_gateway_mac_id", gatewayMacId)
                .putExtra("key_invitation_id", 0)
                .putExtra("key_gateway_user_invitation_type", InvitationType.None.getValue()).
                        putExtra("key_days_left", 0));
        finish();
    }
}
