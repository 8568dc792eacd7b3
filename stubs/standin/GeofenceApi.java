/*
 * Stand-in for the cloud's geofencing REST calls (part of the gateway/cloud stand-in): per gateway,
 * whether the account turned the geofencing feature on (SetGeoFencingFeature, GS 3 enable / 4
 * disable) and the presence the phone last reported (SetGeoFencingState, GS 1 enter / 2 exit).
 */
package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class GeofenceApi {

    // GS values, as the app's GeofenceState ordinals.
    static final int ENTER = 1;
    static final int EXIT = 2;
    static final int ENABLE = 3;
    static final int DISABLE = 4;
    static final int INVALID_ARGUMENT = 1;
    static final int USER_NOT_REGISTERED_WITH_GATEWAY = 823;

    private static final Map<Cloud, GeofenceApi> byCloud = new WeakHashMap<Cloud, GeofenceApi>();

    private final Map<Long, Integer> features = new HashMap<Long, Integer>();
    private final Map<Long, Integer> states = new HashMap<Long, Integer>();

    static void register(Cloud cloud) {
        GeofenceApi api = new GeofenceApi();
        byCloud.put(cloud, api);
        cloud.handlers.put(Cloud.USER_API + "/SetGeoFencingFeature", request -> {
            JsonObject body = body(cloud, request);
            int state = body.get("GS").getAsInt();
            if (state != ENABLE && state != DISABLE)
                throw new Cloud.Fail(INVALID_ARGUMENT);
            synchronized (api) {
                api.features.put(body.get("GMI").getAsLong(), state);
            }
            return Cloud.ok(true);
        });
        cloud.handlers.put(Cloud.USER_API + "/SetGeoFencingState", request -> {
            JsonObject body = body(cloud, request);
            int state = body.get("GS").getAsInt();
            if (state != ENTER && state != EXIT)
                throw new Cloud.Fail(INVALID_ARGUMENT);
            synchronized (api) {
                api.states.put(body.get("GMI").getAsLong(), state);
            }
            return Cloud.ok(true);
        });
    }

    /** The body of a call for one of the session account's gateways. */
    private static JsonObject body(Cloud cloud, HttpRequest request) throws Cloud.Fail {
        Cloud.Session session = cloud.requireSession(request);
        JsonObject body = request.json().getAsJsonObject();
        long mac = body.get("GMI").getAsLong();
        for (Cloud.GatewayLink link : session.account.gateways)
            if (link.mac == mac)
                return body;
        throw new Cloud.Fail(USER_NOT_REGISTERED_WITH_GATEWAY);
    }

    /** The feature state (3 on, 4 off) last set for the gateway, or null. */
    public static Integer feature(StandIn standIn, long mac) {
        GeofenceApi api = byCloud.get(standIn.cloud);
        synchronized (api) {
            return api.features.get(mac);
        }
    }

    /** The presence (1 entered, 2 left) last reported for the gateway, or null. */
    public static Integer state(StandIn standIn, long mac) {
        GeofenceApi api = byCloud.get(standIn.cloud);
        synchronized (api) {
            return api.states.get(mac);
        }
    }
}
