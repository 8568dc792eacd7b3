/*
 * Lets the user switch holiday mode on or off and pick its start and end date and time, then saves
 * it to the gateway. Dates are kept as GMT-midnight milliseconds in utcStartDate and utcEndDate,
 * with the time of day held separately in the hour and minute fields. Saving first creates the
 * holiday mode and then adds a schedule whose length in minutes is taken from those fields.
 * handlerIdMode records which of those two steps is pending, so update() can react to the right
 * observer events. Turning the switch off deletes the holiday schedule through the same observer
 * path.
 */
package com.garvira.beanbag.app.Core.View;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Controller.HolidayModeController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.ViewModel.HolidayModeViewModel;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.ModeViewModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

public class HolidayModeSettings extends BaseActivity implements Observer, View.OnClickListener {

    private static final String LOG_TAG = HolidayModeSettings.class.getSimpleName();
    private static final String DATE_FORMAT = "dd MMMM yyyy";
    /**
     * Formatted start and end labels set only by setDefaultHolidaySettings; the loaded state from
     * checkDataFromDB writes the view model's strings directly to the text views instead.
     */
    private String startDate;
    private String endDate;
    /**
     * Milliseconds at 00:00 GMT of the chosen start day, as built by prepareUTCDate; the chosen
     * time of day is added later from startHour and startMin.
     */
    private long utcStartDate;
    private long utcEndDate;
    /**
     * Start and end instants in milliseconds, written as a side effect by getHolidayModeDuration.
     */
    private long startDateInMillis;
    private long endDateInMillis;

    private LinearLayout liHolidayStartDate, liHolidayEndDate;
    private TextView tvStartTime, tvEndTime, tvStartDate, tvEndDate, tvStartTimeValue, tvEndTimeValue;
    /**
     * Static, so its value is shared by every instance of this screen. prepareUTCDate reads it, so
     * it must be set before any date is converted; the success message also formats it.
     */
    private static Calendar selectedStartDate;
    private static Calendar selectedEndDate;
    /**
     * Kept in a field so that code setting the switch itself can detach it first and attach it
     * again afterwards, without triggering defaults or a schedule deletion.
     */
    private CompoundButton.OnCheckedChangeListener toggleButtonChangeListener;
    private HolidayModeController holidayModeController;
    private long timeInMills;
    private int startHour,startMin;
    private int endHour, endMin;
    private Switch holidayActiveSwitch;
    private SimpleDateFormat dateFormat = null;
    /**
     * Save step in progress: "" when idle, "createHolidayMode" while waiting for the mode to be
     * created, "createHolidaySchedule" while waiting for the schedule; update() branches on it.
     */
    private String handlerIdMode = "";
    private int duration;

    /**
     * Stays null until onCreateOptionsMenu runs, which is why every use is null-checked.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_mode_settings);

        holidayModeController = HolidayModeController.getInstance(getApplicationContext(), getCallback());
        dateFormat = new SimpleDateFormat("dd MMMM yyyy");

        // The views must be bound before bindEventHandlers attaches listeners and loads the stored
        // state into them.
        InitializeAndBindData();
        bindEventHandlers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_space, menu);
        menu.findItem(R.id.action_done).setTitle(getString(R.string.action_done));
        // The Done action is usable only while holiday mode is switched on. enableDisableUI keeps
        // it in step later through the stored menu.
        if (holidayActiveSwitch.isChecked()) {
            menu.findItem(R.id.action_done).setEnabled(true);
        } else {
            menu.findItem(R.id.action_done).setEnabled(false);
        }
        this.menu = menu;


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_done) {
            // Saving needs the gateway. If it cannot be reached, no observer is added and no
            // request is made.
            if (BBApplication.dataProvider.canCommunicateWithGateway()) {
                if (validateDates()) {
                    // The cancel callback acts as the timeout. It drops the observers so late
                    // events are ignored, then shows the not-responding alert on the UI thread.
                    showProgress(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            BBLogger.trace(LOG_TAG, "Time out no response from gateway");
                            deleteObserver();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    HolidayModeSettings.this.showInfoAlert(HolidayModeSettings.this.getString(R.string.ERROR_GW_NOT_RESPONDING), null);

                                }
                            });
                        }
                    });

                    // The observer is registered before the request is sent, so no mode event can
                    // be missed.
                    addObserverForMode();
                    handlerIdMode = "createHolidayMode";

                    // A true result skips waiting for a mode event and moves straight to the
                    // schedule step. Otherwise, the mode-changed branch of update() does the same
                    // work when the event arrives.
                    if (holidayModeController.createHolidayMode()) {
                        deleteObserver();
                        addObserverForSchedule();
                        handlerIdMode = "createHolidaySchedule";
                        duration = getHolidayModeDuration(utcStartDate, utcEndDate);
                        holidayModeController.addSchedule(utcStartDate, startHour, startMin, duration);
                    }
                }
            } else {
                showInfoAlert(getString(R.string.ERROR_GW_NO_CONNECTION), null);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * to handle click events
     * */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_start_date) {
            // Each date picker is seeded in GMT from the stored midnight value, so it opens on the
            // day already chosen. On set, the midnight value is rebuilt and the label refreshed;
            // the time of day is left untouched.
            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(utcStartDate);
            DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calendar.set(year, monthOfYear, dayOfMonth);
                    utcStartDate = prepareUTCDate(year, monthOfYear, dayOfMonth);
                    tvStartDate.setText(StringUtility.getDateToString(calendar, getApplicationContext()));
                    setTime();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            datePicker.show();
        } else if (v.getId() == R.id.tv_end_date) {
            final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            calendar.setTimeInMillis(utcEndDate);

            DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calendar.set(year, monthOfYear, dayOfMonth);
                    utcEndDate = prepareUTCDate(year, monthOfYear, dayOfMonth);
                    tvEndDate.setText(StringUtility.getDateToString(calendar, getApplicationContext()));
                    setTime();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            datePicker.show();
        } else if (v.getId() == R.id.tv_start_time_value) {
            // Time pickers only store hour and minute. The instant is assembled later in
            // validateDates and getHolidayModeDuration from these fields plus the midnight date.
            CustomTimePickerDialog  timePickerDialog =  new CustomTimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay,  int minute) {
                    startHour = hourOfDay;
                    startMin = minute;
                    setTime();

                }
            },  startHour, startMin, DateFormat.is24HourFormat(this),5);
            timePickerDialog.setTitle("");
            timePickerDialog.show();
        } else if (v.getId() == R.id.tv_end_time_value) {

            CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(this,new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    endHour = hourOfDay;
                    endMin = minute;
                    setTime();
                }
            }, endHour, endMin, DateFormat.is24HourFormat(this),5);
            timePickerDialog.setTitle("");
            timePickerDialog.show();
        }

    }


    @Override
    protected void onPostResume(){
        super.onPostResume();
        // The dashboard view model delivers the string subscription keys handled in update(). It
        // is registered only while the screen is resumed and removed again in onPause.
        DashboardController.getInstance(this, getCallback()).getDashboardViewModel().addObserver(this);
        DashboardController.getInstance(this, getCallback()).startGatewayCommunication();
        // Refreshes the time labels, which also folds any minute value of 60 or more into the
        // hour.
        setTime();

    }

    @Override
    protected void onPause() {
        DashboardController.getInstance(this, getCallback()).getDashboardViewModel().deleteObserver(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the mode and schedule observers that a pending save may have left registered.
        deleteObserver();
        super.onDestroy();
    }
    @Override
    public void update(Observable observable, Object data) {
        // status is filled only when the event comes from a ModeViewModel. String keys from the
        // other observables arrive with status left null.
        CallStatus status = null;
        if (observable instanceof ModeViewModel) {
            ModeViewModel modeViewModel = ((ModeViewModel) observable);
            status = modeViewModel.status;
        }

        if (status == null && data != null && data instanceof String) {

            // The schedule data changed, which is the final step of a save or a delete. It stops
            // listening, syncs schedules to devices, reloads the screen from the database and
            // closes the progress dialog.
            if (DashboardController.onUpdateScheduleDataSubscriptionKey.equals(data.toString())) {

                deleteObserver();
                ScheduleController scheduleController = ScheduleController.getInstance(HolidayModeSettings.this,  getCallback());
                scheduleController.syncSchedulesInDevices();
                checkDataFromDB();
                hideProgress();
                // The confirmation appears only when this event ends a save. After a delete,
                // handlerIdMode is still "" and no message is shown. Pressing OK closes the
                // screen.
                if (handlerIdMode.equals("createHolidaySchedule")) {

                    HolidayModeViewModel holidayModeViewModel = holidayModeController.getViewModel();
                    // show success message
                    showAlert( getString(R.string.holiday_mode_info),
                            getString(R.string.holiday_confirmation_msg,
                                    StringUtility.getDateToStringWithoutDayName(selectedStartDate, getApplicationContext()) + ", " + tvStartTimeValue.getText().toString(),
                                    StringUtility.getDateToStringWithoutDayName(selectedEndDate, getApplicationContext()) + ", " + tvEndTimeValue.getText().toString()),
                            getString(R.string.action_ok), "",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }, null, null, false);

                }

                // Clears the pending step so that later schedule events are not mistaken for the
                // end of a save.
                handlerIdMode = "";

            } else if (DashboardController.onAddModeSubscriptionKey.equals(data.toString()) || DashboardController.onUpdateModeSubscriptionKey.equals(data.toString()) ||
                    DashboardController.onRemoveModeSubscriptionKey.equals(data.toString())) {
                // Any mode add, update or remove ends the first save step. It is handled only if
                // that step is pending; it then switches to the schedule observer and requests the
                // schedule, duplicating the shortcut in onOptionsItemSelected.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleteObserver();
                        if (handlerIdMode.equals("createHolidayMode")) {
                            addObserverForSchedule();

                            duration = getHolidayModeDuration(utcStartDate, utcEndDate);
                            handlerIdMode = "createHolidaySchedule";
                            holidayModeController.addSchedule(utcStartDate, startHour, startMin, duration);
                        }
                    }
                });
            }


        } else if (status != null && status == CallStatus.Error) {

            // An error from the mode view model aborts whatever step is pending. Two specific
            // error messages open the sync dialog, and any other message is shown as it is.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    deleteObserver();
                    handlerIdMode = "";
                    final String msg = data.toString();
                    if (msg.equals(getString(R.string.ERROR_13_8)) || msg.equals(getString(R.string.ERROR_17_8))) {
                        showSyncDialog();
                    } else {
                        showInfoAlert(msg, null);
                    }

                }
            });
        }

    }

    /**
     * Checks the chosen range against the current gateway time, an existing holiday schedule and a
     * one-year limit. It shows an alert for the first rule broken and returns false, or returns
     * true if all rules pass.
     */
    private boolean validateDates() {
        if (tvStartDate.getText().toString().equals("")) {
            showInfoAlert(R.string.selectHolidayStartDate, null);
            return false;
        }

        if (tvEndDate.getText().toString().equals("")) {
            showInfoAlert(R.string.selectHolidayEndDate, null);
            return false;
        }

        // Despite the names, these values are in seconds. The time of day is added to midnight in
        // milliseconds, then divided by 1000. For example, 09:30 adds (9*60+30)*60*1000 =
        // 34,200,000 ms.
        long utcStartDateInMills = (utcStartDate + ((startHour * 60) + startMin) * 60 * 1000) / 1000;
        long utcEndDateInMills = (utcEndDate + ((endHour * 60) + endMin) * 60 * 1000) / 1000;

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The current time is shifted into the gateway's time zone, so it can be compared with the
        // chosen values, which are built the same way.
        long currentTimeInSeconds = StringUtility.adjustTimeForGatewayTimeZone((now.getTimeInMillis()), true) / 1000;
        long currentTimeInMinutes = currentTimeInSeconds % (24 * 60);
        final Schedule holidaySchedule = Schedule.getHolidaySchedule();
        // With an existing holiday schedule, a start in the past is rejected only if it is also
        // earlier than that schedule's own start. That lets an already running holiday keep its
        // start. All comparisons are at minute precision, because both sides are divided by 60.
        if (holidaySchedule != null) {
            Calendar holidayCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            holidayCal.setTimeInMillis(holidaySchedule.recurrenceRange.startDate * 1000L);
            // Rebuilds the stored schedule's start from its GMT day plus its hour and minute,
            // using the same formula as the chosen dates, so both can be compared.
            long holidayTimeInSec = prepareUTCDate(holidayCal.get(Calendar.YEAR), holidayCal.get(Calendar.MONTH), holidayCal.get(Calendar.DAY_OF_MONTH)) + ((holidaySchedule.hour * 60) + holidaySchedule.min) * 60 * 1000;
            holidayTimeInSec = holidayTimeInSec / 1000;
            if((utcStartDateInMills/60) < (currentTimeInSeconds/60) && (utcStartDateInMills/60) < (holidayTimeInSec/60)){

                showInfoAlert(R.string.holiday_start_date_error, null);

                return false;
            }else{
                // The end must not be in the past, compared at minute precision.
                if((utcEndDateInMills/60) < (currentTimeInSeconds/60)){

                    showInfoAlert(R.string.holiday_end_date_error, null);

                    return false;
                }
            }
        } else {

            if ((utcStartDateInMills/60) < (currentTimeInSeconds/60)) {

                showInfoAlert(R.string.holiday_start_date_error, null);

                return false;
            }
        }


        // The end must be strictly after the start. Equal instants are rejected too.
        if ((utcStartDateInMills) >= (utcEndDateInMills)) {
            showInfoAlert(R.string.holiday_end_date_same, null);
            return false;
        }

        // latest allowed end: one year minus one day from now, rounded up to the next 5 minutes
        Calendar end = now;
        end.add(Calendar.YEAR, 1);
        end.add(Calendar.DAY_OF_MONTH, -1);
        long diff = 0;
        // Rounds the minute up to the next multiple of five. For example, minute 42 gives 42 % 5 =
        // 2, so 5 - 2 = 3 minutes, and diff is 180,000 ms.
        if (end.get(Calendar.MINUTE) % 5 != 0) {
            int min = end.get(Calendar.MINUTE) % 5;
            min = 5 - min;
            diff = min * 60 * 1000;
        }
        long maxEndLimit = end.getTimeInMillis() + diff;
        // Converted to gateway time and then to seconds, to match utcEndDateInMills.
        maxEndLimit = StringUtility.adjustTimeForGatewayTimeZone(maxEndLimit, true) / 1000;
        if ((utcEndDateInMills) > (maxEndLimit)) {
            showInfoAlert(R.string.holiday_invalid_duration, null);
            return false;
        }

        return true;
    }


    private void InitializeAndBindData() {

        TextView tvTilte = (TextView) findViewById(R.id.tv_holiday_mode_setting_desc);
        // The description changes to mention hot water only when at least one hot-water device is
        // listed.
        List<BBDevice> BBDeviceList = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue()));
        boolean containsHW = false;
        if (BBDeviceList != null && BBDeviceList.size() > 0)
            containsHW = true;
        if (containsHW) {
            tvTilte.setText(R.string.holiday_desc_heat_hotwater);
        } else {
            tvTilte.setText(R.string.holiday_desc_heat_only);
        }

        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvStartTimeValue = (TextView) findViewById(R.id.tv_start_time_value);

        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        tvEndTimeValue = (TextView) findViewById(R.id.tv_end_time_value);

        tvStartDate.setTypeface(getBBApplication().getRobotoRegular());
        tvStartTimeValue.setTypeface(getBBApplication().getRobotoRegular());
        tvEndDate.setTypeface(getBBApplication().getRobotoRegular());
        tvEndTimeValue.setTypeface(getBBApplication().getRobotoRegular());

        liHolidayEndDate = (LinearLayout) findViewById(R.id.ll_holiday_end_date);
        liHolidayStartDate = (LinearLayout) findViewById(R.id.ll_holiday_start_date);

        holidayActiveSwitch = (Switch) findViewById(R.id.switch_holiday_mode);

        // This only takes effect if the options menu already exists when this runs.
        if (menu != null)
            menu.findItem(R.id.action_done).setEnabled(true);

        setupActionBar();
    }

    private void bindEventHandlers() {
        toggleButtonChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    //show date and time
                    enableDisableUI(true, true);
                } else {
                    //disable date and time
                    enableDisableUI(false, true);
                }

            }
        };
        holidayActiveSwitch.setOnCheckedChangeListener(toggleButtonChangeListener);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
        tvStartTimeValue.setOnClickListener(this);
        tvEndTimeValue.setOnClickListener(this);

        // Loads the stored state after the listener is attached. checkDataFromDB detaches the
        // listener itself while it sets the switch.
        checkDataFromDB();
    }

    /**
     * Fills the screen from the holiday-mode view model when holiday mode is stored, or hides the
     * date and time fields when it is not. It is also called after every schedule update, to show
     * what the gateway now holds.
     */
    private void checkDataFromDB() {
        // Check holidayMode is enabled or not
        // if enabled then bind data else hide the date and time fields
        HolidayModeViewModel holidayModeViewModel = holidayModeController.getViewModel();
        boolean holidayMode = holidayModeController.getHolidayMode(getApplicationContext());
        if (holidayMode) {
            //set data in view
            selectedStartDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            selectedStartDate.setTimeInMillis(holidayModeViewModel.viewModel.startTimeInMills);
            utcStartDate = prepareUTCDate(selectedStartDate.get(Calendar.YEAR), selectedStartDate.get(Calendar.MONTH), selectedStartDate.get(Calendar.DAY_OF_MONTH));
            selectedEndDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            selectedEndDate.setTimeInMillis(holidayModeViewModel.viewModel.endTimeInMIlls);
            utcEndDate = prepareUTCDate(selectedEndDate.get(Calendar.YEAR), selectedEndDate.get(Calendar.MONTH), selectedEndDate.get(Calendar.DAY_OF_MONTH));

            startHour = holidayModeViewModel.viewModel.startHour;
            startMin = holidayModeViewModel.viewModel.startMin;
            endHour = holidayModeViewModel.viewModel.endHour;
            endMin = holidayModeViewModel.viewModel.endMin;


            tvStartDate.setText(holidayModeViewModel.viewModel.startDate);
            tvEndDate.setText(holidayModeViewModel.viewModel.endDate);
            // The switch is set with its listener removed. Otherwise setChecked would run the
            // toggle handler, and that would either overwrite the loaded values with defaults or
            // delete the schedule.
            holidayActiveSwitch.setOnCheckedChangeListener(null);
            enableDisableUI(true, false);
            holidayActiveSwitch.setChecked(true);
            holidayActiveSwitch.setOnCheckedChangeListener(toggleButtonChangeListener);
            setTime();

        } else {
            holidayActiveSwitch.setOnCheckedChangeListener(null);
            enableDisableUI(false, false);
            holidayActiveSwitch.setChecked(false);
            holidayActiveSwitch.setOnCheckedChangeListener(toggleButtonChangeListener);
        }
        hideProgress();
    }

    /**
     * Returns the milliseconds at 00:00:00.000 GMT of the given day, with monthOfYear zero-based
     * as in Calendar. Every time field is reset to zero after the date fields are set.
     * selectedStartDate must not be null here, because it seeds the calendar.
     */
    private long prepareUTCDate(int year, int monthOfYear, int dayOfMonth){
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(StringUtility.adjustTimeForGatewayTimeZone(selectedStartDate.getTimeInMillis(), true));
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * set default schedule
     * */
    private void setDefaultHolidaySettings() {
        // The defaults use the current time in the gateway's time zone, held in GMT fields so the
        // gateway's wall-clock hour and minute can be read directly.
        selectedStartDate = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        timeInMills = StringUtility.adjustTimeForGatewayTimeZone(selectedStartDate.getTimeInMillis(), true);
        selectedStartDate.setTimeInMillis(timeInMills);
        startHour = selectedStartDate.get(Calendar.HOUR_OF_DAY);
        startMin = selectedStartDate.get(Calendar.MINUTE);
        // Rounds the start minute up to a multiple of five. For example, 58 becomes 60, and
        // setTime then turns 14:60 into 15:00.
        startMin = startMin % 5 == 0 ? startMin : (startMin + (5 - (startMin % 5)));

        // Cuts the time down to the start of its day, because 86,400,000 ms is one day. The time
        // of day is kept separately in startHour and startMin.
        long dayStartMillis = timeInMills - (timeInMills % 86400000L);
        selectedStartDate.setTimeInMillis(dayStartMillis);
        startDate = StringUtility.getDateToString(selectedStartDate, getApplicationContext());
        utcStartDate = prepareUTCDate(selectedStartDate.get(Calendar.YEAR), selectedStartDate.get(Calendar.MONTH), selectedStartDate.get(Calendar.DAY_OF_MONTH));
        // Both fields now refer to the same Calendar object, so the seven-day add also moves
        // selectedStartDate.
        selectedEndDate = selectedStartDate;
        selectedEndDate.add(Calendar.DAY_OF_MONTH, 7);
        endDate = StringUtility.getDateToString(selectedEndDate, getApplicationContext());
        endHour = startHour;
        endMin = startMin;
        utcEndDate = prepareUTCDate(selectedEndDate.get(Calendar.YEAR), selectedEndDate.get(Calendar.MONTH), selectedEndDate.get(Calendar.DAY_OF_MONTH));

        tvStartDate.setText(startDate);
        tvEndDate.setText(endDate);

        setTime();
    }

    /**
     * Returns the holiday length in whole minutes from start to end, each being a midnight value
     * plus its hour and minute. For example, 09:30 on one day to 09:30 seven days later gives 7 *
     * 1440 = 10,080. The two instants are also kept in fields.
     */
    private int getHolidayModeDuration(long startDate, long endDate) {
        startDateInMillis = startDate + ((startHour * 60) + startMin) * 60 * 1000;
        endDateInMillis = endDate + ((endHour * 60) + endMin) * 60 * 1000;

        return (int) Math.ceil((endDateInMillis - startDateInMillis) / (1000 * 60));
    }

    /**
     * enable / disable UI based on toggle button
     *
     * @param isDefault: true to show the date and time fields, false to hide them
     * @param callRest   : true when triggered by the toggle; sets default values when enabling
     *                   or deletes the holiday schedule when disabling
     */
    private void enableDisableUI(boolean isDefault, boolean callRest) {
        // Shows the fields and enables Done. When the user turned the switch on, the fields are
        // also filled with defaults: start now, rounded up to five minutes, and end seven days
        // later at the same time.
        if (isDefault) {
            liHolidayStartDate.setVisibility(View.VISIBLE);
            liHolidayEndDate.setVisibility(View.VISIBLE);

            if (menu != null)
                menu.findItem(R.id.action_done).setEnabled(true);
            if (callRest)
                setDefaultHolidaySettings();
        } else {
            liHolidayStartDate.setVisibility(View.GONE);
            liHolidayEndDate.setVisibility(View.GONE);

            if (menu != null)
                menu.findItem(R.id.action_done).setEnabled(false);
            // When the user turns the switch off, the schedule is deleted only if a holiday mode
            // currently exists. The progress dialog and schedule observer are set first, so
            // update() can close the dialog when the schedule change arrives.
            if (callRest) {
                if (holidayModeController.checkHolidayMode()) {
                    showProgress();
                    addObserverForSchedule();
                    holidayModeController.deleteSchedule();
                }
            }
        }
    }

    /**
     * Listens to the mode view model. Its status is what lets update() spot errors during the
     * create-mode step.
     */
    private void addObserverForMode() {
        ModeController modeController = ModeController.getInstance(this, getCallback());
        ModeViewModel modeViewModel = modeController.getModeViewModel();
        modeViewModel.addObserver(this);
    }


    /**
     * add observer for schedule view model
     */
    private void addObserverForSchedule() {
        // Removes both registrations first, so this screen ends up observing only the schedule
        // view model.
        deleteObserver();
        ScheduleController scheduleController = ScheduleController.getInstance(this, getCallback());
        scheduleController.getModeViewModel().addObserver(this);
    }

    /**
     * delete observer from schedule and mode view model
     */
    private void deleteObserver() {
        // Unregisters from both the schedule and mode view models. java.util.Observable ignores
        // observers that are not registered, so this can be called at any time.
        ScheduleController scheduleController = ScheduleController.getInstance(this, getCallback());
        scheduleController.getModeViewModel().deleteObserver(this);

        ModeController modeController = ModeController.getInstance(this, getCallback());
        ModeViewModel modeViewModel = modeController.getModeViewModel();
        modeViewModel.deleteObserver(this);
    }

    /**
     * Set start and end time
     */
    private void setTime() {
        // Folds a minute of 60 or more into the hour, as produced by the five-minute rounding,
        // before formatting both time labels.
        if(startMin >= 60) {
            startMin = startMin % 60;
            startHour = startHour + 1;
        }
        if(endMin >= 60) {
            endMin = endMin % 60;
            endHour = endHour + 1;
        }
        tvStartTimeValue.setText(StringUtility.getFormattedTimeString(this, startHour ,startMin));
        tvEndTimeValue.setText(StringUtility.getFormattedTimeString(this, endHour,endMin));
    }
}
