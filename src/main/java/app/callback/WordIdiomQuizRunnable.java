/*
 * Deferred steps for the word/idiom quiz screen, chosen by an action code: open the next level,
 * close the quiz, restart it, go to the next question, or clear the pending action and then go on.
 * Opening the next level relaunches the same screen with the current extras plus one advanced key,
 * which depends on whether the mode is pair, idiom or word-group. The question steps change index
 * and correctCount on the activity before calling showQuestion, which reads them.
 */
package app.callback;

import android.content.Intent;

import com.melvovex.studybox.activity.yuwen.WordIdiomQuizActivity;
import com.melvovex.studybox.repository.SpecialWordRepository;

import java.util.ArrayList;

public final class WordIdiomQuizRunnable implements Runnable {
    public final int action;
    public final WordIdiomQuizActivity activity;

    public WordIdiomQuizRunnable(WordIdiomQuizActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                WordIdiomQuizRunnable.openNextLevel(this.activity);
                return;
            case 1:
                WordIdiomQuizRunnable.finishQuiz(this.activity);
                return;
            case 2:
                WordIdiomQuizRunnable.closeQuiz(this.activity);
                return;
            case 3:
                WordIdiomQuizRunnable.restartQuiz(this.activity);
                return;
            case 4:
                WordIdiomQuizRunnable.nextQuestion(this.activity);
                return;
            default:
                WordIdiomQuizRunnable.clearPendingAndNext(this.activity);
                return;
        }
    }

    public static void openNextLevel(WordIdiomQuizActivity wordIdiomQuizActivity) {
        String str;
        Intent intent = new Intent(wordIdiomQuizActivity, wordIdiomQuizActivity.getClass());
        // All current extras are copied first, so only the key set below changes between levels.
        intent.putExtras(wordIdiomQuizActivity.getIntent());
        if (WordIdiomQuizActivity.isPairMode(wordIdiomQuizActivity.mode)) {
            intent.putExtra("extra_pair_level", wordIdiomQuizActivity.pairLevel + 1);
        } else if (WordIdiomQuizActivity.isIdiomMode(wordIdiomQuizActivity.mode)) {
            intent.putExtra("extra_idiom_group", wordIdiomQuizActivity.idiomGroup + 1);
        } else {
            // Word-group mode: collectGroups fills two lists that share positions, the groups and
            // their category ids.
            ArrayList arrayList = new ArrayList();
            ArrayList arrayList2 = new ArrayList();
            wordIdiomQuizActivity.collectGroups(arrayList, arrayList2);
            int findGroupIndex = wordIdiomQuizActivity.findGroupIndex(arrayList);
            // A current group that can't be found ends the quiz instead of guessing a next one.
            if (findGroupIndex < 0) {
                wordIdiomQuizActivity.finish();
                return;
            }
            // The level after the current one, e.g. groups [A, B, C] with B current gives position
            // 2, C; with C current it gives 3, which is not below the size of 3, so the quiz just
            // finishes.
            int i2 = findGroupIndex + 1;
            if (i2 >= arrayList.size()) {
                wordIdiomQuizActivity.finish();
                return;
            }
            SpecialWordRepository.Group group = (SpecialWordRepository.Group) arrayList.get(i2);
            intent.putExtra("extra_word_category_id", (String) arrayList2.get(i2));
            String str3 = group.label;
            // A null label is sent as an empty string, so the extra is always a String.
            if (str3 != null) {
                str = str3;
            } else {
                str = "";
            }
            intent.putExtra("extra_word_group_label", str);
        }
        wordIdiomQuizActivity.startActivity(intent);
        wordIdiomQuizActivity.finish();
    }

    public static void finishQuiz(WordIdiomQuizActivity wordIdiomQuizActivity) {
        wordIdiomQuizActivity.finish();
    }

    public static void closeQuiz(WordIdiomQuizActivity wordIdiomQuizActivity) {
        wordIdiomQuizActivity.finish();
    }

    /**
     * Index and score are reset and the progress bar emptied before showQuestion, which then shows
     * the first question.
     */
    public static void restartQuiz(WordIdiomQuizActivity wordIdiomQuizActivity) {
        wordIdiomQuizActivity.index = 0;
        wordIdiomQuizActivity.correctCount = 0;
        wordIdiomQuizActivity.progressBar.setProgress(0);
        wordIdiomQuizActivity.showQuestion();
    }

    public static void nextQuestion(WordIdiomQuizActivity wordIdiomQuizActivity) {
        wordIdiomQuizActivity.index++;
        wordIdiomQuizActivity.showQuestion();
    }

    /**
     * Same as nextQuestion, except pendingAction is cleared to null first.
     */
    public static void clearPendingAndNext(WordIdiomQuizActivity wordIdiomQuizActivity) {
        wordIdiomQuizActivity.pendingAction = null;
        wordIdiomQuizActivity.index++;
        wordIdiomQuizActivity.showQuestion();
    }
}
