/*
 * Keeps a JSON list of WordRecord entries in SharedPreferences and reconciles it with the
 * non-empty recording files under the app's "follow_read" directory. saveRecording updates an
 * entry by word or adds it to the front of the list. loadRecordings drops entries that have no
 * matching file and builds default entries from createItemForKey for files that have no entry. It
 * writes the list back only when something changed, then returns it sorted, and filterRecordings
 * narrows that result by subject. The public entry points are synchronized on the class, so their
 * read-modify-write of the stored list does not interleave.
 */
package app.study;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.listeners.RecordComparator;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.quiz2.RecordingFilter;

public final class RecordingStore {
    
    private static final String PREFS_NAME = "study_recordings";
    private static final String KEY_ITEMS = "items";
    public static final Gson gson = new Gson();
    /**
     * Gson needs the full generic type to turn the stored JSON array back into WordRecord objects
     * rather than plain maps.
     */
    public static final Type listType = new TypeToken<List<WordRecord>>() {}.getType();
    
    public static synchronized void saveRecording(Context context, WordRecord item) {
        if (context == null || TextUtils.isEmpty(item.word)) {
            return;
        }

        // A zero or negative createdAt counts as unset and gets the current time.
        if (item.createdAt <= 0L) {
            item.createdAt = System.currentTimeMillis();
        }

        List<WordRecord> items = readItems(context);
        // An existing entry with the same word is replaced at its current position, so its place
        // in the list is kept; only the first match is replaced.
        for (int index = 0; index < items.size(); index++) {
            WordRecord current = items.get(index);
            if (current != null && item.word.equals(current.word)) {
                items.set(index, item);
                writeItems(context, items);
                return;
            }
        }

        // New words go to the front of the stored list.
        items.add(0, item);
        writeItems(context, items);
    }

    public static synchronized ArrayList<WordRecord> loadRecordings(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        Context appContext = context.getApplicationContext();
        HashSet<String> knownTokens = new HashSet<>();
        File dir = new File(appContext.getFilesDir(), "follow_read");
        // The directory is created when missing, so later listings see an empty folder instead of
        // a missing path.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File[] files = dir.listFiles(new RecordingFilter(1));
        if (files != null) {
            for (File file : files) {
                // Empty files are ignored. Each token is the name minus its first four and last
                // four characters, so a 16-character name yields characters 4 to 11.
                if (file.length() > 0L) {
                    String fileName = file.getName();
                    knownTokens.add(fileName.substring(4, fileName.length() - 4));
                }
            }
        }

        List<WordRecord> items = readItems(context);
        HashMap<String, WordRecord> deduplicated = new HashMap<>();
        for (WordRecord item : items) {
            // Only entries whose word matches a recorded token survive. Duplicates collapse in the
            // map, and the last one in stored order wins.
            if (item != null && !TextUtils.isEmpty(item.word) && knownTokens.contains(item.word)) {
                deduplicated.put(item.word, item);
            }
        }

        // Any dropped or merged entry forces a rewrite; for example, 5 stored entries reduced to 4
        // set changed.
        boolean changed = deduplicated.size() != items.size();
        for (String token : knownTokens) {
            if (!deduplicated.containsKey(token)) {
                // A file with no stored entry gets a default record built from its token.
                deduplicated.put(token, createItemForKey(token));
                changed = true;
            }
        }

        // HashMap order is unspecified, so the rewritten list has arbitrary order; the returned
        // order comes from the sort below.
        ArrayList<WordRecord> recordings = new ArrayList<>(deduplicated.values());
        if (changed) {
            writeItems(context, recordings);
        }

        Collections.sort(recordings, new RecordComparator(14));
        return recordings;
    }

    public static synchronized ArrayList<WordRecord> filterRecordings(Context context, String subject) {
        ArrayList<WordRecord> source = loadRecordings(context);
        // "ALL" skips filtering, and a null subject matches only items whose subject is also null.
        if ("ALL".equals(subject)) {
            return source;
        }

        ArrayList<WordRecord> filtered = new ArrayList<>();
        for (WordRecord item : source) {
            if (item == null) {
                continue;
            }
            String itemSubject = item.subject;
            if (subject == null ? itemSubject == null : subject.equals(itemSubject)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Prefixes are tested in order, and the first match picks the record's fields; a null key is
     * treated as empty and ends in the last, catch-all case.
     */
    public static WordRecord createItemForKey(String key) {
        if (key == null) {
            key = "";
        }

        if (key.startsWith("word_")) {
            // For example, "word_ice_cream" gives the display text "ice cream".
            String displayText = toDisplayText(key.substring(5));
            return new WordRecord(key, "单词认知卡", displayText, "word", displayText);
        }
        if (key.startsWith("letter_")) {
            String letter = key.substring(7);
            return new WordRecord(key, "自然拼读", "字母 " + letter, "letter", letter);
        }
        if (key.startsWith("phrase_")) {
            String displayText = toDisplayText(key.substring(7));
            return new WordRecord(key, "常用句型", displayText, "phrase", displayText);
        }
        if (key.startsWith("dialogue_")) {
            // Only the last underscore-separated segment is shown, so "dialogue_2_good_morning"
            // shows "morning".
            String[] parts = key.split("_");
            String displayText = toDisplayText(parts.length > 0 ? parts[parts.length - 1] : "");
            return new WordRecord(key, "常见对话", TextUtils.isEmpty(displayText) ? "常见对话" : displayText, "dialogue", null);
        }
        if (key.startsWith("unit")) {
            String unitNumber = null;
            // Digits directly after "unit" form the number: "unit12_a" gives "12", and "unitA"
            // falls back to "0".
            int unitStart = key.indexOf("unit");
            if (unitStart >= 0) {
                StringBuilder builder = new StringBuilder();
                int index = unitStart + 4;
                while (index < key.length()) {
                    char ch = key.charAt(index);
                    if (!Character.isDigit(ch)) {
                        break;
                    }
                    builder.append(ch);
                    index++;
                }
                if (builder.length() != 0) {
                    unitNumber = builder.toString();
                }
            }
            return new WordRecord(key, "自然拼读", "自然拼读 · 跟读", "daka", unitNumber != null ? unitNumber : "0");
        }
        // Any other key is shown as it stands.
        return new WordRecord(key, "自然拼读", key, "unknown", null);
    }

    public static String toDisplayText(String key) {
        if (key == null) {
            return "";
        }
        // Underscores become spaces before trimming, so "_hello_world_" becomes "hello world".
        return key.replace('_', ' ').trim();
    }

    public static List<WordRecord> readItems(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }

        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_ITEMS, "");
        // A missing or empty value, JSON that fails to parse, or a JSON null all give an empty,
        // writable list. A corrupt value is therefore replaced by the next write.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }

        try {
            List<WordRecord> items = gson.fromJson(json, listType);
            return items == null ? new ArrayList<>() : items;
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    /**
     * No null check is made here; every caller in this class checks the context first.
     */
    public static void writeItems(Context context, List<WordRecord> items) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a readItems call right after this sees the new list.
        prefs.edit().putString(KEY_ITEMS, gson.toJson(items)).apply();
    }
}
