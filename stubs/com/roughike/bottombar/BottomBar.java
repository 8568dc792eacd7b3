/*
 * Stand-in for the BottomBar library (com.roughike:bottom-bar), which is not served: a row of tabs
 * read from the @xml tabs resource given by the bb_tabXmlResource attribute (<tabs><tab id=".."
 * title=".."/></tabs>, as the library reads it). A tap selects a tab and calls the listener; setting
 * the listener calls it with the initial (first) tab, as the library does.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvira.beanbag.R;

import org.xmlpull.v1.XmlPullParser;

public class BottomBar extends LinearLayout {

    /**
     * The colors are fixed in this stub, while the library takes the active and inactive colors
     * from tab attributes or the theme and also shows each tab's icon, which the stub never reads.
     */
    private static final int ACTIVE_COLOR = Color.BLACK;
    private static final int INACTIVE_COLOR = Color.GRAY;

    private OnTabSelectListener onTabSelectListener;
    private int currentTabId = View.NO_ID;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BottomBar);
        int tabXmlResource = ta.getResourceId(R.styleable.BottomBar_bb_tabXmlResource, 0);
        ta.recycle();
        if (tabXmlResource != 0) {
            addTabs(tabXmlResource);
        }
    }

    private void addTabs(int tabXmlResource) {
        XmlResourceParser parser = getContext().getResources().getXml(tabXmlResource);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    String title = titleRes != 0 ? getContext().getString(titleRes) : parser.getAttributeValue(null, "title");
                    addTab(parser.getAttributeResourceValue(null, "id", View.NO_ID), title);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the BottomBar tabs resource", e);
        } finally {
            parser.close();
        }
    }

    private void addTab(final int tabId, String title) {
        TextView tab = new TextView(getContext());
        tab.setId(tabId);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(INACTIVE_COLOR);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabWithId(tabId);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        if (currentTabId == View.NO_ID) {
            currentTabId = tabId;
            tab.setTextColor(ACTIVE_COLOR);
        }
    }

    private void selectTabWithId(int tabId) {
        // A tap on the tab already selected does nothing in this stub, while the library hands
        // that tap to its reselect listener.
        if (tabId == currentTabId) {
            return;
        }
        currentTabId = tabId;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(tab.getId() == tabId ? ACTIVE_COLOR : INACTIVE_COLOR);
        }
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(tabId);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && currentTabId != View.NO_ID) {
            listener.onTabSelected(currentTabId);
        }
    }
}
