/*
 * Maps the expansionPackTemplate table, where each row places an action at a sequence position
 * under a template action map id. getActionsForExpansionPack joins these rows with actionMst to
 * build ActionDetails objects in sequence order. getMaxSequence scans the same rows for the
 * highest sequence number.
 */
package com.garvira.beanbag.app.Installation.Model;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.garvira.beanbag.app.Installation.Business.ActionDetails;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(id = "_id", name = ExpansionPackTemplate.TABLE_NAME)
public class ExpansionPackTemplate extends Model implements Serializable {

    /**
     * Ordering key: getActionsForExpansionPack sorts on it in ascending order, and getMaxSequence
     * reads the largest value.
     */
    @Column(name = ExpansionPackTemplate.COL_SEQUENCE_ID)
    public int sequence;

    /**
     * Holds the actionMst.actionId value that the join in getActionsForExpansionPack matches
     * against.
     */
    @Column(name = ExpansionPackTemplate.COL_ACTION_ID, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Integer action;

    @Column(name = ExpansionPackTemplate.COL_MAP_ID, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Integer templateActionMapId;

    public static final String TABLE_NAME = "expansionPackTemplate";
    public static final String COL_SEQUENCE_ID = "sequenceId";
    public static final String COL_ACTION_ID = "actionId";
    public static final String COL_MAP_ID = "templateActionMapId";


    public static ArrayList<ActionDetails> getActionsForExpansionPack() {

        ArrayList<ActionDetails> actionsList = new ArrayList<ActionDetails>();

        // _id comes from this table and the action fields come from actionMst. All of them are
        // read back below by bare column name.
        String[] cols = new String[]{ExpansionPackTemplate.TABLE_NAME + "._id", "actionMst.actionId", "actionMst.actionName", "actionMst.description", "actionMst.timeout", ExpansionPackTemplate.TABLE_NAME + "." + ExpansionPackTemplate.COL_SEQUENCE_ID, ExpansionPackTemplate.TABLE_NAME + "." + ExpansionPackTemplate.COL_MAP_ID, "actionMst.actionType"};
        // The inner join drops template rows whose actionId has no match in actionMst, and orderBy
        // keeps the result in ascending sequenceId order.
        From from = new Select(cols).from(ExpansionPackTemplate.class).innerJoin(Action.class).on(ExpansionPackTemplate.TABLE_NAME + "." + ExpansionPackTemplate.COL_ACTION_ID + "=" + "actionMst.actionId").orderBy(ExpansionPackTemplate.COL_SEQUENCE_ID);

        Cursor c = Cache.openDatabase().rawQuery(from.toSql(), from.getArguments());
        if (c != null) {
            while (c.moveToNext()) {
                ActionDetails action = new ActionDetails();
                action.actionId = c.getInt(c.getColumnIndex("actionId"));
                action.actionName = c.getString(c.getColumnIndex("actionName"));
                action.actionDesc = c.getString(c.getColumnIndex("description"));
                action.timeout = c.getInt(c.getColumnIndex("timeout"));
                action.sequenceId = c.getInt(c.getColumnIndex(ExpansionPackTemplate.COL_SEQUENCE_ID));
                action.templateActionMapId = c.getInt(c.getColumnIndex(ExpansionPackTemplate.COL_MAP_ID));
                action.actionType = c.getInt(c.getColumnIndex("actionType"));
                // Each joined row adds one entry, so an empty table or no matches gives an empty
                // list rather than null.
                actionsList.add(action);
            }
        }
        c.close();
        return actionsList;
    }

    /**
     * This loads every row and returns the highest sequence value, or 0 when there are no rows.
     */
    public static int getMaxSequence() {
        From select = new Select().from(ExpansionPackTemplate.class);
        List<ExpansionPackTemplate> expansionPackTemplates = select.execute();
        int maxSequence = 0;
        for (ExpansionPackTemplate template : expansionPackTemplates) {
            // Because the search starts from 0, negative sequences never raise the result. For
            // sequences 3, 1 and 7, the loop ends at 7.
            if (template.sequence > maxSequence) {
                maxSequence = template.sequence;
            }
        }
        return maxSequence;
    }

}
