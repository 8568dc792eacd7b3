/*
 * On each connectivity broadcast, sends a local "WiFiChanged" broadcast and then checks the active
 * network. When that network is connected, it starts the data provider's connections and runs an
 * internet check. If the check succeeds and a session ID exists, installation archives are
 * uploaded. In every other case it marks the application offline and records when that was
 * checked.
 */
package com.garvira.beanbag.app.Core.Helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.User.Controller.InstallationArchiveController;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

public class WifiReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = InternetStatusCheck.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        BBLogger.debug(LOG_TAG, "Wifi changed event received in WifiReceiver");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("WiFiChanged"));
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMan != null) {
            final NetworkInfo netInfo = conMan.getActiveNetworkInfo();
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                BBApplication.dataProvider.initialiseConnections(WebSocketConnectionType.Any, null);
                InternetStatusCheck internetStatusCheck = new InternetStatusCheck();
                internetStatusCheck.execute(new IActionCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // TextUtils.isEmpty covers both null and "", so without a session ID the
                        // upload is skipped.
                        if (!TextUtils.isEmpty(SessionInfo.getSessionId())) {
                            InstallationArchiveController.addInstallationArchivesToBO(context, null, null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                    }
                });

                // On the connected path, returning here leaves internetConnected and
                // internetCheckedOn unchanged. They are written below only when there is no
                // manager, no active network, or the network is not connected.
                return;
            }
        }

        BBApplication.internetConnected = false;
        BBApplication.internetCheckedOn = System.currentTimeMillis();
    }
}
