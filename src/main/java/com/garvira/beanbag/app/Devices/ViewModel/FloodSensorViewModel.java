/*
 * Holds a flood sensor's alert flag and error message in viewModel. setValue stores the
 * notification type, then synchronously notifies observers on the calling thread.
 */
package com.garvira.beanbag.app.Devices.ViewModel;

/**
 * View Model specific to the Flood sensor.
 */
public class FloodSensorViewModel extends DeviceViewModel {

    public Model viewModel;

    public FloodSensorViewModel()
    {
        viewModel = new Model();
    }

    public void setValue(final NotificationType notificationType) {
        this.type = notificationType;
        setChanged();
        notifyObservers();
    }

    public class Model {

        public int floodAlert;
        public String errorMessage;

        public Model()
        {

        }
    }
}
