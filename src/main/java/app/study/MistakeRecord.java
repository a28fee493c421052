/*
 * Holds one wrong-answer entry keyed by subject, group and item, stored as JSON by MistakeStore.
 * wrongCount counts repeated misses, and resolved hides the entry from the default queries.
 */
package app.study;

public final class MistakeRecord {
    public String key;
    public String subject;
    public String group;
    public String item;
    public String title;
    public String source;
    public String question;
    public String answer;
    public String hint;
    public String extra;
    public java.util.List<String> choices;
    public String note;
    public int wrongCount;
    public boolean resolved;

    /**
     * Leaves key null, and addMistake drops records without a key, so key must be set before such
     * a record is added.
     */
    public MistakeRecord() {}

    public MistakeRecord(String subject, String group, String item, String question) {
        this.subject  = subject;
        this.group    = group;
        this.item     = item;
        this.question = question;
        // Deriving the key here is what lets addMistake merge a repeat of the same subject, group
        // and item into the stored record.
        this.key      = MistakeStore.buildKey(subject, group, item);
    }
}
