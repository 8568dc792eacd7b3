/*
 * Stand-in for the cloud's push registration REST call (part of the gateway/cloud stand-in):
 * RegisterForPushNotification, like a login's device info (UMDI), keeps the phone's messaging token
 * (MDUI) for the session's account, as the cloud would to send it pushes.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class PushApi {

    private static final Map<Cloud, PushApi> byCloud = new WeakHashMap<Cloud, PushApi>();

    private final Map<Integer, String> tokens = new HashMap<Integer, String>();

    static void register(Cloud cloud) {
        PushApi api = new PushApi();
        byCloud.put(cloud, api);
        cloud.handlers.put(Cloud.USER_API + "/RegisterForPushNotification", request -> {
            keep(cloud, cloud.requireSession(request).account.userId, request.json().getAsJsonObject());
            return Cloud.ok(true);
        });
    }

    /** Keeps the device's token (MDUI) for the account, from a registration or a login's UMDI. */
    static void keep(Cloud cloud, int userId, JsonObject device) {
        PushApi api = byCloud.get(cloud);
        synchronized (api) {
            api.tokens.put(userId, device.has("MDUI") && !device.get("MDUI").isJsonNull()
                    ? device.get("MDUI").getAsString() : null);
        }
    }

    /** The token last registered for the account, or null. */
    public static String token(StandIn standIn, int userId) {
        PushApi api = byCloud.get(standIn.cloud);
        synchronized (api) {
            return api.tokens.get(userId);
        }
    }
}
