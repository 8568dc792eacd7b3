/*
 * Stub (part of the ActiveAndroid replacement): base class of the models. save() inserts a new
 * row or updates the row it was loaded from (writing it again if it was deleted meanwhile);
 * columns are written as bound values (booleans as 1/0, a model-typed field as that model's id). Not Serializable itself: its id is not carried
 * through Java serialization.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class Model {

    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public final void save() {
        TableInfo info = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : info.columns.entrySet()) {
                putValue(values, entry.getKey(), entry.getValue().get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (mId == null) {
            mId = Cache.openDatabase().insert(TableInfo.quote(info.tableName), null, values);
        } else if (Cache.openDatabase().update(TableInfo.quote(info.tableName), values,
                TableInfo.quote(info.idName) + "=?", new String[]{mId.toString()}) == 0) {
            // The row was deleted since it was loaded: write it again under its id.
            values.put(info.idName, mId);
            Cache.openDatabase().insert(TableInfo.quote(info.tableName), null, values);
        }
    }

    private static void putValue(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            values.put(key, ((Number) value).intValue());
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            values.put(key, (byte[]) value);
        } else if (value instanceof Model) {
            values.put(key, ((Model) value).mId);
        } else {
            values.put(key, value.toString());
        }
    }

    /**
     * Fills the annotated fields from the current row by column name (first column of that name,
     * ignoring case); columns the row lacks leave their fields as they are.
     */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = Cache.getTableInfo(getClass());
        Map<String, Integer> indexes = new HashMap<>();
        String[] names = cursor.getColumnNames();
        for (int i = names.length - 1; i >= 0; i--) {
            indexes.put(names[i].toLowerCase(Locale.ROOT), i);
        }
        Integer idIndex = indexes.get(info.idName.toLowerCase(Locale.ROOT));
        if (idIndex != null && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        try {
            for (Map.Entry<String, Field> entry : info.columns.entrySet()) {
                Integer index = indexes.get(entry.getKey().toLowerCase(Locale.ROOT));
                if (index == null) {
                    continue;
                }
                Field field = entry.getValue();
                Class<?> t = field.getType();
                boolean isNull = cursor.isNull(index);
                if (isNull && !t.isPrimitive()) {
                    field.set(this, null);
                } else if (t == int.class || t == Integer.class) {
                    field.set(this, cursor.getInt(index));
                } else if (t == long.class || t == Long.class) {
                    field.set(this, cursor.getLong(index));
                } else if (t == short.class || t == Short.class) {
                    field.set(this, cursor.getShort(index));
                } else if (t == byte.class || t == Byte.class) {
                    field.set(this, (byte) cursor.getInt(index));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(this, cursor.getInt(index) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(this, cursor.getDouble(index));
                } else if (t == float.class || t == Float.class) {
                    field.set(this, cursor.getFloat(index));
                } else if (t == byte[].class) {
                    field.set(this, cursor.getBlob(index));
                } else if (t == String.class) {
                    field.set(this, cursor.getString(index));
                } else if (Model.class.isAssignableFrom(t)) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Model> modelType = (Class<? extends Model>) t;
                    field.set(this, new Select().from(modelType)
                            .where(TableInfo.quote(Cache.getTableInfo(modelType).idName) + "=?", cursor.getLong(index))
                            .executeSingle());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
