/*
 * Shows and saves the settings of one home mode (Sleep, Away, Relax or HotWater), chosen by the
 * Intent extra "mode_id". Setup builds one heating fragment per thermostat, one light fragment per
 * light area and one hot-water fragment for the first hot-water device, and two switches decide
 * whether lights and hot water are included. Pressing continue gathers the fragments' values as
 * targets in the shared ModeController, registers this activity as an Observer of its view model,
 * and sends an add or update request depending on whether the mode is already stored. update()
 * then either finishes with RESULT_OK or shows the error and re-enables continue. The mode's theme
 * colour is applied in onResume and the global theme colour is reset to orange in onStop.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.BBColors;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.ModeID;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeState;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeType;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.ModeViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ModeCreationActivity extends BaseScheduleActivity implements CompoundButton.OnCheckedChangeListener, Observer {

    /**
     * Fragments in the order they were added: heating first, then lights, and the hot-water
     * fragment last; setHotWaterState depends on that last position.
     */
    private ArrayList<Fragment> alModeFragment = new ArrayList<>();

    private FragmentTransaction fragmentTransaction = null;
    private Switch switchLightIncluded = null;
    private Switch switchHotWaterIncluded = null;

    private ModeID modeId;
    private TextView tvModeContinue = null;
    /**
     * True when a Mode with this id is already stored; it selects updateModeRequest over
     * addModeRequest and whether stored characteristics are preloaded into the fragments.
     */
    private boolean isModeAvailable = false;
    /**
     * Mode colour value chosen in applyModeSpecificChanges and passed with the add or update
     * request; it stays null for a ModeID outside the four handled cases.
     */
    private String colorCode = null;
    /**
     * Read from the "isViewOnly" extra (default false); in this state continue only closes the
     * screen and the switches and sliders cannot be changed.
     */
    private boolean isViewOnly = false;
    private float mActionBarHeight;
    private ActionBar actionBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before setContentView, which Android enforces with an exception;
        // overlay mode draws the action bar over the content.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heating_control);

        //read size of action bar
        TypedArray actionbarSizeTypedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // getDimension returns the default 0 if the theme does not define actionBarSize.
        mActionBarHeight = actionbarSizeTypedArray.getDimension(0, 0);
        // The TypedArray goes back to the framework's pool here, so it must not be read after this
        // call.
        actionbarSizeTypedArray.recycle();

        //build the mode settings views
        setDefaultBehaviour();
    }

    @Override
    protected void onStop() {
        //Changing back the default theme color to orange
        BBApplication.currentThemeColor = BBColors.Orange;
        super.onStop();
    }

    private View viewContinue;

    private void setDefaultBehaviour() {
        // Must run first: it reads modeId from the Intent, and the Mode lookup on the next lines
        // dereferences modeId.
        applyModeSpecificChanges();
        //getting fragment manager object
        fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        isModeAvailable = Mode.getMode(modeId.getValue()) != null;
        // HotWater mode shows only the hot-water section; every other mode also gets heating and
        // light sections.
        if (modeId != ModeID.HotWater) {
            //add view for thermostat
            addHeatingView();
            //add view for lights
            addLightViews();
        }
        //add view for hot water
        addHotWaterView();
        // commit only schedules the transaction; the fragments are attached later on the main
        // thread, not when this call returns.
        fragmentTransaction.commit();

        tvHeatSettings = (TextView) findViewById(R.id.tv_heat_settings);
        viewContinue = findViewById(R.id.card_view_continue);

        tvModeContinue = (TextView) findViewById(R.id.btn_mode_settings_continue);
        tvModeContinue.setTypeface(getBBApplication().getRobotoBold());
        viewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In view-only mode nothing is saved; continue just closes the activity.
                if (isViewOnly) {
                    finish();
                } else {
                    // If the user cancels the progress dialog, the observer is removed so a late
                    // response is ignored, and the gateway-not-responding error is shown, which
                    // also makes continue visible again.
                    showProgress(new DialogInterface.OnCancelListener() {
                        /**
                         * This method will be invoked when the dialog is canceled.
                         *
                         * @param dialog the dialog that was canceled will be passed into the method
                         */
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ModeController.getInstance(ModeCreationActivity.this, getCallback()).getModeViewModel().deleteObserver(ModeCreationActivity.this);

                            ModeCreationActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUiOnError(getString(R.string.ERROR_GW_NOT_RESPONDING));
                                }
                            });

                        }
                    });
                    // Hidden so the request cannot be sent twice while one is pending;
                    // updateUiOnError shows it again on failure.
                    viewContinue.setVisibility(View.GONE);
                    // Fills the controller's target list from the current fragment and switch
                    // states before the request is sent.
                    addTargets();
                    // Registered before the request is sent so the view model's notification
                    // cannot arrive before this activity listens for it.
                    ModeController.getInstance(ModeCreationActivity.this, getCallback()).getModeViewModel().addObserver(ModeCreationActivity.this);
                    // Both branches send the same arguments; only the choice between update and
                    // add depends on whether the mode is already stored.
                    if (isModeAvailable) {
                        ModeController.getInstance(ModeCreationActivity.this, getCallback()).updateModeRequest(modeId.getValue(), modeId.toString(), ((TextView) findViewById(R.id.tv_mode_desc)).getText().toString(), ModeType.SystemDefined, ModeState.InActive, colorCode, 60, true);
                    } else {
                        ModeController.getInstance(ModeCreationActivity.this, getCallback()).addModeRequest(modeId.getValue(), modeId.toString(), ((TextView) findViewById(R.id.tv_mode_desc)).getText().toString(), ModeType.SystemDefined, ModeState.InActive, colorCode, 60, true);
                    }
                }
            }
        });

        //setting checked state for switches
        switchLightIncluded = (Switch) findViewById(R.id.switch_light_excluded);
        switchHotWaterIncluded = (Switch) findViewById(R.id.switch_water_excluded);

        // Only editable screens react to switch changes; in view-only mode no listener is set, so
        // changing a switch state later does not reach the fragments through onCheckedChanged.
        if (!isViewOnly) {
            //adding change listener for switch light
            switchLightIncluded.setOnCheckedChangeListener(this);

            //setting hot water switch state
            switchHotWaterIncluded.setOnCheckedChangeListener(this);
        } else {
            //hiding schedule info only in view mode.
            // when hot water only view clicked then remove hot water label also.
            if (modeId == ModeID.HotWater) {
                // For the hot-water-only view the heating settings label is hidden as well.
                tvHeatSettings.setVisibility(View.GONE);
            }
            switchLightIncluded.setClickable(false);
            switchHotWaterIncluded.setClickable(false);
        }

        // Need to review this approach, using a sleep is not adviced
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ModeCreationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For a stored mode, the light switch is cleared only when no light
                        // targets are stored, and the hot-water switch is set only when hot-water
                        // targets exist; otherwise the layout's state is kept. For a new mode, hot
                        // water starts on only in HotWater mode.
                        if (isModeAvailable) {
                            if (ModeTarget.getTargetList(modeId.getValue(), ServiceHeaderDTO.ServiceType.Light).size() == 0) {
                                switchLightIncluded.setChecked(false);
                            }
                            if (ModeTarget.getTargetList(modeId.getValue(), ServiceHeaderDTO.ServiceType.HotWater).size() != 0) {
                                switchHotWaterIncluded.setChecked(true);
                            }
                        } else {
                            switchHotWaterIncluded.setChecked(modeId == ModeID.HotWater);
                        }
                        if (isViewOnly) {
                            disableHeatingSlider();
                        }

                        // The switch state is pushed to the fragments explicitly because
                        // setChecked fires the listener only when the state actually changes, and
                        // no listener is registered in view-only mode.
                        setAllLightsState(switchLightIncluded.isChecked());
                        setHotWaterState(switchHotWaterIncluded.isChecked());
                    }
                });

            }
        };
        thread.start();
    }

    /**
     * Walks every fragment and turns off interaction on each HeatingFragment; light and hot-water
     * fragments are handled elsewhere.
     */
    private void disableHeatingSlider() {
        for (Fragment fragment : alModeFragment) {
            if (fragment instanceof HeatingFragment) {
                ((HeatingFragment) fragment).setClickable(false);
            }
        }
    }

    /**
     * Precondition: the Intent must carry extras with a ModeID under "mode_id"; missing extras or
     * a null mode cause a NullPointerException here or at the switch. Each of the four cases sets
     * the background, icon, texts, colour code and title for that mode.
     */
    private void applyModeSpecificChanges() {
        ((TextView) findViewById(R.id.tv_mode_heading)).setTypeface(getBBApplication().getRobotoBold());
        ((TextView) findViewById(R.id.tv_mode_desc)).setTypeface(getBBApplication().getRobotoRegular());
        modeId = (ModeID) getIntent().getExtras().get("mode_id");
        isViewOnly = getIntent().getExtras().getBoolean("isViewOnly", false);
        switch (modeId) {
            case Sleep:
                findViewById(R.id.scroll_mode_creation).setBackground(getResources().getDrawable(R.drawable.bg_sleep));
                ((ImageView) findViewById(R.id.iv_mode)).setImageDrawable(getResources().getDrawable(R.drawable.sleep_mode_white));
                ((TextView) findViewById(R.id.tv_mode_heading)).setText(R.string.sleep_settings);
                ((TextView) findViewById(R.id.tv_mode_desc)).setText(getString(R.string.sleep_mode_desc));
                ((TextView) findViewById(R.id.tv_mode_main_desc)).setText(getString(R.string.sleep_setting_desc));
                colorCode = colorCode = BBColors.SkyBlue.getColorValue();
                setTitle(R.string.sleep_settings);
                break;

            case Away:
                findViewById(R.id.scroll_mode_creation).setBackground(getResources().getDrawable(R.drawable.bg_away));
                ((ImageView) findViewById(R.id.iv_mode)).setImageDrawable(getResources().getDrawable(R.drawable.away_mode_white));
                ((TextView) findViewById(R.id.tv_mode_heading)).setText(R.string.away_settings);
                ((TextView) findViewById(R.id.tv_mode_desc)).setText(getString(R.string.away_mode_description));
                ((TextView) findViewById(R.id.tv_mode_main_desc)).setText(getString(R.string.away_setting_desc));
                colorCode = BBColors.Mustard.getColorValue();
                setTitle(R.string.away_settings);
                break;

            case Relax:
                findViewById(R.id.scroll_mode_creation).setBackground(getResources().getDrawable(R.drawable.bg_relax));
                ((ImageView) findViewById(R.id.iv_mode)).setImageDrawable(getResources().getDrawable(R.drawable.relax_mode_white));
                ((TextView) findViewById(R.id.tv_mode_heading)).setText(R.string.relax_settings);
                ((TextView) findViewById(R.id.tv_mode_desc)).setText(getString(R.string.relax_mode_description));
                ((TextView) findViewById(R.id.tv_mode_main_desc)).setText(getString(R.string.relax_setting_desc));
                colorCode = BBColors.Orange.getColorValue();
                setTitle(R.string.relax_settings);
                break;

            case HotWater:
                findViewById(R.id.scroll_mode_creation).setBackground(getResources().getDrawable(R.drawable.bg_hw));
                ((ImageView) findViewById(R.id.iv_mode)).setImageDrawable(getResources().getDrawable(R.drawable.hot_water_white));
                ((TextView) findViewById(R.id.tv_mode_heading)).setText(R.string.hot_water_settings);
                ((TextView) findViewById(R.id.tv_mode_desc)).setText(getString(R.string.hot_water_allow_mode_schedule));
                ((TextView) findViewById(R.id.tv_mode_main_desc)).setText(getString(R.string.hw_setting_desc));
                colorCode = BBColors.Red.getColorValue();
                setTitle(R.string.hot_water_settings);

                break;
        }
    }

    /**
     * Only the first hot-water device is used. A null or empty device list hides the section's
     * label and divider, and no fragment is added. Stored settings are preloaded only when editing
     * an existing mode; otherwise the fragment gets a null characteristic.
     */
    private void addHotWaterView() {
        List<BBDevice> alWaterDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue()));
        BBCharacteristics bbCharacteristics = null;
        if (alWaterDevices != null && alWaterDevices.size() != 0) {
            if (isModeAvailable && !isViewOnly) {
                bbCharacteristics = ModeController.getInstance(ModeCreationActivity.this, getCallback()).getTargetCharacteristic(modeId.getValue(), ModeSettings.None.getValue(), alWaterDevices.get(0).deviceId);
            }
            HotWaterFragment hotWaterFragment = HotWaterFragment.getInstance(alWaterDevices.get(0).deviceId, bbCharacteristics);
            fragmentTransaction.add(R.id.ll_main_hot_water, hotWaterFragment, "hot_water");
            alModeFragment.add(hotWaterFragment);
        } else {
            findViewById(R.id.tv_water_settings).setVisibility(View.GONE);
            findViewById(R.id.view_hot_water).setVisibility(View.GONE);
        }
    }

    /**
     * Starting comfort temperature per mode; the default branch covers HotWater and any other id.
     * When an existing mode is edited, a stored Comfort characteristic for a device replaces this
     * value before that device's fragment is created.
     */
    private void addHeatingView() {
        int temperature;
        switch (modeId) {
            case Sleep:
                temperature = 14000;
                break;

            case Away:
                temperature = 10000;
                break;

            case Relax:
                temperature = 21000;
                break;

            default:
                temperature = 22000;
                break;
        }

        List<BBDevice> alHeatingDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Thermostat.getValue()));
        // Adds one HeatingFragment per thermostat device into the heating container, in device
        // list order.
        for (BBDevice device : alHeatingDevices) {
            if (isModeAvailable && !isViewOnly) {
                BBCharacteristics bbCharacteristics = ModeController.getInstance(ModeCreationActivity.this, getCallback()).getTargetCharacteristic(modeId.getValue(), ModeSettings.Comfort.getValue(), device.deviceId);
                if (bbCharacteristics != null) {
                    temperature = bbCharacteristics.characteristicValue;
                }
            }
            HeatingFragment heatingFragment = HeatingFragment.getInstance(temperature, device.deviceId);
            fragmentTransaction.add(R.id.ll_main_all_heating, heatingFragment, "heating");
            alModeFragment.add(heatingFragment);
        }

    }

    private TextView tvHeatSettings;

    /**
     * Adds one LightMainFragment per light area id. The light section's label and divider are made
     * visible only once, when the first area is added, so with no areas they keep their layout
     * visibility.
     */
    private void addLightViews() {
        ArrayList<Integer> alAreas = BBDevice.getAreaIDGroupingForLight(ServiceHeaderDTO.ServiceType.Light.getValue());
        for (int i = 0; i < alAreas.size(); i++) {
            if (i == 0) {
                findViewById(R.id.tv_light_settings).setVisibility(View.VISIBLE);
                findViewById(R.id.view_light).setVisibility(View.VISIBLE);
            }
            LightMainFragment lightMainFragment = LightMainFragment.getInstance(alAreas.get(i), isModeAvailable, modeId.getValue());
            fragmentTransaction.add(R.id.ll_main_all_light, lightMainFragment, "light");
            alModeFragment.add(lightMainFragment);
        }
    }

    /**
     * Applies the include-lights state to every light fragment.
     */
    private void setAllLightsState(boolean isChecked) {
        for (Fragment fragment : alModeFragment) {
            if (fragment instanceof LightMainFragment) {
                ((LightMainFragment) fragment).setDeviceState(isChecked);
            }
        }
    }

    /**
     * Finds the hot-water fragment by taking the last element of alModeFragment, because
     * addHotWaterView runs after the heating and light views are added. If that last element is
     * not a HotWaterFragment, nothing happens.
     */
    private void setHotWaterState(boolean isChecked) {
        if (alModeFragment.size() > 0) {
            Fragment fragment = alModeFragment.get(alModeFragment.size() - 1);
            if (fragment instanceof HotWaterFragment) {
                HotWaterFragment hotWaterFragment = (HotWaterFragment) fragment;
                hotWaterFragment.setHotWaterState(isChecked);
                hotWaterFragment.setClickable(!isViewOnly);
                // In HotWater mode the fragment is always forced on, whatever the switch state is.
                if(modeId == ModeID.HotWater)
                    hotWaterFragment.setChecked(true);
            }
        }
    }

    /**
     * The handler is shared by both switches, so the view id decides whether light or hot-water
     * fragments are updated.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.switch_light_excluded) {
            setAllLightsState(isChecked);
        } else if (buttonView.getId() == R.id.switch_water_excluded) {
            setHotWaterState(isChecked);
        }
    }

    /**
     * Sets the global theme colour, the activity theme, and for Sleep, Away and HotWater also the
     * action bar and status bar colours. Relax only changes the theme and the global colour. It
     * compares against the extra directly, so an unknown id changes nothing.
     */
    private void setModeTheme() {
        actionBar = getSupportActionBar();
        if (ModeID.Sleep.equals(getIntent().getExtras().get("mode_id"))) {
            BBApplication.currentThemeColor = BBColors.SkyBlue;
            this.setTheme(R.style.SkyBlueTheme);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.sky_blue)));
            setStatusBarColor(R.color.sky_blue_dark);
        } else if (ModeID.Away.equals(getIntent().getExtras().get("mode_id"))) {
            BBApplication.currentThemeColor = BBColors.Mustard;
            this.setTheme(R.style.MustardTheme);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mustard)));
            setStatusBarColor(R.color.mustard_dark);
        } else if (ModeID.Relax.equals(getIntent().getExtras().get("mode_id"))) {
            BBApplication.currentThemeColor = BBColors.Orange;
            this.setTheme(R.style.OrangeTheme);
        } else if (ModeID.HotWater.equals(getIntent().getExtras().get("mode_id"))) {
            BBApplication.currentThemeColor = BBColors.Red;
            this.setTheme(R.style.RedTheme);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.red)));
            setStatusBarColor(R.color.red_dark);
        }
    }


    private void addTargets() {
        // Cleared first so that a second submit after an error does not keep the targets from the
        // earlier attempt.
        ModeController.getInstance(this, getCallback()).alTargets.clear();
        for (Fragment fragment : alModeFragment) {
            if (fragment instanceof LightMainFragment) {
                //Adding targets only light schedule is on
                if (switchLightIncluded.isChecked())
                    ((LightMainFragment) fragment).addLightTargets(this);
            } else if (fragment instanceof HeatingFragment) {
                HeatingFragment heatingFragment = (HeatingFragment) fragment;
                // Economy temperature used when the mode value matches none of the cases below.
                int decreasedTemperatureValue = 4000;
                // economy temperature is derived from the comfort temperature per mode value
                switch (modeId.getValue()) {
                    case 1:
                        decreasedTemperatureValue = heatingFragment.getHeatingTemperature() - 2000;
                        break;
                    case 2:
                        decreasedTemperatureValue = heatingFragment.getHeatingTemperature() - 2000;
                        break;
                    case 3:
                        decreasedTemperatureValue = heatingFragment.getHeatingTemperature() - 4000;
                        break;
                }
                // Clamped to the fragment's minimum, so a comfort of 10000 minus 2000 gives 8000,
                // which is raised if the minimum is higher.
                if (decreasedTemperatureValue < heatingFragment.getTempMinValue()) {
                    decreasedTemperatureValue = heatingFragment.getTempMinValue();
                }
                // Each thermostat contributes two TargetTemperature targets, the comfort value
                // from its slider and the derived economy value.
                ModeController.getInstance(this, getCallback()).addTarget(heatingFragment.getServiceId(), heatingFragment.getBBDeviceId(), DeviceCharacteristics.TargetTemperature, heatingFragment.getHeatingTemperature(), ModeSettings.Comfort);
                ModeController.getInstance(this, getCallback()).addTarget(heatingFragment.getServiceId(), heatingFragment.getBBDeviceId(), DeviceCharacteristics.TargetTemperature, decreasedTemperatureValue, ModeSettings.Economy);
            } else if (fragment instanceof HotWaterFragment) {
                HotWaterFragment hotWaterFragment = (HotWaterFragment) fragment;
                // Hot water is added as a target only when its switch is on; lights follow the
                // same rule above.
                if (switchHotWaterIncluded.isChecked()) {
                    ModeController.getInstance(this, getCallback()).addTarget(hotWaterFragment.getServiceId(), hotWaterFragment.getBBDeviceId(), DeviceCharacteristics.HotWaterState, hotWaterFragment.getHotWaterStatus(), ModeSettings.None);
                }
            }
        }
    }

    /**
     * Receives the view model's result after a submit. The observer is removed first, so each
     * submit handles at most one notification.
     */
    @Override
    public void update(Observable observable, final Object o) {
        ModeController.getInstance(ModeCreationActivity.this, getCallback()).getModeViewModel().deleteObserver(this);
        switch (((ModeViewModel) observable).status) {
            // On success the progress is hidden and the activity finishes with RESULT_OK so the
            // caller can refresh.
            case Success:
                hideProgress();
                setResult(RESULT_OK);
                finish();
                break;
            case Error:
                // The error message arrives as the notification argument and is cast to String;
                // the UI change is posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUiOnError((String) o);
                    }
                });
                break;
            // Any other status is ignored, and because the observer was already removed, no later
            // notification for this submit is handled.
            default:
                break;
        }
    }

    /**
     * Restores the screen after a failed or cancelled submit: closes the progress, shows continue
     * again, and shows the message in an alert.
     */
    private void updateUiOnError(String error) {

        hideProgress();
        viewContinue.setVisibility(View.VISIBLE);
        showInfoAlert(error, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme and action bar colours are reapplied on every resume, which undoes the orange
        // reset done in onStop.
        setModeTheme();
    }
}
