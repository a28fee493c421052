/*
 * Tracks study check-ins and a study log in the private study_stats preferences. recordToday adds
 * today's yyyyMMdd key to the study_days set at most once per day and updates the streak, last
 * date and best streak. currentStreak, monthlyCount and studyDays read those keys, and
 * streakMessage turns them into an encouragement line. The study_log key holds a Gson JSON list of
 * StudyLogEntry, which readLog parses and logsForSubject filters.
 */
package app.quiz2;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.stats.StudyUtils;

public final class StudyStats {

    public static final Gson gson = new Gson();
    public static final Type logListType = new TypeToken<List<StudyLogEntry>>() {
    }.getType();

    public static SharedPreferences prefs(Context context) {
        // Going through the application context means any Context reaches the same preferences
        // file.
        return context.getApplicationContext().getSharedPreferences("study_stats", Context.MODE_PRIVATE);
    }

    public static String dateKey(int offsetDays) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls correctly across month and year boundaries. Locale.US keeps
        // the digits ASCII, so the keys compare as plain strings.
        calendar.add(Calendar.DAY_OF_YEAR, offsetDays);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    public static void recordToday(Context context) {
        SharedPreferences prefs = prefs(context);
        String today = dateKey(0);
        // Copied because the set returned by getStringSet must not be modified in place.
        HashSet<String> days = new HashSet<>(prefs.getStringSet("study_days", new HashSet<String>()));
        if (days.contains(today)) {
            return;
        }
        String last = prefs.getString("last_study_date", "");
        // The streak grows only when the last check-in was yesterday. For example, last=yesterday
        // with streak 3 gives 4, while any gap restarts the count at 1.
        int streak = dateKey(-1).equals(last)
                ? prefs.getInt("streak", 0) + 1
                : 1;
        days.add(today);
        prefs.edit()
                .putStringSet("study_days", days)
                .putString("last_study_date", today)
                .putInt("streak", streak)
                .putInt("best_streak", Math.max(streak, prefs.getInt("best_streak", 0)))
                .apply();
    }

    public static String streakMessage(Context context) {
        int streak = currentStreak(context);
        int monthly = monthlyCount(context);
        int total = studyDays(context).size();
        // Checks run in priority order. For example, streak 3 with 20 days this month shows the
        // monthly message, and a user with days only in past months gets the total.
        if (streak >= 7) {
            return "连续 " + streak + " 天不落下，这份坚持最难得！";
        }
        if (monthly >= 15) {
            return "本月已坚持 " + monthly + " 天，越攒越多！";
        }
        if (monthly >= 1) {
            return "本月已打卡 " + monthly + " 天，继续加油！";
        }
        if (total >= 1) {
            return "累计打卡 " + total + " 天，已经启程啦！";
        }
        return "刚刚启程，今天就开始第一次打卡吧";
    }

    public static int currentStreak(Context context) {
        SharedPreferences prefs = prefs(context);
        String last = prefs.getString("last_study_date", "");
        // A streak keeps counting until a whole day is missed. If the last check-in was yesterday,
        // the stored value is returned even before today is recorded.
        if (dateKey(0).equals(last) || dateKey(-1).equals(last)) {
            return prefs.getInt("streak", 0);
        }
        return 0;
    }

    public static int monthlyCount(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Only keys whose first six characters match
        // the current yyyyMM are counted.
        String prefix = String.format(Locale.US, "%04d%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        int count = 0;
        for (String key : studyDays(context)) {
            if (key.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    public static HashSet<String> studyDays(Context context) {
        return new HashSet<>(prefs(context).getStringSet("study_days", new HashSet<String>()));
    }

    public static List<StudyLogEntry> readLog(SharedPreferences prefs) {
        String json = prefs.getString("study_log", "");
        // Missing, empty, unparsable or null JSON all yield a new empty list, so callers never
        // receive null.
        if (json != null && !json.isEmpty()) {
            try {
                List<StudyLogEntry> logs = gson.fromJson(json, logListType);
                return logs == null ? new ArrayList<>() : logs;
            } catch (Exception e) {
                return new ArrayList<>();
            }
        }
        return new ArrayList<>();
    }

    // 科目编码为 0 时归入 other
    public static String roundsKey(int lesson) {
        return "rounds_" + (lesson == 0 ? "other" : StudyUtils.subjectKey(lesson).toLowerCase(Locale.US));
    }

    public static ArrayList<StudyLogEntry> logsForSubject(Context context, String subject) {
        ArrayList<StudyLogEntry> result = new ArrayList<>();
        if (subject == null) {
            return result;
        }
        List<StudyLogEntry> all = readLog(prefs(context));
        for (StudyLogEntry e : all) {
            // A null subject returns an empty list up front, and null entries in the parsed log
            // are skipped.
            if (e != null && subject.equals(e.subject)) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Serialized with single-letter JSON names. The Java field names can change freely, but
     * changing a SerializedName value stops existing stored logs from filling that field.
     */
    public static final class StudyLogEntry {
        @SerializedName("d")
        public long timestamp;
        @SerializedName("a")
        public String subject;
        @SerializedName("b")
        public String result;
        @SerializedName("c")
        public String detail;
    }
}
