/*
 * Stub (part of the ActiveAndroid replacement): start of a SELECT. With no columns it selects
 * "*", so joined rows carry the columns of every table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    private final String[] mColumns;
    private boolean mDistinct = false;

    public Select() {
        mColumns = null;
    }

    public Select(String... columns) {
        mColumns = columns;
    }

    public Select distinct() {
        mDistinct = true;
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    String toSql() {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (mDistinct) {
            sql.append("DISTINCT ");
        }
        if (mColumns != null && mColumns.length > 0) {
            sql.append(String.join(", ", mColumns)).append(' ');
        } else {
            sql.append("* ");
        }
        return sql.toString();
    }
}
