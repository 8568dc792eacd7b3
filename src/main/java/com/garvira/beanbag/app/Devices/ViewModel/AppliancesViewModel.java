/*
 * Holds an appliance's latest readings in viewModel; setValue records the notification type and
 * then notifies observers synchronously.
 */
package com.garvira.beanbag.app.Devices.ViewModel;

/**
 * View Model specific to appliances.
 */

public class AppliancesViewModel extends DeviceViewModel {

    public Model viewModel;

    public AppliancesViewModel()
    {
        viewModel = new Model();
    }

    public void setValue(final NotificationType notificationType) {
        this.type = notificationType;
        setChanged();
        notifyObservers();
    }

    public class Model {

        public int applianceState;
        public int voltageValue;
        public int currentValue;
        public int activePowerValue;
        public int activeEnergyValue;
        public int apparentEnergyValue;
        public int powerFactorValue;
        public String errorMessage;

        /**
         * The metering fields start at Integer.MIN_VALUE; applianceState stays 0 and errorMessage
         * null until set.
         */
        public Model()
        {
            powerFactorValue = currentValue = voltageValue = Integer.MIN_VALUE;
            activePowerValue = activeEnergyValue = apparentEnergyValue = powerFactorValue = Integer.MIN_VALUE;
        }


    }
}
