/*
 * Offers five advanced options (add, replace or remove a device, reset the network, and Z-Wave
 * certification) whose colour, click handlers and visibility are rebuilt on every onPostResume.
 * The launching intent's installation_in_progress flag, read once in onCreate, decides whether the
 * holiday schedule, gas safety restriction, privilege and pin access checks run at all. Replace,
 * remove and reset ask for confirmation and then go through startNextActivity, which picks the
 * next screen. Add device either starts the expansion flow for a result, handled in
 * onActivityResult, or asks for a password.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.AccessLevel;
import com.garvira.beanbag.app.Core.Business.ProcessNames;
import com.garvira.beanbag.app.Core.Controller.UserRolePrivileges;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Controller.InstallationKitController;
import com.garvira.beanbag.app.Installation.View.AccessGatewayActivity;
import com.garvira.beanbag.app.Installation.View.ExpansionActivity;
import com.garvira.beanbag.app.Installation.View.InstallationSuccessActivity;
import com.garvira.beanbag.app.User.View.PasswordVerificationActivity;
import com.garvira.beanbag.app.ZWCertification.View.ZWCertificationStartActivity;

/**
 * This class represents the advance settings activity class of the app.
 *
 */
public class AdvanceSetupActivity extends BaseActivity {

    /**
     * Bound once in setDefaultBehaviour; onPostResume changes their listeners and visibility, so
     * that binding must happen first in onCreate.
     */
    private LinearLayout llReplaceDevice, llAddDevice, llResetNetwork, llZwCertification, llRemoveAny;
    /**
     * Read once from the launching intent and never changed afterwards; false when the extra is
     * missing.
     */
    private boolean installation_in_progress = false;

    /**
     * Called when activity is first created.
     *
     * @param savedInstanceState the Bundle sent while start the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_setup);
        setupActionBar();
        // Extras may be absent, so the flag keeps its false default unless the key is present.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("installation_in_progress")) {
                installation_in_progress = bundle.getBoolean("installation_in_progress", false);
            }
        }
        // Binds the option rows before onPostResume, which dereferences them, runs.
        setDefaultBehaviour();
    }

    /**
     * Set default behavior when activity is first created.
     */
    private void setDefaultBehaviour() {
        llReplaceDevice = (LinearLayout) findViewById(R.id.ll_replace_device);
        llResetNetwork = (LinearLayout) findViewById(R.id.ll_reset_network);
        llAddDevice = (LinearLayout) findViewById(R.id.ll_add_device);
        llZwCertification = (LinearLayout) findViewById(R.id.ll_zw_certification);
        llRemoveAny = (LinearLayout) findViewById(R.id.ll_remove_any_device);
        TextView tvLabelHint = (TextView) findViewById(R.id.txtHint);
        tvLabelHint.setTypeface(getBBApplication().getRobotoBold());
        ((TextView) findViewById(R.id.tv_add_device)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_replace_device)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_reset_network)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_zw_certification)).setTypeface(getBBApplication().getRobotoRegular());
        ((TextView) findViewById(R.id.tv_remove_any_device)).setTypeface(getBBApplication().getRobotoRegular());
        hideSoftKeypad();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The theme refresh is skipped during installation, matching the way onPostResume skips
        // every gateway-dependent check then.
        if (!installation_in_progress) {
            DashboardController.getInstance(AdvanceSetupActivity.this, getCallback())
                    .setAppThemeForActiveSchedule();
        }
    }

    /**
     * Called when activity is resumed. Enables/disables different options displayed in the activity based on holiday
     * schedule, Gas Safety restriction, GeneralPropertySettings privilege and gateway access via pin.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Every flag below starts with !installation_in_progress. During installation all four are
        // therefore false, and neither controller nor the privilege table is consulted.
        boolean isHoliday = !installation_in_progress &&
                DashboardController.getInstance(AdvanceSetupActivity.this,
                        getCallback()).checkHolidayScheduleInActiveSchedules();
        // The result only greys options and removes their handlers; it never hides them.
        boolean gasSafetyRestrictedForService = !installation_in_progress &&
                GasSafetyController.getInstance(AdvanceSetupActivity.this,
                        getCallback()).isGasSafetyRestricted();
        // Only AccessLevel.All counts; any lesser level for GeneralPropertySettings leaves this
        // false.
        boolean isAccessLevelAll = !installation_in_progress &&
                UserRolePrivileges.getPrivileges(ProcessNames.GeneralPropertySettings.ordinal()) == AccessLevel.All;
        // True when a current gateway exists and its accessibleViaPin is non-zero. The click
        // handlers below capture it as it stands at this resume.
        final boolean isAccessingGatewayViaAccessPin = !installation_in_progress && BBApplication.getCurrentGateway() != null && BBApplication.getCurrentGateway().accessibleViaPin != 0;

        // A holiday schedule or gas safety restriction greys out all five rows and removes their
        // handlers, so taps do nothing. Whether the rows are shown is still decided separately
        // below.
        if (isHoliday || gasSafetyRestrictedForService) {
            ((TextView) findViewById(R.id.tv_add_device)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            ((TextView) findViewById(R.id.tv_replace_device)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            ((TextView) findViewById(R.id.tv_reset_network)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            ((TextView) findViewById(R.id.tv_zw_certification)).setTextColor(getResources().getColor(R.color.text_grey_disabled));
            ((TextView) findViewById(R.id.tv_remove_any_device)).setTextColor(getResources().getColor(R.color.text_grey_disabled));

            llReplaceDevice.setOnClickListener(null);
            llResetNetwork.setOnClickListener(null);
            llAddDevice.setOnClickListener(null);
            llZwCertification.setOnClickListener(null);
            llRemoveAny.setOnClickListener(null);
        } else {
            ((TextView) findViewById(R.id.tv_add_device)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_replace_device)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_reset_network)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_remove_any_device)).setTextColor(getResources().getColor(R.color.text_color_heading));
            ((TextView) findViewById(R.id.tv_zw_certification)).setTextColor(getResources().getColor(R.color.text_color_heading));

            // Handlers are recreated on each resume, replacing those from the previous one.
            llAddDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With pin access the add flow starts directly: the context is cleared, kit
                    // details are set, and ExpansionActivity opens with progress 35 under request
                    // code 108, which onActivityResult matches.
                    if (isAccessingGatewayViaAccessPin) {
                        ActionContext.clear(AdvanceSetupActivity.this);
                        Intent intent = new Intent(AdvanceSetupActivity.this, ExpansionActivity.class);
                        intent.putExtra("userSelection", "key_add_device");
                        intent.putExtra("progressValue", 35);
                        InstallationKitController kitController = new InstallationKitController(AdvanceSetupActivity.this, getCallback());
                        // Kit details are stored on a fresh controller before ExpansionActivity
                        // starts.
                        kitController.setKitDetails(3L, "");
                        startActivityForResult(intent, 108);
                        BBApplication.setAdvancedAddExpansionPackInProgress(true);
                    } else {
                        // Without pin access the user must verify a password first, and no result
                        // comes back here.
                        Intent intent = new Intent(AdvanceSetupActivity.this, PasswordVerificationActivity.class);
                        intent.putExtra("userSelection", "key_add_device");
                        startActivity(intent);
                    }
                }
            });

            llReplaceDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only Yes has a listener; it routes to startNextActivity with the replace key
                    // on the UI thread.
                    showAlert(R.string.replace_failed_device, R.string.prompt_replace_device, R.string.action_yes,
                            R.string.action_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AdvanceSetupActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Uses the pin flag captured at the last resume, not
                                            // one recomputed at tap time.
                                            startNextActivity(isAccessingGatewayViaAccessPin, "key_replace_device");
                                        }
                                    });
                                }
                            }, null, 0, true);
                }
            });

            llRemoveAny.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same confirm-then-route pattern as replace, with the remove key.
                    showAlert(R.string.remove_device_caption, R.string.prompt_remove_device, R.string.action_yes,
                            R.string.action_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AdvanceSetupActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            startNextActivity(isAccessingGatewayViaAccessPin, "key_remove_any_device");
                                        }
                                    });
                                }
                            }, null, 0, true);
                }
            });

            llResetNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same pattern again; reset uses the key "key_reset_gateway", which the next
                    // screen receives as userSelection.
                    showAlert(R.string.reset_network_caption, R.string.prompt_reset_network, R.string.action_yes,
                            R.string.action_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AdvanceSetupActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            startNextActivity(isAccessingGatewayViaAccessPin, "key_reset_gateway");
                                        }
                                    });
                                }
                            }, null, 0, true);
                }
            });

            llZwCertification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Certification opens without confirmation. During installation it goes to
                    // AccessGatewayActivity tagged with the certification key; otherwise it goes
                    // straight to ZWCertificationStartActivity.
                    AdvanceSetupActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (installation_in_progress) {
                                // The extra's name and value are both the certification key.
                                Intent intent = new Intent(AdvanceSetupActivity.this, AccessGatewayActivity.class);
                                intent.putExtra("key_zw_certification", "key_zw_certification");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(AdvanceSetupActivity.this, ZWCertificationStartActivity.class);
                                startActivity(intent);
                            }
                        }
                    });
                }
            });

        }

        // Visibility is independent of the greyed-out state above: for example, during a holiday
        // with privilege All the rows stay visible but inert.
        if (installation_in_progress) {
            // Installation hides only add device and shows the other four, whatever the
            // privileges.
            llAddDevice.setVisibility(View.GONE);
            llReplaceDevice.setVisibility(View.VISIBLE);
            llResetNetwork.setVisibility(View.VISIBLE);
            llZwCertification.setVisibility(View.VISIBLE);
            llRemoveAny.setVisibility(View.VISIBLE);
        } else {
            // Outside installation, all five rows appear when the user has All access to general
            // property settings or reaches the gateway by pin; otherwise all five are hidden.
            if (isAccessLevelAll||isAccessingGatewayViaAccessPin) {
                llAddDevice.setVisibility(View.VISIBLE);
                llReplaceDevice.setVisibility(View.VISIBLE);
                llResetNetwork.setVisibility(View.VISIBLE);
                llZwCertification.setVisibility(View.VISIBLE);
                llRemoveAny.setVisibility(View.VISIBLE);
            } else {
                llAddDevice.setVisibility(View.GONE);
                llReplaceDevice.setVisibility(View.GONE);
                llResetNetwork.setVisibility(View.GONE);
                llZwCertification.setVisibility(View.GONE);
                llRemoveAny.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called when an activity previously launched by this activity exits.
     *
     * @param requestCode the Integer request code originally supplied to startActivityForResult()
     * @param resultCode  the Integer result code returned by the child activity through its setResult().
     * @param data        an Intent, which can return result data to the caller (various data can be attached to Intent "extras")
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 108, from the pin-based add device flow, is handled; other codes fall
        // through.
        switch (requestCode) {
            case 108:
                // Any result other than RESULT_OK leaves the user on this screen; success moves on
                // to InstallationSuccessActivity tagged as an add.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(AdvanceSetupActivity.this, InstallationSuccessActivity.class);
                    intent.putExtra("userSelection", "key_add_device");
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Start a new activity (PasswordVerificationActivity/ AccessGatewayActivity/ DeviceListActivity) based on accessingGatewayViaPin
     * or installationInProgress.
     *
     * @param accessingGatewayViaPin if true, starts new DeviceListActivity, otherwise starts either AccessGatewayActivity
     *                               or PasswordVerificationActivity based on installationInProgress
     * @param opr                    the String name of the option selected by the user
     */

    private void startNextActivity(boolean accessingGatewayViaPin, String opr) {
        // The pin flag passed in is false whenever installation is in progress, so the
        // DeviceListActivity branch always sends installation_in_progress as false.
        if (accessingGatewayViaPin) {
            Intent intent = new Intent(AdvanceSetupActivity.this, DeviceListActivity.class);
            intent.putExtra("installation_in_progress", installation_in_progress);
            intent.putExtra("userSelection", opr);
            startActivity(intent);
        } else {
            // Without pin access, installation goes to AccessGatewayActivity and normal use goes
            // to PasswordVerificationActivity; both carry the chosen option as userSelection.
            if (installation_in_progress) {
                Intent intent = new Intent(AdvanceSetupActivity.this, AccessGatewayActivity.class);
                intent.putExtra("installation_in_progress", installation_in_progress);
                intent.putExtra("userSelection", opr);
                startActivity(intent);
            } else {
                Intent intent = new Intent(AdvanceSetupActivity.this, PasswordVerificationActivity.class);
                // Unlike the installation branch, the password route does not pass
                // installation_in_progress, which is false here anyway.
                intent.putExtra("userSelection", opr);
                startActivity(intent);
            }
        }
    }

}
