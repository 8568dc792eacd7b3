package com.garvira.beanbag;

import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.app.Core.Helper.BBApplication;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own Application for tests: the stand-in is running before the app starts, and each
 * test's new Application replaces the previous test's as the app-wide instance.
 */
public class TestApplication extends BBApplication {

    @Override
    public void onCreate() {
        TestHost.standIn();
        ReflectionHelpers.setStaticField(ApplicationContext.class, "instance", null);
        super.onCreate();
    }
}
