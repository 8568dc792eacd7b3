/*
 * Maps the templateMst table of templates. It lists a kit's templates by joining templates through
 * kitTemplatesMap to installationKits and matching on the kit's kitId. The result is a raw Cursor
 * that the caller must close.
 */
package com.garvira.beanbag.app.Installation.Model;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.io.Serializable;

@Table(id = "_id", name = Template.TABLE_NAME)
public class Template extends Model implements Serializable {

    public static final String TABLE_NAME = "templateMst";
    public static final String COL_TEMPLATE_ID = "templateId";
    public static final String COL_NAME = "name";
    public static final String COL_KIT_ID = "kitId";
    private static final String COL_DESCRIPTION = "desc";

    /**
     * Saving a template whose templateId already exists replaces the old row, because of the
     * REPLACE conflict rule.
     */
    @Column(name = Template.COL_TEMPLATE_ID, unique = true, notNull = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int templateId;

    @Column(name = Template.COL_NAME)
    public String name;

    /**
     * ActiveAndroid stores this reference in the kitId column as the Kit row's _id.
     * getTemplateListCursor does not read it and goes through kitTemplatesMap instead.
     */
    @Column(name = COL_KIT_ID, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Kit kit;

    @Column(name = COL_DESCRIPTION)
    public String desc;

    /**
     * Returns all the template of a kit.
     *
     * @param kitId for which the templates need to be returned
     * @return Cursor object
     */
    public static Cursor getTemplateListCursor(int kitId) {
        // Only template columns are selected, with _id last.
        String[] cols = new String[]{Template.TABLE_NAME + "." + COL_TEMPLATE_ID, Template.TABLE_NAME + "." + COL_NAME, Template.TABLE_NAME + "." + COL_DESCRIPTION, Template.TABLE_NAME + "._id"};
        // Both joins are inner, so templates with no kitTemplatesMap row for this kit are left
        // out, and a template mapped to the same kit twice appears twice. The kitId is passed as a
        // bound argument.
        From from = new Select(cols).from(Template.class).innerJoin(KitTemplatesMap.class).on(Template.TABLE_NAME + "." + COL_TEMPLATE_ID + "=" + KitTemplatesMap.TABLE_NAME + "." + KitTemplatesMap.COL_TEMPLATE_ID).innerJoin(Kit.class).on(Kit.TABLE_NAME + "." + Kit.COL_KIT_ID + "=" + KitTemplatesMap.TABLE_NAME + "." + KitTemplatesMap.COL_KIT_ID).where(Kit.TABLE_NAME + "." + Kit.COL_KIT_ID + "=?", kitId);
        return Cache.openDatabase().rawQuery(from.toSql(), from.getArguments());
    }
}
