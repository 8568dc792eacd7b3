/*
 * Drives the dashboard screen, which shows the home name, the active schedules, a paged grid of
 * services with four per page, the notification feed, a gas-safety or holiday-mode banner and a
 * bar for starting or cancelling the next schedule. While resumed, the fragment observes the
 * dashboard view model, and update() maps each String key it receives to a refresh of the affected
 * sections, switching to the UI thread first. refreshData() runs the full refresh on resume and
 * from refreshFragment(). The mode view model is observed only while a holiday-mode cancellation
 * is pending. A static field keeps the last instance built by newInstance(), and the asynchronous
 * paths check that this instance is still added before touching views.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.AccessLevel;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.ProcessNames;
import com.garvira.beanbag.app.Core.Controller.HolidayModeController;
import com.garvira.beanbag.app.Core.Controller.NotificationFeedController;
import com.garvira.beanbag.app.Core.Controller.UserRolePrivileges;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Core.ViewModel.HolidayModeViewModel;
import com.garvira.beanbag.app.Gateway.Adapter.ActiveSchedulesAdapter;
import com.garvira.beanbag.app.Gateway.Adapter.BeanbagServiceAdapter;
import com.garvira.beanbag.app.Gateway.Adapter.BeanbagServiceFragment;
import com.garvira.beanbag.app.Gateway.Adapter.NotificationFeedAdapter;
import com.garvira.beanbag.app.Gateway.Business.DashboardBottomBarFragment;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;
import com.garvira.beanbag.app.Gateway.Model.BeanbagService;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.ModeViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Implementing Observer lets both the dashboard view model and the mode view model push keys and
 * call statuses into update().
 */
public class DashboardFragment extends BaseFragment implements DashboardBottomBarFragment, Observer {

    private static final String LOG_TAG = "DashboardFragment";

    /**
     * Used only by showActiveSchedules(), to queue the adapter update as its own message.
     */
    private Handler handle = new Handler();
    private View view = null;
    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private TabLayout dots;
    /**
     * Page lists built by showBBServices(). Element i holds the services for page i+1, and
     * getItemPosition() reads it to refresh page fragments that already exist.
     */
    public ArrayList<List<BeanbagService>> alSubListBeanbagService = new ArrayList<>();
    /**
     * Set from alSubListBeanbagService at the end of each showBBServices() call.
     */
    public ArrayList<List<BeanbagService>> alSubListBeanbagServiceMain = new ArrayList<>();

    private ListView lstActiveSchedules;
    private GridView gridview;
    private ActiveSchedulesAdapter activeSchedulesAdapter;
    private BeanbagServiceAdapter beanbagServiceAdapter;
    private NotificationFeedAdapter notificationFeedAdapter;

    private DashboardController dashboardController;

    private FrameLayout flCurrentSettings;
    private RelativeLayout llStartNow;
    private TextView btnStartNow, txtNextScheduleName, txtHomeName;
    private View vHomeNameSeparator, vActiveScheduleSeparator;

    /**
     * Underline schedule loaded by showStartNow(). The start-now click handler reads it to cancel
     * an overridden start.
     */
    private ActiveSchedule activeUnderline;
    /**
     * Next schedule delivered to handleStartNowCallback(). It is null when none was found, and
     * then the start action reports an unknown error instead of sending a request.
     */
    private Schedule nextUnderline;
    private View pb_Progress;
    private TextView holiday_modes_date;
    private View rel_holiday_mode;

    private View viewRestricted;

    /**
     * Last instance made by newInstance(). getInstance() returns it, and the guards in the
     * callbacks test whether this shared instance is added, rather than the instance running the
     * code.
     */
    private static DashboardFragment fragment;

    private ImageView imgHolidayState;
    private Button btnCancelHolidayMode;

    public DashboardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DashboardFragment.
     */
    public static DashboardFragment newInstance() {
        // Each call replaces the shared static instance, so getInstance() and every guard refer to
        // the newest dashboard.
        fragment = new DashboardFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controller and adapters are created once per fragment, so they outlive view
        // recreation; onCreateView() attaches them to each fresh set of views.
        dashboardController = DashboardController.getInstance(getActivity(), getCallback());
        activeSchedulesAdapter = new ActiveSchedulesAdapter(getActivity());
        beanbagServiceAdapter = new BeanbagServiceAdapter(getActivity());
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        notificationFeedAdapter = new NotificationFeedAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the host activity to portrait before the layout is inflated.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);

        pb_Progress = view.findViewById(R.id.pb_progress);
        // The progress indicator starts visible. Only updateProgressStatus() hides it, and only
        // once the gateway is reachable and its data is synchronised.
        pb_Progress.setVisibility(View.VISIBLE);

        txtHomeName = (TextView)view.findViewById(R.id.txtHomeName);
        txtHomeName.setTypeface(getBBApplication().getRobotoBold());

        vHomeNameSeparator = view.findViewById(R.id.homeNameSeparator);
        vActiveScheduleSeparator = view.findViewById(R.id.activeScheduleSeparator);

        flCurrentSettings = (FrameLayout)view.findViewById(R.id.flCurrentSettings);

        llStartNow = (RelativeLayout)view.findViewById(R.id.llStartNow);

        txtNextScheduleName = (TextView)view.findViewById(R.id.txtNextScheduleName);
        txtNextScheduleName.setTypeface(getBBApplication().getRobotoRegular());

        TextView tvHolidayModeMsg = (TextView) view.findViewById(R.id.holiday_modes_msg);
        tvHolidayModeMsg.setTypeface(getBBApplication().getRobotoMedium());
        holiday_modes_date = (TextView) view.findViewById(R.id.holiday_modes_date);
        holiday_modes_date.setTypeface(getBBApplication().getRobotoRegular());
        lstActiveSchedules = (ListView)view.findViewById(R.id.lstActiveSchedules);

        lstActiveSchedules.setAdapter(activeSchedulesAdapter);

        TextView tvRestricted = (TextView) view.findViewById(R.id.tv_restricted_msg);
        tvRestricted.setTypeface(getBBApplication().getRobotoMedium());
        TextView tvRestrictedDetail = (TextView) view.findViewById(R.id.tv_restricted_msg_detail);
        tvRestrictedDetail.setTypeface(getBBApplication().getRobotoRegular());

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        dots = (TabLayout) view.findViewById(R.id.tabDots);
        // With autoRefresh set to true, the dot tabs follow later adapter changes. That allows
        // linking them before setAdapter() and keeps them in step when showBBServices() rebuilds
        // the pages.
        dots.setupWithViewPager(viewPager, true);

        viewPager.setAdapter(viewPagerAdapter);

        ListView notificationListView = (ListView)view.findViewById(R.id.lv_system_list);
        notificationListView.setAdapter(notificationFeedAdapter);

        TextView emptyView = (TextView) view.findViewById(R.id.empty);
        emptyView.setText(getString(R.string.no_data_for_list_view));
        emptyView.setTypeface(getBBApplication().getRobotoRegular());
        // The notification list shows this text view instead of rows whenever its adapter is
        // empty.
        notificationListView.setEmptyView(emptyView);

        rel_holiday_mode = view.findViewById(R.id.holidayView);
        viewRestricted = view.findViewById(R.id.rl_restricted);

        imgHolidayState = (ImageView) view.findViewById(R.id.img_holiday_state);
        btnCancelHolidayMode = (Button) view.findViewById(R.id.btn_cancel_holiday_mode);
        btnCancelHolidayMode.setTypeface(getBBApplication().getRobotoBold());

       btnCancelHolidayMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling holiday mode needs confirmation first; the request is sent only from
                // the dialog listener below.
                showAlert(R.string.cancel_holiday,
                        R.string.remove_holiday_mode_msg,
                        R.string.yes_constant,
                        R.string.no_constant,
                        new DialogInterface.OnClickListener() {
                            // Once confirmed, a missing gateway link leads only to an alert, and
                            // no observer is added and no request is sent.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // check if gateway is communicating
                                if (BBApplication.dataProvider
                                        .canCommunicateWithGateway()) {
                                    // The mode view model is observed before the delete request so
                                    // that an Error status it reports reaches update(). Cancelling
                                    // the progress dialog stops observing, so a late result is no
                                    // longer shown.
                                    addObserver();
                                    showProgress(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            deleteObserver();
                                        }
                                    });

                                    // On an Error status, update() hides the progress again and
                                    // removes the observer.
                                    dashboardController.deleteHolidayMode();


                                } else {
                                    // No progress dialog was shown on this path, so there is
                                    // nothing to hide.
                                    showInfoAlert(getString(R.string.ERROR_GW_NO_CONNECTION), null);
                                }
                            }
                        },
                        null, android.R.drawable.ic_dialog_alert, true);
            }
        });

        btnStartNow = (TextView)view.findViewById(R.id.btnStartNow);
        btnStartNow.setTypeface(getBBApplication().getRobotoBold());
        btnStartNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress is shown before either request. Cancelling it reports the gateway as
                // not responding, guarded so that nothing runs once the dashboard is detached.
                showProgress(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (fragment != null && fragment.isAdded() && getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
                                }
                            });

                        }
                    }
                });
                // The button label doubles as state. showStartNow() sets the cancel text when the
                // underline schedule is overridden, and handleStartNowCallback() sets the start
                // text when a next schedule is known. The label is trimmed before it is compared
                // with the start string.
                if (btnStartNow.getText().toString().trim().equals(getString(R.string.action_start_next_schedule_immediately))){
                    if (nextUnderline != null){
                        // Success does nothing here, so the progress stays up until update()
                        // receives an active-schedule or mode key, or the user cancels it. Failure
                        // hides the progress and shows the returned message on the UI thread.
                        dashboardController.startNextUnderlineScheduleImmediately(nextUnderline.scheduleId, new ICallback() {
                            @Override
                            public void onSuccess(long requestId, Object data) {

                            }

                            @Override
                            public void onFailure(final long requestId, int errorCode, final String errorMessage, JSONObject errorData) {
                                if (fragment != null && fragment.isAdded() && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            showInfoAlert(errorMessage, null);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        // The start label is showing but no next schedule is stored, so nothing is
                        // sent and the progress just opened is closed again.
                        hideProgress();
                        showInfoAlert(getString(R.string.ERROR_UNKNOWN), null);
                    }
                } else {
                    // Any label other than the start text lands here. Cancelling is sent only
                    // while the underline schedule is marked overridden; otherwise an unknown
                    // error is shown.
                    if ((activeUnderline != null) && (activeUnderline.getIsOverridden())){
                        dashboardController.cancelNextUnderlineScheduleStarted(activeUnderline.getScheduleId(), new ICallback() {
                            @Override
                            public void onSuccess(long requestId, Object data) {

                            }

                            @Override
                            public void onFailure(final long requestId, int errorCode, final String errorMessage, JSONObject errorData) {
                                if (fragment != null && fragment.isAdded() && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            showInfoAlert(errorMessage, null);
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        hideProgress();
                        showInfoAlert(getString(R.string.ERROR_UNKNOWN), null);
                    }
                }
            }
        });

        // Needs the host activity to be a DashboardActivity, or the cast inside fails with a
        // ClassCastException.
        subscribeForSwitchGateway();

        return view;
    }

    /**
     * Paired with onResume(), so the dashboard view model is observed only while the fragment is
     * resumed. Changes notified in the background are missed, and refreshData() catches up on the
     * next resume.
     */
    @Override
    public void onPause() {
        //delete observer from dashboard view VM
        dashboardController.getDashboardViewModel().deleteObserver(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        trackPageName("Dashboard view");

        dashboardController.getDashboardViewModel().addObserver(this);

        // The full refresh runs after registering, so a change notified while it runs still
        // reaches update().
        refreshData();
    }

    /**
     * Stops observing the mode view model in case a holiday-mode cancellation is still pending
     * when the fragment goes away.
     */
    @Override
    public void onDestroy() {
        //delete observer from mode VM
        deleteObserver();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dashboard_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The feeds action opens the full notification feed screen; any other item goes to the
        // default handling.
        if (id == R.id.action_feeds) {
            startActivity(new Intent(getActivity(), NotificationFeedActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // status stays null for any observable other than ModeViewModel, which sends the call on
        // to the String-key handling below.
        CallStatus status = null;

        if (observable instanceof ModeViewModel ) {
            ModeViewModel mviewModel =(ModeViewModel) observable;
            status = mviewModel.status;
        }
        // The guard tests the shared instance; while it is not added, every notification is
        // ignored.
        if (fragment != null && fragment.isAdded() && getActivity() != null) {
            if (status != null) {
                switch (status) {
                    // Only Error is acted on: touches are enabled again, progress is hidden,
                    // observing stops and data is shown as the message, so data must not be null
                    // here. Any other non-null status reaches the return and is ignored, along
                    // with any key sent with it.
                    case Error:
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                        hideProgress();
                                        deleteObserver();
                                        showInfoAlert(data.toString(), null);
                                    }
                                });
                        break;
                }
                return;
            }
            // Only String payloads are handled; null or any other type is ignored.
            if (data != null && data instanceof String) {
                // Device, characteristic, state and alert keys change what the service pages and
                // banners show, so both are rebuilt.
                if (DashboardController.onBeanbagDeviceCreatedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onHeatingCharacteristicChangedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onHotWaterCharacteristicChangedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onLightCharacteristicChangedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onTemperatureSensorBBDeviceRemovedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onAppliancesBBDeviceRemovedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onHumiditySensorBBDeviceRemovedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onHeatingStateChangedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onHotWaterStateChangedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onLightStateChangedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onTempSensorStateChangedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onHumiditySensorStateChangedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onAppliancesCharacteristicChangedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onPhysicalDeviceResetSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onPhysicalDeviceRemovedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onBeanbagDeviceCreatedSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onPhysicalDeviceTamperedAlertNotificationSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey.equals(data.toString())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBBServices();
                            checkDashBoardAlertStatus();
                        }
                    });
                }

                // Schedule or mode changes affect the schedule list, the theme, the services and
                // the banners. This is also where a pending start-now progress is hidden after a
                // successful request.
                if (DashboardController.onActiveScheduleChangeSubscriptionKey.equals(data.toString()) ||
                        DashboardController.onUpdateModeSubscriptionKey.equals(data.toString())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showActiveSchedules();
                            setThemeColor();
                            showBBServices();
                            checkDashBoardAlertStatus();
                            hideProgress();
                        }
                    });
                }

                // A gas-safety change only affects the banners.
                if (DashboardController.onOnGasSafetyStatusChangedKey.equals(data.toString())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkDashBoardAlertStatus();
                        }
                    });
                }

                // Every String key, matched or not, also refreshes the home name, the progress
                // indicator, the start-now bar and the feed.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressStatus();
                    }
                });
            }
        }
    }

    /**
     * The theme for the active schedule is set first, and setThemeColor() later applies the
     * activity's current colour to the views. The banners are checked last, after the schedules
     * they depend on have been requested.
     */
    private void refreshData() {
        dashboardController.setAppThemeForActiveSchedule();

        updateProgressStatus();

        showActiveSchedules();
        showBBServices();

        setThemeColor();
        checkDashBoardAlertStatus();
    }

    private void updateProgressStatus() {
        BBLogger.debug(LOG_TAG, "updateProgressStatus -- " + (BBApplication.currentGatewayDataSynchronised ? "Synced" : "Not synced"));

        if (BBApplication.getCurrentGateway() != null) {
            // The gateway system name is the fallback; a Home record for the current gateway
            // overrides it.
            txtHomeName.setText(BBApplication.getCurrentGateway().systemName);

            Home home = Home.getByGatewayId();
            if (home != null) {
                txtHomeName.setText(home.getHomeName());
            }

            BBLogger.debug(LOG_TAG, "updateProgressStatus -- " + (BBApplication.currentGatewayDataSynchronised ? "Synced" : "Not synced"));

            // Progress hides and the start-now bar is worked out only when the gateway is
            // reachable and synchronised. Otherwise the bar is hidden and the progress is shown.
            if (BBApplication.dataProvider.canCommunicateWithGateway() && BBApplication.currentGatewayDataSynchronised) {
                pb_Progress.setVisibility(View.GONE);
                showStartNow();
            } else {
                pb_Progress.setVisibility(View.VISIBLE);
                llStartNow.setVisibility(View.GONE);
            }

            // check the heating state of the notification feeds so the adapter can show alerts
            NotificationFeedController mNotificationFeedController = NotificationFeedController.getInstance(activity, null);
            mNotificationFeedController.checkNotificationHeatingState(dashboardController.getNotificationFeeds(), DashboardController.onPhysicalDeviceDetailUpdatedSubscriptionKey);

            // Passing true only adds the controller's current feeds. showNotificationFeeds(false)
            // is called only from the gateway-switch callback.
            showNotificationFeeds(true);
        } else {
            BBLogger.debug(LOG_TAG, "updateProgressStatus -- no gw available");

            // With no current gateway, the name shows dashes and the dashboard stays in its
            // loading state.
            txtHomeName.setText("--");
            pb_Progress.setVisibility(View.VISIBLE);
            llStartNow.setVisibility(View.GONE);
        }

    }

    /**
     * The database read runs on a new thread so that it stays off the UI thread. The result goes
     * to the adapter on the UI thread, and is dropped if the dashboard is no longer added by then.
     */
    private void showActiveSchedules() {

        new Thread() {
            @Override
            public void run() {
                final List mActiveSchedules = dashboardController.getCurrentActiveSchedulesFromDB();

                if (fragment != null && fragment.isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posting through handle with zero delay runs the adapter update as a
                            // separate queued message instead of inline.
                            handle.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activeSchedulesAdapter.addAll(mActiveSchedules);
                                }
                            }, 0);
                        }
                    });
                }
            }
        }.start();
    }


    /**
     * Splits the services into pages of four, each held by a BeanbagServiceFragment, and shows the
     * dots only when there is more than one page. synchronized serialises rebuilds on this
     * fragment.
     */
    private synchronized void showBBServices() {
        List<BeanbagService> beanbagServices = dashboardController.getAllBBServices();

        viewPagerAdapter.removeAllFragment();

        // The page count is the ceiling of size/4. For 10 services, 10/4 is 2 with remainder 2,
        // giving 3 pages. For 8 services it is exactly 2. For 0 there are no pages, and the dots
        // are hidden.
        int numOfPages = beanbagServices.size() / 4; //page number
        // here we have assumed that each page can print 4 product
        // get pages number based total item count using above assume
        int rem = (beanbagServices.size() % 4);
        // this "rem" determines whether we have remaining products which are less than 4
        // if we have then we need to increase page number plus 1
        numOfPages = numOfPages + ((rem != 0) ? 1 : 0);

        alSubListBeanbagService.clear();
        int startRec = 0;
        int maxRec = 0;
        if (numOfPages > 1)
            dots.setVisibility(View.VISIBLE);
        else
            dots.setVisibility(View.GONE);

        // maxRec is the exclusive end index. It grows by 4 per page, except on the last page,
        // where it grows by size%4, or by 4 when the size divides evenly. For 10 services the
        // pages cover 0-4, 4-8 and 8-10.
        for (int i = 0; i < numOfPages; i++) { //loop for number of pages
            //initialize the last record which helps us in sublist to split the big list
            maxRec = maxRec + ((numOfPages == (i + 1)) ? (beanbagServices.size() % 4) == 0 ? 4 : (beanbagServices.size() % 4) : 4);
            //use sublist to split big services list
            List<BeanbagService> subListBeanbagService = beanbagServices.subList(startRec, maxRec);
            // Page numbers passed to newInstance() are 1-based, which matches the position-1
            // lookup in getItemPosition().
            alSubListBeanbagService.add(subListBeanbagService);
            //fill page with subrecord
            viewPagerAdapter.addFragment(BeanbagServiceFragment.newInstance(i + 1, subListBeanbagService), "");
            //set first record to maxrecord which helps us to retrieve next 4
            startRec = startRec + 4;
        }

        // Both fields now refer to the same list object, so the clear() at the start of the next
        // rebuild empties both.
        alSubListBeanbagServiceMain = alSubListBeanbagService;

        // notifyDataSetChanged() makes the pager call getItemPosition() for its live pages, which
        // pushes the new sublists into the page fragments it already holds.
        viewPagerAdapter.notifyDataSetChanged();

    }

    /**
     * An overridden underline schedule shows the cancel action at once. Otherwise the next
     * schedule is fetched asynchronously and handleStartNowCallback() decides. Without any
     * underline schedule the bar is hidden.
     */
    private void showStartNow() {
        activeUnderline = ActiveSchedule.getUnderlineSchedule();
        if (activeUnderline != null ) {
            if (activeUnderline.getIsOverridden()){
                txtNextScheduleName.setText(getString(R.string.startedNowScheduleDetails,(activeUnderline != null ? activeUnderline.getScheduleName() : "")));
                btnStartNow.setText(R.string.action_cancel_next_schedule_started);
                llStartNow.setVisibility(View.VISIBLE);
            } else {
                // The start-now bar keeps its previous visibility until this callback arrives.
                dashboardController.getNextUnderlineSchedule(new IActionCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleStartNowCallback(data);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // A failure is handled like finding no next schedule, which hides the bar.
                        handleStartNowCallback(null);
                    }
                });
            }
        } else
            llStartNow.setVisibility(View.GONE);
    }

    /**
     * Stores the next schedule for the click handler and shows it next to the current one, or
     * hides the bar when there is none. The whole step is skipped when the dashboard is not added,
     * which leaves nextUnderline unchanged.
     */
    private void handleStartNowCallback(Object data) {

        if ( fragment != null && fragment.isAdded() && getActivity() != null ) {

            // The payload is cast to Schedule, so a non-null value of another type throws a
            // ClassCastException.
            nextUnderline = data != null ? (Schedule)data : null;

            if (nextUnderline != null) {
                txtNextScheduleName.setText(getString(R.string.nextScheduleDetails,(activeUnderline != null ? activeUnderline.getScheduleName() : ""),(nextUnderline != null ? nextUnderline.getScheduleName() : "")));
                btnStartNow.setText(R.string.action_start_next_schedule_immediately);
                llStartNow.setVisibility(View.VISIBLE);
            } else
                llStartNow.setVisibility(View.GONE);
        }
    }

    /**
     * false clears both the controller's feeds and the adapter. true adds whatever the controller
     * holds, and does nothing for a null list.
     */
    private void showNotificationFeeds(boolean bShow) {
        if (!bShow) {
            dashboardController.clearNotificationFeeds();

            notificationFeedAdapter.clearAll();

            return;
        }

        List<NotificationFeed> notificationFeeds = dashboardController.getNotificationFeeds();

        if (notificationFeeds != null) {
            notificationFeedAdapter.addAll(notificationFeeds);
        }
    }


    /**
     * The adapters are notified first so their rows pick up the new colour. The view fields are
     * null until onCreateView() runs, so each one is checked before use.
     */
    @Override
    public void setThemeColor() {
        super.setThemeColor();
        if (viewPagerAdapter != null) {
            viewPagerAdapter.notifyDataSetChanged();
        }
        if (beanbagServiceAdapter != null) {
            beanbagServiceAdapter.notifyDataSetChanged();
        }
        // getActivity() must be a BaseActivity here. Any colour without its own case gets the
        // orange set of backgrounds and dividers.
        switch (((BaseActivity) getActivity()).getThemeColor()) {
            case Red:
                if (flCurrentSettings != null)
                    flCurrentSettings.setBackground(getResources().getDrawable(R.drawable.bg_with_wave_red));
                if (vHomeNameSeparator != null)
                    vHomeNameSeparator.setBackground(getResources().getDrawable(R.drawable.divider_red));
                if (vActiveScheduleSeparator != null)
                    vActiveScheduleSeparator.setBackground(getResources().getDrawable(R.drawable.divider_red));
                if (lstActiveSchedules != null)
                    lstActiveSchedules.setDivider(getResources().getDrawable(R.drawable.divider_red));
                if (llStartNow != null)
                    llStartNow.setBackgroundColor(getResources().getColor(R.color.red));
                if (btnStartNow != null)
                    btnStartNow.setBackground(getResources().getDrawable(R.drawable.bg_service_setting_red));
                break;
            case Mustard:
                if (flCurrentSettings != null)
                    flCurrentSettings.setBackground(getResources().getDrawable(R.drawable.bg_with_wave_mustard));
                if (vHomeNameSeparator != null)
                    vHomeNameSeparator.setBackground(getResources().getDrawable(R.drawable.divider_mustard));
                if (vActiveScheduleSeparator != null)
                    vActiveScheduleSeparator.setBackground(getResources().getDrawable(R.drawable.divider_mustard));
                if (lstActiveSchedules != null)
                    lstActiveSchedules.setDivider(getResources().getDrawable(R.drawable.divider_mustard));
                if (llStartNow != null)
                    llStartNow.setBackgroundColor(getResources().getColor(R.color.mustard));
                if (btnStartNow != null)
                    btnStartNow.setBackground(getResources().getDrawable(R.drawable.bg_service_setting_mustard));
                break;
            case Green:
                if (flCurrentSettings != null)
                    flCurrentSettings.setBackground(getResources().getDrawable(R.drawable.bg_with_wave_green));
                if (vHomeNameSeparator != null)
                    vHomeNameSeparator.setBackground(getResources().getDrawable(R.drawable.divider_green));
                if (vActiveScheduleSeparator != null)
                    vActiveScheduleSeparator.setBackground(getResources().getDrawable(R.drawable.divider_green));
                if (lstActiveSchedules != null)
                    lstActiveSchedules.setDivider(getResources().getDrawable(R.drawable.divider_green));
                if (llStartNow != null)
                    llStartNow.setBackgroundColor(getResources().getColor(R.color.green));
                if (btnStartNow != null)
                    btnStartNow.setBackground(getResources().getDrawable(R.drawable.bg_service_setting_green));
                break;
            case OceanGreen:
                if (flCurrentSettings != null)
                    flCurrentSettings.setBackground(getResources().getDrawable(R.drawable.bg_with_wave_ocean_green));
                if (vHomeNameSeparator != null)
                    vHomeNameSeparator.setBackground(getResources().getDrawable(R.drawable.divider_ocean_green));
                if (vActiveScheduleSeparator != null)
                    vActiveScheduleSeparator.setBackground(getResources().getDrawable(R.drawable.divider_ocean_green));
                if (lstActiveSchedules != null)
                    lstActiveSchedules.setDivider(getResources().getDrawable(R.drawable.divider_ocean_green));
                if (llStartNow != null)
                    llStartNow.setBackgroundColor(getResources().getColor(R.color.ocean_green));
                if (btnStartNow != null)
                    btnStartNow.setBackground(getResources().getDrawable(R.drawable.bg_service_setting_ocean_green));
                break;

            case SkyBlue:
                if (flCurrentSettings != null)
                    flCurrentSettings.setBackground(getResources().getDrawable(R.drawable.bg_with_wave_sky_blue));
                if (vHomeNameSeparator != null)
                    vHomeNameSeparator.setBackground(getResources().getDrawable(R.drawable.divider_sky_blue));
                if (vActiveScheduleSeparator != null)
                    vActiveScheduleSeparator.setBackground(getResources().getDrawable(R.drawable.divider_sky_blue));
                if (lstActiveSchedules != null)
                    lstActiveSchedules.setDivider(getResources().getDrawable(R.drawable.divider_sky_blue));
                if (llStartNow != null)
                    llStartNow.setBackgroundColor(getResources().getColor(R.color.sky_blue));
                if (btnStartNow != null)
                    btnStartNow.setBackground(getResources().getDrawable(R.drawable.bg_service_setting_sky_blue));
                break;
            case SteelBlue:
                if (flCurrentSettings != null)
                    flCurrentSettings.setBackground(getResources().getDrawable(R.drawable.bg_with_wave_steel_blue));
                if (vHomeNameSeparator != null)
                    vHomeNameSeparator.setBackground(getResources().getDrawable(R.drawable.divider_steel_blue));
                if (vActiveScheduleSeparator != null)
                    vActiveScheduleSeparator.setBackground(getResources().getDrawable(R.drawable.divider_steel_blue));
                if (lstActiveSchedules != null)
                    lstActiveSchedules.setDivider(getResources().getDrawable(R.drawable.divider_steel_blue));
                if (llStartNow != null)
                    llStartNow.setBackgroundColor(getResources().getColor(R.color.steel_blue));
                if (btnStartNow != null)
                    btnStartNow.setBackground(getResources().getDrawable(R.drawable.bg_service_setting_steel_blue));
                break;
            case Purple:
                if (flCurrentSettings != null)
                    flCurrentSettings.setBackground(getResources().getDrawable(R.drawable.bg_with_wave_purple));
                if (vHomeNameSeparator != null)
                    vHomeNameSeparator.setBackground(getResources().getDrawable(R.drawable.divider_purple));
                if (vActiveScheduleSeparator != null)
                    vActiveScheduleSeparator.setBackground(getResources().getDrawable(R.drawable.divider_purple));
                if (lstActiveSchedules != null)
                    lstActiveSchedules.setDivider(getResources().getDrawable(R.drawable.divider_purple));
                if (llStartNow != null)
                    llStartNow.setBackgroundColor(getResources().getColor(R.color.purple));
                if (btnStartNow != null)
                    btnStartNow.setBackground(getResources().getDrawable(R.drawable.bg_service_setting_purple));
                break;

            default:
                if (flCurrentSettings != null)
                    flCurrentSettings.setBackground(getResources().getDrawable(R.drawable.bg_with_wave_orange));
                if (vHomeNameSeparator != null)
                    vHomeNameSeparator.setBackground(getResources().getDrawable(R.drawable.divider_orange));
                if (vActiveScheduleSeparator != null)
                    vActiveScheduleSeparator.setBackground(getResources().getDrawable(R.drawable.divider_orange));
                if (lstActiveSchedules != null)
                    lstActiveSchedules.setDivider(getResources().getDrawable(R.drawable.divider_orange));
                if (llStartNow != null)
                    llStartNow.setBackgroundColor(getResources().getColor(R.color.orange));
                if (btnStartNow != null)
                    btnStartNow.setBackground(getResources().getDrawable(R.drawable.bg_service_setting_orange));
                break;

        }
        // ListView.setDivider() resets the divider height to the drawable's own height, so the
        // fixed 4-pixel height is set again after the switch.
        if (lstActiveSchedules != null)
            lstActiveSchedules.setDividerHeight(4);

    }

    /**
     * Returns the last instance created by newInstance(), or null before any has been made.
     */
    public static DashboardFragment getInstance() {
        return fragment;
    }

    /**
     * Replaces the pager adapter with an empty one, so the old pages are dropped, then runs the
     * full refresh on the shared instance, which fills the new adapter through showBBServices().
     */
    @Override
    public void refreshFragment() {

        if (fragment != null && fragment.isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // recreate the pager adapter so the beanbag service pages get rebuilt
                    viewPager = (ViewPager) view.findViewById(R.id.pager);
                    dots = (TabLayout) view.findViewById(R.id.tabDots);
                    dots.setupWithViewPager(viewPager, true);
                    viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
                    viewPager.setAdapter(viewPagerAdapter);

                    fragment.refreshData();


                }
            });
        }
    }

    /**
     * Runs on each minute tick only once gateway data is synchronised. Notifying the adapter
     * redraws the active schedule rows from data it already holds.
     */
    @Override
    public void onClockMinuteChanged() {
        if (fragment != null && fragment.isAdded() && (getActivity() != null) && BBApplication.currentGatewayDataSynchronised) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // No database read happens here; new schedules arrive only through
                    // showActiveSchedules().
                    activeSchedulesAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    // Shows the gas safety restriction or the holiday mode banner; returns true if one is shown
    private boolean checkDashBoardAlertStatus() {

        //GasSafety
        GasSafetyController gasSafetyController = GasSafetyController.getInstance(getActivity(), getCallback());
        // The gas-safety restriction takes precedence over holiday mode. While restricted, the
        // holiday banner is hidden even if a holiday schedule is active.
        if (gasSafetyController.isGasSafetyRestricted()) {
            rel_holiday_mode.setVisibility(View.GONE);
            viewRestricted.setVisibility(View.VISIBLE);
            return true;
        } else {
            if (dashboardController.checkHolidayScheduleInActiveSchedules()) {
                getHolidayModeDetails();
                viewRestricted.setVisibility(View.GONE);
                rel_holiday_mode.setVisibility(View.VISIBLE);
                // The cancel button appears only with a current, synchronised gateway and a
                // Planning access level other than ViewOnly; in every other case it is hidden.
                if (BBApplication.getCurrentGateway() != null && BBApplication.currentGatewayDataSynchronised) {
                    if (UserRolePrivileges.getPrivileges(ProcessNames.Planning.ordinal()) != AccessLevel.ViewOnly)
                        btnCancelHolidayMode.setVisibility(View.VISIBLE);
                    else
                        btnCancelHolidayMode.setVisibility(View.GONE);
                } else
                    btnCancelHolidayMode.setVisibility(View.GONE);

                return true;
            } else {
                viewRestricted.setVisibility(View.GONE);
                rel_holiday_mode.setVisibility(View.GONE);
                return false;
            }
        }
    }

    /**
     * Counterpart of addObserver(). Both reach the mode view model through
     * ScheduleController.getInstance(), so they act on whatever instance that returns.
     */
    private void deleteObserver() {
        ScheduleController scheduleController = ScheduleController.getInstance(getActivity(), getCallback());
        scheduleController.getModeViewModel().deleteObserver(this);
    }

    /**
     * Called only after the user confirms cancelling holiday mode, just before the delete request
     * is sent.
     */
    private void addObserver() {
        ScheduleController scheduleController = ScheduleController.getInstance(getActivity(), getCallback());
        scheduleController.getModeViewModel().addObserver(this);
    }

    /**
     * The end date is read from endTimeInMIlls in a GMT calendar, and the time comes separately
     * from endHour and endMin. The two parts are joined as "date, time" inside the end message.
     * The text is left as it was when holiday mode is off.
     */
    private void getHolidayModeDetails() {
        HolidayModeController holidayModeController = HolidayModeController.getInstance(getActivity(), getCallback());
        HolidayModeViewModel holidayModeViewModel = holidayModeController.getViewModel();
        boolean isHolidayMode = holidayModeController.getHolidayMode(getActivity());
        if (isHolidayMode) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            cal.setTimeInMillis(
                    holidayModeViewModel.viewModel.endTimeInMIlls);
            holiday_modes_date.setText(String.format(getString(R.string.holiday_mode_end_msg), StringUtility.getDateToStringWithoutDayName(cal, getActivity()) + ", "
                            + StringUtility.getFormattedTimeString(getActivity(),
                            holidayModeViewModel.viewModel.endHour, holidayModeViewModel.viewModel.endMin))
            );
        }
        // The failed-device icon follows the holiday schedule's device state, whether or not the
        // holiday details above were found.
        boolean isHolidayState = ActiveSchedule.isHolidayScheduleHasFailedBODevices();
        if (isHolidayState)
            imgHolidayState.setVisibility(View.VISIBLE);
        else
            imgHolidayState.setVisibility(View.GONE);
    }

    private void subscribeForSwitchGateway() {

        //Subscribe for switchGateway
        DashboardActivity activity = (DashboardActivity) getActivity();
        // clear the notification feeds when the current gateway is switched
        activity.switchGatewayCallback = new IActionCallback() {
            // Assigning the activity's single switchGatewayCallback field replaces any earlier
            // callback, so only the latest dashboard's callback is kept. A successful switch
            // clears the feeds; a failure is ignored.
            @Override
            public void onSuccess(Object data) {
                showNotificationFeeds(false);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {

            }
        };
    }

    /**
     * View Pager Adapter Class
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages and titles are kept in two parallel lists that are always added to and cleared
         * together, so index i matches in both.
         */
        private final List<android.support.v4.app.Fragment> mFragmentList = new ArrayList();
        private final List<String> mFragmentTitleList = new ArrayList();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when its fragment manager has no fragment
            // for that position yet. Pages already created are reused, which is why
            // getItemPosition() pushes new data into them.
            return mFragmentList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // A page whose 1-based position is still within the page count gets its new sublist,
            // and a page beyond it is destroyed. For example, when services drop from 10 to 5,
            // pages 1 and 2 are updated and page 3 is destroyed. The base result is returned
            // either way.
            if (object instanceof BeanbagServiceFragment) {
                BeanbagServiceFragment f = (BeanbagServiceFragment) object;
                if (f.position <= alSubListBeanbagService.size())
                    f.update(alSubListBeanbagService.get(f.position - 1));
                else
                    this.destroyItem(null, f.position - 1, f);
            }
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(android.support.v4.app.Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        /**
         * Only empties the lists. showBBServices() follows with notifyDataSetChanged() after
         * adding the new pages.
         */
        public void removeAllFragment() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
