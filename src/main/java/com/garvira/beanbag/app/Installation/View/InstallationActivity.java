/*
 * Runs the commissioning part of installation as an ordered list of actions from
 * CommissioningController; currentSequence is the index of the next action to open. openAction
 * shows a fragment for actions that have UI, or starts a background step for those that do not,
 * and then advances the index. Results come back through onSuccess, onFailure and
 * onActivityResult, which move on or step back before calling moveToNextAction. When the
 * controller returns no positive action id, the flow ends on InstallationSuccessActivity. A
 * retained fragment and ActionContext carry the action details and the index across activity
 * recreation.
 */
package com.garvira.beanbag.app.Installation.View;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.sdkcontroller.IActionCallback;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Helper.Constants;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.ErrorFragment;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.Controller.CommissioningController;

import java.util.HashMap;

public class InstallationActivity extends BaseActivity implements
        IActionCallback {
    private CommissioningController             commisioningController;
    private CommissioningController             expansionPackController;
    /**
     * Index into the controller's action list; openAction increments it, so while an action runs
     * it points one past that action.
     */
    private Integer                             currentSequence   = 0;
    FragmentTransaction                         ft                = null;
    BaseInstallationFragment                    currentFragment   = null;
    private RetainedFragment                    dataFragment;
    private String                              LOG_TAG           = InstallationActivity.class.getName();
    private int                                 progressBarValue  = 0;
    /**
     * Index of the last ReadyToAddDevice step, used to return to that step after a remove-device
     * result.
     */
    private int                                 lastReadyRemoveDeviceAction = 0;
    /**
     * Stays true when ActionContext holds no secured_gateway value.
     */
    private boolean								isGatewaySecured = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installation_main);
        isExpansionIncluded = false;
        backPressAllowed = false;
        if (ActionContext.contains("templateName", this)) {
            setTitle((String) ActionContext.getValue("templateName", this));
        }
        ((TextView) findViewById(R.id.tv_install)).setTextColor(getResources()
                .getColor(R.color.colorPrimary));
        pbStatus = (ProgressBar) findViewById(R.id.pb_status);

        if(ActionContext.contains("secured_gateway", this)){
        	isGatewaySecured = (Boolean) ActionContext.getValue("secured_gateway", this);
        }
        
        commisioningController = new CommissioningController(this,
                getCallback());
        expansionPackController = null;
        setInstallationProgress();
        hideSoftKeypad();
        // Restores the saved index and action details before the first openAction, so a recreated
        // activity resumes at the saved index instead of index 0.
        checkRetainedFragment();
        openAction(commisioningController.getActionId(currentSequence));
    }

    @Override
    public void onSuccess(Object status) {
        CallStatus callStatus = (CallStatus) status;
        switch (callStatus) {
        case Success:
            BBLogger.debug(LOG_TAG, "Success-- moveToNextAction");
            moveToNextAction();
            break;

        case Error:
            // Steps back two because currentSequence already points past the failed action.
            // Example: the action at index 3 fails, the index is 4, it becomes 2, and the step
            // before the failed one opens again.
            currentSequence = currentSequence - 2;
            BBLogger.debug(LOG_TAG, "Error-- moveToNextAction");
            moveToNextAction();
            break;

        // Any other status shows an empty message and does not advance.
        default:
            showMessage("");
        }
    }

    /**
     * Moves the index back one, so the next moveToNextAction reopens the action that was just
     * opened.
     */
    public void decreaseSequence(){
        currentSequence--;
    }

    @Override
    public void onFailure(final int errorCode, final String errorMessage) {
        // The alert or the next screen is started inside runOnUiThread rather than on the calling
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This error code reports a success: errorMessage holds the device type, and the
                // index is reset to the ReadyToAddDevice step so onActivityResult can reopen it.
                if (Constants.REMOVE_DEVICE_SUCCESS_CODE.intValue() == errorCode) {
                    /*
                     * Remove Device Success Message
                     */
                    currentSequence = lastReadyRemoveDeviceAction;
                    Intent mIntent = new Intent(InstallationActivity.this,
                            ReadyToRemoveDeviceActivity.class);
                    mIntent.putExtra("deviceType", errorMessage);
                    startActivityForResult(mIntent, 0);
                } else {
                    showInfoAlert(errorMessage, null);
                }
            }
        });
    }

    private void moveToNextAction() {
        setiCallback(null);
        // A positive id means another action exists; any other value ends commissioning.
        Integer actionId = commisioningController.getActionId(currentSequence);
        if (actionId > 0) {
            openAction(actionId);
        } else {
            expansionPackController = null;
            // finish removes this activity, so Back from the success screen does not return to the
            // action sequence.
            startActivity(new Intent(this, InstallationSuccessActivity.class));
            InstallationActivity.this.finish();
        }

    }

    private void openAction(Integer actionId) {
        BBLogger.debug(LOG_TAG, "Action id: "+ actionId+", Current sequence: "+ currentSequence);
        // Maps the index into the 35 to 85 band of the overall progress bar for indices below
        // actionCount. Example: index 0 with 4 actions gives (1/4)*50+35 = 47.5, which is cast to
        // 47.
        progressBarValue = (int) (((currentSequence + 1) / (actionCount * 1.0f)) * 50 + 35);
        setProgressBar(progressBarValue);
        if (ActionContext.contains("templateName", this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setTitle((String) ActionContext.getValue("templateName",
                            InstallationActivity.this));
                }
            });
        }

        // Whether the current action has UI decides between showing a fragment and starting a
        // background step.
        boolean isContainUI = expansionPackController != null ? expansionPackController
                .getActionType(currentSequence) : commisioningController
                .getActionType(currentSequence);
        if (isContainUI) {
            BaseInstallationFragment fragment = getFragment(actionId);
            if (fragment != null) {
                ft = getSupportFragmentManager().beginTransaction();
                // commitAllowingStateLoss lets the fragment switch go through even when it is
                // reached from a callback after the activity state was saved.
                ft.replace(R.id.fragment_container, fragment, "actionId");
                ft.commitAllowingStateLoss();
                // The index is advanced only after getFragment, so getFragment still sees the
                // index of the action being opened.
                currentSequence++;
            } else {
                // With no fragment, as for action 7 on an unsecured gateway, the action is skipped
                // and the next one opens at once.
                currentSequence++;
                BBLogger.debug(LOG_TAG, "action null -- moveToNextAction");
                moveToNextAction();
            }
        } else {
            // The index is advanced before the background step starts, so a later onSuccess or
            // onFailure already sees the next index.
            currentSequence++;
            getActionWithoutUI(actionId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_quit_installation, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Maps action ids to the fragments that show them; ids with no case of their own get
     * ErrorFragment.
     */
    private BaseInstallationFragment getFragment(Integer actionId) {
        switch (actionId) {
        case 4:
            currentFragment = new AddPhysicalDeviceFragment();
            break;
        case 5:
            currentFragment = new SpecifyDeviceDetails();
            break;
        case 7:
            if (isGatewaySecured) {
                currentFragment = new ReadyToAddDevice();
                // Records the index of this step, not yet advanced, for the remove-device return
                // in onFailure.
                lastReadyRemoveDeviceAction = currentSequence;
            } else {
                currentFragment = null;
            }

            break;
        case 8:
            currentFragment = new CreateBeanbagDeviceFragment();
            break;
        case 9:

            break;
        case 15:

            break;

        case 18:
            currentFragment = new ExpansionPackDeviceListFragment();
            break;
        case 19:

            currentFragment = new ExpansionPackExitFragment();

            break;

        case 20:
            currentFragment = new ConnectedToDevice();
            break;

        case 21:
            currentFragment = new GetReadyToAddDevice();
            break;

        case 22:
            currentFragment = new TpiSelectionFragment();
            break;
        default:
            currentFragment = new ErrorFragment();
        }
        return currentFragment;
    }

    private void removeFragment(BaseInstallationFragment fragment) {
        ft.remove(fragment);
    }

    private void getActionWithoutUI(Integer actionId) {
        // Each id either starts a background step, moves straight on, or does nothing; the empty
        // cases do not call moveToNextAction themselves.
        switch (actionId) {
        case 1:
            break;
        case 2:
            break;
        case 3:
            break;
        case 5:
            break;
        case 6:
            // Passes this activity, which implements IActionCallback, into the preparation step.
            new PrepareForDevice(this, this);
            break;
        case 7:
            break;
        case 8:
            break;
        case 9:
            break;
        case 10:
            break;
        case 11:
            break;

        case 12:
            break;
        case 13:
            BBLogger.debug(LOG_TAG, "Case 13 -- moveToNextAction");
            moveToNextAction();
            break;
        case 14:
            break;
        case 15:
            break;

        case 16:
        case 18:
            // Heating-only systems skip device creation and continue at once.
            if (!commisioningController.isHeatingOnly()) {
                new CreateBeanbagDeviceWithoutUI(this, this);
            } else {
                BBLogger.debug(LOG_TAG, "IsHeatingOnly -- moveToNextAction");
                moveToNextAction();
            }
            break;
        case 20:
            break;
        case 17:
            // When expansion is included, ExpansionActivity runs as a sub-flow with request code
            // 108, given the template action map id and the current progress bar value.
            if (commisioningController.isExpansionIncluded()) {
                Intent mIntent = new Intent(this, ExpansionActivity.class);
                mIntent.putExtra("templateActionMapId", ((Integer) ActionContext.getValue("templateActionMapId", this)).intValue());
                mIntent.putExtra("progressValue", progressBarValue);
                startActivityForResult(mIntent, 108);
            } else {
                BBLogger.debug(LOG_TAG, "Expansion not included -- moveToNextAction");
                moveToNextAction();
            }
            break;
        case 21:
            break;
        case 22:
            break;

        default:
            break;
        }
    }

    private HashMap<Object, Object> checkRetainedFragment() {
        // Uses the framework FragmentManager and the tag data to find a fragment kept from an
        // earlier instance.
        FragmentManager fragmentManager = getFragmentManager();
        dataFragment = (RetainedFragment) fragmentManager
                .findFragmentByTag("data");

        // No kept fragment means a fresh start: one is added and given the current ActionContext
        // map.
        if (dataFragment == null) {
            dataFragment = new RetainedFragment();
            fragmentManager.beginTransaction().add(dataFragment, "data")
                    .commit();
            dataFragment.setData(ActionContext
                    .getValueMap(InstallationActivity.this));

        } else {
            // A kept fragment means recreation: the action details and currentSequence are read
            // back, and the fragment's map is set as the ActionContext map.
            dataFragment.setData(ActionContext
                    .getValueMap(InstallationActivity.this));
            commisioningController.setActionDetails(dataFragment
                    .getData().get("ActionDetails"));
            currentSequence = (Integer) ActionContext.getValue(
                    "currentSequence", this);
            ActionContext.setValueMap(dataFragment.getData(), this);

        }
        return dataFragment.getData();
    }

    protected void onDestroy(Bundle outState) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the remove-device screen. The flow continues only on RESULT_OK with a
        // REMOVE_DEVICE_SUCCESS extra, and reopens the step at the index onFailure restored.
        // Example: ReadyToAddDevice opened at index 5 leaves the index at 6; onFailure resets it
        // to 5, so index 5 opens again.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                if (null != data
                        .getStringExtra("REMOVE_DEVICE_SUCCESS")) {
                    BBLogger.debug(LOG_TAG, "REMOVE_DEVICE_SUCCESS-- moveToNextAction");
                    moveToNextAction();
                }
            }
        } else if (requestCode == 108) {
            BBLogger.debug(LOG_TAG, "108-- moveToNextAction");
            moveToNextAction();
        }
    }

}
