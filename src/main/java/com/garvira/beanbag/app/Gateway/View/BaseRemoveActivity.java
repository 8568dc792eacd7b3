/*
 * Abstract base for device removal or reset screens. It holds the shared progress and instruction
 * views, the controllers and a count-down timer hookup. A subclass sets its layout, calls
 * prepareUI to bind views and createControlers to build controllers, then drives the static
 * CustomCountDownTimer through startTimer and stopTimer. Each tick rewrites progressStatus, and
 * the subclass decides what happens when the time runs out.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.CustomCountDownTimer;
import com.garvira.beanbag.app.Core.View.OnTickUpdateListener;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.ResetDeviceController;

public abstract class BaseRemoveActivity extends BaseActivity implements OnTickUpdateListener, View.OnClickListener {

    protected ResetDeviceController resetDeviceController;

    /**
     * True when the current gateway exists and its accessibleViaPin value is nonzero.
     */
    protected boolean isAccessingGatewayViaAccessPin = false;


    protected TextView tv_physical_device;

    protected View progressLayout;

    protected View illustrationLayout;


    protected TextView progressStatus;
    protected TextView actionCompletedStatus;

    protected ImageView ivIllustration;

    protected TextView tvMoreInfo;

    protected TextView tvDeviceInstruction;


    protected DashboardController dashboardController;

    /**
     * When true, createControlers leaves dashboardController unset, so subclasses must not assume
     * it exists.
     */
    protected boolean installation_in_progress = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRequiredTheme = false;
    }


    /**
     * Needs the subclass layout to be set first, since every view is looked up by id and
     * immediately styled. It starts with the progress panel and the more-info link hidden.
     */
    protected void prepareUI() {
        tv_physical_device = (TextView) findViewById(R.id.tv_physical_device);
        tv_physical_device.setTypeface(getBBApplication().getRobotoMedium());

        progressLayout = findViewById(R.id.progress_add_device);
        progressLayout.setVisibility(View.GONE);
        actionCompletedStatus = (TextView) progressLayout.findViewById(R.id.tv_action_completed);
        actionCompletedStatus.setTypeface(getBBApplication().getRobotoMedium());
        progressStatus = (TextView) progressLayout.findViewById(R.id.tv_progress_status);
        progressStatus.setTypeface(getBBApplication().getRobotoMedium());


        illustrationLayout = findViewById(R.id.instructions_add_device);
        ivIllustration = (ImageView) illustrationLayout.findViewById(R.id.illustration);
        tvMoreInfo = (TextView) illustrationLayout.findViewById(R.id.tv_more_info);
        tvMoreInfo.setTypeface(getBBApplication().getRobotoMedium());
        tvMoreInfo.setOnClickListener(this);
        tvMoreInfo.setVisibility(View.GONE);

        tvDeviceInstruction = (TextView) illustrationLayout.findViewById(R.id.tv_device_instruction);
        tvDeviceInstruction.setTypeface(getBBApplication().getRobotoMedium());

    }


    protected void createControlers() {
        if (!installation_in_progress) {
            dashboardController = DashboardController.getInstance(this, getCallback());

        }

        resetDeviceController = new ResetDeviceController(this, getCallback());

        isAccessingGatewayViaAccessPin = (BBApplication.getCurrentGateway() != null && (BBApplication.getCurrentGateway().accessibleViaPin != 0) ? true : false);

    }

    /**
     * Registers after starting the shared static timer. Ticks then reach this activity through
     * onTickUpdate until stopTimer or onPause unregisters it.
     */
    protected void startTimer(int duration) {
        actionCompletedStatus.setText("");
        CustomCountDownTimer.startTimer(duration);
        CustomCountDownTimer.registerListener(this);
    }

    protected void stopTimer() {
        progressStatus.setText("");
        CustomCountDownTimer.stopTimer();
        CustomCountDownTimer.unregisterListener();
    }


    @Override
    public void onTickUpdate(String timeTaken) {
        // Formats the elapsed-time string given by the timer into the search progress text.
        progressStatus.setText(String.format(getString(R.string.title_search_progress_text), timeTaken));

    }

    @Override
    public abstract void onTickFinished();


    @Override
    public void onResume() {
        // Cleared before super.onResume runs, so the base class sees it already false there.
        isRequiredTheme = false;
        super.onResume();
        CustomCountDownTimer.registerListener(this);

    }

    @Override
    public void onPause() {
        // Unregisters so ticks that fire while paused are not delivered; onResume registers again
        // without restarting the timer.
        CustomCountDownTimer.unregisterListener();
        super.onPause();
    }
}
