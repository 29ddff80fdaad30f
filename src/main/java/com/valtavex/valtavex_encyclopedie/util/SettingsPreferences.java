/*
 * Wraps one private SharedPreferences file, and every write is applied asynchronously through
 * apply. The history is a comma-separated string that getHistory parses and addHistory rewrites in
 * full.
 */
package com.valtavex.valtavex_encyclopedie.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The app's stored settings: whether the intro was shown, the last category opened, and the
 * history of played tracks (their ids, most recent first).
 */
public class SettingsPreferences {
    private static final String KEY_INTRO = "intro";
    private static final String KEY_LAST_CATEGORY = "last_category";
    private static final String KEY_HISTORY = "history";

    private SharedPreferences preferences;

    public SettingsPreferences(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean getIntro() {
        return preferences.getBoolean(KEY_INTRO, false);
    }

    public void updateIntro(boolean shown) {
        preferences.edit().putBoolean(KEY_INTRO, shown).apply();
    }

    public void updateLastCategory(int position) {
        preferences.edit().putInt(KEY_LAST_CATEGORY, position).apply();
    }

    public ArrayList<Integer> getHistory() {
        ArrayList<Integer> ids = new ArrayList<>();
        // "7,3," splits to ["7","3"] because trailing empty strings are dropped. A missing key
        // gives "", which splits to [""], is skipped and yields an empty list.
        for (String id : preferences.getString(KEY_HISTORY, "").split(",")) {
            if (!id.equals("")) {
                // Entries are written only by addHistory, so each one is a decimal int.
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    /**
     * Puts the track first in the history; a track played before moves up instead of repeating.
     */
    public void addHistory(int ringtoneId) {
        ArrayList<Integer> ids = getHistory();
        // Integer.valueOf makes this remove(Object), which removes by value; a plain int would
        // remove by index.
        ids.remove(Integer.valueOf(ringtoneId));
        // For example, history 7,3,9 with ringtoneId 3 becomes 3,7,9.
        ids.add(0, ringtoneId);
        StringBuilder history = new StringBuilder();
        for (int id : ids) {
            // Leaves a trailing comma, which the split in getHistory ignores.
            history.append(id).append(",");
        }
        preferences.edit().putString(KEY_HISTORY, history.toString()).apply();
    }
}
