/*
 * Keeps wrong-answer records as one JSON list in a private preferences file, newest first, each
 * identified by a key built from subject, group and item. addMistake merges a repeat into the
 * existing record by raising its count and reopening it; otherwise it puts the new record at the
 * front. The resolve calls only set a flag, so nothing is ever removed here. Readers load the
 * whole list and filter it by subject, an optional group and resolved state. markResolved, load
 * and save hold no lock of their own and rely on the caller holding the class lock, as the
 * synchronized methods and PoetryRecords do.
 */
package app.study;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class MistakeStore {

    private static final String PREF_NAME  = "study_mistakes";
    private static final String KEY_RECORDS = "records";
    public static final Gson  gson = new Gson();
    public static final Type listType = new TypeToken<List<MistakeRecord>>() {}.getType();

    public static synchronized void addMistake(Context context, MistakeRecord record) {
        // record must not be null; a record without a key, such as one from the no-arg
        // constructor, is dropped.
        if (context == null || TextUtils.isEmpty(record.key)) return;
        List<MistakeRecord> list = load(context);
        MistakeRecord existing = null;
        for (MistakeRecord item : list) {
            if (item != null && record.key.equals(item.key)) {
                existing = item;
                break;
            }
        }

        if (existing != null) {
            // A repeat counts one more miss and reopens a resolved record. Only non-empty new
            // fields overwrite stored ones, so a sparse report keeps the earlier details.
            existing.wrongCount++;
            existing.resolved = false;
            if (!TextUtils.isEmpty(record.question))   existing.question   = record.question;
            if (!TextUtils.isEmpty(record.answer))     existing.answer     = record.answer;
            if (record.choices != null && !record.choices.isEmpty()) existing.choices = record.choices;
            if (!TextUtils.isEmpty(record.note))       existing.note       = record.note;
            if (!TextUtils.isEmpty(record.source))     existing.source     = record.source;
            if (!TextUtils.isEmpty(record.extra))      existing.extra      = record.extra;
            if (!TextUtils.isEmpty(record.hint))       existing.hint       = record.hint;
        } else {
            // A new record counts at least one miss, and a larger preset count is kept.
            if (record.wrongCount < 1) record.wrongCount = 1;
            list.add(0, record);
        }
        save(context, list);
    }

    public static synchronized void resolveMistake(Context context, String subject, String group, String item) {
        // Matching by the exact key resolves only the record for this subject, group and item.
        markResolved(context, buildKey(subject, group, item), null, null);
    }

    public static synchronized ArrayList<MistakeRecord> getMistakes(Context context, String subject, String group) {
        List<MistakeRecord> list = load(context);
        return filterMistakes(list, subject, group, false);
    }

    public static synchronized ArrayList<MistakeRecord> getMistakesBySubject(Context context, String subject) {
        List<MistakeRecord> list = load(context);
        // A null group takes every group of the subject; resolved records are left out.
        return filterMistakes(list, subject, null, false);
    }

    public static synchronized HashSet<String> getDistinctItems(Context context, String group) {
        HashSet<String> result = new HashSet<String>();
        // Collects the distinct items among unresolved YUWEN records in this group, or in all
        // groups when group is null.
        ArrayList<MistakeRecord> records = getMistakes(context, "YUWEN", group);
        for (MistakeRecord r : records) {
            if (r.item != null) result.add(r.item);
        }
        return result;
    }

    public static ArrayList<MistakeRecord> filterMistakes(List<MistakeRecord> list, String subject, String group, boolean includeResolved) {
        ArrayList<MistakeRecord> result = new ArrayList<MistakeRecord>();
        for (MistakeRecord r : list) {
            if (r == null || !safeEquals(subject, r.subject)) continue;
            // A null group skips group filtering, while a null subject matches only records whose
            // subject is null.
            if (group != null && !safeEquals(group, r.group))   continue;
            if (includeResolved || !r.resolved)                  result.add(r);
        }
        return result;
    }

    public static String buildKey(String subject, String group, String item) {
        // Subject POETRY, group T and item 3 give POETRY:T:3; a null group or item becomes empty.
        return subject + ":" + (group == null ? "" : group) + ":" + (item == null ? "" : item);
    }

    public static boolean safeEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Marks unresolved records as resolved, by key if given, otherwise by subject and item. */
    public static void markResolved(Context context, String key, String subject, String item) {
        if (context == null) return;
        List<MistakeRecord> list = load(context);
        boolean changed = false;
        for (MistakeRecord r : list) {
            if (r == null || r.resolved) continue;
            // The subject-and-item match ignores group, so the records for that item in every
            // group are resolved together.
            boolean match = (key != null) ? key.equals(r.key) : safeEquals(subject, r.subject) && safeEquals(item, r.item);
            if (match) { r.resolved = true; changed = true; }
        }
        // Writes only when at least one record changed.
        if (changed) save(context, list);
    }

    public static List<MistakeRecord> load(Context context) {
        if (context == null) return new ArrayList<MistakeRecord>();
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String raw = prefs.getString(KEY_RECORDS, "");
        // A missing value or JSON that does not parse reads as an empty list, and the next save
        // overwrites the unparsable data.
        if (TextUtils.isEmpty(raw)) return new ArrayList<MistakeRecord>();
        try {
            List<MistakeRecord> list = gson.fromJson(raw, listType);
            return list == null ? new ArrayList<MistakeRecord>() : list;
        } catch (Exception e) {
            return new ArrayList<MistakeRecord>();
        }
    }

    public static void save(Context context, List<MistakeRecord> list) {
        // The context must not be null here; apply persists the list in the background.
        context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString(KEY_RECORDS, gson.toJson(list)).apply();
    }
}
