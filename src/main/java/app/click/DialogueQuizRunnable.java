/*
 * Runs one delayed step of the dialogue quiz, chosen by actionId. Ids 0 to 3 move to the next
 * question, 4 reopens the screen for the next unit, 5 and 6 close it, and any other id calls
 * loadQuestions.
 */
package app.click;

import android.content.Intent;

import com.melvovex.studybox.activity.English.EnglishDialogueQuizActivity;

public final class DialogueQuizRunnable implements Runnable {
    public final int actionId;
    public final EnglishDialogueQuizActivity activity;

    public DialogueQuizRunnable(EnglishDialogueQuizActivity englishDialogueQuizActivity, int i) {
        this.actionId = i;
        this.activity = englishDialogueQuizActivity;
    }

    @Override
    public final void run() {
        EnglishDialogueQuizActivity englishDialogueQuizActivity = this.activity;
        switch (this.actionId) {
            case 0:
                // The index is incremented before showQuestion is called, so showQuestion runs
                // with the following index.
                englishDialogueQuizActivity.questionIndex++;
                englishDialogueQuizActivity.showQuestion();
                return;
            case 1:
                englishDialogueQuizActivity.questionIndex++;
                englishDialogueQuizActivity.showQuestion();
                return;
            case 2:
                englishDialogueQuizActivity.questionIndex++;
                englishDialogueQuizActivity.showQuestion();
                return;
            case 3:
                englishDialogueQuizActivity.questionIndex++;
                englishDialogueQuizActivity.showQuestion();
                return;
            case 4: {
                // Restart this screen with the next unit
                Intent intent = new Intent(englishDialogueQuizActivity, englishDialogueQuizActivity.getClass());
                // All extras of the current intent are copied, so the other launch settings carry
                // over. Only unit_index is then overwritten, e.g. unit 2 becomes 3.
                intent.putExtras(englishDialogueQuizActivity.getIntent());
                intent.putExtra("unit_index", englishDialogueQuizActivity.unitIndex + 1);
                englishDialogueQuizActivity.startActivity(intent);
                // Finishing keeps the old unit's screen from staying on the back stack beneath the
                // new one.
                englishDialogueQuizActivity.finish();
                return;
            }
            case 5:
                englishDialogueQuizActivity.finish();
                return;
            case 6:
                englishDialogueQuizActivity.finish();
                return;
            default:
                // Any other id reloads the questions on the same screen without finishing it.
                englishDialogueQuizActivity.loadQuestions();
                return;
        }
    }
}
