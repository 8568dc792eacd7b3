/*
 * Lets the user edit the hot water status of each target in a mode, with one HotWaterFragment per
 * target stacked in a single container. The target list is loaded from ActionContext on creation.
 * On back or home, each fragment's status is copied into the matching target, and the list is
 * saved under the same key with RESULT_OK.
 */
package com.garvira.beanbag.app.Planning.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.BBDeviceType;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.WelcomeJourney.View.HotWaterFragment;

import java.util.ArrayList;

public class HotWaterActivity extends BaseActivity {
    private int modeId = -1; // Mode id
    public ArrayList<ModeTarget> alHotWater = new ArrayList<>();
    private FragmentTransaction fragmentTransaction = null;
    /**
     * Holds the fragments in the same order as alHotWater, so index i pairs a fragment with its
     * target.
     */
    private ArrayList<HotWaterFragment> alHotWaterFragment = new ArrayList<HotWaterFragment>();

    /**
     * onCreate function
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heating_main);
        setTitle(R.string.hot_water);

        setupActionBar();

        setDefaultBehaviour();
    }

    /**
     * @function     setDefaultBehaviour
     * @description  Function to define the layout components
     */
    private void setDefaultBehaviour() {

        // Begun here but committed only when addHotWaterView creates new fragments.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        modeId = getIntent().getExtras().getInt("mode_id");

        // The key is the hot water type value, an underscore and ModeSettings.None's value;
        // setHotWaterStatus writes to the same key.
        alHotWater = (ArrayList<ModeTarget>) ActionContext.getValue(BBDeviceType.HotWater.getValue()
                + "_"+ModeSettings.None.getValue(),this);

        addHotWaterView();
    }

    private void addHotWaterView() {
        HotWaterFragment hotWaterFragment = null;
        // After recreation the fragment manager has already restored the children, so reuse them.
        if (getSupportFragmentManager().findFragmentByTag("hot_water") != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HotWaterFragment) {
                    alHotWaterFragment.add((HotWaterFragment) fragment);
                }
            }
            return;
        }
        for(ModeTarget modeTarget : alHotWater) {
            // Each fragment gets the device id and element 1 of the characteristic array, which
            // setHotWaterStatus later overwrites with the fragment's status.
            hotWaterFragment = HotWaterFragment.getInstance(modeTarget.bbDeviceId,(BBCharacteristics) modeTarget
                    .objectBBCharacteristic[1]);
            fragmentTransaction.add(R.id.ll_main_all_heating, hotWaterFragment, "hot_water");
            alHotWaterFragment.add(hotWaterFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        setHotWaterStatus();

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home saves the same way back does before finishing, since it does not go through
            // onBackPressed.
            setHotWaterStatus();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setHotWaterStatus()
    {
        for(int i =0;i < alHotWaterFragment.size();i++) {
            ((BBCharacteristics) alHotWater.get(i)
                    .objectBBCharacteristic[1]).characteristicValue =
                    alHotWaterFragment.get(i).getHotWaterStatus();
        }

        ActionContext.putValue(BBDeviceType.HotWater.getValue() + "_"
                + ModeSettings.None.getValue(), alHotWater, HotWaterActivity.this);

        setResult(RESULT_OK);
    }
}
