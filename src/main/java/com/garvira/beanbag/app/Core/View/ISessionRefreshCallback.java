package com.garvira.beanbag.app.Core.View;

/**
 * Told when a silent login has refreshed the session. It may be called off the UI thread.
 */
public interface ISessionRefreshCallback {
    void onSessionRefreshed();
}
