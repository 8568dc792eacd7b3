/*
 * Edits the thermostat comfort and economy temperatures of a mode in two tabs. On creation it
 * loads both target lists from ActionContext. Each tab's HeatingMainFragment reads and changes
 * those public lists directly through its activity. Pressing back makes each tracked fragment copy
 * its temperatures into the lists, then saves both lists under the same keys and returns
 * RESULT_OK. The lists must be loaded before the pager creates any fragment, and
 * setDefaultBehaviour sets them before attaching the adapter.
 */
package com.garvira.beanbag.app.Planning.View;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.Business.BBDeviceType;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.Installation.View.PagerSlidingTabStrip;

import java.io.Serializable;
import java.util.ArrayList;

public class HeatingActivity extends BaseActivity implements Serializable {
    private PagerSlidingTabStrip tabsStrip;
    private ViewPager viewPager;
    /**
     * Read from the intent's mode_id extra and passed unchanged to both tab fragments.
     */
    private int modeId = -1;
    /**
     * Tab fragments that onBackPressed asks to write their values back. Both getItem and
     * instantiateItem fill it, and the contains check keeps each fragment only once.
     */
    private ArrayList<HeatingMainFragment> heatingFragments = new ArrayList<>();

    /**
     * Shared with HeatingMainFragment, which reads these lists to build its rows and writes edited
     * temperatures into them.
     */
    public ArrayList<ModeTarget> alComfortModeTarget = new ArrayList<>();
    public ArrayList<ModeTarget> alEconomyModeTarget = new ArrayList<>();

    /**
     * onCreate function
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heating);
        setDefaultBehaviour();
    }

    /**
     * @function     setDefaultBehaviour
     * @description  Function to define the layout components
     */
    private void setDefaultBehaviour() {
        setTitle(getString(R.string.heating_tab));
        setupActionBar();

        // getInt yields 0 when the extra is absent.
        modeId = getIntent().getExtras().getInt("mode_id");

        // The key is the thermostat type value, an underscore and the mode setting value;
        // onBackPressed writes to the same two keys.
        alComfortModeTarget = (ArrayList<ModeTarget>) ActionContext.getValue(BBDeviceType.Thermostat.getValue()
                + "_"+ModeSettings.Comfort.getValue(),this);

        alEconomyModeTarget = (ArrayList<ModeTarget>) ActionContext.getValue(BBDeviceType.Thermostat.getValue()
                + "_"+ModeSettings.Economy.getValue(),this);

        tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_heating);
        tabsStrip.setTypeface(getBBApplication().getRobotoMedium(), Typeface.NORMAL);
        tabsStrip.setTextColor(getResources().getColor(R.color.text_color_heading));
        tabsStrip.setIndicatorColor(getThemeColor().getColor());
        tabsStrip.setUnderlineColor(getThemeColor().getColor());
        tabsStrip.setDividerColor(getThemeColor().getColor());

        viewPager = (ViewPager) findViewById(R.id.pager_heating);
        viewPager.setAdapter(new HeatingPagerAdapter(getSupportFragmentManager()));
        tabsStrip.setViewPager(viewPager);
    }


    @Override
    protected void setThemeColor() {
        super.setThemeColor();

        // tabsStrip stays null until setDefaultBehaviour runs, so a theme change before then only
        // affects the base class.
        if (tabsStrip != null) {
            tabsStrip.setIndicatorColor(getThemeColor().getColor());
            tabsStrip.setUnderlineColor(getThemeColor().getColor());
            tabsStrip.setDividerColor(getThemeColor().getColor());
        }
    }

    @Override
    public void onBackPressed() {
        // Fragments must flush first so the lists saved below hold the edited temperatures.
        for(HeatingMainFragment heatingFragment : heatingFragments)
            heatingFragment.updateTempValue();

        ActionContext.putValue(BBDeviceType.Thermostat.getValue() + "_"
                + ModeSettings.Comfort.getValue(), alComfortModeTarget, HeatingActivity.this);

        ActionContext.putValue(BBDeviceType.Thermostat.getValue() + "_"
                + ModeSettings.Economy.getValue(), alEconomyModeTarget, HeatingActivity.this);

        setResult(RESULT_OK);
        super.onBackPressed();
    }

    private class HeatingPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must match the length of TAB_TITLES, since getPageTitle indexes it by position.
         */
        final int PAGE_COUNT = 2;
        final String TAB_TITLES[] = {getString(R.string.comfort_mode), getString(R.string.economy_mode)};

        public HeatingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The setting id is position + 1, so the first tab gets 1 and the second gets 2.
            // HeatingMainFragment treats a value equal to ModeSettings.Comfort.getValue() as
            // comfort and any other value as economy.
            final HeatingMainFragment heatingMainFragment = HeatingMainFragment.getInstance(
                    position + 1, modeId
            );

            heatingFragments.add(heatingMainFragment);
            return heatingMainFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Fragments restored by the fragment manager skip getItem, so record them here as well.
            if (item instanceof HeatingMainFragment && !heatingFragments.contains(item))
                heatingFragments.add((HeatingMainFragment) item);
            return item;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return TAB_TITLES[position];
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
