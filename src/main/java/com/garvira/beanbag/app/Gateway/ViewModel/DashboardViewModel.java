package com.garvira.beanbag.app.Gateway.ViewModel;

import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.ViewModel.BaseObservable;

public class DashboardViewModel extends BaseObservable {

    @Override
    public void setData(Object data, CallStatus callStatus) {
        super.setData(data, callStatus);
        notifySubscriber(data);
    }

    private synchronized void notifySubscriber(Object data) {
        // notifyObservers skips observers unless setChanged runs first. Each setData pushes its
        // data: synchronized, as the sync thread and the main thread both call it.
        setChanged();
        notifyObservers(data);
    }
}
