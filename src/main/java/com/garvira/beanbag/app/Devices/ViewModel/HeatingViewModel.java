/*
 * Holds the heating control's temperatures, mode, override and timing data in viewModel. setValue
 * records the notification type and notifies observers, who read type and viewModel.
 */
package com.garvira.beanbag.app.Devices.ViewModel;

import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.OverrideType;

/**
 * ViewModel definiton for the Heating Ctl.
 */

public class HeatingViewModel extends DeviceViewModel {

    public Model viewModel;

    public HeatingViewModel()
    {
        viewModel = new Model();
    }

    /**
     * setChanged must come first: notifyObservers skips observers when the changed flag is clear,
     * and it clears the flag after notifying.
     */
    public void setValue(final NotificationType notificationType)
    {
        this.type = notificationType;
        setChanged();
        notifyObservers();
    }

    public class Model {

        public int targetTemperature;
        public int currentTemperature;
        public int comfortTemperature;
        public int economyTemperature;
        public int previousTargetTemperature;
        public int untilFixedDurationInSeconds;
        public OverrideType overrideType;
        public int minTemperature;
        public int maxTemperature;
        public ModeSettings modeSetting;
        public int heatingState;
        public String errorMessage;
        public long durationLeftInMin;
        public String lastUpdateTime;
        public boolean updatePending = false;

        /**
         * Only targetTemperature and currentTemperature start at Integer.MIN_VALUE. The other
         * fields keep Java defaults, and updatePending starts false.
         */
        public Model()
        {
            targetTemperature = currentTemperature = Integer.MIN_VALUE;
        }
    }
}
