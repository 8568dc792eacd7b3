package com.garvira.beanbag.app.Core.View;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Installation.View.BaseInstallationFragment;

/**
 * Shown for an installation action that has no screen of its own: an unknown error text.
 */
public class ErrorFragment extends BaseInstallationFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tvError = new TextView(getActivity());
        tvError.setGravity(Gravity.CENTER);
        tvError.setText(R.string.ERROR_UNKNOWN);
        tvError.setTypeface(getBBApplication().getRobotoRegular());
        return tvError;
    }
}
