/*
 * Lazily created singleton over one private SharedPreferences file named app_prefs. The typed
 * getters read straight from the file, and each put call writes its single key with apply, which
 * saves in the background. The current category, collection and parent category id are plain
 * fields that are never saved, so they reset to null and 0 whenever the process restarts.
 */
package com.lanrovex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrovex.db.model.CategoryItem;
import com.lanrovex.db.model.CollectionItem;

/**
 * The app's settings in one SharedPreferences file. The current category, collection and parent
 * id live only in this singleton, so the screens share the same objects.
 */
public class AppPreferences {
    private static AppPreferences instance;
    private final SharedPreferences prefs;
    private CategoryItem currentCategory;
    private CollectionItem currentCollection;
    private long parentCategoryId;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the singleton holds no Activity; later calls ignore
            // their context argument.
            instance = new AppPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the same singleton as getInstance.
     */
    public static AppPreferences from(Context context) {
        return getInstance(context);
    }

    public String getString(String key) {
        // A missing key reads as the empty string.
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setFlag(String key) {
        putBoolean(key, true);
    }

    public boolean hasFlag(String key) {
        // A flag that was never set reads as false.
        return prefs.getBoolean(key, false);
    }

    public CategoryItem getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategory(CategoryItem category) {
        currentCategory = category;
    }

    public CollectionItem getCurrentCollection() {
        return currentCollection;
    }

    public void setCurrentCollection(CollectionItem collection) {
        currentCollection = collection;
    }

    public long getParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(long id) {
        parentCategoryId = id;
    }
}
