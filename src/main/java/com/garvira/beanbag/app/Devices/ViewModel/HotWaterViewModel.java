/*
 * Holds hot water state, boost settings and timing data in viewModel. setValue stores the
 * notification type before notifying observers.
 */
package com.garvira.beanbag.app.Devices.ViewModel;

import com.garvira.beanbag.app.Core.Business.DeviceState;

/**
 * View model specific to Hot Water.
 */
public class HotWaterViewModel extends DeviceViewModel {

    public Model viewModel;

    public HotWaterViewModel()
    {
        viewModel = new Model();
    }

    public void setValue(final NotificationType notificationType) {
        this.type = notificationType;
        setChanged();
        notifyObservers();
    }

    public class Model {

        public DeviceState state;
        public String errorMessage;
        public boolean isBoostEnabled;
        public int lastUpdateTime;
        public int boostDuration;
        public long durationLeftInMin;

        /**
         * Every field keeps its Java default: state null, isBoostEnabled false, numbers 0.
         */
        public Model() {

        }
    }
}
