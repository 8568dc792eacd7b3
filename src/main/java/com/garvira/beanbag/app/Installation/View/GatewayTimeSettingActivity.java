/*
 * Shows the gateway time-setting step of installation. It picks a starting time zone, keeps a
 * clock label showing the current time in that zone, and lets the user choose another zone or send
 * the chosen one to the gateway. A shared CustomCountDownTimer, restarted each time it finishes,
 * refreshes the clock through onTickUpdate. The timer is stopped on pause and on every click, and
 * started again when control comes back. Sending registers this activity as an Observer of the
 * view model before calling the controller, and update then ends the step with a success screen or
 * an error alert.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.CustomCountDownTimer;
import com.garvira.beanbag.app.Core.View.OnTickUpdateListener;
import com.garvira.beanbag.app.Installation.Business.TimeZoneEntity;
import com.garvira.beanbag.app.Installation.Controller.GatewaySettingsController;
import com.garvira.beanbag.app.Installation.Controller.TimeZoneController;
import com.garvira.beanbag.app.Installation.ViewModel.GatewayTimeSettingViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

/**This Activity presents the time settings screen to the user and sends the selected time zone to the gateway
 * 
 *
 */
public class GatewayTimeSettingActivity extends BaseActivity implements
        View.OnClickListener, Observer ,OnTickUpdateListener {

    private static final String                LOG_TAG = GatewayTimeSettingActivity.class.getSimpleName();
    private GatewaySettingsController    controller;
    private View                         timezoneContinue;
    private GatewayTimeSettingViewModel  viewModel;
    private TextView                     tvTimezoneValue;
    private LinearLayout                 ll_timezone;
    private TextView                     tvTimeValue = null;
    /**
     * Time zone ID shown on screen, used for the clock label and sent to the gateway; once
     * setDefaultBehaviour has run it is never null.
     */
    private String                       zoneId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_time_settings);
        setDefaultBehaviour();
    }

    private void setDefaultBehaviour() {
        pbStatus = (ProgressBar)findViewById(R.id.pb_status);
        TextView tvStart =(TextView)findViewById(R.id.tv_start);
        tvStart.setTextColor(getResources().getColor(R.color.colorPrimary));
        setInstallationProgress();
        setProgressBar(35);
        // Back navigation is turned off for this installation step.
        backPressAllowed = false;
        setTitle(R.string.configure_gateway);
        timezoneContinue = findViewById(R.id.tv_timezone_continue);
        timezoneContinue.setOnClickListener(this);
        ll_timezone = (LinearLayout)findViewById(R.id.ll_timezone);
        String defaultTimezone= TimeZone.getDefault().getID();
        // The device ID is checked case-insensitively, and any ID containing the Calcutta alias is
        // rewritten to Asia/Kolkata before the exact-equals search below.
        if(defaultTimezone.toLowerCase().contains("Asia/Calcutta".toLowerCase())){
            defaultTimezone="Asia/Kolkata";
        }
        ArrayList<TimeZoneEntity> timeZoneList = TimeZoneController.getInstance().getTimeZoneList();
        // Linear search for the first list entry whose ID equals the device zone; on a match
        // zoneId takes that ID and the search stops.
        for(TimeZoneEntity timezone:timeZoneList){
            if(timezone.getTimeZoneID().equals(defaultTimezone)){
                zoneId = timezone.getTimeZoneID();
                break;
            }
        }
        // Falls back to Europe/London in both cases where nothing matched: a non-empty list with
        // no equal ID, or an empty list, where the loop never runs and zoneId stays null. Example:
        // a device in America/Denver with no such entry in the list gets Europe/London.
        if(TextUtils.isEmpty(zoneId) && timeZoneList.size()>0){
            zoneId="Europe/London";
        }else if(timeZoneList.size()<=0 ){
            zoneId="Europe/London";
        }
        tvTimezoneValue =(TextView)findViewById(R.id.tv_timezone_value);
        tvTimezoneValue.setText(zoneId);
        ll_timezone.setOnClickListener(this);
        tvTimeValue = (TextView)findViewById(R.id.tv_time_value);
        tvTimeValue.setTypeface(getBBApplication().getRobotoRegular());
        ((TextView)findViewById(R.id.tv_gateway_time_settings)).setTypeface(getBBApplication().getRobotoMedium());
        ((TextView)findViewById(R.id.tv_gateway_time_settings_info)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView)findViewById(R.id.tv_timezone)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView)findViewById(R.id.tv_timezone_value)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView)findViewById(R.id.tv_timezone_continue)).setTypeface(getBBApplication().getRobotoBold());
        ((TextView)findViewById(R.id.tv_time)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView)findViewById(R.id.tv_time_value)).setTypeface(getBBApplication().getRobotoRegular());
        // Chooses the 24-hour or 12-hour format string from the device setting; onTickUpdate makes
        // the same choice on every tick, so the label keeps that format.
        String format = (getString(DateFormat.is24HourFormat(GatewayTimeSettingActivity.this)?R.string.time_format_24hrs:R.string.time_format));
        tvTimeValue.setText(StringUtility.getTimeWithTimeZone(GatewayTimeSettingActivity.this, zoneId, format));

        // The view model taken from the controller is the Observable that update later receives.
        controller = new GatewaySettingsController(this, getCallback());
        viewModel = controller.getTimeSettingViewModel();
        hideSoftKeypad();
        // Starts the periodic clock refresh once the label already has its first value.
        startTimer();
    }

    @Override
    public void onClick(View v) {
        // Every click stops the clock first. The cancel listener and the Error case restart it
        // after a send, and onActivityResult restarts it after the picker.
        stopTimer();
        if(R.id.tv_timezone_continue == v.getId()){
            // Cancelling the progress dialog is treated as the gateway not answering: the observer
            // is removed so this activity ignores a late reply, an error alert is shown and the
            // clock resumes.
            showProgress(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    BBLogger.trace(LOG_TAG, "Time out no response from gateway");
                    viewModel.deleteObserver(GatewayTimeSettingActivity.this);
                    showInfoAlert(R.string.ERROR_GW_NOT_RESPONDING, null);
                    startTimer();
                }
            });
            // The observer is added before setTimeSettings is called, so a status reported during
            // that call still reaches update.
            viewModel.addObserver(GatewayTimeSettingActivity.this);
            controller.setTimeSettings(zoneId,true);
        }else if(R.id.ll_timezone == v.getId()){
            // Opens the zone picker with the current zone in the timezonevalue extra, using
            // request code 100.
            startActivityForResult(new Intent(this,TimeZoneListActivity.class).putExtra("timezonevalue", zoneId), 100);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Only RESULT_OK replaces zoneId with the returned
        // timezonevalue extra, and the timer is restarted either way because onClick stopped it.
        if(resultCode == RESULT_OK){
            zoneId=data.getExtras().getString("timezonevalue");
            tvTimezoneValue.setText(zoneId);
        }
        startTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    public void onPause() {
        stopTimer();
        super.onPause();
    }

    private void startTimer(){
        // Runs a 60000 ms countdown that ticks every 5000 ms, so the clock label refreshes about
        // every five seconds; onTickFinished starts it again for the next minute.
        CustomCountDownTimer.startTimer(60000, 5000);
        CustomCountDownTimer.registerListener(this);
    }

    private void stopTimer(){
        // Stops the shared timer and drops the listener, so ticks no longer reach this activity
        // while it is paused or another screen is in front.
        CustomCountDownTimer.stopTimer();
        CustomCountDownTimer.unregisterListener();
    }

    @Override
    public void onTickUpdate(String finishTime) {
        String format = (getString (DateFormat.is24HourFormat(GatewayTimeSettingActivity.this)?R.string.time_format_24hrs:R.string.time_format));
        tvTimeValue.setText(StringUtility.getTimeWithTimeZone(GatewayTimeSettingActivity.this, zoneId, format));
    }

    @Override
    public void onTickFinished() {
        startTimer();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Each UI change in this callback is posted through runOnUiThread rather than run directly
        // on the calling thread.
        viewModel = (GatewayTimeSettingViewModel)observable;
        switch (viewModel.status) {
        // Acknowledgement only hides an alert and keeps the observer registered, so a later
        // Success or Error is still delivered.
        case Acknowledgement:
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideAlert();
            }
        });
            break;
        case Success:
            // Success and Error both remove the observer before acting, so a repeated notification
            // is not handled a second time.
            viewModel.deleteObserver(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideAlert();
                    hideProgress();
                }
            });
            startActivity(new Intent(this,TimeSettingSuccess.class));
            break;
        case Error:
            viewModel.deleteObserver(this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    // The error text is the view model's data object turned into a string with
                    // toString.
                    showInfoAlert(viewModel.getData().toString(), null);
                    startTimer();
                }
            });
            break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }
    private void parseTimeZoneAttributes(String timezone) {
        GregorianCalendar calendar = new GregorianCalendar();
        TimeZone tz = TimeZone.getTimeZone(timezone);
        int offset = tz.getDSTSavings();
        calendar.add(Calendar.MILLISECOND, offset);
    }
}
