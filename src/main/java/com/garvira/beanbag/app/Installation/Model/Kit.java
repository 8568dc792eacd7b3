/*
 * Maps the installationKits table of kits, each with a unique kitId and a description, and returns
 * them as a Cursor.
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

/**
 * <p/>
 * Entity for Kit master.
 *
 */
@Table(id = "_id", name = Kit.TABLE_NAME)
public class Kit extends Model implements Serializable {

    public static final String TABLE_NAME = "installationKits";
    public static final String COL_KIT_ID = "kitId";
    public static final String COL_DESCRIPTION = "desc";

    /**
     * Saving a Kit whose kitId already exists replaces the stored row instead of failing, because
     * the unique constraint uses REPLACE.
     */
    @Column(name = COL_KIT_ID,
            onUniqueConflict = Column.ConflictAction.REPLACE,
            unique = true, notNull = true)
    public int kitId;

    @Column(name = COL_DESCRIPTION)
    public String desc;

    /**
     * Returns the cursor for existing list of Installation kit.
     *
     * @return Cursor
     */
    public static Cursor getAll() {
        Cursor cursor = null;
        From from = new Select().from(Kit.class);
        // Selects all columns, including _id; the caller owns the returned cursor and must close
        // it.
        cursor = Cache.openDatabase().rawQuery(from.toSql(), from.getArguments());
        return cursor;
    }
}
