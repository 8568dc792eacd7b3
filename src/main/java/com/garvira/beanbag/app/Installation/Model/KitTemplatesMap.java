/*
 * Model linking kits to templates, one row per kitId and templateId pair;
 * Template.getTemplateListCursor joins through it using TABLE_NAME and these column names.
 */
package com.garvira.beanbag.app.Installation.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;

/**
 * 
 * Table to Map the Template for a kitId
 * 
 * Using Active Android Object Relation mapping(ORM)
 * 
 */
public class KitTemplatesMap extends Model implements Serializable {

	public static final String TABLE_NAME = "kitTemplatesMap";

	private static final String COL_MAP_ID = "mapId";
	public static final String COL_KIT_ID = "kitId";
	public static final String COL_TEMPLATE_ID = "templateId";

	/**
	 * Saving a row whose mapId already exists replaces the old row instead of failing.
	 */
	@Column(name = KitTemplatesMap.COL_MAP_ID, unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public int mapId;

	@Column(name = KitTemplatesMap.COL_KIT_ID)
	public Integer kitId;

	@Column(name = KitTemplatesMap.COL_TEMPLATE_ID)
	public Integer templateId;
}
