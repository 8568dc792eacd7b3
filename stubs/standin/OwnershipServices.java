/*
 * Stand-in for the cloud, for runs and tests on this machine: a user's request to take over the
 * ownership of a gateway (REST RequestOwnershipChange, the body the gateway's MAC as a number),
 * kept per gateway until its owner acts on it.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OwnershipServices {

    private static final Map<Long, List<String>> REQUESTS = new ConcurrentHashMap<Long, List<String>>();

    /** The e-mails of the users who asked to own the gateway with this MAC, oldest first. */
    public static List<String> requests(long mac) {
        List<String> requests = REQUESTS.get(mac);
        return requests == null ? new ArrayList<String>() : new ArrayList<String>(requests);
    }

    static void register(Cloud cloud) {
        cloud.handlers.put(Cloud.USER_API + "/RequestOwnershipChange", request -> {
            Cloud.Session session = cloud.requireSession(request);
            long mac = request.json().getAsLong();
            REQUESTS.computeIfAbsent(mac, key -> new ArrayList<String>()).add(session.account.email);
            com.google.gson.JsonObject result = new com.google.gson.JsonObject();
            result.addProperty("R", 0);
            return Cloud.ok(result);
        });
    }
}
