/*
 * Stand-in for the BottomBar library (com.roughike:bottom-bar), which is not served: the listener
 * interface DashboardActivity implements.
 */
package com.roughike.bottombar;

import android.support.annotation.IdRes;

public interface OnTabSelectListener {
    /**
     * Called when a tab is selected, and once with the initial tab when the listener is set.
     */
    void onTabSelected(@IdRes int tabId);
}
