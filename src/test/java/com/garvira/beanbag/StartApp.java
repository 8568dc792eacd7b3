package com.garvira.beanbag;

import android.app.Activity;
import android.content.Intent;

import com.garvira.beanbag.app.Core.View.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the program here (README, "Start"): the stand-in gateway and cloud on loopback, then the
 * app's launcher activity on a Robolectric phone that is on Wi-Fi with the app's permissions
 * granted; follows the app until it settles, prints the screen's visible text and writes a PNG of
 * it to target/screen.png. Not part of the test run: `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppDriver.preparePhone();
        AppDriver app = new AppDriver();
        app.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity screen = app.settle(5000);
        File png = new File("target/screen.png");
        app.screenshot(png);
        StringBuilder out = new StringBuilder("\n== Screen reached: " + screen.getClass().getSimpleName() + "\n");
        for (String text : app.visibleText())
            out.append("  ").append(text).append('\n');
        out.append("== Picture: ").append(png.getAbsolutePath()).append('\n');
        System.err.println(out);
    }
}
