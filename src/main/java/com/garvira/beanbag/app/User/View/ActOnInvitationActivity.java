/*
 * Shows one received invitation from the extras it was started with and sends the user's answer to
 * the cloud through GatewayUserController. onCreate reads the extras and picks the status text by
 * invitation type. onClick maps the tapped button and the type to an InvitationAction, except that
 * accepting a ForceOwner invitation goes through takeOver, which fetches a token instead. A
 * successful accept runs a silent login before showInvitationAccepted passes the details on, while
 * a decline only closes the screen.
 */
package com.garvira.beanbag.app.User.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.InvitationAction;
import com.garvira.beanbag.app.Core.Business.InvitationType;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.View.PrepareGatewayActivity;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;
import com.garvira.beanbag.app.User.Controller.LoginController;

/**
 * A pending invitation from My properties: accept or decline it. A request to take over
 * ownership (GrantPermission, ForceOwnerPending) is granted or declined instead. After an accept
 * the session is refreshed, which brings the new property into the local list, and
 * InvitationAcceptedActivity follows. A granted take-over (ForceOwner) is accepted with the cloud's
 * take-over token: the new owner goes on to the gateway (PrepareGatewayActivity).
 */
public class ActOnInvitationActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = ActOnInvitationActivity.class.getSimpleName();

    /**
     * Filled once in onCreate and read again by onClick and showInvitationAccepted.
     */
    private long invitationId;
    private String propertyName;
    private String invitedBy;
    private int role;
    private InvitationType invitationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_on_invitation);
        setupActionBar();

        // Role and invitation type come as enum ordinals (MyPropertiesActivity).
        Bundle extras = getIntent().getExtras();
        invitationId = extras.getLong("key_invitation_id");
        propertyName = extras.getString("key_property_name");
        invitedBy = extras.getString("key_invited_by");
        role = extras.getInt("key_gateway_user_role");
        // The extra must be a valid InvitationType ordinal; the role int is indexed into
        // Role.values() the same way when the ownership text is built.
        invitationType = InvitationType.values()[extras.getInt("key_gateway_user_invitation_type")];
        long daysLeft = extras.getLong("key_days_left");

        setTitle(propertyName);

        TextView tvDetail = (TextView) findViewById(R.id.tv_invitation_detail);
        tvDetail.setTypeface(getBBApplication().getRobotoMedium());
        switch (invitationType) {
            case ChangeOwnership:
                tvDetail.setText(getString(R.string.pending_ownership_status, Role.values()[role].toString()));
                break;
            case ForceOwner:
            case ForceOwnerPending:
                tvDetail.setText(R.string.pending_takeover_status);
                break;
            case GrantPermission:
                tvDetail.setText(R.string.pending_takeover_permission);
                break;
            default:
                // Same wording as the My properties row: 0 or fewer days left reads "today".
                if (daysLeft <= 0) {
                    tvDetail.setText(R.string.invitation_status_today);
                } else {
                    // The count shown is one more than daysLeft, so daysLeft 2 is displayed as 3.
                    tvDetail.setText(getString(R.string.invitation_status, (daysLeft + 1)));
                }
                break;
        }

        TextView tvInvitedBy = (TextView) findViewById(R.id.tv_invited_by);
        tvInvitedBy.setTypeface(getBBApplication().getRobotoRegular());
        tvInvitedBy.setText(getString(R.string.invited_by, invitedBy));

        TextView tvAccept = (TextView) findViewById(R.id.tv_accept);
        tvAccept.setTypeface(getBBApplication().getRobotoBold());
        tvAccept.setOnClickListener(this);
        TextView tvDecline = (TextView) findViewById(R.id.tv_decline);
        tvDecline.setTypeface(getBBApplication().getRobotoBold());
        tvDecline.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the accept and decline views carry this listener, so any click that is not accept
        // counts as a decline.
        final boolean accept = view.getId() == R.id.tv_accept;
        // A decline of a ForceOwner invitation is not caught here and is not a take-over type
        // below, so it is sent as a plain Reject.
        if (accept && invitationType == InvitationType.ForceOwner) {
            takeOver();
            return;
        }
        boolean ownershipTakeOver = invitationType == InvitationType.GrantPermission
                || invitationType == InvitationType.ForceOwnerPending;
        InvitationAction action;
        if (ownershipTakeOver) {
            // For example, accepting GrantPermission sends GrantOwnershipTakeOverPermission, while
            // any other type, such as ChangeOwnership, maps to Accept or Reject.
            action = accept ? InvitationAction.GrantOwnershipTakeOverPermission : InvitationAction.DeclineOwnershipTakeOverPermission;
        } else {
            action = accept ? InvitationAction.Accept : InvitationAction.Reject;
        }

        showProgress();
        new GatewayUserController(this, getCallback()).actOnInvitationReceived(invitationId, action, new IActionCallback() {
            @Override
            public void onSuccess(Object result) {
                // A decline needs no refresh, so the screen closes at once.
                if (!accept) {
                    hideProgress();
                    finish();
                    return;
                }
                // The accepted property reaches the local list only through a login response.
                LoginController.getInstance(ActOnInvitationActivity.this, getCallback()).silentLogin(new IActionCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        showInvitationAccepted();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        showInvitationAccepted();
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message) {
                hideProgress();
                // Progress is hidden on every failure and the screen stays open; only error code
                // 856 shows no alert.
                if (errorCode != 856) {
                    showInfoAlert(message, null);
                }
            }
        });
    }

    private void takeOver() {
        showProgress();
        // A missing extra gives 0, which is passed on unchanged.
        long gatewayMacId = getIntent().getLongExtra("key_property_gateway_mac_id", 0);
        new GatewayUserController(this, getCallback()).getOwnershipTakeoverToken(gatewayMacId, new IActionCallback() {
            @Override
            public void onSuccess(Object token) {
                // The token goes on as a string, and finishing here means Back from the gateway
                // screen does not return to this invitation.
                hideProgress();
                startActivity(new Intent(ActOnInvitationActivity.this, PrepareGatewayActivity.class)
                        .putExtra("key_gateway_take_ownership", token.toString()));
                finish();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                hideProgress();
                showInfoAlert(message, null);
            }
        });
    }

    private void showInvitationAccepted() {
        hideProgress();
        Intent intent = new Intent(this, InvitationAcceptedActivity.class);
        intent.putExtra("key_property_name", propertyName);
        // The role and the type go on in the same int forms they arrived in, the type again as an
        // ordinal.
        intent.putExtra("key_gateway_user_role", role);
        intent.putExtra("key_invited_by", invitedBy);
        intent.putExtra("key_gateway_user_invitation_type", invitationType.ordinal());
        startActivity(intent);
        finish();
    }
}
