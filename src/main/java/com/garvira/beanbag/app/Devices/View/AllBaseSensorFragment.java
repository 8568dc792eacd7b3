/*
 * Shared base for the collapsible sensor lists. Subclasses inflate their layout into fragmentView,
 * look up the heading, collapse row and arrow icon, and then add or restore one BaseSensorFragment
 * child per device. This class wires the collapse row so that a tap flips every listed child's
 * main view between visible and gone, restores the heading count after a restore, and colours the
 * heading by the activity's theme. alSensorContainerFragment is the shared list the toggle walks,
 * so each child must go into it, either when added or through collectRestoredSensorFragments.
 */
package com.garvira.beanbag.app.Devices.View;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Core.View.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class AllBaseSensorFragment extends BaseFragment {
    protected View fragmentView = null;
    protected View collapseView = null;

    protected TextView tvHeadingSensor;
    /**
     * The children the collapse toggle acts on; empty until a subclass adds or restores them.
     */
    protected ArrayList<BaseSensorFragment> alSensorContainerFragment = new ArrayList<>();

    /**
     * Picks the arrow icon: true shows arrow_expand, false shows arrow_collapse.
     */
    private boolean isExpandable = false;
    protected ImageView ivCollapse = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The theme colour is applied only on first creation. fragmentView must already be set by
        // the subclass, or setThemeColor returns early and null is returned.
        if (null == savedInstanceState) {
            setThemeColor();
        }

        return fragmentView;
    }

    /**
     * Wires the collapse-row click. Subclasses call this before adding children, and on restore
     * call it alone to wire the listener onto the newly inflated view.
     */
    protected void addSensorView() {
        isExpandable = false;

        if (null == collapseView) {
            // With no collapse row there is no toggle, and the expand flag stays false.
            return;
        }

        collapseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each child flips on its own, so a visible child becomes gone and a gone one
                // becomes visible.
                for (BaseSensorFragment fragment : alSensorContainerFragment) {
                    if (fragment.mainView.getVisibility() == View.VISIBLE) {
                        fragment.mainView.setVisibility(View.GONE);
                    } else {
                        fragment.mainView.setVisibility(View.VISIBLE);
                    }
                }
                isExpandable = !isExpandable;
                if (isExpandable) {
                    ivCollapse.setImageDrawable(getResources().getDrawable(R.drawable.arrow_expand));
                 } else {
                    ivCollapse.setImageDrawable(getResources().getDrawable(R.drawable.arrow_collapse));
                }
            }
        });
    }

    /**
     * After a restore: refills alSensorContainerFragment from the children the fragment manager
     * brought back, and puts the count back on the heading for two or more, as addSensorView does.
     */
    protected void collectRestoredSensorFragments() {
        // Cleared first, so running this again does not list a child twice.
        alSensorContainerFragment.clear();
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                // Only children tagged "sensor" count, which is the tag the subclasses use when
                // adding.
                if (fragment instanceof BaseSensorFragment && "sensor".equals(fragment.getTag())) {
                    alSensorContainerFragment.add((BaseSensorFragment) fragment);
                }
            }
        }
        // Same rule as on first creation: with 3 children a heading H becomes "H (3)", and with 1
        // it stays H. The view is freshly inflated, so the count is not appended twice.
        if (alSensorContainerFragment.size() > 1) {
            tvHeadingSensor.setText(tvHeadingSensor.getText().toString() + " (" + alSensorContainerFragment.size() + ")");
        }
    }

    @Override
    public void setThemeColor() {
        super.setThemeColor();

        if (null == fragmentView) {
            return;
        }

        // Any theme value not listed falls back to grey.
        switch (((BaseActivity) getActivity()).getThemeColor()) {

            case Red: {
                tvHeadingSensor.setTextColor(getResources().getColor(R.color.red));
                break;
            }

            case Mustard: {
                tvHeadingSensor.setTextColor(getResources().getColor(R.color.mustard));
                break;
            }

            case Green: {
                tvHeadingSensor.setTextColor(getResources().getColor(R.color.green));
                break;
            }

            case OceanGreen: {
                tvHeadingSensor.setTextColor(getResources().getColor(R.color.ocean_green));
                break;
            }

            case SkyBlue: {
                tvHeadingSensor.setTextColor(getResources().getColor(R.color.sky_blue));
                break;
            }

            case SteelBlue: {
                tvHeadingSensor.setTextColor(getResources().getColor(R.color.steel_blue));
                break;
            }

            case Purple: {
                tvHeadingSensor.setTextColor(getResources().getColor(R.color.purple));
                break;
            }

            case Orange: {
                tvHeadingSensor.setTextColor(getResources().getColor(R.color.orange));
                break;
            }

            default: {
                tvHeadingSensor.setTextColor(getResources().getColor(R.color.grey));
                break;
            }
        }
    }
}
