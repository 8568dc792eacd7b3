/*
 * Stub (part of the ActiveAndroid replacement): holds the open database and the table info of
 * each model class. Tables of the models named in AA_MODELS are created when the database is
 * created, then the scripts assets/migrations/<version>.sql up to AA_DB_VERSION run in order; a
 * model class used later that is not in the list gets its table on first use.
 */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Cache {

    private static final String LOG_TAG = "ActiveAndroid";
    private static final String MIGRATION_PATH = "migrations";

    private static Context sContext;
    private static DatabaseHelper sHelper;
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private Cache() {
    }

    static synchronized void initialize(Context context) {
        // Unlike ActiveAndroid, which ignores a second initialize while it is already initialized,
        // this stub closes the open helper, clears the table cache and opens the database of the
        // new context.
        if (sHelper != null) {
            sHelper.close();
        }
        sTables.clear();
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;

        Bundle metaData = null;
        try {
            ApplicationInfo info = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "No application info", e);
        }
        String name = "Application.db";
        int version = 1;
        List<Class<? extends Model>> models = new ArrayList<>();
        // Only the classes named in AA_MODELS are registered here; ActiveAndroid, when AA_MODELS
        // is absent, scans the application's classes for Model subclasses instead, while this stub
        // then starts with no tables.
        if (metaData != null) {
            name = metaData.getString("AA_DB_NAME", name);
            version = metaData.getInt("AA_DB_VERSION", version);
            String list = metaData.getString("AA_MODELS");
            if (list != null) {
                for (String className : list.split(",")) {
                    if (className.trim().isEmpty()) {
                        continue;
                    }
                    try {
                        models.add(Class.forName(className.trim(), false, sContext.getClassLoader())
                                .asSubclass(Model.class));
                    } catch (ClassNotFoundException e) {
                        Log.e(LOG_TAG, "Model not found: " + className, e);
                    }
                }
            }
        }
        sHelper = new DatabaseHelper(sContext, name, version, models);
    }

    public static synchronized SQLiteDatabase openDatabase() {
        return sHelper.getWritableDatabase();
    }

    /** Table name of a model class; its table is created if this is the class's first use. */
    public static String getTableName(Class<? extends Model> type) {
        return getTableInfo(type).tableName;
    }

    /** Table info of a model class; its table is created if this is the class's first use. */
    static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTables.get(type);
        // ActiveAndroid only reads table info here from the models it registered at start-up; this
        // stub also runs the CREATE statements for a class it has not seen before.
        if (info == null) {
            info = new TableInfo(type);
            sTables.put(type, info);
            for (String sql : info.createSql()) {
                openDatabase().execSQL(sql);
            }
        }
        return info;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        private final List<Class<? extends Model>> mModels;
        private final int mVersion;

        DatabaseHelper(Context context, String name, int version, List<Class<? extends Model>> models) {
            super(context, name, null, version);
            mModels = models;
            mVersion = version;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
            runMigrations(db, 0, mVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createTables(db);
            runMigrations(db, oldVersion, newVersion);
        }

        private void createTables(SQLiteDatabase db) {
            db.beginTransaction();
            try {
                for (Class<? extends Model> model : mModels) {
                    TableInfo info = new TableInfo(model);
                    for (String sql : info.createSql()) {
                        db.execSQL(sql);
                    }
                    sTables.put(model, info);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /** Runs assets/migrations/<n>.sql for oldVersion < n <= newVersion, lowest n first. */
        private void runMigrations(SQLiteDatabase db, int oldVersion, int newVersion) {
            TreeMap<Integer, String> scripts = new TreeMap<>();
            try {
                String[] files = sContext.getAssets().list(MIGRATION_PATH);
                if (files != null) {
                    for (String file : files) {
                        try {
                            int n = Integer.parseInt(file.replace(".sql", ""));
                            if (n > oldVersion && n <= newVersion) {
                                scripts.put(n, file);
                            }
                        } catch (NumberFormatException e) {
                            Log.w(LOG_TAG, "Skipping migration file " + file);
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Cannot list migrations", e);
            }
            db.beginTransaction();
            try {
                for (String file : scripts.values()) {
                    for (String sql : readStatements(MIGRATION_PATH + "/" + file)) {
                        db.execSQL(sql);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /** Statements split on ';' outside quotes; lines starting with "--" are comments. */
        private List<String> readStatements(String path) {
            List<String> statements = new ArrayList<>();
            StringBuilder current = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(sContext.getAssets().open(path), StandardCharsets.UTF_8))) {
                String line;
                boolean inQuote = false;
                while ((line = reader.readLine()) != null) {
                    if (!inQuote && line.trim().startsWith("--")) {
                        continue;
                    }
                    for (char c : line.toCharArray()) {
                        if (c == '\'') {
                            inQuote = !inQuote;
                        }
                        if (c == ';' && !inQuote) {
                            if (current.toString().trim().length() > 0) {
                                statements.add(current.toString().trim());
                            }
                            current.setLength(0);
                        } else {
                            current.append(c);
                        }
                    }
                    current.append('\n');
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Cannot read " + path, e);
            }
            if (current.toString().trim().length() > 0) {
                statements.add(current.toString().trim());
            }
            return statements;
        }
    }
}
