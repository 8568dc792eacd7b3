/*
 * Stub (part of the ActiveAndroid replacement): a model class's table name, id column and the
 * fields annotated with @Column, read once by reflection.
 */
package com.activeandroid;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

final class TableInfo {

    final Class<? extends Model> type;
    final String tableName;
    final String idName;
    /** Column name to field, in declaration order (superclass fields first). */
    final Map<String, Field> columns = new LinkedHashMap<>();

    TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        // A class without @Table uses its simple class name and "Id".
        tableName = table != null ? table.name() : type.getSimpleName();
        idName = table != null ? table.id() : Table.DEFAULT_ID_NAME;
        addColumns(type);
    }

    private void addColumns(Class<?> c) {
        if (c == null || c == Model.class) {
            return;
        }
        addColumns(c.getSuperclass());
        for (Field field : c.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            columns.put(column.name().isEmpty() ? field.getName() : column.name(), field);
        }
    }

    static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }

    /**
     * Types are chosen from the field's Java class alone, so a field of any other class, such as a
     * date, falls through to TEXT; ActiveAndroid first asks the type serializer registered for
     * that class for its serialized type.
     */
    static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || Model.class.isAssignableFrom(t)) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    String[] createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName))
                .append(" (").append(quote(idName)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        StringBuilder indexes = new StringBuilder();
        for (Map.Entry<String, Field> entry : columns.entrySet()) {
            Column column = entry.getValue().getAnnotation(Column.class);
            sql.append(", ").append(quote(entry.getKey())).append(' ').append(sqlType(entry.getValue().getType()));
            if (column.notNull()) {
                sql.append(" NOT NULL");
            }
            if (column.unique()) {
                sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (column.index()) {
                indexes.append(';').append("CREATE INDEX IF NOT EXISTS ")
                        .append(quote("index_" + tableName + "_" + entry.getKey())).append(" ON ")
                        .append(quote(tableName)).append(" (").append(quote(entry.getKey())).append(')');
            }
        }
        sql.append(')').append(indexes);
        return sql.toString().split(";");
    }
}
