/*
 * Stub (part of the ActiveAndroid replacement): the body of a SELECT or DELETE. Repeated where()
 * calls are joined with AND; their values are bound as parameters (booleans as 1/0).
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> mType;
    private final Select mSelect;
    private final StringBuilder mJoins = new StringBuilder();
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArguments = new ArrayList<>();
    private String mGroupBy;
    private String mOrderBy;
    private String mLimit;

    From(Class<? extends Model> type, Select select) {
        mType = type;
        mSelect = select;
    }

    From(Class<? extends Model> type, Delete delete) {
        mType = type;
        mSelect = null;
    }

    private static String tableName(Class<? extends Model> type) {
        return "\"" + Cache.getTableName(type) + "\"";
    }

    public Join innerJoin(Class<? extends Model> table) {
        return new Join(this, tableName(table));
    }

    From addJoin(String join) {
        mJoins.append(' ').append(join);
        return this;
    }

    public From where(String clause) {
        if (mWhere.length() > 0) {
            mWhere.append(" AND ");
        }
        mWhere.append('(').append(clause).append(')');
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        for (Object arg : args) {
            mArguments.add(arg);
        }
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = String.valueOf(limit);
        return this;
    }

    public String toSql() {
        StringBuilder sql = new StringBuilder(mSelect != null ? mSelect.toSql() : "DELETE ");
        sql.append("FROM ").append(tableName(mType)).append(mJoins);
        if (mWhere.length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mGroupBy != null) {
            sql.append(" GROUP BY ").append(mGroupBy);
        }
        if (mOrderBy != null) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            sql.append(" LIMIT ").append(mLimit);
        }
        return sql.toString();
    }

    public String[] getArguments() {
        String[] arguments = new String[mArguments.size()];
        for (int i = 0; i < arguments.length; i++) {
            Object arg = mArguments.get(i);
            if (arg instanceof Boolean) {
                arguments[i] = (Boolean) arg ? "1" : "0";
            } else {
                arguments[i] = String.valueOf(arg);
            }
        }
        return arguments;
    }

    /** A SELECT returns its rows as an ArrayList (empty when none); a DELETE runs and returns null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (mSelect == null) {
            Cache.openDatabase().execSQL(toSql(), getArguments());
            return null;
        }
        ArrayList<T> rows = new ArrayList<>();
        Cursor cursor = Cache.openDatabase().rawQuery(toSql(), getArguments());
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a new instance filled from the cursor; ActiveAndroid instead
                // hands back the instance its entity cache already holds for that row's id, so two
                // of its queries can return the same object.
                T row = (T) newInstance(mType);
                row.loadFromCursor(cursor);
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Model newInstance(Class<? extends Model> type) {
        try {
            java.lang.reflect.Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
