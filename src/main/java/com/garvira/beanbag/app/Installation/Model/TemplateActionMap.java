/*
 * Maps the templateActionMap table, which places an action at a sequence position within a
 * template, with each row keyed by a unique mapId.
 */
package com.garvira.beanbag.app.Installation.Model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 
 * Table to Map the Template id for a action
 * 
 * Using Active Android Object Relation mapping(ORM)
 * 
 */
@Table(id = "_id", name = TemplateActionMap.TABLE_NAME)
public class TemplateActionMap extends Model implements Serializable {

	public static final String TABLE_NAME = "templateActionMap";

	public static final String COL_MAP_ID = "templateActionMapId";
	public static final String COL_TEMPLATE_ID = "templateId";
	public static final String COL_ACTION_ID = "actionId";
	public static final String COL_SEQUENCE_ID = "sequenceId";

	/**
	 * Saving a row whose mapId already exists replaces the old row, per the REPLACE conflict rule.
	 */
	@Column(name = TemplateActionMap.COL_MAP_ID, unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
	public int mapId;

	@Column(name = TemplateActionMap.COL_SEQUENCE_ID)
	public int sequence;

	/**
	 * ActiveAndroid stores this reference as the Action row's _id and declares it with cascading
	 * delete and update, the same as the template column below.
	 */
	@Column(name = TemplateActionMap.COL_ACTION_ID, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
	public Action action;

	@Column(name = TemplateActionMap.COL_TEMPLATE_ID, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
	public Template template;

}
