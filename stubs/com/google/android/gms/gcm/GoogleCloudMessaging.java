/*
 * Stand-in for Google Play services GCM (com.google.android.gms.gcm), which needs the Play services
 * app on a phone. The app only declares a field of this type; its token comes from
 * com.google.firebase.iid.FirebaseInstanceId.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
