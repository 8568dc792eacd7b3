/*
 * Stand-in for the cloud, for runs and tests on this machine: the accounts that install a new
 * system (a user with no gateway yet, and an installer with a complete installer profile), seeded
 * beside the stand-in's seed account; the installation archives they upload are kept by UserApi.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

public class InstallationAccounts {

    public static final String NEW_USER_EMAIL = "newuser@example.com";
    public static final String NEW_USER_PASSWORD = "Password1";
    static final int NEW_USER_ID = 2;
    public static final String INSTALLER_EMAIL = "installer@example.com";
    public static final String INSTALLER_PASSWORD = "Password1";
    static final int INSTALLER_ID = 3;
    /** UserInfo's key for the installer's personal details (company name CN among them). */
    static final String INSTALLER_INFO_PERSONAL = "IPD";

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

        Cloud.Account installer = new Cloud.Account();
        installer.email = INSTALLER_EMAIL;
        installer.passwordMd5 = Cloud.md5Hex(INSTALLER_PASSWORD);
        installer.userId = INSTALLER_ID;
        JsonObject person = new JsonObject();
        person.addProperty("FN", "Alex");
        person.addProperty("LN", "Fitter");
        person.addProperty("MN", "07700900789");
        JsonObject company = new JsonObject();
        company.addProperty("MN", "07700900789");
        company.addProperty("CN", "Fitter Heating Ltd");
        installer.userInfo = new JsonObject();
        installer.userInfo.add(Cloud.USER_INFO_PERSONAL, person);
        installer.userInfo.add(INSTALLER_INFO_PERSONAL, company);
        cloud.accounts.put(installer.email.toLowerCase(Locale.ROOT), installer);
    }
}
