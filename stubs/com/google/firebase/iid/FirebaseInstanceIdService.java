/*
 * Stand-in for Firebase instance id (com.google.firebase.iid), which needs the Play services app on
 * a phone: the service told when the token is refreshed. The stand-in token never changes.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
