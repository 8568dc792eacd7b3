/*
 * Maps the expansionKitDevices table, one row per device with a name, an association flag and a
 * type id; DeviceMst queries it through these column constants.
 */
package com.garvira.beanbag.app.Installation.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 
 * Table for Store Expansion Kit Device list
 *
 * Using Active Android Object Relation mapping(ORM)
 *
 */
@Table(id = "_id", name = ExpansionKitDevices.TABLE_NAME)
public class ExpansionKitDevices extends Model implements Serializable
{

	public static final String TABLE_NAME = "expansionKitDevices";

	public static final String COL_DEVICE_NAME = "deviceName";
	public static final String COL_IS_ASSOCIATION_REQUIRED = "isAssociationRequired";
	/**
	 * Column that DeviceMst's IN filters and ExpansionKitDevices selects match against.
	 */
	public static final String COL_TYPE_ID = "typeId";

	@Column(name = ExpansionKitDevices.COL_DEVICE_NAME)
	public String deviceName;

	@Column(name = ExpansionKitDevices.COL_IS_ASSOCIATION_REQUIRED)
	public int isAssociationRequired;

	@Column(name=ExpansionKitDevices.COL_TYPE_ID)
	public Integer typeId;
}
