/*
 * Stand-in for the gateway and the cloud, for runs and tests on this machine: the cloud's in-memory
 * state (accounts, sessions, gateways linked to accounts) and its REST handlers under /api/UserRestAPI.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Cloud {

    interface Handler {
        /** Returns the whole JSON body of a 200 answer (most use ok(D)); a Fail becomes 400 {"R":code}. */
        Object handle(HttpRequest request) throws Fail;
    }

    static class Fail extends Exception {
        final int code;

        Fail(int code) {
            super("R=" + code);
            this.code = code;
        }
    }

    // Result codes, as in the app's BOStatusCodes.
    static final int INCORRECT_LOGIN_OR_PASSWORD = 807;
    static final int USER_SESSION_EXPIRED = 813;
    static final int REQUEST_NOT_SUPPORTED = 924;

    static final String USER_API = "/api/UserRestAPI";
    // The minimum supported app version; a test may raise it.
    public static String APP_VERSION = "1.0.0.0";
    static final String STORE_VERSION = "1.0.0";

    // The app's UserInfo class is not written yet: FN/LN/MN follow InstallerPersonalDTO, and the holder
    // key "UPD" (user personal details) is a guess to be matched with UserInfo once it exists.
    static final String USER_INFO_PERSONAL = "UPD";

    static class Account {
        String email;
        String passwordMd5;
        int userId;
        JsonObject userInfo;
        final List<GatewayLink> gateways = new ArrayList<GatewayLink>();
    }

    static class GatewayLink {
        long mac;
        String homeName;
        int role;
    }

    static class Session {
        int id;
        String jwt;
        Account account;
    }

    final Map<String, Handler> handlers = new HashMap<String, Handler>();
    final Map<String, Account> accounts = new HashMap<String, Account>();
    final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
    private final SecureRandom random = new SecureRandom();
    private int nextSessionId = 1000;
    private long lastTokenTime;

    Cloud(long gatewayMac) {
        Account seed = new Account();
        seed.email = StandIn.SEED_EMAIL;
        seed.passwordMd5 = md5Hex(StandIn.SEED_PASSWORD);
        seed.userId = StandIn.SEED_USER_ID;
        JsonObject personal = new JsonObject();
        personal.addProperty("FN", StandIn.SEED_FIRST_NAME);
        personal.addProperty("LN", StandIn.SEED_LAST_NAME);
        personal.addProperty("MN", StandIn.SEED_MOBILE);
        seed.userInfo = new JsonObject();
        seed.userInfo.add(USER_INFO_PERSONAL, personal);
        GatewayLink link = new GatewayLink();
        link.mac = gatewayMac;
        link.homeName = StandIn.SEED_HOME_NAME;
        link.role = StandIn.SEED_ROLE;
        seed.gateways.add(link);
        accounts.put(seed.email.toLowerCase(Locale.ROOT), seed);

        // ---- REST handlers by path. Later job issues add theirs here. ----
        InstallationAccounts.register(this);
        GatewayCloudApi.register(this);
        UserApi.register(this);
        WelcomeJourneyApi.register(this);
        handlers.put(USER_API + "/GetAppVersion", request -> ok(APP_VERSION));
        handlers.put(USER_API + "/LoginRequest", this::login);
        handlers.put(USER_API + "/SessionRefresh", request -> {
            // The old session stays usable, so requests already on their way with it don't fail.
            return ok(newSession(requireSession(request).account));
        });
        GeofenceApi.register(this);
        PushApi.register(this);
        handlers.put("/tools/android-store-version/", request -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("status", true);
            answer.addProperty("version", STORE_VERSION);
            return answer;
        });
    }

    static JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("RI", "1");
        answer.add("D", data instanceof JsonElement ? (JsonElement) data : StandIn.GSON.toJsonTree(data));
        return answer;
    }

    /**
     * The session named by the headers Session-id and Authorization: Bearer, or null.
     */
    Session session(HttpRequest request) {
        String sessionId = request.header("Session-id");
        if (sessionId == null)
            return null;
        Session session;
        try {
            session = sessions.get(Integer.parseInt(sessionId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
        if (session == null || !("Bearer " + session.jwt).equals(request.header("Authorization")))
            return null;
        return session;
    }

    Session requireSession(HttpRequest request) throws Fail {
        Session session = session(request);
        if (session == null)
            throw new Fail(USER_SESSION_EXPIRED);
        return session;
    }

    private Object login(HttpRequest request) throws Fail {
        JsonObject credential = request.json().getAsJsonObject().getAsJsonObject("ULC");
        Account account = accounts.get(credential.get("UEI").getAsString().toLowerCase(Locale.ROOT));
        if (account == null || !account.passwordMd5.equalsIgnoreCase(credential.get("P").getAsString()))
            throw new Fail(INCORRECT_LOGIN_OR_PASSWORD);
        // The phone's device info (UMDI) comes only once it has a messaging token.
        if (request.json().getAsJsonObject().has("UMDI"))
            PushApi.keep(this, account.userId, request.json().getAsJsonObject().getAsJsonObject("UMDI"));
        return ok(newSession(account));
    }

    /**
     * Opens a session and answers as LoginResponse reads it. JTT rises on every call: the app keeps a
     * new token only when its JTT is greater than the one it holds.
     */
    private JsonObject newSession(Account account) {
        Session session = new Session();
        session.id = nextSessionId++;
        session.account = account;
        long tokenTime = Math.max(StandIn.now(), lastTokenTime + 1);
        lastTokenTime = tokenTime;
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        byte[] signature = new byte[16];
        random.nextBytes(signature);
        session.jwt = base64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(("{\"UI\":" + account.userId + ",\"SI\":" + session.id + ",\"iat\":"
                + tokenTime + "}").getBytes(StandardCharsets.UTF_8))
                + "." + base64.encodeToString(signature);
        sessions.put(session.id, session);

        JsonArray gateways = new JsonArray();
        for (GatewayLink link : account.gateways) {
            JsonObject gateway = new JsonObject();
            gateway.addProperty("GMI", link.mac);
            gateway.addProperty("HN", link.homeName);
            gateway.addProperty("CS", 1);
            gateway.addProperty("UR", link.role);
            gateways.add(gateway);
        }
        JsonObject data = new JsonObject();
        data.addProperty("UI", account.userId);
        data.addProperty("SI", session.id);
        data.addProperty("JT", session.jwt);
        data.addProperty("JTT", tokenTime);
        data.add("GD", gateways);
        return data;
    }

    static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
