/*
 * Drives the gas safety step, in which the gateway's clock is reset and the user waits for the
 * result. Each attempt hides the result views, shows a cancellable progress dialog, registers the
 * activity with the GasSafetyViewModel once and asks GasSafetyController to reset the clock. The
 * first notification removes the observer and then shows either a success view, with text chosen
 * by the reported gas safety mode, or an error alert that leads to a try-again view. Continue
 * opens the dashboard as a fresh task and clears BBApplication.currentGatewayAccessibleRemotely.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Business.GasSafetyMode;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;
import com.garvira.beanbag.app.Gateway.ViewModel.GasSafetyViewModel;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GasSafetyInspectionActivity extends BaseActivity implements Observer
{
    View viewSuccess = null;
    TextView tvGasSafetyTitle;
    TextView tvGasSafetySuccess;
    View viewTryAgain = null;
    private View viewContinue;

    @Override

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas_safety_inspection);
        backPressAllowed = false;

        viewSuccess = findViewById(R.id.rl_gas_safety_success);
        tvGasSafetyTitle = (TextView) findViewById(R.id.tv_gas_safety_title);
        viewTryAgain = findViewById(R.id.card_view_tryagain);
        viewContinue = findViewById(R.id.card_view_continue);
        tvGasSafetySuccess = (TextView) findViewById(R.id.tv_gas_safety_success);

        tvGasSafetyTitle.setTypeface(getBBApplication().getRobotoRegular());
        TextView tv_gateway_status_continue = (TextView) findViewById(R.id.tv_gateway_status_continue);
        tv_gateway_status_continue.setTypeface(getBBApplication().getRobotoBold());
        tvGasSafetySuccess.setTypeface(getBBApplication().getRobotoRegular());

        // Starts the first attempt as soon as the screen is built, with no user action.
        setResetClock();

        viewTryAgain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResetClock();
            }
        });

        viewContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(GasSafetyInspectionActivity.this, DashboardActivity.class);
                // These flags clear the existing task, so the dashboard becomes its root and this
                // flow cannot be returned to with back.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                BBApplication.currentGatewayAccessibleRemotely = false;
                GasSafetyInspectionActivity.this.finish();
            }
        });
    }

    /**
     * Starts or retries an attempt: it resets the screen to its waiting state, shows the progress
     * dialog, ensures the observer is attached, then asks the controller for the reset.
     */
    private void setResetClock()
    {
        viewTryAgain.setVisibility(View.GONE);
        viewContinue.setVisibility(View.GONE);
        viewSuccess.setVisibility(View.GONE);
        tvGasSafetyTitle.setText(R.string.gas_safety_inspection_title);
        showProgress(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Once the wait is cancelled the observer is removed, so a late result no longer
                // updates the screen; dismissing the not-responding alert switches to the
                // try-again view.
                GasSafetyController.getInstance(GasSafetyInspectionActivity.this, getCallback()).getGasSafetyViewModel().deleteObserver(GasSafetyInspectionActivity.this);
                GasSafetyInspectionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInfoAlert(getString(R.string.ERROR_GW_NOT_RESPONDING),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                setErrorView();
                                            }
                                        });
                            }
                        });
            }
        }, 110000);
        // Only registers when the model has no observers at all, so a retry does not add this
        // activity a second time.
        if (GasSafetyController.getInstance(GasSafetyInspectionActivity.this, getCallback()).getGasSafetyViewModel().countObservers() == 0)
            GasSafetyController.getInstance(GasSafetyInspectionActivity.this, getCallback()).getGasSafetyViewModel().addObserver(this);
        GasSafetyController.getInstance(GasSafetyInspectionActivity.this, getCallback()).setResetClock();
    }

    /**
     * Error state: progress hidden, error title shown, and only the try-again card visible.
     */
    private void setErrorView()
    {
        hideProgress();
        tvGasSafetyTitle.setText(R.string.gas_safety_inspection_error);
        viewTryAgain.setVisibility(View.VISIBLE);
        viewSuccess.setVisibility(View.GONE);
        viewContinue.setVisibility(View.GONE);
    }

    @Override
    public void update(Observable observable, final Object data)
    {
        // Detaching first makes each attempt handle exactly one notification; a retry attaches
        // again through setResetClock.
        GasSafetyController.getInstance(GasSafetyInspectionActivity.this, getCallback()).getGasSafetyViewModel().deleteObserver(this);
        switch (((GasSafetyViewModel) observable).status)
        {
            case Success:
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        hideProgress();
                        // The element at index 1 of the array carries the PGSM mode; Off selects
                        // the text that mentions the button and any other mode selects the plain
                        // success text. If the data is not an array, or parsing fails, the text
                        // stays unchanged but the success view is still shown.
                        if (data instanceof JSONArray) {
                            try {
                                JSONObject jObj = ((JSONArray) data).getJSONObject(1);
                                switch (GasSafetyMode.getTypeFromValue(jObj.getInt("PGSM"))) {
                                    case Off:
                                        tvGasSafetySuccess.setText(getString(R.string.gas_safety_success_with_button));
                                        break;
                                    default:
                                        tvGasSafetySuccess.setText(getString(R.string.gas_safety_success));
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        viewSuccess.setVisibility(View.VISIBLE);
                        viewContinue.setVisibility(View.VISIBLE);
                        tvGasSafetyTitle.setVisibility(View.GONE);
                    }
                });
                break;
            case Error:
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The notification payload itself is used as the error message; dismissing
                        // the alert switches to the try-again view.
                        showInfoAlert(data.toString(), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                setErrorView();
                            }
                        });
                    }
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        isRequiredTheme = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Detaches in case the activity is closed before any result arrives.
        GasSafetyController.getInstance(GasSafetyInspectionActivity.this, getCallback()).getGasSafetyViewModel().deleteObserver(this);
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Offers the quit-installation menu on this screen.
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }


}
