/*
 * Rebuilds a caller-owned list of NotificationFeed entries from the stored state of the hub, its
 * devices and their characteristics, and reports whether the list was touched.
 * checkNotificationHeatingState drives the work. It first runs the gas safety, alarm and system
 * checks. Only when the hub is reachable and synchronised does it run the time zone and
 * per-thermostat heating checks. It then sorts the list. Each check removes the feeds it owns by
 * id and adds a fresh one when its condition holds. Change flags held in fields carry results from
 * the system sub-checks back to checkSystemStatus.
 */
package com.garvira.beanbag.app.Core.Controller;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.connection.WebSocket.WebSocketConnectionType;
import com.garvira.beanbag.app.Core.Business.AlarmStatus;
import com.garvira.beanbag.app.Core.Business.BatteryStatus;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DevicesAttributeId;
import com.garvira.beanbag.app.Core.Business.HANState;
import com.garvira.beanbag.app.Core.Business.NotificationFeedId;
import com.garvira.beanbag.app.Core.Business.NotificationFeedLevel;
import com.garvira.beanbag.app.Core.Business.OverrideType;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.StringUtility;
import com.garvira.beanbag.app.Core.Model.ActiveSchedule;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Core.Model.PhysicalDeviceAttributeDetails;
import com.garvira.beanbag.app.Core.Model.Schedule;
import com.garvira.beanbag.app.Gateway.Business.FeedInfo;
import com.garvira.beanbag.app.Gateway.Business.GasSafetyMode;
import com.garvira.beanbag.app.Gateway.Business.GasSafetyStatus;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Model.GasSafetyStatusDTO;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.User.ViewModel.SessionInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Shared controller that keeps no feed list of its own. The caller passes the same list into every
 * call, and this class keeps only the change flags used between the system sub-checks.
 */
public class NotificationFeedController extends BaseController {
    private static final String LOG_TAG = "NotificationFeedController";
    /**
     * Holds the instance shared by all callers once getInstance has created it.
     */
    private static NotificationFeedController mNotificationFeedController;
    /**
     * Set by the system sub-checks and read by checkSystemStatus after they run. Each flag is true
     * when its sub-check removed or added its own feed. A sub-check's return value does not report
     * this, because it only tells whether a feed is present afterwards.
     */
    private boolean changedDueToCommsStatus;
    private boolean changedDueToBatteryStatus;
    private boolean changedDueToHanStatus;
    private boolean changedDueToReplacementStatus;
    private boolean changedDueToTamperedStatus;
    private boolean changeDueToHardwareFailureStatus;

    /**
     * The context and callback given on the first call are the ones the instance keeps; those
     * passed on later calls are not used.
     */
    public static NotificationFeedController getInstance(Context context, ISessionErrorNotificationCallback sessionErrorCallback) {
        if (mNotificationFeedController != null) {
            return mNotificationFeedController;
        } else {
            mNotificationFeedController = new NotificationFeedController(context, sessionErrorCallback);
            return mNotificationFeedController;
        }
    }

    private NotificationFeedController(Context context, ISessionErrorNotificationCallback sessionErrorCallback) {
        super(context, sessionErrorCallback);
    }

    /**
     * Updates the caller's feed list in place and returns true when any step removed or added an
     * entry. Most feeds are removed and re-added on every pass, so true does not mean the visible
     * content differs. heatingSubscribeKey names the change that triggered the call, and heating
     * feeds are rebuilt only for the schedule, heating and hot water keys. The method is
     * synchronized because it mutates the list and the shared change flags.
     */
    public synchronized boolean checkNotificationHeatingState(List<NotificationFeed> mNotificationFeedList, String heatingSubscribeKey) {

        // Holiday mode is read once and used both by checkSystemStatus and by the heating branch,
        // so the two agree within one pass.
        boolean isDataChanged = false, isHolidayModeEnabled;
        Schedule activeSchedule = null;

        //check whether a holiday schedule is among the active schedules
        HolidayModeController holidayModeController = HolidayModeController.getInstance(mContext, mSessionExpireCallback);
        isHolidayModeEnabled = holidayModeController.checkHolidayScheduleInActiveSchedules();

        // Gas safety, the three alarm checks and the system checks run before the reachability
        // test, so their feeds are rebuilt even when the hub cannot be reached.
        if (checkGasSafetyStatus(mNotificationFeedList))
            isDataChanged = true;

        if (checkSmokeAlarmStatus(mNotificationFeedList))
            isDataChanged = true;

        if (checkCOAlarmStatus(mNotificationFeedList))
            isDataChanged = true;

        if (checkFloodAlarmStatus(mNotificationFeedList))
            isDataChanged = true;

        // checkSystemStatus may add the working-well, HAN, battery, holiday and other system
        // feeds. If the hub then proves unreachable, removeNotificationFeedEntriesForCommsFailure
        // drops several of these again. The communication, tamper, replacement and hardware
        // failure feeds stay.
        if(checkSystemStatus(mNotificationFeedList, heatingSubscribeKey, isHolidayModeEnabled))
            isDataChanged = true;

        // need to proceed feed process only if app can communicate with the hub and its data is synchronised
        if (!(BBApplication.dataProvider.canCommunicateWithGateway() && BBApplication.currentGatewayDataSynchronised)) {
            // remove all previously added feed entries that depend on hub communication
            if (removeNotificationFeedEntriesForCommsFailure(mNotificationFeedList))
                isDataChanged = true;
        } else {

            // The time zone comparison uses the hub's zone, so it runs only on the reachable,
            // synchronised path; on the other path the comms-failure removal drops any time zone
            // feed.
            if (checkTimeZoneStatus(mNotificationFeedList)) {
                isDataChanged = true;
            }

            // heating feeds are only re-evaluated for schedule, heating and hot water changes
            if (heatingSubscribeKey.equals(DashboardController.onActiveScheduleChangeSubscriptionKey) ||
                    heatingSubscribeKey.equals(DashboardController.onHeatingCharacteristicChangedSubscriptionKey) ||
                    heatingSubscribeKey.equals(DashboardController.onHotWaterCharacteristicChangedSubscriptionKey)) {

                // In holiday mode the per-zone heating, temperature and override feeds are not
                // rebuilt. All thermostat-related feeds are removed instead, and only the
                // diagnostic feed can be added back.
                if (!isHolidayModeEnabled) {

                    // When several schedules are active, the last one returned by getAll is
                    // treated as current; it feeds both the system override check and the
                    // temperature comparison. With none, activeSchedule stays null and
                    // checkTemperatureStatus flags nothing.
                    List<ActiveSchedule> allActiveSchedules = ActiveSchedule.getAll();
                    if (allActiveSchedules != null && allActiveSchedules.size() > 0) {
                        ActiveSchedule activeSchedulePo = allActiveSchedules.get(allActiveSchedules.size() - 1);
                        activeSchedule = activeSchedulePo.getSchedule();

                        if (checkSystemOverrideStatus(mNotificationFeedList, activeSchedulePo)) {
                            isDataChanged = true;
                        }
                    }

                    // Each thermostat device is treated as a zone. With more than one, messages
                    // name each zone's area; with exactly one they use the single-zone wording.
                    List<BBDevice> bbDeviceList = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Thermostat.getValue()));
                    // Each list gathers one FeedInfo per zone that meets a condition. The lists
                    // are merged below into at most one feed per category, so three overridden
                    // zones produce one override feed, not three.
                    ArrayList<FeedInfo> heatFeedList = new ArrayList<>();
                    ArrayList<FeedInfo> heatOverrideFeedList = new ArrayList<>();
                    ArrayList<FeedInfo> optimalFeedList = new ArrayList<>();
                    ArrayList<FeedInfo> diagnosticFeeds = new ArrayList<FeedInfo>();
                    ArrayList<FeedInfo> locationBasedFeeds = new ArrayList<>();
                    ArrayList<FeedInfo> temperatureFeedInfoList = new ArrayList<>();
                    OverrideType overrideType = null;
                    // isMultiZone is fixed from the thermostat count before the loop, so zones
                    // skipped below for missing characteristics still count toward it.
                    boolean isMultiZone = bbDeviceList.size() > 1 ? true : false;
                    for (BBDevice bbDevicePo : bbDeviceList) {
                        // A zone contributes to none of the lists unless its target temperature,
                        // current temperature and heating state characteristics all exist.
                        BBCharacteristics targetTemperatureCharacteristics
                                = BBCharacteristics.getBBDeviceCharacteristic(bbDevicePo.deviceId,
                                DeviceCharacteristics.TargetTemperature.getValue());

                        BBCharacteristics currentTemperatureCharacteristics
                                = BBCharacteristics.getBBDeviceCharacteristic(bbDevicePo.deviceId,
                                DeviceCharacteristics.CurrentTemperature.getValue());

                        BBCharacteristics currentHeatingStateCharacteristics
                                = BBCharacteristics.getBBDeviceCharacteristic(bbDevicePo.deviceId,
                                DeviceCharacteristics.HeatingState.getValue());

                        //need to proceed further only if the granular characteristics is not null
                        if (currentHeatingStateCharacteristics != null && targetTemperatureCharacteristics != null
                                && currentTemperatureCharacteristics != null) {

                            // checkHeatingStatus also removes the heating-state feed by id on each
                            // call. The collected FeedInfo is what rebuilds that feed after the
                            // loop.
                            if (checkHeatingStatus(mNotificationFeedList, currentHeatingStateCharacteristics)) {
                                FeedInfo feedInfo = new FeedInfo();
                                feedInfo.setBbDeviceId(bbDevicePo.deviceId);
                                feedInfo.setTime(currentHeatingStateCharacteristics.lastUpdatedTime);
                                heatFeedList.add(feedInfo);
                            }

                            // Any override other than None or Optimal counts here, so a zone with
                            // a geofence or diagnostic override also lands in this list as well as
                            // its own.
                            if (checkHeatingOverrideStatus(mNotificationFeedList, targetTemperatureCharacteristics)) {

                                FeedInfo feedInfo = new FeedInfo();
                                feedInfo.setBbDeviceId(bbDevicePo.deviceId);
                                feedInfo.setTime(targetTemperatureCharacteristics.lastUpdatedTime);
                                heatOverrideFeedList.add(feedInfo);
                            }

                            if (checkHeatingOptimalOverrideStatus(targetTemperatureCharacteristics)) {
                                FeedInfo feedInfo = new FeedInfo();
                                feedInfo.setBbDeviceId(bbDevicePo.deviceId);
                                feedInfo.setTime(targetTemperatureCharacteristics.lastUpdatedTime);
                                optimalFeedList.add(feedInfo);
                            }

                            // The location-based feed takes its type from the first zone with a
                            // geofence override. Once overrideType is set, later zones are not
                            // examined for it.
                            if (overrideType == null) {
                                overrideType = checkLocationBasedHeatingStatus(targetTemperatureCharacteristics);
                                if (overrideType != null ) {
                                    FeedInfo feedInfo = new FeedInfo();
                                    feedInfo.setBbDeviceId(bbDevicePo.deviceId);
                                    feedInfo.setTime(targetTemperatureCharacteristics.lastUpdatedTime);
                                    feedInfo.setType(overrideType.getValue());
                                    locationBasedFeeds.add(feedInfo);
                                }
                            }
                            if (checkHeatingDiagnosticOverrideStatus(targetTemperatureCharacteristics)) {
                                FeedInfo feedInfo = new FeedInfo();
                                feedInfo.setBbDeviceId(bbDevicePo.deviceId);
                                feedInfo.setTime(targetTemperatureCharacteristics.lastUpdatedTime);
                                diagnosticFeeds.add(feedInfo);
                            }

                            // A fresh FeedInfo per zone lets checkTemperatureStatus record whether
                            // the target is above (1) or below (-1) the schedule band; only
                            // flagged zones are kept.
                            FeedInfo temperatureFeedInfo = new FeedInfo();
                            if (checkTemperatureStatus(mNotificationFeedList, activeSchedule,
                                    targetTemperatureCharacteristics, temperatureFeedInfo)) {
                                temperatureFeedInfo.setBbDeviceId(bbDevicePo.deviceId);
                                temperatureFeedInfo.setTime(targetTemperatureCharacteristics.lastUpdatedTime);
                                temperatureFeedInfoList.add(temperatureFeedInfo);
                            }

                        }
                    }

                    //    clear all previously added feed entries for heat only mode related bb devices
                    if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Low_Temperature_Status.getValue())) {
                        isDataChanged = true;
                    }
                    // These removals, together with the one just above, clear every per-zone
                    // category before the lists rebuild them. A zone that no longer meets a
                    // condition therefore drops out, and a removal on its own marks the pass as
                    // changed.
                    if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.High_Temperature_Status.getValue())) {
                        isDataChanged = true;
                    }
                    if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Current_Temperature_Heating_Status.getValue())) {
                        isDataChanged = true;
                    }
                    if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Heating_Override_Status.getValue())) {
                        isDataChanged = true;
                    }
                    if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Optimal_Override_Status.getValue())) {
                        isDataChanged = true;
                    }

                    if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.LOCATION_BASED_HEATING.getValue())) {
                        isDataChanged = true;
                    }

                    if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.HeatingDiagnosticStatus.getValue())) {
                        isDataChanged = true;
                    }


                    // Builds one heating-state feed from all flagged zones. Its time is the latest
                    // update time among them, in seconds scaled to milliseconds: zones updated at
                    // 100 and 250 give a feed time of 250000. The first zone uses the zone phrase
                    // and each later zone appends the second-zone phrase after a space.
                    if (heatFeedList.size() > 0) {

                        // Starting at -1 lets any non-negative update time replace it on the first
                        // entry.
                        long time = -1;
                        String heatModeMessage = null;
                        NotificationFeed mHeatingStateFeed;

                        for (FeedInfo entry : heatFeedList) {

                            if (entry.getTime() > time) {
                                time = entry.getTime();
                            }

                            if (isMultiZone) {
                                String zoneName = BBDevice.getAreaNameById(entry.getBbDeviceId());
                                if (heatModeMessage == null) {
                                    heatModeMessage = String.format(mContext.getString(R.string.HEATING_ZONE_STATUS_DESC), zoneName);
                                } else {
                                    heatModeMessage += " "
                                            + String.format(mContext.getString(R.string.HEATING_2ZONE_STATUS_DESC), zoneName);
                                }
                            } else {
                                // With a single zone the same text is assigned on each pass, so
                                // the loop only matters for finding the latest time.
                                heatModeMessage = mContext.getString(R.string.HEATING_STATUS_DESC);
                            }
                        }

                        // The period is appended once, after the last zone phrase has been added.
                        heatModeMessage += ".";

                        // Feed times are in milliseconds while characteristic times are multiplied
                        // by 1000 here, which matches the other feeds built from the current
                        // clock.
                        mHeatingStateFeed = new NotificationFeed(NotificationFeedId.Current_Temperature_Heating_Status.getValue(),
                                mContext.getString(R.string.HEATING_STATUS_FEED_TITLE), 1,
                                time * 1000, heatModeMessage, mContext.getString(R.string.NOTIFICATION_DISCARD),
                                NotificationFeedLevel.LOW.getValue());

                        mNotificationFeedList.add(mHeatingStateFeed);
                        isDataChanged = true;
                    }

                    // Optimal overrides are collected apart from other overrides and get their own
                    // VERY_LOW feed under the overrides title, using the same latest-time and
                    // zone-phrase rules.
                    if (optimalFeedList.size() > 0) {

                        long time = -1;
                        String optimalOverrideTypeMessage = null;
                        NotificationFeed mOptimalOverideStateFeed;

                        for (FeedInfo entry : optimalFeedList) {

                            if (entry.getTime() > time) {
                                time = entry.getTime();
                            }
                            if (isMultiZone) {
                                String zoneName = BBDevice.getAreaNameById(entry.getBbDeviceId());
                                if (optimalOverrideTypeMessage == null) {
                                    optimalOverrideTypeMessage = String.format(mContext.getString(R.string.Heating_Zone_Optimal_Override_Status), zoneName);
                                } else {
                                    optimalOverrideTypeMessage += " "
                                            + String.format(mContext.getString(R.string.Heating_2Zone_Optimal_Override_Status), zoneName);
                                }
                            } else {
                                optimalOverrideTypeMessage = mContext.getString(R.string.Heating_Optimal_Override_Status);
                            }
                        }
                        optimalOverrideTypeMessage += ".";
                        mOptimalOverideStateFeed = new NotificationFeed(NotificationFeedId.Optimal_Override_Status.getValue(),
                                mContext.getString(R.string.Overrides_TITLE), 1,
                                time * 1000, optimalOverrideTypeMessage, mContext.getString(R.string.NOTIFICATION_DISCARD),
                                NotificationFeedLevel.VERY_LOW.getValue());

                        mNotificationFeedList.add(mOptimalOverideStateFeed);
                        isDataChanged = true;
                    }

                    // Every entry sets the same message, so the text names no zone and only the
                    // time is taken from the entry. At most one entry exists, because overrideType
                    // is chosen once in the loop above.
                    if (locationBasedFeeds.size() > 0) {

                        long time = -1;
                        String locationBasedOverrideMessage = null;
                        NotificationFeed mLocationBasedOverrideFeed;

                        for (FeedInfo entry : locationBasedFeeds) {

                            if (entry.getTime() > time) {
                                time = entry.getTime();
                            }

                            locationBasedOverrideMessage = mContext.getString(R.string.Heating_Location_Based_Override_Status);
                        }

                        mLocationBasedOverrideFeed = new NotificationFeed(NotificationFeedId.LOCATION_BASED_HEATING.getValue(),
                                mContext.getString(R.string.Overrides_TITLE), 1,
                                time * 1000, locationBasedOverrideMessage, mContext.getString(R.string.NOTIFICATION_DISCARD),
                                NotificationFeedLevel.VERY_LOW.getValue());

                        mNotificationFeedList.add(mLocationBasedOverrideFeed);
                        isDataChanged = true;
                    }


                    // The diagnostic feed does not use the collected zone times. getDiagnosticFeed
                    // stamps it with the current clock, and any number of diagnostic zones yields
                    // one feed.
                    if (diagnosticFeeds.size() > 0) {
                        getDiagnosticFeed(mNotificationFeedList);
                        isDataChanged = true;
                    }

                    // Merges all non-optimal overrides into one VERY_LOW feed. Two zones give the
                    // zone phrase for the first, a space and the second-zone phrase for the next,
                    // then a final period.
                    if (heatOverrideFeedList.size() > 0) {

                        long time = -1;
                        String overrideTypeMessage = null;
                        NotificationFeed mOverideFeed;

                        for (FeedInfo entry : heatOverrideFeedList) {

                            if (entry.getTime() > time) {
                                time = entry.getTime();
                            }
                            if (isMultiZone) {
                                String zoneName = BBDevice.getAreaNameById(entry.getBbDeviceId());
                                if (overrideTypeMessage == null) {
                                    overrideTypeMessage = String.format(mContext.getString(R.string.Heating_Zone_Override_Status), zoneName);
                                } else {
                                    overrideTypeMessage += " "
                                            + String.format(mContext.getString(R.string.Heating_2Zone_Override_Status), zoneName);
                                }
                            } else {
                                overrideTypeMessage = mContext.getString(R.string.Heating_Override_Status);
                            }
                        }

                        overrideTypeMessage += ".";
                        mOverideFeed = new NotificationFeed(NotificationFeedId.Heating_Override_Status.getValue(),
                                mContext.getString(R.string.Overrides_TITLE), 1,
                                time * 1000, overrideTypeMessage, mContext.getString(R.string.NOTIFICATION_DISCARD),
                                NotificationFeedLevel.VERY_LOW.getValue());

                        mNotificationFeedList.add(mOverideFeed);
                        isDataChanged = true;
                    }

                    // Zones are split by tempDiff into a high feed and a low feed, each with its
                    // own latest time and message; either may be absent. Example with two zones: A
                    // flagged 1 at 300 and B flagged -1 at 200 give a high feed at 300000 and a
                    // low feed at 200000.
                    if (temperatureFeedInfoList.size() > 0) {
                        // A side with no entries keeps its time at -1 and its description at null,
                        // and no feed is built for it.
                        long highTime = -1;
                        long lowTime = -1;
                        String highDescription = null;
                        String lowDescription = null;
                        NotificationFeed highFeed;
                        NotificationFeed lowFeed;

                        for (FeedInfo entry : temperatureFeedInfoList) {
                            if (entry.getTempDiff() == 1) {
                                if (entry.getTime() > highTime) {
                                    highTime = entry.getTime();
                                }

                                if (isMultiZone) {
                                    String zoneName = BBDevice.getAreaNameById(entry.getBbDeviceId());
                                    if (highDescription == null) {
                                        highDescription = String.format(mContext.getString(R.string.HEATING_ZONE_HIGH_DESC), zoneName);
                                    } else {
                                        highDescription += " "
                                                + String.format(mContext.getString(R.string.HEATING_2ZONE_HIGH_DESC), zoneName);
                                    }
                                } else {
                                    highDescription = mContext.getString(R.string.HEATING_HIGH_DESC);
                                }
                            } else if (entry.getTempDiff() == -1) {
                                if (entry.getTime() > lowTime) {
                                    lowTime = entry.getTime();
                                }

                                if (isMultiZone) {
                                    String zoneName = BBDevice.getAreaNameById(entry.getBbDeviceId());
                                    if (lowDescription == null) {
                                        lowDescription = String.format(mContext.getString(R.string.HEATING_ZONE_LOW_DESC), zoneName);
                                    } else {
                                        lowDescription += " "
                                                + String.format(mContext.getString(R.string.HEATING_2ZONE_LOW_DESC), zoneName);
                                    }
                                } else {
                                    lowDescription = mContext.getString(R.string.HEATING_LOW_DESC);
                                }
                            }
                        }

                        // The period is appended here rather than in the loop, so it follows the
                        // last zone phrase.
                        if (highDescription != null) {
                            highFeed = new NotificationFeed(NotificationFeedId.High_Temperature_Status.getValue(),
                                    mContext.getString(R.string.SYSTEM_ALERTS_TITLE), 1,
                                    highTime * 1000, highDescription + ".", mContext.getString(R.string.NOTIFICATION_DISCARD),
                                    NotificationFeedLevel.LOW.getValue());

                            mNotificationFeedList.add(highFeed);
                            isDataChanged = true;
                        }

                        if (lowDescription != null) {
                            lowFeed = new NotificationFeed(NotificationFeedId.Low_Temperature_Status.getValue(),
                                    mContext.getString(R.string.SYSTEM_ALERTS_TITLE), 1,
                                    lowTime * 1000, lowDescription + ".", mContext.getString(R.string.NOTIFICATION_DISCARD),
                                    NotificationFeedLevel.LOW.getValue());

                            mNotificationFeedList.add(lowFeed);
                            isDataChanged = true;
                        }
                    }

                    // Runs after the thermostat feeds and only outside holiday mode. It adds,
                    // keeps or removes the single hot water override feed.
                    if (checkHotWaterOverrideStatus(mNotificationFeedList)) {
                        isDataChanged = true;
                    }

                } else {
                    //need to remove the overrides that have been already added
                    if(removeNotificationFeedEntriesForBBDevices(mNotificationFeedList)) {
                        isDataChanged = true;
                    }

                    // Only the first thermostat with a diagnostic override is recorded and the
                    // loop stops there, since one entry is enough to add the single diagnostic
                    // feed.
                    ArrayList<FeedInfo> diagnosticFeeds = new ArrayList<FeedInfo>();

                    for (BBDevice bbDevice : BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.Thermostat.getValue()))) {
                        BBCharacteristics targetTemperatureCharacteristics
                                = BBCharacteristics.getBBDeviceCharacteristic(bbDevice.deviceId,
                                DeviceCharacteristics.TargetTemperature.getValue());

                        if (targetTemperatureCharacteristics != null) {
                            if (checkHeatingDiagnosticOverrideStatus(targetTemperatureCharacteristics)) {

                                FeedInfo feedInfo = new FeedInfo();
                                feedInfo.setBbDeviceId(bbDevice.deviceId);
                                feedInfo.setTime(targetTemperatureCharacteristics.lastUpdatedTime);
                                diagnosticFeeds.add(feedInfo);
                                break;
                            }
                        }
                    }
                    if (diagnosticFeeds.size() > 0) {
                        getDiagnosticFeed(mNotificationFeedList);
                        isDataChanged = true;
                    }
                }

            }
        }

        // sort feed items by priority and recently generated
        Collections.sort(mNotificationFeedList, new Comparator<NotificationFeed>() {

            @Override
            public int compare(NotificationFeed lhs, NotificationFeed rhs) {

                // Sorts ascending by level, so a numerically smaller level is listed first, and
                // breaks ties by larger time first. Example: two feeds at the same level with
                // times 5000 and 9000 sort as 9000, then 5000.
                if (lhs.level < rhs.level)
                    return -1;
                else if (lhs.level > rhs.level)
                    return 1;
                else {
                    // if level is same then the most recent feed comes first
                    if (lhs.time > rhs.time)
                        return -1;
                    else if (lhs.time < rhs.time)
                        return 1;
                    else return 0;
                }
            }
        });

        return isDataChanged;
    }

    /**
     * Appends a diagnostic override feed stamped with the current time without checking for an
     * existing one. In this class, both callers clear the earlier entry first: the heating branch
     * through its category removals and the holiday branch through
     * removeNotificationFeedEntriesForBBDevices.
     */
    public void getDiagnosticFeed(List<NotificationFeed> mNotificationFeedList) {
        NotificationFeed diagnosticFeed = new NotificationFeed(NotificationFeedId.HeatingDiagnosticStatus.getValue(),
                mContext.getString(R.string.Overrides_TITLE), 1,
                System.currentTimeMillis(), mContext.getString(R.string.Heating_Diagnostic_Override_Status),
                mContext.getString(R.string.NOTIFICATION_DISCARD),
                NotificationFeedLevel.VERY_LOW.getValue());

        mNotificationFeedList.add(diagnosticFeed);
    }

    /**
     * Removes any gas safety feed, then adds one when the status is Expired, or Due with its
     * display date reached. Returns true when a feed was removed or either of those two conditions
     * holds, so it can return true even when no new feed is built.
     */
    private boolean checkGasSafetyStatus(List<NotificationFeed> mNotificationFeedList) {
        boolean isGasSafetyExpired = false;
        // First remove feed item if it is previously added
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.GasSafetyStatus.getValue()))
            isGasSafetyExpired = true;
        // When getGasSafetyStatus returns null, only the removal above can make the result true.
        GasSafetyStatusDTO gasSafetyStatus = GasSafetyStatusDTO.getGasSafetyStatus();
        if (gasSafetyStatus != null) {
            String gasSafetyFeedMessage = null;
            GasSafetyStatus safetyStatus = GasSafetyStatus.getTypeFromValue(gasSafetyStatus.gasSafetyStatus);
            BBLogger.debug(LOG_TAG, "Gas safety status >> " + safetyStatus.name());

            switch (safetyStatus) {
                case Expired:
                    gasSafetyFeedMessage = mContext.getString(R.string.gas_safety_expired);
                    BBLogger.debug(LOG_TAG, gasSafetyFeedMessage);
                    BBLogger.debug(LOG_TAG, gasSafetyFeedMessage);
                    isGasSafetyExpired = true;
                    break;
                case Due:
                    // current time in seconds, compared against the date from which the due message is shown
                    long gracePeriodInSeconds = (BBApplication.get().getSystemTime() / 1000);
                    BBLogger.debug(LOG_TAG, "Gas safety status(due time) >> " + gracePeriodInSeconds + " - " + gasSafetyStatus.dueDateDisplayDate + " = " + (gracePeriodInSeconds - gasSafetyStatus.dueDateDisplayDate));
                    // If the display date is reached, push status-feed message
                    if (gracePeriodInSeconds >= gasSafetyStatus.dueDateDisplayDate) {
                        // expiryDate is in seconds and is scaled by 1000L before being formatted
                        // in UTC. A null formatted date leaves the message null, so no feed is
                        // added although the method still returns true.
                        String dueDate = StringUtility.getDateTimeStringInUTC(gasSafetyStatus.expiryDate * 1000L, mContext.getString(R.string.gas_safety_due_format));
                        if (dueDate != null) {
                            gasSafetyFeedMessage = mContext.getString(R.string.gas_safety_due, dueDate);
                        }

                        BBLogger.debug(LOG_TAG, gasSafetyFeedMessage);
                        isGasSafetyExpired = true;
                    }
                    break;
            }
            // Statuses other than Expired and Due leave the message null, so no feed is added for
            // them.
            if (gasSafetyFeedMessage != null) {
                // The time argument is the constant 1 rather than a clock value, so within the
                // EMERGENCY level this feed sorts after any feed with a later time.
                NotificationFeed feed = new NotificationFeed(NotificationFeedId.GasSafetyStatus.getValue(),
                        mContext.getString(R.string.gas_safety), 1, 1,
                        gasSafetyFeedMessage, mContext.getString(R.string.NOTIFICATION_DISCARD),
                        NotificationFeedLevel.EMERGENCY.getValue());

                mNotificationFeedList.add(feed);
            }
        } else {
            BBLogger.debug(LOG_TAG, "Gas safety status >> No data available");
        }
        return isGasSafetyExpired;
    }

    /**
     * Returns true when the gas safety mode is Restricted or Off. It returns false for other modes
     * or when getGasSafetyStatus returns null.
     */
    private boolean isGasSafetyRestricted() {
        boolean isRestricted = false;
        GasSafetyStatusDTO gasSafetyStatus = GasSafetyStatusDTO.getGasSafetyStatus();
        if (gasSafetyStatus != null) {
            GasSafetyMode safetyMode = GasSafetyMode.getTypeFromValue(gasSafetyStatus.gasSafetyMode);
            BBLogger.debug(LOG_TAG, "Gas safety mode >> " + safetyMode.name());
            switch (safetyMode) {
                case Restricted:
                case Off:
                    isRestricted = true;
                    break;
            }
        }
        return isRestricted;
    }

    /**
     * Rebuilds the smoke feed from every smoke sensor whose SmokeAlarm characteristic equals
     * AlarmStatus.ON. Returns true when an old feed was removed or any sensor is alarming.
     */
    private boolean checkSmokeAlarmStatus(List<NotificationFeed> mNotificationFeedList) {
        ArrayList<Devices> deviceList;
        boolean isSmokeDetected = false;
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.SMOKE_DETECTED.getValue())) {
            isSmokeDetected = true;
        }

        List<BBDevice> bbDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.SmokeSensor.getValue()));
        String locationName = "";
        boolean isDeviceFound = false;
        for (BBDevice bbDvice : bbDevices) {
            BBCharacteristics bbCharacteristics = BBCharacteristics.getBBDeviceCharacteristic(bbDvice.deviceId, DeviceCharacteristics.SmokeAlarm.getValue());
            if (bbCharacteristics != null && bbCharacteristics.characteristicValue == AlarmStatus.ON.getValue()) {
                // Each alarming sensor's location comes from the first physical device linked to
                // it, and names are joined with " and ". Sensors in Hall and Kitchen give "Hall
                // and Kitchen". A sensor with no linked device still raises the alarm but adds no
                // name.
                deviceList = BBDevice.getPhysicalDeviceByBBDeviceID(bbDvice.deviceId);
                if (deviceList != null && deviceList.size() > 0) {
                    if (deviceList.get(0) != null) {
                        if (locationName.equals("")) {
                            locationName = deviceList.get(0).location;
                        } else {
                            locationName = locationName + " and " + deviceList.get(0).location;
                        }
                    }
                }
                isDeviceFound = true;
                isSmokeDetected = true;
            }
        }
        if (isDeviceFound) {
            // The feed is stamped with the current time. When no location was collected, the
            // generic message is used instead of the location format.
            NotificationFeed feed = new NotificationFeed(NotificationFeedId.SMOKE_DETECTED.getValue(),
                    mContext.getString(R.string.alarm_feed_title), 1, (new Date()).getTime(),
                    locationName.equals("") ? mContext.getString(R.string.smoke_feed_msg) : String.format(mContext.getString(R.string.smoke_feed_msg_location), locationName),
                    mContext.getString(R.string.NOTIFICATION_DISCARD),
                    NotificationFeedLevel.EMERGENCY.getValue());
            mNotificationFeedList.add(feed);
        }

        return isSmokeDetected;
    }

    /**
     * Same remove-then-rebuild pattern as the smoke check, driven by FloodSensor devices and their
     * FloodAlarm characteristic, with locations joined by " and " in an EMERGENCY feed.
     */
    private boolean checkFloodAlarmStatus(List<NotificationFeed> mNotificationFeedList) {
        ArrayList<Devices> deviceList;
        boolean isFloodDetected = false;
        // First remove feed item if it is previously added
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.FLOOD_DETECTED.getValue())) {
            isFloodDetected = true;
        }

        List<BBDevice> bbDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.FloodSensor.getValue()));
        String locationName = "";
        boolean isDeviceFound = false;
        for (BBDevice bbDvice : bbDevices) {
            BBCharacteristics bbCharacteristics = BBCharacteristics.getBBDeviceCharacteristic(bbDvice.deviceId, DeviceCharacteristics.FloodAlarm.getValue());
            if (bbCharacteristics != null && bbCharacteristics.characteristicValue == AlarmStatus.ON.getValue()) {
                deviceList = BBDevice.getPhysicalDeviceByBBDeviceID(bbDvice.deviceId);
                if (deviceList != null && deviceList.size() > 0) {
                    if (deviceList.get(0) != null) {
                        if (locationName.equals("")) {
                            locationName = deviceList.get(0).location;
                        } else {
                            locationName = locationName + " and " + deviceList.get(0).location;
                        }
                    }
                }
                isDeviceFound = true;
                isFloodDetected = true;
            }
        }
        if (isDeviceFound) {
            NotificationFeed feed = new NotificationFeed(NotificationFeedId.FLOOD_DETECTED.getValue(),
                    mContext.getString(R.string.alarm_feed_title), 1, (new Date()).getTime(),
                    locationName.equals("") ? mContext.getString(R.string.flood_feed_msg) : String.format(mContext.getString(R.string.flood_feed_msg_location), locationName),
                    mContext.getString(R.string.NOTIFICATION_DISCARD),
                    NotificationFeedLevel.EMERGENCY.getValue());
            mNotificationFeedList.add(feed);
        }

        return isFloodDetected;
    }

    /**
     * Same remove-then-rebuild pattern as the smoke check, driven by COSensor devices and their
     * COAlarm characteristic, with its own generic and location messages.
     */
    private boolean checkCOAlarmStatus(List<NotificationFeed> mNotificationFeedList) {
        ArrayList<Devices> deviceList;
        boolean isAlarmDetected = false;
        // First remove feed item if it is previously added
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.CO_DETECTED.getValue())) {
            isAlarmDetected = true;
        }

        List<BBDevice> bbDevices = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.COSensor.getValue()));
        String locationName = "";
        boolean isDeviceFound = false;
        for (BBDevice bbDvice : bbDevices) {
            BBCharacteristics bbCharacteristics = BBCharacteristics.getBBDeviceCharacteristic(bbDvice.deviceId, DeviceCharacteristics.COAlarm.getValue());
            if (bbCharacteristics != null && bbCharacteristics.characteristicValue == AlarmStatus.ON.getValue()) {
                deviceList = BBDevice.getPhysicalDeviceByBBDeviceID(bbDvice.deviceId);
                if (deviceList != null && deviceList.size() > 0) {
                    if (deviceList.get(0) != null) {
                        if (locationName.equals("")) {
                            locationName = deviceList.get(0).location;
                        } else {
                            locationName = locationName + " and " + deviceList.get(0).location;
                        }
                    }
                }
                isDeviceFound = true;
                isAlarmDetected = true;
            }
        }
        if (isDeviceFound) {
            NotificationFeed feed = new NotificationFeed(NotificationFeedId.CO_DETECTED.getValue(),
                    mContext.getString(R.string.alarm_feed_title), 1, (new Date()).getTime(),
                    locationName.equals("") ? mContext.getString(R.string.co_feed_msg) : String.format(mContext.getString(R.string.co_feed_msg_location), locationName),
                    mContext.getString(R.string.NOTIFICATION_DISCARD),
                    NotificationFeedLevel.EMERGENCY.getValue());
            mNotificationFeedList.add(feed);
        }

        return isAlarmDetected;
    }

    /**
     * Compares the hub's and the phone's UTC offsets at the current instant rather than zone ids,
     * so two different zones with equal offsets right now count as matching. The mismatch feed is
     * added only if absent, and true is returned only when a feed was added or removed.
     */
    private boolean checkTimeZoneStatus(List<NotificationFeed> mNotificationFeedList) {
        TimeZone hubTimeZone = BBApplication.currentGatewayTimeZone();
        TimeZone mobileTimeZone = Calendar.getInstance().getTimeZone();
        Date currentDate = new Date();

        long time = currentDate.getTime();

        // Example: offsets of 0 and 3600000 ms differ and raise the feed. They can match again
        // later when daylight saving shifts one of them.
        if (hubTimeZone.getOffset(time) != mobileTimeZone.getOffset(time)) {
            // time zones does not match - add notification feed to alert user if not already added
            if (!notificationFeedEntryExists(mNotificationFeedList, NotificationFeedId.Time_Zone_Status.getValue())) {
                NotificationFeed timeMismatchFeed = new NotificationFeed(NotificationFeedId.Time_Zone_Status.getValue(),
                        mContext.getString(R.string.time_zone_feed_title), 1,
                        currentDate.getTime(), mContext.getString(R.string.time_zones_are_different),
                        mContext.getString(R.string.NOTIFICATION_DISCARD), NotificationFeedLevel.HIGH.getValue());
                mNotificationFeedList.add(timeMismatchFeed);
                return true;
            }
        } else {
            // time zone match - remove added feed entry
            if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Time_Zone_Status.getValue())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Flags a zone whose target temperature lies more than 4000 outside a reference value chosen
     * by schedule name. Away uses 10000, Relax 21000, Sleep 14000, and any other name 0. The
     * result is returned through temperatureFeedInfo's tempDiff as well as the boolean.
     */
    private boolean checkTemperatureStatus(List<NotificationFeed> mNotificationFeedList, Schedule schedulePo, BBCharacteristics targetTemperatureCharacteristics, FeedInfo temperatureFeedInfo) {
        int tempToCompare = 0;

        if (schedulePo != null && targetTemperatureCharacteristics != null &&
                targetTemperatureCharacteristics.characteristicId == DeviceCharacteristics.TargetTemperature.getValue()) {
            // Names are matched exactly and case-sensitively. An unmatched name keeps
            // tempToCompare at 0, giving a band of -4000 to 4000.
            if (schedulePo.getScheduleName().equals("Away"))
                tempToCompare = 10000;
            else if (schedulePo.getScheduleName().equals("Relax"))
                tempToCompare = 21000;
            else if (schedulePo.getScheduleName().equals("Sleep"))
                tempToCompare = 14000;

            // flag the target temperature when it deviates from the schedule's reference by more than 4000
            if (targetTemperatureCharacteristics.characteristicValue <
                    (tempToCompare - 4000))
                temperatureFeedInfo.setTempDiff(-1);
            else if (targetTemperatureCharacteristics.characteristicValue >
                    (tempToCompare + 4000)) {
                temperatureFeedInfo.setTempDiff(1);
            }

            // Example with Relax: the band is 17000 to 25000. A target of 16000 sets -1 and 26000
            // sets 1, while exactly 17000 or 25000 sets nothing because the comparisons are
            // strict. A null schedule, or a characteristic with another id, returns false.
            if (temperatureFeedInfo.getTempDiff() == -1 || temperatureFeedInfo.getTempDiff() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the heating-state feed by id, then reports whether the HeatingState value is
     * positive. A null characteristic counts as 0 and gives false.
     */
    private boolean checkHeatingStatus(List<NotificationFeed> mNotificationFeedList,
                                       BBCharacteristics currentHeatingStateCharacteristics) {

        removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Current_Temperature_Heating_Status.getValue());

        int characteristicValue = 0;
        if (currentHeatingStateCharacteristics != null) {
            characteristicValue = currentHeatingStateCharacteristics.characteristicValue;
        }

        return characteristicValue > 0;
    }

    /**
     * Every override type other than None and Optimal counts as a heating override, including
     * geofence and diagnostic overrides.
     */
    private boolean checkHeatingOverrideStatus(List<NotificationFeed> mNotificationFeedList, BBCharacteristics targetTemperatureCharacteristics) {

        OverrideType overrideType = OverrideType.getTypeFromValue(targetTemperatureCharacteristics.overrideType);
        switch (overrideType) {
            case None:
            case Optimal:
                return false;
            default:
                return true;
        }
    }

    /**
     * True only for an Optimal override, which is kept out of the general override feed and shown
     * in its own feed.
     */
    private boolean checkHeatingOptimalOverrideStatus(BBCharacteristics targetTemperatureCharacteristics) {

        OverrideType overrideType = OverrideType.getTypeFromValue(targetTemperatureCharacteristics.overrideType);
        switch (overrideType) {
            case Optimal:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for a HeatingDiagnostic override; the caller turns any such zone into the single
     * diagnostic feed.
     */
    private boolean checkHeatingDiagnosticOverrideStatus(BBCharacteristics targetTemperatureCharacteristics) {

        OverrideType overrideType = OverrideType.getTypeFromValue(targetTemperatureCharacteristics.overrideType);
        switch (overrideType) {
            case HeatingDiagnostic:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the override type only for a geofence entry or exit, and null otherwise. The caller
     * uses a null result to keep looking across zones.
     */
    public OverrideType checkLocationBasedHeatingStatus(BBCharacteristics targetTemperatureCharacteristics) {

        OverrideType overrideType = OverrideType.getTypeFromValue(targetTemperatureCharacteristics.overrideType);
        switch (overrideType) {
            case GeoFenceEntry:
            case GeoFenceExit:
                return  overrideType;
            default:
                return null;
        }
    }

    /**
     * Checks hot water devices in list order. The first one whose HotWaterState override differs
     * from None decides the result: the feed is added with that device's update time and true
     * returned if missing, or false returned if it exists. An existing feed is removed only when
     * no device is overridden or there are none.
     */
    private boolean checkHotWaterOverrideStatus(List<NotificationFeed> mNotificationFeedList) {
        // Getting hot water list
        List<BBDevice> listBBHotWater = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue()));
        if (listBBHotWater != null && listBBHotWater.size() > 0) {
            for (BBDevice bbHotWater : listBBHotWater) {
                // Need to check override value and add it into feed
                BBCharacteristics bbCharacteristics = BBCharacteristics.getBBDeviceCharacteristic(bbHotWater.deviceId, DeviceCharacteristics.HotWaterState.getValue());
                if (bbCharacteristics != null && OverrideType.None.getValue().intValue() != bbCharacteristics.overrideType) {
                    // It is overridden
                    if (!notificationFeedEntryExists(mNotificationFeedList, NotificationFeedId.Hot_Water_Override_Status.getValue())) {
                        NotificationFeed hotWaterOverrideFeed = new NotificationFeed(NotificationFeedId.Hot_Water_Override_Status.getValue(),
                                mContext.getString(R.string.Overrides_TITLE), 1,
                                1000L * bbCharacteristics.lastUpdatedTime,
                                mContext.getString(R.string.Hot_Water_Override_Status),
                                mContext.getString(R.string.NOTIFICATION_DISCARD), NotificationFeedLevel.VERY_LOW.getValue());

                        mNotificationFeedList.add(hotWaterOverrideFeed);
                        return true;
                    }
                    return false;
                }
            }
            if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Hot_Water_Override_Status.getValue())) {
                return true;
            }
        } else {
            // else check whether feed item is already added, then remove
            if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Hot_Water_Override_Status.getValue())) {
                return true;
            }

        }
        return false;
    }


    /**
     * Adds the system override feed when the schedule is marked overridden and no such feed
     * exists. Its time is the schedule start in seconds scaled to milliseconds, or the current
     * time when the start is 0 or less. Otherwise the feed is removed. An existing feed is left as
     * is.
     */
    private boolean checkSystemOverrideStatus(List<NotificationFeed> mNotificationFeedList, ActiveSchedule activeScheduleLocal) {

        if (activeScheduleLocal.getIsOverridden()) {
            if (!notificationFeedEntryExists(mNotificationFeedList, NotificationFeedId.System_Override_Status.getValue())) {
                long time = activeScheduleLocal.getStartTime() > 0 ? activeScheduleLocal.getStartTime() * 1000L : (new Date()).getTime();

                NotificationFeed systemOverrideFeed = new NotificationFeed(NotificationFeedId.System_Override_Status.getValue(),
                        mContext.getString(R.string.Overrides_TITLE), 1, time,
                        mContext.getString(R.string.System_Override_Status), mContext.getString(R.string.NOTIFICATION_DISCARD),
                        NotificationFeedLevel.VERY_LOW.getValue());

                mNotificationFeedList.add(systemOverrideFeed);
                return true;
            }
        } else {
            if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.System_Override_Status.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs six system sub-checks in a fixed order, then chooses between the working-well feed and
     * the problem feeds, then handles the holiday feed. Returns true when any sub-check flag is
     * set, the working-well feed was added or removed, or holiday mode is on.
     */
    private boolean checkSystemStatus(List<NotificationFeed> mNotificationFeedList, String heatingSubscribeKey, boolean currentHolidayMode) {
        boolean isDateChanged = false;
        boolean isDateChangedHolidayStatus = false;
        // Flags are cleared before the sub-checks so results from an earlier call cannot carry
        // into this one; each sub-check also assigns its own flag.
        changedDueToCommsStatus = false;
        changedDueToTamperedStatus = false;
        changedDueToReplacementStatus = false;
        changeDueToHardwareFailureStatus = false;


        // Each sub-check returns true when its problem feed is present after the call, so any true
        // here means a system problem is currently shown.
        boolean isOtherFeedDataChanged = checkCommunicationStatus(mNotificationFeedList);
	    changedDueToBatteryStatus = false;
        boolean isOtherFeedDataChangedForBattery = checkBatteryStatus(mNotificationFeedList);
        changedDueToHanStatus = false;
        boolean isOtherFeedDataChangedForHan = checkHanStatus(mNotificationFeedList);
		
		boolean isOtherFeedDataChangedForDeviceTampered = checkDeviceTamperedStatus(mNotificationFeedList);
		boolean isOtherFeedDataChangedForReplacement  = checkDeviceReplacementStatus(mNotificationFeedList);

        boolean isOtherFeedDataChangedForHardwareFailure  = checkHardwareFailureStatus(mNotificationFeedList);

        // Example: one device on low battery makes checkBatteryStatus return true, so any
        // working-well feed is removed. On a later pass with no problems, the working-well feed is
        // added again if missing.
        if (isOtherFeedDataChanged || isOtherFeedDataChangedForBattery || isOtherFeedDataChangedForHan || isOtherFeedDataChangedForDeviceTampered || isOtherFeedDataChangedForReplacement || isOtherFeedDataChangedForHardwareFailure){
            // other system issues are shown, so remove the system working well feed if it was added
            if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.SystemWorkingWell.getValue())) {
                isDateChanged = true;
            }
        } else {
            // There is no other system related feed. Need to display system working well
            if (!notificationFeedEntryExists(mNotificationFeedList, NotificationFeedId.SystemWorkingWell.getValue())) {
                NotificationFeed systemWorkingWell = new NotificationFeed(NotificationFeedId.SystemWorkingWell.getValue(),
                        mContext.getString(R.string.Beanbag_Status), 1,
                        (new Date()).getTime(), mContext.getString(R.string.system_working_well),
                        mContext.getString(R.string.NOTIFICATION_DISCARD), NotificationFeedLevel.VERY_HIGH.getValue());

                mNotificationFeedList.add(systemWorkingWell);
                isDateChanged = true;
            }
        }

        // While holiday mode is on, the text depends on whether any hot water device exists. A
        // suffix string is appended when the holiday schedule has failed devices.
        if(currentHolidayMode) {

            ActiveSchedule activeSchedule = ActiveSchedule.getHolidayActiveSchedule();

            long time = (activeSchedule != null && activeSchedule.getStartTime() > 0) ? activeSchedule.getStartTime() * 1000L : (new Date()).getTime();
            String strHolidayState = mContext.getString(R.string.holiday_active_settings_heat_only);
            List<BBDevice> bbDeviceList = BBDevice.getBBDeviceListByType(Integer.toString(ServiceHeaderDTO.ServiceType.HotWater.getValue()));
            boolean isHotWaterThere = bbDeviceList != null && bbDeviceList.size() > 0;
            if (isHotWaterThere) {
                strHolidayState = mContext.getString(R.string.holiday_active_settings_heat_hotwater);
            }
            if(ActiveSchedule.isHolidayScheduleHasFailedBODevices()) {
                strHolidayState += mContext.getString(R.string.holiday_state_not_ok);
            }

            //need to add/update while the mode changes
            int index = getNotificationFeedIndex(mNotificationFeedList, NotificationFeedId.Holiday_Status.getValue().intValue());

            //feed doesn't exist or is different
            if (index == -1 || !mNotificationFeedList.get(index).description.equalsIgnoreCase(strHolidayState)) {

                // The holiday feed is replaced only when it is missing or its text differs
                // ignoring case. The replacement takes the holiday schedule's start time, or the
                // current time when there is none.
                if(index != -1) {
                    mNotificationFeedList.remove(index);
                }

                NotificationFeed mHolidayFeed = new NotificationFeed(NotificationFeedId.Holiday_Status.getValue(),
                        mContext.getString(R.string.Beanbag_Status), 1,
                        time, strHolidayState, mContext.getString(R.string.NOTIFICATION_DISCARD),
                        NotificationFeedLevel.HIGH.getValue());
                mNotificationFeedList.add(mHolidayFeed);

            }

            // Holiday mode reports a change on every pass, even when the feed was already present
            // with the same text.
            isDateChangedHolidayStatus = true;
        } else {
            // Need to remove the holiday mode feed entry, if it is already added
            if(removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Holiday_Status.getValue())){
                isDateChangedHolidayStatus = true;
            }
        }

        if (isDateChanged || changedDueToCommsStatus || changedDueToBatteryStatus ||
                changedDueToHanStatus || isDateChangedHolidayStatus ||
                changedDueToTamperedStatus || changedDueToReplacementStatus || changeDueToHardwareFailureStatus){
            return true;
        }
        return false;
    }

    // feed items to be added when:
    // 1. hub is not connected with app
    // 2. any sync activity is in progress
    // 3. if connect to remote websocket but currentGatewayAccessibleRemotely is false.
    public boolean checkCommunicationStatus(List<NotificationFeed> mNotificationFeedList) {
        // Leaves at most one Remote_Local_Issue feed, chosen from the hub's reachability, sync
        // state and connections. Returns true only when a feed was added, and also flags a change
        // when the feed was only removed. Each branch removes the old feed before adding, so the
        // newest message replaces the previous one.
        changedDueToCommsStatus = false;
        boolean isDateChanged = false;

        // is pairing requested or not
        boolean isInProcessOfPairing = SessionInfo.isInstaller() && !TextUtils.isEmpty(BBApplication.get().getGatewayAccessPin());

        BBLogger.debug(LOG_TAG,"checkCommunicationStatus -- "+(BBApplication.currentGatewayDataSynchronised?"Synced": "Not synced"));

        // Pairing counts as in progress for an installer session with a stored access pin. While
        // pairing, a reachable synchronised hub gets no connection-error feed, and an unreachable
        // one gets the local error rather than the remote one.
        if (BBApplication.dataProvider.canCommunicateWithGateway()) { // can communicate with any hub
            BBLogger.debug(LOG_TAG,"canCommunicateWithGateway -- "+(BBApplication.currentGatewayDataSynchronised?"Synced": "Not synced"));
            if(BBApplication.currentGatewayDataSynchronised) {

                //communication to currentGateway is over local websocket
                if(!isInProcessOfPairing && BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Local)) {

                    // communication to currentGateway is over remote websocket
                    if(BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote)) {
                        // Local and remote connections are both up but the hub is marked not
                        // remotely accessible, which gives the remote communication error.
                        if (!BBApplication.currentGatewayAccessibleRemotely) {
                            // Remote connection lost.
                            removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Remote_Local_Issue.getValue());
                            NotificationFeed feed = new NotificationFeed(NotificationFeedId.Remote_Local_Issue.getValue(),
                                    mContext.getString(R.string.Beanbag_Status), 1,
                                    (new Date()).getTime(),mContext.getString(R.string.remote_communication_error),
                                    mContext.getString(R.string.NOTIFICATION_DISCARD),
                                    NotificationFeedLevel.VERY_HIGH.getValue());

                            mNotificationFeedList.add(feed);
                            changedDueToCommsStatus = true;
                            isDateChanged = true;
                        }
                    } else {
                        // A local connection without a remote connection gives the remote
                        // connection error.
                        removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Remote_Local_Issue.getValue());
                        NotificationFeed feed = new NotificationFeed(NotificationFeedId.Remote_Local_Issue.getValue(),
                                mContext.getString(R.string.Beanbag_Status), 1,
                                (new Date()).getTime(),mContext.getString(R.string.remote_connection_error),
                                mContext.getString(R.string.NOTIFICATION_DISCARD),
                                NotificationFeedLevel.VERY_HIGH.getValue());

                        mNotificationFeedList.add(feed);
                        changedDueToCommsStatus = true;
                        isDateChanged = true;
                    }
                }
            } else {
                //hub sync is in process and user has to wait until it finishes
                removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Remote_Local_Issue.getValue());

                // A reachable hub that is not yet synchronised shows the syncing message, whatever
                // the pairing or connection state.
                NotificationFeed feed = new NotificationFeed(NotificationFeedId.Remote_Local_Issue.getValue(),
                        mContext.getString(R.string.Beanbag_Status), 1,
                        (new Date()).getTime(),mContext.getString(R.string.local_syncing_msg),
                        mContext.getString(R.string.NOTIFICATION_DISCARD),
                        NotificationFeedLevel.VERY_HIGH.getValue());

                mNotificationFeedList.add(feed);
                changedDueToCommsStatus = true;
                isDateChanged = true;
            }
        } else {
            // communication not there to any hub
            removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Remote_Local_Issue.getValue());
            NotificationFeed feed;
            // For an unreachable hub, the remote communication error is shown only when not
            // pairing, connected remotely and the hub is not remotely accessible. Every other
            // unreachable case shows the local communication error.
            if (!isInProcessOfPairing && BBApplication.dataProvider.isConnectedToGateway(WebSocketConnectionType.Remote) && !BBApplication.currentGatewayAccessibleRemotely) {
                feed = new NotificationFeed(NotificationFeedId.Remote_Local_Issue.getValue(),
                        mContext.getString(R.string.Beanbag_Status), 1,
                        (new Date()).getTime(), mContext.getString(R.string.remote_communication_error),
                        mContext.getString(R.string.NOTIFICATION_DISCARD),
                        NotificationFeedLevel.VERY_HIGH.getValue());
            } else {
                feed = new NotificationFeed(NotificationFeedId.Remote_Local_Issue.getValue(),
                        mContext.getString(R.string.Beanbag_Status), 1,
                        (new Date()).getTime(), mContext.getString(R.string.local_communication_error),
                        mContext.getString(R.string.NOTIFICATION_DISCARD),
                        NotificationFeedLevel.VERY_HIGH.getValue());
            }
            mNotificationFeedList.add(feed);

            changedDueToCommsStatus = true;
            isDateChanged = true;
        }

        // Reached when no feed was added: the hub is synchronised with healthy connections,
        // pairing is under way, or there is no local connection. Any stale feed is dropped and
        // counted as a change.
        if (!isDateChanged) {
            if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Remote_Local_Issue.getValue())) {
                changedDueToCommsStatus = true;
            }
        }

        return isDateChanged;
    }

    /**
     * Builds one HAN issue feed from every HANState attribute equal to HANState.Failure, dated by
     * the earliest failure timestamp in seconds, scaled by 1000. Zero marks none found, so the
     * feed is added only when the earliest time is above 0. Failures at 500 and 300 give 300,
     * shown as 300000 ms.
     */
    private boolean checkHanStatus(List<NotificationFeed> mNotificationFeedList) {
        boolean isDataChanged = false;
        changedDueToHanStatus = false;

        List<PhysicalDeviceAttributeDetails> hanStateAttributes = PhysicalDeviceAttributeDetails.getByAttributeId(DevicesAttributeId.HANState.getValue());
        long earliestTime = 0;

        if (hanStateAttributes != null && hanStateAttributes.size() > 0) {
            for(PhysicalDeviceAttributeDetails attributeDetails : hanStateAttributes) {
                if(attributeDetails.attributeValue == HANState.Failure.getValue()){
                    if((earliestTime == 0) || (earliestTime > attributeDetails.lastUpdateTimestamp)){
                        earliestTime = attributeDetails.lastUpdateTimestamp;
                    }
                }
            }
        }

        if(earliestTime > 0) {
            //Han issue present
            removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Han_Issue.getValue());

            NotificationFeed feed;

            String showDate = "";
            // The 24-hour or 12-hour pattern follows the phone setting. The same since-format
            // strings are used by the battery, tamper, replacement and hardware failure feeds.
            if (DateFormat.is24HourFormat(mContext)){
                showDate = StringUtility.getDateTimeString(earliestTime*1000, mContext.getString(R.string.low_battery_since_format_24hrs));
            } else {
                showDate = StringUtility.getDateTimeString(earliestTime*1000, mContext.getString(R.string.low_battery_since_format));
            }

            feed = new NotificationFeed(NotificationFeedId.Han_Issue.getValue(),
                    mContext.getString(R.string.Beanbag_Status), 1,
                    earliestTime*1000, mContext.getString(R.string.han_issue_msg, showDate), mContext.getString(R.string.NOTIFICATION_DISCARD),
                    NotificationFeedLevel.VERY_HIGH.getValue());

            mNotificationFeedList.add(feed);

            changedDueToHanStatus = true;
            isDataChanged = true;
        }

        if (!isDataChanged) {
            if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Han_Issue.getValue())) {
                changedDueToHanStatus = true;
            }
        }

        return isDataChanged;
    }

    
    /**
     * Rebuilds one tamper feed listing every device whose first Tampered record has value 1, timed
     * by the earliest such record. The change flag starts as the removal result and becomes true
     * when a feed is added, so it is true whenever a tamper feed existed before or exists now.
     */
    private boolean checkDeviceTamperedStatus(List<NotificationFeed> mNotificationFeedList) {
        boolean isDataChanged = false;

        // First remove feed item if it is previously added
        changedDueToTamperedStatus = removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.DeviceTemperedStatus.getValue());
        List<String> mTamperedList = new ArrayList<>();
        List<Devices> deviceList = Devices.getAll();
        // Long.MIN_VALUE marks none found, so any real timestamp, including 0, is accepted as the
        // earliest.
        long earliestTime = Long.MIN_VALUE;

        for (Devices device : deviceList) {
            List<PhysicalDeviceAttributeDetails> detailsList = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(device.deviceId, DevicesAttributeId.Tampered.getValue());
            if (detailsList != null && detailsList.size() > 0 && detailsList.get(0).attributeValue == 1) {
                if(earliestTime == Long.MIN_VALUE || (earliestTime > detailsList.get(0).lastUpdateTimestamp)){
                    earliestTime = detailsList.get(0).lastUpdateTimestamp;
                }
                mTamperedList.add(device.getDeviceNameORSNO());
            }
        }

        if(earliestTime > Long.MIN_VALUE) {
            // device hardware tampered. Show as feed item
            String showDate = "";
            if (DateFormat.is24HourFormat(mContext)){
                showDate = StringUtility.getDateTimeString(earliestTime*1000, mContext.getString(R.string.low_battery_since_format_24hrs));
            } else {
                showDate = StringUtility.getDateTimeString(earliestTime*1000, mContext.getString(R.string.low_battery_since_format));
            }

            String finalFeedMessage = "";
            // Names are joined as a spoken list. [A] gives "A was tampered since D" and [A, B, C]
            // gives "A, B and C were tampered since D", where D is the formatted earliest time.
            for (int index = 0; index < mTamperedList.size(); index++) {
                if (index != 0) {
                    if (index == (mTamperedList.size() - 1)) {
                        finalFeedMessage = finalFeedMessage + " and " + mTamperedList.get(index);
                    } else {
                        finalFeedMessage = finalFeedMessage + ", " + mTamperedList.get(index);
                    }
                } else {
                    finalFeedMessage = mTamperedList.get(index);
                }
                if (index == (mTamperedList.size() - 1)) {
                    if (index == 0) {
                        finalFeedMessage += " was tampered since "+showDate;
                    } else {
                        finalFeedMessage += " were tampered since "+showDate;
                    }
                }
            }
            NotificationFeed deviceTamperedFeed = new NotificationFeed(NotificationFeedId.DeviceTemperedStatus.getValue(),
                    mContext.getString(R.string.SYSTEM_ALERTS_TITLE), 1,
                    earliestTime * 1000, finalFeedMessage, mContext.getString(R.string.NOTIFICATION_DISCARD),
                    NotificationFeedLevel.VERY_HIGH.getValue());
            mNotificationFeedList.add(deviceTamperedFeed);
            changedDueToTamperedStatus = true;
            isDataChanged = true;
        }

        return isDataChanged;
    }
	
    /**
     * Same scan as the tamper check, over ReplacementRequired records with value 1. The flag and
     * earliest-time rules are the same, and device names are kept in list order.
     */
    private boolean checkDeviceReplacementStatus(List<NotificationFeed> mNotificationFeedList) {
        boolean isDataChanged = false;

        // First remove feed item if it is previously added
        changedDueToReplacementStatus = removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.DeviceReplacementRequired.getValue());
        List<String> mReplacementList = new ArrayList<>();
        List<Devices> deviceList = Devices.getAll();
        long earliestTime = Long.MIN_VALUE;

        for (Devices device : deviceList) {
            List<PhysicalDeviceAttributeDetails> detailsList = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(device.deviceId, DevicesAttributeId.ReplacementRequired.getValue());
            if (detailsList != null && detailsList.size() > 0 && detailsList.get(0).attributeValue == 1) {
                if(earliestTime == Long.MIN_VALUE || (earliestTime > detailsList.get(0).lastUpdateTimestamp)){
                    earliestTime = detailsList.get(0).lastUpdateTimestamp;
                }
                mReplacementList.add(device.getDeviceNameORSNO());
            }
        }

        if(earliestTime > Long.MIN_VALUE) {
            // device replacement required. Show as feed item
            String showDate = "";
            if (DateFormat.is24HourFormat(mContext)){
                showDate = StringUtility.getDateTimeString(earliestTime*1000, mContext.getString(R.string.low_battery_since_format_24hrs));
            } else {
                showDate = StringUtility.getDateTimeString(earliestTime*1000, mContext.getString(R.string.low_battery_since_format));
            }

            String finalFeedMessage = "";
            // [A, B] gives "A and B needs replacement D"; the same suffix is used for one device
            // or many.
            for (int index = 0; index < mReplacementList.size(); index++) {
                if (index != 0) {
                    if (index == (mReplacementList.size() - 1)) {
                        finalFeedMessage = finalFeedMessage + " and " + mReplacementList.get(index);
                    } else {
                        finalFeedMessage = finalFeedMessage + ", " + mReplacementList.get(index);
                    }
                } else {
                    finalFeedMessage = mReplacementList.get(index);
                }
                if (index == (mReplacementList.size() - 1)) {
                    finalFeedMessage += " needs replacement "+showDate;
                }
            }
            NotificationFeed mFeedForReplacement = new NotificationFeed(NotificationFeedId.DeviceReplacementRequired.getValue(),
                    mContext.getString(R.string.SYSTEM_ALERTS_TITLE), 1,
                    earliestTime * 1000, finalFeedMessage, mContext.getString(R.string.NOTIFICATION_DISCARD),
                    NotificationFeedLevel.VERY_HIGH.getValue());
            mNotificationFeedList.add(mFeedForReplacement);
            changedDueToReplacementStatus = true;
            isDataChanged = true;
        }

        return isDataChanged;
    }

    /**
     * Same scan as the tamper check, over HardwareFailure records with value 1, producing one
     * VERY_HIGH feed under the system alerts title.
     */
    private boolean checkHardwareFailureStatus(List<NotificationFeed> mNotificationFeedList) {
        boolean isDataChanged = false;

        // First remove feed item if it is previously added
        changeDueToHardwareFailureStatus = removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.HardwareFailure.getValue());
        List<String> mFailureList = new ArrayList<>();
        List<Devices> deviceList = Devices.getAll();
        long earliestTime = Long.MIN_VALUE;

        for (Devices device : deviceList) {
            List<PhysicalDeviceAttributeDetails> detailsList = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(device.deviceId, DevicesAttributeId.HardwareFailure.getValue());
            if (detailsList != null && detailsList.size() > 0 && detailsList.get(0).attributeValue == 1) {
                if(earliestTime == Long.MIN_VALUE || (earliestTime > detailsList.get(0).lastUpdateTimestamp)){
                    earliestTime = detailsList.get(0).lastUpdateTimestamp;
                }
                mFailureList.add(device.getDeviceNameORSNO());
            }
        }

        if(earliestTime > Long.MIN_VALUE) {
            // device hardware failure. Show as feed item
            String showDate = "";
            if (DateFormat.is24HourFormat(mContext)){
                showDate = StringUtility.getDateTimeString(earliestTime*1000, mContext.getString(R.string.low_battery_since_format_24hrs));
            } else {
                showDate = StringUtility.getDateTimeString(earliestTime*1000, mContext.getString(R.string.low_battery_since_format));
            }

            String finalFeedMessage = "";
            for (int index = 0; index < mFailureList.size(); index++) {
                if (index != 0) {
                    if (index == (mFailureList.size() - 1)) {
                        finalFeedMessage = finalFeedMessage + " and " + mFailureList.get(index);
                    } else {
                        finalFeedMessage = finalFeedMessage + ", " + mFailureList.get(index);
                    }
                } else {
                    finalFeedMessage = mFailureList.get(index);
                }
                if (index == (mFailureList.size() - 1)) {
                    // At the last index the whole joined list is wrapped once. [A, B] becomes
                    // "Hardware failure detected in A and B since D." followed by a line break and
                    // the support advice.
                    finalFeedMessage = "Hardware failure detected in "+finalFeedMessage+" since "+showDate+".\nIf the problem persists please contact technical support.";
                }
            }
            NotificationFeed mFeedForFailure = new NotificationFeed(NotificationFeedId.HardwareFailure.getValue(),
                    mContext.getString(R.string.SYSTEM_ALERTS_TITLE), 1,
                    earliestTime * 1000, finalFeedMessage, mContext.getString(R.string.NOTIFICATION_DISCARD),
                    NotificationFeedLevel.VERY_HIGH.getValue());
            mNotificationFeedList.add(mFeedForFailure);
            changeDueToHardwareFailureStatus = true;
            isDataChanged = true;
        }

        return isDataChanged;
    }

    /**
     * Checks only the devices returned for DeviceType.getBatteryOperatedDevices, flagging those
     * whose first LowBattery record equals BatteryStatus.Low. The flag and earliest-time rules
     * follow the tamper check.
     */
    private boolean checkBatteryStatus(List<NotificationFeed> mNotificationFeedList) {
        boolean isDataChanged = false;

        //Check Battery Status
        // removing the low battery notification feed as it will be added again if device battery is low
        changedDueToBatteryStatus = removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Battery_Status.getValue());
        List<String> lowBatteryDeviceList = new ArrayList<>();
        List<Devices> batteryOperatedDevices = Devices.getDevicesByUID(DeviceType.getBatteryOperatedDevices());
        long earliestTime = Long.MIN_VALUE;

        for(Devices device : batteryOperatedDevices) {
            List<PhysicalDeviceAttributeDetails> detailsList
                    = PhysicalDeviceAttributeDetails.getByDeviceIdAndAttributeId(device.deviceId
                    , DevicesAttributeId.LowBattery.getValue());

            if(detailsList != null && detailsList.size() > 0 &&
                    detailsList.get(0).attributeValue == BatteryStatus.Low.getValue()){
                if(earliestTime == Long.MIN_VALUE || (earliestTime > detailsList.get(0).lastUpdateTimestamp)){
                   earliestTime = detailsList.get(0).lastUpdateTimestamp;
                }
                lowBatteryDeviceList.add(device.getDeviceNameORSNO());
            }
        }

        if(earliestTime > Long.MIN_VALUE){
            //battery lower than normal on one/some device
            String showDate = "";
            if (DateFormat.is24HourFormat(mContext)){
                showDate = StringUtility.getDateTimeString(earliestTime*1000, mContext.getString(R.string.low_battery_since_format_24hrs));
            } else {
                showDate = StringUtility.getDateTimeString(earliestTime*1000, mContext.getString(R.string.low_battery_since_format));
            }

            // Device names are joined with ", " and passed with the earliest date into the
            // low_battery format, so [A, B] gives "A, B" as its first argument.
            NotificationFeed feed = new NotificationFeed(NotificationFeedId.Battery_Status.getValue(),
                    mContext.getString(R.string.SYSTEM_ALERTS_TITLE), 1,
                    earliestTime*1000, String.format(mContext.getString(R.string.low_battery), TextUtils.join(", ", lowBatteryDeviceList), showDate), mContext.getString(R.string.NOTIFICATION_DISCARD),
                    NotificationFeedLevel.VERY_HIGH.getValue());

            mNotificationFeedList.add(feed);
            changedDueToBatteryStatus = true;
            isDataChanged = true;
        }

        return isDataChanged;
    }

    /**
     * Drops the thermostat-related feeds plus the working-well, HAN, battery, time zone and
     * holiday feeds. Communication, gas safety, alarm, tamper, replacement and hardware failure
     * feeds are not touched here. Returns true if any removal happened.
     */
    private boolean removeNotificationFeedEntriesForCommsFailure(List<NotificationFeed> mNotificationFeedList) {
        boolean isDataChanged = false;

        if(removeNotificationFeedEntriesForBBDevices(mNotificationFeedList)) {
            isDataChanged = true;
        }
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.SystemWorkingWell.getValue().intValue())) {
            isDataChanged = true;
        }
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Han_Issue.getValue().intValue())) {
            isDataChanged = true;
        }
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Battery_Status.getValue().intValue())) {
            isDataChanged = true;
        }
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Time_Zone_Status.getValue().intValue())) {
            isDataChanged = true;
        }
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Holiday_Status.getValue().intValue())) {
            isDataChanged = true;
        }

        return isDataChanged;
    }

    /**
     * Removes every heating, temperature, override, diagnostic, location-based and hot water feed,
     * returning true if at least one was present. Used both by holiday mode and by the
     * comms-failure path.
     */
    private boolean removeNotificationFeedEntriesForBBDevices(List<NotificationFeed> mNotificationFeedList) {
        boolean isDataChanged = false;

        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Current_Temperature_Heating_Status.getValue())) {
            isDataChanged = true;
        }
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Heating_Override_Status.getValue().intValue())) {
            isDataChanged = true;
        }
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.High_Temperature_Status.getValue().intValue())) {
            isDataChanged = true;
        }
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Low_Temperature_Status.getValue().intValue())) {
            isDataChanged = true;
        }
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Hot_Water_Override_Status.getValue().intValue())) {
            isDataChanged = true;
        }
        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.System_Override_Status.getValue().intValue())) {
            isDataChanged = true;
        }

        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.HeatingDiagnosticStatus.getValue().intValue())) {
            isDataChanged = true;
        }

        if(removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.LOCATION_BASED_HEATING.getValue().intValue())){
            isDataChanged = true;
        }

        if (removeNotificationFeedEntry(mNotificationFeedList, NotificationFeedId.Optimal_Override_Status.getValue().intValue())){
            isDataChanged = true;
        }

        return isDataChanged;
    }

    /**
     * Gateway errors are ignored by this controller, since the body is empty.
     */
    @Override
    protected void onGatewayError(long apiId, int errorCode, JSONObject errorResponse, String str) {

    }

    /**
     * method to remove notification feed entry if available in input feed list against provided feed id
     *
     * @param mNotificationFeedList input feed list
     * @param feedId                feed id to remove from list
     * @return true if feed is removed else false
     */
    private boolean removeNotificationFeedEntry(List<NotificationFeed> mNotificationFeedList, int feedId) {
        // Only the first entry with the id is removed, so a list holding the same id twice keeps
        // the second.
        int deleteIndex = -1;
        for (int iCount = 0; iCount < mNotificationFeedList.size(); iCount++) {
            if (mNotificationFeedList.get(iCount).id == feedId) {
                deleteIndex = iCount;
                break;
            }
        }
        if (deleteIndex > -1) {
            mNotificationFeedList.remove(deleteIndex);
            return true;
        }
        return false;
    }

    /**
     * method to check notification feed entry with provided id exist in input feed list or not
     *
     * @param mNotificationFeedList input feed list
     * @param feedId                feed id to check against in the list
     * @return true if feed exists else false
     */
    private boolean notificationFeedEntryExists(List<NotificationFeed> mNotificationFeedList, int feedId) {
        // Stops at the first match and only reads the list.
        int index = -1;
        for (int iCount = 0; iCount < mNotificationFeedList.size(); iCount++) {
            if (mNotificationFeedList.get(iCount).id == feedId) {
                index = iCount;
                break;
            }
        }
        if (index > -1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the position of the first entry with the id, or -1. checkSystemStatus uses the
     * position to compare the holiday feed's text and replace it in place of a remove by id.
     */
    private int getNotificationFeedIndex(List<NotificationFeed> mNotificationFeedList, int feedId) {

        for (int iCount = 0; iCount < mNotificationFeedList.size(); iCount++) {
            if (mNotificationFeedList.get(iCount).id == feedId) {
                return iCount;
            }
        }
        return -1;

    }
}
