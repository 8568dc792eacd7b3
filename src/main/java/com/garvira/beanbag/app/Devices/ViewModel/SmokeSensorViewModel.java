package com.garvira.beanbag.app.Devices.ViewModel;

/**
 * Class to hold the view model specific to smoke sensor.
 */

public class SmokeSensorViewModel extends DeviceViewModel {

    public Model viewModel;

    public SmokeSensorViewModel()
    {
        viewModel = new Model();
    }

    /**
     * type is set first so observers see it; notifyObservers runs them on this thread.
     */
    public void setValue(final NotificationType notificationType) {
        this.type = notificationType;
        setChanged();
        notifyObservers();
    }

    public class Model {

        public int smokeAlert;
        public String errorMessage;
        // Possible Values :
        // 1 : Risky,
        // otherwise : Healthy

        public Model()
        {

        }
    }
}
