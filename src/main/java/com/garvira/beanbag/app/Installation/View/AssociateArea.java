/*
 * Runs one associate-area request and passes its outcome to the caller. The constructor shows
 * progress, subscribes to the controller's view model and sends the request. update reports
 * Acknowledgement or Success through onSuccess, and reports Error through onFailure while
 * decreasing the installation sequence.
 */
package com.garvira.beanbag.app.Installation.View;

import android.app.Activity;

import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Controller.AssociateAreaController;
import com.garvira.beanbag.app.Installation.ViewModel.AssociateAreaViewModel;

import java.util.Observable;
import java.util.Observer;

/**
 * This class performs the Associate Area operation
 */
public class AssociateArea implements Observer{

    private BaseActivity activity;
    private AssociateAreaViewModel viewModel;
    AssociateAreaController controller;
    private Activity mContext;
    private IActionCallback mListener;

    public AssociateArea(BaseActivity activity, IActionCallback listener) {
        this.activity = activity;
        activity.showProgress();
        this.mListener = listener;
        // The listener must also be an Activity, otherwise this cast throws ClassCastException.
        mContext = (Activity) mListener;
        controller = new AssociateAreaController(mContext,((BaseActivity) this.activity).getCallback());
        viewModel = controller.getViewModel();
        viewModel.addObserver(this);
        controller.request();
    }

    @Override
    public void update(Observable observable, Object o) {
        viewModel = (AssociateAreaViewModel) observable;

        switch (viewModel.status) {

            case Acknowledgement:
            case Success:
                // The observer is removed on the first Acknowledgement or Success, so a following
                // Success is not reported twice.
                viewModel.deleteObserver(this);
                activity.hideProgress();
                mListener.onSuccess(viewModel.status);
            break;
            // Error keeps the observer registered, and it requires activity to be an
            // InstallationActivity for the sequence decrease.
            case Error:
                activity.hideProgress();
                mListener.onFailure(-1,viewModel.getData().toString());
                ((InstallationActivity)activity).decreaseSequence();
                break;

                default:
                break;
        }
    }
}
