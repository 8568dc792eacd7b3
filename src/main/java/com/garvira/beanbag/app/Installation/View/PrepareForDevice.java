/*
 * An Observer, not an activity, that runs a PrepareForDeviceController request for a host
 * activity. It shows progress from construction until the view model reports a status, then hands
 * the outcome to the callback.
 */
package com.garvira.beanbag.app.Installation.View;

import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Controller.PrepareForDeviceController;
import com.garvira.beanbag.app.Installation.ViewModel.PrepareForDeviceViewModel;

import java.util.Observable;
import java.util.Observer;

public class PrepareForDevice implements Observer
{
	private BaseActivity parentActivity;
	PrepareForDeviceController controller;
	private PrepareForDeviceViewModel viewModel;
    private IActionCallback mListener;
	/**
	 * Subscribes to the view model before calling request, so a status change raised during
	 * request still reaches update.
	 */
	public PrepareForDevice(BaseActivity baseActivity,IActionCallback mreadyListener)
	{
		this.parentActivity = baseActivity;
		parentActivity.showProgress();
		this.mListener = mreadyListener;
		controller = new PrepareForDeviceController(parentActivity);
		
		this.viewModel = controller.getViewModel();
		viewModel.addObserver(this);
		
		controller.request();
	}
	
	@Override
	public void update(Observable observable, Object arg) 
	{
		viewModel = (PrepareForDeviceViewModel) observable;
		switch(viewModel.status)
		{
			case Acknowledgement:
			case Success:
				// Acknowledgement and Success unregister this observer, so later changes are not
				// passed on. Error keeps it registered.
				viewModel.deleteObserver(this);
				parentActivity.hideProgress();
				mListener.onSuccess(viewModel.status);
				break;
			case Error:
				parentActivity.hideProgress();
				mListener.onFailure(-1, viewModel.getData().toString());
				((InstallationActivity)parentActivity).decreaseSequence();
				break;
		}	
		
	}
	
}
