package com.garvira.beanbag.app.Gateway.Business;

/**
 * Contract for fragments hosted in the dashboard bottom bar.
 */
public interface DashboardBottomBarFragment {
    /**
     * Method to be called when clock minute changed.
     */
    public void onClockMinuteChanged();

    /**
     * Method to refresh the fragment
     */
    public void refreshFragment();
}
