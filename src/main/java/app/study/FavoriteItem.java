/*
 * Plain mutable record of one favourite, with public fields so that Gson can read and write it
 * directly.
 */
package app.study;

/**
 * Gson-mapped favourite kept by FavoriteStore in study_favorites; (subject, title) identifies it.
 * name is the module (e.g. 词语自测卡), title the displayed key, subtitle the content, audio the type
 * (flashcard, poem, word, phrase, ...), source the extra meta (e.g. a poem id).
 */
public final class FavoriteItem {
    public String subject;
    public String name;
    public String title;
    public String subtitle;
    public String audio;
    public String source;
    /**
     * The constructor does not set this, so it stays 0 until a caller assigns it.
     */
    public long createdAt;

    public FavoriteItem(String subject, String name, String title, String subtitle, String audio, String source) {
        this.subject = subject;
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.audio = audio;
        this.source = source;
    }
}
