/*
 * Holds the installed devices shown on the system status screen and broadcasts each change to
 * java.util.Observable subscribers. A Success result from setData is converted through Gson into
 * DeviceDetail objects, and deleted entries are dropped. Per-device signal status and progress are
 * then updated in place by the update methods. Each mutator sets status to Success, sorts or edits
 * mPhysicalDevices, then calls setChanged before notifyObservers. notifyObservers does nothing
 * unless the changed flag is set. Getters derive filtered views, counts or indexes from the same
 * shared list.
 */
package com.garvira.beanbag.app.Installation.ViewModel;

import com.google.gson.Gson;
import com.garvira.beanbag.app.Core.Business.CallStatus;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Business.DeviceListType;
import com.garvira.beanbag.app.Installation.Business.DeviceType;
import com.garvira.beanbag.app.Installation.Business.SignalStrength;
import com.garvira.beanbag.app.Installation.Model.DeviceMst;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public class SystemStatusViewModel extends Observable implements Serializable{

	/**
	 * Status of the last call or update. Observers read it after a notification to decide how to
	 * react; every update method resets it to Success.
	 */
	public CallStatus status; 
	private static final String LOG_TAG = "SystemStatusViewModel";
	/**
	 * Set only by an Error result and cleared by getErrorMessage, so each message is handed out
	 * once.
	 */
	private String errorMessage;

	private List<DeviceDetail> mPhysicalDevices = new ArrayList<>();
	private DeviceDetail sleepyDevice = null;


	/**
	 * A device counts as having an issue when its status is anything other than Good, None or
	 * Checking. Every other list type returns the live internal list, so changes a caller makes to
	 * it change this model.
	 */
	public List<DeviceDetail> getDevices(DeviceListType from) {
        switch (from){
            case WithSignalStrengthIssues:
                ArrayList<DeviceDetail> withIssueDevices= new ArrayList<>();
                for (DeviceDetail device : mPhysicalDevices) {
                    if(device.getSignalStatus() != SignalStrength.Good && device.getSignalStatus() != SignalStrength.None && device.getSignalStatus() != SignalStrength.Checking){
                        withIssueDevices.add(device);
                    }
                }
                return withIssueDevices;

            default:
                return this.mPhysicalDevices;
        }
	}

	public DeviceDetail getSleepyDevice() {
		return this.sleepyDevice;
	}

	/**
	 * Uses the same filter as the WithSignalStrengthIssues case of getDevices; keep the two
	 * conditions identical or the count and the list will disagree.
	 */
	public int getIssueCount() {
		ArrayList<DeviceDetail> withIssueDevices= new ArrayList<>();

			for (DeviceDetail device : mPhysicalDevices) {
				if(device.getSignalStatus() != SignalStrength.Good && device.getSignalStatus() != SignalStrength.None && device.getSignalStatus() != SignalStrength.Checking){
					withIssueDevices.add(device);
				}
		}

		return withIssueDevices.size();		
	}

    /**
     * Returns ids of every device except the one whose UId matches the gateway device type, for
     * example [gateway, 5, 9] gives [5, 9].
     */
    public List<Integer> getDeviceIds(){
        List<Integer> ids= new ArrayList<>();
        for (DeviceDetail device : mPhysicalDevices) {
            if (device.getUId() != DeviceType.Gateway.getValue()) {
                ids.add(device.getId());
            }
        }
        return ids;
    }
	
	/**
	 * Returns the list position, not the device id, of the first device still in Checking status,
	 * or -1 when none is checking.
	 */
	public int getDeviceIndexInCheckingStatus() {
		for (DeviceDetail device : mPhysicalDevices) {
			if (device.getSignalStatus() == SignalStrength.Checking)
				return this.mPhysicalDevices.indexOf(device);
		}
		return -1;
	}
	
	public String getErrorMessage() {
		// Returns the message and empties it, so a second call without a new Error returns "".
		String res = new String(errorMessage);
		errorMessage = "";
		return res;
	}

	/**
	 * The index parameter is matched against getId(), not the list position; only the first
	 * matching device is updated, and observers are notified only when a match exists.
	 */
	public void updateProgressForDeviceIndex(int index, int percentage) {
		status = CallStatus.Success;
		for (Iterator<DeviceDetail> iterator = mPhysicalDevices.iterator(); iterator.hasNext();) {
			DeviceDetail deviceDetail = (DeviceDetail) iterator.next();
			if (deviceDetail.getId() == index) {
				deviceDetail.setProgress(percentage);
				setChanged();
				notifyObservers();
				break;
			}
		}
	}

	public void updateSignalStrengthForDeviceIndex(int index, SignalStrength result) {
		status = CallStatus.Success;
		for (Iterator<DeviceDetail> iterator = mPhysicalDevices.iterator(); iterator.hasNext();) {
			DeviceDetail deviceDetail = (DeviceDetail) iterator.next();
			if (deviceDetail.getId() == index) {
				deviceDetail.setSignalStatus(result);
				// None and Checking both reset progress to 0, so a device about to be re-checked
				// starts its progress ring from empty.
				if ((result == SignalStrength.None) || (result == SignalStrength.Checking)) {
					deviceDetail.setProgress(0);
				}
				setChanged();
				notifyObservers();
				break;
			}
		}
	}

	/**
	 * Updates every device whose UId equals the gateway value, and notifies observers even when no
	 * gateway is in the list.
	 */
	public void updateSignalStrengthForGateway(SignalStrength result) {
		status = CallStatus.Success;
		for (Iterator<DeviceDetail> iterator = mPhysicalDevices.iterator(); iterator.hasNext();) {
			DeviceDetail deviceDetail = (DeviceDetail) iterator.next();
			if (deviceDetail.getUId() == DeviceType.Gateway.getValue()) {
				deviceDetail.setSignalStatus(result);
			}
		}
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Skips the gateway. Unlike the per-device update, only None resets progress here; Checking
	 * keeps the current progress value.
	 */
	public void updateSignalStrengthForAllDevices(SignalStrength result) {
		status = CallStatus.Success;
		for (Iterator<DeviceDetail> iterator = mPhysicalDevices.iterator(); iterator.hasNext();) {
			DeviceDetail deviceDetail = (DeviceDetail) iterator.next();
			if (deviceDetail.getUId() != DeviceType.Gateway.getValue()) {
				deviceDetail.setSignalStatus(result);
				if (result == SignalStrength.None) {
					deviceDetail.setProgress(0);
				}
			}
		}
		setChanged();
		notifyObservers();
	}

    /**
     * Cleared first, so an id with no match leaves sleepyDevice null and raises no notification.
     */
    public void setSleepyDevice(int deviceId){
        status = CallStatus.Success;
        sleepyDevice = null;
        for (DeviceDetail device : mPhysicalDevices) {
            if(device.getId() == deviceId){
                sleepyDevice = device;
	            setChanged();
	            notifyObservers();

                break;
            }
        }
    }

    /**
     * Every incoming device is reset to None before being stored, so signal results from an
     * earlier check never carry over into a new list.
     */
    public void setDevices(List<DeviceDetail> devices) {

        for (DeviceDetail device: devices)
        {
            device.setSignalStatus(SignalStrength.None);
        }

	    status = CallStatus.Success;
        mPhysicalDevices.clear();
        mPhysicalDevices.addAll(devices);

	    sortDevices();
	    setChanged();
	    notifyObservers();
    }

	public void setData(Object data, CallStatus status) {
		// Acknowledgement and ActionCompleted only record the status, but the list is still
		// re-sorted and observers are still notified after the switch.
		switch (status) {
		case Acknowledgement:
			this.status = CallStatus.Acknowledgement;
			break;

		case ActionCompleted:
			this.status = CallStatus.ActionCompleted;
			break;

		case Error:
			this.status = CallStatus.Error;
			// Error requires a non-null data object because toString is called on it.
			errorMessage = data.toString();
			break;

		case Success:
			this.status = CallStatus.Success;
			mPhysicalDevices.clear();

			// Serialising data to JSON and parsing it back converts whatever structure the call
			// returned, such as maps of fields, into typed DeviceDetail objects.
			DeviceDetail[] devices = new Gson().fromJson(new Gson().toJson(data), DeviceDetail[].class);
			List<DeviceDetail> deviceList = Arrays.asList(devices);

			if (deviceList != null) {
                for (DeviceDetail deviceDetail : deviceList) {
                    if (!deviceDetail.isDeleted()) {
                        // The sleepy flag is looked up from the device's UId so that sortDevices
                        // can order devices by it.
                        deviceDetail.setIsSleepy(DeviceMst.isSleepyDevice(deviceDetail.getUId()));
                        mPhysicalDevices.add(deviceDetail);
                    }
                }
			}
			break;
		default:
			break;
		}
		sortDevices();
		setChanged();
		notifyObservers();
	}


	/**
	 * Orders devices ascending by getIsSleepy; Collections.sort is stable, so devices with equal
	 * values keep their received order, e.g. values 1,0,1 become 0,1,1.
	 */
	private void sortDevices() {
		Collections.sort(mPhysicalDevices, new Comparator<DeviceDetail>() {

			@Override
			public int compare(DeviceDetail  deviceDetail1, DeviceDetail  deviceDetail2) {

				if (deviceDetail1.getIsSleepy() < deviceDetail2.getIsSleepy()) {
					return -1;
				}
				return deviceDetail1.getIsSleepy() > deviceDetail2.getIsSleepy() ? 1 : 0;
			}
		});
	}
}
