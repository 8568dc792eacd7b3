/*
 * Holds a humidity sensor's reading and error message in viewModel; setValue sets type and then
 * notifies observers such as HumiditySensorFragment.
 */
package com.garvira.beanbag.app.Devices.ViewModel;

/**
 * Class to hold the actual view model for the humidity sensor.
 */

public class HumiditySensorViewModel extends DeviceViewModel {

    public Model viewModel;

    public HumiditySensorViewModel()
    {
        viewModel = new Model();
    }

    public void setValue(final NotificationType notificationType) {
        this.type = notificationType;
        setChanged();
        notifyObservers();
    }

    public class Model {

        public int humidityValue;
        public String errorMessage;

        /**
         * humidityValue starts at the smallest int rather than 0 until a reading is written.
         */
        public Model()
        {
            humidityValue = Integer.MIN_VALUE;
        }
    }

}
