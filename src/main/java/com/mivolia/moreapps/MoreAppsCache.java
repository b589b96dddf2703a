package com.mivolia.moreapps;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the more-apps list as JSON in its own SharedPreferences, so the remote list is fetched
 * only until one has been saved.
 */
public class MoreAppsCache {

    private static final String PREFS_NAME = "more_apps";
    private static final String KEY_APPS = "apps";

    public static boolean shouldFetch(Context context) {
        return !prefs(context).contains(KEY_APPS);
    }

    public static void saveApps(Context context, List<MoreApp> apps) {
        prefs(context).edit().putString(KEY_APPS, new Gson().toJson(apps)).apply();
    }

    /** The saved list in its saved order; empty when none is saved. */
    public static List<MoreApp> getSavedApps(Context context) {
        String json = prefs(context).getString(KEY_APPS, null);
        if (json == null) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<MoreApp>>() {
        }.getType());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
