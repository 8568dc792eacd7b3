/*
 * Lists the people who share a gateway and, for its owner, the invitations still pending for it.
 * onCreate reads the gateway MAC id and the caller's role from the intent extras, or from the copy
 * saved in onSaveInstanceState, and closes the screen when either is missing. A user with no
 * session id is sent back to MainActivity. Each onPostResume empties the adapter and reloads:
 * getGatewayUsers adds the members first, then, for an owner only, getInvitationsSent appends this
 * gateway's invitations after a spacer row. Owners can tap a row to open CancelInvitationActivity
 * or tap the invite bar to open InviteUserActivity.
 */
package com.garvira.beanbag.app.User.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.InvitationType;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.ISessionRefreshCallback;
import com.garvira.beanbag.app.Core.View.MainActivity;
import com.garvira.beanbag.app.User.Adapter.GatewayUserListAdapter;
import com.garvira.beanbag.app.User.Business.GatewayUser;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;
import com.garvira.beanbag.app.User.ViewModel.InvitationDTO;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;
import com.garvira.beanbag.app.User.ViewModel.UserRoleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GatewayUserListActivity extends BaseActivity {
    private final static String LOG_TAG = "GatewayUserListActivity";

    /**
     * Key under which the launch extras are kept in the saved state, so setup can still run after
     * recreation when getIntent().getExtras() is null.
     */
    private static final String STATE_INTENT_EXTRAS = "extras";

    /**
     * 0 means not supplied; onCreate finishes the activity unless this ends up positive.
     */
    private long gatewayMacId = 0;
    private int myUserId = 0;
    private Role myRole = Role.Unknown;
    private ImageView imgAdd;
    /**
     * The extras actually used for setup, kept so onSaveInstanceState can store them.
     */
    private Bundle extras;

    private GatewayUserController gatewayUserController;
    private GatewayUserListAdapter gatewayUserListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_user_list);

        setupActionBar();

        extras = getIntent().getExtras();
        // Intent extras win; the saved copy is used only when the intent carries none.
        if (extras == null && savedInstanceState != null){
            extras = savedInstanceState.getBundle(STATE_INTENT_EXTRAS);
        }

        if (extras != null) {
            gatewayMacId = extras.getLong("key_property_gateway_mac_id");
            // Role.Unknown stays in place when there are no extras, and the check below then
            // finishes the activity.
            myRole = Role.getTypeFromValue(extras.getInt("key_gateway_current_user_role"));
        }

        if (gatewayMacId > 0 && myRole != Role.Unknown) {

            myUserId = SessionInfo.getUserId();
            // A non-positive session user id sends the user back to MainActivity in a fresh task
            // that clears every activity above it. It returns before any list setup.
            if (myUserId <= 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return;
            }

            gatewayUserController = new GatewayUserController(this, getCallback());

            // Set up the user list.
            gatewayUserListAdapter = new GatewayUserListAdapter(this);
            ListView listView = (ListView) findViewById(R.id.lv_system_list);
            TextView emptyView = (TextView) findViewById(R.id.empty);
            emptyView.setText(getString(R.string.no_data_for_list_view));
            emptyView.setTypeface(getBBApplication().getRobotoRegular());
            listView.setEmptyView(emptyView);
            listView.setAdapter(gatewayUserListAdapter);
            ((TextView) findViewById(R.id.txtInvite)).setTypeface(getBBApplication().getRobotoRegular());

            LinearLayout llInvite = (LinearLayout) findViewById(R.id.ll_invite);

            // Only an owner gets clickable rows and the invite bar; other roles see a read-only
            // list with the bar hidden.
            if (myRole == Role.Owner) {
                listView.setClickable(true);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        GatewayUser item = (GatewayUser) adapterView.getItemAtPosition(position);

                        Intent cancelInvitationIntent = new Intent(GatewayUserListActivity.this, CancelInvitationActivity.class);
                        // Enums travel as ordinals, so the receiving screen must map them back
                        // using the same declaration order.
                        cancelInvitationIntent.putExtra("key_gateway_current_user_role", myRole.ordinal());
                        cancelInvitationIntent.putExtra("key_gateway_user_id", item.userId);
                        cancelInvitationIntent.putExtra("key_gateway_user_name", item.name);
                        cancelInvitationIntent.putExtra("key_gateway_user_email", item.email);
                        cancelInvitationIntent.putExtra("key_gateway_user_role", item.role.ordinal());
                        cancelInvitationIntent.putExtra("key_property_gateway_mac_id", gatewayMacId);
                        cancelInvitationIntent.putExtra("key_invitation_id", item.invitationId);
                        cancelInvitationIntent.putExtra("key_gateway_user_invitation_type", item.invitationType.ordinal());
                        // Member rows and invitation rows both open this screen; the invitation
                        // id, type and days left are taken from the row as stored.
                        cancelInvitationIntent.putExtra("key_days_left", item.daysLeft);

                        startActivity(cancelInvitationIntent);
                    }
                });
                llInvite.setVisibility(View.VISIBLE);
                llInvite.setClickable(true);
                llInvite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent inviteUserIntent = new Intent(GatewayUserListActivity.this, InviteUserActivity.class)
                                .putExtra("key_property_gateway_mac_id", gatewayMacId)
                                .putExtra("key_gateway_current_user_role", myRole.ordinal());
                        startActivity(inviteUserIntent);
                    }
                });

            } else {
                listView.setClickable(false);
                llInvite.setVisibility(View.GONE);
            }

            // Looked up last, so setThemeColor calls made before this point find imgAdd null and
            // skip the icon.
            imgAdd = (ImageView) findViewById(R.id.imgAdd);
            hideSoftKeypad();
        } else {
            finish();
        }
    }

    @Override
    public void setThemeColor() {
        super.setThemeColor();
        // imgAdd is still null before onCreate reaches its lookup, and stays null when onCreate
        // finished early, so the icon is left alone then.
        if (imgAdd == null) {
            return;
        }
        int drawableId = -1;
        // Every case, including the default orange, assigns a drawable, so drawableId never keeps
        // its initial -1 after the switch.
        switch (getThemeColor()) {
            case Red:
                drawableId = R.drawable.add_red;
                break;
            case Mustard:
                drawableId = R.drawable.add_mustard;
                break;
            case Green:
                drawableId = R.drawable.add_green;
                break;
            case OceanGreen:
                drawableId = R.drawable.add_ocean_green;
                break;
            case SkyBlue:
                drawableId = R.drawable.add_sky_blue;
                break;
            case SteelBlue:
                drawableId = R.drawable.add_steel_blue;
                break;
            case Purple:
                drawableId = R.drawable.add_purple;
                break;
            default:
                drawableId = R.drawable.add_orange;
                break;
        }

        if (drawableId >= 0) {
            imgAdd.setVisibility(View.VISIBLE);
            imgAdd.setImageResource(drawableId);
        } else {
            imgAdd.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Cleared on every resume, so rows added or cancelled on the invite and cancel screens
        // show up without duplicating the previous load.
        gatewayUserListAdapter.clearAll();
        getGatewayUsers();
    }

    @Override
    public void onSaveInstanceState (Bundle outState){
        outState.putBundle(STATE_INTENT_EXTRAS, extras);
        super.onSaveInstanceState(outState);
    }

    private void getGatewayUsers() {
        // Check for connectivity before making a call to the API.
        if (!StringUtility.isConnectingToInternet(this)) {
            // With no connection neither list is fetched, so the adapter stays empty after the
            // clear in onPostResume.
            showMessage(R.string.ERROR_NO_INTERNET);
            return;
        }

        showProgress();

        gatewayUserController.getUserList(gatewayMacId, new IActionCallback() {
            @Override
            public void onSuccess(Object data) {
                // A null list adds no members but still continues to the progress and invitation
                // steps below.
                List<UserRoleInfo> lstUser = (List<UserRoleInfo>) data;
                if (lstUser != null) {
                    for (UserRoleInfo userRoleInfo : lstUser) {
                        com.garvira.beanbag.app.User.ViewModel.GatewayUser user = userRoleInfo.getUserInfo();
                        // The caller's own row gets the "you" string appended after a space, e.g.
                        // "Ann Lee" followed by that string. Every member row uses
                        // InvitationType.None.
                        gatewayUserListAdapter.addItem(new GatewayUser(
                                                user.getUserId(),
                                                user.getFullName() + (user.getUserId() == myUserId ? " " + getString(R.string.you) : ""),
                                                user.getUserEMailId(),
                                                Role.getTypeFromValue(userRoleInfo.getUserRole()),
                                                InvitationType.None
                                        )
                        );
                    }
                }
                hideProgress();
                // Invitations are fetched only after the members are in the adapter, so they land
                // after them and findItem can see existing member rows.
                if (myRole == Role.Owner) {
                    getInvitationsSent();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                hideProgress();
                // An owner still gets the pending invitations when the member list fails.
                if (myRole == Role.Owner) {
                    getInvitationsSent();
                }
                if (errorCode == 856) {
                    // Asked again once the base class has refreshed the session.
                    sessionRefreshCallbackList.add(new ISessionRefreshCallback() {
                        @Override
                        public void onSessionRefreshed() {
                            // The listener removes itself before retrying, so one refresh triggers
                            // at most one retry. The retry is posted to the UI thread because it
                            // touches views and the adapter.
                            sessionRefreshCallbackList.remove(this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getGatewayUsers();
                                }
                            });
                        }
                    });
                } else {
                    showInfoAlert(errorMessage, null);
                }
            }
        });
    }

    private void getInvitationsSent() {
        // Check for connectivity before making a call to the API.
        if (!StringUtility.isConnectingToInternet(this)) {
            // Returns without a message; the connectivity message is left to getGatewayUsers, the
            // only caller.
            return;
        }

        showProgress();

        gatewayUserController.getInvitationsSent(new IActionCallback() {
            @Override
            public void onSuccess(Object data) {
                // The call returns invitations for every gateway, so they are filtered below by
                // gatewayMacId.
                List<InvitationDTO> lstAllInvitations = (List<InvitationDTO>) data;

                if (lstAllInvitations == null) {
                    hideProgress();
                    return;
                }

                List<InvitationDTO> lstInvitations = new ArrayList<>();

                // Retrieve only those invitations which apply to this Gateway.
                for (InvitationDTO invitationDTO : lstAllInvitations) {
                    if (invitationDTO.getGatewayMacId() == gatewayMacId) {
                        lstInvitations.add(invitationDTO);
                    }
                }

                // Nothing is added, not even the spacer, when this gateway has no pending
                // invitations.
                if (lstInvitations.size() > 0) {

                    // Add a placeholder row between the users and the invitations.
                    if (gatewayUserListAdapter.getCount() > 0) {
                        // The spacer is added only when member rows exist, so a list of
                        // invitations alone has none. It uses the minimum int as id, empty name
                        // and email, Role.Unknown and zero days.
                        gatewayUserListAdapter.addItem(new GatewayUser(-2147483648L, "", "", Role.Unknown, 0, InvitationType.None));
                    }

                    for (InvitationDTO inv : lstInvitations) {
                        // If a user is already in the list but also has a pending invitation,
                        // the existing row is replaced by the pending invitation.
                        GatewayUser existingItem = gatewayUserListAdapter.findItem(inv.getInvitedToEmailId());
                        // The lookup is by email, so a member who also has a pending invitation
                        // appears once, as the invitation row.
                        if (existingItem != null) {
                            gatewayUserListAdapter.removeItem(existingItem);
                        }

                        BBLogger.debug(LOG_TAG, "Invitation details (name, expiry time, current time) - " + inv.getInvitedToEmailId() + ", " + inv.getInvitationExpiryTime() + ", " + StringUtility.calculateEpoch());

                        GatewayUser gwUser = new GatewayUser(inv.getInvitationId(),
                                inv.getInvitedToName(),
                                inv.getInvitedToEmailId(),
                                Role.getTypeFromValue(inv.getUserRole()),
                                TimeUnit.DAYS.convert((inv.getInvitationExpiryTime() - StringUtility.calculateEpoch()), TimeUnit.SECONDS),
                                InvitationType.values()[inv.getInvitationType()]
                        );

                        gatewayUserListAdapter.addItem(gwUser);

                    }

                }

                hideProgress();

            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // A failure leaves the member rows in place and shows no message.
                hideProgress();
            }
        });
    }
}
