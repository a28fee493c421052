package app.quiz2;

import com.melvovex.studybox.repository.WordRepository;

import java.util.List;

/**
 * Plain mutable holder of quiz progress. Callers read and write the fields directly, with no
 * checks.
 */
public final class QuizState {
    /** Game mode for FruitEngineView: 1 speed-up, 2 clear to questionCount, 3 timed, 4 word finding. */
    public int score;
    /** Time limit in seconds (mode 3). */
    public int level;
    public int total;
    public String[] originalAnswers;
    /** Items to slice (fruit emojis, or the labels of a word round). */
    public String[] choices;
    /** Items to avoid (bombs). */
    public String[] answers;
    /** Word pairs of mode 4. */
    public List<WordRepository.WordPair> wordPairs;
    /** Size scale of spawned items. */
    public float speed;
    /** Motion scale (gravity and velocity). */
    public float progress;
    /** Chance in percent that a spawn is a bomb. */
    public int streak;
    /** Chance in percent that a spawn is a power-up. */
    public int bestStreak;
    public int wrongStreak;
    /** Spawn interval in milliseconds. */
    public int lives;
    /** Target score of mode 2. */
    public int questionCount;
    /** Most items on screen at once; 0 means no cap. */
    public int maxItems;
}
