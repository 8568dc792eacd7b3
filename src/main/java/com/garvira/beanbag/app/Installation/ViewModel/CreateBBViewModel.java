/*
 * Passes each result to the base setData, then calls setChanged and notifyObservers with the same
 * data object, so observers receive the payload directly.
 */
package com.garvira.beanbag.app.Installation.ViewModel;

import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.ViewModel.BaseObservable;

public class CreateBBViewModel extends BaseObservable{
	@Override
	public void setData(Object data, CallStatus status) {
		super.setData(data, status);
		notifySubscriber(data);
	}
	
	private void notifySubscriber(Object data){
		setChanged();
		notifyObservers(data);	
	}

}
