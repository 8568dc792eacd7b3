/*
 * Runs the device-creation request without a screen of its own. The constructor shows a progress
 * dialog on the given BaseActivity, subscribes to the view model of the
 * CreateBeanbagDeviceController instance and calls request at once. update hides the dialog and
 * reports Success to the listener, passes an Error to handleError, and on ActionCompleted shows a
 * device prompt. handleError is the shared failure path for errors and for cancelling either
 * progress dialog.
 */
package com.garvira.beanbag.app.Installation.View;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Controller.CreateBeanbagDeviceController;
import com.garvira.beanbag.app.Installation.ViewModel.CreateBBViewModel;

import java.util.Observable;
import java.util.Observer;

public class CreateBeanbagDeviceWithoutUI implements Observer {

    private CreateBBViewModel createBBViewModel;
    private Activity mContext;

    private BaseActivity parentActivity;

    private CreateBeanbagDeviceController controller;

    /**
     * Receives onSuccess or onFailure. It must also be an Activity, because it is cast to one and
     * then used for runOnUiThread and getString.
     */
    private IActionCallback mListener;

    public CreateBeanbagDeviceWithoutUI(BaseActivity context, IActionCallback listener){
        this.parentActivity = context;

        this.parentActivity.showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                handleError(-1, parentActivity.getString(R.string.ERROR_GW_NOT_RESPONDING));
            }
        });
        mListener = listener;
        mContext = (Activity)listener;

        // The observer is added before request is called, so notifications triggered by the
        // request reach update.
        controller = CreateBeanbagDeviceController.getInstance(mContext, parentActivity.getCallback());
        createBBViewModel = controller.getViewModel();
        createBBViewModel.addObserver(this);

        controller.request();
    }

    @Override
    public void update(Observable observable, Object arg) {
        // The field is replaced with the notifying view model so that handleError detaches from
        // that same object.
        createBBViewModel = (CreateBBViewModel) observable;

        switch (createBBViewModel.status) {
            case Success:
                createBBViewModel.deleteObserver(this);

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parentActivity.hideAlert();
                        parentActivity.hideProgress();
                    }
                });

                mListener.onSuccess(createBBViewModel.status);
                break;
            case Error:
                handleError(-1, createBBViewModel.getData().toString());
                break;
            case ActionCompleted:
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Devices activeDevice = Devices.getDeviceByID(Integer.parseInt(createBBViewModel.getData().toString()));
                        if(activeDevice!=null) {
                            String message = "";
                            if (TextUtils.isEmpty(activeDevice.location)) {
                                String format = mContext.getString(R.string.action_press_button_on_device_wo_location);
                                // An empty label falls back to the serial number, so a device
                                // without a label is named by its serial in the prompt.
                                String label = (TextUtils.isEmpty(activeDevice.Label))?activeDevice.serialNumber:activeDevice.Label;
                                message = String.format(format, label);
                            } else {
                                String format = mContext.getString(R.string.action_press_button_on_device_with_location);
                                String label = (TextUtils.isEmpty(activeDevice.Label))?activeDevice.serialNumber:activeDevice.Label;
                                message = String.format(format, label, activeDevice.location);
                            }
                            if (!TextUtils.isEmpty(message)) {
                                parentActivity.hideProgress();
                                parentActivity.showInfoAlert(message, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mContext.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The re-shown progress dialog gets the same cancel
                                                // path as the first one, so cancelling it also ends
                                                // in handleError with the gateway-not-responding
                                                // message.
                                                parentActivity.showProgress(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        handleError(-1, parentActivity.getString(R.string.ERROR_GW_NOT_RESPONDING));
                                                    }
                                                });
                                            }
                                        });

                                    }
                                });
                            }
                        }
                    }
                });

                break;
        }
    }

    /**
     * errCode is -1 at every call here. The parent activity must be an InstallationActivity,
     * because it is cast to one for currentFragment and decreaseSequence.
     */
    private void handleError(int errCode, String errMessage){

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parentActivity.hideProgress();
            }
        });
        createBBViewModel.deleteObserver(CreateBeanbagDeviceWithoutUI.this);

        BaseInstallationFragment fragment = ((InstallationActivity) parentActivity).currentFragment;

        // The create button is re-enabled only when the current step is
        // CreateBeanbagDeviceFragment. Other fragments are left as they are.
        if (fragment instanceof CreateBeanbagDeviceFragment) {
            parentActivity.enableButton(((CreateBeanbagDeviceFragment) fragment).tvCreateBB);
        }

        ((InstallationActivity) parentActivity).decreaseSequence();
        // The installation sequence is stepped back before the failure is reported to the
        // listener.
        mListener.onFailure(errCode, errMessage);
    }

}
