/*
 * Stand-in for the gateway (runs and tests on this machine): the device services the devices
 * dashboard sends (WriteCharacteristic on Thermostat 15, HotWater 16 and Appliance 20; CancelBoost on
 * HotWater), applied to Gateway's service values (what GetAllServiceValues returns) and followed by the
 * change event "<service>_4" [deviceId, characteristic] the gateway sends. Adds to the seeded system a
 * smoke sensor, a flood sensor and a smart plug, and the thermostat's set-point limits.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceServices {

    // ServiceType values
    static final int THERMOSTAT = 15;
    static final int HOT_WATER = 16;
    static final int APPLIANCE = 20;
    static final int LIGHT = 14;
    static final int SMOKE_SENSOR = 29;
    static final int FLOOD_SENSOR = 30;
    // HandlerIdBBDevice
    static final int WRITE_CHARACTERISTIC = 2;
    static final int CANCEL_BOOST = 8;
    // EventIdBBDevice.OnCharacteristicsChanged
    static final int ON_CHARACTERISTICS_CHANGED = 4;
    // ErrorIdBBDevice
    static final int INVALID_PARAMETERS = 3;
    static final int NO_OVERRIDE_IN_PROGRESS = 20;
    static final int OUT_OF_RANGE = 23;
    // DeviceCharacteristics / ThermostatAttribute / OverrideType
    static final int TARGET_TEMPERATURE = 1;
    static final int SET_POINT_MAX = 4, SET_POINT_MIN = 5, SET_POINT_STEP = 18;
    static final int DURATION_BASED = 3;

    private static final Map<Long, Gateway> GATEWAYS = new ConcurrentHashMap<Long, Gateway>();

    static void register(final Gateway gateway) {
        GATEWAYS.put(gateway.mac, gateway);
        if (serviceValues(gateway, 8) == null)
            seed(gateway);

        for (final int serviceId : new int[]{THERMOSTAT, HOT_WATER, APPLIANCE})
            gateway.on(serviceId, WRITE_CHARACTERISTIC, args -> write(gateway, serviceId, args));

        // CancelBoost [deviceId, characteristicId]: a running boost ends and the characteristic takes
        // the value the active schedule's mode gives this device (off when none does).
        gateway.on(HOT_WATER, CANCEL_BOOST, args -> {
            int deviceId = args.get(0).getAsInt();
            JsonObject characteristic;
            synchronized (gateway) {
                characteristic = characteristic(gateway, HOT_WATER, deviceId, args.get(1).getAsInt());
                if (characteristic.get("OT").getAsInt() != DURATION_BASED)
                    throw new Gateway.RpcError(HOT_WATER, NO_OVERRIDE_IN_PROGRESS);
                long now = StandIn.now();
                characteristic.addProperty("V", scheduledValue(gateway, deviceId, args.get(1).getAsInt()));
                characteristic.addProperty("OT", 0);
                characteristic.addProperty("D", 0);
                characteristic.addProperty("ST", now);
                characteristic.addProperty("ET", 0);
                characteristic.addProperty("GT", now);
                characteristic.addProperty("LUT", now);
            }
            gateway.notifyEvent(HOT_WATER, ON_CHARACTERISTICS_CHANGED, deviceId, characteristic);
            return null;
        });
    }

    /**
     * Adds a switched light (Light 14, logical device 9, state on) in the home's own area 1, where no
     * other device is: the system a run or test sets up when it needs a light.
     */
    public static void addLight(long mac) {
        Gateway gateway = GATEWAYS.get(mac);
        synchronized (gateway) {
            device(gateway, 8, 19, "Light", 9, LIGHT, SyncServices.characteristic(5, 1));
            logicalDevice(gateway, 9).addProperty("AI", 1);
        }
    }

    /**
     * Adds a second smoke sensor (physical device 10, logical device 10) in the living room, for a
     * run or test that needs a list of two; with add false it takes that sensor away again.
     */
    public static void secondSmokeSensor(long mac, boolean add) {
        Gateway gateway = GATEWAYS.get(mac);
        synchronized (gateway) {
            gateway.physicalDevices.removeIf(device -> device.get("I").getAsInt() == 10);
            gateway.logicalDevices.removeIf(device -> device.get("I").getAsInt() == 10);
            gateway.serviceValues.removeIf(values -> values.get("I").getAsInt() == 10);
            if (add)
                device(gateway, 10, 17, "Smoke sensor 2", 10, SMOKE_SENSOR, SyncServices.characteristic(22, 0));
        }
    }

    /** A copy of what the gateway holds for a device's characteristic ({I, V, OT, D, ST, ET, ...}), for tests. */
    public static JsonObject stored(long mac, int deviceId, int characteristicId) {
        Gateway gateway = GATEWAYS.get(mac);
        synchronized (gateway) {
            for (JsonElement element : serviceValues(gateway, deviceId).getAsJsonArray("V"))
                if (element.getAsJsonObject().get("I").getAsInt() == characteristicId)
                    return element.getAsJsonObject().deepCopy();
        }
        return null;
    }

    /**
     * WriteCharacteristic [deviceId, {I, V, OT, D, ET}]: stores the value with its override (started
     * now) and sends the change event. A target temperature outside the thermostat's set-point
     * limits is refused.
     */
    private static Object write(Gateway gateway, int serviceId, JsonArray args) throws Gateway.RpcError {
        int deviceId = args.get(0).getAsInt();
        JsonObject write = args.get(1).getAsJsonObject();
        int characteristicId = write.get("I").getAsInt();
        int value = write.get("V").getAsInt();
        JsonObject characteristic;
        synchronized (gateway) {
            if (serviceId == THERMOSTAT && characteristicId == TARGET_TEMPERATURE
                    && (value < definition(gateway, deviceId, SET_POINT_MIN) || value > definition(gateway, deviceId, SET_POINT_MAX)))
                throw new Gateway.RpcError(serviceId, OUT_OF_RANGE);
            characteristic = characteristic(gateway, serviceId, deviceId, characteristicId);
            long now = StandIn.now();
            characteristic.addProperty("V", value);
            characteristic.addProperty("OT", write.get("OT").getAsInt());
            characteristic.addProperty("D", write.get("D").getAsInt());
            characteristic.addProperty("ST", now);
            characteristic.addProperty("ET", write.get("ET").getAsLong());
            characteristic.addProperty("GT", now);
            characteristic.addProperty("LUT", now);
        }
        gateway.notifyEvent(serviceId, ON_CHARACTERISTICS_CHANGED, deviceId, characteristic);
        return null;
    }

    /** The device's stored characteristic (added when it has none yet); the device must offer the service. */
    private static JsonObject characteristic(Gateway gateway, int serviceId, int deviceId, int characteristicId)
            throws Gateway.RpcError {
        JsonObject device = logicalDevice(gateway, deviceId);
        if (device == null || device.get("T").getAsInt() != serviceId)
            throw new Gateway.RpcError(serviceId, INVALID_PARAMETERS);
        JsonObject values = serviceValues(gateway, deviceId);
        if (values == null) {
            values = new JsonObject();
            values.addProperty("I", deviceId);
            values.addProperty("SI", serviceId);
            values.addProperty("S", 1);
            values.add("V", new JsonArray());
            gateway.serviceValues.add(values);
        }
        for (JsonElement element : values.getAsJsonArray("V"))
            if (element.getAsJsonObject().get("I").getAsInt() == characteristicId)
                return element.getAsJsonObject();
        JsonObject characteristic = SyncServices.characteristic(characteristicId, 0);
        values.getAsJsonArray("V").add(characteristic);
        return characteristic;
    }

    /** The value the mode of a running schedule sets for this device's characteristic, else 0. */
    private static int scheduledValue(Gateway gateway, int deviceId, int characteristicId) {
        for (JsonElement active : SyncServices.activeSchedules(gateway).getAsJsonArray("ASD"))
            for (JsonObject schedule : gateway.schedules)
                if (schedule.get("SI").getAsInt() == active.getAsJsonObject().get("SI").getAsInt())
                    for (JsonElement scheduleTarget : schedule.getAsJsonArray("T"))
                        for (JsonObject mode : gateway.modes)
                            if (mode.get("MI").getAsInt() == scheduleTarget.getAsJsonObject().get("OI").getAsInt())
                                for (JsonElement target : mode.getAsJsonArray("T")) {
                                    JsonArray parameters = target.getAsJsonObject().getAsJsonArray("P");
                                    JsonObject set = parameters.get(1).getAsJsonObject();
                                    if (parameters.get(0).getAsInt() == deviceId && set.get("I").getAsInt() == characteristicId)
                                        return set.get("V").getAsInt();
                                }
        return 0;
    }

    private static int definition(Gateway gateway, int deviceId, int attributeId) {
        for (JsonElement definition : logicalDevice(gateway, deviceId).getAsJsonArray("D"))
            if (definition.getAsJsonObject().get("I").getAsInt() == attributeId)
                return definition.getAsJsonObject().get("V").getAsInt();
        return 0;
    }

    private static JsonObject logicalDevice(Gateway gateway, int deviceId) {
        for (JsonObject device : gateway.logicalDevices)
            if (device.get("I").getAsInt() == deviceId)
                return device;
        return null;
    }

    private static JsonObject serviceValues(Gateway gateway, int deviceId) {
        for (JsonObject values : gateway.serviceValues)
            if (values.get("I").getAsInt() == deviceId)
                return values;
        return null;
    }

    /**
     * A device reports one of its attributes (PhysicalDeviceAttributeDetails: HANState 1, LowBattery
     * 3, ...): stored, and announced as the gateway does (11_14 HAN state, 11_16 low battery, 11_15
     * other). For runs and tests.
     */
    public static void attribute(long mac, int physicalId, int attributeId, int value) {
        Gateway gateway = SyncServices.gateway(mac);
        JsonObject attribute = new JsonObject();
        attribute.addProperty("PDI", physicalId);
        attribute.addProperty("AI", attributeId);
        attribute.addProperty("V", value);
        attribute.addProperty("TT", 0);
        attribute.addProperty("LUT", StandIn.now());
        synchronized (gateway) {
            gateway.attributeValues.removeIf(old -> old.get("PDI").getAsInt() == physicalId
                    && old.get("AI").getAsInt() == attributeId);
            gateway.attributeValues.add(attribute);
        }
        gateway.notifyEvent(11, attributeId == 1 ? 14 : attributeId == 3 ? 16 : 15, attribute);
    }

    // ---- Seeded starting state, next to SyncServices' system ----

    private static void seed(Gateway gateway) {
        JsonObject thermostat = logicalDevice(gateway, 1);
        if (thermostat == null)
            return;
        // Thermostat set point 5.0-30.0 °C in steps of 0.5 (SetPointStep 5).
        thermostat.add("D", definitions(SET_POINT_MIN, 5000, SET_POINT_MAX, 30000, SET_POINT_STEP, 5));
        // Physical devices (UI: 17 smoke sensor, 18 flood sensor, 16 smart plug 302) and their services.
        device(gateway, 5, 17, "Smoke sensor", 6, SMOKE_SENSOR, SyncServices.characteristic(22, 0));
        device(gateway, 6, 18, "Flood sensor", 7, FLOOD_SENSOR, SyncServices.characteristic(23, 0));
        // Appliance state off, active power 125.0 W (tenths), active energy 12.3 kWh (ten-thousandths).
        device(gateway, 7, 16, "Smart plug", 8, APPLIANCE, SyncServices.characteristic(7, 0),
                SyncServices.characteristic(18, 1250), SyncServices.characteristic(19, 123456));
        // The gateway itself (UI 1), a physical device that serves nothing: the one "reset network" lists.
        device(gateway, 9, 1, "Gateway", 0, 0);
    }

    private static JsonArray definitions(int... idsAndValues) {
        JsonArray definitions = new JsonArray();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            JsonObject definition = new JsonObject();
            definition.addProperty("I", idsAndValues[i]);
            definition.addProperty("V", idsAndValues[i + 1]);
            definitions.add(definition);
        }
        return definitions;
    }

    private static void device(Gateway gateway, int physicalId, int uid, String name, int deviceId, int serviceId,
                               JsonObject... characteristics) {
        long lut = StandIn.now();
        JsonObject physical = new JsonObject();
        physical.addProperty("I", physicalId);
        physical.addProperty("UI", uid);
        physical.addProperty("N", name);
        physical.addProperty("D", "");
        physical.addProperty("SN", "DEV000000" + physicalId);
        physical.addProperty("ID", false);
        physical.addProperty("S", 1);
        JsonArray areaIds = new JsonArray();
        areaIds.add(2);
        physical.add("AI", areaIds);
        physical.addProperty("ADI", "");
        physical.addProperty("FV", "1.0.0");
        physical.addProperty("SL", 2);
        physical.addProperty("LUT", lut);
        gateway.physicalDevices.add(physical);
        if (serviceId == 0)
            return;

        JsonObject logical = new JsonObject();
        logical.addProperty("I", deviceId);
        logical.addProperty("L", name);
        logical.addProperty("AI", 2);
        logical.addProperty("LUT", lut);
        logical.addProperty("T", serviceId);
        logical.add("D", new JsonArray());
        JsonArray physicalIds = new JsonArray();
        physicalIds.add(physicalId);
        logical.add("PDI", physicalIds);
        logical.addProperty("ID", false);
        gateway.logicalDevices.add(logical);

        JsonObject values = new JsonObject();
        values.addProperty("I", deviceId);
        values.addProperty("SI", serviceId);
        values.addProperty("S", 1);
        JsonArray list = new JsonArray();
        for (JsonObject characteristic : characteristics)
            list.add(characteristic);
        values.add("V", list);
        gateway.serviceValues.add(values);

        JsonObject attribute = new JsonObject();
        attribute.addProperty("PDI", physicalId);
        attribute.addProperty("AI", 1);
        attribute.addProperty("V", 1);
        attribute.addProperty("TT", 0);
        attribute.addProperty("LUT", lut);
        gateway.attributeValues.add(attribute);
    }
}
