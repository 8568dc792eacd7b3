/*
 * Maps the actionInputMap link table, which pairs an actionId with an inputId so one action can
 * list several inputs. actionId is indexed for the per-action lookup in ActionInput.
 */
package com.garvira.beanbag.app.Installation.Model;

import android.provider.BaseColumns;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = ActionInputMap.TABLE_NAME, id = BaseColumns._ID)
public class ActionInputMap extends Model implements Serializable {
    public static final String TABLE_NAME = "actionInputMap";
    public static final String COL_INPUT_ID = "inputId";
    public static final String COL_ACTION_ID = "actionId";

    @Column(name = COL_ACTION_ID,index=true)
    public Integer actionId;

    @Column(name = COL_INPUT_ID)
    public Integer inputId;
}
