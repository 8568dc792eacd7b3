package com.garvira.beanbag.app.Core.Business;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.garvira.beanbag.AppDriver;
import com.garvira.beanbag.R;
import com.garvira.beanbag.TestHost;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.GatewayMst;
import com.garvira.beanbag.app.Devices.View.DevicesDashBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J20: the home-screen widget on Robolectric's widget host shows the heating and hot-water tiles
 * from the local data, and a tap on a tile opens the devices dashboard on that service's tab.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {

    @Test
    public void widgetShowsTilesAndOpensTheTappedServicesTab() throws Exception {
        TestHost.standIn();
        AppDriver.preparePhone();
        AppDriver driver = new AppDriver();
        driver.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        // The devices and values as the gateway sync keeps them (the sync itself is another issue's job).
        device(1, 15, 0, 1, 21500, 2, 19000, 3, 1);
        device(2, 16, 2, 4, 0);

        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.heating_widget);
        GridView grid = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.grid_view_widget);

        // The launcher binds the widget's collection service and shows each row it makes.
        Intent serviceIntent = new Intent(app, GridWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        final RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(GridWidgetService.class, serviceIntent)
                .create().get().onGetViewFactory(serviceIntent);
        factory.onCreate();
        assertEquals(2, factory.getCount());
        grid.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                // As the launcher's collection adapter does, so the row's fill-in intent is kept.
                RemoteViews row = factory.getViewAt(position);
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(parent.getContext(), parent);
            }
        });
        View heating = grid.getAdapter().getView(0, null, grid);
        View hotWater = grid.getAdapter().getView(1, null, grid);
        assertEquals(app.getString(R.string.heating_tab), text(heating, R.id.txtName));
        assertTrue(text(heating, R.id.txtValue), text(heating, R.id.txtValue).startsWith("21.5"));
        assertTrue(text(heating, R.id.txtValue).contains("19.0"));
        assertEquals(R.drawable.heat_on_orange, imageOf(heating, R.id.imgServiceType));
        assertEquals(app.getString(R.string.hot_water_tab), text(hotWater, R.id.txtName));
        assertEquals(app.getString(R.string.hot_water_off_state), text(hotWater, R.id.txtValue));
        assertEquals(R.drawable.water_off_orange, imageOf(hotWater, R.id.imgServiceType));
        assertEquals(R.drawable.han_failure_badge, imageOf(hotWater, R.id.imgCurrentSettings));

        // A tap on the hot-water tile: the launcher sends the grid's template completed by the tile's fill-in.
        RemoteViews.RemoteResponse tapped = (RemoteViews.RemoteResponse) hotWater.getTag(com.android.internal.R.id.fillInIntent);
        ((PendingIntent) grid.getTag()).send(app, 0, tapped.getLaunchOptions(hotWater).first);
        assertTrue(TestHost.idleUntil(2000, () -> shadowOf(app).peekNextStartedActivity() != null));
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertEquals(DevicesDashBoardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(16, started.getIntExtra("bbDeviceType", 0));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The dashboard opens on the hot-water tab (the second: heating, hot water).
        ViewPager tabs = driver.next(2000).findViewById(R.id.viewpager);
        assertEquals(1, tabs.getCurrentItem());
        assertEquals(app.getString(R.string.hot_water_tab), tabs.getAdapter().getPageTitle(1).toString());
    }

    /** A device of the current gateway with its HAN state and (characteristic id, value) pairs. */
    private static void device(int id, int type, int hanState, int... characteristics) {
        BBDevice device = new BBDevice();
        device.deviceId = id;
        device.deviceTypeId = type;
        device.state = hanState;
        device.gatewayId = GatewayMst.getGatewayId();
        device.save();
        for (int i = 0; i < characteristics.length; i += 2) {
            BBCharacteristics characteristic = new BBCharacteristics();
            characteristic.deviceId = id;
            characteristic.characteristicId = characteristics[i];
            characteristic.characteristicValue = characteristics[i + 1];
            characteristic.gatewayId = device.gatewayId;
            characteristic.save();
        }
    }

    private static String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    private static int imageOf(View tile, int id) {
        return shadowOf(((ImageView) tile.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
