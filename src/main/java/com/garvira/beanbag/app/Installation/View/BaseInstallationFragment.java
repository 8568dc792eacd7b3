/*
 * Base for installation fragments. It keeps the hosting activity as mContext and as mListener, and
 * onAttach throws ClassCastException if the activity does not implement IActionCallback.
 */
package com.garvira.beanbag.app.Installation.View;

import android.app.Activity;

import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.View.BaseFragment;

/**
 * This abstract class inherits the Base Fragment properties
 */

public abstract class BaseInstallationFragment extends BaseFragment {

    private static final String LOG_TAG = "BaseInstallationFragment";
    protected IActionCallback mListener;
    protected Activity mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.mContext = activity;
        if (activity instanceof IActionCallback) {
            mListener = (IActionCallback) activity;
        } else {
            throw new ClassCastException();
        }
    }

    /**
     * Resolves a string resource by its name at runtime, so getString("ERROR_19_9") gives
     * R.string.ERROR_19_9's text. An unknown name yields id 0, and the lookup then throws
     * Resources.NotFoundException.
     */
    protected String getString(String strConstantName) {
        return getResources().getString(getResources().getIdentifier(strConstantName, "string", mContext.getPackageName()));
    }
}
