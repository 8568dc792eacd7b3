/*
 * Stand-in for the gateway, for runs and tests on this machine: the services an installation sends
 * (hanmanagement 11: commissioning status, device inclusion (removal is GatewayManagement's), device details, prepare,
 * logical devices, TPI, signal strength, attributes; Area 12; TimeManagement SetTime; SysManager
 * LeaveSystem; fallback data), answering from the gateway's state and sending the events the app
 * waits for. Events follow the reply (the app subscribes once the reply is in).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InstallationServices {

    // ServiceHeaderDTO.ServiceType
    static final int HAN = 11;
    static final int AREA = 12;
    static final int SYS_MANAGER = 101;
    static final int THERMOSTAT = 15;
    static final int HOT_WATER = 16;
    static final int LIGHT = 14;

    // HandlerIdHANManagement / EventIdHANManagement
    static final int ADD_PHYSICAL_DEVICE = 1, CREATE_BB_DEVICE = 2, PREPARE_FOR_DEVICE = 5,
            UPDATE_PHYSICAL_DEVICE_DETAILS = 6, GET_SIGNAL_STRENGTH = 8, ABORT = 9, SET_COMMISSIONING_STATUS = 11,
            GET_COMMISSIONING_STATUS = 12, SET_TPI = 15, GET_ALL_ATTRIBUTE_VALUES = 17, VERIFY_PIN = 26,
            CONFIRM_SCHEMES = 27, UPDATE_DEVICE_DETAILS = 28;
    static final int ON_DEVICE_ADDED = 1, ON_ACTION_COMPLETED = 3, ON_INSTALLATION_ERROR = 5, ON_BB_DEVICE_CREATED = 6,
            ON_SIGNAL_STRENGTH = 7, ON_DETAILS_UPDATED = 8, ON_VERIFY_PIN = 20, ON_CONFIRM_SCHEMES = 21;
    // HandlerIdArea (events carry the same ids)
    static final int ADD_AREA = 1, REMOVE_AREA = 2, UPDATE_AREA = 3, SET_HOME = 4,
            ASSOCIATE_SERVICE = 12;
    static final int SET_TIME = 2;
    static final int LEAVE_SYSTEM = 2, ON_LEAVE_SYSTEM_TOKEN = 1;
    static final int SET_FALLBACK_DATA = 9;
    // ErrorIdArea.DuplicateDataError is not needed; SecurityLevel: 2 No, 3 Low, 4 High
    static final int SECURITY_NO = 2;
    /** Seconds the gateway searches for a device (AddPhysicalDevice's answer). */
    static final int SEARCH_SECONDS = 60;

    /** A device set up to join when the gateway next searches. */
    static class ReadyDevice {
        int deviceUId;
        int securityLevel;
        String serial;
    }

    private static final Map<Long, InstallationServices> BY_MAC = new ConcurrentHashMap<Long, InstallationServices>();

    private final Gateway gateway;
    private final Deque<ReadyDevice> ready = new ArrayDeque<ReadyDevice>();
    private ReadyDevice joining;
    private boolean searching;
    int commissioningStatus = 2;
    long clock;
    String fuelType;
    /** The S2 pin last sent for a joining device (VerifyPinForS2Security). */
    String pin;
    private int nextId = 2;
    /** Physical devices that do not answer the gateway (tests add and remove ids). */
    private final Set<Integer> silent = ConcurrentHashMap.newKeySet();

    private InstallationServices(Gateway gateway) {
        this.gateway = gateway;
    }

    /**
     * Puts a device in inclusion mode for the gateway with this MAC: it joins the search under way,
     * or else the next AddPhysicalDevice finds it.
     */
    public static void deviceReady(long mac, int deviceUId, int securityLevel, String serial) {
        ReadyDevice device = new ReadyDevice();
        device.deviceUId = deviceUId;
        device.securityLevel = securityLevel;
        device.serial = serial;
        InstallationServices services = BY_MAC.get(mac);
        synchronized (services.gateway) {
            services.ready.add(device);
            if (services.searching && services.joining == null)
                services.join();
        }
    }

    /** The S2 pin the app last sent for a joining device. */
    public static String pin(long mac) {
        return BY_MAC.get(mac).pin;
    }

    /** The ids of the physical devices that do not answer, for a test to add to and then empty. */
    public static Set<Integer> silent(long mac) {
        return BY_MAC.get(mac).silent;
    }

    /** The gateway's commissioning status (1 Start, 2 Stop). */
    public static int commissioningStatus(long mac) {
        return BY_MAC.get(mac).commissioningStatus;
    }

    /**
     * The names of the gateway's areas, its physical devices (I:N), its logical devices (I:T), its
     * time zone and the boilers' fuel type.
     */
    public static String describe(long mac) {
        Gateway gateway = BY_MAC.get(mac).gateway;
        synchronized (gateway) {
            StringBuilder text = new StringBuilder("areas");
            for (JsonObject area : gateway.areas)
                text.append(' ').append(area.get("N").getAsString());
            text.append("; devices");
            for (JsonObject device : gateway.physicalDevices)
                text.append(' ').append(device.get("I").getAsInt()).append(':').append(device.get("N").getAsString());
            text.append("; logical");
            for (JsonObject device : gateway.logicalDevices)
                text.append(' ').append(device.get("I").getAsInt()).append(':').append(device.get("T").getAsInt());
            return text.append("; zone ").append(gateway.timeZone).append("; fuel ").append(BY_MAC.get(mac).fuelType)
                    .toString();
        }
    }

    /**
     * The gateway with this MAC as it comes out of the box: no areas, devices, modes or schedules,
     * and the next device added gets id 2 again.
     */
    public static void factoryNew(long mac) {
        Gateway gateway = BY_MAC.get(mac).gateway;
        synchronized (gateway) {
            gateway.clearData();
            BY_MAC.get(mac).nextId = 2;
        }
    }

    static void register(Gateway gateway) {
        InstallationServices services = new InstallationServices(gateway);
        BY_MAC.put(gateway.mac, services);
        services.registerHandlers();
    }

    private void registerHandlers() {
        gateway.on(HAN, SET_COMMISSIONING_STATUS, args -> {
            commissioningStatus = args.get(0).getAsInt();
            return commissioningStatus;
        });
        gateway.on(HAN, GET_COMMISSIONING_STATUS, args -> commissioningStatus);
        gateway.on(103, SET_TIME, args -> {
            clock = args.get(0).getAsLong();
            return clock;
        });
        gateway.on(SYS_MANAGER, LEAVE_SYSTEM, args -> {
            // Leaving the system wipes the gateway's data and hands out a token for the new owner.
            gateway.areas.clear();
            gateway.physicalDevices.clear();
            gateway.logicalDevices.clear();
            gateway.home = new JsonObject();
            later(() -> gateway.notifyEvent(SYS_MANAGER, ON_LEAVE_SYSTEM_TOKEN, Long.toHexString(System.nanoTime())));
            return 1;
        });

        // ---- device inclusion ----
        gateway.on(HAN, ADD_PHYSICAL_DEVICE, args -> {
            searching = true;
            join();
            return SEARCH_SECONDS;
        });
        gateway.on(HAN, CONFIRM_SCHEMES, args -> {
            later(() -> gateway.notifyEvent(HAN, ON_VERIFY_PIN, joining != null ? joining.deviceUId : 0));
            return null;
        });
        gateway.on(HAN, VERIFY_PIN, args -> {
            pin = args.get(1).isJsonNull() ? null : args.get(1).getAsString();
            final ReadyDevice device = joining;
            if (device != null)
                later(() -> added(device));
            return null;
        });
        gateway.on(HAN, ABORT, args -> {
            joining = null;
            searching = false;
            return null;
        });
        // ---- device details ----
        gateway.on(HAN, UPDATE_PHYSICAL_DEVICE_DETAILS, args -> {
            JsonObject device = physicalDevice(args.get(0).getAsInt());
            device.addProperty("N", args.get(1).getAsString());
            device.addProperty("D", args.get(2).getAsString());
            if (args.size() > 3 && args.get(3).isJsonArray() && (args.get(3).getAsJsonArray().size() == 0
                    || args.get(3).getAsJsonArray().get(0).isJsonPrimitive()))
                device.add("AI", args.get(3));
            return detailsUpdated(device);
        });
        gateway.on(HAN, UPDATE_DEVICE_DETAILS, args -> {
            JsonObject sent = args.get(0).getAsJsonObject();
            JsonObject device = physicalDevice(sent.get("I").getAsInt());
            for (Map.Entry<String, JsonElement> entry : sent.entrySet())
                if (!entry.getKey().equals("I") && !entry.getKey().equals("UI") && !entry.getKey().equals("SN"))
                    device.add(entry.getKey(), entry.getValue());
            return detailsUpdated(device);
        });
        gateway.on(HAN, PREPARE_FOR_DEVICE, args -> {
            for (JsonElement config : args.get(0).getAsJsonArray())
                if (find(gateway.physicalDevices, config.getAsJsonObject().get("PDI").getAsInt()) == null)
                    throw new Gateway.RpcError(HAN, 1);
            return 1;
        });
        gateway.on(HAN, GET_SIGNAL_STRENGTH, args -> {
            int id = args.get(0).getAsInt();
            JsonObject device = find(gateway.physicalDevices, id);
            if (device == null)
                throw new Gateway.RpcError(HAN, 1);
            // A device that does not answer: the request is taken, then the gateway reports
            // TimeoutError (11) for it in an OnInstallationError event.
            if (silent.contains(id)) {
                JsonObject error = new JsonObject();
                error.addProperty("ES", HAN);
                error.addProperty("EC", 11);
                error.add("EA", new JsonObject());
                later(() -> gateway.notifyEvent(HAN, ON_INSTALLATION_ERROR, error));
                return 1;
            }
            JsonObject strength = new JsonObject();
            strength.addProperty("PDI", id);
            JsonArray values = new JsonArray();
            JsonObject value = new JsonObject();
            value.addProperty("RDI", 1);
            // SignalStrength level (4 Good ... 1 Critical), falling off with the hops from the
            // gateway: every second later device one level lower.
            value.addProperty("SS", Math.max(1, 4 - (id - 2) / 2));
            values.add(value);
            strength.add("SSI", values);
            later(() -> gateway.notifyEvent(HAN, ON_SIGNAL_STRENGTH, strength));
            return 1;
        });
        gateway.on(HAN, GET_ALL_ATTRIBUTE_VALUES, args -> {
            JsonObject device = find(gateway.physicalDevices, args.get(0).getAsInt());
            if (device == null)
                throw new Gateway.RpcError(HAN, 1);
            return new JsonArray();
        });
        gateway.on(HAN, SET_TPI, args -> {
            fuelType = args.get(1).getAsString();
            return null;
        });

        // ---- logical devices ----
        gateway.on(HAN, CREATE_BB_DEVICE, args -> {
            int bbDeviceType = args.get(0).getAsInt();
            JsonArray physicalIds = new JsonArray();
            for (JsonElement config : args.get(1).getAsJsonArray())
                physicalIds.add(config.getAsJsonObject().get("PDI"));
            JsonObject device = new JsonObject();
            device.addProperty("I", nextLogicalId());
            device.addProperty("L", bbDeviceType == 6 ? "Hot Water" : "Heating");
            device.addProperty("AI", 0);
            device.addProperty("LUT", StandIn.now());
            device.addProperty("T", serviceOf(bbDeviceType));
            device.add("D", new JsonArray());
            device.add("PDI", physicalIds);
            device.addProperty("ID", false);
            gateway.logicalDevices.add(device);
            // A thermostat reports the room's temperature (thousandths of a degree), as the seeded one does.
            if (device.get("T").getAsInt() == THERMOSTAT)
                gateway.serviceValues.add(SyncServices.values(device.get("I").getAsInt(), THERMOSTAT,
                        SyncServices.characteristic(2, 19500)));
            later(() -> gateway.notifyEvent(HAN, ON_BB_DEVICE_CREATED, device));
            return device.get("I");
        });
        Gateway.Handler fallback = args -> null;
        gateway.on(THERMOSTAT, SET_FALLBACK_DATA, fallback);
        gateway.on(HOT_WATER, SET_FALLBACK_DATA, fallback);
        gateway.on(LIGHT, SET_FALLBACK_DATA, fallback);

        // ---- Area (12) ----
        gateway.on(AREA, SET_HOME, args -> {
            gateway.home = args.get(0).getAsJsonObject();
            JsonObject home = gateway.home;
            later(() -> gateway.notifyEvent(AREA, SET_HOME, home));
            return 1;
        });
        // GetHome and GetAllAreas are SyncServices'.
        gateway.on(AREA, ADD_AREA, args -> {
            JsonObject area = args.get(0).getAsJsonObject().deepCopy();
            int id = 1;
            for (JsonObject other : gateway.areas)
                id = Math.max(id, other.get("AI").getAsInt());
            area.addProperty("AI", id + 1);
            area.addProperty("LUT", StandIn.now());
            gateway.areas.add(area);
            later(() -> gateway.notifyEvent(AREA, ADD_AREA, area));
            return area.get("AI");
        });
        gateway.on(AREA, UPDATE_AREA, args -> {
            JsonObject sent = args.get(0).getAsJsonObject();
            JsonObject area = find(gateway.areas, "AI", sent.get("AI").getAsInt());
            if (area == null)
                throw new Gateway.RpcError(AREA, 1);
            for (Map.Entry<String, JsonElement> entry : sent.entrySet())
                area.add(entry.getKey(), entry.getValue());
            area.addProperty("LUT", StandIn.now());
            later(() -> gateway.notifyEvent(AREA, UPDATE_AREA, area));
            return area.get("AI");
        });
        gateway.on(AREA, REMOVE_AREA, args -> {
            int id = args.get(0).getAsInt();
            JsonObject area = find(gateway.areas, "AI", id);
            if (area == null)
                throw new Gateway.RpcError(AREA, 1);
            // Removing an area removes the areas under it.
            JsonArray removed = new JsonArray();
            removeTree(id, removed);
            later(() -> gateway.notifyEvent(AREA, REMOVE_AREA, removed));
            return id;
        });
        gateway.on(AREA, ASSOCIATE_SERVICE, args -> {
            int areaId = args.get(0).getAsInt();
            int deviceId = args.get(1).getAsInt();
            JsonObject device = find(gateway.logicalDevices, deviceId);
            if (device == null || (areaId != 1 && find(gateway.areas, "AI", areaId) == null))
                throw new Gateway.RpcError(AREA, 1);
            device.addProperty("AI", areaId);
            later(() -> gateway.notifyEvent(AREA, ASSOCIATE_SERVICE, areaId, deviceId));
            return 1;
        });
    }

    /** The next ready device starts joining the search: a secured one is asked for its schemes first. */
    private void join() {
        joining = ready.poll();
        if (joining == null)
            return;
        final ReadyDevice device = joining;
        if (device.securityLevel > SECURITY_NO) {
            JsonArray schemes = new JsonArray();
            JsonObject scheme = new JsonObject();
            scheme.addProperty("S", device.securityLevel);
            scheme.addProperty("IC", false);
            schemes.add(scheme);
            later(() -> gateway.notifyEvent(HAN, ON_CONFIRM_SCHEMES, schemes));
        } else {
            later(() -> added(device));
        }
    }

    /** The device joins: the gateway gives it the next id and reports it, then the inclusion's end. */
    private void added(ReadyDevice device) {
        JsonObject joined;
        synchronized (gateway) {
            if (joining != device)
                return;
            joining = null;
            searching = false;
            joined = physicalDevice(nextId++);
            joined.addProperty("UI", device.deviceUId);
            joined.addProperty("SN", device.serial);
            joined.addProperty("SL", device.securityLevel);
        }
        JsonObject event = new JsonObject();
        event.addProperty("PDI", joined.get("I").getAsInt());
        event.addProperty("DUI", device.deviceUId);
        event.addProperty("SL", device.securityLevel);
        event.addProperty("SN", device.serial);
        gateway.notifyEvent(HAN, ON_DEVICE_ADDED, event);
        gateway.notifyEvent(HAN, ON_ACTION_COMPLETED, ADD_PHYSICAL_DEVICE);
    }

    private Object detailsUpdated(JsonObject device) {
        device.addProperty("LUT", StandIn.now());
        later(() -> gateway.notifyEvent(HAN, ON_DETAILS_UPDATED, device));
        return device.get("I");
    }

    /** The physical device with this id; the gateway itself (1) and new ids are added on first use. */
    private JsonObject physicalDevice(int id) {
        JsonObject device = find(gateway.physicalDevices, id);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("I", id);
            device.addProperty("UI", id == 1 ? 1 : 0);
            device.addProperty("N", "");
            device.addProperty("D", "");
            device.addProperty("SN", id == 1 ? Long.toString(gateway.mac) : "");
            device.addProperty("ID", false);
            device.addProperty("S", 1);
            device.add("AI", new JsonArray());
            device.addProperty("SL", SECURITY_NO);
            gateway.physicalDevices.add(device);
        }
        return device;
    }

    private int nextLogicalId() {
        int id = 0;
        for (JsonObject device : gateway.logicalDevices)
            id = Math.max(id, device.get("I").getAsInt());
        return id + 1;
    }

    private void removeTree(int id, JsonArray removed) {
        JsonObject area = find(gateway.areas, "AI", id);
        if (area == null)
            return;
        gateway.areas.remove(area);
        removed.add(id);
        for (JsonObject child : new java.util.ArrayList<JsonObject>(gateway.areas))
            if (child.has("PI") && child.get("PI").getAsInt() == id)
                removeTree(child.get("AI").getAsInt(), removed);
    }

    /** BBDeviceType to the service that serves it. */
    private static int serviceOf(int bbDeviceType) {
        switch (bbDeviceType) {
            case 1:
                return LIGHT;
            case 6:
                return HOT_WATER;
            default:
                return THERMOSTAT;
        }
    }

    private static JsonObject find(Iterable<JsonObject> objects, int id) {
        return find(objects, "I", id);
    }

    private static JsonObject find(Iterable<JsonObject> objects, String key, int id) {
        for (JsonObject object : objects)
            if (object.has(key) && object.get(key).getAsInt() == id)
                return object;
        return null;
    }

    /** Sends an event a moment after the reply, as the gateway does once the request is done. */
    private void later(Runnable event) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                return;
            }
            event.run();
        }, "standin-event");
        thread.setDaemon(true);
        thread.start();
    }
}
