package com.garvira.beanbag.app.Devices.ViewModel;

import java.util.Observable;

/**
 * View model specific to pager view of the devices.
 */

public class DevicesPagerViewModel extends Observable {

    /**
     * Carries no data; it only tells observers that something changed.
     */
    public void setValue() {
        setChanged();
        notifyObservers();
    }
}
