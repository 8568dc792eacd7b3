/*
 * Obtains a push registration token in the background and stores it in SessionInfo along with the
 * app version it was fetched for. execute keeps the context and callback in fields, then starts an
 * AsyncTask that checks Play services when online, clears the stored token if the app version
 * changed, and fetches a new token only when none is stored and Play services are supported.
 * onPostExecute then notifies the callback and logs whether a token is now held.
 */
package com.garvira.beanbag.app.Core.Controller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.iid.FirebaseInstanceId;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

public class FetchGCMRegistrationIdTask {
    private static final String LOG_TAG = "FetchGCMRegistrationIdTask";
    /**
     * Starts false and is set only while the device is online, so a first run made offline never
     * fetches a token; the value carries over to later runs on the same instance.
     */
    boolean playServicesSupported = false;
    private GoogleCloudMessaging gcmObj;
    private Context mContext;
    private ICallback mICallback = null;



    /**
     * The context and callback are kept in fields because both the background step and
     * onPostExecute read them later.
     */
    public void  execute(Context context, ICallback callback) {
        mContext = context;
        mICallback = callback;

        new FetchGCMRegistrationIdAsyncTask().execute();
    }

    private boolean checkPlayServices(Context context)
    {

        // Any result other than SUCCESS, including one that asks for a Play services update,
        // counts as unsupported.
        int p = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        if (p != ConnectionResult.SUCCESS)
        {
            BBLogger.debug(LOG_TAG, "This device doesn't support Play services, App will not work normally");
            return false;
        } else
        {
            BBLogger.debug(LOG_TAG, "This device supports Play services, App will work normally");
            return true;
        }
    }

    private class FetchGCMRegistrationIdAsyncTask extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... voids) {
            String currentRegId;
            if (StringUtility.isConnectingToInternet(mContext)) {
                BBLogger.debug(LOG_TAG, "Internet connected, checking play services...");
                playServicesSupported = checkPlayServices(mContext);
            }
            int appVersionCode = StringUtility.getAppVersionCode(mContext);
            // A stored token belongs to the app version recorded with it; after an upgrade, for
            // example from version 41 to 42, the token is cleared so a fresh one is fetched below.
            if (SessionInfo.getAppVersionAtGCMRegistration() != appVersionCode)
            {
                SessionInfo.setGcmRegId("");
            }
            if (TextUtils.isEmpty(SessionInfo.getGcmRegId()) && playServicesSupported)
            {
                // getToken can return null while the token is still being generated; the app
                // version is stored either way.
                SessionInfo.setGcmRegId(FirebaseInstanceId.getInstance().getToken());
                SessionInfo.setAppVersionAtGCMRegistration(appVersionCode);
                currentRegId = "Registration ID :" + SessionInfo.getGcmRegId();
            }
            else
            {
                currentRegId = "Registration ID :" + SessionInfo.getGcmRegId();
            }

            return currentRegId;
        }

        @Override
        protected void onPostExecute(String msg)
        {

            if (mICallback != null) {
                // onSuccess with -1 and null signals only that the task finished, whether or not a
                // token was obtained; the token itself is read from SessionInfo.
                mICallback.onSuccess(-1, null);
            }
            if (!TextUtils.isEmpty(SessionInfo.getGcmRegId())) {
                // The registration token is not written to the log
                BBLogger.debug(LOG_TAG, "Registered with GCM Server successfully.");
            } else {
                // Reached when the device was offline, Play services were unsupported, or no token
                // came back.
                BBLogger.debug(LOG_TAG, "Reg ID Creation Failed." + "nnEither you haven't enabled Internet or GCM server is busy right now. Make sure you enabled Internet and try registering again after some time.");
            }
        }
    }

}
