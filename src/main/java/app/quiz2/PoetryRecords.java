/*
 * Stores poetry practice entries in the shared mistake store under subject POETRY, with the lesson
 * title as the group and the lesson number as the item. Saving goes through
 * MistakeStore.addMistake, so saving the same lesson and title again raises that record's wrong
 * count instead of adding a row. Loading turns the unresolved POETRY records back into lesson
 * entries. Deleting marks records resolved rather than removing them.
 */
package app.quiz2;

import android.content.Context;

import app.study.MistakeRecord;
import app.study.MistakeStore;

public final class PoetryRecords {

    public static final class PoetryEntry {
        public int lessonNumber;
        public String lessonTitle;

        public PoetryEntry(int lessonNumber, String lessonTitle) {
            this.lessonNumber = lessonNumber;
            // A null title falls back to the same default title that savePoetryRecord uses for an
            // empty one.
            this.lessonTitle = lessonTitle == null ? "古诗词练习" : lessonTitle;
            System.currentTimeMillis();
        }
    }

    public static synchronized void savePoetryRecord(Context context, String question, int lessonNumber, String lessonTitle) {
        String title = lessonTitle.isEmpty() ? "古诗词练习" : lessonTitle;
        MistakeRecord record = new MistakeRecord(
                "POETRY",
                title,
                String.valueOf(lessonNumber),
                question == null ? "" : question
        );
        record.extra = "game";
        record.hint = title;
        MistakeStore.addMistake(context, record);
    }

    public static synchronized java.util.ArrayList<PoetryEntry> loadPoetryRecords(Context context) {
        java.util.ArrayList<PoetryEntry> result = new java.util.ArrayList<PoetryEntry>();
        java.util.ArrayList<MistakeRecord> records = MistakeStore.getMistakesBySubject(context, "POETRY");
        for (MistakeRecord r : records) {
            int lesson = -1;
            // An item that does not parse as a number leaves the lesson as -1.
            try { lesson = Integer.parseInt(r.item); } catch (Exception ignored) {}
            result.add(new PoetryEntry(lesson, r.group));
        }
        return result;
    }

    // Resolves every poetry mistake of this lesson, whatever its group
    public static synchronized void deletePoetryRecord(Context context, int lessonNumber) {
        String item = String.valueOf(lessonNumber);
        // markResolved takes no lock of its own, so holding the MistakeStore class lock keeps
        // MistakeStore's synchronized methods from running between its load and its save.
        synchronized (MistakeStore.class) {
            MistakeStore.markResolved(context, null, "POETRY", item);
        }
    }
}
