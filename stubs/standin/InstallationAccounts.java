/*
 * Stand-in for the cloud, for runs and tests on this machine: the account that installs a new
 * system (a user with no gateway yet), seeded beside the stand-in's seed account; the installation
 * archives it uploads are kept by UserApi.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

public class InstallationAccounts {

    public static final String NEW_USER_EMAIL = "newuser@example.com";
    public static final String NEW_USER_PASSWORD = "Password1";
    static final int NEW_USER_ID = 2;

    /** The installation archives this account has uploaded (gateway GI, home HD, kit KI, template TI...). */
    public static List<JsonObject> archives(String email) {
        return UserApi.installations(email);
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
    }
}
