package app.quiz2;

import com.melvovex.studybox.repository.WordRepository;

import java.util.List;

/**
 * Plain mutable holder of quiz progress. Callers read and write the fields directly, with no
 * checks.
 */
public final class QuizState {
    public int level;
    public int score;
    public int total;
    public String[] originalAnswers;
    public String[] answers;
    public List<WordRepository.WordPair> data;
    public float speed;
    public float progress;
    public int streak;
    public int bestStreak;
    public int wrongStreak;
}
