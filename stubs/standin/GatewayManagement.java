/*
 * Stand-in for the gateway (runs and tests on this machine): the management requests of the app's
 * system screens (access PIN, remove or replace a device, reset the gateway, gas safety reset;
 * the home details' SetHome is InstallationServices'), answered from and applied to Gateway's
 * state, with the events the gateway sends once the person at the device has done their part (the
 * stand-in does it at once).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.Iterator;

public class GatewayManagement {

    // ServiceType values
    static final int HAN_MANAGEMENT = 11;
    static final int RULE = 28;
    static final int SYS_MANAGER = 101;
    static final int COMMS_MANAGER = 151;

    // hanmanagement handlers and events
    static final int REMOVE_PHYSICAL_DEVICE = 4;
    static final int ABORT = 9;
    static final int REPLACE_PHYSICAL_DEVICE = 25;
    static final int REMOVE_ANY_PHYSICAL_DEVICE = 29;
    static final int VERIFY_PIN_FOR_S2_SECURITY = 26;
    static final int CONFIRM_SECURITY_SCHEMES = 27;
    static final int ON_VERIFY_PIN_FOR_S2_SECURITY = 20;
    static final int ON_CONFIRM_SECURITY_SCHEMES = 21;
    static final int ON_PHYSICAL_DEVICE_ADDED = 1;
    static final int ON_PHYSICAL_DEVICE_REMOVED = 2;
    static final int ON_ACTION_COMPLETED = 3;
    static final int ON_PHYSICAL_DEVICE_REPLACED = 19;
    // Rule: gas safety
    static final int RESET_CLOCK_WITH_ENGINEER_EMAIL_ID = 44;
    static final int ON_GAS_SAFETY_STATUS_CHANGED = 4;
    static final int ON_GAS_SAFETY_RESET_CLOCK = 5;
    // SysManager
    static final int RESET_GATEWAY = 3;
    static final int ABORT_RESET_GATEWAY = 4;
    static final int ON_RESET_GATEWAY_TOKEN_RECEIVED = 2;
    static final int ON_RESET_GATEWAY_STATUS = 3;
    // CommsManager
    static final int GET_PIN_INFO = 6;

    /** ErrorIdHANManagement.InvalidPhysicalDeviceId. */
    static final int INVALID_PHYSICAL_DEVICE_ID = 12;
    /** Seconds the gateway waits for the person at the device (the app counts them down). */
    static final int SEARCH_TIMEOUT = 60;
    static final long PIN_VALIDITY = 24 * 60 * 60;
    static final long GAS_SAFETY_PERIOD = 365L * 24 * 60 * 60;
    static final long GAS_SAFETY_DUE_BEFORE = 30L * 24 * 60 * 60;

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final Gateway gateway) {
        // GetPinInfo: a new 4-digit PIN valid for a day, as PinInfo {"P","ET"} reads it.
        gateway.on(COMMS_MANAGER, GET_PIN_INFO, args -> {
            gateway.accessPin = 1000 + RANDOM.nextInt(9000);
            gateway.accessPinExpiry = StandIn.now() + PIN_VALIDITY;
            JsonObject pinInfo = new JsonObject();
            pinInfo.addProperty("P", gateway.accessPin);
            pinInfo.addProperty("ET", gateway.accessPinExpiry);
            return pinInfo;
        });

        // A removal waits for the device's button (pressed at once here) unless the search is aborted
        // first; then the device leaves (11_3, 11_2).
        final JsonObject[] removing = new JsonObject[1];
        final java.util.function.Consumer<JsonObject> removeWhenPressed = device -> {
            removing[0] = device;
            later(() -> {
                synchronized (gateway) {
                    if (removing[0] != device)
                        return;
                    removing[0] = null;
                    remove(gateway, device);
                }
                gateway.notifyEvent(HAN_MANAGEMENT, ON_ACTION_COMPLETED);
                gateway.notifyEvent(HAN_MANAGEMENT, ON_PHYSICAL_DEVICE_REMOVED, removed(device));
            });
        };
        // RemovePhysicalDevice [PDI]: answers the search time; then the device leaves.
        gateway.on(HAN_MANAGEMENT, REMOVE_PHYSICAL_DEVICE, args -> {
            JsonObject device = physicalDevice(gateway, args.get(0).getAsInt());
            if (device == null)
                throw new Gateway.RpcError(HAN_MANAGEMENT, INVALID_PHYSICAL_DEVICE_ID);
            removeWhenPressed.accept(device);
            return SEARCH_TIMEOUT;
        });
        // RemoveAnyPhysicalDevice [HANType]: the device whose button is pressed leaves; the
        // stand-in's person presses the newest sensor's (the last device added, the gateway's own
        // row, UI 1, skipped).
        gateway.on(HAN_MANAGEMENT, REMOVE_ANY_PHYSICAL_DEVICE, args -> {
            JsonObject device = null;
            for (JsonObject other : gateway.physicalDevices)
                if (other.get("UI").getAsInt() != 1)
                    device = other;
            if (device == null)
                throw new Gateway.RpcError(HAN_MANAGEMENT, INVALID_PHYSICAL_DEVICE_ID);
            removeWhenPressed.accept(device);
            return SEARCH_TIMEOUT;
        });
        // Abort [HANType, operation]: stops the search under way, a pending removal or (the
        // installation's handler) a device's inclusion.
        final Gateway.Handler abortInclusion = gateway.handler(HAN_MANAGEMENT, ABORT);
        gateway.on(HAN_MANAGEMENT, ABORT, args -> {
            removing[0] = null;
            return abortInclusion.handle(args);
        });

        // ReplacePhysicalDevice [PDI]: a new unit of the same type joins under a new id and takes
        // the old one's place (areas, services); the gateway reports it added (11_1 [{PDI,DUI,SN,
        // FV,SL}]) and the replacement (11_19 [old id, new id]). A secured unit (SL above 2, No) first asks
        // for its security schemes (11_21 [[{S,IC}]], answered by ConfirmSecuritySchemes 27) and
        // its key's PIN (11_20 [UI], answered by VerifyPinForS2Security 26 [HANType, PIN]).
        final JsonObject[] replacing = new JsonObject[1];
        gateway.on(HAN_MANAGEMENT, REPLACE_PHYSICAL_DEVICE, args -> {
            JsonObject device = physicalDevice(gateway, args.get(0).getAsInt());
            if (device == null)
                throw new Gateway.RpcError(HAN_MANAGEMENT, INVALID_PHYSICAL_DEVICE_ID);
            if (device.get("SL").getAsInt() > InstallationServices.SECURITY_NO) {
                replacing[0] = device;
                JsonArray schemes = new JsonArray();
                JsonObject scheme = new JsonObject();
                scheme.addProperty("S", device.get("SL").getAsInt());
                scheme.addProperty("IC", false);
                schemes.add(scheme);
                later(() -> gateway.notifyEvent(HAN_MANAGEMENT, ON_CONFIRM_SECURITY_SCHEMES, schemes));
            } else
                replaced(gateway, device);
            return SEARCH_TIMEOUT;
        });
        // The schemes and the PIN of a replacement; those of a device being added go on to the
        // installation's handlers.
        final Gateway.Handler confirmForAdd = gateway.handler(HAN_MANAGEMENT, CONFIRM_SECURITY_SCHEMES);
        gateway.on(HAN_MANAGEMENT, CONFIRM_SECURITY_SCHEMES, args -> {
            JsonObject device = replacing[0];
            if (device == null)
                return confirmForAdd.handle(args);
            later(() -> gateway.notifyEvent(HAN_MANAGEMENT, ON_VERIFY_PIN_FOR_S2_SECURITY, device.get("UI").getAsInt()));
            return null;
        });
        final Gateway.Handler verifyForAdd = gateway.handler(HAN_MANAGEMENT, VERIFY_PIN_FOR_S2_SECURITY);
        gateway.on(HAN_MANAGEMENT, VERIFY_PIN_FOR_S2_SECURITY, args -> {
            JsonObject device = replacing[0];
            if (device == null)
                return verifyForAdd.handle(args);
            replacing[0] = null;
            gateway.replacementPin = args.get(1).getAsString();
            replaced(gateway, device);
            return null;
        });

        // ResetGateway []: the person holds the reset button (101_3 [true]); the gateway forgets its
        // system and sends its reset token (101_2).
        final boolean[] resetting = new boolean[1];
        gateway.on(SYS_MANAGER, RESET_GATEWAY, args -> {
            resetting[0] = true;
            later(() -> {
                synchronized (gateway) {
                    if (!resetting[0])
                        return;
                    resetting[0] = false;
                    gateway.clearData();
                }
                gateway.notifyEvent(SYS_MANAGER, ON_RESET_GATEWAY_STATUS, true);
                gateway.notifyEvent(SYS_MANAGER, ON_RESET_GATEWAY_TOKEN_RECEIVED, Long.toHexString(RANDOM.nextLong()));
            });
            return SEARCH_TIMEOUT;
        });
        // AbortResetGateway []: a reset not yet done is called off.
        gateway.on(SYS_MANAGER, ABORT_RESET_GATEWAY, args -> {
            resetting[0] = false;
            return 1;
        });

        // ResetClockWithEngineerEmailId [{EEI,SD}]: the inspection is recorded: status Normal, due
        // again in a year, a restricted (or off) system is released (28_4 [old, new]; 28_5 [new, {PGSM}]).
        gateway.on(RULE, RESET_CLOCK_WITH_ENGINEER_EMAIL_ID, args -> {
            JsonObject old = gateway.gasSafety.deepCopy();
            long now = StandIn.now();
            if (gateway.gasSafety.get("M").getAsInt() == 2 || gateway.gasSafety.get("M").getAsInt() == 3) {
                gateway.gasSafety.addProperty("M", 1);
                gateway.gasSafety.addProperty("MLUT", now);
            }
            gateway.gasSafety.addProperty("S", 3);
            gateway.gasSafety.addProperty("SLUT", now);
            gateway.gasSafety.addProperty("ED", now + GAS_SAFETY_PERIOD);
            gateway.gasSafety.addProperty("DDDD", now + GAS_SAFETY_PERIOD - GAS_SAFETY_DUE_BEFORE);
            JsonObject previous = new JsonObject();
            previous.addProperty("PGSM", old.get("M").getAsInt());
            JsonObject status = gateway.gasSafety.deepCopy();
            later(() -> {
                gateway.notifyEvent(RULE, ON_GAS_SAFETY_STATUS_CHANGED, old, status);
                gateway.notifyEvent(RULE, ON_GAS_SAFETY_RESET_CLOCK, status, previous);
            });
            return 1;
        });
    }

    /** The access PIN the gateway gave out last, for runs and tests. */
    public static int accessPin(long mac) {
        return SyncServices.gateway(mac).accessPin;
    }

    /** The seeded device is a secured unit of another type (UI, SL), for runs and tests. */
    public static void secureDevice(long mac, int physicalId, int uid, int securityLevel) {
        Gateway gateway = SyncServices.gateway(mac);
        synchronized (gateway) {
            JsonObject device = physicalDevice(gateway, physicalId);
            device.addProperty("UI", uid);
            device.addProperty("SL", securityLevel);
        }
    }

    /** The PIN the app gave for the last secured replacement (null for none), for runs and tests. */
    public static String replacementPin(long mac) {
        return SyncServices.gateway(mac).replacementPin;
    }

    /** The gateway's home name, for runs and tests. */
    public static String homeName(long mac) {
        return SyncServices.gateway(mac).home.get("HN").getAsString();
    }

    /**
     * The inspection date passes: status Expired, the system restricted, announced as the gateway
     * does (28_4 [old, new]). For runs and tests.
     */
    public static void expireGasSafety(long mac) {
        changeGasSafety(mac, (status, now) -> {
            status.addProperty("S", 2);
            status.addProperty("SLUT", now);
            status.addProperty("M", 3);
            status.addProperty("MLUT", now);
            status.addProperty("ED", now);
        });
    }

    /** Changes the gas safety status and announces it as the gateway does (28_4 [old, new]). */
    private static void changeGasSafety(long mac, java.util.function.ObjLongConsumer<JsonObject> change) {
        Gateway gateway = SyncServices.gateway(mac);
        JsonObject old;
        JsonObject status;
        synchronized (gateway) {
            old = gateway.gasSafety.deepCopy();
            change.accept(gateway.gasSafety, StandIn.now());
            status = gateway.gasSafety.deepCopy();
        }
        gateway.notifyEvent(RULE, ON_GAS_SAFETY_STATUS_CHANGED, old, status);
    }

    /** The new unit joins in the old one's place (after the person at the device has done their part). */
    private static void replaced(Gateway gateway, JsonObject device) {
        later(() -> {
            int oldId = device.get("I").getAsInt();
            JsonObject added = new JsonObject();
            synchronized (gateway) {
                int newId = 0;
                for (JsonObject other : gateway.physicalDevices)
                    newId = Math.max(newId, other.get("I").getAsInt());
                newId++;
                String serial = device.get("SN").getAsString();
                device.addProperty("I", newId);
                device.addProperty("SN", serial.substring(0, serial.length() - 1)
                        + (char) ('0' + (serial.charAt(serial.length() - 1) - '0' + 1) % 10));
                device.addProperty("LUT", StandIn.now());
                for (JsonObject attribute : gateway.attributeValues)
                    if (attribute.get("PDI").getAsInt() == oldId)
                        attribute.addProperty("PDI", newId);
                for (JsonObject logical : gateway.logicalDevices) {
                    JsonArray ids = logical.getAsJsonArray("PDI");
                    for (int i = 0; i < ids.size(); i++)
                        if (ids.get(i).getAsInt() == oldId)
                            ids.set(i, new JsonPrimitive(newId));
                }
                gateway.lastUpdated.put(SyncServices.LUT_BB_SERVER, StandIn.now());
                added.addProperty("PDI", newId);
                added.addProperty("DUI", device.get("UI").getAsInt());
                added.addProperty("SN", device.get("SN").getAsString());
                added.addProperty("FV", device.get("FV").getAsString());
                added.addProperty("SL", device.get("SL").getAsInt());
            }
            gateway.notifyEvent(HAN_MANAGEMENT, ON_ACTION_COMPLETED);
            gateway.notifyEvent(HAN_MANAGEMENT, ON_PHYSICAL_DEVICE_ADDED, added);
            gateway.notifyEvent(HAN_MANAGEMENT, ON_PHYSICAL_DEVICE_REPLACED, oldId, added.get("PDI").getAsInt());
        });
    }

    /** The inspection falls due (status Due, shown from now, expiring in a week), announced (28_4). For runs and tests. */
    public static void gasSafetyDue(long mac) {
        changeGasSafety(mac, (status, now) -> {
            status.addProperty("S", 1);
            status.addProperty("SLUT", now);
            status.addProperty("DDDD", now - 60);
            status.addProperty("ED", now + 7L * 24 * 60 * 60);
        });
    }

    private static JsonObject physicalDevice(Gateway gateway, int id) {
        for (JsonObject device : gateway.physicalDevices)
            if (device.get("I").getAsInt() == id)
                return device;
        return null;
    }

    /** The device leaves the system, with its values and the services it alone served. */
    private static void remove(Gateway gateway, JsonObject device) {
        int id = device.get("I").getAsInt();
        gateway.physicalDevices.remove(device);
        gateway.attributeValues.removeIf(attribute -> attribute.get("PDI").getAsInt() == id);
        for (Iterator<JsonObject> it = gateway.logicalDevices.iterator(); it.hasNext(); ) {
            JsonObject logical = it.next();
            JsonArray ids = logical.getAsJsonArray("PDI");
            for (int i = ids.size() - 1; i >= 0; i--)
                if (ids.get(i).getAsInt() == id)
                    ids.remove(i);
            if (ids.size() == 0) {
                it.remove();
                int logicalId = logical.get("I").getAsInt();
                gateway.serviceValues.removeIf(values -> values.get("I").getAsInt() == logicalId);
            }
        }
        long now = StandIn.now();
        gateway.lastUpdated.put(SyncServices.LUT_HAN_MANAGEMENT, now);
        gateway.lastUpdated.put(SyncServices.LUT_BB_SERVER, now);
    }

    /** OnPhysicalDeviceRemoved's element: {PDI, DUI, SN}. */
    private static JsonObject removed(JsonObject device) {
        JsonObject removed = new JsonObject();
        removed.addProperty("PDI", device.get("I").getAsInt());
        removed.addProperty("DUI", device.get("UI").getAsInt());
        removed.addProperty("SN", device.get("SN").getAsString());
        return removed;
    }

    /** Runs after the reply has gone out, as the gateway's events follow its answer. */
    private static void later(Runnable events) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            events.run();
        }, "standin-events");
        thread.setDaemon(true);
        thread.start();
    }
}
