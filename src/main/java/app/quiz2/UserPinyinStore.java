/*
 * Persists a word map as a string set in private preferences. Each entry is the key, one space,
 * then its value. Loading splits at the first space, so keys cannot contain spaces while values
 * can. saveUserPinyin replaces the whole stored set.
 */
package app.quiz2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class UserPinyinStore {
    private static final String PREFS_NAME = "user_word_pinyin";
    private static final String KEY_ENTRIES = "entries";

    public static HashMap<String, String> loadUserPinyin(Context context) {
        Set<String> saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getStringSet(KEY_ENTRIES, new HashSet<>());
        HashMap<String, String> map = new HashMap<>();
        for (String item : saved) {
            // sep > 0 skips entries with no space or a leading one. For example, "好 hao3" loads as
            // key "好" with value "hao3".
            int sep = item.indexOf(' ');
            if (sep > 0) {
                String w = item.substring(0, sep);
                String ab = item.substring(sep + 1).trim();
                // Entries whose value is blank after trimming are dropped. A repeated key keeps
                // whichever entry the set yields last.
                if (!w.isEmpty() && !ab.isEmpty()) {
                    map.put(w, ab);
                }
            }
        }
        return map;
    }

    public static void saveUserPinyin(AppCompatActivity activity, HashMap<String, String> map) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        HashSet<String> set = new HashSet<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            set.add(entry.getKey() + " " + entry.getValue());
        }
        prefs.edit().putStringSet(KEY_ENTRIES, set).apply();
    }
}
