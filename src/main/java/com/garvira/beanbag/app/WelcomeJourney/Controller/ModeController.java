/*
 * Sends create, update and delete requests for modes to the current gateway and mirrors confirmed
 * changes into the local mode store. It also builds the per-device targets that a mode writes to
 * thermostats and hot water devices. A request method records the operation in handlerIdMode,
 * builds a Mode from its arguments plus the targets queued in alTargets, and hands it to callApi,
 * which sends it through BBApplication.dataProvider with a header carrying the gateway MAC id.
 * When the gateway accepts and isFromWelcomeJourney is set, setModeSubscription waits for the
 * matching event, saves or deletes the mode locally and reports the response to modeViewModel;
 * failures reach modeViewModel as errors. Thermostat and hot water target lists are prefilled from
 * stored targets or defaults and cached in ActionContext.
 */
package com.garvira.beanbag.app.WelcomeJourney.Controller;

import android.content.Context;

import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO.ServiceType;
import com.garvira.beanbag.app.Core.Business.BBDeviceType;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Core.Business.DeviceCharacteristics;
import com.garvira.beanbag.app.Core.Business.DeviceState;
import com.garvira.beanbag.app.Core.Business.ErrorIdMode;
import com.garvira.beanbag.app.Core.Business.EventIdMode;
import com.garvira.beanbag.app.Core.Business.HandlerIdBBDevice;
import com.garvira.beanbag.app.Core.Business.HandlerIdMode;
import com.garvira.beanbag.app.Core.Business.ModeSettings;
import com.garvira.beanbag.app.Core.Business.OverrideType;
import com.garvira.beanbag.app.Core.Business.ThermostatAttribute;
import com.garvira.beanbag.app.Core.Controller.BaseController;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Core.Helper.IGatewayNotificationCallback;
import com.garvira.beanbag.app.Core.Helper.ISessionErrorNotificationCallback;
import com.garvira.beanbag.app.Core.Model.BBCharacteristics;
import com.garvira.beanbag.app.Core.Model.BBDefinitions;
import com.garvira.beanbag.app.Core.Model.BBDevice;
import com.garvira.beanbag.app.Core.Model.Mode;
import com.garvira.beanbag.app.Core.Model.ModeTarget;
import com.garvira.beanbag.app.Installation.Business.ActionContext;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeState;
import com.garvira.beanbag.app.WelcomeJourney.Business.ModeType;
import com.garvira.beanbag.app.WelcomeJourney.ViewModel.ModeViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared instance is normally reached through getInstance, so the request state below is shared
 * by every caller of that instance.
 */
public class ModeController extends BaseController {
	/**
	 * Created on the first getInstance call and kept from then on; the constructor stays public,
	 * so other instances can still be made directly.
	 */
	private static ModeController mModeController = null;
	private static final String LOG_TAG = ModeController.class.getSimpleName();

	/**
	 * Receives the outcome of each failed request and of each handled event: error messages on
	 * failure, raw event responses on success.
	 */
	private ModeViewModel modeViewModel = null;
	/**
	 * Operation of the next request; each request method sets it just before callApi, which copies
	 * it into its callback.
	 */
	private HandlerIdMode handlerIdMode = null;
	/**
	 * Targets queued by addTarget; getModeDefinition copies them into each mode it builds without
	 * clearing this list, so they carry into later definitions until other code empties it.
	 */
	public ArrayList<ModeTarget> alTargets = new ArrayList<ModeTarget>();
	/**
	 * Starts true. It is read when a success arrives, not when the request is sent, so the value
	 * set by the latest request method decides whether an earlier pending request subscribes for
	 * its event.
	 */
	private boolean isFromWelcomeJourney = true;
	public ModeController(Context context, ISessionErrorNotificationCallback sessionErrorNotificationCallback) {
		super(context, sessionErrorNotificationCallback);
		modeViewModel = new ModeViewModel();

	}

	/**
	 * Get the Singleton instance of ModeController
	 * 
	 * @param context
	 *            The context on which it is called
	 * @return ModeController instance
	 */
	public static ModeController getInstance(
			Context context,
			ISessionErrorNotificationCallback sessionErrorNotificationCallback) {
		// Once an instance exists, the arguments of later calls are ignored and the first context
		// and callback stay in use.
		if (mModeController != null) {
			return mModeController;
		} else {
			mModeController = new ModeController(context, sessionErrorNotificationCallback);
			return mModeController;
		}
	}
	public ModeViewModel getModeViewModel() {
		return modeViewModel;
	}

	/**
	 * A non-zero modeIDFrom loads that stored mode, so the add request carries its id and any
	 * fields not overwritten in getModeDefinition; zero or an unknown id starts from a new Mode.
	 */
	public void addModeRequest(int modeIDFrom, String modeLabel, String desc, ModeType modeType, ModeState modeStatus, String color, int duration, boolean isFromWelcomeJourney) {
		this.isFromWelcomeJourney = isFromWelcomeJourney;
		Object[] params = {getModeDefinition(modeIDFrom, modeLabel, desc, modeType, modeStatus, color, duration)};
		this.handlerIdMode = HandlerIdMode.AddMode;
		this.callApi(params);
	}
	/**
	 * Same as the other overload with mode id 0, so the mode always starts from a new Mode.
	 */
	public void addModeRequest(String modeLabel, String desc, ModeType modeType, ModeState modeStatus, String color, int duration, boolean isFromWelcomeJourney) {
		Object[] params = {getModeDefinition(0, modeLabel, desc, modeType, modeStatus, color, duration)};
		this.handlerIdMode = HandlerIdMode.AddMode;
		this.isFromWelcomeJourney = isFromWelcomeJourney;
		this.callApi(params);
	}
	/**
	 * Leaves isFromWelcomeJourney as the last request set it.
	 */
	private void updateModeRequest(int modeID, String modeLabel, String desc, ModeType modeType, ModeState modeStatus, String color, int duration) {
		Object[] params = {getModeDefinition(modeID, modeLabel, desc, modeType, modeStatus, color, duration)};
		this.handlerIdMode = HandlerIdMode.UpdateMode;
		this.callApi(params);
	}
	public void updateModeRequest(int modeID, String modeLabel, String desc, ModeType modeType, ModeState modeStatus, String color, int duration, boolean isFromWelcomeJourney) {
		this.isFromWelcomeJourney = isFromWelcomeJourney;
		this.updateModeRequest(modeID, modeLabel, desc, modeType, modeStatus, color, duration);
	}
	public void deleteMode(int modeID, boolean isFromWelcomeJourney) {
		this.isFromWelcomeJourney = isFromWelcomeJourney;
		this.deleteMode(modeID);
	}
	/**
	 * Sends only the id; on the remove event, setModeSubscription deletes each id listed in the
	 * response. Uses whatever isFromWelcomeJourney the last request set.
	 */
	public void deleteMode(int modeID) {
		Object[] params = {modeID};
		this.handlerIdMode = HandlerIdMode.RemoveMode;
		this.callApi(params);
	}
	public void getAllModes(long gatewayId, ICallback callback) {
		Object[] params = {gatewayId};
		// The caller's callback handles the result; handlerIdMode is left untouched so any pending
		// add, update or remove callback still sees its own request.
		// gatewayId is sent only as the request parameter; the header always carries the current
		// gateway's MAC id.
		BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdMode.GetAllMode.getValue(),
										ServiceType.Mode,
										Long.toString(BBApplication.get().getGatewayMacId())), params, callback);
	}

	/**
	 * Sends the mode request with the current handlerIdMode. The success branch subscribes to an
	 * event key built from the mode service value, an underscore and the matching event id, for
	 * example the OnAddMode id after an AddMode request.
	 */
	private void callApi(Object[] params){
		final HandlerIdMode requestHandler = this.handlerIdMode;
		BBApplication.dataProvider.request(new ServiceHeaderDTO(requestHandler.getValue(),
				ServiceType.Mode,
				Long.toString(BBApplication.get().getGatewayMacId())), params, new ICallback() {
			@Override
			public void onSuccess(long gatewayMacId, Object response) {
				// The switch uses the handler captured when the request was sent, so a later
				// request does not change which branch runs.
				switch (requestHandler) {
				case AddMode:
					// When false, no subscription is made, so this success leaves the local store
					// and modeViewModel unchanged.
					if (isFromWelcomeJourney) {
						setModeSubscription(ServiceType.Mode.getValue() + "_" + EventIdMode.OnAddMode.getValue(), requestHandler);
					}
					break;
				case UpdateMode:
					if (isFromWelcomeJourney) {
						setModeSubscription(ServiceType.Mode.getValue() + "_" + EventIdMode.OnUpdateMode.getValue(), requestHandler);
					}
					break;
				case RemoveMode:
					if (isFromWelcomeJourney) {
						setModeSubscription(ServiceType.Mode.getValue() + "_" + EventIdMode.OnRemoveMode.getValue(), requestHandler);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onFailure(long gatewayMacId, int errorId, String errorMessage, JSONObject error) {
				// An invalid-data error wipes the locally stored modes before the error is shown;
				// every failure, of any kind, reaches modeViewModel.
				if (errorId == ErrorIdMode.InvalidDataValueError.getValue()) {
					Mode.deleteAllModesByGatewayId();
				}
				modeViewModel.setData(errorMessage, CallStatus.Error);
			}
		});

	}

	/**
	 * One-shot listener: the first notification on key removes the subscription, then updates the
	 * local store according to requestHandler and passes the raw response to modeViewModel.
	 */
	private void setModeSubscription(final String key, final HandlerIdMode requestHandler) {

		BBApplication.dataProvider.subscribe(key,
				new IGatewayNotificationCallback() {
					@Override
					public void onReceive(long gatewayMacId, Object response) {
						// Unsubscribing first means a second event on the same key is not handled
						// by this listener.
						BBApplication.dataProvider.unSubscribe(key);
						switch (requestHandler) {
						case AddMode:
							try {
								// Only the first element of the event array is read, and the mode
								// is stored only if the event came from the gateway that is
								// current at that moment.
								Mode mode = gson.fromJson(((JSONArray) response).get(0).toString(), Mode.class);
								if (mode != null && gatewayMacId == BBApplication.get().getGatewayMacId()) {
									mode.saveToDB();

									for(ModeTarget target: mode.targets) {
										// Each target gets the saved mode's id, and its
										// two-element characteristic array is serialised as JSON,
										// the form parseCharacteristicDTO later reads back.
										target.modeId = mode.modeId;
										target.parameters = gson.toJson(target.objectBBCharacteristic);
										target.saveToDB();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						case UpdateMode:
							try {
								Mode mode = gson.fromJson(((JSONArray) response).get(0).toString(), Mode.class);
								if (mode != null && gatewayMacId == BBApplication.get().getGatewayMacId()) {
									// The stored mode with this id is deleted before the event's
									// version is saved, so the saved copy takes its place.
									Mode.deleteMode(mode.modeId);
									mode.saveToDB();
									for (ModeTarget target : mode.targets) {
										target.modeId = mode.modeId;
										target.parameters = gson.toJson(target.objectBBCharacteristic);
										target.saveToDB();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						case RemoveMode:
							try {
								// The remove event is an array of mode ids; each one is deleted
								// locally when the event's gateway is the current one.
								for (int i = 0; i < ((JSONArray)response).length(); i++) {
									if (gatewayMacId == BBApplication.get().getGatewayMacId()) {
										Mode.deleteMode(((JSONArray)response).getInt(i));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
						}
						// Runs after every branch, including a gateway mismatch or a caught
						// JSONException, so the view model is told of success with the raw
						// response either way.
						modeViewModel.setData(response, CallStatus.Success);
					}
				});
	}
	/**
	 * Queues one write target for the next add or update. Element 0 of objectBBCharacteristic is
	 * the device id and element 1 is the characteristic, with no override and a zero update time.
	 */
	public void addTarget(ServiceType serviceType, int deviceId, DeviceCharacteristics deviceCharacteristics, int characteristicValue, ModeSettings modeSettings) {
		ModeTarget target = new ModeTarget();
		target.serviceId = serviceType.getValue();
		target.handlerId = HandlerIdBBDevice.WriteCharacteristic.getValue();
		target.bbDeviceId = deviceId;
		target.settingId = modeSettings.getValue();
		target.objectBBCharacteristic = new Object[2];
		target.objectBBCharacteristic[0] = deviceId;

		BBCharacteristics characteristics = new BBCharacteristics();
		characteristics.characteristicId = deviceCharacteristics.getValue();
		characteristics.characteristicValue = characteristicValue;
		characteristics.overrideType = OverrideType.None.getValue();
		characteristics.lastUpdatedTime = 0;
		
		target.objectBBCharacteristic[1] = characteristics;
		alTargets.add(target);
	}
	/**
	 * A non-zero modeID reuses the stored mode if one is found; otherwise a new Mode takes that
	 * id. Zero leaves the id as a new Mode sets it. The passed fields and alTargets overwrite
	 * whatever was stored.
	 */
	private Object getModeDefinition(int modeID, String modeLabel, String desc, ModeType modeType, ModeState modeStatus, String color, int duration) {
		Mode mode = null;
		if (modeID != 0) {
			mode = Mode.getMode(modeID);
		}
		if (mode == null) {
			mode = new Mode();
			if (modeID != 0) {
				mode.modeId = modeID;
			}
		}

		mode.modeLabel = modeLabel;
		mode.modeType = modeType.getValue();
		mode.modeStatus = modeStatus.getValue();
		mode.modeColor = color;
		mode.desc = desc;
		mode.duration = duration;
		// Stored targets are dropped so the mode carries exactly the queued targets, which are
		// added by reference.
		mode.targets.clear();
		for (int i = 0; i < alTargets.size(); i++) {
			mode.targets.add(alTargets.get(i));
		}
		return mode;
	}
	@Override
	protected void onGatewayError(long gatewayId, int errorId,
			JSONObject error, String errorMessage) {
	}
	/**
	 * Returns null when no target matches; otherwise only the first match is parsed.
	 */
	public BBCharacteristics getTargetCharacteristic(int modeId, int settingID, int deviceId) {
		List<ModeTarget> modeTargets = this.getModeTarget(modeId, settingID, deviceId);
		BBCharacteristics object = null;
		if (modeTargets != null && modeTargets.size() != 0) {
			object = parseCharacteristicDTO(modeTargets);

		}
		return object;
	}



	public List<ModeTarget> getModeTarget(int modeId, int settingID, int deviceId) {
		List<ModeTarget> modeTargets = ModeTarget.getTarget(modeId, settingID, deviceId);
		return  modeTargets;
	}
	public BBCharacteristics parseCharacteristicDTO(List<ModeTarget> modeTarget) {
		BBCharacteristics bbCharacteristics = null;
		try {
			bbCharacteristics = new BBCharacteristics();
			JSONArray parameters = new JSONArray(modeTarget.get(0).parameters);
			
			bbCharacteristics.deviceId = parameters.getInt(0);
			// Stamped with the time of parsing, not with any stored time.
			bbCharacteristics.appTimeInMillis = System.currentTimeMillis();
			bbCharacteristics.characteristicId = parameters.getJSONObject(1).getInt("I");
			bbCharacteristics.characteristicValue = parameters.getJSONObject(1).getInt("V");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bbCharacteristics;
	}
	public void prepareHeatingTargets(int modeId) {
		// Only the comfort key is checked: when it is absent, both the comfort and economy lists
		// are built and cached; otherwise neither is rebuilt.
		if (!ActionContext.contains(BBDeviceType.Thermostat.getValue() + "_" + ModeSettings.Comfort.getValue(), mContext)) {
			ActionContext.putValue(BBDeviceType.Thermostat.getValue() + "_" + ModeSettings.Comfort.getValue(), getModeTargetForSettingID(modeId, ModeSettings.Comfort.getValue()), mContext);
			ActionContext.putValue(BBDeviceType.Thermostat.getValue() + "_" + ModeSettings.Economy.getValue(), getModeTargetForSettingID(modeId, ModeSettings.Economy.getValue()), mContext);
		}
	}
	/**
	 * Builds one thermostat target per thermostat device. It uses the stored value for this mode
	 * and setting when modeId is not -1 and one exists, and a default set point otherwise; only
	 * targets taken from storage get modeId set.
	 */
	public ArrayList<ModeTarget> getModeTargetForSettingID(int modeId, int settingID) {
		ArrayList<ModeTarget> targets = new ArrayList<ModeTarget>();

		List<BBDevice> list = BBDevice.getBBDeviceListByType(Integer.toString(ServiceType.Thermostat.getValue()));
		for (BBDevice bbDevice: list) {
			ModeTarget target = new ModeTarget();
			int setPointMin = BBDefinitions.getBBDeviceAttributeValue(bbDevice.deviceId, ThermostatAttribute.SetPointMin.getValue());
			int setPointMax = BBDefinitions.getBBDeviceAttributeValue(bbDevice.deviceId, ThermostatAttribute.SetPointMax.getValue());
			// Economy keeps this device minimum when 18000 is below it.
			int modeTarget = setPointMin;
			// Default set points (22000 comfort, 18000 economy), kept inside the device's range
			if (settingID == ModeSettings.Comfort.getValue()) {
				// Comfort examples: with min 5000 and max 30000 the result is 22000; a max of
				// 20000 gives 20000; a min of 23000 gives 24000.
				if (22000 > setPointMax) {
					modeTarget = setPointMax;
				} else if (22000 <= setPointMin) {
					modeTarget = setPointMin + 1000;
				} else {
					modeTarget = 22000;
				}
			} else {
				// Economy examples: min 5000 and max 30000 give 18000; a max of 17000 gives 16000;
				// min 19000 and max 30000 keep 19000.
				if (18000 >= setPointMax) {
					modeTarget = setPointMax - 1000;
				} else if (18000 >= setPointMin) {
					modeTarget = 18000;
				}
			}

			// A modeId of -1 skips the stored lookup, so every device gets the default.
			if (modeId != -1) {
				List<ModeTarget> modeTargets = this.getModeTarget(modeId, settingID, bbDevice.deviceId);
				if (modeTargets.size() > 0) {
					BBCharacteristics characteristics = parseCharacteristicDTO(modeTargets);
					if (characteristics != null) {
						target = getHeatingTarget(settingID, bbDevice.deviceId, characteristics.characteristicValue);
						target.modeId = modeId;
					} else {
						target = getHeatingTarget(settingID, bbDevice.deviceId, modeTarget);
					}
				} else {
					target = getHeatingTarget(settingID, bbDevice.deviceId, modeTarget);
				}
			} else {
				target = getHeatingTarget(settingID, bbDevice.deviceId, modeTarget);
			}
			
			targets.add(target);
		}
		return targets;

	}
	/**
	 * Unlike getModeTargetForSettingID, only devices with a stored target for this mode and
	 * setting are included, with no defaults; a modeId of -1 yields an empty list.
	 */
	public ArrayList<ModeTarget> getAvailableModeTargetForSettingID(int modeId, int settingID) {
		ArrayList<ModeTarget> targets = new ArrayList<ModeTarget>();
		List<BBDevice> list = BBDevice.getBBDeviceListByType(Integer.toString(ServiceType.Thermostat.getValue()));
		for (BBDevice bbDevice: list) {
			ModeTarget target = new ModeTarget();

			if (modeId != -1) {
				List<ModeTarget> modeTargets = this.getModeTarget(modeId, settingID, bbDevice.deviceId);
				if (modeTargets.size() > 0) {
					BBCharacteristics characteristics = parseCharacteristicDTO(modeTargets);
					if (characteristics != null) {
						target = getHeatingTarget(settingID, bbDevice.deviceId, characteristics.characteristicValue);
						target.modeId = modeId;
					}
					targets.add(target);
				}
			} 

		}
		return targets;

	}
	public void prepareHotWaterTargets(int modeId) {
		ArrayList<ModeTarget> targets = new ArrayList<>();
		// Built and cached only when the hot water key is absent. A device without a stored target
		// defaults to DeviceState.On.
		if (!ActionContext.contains(BBDeviceType.HotWater.getValue() + "_" + ModeSettings.None.getValue(), mContext)) {
			List<BBDevice> list = BBDevice.getBBDeviceListByType(Integer.toString(ServiceType.HotWater.getValue()));

			for (BBDevice bbDevice: list) {
				ModeTarget target = new ModeTarget();
				if (modeId != -1) {
					List<ModeTarget> modeTargets = this.getModeTarget(modeId, ModeSettings.None.getValue(), bbDevice.deviceId);
					if (modeTargets.size() > 0) {
						BBCharacteristics characteristics = parseCharacteristicDTO(modeTargets);
						if (characteristics != null) {
							target = getHotWaterTarget(ModeSettings.None.getValue(), bbDevice.deviceId, characteristics.characteristicValue);
							target.modeId = modeId;
						} else {
							target = getHotWaterTarget(ModeSettings.None.getValue(), bbDevice.deviceId, DeviceState.On.getValue());
						}
					} else {
						target = getHotWaterTarget(ModeSettings.None.getValue(), bbDevice.deviceId, DeviceState.On.getValue());
					}
				} else {
					target = getHotWaterTarget(ModeSettings.None.getValue(), bbDevice.deviceId, DeviceState.On.getValue());
				}
				targets.add(target);
			}
			ActionContext.putValue(BBDeviceType.HotWater.getValue() + "_" + ModeSettings.None.getValue(), targets, mContext);
		}


	}

	/**
	 * Thermostat target that writes the target temperature, in the same two-element layout as
	 * addTarget.
	 */
	private ModeTarget getHeatingTarget(int settingId, int deviceId, int characteristicValue) {
		ModeTarget target = new ModeTarget();
		target.serviceId = ServiceType.Thermostat.getValue();
		target.handlerId = HandlerIdBBDevice.WriteCharacteristic.getValue();
		target.bbDeviceId = deviceId;
		target.settingId = settingId;
		target.objectBBCharacteristic = new Object[2];
		target.objectBBCharacteristic[0] = deviceId;

		BBCharacteristics characteristics = new BBCharacteristics();
		characteristics.characteristicId = DeviceCharacteristics.TargetTemperature.getValue();
		characteristics.characteristicValue = characteristicValue;
		characteristics.overrideType = OverrideType.None.getValue();
		characteristics.lastUpdatedTime = 0;

		target.objectBBCharacteristic[1] = characteristics;
		return target;
	}

	/**
	 * Hot water target that writes the HotWaterState characteristic with the given value, in the
	 * same layout as addTarget.
	 */
	private ModeTarget getHotWaterTarget(int settingId, int deviceId, int characteristicValue) {
		ModeTarget target = new ModeTarget();
		target.serviceId = ServiceType.HotWater.getValue();
		target.handlerId = HandlerIdBBDevice.WriteCharacteristic.getValue();
		target.bbDeviceId = deviceId;
		target.settingId = settingId;
		target.objectBBCharacteristic = new Object[2];
		target.objectBBCharacteristic[0] = deviceId;

		BBCharacteristics characteristics = new BBCharacteristics();
		characteristics.characteristicId = DeviceCharacteristics.HotWaterState.getValue();
		characteristics.characteristicValue = characteristicValue;
		characteristics.overrideType = OverrideType.None.getValue();
		characteristics.lastUpdatedTime = 0;

		target.objectBBCharacteristic[1] = characteristics;
		return target;
	}
}
