/*
 * Stand-in for Google Play services tasks (com.google.android.gms.tasks): the completion listener.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
