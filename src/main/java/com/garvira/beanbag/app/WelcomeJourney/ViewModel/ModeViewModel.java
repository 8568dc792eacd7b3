/*
 * Observable for mode results: each setData stores data and status through the base class, then
 * notifies every observer with the data.
 */
package com.garvira.beanbag.app.WelcomeJourney.ViewModel;

import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.ViewModel.BaseObservable;

public class ModeViewModel extends BaseObservable {

	@Override
	public void setData(Object data, CallStatus status) {
		super.setData(data, status);
		setChanged();
		notifyObservers(data);
	}
}
