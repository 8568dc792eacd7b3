/*
 * Holds a temperature sensor's ambient reading and error message; setValue sets type and then
 * notifies observers such as TemperatureSensorFragment.
 */
package com.garvira.beanbag.app.Devices.ViewModel;

/**
 * Class to hold the actual view model for the temperature sensor.
 */

public class TempSensorViewModel extends DeviceViewModel {

    public Model viewModel;

    public TempSensorViewModel()
    {
        viewModel = new Model();
    }

    public void setValue(final NotificationType notificationType) {
        this.type = notificationType;
        setChanged();
        notifyObservers();
    }

    public class Model {

        public int ambientTemperatureValue;
        public String errorMessage;

        /**
         * ambientTemperatureValue starts at the smallest int rather than 0 until a reading is
         * stored.
         */
        public Model()
        {
            ambientTemperatureValue = Integer.MIN_VALUE;
        }
    }

}
