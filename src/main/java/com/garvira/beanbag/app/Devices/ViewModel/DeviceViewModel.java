/*
 * Observable base for the device view models, whose observers read the public type field when
 * notified.
 */
package com.garvira.beanbag.app.Devices.ViewModel;

import java.util.Observable;

/**
 * Base device view model class.
 */

public class DeviceViewModel extends Observable {

    public NotificationType type;

    /**
     * Ignores its argument and leaves type unchanged, then notifies observers.
     */
    protected void setValue(final Object object) {
        setChanged();
        notifyObservers();
    }

    public enum NotificationType {
        None,
        Acknowledgement,
        Success,
        Error,
        AreaChanged,
        BBDeviceChanged,
        CharacteristicChanged,
        ActiveScheduleChanged,
    }
}
