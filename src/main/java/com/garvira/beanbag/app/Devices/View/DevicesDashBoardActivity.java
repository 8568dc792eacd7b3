/*
 * Shows the installed devices as tabs in a view pager. The launching intent's
 * installation_in_progress extra picks one of two modes, once. In normal mode the screen observes
 * the dashboard view model, starts gateway communication and a per-minute clock receiver on each
 * resume, and closes itself when a device is created or removed. In installation mode it shows a
 * white header with a progress bar, subscribes the device controller to test system capabilities
 * while visible, ignores Back and offers a finish action. goToHome saves the finished installation
 * record, clears gateway data and restarts the app at a home or welcome screen.
 */
package com.garvira.beanbag.app.Devices.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.GatewayMst;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Controller.CommissioningController;
import com.garvira.beanbag.app.Installation.View.InstallationDefaultSchedule;
import com.garvira.beanbag.app.Installation.View.PagerSlidingTabStrip;
import com.garvira.beanbag.app.User.Controller.InstallationArchiveController;
import com.garvira.beanbag.app.User.Model.GatewayInfo;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyStart;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * This activity manages the dashboard of available devices and lists them in corresponding view pager fragments.
 */
public class DevicesDashBoardActivity extends BaseActivity implements Observer{

    /**
     * Tag passed to BBLogger when goToHome logs the gateway MAC id it restores.
     */
    private static final String LOG_TAG = DevicesDashBoardActivity.class.getSimpleName();

    private RelativeLayout rl_header;
    private PagerSlidingTabStrip tabsStrip;
    private ViewPager viewPager;

    /**
     * Lets the clock receiver reach the heating and hot water fragments. It stays null until
     * bindAttributes creates the adapter, and the receiver returns early in that case.
     */
    private DevicesPagerAdapter pagerAdapter = null;
    private DeviceController controller;
    /**
     * Read once in onCreate from the intent extra and not changed afterwards. Every lifecycle
     * method branches on it, and dashboardController is only created and used when it is false.
     */
    boolean installation_in_progress;

    private DashboardController dashboardController;
    private Handler handle = new Handler();
    /**
     * Busy counter read by getWorkInProgress; any value above zero counts as busy.
     */
    private int worksInProgress = 0;

    /**
     * Created on the first normal-mode resume and reused afterwards. It is registered on each
     * resume and unregistered on each pause, so registrations stay paired.
     */
    BroadcastReceiver _broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to false, so an intent without the extra opens the normal dashboard.
        installation_in_progress = intent.getBooleanExtra("installation_in_progress", false);
        //if installation going on dont change theme
        isRequiredTheme = !installation_in_progress;
        setContentView(R.layout.devices_dashboard_activity);
        if (!installation_in_progress){
            setupActionBar();
            // Obtained only in normal mode. onPause, onResume and update all guard its use with
            // the same flag, so it is not touched while installing.
            dashboardController = DashboardController.getInstance(DevicesDashBoardActivity.this, getCallback());
        }else{
            // During installation the title comes from the template name stored in ActionContext,
            // if one was saved; otherwise the default title stays.
            if (ActionContext.contains("templateName",DevicesDashBoardActivity.this)){
                setTitle((String)ActionContext.getValue("templateName", DevicesDashBoardActivity.this));
            }
        }
        // Runs after setContentView because it looks up views in the inflated layout. It also runs
        // after the mode is known, because its colours and header depend on the mode.
        bindAttributes();
    }

    @Override
    protected void onPause() {
        // Removes exactly what onResume added for the same mode, so the observer and the receiver
        // do not outlive the visible screen.
        if(!installation_in_progress) {
            dashboardController.getDashboardViewModel().deleteObserver(this);
            if(_broadcastReceiver!=null)
                unregisterReceiver(_broadcastReceiver);
        }else{
            // controller was set in bindAttributes during onCreate, so it is available here.
            controller.unSubscribeForTestSystemCapabilities();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //if installation going on dont change theme
        isRequiredTheme = !installation_in_progress;
        if(!installation_in_progress) {
            // Re-added on each resume because onPause removes it; the view model then calls update
            // with subscription keys.
            dashboardController.getDashboardViewModel().addObserver(this);
            dashboardController.startGatewayCommunication();
            // refreshData re-applies the header colour from the current theme each time the screen
            // returns to the foreground.
            refreshData();

            if(_broadcastReceiver==null)
                _broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        // compareTo returning 0 means the action equals ACTION_TIME_TICK. The
                        // system broadcasts it once a minute, but only to receivers registered in
                        // code like this one.
                        if(intent.getAction().compareTo(Intent.ACTION_TIME_TICK)==0){
                            // The time has changed.
                            AllHeatingFragment allHeatingFragment;
                            AllHotWaterFragment allHotWaterFragment;

                            if(pagerAdapter==null)
                                return;

                            // The fragment references are set only when the adapter creates or
                            // restores those fragments, so each one may be null and is checked before use.
                            allHeatingFragment = pagerAdapter.getAllHeatingFragment();
                            if(allHeatingFragment!=null){
                                allHeatingFragment.sendClockMinuteChangedEventToHeatingFragments();
                            }
                            allHotWaterFragment = pagerAdapter.getAllHotWaterFragment();
                            if(allHotWaterFragment!=null){
                                allHotWaterFragment.sendClockMinuteChangedEventToHotWaterFragments();
                            }
                        }
                    }
                };

            // Registered on every resume and balanced by unregisterReceiver in onPause.
            registerReceiver(_broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }else{
            // Each time the screen becomes visible during installation, the controller subscribes
            // to test system capabilities and requests all service values. onPause undoes the
            // subscription.
            controller.subscribeForTestSystemCapabilities();
            controller.getAllServiceValues();
        }
    }

    /**
     * This method updates UI based on received data.
     *
     * @param observable Observable object that notified this observer of a data update.
     * @param data Details object received from observable object and required to update UI.
     */
    public void update(Observable observable, Object data)
    {
        // The instanceof check also rejects null. Only String keys are acted on, and nothing
        // happens during installation.
        if(!installation_in_progress && data != null && data instanceof String) {
            if(DashboardController.onActiveScheduleChangeSubscriptionKey.equals(data.toString())) {
                // Observable notifications may arrive off the main thread, so the refresh is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                });
            }
            // The removal of any listed device kind, or the creation of a device, closes the
            // screen. The adapter builds its tab list only once, in its constructor, so the tabs
            // would otherwise no longer match the installed devices.
            if(DashboardController.onHeatingBBDeviceRemovedSubscriptionKey.equals(data.toString()) ||
                    DashboardController.onHotWaterBBDeviceRemovedSubscriptionKey.equals(data.toString())||
                    DashboardController.onTemperatureSensorBBDeviceRemovedSubscriptionKey.equals(data.toString())||
                    DashboardController.onCOSensorBBDeviceRemovedSubscriptionKey.equals(data.toString())||
                    DashboardController.onSmokeSensorBBDeviceRemovedSubscriptionKey.equals(data.toString())||
                    DashboardController.onHumiditySensorBBDeviceRemovedSubscriptionKey.equals(data.toString())||
                    DashboardController.onBeanbagDeviceCreatedSubscriptionKey.equals(data.toString())||
                    DashboardController.onAppliancesBBDeviceRemovedSubscriptionKey.equals(data.toString())||
                    DashboardController.onFloodSensorBBDeviceRemovedSubscriptionKey.equals(data.toString())) {
                finish();
            }
        }
    }

    /**
     * This method bind various UI attributes.
     */
    private void bindAttributes()
    {
        // The controller learns the current mode here, and the same instance is later passed to
        // the pager adapter.
        controller = DeviceController.getInstance(this, getCallback());
        controller.setInstallationInProgress(installation_in_progress);

        rl_header = (RelativeLayout) findViewById(R.id.rl_header);

        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_devices_dashboard);
        //Setting up tabs strip fonts
        Typeface mFont = getBBApplication().getRobotoMedium();
        tabsStrip.setTypeface(mFont, Typeface.NORMAL);
        //setting up the heading part based on the condition whether it is on boarding process or normally from the dashboard.
        RelativeLayout header = (RelativeLayout) findViewById(R.id.system_test_header);
        // Normal mode gets a themed header with default-coloured tabs. Installation mode gets a
        // white header with theme-coloured tabs, and shows the system test header and progress
        // bar.
        if(!installation_in_progress) {
            header.setVisibility(View.GONE);
            // This first colour is replaced by a colour resource when refreshData runs in
            // onResume.
            rl_header.setBackgroundColor(getThemeColor().getColor());
            tabsStrip.setTextColor(getResources().getColor(R.color.default_color));
            tabsStrip.setDividerColor(getResources().getColor(R.color.transparent));
            tabsStrip.setUnderlineColor(getResources().getColor(R.color.default_color));
            tabsStrip.setIndicatorColor(getResources().getColor(R.color.default_color));
        }else{
            header.setVisibility(View.VISIBLE);
            rl_header.setBackgroundResource(R.color.white);
            tabsStrip.setTextColor(getThemeColor().getColor());
            tabsStrip.setDividerColor(getResources().getColor(R.color.transparent));
            tabsStrip.setUnderlineColor(getThemeColor().getColor());
            tabsStrip.setIndicatorColor(getThemeColor().getColor());
            TextView tv_name = (TextView)findViewById(R.id.tv_test);
            tv_name.setTextColor(getResources().getColor(R.color.colorPrimary));
            pbStatus=(ProgressBar) findViewById(R.id.pb_status);
            setProgressBar(95);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter builds its tabs from the installed device types only here, so a new adapter
        // is needed to reflect any device change.
        pagerAdapter = new DevicesPagerAdapter(getSupportFragmentManager(),getResources(),this, controller);
        viewPager.setAdapter(pagerAdapter);
        // The device type extra defaults to 0, and when no tab matches, getPageIndexByDeviceType
        // returns 0, so the first tab is shown. For example, a humidity sensor type opens the
        // single sensors tab even when that tab was created for a temperature sensor.
        viewPager.setCurrentItem(pagerAdapter.getPageIndexByDeviceType(getIntent().getIntExtra("bbDeviceType", 0)));
        tabsStrip.setViewPager(viewPager);
        hideSoftKeypad();
    }

    private void refreshData() {

        //Updates theme color value
        setThemeColor();
    }

    /**
     * This method updates the header background color to match the theme color
     */
    @Override
    public void setThemeColor() {
        // The header colour is set after the base class has run its own theme handling. In
        // installation mode the header stays white.
        super.setThemeColor();
        if(!installation_in_progress) {
            // rl_header is null until bindAttributes runs, so a call made before that leaves the
            // header unchanged.
            if (rl_header != null) {
                //Update the header background color
                switch (getThemeColor()) {
                    case Red:
                        rl_header.setBackgroundResource(R.color.red);
                        break;
                    case Green:
                        rl_header.setBackgroundResource(R.color.green);
                        break;
                    case Mustard:
                        rl_header.setBackgroundResource(R.color.mustard);
                        break;
                    case SteelBlue:
                        rl_header.setBackgroundResource(R.color.steel_blue);
                        break;
                    case OceanGreen:
                        rl_header.setBackgroundResource(R.color.ocean_green);
                        break;
                    case Purple:
                        rl_header.setBackgroundResource(R.color.purple);
                        break;
                    case SkyBlue:
                        rl_header.setBackgroundResource(R.color.sky_blue);
                        break;
                    // Any theme value not listed above falls back to orange.
                    default:
                        rl_header.setBackgroundResource(R.color.orange);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The finish menu is only inflated during installation, so action_done can only be
        // selected in that mode.
        if (installation_in_progress){
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_finish_installation, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_done)
        {
            // Opens the default schedule screen without finishing this one.
            Intent i = new Intent(this, InstallationDefaultSchedule.class);
            startActivity(i);
            super.onOptionsItemSelected(item);

        }
        return super.onOptionsItemSelected(item);
    }

    private void setCommissioningStatus(){
        showProgress();
        CommissioningController controller = new CommissioningController(getApplicationContext(),getCallback());
        controller.setGatewayInCommissionedMode(new IActionCallback() {
            @Override
            public void onSuccess(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        showAlert(getString(R.string.beanbag_successfully_installed),
                                Html.fromHtml(getString(R.string.beanbag_successfully_msg)).toString(),
                                getString(R.string.action_ok), getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //start remote dashboard home page
                                        goToHome();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, null, true);
                    }
                });

            }

            @Override
            public void onFailure(int i, final String s) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        showInfoAlert(s, null);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while installing, so the user stays on this screen.
        if (!installation_in_progress){
            super.onBackPressed();
        }
    }

    private void goToHome(){
        // mark installation archive record with status as completed and sync status to false
        if (ActionContext.contains("installationArchiveDTO",DevicesDashBoardActivity.this)){
            GatewayInfo p = (GatewayInfo)ActionContext.getValue("installationArchiveDTO", DevicesDashBoardActivity.this);
            if (p != null){
                p.setStatusCode(0);
                // actionId is optional; when it is absent the record keeps whatever it already
                // holds.
                if (ActionContext.contains("actionId", DevicesDashBoardActivity.this)){
                    p.setActionId((Integer) ActionContext.getValue("actionId", DevicesDashBoardActivity.this));
                }

                // Seconds since the Unix epoch: the milliseconds are divided by 1000 with integer
                // truncation, so 5,999 ms becomes 5.
                long utcTimeStamp = ((new Date()).getTime()/1000);

                p.setInstallationEndTime(utcTimeStamp);
                p.setSyncStatus(0);

                // Saved locally before any upload is tried, so the record exists even when the
                // device is offline.
                p.saveToDB();
            }
        }

        if (StringUtility.isConnectingToInternet(this)) {
            // An upload is tried only when a connection is available; otherwise the saved record
            // keeps sync status 0.
            InstallationArchiveController.addInstallationArchivesToBO(DevicesDashBoardActivity.this, getCallback(), null);
        }
        // Read before clearGatewayDBData so that the non-installer branch can restore both values
        // after the clear.
        long gatewayMacId = BBApplication.get().getGatewayMacId();
        String gatewaySerialNumber = BBApplication.get().getGatewaySerialNumber();
        clearGatewayDBData();

        Intent intent;

        // Installers go to HomeActivity with remote connection allowed. Other users go back to the
        // welcome journey with the gateway master cleared but the MAC id and serial number kept.
        if(SessionInfo.isInstaller()){
            BBApplication.get().setRemoteConnectionAllowed(true);
            intent = new Intent(DevicesDashBoardActivity.this, HomeActivity.class);
        }else{
            BBApplication.get().setRemoteConnectionAllowed(false);
            BBLogger.debug(LOG_TAG, "Setting gw mac id to " + gatewayMacId);
            GatewayMst.setGatewayMst(null);
            BBApplication.get().setGatewayMacId(gatewayMacId); // Setting mac id again
            BBApplication.get().setGatewaySerialNumber(gatewaySerialNumber); // Setting serial number again
            intent = new Intent(DevicesDashBoardActivity.this, WelcomeJourneyStart.class);
        }
        // These flags replace the whole task, so no earlier screen stays on the back stack, and
        // finish ends this one too.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void setWorkInProgress(boolean busy){
    }

    public boolean getWorkInProgress(){
        // True only while the counter is above zero; resetWorkInProgress sets it back to zero.
        if(worksInProgress>0){
            return true;
        }

        return false;
    }

    public void resetWorkInProgress(){
        worksInProgress = 0;
    }
}
