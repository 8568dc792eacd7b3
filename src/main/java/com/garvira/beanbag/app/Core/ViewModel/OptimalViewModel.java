/*
 * Stores each setData result through BaseObservable, then passes the same data object to every
 * registered observer as the update argument.
 */
package com.garvira.beanbag.app.Core.ViewModel;

import com.garvira.beanbag.app.Core.Business.CallStatus;

public class OptimalViewModel extends BaseObservable {

    private class OptimalModel {

        public int optimalStatus;

        public OptimalModel() {
            this.optimalStatus = Integer.MIN_VALUE;
        }
    }

    private OptimalModel optimalModel;

    public OptimalViewModel() {
        this.optimalModel = new OptimalModel();
    }

    @Override
    public void setData(Object data, CallStatus status) {
        // Stored first, so an observer that calls getData or reads status during the callback sees
        // the new values.
        super.setData(data, status);

        notifySubscriber(data);
    }

    private void notifySubscriber(Object data) {
        // Without setChanged, notifyObservers returns without calling anyone.
        setChanged();
        notifyObservers(data);
    }
}
