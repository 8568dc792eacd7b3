/*
 * Stand-in for the cloud, for runs and tests on this machine: the account that installs a new
 * system (a user with no gateway yet), seeded beside the stand-in's seed account, and the
 * installation archives the app uploads when an installation is finished (AddInstallation).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstallationAccounts {

    public static final String NEW_USER_EMAIL = "newuser@example.com";
    public static final String NEW_USER_PASSWORD = "Password1";
    static final int NEW_USER_ID = 2;

    /** The installation archives uploaded, per account e-mail, as the app sent them. */
    private static final Map<String, List<JsonObject>> ARCHIVES = new ConcurrentHashMap<String, List<JsonObject>>();

    /** The installation archives this account has uploaded (gateway GI, home HD, kit KI, template TI...). */
    public static List<JsonObject> archives(String email) {
        List<JsonObject> archives = ARCHIVES.get(email.toLowerCase(Locale.ROOT));
        return archives == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(archives);
    }

    static void register(Cloud cloud) {
        Cloud.Account account = new Cloud.Account();
        account.email = NEW_USER_EMAIL;
        account.passwordMd5 = Cloud.md5Hex(NEW_USER_PASSWORD);
        account.userId = NEW_USER_ID;
        JsonObject personal = new JsonObject();
        personal.addProperty("FN", "Sam");
        personal.addProperty("LN", "Jones");
        personal.addProperty("MN", "07700900456");
        account.userInfo = new JsonObject();
        account.userInfo.add(Cloud.USER_INFO_PERSONAL, personal);
        cloud.accounts.put(account.email.toLowerCase(Locale.ROOT), account);

        // AddInstallation [InstallationDTO...]: kept for the account; D.R 0 is success.
        cloud.handlers.put(Cloud.USER_API + "/AddInstallation", request -> {
            String email = cloud.requireSession(request).account.email.toLowerCase(Locale.ROOT);
            List<JsonObject> archives = ARCHIVES.get(email);
            if (archives == null)
                ARCHIVES.put(email, archives = new ArrayList<JsonObject>());
            for (JsonElement installation : request.json().getAsJsonArray())
                archives.add(installation.getAsJsonObject());
            JsonObject result = new JsonObject();
            result.addProperty("R", 0);
            return Cloud.ok(result);
        });
    }
}
