/*
 * Stand-in for the cloud's push registration REST call (part of the gateway/cloud stand-in):
 * RegisterForPushNotification keeps the phone's messaging token (MDUI) and OS (MOS) for the session's
 * account, as the cloud would to send it pushes.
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
            Cloud.Session session = cloud.requireSession(request);
            JsonObject body = request.json().getAsJsonObject();
            synchronized (api) {
                api.tokens.put(session.account.userId, body.has("MDUI") && !body.get("MDUI").isJsonNull()
                        ? body.get("MDUI").getAsString() : null);
            }
            return Cloud.ok(true);
        });
    }

    /** The token last registered for the account, or null. */
    public static String token(StandIn standIn, int userId) {
        PushApi api = byCloud.get(standIn.cloud);
        synchronized (api) {
            return api.tokens.get(userId);
        }
    }
}
