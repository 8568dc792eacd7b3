/*
 * Supplies the rows of a home-screen collection widget, one row per service returned by
 * DashboardController's getAllBBServices. The list is loaded in onCreate and loaded again in
 * onDataSetChanged, and getCount and getViewAt read only that cached list, so rows change only
 * after one of those two calls. Each row is built from the beanbag_service_tuple layout. It holds
 * an icon chosen from the service type and on/off state, the name and current value texts, a badge
 * chosen from the HAN state and mode setting, and a fill-in intent carrying the row position.
 */
package com.garvira.beanbag.app.Core.Business;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Model.BeanbagService;

import java.util.ArrayList;
import java.util.List;

public class GridRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;
    /**
     * Starts empty so getCount returns 0 until a list has been loaded.
     */
    private List<BeanbagService> mServices = new ArrayList<>();
    private int mAppWidgetId;

    public GridRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        // Widget id taken from the binding intent, or INVALID_APPWIDGET_ID when the intent carries
        // none.
        mAppWidgetId = intent
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    public void onCreate() {
        mServices = DashboardController.getInstance(mContext, null).getAllBBServices();
    }

    public void onDestroy() {
    	
    }

    public int getCount() {
        return mServices.size();
    }

    public RemoteViews getViewAt(int position) {
        // Construct a remote views item based on our beanbag_service_tuple.xml file
        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
             R.layout.beanbag_service_tuple);

        // A result of -1 means no icon fits the service type, so no image resource is set; a
        // thermostat in state On, for example, gives heat_on_orange.
        int imgResId = getServiceTypeImageResId(mServices.get(position).serviceType, mServices.get(position).currentState);
        if (imgResId >= 0) {
            rv.setImageViewResource(R.id.imgServiceType, imgResId);
        }

        rv.setTextViewText(R.id.txtName, mServices.get(position).serviceName);
        rv.setTextViewText(R.id.txtValue, mServices.get(position).currentValue);

        int badgeResId = getCurrentSettingImageResId(mServices.get(position).serviceType, mServices.get(position).hanState, mServices.get(position).currentSetting);
        if (badgeResId >= 0) {
            rv.setImageViewResource(R.id.imgCurrentSettings, badgeResId);
        }
        
        Bundle extras = new Bundle();
        // The position is all the fill-in intent adds; the host merges it into the collection's
        // pending intent template so a click can tell which row was tapped.
        extras.putInt("com.garvira.beanbag.widgetprovider.EXTRA_ITEM", position);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        // Make it possible to distinguish the individual on-click
        // action of a given item
        rv.setOnClickFillInIntent(R.id.rlServiceDetails, fillInIntent);

        return rv;
    }

    /**
     * Thermostat and HotWater get an on or off drawable depending on whether state is
     * DeviceState.On, and any other state counts as off; every other service type returns -1.
     */
    private int getServiceTypeImageResId(int serviceType, DeviceState state) {
        switch(ServiceHeaderDTO.ServiceType.getServiceTypeFromValue(serviceType)) {
            case Thermostat:
                if(state == DeviceState.On) {
                    return getHeatingOnImageResId();
                } else {
                    return getHeatingOffImageResId();
                }
            case HotWater:
                if(state == DeviceState.On) {
                    return getWaterOnImageResId();
                } else {
                    return getWaterOffImageResId();
                }
            default:
                return -1;
        }
    }

    private int getCurrentSettingImageResId(int serviceType, HANState hanState, ModeSettings mode) {
        // A HAN failure wins over the mode, so a hot water service with hanState Failure still
        // gets han_failure_badge. Without a failure only thermostats get a badge, Comfort or
        // Economy, and everything else returns -1.
        if (hanState == HANState.Failure) {
            return R.drawable.han_failure_badge;
        } else if((serviceType == ServiceHeaderDTO.ServiceType.Thermostat.getValue())) {
                switch(mode) {
                    case Comfort:
                        return R.drawable.comfort_badge_orange;
                    case Economy:
                        return R.drawable.economy_badge_orange;
                    default:
                        return -1;
                }
        } else {
            return -1;
        }
    }

    private int getHeatingOnImageResId() {
        return R.drawable.heat_on_orange;
    }

    private int getHeatingOffImageResId() {
        return R.drawable.heat_off_orange;
    }

    private int getWaterOnImageResId() {
        return R.drawable.water_on_orange;
    }

    private int getWaterOffImageResId() {
        return R.drawable.water_off_orange;
    }

    public RemoteViews getLoadingView() {
        // No default loading view is returned
        return null;
    }

    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Every row reports id 0, in line with hasStableIds returning false.
     */
    public long getItemId(int position) {
        return 0L;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Replaces the cached list as a whole, so services no longer returned by the controller drop
     * out of the widget on the next refresh.
     */
    public void onDataSetChanged() {
        mServices = DashboardController.getInstance(mContext, null).getAllBBServices();
    }
}
