/*
 * Shows one gateway user or pending invitation, taken from the intent extras, and offers the
 * actions that fit it. onCreate reads the extras, or the bundle stored by onSaveInstanceState when
 * the intent has none, builds a GatewayUser, and closes the screen when there is no user or
 * gateway id. It then branches on pending status: a pending invitation gets cancel and resend,
 * while an existing user gets remove, plus role change and ownership transfer when the viewer is
 * an Owner. Each action checks connectivity, shows progress, calls GatewayUserController, then
 * hides progress and either closes the screen or shows the returned error message. The fields
 * user, gatewayMacId, invitationType and myRole are set once in onCreate and read later by the
 * click handlers.
 */
package com.garvira.beanbag.app.User.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.InvitationType;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.User.Business.GatewayUser;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;

/**
 * This Activity shows a gateway user or a pending invitation and lets the user cancel or resend the
 * invitation, remove the user, change the user's role or transfer ownership.
 *
 */
public class CancelInvitationActivity extends BaseActivity {

    //region - var

    private static final String STATE_INTENT_EXTRAS = "key_extras";
    /**
     * Stays null when no extras arrive, which makes onCreate close the screen.
     */
    private GatewayUser user;
    /**
     * Defaults to 0; any value of 0 or less after reading the extras closes the screen.
     */
    private long gatewayMacId = 0;
    /**
     * Role of the person viewing the screen; only Owner enables removal, role change and ownership
     * transfer.
     */
    private Role myRole = Role.Unknown;
    private InvitationType invitationType;
    /**
     * Kept so onSaveInstanceState can store it for recreation.
     */
    private Bundle extras;

    //endregion

    //region - UI
    private TextView btnCancel, btnResend;
    private RelativeLayout layoutTransferOwnership, rl_name;
    private RelativeLayout rl_title_hint;
    private RelativeLayout layoutRole;
    private TextView tv_user_role_title, tv_user_role_value;

    //endregion

    //region - controllers

    private GatewayUserController gatewayUserController;

    //endregion

    //region - overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_invitation);
        setupActionBar();
        gatewayUserController = new GatewayUserController(this, getCallback());
        rl_title_hint = (RelativeLayout) findViewById(R.id.rl_title_hint);
        layoutTransferOwnership = (RelativeLayout) findViewById(R.id.rl_transferOwnership);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        extras = getIntent().getExtras();
        CardView card_view_cancel = null;
        CardView card_view_resend = null;

        // Falls back to the bundle saved in onSaveInstanceState when the relaunch intent carries
        // no extras.
        if (extras == null && savedInstanceState != null) {
            extras = savedInstanceState.getBundle(STATE_INTENT_EXTRAS);
        }

        if (extras != null) {
            // Missing keys give defaults: 0 for the numbers, null for the strings.
            int id = extras.getInt("key_gateway_user_id");
            String name = extras.getString("key_gateway_user_name");
            String email = extras.getString("key_gateway_user_email");
            Role role = Role.getTypeFromValue(extras.getInt("key_gateway_user_role"));
            // The stored int is an ordinal index, so a missing key selects the first
            // InvitationType constant and a value outside the enum's range throws
            // ArrayIndexOutOfBoundsException.
            invitationType = InvitationType.values()[extras.getInt("key_gateway_user_invitation_type")];
            long invitationId = extras.getLong("key_invitation_id", 0);
            long daysLeft = extras.getLong("key_days_left", 0);

            // Both values at their default 0 select the member constructor, keyed by user id; any
            // non-zero value selects the invitation constructor. For example, invitationId 0 with
            // daysLeft 2 still takes the invitation constructor, with invitationId 0.
            if (invitationId == 0 && daysLeft == 0) {
                user = new GatewayUser(id, name, email, role, invitationType);
            } else {
                user = new GatewayUser(invitationId, name, email, role, daysLeft, invitationType);
            }

            gatewayMacId = extras.getLong("key_property_gateway_mac_id");
            myRole = Role.getTypeFromValue(extras.getInt("key_gateway_current_user_role"));
        }

        // finish() does not end onCreate, so the else branch is what keeps the view setup from
        // running with a null user.
        if (user == null || gatewayMacId <= 0) {
            finish();
        } else {

            // Set UI text

            if (user.status == GatewayUser.InvitationStatus.Pending) {
                setTitle(R.string.title_cancel_invitation);
                rl_title_hint.setVisibility(View.VISIBLE);
                findViewById(R.id.v_transfer_ownership_separator_top).setVisibility(View.GONE);
                layoutTransferOwnership.setVisibility(View.GONE);

            } else {
                setTitle(R.string.action_get_property_users);
                rl_title_hint.setVisibility(View.GONE);
                findViewById(R.id.v_transfer_ownership_separator_top).setVisibility(View.VISIBLE);
                layoutTransferOwnership.setVisibility(View.GONE);
            }

            TextView name = (TextView) findViewById(R.id.tvName);
            name.setTypeface(getBBApplication().getRobotoRegular());
            // The literal text "null" counts as no name, so the name row is hidden instead of
            // showing that text.
            if (!TextUtils.isEmpty(user.name) && !user.name.equals("null")) {
                name.setText(user.name);
                name.setVisibility(View.VISIBLE);
                rl_name.setVisibility(View.VISIBLE);
            } else {
                name.setText("");
                name.setVisibility(View.GONE);
                rl_name.setVisibility(View.GONE);
            }
            TextView email = (TextView) findViewById(R.id.tvEmail);
            email.setTypeface(getBBApplication().getRobotoRegular());
            email.setText(user.email);
            layoutRole = (RelativeLayout) findViewById(R.id.layoutRole);
            tv_user_role_title = (TextView) findViewById(R.id.tv_user_role_title);
            tv_user_role_title.setTypeface(getBBApplication().getRobotoRegular());
            tv_user_role_value = (TextView) findViewById(R.id.tv_user_role_value);
            tv_user_role_value.setTypeface(getBBApplication().getRobotoRegular());
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setTypeface(getBBApplication().getRobotoMedium());
            TextView tvHint = (TextView) findViewById(R.id.tvHint);
            tvHint.setTypeface(getBBApplication().getRobotoRegular());

            card_view_cancel = (CardView) findViewById(R.id.card_view_cancel);
            btnCancel = (TextView) findViewById(R.id.btnCancelInvitation);
            btnCancel.setTypeface(getBBApplication().getRobotoBold());

            card_view_resend = (CardView) findViewById(R.id.card_view_resend);
            btnResend = (TextView) findViewById(R.id.btnResendInvitation);
            btnResend.setTypeface(getBBApplication().getRobotoBold());

            // Existing-user mode: no resend button, and the cancel button becomes a remove-user
            // action.
            if (user.status != GatewayUser.InvitationStatus.Pending) {
                tvTitle.setVisibility(View.GONE);
                tvTitle.setText("");
                tvHint.setVisibility(View.GONE);
                tvHint.setText("");
                card_view_resend.setVisibility(View.GONE);
                btnCancel.setText(R.string.action_remove_user_caps);
                card_view_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeUser();
                    }
                });
                tv_user_role_title.setText(R.string.prompt_role);
                tv_user_role_value.setText(user.role.toString());
                // Only an Owner viewer gets a clickable role row, the transfer row and an enabled
                // remove button; other viewers see a disabled button.
                if (myRole == Role.Owner) {
                    layoutRole.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeRole();
                        }
                    });
                    layoutTransferOwnership.setVisibility(View.VISIBLE);
                    layoutTransferOwnership.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the user's details and gateway id to TransferOwnership and
                            // closes this screen, so returning does not land here again.
                            Intent transfer = new Intent(CancelInvitationActivity.this, TransferOwnership
                                    .class);
                            transfer.putExtra("key_gateway_user_name", user.name);
                            transfer.putExtra("key_gateway_user_email", user.email);
                            transfer.putExtra("key_gateway_user_id", user.userId);
                            transfer.putExtra("key_gateway_user_role", user.role.ordinal());
                            transfer.putExtra("key_property_gateway_mac_id", gatewayMacId);
                            startActivity(transfer);
                            finish();
                        }
                    });
                    enableButton(btnCancel);
                } else {
                    layoutRole.setOnClickListener(null);
                    layoutTransferOwnership.setVisibility(View.GONE);
                    disableButton(btnCancel);
                }
            } else {
                // Pending-invitation mode: the hint explains the cancellation, and both cancel and
                // resend are offered.
                tvTitle.setVisibility(View.GONE);
                tvTitle.setText("");
                tvHint.setVisibility(View.VISIBLE);
                // Ownership-change invitations get their own title and hint text; every other type
                // uses the generic cancel hint.
                if (invitationType == InvitationType.ChangeOwnership) {
                    setTitle(R.string.title_transfer_ownership);
                    tvHint.setText(getString(R.string.cancel_invitation_change_owner, getString(R.string
                            .within_days, 3)));
                } else {
                    tvHint.setText(getString(R.string.hint_cancel_invitation, getString(R.string.within_days,
                            3)));
                }
                btnCancel.setText(R.string.action_cancel_invitation_caps);
                card_view_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelInvitation();
                    }
                });
                card_view_resend.setVisibility(View.VISIBLE);
                card_view_resend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resendInvitation();
                    }
                });
                // Here the role name goes into the title label with an empty value, and the row is
                // not clickable.
                tv_user_role_title.setText(user.role.toString());
                tv_user_role_value.setText("");
                layoutRole.setOnClickListener(null);
                layoutTransferOwnership.setVisibility(View.GONE);
            }
            hideSoftKeypad();
        }
    }

    @Override
    public void setThemeColor() {
        super.setThemeColor();
        // The buttons are null until onCreate reaches its view lookups, and stay null when it
        // finishes early, hence the checks. A disabled cancel button keeps its background
        // untouched here.
        if (btnCancel != null && btnCancel.isEnabled()) {
            btnCancel.setBackgroundColor(getThemeColor().getColor());
        }
        if (btnResend != null) {
            btnResend.setBackgroundColor(getThemeColor().getColor());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored before calling super so onCreate can rebuild the screen from the same extras.
        outState.putBundle(STATE_INTENT_EXTRAS, extras);
    /*
     * WARNING: The super method uses the bundle that stores the instance
	 * variables of the fragments and activities contained in this activity.
	 */
        super.onSaveInstanceState(outState);
    }

    //endregion

    //region - cancel invite

    private void cancelInvitation() {
        // The network call only runs when the user confirms with the positive button.
        showAlert(R.string.action_cancel_invitation, R.string.confirm_cancel_invitation, R.string.action_yes, R
                .string.action_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Connectivity is checked after confirmation, so an offline tap shows a message
                // and makes no request.
                if (!StringUtility.isConnectingToInternet(CancelInvitationActivity.this)) {
                    showMessage(R.string.ERROR_NO_INTERNET);
                } else {
                    showProgress();
                    // Cancellation is keyed by invitationId, which is set only when the invitation
                    // constructor was chosen in onCreate.
                    gatewayUserController.cancelInvitation(user.invitationId, new IActionCallback() {

                        @Override
                        public void onSuccess(Object result) {
                            hideProgress();
                            finish();
                        }

                        @Override
                        public void onFailure(final int errorCode, String errorMessage) {
                            hideProgress();
                            // Error code 856 shows no alert. Any other code shows the server
                            // message, and after code 931 dismissing the alert also closes the
                            // screen; other failures leave it open.
                            if (errorCode != 856) {
                                showInfoAlert(errorMessage, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (errorCode == 931) {
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }, null, 0, true);
    }

    //endregion    ------------------------------

    //region - resend

    private void resendInvitation() {
        // Resending has no confirmation step, unlike cancel and remove.
        if (!StringUtility.isConnectingToInternet(this)) {
            showMessage(R.string.ERROR_NO_INTERNET);
        } else {
            showProgress();
            // Sends the invitation type, id, email, gateway id and role, so the controller has
            // what it needs to reissue the invitation; success closes the screen.
            gatewayUserController.resendInvitation(invitationType, user.invitationId, user.email,
                    gatewayMacId, user.role, new IActionCallback() {

                        @Override
                        public void onSuccess(Object result) {
                            hideProgress();
                            finish();
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            hideProgress();
                            // Same handling as the other actions: 856 shows no alert, and other
                            // failures show the message and keep the screen open.
                            if (errorCode != 856) {
                                showInfoAlert(errorMessage, null);
                            }
                        }
                    });
        }
    }

    //endregion    --------------

    //region - change role

    private void changeRole() {
        // Only Guest and User are offered. Role.valueOf below needs each toString result to equal
        // its enum constant name, or it throws IllegalArgumentException.
        final String[] roles = {Role.Guest.toString(), Role.User.toString()};
        showAlertForItemSelection(R.string.action_select_role, roles, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {

                if (!StringUtility.isConnectingToInternet(CancelInvitationActivity.this)) {
                    showMessage(R.string.ERROR_NO_INTERNET);
                } else {
                    showProgress();
                    gatewayUserController.setUserRole(user.userId, gatewayMacId, Role.valueOf
                            (roles[which]), new IActionCallback() {

                        @Override
                        public void onSuccess(Object result) {
                            hideProgress();
                            // On success only the displayed label changes and the screen stays
                            // open for further actions.
                            tv_user_role_value.setText(roles[which]);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            hideProgress();
                            if (errorCode != 856) {
                                showInfoAlert(errorMessage, null);
                            }
                        }
                    });
                }
            }
        });
    }

    //endregion -------------------------

    //region - remove

    private void removeUser() {
        // Fallback wording for the dialog when the user has no usable name, using the same "null"
        // rule as onCreate.
        String removeUser = "this user";
        if (!TextUtils.isEmpty(user.name) && !user.name.equals("null")) {
            removeUser = user.name;
        }
        showAlert(getString(R.string.action_remove_user), getString(R.string.confirm_remove_user,
                removeUser), getString(R.string.action_yes), getString(R.string.action_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!StringUtility.isConnectingToInternet(CancelInvitationActivity.this)) {
                            showMessage(R.string.ERROR_NO_INTERNET);
                        } else {
                            showProgress();
                            // Removal is keyed by userId and the gateway id, not by invitationId;
                            // success closes the screen.
                            gatewayUserController.removeUser(user.userId, gatewayMacId, new
                                    IActionCallback() {

                                        @Override
                                        public void onSuccess(Object result) {
                                            hideProgress();
                                            finish();
                                        }

                                        @Override
                                        public void onFailure(int errorCode, String errorMessage) {
                                            hideProgress();
                                            if (errorCode != 856) {
                                                showInfoAlert(errorMessage, null);
                                            }
                                        }
                                    });
                        }
                    }
                }, null, null, true);
    }

    //endregion
}
