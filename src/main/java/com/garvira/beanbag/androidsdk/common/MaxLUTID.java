package com.garvira.beanbag.androidsdk.common;

/**
 * Ids that share a name with ServiceHeaderDTO.ServiceType use the same number, for example Area 12
 * and Owner 254.
 */
public enum MaxLUTID {

	None(0), BBServer(1),
	HanManagement(11),
	Area(12),
	Mode(13),
	Light(14),
	Thermostat(15),
	HotWater(16),
	Schedule(17),
	Appliance(20), TemperatureSensor(21), HumiditySensor(22),
	DoorWindowSensor(26),
	 COSensor(27), 
	SmokeSensor(29), 
	TimeManagement(103), 
	App(201),

	GasSafetyMode(252), 
	GasSafetyStatus(253),

	// This is a Special LUT ID for processing Owner key change or Logout
	Owner(254);

	private int lutId;

	MaxLUTID(int pInt) {
		lutId = pInt;
	}

	/**
	 * Returns a boxed Integer. Compare with equals or unbox first, because == on two Integer
	 * objects compares references.
	 */
	public Integer getValue() {
		return lutId;
	}
}
