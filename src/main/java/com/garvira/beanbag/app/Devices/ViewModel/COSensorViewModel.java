/*
 * Holds a CO sensor's value, alert flag and error message in viewModel. setValue stores the
 * notification type before notifying, so observers read the new type.
 */
package com.garvira.beanbag.app.Devices.ViewModel;

/**
 * Class to hold the actual view model for the CO sensor.
 */

public class COSensorViewModel extends DeviceViewModel {

    public Model viewModel;

    public COSensorViewModel()
    {
        viewModel = new Model();
    }

    public void setValue(final NotificationType notificationType) {
        this.type = notificationType;
        setChanged();
        notifyObservers();
    }

    public class Model {

        public int coValue;
        public int coAlert;
        public String errorMessage;

        public Model()
        {

        }
    }

}
