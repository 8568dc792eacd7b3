/*
 * Stand-in for the gateway (runs and tests on this machine): the reads the app's gateway sync
 * (DashboardController) sends, answered from Gateway's state, the active schedules computed from the
 * stored schedules and the gateway clock, and the characteristic changes a device reports. Seeds a
 * plain installed system when the gateway starts empty.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SyncServices {

    // ServiceType values
    static final int BB_SERVER = 1;
    static final int HAN_MANAGEMENT = 11;
    static final int AREA = 12;
    static final int MODE = 13;
    static final int SCHEDULE = 17;
    static final int RULE = 28;

    // BBServer handlers
    static final int GET_ALL_SERVICE_DEFINITION = 2;
    static final int GET_ALL_SERVICE_VALUES = 3;
    static final int GET_ALL_MAX_LAST_UPDATED_TIME_STAMP = 4;
    // Area handlers
    static final int GET_HOME = 5;
    static final int GET_ALL_AREAS = 6;
    // hanmanagement handlers
    static final int GET_ALL_PHYSICAL_DEVICES = 7;
    static final int GET_ALL_PHYSICAL_DEVICE_ALL_ATTRIBUTE_VALUES = 18;
    // Mode handler
    static final int GET_ALL_MODE = 4;
    // Schedule handlers and event
    static final int GET_ACTIVE_SCHEDULES = 2;
    static final int SET_ACTIVE_SCHEDULE_ID = 3;
    static final int GET_SCHEDULES = 4;
    static final int CANCEL_PREPONED_SCHEDULE = 7;
    static final int ON_ACTIVE_SCHEDULES_CHANGED = 2;
    // Rule handler
    static final int GET_GAS_SAFETY_STATUS = 42;
    // EventIdBBDevice.OnCharacteristicsChanged
    static final int ON_CHARACTERISTICS_CHANGED = 4;

    // MaxLUTID keys, as GetAllMaxLastUpdatedTimeStamp reports them
    static final String LUT_BB_SERVER = "1";
    static final String LUT_HAN_MANAGEMENT = "11";
    static final String LUT_AREA = "12";
    static final String LUT_MODE = "13";
    static final String LUT_SCHEDULE = "17";
    static final String LUT_TIME_MANAGEMENT = "103";
    static final String LUT_GAS_SAFETY_MODE = "252";
    static final String LUT_GAS_SAFETY_STATUS = "253";

    private static final int DAY_MINUTES = 24 * 60;

    private static final Map<Long, Gateway> GATEWAYS = new ConcurrentHashMap<Long, Gateway>();

    static void register(final Gateway gateway) {
        GATEWAYS.put(gateway.mac, gateway);
        if (gateway.areas.isEmpty())
            seed(gateway);

        gateway.on(BB_SERVER, GET_ALL_MAX_LAST_UPDATED_TIME_STAMP, args -> maxLastUpdated(gateway));
        gateway.on(AREA, GET_HOME, args -> gateway.home);
        gateway.on(AREA, GET_ALL_AREAS, args -> array(gateway.areas));
        gateway.on(HAN_MANAGEMENT, GET_ALL_PHYSICAL_DEVICES, args -> array(gateway.physicalDevices));
        gateway.on(BB_SERVER, GET_ALL_SERVICE_DEFINITION, args -> array(gateway.logicalDevices));
        gateway.on(BB_SERVER, GET_ALL_SERVICE_VALUES, args -> array(gateway.serviceValues));
        gateway.on(HAN_MANAGEMENT, GET_ALL_PHYSICAL_DEVICE_ALL_ATTRIBUTE_VALUES, args -> array(gateway.attributeValues));
        gateway.on(MODE, GET_ALL_MODE, args -> array(gateway.modes));
        gateway.on(SCHEDULE, GET_SCHEDULES, args -> array(gateway.schedules));
        gateway.on(SCHEDULE, GET_ACTIVE_SCHEDULES, args -> activeSchedules(gateway));
        gateway.on(RULE, GET_GAS_SAFETY_STATUS, args -> gateway.gasSafety);

        // SetActiveScheduleId [scheduleId]: the next baseline schedule starts now (overridden) until
        // its own start comes; CancelPreponedSchedule [scheduleId] returns to the one due now.
        gateway.on(SCHEDULE, SET_ACTIVE_SCHEDULE_ID, args -> {
            int scheduleId = args.get(0).getAsInt();
            if (schedule(gateway, scheduleId) == null)
                throw new Gateway.RpcError(SCHEDULE, Gateway.NO_HANDLER);
            gateway.preponedScheduleId = scheduleId;
            gateway.notifyEvent(SCHEDULE, ON_ACTIVE_SCHEDULES_CHANGED, activeSchedules(gateway));
            return null;
        });
        gateway.on(SCHEDULE, CANCEL_PREPONED_SCHEDULE, args -> {
            gateway.preponedScheduleId = 0;
            gateway.notifyEvent(SCHEDULE, ON_ACTIVE_SCHEDULES_CHANGED, activeSchedules(gateway));
            return null;
        });
    }

    /**
     * A device reports a new value: it is stored in the service values and sent to the app as
     * "<service>_4" [deviceId, characteristic], as the gateway does. For runs and tests.
     */
    public static void changeCharacteristic(long mac, int deviceId, int characteristicId, int value) {
        changeCharacteristic(mac, deviceId, characteristicId, value, -1);
    }

    /** The same, with the override (OverrideType: 0 none, 4 until next mode, 10 optimal start, ...; -1 keeps it) that set it. */
    public static void changeCharacteristic(long mac, int deviceId, int characteristicId, int value, int overrideType) {
        Gateway gateway = gateway(mac);
        JsonObject characteristic;
        int serviceId;
        synchronized (gateway) {
            JsonObject values = null;
            for (JsonObject candidate : gateway.serviceValues)
                if (candidate.get("I").getAsInt() == deviceId)
                    values = candidate;
            characteristic = null;
            for (JsonElement element : values.getAsJsonArray("V"))
                if (element.getAsJsonObject().get("I").getAsInt() == characteristicId)
                    characteristic = element.getAsJsonObject();
            if (characteristic == null) {
                characteristic = characteristic(characteristicId, value);
                values.getAsJsonArray("V").add(characteristic);
            }
            characteristic.addProperty("V", value);
            if (overrideType >= 0)
                characteristic.addProperty("OT", overrideType);
            characteristic.addProperty("LUT", StandIn.now());
            serviceId = values.get("SI").getAsInt();
        }
        gateway.notifyEvent(serviceId, ON_CHARACTERISTICS_CHANGED, deviceId, characteristic);
    }

    /** A gateway on which no schedule has been set up yet. For runs and tests. */
    public static void clearSchedules(long mac) {
        Gateway gateway = gateway(mac);
        synchronized (gateway) {
            gateway.schedules.clear();
            gateway.lastUpdated.remove(LUT_SCHEDULE);
            gateway.preponedScheduleId = 0;
        }
    }

    static Gateway gateway(long mac) {
        return GATEWAYS.get(mac);
    }

    static Iterable<Gateway> gateways() {
        return GATEWAYS.values();
    }

    /** Each MaxLUTID the gateway holds data for, with the newest LUT among its objects. */
    static JsonObject maxLastUpdated(Gateway gateway) {
        JsonObject result = new JsonObject();
        put(result, gateway, LUT_AREA, newest(gateway.areas));
        put(result, gateway, LUT_HAN_MANAGEMENT, newest(gateway.physicalDevices));
        put(result, gateway, LUT_BB_SERVER, newest(gateway.logicalDevices));
        put(result, gateway, LUT_MODE, newest(gateway.modes));
        put(result, gateway, LUT_SCHEDULE, newest(gateway.schedules));
        put(result, gateway, LUT_TIME_MANAGEMENT, 0L);
        if (gateway.gasSafety.size() > 0) {
            put(result, gateway, LUT_GAS_SAFETY_MODE, gateway.gasSafety.get("MLUT").getAsLong());
            put(result, gateway, LUT_GAS_SAFETY_STATUS, gateway.gasSafety.get("SLUT").getAsLong());
        }
        return result;
    }

    private static void put(JsonObject result, Gateway gateway, String key, long newest) {
        Long touched = gateway.lastUpdated.get(key);
        long lut = Math.max(newest, touched != null ? touched : 0L);
        if (lut > 0)
            result.addProperty(key, lut);
    }

    private static long newest(List<JsonObject> objects) {
        long newest = 0;
        for (JsonObject object : objects)
            if (object.has("LUT"))
                newest = Math.max(newest, object.get("LUT").getAsLong());
        return newest;
    }

    /**
     * ActiveScheduleData {"ASD":[{SI,IO,OT,ST,ET,FBO}],"GT"}: the schedules running now on the
     * gateway clock (in its time zone), the baseline one replaced by a schedule started early.
     */
    static JsonObject activeSchedules(Gateway gateway) {
        ZoneId zone = ZoneId.of(gateway.timeZone);
        long now = StandIn.now();
        ZonedDateTime local = Instant.ofEpochSecond(now).atZone(zone);
        JsonArray details = new JsonArray();
        JsonObject preponed = schedule(gateway, gateway.preponedScheduleId);
        if (preponed != null && runStart(preponed, local) != null)
            gateway.preponedScheduleId = 0; // its own time has come: no longer early
        for (JsonObject schedule : gateway.schedules) {
            if (schedule.get("ID").getAsBoolean())
                continue;
            boolean baseline = schedule.get("L").getAsInt() == 0;
            ZonedDateTime start = runStart(schedule, local);
            boolean overridden = false;
            if (baseline && gateway.preponedScheduleId != 0) {
                overridden = schedule.get("SI").getAsInt() == gateway.preponedScheduleId;
                if (overridden)
                    start = nextStart(schedule, local);
                else
                    start = null;
            }
            if (start == null)
                continue;
            JsonObject detail = new JsonObject();
            detail.addProperty("SI", schedule.get("SI").getAsInt());
            detail.addProperty("IO", overridden);
            detail.addProperty("OT", 0);
            detail.addProperty("ST", overridden ? now : start.toEpochSecond());
            detail.addProperty("ET", start.plusMinutes(schedule.get("D").getAsLong()).toEpochSecond());
            detail.add("FBO", new JsonArray());
            details.add(detail);
        }
        JsonObject result = new JsonObject();
        result.add("ASD", details);
        result.addProperty("GT", now);
        return result;
    }

    /** The start of the run of this schedule that covers the given time, or null. */
    private static ZonedDateTime runStart(JsonObject schedule, ZonedDateTime local) {
        long duration = schedule.get("D").getAsLong();
        for (int back = 0; back <= duration / DAY_MINUTES + 1; back++) {
            LocalDate day = local.toLocalDate().minusDays(back);
            ZonedDateTime start = day.atTime(schedule.get("H").getAsInt(), schedule.get("M").getAsInt())
                    .atZone(local.getZone());
            if (!local.isBefore(start) && local.isBefore(start.plusMinutes(duration)) && occursOn(schedule, day))
                return start;
        }
        return null;
    }

    /** The next start of this schedule after the given time (within a week), or null. */
    private static ZonedDateTime nextStart(JsonObject schedule, ZonedDateTime local) {
        for (int ahead = 0; ahead <= 7; ahead++) {
            LocalDate day = local.toLocalDate().plusDays(ahead);
            ZonedDateTime start = day.atTime(schedule.get("H").getAsInt(), schedule.get("M").getAsInt())
                    .atZone(local.getZone());
            if (start.isAfter(local) && occursOn(schedule, day))
                return start;
        }
        return null;
    }

    /** ScheduleRecurrenceType: Daily 2, Weekly 3 (DW mask, Monday 1 .. Sunday 64), OneTime 6. */
    private static boolean occursOn(JsonObject schedule, LocalDate day) {
        JsonObject range = schedule.getAsJsonObject("RR");
        long epochDay = day.toEpochDay();
        long firstDay = range != null ? Math.floorDiv(range.get("SD").getAsLong(), 86400L) : Long.MIN_VALUE;
        long lastDay = range != null && range.get("ED").getAsLong() > 0
                ? Math.floorDiv(range.get("ED").getAsLong(), 86400L) : Long.MAX_VALUE;
        if (epochDay < firstDay || epochDay > lastDay)
            return false;
        switch (schedule.get("RT").getAsInt()) {
            case 2:
                return true;
            case 3:
                int bit = 1 << (day.getDayOfWeek().getValue() - 1);
                return (schedule.getAsJsonObject("WR").get("DW").getAsInt() & bit) != 0;
            case 6:
                return epochDay == firstDay;
            default:
                return false;
        }
    }

    private static JsonObject schedule(Gateway gateway, int scheduleId) {
        for (JsonObject schedule : gateway.schedules)
            if (schedule.get("SI").getAsInt() == scheduleId && !schedule.get("ID").getAsBoolean())
                return schedule;
        return null;
    }

    private static JsonArray array(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects)
            array.add(object);
        return array;
    }

    // ---- Seeded starting state: an installed system in its plainest form ----

    private static void seed(Gateway gateway) {
        long lut = StandIn.now();

        gateway.home.addProperty("HN", StandIn.SEED_HOME_NAME);
        gateway.home.addProperty("HA1", "1 High Street");
        gateway.home.addProperty("HA2", "");
        gateway.home.addProperty("C", "London");
        gateway.home.addProperty("AC", "SW1A 1AA");

        // Area 1 is the home itself; its children are the areas.
        gateway.areas.add(area(1, StandIn.SEED_HOME_NAME, 0, lut));
        gateway.areas.add(area(2, "Living room", 1, lut));
        gateway.areas.add(area(3, "Kitchen", 1, lut));

        // Physical devices (Devices): UI is the DeviceType (7 receiver, 8 thermostat, 6 temperature
        // and humidity sensor, 15 CO sensor).
        gateway.physicalDevices.add(physicalDevice(1, 7, "Receiver", "RCV0000001", 2, lut));
        gateway.physicalDevices.add(physicalDevice(2, 8, "Thermostat", "THM0000001", 2, lut));
        gateway.physicalDevices.add(physicalDevice(3, 6, "Temperature and humidity sensor", "THS0000001", 3, lut));
        gateway.physicalDevices.add(physicalDevice(4, 15, "CO sensor", "COS0000001", 3, lut));

        // Logical devices (BBDevice): T is the service type.
        gateway.logicalDevices.add(logicalDevice(1, "Heating", 15, 2, lut, 1, 2));
        gateway.logicalDevices.add(logicalDevice(2, "Hot water", 16, 2, lut, 1));
        gateway.logicalDevices.add(logicalDevice(3, "Temperature", 21, 3, lut, 3));
        gateway.logicalDevices.add(logicalDevice(4, "Humidity", 22, 3, lut, 3));
        gateway.logicalDevices.add(logicalDevice(5, "CO sensor", 27, 3, lut, 4));

        // Service values (BBValues): temperatures in thousandths of a degree; states DeviceState.
        gateway.serviceValues.add(values(1, 15, characteristic(1, 21000), characteristic(2, 19500), characteristic(3, 1)));
        gateway.serviceValues.add(values(2, 16, characteristic(4, 0)));
        gateway.serviceValues.add(values(3, 21, characteristic(8, 20000)));
        gateway.serviceValues.add(values(4, 22, characteristic(9, 45000)));
        gateway.serviceValues.add(values(5, 27, characteristic(13, 0), characteristic(14, 0)));

        // Attribute values (PhysicalDeviceAttributeDetails): HAN state 1 (success), battery level.
        for (int device = 1; device <= 4; device++)
            gateway.attributeValues.add(attribute(device, 1, 1, lut));
        for (int device = 2; device <= 4; device++)
            gateway.attributeValues.add(attribute(device, 2, 90, lut));

        // Default modes (ModeID: Sleep 1, Away 2, Relax 3, Hot Water 4), system defined.
        gateway.modes.add(mode(1, "Sleep", "#5A819A", lut, heating(1, 1, 18000), heating(1, 2, 16000)));
        gateway.modes.add(mode(2, "Away", "#74865A", lut, heating(1, 1, 16000), heating(1, 2, 12000)));
        gateway.modes.add(mode(3, "Relax", "#EC701E", lut, heating(1, 1, 21000), heating(1, 2, 18000)));
        gateway.modes.add(mode(4, "Hot Water", "#57A1BA", lut, hotWater(2, 1)));

        // Baseline schedule, every day since a week ago: Relax 07:00-22:00, Sleep 22:00-07:00 (cut
        // at midnight, as the app's welcome journey sends it).
        long since = LocalDate.now(ZoneId.of(gateway.timeZone)).minusDays(7).toEpochDay() * 86400L;
        gateway.schedules.add(schedule(1, "Relax", 3, 7, 0, 900, since, lut));
        gateway.schedules.add(schedule(2, "Sleep", 1, 22, 0, 120, since, lut));
        gateway.schedules.add(schedule(3, "Sleep", 1, 0, 0, 420, since, lut));

        // Gas safety (GasSafetyStatusDTO): mode On, status Normal, due in eleven months.
        gateway.gasSafety.addProperty("M", 1);
        gateway.gasSafety.addProperty("MLUT", lut);
        gateway.gasSafety.addProperty("S", 3);
        gateway.gasSafety.addProperty("SLUT", lut);
        gateway.gasSafety.addProperty("DDDD", lut + 335L * 86400L);
        gateway.gasSafety.addProperty("ED", lut + 365L * 86400L);
    }

    private static JsonObject area(int id, String name, int parentId, long lut) {
        JsonObject area = new JsonObject();
        area.addProperty("AI", id);
        area.addProperty("N", name);
        area.addProperty("PI", parentId);
        area.addProperty("ATI", 1);
        area.addProperty("H", false);
        area.addProperty("ID", false);
        area.addProperty("LUT", lut);
        return area;
    }

    private static JsonObject physicalDevice(int id, int uid, String name, String serial, int areaId, long lut) {
        JsonObject device = new JsonObject();
        device.addProperty("I", id);
        device.addProperty("UI", uid);
        device.addProperty("N", name);
        device.addProperty("D", "");
        device.addProperty("SN", serial);
        device.addProperty("ID", false);
        device.addProperty("S", 1);
        JsonArray areaIds = new JsonArray();
        areaIds.add(areaId);
        device.add("AI", areaIds);
        device.addProperty("ADI", "");
        device.addProperty("FV", "1.0.0");
        device.addProperty("SL", 2);
        device.addProperty("LUT", lut);
        return device;
    }

    private static JsonObject logicalDevice(int id, String label, int type, int areaId, long lut, int... physicalIds) {
        JsonObject device = new JsonObject();
        device.addProperty("I", id);
        device.addProperty("L", label);
        device.addProperty("AI", areaId);
        device.addProperty("LUT", lut);
        device.addProperty("T", type);
        device.add("D", new JsonArray());
        JsonArray ids = new JsonArray();
        for (int physicalId : physicalIds)
            ids.add(physicalId);
        device.add("PDI", ids);
        device.addProperty("ID", false);
        return device;
    }

    private static JsonObject definition(int attributeId, int value) {
        JsonObject definition = new JsonObject();
        definition.addProperty("I", attributeId);
        definition.addProperty("V", value);
        return definition;
    }

    static JsonObject values(int deviceId, int serviceId, JsonObject... characteristics) {
        JsonObject values = new JsonObject();
        values.addProperty("I", deviceId);
        values.addProperty("SI", serviceId);
        values.addProperty("S", 1);
        JsonArray list = new JsonArray();
        for (JsonObject characteristic : characteristics)
            list.add(characteristic);
        values.add("V", list);
        return values;
    }

    static JsonObject characteristic(int id, int value) {
        JsonObject characteristic = new JsonObject();
        characteristic.addProperty("I", id);
        characteristic.addProperty("V", value);
        characteristic.addProperty("OT", 0);
        characteristic.addProperty("LUT", StandIn.now());
        return characteristic;
    }

    private static JsonObject attribute(int physicalDeviceId, int attributeId, int value, long lut) {
        JsonObject attribute = new JsonObject();
        attribute.addProperty("PDI", physicalDeviceId);
        attribute.addProperty("AI", attributeId);
        attribute.addProperty("V", value);
        attribute.addProperty("TT", 0);
        attribute.addProperty("LUT", lut);
        return attribute;
    }

    private static JsonObject mode(int id, String label, String color, long lut, JsonObject... targets) {
        JsonObject mode = new JsonObject();
        mode.addProperty("MI", id);
        mode.addProperty("ML", label);
        mode.addProperty("MT", 1);
        mode.addProperty("MS", 1);
        mode.addProperty("MC", color);
        mode.addProperty("DS", label);
        mode.addProperty("D", 0);
        mode.addProperty("ID", false);
        mode.addProperty("LUT", lut);
        JsonArray list = new JsonArray();
        for (JsonObject target : targets)
            list.add(target);
        mode.add("T", list);
        return mode;
    }

    /** ModeTarget writing the thermostat's target temperature (1) for a setting (1 comfort, 2 economy). */
    private static JsonObject heating(int deviceId, int setting, int temperature) {
        return target(15, deviceId, setting, characteristic(1, temperature));
    }

    /** ModeTarget writing the hot water state (4). */
    private static JsonObject hotWater(int deviceId, int state) {
        return target(16, deviceId, 0, characteristic(4, state));
    }

    private static JsonObject target(int serviceId, int deviceId, int setting, JsonObject characteristic) {
        JsonObject target = new JsonObject();
        target.addProperty("SI", serviceId);
        target.addProperty("HI", 2);
        target.addProperty("DI", deviceId);
        target.addProperty("S", setting);
        characteristic.addProperty("LUT", 0);
        JsonArray parameters = new JsonArray();
        parameters.add(deviceId);
        parameters.add(characteristic);
        target.add("P", parameters);
        return target;
    }

    /** A weekly baseline (level 0) schedule on every day switching a mode (ChangeState 5) to comfort. */
    private static JsonObject schedule(int id, String name, int modeId, int hour, int minute, int minutes,
                                       long startDate, long lut) {
        JsonObject schedule = new JsonObject();
        schedule.addProperty("SI", id);
        schedule.addProperty("SN", name);
        schedule.addProperty("L", 0);
        schedule.addProperty("RT", 3);
        schedule.addProperty("H", hour);
        schedule.addProperty("M", minute);
        schedule.addProperty("D", minutes);
        schedule.addProperty("ID", false);
        schedule.addProperty("LUT", lut);
        JsonObject range = new JsonObject();
        range.addProperty("O", 0);
        range.addProperty("SD", startDate);
        range.addProperty("ED", 0);
        schedule.add("RR", range);
        JsonObject weekly = new JsonObject();
        weekly.addProperty("DW", 127);
        weekly.addProperty("ENW", 1);
        schedule.add("WR", weekly);
        JsonObject target = new JsonObject();
        target.addProperty("SI", MODE);
        target.addProperty("HI", 5);
        target.addProperty("OI", modeId);
        JsonArray parameters = new JsonArray();
        parameters.add(0);
        parameters.add(0);
        parameters.add(1);
        target.add("P", parameters);
        JsonArray targets = new JsonArray();
        targets.add(target);
        schedule.add("T", targets);
        return schedule;
    }
}
