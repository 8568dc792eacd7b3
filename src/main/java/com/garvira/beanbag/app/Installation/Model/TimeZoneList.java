/*
 * Maps the timeZone table, where each row holds one timeZoneId string.
 */
package com.garvira.beanbag.app.Installation.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table(id = "_id", name = TimeZoneList.TABLE_NAME)
public class TimeZoneList extends Model implements Serializable {


	public static final String TABLE_NAME = "timeZone";

	public static final String COL_TIME_ZONE_ID = "timeZoneId";

	@Column(name = TimeZoneList.COL_TIME_ZONE_ID)
	public String timeZoneId;


	/**
	 * Although this is an instance method, it uses no instance state. It loads every timeZone row
	 * and gives an empty list when the table is empty.
	 */
	public List<TimeZoneList> getTimeZoneList(){
		List<TimeZoneList> listTimeZoneData=new Select().from( TimeZoneList.class ).execute();

		return listTimeZoneData;
	}
}
