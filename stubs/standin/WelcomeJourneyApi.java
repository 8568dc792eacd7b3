/*
 * Stand-in for the gateway and the cloud, for runs and tests on this machine: what the welcome
 * journey's setup sends besides modes, schedules (PlanningServices) and the user's details (UserApi).
 * Cloud: SetOwner takes the owner token the gateway gave out and makes the account the gateway's
 * owner (linking a new one, which then renews its session). Gateway: CommsManager (151)
 * SetOwnerDetails gives out an owner token, GetOwnerDetails returns it.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.UUID;

public class WelcomeJourneyApi {

    // ServiceType.CommsManager, HandlerIdCommsManager
    static final int COMMS_MANAGER = 151;
    static final int SET_OWNER_DETAILS = 4;
    static final int GET_OWNER_DETAILS = 5;
    // ErrorIdCommsManager.InvalidDataValueError: no owner token given out yet
    static final int INVALID_DATA_VALUE = 4;
    static final int OWNER = 1;

    private static Cloud cloud;

    static void register(final Cloud cloud) {
        WelcomeJourneyApi.cloud = cloud;
        // SetOwner "token": the gateway that gave out the token gets this account as its owner. An
        // account not linked to it yet (a new user's welcome journey) is linked, and the answer
        // 856 has the app renew its session, whose gateway list (GD) then holds the gateway.
        cloud.handlers.put(Cloud.USER_API + "/SetOwner", request -> {
            Cloud.Session session = cloud.requireSession(request);
            String token = request.json().getAsString();
            for (Gateway gateway : SyncServices.gateways()) {
                if (token.equals(gateway.ownerToken)) {
                    Cloud.GatewayLink link = UserApi.linkOf(session.account, gateway.mac);
                    if (link != null) {
                        link.role = OWNER;
                        return result(0);
                    }
                    link = new Cloud.GatewayLink();
                    link.mac = gateway.mac;
                    link.homeName = gateway.home.has("HN") ? gateway.home.get("HN").getAsString() : null;
                    link.role = OWNER;
                    session.account.gateways.add(link);
                    return result(UserApi.INVALID_USER_SESSION);
                }
            }
            return result(Cloud.REQUEST_NOT_SUPPORTED);
        });
    }

    static void register(final Gateway gateway) {
        // SetOwnerDetails [role]: a new owner token.
        gateway.on(COMMS_MANAGER, SET_OWNER_DETAILS, args -> {
            gateway.ownerToken = UUID.randomUUID().toString();
            return null;
        });
        gateway.on(COMMS_MANAGER, GET_OWNER_DETAILS, args -> {
            if (gateway.ownerToken == null)
                throw new Gateway.RpcError(COMMS_MANAGER, INVALID_DATA_VALUE);
            return gateway.ownerToken;
        });
    }

    private static JsonObject result(int code) {
        JsonObject result = new JsonObject();
        result.addProperty("R", code);
        return Cloud.ok(result);
    }

    /** The details the account with this e-mail holds, for tests. */
    public static JsonObject userInfo(String email) {
        synchronized (cloud) {
            return cloud.accounts.get(email.toLowerCase()).userInfo.deepCopy();
        }
    }

    /** The gateway's home as stored, for tests (its modes and schedules: PlanningServices). */
    public static JsonObject home(long mac) {
        Gateway gateway = SyncServices.gateway(mac);
        synchronized (gateway) {
            return gateway.home.deepCopy();
        }
    }
}
