/*
 * Callback for a countdown: a time string on each tick, then finished.
 */
package com.garvira.beanbag.app.Core.View;

public interface OnTickUpdateListener {
    public void onTickUpdate(String time);
    public void onTickFinished();
}
