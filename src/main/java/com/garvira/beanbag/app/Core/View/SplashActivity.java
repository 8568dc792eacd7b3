/*
 * Entry screen that first finishes itself on duplicate or brought-to-front launches, then makes
 * sure storage, camera and fine-location permissions have been asked for. It then checks for an
 * app update and starts the push registration task. When the update check succeeds, it waits one
 * second and then routes the user by session state to installer details, home or the main screen,
 * as the root of a new, cleared task.
 */
package com.garvira.beanbag.app.Core.View;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Controller.FetchGCMRegistrationIdTask;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.User.Model.UserInfo;
import com.garvira.beanbag.app.User.View.UserInfoActivity;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

/**
 * Main splash screen entry point activity
 *
 */
public class SplashActivity extends BaseActivity {

    /**
     * Lets onRequestPermissionsResult recognise the answer to this permission request.
     */
    private static final int MULTIPLE_PERMISSION_REQUEST_CODE = 112;
    private static final String LOG_TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BBLogger.debug(LOG_TAG, "On create - Calling super on create");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideActionBar();

        Intent intent = getIntent();
        String action = intent.getAction();
        BBLogger.debug(LOG_TAG, "On create with intent action - " + action);


        // When the launcher starts the app while its task already exists, this splash is not the
        // task root. Finishing leaves the user on the screens that were already open.
        if (!isTaskRoot() && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
            BBLogger.debug(LOG_TAG, "On create - Calling finish as relaunch condition found");
            finish();
            return;
        }

        // An intent that carries extras still goes through the full start-up path, even when
        // brought to front.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                && getIntent().getExtras() == null) {
            // Activity was brought to front and not created,
            // Thus finishing this will get us to the last viewed activity
            BBLogger.debug(LOG_TAG, "On create - Calling finish as activity was brought to front and not created");
            finish();
            return;
        }


        BBLogger.debug(LOG_TAG, "On create - About to complete");
        // PERMISSION_GRANTED is 0 and refusals are negative, so the sum is 0 only when all four
        // are granted. If only camera is missing, for example, the sum is -1 and all four
        // permissions are requested.
        int permissionCheck = PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                + PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA)
                + PermissionChecker.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != 0) {
            // Start-up then continues from onRequestPermissionsResult instead of here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, MULTIPLE_PERMISSION_REQUEST_CODE);
        } else {
            // permission has been granted, continue as usual
            registerInBackground();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MULTIPLE_PERMISSION_REQUEST_CODE:
                // Of the answers, only read storage is acted on; granting it resets the loggers.
                if (grantResults.length > 0) {
                    boolean readStorageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    int writeStorageResult = grantResults[1];
                    int cameraResult = grantResults[2];
                    if (readStorageAccepted)
                        BBLogger.resetBBLoggers(SplashActivity.this);
                }
                // Start-up continues whatever the user chose, so refusing permissions does not
                // stop the app from launching.
                registerInBackground();
                break;
        }
    }

    private void registerInBackground() {
        // moveToNextActivity is reached only through the success callback of the update check.
        checkForAppUpdate(new IActionCallback() {

            @Override
            public void onSuccess(Object object) {
                try {
                    // Keeps the splash on screen for one more second after the update check
                    // succeeds, on whichever thread delivers the callback.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                moveToNextActivity();
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        });
        // The registration task starts right away, without waiting for the update check to finish.
        new FetchGCMRegistrationIdTask().execute(this, null);
    }

    /**
     * This method is used to move user to the first screen for that requires user input depending on user session info
     */
    private void moveToNextActivity() {

        Intent nextIntent = null;
        UserInfo userInfo = SessionInfo.getUserInfo();

        ((BBApplication) getApplication()).setWifiCredentialChangeInProgress(false);
        // Both in-progress flags are cleared on every start, so an interrupted wifi-change or
        // expansion-pack flow does not carry over.
        BBApplication.setAdvancedAddExpansionPackInProgress(false);
        // A non-empty session id means signed in. An installer with no user info, no installer
        // details or an empty company name goes to UserInfoActivity; anyone else signed in goes to
        // HomeActivity, and no session leads to MainActivity.
        if (!TextUtils.isEmpty(SessionInfo.getSessionId())) {
            if (SessionInfo.isInstaller() && (userInfo == null || userInfo.getInstallerPersonalDetails() == null || TextUtils.isEmpty(userInfo.getInstallerPersonalDetails().getCompanyName()))) {
                nextIntent = new Intent(SplashActivity.this, UserInfoActivity.class);
            } else {
                nextIntent = new Intent(SplashActivity.this, HomeActivity.class);
            }
        } else {
            nextIntent = new Intent(SplashActivity.this, MainActivity.class);
        }

        // With clear-task and new-task flags, the chosen screen becomes the root of a fresh task,
        // so Back from it cannot return to the splash or to older screens.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(nextIntent);
        finish();
    }
}
