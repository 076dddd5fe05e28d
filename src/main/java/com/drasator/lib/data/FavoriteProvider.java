/*
 * Stores and reads the folder paths saved as favourites. getFavoriteList parses the stored string,
 * and addFavorite reads that list, appends to it and writes the whole string back.
 */
package com.drasator.lib.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Favourite folders, kept in SharedPreferences as one newline-separated string, oldest first.
 */
public class FavoriteProvider {

    private static final String PREFS = "FAVORITE_PREFERENCES";
    private static final String KEY = "FAVORITE_FOLDERS";

    public static ArrayList<String> getFavoriteList(Context context) {
        ArrayList<String> list = new ArrayList<String>();
        // Nothing stored yields an empty string, whose split gives one empty entry that the check
        // below drops, so the result is an empty list.
        String stored = prefs(context).getString(KEY, "");
        for (String entry : stored.split("\n")) {
            if (!entry.isEmpty())
                list.add(entry);
        }
        return list;
    }

    /** A folder already in the list is not added again. */
    public static void addFavorite(Context context, String path) {
        ArrayList<String> list = getFavoriteList(context);
        if (list.contains(path))
            return;
        list.add(path);
        // commit blocks until the preferences are written and returns whether that worked, and
        // that result is not used here.
        prefs(context).edit().putString(KEY, TextUtils.join("\n", list)).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
