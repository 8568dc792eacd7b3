package com.garvira.beanbag.app.Devices.View;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Devices.Controller.DeviceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class implements customized fragment pager adapter behavior to display tabs for various device lists based on the available devices.
 */
public class DevicesPagerAdapter extends FragmentPagerAdapter {

    /**
     * Set from TAB_TITLES.size() once the tab list is built, and returned by getCount.
     */
    private static int NUM_ITEMS; /*Represent number of devices to be displayed in the tab*/
    private TabInfo tabInformation; /*Represent object to store tab related information*/
    ArrayList<TabInfo> TAB_TITLES = new ArrayList<>(); /*Represent array of Devices tab related information*/
    Resources resources; /*Represent Resources object*/
    Context context; /*Represent Context object*/
    private List<Integer> bbDeviceListTypes; /*Represent List of integer objects*/

    private AllHeatingFragment allHeatingFragment; /*Represent fragment to display heating master and slave device details*/

    private AllHotWaterFragment allHotWaterFragment; /*Represent fragment to display hot water master and slave device details*/

    /**
     * Constructor to initialize and build DevicesPagerAdapter object
     *
     * @param fragmentManager FragmentManager object
     * @param resources Resources object
     * @param context Context object
     * @param dc DeviceController object to implement other methods within this class
     */
    public DevicesPagerAdapter(FragmentManager fragmentManager, Resources resources, Context context, DeviceController dc) {
        super(fragmentManager);
        setDefaultBehaviour(fragmentManager, resources, context, dc);
    }

    /**
     * This method return AllHeatingFragment object
     *
     * @return AllHeatingFragment object
     */
    public AllHeatingFragment getAllHeatingFragment() {
        return allHeatingFragment;
    }

    /**
     * This method return AllHotWaterFragment object
     *
     * @return AllHotWaterFragment object
     */
    public AllHotWaterFragment getAllHotWaterFragment() {
        return allHotWaterFragment;
    }

    @Override
    public int getCount() {
        return NUM_ITEMS;
    }

    /**
     * This method destroy a given item based on the provided item position in the fragment
     *
     * @param container given ViewGroup of the tab items
     * @param position Integer value represents position of the fragment item requires to be removed
     * @param object Given object to remove it from view
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment is removed through its own FragmentManager and committed at once, instead
        // of only being detached.
        if (position <= getCount()) {
            FragmentManager manager = ((Fragment) object).getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After a restore the manager hands back the saved page without calling getItem.
        Object item = super.instantiateItem(container, position);
        if (item instanceof AllHeatingFragment) {
            allHeatingFragment = (AllHeatingFragment) item;
        } else if (item instanceof AllHotWaterFragment) {
            allHotWaterFragment = (AllHotWaterFragment) item;
        }
        return item;
    }

    /**
     * This method returns Fragment object based on the provided position value
     *
     * @param position Represent Tab position to get Fragment object
     * @return Fragment object
     */
    @Override
    public Fragment getItem(int position) {
        //Returns corresponding fragment object for valid fragment type
        if(TAB_TITLES.get(position).deviceType == ServiceHeaderDTO.ServiceType.Thermostat.getValue().intValue()) {
            allHeatingFragment = AllHeatingFragment.newInstance(position + 1);
            return allHeatingFragment;
        }
        else if(TAB_TITLES.get(position).deviceType == ServiceHeaderDTO.ServiceType.HotWater.getValue().intValue()) {
            allHotWaterFragment = AllHotWaterFragment.newInstance(position + 1);
            return allHotWaterFragment;
        }
        else if((TAB_TITLES.get(position).deviceType == ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue().intValue()) || (TAB_TITLES.get(position).deviceType == ServiceHeaderDTO.ServiceType.HumiditySensor.getValue().intValue())
                || (TAB_TITLES.get(position).deviceType == ServiceHeaderDTO.ServiceType.COSensor.getValue().intValue()) || (TAB_TITLES.get(position).deviceType == ServiceHeaderDTO.ServiceType.SmokeSensor.getValue().intValue())|| (TAB_TITLES.get(position).deviceType == ServiceHeaderDTO.ServiceType.FloodSensor.getValue().intValue()))
            return AllSensorFragment.newInstance(position + 1);
        else if(TAB_TITLES.get(position).deviceType == ServiceHeaderDTO.ServiceType.Appliance.getValue().intValue())
            return AllAppliancesFragment.newInstance(position + 1);
        else
            // The Light tab has no device fragment of its own: it stays empty.
            return new Fragment();
    }

    /**
     * This method return tab title based on the provided position
     *
     * @param position Tab item position
     * @return CharSequence object represents tab title based on the position value
     */
    @Override
    public CharSequence getPageTitle(int position) {

        return getTabTitle(position);
    }

    /**
     * This method implements other default behavior across fragment pager adapter along with fragments manager,
     * resources, context, DeviceController objects to implement corresponding logic
     *
     * @param fragmentManager FragmentManager object
     * @param resources Resources object
     * @param context Context object
     * @param dc DeviceController object to implement other methods within this class
     */
    private void setDefaultBehaviour(FragmentManager fragmentManager, Resources resources, Context context, DeviceController dc) {
        this.resources = resources;
        this.context = context;
        getBBDeviceList(dc);
    }

    /**
     * This method returns the tab index for the given device type; all sensor types map to the sensors tab
     *
     * @param deviceType Given device type to get corresponding tab index value
     * @return int value represents corresponding tab index
     */
    public int getPageIndexByDeviceType(int deviceType){
        int pageIndex = 0;
        // The last matching tab wins. If nothing matches, 0 is returned, which is the first tab.
        for(TabInfo tabInfo : TAB_TITLES){
            // Only one sensors tab exists, and its deviceType is whichever sensor type was seen
            // first. A request for any sensor type therefore matches the tab holding any of the five
            // sensor types.
            if(deviceType == ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue().intValue() || deviceType == ServiceHeaderDTO.ServiceType.HumiditySensor.getValue().intValue()
                    || deviceType == ServiceHeaderDTO.ServiceType.COSensor.getValue().intValue() || deviceType == ServiceHeaderDTO.ServiceType.SmokeSensor.getValue().intValue() || deviceType == ServiceHeaderDTO.ServiceType.FloodSensor.getValue().intValue()){
                List<Integer> serviceTypes = Arrays.asList(new Integer[]{
                        ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue(),
                        ServiceHeaderDTO.ServiceType.HumiditySensor.getValue(),
                        ServiceHeaderDTO.ServiceType.COSensor.getValue(),
                        ServiceHeaderDTO.ServiceType.SmokeSensor.getValue(),
                        ServiceHeaderDTO.ServiceType.FloodSensor.getValue()});
                if(serviceTypes.contains(tabInfo.deviceType)){
                    pageIndex = tabInfo.tabIndex;
                }
            }else if(tabInfo.deviceType == deviceType){
                pageIndex = tabInfo.tabIndex;
            }
        }
        return pageIndex;
    }

    /**
     * This method builds the tab list from the installed device types
     *
     * @param dc DeviceController object
     */
    private void getBBDeviceList(DeviceController dc) {
        bbDeviceListTypes = BBDevice.getInstalledBBDeviceListTypes();
        // i counts only tabs actually added, so tab indexes run 0..n-1 with no gaps. For example,
        // types [Thermostat, HumiditySensor, TemperatureSensor, Appliance] give Heating 0, Sensors
        // 1 and Appliances 2. The second sensor type adds nothing.
        int i = 0;
        boolean hasSensor = false;
        for (int index = 0; index < bbDeviceListTypes.size(); index++) {
            ServiceHeaderDTO.ServiceType type = ServiceHeaderDTO.ServiceType.getServiceTypeFromValue(bbDeviceListTypes.get(index));
            if (type.getValue() == (ServiceHeaderDTO.ServiceType.Thermostat.getValue())) {
                TAB_TITLES.add(new TabInfo(i++,type.getValue(),resources.getString(R.string.heating_tab)));
            } else if (type.getValue() == (ServiceHeaderDTO.ServiceType.HotWater.getValue())) {
                TAB_TITLES.add(new TabInfo(i++,type.getValue(),resources.getString(R.string.hot_water_tab)));
            } else {
            //Sensors tab is added only once.
                if(isSensorAvailable(type) && hasSensor == false) {
                    TAB_TITLES.add(new TabInfo(i++, type.getValue(), resources.getString(R.string.sensors_tab)));
                    hasSensor = true;
                }
                else if(type.getValue() == (ServiceHeaderDTO.ServiceType.Appliance.getValue())) {
                    TAB_TITLES.add(new TabInfo(i++,type.getValue(), resources.getString(R.string.appliances_tab)));
                }
                else if(type.getValue() == (ServiceHeaderDTO.ServiceType.Light.getValue())) {
                    TAB_TITLES.add(new TabInfo(i++,type.getValue(), resources.getString(R.string.light_tab)));
                }
            }
        }
        // getCount returns this, so it has to be set after the list is complete.
        NUM_ITEMS = TAB_TITLES.size();

    }

    /**
     * This method return tab title based on the provided position
     * @param position given integer value represents the position of the tab
     * @return String value represents the tab title information
     */
    private String getTabTitle(int position){
        String tabTitle = "";
        // Looks the title up by stored tab index rather than list position. An unknown position
        // gives an empty title.
        for(TabInfo tabInfo : TAB_TITLES){
            if(tabInfo.tabIndex == position){
                tabTitle = tabInfo.tabTitle;
            }
        }
        return tabTitle;
    }

    /**
     * This method determines sensor availability based on the given ServiceType value
     *
     * @param type represents specific ServiceType object
     * @return true if the requested ServiceType value sensor available
     */
    private boolean isSensorAvailable(ServiceHeaderDTO.ServiceType type){
        boolean status = false;
        // TemperatureSensor counts only when at least one temperature sensor device exists. The
        // other four sensor types always count, and any non-sensor type returns false.
        switch (type){
            case TemperatureSensor:
                int intTmp = ServiceHeaderDTO.ServiceType.TemperatureSensor.getValue();
                return BBDevice.getTempSensorDevices(intTmp).size() != 0 ? true : false;
            case HumiditySensor:
                return true;
            case COSensor:
                return true;
            case SmokeSensor:
                return true;
            case FloodSensor:
                return true;
        }
        return status;
    }

    /**
     * Represents TabInfo object
     */
    private class TabInfo{
        private int tabIndex; /*Represents tab index*/
        private int deviceType; /*Represents device type*/
        private String tabTitle; /*Represents tab title*/

        /**
         * Constructor to initialize the TabInfo object
         * @param tabIndex Tab index value
         * @param deviceType Device type
         * @param tabTitle String value represents tab title
         */
        public TabInfo(int tabIndex, int deviceType, String tabTitle){
            this.tabIndex = tabIndex;
            this.deviceType = deviceType;
            this.tabTitle = tabTitle;
        }
    }
}
