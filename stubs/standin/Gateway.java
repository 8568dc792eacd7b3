/*
 * Stand-in for the gateway and the cloud, for runs and tests on this machine: one gateway's in-memory
 * state and its JSON-RPC handlers, looked up by "<service id>_<handler id>".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Gateway {

    interface Handler {
        /** Returns the reply's result R (null is sent as []); an RpcError becomes the reply's error E. */
        Object handle(JsonArray args) throws RpcError;
    }

    static class RpcError extends Exception {
        final int source;
        final int code;

        RpcError(int source, int code) {
            super(source + "_" + code);
            this.source = source;
            this.code = code;
        }
    }

    /**
     * EC for a service/handler the stand-in does not serve (yet): 1, INVALID_ARGUMENT in BOStatusCodes,
     * with ES = the requested service id.
     */
    static final int NO_HANDLER = 1;

    // ServiceType.TimeManagement, HandlerIdTimeManagement, EventIdTimeManagement
    static final int TIME_MANAGEMENT = 103;
    static final int GET_TIME_ZONE = 3;
    static final int SET_TIME_ZONE = 4;
    static final int ON_SET_TIME_ZONE = 1;

    private final StandIn standIn;
    final long mac;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    // TimeManagement state
    String timeZone = "Europe/London";

    // The gateway's data, each object in the JSON shape the app's own model sends and reads (its
    // @SerializedName keys), so what a set/add stores is what a get returns.
    JsonObject home = new JsonObject();
    final List<JsonObject> areas = new ArrayList<JsonObject>();
    final List<JsonObject> physicalDevices = new ArrayList<JsonObject>();
    final List<JsonObject> logicalDevices = new ArrayList<JsonObject>();
    final List<JsonObject> modes = new ArrayList<JsonObject>();
    final List<JsonObject> schedules = new ArrayList<JsonObject>();
    /** Last-updated time (seconds) per MaxLUTID name, as GetAllMaxLastUpdatedTimeStamp reports them. */
    final Map<String, Long> lastUpdated = new HashMap<String, Long>();
    /** WLAN: the home network joined (null until then) and whether the gateway's own access point is on. */
    String stationSsid;
    boolean accessPointMode = true;
    /** CommsManager: the owner token SetOwnerDetails gave out (null before). */
    String ownerToken;
    /** Service values per logical device, in the shape of BBValues {I,SI,S,V:[characteristics]}. */
    final List<JsonObject> serviceValues = new ArrayList<JsonObject>();
    /** Physical device attribute values, in the shape of PhysicalDeviceAttributeDetails. */
    final List<JsonObject> attributeValues = new ArrayList<JsonObject>();
    /** Gas safety status, in the shape of GasSafetyStatusDTO. */
    final JsonObject gasSafety = new JsonObject();
    /** The baseline schedule started early (SetActiveScheduleId), 0 for none. */
    int preponedScheduleId;
    /** The access PIN GetPinInfo gave out (0 for none) and its expiry (seconds). */
    int accessPin;
    long accessPinExpiry;
    /** The PIN VerifyPinForS2Security gave for a secured replacement (null before). */
    String replacementPin;
    /** Optimal start (Rule GetOptimalSetting/SetOptimalSetting): 0 off, 1 on. */
    int optimalStart;

    Gateway(StandIn standIn, long mac) {
        this.standIn = standIn;
        this.mac = mac;

        // ---- TimeManagement (103) ----
        // GetTimeZone answers the zone id as a bare string: the app's callers use result.toString().
        on(TIME_MANAGEMENT, GET_TIME_ZONE, args -> timeZone);
        // SetTimeZone [zone]: stores it and sends OnSetTimeZone [zone], which the app waits for.
        on(TIME_MANAGEMENT, SET_TIME_ZONE, args -> {
            timeZone = args.get(0).getAsString();
            notifyEvent(TIME_MANAGEMENT, ON_SET_TIME_ZONE, timeZone);
            return timeZone;
        });

        // ---- Later job issues add their services here. ----
        ZWaveCertificationService.register(this);
        InstallationServices.register(this);
        WlanService.register(this);
        SyncServices.register(this);
        DeviceServices.register(this);
        GatewayManagement.register(this);
        PlanningServices.register(this);
        WelcomeJourneyApi.register(this);
    }

    /** Forgets the installed system, as a reset does (callers hold the gateway's lock). */
    void clearData() {
        areas.clear();
        physicalDevices.clear();
        logicalDevices.clear();
        serviceValues.clear();
        attributeValues.clear();
        modes.clear();
        schedules.clear();
        lastUpdated.clear();
        preponedScheduleId = 0;
    }

    void on(int serviceId, int handlerId, Handler handler) {
        handlers.put(serviceId + "_" + handlerId, handler);
    }

    /** The handler registered so far for a request (null for none), for a later one to wrap. */
    Handler handler(int serviceId, int handlerId) {
        return handlers.get(serviceId + "_" + handlerId);
    }

    Object handle(int serviceId, int handlerId, JsonArray args) throws RpcError {
        Handler handler = handlers.get(serviceId + "_" + handlerId);
        if (handler == null) {
            java.util.logging.Logger.getLogger("standin").info("no gateway handler for " + serviceId + "_" + handlerId);
            throw new RpcError(serviceId, NO_HANDLER);
        }
        Object result = handler.handle(args);
        return result != null ? result : new JsonArray();
    }

    void notifyEvent(int serviceId, int eventId, Object... values) {
        standIn.sendNotify(mac, serviceId, eventId, values);
    }
}
