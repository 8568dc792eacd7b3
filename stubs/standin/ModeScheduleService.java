/*
 * Stand-in for the gateway and the cloud, for runs and tests on this machine: the gateway's Mode
 * (13) and Schedule (17) services. Modes and schedules are stored as sent (the app's Mode and
 * Schedule JSON, "MI" / "SI" ids given by the gateway) in Gateway.modes / Gateway.schedules, and each
 * change is followed by the event the app subscribes to once the reply has come. GetAllMode and
 * GetSchedules read the same lists in SyncServices.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.List;

class ModeScheduleService {

    // ServiceType.Mode / Schedule, HandlerIdMode / HandlerIdSchedule, EventIdMode / EventIdSchedule
    static final int MODE = 13;
    static final int ADD_MODE = 1;
    static final int UPDATE_MODE = 2;
    static final int REMOVE_MODE = 3;
    static final int ON_ADD_MODE = 1;
    static final int ON_UPDATE_MODE = 2;
    static final int ON_REMOVE_MODE = 3;
    static final int SCHEDULE = 17;
    static final int UPDATE_SCHEDULE_DATA = 1;
    static final int SYNC_SCHEDULES_IN_DEVICES = 11;
    static final int ON_UPDATE_SCHEDULE_DATA = 1;
    static final long EVENT_DELAY_MS = 200;

    static void register(final Gateway gateway) {
        // AddMode [mode]: the gateway numbers it; OnAddMode [mode].
        gateway.on(MODE, ADD_MODE, args -> {
            JsonObject mode = args.get(0).getAsJsonObject().deepCopy();
            mode.addProperty("MI", nextId(gateway.modes, "MI"));
            mode.addProperty("LUT", StandIn.now());
            gateway.modes.add(mode);
            later(gateway, MODE, ON_ADD_MODE, mode);
            return mode.get("MI");
        });
        // UpdateMode [mode]: replaces the mode of the same MI; OnUpdateMode [mode].
        gateway.on(MODE, UPDATE_MODE, args -> {
            JsonObject mode = args.get(0).getAsJsonObject().deepCopy();
            mode.addProperty("LUT", StandIn.now());
            remove(gateway.modes, "MI", mode.get("MI").getAsInt());
            gateway.modes.add(mode);
            later(gateway, MODE, ON_UPDATE_MODE, mode);
            return mode.get("MI");
        });
        // RemoveMode [id, ...]: OnRemoveMode [id, ...].
        gateway.on(MODE, REMOVE_MODE, args -> {
            for (JsonElement id : args)
                remove(gateway.modes, "MI", id.getAsInt());
            later(gateway, MODE, ON_REMOVE_MODE, (Object[]) StandIn.GSON.fromJson(args, Integer[].class));
            return null;
        });

        // UpdateScheduleData [adds, updates, delete ids]: adds numbered, updates replace by SI,
        // deletions by id; OnUpdateScheduleData [adds, updates, delete ids] as stored.
        gateway.on(SCHEDULE, UPDATE_SCHEDULE_DATA, args -> {
            JsonArray added = new JsonArray();
            for (JsonElement element : args.get(0).getAsJsonArray()) {
                JsonObject schedule = element.getAsJsonObject().deepCopy();
                schedule.addProperty("SI", nextId(gateway.schedules, "SI"));
                schedule.addProperty("LUT", StandIn.now());
                gateway.schedules.add(schedule);
                added.add(schedule);
            }
            JsonArray updated = new JsonArray();
            for (JsonElement element : args.get(1).getAsJsonArray()) {
                JsonObject schedule = element.getAsJsonObject().deepCopy();
                schedule.addProperty("LUT", StandIn.now());
                remove(gateway.schedules, "SI", schedule.get("SI").getAsInt());
                gateway.schedules.add(schedule);
                updated.add(schedule);
            }
            for (JsonElement id : args.get(2).getAsJsonArray())
                remove(gateway.schedules, "SI", id.getAsInt());
            later(gateway, SCHEDULE, ON_UPDATE_SCHEDULE_DATA, added, updated, args.get(2));
            return null;
        });
        // SyncSchedulesInDevices [0]: the gateway hands its schedules to the devices; nothing to store.
        gateway.on(SCHEDULE, SYNC_SCHEDULES_IN_DEVICES, args -> null);
    }

    private static int nextId(List<JsonObject> objects, String key) {
        int max = 0;
        for (JsonObject object : objects)
            max = Math.max(max, object.get(key).getAsInt());
        return max + 1;
    }

    private static void remove(List<JsonObject> objects, String key, int id) {
        for (Iterator<JsonObject> it = objects.iterator(); it.hasNext(); )
            if (it.next().get(key).getAsInt() == id)
                it.remove();
    }

    /** Sends the event after the reply: the app subscribes to it only when the reply has come. */
    private static void later(final Gateway gateway, final int serviceId, final int eventId, final Object... values) {
        Thread event = new Thread(() -> {
            try {
                Thread.sleep(EVENT_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
            gateway.notifyEvent(serviceId, eventId, values);
        }, "standin-event");
        event.setDaemon(true);
        event.start();
    }
}
