/*
 * Screen with one switch that shows and changes a gateway's optimal status. On create it reads the
 * current status through OptimalController, stores it in shared preferences and remembers it in
 * optimalStatus. Done closes the screen when the switch is unchanged, sends status 1 when switched
 * on, or sends status 0 after a confirmation dialog when switched off. Replies to a change come
 * through update, with this activity added as an observer of the controller's view model before
 * each request and removed on the first reply or when the progress dialog is cancelled.
 */
package com.garvira.beanbag.app.Core.View;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Switch;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Controller.OptimalController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.ViewModel.OptimalViewModel;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OptimalSettings extends BaseActivity implements Observer {
    private final static String LOG_TAG = OptimalSettings.class.getSimpleName();

    /**
     * Set in onCreateOptionsMenu.
     */
    private Menu menu;

    private Switch optimalActiveSwitch;

    /**
     * Last status confirmed by the gateway; Done compares the switch against it to decide whether
     * anything must be sent.
     */
    private boolean optimalStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimal_settings);

        optimalActiveSwitch = (Switch) findViewById(R.id.switch_optimal);

        if (menu != null) {
            menu.findItem(R.id.action_done).setEnabled(true);
        }

        setupActionBar();

        getOptimalSettings();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_choose_space, menu);
        menu.findItem(R.id.action_done).setTitle(getString(R.string.action_done));
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_done) {
            // An unchanged switch sends nothing and just closes the screen.
            if (optimalActiveSwitch.isChecked() == optimalStatus) {
                finish();
            } else if (optimalActiveSwitch.isChecked()) {
                if (BBApplication.dataProvider.canCommunicateWithGateway()) {
                    // Cancelling the progress dialog is treated as a gateway timeout: the observer
                    // is removed so a late reply cannot reach this screen, and a not-responding
                    // alert is shown.
                    showProgress(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            BBLogger.trace(LOG_TAG, "Time out no response from gateway");
                            OptimalController.getInstance(OptimalSettings.this, getCallback()).getViewModel().deleteObserver(OptimalSettings.this);

                            OptimalSettings.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
                                }
                            });
                        }
                    });
                    // The observer is added before setOptimalStatus is called, so update is in
                    // place for the reply to that request.
                    OptimalController.getInstance(this, getCallback()).getViewModel().addObserver(this);
                    OptimalController.getInstance(this, getCallback()).setOptimalStatus(1);
                } else {
                    showInfoAlert(getString(R.string.ERROR_GW_NO_CONNECTION), null);
                }
            } else {
                // Turning off needs confirmation; only OK sends status 0, and Cancel dismisses the
                // dialog, leaving the switch off but the stored status unchanged.
                showAlert(getString(R.string.app_name), getString(R.string.optimal_cancel),
                        getString(R.string.action_ok), getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (BBApplication.dataProvider.canCommunicateWithGateway()) {
                                    showProgress(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            BBLogger.trace(LOG_TAG, "Time out no response from gateway");
                                            OptimalController.getInstance(OptimalSettings.this, getCallback()).getViewModel().deleteObserver(OptimalSettings.this);

                                            OptimalSettings.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING), null);
                                                }
                                            });
                                        }
                                    });
                                    OptimalController.getInstance(OptimalSettings.this, getCallback()).getViewModel().addObserver(OptimalSettings.this);
                                    // Same sequence as the switch-on branch, but with status 0 and
                                    // the activity referenced explicitly from inside the dialog
                                    // listener.
                                    OptimalController.getInstance(OptimalSettings.this, getCallback()).setOptimalStatus(0);
                                } else {
                                    showInfoAlert(getString(R.string.ERROR_GW_NO_CONNECTION), null);
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        }, null, false);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     Get optimal settings
     */
    public void getOptimalSettings() {
        showProgress();

        // The status arrives as text parsed as a double and stored as an int: "1.0" stores 1 and
        // checks the switch, "0" stores 0 and unchecks it.
        OptimalController.getInstance(this, getCallback()).getOptimalStatus(new ICallback() {
            @Override
            public void onSuccess(long tag, Object object) {
                // Only hideProgress is posted to the UI thread; the preference write and the
                // switch update run in the callback itself.
                OptimalSettings.this.runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                    }
                });

                double optimalSettingReceived = Double.parseDouble(object.toString());
                PreferenceManager.getDefaultSharedPreferences(OptimalSettings.this)
                        .edit().putInt(Constants.PREFS_OPTIMAL_STATUS + "_" + tag, (int) optimalSettingReceived).commit();
                optimalActiveSwitch.setChecked(optimalSettingReceived > 0.0);
                optimalStatus = optimalActiveSwitch.isChecked();
            }

            @Override
            public void onFailure(long tag, int errorCode, final String errorMessage, JSONObject details) {
                OptimalSettings.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Without a status the screen has nothing to show, so dismissing the error
                        // alert closes it.
                        showInfoAlert(errorMessage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int id) {
                                OptimalSettings.this.finish();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        // This screen may also observe a DashboardViewModel; such updates are ignored.
        if (observable instanceof DashboardViewModel) {
            // updates from the dashboard model are ignored here
            return;
        }

        CallStatus status = null;
        if (observable instanceof OptimalViewModel) {
            status = ((OptimalViewModel) observable).status;
            // The observer is removed on the first reply, so each request yields one update and
            // the next request adds it again.
            observable.deleteObserver(this);
        }

        OptimalSettings.this.runOnUiThread(new Runnable() {
            public void run() {
                hideProgress();
            }
        });

        switch (status) {
            case Success:
                try {
                    // A successful reply must be a JSONArray whose first element is an Integer
                    // status; the value is stored under the current gateway and becomes the new
                    // optimalStatus.
                    final int optimalStatus = (Integer) (((JSONArray) data).get(0));

                    PreferenceManager.getDefaultSharedPreferences(this)
                            .edit().putInt(Constants.PREFS_OPTIMAL_STATUS + "_" + BBApplication.get().getGatewayMacId(), optimalStatus).commit();

                    optimalActiveSwitch.setChecked(optimalStatus > 0);
                    this.optimalStatus = optimalActiveSwitch.isChecked();
                    OptimalSettings.this.runOnUiThread(new Runnable() {
                        public void run() {
                            // Status 1 shows the started message and any other value the canceled
                            // message; closing the alert finishes the screen.
                            showInfoAlert(optimalStatus == 1 ? getString(R.string.optimal_started) : getString(R.string.optimal_canceled), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int id) {
                                    OptimalSettings.this.finish();
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Error:
                // The error text comes from data; only the ERROR_28_6 message closes the screen
                // when dismissed, otherwise the user stays and can try again.
                final String errorMsg = data.toString();
                showInfoAlert(errorMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int id) {
                        if (errorMsg.equals(OptimalSettings.this.getString(R.string.ERROR_28_6))) {
                            OptimalSettings.this.finish();
                        }
                    }
                });
                break;
        }
    }
}
