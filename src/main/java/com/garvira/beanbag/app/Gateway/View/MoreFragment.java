/*
 * Builds the dashboard's "More" screen. It shows the current home's name and a house image in the
 * theme colour, area, space and device counts, the pending-invitation count, and the account,
 * property and installation entries. The fragment observes the dashboard view model only between
 * onResume and onPause. Every notification refreshes the gateway details on the UI thread, and
 * specific key strings also reload the invitation count or the gas-safety state. A static field
 * keeps the last instance made by newInstance; getInstance returns it, and update and
 * refreshFragment check it is attached before acting. When gas safety is restricted, the three
 * account-related captions turn grey. PIN-based gateway access hides those rows, and the logout
 * row is hidden for a PIN-mode launch or an installer session.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Area;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.Model.Home;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Gateway.Business.DashboardBottomBarFragment;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import java.util.Observable;
import java.util.Observer;

public class MoreFragment  extends BaseFragment implements DashboardBottomBarFragment, Observer {
    private static final String LOG_TAG = "MoreFragment";
    /**
     * Overwritten by every newInstance call and read by getInstance, update and refreshFragment;
     * it is null until the first newInstance.
     */
    private static MoreFragment fragment = null;
    private ProgressBar pbProgress; // Circular Progress bar
    private TextView tvHomeName; // House Name
    private TextView tvSignout; // Theme Color Sign Out caption
    private ImageView ivhouse; // House Image
    private TextView tvNoOfDevices; //No. Of Devices
    private DashboardController dashboardController;
    private TextView tvNoOfAreas;
    private TextView txtInvitationPendingCount; //No. Of invitations received
    private ProgressBar pbInvitationPendingCount;
    private TextView tv_my_account;
    private TextView tv_my_properties;
    private TextView tv_new_installation;
    private LinearLayout ll_my_account;
    private LinearLayout ll_my_properties;
    private LinearLayout ll_install_new_system;
    /**
     * Holds the result of the latest gas-safety check and is written only by gasSafetyStatusCheck.
     */
    private boolean isGasSafetyRestricted = false;

    public static MoreFragment newInstance() {
        fragment = new MoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained in onCreate so the controller exists before onResume registers this fragment as
        // an observer.
        dashboardController = DashboardController.getInstance(getActivity(), getCallback());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lock the orientation in portrait for More Fragment
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        tvHomeName = (TextView) view.findViewById(R.id.txtHomeName); //Home Name
        tvNoOfDevices = (TextView) view.findViewById(R.id.txtNoOfDevices); //Total Number of Devices
        tvNoOfAreas = (TextView) view.findViewById(R.id.txtNoOfAreas);

        txtInvitationPendingCount = (TextView) view.findViewById(R.id.tv_invitation_pending);
        pbInvitationPendingCount = (ProgressBar) view.findViewById(R.id.pb_invitation_pending);

        tvHomeName.setTypeface(getBBApplication().getRobotoBold());
        tvNoOfDevices.setTypeface(getBBApplication().getRobotoRegular());
        tvNoOfAreas.setTypeface(getBBApplication().getRobotoRegular());

        tv_my_account = (TextView) view.findViewById(R.id.tv_my_account);
        tv_my_properties = (TextView) view.findViewById(R.id.tv_my_properties);
        tv_new_installation = (TextView) view.findViewById(R.id.tv_new_installation);

        TextView tv_property_settings = (TextView) view.findViewById(R.id.tv_property_settings);
        tv_property_settings.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_general_settings = (TextView) view.findViewById(R.id.tv_general_settings);
        tv_general_settings.setTypeface(getBBApplication().getRobotoBold());

        tv_my_account.setTypeface(getBBApplication().getRobotoRegular());
        tv_my_properties.setTypeface(getBBApplication().getRobotoRegular());
        tv_new_installation.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_support = (TextView) view.findViewById(R.id.tv_support);
        tv_support.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_about = (TextView) view.findViewById(R.id.tv_about);
        tv_about.setTypeface(getBBApplication().getRobotoRegular());

        TextView tv_version = (TextView) view.findViewById(R.id.tv_version);
        tv_version.setTypeface(getBBApplication().getRobotoRegular());

        tvSignout = (TextView)view.findViewById(R.id.tv_signout);//SignOut text
        tvSignout.setTypeface(getBBApplication().getRobotoBold());

        pbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);
        ivhouse = (ImageView) view.findViewById(R.id.img_house);

        ll_my_account = (LinearLayout) view.findViewById(R.id.ll_my_account);
        ll_my_properties = (LinearLayout) view.findViewById(R.id.ll_my_properties);
        ll_install_new_system = (LinearLayout) view.findViewById(R.id.ll_install_new_system);

        // The host must be a DashboardActivity, or this cast throws ClassCastException. Both
        // branches hide the logout row, so either a PIN-mode launch or an installer session
        // removes it.
        if(((DashboardActivity)activity).launchedInAccessPinMode){
            view.findViewById(R.id.ll_logout).setVisibility(View.GONE);
        }else if(SessionInfo.isInstaller()){
            view.findViewById(R.id.ll_logout).setVisibility(View.GONE);
        }

        TextView tv_version_value = (TextView) view.findViewById(R.id.tv_version_value);
        tv_version_value.setText(StringUtility.getAppVersionName(activity));
        return view;
    }

    /**
     * Asks GasSafetyController whether the system is restricted, then greys the account,
     * properties and installation captions or restores the heading colour. It runs on resume, on
     * every gateway-detail refresh and on a gas-safety change notification.
     */
    private void gasSafetyStatusCheck(){
        isGasSafetyRestricted = GasSafetyController.getInstance(activity, getCallback()).isGasSafetyRestricted();
        if (isGasSafetyRestricted) {
            tv_my_account.setTextColor(getResources().getColor(R.color.text_grey_disabled));
            tv_my_properties.setTextColor(getResources().getColor(R.color.text_grey_disabled));
            tv_new_installation.setTextColor(getResources().getColor(R.color.text_grey_disabled));
        }else{
            tv_my_account.setTextColor(getResources().getColor(R.color.text_color_heading));
            tv_my_properties.setTextColor(getResources().getColor(R.color.text_color_heading));
            tv_new_installation.setTextColor(getResources().getColor(R.color.text_color_heading));
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        trackPageName("More view");
        gasSafetyStatusCheck();
        // Registered here and removed in onPause, so model notifications reach the fragment only
        // while it is resumed.
        dashboardController.getDashboardViewModel().addObserver(this);
        dashboardController.getInvitationsReceived();
        updateGatewayDetails();

        // A missing current gateway counts as normal access; any non-zero accessibleViaPin value
        // counts as PIN access.
        boolean accessibleViaPin = (BBApplication.getCurrentGateway() != null && BBApplication.getCurrentGateway().accessibleViaPin != 0) ? true : false;

        if (accessibleViaPin) {
            if (ll_my_account != null) ll_my_account.setVisibility(View.GONE);
            if (ll_my_properties != null) ll_my_properties.setVisibility(View.GONE);
            if (ll_install_new_system != null) ll_install_new_system.setVisibility(View.GONE);
            if (ll_install_new_system != null) ll_install_new_system.setVisibility(View.GONE);
        } else {
            // The invitation text is refreshed only in normal access mode, where the account rows
            // are visible.
            getInvitationsReceived();
            if (ll_my_account != null) ll_my_account.setVisibility(View.VISIBLE);
            if (ll_my_properties != null) ll_my_properties.setVisibility(View.VISIBLE);
            if (ll_install_new_system != null) ll_install_new_system.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        dashboardController.getDashboardViewModel().deleteObserver(this);
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object data) {
        BBLogger.trace(LOG_TAG, "Gateway data changed notification received");
        // The notification is ignored unless the static instance is attached and a host activity
        // exists.
        if (fragment != null && fragment.isAdded() && getActivity() != null) {
            // The two key checks are independent. The gateway-detail refresh below runs for every
            // notification that passes the guard, including ones with null or non-string data.
            if(data != null && data instanceof String) {
                if (DashboardController.onInvitationCountChanged.equals(data.toString())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getInvitationsReceived();
                        }
                    });
                }
                // Gas safety status changed
                if (DashboardController.onOnGasSafetyStatusChangedKey.equals(data.toString())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gasSafetyStatusCheck();
                        }
                    });

                }
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateGatewayDetails();
                }
            });
        }
    }

    public void updateGatewayDetails() {
        setThemeColor();
        // Starts with the gateway's systemName, then uses the Home record's name if one is found
        // for the gateway.
        if (BBApplication.getCurrentGateway() != null) {
            tvHomeName.setText(BBApplication.getCurrentGateway().systemName);
            Home home = Home.getByGatewayId();
            if (home != null) tvHomeName.setText(home.getHomeName());

            gasSafetyStatusCheck();
            // Until the gateway data is synchronised, the spinner replaces both count lines.
            if (BBApplication.currentGatewayDataSynchronised) {
                pbProgress.setVisibility(View.GONE);
                tvNoOfDevices.setVisibility(View.VISIBLE);
                tvNoOfAreas.setVisibility(View.VISIBLE);

                // The area list holds the home-level area, its direct children (parent id 1) and
                // everything below them.
                int areaCount = Area.getAreaList().size(); // Total number of areas and spaces

                int actualAreas = 0;
                int totalAreas = 0;
                if (areaCount > 0) {        // Home top level Area
                    // For example, 10 areas with 3 children of parent 1 gives totalAreas 3 and
                    // actualAreas 10 - 3 - 1 = 6. An empty list leaves both at 0, which skips the
                    // subtraction that would go to -1.
                    totalAreas = Area.getAreaListByParentID(1).size();
                    actualAreas = areaCount - totalAreas - 1; // 1 for home level area
                }
                tvNoOfAreas.setText(String.format(getString(R.string.no_of_areas_spaces), totalAreas, actualAreas));

                int deviceCount = Devices.getAll().size(); // Total number of devices
                // Chooses the plural or singular format: 5 devices use no_of_devices with 5, 1
                // device uses no_of_device, and 0 shows the no-device caption.
                if (deviceCount > 1) { //Display the Count
                    tvNoOfDevices.setText(String.format(getString(R.string.no_of_devices), deviceCount));
                } else if(deviceCount == 1){
                    tvNoOfDevices.setText(String.format(getString(R.string.no_of_device), deviceCount));
                }else{
                    tvNoOfDevices.setText(R.string.no_device_caption);
                }
            } else {
                pbProgress.setVisibility(View.VISIBLE); // Visible the Progress bar
                tvNoOfAreas.setVisibility(View.GONE);
                tvNoOfDevices.setVisibility(View.GONE);
            }
        } else {
            // With no current gateway, a placeholder name and the spinner are shown, and the
            // counts are hidden.
            tvHomeName.setText("--");
            pbProgress.setVisibility(View.VISIBLE); // Visible the Progress bar
            tvNoOfAreas.setVisibility(View.GONE);
            tvNoOfDevices.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClockMinuteChanged() {
    }

    @Override
    public void setThemeColor() {
        super.setThemeColor();
        // The host must be a BaseActivity for these casts. The sign-out caption takes the theme
        // colour.
        if(tvSignout != null) tvSignout.setTextColor(((BaseActivity)getActivity()).getThemeColor().getColor()); //Theme Color
        // Returns early if the view has not been inflated. Each listed theme maps to its own house
        // drawable, and any other theme gets the orange one.
        if (ivhouse == null) return;
        switch (((BaseActivity)getActivity()).getThemeColor()) {
            case Red:
                ivhouse.setImageResource(R.drawable.house_red);
                break;
            case Mustard:
                ivhouse.setImageResource(R.drawable.house_mustard);
                break;
            case Green:
                ivhouse.setImageResource(R.drawable.house_green);
                break;
            case OceanGreen:
                ivhouse.setImageResource(R.drawable.house_ocean_green);
                break;
            case SkyBlue:
                ivhouse.setImageResource(R.drawable.house_sky_blue);
                break;
            case SteelBlue:
                ivhouse.setImageResource(R.drawable.house_steel_blue);
                break;
            case Purple:
                ivhouse.setImageResource(R.drawable.house_purple);
                break;
            default:
                ivhouse.setImageResource(R.drawable.house_orange);
                break;
        }
    }

    /**
     * A negative pendingInvitationCount means the count is not known yet, so the spinner shows
     * instead of text. Zero or more shows the plural, singular or none caption, e.g. 3 uses
     * invitations_pending with 3. The method synchronizes on this fragment instance.
     */
    private synchronized void getInvitationsReceived() {
        if (BBApplication.pendingInvitationCount >= 0) {
            txtInvitationPendingCount.setVisibility(View.VISIBLE);
            pbInvitationPendingCount.setVisibility(View.GONE);
            if (BBApplication.pendingInvitationCount > 1) {
                txtInvitationPendingCount.setText(getString(R.string.invitations_pending, BBApplication.pendingInvitationCount));
            } else if (BBApplication.pendingInvitationCount == 1) {
                txtInvitationPendingCount.setText(getString(R.string.invitation_pending, BBApplication.pendingInvitationCount));
            } else {
                txtInvitationPendingCount.setText(getString(R.string.no_invitation));
            }
		} else {
            txtInvitationPendingCount.setVisibility(View.GONE);
            pbInvitationPendingCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the instance from the latest newInstance call, or null if none has been made.
     */
    public static MoreFragment getInstance(){return fragment;}

    @Override
    public void refreshFragment() {
        if (fragment != null && fragment.isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.updateGatewayDetails();
                }
            });
        }
    }
}
