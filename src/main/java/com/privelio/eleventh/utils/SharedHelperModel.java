package com.privelio.eleventh.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's shared preferences for the screens that create it.
 */
public class SharedHelperModel {

    private final SharedPreferences sharedPreferences;

    public SharedHelperModel(Context context) {
        // Every instance opens the same private "eleventh" file, so values are shared app-wide.
        sharedPreferences = context.getSharedPreferences("eleventh", Context.MODE_PRIVATE);
    }
}
