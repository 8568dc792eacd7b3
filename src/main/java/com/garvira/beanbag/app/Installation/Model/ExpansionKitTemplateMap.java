package com.garvira.beanbag.app.Installation.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * Table for Mapping Expansion Template Kit and devices Device list
 * 
 * Using Active Android Object Relation mapping(ORM)
 * 
 */
@Table(id = "_id", name = ExpansionKitTemplateMap.TABLE_NAME)
public class ExpansionKitTemplateMap extends Model implements Serializable {

	public static final String TABLE_NAME = "ExpansionKitTemplateMap";

	public static final String COL_DEVICE_TYPE = "DeviceType";
	public static final String COL_TEMPLATE_ACTION_MAP_ID = "TemplateActionMapID";

	@Column(name = ExpansionKitTemplateMap.COL_DEVICE_TYPE)
	public int deviceType;
	
	/**
	 * This is a plain int holding a template action map id. No foreign key or cascade is declared
	 * on it.
	 */
	@Column(name = ExpansionKitTemplateMap.COL_TEMPLATE_ACTION_MAP_ID)
	public int templateActionMapID;

	/**
	 * Returns the device type mappings of a template action map.
	 * @param templateActionMapId
	 * @return
	 */
	public static List<ExpansionKitTemplateMap> getExpansionKitDevices( int templateActionMapId )
	{
		String[] cols = new String[]{ExpansionKitTemplateMap.COL_DEVICE_TYPE};		
		// Loads full rows, with the map id bound as an argument. An id with no mappings gives an
		// empty list.
		List<ExpansionKitTemplateMap> deviceList = new Select(  ).from( ExpansionKitTemplateMap.class ).where( ExpansionKitTemplateMap.COL_TEMPLATE_ACTION_MAP_ID + "=?" ,templateActionMapId).execute(  );
		return deviceList;
	}


}
