/*
 * Maps the actionInput table and resolves an action's input values for one template action
 * mapping. getActionInputValues joins each input to its per-action map and its stored values, and
 * turns each row into an ActionInputDetails. For non-secured gateways it then rewrites device-id
 * parameters through updateValueForNonSecuredGateway.
 */
package com.garvira.beanbag.app.Installation.Model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.garvira.beanbag.app.Installation.Business.ActionInputDetails;
import com.garvira.beanbag.app.Installation.Business.ActionInputTypes;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = ActionInput.TABLE_NAME, id = BaseColumns._ID)
public class ActionInput extends Model implements Serializable {
    public static final String TABLE_NAME = "actionInput";
    public static final String COL_INPUT_ID = "inputId";
    public static final String COL_INPUT_TYPE = "inputType";
    public static final String COL_PARAMETER = "parameter";
    public static final String COL_ACTION_ID = "actionId";

    /**
     * The column is unique and indexed, so saving an existing inputId replaces its row.
     */
    @Column(name = COL_INPUT_ID,unique=true,notNull = true,onUniqueConflict = Column.ConflictAction.REPLACE,index=true)
    public int inputId;

    @Column(name = COL_INPUT_TYPE)
    public int inputType;

    @Column(name = COL_PARAMETER)
    public String parameter;

    /**
     * Reference to the owning Action; the cascade rules update or remove this input along with
     * that action.
     */
    @Column(name = COL_ACTION_ID, onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    public Action action;

    /**
     * Returns input and its value for particular action
     */
    public static ArrayList<ActionInputDetails> getActionInputValues(int actionId, int templateActionMapId,boolean isSecured)
    {
        ArrayList<ActionInputDetails> lst=new ArrayList<ActionInputDetails>();
        String[] projection = new String[] {ActionInputValues.TABLE_NAME + "." + ActionInputValues.COL_MAP_ID,
                ActionInputValues.TABLE_NAME + "." + BaseColumns._ID,
                ActionInput.TABLE_NAME + "." + ActionInput.COL_INPUT_TYPE,
                ActionInputValues.TABLE_NAME + "." + ActionInputValues.COL_VALUE,
                ActionInput.TABLE_NAME+"."+ActionInput.COL_PARAMETER
        };

        // actionInputMap ties inputs to actions, and actionInputValues holds each input's value
        // per templateActionMapId. The where clauses pick the given action's inputs and the given
        // mapping's values, ordered by inputId.
        From from = new Select(projection)
                .from(ActionInput.class)
                .innerJoin(ActionInputMap.class)
                    .on(ActionInput.TABLE_NAME + "." + ActionInput.COL_INPUT_ID + "=" + ActionInputMap.TABLE_NAME + "." + ActionInput.COL_INPUT_ID)
                .innerJoin(ActionInputValues.class)
                    .on(ActionInputMap.TABLE_NAME + "." + ActionInput.COL_INPUT_ID + "=" + ActionInputValues.TABLE_NAME + "." + ActionInput.COL_INPUT_ID)
                .where(ActionInputMap.TABLE_NAME + "." + ActionInputMap.COL_ACTION_ID + " = ?", actionId)
                .where(ActionInputValues.COL_MAP_ID + " = ?", templateActionMapId)
                .orderBy(ActionInput.TABLE_NAME + "." + ActionInput.COL_INPUT_ID);

        SQLiteDatabase db = Cache.openDatabase();
        Cursor cursor = db.rawQuery(from.toSql(),from.getArguments());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ActionInputDetails obj = new ActionInputDetails();
                obj.templateActionMapId = cursor.getInt(cursor.getColumnIndex(ActionInputValues.COL_MAP_ID));
                // The stored integer is used as an ordinal of ActionInputTypes, so it must lie
                // within the enum's range, and reordering that enum changes how stored rows are
                // read.
                obj.inputType = ActionInputTypes.values()[cursor.getInt(cursor.getColumnIndex(ActionInput.COL_INPUT_TYPE))];
                obj.inputValue =cursor.getString(cursor.getColumnIndex(ActionInputValues.COL_VALUE));
                obj.parameterName=cursor.getString(cursor.getColumnIndex(ActionInput.COL_PARAMETER));

                // Only non-secured gateways have device ids rewritten; secured ones receive the
                // stored value unchanged.
                if(!isSecured)
                    updateValueForNonSecuredGateway(obj);

                lst.add(obj);
            }
        }
        cursor.close();
        return lst;
    }

    /**
     * Acts only on the three physicalDeviceUId parameter names. The value must be an integer
     * string, and parameterName must be non-null, because switching on a null String throws. The
     * mapped id replaces the value only when it is positive; for example, "12" mapping to 40
     * becomes "40", while a result of 0 leaves "12".
     */
    private static void updateValueForNonSecuredGateway(ActionInputDetails obj) {
        switch(obj.parameterName)
        {
            case "physicalDeviceUId":
            case "physicalDeviceUId_1":
            case "physicalDeviceUId_2":
                int nonSecureDeviceId=DeviceMst.getEquivalentNonSecuredDeviceUId(Integer.parseInt(obj.inputValue));
                if(nonSecureDeviceId>0)
                    obj.inputValue=Integer.toString(nonSecureDeviceId);
                break;
        }
    }
}
