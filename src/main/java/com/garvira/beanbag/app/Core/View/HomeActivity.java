/*
 * Home screen for a signed-in user. It first redirects away when no user is in session, or when a
 * non-installer already has gateways; otherwise it lays out either the installer menu or the
 * invited-user menu. onCreate and onPostResume both run the two redirect checks first, and
 * startDashboardActivity reloads myGateways, which the accessible-systems line reads. onPostResume
 * fills that line and the archive count from local data, then, only when online, fetches
 * invitations and user info whose callbacks overwrite the same views. Menu methods taking a View
 * open other screens, and two back presses within TIME_INTERVAL send the user to the device home
 * screen.
 */
package com.garvira.beanbag.app.Core.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.WebViewDataType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Gateway.View.BeforeYouStartActivity;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.Installation.View.AccessGatewayActivity;
import com.garvira.beanbag.app.Installation.View.InstallationStartActivity;
import com.garvira.beanbag.app.Installation.View.KitListActivity;
import com.garvira.beanbag.app.User.Controller.GatewayUserController;
import com.garvira.beanbag.app.User.Controller.UserInformationController;
import com.garvira.beanbag.app.User.Model.GatewayInfo;
import com.garvira.beanbag.app.User.Model.MyGateway;
import com.garvira.beanbag.app.User.Model.UserInfo;
import com.garvira.beanbag.app.User.View.InstallationArchiveListActivity;
import com.garvira.beanbag.app.User.View.UserSettings;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;
import com.garvira.beanbag.app.WelcomeJourney.View.WelcomeJourneyStart;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity
{

	private static final String LOG_TAG = HomeActivity.class.getSimpleName();
	TextView mUserName;
	TextView mCompany,mPhone,mEmail,msgET, tv_installations_archive_value,tv_accessible_systems_value;
	/**
	 * Cached from SessionInfo in onCreate and read by refreshUserInfo and installNewSystem;
	 * startDashboardActivity queries SessionInfo directly instead of using this field.
	 */
	boolean isInstaller = false;
	/**
	 * Replaced by startDashboardActivity each time it runs, so its size reflects the
	 * MyGateway.getAll() result from the latest create or resume.
	 */
	private List<MyGateway> myGateways = new ArrayList<MyGateway>();


	/**
	 * Set by the first back press and cleared by mRunnable once TIME_INTERVAL has passed, so only
	 * a second press inside that window leaves the screen.
	 */
	private boolean doubleBackToExitPressedOnce;
	private Snackbar mExitToast;
	private Handler mHandler = new Handler();
	/**
	 * Milliseconds between the first back press and the reset of doubleBackToExitPressedOnce.
	 */
	private static final int TIME_INTERVAL = 2000;
	private final Runnable mRunnable = new Runnable() {
		public void run() {
			doubleBackToExitPressedOnce = false;
		}
	};

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Both checks run before setContentView; when either one starts another activity and
		// finishes, returning here avoids inflating the layout and looking up views for a screen
		// that is closing.
		if(startMainActivity()) return;
		if(startDashboardActivity()) return;

		setContentView(R.layout.activity_home);
		BBLogger.debug(LOG_TAG, "M after setContentView");

        mUserName=(TextView) findViewById(R.id.txtUserName);
        mCompany=(TextView) findViewById(R.id.txtCompany);
		mEmail=(TextView) findViewById(R.id.txtEmail);
		mPhone=(TextView) findViewById(R.id.txtPhone);
		msgET =(TextView) findViewById(R.id.txtMessage);

        TextView tvSignout = (TextView) findViewById(R.id.tv_signout);
		tvSignout.setTypeface(getBBApplication().getRobotoBold());

		tv_accessible_systems_value= (TextView) findViewById(R.id.tv_accessible_systems_value);
		tv_installations_archive_value = (TextView) findViewById(R.id.tv_installations_archive_value);

		isInstaller = SessionInfo.isInstaller();

		LinearLayout ll_continue_installation = (LinearLayout) findViewById(R.id.ll_continue_installation);
		LinearLayout ll_ownership_take_over = (LinearLayout) findViewById(R.id.ll_ownership_take_over);
		TextView tv_new_installation_guide = (TextView) findViewById(R.id.tv_new_installation_guide);
		LinearLayout ll_installations_archive = (LinearLayout) findViewById(R.id.ll_installations_archive);
		LinearLayout ll_access_system = (LinearLayout) findViewById(R.id.ll_access_system);
		LinearLayout ll_access_system_separator = (LinearLayout) findViewById(R.id.ll_access_system_separator);
		LinearLayout ll_gas_safety_system = (LinearLayout) findViewById(R.id.ll_gas_safety_system);


		// Installer: home title, installation archive, access system and gas safety entries
		if(isInstaller){
			setTitle(getString(R.string.home_activity_title));

			ll_continue_installation.setVisibility(View.GONE);
			ll_ownership_take_over.setVisibility(View.GONE);
			tv_new_installation_guide.setVisibility(View.GONE);

			ll_installations_archive.setVisibility(View.VISIBLE);
			ll_access_system.setVisibility(View.VISIBLE);

			ll_access_system_separator.setVisibility(View.VISIBLE);
			ll_gas_safety_system.setVisibility(View.VISIBLE);
		}
		// Invited user: user menu title, continue installation and take ownership entries
		else {
			setTitle(R.string.home_activity_user_menu);

			ll_continue_installation.setVisibility(View.VISIBLE);
			ll_ownership_take_over.setVisibility(View.VISIBLE);
			tv_new_installation_guide.setVisibility(View.VISIBLE);

			ll_installations_archive.setVisibility(View.GONE);
			ll_access_system.setVisibility(View.GONE);
			ll_access_system_separator.setVisibility(View.GONE);
			ll_gas_safety_system.setVisibility(View.GONE);

		}

		// Optional text passed in the "msg" extra; refreshUserInfo may later hide this view again
		// for an installer whose installer details are present.
		String message = getIntent().getStringExtra("msg");
		if(message != null)
		{
			msgET.setVisibility(View.VISIBLE);
			msgET.setText(message);
		}

		mUserName.setTypeface(getBBApplication().getRobotoMedium());
		mCompany.setTypeface(getBBApplication().getRobotoRegular());
		mEmail.setTypeface(getBBApplication().getRobotoRegular());
		mPhone.setTypeface(getBBApplication().getRobotoRegular());
		msgET.setTypeface(getBBApplication().getRobotoRegular());
		tv_accessible_systems_value.setTypeface(getBBApplication().getRobotoRegular());
		tv_installations_archive_value.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_gas_safety_system = (TextView) findViewById(R.id.tv_gas_safety_system);
		tv_gas_safety_system.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_continue_installation = (TextView) findViewById(R.id.tv_continue_installation);
		tv_continue_installation.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_continue_installation_guide = (TextView) findViewById(R.id.tv_continue_installation_guide);
		tv_continue_installation_guide.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_install_new_system = (TextView) findViewById(R.id.tv_install_new_system);
		tv_install_new_system.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_new_installation_guide1 = (TextView) findViewById(R.id.tv_new_installation_guide);
		tv_new_installation_guide1.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_ownership_take_over = (TextView) findViewById(R.id.tv_ownership_take_over);
		tv_ownership_take_over.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_ownership_take_over_guide = (TextView) findViewById(R.id.tv_ownership_take_over_guide);
		tv_ownership_take_over_guide.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_installations_archive = (TextView) findViewById(R.id.tv_installations_archive);
		tv_installations_archive.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_access_system = (TextView) findViewById(R.id.tv_access_system);
		tv_access_system.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_accessible_systems = (TextView) findViewById(R.id.tv_accessible_systems);
		tv_accessible_systems.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_settings = (TextView) findViewById(R.id.tv_settings);
		tv_settings.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_support = (TextView) findViewById(R.id.tv_support);
		tv_support.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setTypeface(getBBApplication().getRobotoRegular());

		TextView tv_version_value = (TextView) findViewById(R.id.tv_version_value);
		tv_version_value.setTypeface(getBBApplication().getRobotoRegular());

		TextView tvVersion = (TextView) findViewById(R.id.tv_version_value);
		// Shows the app version string returned by StringUtility in the version row.
		tvVersion.setText(StringUtility.getAppVersionName(this));

		StringUtility.updateGCMToken(this);
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();

		// These checks run again on every resume, so a session that ended, or gateways that
		// appeared while another screen was in front, redirect from here as well.
		if(startMainActivity()) return;
		if(startDashboardActivity()) return;

		BBLogger.debug(LOG_TAG, "M onPostResume");
		// Cleared and then refilled synchronously by getInstallationArchives below.
		tv_installations_archive_value.setText("");

		// The string is chosen by count: 1 gateway gives accessible_system with 1, 3 give
		// no_of_accessible_systems with 3, and 0 leaves the line empty.
		if(myGateways.size() > 0){
			if(myGateways.size() == 1) {
				tv_accessible_systems_value.setText(getString(R.string.accessible_system, myGateways.size()));
			} else {
				tv_accessible_systems_value.setText(getString(R.string.no_of_accessible_systems, myGateways.size()));
			}
		}else {
			tv_accessible_systems_value.setText("");
		}

		// Local data is shown first, so the screen is filled even offline; the network calls below
		// run only when a connection is reported.
		refreshUserInfo();
		getInstallationArchives();

		if(!StringUtility.isConnectingToInternet(this)) return;
		// A successful invitation fetch can replace the gateway-count text set just above.
		getInvitationsReceived(myGateways);
		getUserInfo();
	}

	private void getInstallationArchives(){

		// The count adds synced installations to those not synced and not deleted, with a null
		// list counting as 0; for example, 2 synced and 1 pending give 3, which selects
		// no_of_installation_histories.
		int totalInstallationCount =0;
		List<GatewayInfo> gatewayInfoList = GatewayInfo.getAllSynced();
		if(gatewayInfoList != null){
			totalInstallationCount = totalInstallationCount + gatewayInfoList.size();
		}

		List<GatewayInfo> gatewayInfoList1 = GatewayInfo.getAllNotSyncedNotDeleted();
		if(gatewayInfoList1 != null){
			totalInstallationCount = totalInstallationCount + gatewayInfoList1.size();
		}

		if(totalInstallationCount > 0){
			if(totalInstallationCount == 1) {
				tv_installations_archive_value.setText(getString(R.string.installation_history, totalInstallationCount));
			} else {
				tv_installations_archive_value.setText(getString(R.string.no_of_installation_histories, totalInstallationCount));
			}
		}else{
			tv_installations_archive_value.setText("");
		}

	}

	/**
	 * Takes the gateway list as a final parameter so the anonymous callback can read it when the
	 * response arrives.
	 */
	private void getInvitationsReceived(final List<MyGateway> myGateways){

		new GatewayUserController(HomeActivity.this, getCallback())
				.getInvitationsReceived(new IActionCallback() {
					@Override
					public void onSuccess(Object data) {
						List invitationList = (List) data;
						// Pending invitations take priority over the gateway count: with 2
						// invitations and 1 gateway the line shows invitations_pending with 2. A
						// null or empty list falls back to the same gateway-count rule as
						// onPostResume.
						if(invitationList != null && invitationList.size() > 0){
							if(invitationList.size() == 1) {
								tv_accessible_systems_value.setText(getString(R.string.invitation_pending, invitationList.size()));
							} else {
								tv_accessible_systems_value.setText(getString(R.string.invitations_pending, invitationList.size()));
							}
						}else{

							if(myGateways.size() > 0){
								if(myGateways.size() == 1) {
									tv_accessible_systems_value.setText(getString(R.string.accessible_system, myGateways.size()));
								} else {
									tv_accessible_systems_value.setText(getString(R.string.no_of_accessible_systems, myGateways.size()));
								}
							}else{
								tv_accessible_systems_value.setText("");
							}
						}
						// Progress is hidden on both success and failure of the invitation
						// request.
						hideProgress();

					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						hideProgress();
					}
				});
	}

	private void getUserInfo(){

		// On success the on-screen details are redrawn from SessionInfo through refreshUserInfo.
		new UserInformationController(this, getCallback()).getUserInfo(new IActionCallback() {

			@Override
			public void onSuccess(Object data) {
				refreshUserInfo();
			}

			@Override
			public void onFailure(int errorCode, String errorString) {
				hideProgress();
			}
		});

	}

	/**
	 * Full contact details appear only for an installer whose installer details are present; every
	 * other case shows the welcome text with company, phone and email hidden and the message view
	 * visible.
	 */
	private void refreshUserInfo()
	{
		UserInfo userInfo = SessionInfo.getUserInfo();

		if(userInfo != null){
			// Made visible first, then hidden again in the branch that does not show installer
			// details.
			mPhone.setVisibility(View.VISIBLE);
			if(isInstaller && userInfo.getInstallerPersonalDetails() != null){
				// The first name comes from the user's personal details, while company and mobile
				// number come from the installer details.
				mUserName.setText(userInfo.getUserPersonalDetails().getFirstName());
				mCompany.setVisibility(View.VISIBLE);
				mCompany.setText(userInfo.getInstallerPersonalDetails().getCompanyName());
				mPhone.setText(userInfo.getInstallerPersonalDetails().getMobileNumber());
				msgET.setVisibility(View.GONE);
				mEmail.setVisibility(View.VISIBLE);
				mEmail.setText(SessionInfo.getUserEmailId());
			}else {
				msgET.setVisibility(View.VISIBLE);
				mUserName.setText(R.string.welcome_message);
				mCompany.setVisibility(View.GONE);
				mPhone.setVisibility(View.GONE);
				mEmail.setVisibility(View.GONE);
			}
		}else {
			mUserName.setText(R.string.welcome_message);
			mCompany.setVisibility(View.GONE);
			mPhone.setVisibility(View.GONE);
			mEmail.setVisibility(View.GONE);
			msgET.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * Installers go to KitListActivity and other users to InstallationStartActivity. After the new
	 * screen is started, a background thread disables remote connections and calls
	 * clearGatewayDBData, so that work runs alongside the next screen instead of delaying it.
	 */
	public void installNewSystem(View view) {
		Intent intent;
		if (isInstaller)
			intent = new Intent(this, KitListActivity.class);
		else
			intent = new Intent(this, InstallationStartActivity.class);
		startActivity(intent);

		new Thread(){
			@Override
			public void run() {
				super.run();
				BBApplication.get().setRemoteConnectionAllowed(false);
				clearGatewayDBData();
			}
		}.start();
	}

	/**
	 * Does the same background reset as installNewSystem, but always opens WelcomeJourneyStart.
	 */
	public void continueInstallation(View view) {
		startActivity(new Intent(this, WelcomeJourneyStart.class));

		new Thread(){
			@Override
			public void run() {
				super.run();
				BBApplication.get().setRemoteConnectionAllowed(false);
				clearGatewayDBData();
			}
		}.start();
	}

	public void takeoverOwnership(View view) {
		Intent intent = new Intent(HomeActivity.this, AccessGatewayActivity.class);
		// Key and value are the same string, so the receiving screen can tell this request apart
		// just by the extra being present.
		intent.putExtra("key_gateway_take_ownership_request", "key_gateway_take_ownership_request");
		startActivity(intent);
	}

	public void getArchives(View view) {
		Intent intent = new Intent(this, InstallationArchiveListActivity.class);
		startActivity(intent);
	}

	public void accessSystem(View view) {
		startActivity(new Intent(this, BeforeYouStartActivity.class));
	}
	public void gasSafety(View view) {
		Intent intent = new Intent(this,BeforeYouStartActivity.class);
		// This extra is the only thing that separates the gas safety entry from accessSystem,
		// which opens the same screen without it.
		intent.putExtra(Constants.GAS_SAFETY,Constants.GAS_SAFETY);
		startActivity(intent);
	}

	public void getAccessibleSystems(View view) {
		startActivity(new Intent(this, MyPropertiesActivity.class));
	}

	public void settings(View view) {
		// Opening settings is blocked while offline, and a no-internet message is shown instead.
		if(!StringUtility.isConnectingToInternet(this)) {
			showMessage(R.string.ERROR_NO_INTERNET);
			return;
		}
		Intent intent = new Intent(this, UserSettings.class);
		startActivity(intent);
	}

	public void getSupport(View view) {
		Intent intent = new Intent(this, SupportActivity.class);
		startActivity(intent);
	}

	public void about(View view)
	{
		Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
		intent.putExtra("TITLE", getString(R.string.action_about_bb));
		intent.putExtra("WEB_VIEW_DATA_TYPE", WebViewDataType.htmlText);
		// Points the web view at an HTML page bundled in the app's assets.
		intent.putExtra("WEB_VIEW_URL", "file:///android_asset/html/About Beanbag.html");
		startActivity(intent);
	}

	public void logout(View view)	{

		// Only the confirm button has a listener, and confirming calls logout(true, null); the
		// cancel button passes null and just closes the dialog.
		showAlert(0, R.string.prompt_logout, R.string.action_signout, R.string.action_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logout(true, null);
					}
				}, null, 0, true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Removing the pending reset keeps mRunnable from running on the handler after the
		// activity is destroyed.
		if(mHandler != null)
		{
			mHandler.removeCallbacks(mRunnable);
		}
	}

	@Override
	public void onBackPressed()
	{
		// A second press inside the window dismisses the snackbar and launches the device home
		// screen; this activity is not finished, only moved to the background.
		if (doubleBackToExitPressedOnce)
		{
			mExitToast.dismiss();
			Intent setIntent = new Intent(Intent.ACTION_MAIN);
			setIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(setIntent);
			return;
		}

		// The first press sets the flag, shows the exit hint as a snackbar and schedules mRunnable
		// to clear the flag after TIME_INTERVAL.
		this.doubleBackToExitPressedOnce = true;
		mExitToast = showMessage(getString(R.string.exit_instruction));

		mHandler.postDelayed(mRunnable, TIME_INTERVAL);
	}
	private boolean startMainActivity()
	{

		// A user id of Integer.MIN_VALUE is treated as no user in session; the flags clear the
		// task so that back cannot return to this screen.
		if(SessionInfo.getUserId() == Integer.MIN_VALUE)
		{
			Intent intent = new Intent(HomeActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			BBLogger.debug(LOG_TAG, "M Calling finish on startMainActivity");
			finish();

			return true;
		}
		return false;
	}
	private boolean startDashboardActivity()
	{
        // Turns remote connections back on every time this check runs, even when no redirect
        // happens, undoing the false set by installNewSystem and continueInstallation.
        ApplicationContext.get().setRemoteConnectionAllowed(true);
		myGateways = MyGateway.getAll();

		// A non-installer with at least one gateway is sent to the dashboard with the gateway
		// access pin reset to an empty string; installers always stay on this screen.
		if(myGateways.size() > 0 && !SessionInfo.isInstaller()){
			BBApplication.get().setGatewayAccessPin("");
			Intent intent = new Intent(HomeActivity.this, DashboardActivity.class);
			startActivity(intent);

			BBLogger.debug(LOG_TAG, "M Calling finish on startDashboardActivity");
			finish();
			return true;
		}

		return false;
	}

}
