/*
 * Checks the home-screen widget against what the app synced from the StandIn gateway after login.
 * Robolectric's widget manager shadow inflates the widget layout, and the test takes the
 * launcher's part: it builds GridWidgetService, takes its RemoteViewsFactory and binds the
 * factory's rows to the grid through a BaseAdapter. Each tile's name, value and icon is checked. A
 * tap on the appliances tile is then sent as the launcher sends it, by completing the grid's
 * PendingIntent template with the tile's fill-in intent, and the activity it starts, with its
 * extras, flags and opening tab, is checked. The wait for sync must come before the factory's
 * onCreate, since the tiles come from what the sync stored.
 */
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
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Devices.View.DevicesDashBoardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget on Robolectric's widget host shows a tile per service the gateway
 * sync stored, and a tap on a tile opens the devices dashboard on the thermostat's (heating) tab.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {

    @Test
    public void widgetShowsTilesAndOpensTheHeatingTab() throws Exception {
        // standIn() starts the server only on its first call, so calling it here as well as from
        // TestApplication has no further effect.
        TestHost.standIn();
        AppDriver.preparePhone();
        AppDriver driver = new AppDriver();
        driver.logIn(StandIn.SEED_EMAIL, StandIn.SEED_PASSWORD);
        // The dashboard syncs the gateway's devices (thermostat, hot water, four sensors, a smart plug).
        assertTrue(TestHost.idleUntil(30000, () -> BBApplication.currentGatewayDataSynchronised));

        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The returned id is what the service intent carries as EXTRA_APPWIDGET_ID.
        int widgetId = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.heating_widget);
        GridView grid = shadowOf(manager).getViewFor(widgetId).findViewById(R.id.grid_view_widget);

        // The launcher binds the widget's collection service and shows each row it makes.
        Intent serviceIntent = new Intent(app, GridWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // onGetViewFactory gets the same intent, so the factory sees the widget id.
        final RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(GridWidgetService.class, serviceIntent)
                .create().get().onGetViewFactory(serviceIntent);
        // onCreate comes before getCount, as on a real host; it yields four rows: heating, hot
        // water, sensors, appliances.
        factory.onCreate();
        assertEquals(4, factory.getCount());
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
        // Each call inflates a fresh tile, since convertView is null, so the four views are
        // independent of one another.
        View heating = grid.getAdapter().getView(0, null, grid);
        View hotWater = grid.getAdapter().getView(1, null, grid);
        View sensors = grid.getAdapter().getView(2, null, grid);
        View appliances = grid.getAdapter().getView(3, null, grid);
        assertEquals(app.getString(R.string.heating_tab), text(heating, R.id.txtName));
        // The thermostat tile's value holds two temperatures, each with one decimal.
        assertEquals("21.0° / 19.5°", text(heating, R.id.txtValue));
        assertEquals(R.drawable.heat_on_orange, imageOf(heating, R.id.imgServiceType));
        assertEquals(app.getString(R.string.hot_water_tab), text(hotWater, R.id.txtName));
        assertEquals(app.getString(R.string.hot_water_off_state), text(hotWater, R.id.txtValue));
        assertEquals(R.drawable.water_off_orange, imageOf(hotWater, R.id.imgServiceType));
        // The sensor count goes into the name; the value counts types, not sensors.
        assertEquals("4 " + app.getString(R.string.sensors_tab), text(sensors, R.id.txtName));
        assertEquals("5 types", text(sensors, R.id.txtValue));
        assertEquals("1 " + app.getString(R.string.appliance_tab), text(appliances, R.id.txtName));
        // The smart plug's off state is shown with the hot-water "off" string.
        assertEquals(app.getString(R.string.hot_water_off_state), text(appliances, R.id.txtValue));

        // A tap on the appliances tile: the launcher sends the grid's template completed by the tile's fill-in.
        RemoteViews.RemoteResponse tapped = (RemoteViews.RemoteResponse) appliances.getTag(com.android.internal.R.id.fillInIntent);
        ((PendingIntent) grid.getTag()).send(app, 0, tapped.getLaunchOptions(appliances).first);
        // idleUntil runs the looper so that the sent intent can start the activity; peek leaves it
        // queued, so it is read again below and driver.next can still take it.
        assertTrue(TestHost.idleUntil(2000, () -> shadowOf(app).peekNextStartedActivity() != null));
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertEquals(DevicesDashBoardActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 makes a missing extra fail here, not pass.
        assertEquals(15, started.getIntExtra("bbDeviceType", 0));
        // NEW_TASK is needed because the start does not come from an activity context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The dashboard opens on the heating tab (in service order: heating, hot water, appliances, sensors).
        ViewPager tabs = driver.next(2000).findViewById(R.id.viewpager);
        // Page 0 is the heating tab, in the service order the dashboard uses.
        assertEquals(0, tabs.getCurrentItem());
        assertEquals(app.getString(R.string.heating_tab), tabs.getAdapter().getPageTitle(0).toString());
    }

    private static String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    private static int imageOf(View tile, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so icons are
        // compared by their R.drawable id.
        return shadowOf(((ImageView) tile.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
