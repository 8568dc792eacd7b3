package com.garvira.beanbag.app.Area.ViewModel;

import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.ViewModel.BaseObservable;

/**
 * Result of an area add, update, remove or fetch, passed on to the observers.
 */
public class AddAreaModel extends BaseObservable {

    @Override
    public void setData(Object data, CallStatus status) {
        super.setData(data, status);
        setChanged();
        notifyObservers(data);
    }
}
