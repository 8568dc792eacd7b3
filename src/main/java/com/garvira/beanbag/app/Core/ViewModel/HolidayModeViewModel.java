/*
 * Exposes a holiday-mode view state as a ModeDTO that callers fill in directly, and tells
 * Observable subscribers each time setData is called.
 */
package com.garvira.beanbag.app.Core.ViewModel;

import com.garvira.beanbag.app.Core.Business.CallStatus;

public class HolidayModeViewModel extends BaseObservable {

    public class ModeDTO {
        public String startDate;
        public String endDate;

        public int startHour;
        public int startMin;
        public int endHour;
        public int endMin;

        public long startTimeInMills;
        public long endTimeInMIlls;
        public boolean holidayModeActive;
        public String errorMessage;
    }

    public ModeDTO viewModel;

    public HolidayModeViewModel() {
        this.viewModel = new ModeDTO();
    }

    @Override
    public void setData(Object data, CallStatus status) {
        // Observers get no update argument, so they read the viewModel fields themselves.
        notifySubscriber();
    }

    /**
     * setChanged must come first, because without it notifyObservers calls no one.
     */
    private void notifySubscriber() {
        setChanged();
        notifyObservers();
    }
}
