/*
 * Keeps the star balance in private SharedPreferences, and a balance never saved reads as 20.
 * addStars reads the balance, adds the amount and writes it back, so 20 plus 5 stores 25, and a
 * negative amount subtracts.
 */
package app.quiz2;

import android.content.Context;

/**
 * 星星货币存储
 */
public final class StarStore {

    private static final String PREF_NAME = "game_stats";
    private static final String KEY_STARS = "star_count";

    public static int getStarCount(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_STARS, 20);
    }

    public static void addStars(Context context, int amount) {
        int current = getStarCount(context);
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit().putInt(KEY_STARS, current + amount).apply();
    }
}
