/*
 * From a logged-in dashboard, opens About and then the help menu's support screen with its terms
 * page, e-mails the logs and opens the attached zip with the key derived from the account e-mail.
 * It then blocks the archive's folder with a plain file to show that no chooser starts without the
 * zip, and finally calls the default uncaught exception handler to see it mail the logs and pass
 * the crash on. startedAction reads the app's queue of started activities, skipping intents with
 * other actions.
 */
package com.garvira.beanbag.app.Core.View;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ExceptionHandler;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The support screen from the dashboard (terms, privacy, warranty pages; the app's logs e-mailed
 * as a protected zip through the FileProvider), About, and the crash log on an uncaught exception.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportJobTest {

    @Test
    public void supportPagesAboutLogsAndCrashLog() throws Exception {
        TestHost.standIn();
        AppDriver.preparePhone();
        AppDriver driver = new AppDriver();
        Activity dashboard = driver.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        assertTrue(dashboard instanceof DashboardActivity);

        ((DashboardActivity) dashboard).about(null);
        // The intent is read straight off the started-activity queue, since About is checked
        // without moving the driver on.
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        // Checks both that the page exists among the source assets and that the URL ends in its
        // path, so renaming either one fails here.
        assertTrue(new File("src/main/assets/html/About Beanbag.html").exists()
                && about.getStringExtra("WEB_VIEW_URL").endsWith("/html/About Beanbag.html"));

        shadowOf(dashboard).clickMenuItem(R.id.action_help);
        assertTrue(driver.next(3000) instanceof SupportActivity);
        Activity support = driver.current();
        driver.tap(R.id.tv_terms_conditions);
        assertTrue(driver.next(3000) instanceof WebViewActivity);
        assertTrue(driver.current().getIntent().getStringExtra("WEB_VIEW_URL").endsWith("TermsConditions.html"));
        // Relaunches the support screen with its first intent to come back from the web view.
        driver.launch(SupportActivity.class, support.getIntent());

        // E-mail the app's logs: a chooser for an e-mail carrying the zip of the log files.
        driver.tap(R.id.tv_email_logs);
        // startedAction passes over anything else started since, and keeps only the chooser.
        Intent chooser = startedAction(Intent.ACTION_CHOOSER);
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        ArrayList<Uri> attached = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, attached.size());
        // The authority is the FileProvider's; the last path segment names the zip file in the
        // app's folder on external storage.
        assertEquals("com.garvira.beanbag.provider", attached.get(0).getAuthority());
        File zip = new File(Environment.getExternalStorageDirectory(), "beanbag/" + attached.get(0).getLastPathSegment());
        ZipFile zipFile = new ZipFile(zip);
        assertTrue(zipFile.isEncrypted());
        List<String> names = new ArrayList<>();
        for (Object header : zipFile.getFileHeaders())
            names.add(((FileHeader) header).getFileName());
        String[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs").list();
        // At least one log file must exist, or the containment loop below would check nothing.
        assertTrue(logs.length > 0);
        for (String log : logs)
            assertTrue(names + " lacks " + log, names.contains(log));
        // The key is the first eight characters of StringUtility.getSHA256 of the account e-mail;
        // extracting with it checks that the archive opens with that key.
        zipFile.setPassword(StringUtility.getSHA256(StandIn.SEED_EMAIL).substring(0, 8));
        zipFile.extractAll(new File(RuntimeEnvironment.getApplication().getCacheDir(), "unzipped").getPath());

        // When the archive can't be written (a file stands where its folder goes), no e-mail goes
        // without it.
        File folder = zip.getParentFile();
        // The folder is emptied first because File.delete fails on a directory that still has
        // files.
        for (File old : folder.listFiles())
            assertTrue(old.delete());
        // A plain file where the folder should be makes writing the archive fail.
        assertTrue(folder.delete() && folder.createNewFile());
        driver.tap(R.id.tv_email_logs);
        // Here startedAction waits its full 5 s and returns null.
        assertNull(startedAction(Intent.ACTION_CHOOSER));
        // Removes the blocking file so the folder can be created again.
        assertTrue(folder.delete());

        // The crash log: the app's handler mails the logs, then hands the crash to the platform's.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        final Throwable[] handedOn = new Throwable[1];
        // Replaces the platform handler the app forwards to, so the throwable it receives can be
        // captured.
        BBApplication.androidDefaultUEH = (thread, e) -> handedOn[0] = e;
        RuntimeException crash = new RuntimeException("crash");
        // The handler is called directly on the test thread; nothing is actually thrown.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, startedAction(Intent.ACTION_CHOOSER)
                .<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // The very same exception object is handed on.
        assertEquals(crash, handedOn[0]);
    }

    private static Intent startedAction(String action) {
        // A one-element array lets the lambda set the result.
        final Intent[] found = new Intent[1];
        TestHost.idleUntil(5000, () -> {
            Intent next;
            // Each poll drains the whole queue and keeps the last intent with the action; null
            // comes back if none appears within 5 s.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (action.equals(next.getAction()))
                    found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }
}
