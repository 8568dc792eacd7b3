/*
 * Drives a home-screen grid widget. onUpdate binds each widget instance's grid to
 * GridWidgetService through a remote adapter and sets a click template that broadcasts CLICK_ITEM
 * back to this class. onReceive handles that broadcast by showing a toast with the tapped index
 * and opening DevicesDashBoardActivity for thermostats. On an update broadcast it asks the manager
 * to reload the grid data of every instance, and then the base class dispatches to onUpdate.
 */
package com.garvira.beanbag.app.Core.Business;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Devices.View.DevicesDashBoardActivity;

public class WidgetProvider extends AppWidgetProvider {
    public static final String CLICK_ITEM = "com.garvira.beanbag.widgetprovider.CLICK_ITEM";
    public static final String EXTRA_ITEM = "com.garvira.beanbag.widgetprovider.EXTRA_ITEM";


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);

            ComponentName cn = new ComponentName(context, WidgetProvider.class);

            // Marks the grid data stale for every instance of this provider so the adapter's data
            // is fetched again; the layout itself is rebuilt when super.onReceive dispatches the
            // same broadcast to onUpdate.
            mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.grid_view_widget);

        }
        else if(action.equals(CLICK_ITEM))
        {
            // Index 0 is used when the tapped tile's fill-in intent carried no EXTRA_ITEM.
            int viewIndex = intent.getIntExtra(EXTRA_ITEM, 0);
            Toast.makeText(context, "Touched view " + viewIndex, Toast.LENGTH_SHORT).show();

            Intent launchDeviceActivity= new Intent(context, DevicesDashBoardActivity.class);
            launchDeviceActivity.setAction(Intent.ACTION_MAIN);
            launchDeviceActivity.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK is needed because the activity is started from a broadcast receiver's
            // context rather than from an activity.
            launchDeviceActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            int devType = ServiceHeaderDTO.ServiceType.Thermostat.getValue();
            // The dashboard always receives the thermostat service type under the key
            // bbDeviceType, whichever tile was tapped.
            launchDeviceActivity.putExtra("bbDeviceType", devType);
            context.startActivity(launchDeviceActivity);


        }

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent svcIntent = new Intent(context, GridWidgetService.class);

            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetIds[i]);

            // Putting the intent's own URI into its data makes each widget id's intent distinct
            // under Intent.filterEquals, which ignores extras; without it, all instances would
            // match one adapter intent.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews widget = new RemoteViews(context.getPackageName(),
                    R.layout.heating_widget);

            widget.setRemoteAdapter(appWidgetIds[i], R.id.grid_view_widget,
                    svcIntent);

            // The empty_view is shown in place of the grid while the adapter has no items.
            widget.setEmptyView(R.id.grid_view_widget, R.id.empty_view);

            // A tile's fill-in intent (its EXTRA_ITEM) completes this template into a CLICK_ITEM broadcast.
            Intent clickIntent = new Intent(context, WidgetProvider.class);
            clickIntent.setAction(CLICK_ITEM);
            // FLAG_MUTABLE is required for the system to merge fill-in extras into this template;
            // request code 0 with FLAG_UPDATE_CURRENT means every instance shares and refreshes
            // one pending intent.
            widget.setPendingIntentTemplate(R.id.grid_view_widget, PendingIntent.getBroadcast(context, 0, clickIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

            mgr.updateAppWidget(appWidgetIds[i], widget);
        }

        super.onUpdate(context, mgr, appWidgetIds);
    }
}
