/*
 * Maps actionInputValues, which holds one stored value for an input under a template action
 * mapping. Both references cascade on update and delete, and templateActionMapId is indexed
 * because ActionInput filters on it.
 */
package com.garvira.beanbag.app.Installation.Model;

import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = ActionInputValues.TABLE_NAME, id = BaseColumns._ID)
public class ActionInputValues extends Model implements Serializable {
    public static final String TABLE_NAME = "actionInputValues";
    public static final String COL_INPUT_ID = "inputId";
    public static final String COL_MAP_ID = "templateActionMapId";
    public static final String COL_VALUE = "value";

    @Column(name = COL_INPUT_ID, onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    public ActionInput inputId;

    /**
     * Kept as text; ActionInput parses numeric device ids out of it.
     */
    @Column(name = COL_VALUE)
    public String value;


    @Column(name = COL_MAP_ID,index=true,onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    public TemplateActionMap mapId;
}
