/*
 * Stand-in for the gateway and the cloud, for runs and tests on this machine: the gateway's WLAN
 * service (102). The gateway joins the home router only with that router's SSID and password, and
 * reports its progress, the error or the network it is on as WLAN events.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WlanService {

    // ServiceType.WLAN, HandlerIdWLAN, EventIdWLAN, ErrorIdWLAN
    static final int WLAN = 102;
    static final int SET_STATION_MODE_CREDENTIALS = 1;
    static final int GET_STATION_MODE_SIGNAL_LEVEL = 2;
    static final int START_ACCESS_POINT_MODE = 3;
    static final int STOP_ACCESS_POINT_MODE = 4;
    static final int ON_WLAN_PROGRESS = 1;
    static final int ON_WLAN_ERROR = 2;
    static final int ON_WLAN_SUCCESS = 3;
    static final int STATION_MODE_CONNECTION_FAILURE = 7;
    static final int SSID_NOT_FOUND = 8;

    /** The home router within the gateway's reach (the run's Wi-Fi network). */
    public static final String ROUTER_SSID = "HomeNetwork";
    public static final String ROUTER_PASSWORD = "HomeNetwork-2024";
    static final long STEP_MS = 200;

    private static final Map<Long, Gateway> gateways = new ConcurrentHashMap<Long, Gateway>();

    static void register(final Gateway gateway) {
        gateways.put(gateway.mac, gateway);
        // SetStationModeCredentials [ssid, password, security modes]: accepted at once; the join
        // follows as events (progress 1..3, then success with the SSID joined, or the error).
        gateway.on(WLAN, SET_STATION_MODE_CREDENTIALS, args -> {
            final String ssid = args.get(0).getAsString();
            final String password = args.get(1).getAsString();
            Thread join = new Thread(() -> join(gateway, ssid, password), "standin-wlan");
            join.setDaemon(true);
            join.start();
            return null;
        });
        gateway.on(WLAN, GET_STATION_MODE_SIGNAL_LEVEL, args -> gateway.stationSsid != null ? -55 : -100);
        gateway.on(WLAN, START_ACCESS_POINT_MODE, args -> {
            gateway.accessPointMode = true;
            return null;
        });
        gateway.on(WLAN, STOP_ACCESS_POINT_MODE, args -> {
            gateway.accessPointMode = false;
            return null;
        });
    }

    private static void join(Gateway gateway, String ssid, String password) {
        step(gateway, ON_WLAN_PROGRESS, 1);
        if (!ROUTER_SSID.equals(ssid)) {
            // Not found, the gateway stays where it was: on the home network, reported as the one
            // joined, or on none.
            if (gateway.stationSsid != null)
                step(gateway, ON_WLAN_SUCCESS, joined(gateway.stationSsid));
            else
                step(gateway, ON_WLAN_ERROR, error(SSID_NOT_FOUND));
            return;
        }
        step(gateway, ON_WLAN_PROGRESS, 2);
        if (!ROUTER_PASSWORD.equals(password)) {
            step(gateway, ON_WLAN_ERROR, error(STATION_MODE_CONNECTION_FAILURE));
            return;
        }
        synchronized (gateway) {
            gateway.stationSsid = ssid;
        }
        step(gateway, ON_WLAN_PROGRESS, 3);
        step(gateway, ON_WLAN_SUCCESS, joined(ssid));
    }

    /** The network the gateway is on, as its success event reports it. */
    private static JsonObject joined(String ssid) {
        JsonObject joined = new JsonObject();
        joined.addProperty("SSID", ssid);
        joined.addProperty("IP", "127.0.0.1");
        return joined;
    }

    private static JsonObject error(int code) {
        JsonObject error = new JsonObject();
        error.addProperty("EC", code);
        return error;
    }

    private static void step(Gateway gateway, int eventId, Object value) {
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            return;
        }
        gateway.notifyEvent(WLAN, eventId, value);
    }

    /** The home network the gateway has joined (null before), for tests. */
    public static String stationSsid(long mac) {
        return gateways.get(mac).stationSsid;
    }

    /** Whether the gateway still runs its own access point, for tests. */
    public static boolean accessPointMode(long mac) {
        return gateways.get(mac).accessPointMode;
    }
}
