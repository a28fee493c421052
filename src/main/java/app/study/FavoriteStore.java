/*
 * Keeps the user's favorites as one JSON array in a private preferences file, newest first. Each
 * public operation loads the whole list, scans or edits it in memory and, if it changed, writes
 * the whole list back. Those operations are synchronized on the class, so their read-modify-write
 * cycles do not interleave. A favorite is identified by its subject together with its title, and
 * the group argument of the lookup methods is compared against subject. A missing or unparsable
 * stored value reads as an empty list.
 */
package app.study;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class FavoriteStore {

    private static final String PREF_NAME = "study_favorites";
    private static final String KEY_ITEMS = "items";
    public static final Gson gson = new Gson();
    public static final Type listType = new TypeToken<List<FavoriteItem>>() {}.getType();

    /**
     * favorite must not be null. An entry with the same subject and title already present makes
     * this a no-op, keeping the stored entry and its time.
     */
    public static synchronized void addFavorite(Context context, FavoriteItem favorite) {
        if (context == null || TextUtils.isEmpty(favorite.title)) return;
        List<FavoriteItem> list = load(context);
        for (FavoriteItem item : list) {
            if (item == null) continue;
            if (safeEquals(favorite.subject, item.subject)
                    && favorite.title.equals(item.title)) {
                return;
            }
        }
        // A positive createdAt supplied by the caller is kept; otherwise the entry is stamped with
        // the current time.
        if (favorite.createdAt <= 0) {
            favorite.createdAt = System.currentTimeMillis();
        }
        // Inserting at the front keeps the stored order newest first.
        list.add(0, favorite);
        save(context, list);
    }

    public static synchronized void removeFavorite(Context context, String group, String item) {
        if (context == null || TextUtils.isEmpty(item)) return;
        List<FavoriteItem> list = load(context);
        boolean changed = false;
        // Walks backwards so removing at i does not shift entries still to be visited; every match
        // is removed, not just the first.
        for (int i = list.size() - 1; i >= 0; i--) {
            FavoriteItem favorite = list.get(i);
            if (favorite == null) continue;
            if (safeEquals(group, favorite.subject)
                    && item.equals(favorite.title)) {
                list.remove(i);
                changed = true;
            }
        }
        // Skips the write when nothing matched.
        if (changed) {
            save(context, list);
        }
    }

    public static synchronized boolean isFavorite(Context context, String group, String item) {
        if (context == null || TextUtils.isEmpty(item)) return false;
        List<FavoriteItem> list = load(context);
        for (FavoriteItem favorite : list) {
            if (favorite == null) continue;
            if (safeEquals(group, favorite.subject)
                    && item.equals(favorite.title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null group matches only entries whose subject is null. A null context reaches load, which
     * returns an empty list.
     */
    public static synchronized ArrayList<FavoriteItem> getFavoritesByGroup(Context context, String group) {
        ArrayList<FavoriteItem> result = new ArrayList<FavoriteItem>();
        List<FavoriteItem> list = load(context);
        for (FavoriteItem favorite : list) {
            if (favorite == null) continue;
            if (safeEquals(group, favorite.subject)) {
                result.add(favorite);
            }
        }
        return result;
    }

    /**
     * Two nulls count as equal, and null never equals a value.
     */
    public static boolean safeEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static List<FavoriteItem> load(Context context) {
        if (context == null) return new ArrayList<FavoriteItem>();
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String raw = prefs.getString(KEY_ITEMS, "");
        // An empty string here also covers a key that was never written.
        if (TextUtils.isEmpty(raw)) return new ArrayList<FavoriteItem>();
        try {
            List<FavoriteItem> list = gson.fromJson(raw, listType);
            return list == null ? new ArrayList<FavoriteItem>() : list;
        } catch (Exception e) {
            return new ArrayList<FavoriteItem>();
        }
    }

    /**
     * The context must not be null; the callers check it before calling.
     */
    public static void save(Context context, List<FavoriteItem> list) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(KEY_ITEMS, gson.toJson(list)).apply();
    }
}
