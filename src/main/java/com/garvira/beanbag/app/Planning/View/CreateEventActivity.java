/*
 * Lets the user create, edit or delete a scheduled event that puts a mode (and, for thermostat
 * modes, a setting) in force over a time range, either once on a chosen date or weekly on chosen
 * days. onCreate reads an optional schedule to edit and keeps a pre-edit snapshot, and
 * setDefaultBehaviour fills the form from it or from rounded current time. Child activities return
 * mode, setting and repeat choices through onActivityResult. The save and delete handlers
 * validate, then register this activity as observer on two view models before calling
 * ScheduleController. update() receives the result, may send one follow-up batch of contiguous
 * schedules, and then syncs and finishes or reports the error.
 */
package com.garvira.beanbag.app.Planning.View;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.ModeID;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.ScheduleRecurrenceType;
import com.garvira.beanbag.app.Core.Business.ScheduleType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.BeanbagMaster;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.Model.RecurrenceRange;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.Model.ScheduleTarget;
import com.garvira.beanbag.app.Core.Model.WeeklyOccurrence;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.CustomTimePickerDialog;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;
import com.garvira.beanbag.app.WelcomeJourney.Business.OverLappedState;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.ModeViewModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Form state lives in fields shared by the pickers, onActivityResult and the save handler:
 * startTime and endTime in minutes of the day, calender for the chosen date, days and scheduleType
 * for recurrence, modeId and settingId for the target. Every request sent to ScheduleController
 * follows the same order: showProgress with a cancel handler, then addObserver, then the
 * controller call. This lets update() or the cancel handler remove the observer again.
 */
public class CreateEventActivity extends BaseActivity implements View.OnClickListener, Observer {

    private static final String LOG_TAG = CreateEventActivity.class.getSimpleName();
    /**
     * -1 means no mode chosen yet; save and the repeat row both refuse to proceed while it stays
     * -1.
     */
    private int modeId = -1;
    /**
     * -1 until a mode is picked or loaded; 0 hides the setting row (see setSettingValue), and the
     * setting row click only opens the settings screen when this is not -1.
     */
    private int settingId = -1;
    /**
     * Minutes since midnight, 0..1439 from the pickers; 0 together with endTime 0 is read as an
     * all-day event.
     */
    private int startTime;
    /**
     * Minutes since midnight; both 0 and 1440 mean midnight at the end of the day, and the save
     * handler turns 0 into 1440 before computing the duration.
     */
    private int endTime;
    /**
     * GMT calendar used as a plain date holder: its fields are set from the gateway-adjusted day
     * start, from a one-time schedule's start date, or from the date picker, and its millis become
     * the one-time start date in seconds.
     */
    private Calendar calender;
    /**
     * Per-day flags for weekly recurrence, converted to and from an int by ScheduleController;
     * null only until set in setDefaultBehaviour or a repeat result.
     */
    private boolean[] days = null;
    /**
     * Reset on each save to whether the schedule is level 0; when true, the first successful
     * update() sends one extra batch of contiguous schedules before finishing, and is then cleared
     * so the second Success finishes.
     */
    private boolean isContinue = true;
    /**
     * Intent extras, also checked in onCreate for the "delete" flag and the "edited_schedule"
     * entry.
     */
    private Bundle bundle = null;
    /**
     * schedule is the object being edited or built and is mutated in place on save;
     * preEditSchedule is the snapshot taken in onCreate for change detection and overlap lookup;
     * editSchedule is a clone made on the first save attempt and handed to the controller as the
     * old version.
     */
    private Schedule schedule, preEditSchedule, editSchedule;
    /**
     * True if schedule is for edit else false
     */
    private boolean isEdited = false;
    private Switch switchDayEvent = null;
    /**
     * Pattern used for the start date text when a repeat result switches to one-time and no date
     * is set, and when a one-time schedule is loaded.
     */
    private SimpleDateFormat dateFormat = null;
    /**
     * Display text of the start date; setTimeValue always rewrites it from calender, and a weekly
     * repeat result sets it to null.
     */
    private String startDate;
    /**
     * Holds a ScheduleRecurrenceType value; setScheduleType and a repeat result are the only
     * writers, and it drives both the layout and how the start date is chosen on save.
     */
    private int scheduleType = ScheduleRecurrenceType.OneTime.getValue();
    /**
     * textviews
     */
    private TextView tvModeName, tvRepeatValue, tvStartTimeValue, tvSettingValue, tvEndTimeValue, tvStartDate,
            tvEndDate, tvStartTime, tvEndTime;
    /**
     * mode and settings layout
     */
    private View viewMode, viewSetting;
    private Menu menu;
    /**
     * Controller obtained while the activity object is constructed; update() uses this field for
     * the contiguous-schedule pass, while other paths call getInstance again.
     */
    private ScheduleController scheduleController = ScheduleController.getInstance(this, getCallback());
    private final String[] actions = {ModeID.Sleep.toString(), ModeID.Away.toString()};
    /**
     * used to check if delete or editing of the schedule is started or not
     */
    private boolean isProcessStarted = false;

    /**
     * Start of the current day in milliseconds after gateway time-zone adjustment; isValidEvents
     * compares one-time dates against it.
     */
    private long timeInMills;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A true "delete" extra closes the activity before any layout is set or state read.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("delete", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_event);
        // Kept in a field so the edit branch below and the null check share the same extras.
        this.bundle = getIntent().getExtras();
        setupActionBar();
        // Pattern example: a Monday in March renders as "Mon, 04 Mar 2024".
        dateFormat = new SimpleDateFormat("E, dd MMM yyyy");
        if (bundle != null) {
            // Absent from a create intent; in edit mode this object is filled back into the form
            // and later mutated by the save handler.
            schedule = (Schedule) bundle.get("edited_schedule");
            try {
                // The snapshot must keep the original recurrence objects: the save handler assigns
                // a new RecurrenceRange and, for weekly or low mode ids, a new WeeklyOccurrence to
                // schedule. The snapshot therefore still holds the old values when
                // isScheduleModified compares them.
                preEditSchedule = (Schedule) schedule.clone();
                preEditSchedule.weeklyOccurrence = schedule.weeklyOccurrence;
                preEditSchedule.recurrenceRange = schedule.recurrenceRange;
            } catch (CloneNotSupportedException e) {
                // On failure preEditSchedule stays null, so the save handler skips the unchanged
                // check and sends the request anyway.
                e.printStackTrace();
            }
        }
        // Runs after schedule is read, because it chooses between edit and create defaults based
        // on it.
        setDefaultBehaviour();
    }

    /**
     * Binds the views, applies fonts and listeners, sets the day baseline, then fills the form
     * either from the schedule being edited or from the current gateway time. Mode and setting
     * click listeners are attached last, so the early return for a schedule without a mode leaves
     * those rows inactive.
     */
    private void setDefaultBehaviour() {
        viewMode = findViewById(R.id.rl_add_event_mode);
        viewSetting = findViewById(R.id.rl_add_event_setting);
        tvModeName = (TextView) findViewById(R.id.tv_mode_value);
        tvRepeatValue = (TextView) findViewById(R.id.tv_repeat_value);
        tvSettingValue = (TextView) findViewById(R.id.tv_settings_value);
        tvStartTimeValue = (TextView) findViewById(R.id.tv_start_time_value);
        tvEndTimeValue = (TextView) findViewById(R.id.tv_end_time_value);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);

        // Date and label typefaces come from the application's shared font objects; these calls
        // only style text and carry no state.
        tvStartDate.setTypeface(getBBApplication().getRobotoRegular());
        tvEndDate.setTypeface(getBBApplication().getRobotoRegular());

        TextView tvModeLabel = (TextView) findViewById(R.id.tv_mode_label);
        tvModeLabel.setTypeface(getBBApplication().getRobotoRegular());
        TextView tvSettingsLabel = (TextView) findViewById(R.id.tv_settings_label);
        tvSettingsLabel.setTypeface(getBBApplication().getRobotoRegular());
        TextView tvAllDay = (TextView) findViewById(R.id.tv_all_day);
        tvAllDay.setTypeface(getBBApplication().getRobotoRegular());
        TextView tvStartTime = (TextView) findViewById(R.id.tv_start_time);
        tvStartTime.setTypeface(getBBApplication().getRobotoRegular());
        TextView tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvEndTime.setTypeface(getBBApplication().getRobotoRegular());
        TextView tvRepeat = (TextView) findViewById(R.id.tv_repeat_text);
        tvRepeat.setTypeface(getBBApplication().getRobotoRegular());
        TextView tvDelete = (TextView) findViewById(R.id.tv_delete_event);
        tvDelete.setTypeface(getBBApplication().getRobotoMedium());

        tvModeName.setTypeface(getBBApplication().getRobotoRegular());
        tvRepeatValue.setTypeface(getBBApplication().getRobotoRegular());
        tvSettingValue.setTypeface(getBBApplication().getRobotoRegular());
        tvStartTimeValue.setTypeface(getBBApplication().getRobotoRegular());
        tvEndTimeValue.setTypeface(getBBApplication().getRobotoRegular());
        // The all-day switch; its listener below also runs when code calls setChecked with a
        // changed value, such as from the time pickers.
        switchDayEvent = (Switch) findViewById(R.id.switch_day_event);
        findViewById(R.id.rl_add_event_end_date).setOnClickListener(this);
        findViewById(R.id.rl_repeat).setOnClickListener(this);
        findViewById(R.id.schedule_delete).setOnClickListener(this);
        tvStartTimeValue.setOnClickListener(this);
        tvStartDate.setOnClickListener(this);
        setTitle(getString(R.string.add_event));
        // Checking all-day zeroes both times and hides the date rows only for weekly events, since
        // one-time all-day events still need a date; unchecking always shows the rows and leaves
        // times at 0 until the user picks new ones.
        switchDayEvent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startTime = 0;
                    endTime = 0;
                    setTimeValue();
                    if (scheduleType == ScheduleRecurrenceType.Weekly.getValue()) {
                        findViewById(R.id.rl_add_event_start_date).setVisibility(View.GONE);
                        findViewById(R.id.rl_add_event_end_date).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.rl_add_event_start_date).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_add_event_end_date).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.rl_add_event_start_date).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_add_event_end_date).setVisibility(View.VISIBLE);
                }
            }
        });

        // Example: if the adjusted time is 90,000,000 ms, the modulo below removes 3,600,000 ms
        // and leaves 86,400,000, the start of that day in GMT, which is the date the pickers and
        // labels show.
        calender = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The boolean argument is passed through to StringUtility, which turns device time into
        // gateway-local time so the truncation below lands on the gateway's day.
        timeInMills = StringUtility.adjustTimeForGatewayTimeZone(calender.getTimeInMillis(), true);
        // truncate to the start of the day
        timeInMills = timeInMills - (timeInMills % 86400000L);
        // The calendar now reads midnight of the gateway's current day, the default one-time date
        // and the lower bound used by isValidEvents.
        calender.setTimeInMillis(timeInMills);

        if (schedule != null) {
            // Edit branch: loads times first so the labels exist even if the mode is missing and
            // the method returns early to show the sync dialog.
            trackPageName("Event edit view");
            isEdited = true;
            setTitle(R.string.filler_event);
            findViewById(R.id.schedule_delete).setVisibility(View.VISIBLE);
            // Start and end come from the schedule's own methods; the modulo maps an end of 1440
            // (midnight) to 0, so a 0..1440 all-day schedule loads as 0 and 0 and checks the
            // switch below.
            startTime = (int) schedule.getStartTimeInMinForDate();
            endTime = (int) schedule.getEndTimeInMinForDate() % 1440;
            setTimeValue();
            // A schedule whose mode cannot be resolved cannot be shown or saved here, so the user
            // is sent to resync and the rest of setup, including the mode and setting listeners,
            // is skipped.
            if (schedule.getMode() == null) {
                showSyncDialog();
                return;
            }
            modeId = schedule.getMode().modeId;
            settingId = schedule.getModeSetting().getValue();
            // A weekly occurrence means weekly recurrence: its day bitmask becomes the days array.
            // Otherwise the one-time start date, stored in seconds, is multiplied by 1000 and
            // loaded into calender.
            if (schedule.weeklyOccurrence != null) {
                days = ScheduleController.getInstance(this, getCallback()).getScheduleOccurrenceValueInBoolean
                        (schedule.weeklyOccurrence.dayOfWeek);
                setScheduleType(ScheduleRecurrenceType.Weekly);
            } else {
                calender = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                calender.setTimeInMillis(schedule.recurrenceRange.startDate * 1000L);
                startDate = dateFormat.format(calender.getTime());
                // Called again after calender moves to the schedule's date so the start and end
                // date labels show that date instead of today.
                setTimeValue();
                setScheduleType(ScheduleRecurrenceType.OneTime);
            }

            // Zero start and zero end is the all-day form; the date rows are hidden before the
            // switch is checked, and the switch listener then re-applies visibility by recurrence
            // type.
            if (startTime == 0 && endTime == 0) {
                findViewById(R.id.rl_add_event_start_date).setVisibility(View.GONE);
                findViewById(R.id.rl_add_event_end_date).setVisibility(View.GONE);
                switchDayEvent.setChecked(true);
            }
            tvModeName.setText(schedule.getScheduleName());
        } else {
            trackPageName("Event create view");
            // Create branch: days starts from the value 127 as converted by the controller, so a
            // later switch to weekly has a default day set.
            days = scheduleController.getScheduleOccurrenceValueInBoolean(127);
            Calendar currentTime = Calendar.getInstance(BBApplication.currentGatewayTimeZone());
            int hours = currentTime.get(Calendar.HOUR_OF_DAY);
            int min = currentTime.get(Calendar.MINUTE);
            // Rounds minutes up to the next multiple of 5; for 14:42, 42 % 5 is 2, so min becomes
            // 45 and startTime is 14*60+45 = 885, with endTime 945.
            min = min % 5 == 0 ? min : min + (5 - min % 5);
            startTime = (hours * 60) + (min);
            // One hour later, wrapped by the day; at 23:30 startTime is 1410 and (1410+60) % 1440
            // is 30, which is less than the start, so the end is clamped to 1440 (midnight)
            // instead of crossing into the next day.
            endTime = (startTime + 60) % 1440;
            if (startTime > endTime) {
                endTime = 1440;
            }
            setTimeValue();
            setScheduleType(ScheduleRecurrenceType.OneTime);
        }

        // Only an edited schedule has a mode at this point; a new event gets its setting row once
        // a mode is chosen.
        if (modeId != -1) {
            setSettingValue();
        }

        viewMode.setOnClickListener(this);
        viewSetting.setOnClickListener(this);
    }

    /**
     * settingId above 0 shows the row with the ModeSettings name for that value; 0 or -1 hides it,
     * which happens when the chosen mode has no thermostat target.
     */
    private void setSettingValue() {
        if (settingId > 0) {
            viewSetting.setVisibility(View.VISIBLE);
            tvSettingValue.setText(ModeSettings.getTypeFromValue(settingId).name());
        } else {
            viewSetting.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id: date picker, mode list, settings list, start or end
        // time pickers, repeat screen, or delete.
        if (v.getId() == R.id.tv_start_date) {
            // The picker opens on calender's current date; the chosen date replaces it at midnight
            // so the millis used on save and in isValidEvents fall on a day boundary.
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calender.set(Calendar.YEAR, year);
                    calender.set(Calendar.MONTH, monthOfYear);
                    calender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calender.set(Calendar.HOUR_OF_DAY, 0);
                    calender.set(Calendar.MINUTE, 0);
                    calender.set(Calendar.SECOND, 0);
                    calender.set(Calendar.MILLISECOND, 0);
                    startDate = StringUtility.getDateToString(calender, getApplicationContext());
                    tvStartDate.setText(startDate);
                    // An end time of 0 means midnight, which belongs to the following day, so the
                    // end label shows the chosen date plus one.
                    if (endTime == 0) {
                        Calendar tempCal = (Calendar) calender.clone();
                        tempCal.add(Calendar.DATE, 1);
                        tvEndDate.setText(StringUtility.getDateToString(tempCal, getApplicationContext()));
                    } else {
                        tvEndDate.setText(startDate);
                    }
                }
            }, calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH)).show();
        } else if (v.getId() == R.id.rl_add_event_mode) {
            // The request code is the Mode service type value, which onActivityResult matches to
            // read "mode_id" back.
            Intent i = new Intent(this, ModeListing.class);
            i.putExtra("modeId", modeId);
            i.putExtra("is_edited", isEdited);
            startActivityForResult(i, ServiceHeaderDTO.ServiceType.Mode.getValue());
        } else if (v.getId() == R.id.rl_add_event_setting) {
            Intent i = new Intent(this, ModeSettingsActivity.class);
            i.putExtra("setting_id", settingId);
            i.putExtra("mode_id", modeId);
            // Setting selection needs a loaded or chosen mode; the request code reuses the Comfort
            // value, which onActivityResult matches.
            if (settingId != -1) {
                startActivityForResult(i, ModeSettings.Comfort.getValue());
            }
        } else if (v.getId() == R.id.tv_start_time_value) {
            // Opens at the current start time split into hours and minutes, such as 885 into 14
            // and 45, in the device's 12 or 24 hour format.
            CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(CreateEventActivity.this,
                    new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // The all-day switch is re-derived from both times, so picking 00:00
                            // while the end is 00:00 checks it again.
                            startTime = (hourOfDay * 60) + (minute);
                            switchDayEvent.setChecked(startTime == 0 && endTime == 0);
                            setTimeValue();
                        }
                    }, startTime / 60, startTime % 60, DateFormat.is24HourFormat(this),
                    5);
            timePickerDialog.setTitle("");
            timePickerDialog.show();
        } else if (v.getId() == R.id.rl_add_event_end_date) {
            if (!switchDayEvent.isChecked()) {
                CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(CreateEventActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {

                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                endTime = (hourOfDay * 60) + (minute);
                                switchDayEvent.setChecked(startTime == 0 && endTime == 0);
                                setTimeValue();
                            }
                        }, endTime / 60, endTime % 60, DateFormat.is24HourFormat(this),
                        5);
                timePickerDialog.setTitle("");
                timePickerDialog.show();
            }
        } else if (v.getId() == R.id.rl_repeat) {
            // The repeat screen is given the mode id, so a mode must be chosen first.
            if (modeId < 0) {
                showInfoAlert(getString(R.string.select_mode), null);
                return;
            }
            Intent intent = new Intent(this, ScheduleOccurrenceSelectionActivity.class);
            intent.putExtra("mode_id", modeId);
            // The current day flags and recurrence type are passed so the repeat screen opens on
            // the present choice; the request code is the WeekDay ordinal matched in
            // onActivityResult.
            if (days != null) {
                intent.putExtra("occurrence_value", days);
            }
            intent.putExtra("occurrence_type", scheduleType);
            startActivityForResult(intent, ScheduleType.WeekDay.ordinal());
        } else if (v.getId() == R.id.schedule_delete) {
            // Delete is refused while a holiday schedule is active, while gas safety restricts
            // changes, or without a gateway connection; these are the same three checks the save
            // handler runs.
            if (DashboardController.getInstance(this, getCallback()).checkHolidayScheduleInActiveSchedules()) {
                showInfoAlert(R.string.holiday_mode_active_msg, null);
                return;
            } else if (GasSafetyController.getInstance(this, getCallback()).isGasSafetyRestricted()) {
                showInfoAlert(R.string.gas_safety_error, null);
                return;
            } else if (!BBApplication.dataProvider.canCommunicateWithGateway()) {
                showInfoAlert(R.string.ERROR_GW_NO_CONNECTION, null);
                return;
            }

            // Level 0 schedules are the ones saved with a mode id of 3 or less; deleting one goes
            // through deleteBaselineEvent with a mode id to use in its place, while higher levels
            // are removed by id.
            if (schedule.level == 0) {
                // Deleting a Relax event asks which mode takes its place: the positive button
                // sends Away and the negative button sends Sleep to deleteBaselineEvent.
                if (modeId == ModeID.Relax.getValue()) {
                    showAlert(R.string.delete_event, R.string.delete_event_and_replace,
                            R.string.away, R.string.sleep, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // If the progress dialog is cancelled, observation stops and a
                                    // no-response message is shown on the UI thread; a late result
                                    // then no longer reaches update().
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
                                    // Registered before the request so a fast result notification
                                    // is not missed.
                                    addObserver();
                                    ScheduleController.getInstance(CreateEventActivity.this,
                                            getCallback()).deleteBaselineEvent(schedule, ModeID.Away.getValue());
                                }
                            }, new DialogInterface.OnClickListener() {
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
                                    ScheduleController.getInstance(CreateEventActivity.this,
                                            getCallback()).deleteBaselineEvent(schedule, ModeID.Sleep.getValue());
                                }
                            }, android.R.drawable.ic_dialog_info, true);
                } else {
                    // Other level 0 events only confirm; a mode id of 3 or less is replaced by
                    // Relax, and anything else is removed by passing its id as the third list to
                    // updateSchedule.
                    showAlert(R.string.delete_event, R.string.delete_filler_event_msg,
                            R.string.action_yes, R.string.action_no, new DialogInterface.OnClickListener() {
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
                                    if (modeId <= 3) {
                                        ScheduleController.getInstance(CreateEventActivity.this,
                                                getCallback()).deleteBaselineEvent(schedule, ModeID.Relax.getValue());
                                    } else {
                                        // The three lists given to updateSchedule hold schedules
                                        // to add, schedules to update and ids to delete, in that
                                        // order, as the create, edit and delete calls here use
                                        // them.
                                        ArrayList<Integer> schId = new ArrayList<>();
                                        schId.add(schedule.scheduleId);
                                        ScheduleController.getInstance(CreateEventActivity.this,
                                                getCallback())
                                                .updateSchedule(new ArrayList<Schedule>(),
                                                        new ArrayList<Schedule>(), schId, false);
                                    }
                                }
                            }, null, 0, true);
                }
            } else {
                // Non-baseline events are removed by id after a yes/no confirmation.
                showAlert(R.string.delete_event, R.string.delete_event_msg,
                        R.string.action_yes, R.string.action_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Set only on this path, and cleared on error in update() or on
                                // cancel; while true, back presses are ignored.
                                isProcessStarted = true;
                                showProgress(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        isProcessStarted = false;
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
                                ArrayList<Integer> schId = new ArrayList<>();
                                schId.add(schedule.scheduleId);
                                ScheduleController.getInstance(CreateEventActivity.this, getCallback())
                                        .updateSchedule(new ArrayList<Schedule>(), new ArrayList<Schedule>(), schId,
                                                false);
                            }
                        }, null, 0, true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu reference is kept in a field; the save item's title is adjusted in
        // onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.menu_event, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Create mode labels the save action as "add"; edit mode keeps the title from the menu
        // resource.
        if (!isEdited)
            menu.findItem(R.id.action_save).setTitle(getString(R.string.add));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save action returns false on every validation stop and true once a request is sent
        // or the edit turns out to be unchanged; home simply finishes.
        switch (item.getItemId()) {
            case R.id.action_save:
                if (DashboardController.getInstance(this, getCallback()).checkHolidayScheduleInActiveSchedules()) {
                    showInfoAlert(R.string.holiday_mode_active_msg, null);
                    return false;
                } else if (GasSafetyController.getInstance(this, getCallback()).isGasSafetyRestricted()) {
                    showInfoAlert(R.string.gas_safety_error, null);
                    return false;
                } else if (!BBApplication.dataProvider.canCommunicateWithGateway()) {
                    showInfoAlert(R.string.ERROR_GW_NO_CONNECTION, null);
                    return false;
                }

                // All-day is saved as the span 0 to 1440, which gives a duration of 1440 minutes.
                if (switchDayEvent.isChecked()) {
                    startTime = 0;
                    endTime = 1440;
                    setTimeValue();
                }
                // validation
                if (modeId == -1) {
                    showInfoAlert(R.string.ERROR_MODE_REQUIRED, null);
                    return false;
                } else if (tvRepeatValue.getText().toString().equals(getString(R.string.week_days_selected))) {
                    showInfoAlert(R.string.ERROR_WEEK_DAYS_REQUIRED, null);
                    return false;
                } else if (scheduleType == ScheduleRecurrenceType.OneTime.getValue() &&
                        !isValidEvents(calender)) {
                    showInfoAlert(R.string.ERROR_PAST_TIME_EVENT_NOT_ALLOWED, null);
                    return false;
                } else if (endTime != 0 && endTime <= startTime) {
                    showInfoAlert(R.string.SCHEDULE_MIDNIGHT_ONLY, null);
                    return false;
                }

                long date = 0;
                // New schedules with a mode id of 3 or less take the start date of the first
                // baseline schedule; higher modes use the chosen date converted from milliseconds
                // to seconds.
                if (schedule == null) {
                    schedule = new Schedule();
                    if (modeId <= 3) {
                        date = ((Schedule) Schedule.getBaseLineSchedule().get(0)).recurrenceRange.startDate;
                    } else {
                        date = calender.getTimeInMillis() / 1000;
                    }
                } else {
                    // Cloned only on the first attempt, before the fields below change schedule in
                    // place; a save that fails later validation and is retried still compares
                    // against the unmodified copy.
                    if (editSchedule == null) {
                        try {
                            editSchedule = (Schedule) schedule.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                    }
                    // One-time edits take the date from calender; weekly edits keep the original
                    // start date.
                    if (scheduleType == ScheduleRecurrenceType.OneTime.getValue()) {
                        date = calender.getTimeInMillis() / 1000;
                    } else {
                        date = editSchedule.recurrenceRange.startDate;
                    }
                }
                schedule.setStartTimeInMin(startTime);
                // From here on endTime is at least startTime + 1 or exactly 1440, so the duration
                // is positive; for 22:30 to midnight, 1440 - 1350 gives 90.
                if (endTime == 0) {
                    endTime = 1440;
                }
                schedule.duration = endTime - startTime;
                // 1350 minutes split into hour 22 and minute 30.
                schedule.hour = startTime / 60;
                schedule.min = startTime % 60;
                if (schedule.min == 60) {
                    schedule.hour = ++schedule.hour;
                    schedule.min = schedule.min % 60;
                }
                schedule.isDeleted = false;
                // Mode ids above 3 become level 1 schedules, all others level 0; isContinue is set
                // to true only for level 0, so update() runs the contiguous pass only for those.
                schedule.level = modeId > 3 ? 1 : 0;
                isContinue = schedule.level == 0;

                // A fresh RecurrenceRange with occurrence 0 replaces the old one on every save;
                // the previous range survives only in preEditSchedule and editSchedule.
                RecurrenceRange rec = new RecurrenceRange();
                rec.occurrence = 0;
                schedule.recurrenceRange = rec;
                schedule.recurrenceType = scheduleType;
                // Low mode ids always get a weekly occurrence, even for one-time type, as do
                // weekly events of any mode; the days array is packed into an int, and 0 means no
                // day was selected, so saving stops.
                if (modeId <= 3 || scheduleType == ScheduleRecurrenceType.Weekly.getValue()) {
                    int val = ScheduleController.getInstance(this, getCallback()).getScheduleOccurrenceValue(days);
                    if (val == 0) {
                        showInfoAlert(R.string.ERROR_OCCURRENCE_REQUIRED, null);
                        return false;
                    }
                    rec.startDate = date;
                    WeeklyOccurrence occurrence = new WeeklyOccurrence();
                    occurrence.everyNWeek = 1;
                    occurrence.dayOfWeek = val;
                    schedule.weeklyOccurrence = occurrence;
                } else {
                    rec.startDate = date;
                }
                // Targets are rebuilt from the mode and setting, so doesScheduleHaveSameTargets
                // compares a newly built list against the snapshot's stored list.
                schedule.listTarget = ScheduleController.getInstance(this, getCallback())
                        .getScheduleTarget(modeId, settingId);
                Mode mode = Mode.getMode(modeId);
                if (mode != null) {
                    schedule.scheduleName = mode.modeLabel;
                }

                // An edit that changes nothing closes the screen without any request.
                if (schedule != null && preEditSchedule != null) {
                    if (!isScheduleModified(schedule, preEditSchedule)) {
                        finish();
                        return false;
                    }
                }

                // call server to create new Schedule
                if (modeId <= 3) {
                    // Baseline edits go through editExistingSchedule with a filler mode that the
                    // controller applies to time the edit frees; new baseline events go through
                    // createNewScheduleList.
                    if (isEdited) {
                        if (modeId == ModeID.Relax.getValue()) {
                            // overlapDaysState keeps the old days that the new schedule dropped;
                            // with old days 31 and new days 7, the common part is 7 and 31 & ~7 is
                            // 24, so days were removed.
                            OverLappedState overLappedState = ScheduleController.getInstance(this, getCallback())
                                    .findOverLappedState(editSchedule, schedule);
                            int overlapDaysState = editSchedule.weeklyOccurrence.dayOfWeek &
                                    ~(editSchedule.weeklyOccurrence.dayOfWeek &
                                            schedule.weeklyOccurrence.dayOfWeek);
                            // check if time reducing event is full overlapped or not
                            if (overLappedState == OverLappedState.FULL_OVERLAPPED && overlapDaysState == 0) {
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
                                ScheduleController.getInstance(this, getCallback()).setFillerModeId(ModeID.Relax);
                                ScheduleController.getInstance(this, getCallback()).editExistingSchedule
                                        (editSchedule, schedule);
                            } else {
                                // The two buttons differ only in the filler mode they set, Away
                                // for the positive button and Sleep for the negative button,
                                // before the same editExistingSchedule call.
                                showAlert(R.string.filler_event, R.string.filler_event_msg,
                                        R.string.away, R.string.sleep, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showProgress(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        deleteObserver();
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                showInfoAlert(getString(R.string
                                                                                .ERROR_GW_NOT_RESPONDING),
                                                                        null);
                                                            }
                                                        });
                                                    }
                                                });
                                                addObserver();
                                                ScheduleController.getInstance(CreateEventActivity.this,
                                                        getCallback()).setFillerModeId(ModeID.Away);
                                                ScheduleController.getInstance(CreateEventActivity.this,
                                                        getCallback()).editExistingSchedule(editSchedule, schedule);
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showProgress(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        deleteObserver();
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                showInfoAlert(getString(R.string
                                                                                .ERROR_GW_NOT_RESPONDING),
                                                                        null);
                                                            }
                                                        });
                                                    }
                                                });
                                                addObserver();
                                                ScheduleController.getInstance(CreateEventActivity.this,
                                                        getCallback()).setFillerModeId(ModeID.Sleep);
                                                ScheduleController.getInstance(CreateEventActivity.this,
                                                        getCallback()).editExistingSchedule(editSchedule, schedule);
                                            }
                                        }, android.R.drawable.ic_dialog_info, true);
                                // Leaves the switch after showing the dialog; the request is sent
                                // only when the user picks a button.
                                break;
                            }
                        } else {
                            // Non-Relax baseline edits always fill with Relax without asking.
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
                            ScheduleController.getInstance(this, getCallback()).setFillerModeId(ModeID.Relax);
                            ScheduleController.getInstance(this, getCallback()).editExistingSchedule(editSchedule,
                                    schedule);
                        }
                    } else {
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
                        // Baseline creation hands the single schedule to createNewScheduleList.
                        addObserver();
                        ScheduleController.getInstance(this, getCallback()).createNewScheduleList(schedule);
                    }
                } else {
                    /*
                    For edit case the conflict check is done on the overlapped schedules,
                    rather than on all overlapping schedules like in create case
                     */
                    ArrayList<Schedule> overlappingSchedule = new ArrayList<>();
                    // For a new schedule the list stays empty; for an edit it holds the schedules
                    // overlapped by the pre-edit version, so the conflict check sees them.
                    if (isEdited) {
                        overlappingSchedule = ScheduleController
                                .getInstance(this, getCallback()).findOverlappedScheduleList(preEditSchedule);
                    }
                    Schedule conflictingSchedule = ScheduleController
                            .getInstance(this, getCallback())
                            .getOverlappingSchedule(schedule, overlappingSchedule);
                    // A conflict stops the save with the conflicting schedule's name in the
                    // message; no request is sent.
                    if (conflictingSchedule != null) {
                        showInfoAlert(getString(R.string.ERROR_SCHEDULE_CONFLICTING, conflictingSchedule
                                .getScheduleName()), null);
                        return false;
                    }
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
                    // Edits go in the update list and new schedules in the add list, in the
                    // argument order used by the other updateSchedule calls.
                    if (isEdited) {
                        ArrayList<Schedule> schUpdate = new ArrayList<>();
                        schUpdate.add(schedule);
                        ScheduleController.getInstance(this, getCallback())
                                .updateSchedule(new ArrayList<Schedule>(), schUpdate, new ArrayList<Integer>(), false);
                    } else {
                        ArrayList<Schedule> schAdd = new ArrayList<>();
                        schAdd.add(schedule);
                        ScheduleController.getInstance(this, getCallback())
                                .updateSchedule(schAdd, new ArrayList<Schedule>(), new ArrayList<Integer>(), false);
                    }
                }
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns true at the first differing field among time, duration, level, recurrence type and
     * range; day mask and week interval are compared only when the snapshot is weekly. Equal
     * fields fall through to the target comparison, where any mismatch also counts as modified.
     */
    private boolean isScheduleModified(Schedule sch1, Schedule sch2) {
        if (sch2.hour != sch1.hour)
            return true;
        if (sch2.min != sch1.min)
            return true;
        if (sch2.duration != sch1.duration)
            return true;
        if (sch2.level != sch1.level)
            return true;
        if (sch2.recurrenceType != sch1.recurrenceType)
            return true;
        if (sch2.recurrenceRange.startDate != sch1.recurrenceRange.startDate)
            return true;
        if (sch2.recurrenceRange.occurrence != sch1.recurrenceRange.occurrence)
            return true;
        // Weekly fields are read only for weekly snapshots, because one-time schedules may have no
        // weekly occurrence.
        if (sch2.recurrenceType == ScheduleRecurrenceType.Weekly.getValue()) {
            if (sch2.weeklyOccurrence.dayOfWeek != sch1.weeklyOccurrence.dayOfWeek)
                return true;
            if (sch2.weeklyOccurrence.everyNWeek != sch1.weeklyOccurrence.everyNWeek)
                return true;
        }

        return !doesScheduleHaveSameTargets(sch1, sch2);
    }

    /**
     * Returns true only when the list sizes match, the first targets share service, handler and
     * object ids, and the snapshot's first target has no parsed parameters but its raw parameters
     * JSON holds the same first three ints as the parameters of the activity's schedule. Every
     * other case returns false and counts as modified.
     */
    private boolean doesScheduleHaveSameTargets(Schedule sch1, Schedule sch2) {
        if (sch1.listTarget.size() == sch2.listTarget.size()) {
            if (sch1.listTarget.get(0).getServiceId() == sch2.listTarget.get(0).getServiceId()) {
                if (sch1.listTarget.get(0).getHandlerId() == sch2.listTarget.get(0).getHandlerId()) {
                    if (sch1.listTarget.get(0).getObjectId() == sch2.listTarget.get(0).getObjectId()) {
                        ScheduleTarget local = sch2.listTarget.get(0);
                        if (local.getParameters() == null) {
                            try {
                                // The snapshot's parameters are read from their raw JSON text; the
                                // activity's schedule field is the same object isScheduleModified
                                // passes as sch1.
                                JSONArray array = new JSONArray(local.parameters);
                                Object[] params = schedule.listTarget.get(0).getParameters();
                                // Each Integer is unboxed and compared by value against the parsed
                                // int, so for [1, 20, 3] against [1, 20, 3] all three checks pass.
                                if (((Integer) params[0]) == array.getInt(0)) {
                                    if (((Integer) params[1]) == array.getInt(1)) {
                                        if (((Integer) params[2]) == array.getInt(2)) {
                                            return true;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // Unparseable JSON falls through to false, so the save is still
                                // sent.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles the three child screens by request code: the Mode service type value, the Comfort
     * setting value, and the WeekDay ordinal. Cancelled results change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ServiceHeaderDTO.ServiceType.Mode.getValue()) {
                modeId = data.getExtras().getInt("mode_id");
                // A mode with no thermostat targets gets setting 0, which hides the setting row;
                // otherwise a missing setting defaults to Comfort and an existing choice is kept.
                if (ModeTarget.getTargetList(modeId, ServiceHeaderDTO.ServiceType.Thermostat).size() == 0) {
                    settingId = 0;
                } else if (settingId < 1) {
                    settingId = ModeSettings.Comfort.getValue();
                }
                setSettingValue();
                // New events switch to weekly when the mode id is 3 or less, or when no start date
                // exists yet.
                if (!isEdited && (modeId <= 3 || startDate == null)) {
                    setScheduleType(ScheduleRecurrenceType.Weekly);
                }

                Mode mode = Mode.getMode(modeId);
                if (mode != null) {
                    tvModeName.setText(mode.modeLabel);
                    // New events with a mode duration get an end time from it, clamped to
                    // midnight; start 1350 plus 120 gives 1470, above 1440, so the end becomes
                    // 1440.
                    if (!isEdited && mode.duration != 0) {
                        endTime = startTime + mode.duration;
                        if (endTime < startTime || endTime > 1440) {
                            endTime = 1440;
                        }
                        setTimeValue();
                    }
                }
            } else if (requestCode == ModeSettings.Comfort.getValue()) {
                // Settings row text is set here directly from the returned value, as well as by
                // setSettingValue.
                settingId = data.getExtras().getInt("setting_id");
                setSettingValue();
                tvSettingValue.setText(ModeSettings.getTypeFromValue(settingId).name());
            } else if (requestCode == ScheduleType.WeekDay.ordinal()) {
                scheduleType = data.getExtras().getInt("occurrence_type");
                // Weekly results carry the day flags; startDate is cleared so a later one-time
                // choice falls back to today's formatted date.
                if (scheduleType == ScheduleRecurrenceType.Weekly.getValue()) {
                    days = data.getExtras().getBooleanArray("occurrence_value");
                    tvRepeatValue.setText(getRepeatValue(days));
                    setScheduleType(ScheduleRecurrenceType.Weekly);
                    startDate = null;
                } else {
                    setScheduleType(ScheduleRecurrenceType.OneTime);
                    if (startDate == null) {
                        // startDate is null only after an earlier weekly result in this session,
                        // so the date becomes today's device date formatted with dateFormat.
                        startDate = dateFormat.format(new Date());
                    }
                    tvStartDate.setText(startDate);
                    // an event ending at midnight ends on the next day
                    if (endTime != 0 && endTime != 1440) {
                        tvEndDate.setText(startDate);
                    } else {
                        Calendar tempCal = (Calendar) calender.clone();
                        tempCal.add(Calendar.DATE, 1);
                        tvEndDate.setText(dateFormat.format(tempCal.getTime()));
                    }
                    tvRepeatValue.setText(getString(R.string.schedule_never));
                }
                // weekly all-day events show no dates
                if (switchDayEvent.isChecked()) {
                    if (scheduleType == ScheduleRecurrenceType.Weekly.getValue()) {
                        findViewById(R.id.rl_add_event_start_date).setVisibility(View.GONE);
                        findViewById(R.id.rl_add_event_end_date).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.rl_add_event_start_date).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_add_event_end_date).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.rl_add_event_start_date).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_add_event_end_date).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * set startTime and endTime in textview
     */
    private void setTimeValue() {
        // Rewrites the time labels and always regenerates startDate from calender, so any date
        // chosen in onActivityResult is replaced by calender's date on the next time change.
        tvStartTimeValue.setText(StringUtility.getFormattedTimeString(this, startTime));
        tvEndTimeValue.setText(StringUtility.getFormattedTimeString(this, endTime));
        startDate = StringUtility.getDateToString(calender, getApplicationContext());
        tvStartDate.setText(startDate);
        // an event ending at midnight ends on the next day
        if (endTime != 0 && endTime != 1440) {
            tvEndDate.setText(startDate);
        } else {
            Calendar tempCal = (Calendar) calender.clone();
            tempCal.add(Calendar.DATE, 1);
            tvEndDate.setText(StringUtility.getDateToString(tempCal, getApplicationContext()));
        }
    }

    /**
     * Accepts DashboardViewModel notifications only when data is the schedule-update subscription
     * key, and any ModeViewModel notification. Every accepted status first unregisters, so each
     * request is handled once. Success may register again for the single contiguous follow-up.
     */
    @Override
    public void update(final Observable observable, final Object data) {
        CallStatus status = null;
        if (observable instanceof DashboardViewModel && data != null && data instanceof String && DashboardController
                .onUpdateScheduleDataSubscriptionKey.equals(data.toString())) {
            status = ((DashboardViewModel) observable).status;
        } else if (observable instanceof ModeViewModel) {
            status = ((ModeViewModel) observable).status;
        }
        if (status == null) {
            return;
        }
        // Unregistering before the switch ensures a second notification from either view model
        // cannot run this handler twice for one request.
        deleteObserver();
        switch (status) {
            case Success:
                // The map holds lists under keys 1, 2 and 3, passed as the add, update and
                // delete-id lists; if any list has items they are sent once, and the next Success
                // goes to sync and finish because isContinue is now false.
                if (isContinue) {
                    HashMap<Integer, ArrayList>
                            hashMap = this.scheduleController.prepareContiguousSchedule();
                    if (hashMap.get(1).size() != 0 || hashMap.get(2)
                            .size() != 0 || hashMap.get(3).size() != 0) {
                        isContinue = false;
                        addObserver();
                        this.scheduleController.updateSchedule
                                (hashMap.get(1), hashMap.get(2), hashMap.get(3), false);
                        break;
                    }
                }
                // Final success path: schedules are pushed to devices, the progress dialog is
                // closed and the screen finishes.
                this.scheduleController.syncSchedulesInDevices();
                hideProgress();
                finish();
                break;
            case Error:
                // Error handling runs on the UI thread, re-enables back navigation and the form,
                // then chooses by message text: two errors reset the schedule last-update value to
                // 0 and resync, two more only resync, and the rest are shown in an alert.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isProcessStarted = false;
                        hideProgress();
                        findViewById(R.id.rl_main_event).setEnabled(true);
                        final String errorMsg = data.toString();
                        if (errorMsg.equals(getString(R.string.ERROR_13_7)) ||
                                errorMsg.equals(getString(R.string.ERROR_17_6))) {
                            BeanbagMaster.updateLUT(ServiceHeaderDTO.ServiceType.Schedule.getValue(), 0L);
                            showSyncDialog();
                        } else if (errorMsg.equals(getString(R.string.ERROR_13_8)) ||
                                errorMsg.equals(getString(R.string.ERROR_17_8))) {
                            showSyncDialog();
                        } else {
                            showInfoAlert(errorMsg, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For these two errors, dismissing the alert also closes the
                                    // screen; other errors leave the form open for another try.
                                    if (errorMsg.equals(getString(R.string.ERROR_13_9)) ||
                                            errorMsg.equals(getString(R.string.ERROR_17_9))) {
                                        finish();
                                        return;
                                    }
                                }
                            });
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // if schedule edit or delete is in progress then prevent user from
        // going back
        if (!isProcessStarted) {
            super.onBackPressed();
        }
    }

    /**
     * Stores the type and swaps labels: weekly shows the time-only labels and the day summary from
     * days, one-time shows the date labels and the "never" repeat text. Other types only update
     * scheduleType.
     */
    private void setScheduleType(ScheduleRecurrenceType type) {
        scheduleType = type.getValue();
        if (type == ScheduleRecurrenceType.Weekly) {
            tvStartTime.setVisibility(View.VISIBLE);
            tvEndTime.setVisibility(View.VISIBLE);
            tvStartDate.setVisibility(View.GONE);
            tvEndDate.setVisibility(View.GONE);
            tvRepeatValue.setText(getRepeatValue(days));
        } else if (type == ScheduleRecurrenceType.OneTime) {
            tvStartTime.setVisibility(View.GONE);
            tvEndTime.setVisibility(View.GONE);
            tvStartDate.setVisibility(View.VISIBLE);
            tvEndDate.setVisibility(View.VISIBLE);
            tvRepeatValue.setText(getString(R.string.schedule_never));
        }
    }

    /**
     * Date-level check: calender is at midnight of the selected day, so today compares equal to
     * timeInMills and passes, while yesterday is 86,400,000 ms less and fails.
     */
    public boolean isValidEvents(Calendar selectedCalendar) {
        return (selectedCalendar.getTimeInMillis() >= timeInMills);
    }

    /**
     * Registers on both view models because a request may report through either one; update()
     * filters by observable type.
     */
    private void addObserver() {
        DashboardController.getInstance(this, getCallback()).getDashboardViewModel().addObserver(this);
        ScheduleController.getInstance(this, getCallback()).getModeViewModel().addObserver(this);
    }

    /**
     * Removes the registration from both models; called from update() and from every
     * progress-cancel handler so a late response is ignored.
     */
    private void deleteObserver() {
        DashboardController.getInstance(this, getCallback()).getDashboardViewModel().deleteObserver(this);
        ScheduleController.getInstance(this, getCallback()).getModeViewModel().deleteObserver(this);
    }
}
