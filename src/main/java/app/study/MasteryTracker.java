/*
 * Tracks practice results per category, item, group and calendar day in one JSON list in a private
 * preferences file. recordAttempt finds or creates the record for today's key, stores the latest
 * score, sets the mastered flag on a perfect score and keeps the best ratio seen, then writes the
 * whole list back. getMasteryLevels reads every day's record for a category and item, picks the
 * best ratio per group and turns it into a level from 0 to 3. getMasteryLevel and countByStatus
 * are views over the same list. recordAttempt and the query methods are synchronized on the class,
 * so one load-modify-save cycle finishes before another starts.
 */
package app.study;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MasteryTracker {

    private static final String PREF_NAME = "study_mastery";
    private static final String KEY_RECORDS = "records";
    public static final Gson gson = new Gson();
    public static final Type listType = new TypeToken<List<MasteryRecord>>() {}.getType();

    /**
     * Level 0 means no attempts, 1 attempted but below 80 percent or unscored, 2 a best score of
     * at least 80 percent, and 3 a perfect best score.
     */
    public static final class MasteryLevel {
        public final int level;

        public MasteryLevel(int level) {
            this.level = level;
        }
    }

    public static synchronized void recordAttempt(Context context, String category, String item, String group,
                                                  int total, int correct) {
        if (context == null || TextUtils.isEmpty(category) || TextUtils.isEmpty(item)) return;

        // The date is the device's local day. Practising the same item twice in one day updates
        // one record, and a new day starts a new record.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String key  = buildKey(category, item, group, date);
        List<MasteryRecord> list = loadRecords(context);
        MasteryRecord record = findRecord(key, list);
        if (record == null) {
            record = new MasteryRecord();
            record.key      = key;
            record.date     = date;
            record.category = category;
            record.item     = item;
            record.group    = group == null ? "" : group;
            list.add(record);
        } else {
            // Fills fields that are missing from older stored records and leaves values already
            // present alone.
            if (TextUtils.isEmpty(record.date)) record.date = date;
            if (TextUtils.isEmpty(record.category)) record.category = category;
            if (TextUtils.isEmpty(record.item)) record.item = item;
            if (TextUtils.isEmpty(record.group)) record.group = group == null ? "" : group;
        }

        int safeTotal   = Math.max(0, total);
        // With a total, correct is clamped to 0..total; with total 0 it is only floored at 0.
        int safeCorrect = safeTotal > 0 ? Math.max(0, Math.min(correct, safeTotal)) : Math.max(0, correct);
        record.attempts += 1;
        record.total     = safeTotal;
        record.correct   = safeCorrect;
        // mastered is never cleared here, so one perfect run keeps the record mastered even if
        // later scores drop.
        if (safeTotal > 0 && safeCorrect >= safeTotal) {
            record.mastered = true;
        }

        if (safeTotal > 0) {
            // Keep the best ratio; on a tie the larger total wins
            boolean shouldReplaceBest = record.bestTotal <= 0;
            if (!shouldReplaceBest) {
                // Cross-multiplying compares ratios without dividing. Against a best of 7/10, a
                // score of 4/5 gives 40 > 35 and replaces it. Against a best of 4/5, a score of
                // 8/10 ties at 40 and wins on its larger total.
                int currentScore = safeCorrect * record.bestTotal;
                int bestScore    = record.bestCorrect * safeTotal;
                shouldReplaceBest = currentScore > bestScore
                        || (currentScore == bestScore && safeTotal > record.bestTotal);
            }
            if (shouldReplaceBest) {
                record.bestTotal   = safeTotal;
                record.bestCorrect = safeCorrect;
            }
        }

        // findLatest compares this timestamp; apply writes the list in the background.
        record.updatedAt = System.currentTimeMillis();
        context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_RECORDS, gson.toJson(list))
                .apply();
    }

    public static synchronized HashMap<String, MasteryLevel> getMasteryLevels(Context context, String category, String item) {
        HashMap<String, MasteryLevel> byGroup = new HashMap<String, MasteryLevel>();
        if (context == null || TextUtils.isEmpty(category) || TextUtils.isEmpty(item)) return byGroup;

        // per group: best total, best correct, attempts
        HashMap<String, int[]> stats = new HashMap<String, int[]>();
        List<MasteryRecord> records = loadRecords(context);
        for (MasteryRecord r : records) {
            if (r == null) continue;
            String c  = r.category == null ? "" : r.category;
            String it = item == null ? "" : item;
            String ri = r.item == null ? "" : r.item;
            if (!category.equals(c) || !it.equals(ri)) continue;

            String group = r.group == null ? "" : r.group;
            int[] agg = stats.get(group);
            if (agg == null) {
                agg = new int[3];
                stats.put(group, agg);
            }
            // Attempts are summed over every record in the group, including ones with no total, so
            // those can still lead to level 1.
            agg[2] += Math.max(0, r.attempts);

            // Each record's stored best is preferred; a record without one falls back to its
            // latest score, clamped.
            int recordTotal = r.bestTotal > 0 ? r.bestTotal : Math.max(0, r.total);
            int recordCorrect = r.bestTotal > 0 ? r.bestCorrect : Math.max(0, Math.min(r.correct, Math.max(0, r.total)));
            // Attempts are already counted, so records without a total only drop out of the
            // best-ratio comparison.
            if (recordTotal <= 0) continue;

            // agg[0] is 0 only before the group's first scored record, because recordTotal is
            // positive past the check above.
            boolean shouldReplaceBest = agg[0] == 0;
            if (!shouldReplaceBest) {
                int currentScore = recordCorrect * agg[0];
                int bestScore    = agg[1] * recordTotal;
                shouldReplaceBest = currentScore > bestScore
                        || (currentScore == bestScore && recordTotal > agg[0]);
            }
            if (shouldReplaceBest) {
                agg[0] = recordTotal;
                agg[1] = recordCorrect;
            }
        }

        for (Map.Entry<String, int[]> entry : stats.entrySet()) {
            int total    = entry.getValue()[0];
            int correct  = entry.getValue()[1];
            int attempts = entry.getValue()[2];

            int level;
            if (total > 0) {
                if (total <= 0) {
                    level = 0;
                } else {
                    int safeCorrect = Math.max(0, Math.min(correct, total));
                    // A best of 8 of 10 gives 80 >= 80, level 2; 7 of 10 gives 70 < 80, level 1.
                    if (safeCorrect >= total) level = 3;
                    else if (safeCorrect * 10 >= total * 8) level = 2;
                    else level = 1;
                }
            } else {
                if (attempts <= 0) level = 0;
                else level = 1;
            }
            byGroup.put(entry.getKey(), new MasteryLevel(level));
        }
        return byGroup;
    }

    public static synchronized MasteryLevel getMasteryLevel(Context context, String category, String item, String group) {
        HashMap<String, MasteryLevel> map = getMasteryLevels(context, category, item);
        // Groups are stored with null turned into an empty string, so null and empty look up the
        // same level; an unseen group gives level 0.
        String groupKey = group == null ? "" : group;
        MasteryLevel lv = map.get(groupKey);
        return lv == null ? new MasteryLevel(0) : lv;
    }

    /**
     * Status 2 counts mastered records and 1 counts unmastered ones; any other value returns 0.
     * Each per-day record counts separately.
     */
    public static synchronized int countByStatus(Context context, int status) {
        List<MasteryRecord> records = loadRecords(context);
        int count = 0;
        for (MasteryRecord r : records) {
            if (r == null) continue;
            if (status == 2 && r.mastered) count++;
            if (status == 1 && !r.mastered) count++;
        }
        return count;
    }

    /**
     * Linear scan; key must not be null.
     */
    public static MasteryRecord findRecord(String key, List<MasteryRecord> records) {
        for (MasteryRecord r : records) {
            if (r != null && key.equals(r.key)) return r;
        }
        return null;
    }

    /** The newest day's record of this category and item (recordAttempt keeps one per day), or null. */
    public static MasteryRecord findLatest(String category, String item, List<MasteryRecord> records) {
        MasteryRecord latest = null;
        for (MasteryRecord r : records) {
            // Equal timestamps keep the earlier record in list order; category and item must not
            // be null.
            if (r != null && category.equals(r.category) && item.equals(r.item)
                    && (latest == null || r.updatedAt > latest.updatedAt)) latest = r;
        }
        return latest;
    }

    public static String buildKey(String category, String item, String group, String date) {
        // A null item, group or date becomes empty, so category c, item x, no group and date d
        // give c:x::d.
        return category + ":" + (item == null ? "" : item) + ":" + (group == null ? "" : group) + ":" + (date == null ? "" : date);
    }

    /**
     * Returns a fresh empty list when nothing is stored or the JSON does not parse, so callers can
     * add to the result.
     */
    public static List<MasteryRecord> loadRecords(Context context) {
        if (context == null) return new ArrayList<MasteryRecord>();
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String raw = prefs.getString(KEY_RECORDS, "");
        if (TextUtils.isEmpty(raw)) return new ArrayList<MasteryRecord>();
        try {
            List<MasteryRecord> list = gson.fromJson(raw, listType);
            return list == null ? new ArrayList<MasteryRecord>() : list;
        } catch (Exception e) {
            return new ArrayList<MasteryRecord>();
        }
    }
}
