package com.garvira.beanbag.app.Installation.View;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tab strip for a ViewPager: the served com.astuetz PagerSlidingTabStrip (one LinearLayout child
 * holding a TextView per page, indicator, underline and dividers), declared in the layouts under
 * this package's name.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
