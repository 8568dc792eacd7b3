/*
 * Shows one stored mode, lets a permitted user edit it, or creates a new mode when no extras
 * arrive. On start it reads the mode, inflates one heating row with an include switch per
 * thermostat, asks ModeController to prepare heating and hot water targets, and shows their values
 * from ActionContext lists keyed by device type and setting. The action bar item toggles between
 * viewing and saving; saving gathers the targets of included zones and hot water into
 * ModeController.alTargets and sends an add or update request, while the delete view sends a
 * delete request. Before each request the activity observes the mode and dashboard view models,
 * and update() detaches, then finishes with a result or shows the error. An active holiday
 * schedule, gas safety restriction or less than full ChangeModes access blocks editing.
 */
package com.garvira.beanbag.app.Planning.View;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.AccessLevel;
import com.garvira.beanbag.app.Core.Business.BBColors;
import com.garvira.beanbag.app.Core.Business.BBDeviceType;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.ProcessNames;
import com.garvira.beanbag.app.Core.Controller.UserRolePrivileges;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeState;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeType;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.ModeViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Screen for creating, viewing and editing a mode
 */
public class CreateMode extends BaseActivity implements View.OnClickListener, Observer {
    private static final String LOG_TAG = CreateMode.class.getSimpleName();

    /**
     * -1 marks a mode being created; it is replaced by the mode_id extra when one is passed. Ids 1
     * to 3 are handled as built-in modes: their heating switches are disabled, their name stays
     * locked and updates send them as SystemDefined.
     */
    private int modeId = -1;

    private Switch switchHotWaterIncluded = null;
    /**
     * Parallel lists with one entry per thermostat row, filled in the order prepareModeDefault
     * walks the thermostat devices; index i in each list, and in the comfort and economy target
     * lists, must refer to the same zone.
     */
    private ArrayList<Switch> alSwitchHeatIncluded = new ArrayList<>();
    private ArrayList<View> alHeatIncluded = new ArrayList<>();
    private ArrayList<View> alHeatingStateView = new ArrayList<>();
    private ArrayList<TextView> alHeatingText = new ArrayList<>();
    private ArrayList<TextView> alHeatingHeading = new ArrayList<>();

    private EditText etModeName = null;

    private boolean isHotWaterAvailable = false;

    /**
     * Average duration in minutes, shown as hours and minutes by setDuration.
     */
    private int duration = 60;

    /**
     * Colour swatches in the same order as drawableIDs, so one index selects both the swatch to
     * ring and the drawable to show.
     */
    private View[] colorViews = new View[8];

    private TextView tvAverageDuration = null;
    private TextView tvHeatingStatus = null;
    private TextView tvHotWaterStatus = null;
    private boolean isEditMode = false;
    private ImageView ivModeColor = null;
    /**
     * Colour value from BBColors; null until a stored mode supplies one or a swatch is tapped, and
     * saving is refused while it is null.
     */
    private String modeColor;
    private View viewDelete = null;
    private View modeColors = null;
    private int[] drawableIDs = new int[]{R.drawable.color_red, R.drawable.color_orange,
            R.drawable.color_mustard, R.drawable.color_green, R.drawable.color_oceangreen, R.drawable.color_skyblue,
            R.drawable.color_steelblue, R.drawable.color_purple};

    /**
     * True only when the screen was opened with the fromMoreSection extra; it allows opening
     * straight into edit mode and makes a successful save return the mode id.
     */
    private boolean fromMoreSection = false;

    /**
     * Snapshot of conditions that block editing, read once in setDefaultBehaviour;
     * onOptionsItemSelected checks holiday and gas safety again at tap time, but the menu and
     * delete visibility use these copies.
     */
    private boolean isHolidayActive = false;
    private boolean isRestricted = false;

    private String modeDesc;

    private boolean userHasAccessLevelAll = false;

    private LinearLayout heatingContainerView = null;

    /**
     * Kept from onCreateOptionsMenu so the edit item can be retitled when the user enters edit
     * mode.
     */
    private Menu menu;
    private CardView cvAverageDuration;
    /**
     * Last converted temperatures written by updateHeatingTempValue; after the loop they hold only
     * the final zone's values.
     */
    private float comfortTargetTemp;
    private float economyTargetTemp;
    private View hotWaterState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setDefaultBehaviour, because every findViewById there
        // looks views up in it.
        setContentView(R.layout.create_mode);

        setupActionBar();
        setDefaultBehaviour();

    }

    /**
     * Sets the default behaviour of UI controls
     */
    private void setDefaultBehaviour() {
        hotWaterState = findViewById(R.id.ll_hotwater);
        tvHotWaterStatus = (TextView) findViewById(R.id.tv_hot_water_status);
        etModeName = (EditText) findViewById(R.id.et_mode_name);
        switchHotWaterIncluded = (Switch) findViewById(R.id.switch_hotwater_included);
        heatingContainerView = (LinearLayout) findViewById(R.id.ll_heating_main);

        cvAverageDuration = (CardView) findViewById(R.id.cv_average_duration);
        tvAverageDuration = (TextView) findViewById(R.id.tv_average_duration);
        ivModeColor = (ImageView) findViewById(R.id.iv_mode_color);
        tvHeatingStatus = (TextView) findViewById(R.id.tv_heating_status);
        modeColors = findViewById(R.id.mode_colors);
        viewDelete = findViewById(R.id.mode_delete);
        cvAverageDuration.setOnClickListener(this);

        colorViews[0] = findViewById(R.id.iv_red);
        colorViews[1] = findViewById(R.id.iv_orange);
        colorViews[2] = findViewById(R.id.iv_mustard);
        colorViews[3] = findViewById(R.id.iv_green);
        colorViews[4] = findViewById(R.id.iv_oceangreen);
        colorViews[5] = findViewById(R.id.iv_skyblue);
        colorViews[6] = findViewById(R.id.iv_steelblue);
        colorViews[7] = findViewById(R.id.iv_purple);

        // Each swatch is routed to onClick, which maps its id to a BBColors value.
        for (View v : colorViews) {
            v.setOnClickListener(this);
        }

        viewDelete.setOnClickListener(this);

        // These checks run once here; their results drive the menu, the delete view and whether an
        // existing mode opens in edit mode.
        isHolidayActive = DashboardController.getInstance(this, getCallback()).checkHolidayScheduleInActiveSchedules();
        isRestricted = GasSafetyController.getInstance(this, getCallback()).isGasSafetyRestricted();

        if (UserRolePrivileges.getPrivileges(ProcessNames.ChangeModes.ordinal()) == AccessLevel.All) {
            userHasAccessLevelAll = true;
        }

        // Extras mean an existing mode is shown; getInt returns 0 when mode_id is absent, so the
        // extra is expected whenever extras are passed.
        if (getIntent().getExtras() != null) {
            modeId = getIntent().getExtras().getInt("mode_id");

            Mode mode = Mode.getMode(modeId);
            etModeName.setText(mode.modeLabel);
            // Places the cursor after the label; the field stays disabled until setViewMode
            // enables it for ids above 3.
            etModeName.setSelection(mode.modeLabel.length());
            etModeName.setEnabled(false);
            modeColor = mode.modeColor;
            modeDesc = mode.desc;

            List<ModeTarget> alTemp = ModeTarget.getTargetList(modeId, ServiceHeaderDTO.ServiceType.HotWater);
            // Hot water counts as included when the mode already has any hot water target; the
            // listener that toggles the state row is attached later, so setViewMode sets the
            // initial visibility.
            switchHotWaterIncluded.setChecked(alTemp.size() != 0);
            duration = mode.duration;
            setDuration();
            fromMoreSection = getIntent().getExtras().getBoolean("fromMoreSection", false);
            // Opening an existing mode in edit mode needs all four conditions; otherwise it is
            // shown read-only with its label as title, and the menu item may still switch it to
            // editing.
            if (fromMoreSection && !isHolidayActive && userHasAccessLevelAll && !isRestricted) {
                trackPageName("Mode edit view");
                setTitle(getString(R.string.update_mode));
                isEditMode = true;
                // No heating rows exist yet at this point, so only the name, delete, colour and
                // hot water parts change; prepareModeDefault calls setViewMode again once rows are
                // built.
                setViewMode();
            } else {
                setTitle(mode.modeLabel);
            }

        } else {
            // Without extras modeId stays -1 and the screen opens in edit mode for a new mode.
            trackPageName("Mode create view");
            setTitle(R.string.new_mode);
            isEditMode = true;
            setViewMode();
        }

        hotWaterState.setOnClickListener(this);
        switchHotWaterIncluded.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hotWaterState.setVisibility(View.VISIBLE);
                } else {
                    hotWaterState.setVisibility(View.GONE);
                }
            }
        });
        // Runs before prepareModeDefault so targets left in ActionContext by an earlier screen are
        // not shown for this mode.
        clearOldDeviceStatus();
        ArrayList<BBDevice> hotWaterList = (ArrayList<BBDevice>) BBDevice.getBBDeviceListByType(Integer
                .toString(ServiceHeaderDTO.ServiceType.HotWater.getValue()));

        // Hot water sections appear only when at least one hot water device exists; setViewMode
        // reads this flag.
        if (hotWaterList != null && hotWaterList.size() > 0) {

            isHotWaterAvailable = true;
        }

        prepareModeDefault();
    }

    /**
     * sets the color of the mode
     */
    private void setModeColor() {
        // With no colour chosen nothing changes, so a new mode shows no ring until a swatch is
        // tapped.
        if (modeColor != null) {
            // The enum ordinal indexes both drawableIDs and colorViews, which relies on BBColors
            // listing its colours in the same order as those arrays; for example ordinal 3 shows
            // color_green and rings iv_green.
            int modeIndex = BBColors.getFromColorValue(modeColor).ordinal();
            ivModeColor.setImageDrawable(getResources().getDrawable(drawableIDs[modeIndex]));

            // Only the selected swatch keeps the oval background and all others are cleared, so
            // tapping another colour moves the ring.
            for (int i = 0; i < colorViews.length; i++) {
                if (i == modeIndex) {
                    colorViews[modeIndex].setBackground(getResources().getDrawable(R.drawable.oval));
                } else {
                    colorViews[i].setBackground(null);
                }
            }
        }
    }

    /**
     * Removes previously stored thermostat and hot water targets
     */
    private void clearOldDeviceStatus() {
        // Keys are built as device type value, underscore, setting value; the economy list is
        // removed only together with a found comfort list, and hot water uses the None setting.
        if (ActionContext.contains(BBDeviceType.Thermostat.getValue() + "_" +
                ModeSettings.Comfort.getValue(), this)) {
            ActionContext.remove(BBDeviceType.Thermostat.getValue() + "_" +
                            ModeSettings.Comfort.getValue(),
                    this);
            ActionContext.remove(BBDeviceType.Thermostat.getValue() + "_" +
                            ModeSettings.Economy.getValue(),
                    this);
        }
        if (ActionContext.contains(BBDeviceType.HotWater.getValue() + "_" +
                ModeSettings.None.getValue(), this)) {
            ActionContext.remove(BBDeviceType.HotWater.getValue() + "_" +
                            ModeSettings.None.getValue(),
                    this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_mode, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The edit item appears only when no holiday schedule is active, the user has full
        // ChangeModes access and gas safety is not restricted; in edit mode it carries the done
        // title.
        if (!isHolidayActive && userHasAccessLevelAll && !isRestricted) {
            menu.findItem(R.id.action_edit).setVisible(true);
            if (isEditMode) {
                menu.findItem(R.id.action_edit).setTitle(getString(R.string.done));
            }
        } else {
            menu.findItem(R.id.action_edit).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_edit) {
            // Closes the keyboard first, whether the tap enters edit mode or saves.
            hideSoftKeypad();
            if (!isEditMode) {

                // Holiday and gas safety are rechecked at tap time, since either may differ from
                // the values read when the screen opened.
                if (DashboardController.getInstance(this, getCallback()).checkHolidayScheduleInActiveSchedules()) {
                    showInfoAlert(R.string.holiday_mode_active_msg, null);
                } else if (GasSafetyController.getInstance(this, getCallback()).isGasSafetyRestricted()) {
                    showInfoAlert(R.string.gas_safety_error, null);
                } else {


                    isEditMode = true;

                    // Uses the menu saved in onCreateOptionsMenu.
                    menu.findItem(R.id.action_edit).setTitle(getString(R.string.action_done));
                    // Replaces the per-area headings set in view mode with the generic heat
                    // settings text before the rows are shown for editing.
                    setHeatingTextHeading();
                    setViewMode();
                }
            } else {

                if (DashboardController.getInstance(this, getCallback()).checkHolidayScheduleInActiveSchedules()) {
                    showInfoAlert(R.string.holiday_mode_active_msg, null);
                } else if (GasSafetyController.getInstance(this, getCallback()).isGasSafetyRestricted()) {
                    showInfoAlert(R.string.gas_safety_error, null);
                } else {
                    // A name of only spaces counts as blank.
                    if (TextUtils.isEmpty(etModeName.getText().toString().trim())) {
                        showInfoAlert(R.string.mode_name_blank, null);
                        return false;
                    } else if (!(etModeName.getText().toString().matches("[\0-\u007f]+"))) {
                        showInfoAlert(R.string.mode_name_blank, null);
                        return false;
                    } else {

                        // Collect the comfort and economy targets of the selected heating zones
                        ModeController.getInstance(this, getCallback()).alTargets.clear();
                        ArrayList<ModeTarget> alTemps = new ArrayList<ModeTarget>();
                        ArrayList<ModeTarget> comfortTargets = (ArrayList<ModeTarget>) ActionContext.getValue
                                (BBDeviceType.Thermostat.getValue() + "_" + ModeSettings.Comfort.getValue(), this);
                        ArrayList<ModeTarget> economyTargets = (ArrayList<ModeTarget>) ActionContext.getValue
                                (BBDeviceType.Thermostat.getValue() + "_" + ModeSettings.Economy.getValue(), this);
                        // Switch i pairs with comfort and economy target i; with two zones and
                        // only the second checked, alTemps gets comfortTargets.get(1) and
                        // economyTargets.get(1).
                        for (int i = 0; i < alSwitchHeatIncluded.size(); i++) {
                            if (alSwitchHeatIncluded.get(i).isChecked()) {
                                alTemps.add(comfortTargets.get(i));
                                alTemps.add(economyTargets.get(i));

                            }
                        }
                        // Add the hot water targets if hot water is included
                        if (switchHotWaterIncluded.isChecked()) {
                            ArrayList<ModeTarget> hotWaterList = (ArrayList<ModeTarget>) ActionContext.getValue
                                    (BBDeviceType.HotWater.getValue() +
                                            "_" + ModeSettings.None.getValue(), this);
                            // Every stored hot water target is appended as a whole.
                            alTemps.addAll(hotWaterList);
                        }

                        // A mode must carry at least one target and a colour before any request is
                        // sent.
                        if (alTemps.size() == 0) {
                            showInfoAlert(R.string.no_target_for_mode_creation, null);
                            return false;
                        } else if (modeColor == null) {
                            showInfoAlert(R.string.mode_color_not_specified, null);
                            return false;
                        }
                        // The controller reads its targets from this list, so it is set before
                        // either request.
                        ModeController.getInstance(this, getCallback()).alTargets = alTemps;

                        // modeId -1 means the mode is new and is added directly; an existing mode
                        // first needs confirmation.
                        if (modeId == -1) {
                            // Cancelling the progress dialog stops observing so a late reply is
                            // ignored, and tells the user the gateway did not respond.
                            showProgress(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    deleteObserver();
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
                                        }
                                    });
                                }
                            });
                            // The observer is added before the request is sent so its reply
                            // reaches update().
                            addObserver();
                            // The trimmed name is sent as both label and description; a new mode
                            // is UserDefined and starts InActive.
                            ModeController.getInstance(this, getCallback()).addModeRequest(etModeName.getText()
                                    .toString
                                    ().trim(), etModeName.getText().toString().trim(), ModeType.UserDefined,
                                    ModeState.InActive, modeColor, duration, false);
                        } else {
                            showAlert(R.string.edit_mode, R.string.update_mode_msg, R.string.action_ok, R.string
                                    .action_cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showProgress(new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            deleteObserver();
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
                                                }
                                            });
                                        }
                                    });
                                    addObserver();
                                    // Edits keep the stored description, are sent as Active, and
                                    // ids up to 3 are typed SystemDefined.
                                    ModeController.getInstance(CreateMode.this, getCallback()).updateModeRequest
                                            (modeId, etModeName.getText()
                                                    .toString().trim(), modeDesc, modeId > 3 ? ModeType.UserDefined :
                                                    ModeType.SystemDefined, ModeState.Active, modeColor, duration, false);
                                }
                            }, null, 0, true);
                        }
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the heating modetarget heading
     */
    private void setHeatingTextHeading() {
        for (TextView tv : alHeatingHeading) {
            tv.setText(getString(R.string.heat_settings));
        }
    }

    /**
     * Shows the selected duration in hours and minutes
     */
    private void setDuration() {
        // Integer division gives hours and the remainder minutes: 90 shows 1 Hour 30 Min, while
        // 120 shows 2 Hour with no minute part.
        tvAverageDuration.setText(duration / 60 + " Hour " + (duration % 60 == 0 ? "" : duration % 60 + " Min"));
    }

    /**
     * sets the view mode of the custom mode
     */
    private void setViewMode() {
        // In edit mode every section is shown with its editing controls; otherwise the colour
        // picker is hidden and hot water shows only when included.
        if (isEditMode) {
            // Only modes above id 3 get an editable name and, when permitted, the delete view; a
            // new mode with id -1 skips this block, and its name field was never disabled.
            if (modeId > 3) {
                etModeName.setEnabled(true);

                if (isHolidayActive || !userHasAccessLevelAll || isRestricted) {
                    viewDelete.setVisibility(View.GONE);
                } else {
                    viewDelete.setVisibility(View.VISIBLE);
                }
            }

            findViewById(R.id.ll_heating_main).setVisibility(View.VISIBLE);

            if (!switchHotWaterIncluded.isChecked()) {
                hotWaterState.setVisibility(View.GONE);
            } else {
                hotWaterState.setVisibility(View.VISIBLE);
            }
            // Each row's include layout is revealed, and its state row follows its switch.
            for (int i = 0; i < alSwitchHeatIncluded.size(); i++) {
                alHeatIncluded.get(i).setVisibility(View.VISIBLE);
                if (!alSwitchHeatIncluded.get(i).isChecked()) {
                    alHeatingStateView.get(i).setVisibility(View.GONE);
                } else {
                    alHeatingStateView.get(i).setVisibility(View.VISIBLE);
                }
            }
            setModeColor();
            modeColors.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the colour icon's space while the swatches are
            // shown.
            ivModeColor.setVisibility(View.INVISIBLE);

            if (isHotWaterAvailable) {
                findViewById(R.id.ll_hotwater_main).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_hotwater_inclued).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_hotwater_main).setVisibility(View.GONE);
            }

        } else {
            setModeColor();
            modeColors.setVisibility(View.GONE);
            // In view mode hot water appears, with its include row hidden, only when the mode
            // includes hot water; otherwise the whole hot water section is hidden.
            if (isHotWaterAvailable) {
                findViewById(R.id.ll_hotwater_main).setVisibility(View.VISIBLE);
                if (switchHotWaterIncluded.isChecked()) {
                    findViewById(R.id.ll_hotwater_inclued).setVisibility(View.GONE);
                } else
                    findViewById(R.id.ll_hotwater_main).setVisibility(View.GONE);
            } else
                findViewById(R.id.ll_hotwater_main).setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {

        // Delete asks for confirmation, then follows the same observe, progress and request order
        // as saving.
        if (v.getId() == R.id.mode_delete) {

            showAlert(R.string.delete_mode, R.string.delete_mode_msg, R.string.action_delete_mode, R.string
                    .action_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgress(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            deleteObserver();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
                                }
                            });
                        }
                    });
                    addObserver();
                    // The reply arrives in update(), which on success finishes the screen.
                    ModeController.getInstance(CreateMode.this, getCallback()).deleteMode(modeId, false);
                }
            }, null, 0, true);
        } else if (v.getId() == R.id.ll_heating) {

            // Row taps open the heating editor only in edit mode; onRestart rereads the shown
            // values when the user comes back.
            if (isEditMode) {
                startActivity(new Intent(this, HeatingActivity.class).putExtra("mode_id", modeId));
            }
        } else if (v.getId() == R.id.ll_hotwater) {

            if (isEditMode)
                startActivity(new Intent(this, HotWaterActivity.class).putExtra("mode_id", modeId));
        } else if (v.getId() == R.id.iv_red) {
            // Each swatch stores its colour value and refreshes the ring and icon through
            // setModeColor.
            modeColor = BBColors.Red.getColorValue();
            setModeColor();
        } else if (v.getId() == R.id.iv_orange) {
            modeColor = BBColors.Orange.getColorValue();
            setModeColor();
        } else if (v.getId() == R.id.iv_green) {
            modeColor = BBColors.Green.getColorValue();
            setModeColor();
        } else if (v.getId() == R.id.iv_oceangreen) {
            modeColor = BBColors.OceanGreen.getColorValue();
            setModeColor();
        } else if (v.getId() == R.id.iv_mustard) {
            modeColor = BBColors.Mustard.getColorValue();
            setModeColor();
        } else if (v.getId() == R.id.iv_steelblue) {
            modeColor = BBColors.SteelBlue.getColorValue();
            setModeColor();
        } else if (v.getId() == R.id.iv_skyblue) {
            modeColor = BBColors.SkyBlue.getColorValue();
            setModeColor();
        } else if (v.getId() == R.id.iv_purple) {
            modeColor = BBColors.Purple.getColorValue();
            setModeColor();
        } else if (v.getId() == R.id.cv_average_duration) {

            if (isEditMode) {
                // The picker's choice is used as whole hours, so a choice of 3 sets duration to
                // 180 and drops any minutes; the current hour count is passed in as the starting
                // value.
                showTimeSelectionDialog(R.string.select_hour, 1, 24, duration / 60, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        duration = which * 60;
                        setDuration();
                    }
                });
            }
        }
    }

    /**
     * Shows the comfort and economy target temperatures of each heating zone
     */
    private void updateHeatingTempValue() {
        // Reads the lists under the same keys saving uses; the loop runs over the comfort list, so
        // alHeatingText needs at least as many rows, and nothing is written when either list is
        // empty.
        ArrayList<ModeTarget> comfortTargets = (ArrayList<ModeTarget>) ActionContext.getValue(
                BBDeviceType.Thermostat.getValue() + "_" + ModeSettings.Comfort.getValue(),
                this);
        ArrayList<ModeTarget> economyTargets = (ArrayList<ModeTarget>) ActionContext.getValue
                (BBDeviceType.Thermostat.getValue() + "_" + ModeSettings.Economy.getValue(), this);
        if (comfortTargets.size() != 0 && economyTargets.size() != 0) {
            for (int i = 0; i < comfortTargets.size(); i++) {

                // The second characteristic is divided by 1000 for display: a stored 21500 shows
                // as 21.5.
                comfortTargetTemp = ((BBCharacteristics) comfortTargets
                        .get(i).objectBBCharacteristic[1]).characteristicValue / 1000f;
                economyTargetTemp = ((BBCharacteristics) economyTargets
                        .get(i).objectBBCharacteristic[1]).characteristicValue / 1000f;

                // Each row shows comfort then economy, each followed by the unit symbol and
                // separated by a slash.
                alHeatingText.get(i).setText(comfortTargetTemp + Constants.HEATING_UNIT_FROM_GW.getSymbol() + "/" +
                        economyTargetTemp
                        + Constants.HEATING_UNIT_FROM_GW.getSymbol());


            }
        }

    }

    /**
     * Shows the on/off state of the hot water target
     */
    private void updateHotWaterStatus() {
        ArrayList<ModeTarget> hotWaterList = (ArrayList<ModeTarget>) ActionContext.getValue
                (BBDeviceType
                        .HotWater.getValue() + "_" + ModeSettings.None.getValue(), this);
        // Only the first hot water target is shown; its second characteristic is compared with the
        // On state value and any other value reads as Off.
        if (hotWaterList.size() != 0) {
            int characteristicValue = ((BBCharacteristics) hotWaterList
                    .get(0).objectBBCharacteristic[1]).characteristicValue;
            tvHotWaterStatus.setText((characteristicValue == DeviceState.On.getValue() ?
                    DeviceState.On : DeviceState.Off).toString(this));

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity comes back to the front, such as after the heating or hot water
        // screen opened from a row, so the shown targets are reread from ActionContext.
        updateHeatingTempValue();
        updateHotWaterStatus();
    }

    /**
     * Receives replies to add, update and delete requests from either view model; the first
     * handled notification removes this activity from both, so one request is handled once.
     */
    @Override
    public void update(Observable observable, Object data) {
        // Only the dashboard's mode events answer a mode request.
        if (observable instanceof DashboardViewModel && !(DashboardController.onAddModeSubscriptionKey.equals(data)
                || DashboardController.onUpdateModeSubscriptionKey.equals(data)
                || DashboardController.onRemoveModeSubscriptionKey.equals(data))) {
            return;
        }
        // Removing the observer from both view models first means a later notification for the
        // same request is not handled again.
        deleteObserver();
        CallStatus status;
        if (observable instanceof ModeViewModel) {
            status = ((ModeViewModel) observable).status;
        } else {
            status = ((DashboardViewModel) observable).status;
        }

        switch (status) {
            case Success:
                hideProgress();
                // A new mode opened from elsewhere only reports RESULT_OK; an existing one returns
                // to the event screen.
                if (!fromMoreSection) {
                    if (modeId == -1) {
                        setResult(RESULT_OK);
                    } else {

                        Intent intent = new Intent(CreateMode.this, CreateEventActivity.class);

                        // Return to the event screen, clearing the activities above it
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The delete extra is set after both update and delete replies on this
                        // path.
                        intent.putExtra("delete", true);
                        startActivity(intent);
                    }
                } else {
                    // Pass the mode id back to the calling screen
                    if (getIntent().getExtras() != null) {
                        Intent resultIntent = new Intent();

                        // The original mode_id extra is passed back; for a new mode there are no
                        // extras and only RESULT_OK is set.
                        resultIntent.putExtra("mode_id", getIntent().getExtras().getInt("mode_id"));
                        setResult(RESULT_OK, resultIntent);
                    } else {
                        setResult(RESULT_OK);

                    }
                }
                finish();
                break;
            case Error:
                // The error branch shows its dialogs on the UI thread; data carries the message
                // text.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideProgress();
                        String message = data.toString();
                        // These two error messages lead to the sync dialog instead of a plain
                        // alert.
                        if (message.equals(getString(R.string.ERROR_13_8)) || message.equals(getString(R.string.ERROR_17_8))) {
                            showSyncDialog();
                        } else {
                            showInfoAlert(message, null);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     *  Sets the mode default values
     */
    private void prepareModeDefault() {
        // Extracting the device IDs of all the heating modetargets selected for the particular mode
        List<ModeTarget> list = ModeTarget.getTargetList(modeId, ServiceHeaderDTO.ServiceType.Thermostat);
        // Ids of thermostats already targeted by this mode decide which switches start checked.
        ArrayList<Integer> alModeTargets = new ArrayList<Integer>();
        for (ModeTarget mt : list) {
            alModeTargets.add(mt.bbDeviceId);
        }

        // Extracting all the thermostat devices
        ArrayList<BBDevice> bbDevices = (ArrayList<BBDevice>) BBDevice.getBBDeviceListByType(Integer
                .toString(ServiceHeaderDTO.ServiceType.Thermostat.getValue()));
        // showing the heating switches
        for (final BBDevice bbDevice : bbDevices) {
            // Each thermostat gets its own row with an include switch; the state row inside it is
            // shown only while the switch is on.
            final View v = LayoutInflater.from(this).inflate(R.layout.mode_heating_row, null);
            final Switch switch1 = (Switch) v.findViewById(R.id.switch_heat_included);
            final TextView tvHeatingStatus = (TextView) v.findViewById(R.id.tv_heating_status);
            final TextView tvHeatingArea = (TextView) v.findViewById(R.id.tv_heating_area);
            final TextView tvHeatingHeading = (TextView) v.findViewById(R.id.tv_heating_heading);
            final View heatIncluded = v.findViewById(R.id.ll_heating);
            final View heatIncludedLayout = v.findViewById(R.id.ll_heat_included);

            // Enable the relevant switch to the related heating modetargets available in the mode
            switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        heatIncluded.setVisibility(View.VISIBLE);
                    } else {
                        heatIncluded.setVisibility(View.GONE);
                    }

                }
            });
            if (alModeTargets.size() > 0) {
                if (alModeTargets.contains(bbDevice.deviceId)) {
                    switch1.setChecked(true);
                    heatIncluded.setVisibility(View.VISIBLE);
                } else {
                    heatIncluded.setVisibility(View.GONE);
                }
            } else {
                heatIncluded.setVisibility(View.GONE);
            }

            // Area names are added only when there is more than one thermostat; the per-area
            // heading is written only in view mode, and setHeatingTextHeading replaces it on
            // entering edit mode.
            if (bbDevices.size() > 1) {
                String areaName = BBDevice.getAreaNameById(bbDevice.deviceId);
                tvHeatingArea.setText(areaName + " " + getString(R.string.heating_tab));
                if (!isEditMode) {
                    tvHeatingHeading.setText(areaName + " " + getString(R.string.heat_settings));
                }
            }
            // The state row opens the heating editor through onClick.
            heatIncluded.setOnClickListener(this);
            // All five lists grow together so one index addresses the same row.
            alHeatIncluded.add(heatIncludedLayout);
            alHeatingHeading.add(tvHeatingHeading);
            alSwitchHeatIncluded.add(switch1);
            alHeatingStateView.add(heatIncluded);
            alHeatingText.add(tvHeatingStatus);

            heatingContainerView.addView(v);

        }

        // Built-in modes 1 to 3 keep their zone selection fixed.
        if (modeId <= 3 && modeId >= 1) {
            setHeatingState(false);
        }

        // The targets for this modeId are prepared before the two reads below, which take them
        // from ActionContext.
        ModeController.getInstance(this, getCallback()).prepareHeatingTargets(modeId);
        ModeController.getInstance(this, getCallback()).prepareHotWaterTargets(modeId);
        updateHeatingTempValue();
        updateHotWaterStatus();

        // Called last, once rows and isHotWaterAvailable are known, to apply edit or view
        // visibility.
        setViewMode();

    }

    /**
     * Enables or disables every heating include switch; it is only called with false, for modes 1
     * to 3.
     */
    private void setHeatingState(boolean enable) {
        for (Switch switch1 : alSwitchHeatIncluded) {
            switch1.setEnabled(enable);
        }
    }

    /**
     * Observe the changes in model and dashboard view model
     */
    private void addObserver() {
        // Observes both view models because a reply can come from either; update() removes both
        // registrations.
        ModeController.getInstance(this, getCallback()).getModeViewModel().addObserver(this);
        DashboardController.getInstance(this, getCallback()).getDashboardViewModel().addObserver(this);
    }

    /**
     * Delete the observable when stop observing
     */
    private void deleteObserver() {
        ModeController.getInstance(this, getCallback()).getModeViewModel().deleteObserver(this);
        DashboardController.getInstance(this, getCallback()).getDashboardViewModel().deleteObserver(this);
    }

    /**
     * Rejects a zero hour with an alert; otherwise sets duration from hours and minutes, so 1 hour
     * 30 minutes becomes 90.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            if (selectedHour == 0) {
                showInfoAlert(R.string.ERROR_AVG_DURATION_SHOULD_BE_GREATER_THAN_1HOUR, null);

            } else {
                duration = (selectedHour * 60) + selectedMinute;
                setDuration();
            }
        }
    };

}
