/*
 * Keeps one process-wide key-value map and mirrors it to a file named "temp" in the app cache
 * directory using Java serialization. Every public method first stores the passed Context in a
 * static field, because loading and saving both need it for getCacheDir. Reads reload from the
 * file when the in-memory map is empty. Every change rewrites the whole file.
 */
package com.garvira.beanbag.app.Installation.Business;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class ActionContext {
    private HashMap<Object, Object> valueMap;
    private static ActionContext mInstance;
    /**
     * Last Context handed to any public method; it is shared by all callers and used by both
     * storage methods.
     */
    private static Context context;

    private ActionContext() {
        valueMap = new HashMap<>();
    }

    private static ActionContext getInstance() {
        if (mInstance == null) {
            mInstance = new ActionContext();
            // This nested load works because mInstance is already assigned, so getInstance inside
            // the loader returns it instead of recursing; context must be set before this point.
            setValueMapFromStorage();
        }
        return mInstance;
    }

    private static void setContext(Context contextInstance) {
        context = contextInstance;
    }

    public static void putValue(Object key, Object val, Context contextInstance) {
        ActionContext.setContext(contextInstance);
        ActionContext.getInstance().valueMap.put(key, val);
        // The save runs after the in-memory change, so a failed save still leaves the new value in
        // memory.
        ActionContext.putValueMapInStorage();
    }

    /**
     * Writes to "temp.part" and then renames it to "temp", so a write that fails midway leaves the
     * previous file in place. Keys and values must be serializable, or writeObject throws and the
     * part file is deleted.
     */
    private static void putValueMapInStorage() {
        File file = new File(context.getCacheDir(), "temp");
        File tempFile = new File(context.getCacheDir(), "temp.part");
        ObjectOutputStream output = null;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            try {
                output = new ObjectOutputStream(fileOutputStream);
                output.writeObject(ActionContext.getInstance().valueMap);
                output.close();
            } finally {
                fileOutputStream.close();
            }
            if (!tempFile.renameTo(file)) {
                throw new IOException("Could not replace cache file");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            tempFile.delete();
        }
    }

    public static Object getValue(Object key, Context contextInstance) {
        ActionContext.setContext(contextInstance);
        // An empty map counts as not yet loaded, so after clear or removing the last key each
        // lookup reads the file again.
        if (ActionContext.getInstance().valueMap.isEmpty()) {
            setValueMapFromStorage();
        }

        return ActionContext.getInstance().valueMap.get(key);
    }

    private static void setValueMapFromStorage() {
        try {
            File file = new File(context.getCacheDir(), "temp");
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                ObjectInputStream input = new ObjectInputStream(fileInputStream);
                HashMap valueMap = (HashMap) input.readObject();
                // The map read from the file replaces the instance's map; on a missing or
                // unreadable file the exception is printed and the current map is kept.
                ActionContext.getInstance().valueMap = valueMap;
                input.close();
            } finally {
                fileInputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void remove(Object key, Context contextInstance) {
        ActionContext.setContext(contextInstance);
        ActionContext.getInstance().valueMap.remove(key);
        ActionContext.putValueMapInStorage();
    }

    public static boolean contains(Object key, Context contextInstance) {
        ActionContext.setContext(contextInstance);
        if (ActionContext.getInstance().valueMap.isEmpty()) {
            setValueMapFromStorage();
        }

        return ActionContext.getInstance().valueMap.containsKey(key);
    }

    /**
     * Returns the live map, so the caller's edits change memory but are saved only when another
     * writing method runs.
     */
    public static HashMap<Object, Object> getValueMap(Context contextInstance) {
        ActionContext.setContext(contextInstance);
        if (ActionContext.getInstance().valueMap.isEmpty()) {
            setValueMapFromStorage();
        }

        return ActionContext.getInstance().valueMap;
    }

    public static void setValueMap(HashMap<Object, Object> valueMap, Context contextInstance) {
        ActionContext.setContext(contextInstance);
        ActionContext.getInstance().valueMap = valueMap;
        ActionContext.putValueMapInStorage();
    }

    public static void clear(Context contextInstance) {
        ActionContext.setContext(contextInstance);
        ActionContext.getInstance().valueMap.clear();
        ActionContext.putValueMapInStorage();
    }
}
