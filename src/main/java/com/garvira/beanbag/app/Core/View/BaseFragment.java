/*
 * Base class for the app's fragments, giving them the host activity's UI helpers: title, progress
 * spinner, alerts, selection and time dialogs, soft keypad and page tracking. Each helper hands
 * straight on to the BaseActivity stored in onAttach, so none of them may be called before the
 * fragment is attached. On every resume the fragment gets a setThemeColor hook to override.
 * getDeviceAttribute is the one helper that does its own work: it builds a device's display name
 * and location from the local device table.
 */
package com.garvira.beanbag.app.Core.View;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Model.BBDevice;

/**
 * Base of the app's fragments. The helpers hand on to the host BaseActivity.
 */
public class BaseFragment extends Fragment {

    /**
     * The host, set in onAttach.
     */
    protected BaseActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes extending BaseActivity a requirement for any activity that hosts these
        // fragments; any other host fails here with a ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called after super.onResume, so an override works on a fragment whose views already
        // exist and are resumed.
        setThemeColor();
    }

    /**
     * Colours this fragment's views with the theme colour; called on every resume.
     */
    public void setThemeColor() {
    }

    public void setTitle(String title) {
        // Like every forwarding helper below, this reads the field set in onAttach.
        activity.setTitle(title);
    }

    public BBApplication getBBApplication() {
        return activity.getBBApplication();
    }

    public ISessionErrorNotificationCallback getCallback() {
        return activity.getCallback();
    }

    public void showProgress() {
        activity.showProgress();
    }

    public void showProgress(DialogInterface.OnCancelListener onCancelListener) {
        activity.showProgress(onCancelListener);
    }

    public void hideProgress() {
        activity.hideProgress();
    }

    public void showInfoAlert(String message, DialogInterface.OnClickListener onClickListener) {
        activity.showInfoAlert(message, onClickListener);
    }

    public void showInfoAlert(int messageId, DialogInterface.OnClickListener onClickListener) {
        activity.showInfoAlert(messageId, onClickListener);
    }

    public void showAlert(int titleId, int messageId, int positiveId, int negativeId,
                          DialogInterface.OnClickListener positiveListener,
                          DialogInterface.OnClickListener negativeListener, int iconId, boolean cancelable) {
        activity.showAlert(titleId, messageId, positiveId, negativeId, positiveListener, negativeListener, iconId, cancelable);
    }

    public void showAlertForItemSelection(int titleId, String[] items, DialogInterface.OnClickListener onClickListener) {
        activity.showAlertForItemSelection(titleId, items, onClickListener);
    }

    public void showTimeSelectionDialog(int titleId, int min, int max, int current, DialogInterface.OnClickListener onClickListener) {
        activity.showTimeSelectionDialog(titleId, min, max, current, onClickListener);
    }

    public void hideAlert() {
        activity.hideAlert();
    }

    public void hideSoftKeypad() {
        activity.hideSoftKeypad();
    }

    public void trackPageName(String pageName) {
        activity.trackPageName(pageName);
    }

    /**
     * {name, location} of a device; a device not in the DB is named after its service type.
     */
    public String[] getDeviceAttribute(int deviceId, ServiceHeaderDTO.ServiceType serviceType) {
        // getById returns null when the device is not stored; the name then falls back to the
        // service type.
        BBDevice bbDevice = BBDevice.getById(deviceId);
        // With no stored device, serviceType must be non-null, because its toString supplies the
        // name.
        String name = bbDevice != null ? bbDevice.deviceName : serviceType.toString();
        // The location is looked up by id whether or not the device was found, so a missing device
        // still gets whatever area name getAreaNameById returns for id 7, for example.
        return new String[]{name, BBDevice.getAreaNameById(deviceId)};
    }
}
