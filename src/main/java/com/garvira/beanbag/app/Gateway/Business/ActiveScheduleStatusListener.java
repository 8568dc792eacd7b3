/*
 * Single-method callback that an implementer receives when an active schedule expires.
 */
package com.garvira.beanbag.app.Gateway.Business;

public interface ActiveScheduleStatusListener {

    public void onActiveScheduleExpired();
}
