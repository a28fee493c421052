/*
 * Stores per-level completion flags in private preferences under the key prefix plus level. For
 * example, prefix "a" with level 3 gives "a3". Levels never marked read as not done.
 */
package app.quiz2;

import android.content.Context;

public final class GameLevelStore {
    private static final String PREFS_NAME = "game_levels";

    public static boolean isLevelDone(Context context, int level, String prefix) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(prefix + level, false);
    }

    public static void markLevelDone(Context context, int level, String prefix) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(prefix + level, true).apply();
    }
}
