/*
 * Shows the sleep, away and relax modes, each with a done marker, and enables the continue button
 * only once all three markers are visible. On creation it asks ModeController for all modes. For
 * the gateway currently selected in BBApplication it replaces the stored modes and their targets
 * with the fetched ones, triggers a schedule fetch, and marks each fetched mode done. Tapping a
 * mode opens ModeCreationActivity for that ModeID and remembers the choice in `mode`, so that an
 * OK result marks the right row. Marking always goes through enableMode, which posts to the UI
 * thread.
 */
package com.garvira.beanbag.app.WelcomeJourney.View;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.BBColors;
import com.garvira.beanbag.app.Core.Business.ModeID;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ScheduleController;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class ModeListingActivity extends BaseScheduleActivity implements View.OnClickListener {

    private TextView tvRelax, tvAway, tvSleep, tvModeListingContinue;
    private TextView tvModeDef, tvModePersonalize;
    private TextView tvAwayText, tvAwayDesc, tvSleepText, tvSleepDesc, tvRelaxText, tvRelaxDesc;
    /**
     * The visibility of these three views is the only record of which modes are complete;
     * isAllModeCompletionDone reads it back.
     */
    private View viewAwayDone, viewSleepDone, viewRelaxDone;
    /**
     * The ModeID last tapped in onClick, read in onActivityResult to choose the marker. It is
     * saved and restored with the instance state because the activity can be recreated while the
     * creation screen is on top.
     */
    private ModeID mode;
    private View viewPb;

    private ScrollView viewScroll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved choice must be restored before any result arrives; otherwise
            // onActivityResult would read a null mode.
            mode = (ModeID) savedInstanceState.getSerializable("selected_mode");
        }
        setContentView(R.layout.mode_listing);
        setDefaultBehaviour();
        // The callbacks may run off the main thread, so view changes inside them go through
        // runOnUiThread or enableMode.
        ModeController.getInstance(ModeListingActivity.this, getCallback()).getAllModes(0L, new ICallback() {
            @Override
            public void onSuccess(long gatewayMac, Object obj) {

                Gson gson = StringUtility.getGson();
                // Serializing obj and parsing it back turns whatever object the controller
                // delivered into a Mode array that Gson can map.
                ArrayList<Mode> alModes = new ArrayList<Mode>(Arrays.asList(gson.fromJson(gson.toJson(obj), Mode[].class)));

                if (alModes.size() >= 0) {
                    // Only a response for the currently selected gateway is stored; for any other
                    // gateway the progress view is simply hidden.
                    if (gatewayMac == BBApplication.get().getGatewayMacId()) {
                        // Existing modes are deleted before the fetched ones are saved, so stored
                        // modes that are absent from the response do not linger.
                        Mode.deleteAllModesByGatewayId();
                        ScheduleController.getInstance(ModeListingActivity.this, getCallback()).getSchedules(true);

                        for (Mode mode : alModes) {
                            mode.saveToDB();
                            // Each target is linked to its parent's modeId and gets its parameters
                            // as the JSON of objectBBCharacteristic before it is saved.
                            for (ModeTarget target : mode.targets) {
                                target.modeId = mode.modeId;
                                target.parameters = gson.toJson(target.objectBBCharacteristic);
                                target.saveToDB();
                            }
                            // Ids 1, 2 and 3 show the sleep, away and relax markers; any other id
                            // changes no marker.
                            enableMode(mode.modeId);
                        }
                    }
                }
                // The progress view is hidden on both success and failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewPb.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(long gatewayMac, int reason, String error, JSONObject errorObject) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewPb.setVisibility(View.GONE);
                    }
                });
            }
        });
        setupActionBar();
        setTitle(R.string.mode_listing_activity_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orange theme, action bar and status bar are reapplied on every resume, not only on
        // creation.
        BBApplication.currentThemeColor = BBColors.Orange;
        setTheme(R.style.OrangeTheme);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.orange)));
        setStatusBarColor(R.color.orange_dark);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected_mode", mode);
    }

    private void setDefaultBehaviour() {

        viewScroll = (ScrollView) findViewById(R.id.vscroll_main);
        viewSleepDone = findViewById(R.id.iv_sleep_done);
        viewRelaxDone = findViewById(R.id.iv_relax_done);
        viewAwayDone = findViewById(R.id.iv_away_done);
        viewPb = findViewById(R.id.pb_mode_listing);

        tvModeListingContinue = (TextView) findViewById(R.id.tv_mode_listing_continue);
        // The continue button starts disabled; enableMode enables it once all three markers are
        // visible.
        disableButton(tvModeListingContinue);

        TextView tvModes = (TextView) findViewById(R.id.tv_modes);
        tvModes.setTypeface(getBBApplication().getRobotoBold());

        tvModeDef = (TextView) findViewById(R.id.tv_mode_def);
        tvModePersonalize = (TextView) findViewById(R.id.tv_mode_personalize);

        tvRelaxText = (TextView) findViewById(R.id.tv_relax_text);
        tvRelaxDesc = (TextView) findViewById(R.id.tv_relax_desc);
        tvRelax = (TextView) findViewById(R.id.tv_relax);

        tvAwayText = (TextView) findViewById(R.id.tv_away_text);
        tvAwayDesc = (TextView) findViewById(R.id.tv_away_desc);
        tvAway = (TextView) findViewById(R.id.tv_away);

        tvSleepText = (TextView) findViewById(R.id.tv_sleep_text);
        tvSleepDesc = (TextView) findViewById(R.id.tv_sleep_desc);
        tvSleep = (TextView) findViewById(R.id.tv_sleep);

        tvRelaxText.setTypeface(getBBApplication().getRobotoMedium());
        tvRelaxDesc.setTypeface(getBBApplication().getRobotoMedium());
        tvRelax.setTypeface(getBBApplication().getRobotoMedium());

        tvAwayText.setTypeface(getBBApplication().getRobotoMedium());
        tvAwayDesc.setTypeface(getBBApplication().getRobotoMedium());
        tvAway.setTypeface(getBBApplication().getRobotoMedium());

        tvSleepText.setTypeface(getBBApplication().getRobotoMedium());
        tvSleepDesc.setTypeface(getBBApplication().getRobotoMedium());
        tvSleep.setTypeface(getBBApplication().getRobotoMedium());

        tvModeListingContinue.setTypeface(getBBApplication().getRobotoMedium());
        tvModeDef.setTypeface(getBBApplication().getRobotoRegular());
        tvModePersonalize.setTypeface(getBBApplication().getRobotoMedium());

        ImageView iv = (ImageView) findViewById(R.id.iv_mode_list_enable);
        iv.setImageDrawable(getResources().getDrawable(R.drawable.dot_non_selected_item));

        tvAway.setOnClickListener(this);
        tvRelax.setOnClickListener(this);
        tvSleep.setOnClickListener(this);
        tvModeListingContinue.setOnClickListener(this);

        // Each row container forwards its tap to the matching text view, so a tap anywhere on the
        // row takes the same path through onClick.
        findViewById(R.id.ll_sleep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSleep.performClick();
            }
        });
        findViewById(R.id.ll_away).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvAway.performClick();
            }
        });

        findViewById(R.id.ll_relax).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvRelax.performClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_away) {
            // Request code 1 is not checked in onActivityResult; only the result code matters
            // there.
            startActivityForResult(new Intent(this, ModeCreationActivity.class).putExtra("mode_id", ModeID.Away), 1);
            mode = ModeID.Away;
        } else if (v.getId() == R.id.tv_relax) {
            startActivityForResult(new Intent(this, ModeCreationActivity.class).putExtra("mode_id", ModeID.Relax), 1);
            mode = ModeID.Relax;
        } else if (v.getId() == R.id.tv_sleep) {
            startActivityForResult(new Intent(this, ModeCreationActivity.class).putExtra("mode_id", ModeID.Sleep), 1);
            mode = ModeID.Sleep;
        } else if (v.getId() == R.id.tv_mode_listing_continue) {
            // Continue is reachable only after the button has been enabled by enableMode.
            startActivity(new Intent(this, ScheduleMainActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK marks the mode. Its getValue() is the id that the switch in enableMode
        // matches.
        if (resultCode == RESULT_OK) {
            enableMode(mode.getValue());
        }
    }

    private boolean isAllModeCompletionDone() {
        // All three markers must be VISIBLE; INVISIBLE or GONE counts as not done.
        return viewRelaxDone.getVisibility() == View.VISIBLE && viewAwayDone.getVisibility() == View.VISIBLE && viewSleepDone.getVisibility() == View.VISIBLE;
    }

    /**
     * Called both from the network callback and from onActivityResult, so the body is posted to
     * the UI thread. After any id, known or not, it rechecks whether all three modes are done.
     */
    private void enableMode(final int modeId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (modeId) {
                    case 1:
                        viewSleepDone.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        viewAwayDone.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        viewRelaxDone.setVisibility(View.VISIBLE);
                        break;
                }
                if (isAllModeCompletionDone()) {
                    enableButton(tvModeListingContinue, getResources().getColor(R.color.default_color), getResources().getColor(R.color.text_color_heading));

                    // The scroll is queued with post so it runs after the current UI work,
                    // bringing the now-enabled continue button at the bottom into view.
                    viewScroll.post(new Runnable() {
                        @Override
                        public void run() {
                            viewScroll.smoothScrollTo(0, viewScroll.getBottom());
                        }
                    });
                }
            }
        });
    }

}
