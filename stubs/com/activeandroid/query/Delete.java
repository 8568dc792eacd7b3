/*
 * Stub (part of the ActiveAndroid replacement): start of a DELETE; From.execute() runs it.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }
}
