/*
 * Maps the actionMst table of actions and builds the ordered action list for a template.
 * getActionsByTemplate joins templateActionMap rows to their actions and copies each joined row
 * into an ActionDetails.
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
import com.garvira.beanbag.app.Installation.Business.ActionDetails;

import java.io.Serializable;
import java.util.ArrayList;

@Table(name = Action.TABLE_NAME,id = BaseColumns._ID)
public class Action extends Model implements Serializable {
    public static final String TABLE_NAME = "actionMst";
    public static final String COL_ACTION_ID = "actionId";
    public static final String COL_ACTION_NAME = "actionName";
    public static final String COL_DESCRIPTION ="description";
    public static final String COL_TIMEOUT = "timeout";
    public static final String COL_ACTION_TYPE = "actionType";
    public static final String COL_IS_ASYNC = "isAsync";

    /**
     * The column is unique with REPLACE on conflict, so saving an action whose actionId already
     * exists replaces that row instead of failing.
     */
    @Column(name = COL_ACTION_ID, unique = true, notNull = true,
            onUniqueConflict = Column.ConflictAction.REPLACE)
    public int actionId;

    @Column(name = COL_ACTION_NAME)
    public String actionName;

    @Column(name =  COL_DESCRIPTION)
    public String description;

    @Column(name = COL_TIMEOUT)
    public int timeout;

    /**
     * Held as a boolean here, but SQLite keeps it in an integer column, so getActionsByTemplate
     * reads it back with getInt as 0 or 1.
     */
    @Column(name = COL_ACTION_TYPE)
    public boolean actionType;

    @Column(name = COL_IS_ASYNC)
    public boolean isAsync;



    /*
    * This method is used to return actions for particular template
    * */
    public static ArrayList<ActionDetails> getActionsByTemplate(int templateId)
    {
        // Columns are qualified by table so the join is unambiguous. SQLite names each result
        // column without its table prefix, which is why the cursor looks them up by bare names
        // such as sequenceId.
        String[] projections=new String[]{"templateActionMap." + BaseColumns._ID,
                                            Action.TABLE_NAME + "." + Action.COL_ACTION_ID,
                                            Action.TABLE_NAME + "." + Action.COL_ACTION_NAME,
                                            Action.TABLE_NAME + "." + Action.COL_DESCRIPTION,
                                            Action.TABLE_NAME + "." + Action.COL_TIMEOUT,
                                            "templateActionMap.sequenceId",
                                            "templateActionMap.templateActionMapId",
                                            Action.TABLE_NAME + "." + Action.COL_ACTION_TYPE};



        // The inner join keeps only map rows whose actionId has a matching action. Rows are
        // limited to the given templateId and returned in ascending sequenceId.
        From from = new Select(projections)
                .from(TemplateActionMap.class)
                .innerJoin(Action.class)
                .on("templateActionMap." + Action.COL_ACTION_ID + "=" + Action.TABLE_NAME + "." + Action.COL_ACTION_ID)
                .where("templateId = ?",templateId)
                .orderBy("sequenceId");
        SQLiteDatabase db = Cache.openDatabase();
        Cursor cursor = db.rawQuery(from.toSql(),from.getArguments());
        ArrayList<ActionDetails> actionMemos =new ArrayList<ActionDetails>();
        // When the template has no matching rows, the loop adds nothing and an empty list is
        // returned.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ActionDetails actionDetails = new ActionDetails();
                actionDetails.actionId =cursor.getInt(cursor.getColumnIndex(Action.COL_ACTION_ID));
                actionDetails.actionName=cursor.getString(cursor.getColumnIndex(Action.COL_ACTION_NAME));
                actionDetails.actionDesc=cursor.getString(cursor.getColumnIndex(Action.COL_DESCRIPTION));
                actionDetails.timeout = cursor.getInt(cursor.getColumnIndex(Action.COL_TIMEOUT));
                actionDetails.sequenceId= cursor.getInt(cursor.getColumnIndex("sequenceId"));
                actionDetails.templateActionMapId = cursor.getInt(cursor.getColumnIndex("templateActionMapId"));
                actionDetails.actionType = cursor.getInt(cursor.getColumnIndex(Action.COL_ACTION_TYPE));
                actionMemos.add(actionDetails);
            }
        }
        cursor.close();
        return actionMemos;
    }


}
