package com.garvira.beanbag.app.Gateway.Controller;

import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Controller.NotificationFeedController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Devices;
import com.garvira.beanbag.app.Gateway.Business.NotificationFeed;
import com.garvira.beanbag.app.Gateway.ViewModel.DashboardViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets up the subscriptions that listen for gateway notifications and route each
 * update to the matching data handler and view model.
 */
public class DashboardController extends BaseController {
	
	private static final String LOG_TAG;
	
	/**
	 * These keys are static, so every instance subscribes and publishes under the same names.
	 */
	public static String onNotificationFeedChangedKey;
	
	public static String onAssociateAreaSubscriptionKey;
	
	public static String onPhysicalDeviceResetSubscriptionKey;
	public static String onPhysicalDeviceDetailUpdatedSubscriptionKey;
	public static String onPhysicalDeviceHANStateChangedSubscriptionKey;
	
	public static String onBeanbagDeviceCreatedSubscriptionKey;
	public static String onHeatingBBDeviceUpdatedSubscriptionKey;
	public static String onHeatingBBDeviceRemovedSubscriptionKey;
	public static String onHeatingCharacteristicChangedSubscriptionKey;
	public static String onHeatingStateChangedSubscriptionKey;
	
	public static String onHotWaterBBDeviceUpdatedSubscriptionKey;
	public static String onHotWaterBBDeviceRemovedSubscriptionKey;
	public static String onHotWaterCharacteristicChangedSubscriptionKey;
	
	public static String onBatteryLevelChangedNotificationSubscriptionKey;
	public static String onLowBatteryAlertNotificationSubscriptionKey;
	
	public static String onPhysicalDeviceTamperedAlertNotificationSubscriptionKey;
	public static String onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey;
	public static String onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey;

	private DashboardViewModel dashboardViewModel = new DashboardViewModel();

	/**
	 * The -1 and "" values mean no reset has been received yet. After that, these fields hold the
	 * most recent reset, even if it was later skipped.
	 */
	public int lastRemovedPhysicalDeviceId = -1;
	public int lastRemovedPhysicalDeviceUId = -1;
	public String lastRemovedPhysicalDeviceSerialNo = "";
	
	/**
	 * Every handler passes this list to the feed check, so it must be populated before
	 * notifications arrive for the feed key to reflect them.
	 */
	public List<NotificationFeed> mNotificationFeeds = new ArrayList<>();
	
	/**
	 * Handles a reset notification carrying [ DeviceId, DeviceUniqueId, DeviceSerialNo ]. For
	 * example, [12, 3456, "SN"] deletes device 12 and records all three values.
	 */
	private void setOnPhysicalDeviceResetSubscription() {
		BBApplication.dataProvider.subscribe(onPhysicalDeviceResetSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// An Array will come like this - [ DeviceId, DeviceUniqueId, DeviceSerialNo ]
				BBLogger.debug(LOG_TAG, "Remove device - " + object.toString());
				try {
					JSONArray array = new JSONArray(object.toString());
					// With fewer than three items the lastRemoved fields keep their previous
					// values, and no device is deleted.
					if (array.length() >= 3) {
						// first item is device Id
						lastRemovedPhysicalDeviceId = array.getInt(0);
						// second item is device unique Id
						lastRemovedPhysicalDeviceUId = array.getInt(1);
						// third item is device serial no
						lastRemovedPhysicalDeviceSerialNo = array.getString(2);
						
						// Only a positive id triggers a delete. The unique id and serial number
						// are kept in fields but play no part in the lookup.
						if (lastRemovedPhysicalDeviceId > 0) {
							Devices.deleteDeviceById(lastRemovedPhysicalDeviceId);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// This sits outside the try block, so the feed and reset keys are published even
				// when parsing failed or the array was too short.
				if (dashboardViewModel != null) {
					// The feed key is published before the reset key. Any listener that reacts to
					// both sees the feed change first.
					dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					dashboardViewModel.setData(onPhysicalDeviceResetSubscriptionKey, CallStatus.Success);
				}
			}
		});
	}

	/**
	 * Replaces the stored record for the first device in the notification with the parsed one.
	 * This is public so callers can subscribe to detail updates on their own.
	 */
	public void setOnPhysicalDeviceDetailUpdatedSubscription() {				
		BBApplication.dataProvider.subscribe(onPhysicalDeviceDetailUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				try {
					JSONArray jsonArray = new JSONArray(object.toString());
					// Only the first object is used. Any further entries in the array are ignored.
					if (jsonArray.length() > 0) {
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						Devices device =  gson.fromJson(jsonObject.toString(), Devices.class);
						// Nothing is saved or published unless the JSON yields a device.
						if (device != null) {
							saveDevicesInDB(gatewayPhysicalAddress, device);
							if (dashboardViewModel != null) {
								dashboardViewModel.setData(onPhysicalDeviceDetailUpdatedSubscriptionKey, CallStatus.Success);
								// The feed-changed key is published only when this check returns
								// true, and always after the event's own key.
								if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onPhysicalDeviceDetailUpdatedSubscriptionKey)) {
									dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The HAN state, battery and alert handlers below all share one pattern: store the attributes,
	 * publish the event's key, then possibly publish the feed key.
	 */
	private void setOnPhysicalDeviceHANStateChangedSubscription() {		
		BBApplication.dataProvider.subscribe(onPhysicalDeviceHANStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				saveAttributeDetails(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onPhysicalDeviceHANStateChangedSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onPhysicalDeviceHANStateChangedSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
			}
		});
	}
	
	private void setOnBatteryLevelChangedNotificationSubscription() {
		BBApplication.dataProvider.subscribe(onBatteryLevelChangedNotificationSubscriptionKey, new IGatewayNotificationCallback() {

			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				saveAttributeDetails(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onBatteryLevelChangedNotificationSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onBatteryLevelChangedNotificationSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
			}
		});
	}
	
	private void setOnLowBatteryAlertNotificationSubscription() {
		BBApplication.dataProvider.subscribe(onLowBatteryAlertNotificationSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				saveAttributeDetails(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onLowBatteryAlertNotificationSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onLowBatteryAlertNotificationSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
			}
		});
	}
	
	private void setOnDeviceTemperedNotificationSubscription() {
		BBApplication.dataProvider.subscribe(onPhysicalDeviceTamperedAlertNotificationSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				saveAttributeDetails(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onPhysicalDeviceTamperedAlertNotificationSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onPhysicalDeviceTamperedAlertNotificationSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
			}
		});
	}
	
	private void setOnDeviceReplacementNotificationSubscription() {
		BBApplication.dataProvider.subscribe(onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				saveAttributeDetails(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onPhysicalDeviceReplacementRequiredAlertNotificationSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
			}
		});
	}
	
	private void setOnDeviceHardwareFailureNotificationSubscription() {
		BBApplication.dataProvider.subscribe(onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				saveAttributeDetails(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onPhysicalDeviceHardwareFailureAlertNotificationSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
			}
		});
	}
		
	/**
	 * A created device is stored through the same path as an update, and only the creation key is
	 * published.
	 */
	private void setOnBeanbagDeviceCreatedSubscription() {
		BBApplication.dataProvider.subscribe(onBeanbagDeviceCreatedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				updateBBDevice(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onBeanbagDeviceCreatedSubscriptionKey, CallStatus.Success);
				}
			}
		});
	}

	/**
	 * Links a device to an area. Both ids must be greater than zero, so [0, 5] or [4, -1] change
	 * nothing.
	 */
	private void setOnAssociateAreaSubscription() {		
		BBApplication.dataProvider.subscribe(onAssociateAreaSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				try {
					// The payload is cast, not parsed as the other handlers do, so it must already
					// arrive as a JSONArray holding [ areaId, bbDeviceId ].
					JSONArray jsonArray = (JSONArray) object;
					if (jsonArray != null && jsonArray.length() == 2) {
						int areaId = jsonArray.getInt(0);
						int bbDeviceId = jsonArray.getInt(1);
						if (areaId > 0 && bbDeviceId > 0) {
							BBDevice bbDevice = BBDevice.getById(bbDeviceId);
							// The area is stored only when the event comes from the current
							// gateway, so a notification from another gateway leaves the local
							// record untouched.
							if (bbDevice != null && gatewayPhysicalAddress == BBApplication.get().getGatewayMacId()) {
								bbDevice.areaId = areaId;
								bbDevice.saveToDB();
							}
						}
					}
					// This runs only when no JSONException was thrown, but it still fires when the
					// array is not exactly two items long, when an id is not positive, or when the
					// gateway does not match.
					if (dashboardViewModel != null) {
						dashboardViewModel.setData(onAssociateAreaSubscriptionKey, CallStatus.Success);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
		
	private void setOnHeatingBBDeviceUpdatedSubscription() {
		BBApplication.dataProvider.subscribe(onHeatingBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				updateBBDevice(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onHeatingBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
					// The service values are refetched only when a view model is present. Without
					// one, the device update is stored but nothing is refetched.
					fetchAllServiceValue();
				}
			}
		});
	}
	
	/**
	 * Deletes a heating device by id. For example, the payload [7] removes device 7 when it came
	 * from the current gateway.
	 */
	private void setOnHeatingBBDeviceRemovedSubscription() {
		BBApplication.dataProvider.subscribe(onHeatingBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// An Array will come like this - [ DeviceId ]
				try {
					JSONArray array = new JSONArray(object.toString());
					if (array.length() >= 1) {
						// first item is device Id
						if (gatewayPhysicalAddress == BBApplication.get().getGatewayMacId()) {
							int bbDeviceId = array.getInt(0);
							if (bbDeviceId > 0) {
								BBDevice.deleteBBDeviceById(bbDeviceId);
							}
						}
						if (dashboardViewModel != null) {
							dashboardViewModel.setData(onHeatingBBDeviceRemovedSubscriptionKey, CallStatus.Success);
							if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onHeatingCharacteristicChangedSubscriptionKey)) {
								dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Public so a caller can pass its own callback. A null callback is allowed and is simply
	 * skipped.
	 */
	public void setOnHeatingCharacteristicChangedSubscription(final ICallback callback) {				
		BBApplication.dataProvider.subscribe(onHeatingCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				updateBBCharacteristics(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onHeatingCharacteristicChangedSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onHeatingCharacteristicChangedSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
				// The caller's callback runs after the characteristics are updated, and whether or
				// not a view model exists.
				if (callback != null) {
					callback.onSuccess(gatewayPhysicalAddress, object);
				}
			}
		});
	}
	
	/**
	 * Expects [ bbDeviceId, mode ]. For example, [9, 2] sets the state of device 9 to 2 and saves
	 * it. Extra items beyond the second are ignored.
	 */
	public void setOnHeatingStateChangedSubscription() {
		BBApplication.dataProvider.subscribe(onHeatingStateChangedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				try {
					JSONArray jsonArray = new JSONArray(object.toString());
					if (jsonArray.length() >= 2) {
						int bbDeviceId = jsonArray.getInt(0);
						int mode = jsonArray.getInt(1);
						if (bbDeviceId > 0) {
							BBDevice bbDevice = BBDevice.getById(bbDeviceId);
							// Unlike the removal handlers, nothing reaches the view model here
							// unless the device exists locally and the event comes from the
							// current gateway.
							if (bbDevice != null && gatewayPhysicalAddress == BBApplication.get().getGatewayMacId()) {
								bbDevice.state = mode;
								bbDevice.saveToDB();
								if (dashboardViewModel != null) {
									dashboardViewModel.setData(onHeatingStateChangedSubscriptionKey, CallStatus.Success);
									if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onHeatingStateChangedSubscriptionKey)) {
										dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stores the device and publishes the hot water key. No feed check or service refetch happens
	 * here, unlike the heating update.
	 */
	private void setOnHotWaterBBDeviceUpdatedSubscription() {
		BBApplication.dataProvider.subscribe(onHotWaterBBDeviceUpdatedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				updateBBDevice(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onHotWaterBBDeviceUpdatedSubscriptionKey, CallStatus.Success);
				}
			}
		});
	}
	
	/**
	 * Same flow as the heating removal: the delete needs the current gateway and a positive id,
	 * while the view model is notified for any gateway.
	 */
	private void setOnHotWaterBBDeviceRemovedSubscription() {
		BBApplication.dataProvider.subscribe(onHotWaterBBDeviceRemovedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				// An Array will come like this - [ DeviceId ]
				try {
					JSONArray array = new JSONArray(object.toString());
					if (array.length() >= 1) {
						// first item is device Id
						if (gatewayPhysicalAddress == BBApplication.get().getGatewayMacId()) {
							int bbDeviceId = array.getInt(0);
							if (bbDeviceId > 0) {
								BBDevice.deleteBBDeviceById(bbDeviceId);
							}
						}
						if (dashboardViewModel != null) {
							dashboardViewModel.setData(onHotWaterBBDeviceRemovedSubscriptionKey, CallStatus.Success);
							if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onHotWaterCharacteristicChangedSubscriptionKey)) {
								dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void setOnHotWaterCharacteristicChangedSubscription(final ICallback callback) {		
		BBApplication.dataProvider.subscribe(onHotWaterCharacteristicChangedSubscriptionKey, new IGatewayNotificationCallback() {
			
			@Override
			public void onReceive(long gatewayPhysicalAddress, Object object) {
				updateBBCharacteristics(gatewayPhysicalAddress, object);
				if (dashboardViewModel != null) {
					dashboardViewModel.setData(onHotWaterCharacteristicChangedSubscriptionKey, CallStatus.Success);
					if (NotificationFeedController.getInstance(mContext, mSessionExpireCallback).checkNotificationHeatingState(mNotificationFeeds, onHotWaterCharacteristicChangedSubscriptionKey)) {
						dashboardViewModel.setData(onNotificationFeedChangedKey, CallStatus.Success);
					}
				}
								
				// As with heating, the callback fires after the stored characteristics are
				// updated, regardless of the view model.
				if (callback != null) {
					callback.onSuccess(gatewayPhysicalAddress, object);
				}
			}
		});
	}
		
}
