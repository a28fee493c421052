/*
 * Holds one day's practice result for a category, item and group, as stored by MasteryTracker: the
 * latest score, the best ratio seen and the attempt count.
 */
package app.study;

public final class MasteryRecord {
    public String key;
    public String date;
    public String category;
    public String group;
    public String item;
    public int attempts;
    public int correct;
    public int total;
    public int bestCorrect;
    public int bestTotal;
    public boolean mastered;
    public long updatedAt;

    /**
     * Returns -1 when there is no total. Correct is clamped to 0..total first, so 7 of 9 gives
     * round(77.8) = 78.
     */
    public int getAccuracyPercent() {
        if (total <= 0) return -1;
        return Math.round(Math.max(0, Math.min(correct, total)) * 100f / total);
    }

    /**
     * Clamping means total 10 with correct 12 leaves 0 remaining.
     */
    public int getRemaining() {
        if (total <= 0) return 0;
        return Math.max(0, total - Math.max(0, Math.min(correct, total)));
    }
}
