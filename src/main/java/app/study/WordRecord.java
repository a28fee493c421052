/*
 * Holds one vocabulary entry with its meaning, phonetic, example and note. The full constructor
 * sets subject to ENGLISH and stamps the creation time; the no-arg constructor leaves every field
 * unset.
 */
package app.study;

public final class WordRecord {

    public String word;
    public String subject;
    public String meaning;
    public String phonetic;
    public String example;
    public String note;
    public long   createdAt;

    public WordRecord() {}

    /**
     * The argument order is word, meaning, example, phonetic, note, which differs from the field
     * order, so callers pass example before phonetic.
     */
    public WordRecord(String word, String meaning, String example, String phonetic, String note) {
        this.word      = word;
        this.subject   = "ENGLISH";
        this.meaning   = meaning;
        this.phonetic  = phonetic;
        this.example   = example;
        this.note      = note;
        this.createdAt = System.currentTimeMillis();
    }
}
