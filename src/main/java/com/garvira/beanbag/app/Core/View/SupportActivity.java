/*
 * Provides a support screen with links to the legal pages, a warranty note and a way to email
 * logs. Each document action starts WebViewActivity with a TITLE and a WEB_VIEW_DATA_TYPE extra. A
 * pageUrl type also carries a WEB_VIEW_URL, and an htmlText type carries inline WEB_VIEW_DATA.
 * Emailing logs first goes through BaseActivity's checkPermission for storage write access. Once
 * access is granted, either through the callback or through onRequestPermissionsResult, a
 * background thread sends the logs and the progress indicator is hidden again on the UI thread.
 */
package com.garvira.beanbag.app.Core.View;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.WebViewDataType;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

public class SupportActivity extends BaseActivity {
    private static final String LOG_TAG = SupportActivity.class.getSimpleName();
    /**
     * Request code that ties the system permission result in onRequestPermissionsResult back to
     * the email-logs action.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setupActionBar();

        ((TextView) findViewById(R.id.tv_faq)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_terms_conditions)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_privacy_policy)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_warranty)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_contacts)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_email_logs)).setTypeface(getBBApplication().getRobotoRegular());
        hideSoftKeypad();
    }

    /**
     * Opens the terms as a remote page: with the pageUrl type, WebViewActivity loads WEB_VIEW_URL.
     */
    public void getTermsAndConditions(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("TITLE", getString(R.string.action_get_terms_and_conditions));
        intent.putExtra("WEB_VIEW_DATA_TYPE", WebViewDataType.pageUrl);
        intent.putExtra("WEB_VIEW_URL", "https://app.example/legal/TermsConditions.html");
        startActivity(intent);
    }

    public void getPrivacyPolicy(View view) {
        Intent intent = new Intent(SupportActivity.this, WebViewActivity.class);
        intent.putExtra("TITLE", getString(R.string.action_get_privacy_policy));
        intent.putExtra("WEB_VIEW_DATA_TYPE", WebViewDataType.pageUrl);
        intent.putExtra("WEB_VIEW_URL", "https://app.example/legal/PrivacyPolicy.html");
        startActivity(intent);
    }

    /**
     * The warranty text is inline HTML from a string resource, so WEB_VIEW_DATA is passed instead
     * of a URL.
     */
    public void getWarranty(View view) {
        Intent intent = new Intent(SupportActivity.this, WebViewActivity.class);
        intent.putExtra("TITLE", getString(R.string.action_get_warranty));
        intent.putExtra("WEB_VIEW_DATA_TYPE", WebViewDataType.htmlText);
        intent.putExtra("WEB_VIEW_DATA", getString(R.string.warranty_note));
        startActivity(intent);
    }

    /**
     * The callback's onSuccess starts sending straight away, and onFailure does nothing. The
     * request code lets a grant given later in the system dialog reach onRequestPermissionsResult,
     * which also starts sending.
     */
    public void emailLogs(View view) {
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                REQUEST_WRITE_EXTERNAL_STORAGE,
                getString(R.string.storage),
                new IActionCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        emailLogs();
                    }

                    @Override
                    public void onFailure(int reason, String message) {
                    }
                });
    }

    private void emailLogs() {
        // Progress is shown on the UI thread before the worker starts, and each outcome below
        // hides it again.
        showProgress();
        Thread sendLogsThread = new Thread() {
            @Override
            public void run() {
                try {
                    // The logs are sent from the worker thread using the current session's user id
                    // and email, and both callbacks post hideProgress through runOnUiThread.
                    StringUtility.emailLogs(SupportActivity.this, SessionInfo.getUserId(), SessionInfo.getUserEmailId(), new IActionCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                }
                            });
                        }

                        @Override
                        public void onFailure(int reason, String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideProgress();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // If emailLogs throws, the exception is logged and the progress is hidden, so
                    // the indicator does not stay on screen.
                    BBLogger.error(LOG_TAG, "Error while sending logs", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                }
            }
        };
        sendLogsThread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Sending starts only when exactly one result came back and it is a grant. A cancelled
            // request yields empty arrays and fails the length check.
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    emailLogs();
                }
            }
        }
    }
}
