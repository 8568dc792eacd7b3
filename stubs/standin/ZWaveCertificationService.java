/*
 * Stand-in for the gateway's Z-Wave certification service (HANCertification, 19), for runs and tests
 * on this machine: the device under test (serial, DSK, role), its Z-Wave network (nodes in the app's
 * ZWDeviceDetail shape, their endpoint definitions and values) and the nodes near the gateway that are
 * waiting to be included (their requested security schemes, DSK and client-side authentication).
 * Configuration data (association groups, multi-channel association groups, wake-up interval) is
 * kept per node: a write stores it and a read reports it back in the data event (19_8).
 * Each request answers from this state; the events the gateway sends during an inclusion, removal,
 * learn mode, reset or write follow a little later, as they would from the radio.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ZWaveCertificationService {

    // ServiceType.HANCertification, HandlerIdHANCertification, EventIdHANCertification, ErrorIdHANCertification
    static final int HAN_CERTIFICATION = 19;
    static final int ADD_NODE = 1, START_LEARN_NODE = 2, ABORT = 3, SEND_NODE_INFO = 4, REPLACE_FAILED_NODE = 5,
            REMOVE_FAILED_NODE = 6, RESET = 7, REMOVE_NODE = 8, VERIFY_PIN = 9, CONFIRM_SCHEMES = 10,
            IS_FAILED_NODE = 11, GET_DUT_DETAILS = 14, START_CERTIFICATION = 15, STOP_CERTIFICATION = 16,
            GET_ALL_PHYSICAL_DEVICES = 17, GET_DEVICE_DEFINITION = 18, GET_DEVICE_VALUES = 19,
            WRITE_CHARACTERISTICS = 20, S2_BOOTSTRAPPING = 21, WRITE_DATA = 12, READ_DATA = 13;
    static final int ON_DEVICE_ADDED = 1, ON_ACTION_COMPLETED = 2, ON_ERROR = 3, ON_VERIFY_PIN = 4,
            ON_CONFIRM_SCHEMES = 5, ON_DEVICE_REMOVED = 6, ON_DATA_RECEIVED = 8, ON_CHARACTERISTICS_CHANGED = 9, ON_ROLE_CHANGED = 10,
            ON_LEARN_MODE_COMPLETED = 11, ON_CSA_PIN = 12;
    static final int INVALID_PARAMETERS = 3, INVALID_HAN_TYPE = 5, REQUEST_IN_PROGRESS = 12, NO_REQUEST_IN_PROGRESS = 13;
    /** HANType.ZWave */
    static final int ZWAVE = 1;
    /** GatewayRole */
    static final int PRIMARY = 1, SECONDARY = 2, INCLUSION = 3;
    /** SecurityScheme: S2_Unauthenticated 1, S2_Authenticated 2, S2_Access 3, S0 4; SecurityLevel No 2, Low 3, High 4 */
    static final int S2_AUTHENTICATED = 2, S2_ACCESS = 3, SL_NO = 2, SL_LOW = 3, SL_HIGH = 4;
    /** Seconds the gateway listens for a node (AddNode, RemoveNode, ReplaceFailedNode, StartLearnNode). */
    static final int LISTEN_SECONDS = 60;
    static final long RADIO_DELAY_MS = 300;
    /** ZWConfigurationClass (CCB) with its commands (CB): Association and MultiChannelAssociation Set 1 / Get 2,
     *  WakeUp Set 4 / Get 5 / GetCapability 9; a node's definition feature (FI) for each class. */
    static final int ASSOCIATION = 0x85, MULTI_CHANNEL_ASSOCIATION = 0x8E, WAKE_UP = 0x84;
    static final int SET = 1, GET = 2, WAKE_UP_SET = 4, WAKE_UP_GET = 5, WAKE_UP_CAPABILITY = 9;
    /** Wake-up interval limits of the nodes (seconds): minimum, maximum, default, step. */
    static final int[] WAKE_UP_LIMITS = {60, 86400, 3600, 60};

    private static final Map<Long, ZWaveCertificationService> SERVICES = new ConcurrentHashMap<Long, ZWaveCertificationService>();
    private static final ScheduledExecutorService RADIO = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "standin-zwave");
        thread.setDaemon(true);
        return thread;
    });

    private final Gateway gateway;
    private final String serialNumber;
    private final String dsk;
    private int role = PRIMARY;
    private boolean certifying;
    private int nextUId = 2;
    /** The network's nodes, ZWDeviceDetail shape {I, UI, N, T, S, SL}. */
    private final List<JsonObject> nodes = new ArrayList<JsonObject>();
    /** Endpoint values per "I_EP", each {CI, CV, IP, AE}. */
    private final Map<String, JsonArray> values = new HashMap<String, JsonArray>();
    /** Configuration data per "I_CCB" (wake up) or "I_CCB_GI" (groups): {NI:[..], EPD:[{EP,BA,MCNI}..]} or {NI, I}. */
    private final Map<String, JsonObject> configuration = new HashMap<String, JsonObject>();
    /** Nodes near the gateway in inclusion mode, first one first: {N, T, RS:[{IC,S}], DSK, CSA}. */
    private final LinkedList<JsonObject> waiting = new LinkedList<JsonObject>();
    /** The inclusion or removal under way: its handler id (0: none), the node and the node it replaces. */
    private int operation;
    private JsonObject including;
    private int replacing;
    private int grantedLevel;
    private int writes;

    private ZWaveCertificationService(Gateway gateway) {
        this.gateway = gateway;
        this.serialNumber = String.format("BB%012X", gateway.mac);
        StringBuilder key = new StringBuilder();
        long seed = gateway.mac;
        for (int i = 0; i < 8; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            key.append(i > 0 ? "-" : "").append(String.format("%05d", (seed >>> 33) % 65536));
        }
        this.dsk = key.toString();
        // Seeded: a mains plug asking for S2 (its DSK PIN is the first block), then a plain sensor.
        waiting.add(waitingNode("Wall plug", 3, new int[]{S2_ACCESS, S2_AUTHENTICATED, 1}, "31254-10927-44023-09811-52007-61532-27800-11442", false));
        waiting.add(waitingNode("Multisensor", 2, new int[0], "", false));
    }

    /** The service of the stand-in gateway with this MAC. */
    public static ZWaveCertificationService of(long mac) {
        return SERVICES.get(mac);
    }

    /** A node near the gateway starts its inclusion (its button pressed): included by the next AddNode. */
    public void nodeInInclusionMode(String name, int type, int[] schemes, String dsk, boolean clientSideAuth) {
        synchronized (gateway) {
            waiting.addFirst(waitingNode(name, type, schemes, dsk, clientSideAuth));
        }
    }

    /** The included node of this name stops answering the controller (ZWInclusionStatus NO_COMMUNICATION): a failed node. */
    public void nodeStopsAnswering(String name) {
        synchronized (gateway) {
            named(name).addProperty("S", 3);
        }
    }

    /** The included node of this name reports a new value of a characteristic by itself: 19_9 [I, 0, {CI,CV,IP,AE}]. */
    public void nodeReports(String name, int characteristic, int value) {
        synchronized (gateway) {
            int id = named(name).get("I").getAsInt();
            for (JsonElement c : values.get(id + "_0"))
                if (c.getAsJsonObject().get("CI").getAsInt() == characteristic) {
                    c.getAsJsonObject().addProperty("CV", value);
                    gateway.notifyEvent(HAN_CERTIFICATION, ON_CHARACTERISTICS_CHANGED, id, 0, c.getAsJsonObject().deepCopy());
                }
        }
    }

    /**
     * Another controller includes a node and the gateway, as the network's inclusion controller, is
     * asked to bootstrap its S2 security: the requested schemes (19_5) arrive unprompted.
     */
    public void includedByAnotherController(String name, int type, int[] schemes, String dsk) {
        synchronized (gateway) {
            including = waitingNode(name, type, schemes, dsk, false);
            operation = S2_BOOTSTRAPPING;
            grantedLevel = SL_NO;
            gateway.notifyEvent(HAN_CERTIFICATION, ON_CONFIRM_SCHEMES, including.get("RS"));
        }
    }

    /** WriteCharacteristics requests received so far. */
    public int writes() {
        synchronized (gateway) {
            return writes;
        }
    }

    private JsonObject named(String name) {
        for (JsonObject node : nodes)
            if (node.get("N").getAsString().equals(name))
                return node;
        throw new IllegalArgumentException("no node " + name);
    }

    public boolean certifying() {
        synchronized (gateway) {
            return certifying;
        }
    }

    private static JsonObject waitingNode(String name, int type, int[] schemes, String dsk, boolean clientSideAuth) {
        JsonObject node = new JsonObject();
        node.addProperty("N", name);
        node.addProperty("T", type);
        JsonArray requested = new JsonArray();
        for (int scheme : schemes) {
            JsonObject s = new JsonObject();
            s.addProperty("IC", false);
            s.addProperty("S", scheme);
            requested.add(s);
        }
        node.add("RS", requested);
        node.addProperty("DSK", dsk);
        node.addProperty("CSA", clientSideAuth);
        return node;
    }

    static void register(Gateway gateway) {
        ZWaveCertificationService service = new ZWaveCertificationService(gateway);
        SERVICES.put(gateway.mac, service);
        service.handlers();
    }

    private void on(int handlerId, Gateway.Handler handler) {
        gateway.on(HAN_CERTIFICATION, handlerId, args -> {
            if (args.size() < 1 || args.get(0).getAsInt() != ZWAVE)
                throw new Gateway.RpcError(HAN_CERTIFICATION, INVALID_HAN_TYPE);
            return handler.handle(args);
        });
    }

    private void handlers() {
        on(START_CERTIFICATION, args -> {
            certifying = true;
            return null;
        });
        on(STOP_CERTIFICATION, args -> {
            certifying = false;
            operation = 0;
            return null;
        });
        on(GET_DUT_DETAILS, args -> {
            JsonObject details = new JsonObject();
            details.addProperty("SN", serialNumber);
            details.addProperty("DSK", dsk);
            details.addProperty("R", role);
            return details;
        });

        // ---- Network management ----
        on(ADD_NODE, args -> listen(ADD_NODE, 0));
        // Asked for a node another controller includes (its schemes already sent), or listening for one.
        on(S2_BOOTSTRAPPING, args -> operation == S2_BOOTSTRAPPING && including != null ? null : listen(S2_BOOTSTRAPPING, 0));
        on(REPLACE_FAILED_NODE, args -> listen(REPLACE_FAILED_NODE, node(args.get(1).getAsInt()).get("I").getAsInt()));
        on(REMOVE_NODE, args -> listen(REMOVE_NODE, 0));
        on(ABORT, args -> {
            if (operation == 0)
                throw new Gateway.RpcError(HAN_CERTIFICATION, NO_REQUEST_IN_PROGRESS);
            operation = 0;
            including = null;
            return null;
        });
        // [1, [{IC,S}...], clientSideAuth?]: the schemes granted decide the node's level; S2 Access or
        // Authenticated need the DSK PIN (or, with client-side authentication, the CSA key shown).
        on(CONFIRM_SCHEMES, args -> {
            if (including == null)
                throw new Gateway.RpcError(HAN_CERTIFICATION, NO_REQUEST_IN_PROGRESS);
            boolean authenticated = false;
            grantedLevel = SL_NO;
            for (JsonElement s : args.get(1).getAsJsonArray()) {
                JsonObject scheme = s.getAsJsonObject();
                if (!scheme.get("IC").getAsBoolean())
                    continue;
                int id = scheme.get("S").getAsInt();
                authenticated |= id == S2_ACCESS || id == S2_AUTHENTICATED;
                grantedLevel = Math.max(grantedLevel, id == S2_ACCESS || id == S2_AUTHENTICATED ? SL_HIGH : SL_LOW);
            }
            boolean csa = args.size() > 2 && args.get(2).getAsBoolean();
            final JsonObject node = including;
            // The node joins once the person has entered the CSA key shown on the node.
            if (authenticated && csa)
                later(() -> {
                    gateway.notifyEvent(HAN_CERTIFICATION, ON_CSA_PIN, node.get("DSK").getAsString().substring(0, 11));
                    later(() -> included(node));
                });
            else if (authenticated)
                later(() -> gateway.notifyEvent(HAN_CERTIFICATION, ON_VERIFY_PIN, nextUId,
                        node.get("DSK").getAsString().substring(6)));
            else
                later(() -> included(node));
            return null;
        });
        // [1, pin]: the PIN must be the DSK's first block.
        on(VERIFY_PIN, args -> {
            if (including == null)
                throw new Gateway.RpcError(HAN_CERTIFICATION, NO_REQUEST_IN_PROGRESS);
            final JsonObject node = including;
            if (node.get("DSK").getAsString().startsWith(args.get(1).getAsString() + "-"))
                later(() -> included(node));
            else
                later(() -> failed("The DSK PIN does not match the device."));
            return null;
        });
        on(REMOVE_FAILED_NODE, args -> {
            final JsonObject node = node(args.get(1).getAsInt());
            later(() -> removed(node));
            return null;
        });
        on(IS_FAILED_NODE, args -> node(args.get(1).getAsInt()).get("S").getAsInt() == 3);
        on(SEND_NODE_INFO, args -> null);
        // [1, type]: classic inclusion joins another controller's network as secondary, network-wide
        // inclusion joins one that has a SIS, as its inclusion controller; network-wide exclusion leaves
        // it and the gateway is primary of its own again.
        on(START_LEARN_NODE, args -> {
            final int type = args.get(1).getAsInt();
            later(() -> {
                role = type == 3 ? PRIMARY : type == 2 ? INCLUSION : SECONDARY;
                gateway.notifyEvent(HAN_CERTIFICATION, ON_LEARN_MODE_COMPLETED, true);
                gateway.notifyEvent(HAN_CERTIFICATION, ON_ROLE_CHANGED, role);
            });
            return LISTEN_SECONDS;
        });
        on(RESET, args -> {
            later(() -> {
                nodes.clear();
                values.clear();
                configuration.clear();
                role = PRIMARY;
                gateway.notifyEvent(HAN_CERTIFICATION, ON_ROLE_CHANGED, role);
            });
            return null;
        });

        // ---- Devices ----
        on(GET_ALL_PHYSICAL_DEVICES, args -> {
            JsonArray list = new JsonArray();
            for (JsonObject node : nodes)
                list.add(node);
            return list;
        });
        // [1, I]: one endpoint (EP 0) of the node's type.
        on(GET_DEVICE_DEFINITION, args -> {
            JsonObject node = node(args.get(1).getAsInt());
            JsonObject endPoint = new JsonObject();
            endPoint.add("T", node.get("T"));
            endPoint.add("SL", node.get("SL"));
            endPoint.addProperty("EP", 0);
            endPoint.add("F", features(node.get("T").getAsInt()));
            JsonArray definition = new JsonArray();
            definition.add(endPoint);
            return definition;
        });
        // [1, I, EP]: {EP, C:[{CI,CV,IP,AE}]}
        on(GET_DEVICE_VALUES, args -> {
            JsonArray characteristics = values.get(args.get(1).getAsInt() + "_" + args.get(2).getAsInt());
            if (characteristics == null)
                throw new Gateway.RpcError(HAN_CERTIFICATION, INVALID_PARAMETERS);
            JsonObject value = new JsonObject();
            value.add("EP", args.get(2));
            value.add("C", characteristics);
            return value;
        });
        // [1, I, EP, {CI,CV,IP,AE}]: stores CV and reports the change (19_9 [I, EP, {CI,CV,IP,AE}]).
        on(WRITE_CHARACTERISTICS, args -> {
            final int id = args.get(1).getAsInt();
            final int endPoint = args.get(2).getAsInt();
            writes++;
            JsonArray characteristics = values.get(id + "_" + endPoint);
            if (characteristics == null)
                throw new Gateway.RpcError(HAN_CERTIFICATION, INVALID_PARAMETERS);
            JsonObject written = args.get(3).getAsJsonObject();
            JsonObject stored = null;
            for (JsonElement c : characteristics)
                if (c.getAsJsonObject().get("CI").getAsInt() == written.get("CI").getAsInt())
                    stored = c.getAsJsonObject();
            if (stored == null)
                throw new Gateway.RpcError(HAN_CERTIFICATION, INVALID_PARAMETERS);
            stored.add("CV", written.get("CV"));
            final JsonObject changed = stored.deepCopy();
            later(() -> gateway.notifyEvent(HAN_CERTIFICATION, ON_CHARACTERISTICS_CHANGED, id, endPoint, changed));
            return null;
        });

        // ---- Configuration ----
        // [1, I, {CB,CCB,CP}, {GI,NI:[n]} | {GI,EPD:[{EP,BA,MCNI}],RNI:[n]} | {NI,I}]: adds the nodes and
        // end points to the group (a node's wake-up notification node and interval are replaced).
        on(WRITE_DATA, args -> {
            JsonObject command = args.get(2).getAsJsonObject();
            int classId = command.get("CCB").getAsInt();
            int id = supporting(node(args.get(1).getAsInt()), classId).get("I").getAsInt();
            JsonObject data = args.get(3).getAsJsonObject();
            int cmd = command.get("CB").getAsInt();
            if (classId == WAKE_UP && cmd == WAKE_UP_SET) {
                configuration.put(id + "_" + classId, data.deepCopy());
                return null;
            }
            if (classId == WAKE_UP || cmd != SET)
                throw new Gateway.RpcError(HAN_CERTIFICATION, INVALID_PARAMETERS);
            JsonObject group = group(id, classId, data.get("GI").getAsInt());
            for (JsonElement n : data.getAsJsonArray(classId == ASSOCIATION ? "NI" : "RNI"))
                if (!group.getAsJsonArray("NI").contains(n))
                    group.getAsJsonArray("NI").add(n);
            if (data.has("EPD"))
                for (JsonElement e : data.getAsJsonArray("EPD"))
                    if (!group.getAsJsonArray("EPD").contains(e))
                        group.getAsJsonArray("EPD").add(e);
            return null;
        });
        // [1, I, {CB,CCB,CP}, {GI}]: the node's report follows as 19_8 [I, text].
        on(READ_DATA, args -> {
            JsonObject command = args.get(2).getAsJsonObject();
            int classId = command.get("CCB").getAsInt();
            final int id = supporting(node(args.get(1).getAsInt()), classId).get("I").getAsInt();
            int cmd = command.get("CB").getAsInt();
            final String report;
            if (classId == WAKE_UP && cmd == WAKE_UP_CAPABILITY) {
                report = String.format("Minimum %d s, maximum %d s, default %d s, step %d s", WAKE_UP_LIMITS[0],
                        WAKE_UP_LIMITS[1], WAKE_UP_LIMITS[2], WAKE_UP_LIMITS[3]);
            } else if (classId == WAKE_UP && cmd == WAKE_UP_GET) {
                JsonObject wakeUp = configuration.get(id + "_" + classId);
                report = wakeUp == null ? "Interval " + WAKE_UP_LIMITS[2] + " s, node 1"
                        : "Interval " + wakeUp.get("I").getAsInt() + " s, node " + wakeUp.get("NI").getAsInt();
            } else if (classId != WAKE_UP && cmd == GET) {
                int groupId = args.get(3).getAsJsonObject().get("GI").getAsInt();
                JsonObject group = group(id, classId, groupId);
                StringBuilder text = new StringBuilder("Group " + groupId + ": nodes");
                for (JsonElement n : group.getAsJsonArray("NI"))
                    text.append(' ').append(n.getAsInt());
                if (classId == MULTI_CHANNEL_ASSOCIATION) {
                    text.append("; end points");
                    for (JsonElement e : group.getAsJsonArray("EPD"))
                        text.append(' ').append(e.getAsJsonObject().get("MCNI").getAsInt()).append('.')
                                .append(e.getAsJsonObject().get("EP").getAsInt());
                }
                report = text.toString();
            } else
                throw new Gateway.RpcError(HAN_CERTIFICATION, INVALID_PARAMETERS);
            later(() -> gateway.notifyEvent(HAN_CERTIFICATION, ON_DATA_RECEIVED, id, report));
            return null;
        });
    }

    /** A node's association or multi-channel association group, made empty on first use. */
    private JsonObject group(int id, int classId, int groupId) {
        String key = id + "_" + classId + "_" + groupId;
        if (!configuration.containsKey(key)) {
            JsonObject group = new JsonObject();
            group.add("NI", new JsonArray());
            group.add("EPD", new JsonArray());
            configuration.put(key, group);
        }
        return configuration.get(key);
    }

    /** The node, if its definition has the feature (FeatureType 4, 5, 6) of this configuration class. */
    private static JsonObject supporting(JsonObject node, int classId) throws Gateway.RpcError {
        int feature = classId == ASSOCIATION ? 4 : classId == MULTI_CHANNEL_ASSOCIATION ? 5 : classId == WAKE_UP ? 6 : 0;
        for (JsonElement f : features(node.get("T").getAsInt()))
            if (f.getAsJsonObject().get("FI").getAsInt() == feature && f.getAsJsonObject().get("FV").getAsInt() == 1)
                return node;
        throw new Gateway.RpcError(HAN_CERTIFICATION, INVALID_PARAMETERS);
    }

    /** Definition features {FI, FV} of a ZWDeviceType: a thermostat heats or is off and has the configuration classes. */
    private static JsonArray features(int type) {
        JsonArray features = new JsonArray();
        if (type == 1)
            for (int feature : new int[]{1, 3, 4, 5, 6}) {
                JsonObject f = new JsonObject();
                f.addProperty("FI", feature);
                f.addProperty("FV", 1);
                features.add(f);
            }
        return features;
    }

    /** Starts listening for a node; the first waiting one (or, removing, the last node included) answers. */
    private Object listen(int handlerId, int replaces) throws Gateway.RpcError {
        if (operation != 0)
            throw new Gateway.RpcError(HAN_CERTIFICATION, REQUEST_IN_PROGRESS);
        operation = handlerId;
        replacing = replaces;
        if (handlerId == REMOVE_NODE) {
            if (!nodes.isEmpty()) {
                final JsonObject node = nodes.get(nodes.size() - 1);
                later(() -> {
                    gateway.notifyEvent(HAN_CERTIFICATION, ON_ACTION_COMPLETED, handlerId);
                    removed(node);
                });
            }
            return LISTEN_SECONDS;
        }
        if (!waiting.isEmpty()) {
            final JsonObject node = waiting.removeFirst();
            including = node;
            grantedLevel = SL_NO;
            later(() -> {
                gateway.notifyEvent(HAN_CERTIFICATION, ON_ACTION_COMPLETED, handlerId);
                if (node.getAsJsonArray("RS").size() > 0) {
                    if (node.get("CSA").getAsBoolean())
                        gateway.notifyEvent(HAN_CERTIFICATION, ON_CONFIRM_SCHEMES, node.get("RS"), true);
                    else
                        gateway.notifyEvent(HAN_CERTIFICATION, ON_CONFIRM_SCHEMES, node.get("RS"));
                } else {
                    included(node);
                }
            });
        }
        return handlerId == S2_BOOTSTRAPPING ? null : LISTEN_SECONDS;
    }

    /** The node joins (or takes the failed node's place) with the level granted; 19_1 [ZWDeviceDetail]. */
    private void included(JsonObject waitingNode) {
        if (including != waitingNode)
            return;
        JsonObject node = new JsonObject();
        int uId = nextUId++;
        if (replacing != 0) {
            JsonObject failed = nodeOrNull(replacing);
            uId = failed.get("UI").getAsInt();
            nodes.remove(failed);
        }
        node.addProperty("I", 100 + uId);
        node.addProperty("UI", uId);
        node.add("N", waitingNode.get("N"));
        node.add("T", waitingNode.get("T"));
        node.addProperty("S", 1);
        node.addProperty("SL", grantedLevel);
        nodes.add(node);
        values.put(100 + uId + "_0", initialValues(waitingNode.get("T").getAsInt()));
        operation = 0;
        including = null;
        gateway.notifyEvent(HAN_CERTIFICATION, ON_DEVICE_ADDED, node);
    }

    private void removed(JsonObject node) {
        nodes.remove(node);
        values.remove(node.get("I").getAsInt() + "_0");
        configuration.keySet().removeIf(key -> key.startsWith(node.get("I").getAsInt() + "_"));
        operation = 0;
        gateway.notifyEvent(HAN_CERTIFICATION, ON_DEVICE_REMOVED, node.get("I").getAsInt());
    }

    private void failed(String message) {
        operation = 0;
        including = null;
        JsonObject text = new JsonObject();
        text.addProperty("ErrorMsg", message);
        JsonObject error = new JsonObject();
        error.add("EA", text);
        gateway.notifyEvent(HAN_CERTIFICATION, ON_ERROR, error);
    }

    /** Characteristic values a node of this ZWDeviceType starts with (ZWCharacteristics ids). */
    private static JsonArray initialValues(int type) {
        JsonArray c = new JsonArray();
        switch (type) {
            case 1: // Thermostat: Basic on, target 20.0, current 19.5, mode Heat
                add(c, 1, 1);
                add(c, 2, 20000);
                add(c, 3, 19500);
                add(c, 4, 1);
                break;
            case 2: // SensorMultilevel: Basic, temperature, humidity, CO level
                add(c, 1, 0);
                add(c, 5, 21000);
                add(c, 6, 45000);
                add(c, 15, 0);
                break;
            case 3: // SwitchBinary: appliance state
                add(c, 7, 0);
                break;
            case 4: // SensorNotification: Basic, smoke alarm
                add(c, 1, 0);
                add(c, 8, 0);
                break;
            default:
                add(c, 1, 0);
                break;
        }
        return c;
    }

    private static void add(JsonArray characteristics, int id, int value) {
        JsonObject c = new JsonObject();
        c.addProperty("CI", id);
        c.addProperty("CV", value);
        c.addProperty("IP", false);
        c.add("AE", new JsonArray());
        characteristics.add(c);
    }

    private JsonObject nodeOrNull(int physicalDeviceId) {
        for (JsonObject node : nodes)
            if (node.get("I").getAsInt() == physicalDeviceId)
                return node;
        return null;
    }

    private JsonObject node(int physicalDeviceId) throws Gateway.RpcError {
        JsonObject node = nodeOrNull(physicalDeviceId);
        if (node == null)
            throw new Gateway.RpcError(HAN_CERTIFICATION, INVALID_PARAMETERS);
        return node;
    }

    /** Runs a radio step after a short delay, holding the gateway's lock as its handlers do. */
    private void later(Runnable step) {
        RADIO.schedule(() -> {
            synchronized (gateway) {
                step.run();
            }
        }, RADIO_DELAY_MS, TimeUnit.MILLISECONDS);
    }
}
