/*
 * Drives the expansion pack installation as a sequence of steps. The CommissioningController maps
 * each sequence index to an action id and says whether that step is a screen or a background
 * action. openAction either shows a fragment or starts a background task, and each step reports
 * back through onSuccess, which advances on Success or steps back on Error. After each openAction,
 * currentSequence points one past the step just opened, which is why stepping back subtracts two.
 * Fragments share state with this activity through its public fields and through keys in the
 * controller context such as typeId.
 */
package com.garvira.beanbag.app.Installation.View;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.ErrorFragment;
import com.garvira.beanbag.app.Installation.Controller.CommissioningController;
import com.garvira.beanbag.app.Installation.Controller.ExpansionPackController;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;

import java.util.List;

public class ExpansionActivity extends BaseActivity implements IActionCallback {
    private CommissioningController expansionPackController;
    /**
     * Index of the next action to open. openAction increments it, moveToPreviousAction subtracts
     * two, and a negative value when the flow ends means the user backed out of it.
     */
    private Integer currentSequence = 0;
    FragmentTransaction ft = null;
    private String LOG_TAG = ExpansionActivity.class.getName();
    private int actionId = 0;
    /**
     * Template action map id from the launching intent, read by ExpansionPackDeviceListFragment to
     * choose which kit devices to list; it is -1 when absent.
     */
    public int actionMapId = -1;
    private int progressBar = 0;
    /**
     * Selection passed in by the launcher. When it is non-empty the device list hides its Continue
     * card, and it is cleared when the flow restarts.
     */
    public String userActon = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRequiredTheme = false;
        this.setContentView(R.layout.activity_installation_main);

        if (getIntent().getExtras() != null) {
            progressBar = getIntent().getExtras().getInt("progressValue", 0);
            actionMapId = getIntent().getExtras().getInt("templateActionMapId", -1);
            userActon = getIntent().getExtras().getString("userSelection", "");
        }
        isExpansionIncluded = true;
        backPressAllowed = false;
        setTitle(getString(R.string.install_expansion_pack));

        ((TextView) findViewById(R.id.tv_install)).setTextColor(getResources().getColor(R.color.colorPrimary));
        pbStatus = (ProgressBar) findViewById(R.id.pb_status);

        expansionPackController = new CommissioningController(this, getCallback());
        // Records in the shared action context that an expansion pack run is in progress.
        expansionPackController.addKeyInContext("expansionPackProgress", true);
        expansionPackController.getActionId(currentSequence);
        hideSoftKeypad();
        // Opens the step at index 0. Its outcome reaches onSuccess because this activity is the
        // callback.
        openAction(expansionPackController.getActionId(currentSequence));
    }

    private void moveToNextAction() {
        // ExpansionPackExitFragment clears isExpansionIncluded when its second option is picked,
        // so the flow starts over from index 0 with the user selection cleared.
        if (!isExpansionIncluded) {
            userActon = "";
            isExpansionIncluded = true;
            currentSequence = 0;
        }
        actionId = expansionPackController.getActionId(currentSequence);
        // A positive id is another step to open; zero or less ends the activity.
        if (actionId > 0) {
            openAction(actionId);
        } else {
            // Example: Back on the first screen leaves the sequence at 1, and moveToPreviousAction
            // makes it -1. If no action is returned for -1, the result is RESULT_CANCELED rather
            // than RESULT_OK.
            if (currentSequence < 0) {
                this.setResult(RESULT_CANCELED);
            } else {
                this.setResult(RESULT_OK);
            }
            this.finish();
        }
    }

    private void openAction(Integer id) {
        BBLogger.debug(LOG_TAG, "Action id: " + id + ", Current sequence: " + currentSequence);
        setProgressBar(progressBar);
        // The type is looked up before the increment below, so it describes the step being opened.
        boolean isFragment = expansionPackController.getActionType(currentSequence);
        if (isFragment) {
            final BaseInstallationFragment fragment = getFragment(id);
            // getFragment has just set backPressAllowed, so the Up arrow appears only for steps
            // that allow going back.
            getSupportActionBar().setDisplayHomeAsUpEnabled(backPressAllowed);
            if (fragment != null) {
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.fragment_container, fragment, "actionId");
                // commitAllowingStateLoss lets the screen swap happen even when a callback arrives
                // after the activity state has been saved.
                ft.commitAllowingStateLoss();
                currentSequence++;
            } else {
                currentSequence++;
                moveToNextAction();
            }
        } else {
            currentSequence++;
            getActionWithoutUI(id);
        }
    }

    private BaseInstallationFragment getFragment(Integer id) {
        // Back stays disabled unless the chosen step is 21 or a step 23 with several devices.
        backPressAllowed = false;
        BaseInstallationFragment fragment = null;
        switch (id) {
            case 4:
                fragment = new AddPhysicalDeviceFragment();
                break;
            case 5:
                fragment = new SpecifyDeviceDetails();
                break;
            case 8:
                fragment = new CreateBeanbagDeviceFragmentForExpansion();
                break;
            //Expansion pack devices
            case 18:
                fragment = new ExpansionPackDeviceListFragment();  // For device list
                break;
            case 19:
                fragment = new ExpansionPackExitFragment();  // For exit option
                break;
            case 20:
                fragment = new ConnectedToDevice();  // For device connected screen
                break;
            case 21:
                backPressAllowed = true;
                fragment = new GetReadyToAddDevice();  // For device get ready screen
                break;
            // Step 23 reads the type chosen on the device list. With more than one physical device
            // the user picks one; otherwise the only device is stored and null is returned, so the
            // step is skipped.
            case 23:
                ExpansionPackController obj = new ExpansionPackController(this, null);
                List<DeviceMst> deviceMstList = ExpansionPackController.getPhysicalDeviceListByType((Integer) obj.getKeyInContext("typeId"));
                if (deviceMstList.size() > 1) {
                    backPressAllowed = true;
                    fragment = new ExpansionPackSubDeviceListFragment();  // For sub device list
                } else {
                    DeviceMst dm = (DeviceMst) deviceMstList.get(0);
                    ExpansionPackController obj2 = new ExpansionPackController(this, null);
                    obj2.addKeyInContext("physicalDeviceUId", dm.physicalDeviceUId);
                }
                break;
            // Unknown ids show the shared error screen.
            default:
                fragment = new ErrorFragment();
                break;
        }
        return fragment;
    }

    private void getActionWithoutUI(Integer id) {
        switch (id) {
            // Step 6 runs without a screen. PrepareForDevice gets this activity as its callback,
            // so its outcome arrives in onSuccess.
            case 6:
                new PrepareForDevice(this, this);
                break;
        }
    }

    @Override
    public void onSuccess(Object result) {
        CallStatus status = (CallStatus) result;
        // Any status other than Success or Error shows an empty message and leaves the sequence
        // unchanged.
        switch (status) {
            case Success:
                moveToNextAction();
                break;
            case Error:
                moveToPreviousAction();
                break;
            default:
                showMessage("");
                break;
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is consumed even when going back is not allowed, so the activity stays open.
                if (backPressAllowed) {
                    //Decrement the currentSequence so that it moves to previous screen
                    ExpansionPackController obj = new ExpansionPackController(this, null);
                    // When the chosen type has one device, step 23 was skipped silently, so one
                    // extra decrement steps past it. Example: step 23 is at index 5 and the screen
                    // at 6 is shown, leaving the sequence at 7. Back gives 7-1-2=4 and opens the
                    // screen before step 23. Without the extra decrement it would re-run step 23
                    // and land on 6 again.
                    if(obj.getKeyInContext("typeId") != null) {
                        ExpansionPackController obj2 = new ExpansionPackController(this, null);
                        List<DeviceMst> physicalDeviceList = ExpansionPackController.getPhysicalDeviceListByType((Integer) obj2.getKeyInContext("typeId"));
                        if (physicalDeviceList.size() == 1) {
                            currentSequence--;
                        }
                    }
                    moveToPreviousAction();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * super.onBackPressed is never called, so system Back cannot close the activity. It only steps
     * back where the current step allows it, with the same single-device adjustment as the Up
     * button.
     */
    public void onBackPressed() {
        if (backPressAllowed) {
            ExpansionPackController obj = new ExpansionPackController(this, null);
            if(obj.getKeyInContext("typeId") != null) {
                ExpansionPackController obj2 = new ExpansionPackController(this, null);
                List<DeviceMst> physicalDeviceList = ExpansionPackController.getPhysicalDeviceListByType((Integer) obj2.getKeyInContext("typeId"));
                if (physicalDeviceList.size() == 1) {
                    currentSequence--;
                }
            }
            moveToPreviousAction();
        }
    }

    /**
     * Steps back by two because currentSequence already points past the shown step. Example: with
     * the screen at index 3 shown, the sequence is 4, it becomes 2, and index 2 reopens.
     */
    private void moveToPreviousAction() {
        currentSequence -= 2;
        moveToNextAction();
    }

    @Override
    protected void onResume() {
        // The flag is cleared again on every resume, before the base class resumes.
        isRequiredTheme = false;
        super.onResume();
    }
}
