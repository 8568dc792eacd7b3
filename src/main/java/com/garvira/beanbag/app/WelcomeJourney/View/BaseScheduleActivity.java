/*
 * Base screen for the welcome journey that adds up navigation, a quit menu item and a quit
 * confirmation dialog. Subclasses set backButton to false in onCreate to skip the action bar setup
 * that onStart would do. Confirming the quit dialog re-allows remote connection. It then either
 * returns to property settings when a Wi-Fi credential change is in progress, or clears gateway
 * data and goes home, and in both cases it starts a fresh task.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.HomeActivity;
import com.garvira.beanbag.app.Core.View.ParentAllActivity;
import com.garvira.beanbag.app.Core.View.PropertySettingsActivity;

public class BaseScheduleActivity extends ParentAllActivity {
  /**
   * Read in onStart, so a subclass must change it in onCreate, which runs earlier.
   */
  protected boolean backButton = true;

    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the parent's creation already sees the flag as false.
        isRequiredTheme = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRequiredTheme = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (backButton)
            setupActionBar();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Method to handle action bar Item
        switch (item.getItemId()) {
            case android.R.id.home:
                // When the screen was opened with the user_commissioning extra, up navigation
                // opens HomeActivity before finishing; otherwise it only closes this screen.
                if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("user_commissioning")) {
                    Intent intent = new Intent(BaseScheduleActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
                finish();
                return true;
            case R.id.action_quit:
                showWelcomeJourneyQuitDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        MenuItem shareAction= menu.findItem(R.id.action_quit);
        // Forces the quit item to be visible, whatever the menu resource declares.
        if (shareAction!=null){shareAction.setVisible(true);}
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // quitInstallation comes from the parent activity; when it is set, back asks for
        // confirmation instead of leaving directly.
        if(quitInstallation) {
            showWelcomeJourneyQuitDialog();
        }else {
            super.onBackPressed();
        }
    }

    protected void showWelcomeJourneyQuitDialog() {

        hideSoftKeypad();
        showAlert(R.string.quit_installation_title, R.string.quit_installation_message, android.R.string.ok, android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Remote connection is re-allowed in both branches before the user leaves
                        // the journey.
                        ApplicationContext.get().setRemoteConnectionAllowed(true);
                        Intent intent;
                        // The flag is cleared here so that later screens no longer treat a
                        // credential change as in progress.
                        if (((BBApplication) getApplication()).isWifiCredentialChangeInProgress()) {
                            ((BBApplication) getApplication()).setWifiCredentialChangeInProgress(false);
                            intent = new Intent(BaseScheduleActivity.this, PropertySettingsActivity.class);
                            intent.putExtra("wifi_change", true);
                        } else {
                            // Stored gateway data is cleared only when the user abandons a full
                            // setup, not when leaving a credential change.
                            clearGatewayDBData();
                            BBApplication.currentGatewayAccessibleRemotely = false;
                            intent = new Intent(BaseScheduleActivity.this, HomeActivity.class);

                        }
                        // These flags start a new task and drop the whole journey back stack, so
                        // back cannot return into the abandoned flow.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }, null, android.R.drawable.ic_dialog_alert, true);
    }

}
