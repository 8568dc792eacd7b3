/*
 * Wraps the server calls that manage who can use a gateway: listing users, sending, resending,
 * cancelling and answering invitations, changing roles, removing or leaving membership, and moving
 * ownership. Each REST method sends a GET or POST through BBApplication.dataProvider with
 * ResponseObject as the reply type. It then turns the IServiceCallback reply into a call on the
 * caller's IActionCallback, re-serialising getData() with the inherited gson to read either a
 * typed list or a ServiceObject whose result 0 means success. Transport failures forward their
 * status code with a message from getErrorMessage, and most replies that cannot be read become
 * failure 10000. Two gateway-side calls use a ServiceHeaderDTO request with an ICallback instead,
 * and getOwnerDetail caches the value it receives in shared preferences.
 */
package com.garvira.beanbag.app.User.Controller;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.connection.RestAPI.APIRequestType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.androidsdk.sdkcontroller.IServiceCallback;
import com.garvira.beanbag.app.Core.Business.HandlerIdCommsManager;
import com.garvira.beanbag.app.Core.Business.InvitationAction;
import com.garvira.beanbag.app.Core.Business.InvitationType;
import com.garvira.beanbag.app.Core.Business.Role;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.User.ViewModel.AcceptOrRejectDTO;
import com.garvira.beanbag.app.User.ViewModel.InvitationDTO;
import com.garvira.beanbag.app.User.ViewModel.InviteOwnerDTO;
import com.garvira.beanbag.app.User.ViewModel.LoginGatewayDetails;
import com.garvira.beanbag.app.User.ViewModel.PendingInvitationDTO;
import com.garvira.beanbag.app.User.ViewModel.ResendInvitationDTO;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;
import com.garvira.beanbag.app.User.ViewModel.UserGatewayDTO;
import com.garvira.beanbag.app.User.ViewModel.UserGatewayDetails;
import com.garvira.beanbag.app.User.ViewModel.UserRoleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * Handles all calls with "UserRestAPI" as the route
 */
public class GatewayUserController extends BaseController {

    /**
     * Positional placeholders: %1$s takes the gateway MAC id and %2$s the last-updated time, both
     * as decimal strings; getUserList fills them so that gateway 1234 gives
     * /UserRestAPI/GetUserList?gatewayMacId=1234&lastUpdatedDateTime=0.
     */
    private static final String GET_USERS_URI = "/UserRestAPI/GetUserList?gatewayMacId=%1$s&lastUpdatedDateTime=%2$s";
    /**
     * Routes with no placeholder go to dataProvider unchanged; any request body is passed
     * separately as the second argument of request, so these strings carry no parameters of their
     * own.
     */
    private static final String INVITE_USER_URI = "/UserRestAPI/InviteUser";
    private static final String GET_INVITATIONS_SENT_URI = "/UserRestAPI/GetInvitation";
    private static final String CANCEL_INVITATION_URI = "/UserRestAPI/CancelInvitation";
    private static final String RESEND_OWNERSHIP_CHANGE_INVITATION_URI = "/UserRestAPI/ResendInviteOwner";
    private static final String RESEND_INVITATION_URI = "/UserRestAPI/ResendInvitation";
    private static final String GET_INVITATIONS_RECEIVED_URI = "/UserRestAPI/GetPendingInvitations";

    private static final String ACT_ON_INVITATION_RECEIVED_URI = "/UserRestAPI/AcceptOrRejectInvitation";
    private static final String SET_USER_ROLE_URI = "/UserRestAPI/SetUserRole";
    private static final String LEAVE_PROPERTY_URI = "/UserRestAPI/DelinkSelfFromGateway";
    private static final String LEAVE_OWNERSHIP_URI = "/UserRestAPI/DelinkOwnerFromGateway";
    private static final String REMOVE_USER_URI = "/UserRestAPI/DelinkUser";
    private static final String SET_OWNER_URI = "/UserRestAPI/SetOwner";
    private static final String REQUEST_OWNERSHIP_URI = "/UserRestAPI/RequestOwnershipChange";
    /**
     * A single %s that getOwnershipTakeoverToken fills with Long.toString of the gateway MAC id,
     * e.g. 42 gives /UserRestAPI/GetForceOwnerToken?gatewayMacId=42.
     */
    private static final String GET_FORCE_OWNER_TOKEN_URI = "/UserRestAPI/GetForceOwnerToken?gatewayMacId=%s";
    private static final String CHANGE_OWNER_URI = "/UserRestAPI/InviteOwner";


    /**
     * Hands both arguments to BaseController; the mContext, mSessionExpireCallback and gson
     * members used below are not declared in this class and come from that base.
     */
    public GatewayUserController(Context context, ISessionErrorNotificationCallback sessionExpiredCallback ) {

        super(context, sessionExpiredCallback);

    }

    /**
     * Gets the list of users for the specified gateway
     */
    public void getUserList(long gatewayMacId, final IActionCallback iCallback) {

        // The last-updated time is fixed at 0 here, so callers cannot ask for a different
        // timestamp through this method.
        final String url = String.format(GET_USERS_URI, Long.toString(gatewayMacId), Long.toString(0));
        BBApplication.dataProvider.request(url,
                null,
                ResponseObject.class,
                APIRequestType.GET,
                new IServiceCallback<ResponseObject>() {
                    @Override
                    public void onSuccess(ResponseObject obj) {
                        if (obj != null) {

                            // getData() is serialised back to JSON and parsed again with a
                            // TypeToken so the untyped payload becomes an ArrayList<UserRoleInfo>;
                            // if getData() is null, Gson writes "null" and parses it back to null,
                            // which leads to the failure branch below.
                            ArrayList<UserRoleInfo> listUsers = gson.fromJson(gson.toJson(obj.getData()), new TypeToken<ArrayList<UserRoleInfo>>() {
                            }.getType());

                            // An empty array from the server still passes this check, reaches
                            // onSuccess, and skips sorting because sortUserList needs at least two
                            // entries.
                            if (listUsers != null) {

                                // Sorting happens in place on the same list object that is then
                                // handed to the caller, so the caller receives it already ordered.
                                sortUserList(listUsers);

                                iCallback.onSuccess(listUsers);
                                return;
                            }
                        }

                        // Reached when the reply object is null or the payload did not parse into
                        // a list; the server's own status is not available here, so the fixed code
                        // 10000 is reported.
                        iCallback.onFailure(10000, getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {
                        // The server's statusMessage is discarded; the caller always gets the text
                        // from getErrorMessage for the same code.
                        iCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                }
        );
    }

    /**
     * Sorts the users as follows
     * Owner
     * Loggedin user
     * Others in Alphabetical order - if Name not found use email id
     *
     * @param listUsers list of users
     */
    private void sortUserList(ArrayList<UserRoleInfo> listUsers) {

        // Lists of zero or one user are returned untouched.
        if (listUsers.size() > 1) {

            /* Sort users in alphabetical order */
            Collections.sort(listUsers, new Comparator<UserRoleInfo>() {

                // First pass, alphabetical: each side's key is its full name if non-empty,
                // otherwise its email id.
                @Override
                public int compare(UserRoleInfo s1, UserRoleInfo s2) {

                    String str1 = "";
                    if (s1.getUserInfo().getFullName() != null &&
                            !TextUtils.isEmpty(s1.getUserInfo().getFullName())) {
                        str1 = s1.getUserInfo().getFullName();
                    } else if (s1.getUserInfo().getUserEMailId() != null &&
                            !TextUtils.isEmpty(s1.getUserInfo().getUserEMailId())) {
                        str1 = s1.getUserInfo().getUserEMailId();
                    } else {
                        // When s1 has neither a name nor an email the method returns 0 without
                        // looking at s2, so such an entry compares equal to any other user in this
                        // pass.
                        return 0;
                    }

                    String str2 = "";
                    if (s2.getUserInfo().getFullName() != null &&
                            !TextUtils.isEmpty(s2.getUserInfo().getFullName())) {
                        str2 = s2.getUserInfo().getFullName();
                    } else if (s2.getUserInfo().getUserEMailId() != null &&
                            !TextUtils.isEmpty(s2.getUserInfo().getUserEMailId())) {
                        str2 = s2.getUserInfo().getUserEMailId();
                    } else {
                        return 0;
                    }

                    // Case is ignored first and used only to break ties, e.g. "Ann" and "ann" are
                    // equal ignoring case, then compareTo puts "Ann" first because 'A' (65) is
                    // below 'a' (97).
                    int comparison = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
                    return comparison != 0 ? comparison : str1.compareTo(str2);
                }
            });

            /**
             * Sort for to get loggedin user at top
             */
            Collections.sort(listUsers, new Comparator<UserRoleInfo>() {

                // Second pass: returns -1 only when s1 is the logged-in user and 0 for every other
                // pair. Collections.sort is stable, so pairs that compare 0 keep the alphabetical
                // order from the first pass.
                @Override
                public int compare(UserRoleInfo s1, UserRoleInfo s2) {

                    // The session user is read from the static SessionInfo at sort time, so the
                    // ordering follows whoever is logged in when the reply arrives.
                    if (s1.getUserInfo().getUserId() == SessionInfo.getUserId()) {
                        return -1;
                    }
                    return 0;
                }
            });

            /**
             * Sort for to get owner at top
             */
            Collections.sort(listUsers, new Comparator<UserRoleInfo>() {

                // Third and final pass: because it runs last and the sort is stable, its
                // owner-first ordering overrides the logged-in-user pass, while the other pairs
                // keep their earlier relative order.
                @Override
                public int compare(UserRoleInfo s1, UserRoleInfo s2) {

                    // The role is matched against Role.Owner.getValue(), not its ordinal, so this
                    // check follows the value the enum assigns rather than its declaration order.
                    if (s1.getUserRole() == Role.Owner.getValue()) {
                        return -1;
                    }
                    return 0;
                }
            });

        }
    }


    /**
     * Invites the specified user
     *
     * @param fullName          Full Name of user
     * @param userEmailId       emailid of user
     * @param gatewayMacId      GatewayId
     * @param userType          Usertype
     * @param iActionCallback   callback
     */
    public void inviteUser(String fullName,
                           String userEmailId,
                           long gatewayMacId,
                           Role userType,
                           final IActionCallback iActionCallback) {

       // The POST body is a LoginGatewayDetails built from the email id, gateway MAC id and role;
       // the reply's data must parse as a ServiceObject with result 0 for the invitation to count
       // as sent.
       BBApplication.dataProvider.request(INVITE_USER_URI,
                new LoginGatewayDetails(userEmailId, gatewayMacId, userType),
                ResponseObject.class,
                APIRequestType.POST,

                new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOject) {

                        if (responseOject != null && responseOject.getData() != null) {

                            // Same JSON round trip as getUserList, but into a single ServiceObject
                            // whose result code decides the outcome.
                            ServiceObject serviceResult = gson.fromJson(gson.toJson(responseOject.getData()), ServiceObject.class);
                            // Success carries no payload: onSuccess gets null, and any non-zero
                            // result falls through to failure 10000.
                            if (serviceResult != null && serviceResult.getResult() == 0) {
                                iActionCallback.onSuccess(null);
                                return;
                            }
                        }

                        iActionCallback.onFailure(10000, getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                }

        );
    }

    /**
     * Returns the Invitations sent to users
     *
     * @param iActionCallback
     */
    public void getInvitationsSent(final IActionCallback iActionCallback) {

        // GET with no body; the server decides which invitations belong to the caller.
        BBApplication.dataProvider.request(GET_INVITATIONS_SENT_URI,
                null,
                ResponseObject.class,
                APIRequestType.GET,
                new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOject) {


                        if (responseOject != null) {

                            ArrayList<InvitationDTO> invitations =
                                    gson.fromJson(gson.toJson(responseOject.getData()),
                                            new TypeToken<ArrayList<InvitationDTO>>() {
                                            }.getType());


                            if (invitations != null) {

                                /* Sort invitations in alphabetical order */
                                Collections.sort(invitations, new Comparator<InvitationDTO>() {

                                    // Sort key is the invitee name, else the invitee email, else
                                    // the empty string, so an invitation with neither sorts first:
                                    // "" against "bob" compares negative.
                                    @Override
                                    public int compare(InvitationDTO s1, InvitationDTO s2) {

                                        String str1 = "";
                                        if (!TextUtils.isEmpty(s1.getInvitedToName())) {
                                            str1 = s1.getInvitedToName();
                                        } else if (!TextUtils.isEmpty(s1.getInvitedToEmailId())) {
                                            str1 = s1.getInvitedToEmailId();
                                        }

                                        String str2 = "";
                                        if (!TextUtils.isEmpty(s2.getInvitedToName())) {
                                            str2 = s2.getInvitedToName();
                                        } else if (!TextUtils.isEmpty(s2.getInvitedToEmailId())) {
                                            str2 = s2.getInvitedToEmailId();
                                        }

                                        int comparison = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
                                        return comparison != 0 ? comparison : str1.compareTo(str2);
                                    }
                                });


                                // The sorted list is passed on in place; an empty list also
                                // reaches here and counts as success.
                                iActionCallback.onSuccess(invitations);
                                return;
                            }
                        }


                        iActionCallback.onFailure(10000, getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                }
        );
    }

    /**
     * Cancels the Invitation by Invitation Id
     *
     * @param invitationId
     * @param iActionCallback
     */
    public void cancelInvitation(long invitationId, final IActionCallback iActionCallback) {

        // The body is the bare invitation id rather than a DTO object.
        BBApplication.dataProvider.request(CANCEL_INVITATION_URI,
                invitationId,
                ResponseObject.class,
                APIRequestType.POST,
                new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOject) {

                        if (responseOject != null && responseOject.getData() != null) {

                            ServiceObject otpResult = gson.fromJson(gson.toJson(responseOject.getData()), ServiceObject.class);

                            if (otpResult != null && otpResult.getResult() == 0) {
                                iActionCallback.onSuccess(null);
                                return;
                            }
                        }

                        iActionCallback.onFailure(10000, getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                }
        );
    }

    /**
     * Resends invitation to user
     *
     * @param invitationId
     * @param iActionCallback
     */
    public void resendInvitation(InvitationType invitationType,
                                 long invitationId,
                                 String userEmailId,
                                 long gatewayMacId,
                                 Role userType,
                                 final IActionCallback iActionCallback) {

        // One callback object is built up front and shared by both branches of the switch below,
        // so both resend routes read their reply the same way: result 0 means success, anything
        // else means failure 10000.
        IServiceCallback<ResponseObject> callback = new IServiceCallback<ResponseObject>() {

            @Override
            public void onSuccess(ResponseObject responseOject) {

                if (responseOject != null && responseOject.getData() != null) {

                    ServiceObject otpResult = gson.fromJson(gson.toJson(responseOject.getData()), ServiceObject.class);

                    if (otpResult != null && otpResult.getResult() == 0) {
                        iActionCallback.onSuccess(null);
                        return;
                    }
                }

                iActionCallback.onFailure(10000, getErrorMessage(10000));
            }

            @Override
            public void onFailure(int statusCode, String statusMessage) {

                iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
            }
        };

        // invitationType must not be null, since a switch on a null enum throws
        // NullPointerException before any request is made.
        switch (invitationType) {

            case ChangeOwnership:

                // The ownership-change resend sends only the invitation id; email, gateway and
                // role are ignored on this route.
                BBApplication.dataProvider.request(RESEND_OWNERSHIP_CHANGE_INVITATION_URI,
                        invitationId,
                        ResponseObject.class,
                        APIRequestType.POST,
                        callback);

                break;
            default:

                // Every other invitation type resends through the general route with a
                // ResendInvitationDTO carrying id, email, gateway MAC id and role.
                BBApplication.dataProvider.request(RESEND_INVITATION_URI,
                        new ResendInvitationDTO(invitationId, userEmailId, gatewayMacId, userType),
                        ResponseObject.class,
                        APIRequestType.POST,
                        callback
                );
        }


    }

    /**
     * Returns the invitations received
     *
     * @param iActionCallback
     */
    public void getInvitationsReceived(final IActionCallback iActionCallback) {

        // GET with no body, like getInvitationsSent, but the list that comes back is not sorted
        // here.
        BBApplication.dataProvider.request(GET_INVITATIONS_RECEIVED_URI,
                null,
                ResponseObject.class,
                APIRequestType.GET,
                new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOject) {

                        if (responseOject != null) {

                            ArrayList<PendingInvitationDTO> invitations =
                                    gson.fromJson(gson.toJson(responseOject.getData()),
                                            new TypeToken<ArrayList<PendingInvitationDTO>>() {
                                            }.getType());

                            // Invitations reach the caller in the order the server returned them.
                            if (invitations != null) {
                                iActionCallback.onSuccess(invitations);
                                return;
                            }
                        }

                        iActionCallback.onFailure(10000, getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                }
        );
    }


    /**
     * Acts on invitation received and returns result
     *
     * @param invitationId
     * @param action
     * @param iActionCallback
     */
    public void actOnInvitationReceived(long invitationId,
                                        InvitationAction action,
                                        final IActionCallback iActionCallback) {

        // The action is sent as its ordinal, so the value the server receives depends on the
        // declaration order of InvitationAction; reordering that enum changes the request.
        BBApplication.dataProvider.request(ACT_ON_INVITATION_RECEIVED_URI,
                new AcceptOrRejectDTO(invitationId, action.ordinal()),
                ResponseObject.class,
                APIRequestType.POST,
                new IServiceCallback<ResponseObject>(){
                    @Override
                    public void onSuccess(ResponseObject responseOject) {

                        if (responseOject != null && responseOject.getData() != null) {

                            ServiceObject otpResult = gson.fromJson(gson.toJson(responseOject.getData()), ServiceObject.class);

                            // Result 0 reports success with no payload; result 856 takes the
                            // silent-login branch; any other result, or a payload that fails to
                            // parse, falls through to failure 10000.
                            if (otpResult != null && otpResult.getResult() == 0) {
                                iActionCallback.onSuccess(null);
                                return;
                            }else if(otpResult != null &&
                                    otpResult.getResult() == 856) {

                                // Session is invalid, log in again silently
                                LoginController.getInstance(mContext, mSessionExpireCallback ).silentLogin(iActionCallback);
                                // The caller's callback is handed to silentLogin and this method
                                // returns, so whatever silentLogin reports reaches the caller in
                                // place of this call's result.
                                return;
                            }
                        }

                        iActionCallback.onFailure(10000, getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                });
    }

    /**
     * Sets User Role of the specified user
     *
     * @param userId
     * @param gatewayMacId
     * @param role
     * @param iActionCallback
     */
    public void setUserRole(int userId,
                            long gatewayMacId,
                            Role role,
                            final IActionCallback iActionCallback) {

        // The body is a UserGatewayDetails built from user id, gateway MAC id and the new role;
        // unlike the invitation-response call, a result of 856 gets no special handling here.
        BBApplication.dataProvider.request(SET_USER_ROLE_URI,
                new UserGatewayDetails(userId, gatewayMacId, role),
                ResponseObject.class,
                APIRequestType.POST,
                new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOject) {

                        if (responseOject != null && responseOject.getData() != null) {

                            ServiceObject serviceObject = gson.fromJson(gson.toJson(responseOject.getData()), ServiceObject.class);
                            if (serviceObject != null && serviceObject.getResult() == 0) {
                                iActionCallback.onSuccess(null);
                                return;
                            }
                        }

                        iActionCallback.onFailure(10000, getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                }
                );

    }

    /**
     * Leaves Property on the specified gateway
     *
     * @param gatewayMacId     Gateway id
     * @param iActionCallback callback
     */
    public void leaveProperty(long gatewayMacId,
                              final IActionCallback iActionCallback) {


        // The body is the bare gateway MAC id, and the server works out which user is leaving from
        // the session.
        BBApplication.dataProvider.request(LEAVE_PROPERTY_URI,
                gatewayMacId,
                ResponseObject.class,
                APIRequestType.POST,
                new IServiceCallback<ResponseObject>(){
                    @Override
                    public void onSuccess(ResponseObject responseOject) {

                        if (responseOject != null && responseOject.getData() != null) {

                            ServiceObject otpResult = gson.fromJson(gson.toJson(responseOject.getData()), ServiceObject.class);

                            // Same three-way outcome as actOnInvitationReceived: 0 is success, 856
                            // hands the callback to silentLogin, and anything else is failure
                            // 10000.
                            if (otpResult != null && otpResult.getResult() == 0) {
                                iActionCallback.onSuccess(null);
                                return;
                            }else if(otpResult != null &&
                                    otpResult.getResult() == 856) {

                                // Session is invalid, log in again silently
                                LoginController.getInstance(mContext, mSessionExpireCallback ).silentLogin(iActionCallback);
                                return;
                            }
                        }

                        iActionCallback.onFailure(10000, getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                });
    }

    /**
     * Leaves Owner ship on the specified gateway
     *
     * @param gatewayMacId Gateway macid
     * @param iActionCallback callback object
     */
    public void leaveOwnership(long gatewayMacId,
                               final IActionCallback iActionCallback) {

        // Same request shape and reply handling as leaveProperty, differing only in the route.
        BBApplication.dataProvider.request(LEAVE_OWNERSHIP_URI,
                gatewayMacId,
                ResponseObject.class,
                APIRequestType.POST,
                new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOject) {

                        if (responseOject != null && responseOject.getData() != null) {

                            ServiceObject otpResult = gson.fromJson(gson.toJson(responseOject.getData()), ServiceObject.class);

                            // Result 856 here also goes to silentLogin with the caller's callback
                            // rather than reporting a failure.
                            if (otpResult != null && otpResult.getResult() == 0) {
                                iActionCallback.onSuccess(null);
                                return;
                            }else if(otpResult != null &&
                                    otpResult.getResult() == 856) {

                                // Session is invalid, log in again silently
                                LoginController.getInstance(mContext, mSessionExpireCallback ).silentLogin(iActionCallback);
                                return;
                            }
                        }

                        iActionCallback.onFailure(10000, getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                });
    }


    /**
     * Removes the specified user
     *
     * @param userId         user id
     * @param gatewayMacId   gateway id
     * @param iActionCallback    callback
     */
    public void removeUser(int userId,
                           long gatewayMacId,
                           final IActionCallback iActionCallback) {

        // The body is a UserGatewayDTO built from the user id and gateway MAC id.
        BBApplication.dataProvider.request(REMOVE_USER_URI,
                new UserGatewayDTO(userId, gatewayMacId),
                ResponseObject.class,
                APIRequestType.POST,
                new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOject) {

                        if (responseOject != null && responseOject.getData() != null) {

                            ServiceObject serviceObject = gson.fromJson(gson.toJson(responseOject.getData()), ServiceObject.class);

                            if (serviceObject != null && serviceObject.getResult() == 0) {
                                iActionCallback.onSuccess(null);
                                return;
                            }
                        }

                        iActionCallback.onFailure(10000, getErrorMessage(10000));

                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        // Status 935 from the transport layer is reported to the caller as success
                        // with a null payload; any other status is a normal failure.
                        if (statusCode == 935) {
                            iActionCallback.onSuccess(null);
                        } else {
                            iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                        }
                    }
                }

        );
    }

    /**
     * Sets the owner on the gateway
     * @param ownerEmailId
     * @param iActionCallback
     */
    public void setOwner(String ownerEmailId,
                         final IActionCallback iActionCallback) {

        // Only the email string is sent as the body; the gateway is not part of this request.
        BBApplication.dataProvider.request(SET_OWNER_URI,
                ownerEmailId,
                ResponseObject.class,
                APIRequestType.POST,
                new IServiceCallback<ResponseObject>(){
                    @Override
                    public void onSuccess(ResponseObject responseOject) {

                        if (responseOject != null && responseOject.getData() != null) {

                            ServiceObject otpResult = gson.fromJson(gson.toJson(responseOject.getData()), ServiceObject.class);

                            // Result 0 is success, 856 hands the caller's callback to silentLogin,
                            // and anything else ends as failure 10000.
                            if (otpResult != null && otpResult.getResult() == 0) {
                                iActionCallback.onSuccess(null);
                                return;
                            }else if(otpResult != null &&
                                    otpResult.getResult() == 856) {

                                // Session is invalid, log in again silently
                                LoginController.getInstance(mContext, mSessionExpireCallback ).silentLogin(iActionCallback);
                                return;
                            }
                        }

                        iActionCallback.onFailure(10000, getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                }
        );
    }

    /**
     * Sends the role Information to the gateway
     * @param role
     * @param callback
     */
    public void setUserRoleOnGateway(Role role, ICallback callback) {

        // The role goes to the gateway as its ordinal, unlike sortUserList, which compares
        // Role.getValue(); changing the order of Role changes what the gateway receives.
        Object[] params = new Object[1];
        params[0] = role.ordinal();

        // The header carries the SetOwnerDetails handler id, the CommsManager service type and the
        // current gateway MAC id, read from BBApplication when the call is made. The caller's
        // ICallback is passed straight through with no wrapping.
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdCommsManager.SetOwnerDetails.getValue(),
                     ServiceHeaderDTO.ServiceType.CommsManager,
                     Long.toString(BBApplication.get().getGatewayMacId())),
             params, callback);
    }

    /**
     * Gets the Owner details from the gateway
     * @param iCallback
     */
    public void getOwnerDetail(ICallback iCallback) {

        // The same kind of gateway-side request as setUserRoleOnGateway, with no parameters and
        // the GetOwnerDetails handler id.
        BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdCommsManager.GetOwnerDetails.getValue(),
                        ServiceHeaderDTO.ServiceType.CommsManager,
                        Long.toString(BBApplication.get().getGatewayMacId())),
                null, new ICallback() {
                    @Override
                    public void onSuccess(long requestUUID, Object data) {
                        // data must be a String (or null) or the cast throws ClassCastException.
                        // commit() writes synchronously before the caller is told, so code in the
                        // caller's onSuccess can read the value back from the "bb" preferences
                        // under "token".
                        mContext.getSharedPreferences("bb", Context.MODE_PRIVATE).edit().putString("token", (String)data).commit();
                        iCallback.onSuccess(requestUUID, data);
                    }

                    @Override
                    public void onFailure(long requestUUID, int errorCode, String errorMessage, JSONObject errorObject) {
                        // Gateway failures are forwarded as they are, including the original
                        // message and error object, without the getErrorMessage mapping the REST
                        // calls apply.
                        iCallback.onFailure(requestUUID, errorCode, errorMessage, errorObject);
                    }
                });
    }

    @Override
    protected void onGatewayError(long reqeustUUID, int healthCode, JSONObject object, String errorMessage) {

    }

    /**
     * Change Property Owner
     */
    public void changeOwner(Long currentOwnerId,
                            int userId,
                            Long gatewayMacId,
                            final IActionCallback iActionCallback) {

        // The body is an InviteOwnerDTO built from the current owner id, the target user id and
        // the gateway MAC id; the boxed Long arguments are passed into it unchanged.
        BBApplication.dataProvider.request(CHANGE_OWNER_URI,
                new InviteOwnerDTO(currentOwnerId, userId, gatewayMacId),
                ResponseObject.class,
                APIRequestType.POST,
                new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOject) {

                        if (responseOject != null && responseOject.getData() != null) {

                            ServiceObject serviceObject = gson.fromJson(gson.toJson(responseOject.getData()), ServiceObject.class);
                            // Result 0 is success with no payload; every other result, and a reply
                            // with null data, ends as failure 10000.
                            if (serviceObject != null && serviceObject.getResult() == 0) {

                                iActionCallback.onSuccess(null);
                                return;
                            }
                        }

                        iActionCallback.onFailure(10000, getErrorMessage(10000));

                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                }

        );
    }

    /**
     * Request for Owner Change
     */
    public void takeOwnership(Long gatewayMacId,
                              final IActionCallback iActionCallback) {

        // The body is the bare boxed gateway MAC id, sent to the RequestOwnershipChange route.
        BBApplication.dataProvider.request(REQUEST_OWNERSHIP_URI,
                gatewayMacId,
                ResponseObject.class,
                APIRequestType.POST,
                new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOject) {

                        if (responseOject != null && responseOject.getData() != null) {

                            ServiceObject serviceObject = gson.fromJson(gson.toJson(responseOject.getData()), ServiceObject.class);

                            // As in changeOwner, only result 0 counts as success; this call has no
                            // 856 branch.
                            if (serviceObject != null && serviceObject.getResult() == 0) {

                                iActionCallback.onSuccess(null);
                                return;
                            }
                        }

                        iActionCallback.onFailure(10000, getErrorMessage(10000));
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                }

        );
    }


    /**
     * Gets Owner ship token
     */
    public void getOwnershipTakeoverToken(long gatewayMacId,
                              final IActionCallback iActionCallback) {

        // The gateway MAC id is formatted into the query string, and the GET carries no body.
        BBApplication.dataProvider.request(String.format(GET_FORCE_OWNER_TOKEN_URI, Long.toString(gatewayMacId)),
                null,
                ResponseObject.class,
                APIRequestType.GET,
                new IServiceCallback<ResponseObject>() {

                    @Override
                    public void onSuccess(ResponseObject responseOject) {

                        if (responseOject != null && responseOject.getData() != null) {

                            // The token is whatever getData() renders through toString(). Unlike
                            // the other calls, no result code is checked, so a response with
                            // non-null data always reaches onSuccess.
                            final String token = responseOject.getData().toString();
                            iActionCallback.onSuccess(token);
                        }
                        else
                        {
                            // Reached only when the reply object or its data is null.
                            iActionCallback.onFailure(10000, getErrorMessage(10000));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMessage) {

                        iActionCallback.onFailure(statusCode, getErrorMessage(statusCode));
                    }
                }

        );
    }
}
