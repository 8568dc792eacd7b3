/*
 * Runs a reachability probe off the UI thread. doInBackground sends one GET to the cloud, counts
 * only HTTP 200 as connected and stores the result and the time in BBApplication. onPostExecute
 * then reports to the callback on the UI thread.
 */
package com.garvira.beanbag.app.Core.Helper;

import android.os.AsyncTask;

import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.Cons;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that the cloud answers (GET /UserRestAPI/GetAppVersion) and records the result in
 * BBApplication.internetConnected and internetCheckedOn. An optional callback hears onSuccess only
 * when the cloud answered, and onFailure otherwise.
 */
public class InternetStatusCheck extends AsyncTask<IActionCallback, Void, Boolean> {

    private static final String LOG_TAG = InternetStatusCheck.class.getSimpleName();
    private static final int TIMEOUT = 10000;

    private IActionCallback callback;

    @Override
    protected Boolean doInBackground(IActionCallback... callbacks) {
        if (callbacks.length > 0) {
            // Only the first callback is used; it is kept in a field because onPostExecute
            // receives only the result.
            callback = callbacks[0];
        }
        boolean connected = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Cons.getCloudUrl() + "/UserRestAPI/GetAppVersion").openConnection();
            // Connect and read each wait up to 10 seconds, so a dead link can take about 20
            // seconds in all.
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Redirects and every other status count as not connected.
            connected = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            BBLogger.debug(LOG_TAG, "Cloud not reachable: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Both fields are written on every run, success or not, so internetCheckedOn marks the
        // last attempt.
        BBApplication.internetConnected = connected;
        BBApplication.internetCheckedOn = System.currentTimeMillis();
        return connected;
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        BBLogger.debug(LOG_TAG, "Internet connected: " + connected);
        if (callback != null) {
            if (connected) {
                callback.onSuccess(null);
            } else {
                // The failure is reported with no message text.
                callback.onFailure(10001, "");
            }
        }
    }
}
