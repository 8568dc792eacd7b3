/*
 * Fills a ListView with the dashboard controller's notification feeds and shows the empty-state
 * text when there are none. On each resume it observes the dashboard view model, starts gateway
 * communication and reloads the list. A notification with the feed-changed key reloads the list on
 * the UI thread. Each reload clears the adapter before adding the controller's current feeds, so
 * the list shows the latest snapshot and does not pile up repeated entries.
 */
package com.garvira.beanbag.app.Gateway.View;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseActivity;
import com.garvira.beanbag.app.Gateway.Adapter.NotificationFeedAdapter;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Displays the notification feeds
 */
public class NotificationFeedActivity extends BaseActivity implements Observer {
    private static final String LOG_TAG = "NotificationFeedActivity";
    private DashboardController dashboardController;
    private NotificationFeedAdapter notificationFeedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_feed);
        setupActionBar();

        // Fetched once here; onResume and onPause use it to add and remove this activity as a
        // model observer.
        dashboardController = DashboardController.getInstance(this, getCallback());

        ListView lvSystemList = (ListView) findViewById(R.id.lv_system_list);
        notificationFeedAdapter = new NotificationFeedAdapter(this);
        lvSystemList.setAdapter(notificationFeedAdapter);
        TextView emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(R.string.no_data_for_list_view);
        emptyView.setTypeface(getBBApplication().getRobotoRegular());
        // The ListView shows this text in place of the list whenever the adapter holds no items.
        lvSystemList.setEmptyView(emptyView);
        hideSoftKeypad();
    }
    @Override
    protected void onResume() {
        super.onResume();
        dashboardController.getDashboardViewModel().addObserver(this);
        // Each resume starts gateway communication and then fills the list from the controller's
        // current feeds.
        dashboardController.startGatewayCommunication();
        showNotificationFeeds();
    }
    @Override
    protected void onPause() {
        dashboardController.getDashboardViewModel().deleteObserver(this);
        super.onPause();
    }
    private void showNotificationFeeds() {
        // Clearing first makes each reload a replacement. A null feed list leaves the adapter
        // empty, which brings up the empty view.
        notificationFeedAdapter.clearAll();
        List<NotificationFeed> notificationFeeds = dashboardController.getNotificationFeeds();
        if (notificationFeeds != null) notificationFeedAdapter.addAll(notificationFeeds);
    }
    @Override
    public void update(Observable observable, Object data) {
        // Other keys and non-string data are ignored. Observable delivers update on the notifying
        // thread, so the reload is posted to the UI thread, where the adapter can be changed.
        if (data != null && data instanceof String && DashboardController.onNotificationFeedChangedKey.equals(data.toString())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNotificationFeeds();
                }
            });
        }
    }
}
