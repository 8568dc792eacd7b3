/*
 * Lists the signed-in user's gateways together with pending invitations received from other users,
 * and routes a tap on a row to the invitation screen, straight to the dashboard, or to a details
 * screen. On every resume the adapter is cleared and refilled: first from the gateways stored
 * locally, then from the server's invitation list, which is appended after a separator row when
 * rows already exist. A session-refresh callback built in onCreate is registered in onPostResume
 * and removed in onPause, so a refreshed session reloads both parts of the list only while the
 * screen is in the foreground. A change-ownership invitation replaces any existing row for the
 * same gateway.
 */
package com.garvira.beanbag.app.Core.View;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Adapter.MyPropetiesAdapter;
import com.garvira.beanbag.app.Core.Business.InvitationType;
import com.garvira.beanbag.app.Core.Business.Property;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.GatewayMst;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.User.Business.GatewayUser;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;
import com.garvira.beanbag.app.User.Model.MyGateway;
import com.garvira.beanbag.app.User.View.ActOnInvitationActivity;
import com.garvira.beanbag.app.User.ViewModel.PendingInvitationDTO;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyPropertiesActivity extends BaseActivity {
    private static final String LOG_TAG = MyPropertiesActivity.class.getSimpleName();

    /**
     * Holds gateway rows, invitation rows and the separator in one list; created in onCreate and
     * cleared and refilled on each resume.
     */
    private MyPropetiesAdapter myPropetiesAdapter;
    /**
     * Signed-in user id from the session; zero or less makes onCreate redirect to MainActivity,
     * otherwise it is compared with each invitation's inviter to add the "you" prefix.
     */
    private int myUserId = 0;
    /**
     * Stays null when onCreate returns early for a missing user, so onPostResume and onPause then
     * skip registering and removing it.
     */
    private ISessionRefreshCallback sessionRefreshCallback = null;
    /**
     * True only when the launching intent carries fromMoreSection; it changes the title and stops
     * installers from jumping straight to the dashboard.
     */
    private boolean fromMoreSection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_properties);
        setupActionBar();

        myUserId = SessionInfo.getUserId();
        if (myUserId <= 0) {
            // Should not come here, but as a backup, start main activity.
            Intent authIntent = new Intent(this, MainActivity.class);
            // The three flags clear the current task so MainActivity starts alone and Back cannot
            // return to this screen.
            authIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(authIntent);
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra, like an intent with no extras at all, leaves this false.
            fromMoreSection = extras.getBoolean("fromMoreSection", false);
            if (fromMoreSection) {
                setTitle(R.string.my_properties_caption);
            }
        }

        // The list starts empty; rows are added only by onPostResume and the session-refresh
        // callback.
        ArrayList<Property> myPropertyList = new ArrayList<>();
        ListView lvSystemList = (ListView) findViewById(R.id.lv_system_list);
        myPropetiesAdapter = new MyPropetiesAdapter(this, myPropertyList);
        lvSystemList.setAdapter(myPropetiesAdapter);
        lvSystemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Property property = (Property) parent.getItemAtPosition(position);
                // The separator row (mac Long.MIN_VALUE) opens nothing.
                if (property.gatewayMacId == Long.MIN_VALUE) {
                    return;
                }
                // Decision order matters: a pending invitation always opens the invitation screen,
                // even for an installer, before the installer shortcut is considered.
                if (property.status == GatewayUser.InvitationStatus.Pending) {
                    showInvitationDetails(property);
                } else if (SessionInfo.isInstaller() && ! fromMoreSection) {
                    // Installers can directly access installations assigned to
                    // them, if they have not been accessed from more section
                    goToDashbaord(property);
                } else {
                    // Show properties information and let user decide
                    showPropertyDetails(property);
                }
            }
        });

        TextView emptyText = (TextView) findViewById(R.id.empty);
        emptyText.setText(R.string.no_data_for_list_view);
        emptyText.setTypeface(getBBApplication().getRobotoRegular());
        // The empty view is shown only while the adapter has no rows, for example before any
        // gateway is stored and before invitations arrive.
        lvSystemList.setEmptyView(emptyText);

        sessionRefreshCallback = new ISessionRefreshCallback() {
            @Override
            public void onSessionRefreshed() {
                // The reload touches the adapter and the progress UI, so it is posted with
                // runOnUiThread, which runs it immediately when already on the UI thread.
                MyPropertiesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BBLogger.debug(LOG_TAG, "Refreshing list due to sessionRefreshCallback");
                        // Each loader clears only its own kind of row first, so calling both
                        // reloads gateways and invitations without duplicating either.
                        getMyGateways();
                        getInvitationsReceived();
                    }
                });
            }
        };

        hideSoftKeypad();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Remote connection is re-allowed on every resume, before the list is reloaded.
        BBApplication.get().setRemoteConnectionAllowed(true);
        if (sessionRefreshCallback != null) {
            BBLogger.debug(LOG_TAG, "Adding sessionRefreshCallback");
            // Registered here and removed in onPause, so the callback sits in
            // sessionRefreshCallbackList only while the screen is active.
            sessionRefreshCallbackList.add(sessionRefreshCallback);
        }

        // Removes every row, invitations and separator included, so nothing from before the pause
        // survives the reload.
        myPropetiesAdapter.clearAll();

        // load from local DB
        getMyGateways();

        // load from server
        getInvitationsReceived();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sessionRefreshCallback != null) {
            BBLogger.debug(LOG_TAG, "Removing sessionRefreshCallback");
            sessionRefreshCallbackList.remove(sessionRefreshCallback);
        }
    }

    /**
     Read all locally stored gateways
     Add them to list
     */
    private void getMyGateways() {
        myPropetiesAdapter.clearAllAccessibleProperties();

        // A null result is treated the same as no stored gateways.
        List<MyGateway> myGateways = MyGateway.getAll();

        if (myGateways != null) {
            for (MyGateway gateway : myGateways) {
                // Each stored gateway becomes a row built from its mac id, system name and its
                // role value mapped through Role.getTypeFromValue.
                Property property = new Property(gateway.gatewayMacId, gateway.systemName, Role.getTypeFromValue(gateway.myRole));
                myPropetiesAdapter.addItem(property);
            }
        }
    }

    private void showInvitationDetails(Property property) {
        // Role and invitation type travel as enum ordinals, so the receiving activity must read
        // them back against the same enum order.
        Intent intent = new Intent(this, ActOnInvitationActivity.class)
                .putExtra("key_property_gateway_mac_id", property.gatewayMacId)
                .putExtra("key_property_name", property.name)
                .putExtra("key_invitation_id", property.invitationId)
                .putExtra("key_days_left", property.daysLeft)
                .putExtra("key_invited_by", property.invitedBy)
                .putExtra("key_gateway_user_role", property.role.ordinal())
                .putExtra("key_gateway_user_invitation_type", property.invitationType.ordinal());
        startActivity(intent);
    }

    /**
     Show property details
     */
    private void showPropertyDetails(Property property) {
        Intent intent = new Intent(this, PropertyDetailActivity.class);
        intent.putExtra("key_property_name", property.name);
        intent.putExtra("key_property_address", property.address);
        // The role is again passed as an ordinal, under a different key than the one used for
        // invitations.
        intent.putExtra("key_gateway_current_user_role", property.role.ordinal());
        intent.putExtra("key_property_gateway_mac_id", property.gatewayMacId);
        startActivity(intent);
    }

    /**
     Go to dashboard for the gateway
     */
    private void goToDashbaord(Property property) {
        BBLogger.debug(LOG_TAG, "Setting gw mac id to " + property.gatewayMacId);

        ApplicationContext app = BBApplication.get();
        // The chosen gateway becomes the current one; serial number and access pin are blanked so
        // values from a previously selected gateway are not carried over.
        app.setGatewayMacId(property.gatewayMacId);
        app.setGatewaySerialNumber("");
        app.setGatewayAccessPin("");

        // reset the cached settings for the new gateway
        GatewayMst.setGatewayMst(null);

        Intent intent = new Intent(this, DashboardActivity.class);
        // The dashboard becomes the root of a fresh task and finish() drops this screen, so Back
        // does not return to the list.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     Get the invitations received by me from other users
     */
    private void getInvitationsReceived() {
        // The progress indicator is hidden in both onSuccess and onFailure.
        showProgress();

        new GatewayUserController(this, getCallback()).getInvitationsReceived(new IActionCallback() {
            @Override
            public void onSuccess(Object object) {
                // clear previous list
                myPropetiesAdapter.clearAllInvitations();

                // The result is cast without checking to a list of PendingInvitationDTO; a null or
                // empty list leaves only the cleared state, and pendingInvitationCount is then
                // left unchanged.
                List<PendingInvitationDTO> invitations = (List<PendingInvitationDTO>) object;
                if (invitations != null && invitations.size() > 0) {
                    BBApplication.pendingInvitationCount = invitations.size();
                    // The separator is added only when rows are already present, so invitations
                    // with no rows above them get no separator.
                    if (myPropetiesAdapter.getCount() > 0) {
                        // this is to keep one separator
                        Property property = new Property(Long.MIN_VALUE, "", "", Role.Unknown, Integer.MIN_VALUE, GatewayUser.InvitationStatus.Pending, 0, "", InvitationType.None);
                        // The separator uses Long.MIN_VALUE as its mac id, the value the click
                        // listener ignores, and Integer.MIN_VALUE as its invitation id.
                        myPropetiesAdapter.addItem(property);
                    }

                    for (PendingInvitationDTO invitation : invitations) {
                        // check if this invitation is for change ownership
                        // if yes, check if there is already an entry for the same gw
                        // if yes, remove the old one
                        InvitationType invitationType = InvitationType.values()[invitation.getInvitationType()];
                        if (invitationType == InvitationType.ChangeOwnership) {
                            // The lookup by mac id covers every current row, including the gateway
                            // rows loaded earlier and invitation rows already added in this loop.
                            Property existingProperty = myPropetiesAdapter.findItem(invitation.getGatewayMacId());
                            if (existingProperty != null) {
                                myPropetiesAdapter.removeItem(existingProperty);
                            }
                        }

                        String prefix = "";
                        if (invitation.getInvitedByUserId() == myUserId) {
                            prefix = getString(R.string.you);
                        }

                        // TextUtils.isEmpty treats null as empty, so the inviter's email is shown
                        // whenever the name is null or blank, with the same "you" prefix.
                        String invitedBy = TextUtils.isEmpty(invitation.getInvitedByName()) ? (prefix + invitation.getInvitedByUserEmailId()) : (prefix + invitation.getInvitedByName());

                        BBLogger.debug(LOG_TAG, "Invitation details (name, expiry time, current time) - "
                                + invitation.getHomeName()
                                + ", " + invitation.getInvitationExpiryTime()
                                + ", " + StringUtility.calculateEpoch());

                        // Days left come from the expiry minus the current epoch, both in seconds;
                        // DAYS.convert truncates toward zero, so 190000 s gives 2, 86399 s gives
                        // 0, and -90000 s after expiry gives -1.
                        Property property = new Property(invitation.getGatewayMacId(),
                                invitation.getHomeName(),
                                invitation.getFullAddress(),
                                Role.getTypeFromValue(invitation.getUserRole()),
                                invitation.getInvitationId(),
                                GatewayUser.InvitationStatus.Pending,
                                TimeUnit.DAYS.convert(invitation.getInvitationExpiryTime() - StringUtility.calculateEpoch(), TimeUnit.SECONDS),
                                invitedBy, invitationType);
                        myPropetiesAdapter.addItem(property);
                    }
                }

                hideProgress();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // On failure invitation rows are dropped and the gateway rows stay.
                myPropetiesAdapter.clearAllInvitations();
                hideProgress();
            }
        });
    }
}
