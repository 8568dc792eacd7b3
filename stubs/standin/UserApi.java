/*
 * Stand-in cloud, account side: the REST handlers under /api/UserRestAPI for sign-up with OTP,
 * passwords, account settings, installation archives, gateway users and invitations, and the take-over
 * of a gateway's ownership (the request reaches the owner as an invitation to grant it; once granted,
 * the requester has an invitation to take over and a token for it). Its state
 * (issued OTPs, pending sign-ups, invitations, archives) lives here in memory beside Cloud's
 * accounts and sessions. OTPs are "sent" to a mailbox that a run or test reads with otpSentTo.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class UserApi {

    // Result codes, as in the app's BOStatusCodes.
    static final int LOGIN_DOESNOT_EXISTS = 805;
    static final int USER_ALREADY_REGISTERED = 819;
    static final int USER_NOT_GATEWAY_OWNER = 824;
    static final int USER_EMAIL_ALREADY_PRESENT = 835;
    static final int NEW_AND_OLD_PASSWORD_CANNOT_BE_SAME = 846;
    static final int OLD_PASSWORD_NOT_MATCHING = 854;
    static final int INVALID_USER_SESSION = 856;
    static final int INVALID_OWNER_TOKEN = 927;
    static final int INVITATION_ALREADY_EXISTS = 930;
    static final int NO_INVITATION_PENDING = 931;
    static final int INVITATION_EXPIRED = 932;
    static final int NEW_AND_CURRENT_LOGIN_CANNOT_BE_SAME = 934;
    static final int USER_NOT_LINK_WITH_GATEWAY = 935;
    static final int ASSIGN_ROLE_SHOULD_BE_DIFFERENT = 936;
    static final int USER_ALREADY_ASSIGNED_TO_GATEWAY = 937;
    static final int OWNER_CAN_NOT_SET_OWN_ROLE = 939;
    static final int INCORRECT_PASSWORD = 957;
    static final int OTP_EXPIRED = 6104;
    static final int OTP_INVALID = 6105;
    static final int OTP_RETRY_COUNT_EXCEEDS = 6107;
    static final int OTP_ACTIVATION_NOT_PENDING = 6108;
    static final int OTP_FAILED_COUNT_EXCEEDS = 6109;

    public static final String SEED_SERIAL_NUMBER = "BB0000001";

    static final int MAX_OTP_RESENDS = 3;
    static final int MAX_OTP_FAILURES = 5;
    static final long INVITATION_LIFETIME_SECONDS = 7 * 24 * 3600L;
    // Role and InvitationType values as the app's enums number them.
    static final String[] ROLES = {"Unknown", "Owner", "User", "Guest", "Installer"};
    static final int ROLE_OWNER = 1;
    static final int ROLE_USER = 2;
    static final int INVITATION_CHANGE_OWNERSHIP = 1;
    static final int INVITATION_GRANT_PERMISSION = 3;
    static final int INVITATION_FORCE_OWNER = 4;
    static final int ACTION_ACCEPT = 1;
    static final int ACTION_REJECT = 3;
    static final int ACTION_GRANT_TAKE_OVER = 5;
    static final int ACTION_DECLINE_TAKE_OVER = 7;
    static final int NO_FORCE_OWNERSHIP_REQUEST = 954;

    /** How long an issued OTP may be used; a run or test may shorten it. */
    public static volatile long otpLifetimeSeconds = 600;

    /** The last OTP sent to each address (e-mail), as a person reads it from the mail. */
    private static final Map<String, String> mailbox = new ConcurrentHashMap<String, String>();
    private static UserApi current;

    static class Otp {
        String code;
        String address;
        long issuedAt;
        int resends;
        int failures;
        boolean verified;
    }

    static class Invitation {
        long id;
        String email;
        int role;
        long mac;
        long expiresAt;
        int type;
        Cloud.Account invitedBy;
    }

    static class Archive {
        long recordId;
        JsonElement installation;
    }

    private final Cloud cloud;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Otp> otps = new HashMap<String, Otp>();
    private final Map<Integer, Cloud.Account> pendingSignUps = new HashMap<Integer, Cloud.Account>();
    private final List<Invitation> invitations = new ArrayList<Invitation>();
    private final Map<Integer, List<Archive>> archives = new HashMap<Integer, List<Archive>>();
    private final Map<Integer, Long> loginTokens = new HashMap<Integer, Long>();
    private final Set<Integer> staleSessions = new HashSet<Integer>();
    private long nextId = 100;

    private UserApi(Cloud cloud) {
        this.cloud = cloud;
    }

    static void register(Cloud cloud) {
        UserApi api = new UserApi(cloud);
        current = api;
        // Seed: the seed account's installation of the stand-in gateway, finished a day ago.
        for (Cloud.Account seed : cloud.accounts.values()) {
            for (Cloud.GatewayLink link : seed.gateways) {
                JsonObject gatewayInfo = new JsonObject();
                gatewayInfo.addProperty("GMI", link.mac);
                gatewayInfo.addProperty("GSN", SEED_SERIAL_NUMBER);
                gatewayInfo.addProperty("IST", StandIn.now() - 90000);
                gatewayInfo.addProperty("IET", StandIn.now() - 86400);
                JsonObject installation = new JsonObject();
                installation.add("GI", gatewayInfo);
                installation.addProperty("SC", 1);
                Archive archive = new Archive();
                archive.recordId = api.nextId++;
                archive.installation = installation;
                api.archivesOf(seed).add(archive);
            }
        }
        Map<String, Cloud.Handler> h = cloud.handlers;
        String u = Cloud.USER_API;
        h.put(u + "/Register", api::signUp);
        h.put(u + "/VerifyOTP", request -> {
            JsonObject body = request.json().getAsJsonObject();
            int userId = body.get("UI").getAsInt();
            String type = body.get("NT").getAsString();
            Otp otp = api.checkOtp(userId, type, body.get("OTP").getAsString());
            if ("Registration".equals(type)) {
                Cloud.Account account = api.pendingSignUps.remove(userId);
                cloud.accounts.put(key(account.email), account);
                api.otps.remove(otpKey(userId, type));
            } else {
                otp.verified = true;
            }
            return result(0);
        });
        h.put(u + "/ResendOTP", request -> {
            JsonObject body = request.json().getAsJsonObject();
            Otp otp = api.otps.get(otpKey(body.get("UI").getAsInt(), body.get("N").getAsString()));
            if (otp == null)
                throw new Cloud.Fail(OTP_ACTIVATION_NOT_PENDING);
            if (otp.resends >= MAX_OTP_RESENDS)
                throw new Cloud.Fail(OTP_RETRY_COUNT_EXCEEDS);
            otp.resends++;
            api.send(otp);
            return Cloud.ok(MAX_OTP_RESENDS - otp.resends);
        });
        h.put(u + "/ForgotPassword", request -> {
            Cloud.Account account = cloud.accounts.get(key(request.json().getAsJsonObject().get("UEI").getAsString()));
            if (account == null)
                throw new Cloud.Fail(LOGIN_DOESNOT_EXISTS);
            api.issueOtp(account.userId, "ForgotPassword", account.email);
            return Cloud.ok(account.userId);
        });
        h.put(u + "/ResetPassword", request -> {
            JsonObject body = request.json().getAsJsonObject();
            Cloud.Account account = cloud.accounts.get(key(body.get("UEI").getAsString()));
            if (account == null)
                throw new Cloud.Fail(LOGIN_DOESNOT_EXISTS);
            Otp otp = api.otps.get(otpKey(account.userId, "ForgotPassword"));
            if (otp == null || !otp.verified || !otp.code.equals(body.get("OTP").getAsString()))
                throw new Cloud.Fail(OTP_ACTIVATION_NOT_PENDING);
            api.otps.remove(otpKey(account.userId, "ForgotPassword"));
            account.passwordMd5 = body.get("P").getAsString();
            return result(0);
        });
        h.put(u + "/ChangePassword", request -> {
            Cloud.Account account = api.session(request).account;
            JsonObject body = request.json().getAsJsonObject();
            if (!account.passwordMd5.equalsIgnoreCase(body.get("OP").getAsString()))
                throw new Cloud.Fail(OLD_PASSWORD_NOT_MATCHING);
            if (account.passwordMd5.equalsIgnoreCase(body.get("NP").getAsString()))
                throw new Cloud.Fail(NEW_AND_OLD_PASSWORD_CANNOT_BE_SAME);
            account.passwordMd5 = body.get("NP").getAsString();
            return result(0);
        });
        h.put(u + "/GetUserInformation", request -> Cloud.ok(api.session(request).account.userInfo));
        // SetUserInformation {T, UPD, IPD}: replaces the account's details.
        h.put(u + "/SetUserInformation", request -> {
            api.session(request).account.userInfo = request.json().getAsJsonObject();
            return result(0);
        });
        h.put(u + "/Logout", request -> {
            cloud.sessions.remove(api.session(request).id);
            return result(0);
        });
        h.put(u + "/VerifyLoginCredential", request -> {
            Cloud.Session session = api.session(request);
            JsonObject body = request.json().getAsJsonObject();
            if (!key(session.account.email).equals(key(body.get("UEI").getAsString()))
                    || !session.account.passwordMd5.equalsIgnoreCase(body.get("P").getAsString()))
                throw new Cloud.Fail(INCORRECT_PASSWORD);
            long token = 1 + api.random.nextInt(Integer.MAX_VALUE - 1);
            api.loginTokens.put(session.id, token);
            return Cloud.ok(token);
        });
        h.put(u + "/SetLoginId", request -> {
            Cloud.Session session = api.session(request);
            JsonObject body = request.json().getAsJsonObject();
            api.useToken(session, body.get("BOT").getAsLong());
            String newEmail = body.get("NLI").getAsString();
            if (key(newEmail).equals(key(session.account.email)))
                throw new Cloud.Fail(NEW_AND_CURRENT_LOGIN_CANNOT_BE_SAME);
            if (cloud.accounts.containsKey(key(newEmail)))
                throw new Cloud.Fail(USER_EMAIL_ALREADY_PRESENT);
            api.issueOtp(session.account.userId, "SetLogin", newEmail);
            return result(0);
        });
        h.put(u + "/VerifyOTPSession", request -> {
            Cloud.Account account = api.session(request).account;
            JsonObject body = request.json().getAsJsonObject();
            Otp otp = api.checkOtp(account.userId, body.get("NT").getAsString(), body.get("OTP").getAsString());
            api.otps.remove(otpKey(account.userId, body.get("NT").getAsString()));
            // The login e-mail changes to the verified address; the account's sessions end.
            cloud.accounts.remove(key(account.email));
            account.email = otp.address;
            cloud.accounts.put(key(account.email), account);
            cloud.sessions.values().removeIf(s -> s.account == account);
            return result(0);
        });

        h.put(u + "/GetInstallations", request -> {
            JsonArray list = new JsonArray();
            for (Archive archive : api.archivesOf(api.session(request).account)) {
                JsonObject item = new JsonObject();
                item.addProperty("RI", archive.recordId);
                item.add("ID", archive.installation);
                list.add(item);
            }
            return Cloud.ok(list);
        });
        h.put(u + "/AddInstallation", request -> {
            List<Archive> list = api.archivesOf(api.session(request).account);
            for (JsonElement installation : request.json().getAsJsonArray()) {
                Archive archive = new Archive();
                archive.recordId = api.nextId++;
                archive.installation = installation;
                list.add(archive);
            }
            return result(0);
        });
        h.put(u + "/DeleteInstallations", request -> {
            List<Archive> list = api.archivesOf(api.session(request).account);
            Set<Long> ids = new HashSet<Long>();
            for (JsonElement id : request.json().getAsJsonArray())
                ids.add(id.getAsLong());
            list.removeIf(archive -> ids.contains(archive.recordId));
            return result(0);
        });

        h.put(u + "/GetUserList", request -> {
            Cloud.Account caller = api.session(request).account;
            long mac = Long.parseLong(request.param("gatewayMacId"));
            api.link(caller, mac);
            JsonArray list = new JsonArray();
            for (Cloud.Account account : cloud.accounts.values()) {
                Cloud.GatewayLink link = linkOf(account, mac);
                if (link == null)
                    continue;
                JsonObject item = new JsonObject();
                item.add("LUI", gatewayUser(account));
                item.addProperty("UR", link.role);
                list.add(item);
            }
            return Cloud.ok(list);
        });
        h.put(u + "/InviteUser", request -> {
            Cloud.Account caller = api.session(request).account;
            JsonObject body = request.json().getAsJsonObject();
            long mac = body.get("GMI").getAsLong();
            api.requireOwner(caller, mac);
            String email = body.get("LI").getAsString();
            Cloud.Account invitee = cloud.accounts.get(key(email));
            if (invitee != null && linkOf(invitee, mac) != null)
                throw new Cloud.Fail(USER_ALREADY_ASSIGNED_TO_GATEWAY);
            for (Invitation invitation : api.invitations)
                if (invitation.mac == mac && key(invitation.email).equals(key(email)))
                    throw new Cloud.Fail(INVITATION_ALREADY_EXISTS);
            api.invite(caller, email, mac, role(body.get("UR")), 0);
            return result(0);
        });
        h.put(u + "/InviteOwner", request -> {
            Cloud.Session session = api.session(request);
            JsonObject body = request.json().getAsJsonObject();
            long mac = body.get("GMI").getAsLong();
            api.useToken(session, body.get("BOT").getAsLong());
            api.requireOwner(session.account, mac);
            Cloud.Account invitee = api.accountById(body.get("UI").getAsInt());
            if (invitee == null || linkOf(invitee, mac) == null)
                throw new Cloud.Fail(USER_NOT_LINK_WITH_GATEWAY);
            api.invite(session.account, invitee.email, mac, ROLE_OWNER, INVITATION_CHANGE_OWNERSHIP);
            return result(0);
        });
        h.put(u + "/GetInvitation", request -> {
            Cloud.Account caller = api.session(request).account;
            JsonArray list = new JsonArray();
            for (Invitation invitation : api.invitations) {
                if (invitation.invitedBy != caller)
                    continue;
                Cloud.Account invitee = cloud.accounts.get(key(invitation.email));
                JsonObject item = new JsonObject();
                item.addProperty("II", invitation.id);
                item.addProperty("ITEI", invitation.email);
                if (invitee != null)
                    item.addProperty("ITN", personal(invitee, "FN"));
                item.addProperty("UR", invitation.role);
                item.addProperty("GMI", invitation.mac);
                item.addProperty("S", 0);
                item.addProperty("IET", invitation.expiresAt);
                item.addProperty("IT", invitation.type);
                list.add(item);
            }
            return Cloud.ok(list);
        });
        h.put(u + "/GetPendingInvitations", request -> {
            Cloud.Account caller = api.session(request).account;
            JsonArray list = new JsonArray();
            for (Invitation invitation : api.invitations) {
                if (!key(invitation.email).equals(key(caller.email)) || invitation.expiresAt < StandIn.now())
                    continue;
                JsonObject item = new JsonObject();
                item.addProperty("II", invitation.id);
                item.addProperty("IBUI", invitation.invitedBy.userId);
                item.addProperty("IBUEI", invitation.invitedBy.email);
                item.addProperty("FN", personal(invitation.invitedBy, "FN"));
                item.addProperty("UR", invitation.role);
                item.addProperty("GMI", invitation.mac);
                item.addProperty("S", 0);
                item.addProperty("IET", invitation.expiresAt);
                Cloud.GatewayLink link = linkOf(invitation.invitedBy, invitation.mac);
                if (link == null)
                    link = linkOf(caller, invitation.mac);
                if (link != null)
                    item.addProperty("HN", link.homeName);
                item.addProperty("IT", invitation.type);
                list.add(item);
            }
            return Cloud.ok(list);
        });
        h.put(u + "/RequestOwnershipChange", request -> {
            Cloud.Account caller = api.session(request).account;
            long mac = request.json().getAsLong();
            for (Cloud.Account owner : cloud.accounts.values()) {
                Cloud.GatewayLink link = linkOf(owner, mac);
                if (link != null && link.role == ROLE_OWNER)
                    api.invite(caller, owner.email, mac, ROLE_OWNER, INVITATION_GRANT_PERMISSION);
            }
            return result(0);
        });
        h.put(u + "/GetForceOwnerToken", request -> {
            Cloud.Account caller = api.session(request).account;
            long mac = Long.parseLong(request.param("gatewayMacId"));
            for (Invitation invitation : api.invitations)
                if (invitation.type == INVITATION_FORCE_OWNER && invitation.mac == mac
                        && key(invitation.email).equals(key(caller.email)))
                    return Cloud.ok(Long.toHexString(api.random.nextLong()));
            throw new Cloud.Fail(NO_FORCE_OWNERSHIP_REQUEST);
        });
        h.put(u + "/CancelInvitation", request -> {
            Cloud.Account caller = api.session(request).account;
            api.invitations.remove(api.invitation(request.json().getAsLong(), caller, true));
            return result(0);
        });
        h.put(u + "/ResendInvitation", request -> {
            Cloud.Account caller = api.session(request).account;
            api.invitation(request.json().getAsJsonObject().get("II").getAsLong(), caller, true).expiresAt
                    = StandIn.now() + INVITATION_LIFETIME_SECONDS;
            return result(0);
        });
        h.put(u + "/ResendInviteOwner", request -> {
            Cloud.Account caller = api.session(request).account;
            api.invitation(request.json().getAsLong(), caller, true).expiresAt = StandIn.now() + INVITATION_LIFETIME_SECONDS;
            return result(0);
        });
        h.put(u + "/AcceptOrRejectInvitation", request -> {
            Cloud.Account caller = api.session(request).account;
            JsonObject body = request.json().getAsJsonObject();
            Invitation invitation = api.invitation(body.get("PRI").getAsLong(), caller, false);
            if (invitation.expiresAt < StandIn.now())
                throw new Cloud.Fail(INVITATION_EXPIRED);
            api.invitations.remove(invitation);
            int action = body.get("A").getAsInt();
            if (action == ACTION_ACCEPT) {
                Cloud.GatewayLink from = linkOf(invitation.invitedBy, invitation.mac);
                Cloud.GatewayLink link = linkOf(caller, invitation.mac);
                if (link == null) {
                    link = new Cloud.GatewayLink();
                    link.mac = invitation.mac;
                    link.homeName = from != null ? from.homeName : "";
                    caller.gateways.add(link);
                }
                link.role = invitation.role;
                // The one who handed over the ownership stays as a user.
                if (invitation.type == INVITATION_CHANGE_OWNERSHIP && from != null)
                    from.role = ROLE_USER;
            } else if (action == ACTION_GRANT_TAKE_OVER && invitation.type == INVITATION_GRANT_PERMISSION) {
                api.invite(caller, invitation.invitedBy.email, invitation.mac, ROLE_OWNER, INVITATION_FORCE_OWNER);
            } else if (action != ACTION_REJECT && action != ACTION_DECLINE_TAKE_OVER) {
                throw new Cloud.Fail(Cloud.REQUEST_NOT_SUPPORTED);
            }
            return result(0);
        });
        h.put(u + "/SetUserRole", request -> {
            Cloud.Account caller = api.session(request).account;
            JsonObject body = request.json().getAsJsonObject();
            long mac = body.get("GMI").getAsLong();
            api.requireOwner(caller, mac);
            Cloud.Account user = api.accountById(body.get("UI").getAsInt());
            if (user == caller)
                throw new Cloud.Fail(OWNER_CAN_NOT_SET_OWN_ROLE);
            Cloud.GatewayLink link = api.link(user, mac);
            int role = role(body.get("UR"));
            if (link.role == role)
                throw new Cloud.Fail(ASSIGN_ROLE_SHOULD_BE_DIFFERENT);
            link.role = role;
            return result(0);
        });
        h.put(u + "/DelinkUser", request -> {
            Cloud.Account caller = api.session(request).account;
            JsonObject body = request.json().getAsJsonObject();
            long mac = body.get("GMI").getAsLong();
            api.requireOwner(caller, mac);
            Cloud.Account user = api.accountById(body.get("UI").getAsInt());
            user.gateways.remove(api.link(user, mac));
            return result(0);
        });
        h.put(u + "/DelinkSelfFromGateway", request -> {
            Cloud.Account caller = api.session(request).account;
            caller.gateways.remove(api.link(caller, request.json().getAsLong()));
            return result(0);
        });
        h.put(u + "/DelinkOwnerFromGateway", request -> {
            Cloud.Account caller = api.session(request).account;
            long mac = request.json().getAsLong();
            caller.gateways.remove(api.requireOwner(caller, mac));
            return result(0);
        });
    }

    // ---- for runs and tests: what a person would see or what the cloud would do on its own ----

    /** The last OTP the stand-in sent to this e-mail address, or null. */
    public static String otpSentTo(String email) {
        return mailbox.get(key(email));
    }

    /** The cloud asks for the account's sessions to be renewed: its requests answer 856 until then. */
    public static void invalidateSessions(String email) {
        synchronized (current.cloud) {
            for (Cloud.Session session : current.cloud.sessions.values())
                if (key(session.account.email).equals(key(email)))
                    current.staleSessions.add(session.id);
        }
    }

    /** The account's sessions expire: its requests answer 813. */
    public static void expireSessions(String email) {
        synchronized (current.cloud) {
            current.cloud.sessions.values().removeIf(s -> key(s.account.email).equals(key(email)));
        }
    }

    /** Another account that already uses the seed account's home with this role (invited and accepted before). */
    public static void addMember(String email, String password, String firstName, int role) {
        synchronized (current.cloud) {
            Cloud.Account account = new Cloud.Account();
            account.email = email;
            account.passwordMd5 = Cloud.md5Hex(password);
            account.userId = current.newUserId();
            JsonObject personal = new JsonObject();
            personal.addProperty("FN", firstName);
            account.userInfo = new JsonObject();
            account.userInfo.add(Cloud.USER_INFO_PERSONAL, personal);
            for (Cloud.GatewayLink home : current.cloud.accounts.get(key(StandIn.SEED_EMAIL)).gateways) {
                Cloud.GatewayLink link = new Cloud.GatewayLink();
                link.mac = home.mac;
                link.homeName = home.homeName;
                link.role = role;
                account.gateways.add(link);
            }
            current.cloud.accounts.put(key(email), account);
        }
    }

    /** The role this account has in the home with this MAC, or 0 when it has none there. */
    public static int roleOf(String email, long mac) {
        synchronized (current.cloud) {
            Cloud.GatewayLink link = linkOf(current.cloud.accounts.get(key(email)), mac);
            return link == null ? 0 : link.role;
        }
    }

    /** The installation archives this account has uploaded (AddInstallation), as the app sent them. */
    public static List<JsonObject> installations(String email) {
        synchronized (current.cloud) {
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (Archive archive : current.archivesOf(current.cloud.accounts.get(key(email))))
                list.add(archive.installation.getAsJsonObject());
            return list;
        }
    }

    // ---- helpers ----

    private Object signUp(HttpRequest request) throws Cloud.Fail {
        JsonObject body = request.json().getAsJsonObject();
        String email = body.get("UEI").getAsString();
        if (cloud.accounts.containsKey(key(email)))
            throw new Cloud.Fail(USER_ALREADY_REGISTERED);
        Cloud.Account account = null;
        for (Cloud.Account pending : pendingSignUps.values())
            if (key(pending.email).equals(key(email)))
                account = pending;
        if (account == null) {
            account = new Cloud.Account();
            account.userId = newUserId();
            pendingSignUps.put(account.userId, account);
        }
        account.email = email;
        account.passwordMd5 = body.get("UP").getAsString();
        account.userInfo = body.has("LUI") && body.get("LUI").isJsonObject() ? body.getAsJsonObject("LUI") : new JsonObject();
        issueOtp(account.userId, "Registration", email);
        return Cloud.ok(account.userId);
    }

    private int newUserId() {
        int id = StandIn.SEED_USER_ID;
        for (Cloud.Account account : cloud.accounts.values())
            id = Math.max(id, account.userId);
        for (Integer pending : pendingSignUps.keySet())
            id = Math.max(id, pending);
        return id + 1;
    }

    private void issueOtp(int userId, String type, String address) {
        Otp otp = new Otp();
        otp.address = address;
        otps.put(otpKey(userId, type), otp);
        send(otp);
    }

    /** A new six-digit code for the OTP, valid from now, sent to its address. */
    private void send(Otp otp) {
        otp.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        otp.issuedAt = StandIn.now();
        otp.failures = 0;
        mailbox.put(key(otp.address), otp.code);
    }

    private Otp checkOtp(int userId, String type, String code) throws Cloud.Fail {
        Otp otp = otps.get(otpKey(userId, type));
        if (otp == null)
            throw new Cloud.Fail(OTP_ACTIVATION_NOT_PENDING);
        if (StandIn.now() - otp.issuedAt >= otpLifetimeSeconds)
            throw new Cloud.Fail(OTP_EXPIRED);
        if (!otp.code.equals(code)) {
            if (++otp.failures >= MAX_OTP_FAILURES) {
                otps.remove(otpKey(userId, type));
                throw new Cloud.Fail(OTP_FAILED_COUNT_EXCEEDS);
            }
            throw new Cloud.Fail(OTP_INVALID);
        }
        return otp;
    }

    /** The caller's session; 856 while the cloud wants it renewed, 813 when there is none. */
    private Cloud.Session session(HttpRequest request) throws Cloud.Fail {
        Cloud.Session session = cloud.requireSession(request);
        if (staleSessions.contains(session.id))
            throw new Cloud.Fail(INVALID_USER_SESSION);
        return session;
    }

    private void useToken(Cloud.Session session, long token) throws Cloud.Fail {
        Long issued = loginTokens.remove(session.id);
        if (issued == null || issued != token)
            throw new Cloud.Fail(INVALID_OWNER_TOKEN);
    }

    private List<Archive> archivesOf(Cloud.Account account) {
        List<Archive> list = archives.get(account.userId);
        if (list == null) {
            list = new ArrayList<Archive>();
            archives.put(account.userId, list);
        }
        return list;
    }

    private Cloud.Account accountById(int userId) {
        for (Cloud.Account account : cloud.accounts.values())
            if (account.userId == userId)
                return account;
        return null;
    }

    private Cloud.GatewayLink link(Cloud.Account account, long mac) throws Cloud.Fail {
        Cloud.GatewayLink link = account == null ? null : linkOf(account, mac);
        if (link == null)
            throw new Cloud.Fail(USER_NOT_LINK_WITH_GATEWAY);
        return link;
    }

    private Cloud.GatewayLink requireOwner(Cloud.Account account, long mac) throws Cloud.Fail {
        Cloud.GatewayLink link = link(account, mac);
        if (link.role != ROLE_OWNER)
            throw new Cloud.Fail(USER_NOT_GATEWAY_OWNER);
        return link;
    }

    private void invite(Cloud.Account by, String email, long mac, int role, int type) {
        Invitation invitation = new Invitation();
        invitation.id = nextId++;
        invitation.email = email;
        invitation.mac = mac;
        invitation.role = role;
        invitation.type = type;
        invitation.invitedBy = by;
        invitation.expiresAt = StandIn.now() + INVITATION_LIFETIME_SECONDS;
        invitations.add(invitation);
    }

    /** An invitation sent by (sent) or to (!sent) the account; 931 when there is none. */
    private Invitation invitation(long id, Cloud.Account account, boolean sent) throws Cloud.Fail {
        for (Iterator<Invitation> it = invitations.iterator(); it.hasNext(); ) {
            Invitation invitation = it.next();
            if (invitation.id == id && (sent ? invitation.invitedBy == account
                    : key(invitation.email).equals(key(account.email))))
                return invitation;
        }
        throw new Cloud.Fail(NO_INVITATION_PENDING);
    }

    static Cloud.GatewayLink linkOf(Cloud.Account account, long mac) {
        for (Cloud.GatewayLink link : account.gateways)
            if (link.mac == mac)
                return link;
        return null;
    }

    /** The account as the app's GatewayUser reads it (UI, T, FN, LN, UEI, MN). */
    private static JsonObject gatewayUser(Cloud.Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("UI", account.userId);
        if (account.userInfo.has("T"))
            user.add("T", account.userInfo.get("T"));
        user.addProperty("FN", personal(account, "FN"));
        user.addProperty("LN", personal(account, "LN"));
        user.addProperty("UEI", account.email);
        user.addProperty("MN", personal(account, "MN"));
        return user;
    }

    private static String personal(Cloud.Account account, String field) {
        JsonElement details = account.userInfo.get(Cloud.USER_INFO_PERSONAL);
        if (details == null || !details.isJsonObject() || !details.getAsJsonObject().has(field)
                || details.getAsJsonObject().get(field).isJsonNull())
            return null;
        return details.getAsJsonObject().get(field).getAsString();
    }

    /** A role sent as the enum's name (Gson's way) or as its number. */
    static int role(JsonElement value) {
        if (value.getAsJsonPrimitive().isNumber())
            return value.getAsInt();
        for (int i = 0; i < ROLES.length; i++)
            if (ROLES[i].equals(value.getAsString()))
                return i;
        return 0;
    }

    static JsonObject result(int code) {
        JsonObject data = new JsonObject();
        data.addProperty("R", code);
        return Cloud.ok(data);
    }

    static String otpKey(int userId, String type) {
        return userId + ":" + type;
    }

    static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
