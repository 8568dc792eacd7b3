/*
 * Stand-in for Firebase instance id (com.google.firebase.iid), which needs the Play services app on
 * a phone: the service told when the token is refreshed. The stand-in token never changes; a start
 * of the service (as Play services sends INSTANCE_ID_EVENT) reaches onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
