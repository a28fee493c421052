package app.util;

import java.util.List;
import java.util.Random;

/**
 * Quiz card data and a shared random source for the quiz module.
 */
public final class QuizUtil {

    /**
     * One quiz question: a prompt, an answer, and the options to display.
     */
    public static final class QuizCard {
        public String prompt;
        public String answer;
        public List<String> options;
    }

    /**
     * Not final, so it can be replaced; every user of QuizUtil.random sees the replacement.
     */
    public static Random random = new Random();
}
