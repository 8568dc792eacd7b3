/*
 * Shows the installed devices on two tabs, all devices and issues, and runs a system check that
 * requests signal strength for every device through SystemStatusController. The activity observes
 * the controller's SystemStatusViewModel. update() reacts to Error, Success and ActionCompleted
 * states and posts its UI changes through runOnUiThread. The text on tvCheckSystem doubles as the
 * screen's state: onClick starts a check, continues, or cancels depending on which label it shows.
 * The installation_in_progress intent extra switches the screen into an installation step. That
 * mode hides the action bar, shows step progress, allows cancelling a running check by back press,
 * and sends the user on to MountThermostatActivity when done. The observer is added in onCreate
 * and removed in onDestroy, together with the controller's notification subscription.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Business.DeviceListType;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Controller.SystemStatusController;
import com.garvira.beanbag.app.Installation.ViewModel.SystemStatusViewModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class SystemStatusActivity extends BaseActivity implements Observer, View.OnClickListener
{
    private SystemStatusController controller;
    private SystemStatusViewModel viewModel;
    /**
     * This is read once in onCreate. It decides the theme flag, back handling, the quit menu, the
     * status bar, the fragment mode and where goToHome leads.
     */
    private boolean installation_in_progress;

    private TextView tvCheckSystem;
    private CardView cvCheckSystem;
    private PagerSlidingTabStrip tabsStrip;
    private ViewPager viewPager;
    private TextView txtTitle, txtHint;

    /**
     * This is set in checkSystem only when there are devices to check. It is cleared by a reset on
     * Error, by ActionCompleted, by a successful abort, and at the start of onClick's check
     * branch. While it is true, back, up and quit are held.
     */
    private boolean checkSystemStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra defaults to false, so a plain launch gets the action bar and normal back
        // behaviour.
        installation_in_progress = getIntent().getBooleanExtra("installation_in_progress", false);
        if (installation_in_progress) {
            // These are inherited flags. onResume recomputes isRequiredTheme from the same extra
            // before every super.onResume.
            isRequiredTheme = false;
            backPressAllowed = false;
        } else {
            setupActionBar();
        }
        setContentView(R.layout.activity_system_status);

        controller = SystemStatusController.getInstance(this, getCallback());
        viewModel = controller.getViewModel();
        // The observer is registered before bindAttributes runs its showProgress, so the view
        // model's first notification can reach update(), which hides the progress.
        viewModel.addObserver(this);
        bindAttributes();
    }

    @Override
    protected void onResume() {
        // This is set before super.onResume so that the base class sees the current value when it
        // resumes.
        isRequiredTheme = !installation_in_progress;
        super.onResume();
    }

    @Override
    protected void setThemeColor() {
        // tabsStrip may still be null if this runs before bindAttributes has assigned it, which is
        // why the colours are guarded here and set again in bindAttributes.
        super.setThemeColor();
        if (this.tabsStrip != null) {
            this.tabsStrip.setUnderlineColor(getThemeColor().getColor());
            this.tabsStrip.setIndicatorColor(getThemeColor().getColor());
        }
    }

    private void bindAttributes()
    {
        showProgress();
        View view_status = findViewById(R.id.view_status);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtHint = (TextView) findViewById(R.id.txtHint);

        txtTitle.setTypeface(getBBApplication().getRobotoMedium());
        txtHint.setTypeface(getBBApplication().getRobotoRegular());

        TextView txt_check_system = (TextView) findViewById(R.id.tv_check_system);
        txt_check_system.setTypeface(getBBApplication().getRobotoBold());

        if (installation_in_progress) {
            view_status.setVisibility(View.VISIBLE);

            TextView txt_status = (TextView) findViewById(R.id.tv_test);
            txt_status.setTextColor(getResources().getColor(R.color.colorPrimary));

            pbStatus = (ProgressBar) findViewById(R.id.pb_status);
            // The step progress bar is only looked up and updated in installation mode. Otherwise
            // the surrounding status view is hidden.
            setProgressBar(90);
        } else {
            view_status.setVisibility(View.GONE);
        }

        cvCheckSystem = (CardView) findViewById(R.id.rl_check_system);
        tvCheckSystem = (TextView) findViewById(R.id.tv_check_system);
        cvCheckSystem.setCardBackgroundColor(getResources().getColor(R.color.button_disable_bg_color));
        // The check button starts disabled on a disabled-coloured card. The Success branch of
        // update() enables it once the view model lists at least one device.
        disableButton(tvCheckSystem);
        tvCheckSystem.setOnClickListener(this);

        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_system_check);
        tabsStrip.setTypeface(getBBApplication().getRobotoMedium(), 0);
        tabsStrip.setTextColor(getResources().getColor(R.color.text_color_heading));
        tabsStrip.setDividerColor(getResources().getColor(R.color.transparent));
        if (this.tabsStrip != null) {
            this.tabsStrip.setUnderlineColor(getThemeColor().getColor());
            this.tabsStrip.setIndicatorColor(getThemeColor().getColor());
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new SystemStatusPagerAdapter(getSupportFragmentManager()));

        // The strip is bound after the adapter is set, so it can read the two page titles from it.
        tabsStrip.setViewPager(viewPager);
        tabsStrip.setTextColor(getResources().getColor(R.color.text_color_heading));

        hideSoftKeypad();
    }

    private void goToHome()
    {
        if (installation_in_progress) {
            // During installation, and unless an expansion pack add is flagged as in progress,
            // this starts the next step in a fresh task. The flags clear the existing task, so
            // back cannot return to earlier installation screens.
            if (!BBApplication.isAdvancedAddExpansionPackInProgress()) {
                Intent intent = new Intent(this, MountThermostatActivity.class);
                intent.putExtra("installation_in_progress", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        // The flag is reset and the activity finished on every path, including outside
        // installation mode.
        BBApplication.setAdvancedAddExpansionPackInProgress(false);
        finish();
    }

    private void cancelSystemCheck()
    {
        // The abort only runs after the user confirms with yes. The negative button has no
        // listener, so choosing it just closes the dialog.
        showAlert(R.string.quit_system_check_title, R.string.quit_system_check_message, android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                showProgress();
                controller.abort(new ICallback()
                {
                    @Override
                    public void onSuccess(long requestId, final Object data)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                hideProgress();
                                checkSystemStarted = false;
                                resetUI();

                                // When the abort returns a non-empty message, the signal-strength
                                // refresh waits until that alert is dismissed. Otherwise the
                                // refresh runs at once.
                                if (!TextUtils.isEmpty(data.toString())) {
                                    showInfoAlert(data.toString(), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            controller.updateSignalStrength();
                                        }
                                    });
                                } else {
                                    controller.updateSignalStrength();
                                }

                            }
                        });
                    }

                    @Override
                    public void onFailure(long requestId, int errorCode, final String errorMessage, JSONObject response)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                hideProgress();
                                // On failure, checkSystemStarted stays true and the UI is not
                                // reset, so the check is still treated as running.
                                showInfoAlert(errorMessage, null);
                            }
                        });
                    }
                });
            }
        }, null, android.R.drawable.ic_dialog_alert, true);
    }

    private void checkSystem()
    {
        List<Integer> deviceIds = viewModel.getDeviceIds();
        // With no devices, nothing here changes: no request is sent and checkSystemStarted stays
        // false.
        if (deviceIds.size() > 0) {
            showProgress();

            // The button label changes to the stop text. onClick matches neither of its first two
            // labels against that text, so the next click cancels the check.
            tvCheckSystem.setText(getString(R.string.action_stop_system_check));
            txtTitle.setText(getString(R.string.system_check_title_checking));
            txtHint.setText(getString(R.string.system_checking_hint));
            checkSystemStarted = true;

            controller.getSignalStrength(deviceIds);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (installation_in_progress) {
            getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // While a check runs, this returns before calling super, so the up or quit action
                // does not go through and only a hint is shown.
                if (checkSystemStarted) {
                    showMessage(R.string.system_check_hint_in_progress);
                    return false;
                }
                break;

            case R.id.action_quit:
                if (checkSystemStarted) {
                    showMessage(R.string.system_check_hint_in_progress);
                    return false;
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // During installation, back offers to abort a running check. Outside installation it only
        // shows a hint, and the check keeps running.
        if (checkSystemStarted) {
            if (installation_in_progress) {
                cancelSystemCheck();
            } else {
                showMessage(R.string.system_check_hint_in_progress);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, the view model would keep this destroyed activity registered as an
        // observer and keep calling its update().
        viewModel.deleteObserver(this);
        controller.unSubscribeFromNotifications();
        super.onDestroy();
    }

    @Override
    public synchronized void update(Observable observable, Object o)
    {
        viewModel = (SystemStatusViewModel) observable;
        hideProgress();

        switch (viewModel.status)
        {
            case Error:
                // The message is read into a final local before posting, so the runnable uses the
                // value from the time of this notification.
                final String error = viewModel.getErrorMessage();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        resetUI();
                        checkSystemStarted = false;

                        // With an empty error, the UI is only reset and no signal-strength refresh
                        // is triggered.
                        if (!TextUtils.isEmpty(error)) {
                            showInfoAlert(error, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    controller.updateSignalStrength();
                                }
                            });
                        }
                    }
                });
                break;

            case Success:
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!(viewModel.getDevices(DeviceListType.All).size() == 0)) {
                            cvCheckSystem.setCardBackgroundColor(getThemeColor().getColor());
                            enableButton(tvCheckSystem);
                        } else {
                            cvCheckSystem.setCardBackgroundColor(getResources().getColor(R.color.button_disable_bg_color));
                            disableButton(tvCheckSystem);
                        }

                        final DeviceDetail sleepyDevice = viewModel.getSleepyDevice();
                        int count = viewModel.getIssueCount();
                        // With a count of 0, the tab shows the plain issues title. With a count of
                        // 3, the count format string is filled with "3".
                        String text = count == 0 ? BBApplication.getContext().getResources().getString(R.string.system_check_issues) :
                                String.format(getString(R.string.system_check_issues_count), "" + count);

                        // The second tab's title shows the number of issues
                        LinearLayout lLayout = (LinearLayout) tabsStrip.getChildAt(0);
                        TextView tv = (TextView) lLayout.getChildAt(1);
                        tv.setText(text);

                        if (sleepyDevice != null) {
                            // The device was already captured in the final local sleepyDevice,
                            // which is what the prompt below is built from.
                            viewModel.setSleepyDevice(-1);

                            String message = "";
                            // The prompt text depends on the device type derived from getUId. For
                            // every type, an empty name falls back to the serial number. Types not
                            // listed leave message empty, so no alert is shown.
                            switch (DeviceType.getDeviceTypeFromInt(sleepyDevice.getUId()))
                            {
                                case SetPointDevice:
                                case SetPointDevice_S0:
                                    if (TextUtils.isEmpty(sleepyDevice.getDescription())) {
                                        message = String.format(getString(R.string.action_press_button_on_device_wo_location),  TextUtils.isEmpty(sleepyDevice.getName()) ? sleepyDevice.getSerialNumber() : sleepyDevice.getName());
                                    } else {
                                        message = String.format(getString(R.string.action_press_button_on_device_with_location),  TextUtils.isEmpty(sleepyDevice.getName()) ? sleepyDevice.getSerialNumber() : sleepyDevice.getName(), sleepyDevice.getDescription());
                                    }
                                    break;

                                case TemperatureAndHumiditySensor:
                                    message = String.format(getString(R.string.action_press_button_on_device_sensor_location),  TextUtils.isEmpty(sleepyDevice.getName()) ? sleepyDevice.getSerialNumber() : sleepyDevice.getName());
                                    break;

                                case COSensor:
                                case SmokeSensor:
                                    message = String.format(getString(R.string.action_press_button_on_device_co_location),  TextUtils.isEmpty(sleepyDevice.getName()) ? sleepyDevice.getSerialNumber() : sleepyDevice.getName());
                                    break;

                                case MotionSensor:
                                case FloodSensor:
                                    message = String.format(getString(R.string.action_press_button_on_device_motion_location),  TextUtils.isEmpty(sleepyDevice.getName()) ? sleepyDevice.getSerialNumber() : sleepyDevice.getName());
                                    break;

                                case DoorWindowSensor:
                                    message = String.format(getString(R.string.action_press_button_on_device_door_location),  TextUtils.isEmpty(sleepyDevice.getName()) ? sleepyDevice.getSerialNumber() : sleepyDevice.getName());
                                    break;

                                default:
                                    break;
                            }

                            // The titles switch to wake-up text while the alert is open.
                            // Dismissing it puts the checking text back.
                            if (!TextUtils.isEmpty(message)) {
                                txtTitle.setText(R.string.system_check_title_wakeup);
                                txtHint.setText(R.string.system_check_hint_wakeup);

                                showInfoAlert(message, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        txtTitle.setText(getString(R.string.system_check_title_checking));
                                        txtHint.setText(getString(R.string.system_checking_hint));
                                    }
                                });
                            }

                        } else if (checkSystemStarted) {
                            // This is reached when there is no wake-up prompt and the check is
                            // still running, so the checking text stays in place.
                            txtTitle.setText(getString(R.string.system_check_title_checking));
                            txtHint.setText(getString(R.string.system_checking_hint));

                        } else {
                            txtTitle.setText(getString(R.string.system_check_title_done));
                            txtHint.setText(getString(R.string.system_check_message));
                        }
                    }
                });
                break;

            case ActionCompleted:
                // A completion that arrives when no check is running, for example after an abort,
                // changes nothing.
                if (checkSystemStarted) {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            showInfoAlert(R.string.system_check_completed, null);

                            // After the label changes to continue, the next click takes onClick's
                            // continue branch and goes on to goToHome.
                            tvCheckSystem.setText(getString(R.string.action_continue));
                            txtTitle.setText(R.string.system_check_title);
                            txtHint.setText(R.string.system_check_hint);
                            checkSystemStarted = false;
                        }
                    });
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The label decides the action. The check-system text starts a check and the continue text
        // proceeds. Any other text, which is the stop label set by checkSystem, cancels.
        if (tvCheckSystem.getText().toString().equals(getString(R.string.action_check_system))) {
            // The flag is cleared first. checkSystem sets it to true again only when the view
            // model has device ids.
            checkSystemStarted = false;
            // This switches to the all-devices tab before the check starts.
            viewPager.setCurrentItem(0);

            showProgress();
            checkSystem();
        }
        else if (tvCheckSystem.getText().toString().equals(getString(R.string.action_continue))) {
            // If any issues remain, proceeding needs confirmation. Cancelling puts the button back
            // to the check-system label so the check can be run again.
            if (viewModel.getIssueCount() > 0) {
                showAlert(R.string.issues_status_title, R.string.issues_status_msg, R.string.action_continue_small, R.string.action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        goToHome();
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resetUI();
                            }
                        });
                    }
                }, android.R.drawable.ic_dialog_alert, true);

            } else {
                goToHome();
            }

        } else {
            cancelSystemCheck();
        }
    }

    /**
     * This does not touch checkSystemStarted, so each caller sets that flag itself.
     */
    private void resetUI()
    {
        tvCheckSystem.setText(getString(R.string.action_check_system));
        txtTitle.setText(getString(R.string.system_check_title_done));
        txtHint.setText(getString(R.string.system_check_message));
    }

    private class SystemStatusPagerAdapter extends FragmentPagerAdapter
    {
        final int PAGE_COUNT = 2;
        /**
         * The titles are resolved once, when the adapter is created. update() later overwrites the
         * second tab's visible text with the issue count.
         */
        final String tabTitles[] = new String[] { getString(R.string.system_check_all_devices), getString(R.string.system_check_issues) };

        public SystemStatusPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions are shifted by one, so page 0 gets 1 and page 1 gets 2. The installation
            // flag is passed along to each fragment.
            return SystemStatusDevicesFragment.newInstance(position + 1, installation_in_progress);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }

}
