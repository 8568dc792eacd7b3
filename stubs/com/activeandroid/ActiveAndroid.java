/*
 * Stub: replacement for ActiveAndroid (the library is not served). A small ORM over
 * android.database.sqlite: initialize() reads the manifest <meta-data> AA_DB_NAME, AA_DB_VERSION
 * and AA_MODELS (comma-separated model class names) and opens the database through Cache.
 */
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    /**
     * Opens (and on first use creates) the database. A second call, as made by a new Application
     * instance, closes the previous database and opens the one of the new context.
     */
    public static synchronized void initialize(Context context) {
        Cache.initialize(context);
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
