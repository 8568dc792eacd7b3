/*
 * Holds the session, dialog, theme and sign-out logic every screen inherits. onResume subscribes
 * this screen to session errors and recolours the bars, and onPause unsubscribes it.
 * onSessionError either refreshes the session and notifies the registered screens, or goes to
 * logout. logout goes through finishLogout, which on the UI thread drops the connection and all
 * gateway data and restarts at MainActivity. The single progressDialog and alertDialog fields hold
 * only the most recent dialog of each kind.
 */
package com.garvira.beanbag.app.Core.View;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ApplicationContext;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.BOStatusCodes;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.BBColors;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.ExceptionHandler;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.GatewayMst;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;
import com.garvira.beanbag.app.Installation.Controller.CommissioningController;
import com.garvira.beanbag.app.User.Controller.LoginController;
import com.garvira.beanbag.app.User.Model.MyGateway;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen. It holds the progress spinner, the alerts, the theme colour of the bars,
 * the session handling (while in front it receives the session status broadcasts: 856 refreshes
 * the session silently, 813 or a failed refresh signs out) and the helpers the screens share.
 * Progress and alerts may be asked for from any thread; they are posted to the UI thread.
 */
public class BaseActivity extends AppCompatActivity implements ISessionErrorNotificationCallback {
    private static final String LOG_TAG = BaseActivity.class.getSimpleName();

    /**
     * Screens registered here are told when a silent login has refreshed the session.
     */
    protected static List<ISessionRefreshCallback> sessionRefreshCallbackList = new ArrayList<>();

    /**
     * false keeps the bars as the layout's theme has them (set before super.onCreate/onResume).
     */
    protected boolean isRequiredTheme = true;
    /**
     * Only when this, isRequiredTheme and a current gateway all hold does onResume call
     * setAppThemeForActiveSchedule. Otherwise the bars keep BBApplication.currentThemeColor as it
     * is.
     */
    protected boolean isUpdateWithLatestThemeRequired = true;
    /**
     * While false, both the back key and the toolbar's home arrow do nothing, since the arrow also
     * goes through onBackPressed.
     */
    public boolean backPressAllowed = true;
    public boolean isExpansionIncluded = false;
    public boolean gatewayInInclusionMode = false;
    protected boolean isGatewayInExclusionMode = false;
    /**
     * setProgressBar does nothing while this is null.
     */
    protected ProgressBar pbStatus = null;
    /**
     * Filled by setInstallationProgress.
     */
    protected int actionCount = 0;

    /**
     * At most one spinner exists: showProgress dismisses the old one first. The field is only read
     * or written inside UI-thread runnables.
     */
    private ProgressDialogWithTimeout progressDialog = null;
    /**
     * A new alert replaces this reference without closing the previous one, so hideAlert closes
     * only the latest.
     */
    private AlertDialog alertDialog = null;
    /**
     * Passed to the quit dialog when the action_quit menu item is chosen; it may stay null.
     */
    private ICallback iCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super first, so the activity is set up before the handler takes this as its context.
        super.onCreate(savedInstanceState);
        // Uncaught exceptions mail the logs before the default handler runs.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the subclass's onCreate, so window features it asked for are in place.
        setThemeColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the screen in front reacts to the session status.
        BBApplication.dataProvider.subscribeForSessionExpire(this);
        // Recomputes the theme before setThemeColor below reads it. Reversing the two would leave
        // the bars in the previous colour.
        if (isRequiredTheme && isUpdateWithLatestThemeRequired && BBApplication.getCurrentGateway() != null) {
            DashboardController.getInstance(this, getCallback()).setAppThemeForActiveSchedule();
        }
        setThemeColor();
    }

    @Override
    protected void onPause() {
        // Paired with the subscription in onResume, and done before super.onPause.
        BBApplication.dataProvider.unsubscribeForSessionExpire();
        super.onPause();
    }

    public BBApplication getBBApplication() {
        // The cast holds only while the application class is BBApplication.
        return (BBApplication) getApplication();
    }

    /**
     * Needs no state, so it may be called before onCreate.
     */
    public ISessionErrorNotificationCallback getCallback() {
        return this;
    }

    @Override
    public void onSessionError(int errorCode) {
        BBLogger.debug(LOG_TAG, "Session error received: " + errorCode);
        // An invalid session is retried with a silent login, which answers asynchronously.
        if (errorCode == BOStatusCodes.INVALID_USER_SESSION) {
            LoginController.getInstance(this, getCallback()).silentLogin(new IActionCallback() {
                @Override
                public void onSuccess(Object result) {
                    // Copied, as a callback may remove itself while the list is walked.
                    for (ISessionRefreshCallback callback : new ArrayList<>(sessionRefreshCallbackList)) {
                        callback.onSessionRefreshed();
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    // On a failed refresh the user is signed out here only, with notifyServer
                    // false, showing the server's message.
                    logout(false, null, message);
                }
            });
        } else if (errorCode == BOStatusCodes.USER_SESSION_EXPIRED) {
            // Any other error code is only logged.
            logout(false, null, getString(R.string.ERROR_813));
        }
    }

    public void showProgress() {
        // No listener means no timer: the spinner stays until hideProgress or logout.
        showProgress(null);
    }

    /**
     * With a listener the spinner is a time-out: it is cancelled (calling the listener) after
     * Constants.NOTIFICATION_TIMEOUT ms unless hideProgress comes first.
     */
    public void showProgress(DialogInterface.OnCancelListener onCancelListener) {
        showProgress(onCancelListener, Constants.NOTIFICATION_TIMEOUT);
    }

    public void showProgress(final DialogInterface.OnCancelListener onCancelListener, final int timeout) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replacing any spinner already up also stops its timer, so an old timer cannot
                // cancel the new spinner.
                hideProgressDialog();
                progressDialog = new ProgressDialogWithTimeout(BaseActivity.this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(new ProgressBar(BaseActivity.this));
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Back cannot dismiss it, so only hideProgress or the timer's cancel ends it, and
                // only the timer calls the listener.
                progressDialog.setCancelable(false);
                progressDialog.setOnCancelListener(onCancelListener);
                progressDialog.show();
                if (onCancelListener != null) {
                    // Without a listener a time-out would go unnoticed, so no timer is started.
                    progressDialog.timerDelayRemoveDialog(timeout);
                }
            }
        });
    }

    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
            }
        });
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            // The timer is stopped before dismissing, so it cannot later cancel a closed dialog
            // and call the listener.
            progressDialog.removeExistingNotificationTimeoutThread();
            progressDialog.dismiss();
            // Cleared so a second hideProgress does nothing.
            progressDialog = null;
        }
    }

    public void showInfoAlert(int messageId, DialogInterface.OnClickListener onClickListener) {
        showInfoAlert(getString(messageId), onClickListener);
    }

    public void showInfoAlert(final String message, final DialogInterface.OnClickListener onClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so only OK closes it; a null listener just closes it.
                alertDialog = new AlertDialog.Builder(BaseActivity.this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * A title or icon of 0 or -1 is left out, and so is a negative button of 0 or -1.
     */
    public void showAlert(int titleId, int messageId, int positiveId, int negativeId,
                          DialogInterface.OnClickListener positiveListener,
                          DialogInterface.OnClickListener negativeListener, int iconId, boolean cancelable) {
        // Example: showAlert(0, msg, ok, 0, ...) passes a null title, an empty negative text and a
        // null icon, giving a one-button dialog. messageId and positiveId must be real string
        // resources, because getString has no fallback for them.
        showAlert(titleId > 0 ? getString(titleId) : null, getString(messageId), getString(positiveId),
                negativeId > 0 ? getString(negativeId) : "", positiveListener, negativeListener,
                iconId > 0 ? iconId : null, cancelable);
    }

    /**
     * A null title or icon is left out; a null or empty negative text leaves out that button.
     */
    public void showAlert(final String title, final String message, final String positive, final String negative,
                          final DialogInterface.OnClickListener positiveListener,
                          final DialogInterface.OnClickListener negativeListener, final Integer iconId,
                          final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                        .setMessage(message)
                        .setPositiveButton(positive, positiveListener)
                        .setCancelable(cancelable);
                if (title != null) {
                    builder.setTitle(title);
                }
                // Catches both the null text and the empty text that the int overload passes for a
                // missing button.
                if (negative != null && negative.length() > 0) {
                    builder.setNegativeButton(negative, negativeListener);
                }
                if (iconId != null) {
                    builder.setIcon(iconId);
                }
                // show returns the dialog, kept for hideAlert.
                alertDialog = builder.show();
            }
        });
    }

    /**
     * The listener's which is the index of the chosen item.
     */
    public void showAlertForItemSelection(final int titleId, final String[] items, final DialogInterface.OnClickListener onClickListener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A tap calls the listener and closes the list; back closes it without calling the
                // listener.
                alertDialog = new AlertDialog.Builder(BaseActivity.this)
                        .setTitle(titleId)
                        .setItems(items, onClickListener)
                        .show();
            }
        });
    }

    /**
     * A number picker from min to max; the listener's which is the chosen value, not an index.
     */
    public void showTimeSelectionDialog(int titleId, int min, int max, int current, final DialogInterface.OnClickListener onClickListener) {
        // Unlike the other dialogs here, this one is built directly rather than posted, so it must
        // be called on the UI thread.
        final NumberPicker numberPicker = new NumberPicker(this);
        numberPicker.setMinValue(min);
        numberPicker.setMaxValue(max);
        numberPicker.setValue(current);
        // Blocking descendant focus stops the picker's text field from taking focus and raising
        // the keyboard, so the value changes only by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setView(numberPicker)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: min 1, max 60, current 5, the user scrolls to 10 and presses
                        // OK, and the listener gets which = 10.
                        onClickListener.onClick(dialog, numberPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void hideAlert() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes hideAlert with no alert up a no-op.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            }
        });
    }

    public Snackbar showMessage(int messageId) {
        return showMessage(getString(messageId));
    }

    public Snackbar showMessage(String message) {
        // The Snackbar is attached to the window's content view and returned, so callers can add
        // an action or dismiss it early.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.show();
        return snackbar;
    }

    /**
     * The app's data differs from the gateway's: the dashboard synchronises it again.
     */
    public void showSyncDialog() {
        showInfoAlert(R.string.data_out_of_sync, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BBApplication.currentGatewayDataSynchronised = false;
                Intent intent = new Intent(BaseActivity.this, DashboardActivity.class);
                // Clearing the task removes every screen that shows the stale data; finish also
                // closes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    public void setupActionBar() {
        // getSupportActionBar is null on a theme without an action bar, so this, hideActionBar and
        // setTitle are only for screens that have one.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    public void setTitle(String title, String subtitle) {
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle(subtitle);
    }

    /**
     * The colour of the active schedule's mode (BBApplication.currentThemeColor).
     */
    public BBColors getThemeColor() {
        return BBApplication.currentThemeColor;
    }

    /**
     * Colours the action bar and the status bar with the theme colour, unless isRequiredTheme is
     * false. Called after onCreate and in every onResume; subclasses check their views for null.
     */
    protected void setThemeColor() {
        if (!isRequiredTheme) {
            return;
        }
        // Unlike setupActionBar, this checks for null, since it runs on every screen.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getThemeColor().getColor()));
        }
        float[] hsv = new float[3];
        Color.colorToHSV(getThemeColor().getColor(), hsv);
        // Darkens only the value: 1.0 becomes 0.8, so the status bar keeps the hue and saturation
        // and is 20 % darker than the action bar.
        hsv[2] = hsv[2] * 0.8f;
        getWindow().setStatusBarColor(Color.HSVToColor(hsv));
    }

    public void setStatusBarColor(int colorId) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, colorId));
    }

    public void hideSoftKeypad() {
        // ALWAYS_HIDDEN also keeps the keyboard down when the window regains focus; the call below
        // hides one that is already up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard with.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setCursorPosition(EditText editText) {
        // Puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
    }

    public void disableButton(TextView button) {
        disableButton(button, getResources().getColor(R.color.button_disable_bg_color),
                getResources().getColor(R.color.button_disable_font_color));
    }

    public void enableButton(TextView button) {
        // The enabled colour is read from the theme at the time of the call, so a button keeps its
        // colour through a later theme change until enabled again.
        enableButton(button, getThemeColor().getColor(), getResources().getColor(R.color.default_color));
    }

    public void disableButton(TextView button, int backgroundColor, int textColor) {
        button.setEnabled(false);
        button.setBackgroundColor(backgroundColor);
        button.setTextColor(textColor);
    }

    public void enableButton(TextView button, int backgroundColor, int textColor) {
        button.setEnabled(true);
        button.setBackgroundColor(backgroundColor);
        button.setTextColor(textColor);
    }

    public void setProgressBar(int progress) {
        if (pbStatus != null) {
            pbStatus.setProgress(progress);
        }
    }

    /**
     * Sets actionCount to the number of commissioning actions of the chosen template.
     */
    public void setInstallationProgress() {
        // A new controller is made for each call.
        actionCount = new CommissioningController(this, getCallback()).getActionCount();
    }

    public void trackPageName(String pageName) {
        Tracker tracker = getBBApplication().getDefaultTracker();
        tracker.setScreenName(pageName);
        // Sends one screen-view hit under pageName.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public String getHomeName() {
        MyGateway gateway = BBApplication.getCurrentGateway();
        // An empty string when there is no current gateway.
        return gateway != null ? gateway.systemName : "";
    }

    /**
     * Text for seven day flags, index 0 Monday to 6 Sunday.
     */
    public String getRepeatValue(boolean[] days) {
        int count = 0;
        StringBuilder names = new StringBuilder();
        // days needs seven entries, because the weekday and weekend checks below read days[5] and
        // days[6].
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                count++;
                if (names.length() > 0) {
                    names.append(", ");
                }
                // Calendar numbers the days from Sunday = 1, so Monday (index 0) is 2.
                names.append(StringUtility.getWeekName(i == 6 ? 1 : i + 2, this));
            }
        }
        // Example: Mon to Fri set and Sat, Sun clear gives count 5 and the weekdays text. Only Sat
        // and Sun set gives the weekends text. Mon and Wed alone give the getWeekName names for 2
        // and 4, joined by a comma.
        if (count == 0) {
            return getString(R.string.week_days_selected);
        } else if (count == 7) {
            return getString(R.string.every_day);
        } else if (count == 5 && !days[5] && !days[6]) {
            return getString(R.string.weekdays);
        } else if (count == 2 && days[5] && days[6]) {
            return getString(R.string.weekends);
        }
        return names.toString();
    }

    /**
     * Granted: callback.onSuccess at once. Otherwise the permission is asked for with requestCode
     * and the caller finishes in onRequestPermissionsResult; if the user refused it before, an
     * explanation naming permissionLabel comes first, and Cancel there calls onFailure.
     */
    public void checkPermission(final String permission, final int requestCode, String permissionLabel, final IActionCallback callback) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            // Called at once, before checkPermission returns.
            callback.onSuccess(null);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            showAlert(null, getString(R.string.permission_rationale, permissionLabel), getString(android.R.string.ok),
                    getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The answer arrives in onRequestPermissionsResult with requestCode,
                            // not through callback.
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel reports PackageManager.PERMISSION_DENIED with an empty
                            // message.
                            callback.onFailure(PackageManager.PERMISSION_DENIED, "");
                        }
                    }, null, false);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * Fine location with request code 1.
     */
    public void checkLocationPermission(IActionCallback callback) {
        // Screens handling the answer must match request code 1 and should not use 1 for another
        // permission.
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 1, getString(R.string.location), callback);
    }

    /**
     * When location services are off, shows message with a way to the location settings and
     * returns true; otherwise returns false.
     */
    public boolean showLocationDialog(String message) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on is enough to show no dialog.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return false;
        }
        showAlert(null, message, getString(android.R.string.ok), getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK opens the system location settings; Cancel only closes. The caller is
                        // not told which was chosen, as true is returned before the user answers.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }, null, null, true);
        return true;
    }

    /**
     * A version the cloud no longer supports can only go to the store. Otherwise a newer store
     * version is offered, and the user goes on (callback.onSuccess) either way; a failed check
     * also goes on.
     */
    public void checkForAppUpdate(final IActionCallback callback) {
        BBApplication.dataProvider.isAppVersionNotSupported(new IActionCallback() {
            @Override
            public void onSuccess(Object notSupported) {
                if ((Boolean) notSupported) {
                    showAlert(null, getString(R.string.app_update_required), getString(android.R.string.ok), "",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openStore();
                                    // The screen is closed after opening the store, and callback
                                    // is never called on this path.
                                    finish();
                                }
                            }, null, null, false);
                    // Stops here, so the store-version check does not run.
                    return;
                }
                BBApplication.dataProvider.isAppUpdateAvailableOnPlayStore(new IActionCallback() {
                    @Override
                    public void onSuccess(Object updateAvailable) {
                        if (!(Boolean) updateAvailable) {
                            callback.onSuccess(null);
                            return;
                        }
                        showAlert(null, getString(R.string.app_update_available), getString(android.R.string.ok),
                                getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openStore();
                                        // Continues even after opening the store, so the app stays
                                        // usable.
                                        callback.onSuccess(null);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.onSuccess(null);
                                    }
                                }, null, false);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // A failed store check is treated like no update.
                        callback.onSuccess(null);
                    }
                });
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onSuccess(null);
            }
        });
    }

    private void openStore() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    public ICallback getiCallback() {
        return iCallback;
    }

    public void setiCallback(ICallback iCallback) {
        this.iCallback = iCallback;
    }

    public void showInstallationQuitDialog(final ICallback callback) {
        hideSoftKeypad();
        showAlert(R.string.quit_installation_title, R.string.quit_installation_message, android.R.string.ok, android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quitInstallation(callback);
                    }
                }, null, android.R.drawable.ic_dialog_alert, true);
    }

    /**
     * Tells callback (the running step), clears the gateway's data and goes home with a new task.
     */
    public void quitInstallation(ICallback callback) {
        if (callback != null) {
            // The running step is told with code 0 before its data is cleared.
            callback.onSuccess(0, null);
        }
        // Remote connection is allowed again when leaving the installation.
        ApplicationContext.get().setRemoteConnectionAllowed(true);
        // Cleared before going home, so the home screen loads without the abandoned gateway.
        clearGatewayDBData();
        BBApplication.currentGatewayAccessibleRemotely = false;
        Intent intent = new Intent(this, HomeActivity.class);
        // Clearing the task removes every installation screen, so back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_quit:
                // The stored iCallback is passed, which may be null; quitInstallation then skips
                // the notification.
                showInstallationQuitDialog(getiCallback());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressAllowed) {
            // While false, back is ignored without any message.
            super.onBackPressed();
        }
    }

    /**
     * Deletes the current gateway's data. The mac id is reset only while
     * BBApplication.macIdResetRequired; the serial number always. Safe off the UI thread.
     */
    public void clearGatewayDBData() {
        // The delete runs first, because it needs the mac id that may be reset just below.
        GatewayMst.deleteAllDBDataByGatewayMacId(BBApplication.get().getGatewayMacId());
        GatewayMst.setGatewayMst(null);
        if (BBApplication.macIdResetRequired) {
            // Long.MIN_VALUE replaces the stored mac id.
            BBApplication.get().setGatewayMacId(Long.MIN_VALUE);
        }
        BBApplication.get().setGatewaySerialNumber("");
    }

    /**
     * Deletes the data of every gateway and forgets the current one.
     */
    public void clearAllDBData() {
        // Unlike clearGatewayDBData, this leaves the stored mac id as it is.
        for (GatewayMst gatewayMst : GatewayMst.getAll()) {
            GatewayMst.deleteAllDBDataByGatewayMacId(gatewayMst.gatewayMacId);
        }
        resetCurrentBBApplicationGateway();
    }

    public void resetCurrentBBApplicationGateway() {
        GatewayMst.setGatewayMst(null);
        // Clears the current gateway in memory as well as the stored one.
        BBApplication.resetCurrentGateway(null);
        BBApplication.get().setGatewaySerialNumber("");
    }

    public void logout(IActionCallback callback) {
        // The short form notifies the server.
        logout(true, callback);
    }

    public void logout(boolean notifyServer, IActionCallback callback) {
        logout(notifyServer, callback, null);
    }

    /**
     * Signs out: tells the cloud when notifyServer (a failure there still signs out here), drops
     * the session, the connections and the gateways' data, and opens MainActivity as a new task,
     * which shows message if one is given.
     */
    public void logout(boolean notifyServer, final IActionCallback callback, final String message) {
        if (notifyServer) {
            // The spinner stays until finishLogout hides it.
            showProgress();
            LoginController.getInstance(this, getCallback()).logout(new IActionCallback() {
                @Override
                public void onSuccess(Object result) {
                    finishLogout(callback, message);
                }

                @Override
                public void onFailure(int code, String errorMessage) {
                    // A server failure ends the same way as success, so the user is always signed
                    // out here.
                    finishLogout(callback, message);
                }
            });
        } else {
            finishLogout(callback, message);
        }
    }

    private void finishLogout(final IActionCallback callback, final String message) {
        // Posted to the UI thread, since the server's answer may come on another thread and the
        // steps below touch dialogs and start screens.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // The connection is torn down before the data is deleted.
                LoginController.getInstance(BaseActivity.this, getCallback()).teardownConnection();
                clearAllDBData();
                MyGateway.removeAll();
                Intent intent = new Intent(BaseActivity.this, MainActivity.class);
                if (message != null) {
                    // The message is passed to MainActivity under the key msg.
                    intent.putExtra("msg", message);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (callback != null) {
                    // callback hears success even when the server logout failed, and before the
                    // new screen starts.
                    callback.onSuccess(null);
                }
                startActivity(intent);
                // Closes this screen after the new task is started.
                finish();
            }
        });
    }
}
