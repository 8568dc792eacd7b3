/*
 * Creates one shared Volley RequestQueue for the process on the first getInstance call; callers
 * then add requests to it and Volley runs them.
 */
package com.garvira.beanbag.androidsdk.connection.RestAPI;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue through which all REST calls to the cloud go.
 */
public class RestClient {

    private static RestClient mInstance;
    private final RequestQueue mRequestQueue;

    private RestClient(Context context) {
        // The application context is kept, not the caller's, so the queue does not hold an
        // Activity alive.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads cannot build two queues; once the instance exists, the context
     * of later calls is ignored.
     */
    public static synchronized RestClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RestClient(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
