/*
 * Stub (part of the ActiveAndroid replacement): an INNER JOIN waiting for its ON condition.
 */
package com.activeandroid.query;

public final class Join {

    private final From mFrom;
    private final String mTable;

    Join(From from, String table) {
        mFrom = from;
        mTable = table;
    }

    public From on(String on) {
        return mFrom.addJoin("INNER JOIN " + mTable + " ON " + on);
    }
}
