/*
 * Stand-in for the gateway (runs and tests on this machine): the planning services. Modes added,
 * updated and removed (Mode 13), schedules added, updated and deleted by id (Schedule 17), both
 * kept in Gateway's modes/schedules in the app's JSON shapes and each change followed by the event
 * the app waits for (sent after the reply); the optimal start rule (Rule 28).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlanningServices {

    // Mode handlers and events (HandlerIdMode, EventIdMode)
    static final int ADD_MODE = 1;
    static final int UPDATE_MODE = 2;
    static final int REMOVE_MODE = 3;
    static final int ON_ADD_MODE = 1;
    static final int ON_UPDATE_MODE = 2;
    static final int ON_REMOVE_MODE = 3;
    // Schedule handlers and events (HandlerIdSchedule, EventIdSchedule)
    static final int UPDATE_SCHEDULE_DATA = 1;
    static final int SYNC_SCHEDULES_IN_DEVICES = 11;
    static final int ON_UPDATE_SCHEDULE_DATA = 1;
    static final int ON_ACTIVE_SCHEDULES_CHANGED = 2;
    // Rule handlers and event (HandlerIdRule, EventIdRule)
    static final int SET_OPTIMAL_SETTING = 1;
    static final int GET_OPTIMAL_SETTING = 2;
    static final int ON_RULE_STATUS_CHANGED = 1;
    /** ErrorIdMode / ErrorIdSchedule InvalidDataValueError: an id the gateway does not hold. */
    static final int INVALID_DATA_VALUE = 4;
    /** ErrorIdMode DuplicateDataError: a mode with that name exists already. */
    static final int DUPLICATE_DATA = 7;

    private static final Map<Long, Gateway> GATEWAYS = new ConcurrentHashMap<Long, Gateway>();

    static void register(final Gateway gateway) {
        GATEWAYS.put(gateway.mac, gateway);
        // AddMode [mode]: the mode gets the next id (none with its name may exist); OnAddMode [mode].
        gateway.on(SyncServices.MODE, ADD_MODE, args -> {
            JsonObject mode = args.get(0).getAsJsonObject().deepCopy();
            synchronized (gateway) {
                for (JsonObject other : gateway.modes)
                    if (other.get("ML").getAsString().equals(mode.get("ML").getAsString()))
                        throw new Gateway.RpcError(SyncServices.MODE, DUPLICATE_DATA);
                mode.addProperty("MI", nextId(gateway.modes, "MI", 5));
                stamp(gateway, mode, SyncServices.LUT_MODE);
                gateway.modes.add(mode);
            }
            later(() -> gateway.notifyEvent(SyncServices.MODE, ON_ADD_MODE, mode));
            return null;
        });
        // UpdateMode [mode]: replaces the mode with its id; OnUpdateMode [mode].
        gateway.on(SyncServices.MODE, UPDATE_MODE, args -> {
            JsonObject mode = args.get(0).getAsJsonObject().deepCopy();
            synchronized (gateway) {
                int index = indexOf(gateway.modes, "MI", mode.get("MI").getAsInt());
                if (index < 0)
                    throw new Gateway.RpcError(SyncServices.MODE, INVALID_DATA_VALUE);
                stamp(gateway, mode, SyncServices.LUT_MODE);
                gateway.modes.set(index, mode);
            }
            later(() -> gateway.notifyEvent(SyncServices.MODE, ON_UPDATE_MODE, mode));
            return null;
        });
        // RemoveMode [modeId]: removes it and the schedules that switch to it; OnRemoveMode
        // [modeId], then OnUpdateScheduleData for the schedules removed with it.
        gateway.on(SyncServices.MODE, REMOVE_MODE, args -> {
            int modeId = args.get(0).getAsInt();
            JsonArray deleted = new JsonArray();
            synchronized (gateway) {
                int index = indexOf(gateway.modes, "MI", modeId);
                if (index < 0)
                    throw new Gateway.RpcError(SyncServices.MODE, INVALID_DATA_VALUE);
                gateway.modes.remove(index);
                gateway.lastUpdated.put(SyncServices.LUT_MODE, StandIn.now());
                for (Iterator<JsonObject> it = gateway.schedules.iterator(); it.hasNext(); ) {
                    JsonObject schedule = it.next();
                    if (modeOf(schedule) == modeId) {
                        deleted.add(schedule.get("SI").getAsInt());
                        it.remove();
                    }
                }
                if (deleted.size() > 0)
                    gateway.lastUpdated.put(SyncServices.LUT_SCHEDULE, StandIn.now());
            }
            later(() -> {
                gateway.notifyEvent(SyncServices.MODE, ON_REMOVE_MODE, modeId);
                if (deleted.size() > 0)
                    gateway.notifyEvent(SyncServices.SCHEDULE, ON_UPDATE_SCHEDULE_DATA, new JsonArray(), new JsonArray(), deleted);
            });
            return null;
        });

        // UpdateScheduleData [adds, updates, deleteIds]: adds get new ids, updates replace the
        // schedule with their id, deletes remove by id; OnUpdateScheduleData [adds, updates,
        // deleteIds] as stored.
        gateway.on(SyncServices.SCHEDULE, UPDATE_SCHEDULE_DATA, args -> {
            JsonArray added = new JsonArray();
            JsonArray updated = new JsonArray();
            JsonArray deleted = new JsonArray();
            synchronized (gateway) {
                for (JsonElement element : args.get(1).getAsJsonArray())
                    if (indexOf(gateway.schedules, "SI", element.getAsJsonObject().get("SI").getAsInt()) < 0)
                        throw new Gateway.RpcError(SyncServices.SCHEDULE, INVALID_DATA_VALUE);
                for (JsonElement element : args.get(2).getAsJsonArray()) {
                    int index = indexOf(gateway.schedules, "SI", element.getAsInt());
                    if (index >= 0) {
                        gateway.schedules.remove(index);
                        deleted.add(element.getAsInt());
                    }
                }
                for (JsonElement element : args.get(1).getAsJsonArray()) {
                    JsonObject schedule = element.getAsJsonObject().deepCopy();
                    stamp(gateway, schedule, SyncServices.LUT_SCHEDULE);
                    gateway.schedules.set(indexOf(gateway.schedules, "SI", schedule.get("SI").getAsInt()), schedule);
                    updated.add(schedule);
                }
                for (JsonElement element : args.get(0).getAsJsonArray()) {
                    JsonObject schedule = element.getAsJsonObject().deepCopy();
                    schedule.addProperty("SI", nextId(gateway.schedules, "SI", 1));
                    stamp(gateway, schedule, SyncServices.LUT_SCHEDULE);
                    gateway.schedules.add(schedule);
                    added.add(schedule);
                }
                gateway.lastUpdated.put(SyncServices.LUT_SCHEDULE, StandIn.now());
            }
            later(() -> gateway.notifyEvent(SyncServices.SCHEDULE, ON_UPDATE_SCHEDULE_DATA, added, updated, deleted));
            return null;
        });
        // SyncSchedulesInDevices [0]: the devices follow the stored schedules; the schedules
        // running now are reported (OnActiveSchedulesChanged).
        gateway.on(SyncServices.SCHEDULE, SYNC_SCHEDULES_IN_DEVICES, args -> {
            JsonObject active;
            synchronized (gateway) {
                active = SyncServices.activeSchedules(gateway);
            }
            gateway.notifyEvent(SyncServices.SCHEDULE, ON_ACTIVE_SCHEDULES_CHANGED, active);
            return null;
        });

        // GetOptimalSetting []: the optimal start status (0 off, 1 on).
        gateway.on(SyncServices.RULE, GET_OPTIMAL_SETTING, args -> gateway.optimalStart);
        // SetOptimalSetting [status]: OnRuleStatusChanged [status].
        gateway.on(SyncServices.RULE, SET_OPTIMAL_SETTING, args -> {
            gateway.optimalStart = args.get(0).getAsInt();
            int status = gateway.optimalStart;
            later(() -> gateway.notifyEvent(SyncServices.RULE, ON_RULE_STATUS_CHANGED, status));
            return null;
        });
    }

    /** Sends events after the reply: the welcome journey subscribes to them only when the reply has come. */
    private static void later(Runnable events) {
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            events.run();
        }, "standin-planning-event");
        thread.setDaemon(true);
        thread.start();
    }

    /** The mode a schedule switches to (its first target's object id), 0 for none. */
    static int modeOf(JsonObject schedule) {
        JsonArray targets = schedule.getAsJsonArray("T");
        return targets != null && targets.size() > 0 ? targets.get(0).getAsJsonObject().get("OI").getAsInt() : 0;
    }

    private static void stamp(Gateway gateway, JsonObject object, String lutId) {
        long now = StandIn.now();
        object.addProperty("ID", false);
        object.addProperty("LUT", now);
        gateway.lastUpdated.put(lutId, now);
    }

    private static int nextId(List<JsonObject> objects, String key, int first) {
        int next = first;
        for (JsonObject object : objects)
            next = Math.max(next, object.get(key).getAsInt() + 1);
        return next;
    }

    private static int indexOf(List<JsonObject> objects, String key, int id) {
        for (int i = 0; i < objects.size(); i++)
            if (objects.get(i).get(key).getAsInt() == id)
                return i;
        return -1;
    }

    /**
     * The gateway's clock reaches the start of the holiday the app set (its level-100 schedule): the
     * schedule now starts a minute ago; OnUpdateScheduleData, then OnActiveSchedulesChanged. For tests.
     */
    public static void startHoliday(long mac) {
        Gateway gateway = GATEWAYS.get(mac);
        JsonArray updated = new JsonArray();
        JsonObject active;
        synchronized (gateway) {
            java.time.ZonedDateTime start = java.time.ZonedDateTime.now(java.time.ZoneId.of(gateway.timeZone)).minusMinutes(1);
            for (JsonObject schedule : gateway.schedules)
                if (schedule.get("L").getAsInt() == 100) {
                    schedule.addProperty("H", start.getHour());
                    schedule.addProperty("M", start.getMinute());
                    schedule.getAsJsonObject("RR").addProperty("SD", start.toLocalDate().toEpochDay() * 86400L);
                    stamp(gateway, schedule, SyncServices.LUT_SCHEDULE);
                    updated.add(schedule.deepCopy());
                }
            active = SyncServices.activeSchedules(gateway);
        }
        gateway.notifyEvent(SyncServices.SCHEDULE, ON_UPDATE_SCHEDULE_DATA, new JsonArray(), updated, new JsonArray());
        gateway.notifyEvent(SyncServices.SCHEDULE, ON_ACTIVE_SCHEDULES_CHANGED, active);
    }

    /** The gateway's schedules as stored (for tests). */
    public static JsonArray schedules(long mac) {
        Gateway gateway = GATEWAYS.get(mac);
        synchronized (gateway) {
            JsonArray array = new JsonArray();
            for (JsonObject schedule : gateway.schedules)
                array.add(schedule.deepCopy());
            return array;
        }
    }

    /** The gateway's modes as stored (for tests). */
    public static JsonArray modes(long mac) {
        Gateway gateway = GATEWAYS.get(mac);
        synchronized (gateway) {
            JsonArray array = new JsonArray();
            for (JsonObject mode : gateway.modes)
                array.add(mode.deepCopy());
            return array;
        }
    }
}
