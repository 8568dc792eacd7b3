/*
 * Shows one temperature row per thermostat target for either comfort or economy, chosen by the
 * setting id in its arguments. It reads the target lists owned by HeatingActivity, creates a child
 * HeatingFragment for each target and registers itself as their change listener. onTempChanged
 * checks each edit against the other mode's temperature at the same index and stores accepted
 * values in the activity's list. updateTempValue later copies each child's current value back.
 * Both methods rely on the child list having the same order as the target list.
 */
package com.garvira.beanbag.app.Planning.View;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Planning.Business.OnTempChangedListener;
import com.garvira.beanbag.app.WelcomeJourney.View.HeatingFragment;

import java.util.ArrayList;
import java.util.List;

public class HeatingMainFragment extends BaseFragment implements OnTempChangedListener {

    /**
     * Set in onAttach and cast to HeatingActivity wherever the target lists are needed, so this
     * fragment only works inside that activity.
     */
    private Activity activity = null;
    private FragmentTransaction fragmentTransaction;
    private int modeId = -1;
    private int settingId;
    private ArrayList<HeatingFragment> alHeatingFragment = new ArrayList<HeatingFragment>();
    /**
     * Zero-based position of the last child created; reset to -1 before each build.
     */
    private int index = -1;

    private OnTempChangedListener onTempChangedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * The values go into an arguments bundle rather than fields so they survive the framework
     * recreating the fragment.
     */
    public static HeatingMainFragment getInstance(int settingId, int modeId) {
        final Bundle bundle = new Bundle();
        bundle.putInt("setting_id", settingId);
        bundle.putInt("mode_id", modeId);
        final HeatingMainFragment heatingMainFragment = new HeatingMainFragment();
        heatingMainFragment.setArguments(bundle);
        return heatingMainFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.heating_main, container, false);
        setDefaultBehaviour(view);
        return view;
    }

    private void setDefaultBehaviour(View view) {
        Bundle data = getArguments();
        // Without arguments no children are created and settingId stays 0.
        if (data != null) {
            modeId = data.getInt("mode_id");
            settingId = data.getInt("setting_id");

            onTempChangedListener = this;

            fragmentTransaction = getChildFragmentManager().beginTransaction();

            // Children left from an earlier view are replaced by a fresh set.
            final List<Fragment> oldChildren = getChildFragmentManager().getFragments();
            // Old children are removed in the same transaction that adds the new ones, so a
            // rebuilt view does not show duplicate rows. The null check covers a manager that
            // holds no fragment list.
            if (oldChildren != null) {
                for (Fragment child : oldChildren) {
                    if (child instanceof HeatingFragment) {
                        fragmentTransaction.remove(child);
                    }
                }
            }
            // Cleared so indexes restart at 0 and stay aligned with the target list.
            alHeatingFragment.clear();
            index = -1;

            //  If settings id is for comfort mode
            if (settingId == ModeSettings.Comfort.getValue()) {
                for (ModeTarget modeTarget : ((HeatingActivity) activity).alComfortModeTarget) {
                    index++;
                    // The value at element 1 of the characteristic array is the one this class
                    // reads and writes. For example, the third target gets index 2 and its value
                    // here.
                    final int tempValue = ((BBCharacteristics) modeTarget.objectBBCharacteristic[1]).characteristicValue;

                    HeatingFragment heatingFragment = HeatingFragment.getInstance(index, tempValue,modeTarget.bbDeviceId, settingId);
                    // The child reports edits through onTempChanged below, which decides whether
                    // they are kept.
                    heatingFragment.setOnTempChangedListener(this);
                    fragmentTransaction.add(R.id.ll_main_all_heating, heatingFragment, "heating");
                    alHeatingFragment.add(heatingFragment);
                }
            }

            else //  If settings id is for economy mode
            {
                for (ModeTarget modeTarget : ((HeatingActivity) activity).alEconomyModeTarget) {
                    index++;
                    final int tempValue = ((BBCharacteristics) modeTarget.objectBBCharacteristic[1]).characteristicValue;

                    HeatingFragment heatingFragment = HeatingFragment.getInstance(index, tempValue,modeTarget.bbDeviceId, settingId);
                    heatingFragment.setOnTempChangedListener(this);
                    fragmentTransaction.add(R.id.ll_main_all_heating, heatingFragment, "heating");
                    alHeatingFragment.add(heatingFragment);
                }
            }
            // One commit covers the removals and all the additions.
            fragmentTransaction.commit();
        }
    }

    /**
     * Called by HeatingActivity.onBackPressed. Child i writes into target i of the list for this
     * fragment's setting, so that list needs at least as many entries as there are children.
     */
    public void updateTempValue() {
        for (int i = 0; i < alHeatingFragment.size(); i++) {
            if (settingId == ModeSettings.Comfort.getValue()) {
                ((BBCharacteristics)(((HeatingActivity)activity).alComfortModeTarget.get(i))
                        .objectBBCharacteristic[1]).characteristicValue =
                        alHeatingFragment.get(i).getHeatingTemperature();
            } else {
                ((BBCharacteristics)(((HeatingActivity)activity).alEconomyModeTarget.get(i))
                        .objectBBCharacteristic[1]).characteristicValue =
                        alHeatingFragment.get(i).getHeatingTemperature();
            }
        }
    }

    @Override
    public boolean onTempChanged(int index,int tempValueLatest, int referenceValue) {

        if (settingId == ModeSettings.Comfort.getValue()) {

            //Compare the values in case of comfort mode with economy
            final ModeTarget modeTarget = ((HeatingActivity)activity).alEconomyModeTarget.get(index);
            final int currentXMLComfortTemp = ((BBCharacteristics) modeTarget
                    .objectBBCharacteristic[1]).characteristicValue;

            // Example: with economy at 18, a new comfort of 20 is accepted since 18 < 20. A new
            // comfort of 18 or 17 is rejected unless the economy value equals referenceValue.
            if(currentXMLComfortTemp == referenceValue
                    || currentXMLComfortTemp < tempValueLatest )//In case the latest temp is greater than the economy temp
            {
                ((BBCharacteristics) ((HeatingActivity) activity).
                        alComfortModeTarget.get(index)//alComfortModeTarget will always have the new value
                        .objectBBCharacteristic[1]).characteristicValue
                        = tempValueLatest;
                return true;
            }
            else //Means the comfort Temp is changed to lesser than it Economy Temp
            {
                // On rejection the list is left unchanged, and false tells the caller the edit was
                // refused.
                showInfoAlert(getString(R.string.ERROR_COMFORT_SHOULD_BE_GREATER_THAN_ECONOMY),null);
                return false;
            }
        } else {
            //Compare the values in case of economy mode
            final ModeTarget modeTarget = ((HeatingActivity)activity).alComfortModeTarget.get(index);
            final int currentXMLEconomyTemp = ((BBCharacteristics) modeTarget
                    .objectBBCharacteristic[1]).characteristicValue;

            // The comparison is strict: with comfort at 21, a new economy of 20 is stored but 21
            // is rejected.
            if(currentXMLEconomyTemp > tempValueLatest)//In case the latest temp is lesser than the comfort temp
            {
                ((BBCharacteristics)
                        ((HeatingActivity)activity).alEconomyModeTarget.get(index)//alEconomyModeTarget will always have the new value
                        .objectBBCharacteristic[1]).characteristicValue
                        = tempValueLatest;
                return true;

            }
            else
            {
                showInfoAlert(getString(R.string.ERROR_ECONOMY_CANNOT_EXCEED_COMFORT),null);
                return false;
            }
        }
    }
}
