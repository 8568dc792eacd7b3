/*
 * Stand-in for Google Play services tasks (com.google.android.gms.tasks.Task): the stand-in APIs
 * finish their work before they return, so a task is complete when made; listeners are called on
 * the main thread, as Play services calls them.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    public boolean isSuccessful() {
        return true;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
