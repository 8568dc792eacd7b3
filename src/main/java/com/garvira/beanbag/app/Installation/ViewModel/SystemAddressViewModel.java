/*
 * Passes each system address result to the base setData, then calls setChanged and notifyObservers
 * with no argument, so observers read it from the base class.
 */
package com.garvira.beanbag.app.Installation.ViewModel;

import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.ViewModel.BaseObservable;

public class SystemAddressViewModel extends BaseObservable {

	@Override
	public void setData(Object data, CallStatus status) 
	{
		super.setData(data, status);
		notifySubscriber();
	}
	
	private void notifySubscriber()
	{
			setChanged();
			notifyObservers();
	}

}
