/*
 * Builds the list of time zones to choose from and asks the gateway for its own zone.
 * getTimeZoneList turns each id from TimeZoneList into a TimeZoneEntity through getTimeZoneEntity,
 * then sorts the entries by their current offset from UTC, lowest first. getGatewayTimeZone sends
 * a TimeManagement GetTimeZone request and passes the reply straight to the caller's callback.
 */
package com.garvira.beanbag.app.Installation.Controller;

import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO;
import com.garvira.beanbag.androidsdk.common.ServiceHeaderDTO.ServiceType;
import com.garvira.beanbag.app.Core.Business.HandlerIdTimeManagement;
import com.garvira.beanbag.app.Core.Helper.BBApplication;
import com.garvira.beanbag.app.Core.Helper.ICallback;
import com.garvira.beanbag.app.Installation.Business.TimeZoneEntity;
import com.garvira.beanbag.app.Installation.Model.TimeZoneList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class TimeZoneController {

	private static TimeZoneController timeZoneController=null;


	/**
	 * Single shared instance; the class keeps no other state.
	 */
	public static TimeZoneController getInstance() {
		timeZoneController=timeZoneController!=null?timeZoneController:new TimeZoneController();
		return timeZoneController;
	}

	public ArrayList<TimeZoneEntity> getTimeZoneList(){


		TimeZoneList timeZoneList =  new TimeZoneList();
		ArrayList<TimeZoneEntity> zoneList =  new ArrayList<>();
		TimeZoneEntity timeZoneEntity ;
		for ( TimeZoneList val : timeZoneList.getTimeZoneList()) {

			timeZoneEntity = getTimeZoneEntity(val.timeZoneId);
			zoneList.add(timeZoneEntity);
		}
		// Sorts by each zone's offset from UTC at this moment, so daylight time counts: while New
		// York is on daylight time its offset is -4 hours, and it sorts after a zone at -5. Equal
		// offsets compare as 0, and Collections.sort is stable, so those keep their TimeZoneList
		// order.
		Collections.sort(zoneList, new Comparator<TimeZoneEntity>() {
			@Override
			public int compare(TimeZoneEntity valOne, TimeZoneEntity valTwo) {

				TimeZone timeZoneZ = TimeZone.getTimeZone(valOne.getTimeZoneID());
				TimeZone timeZoneY = TimeZone.getTimeZone(valTwo.getTimeZoneID());
				Calendar calaZ = Calendar.getInstance(timeZoneZ);
				Calendar calaY = Calendar.getInstance(timeZoneY);
				if(timeZoneZ.getOffset(calaZ.getTimeInMillis())> timeZoneY.getOffset(calaY.getTimeInMillis())){
					return 1;
				}else if(timeZoneZ.getOffset(calaZ.getTimeInMillis())< timeZoneY.getOffset(calaY.getTimeInMillis())){
					return -1;
				}else{
					return 0;
				}
			}
		});
		return zoneList;
	}



	/**
	 * The short name follows daylight time only when the zone uses it and is in it now, so
	 * America/New_York gets its daylight abbreviation in summer. An unknown id gives the GMT zone,
	 * as TimeZone.getTimeZone does.
	 */
	public static TimeZoneEntity getTimeZoneEntity(String timeZoneID) {
		TimeZone z = TimeZone.getTimeZone(timeZoneID);
		boolean daylight;
		if(z.useDaylightTime()){
			Calendar unfiltered = Calendar.getInstance(z);
			daylight = z.inDaylightTime(unfiltered.getTime());
		}else{
			daylight= false;
		}
		TimeZoneEntity timeZoneVo = new TimeZoneEntity();
		timeZoneVo.setTimeZoneValue(z.getDisplayName(daylight, TimeZone.SHORT));
		// getDisplayName() with no arguments gives the long standard-time name in the default
		// locale.
		timeZoneVo.setDisplayName(z.getDisplayName());
		timeZoneVo.setTimeZoneID(z.getID());


		return timeZoneVo;
	}


	public void getGatewayTimeZone(ICallback callback){


		// GetTimeZone takes no arguments; the gateway is addressed by its MAC id as text.
		Object[] args = {};
		BBApplication.dataProvider.request(new ServiceHeaderDTO(HandlerIdTimeManagement.GetTimeZone.getValue(),
				ServiceType.TimeManagement, Long.toString(BBApplication.get().getGatewayMacId())),
				args, callback);

	}

}
