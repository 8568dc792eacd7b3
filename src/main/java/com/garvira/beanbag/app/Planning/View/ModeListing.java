package com.garvira.beanbag.app.Planning.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.AccessLevel;
import com.garvira.beanbag.app.Core.Business.ProcessNames;
import com.garvira.beanbag.app.Core.Controller.UserRolePrivileges;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Controller.GasSafetyController;
import com.garvira.beanbag.app.Planning.Adapter.ModeListingAdapter;
import com.garvira.beanbag.app.WelcomeJourney.Controller.ModeController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * ModeListing is an activity class which will provide the listing for all the Modes available for the user
 * The user can also create a new mode.
 * Inherits from {@link BaseActivity}
 */
public class ModeListing extends BaseActivity implements Observer {

    private ListView lvModeListing = null; // Listview to show the mode
    private ArrayList<Mode> alMode = null; // store available mode
    private int modeId = -1; // Mode id
    private boolean fromMoreSection = false; //To identify whether comes from More section.
    private boolean isEdited = false;

    /**
     * onCreate() is called first when activity is starting.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planning_mode_listing);

        trackPageName("Mode listing view");

        setupActionBar(); // setup the action bar from parent class

        setTitle("Modes");

        setDefaultBehaviour(); // Default behaviour for the activity
    }

    /**
     * @function setDefaultBehaviour
     * @description Function to define the layout components handling
     */
    private void setDefaultBehaviour() {

        // Checks whether this activity is edited or not
        isEdited = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("is_edited", false);

        lvModeListing = (ListView) findViewById(R.id.lv_mode_listing);

        // Get the mode id and the origin of the request
        if(getIntent().getExtras() != null) {
            fromMoreSection = getIntent().getExtras().getBoolean("fromMoreSection", false);
            // If extras exist without "modeId", getInt returns 0, not -1. A 0 then counts as a
            // baseline id below and hides the footer in edit mode.
            modeId = getIntent().getExtras().getInt("modeId");
        }

        fetchModes(); // Fetch all the modes
    }

    /**
     * @function fetchModes
     * @description Function to fetch modes from the local DB, or from the gateway when none are stored
     */
    private void fetchModes() {

        // Ids of 3 and below count as baseline, above 3 as non-baseline. The list is narrowed only
        // when editing with a known id.
        if (modeId != -1 && isEdited) {
            //Fetch the data accordingly whether the edit is coming from baseline modes or from non-baseline modes
            if (modeId > 3)
                alMode = (ArrayList<Mode>) Mode.getNonBaselineModeList();
            else
                alMode = (ArrayList<Mode>) Mode.getBaselineModeList();
        } else
            alMode = (ArrayList<Mode>) Mode.getAllModes();

        // Only an empty or null local result triggers a gateway fetch. Otherwise the stored list
        // is shown directly.
        if(alMode == null || alMode.size() <= 0) {

            ModeController.getInstance(this,getCallback()).getAllModes(0L, new ICallback() {
                @Override
                public void onSuccess(long gatewayId, Object object) {

                    Gson gson = StringUtility.getGson();

                    // Round-trips through JSON to turn the callback object into Mode[]. Wrapping
                    // in ArrayList gives a resizable list.
                    alMode = new ArrayList<Mode>(Arrays.<Mode>asList(gson.fromJson(gson.toJson(object), Mode[].class)));

                    // Stored modes are replaced only when the response belongs to the current
                    // gateway. Responses for any other gateway are not saved.
                    if(alMode != null && alMode.size() >= 0 && gatewayId == BBApplication.get().getGatewayMacId()) {
                        //Delete the stored modes of the gateway
                        Mode.deleteAllModesByGatewayId();

                        // Each target is given its mode's id and its characteristics serialised as
                        // JSON before it is saved.
                        for(Mode mode : alMode) {
                            mode.saveToDB();
                            for(ModeTarget modeTarget : mode.targets) {
                                modeTarget.modeId = mode.modeId;
                                modeTarget.parameters = gson.toJson(modeTarget.objectBBCharacteristic);
                                modeTarget.saveToDB();
                            }
                        }
                    }

                    // The list is re-read from the DB rather than taken from the response. As
                    // above, the list is narrowed only when editing with a known id.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (modeId != -1 && isEdited) {
                                //Fetch the data accordingly whether the edit is coming from baseline modes or from non-baseline modes
                                if (modeId > 3)
                                    alMode = (ArrayList<Mode>) Mode.getNonBaselineModeList();
                                else
                                    alMode = (ArrayList<Mode>) Mode.getBaselineModeList();
                            } else
                                alMode = (ArrayList<Mode>) Mode.getAllModes();

                            updateModeList();
                        }
                    });
                }

                @Override
                public void onFailure(long gatewayId, int errorCode, String message, JSONObject errorResponse) {

                    // showInfoAlert touches views, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInfoAlert(message, null);
                        }
                    });
                }
            });
        } else
            updateModeList();
    }

    /**
     * @function updateModeList
     * @description Function to update mode list
     */
    private void updateModeList() {

        // Add the label for mode creation in footer
        if (lvModeListing.getFooterViewsCount() == 0) {

            // The footer is shown when no id is set, when the id is non-baseline, or when not
            // editing. The footer count check above ensures it is added only once.
            if (modeId > 3 || modeId == -1 || isEdited == false) {

            final LayoutInflater inflater = getLayoutInflater();

                // Creating a mode also requires no active holiday schedule, no gas safety
                // restriction, and full ChangeModes access.
                if (DashboardController.getInstance(this, getCallback()).checkHolidayScheduleInActiveSchedules() == false
                            && GasSafetyController.getInstance(this, getCallback()).isGasSafetyRestricted() == false
                            && UserRolePrivileges.getPrivileges(ProcessNames.ChangeModes.ordinal()) == AccessLevel.All) {

                    final ViewGroup footerView = (ViewGroup) inflater.inflate(R.layout.add_view, lvModeListing, false);
                    lvModeListing.addFooterView(footerView);
                    // Change font for mode option item
                    ((TextView) footerView.findViewById(R.id.tv_new_mode)).setTypeface(getBBApplication().getRobotoRegular());

                    int resourceId = -1;
                    // Any theme colour not listed falls back to the orange icon.
                    switch (getThemeColor()) {
                        case Red:
                            resourceId = R.drawable.add_red;
                            break;

                        case Green:
                            resourceId = R.drawable.add_green;
                            break;

                        case OceanGreen:
                            resourceId = R.drawable.add_ocean_green;
                            break;

                        case SkyBlue:
                            resourceId = R.drawable.add_sky_blue;
                            break;

                        case SteelBlue:
                            resourceId = R.drawable.add_steel_blue;
                            break;

                        case Purple:
                            resourceId = R.drawable.add_purple;
                            break;

                        case Mustard:
                            resourceId = R.drawable.add_mustard;
                            break;

                        default:
                            resourceId = R.drawable.add_orange;
                            break;

                    }

                    // Footer add icon
                    final ImageView imgAdd = (ImageView) footerView.findViewById(R.id.imgAdd);
                    if (resourceId >= 0) {
                        imgAdd.setVisibility(View.VISIBLE);
                        imgAdd.setImageResource(resourceId);

                    } else {
                        imgAdd.setVisibility(View.GONE);
                    }

                    // Set listener on the footerView
                    footerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Open the mode creation screen
                            startActivityForResult(new Intent(ModeListing.this, CreateMode.class),
                                    101);
                        }
                    });
                }
            }
        }
        // Set the adapter for listview
        lvModeListing.setAdapter(new ModeListingAdapter(this, alMode, modeId, fromMoreSection));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child returning RESULT_OK reloads the list, whatever the request code.
        if (resultCode == RESULT_OK) {
            fetchModes(); // Fetch all modes
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The id is returned only when not opened from More and the id is positive.
            if (!fromMoreSection && modeId > 0) {
                setResult(RESULT_OK, new Intent().putExtra("mode_id", modeId));
            }
            finish();
        }

        // Returning true for every item means the superclass never handles menu items.
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Another screen may have changed modes while this one was stopped.
        fetchModes();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This must stay paired with deleteObserver in onPause, so updates arrive only while the
        // screen is visible.
        DashboardController.getInstance(this,getCallback()).getDashboardViewModel().addObserver(this);
        DashboardController.getInstance(this,getCallback()).startGatewayCommunication();
    }

    @Override
    protected void onPause() {
        DashboardController.getInstance(this,getCallback()).getDashboardViewModel().deleteObserver(this);

        super.onPause();
    }

    @Override
    public void update(Observable observable, Object object) {
        // Only mode add, update and remove events trigger a reload. update may arrive off the UI
        // thread, so the reload is posted.
        if (object != null && object instanceof String
                && ((DashboardController.onAddModeSubscriptionKey).equals(object.toString())
                || (DashboardController.onUpdateModeSubscriptionKey).equals(object.toString())
                || (DashboardController.onRemoveModeSubscriptionKey).equals(object.toString()))) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchModes();
                }
            });
        }
    }
}
