/*
 * Routes a tap on the word-practice screen to one of seven static helpers, chosen by the integer
 * action code fixed when the listener is built. Codes 0 to 4 open a lesson screen: flashcards, the
 * word quiz with direction extra 1, 2 or 3, and sentence groups. Code 5 speaks the daily word and
 * every other code, negatives included, opens it in the dictionary. The helpers read the
 * activity's fields at click time, so the daily item and speech controller only need to be ready
 * when the user taps.
 */
package app.callback;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.melvovex.studybox.activity.ChineseDictActivity;
import com.melvovex.studybox.activity.yuwen.ChineseWordPracticeActivity;
import com.melvovex.studybox.activity.yuwen.WordFlashcardLessonActivity;
import com.melvovex.studybox.activity.yuwen.WordQuizLessonActivity;
import com.melvovex.studybox.activity.yuwen.WordSentenceGroupActivity;
import com.melvovex.studybox.repository.SpecialWordRepository;

public final class ChineseWordPracticeClickListener implements View.OnClickListener {
    /**
     * Branch selector: only 0 to 5 reach a dedicated helper; any other value falls to the
     * dictionary branch.
     */
    public final int action;
    public final ChineseWordPracticeActivity activity;

    public ChineseWordPracticeClickListener(ChineseWordPracticeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ChineseWordPracticeClickListener.openFlashcardLesson(this.activity);
                return;
            case 1:
                ChineseWordPracticeClickListener.openQuizDirectionOne(this.activity);
                return;
            case 2:
                ChineseWordPracticeClickListener.openQuizDirectionTwo(this.activity);
                return;
            case 3:
                ChineseWordPracticeClickListener.openQuizDirectionThree(this.activity);
                return;
            case 4:
                ChineseWordPracticeClickListener.openSentenceGroups(this.activity);
                return;
            case 5:
                ChineseWordPracticeClickListener.speakDailyWord(this.activity);
                return;
            default:
                ChineseWordPracticeClickListener.openDailyWordInDict(this.activity);
                return;
        }
    }

    /**
     * Does nothing, without feedback, when there is no speech controller, no daily item, or an
     * empty or null word (TextUtils.isEmpty covers both).
     */
    public static void speakDailyWord(ChineseWordPracticeActivity chineseWordPracticeActivity) {
        if (chineseWordPracticeActivity.speechController == null) {
            return;
        }
        SpecialWordRepository.Item item = chineseWordPracticeActivity.dailyItem;
        if (item == null) {
            return;
        }
        if (TextUtils.isEmpty(item.word)) {
            return;
        }
        // The word is read again from the activity field rather than the local copy; both point at
        // the same item checked above.
        chineseWordPracticeActivity.speechController.speakText(chineseWordPracticeActivity.dailyItem.word);
    }

    /**
     * Guards on the same item and word as speakDailyWord, but needs no speech controller, so it
     * still works when speech is unavailable.
     */
    public static void openDailyWordInDict(ChineseWordPracticeActivity chineseWordPracticeActivity) {
        SpecialWordRepository.Item item = chineseWordPracticeActivity.dailyItem;
        if (item == null) {
            return;
        }
        if (TextUtils.isEmpty(item.word)) {
            return;
        }
        Intent intent = new Intent(chineseWordPracticeActivity, ChineseDictActivity.class);
        // Extras are looked up by key, so this string must match what the dictionary screen reads;
        // WordCardClickListener sends the word under the same key.
        intent.putExtra("extra_search_word", chineseWordPracticeActivity.dailyItem.word);
        chineseWordPracticeActivity.startActivity(intent);
    }

    /**
     * No extras are sent, so the flashcard screen starts in its own default state.
     */
    public static void openFlashcardLesson(ChineseWordPracticeActivity chineseWordPracticeActivity) {
        chineseWordPracticeActivity.startActivity(new Intent(chineseWordPracticeActivity, WordFlashcardLessonActivity.class));
    }

    /**
     * The three quiz helpers differ only in the extra_direction value, 1, 2 or 3, which is the
     * only thing telling the shared quiz screen which direction to ask.
     */
    public static void openQuizDirectionOne(ChineseWordPracticeActivity chineseWordPracticeActivity) {
        Intent intent = new Intent(chineseWordPracticeActivity, WordQuizLessonActivity.class);
        intent.putExtra("extra_direction", 1);
        chineseWordPracticeActivity.startActivity(intent);
    }

    public static void openQuizDirectionTwo(ChineseWordPracticeActivity chineseWordPracticeActivity) {
        Intent intent = new Intent(chineseWordPracticeActivity, WordQuizLessonActivity.class);
        intent.putExtra("extra_direction", 2);
        chineseWordPracticeActivity.startActivity(intent);
    }

    public static void openQuizDirectionThree(ChineseWordPracticeActivity chineseWordPracticeActivity) {
        Intent intent = new Intent(chineseWordPracticeActivity, WordQuizLessonActivity.class);
        intent.putExtra("extra_direction", 3);
        chineseWordPracticeActivity.startActivity(intent);
    }

    /**
     * Like the flashcard branch, this opens the screen with no extras.
     */
    public static void openSentenceGroups(ChineseWordPracticeActivity chineseWordPracticeActivity) {
        chineseWordPracticeActivity.startActivity(new Intent(chineseWordPracticeActivity, WordSentenceGroupActivity.class));
    }
}
