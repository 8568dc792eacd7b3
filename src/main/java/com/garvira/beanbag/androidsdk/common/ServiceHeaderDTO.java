/*
 * Gson-mapped header carrying a gateway MAC id, a service id and a handler id under the short JSON
 * keys "GMI", "SI" and "HI". The @Expose marks let a Gson instance built to exclude unexposed
 * fields still read and write all three fields. The nested ServiceType enum ties each name to a
 * number. The constructor stores that number as serviceId, while its first argument becomes
 * handlerId.
 */
package com.garvira.beanbag.androidsdk.common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceHeaderDTO {

	public String getGatewayMacId() {
		return gatewayMacId;
	}

	public void setGatewayMacId(String pString) {
		gatewayMacId = pString;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int pServiceId) {
		this.serviceId = pServiceId;
	}

	public int getHandlerId() {
		return handlerId;
	}

	public void setHandlerId(int pHandlerId) {
		this.handlerId = pHandlerId;
	}

	@SerializedName("GMI")
	@Expose(serialize=true,deserialize=true)
	private String gatewayMacId;

	@SerializedName("SI")
	@Expose(serialize=true,deserialize=true)
	private int serviceId;

	@SerializedName("HI")
	@Expose(serialize=true,deserialize=true)
	private int handlerId;

	public enum ServiceType{
		None(0),
		BBServer(1),
		BBClient(2),
		hanmanagement(11),
		Area(12),
		Mode(13),
		Light(14),
		Thermostat(15),
		HotWater(16),
		Schedule(17),
		
//		*****************HAN CERTIFICATION**************
		HANCertification(19),
		Appliance(20),
		TemperatureSensor(21),
		HumiditySensor(22),
		DoorWindowSensor(26),
		COSensor(27),
		Rule(28), 
		SmokeSensor(29),
		                      FloodSensor(30),
		
		ZWaveBridge(76),
		DeviceSimulator(77),
		
		SysManager(101),
		WLAN(102), 
		TimeManagement(103),
		Button(104),
		mDNS(105),
		
		CommsManager(151),
		OTAManager(152),
		Monitoring(153),
		WAC(154),
		BackOffice(202),
		Owner(254);
		
		private final int serviceId;
		
		ServiceType(int pInt)
		{
			serviceId=pInt;
		}

		public Integer getValue() {
			return serviceId;
		}
		
		/**
		 * Scans values() in declaration order and returns the first match. An unlisted number,
		 * such as 3, yields None rather than null or an exception.
		 */
		public static ServiceType getServiceTypeFromValue(int pArg)
		{
			for(ServiceType type:ServiceType.values())
			{
				if (pArg==type.serviceId)
				{
					return type;
				}
			}
			return ServiceType.None;
		}
		
	}

	/**
	 * The lutid argument goes into handlerId, not serviceId. The boxed Integer from getValue is
	 * unboxed into the int field, so a null type throws NullPointerException.
	 */
	public ServiceHeaderDTO(int lutid, ServiceType type, String macId) {

		this.gatewayMacId = macId;
		this.handlerId = lutid;
		this.serviceId = type.getValue();
	}

}
