/*
 * Drives the undo and confirm buttons of the dialogue ordering quiz. Action 0 takes the last
 * chosen entry off answerWords and brings its bubble back. Any other action checks the chosen
 * entries against turnTexts, updates score, feedback and sound, and records or resolves a mistake.
 * It then hands a DialogueQuizRunnable to a toast helper, and that runnable moves to the next
 * question. Both actions do nothing while the activity's answered flag is set.
 */
package app.click;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.EnglishDialogueQuizActivity;
import com.melvovex.studybox.repository.EnglishDialogueQuizRepository;

import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.Iterator;

public final class DialogueQuizClickListener implements View.OnClickListener {
    public final int actionId;
    public final EnglishDialogueQuizActivity activity;

    public DialogueQuizClickListener(EnglishDialogueQuizActivity englishDialogueQuizActivity, int i) {
        this.actionId = i;
        this.activity = englishDialogueQuizActivity;
    }

    @Override
    public final void onClick(View view) {
        EnglishDialogueQuizActivity englishDialogueQuizActivity = this.activity;
        // Once the current question is answered, both undo and confirm are ignored, so repeated
        // taps can't change the answer or add to the score twice.
        if (englishDialogueQuizActivity.answered) {
            return;
        }
        if (this.actionId == 0) {
            // Undo with nothing chosen does nothing; otherwise the most recently chosen word is
            // popped, so answerWords behaves like a stack.
            if (!englishDialogueQuizActivity.answerWords.isEmpty()) {
                ArrayList answerWords = englishDialogueQuizActivity.answerWords;
                String removedWord = (String) answerWords.remove(answerWords.size() - 1);
                // Bring back the hidden bubble for the removed word
                Iterator it = englishDialogueQuizActivity.bubbleButtons.iterator();
                while (it.hasNext()) {
                    Button button = (Button) it.next();
                    // This finds a hidden bubble with the removed text. When several bubbles
                    // share that text, only the first hidden one reappears.
                    if (button.getVisibility() != View.VISIBLE && button.getText().toString().equals(removedWord)) {
                        button.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                // Redraw the answer row so it shows the shortened list.
                englishDialogueQuizActivity.renderAnswerWords();
            }
            return;
        }
        // With no dialogue loaded there is nothing to check the answer against.
        if (englishDialogueQuizActivity.currentDialogue == null) {
            return;
        }
        // Confirm needs one chosen entry per turn; with 4 turns and 3 chosen, the player gets a
        // toast and can keep choosing.
        if (englishDialogueQuizActivity.answerWords.size() < englishDialogueQuizActivity.turnTexts.size()) {
            Toast.makeText(englishDialogueQuizActivity, "还有句子没有选完哦", Toast.LENGTH_SHORT).show();
            return;
        }
        // The question is marked answered and both buttons are disabled before scoring, so nothing
        // can be tapped during the delay before the next question.
        englishDialogueQuizActivity.answered = true;
        englishDialogueQuizActivity.confirmButton.setEnabled(false);
        englishDialogueQuizActivity.backspaceButton.setEnabled(false);
        boolean allCorrect = true;
        // Turns are compared position by position, ignoring case, and the loop stops at the first
        // mismatch: "Hi" matches "hi", but swapping turns 2 and 3 fails. Only the first
        // turnTexts.size() chosen entries are checked.
        for (int i3 = 0; i3 < englishDialogueQuizActivity.turnTexts.size(); i3++) {
            if (!englishDialogueQuizActivity.turnTexts.get(i3).equalsIgnoreCase(englishDialogueQuizActivity.answerWords.get(i3))) {
                allCorrect = false;
                break;
            }
        }
        String modeTitle = EnglishDialogueQuizActivity.modeTitle(englishDialogueQuizActivity.mode);
        if (allCorrect) {
            // A fully correct order is worth 10 points; a score of 30 becomes 40, and the label
            // reads "· 40 分".
            englishDialogueQuizActivity.score += 10;
            englishDialogueQuizActivity.correctCount++;
            TextView scoreText = englishDialogueQuizActivity.scoreText;
            scoreText.setText("· " + englishDialogueQuizActivity.score + " 分");
            englishDialogueQuizActivity.feedbackText.setText("顺序完全正确！太棒啦");
            englishDialogueQuizActivity.setFeedback(R.drawable.bg_answer_tip_ok, -13730510);
            englishDialogueQuizActivity.audioHelper.playMatchSuccess();
            // In mistake review, a correct answer clears the stored mistake that matches the
            // subject, the mode title and the dialogue key.
            if (englishDialogueQuizActivity.isMistakeReview) {
                MistakeStore.resolveMistake(englishDialogueQuizActivity, "ENGLISH", modeTitle, EnglishDialogueQuizRepository.dialogueKey(englishDialogueQuizActivity.currentDialogue));
            }
            // The helper is given 1000 ms and DialogueQuizRunnable action 2, which steps
            // questionIndex and shows the next question.
            ToastHelper.show(englishDialogueQuizActivity.quizRoot, 1000L, false, new DialogueQuizRunnable(englishDialogueQuizActivity, 2));
            return;
        }
        // On a wrong order, the feedback shows the expected turns as a numbered list.
        englishDialogueQuizActivity.feedbackText.setText("顺序不对哦，正确顺序是：\n" + EnglishDialogueQuizActivity.formatNumberedList(englishDialogueQuizActivity.turnTexts));
        englishDialogueQuizActivity.setFeedback(R.drawable.bg_answer_tip_bad, -4179669);
        englishDialogueQuizActivity.audioHelper.playMatchFail();
        String dialogueKey = EnglishDialogueQuizRepository.dialogueKey(englishDialogueQuizActivity.currentDialogue);
        String title = englishDialogueQuizActivity.currentDialogue.title;
        // Outside review, a wrong answer is saved as a new mistake with the group title as its
        // hint. During review it is not added again, so the existing record stays until it is
        // answered correctly.
        if (!englishDialogueQuizActivity.isMistakeReview) {
            String groupTitle = englishDialogueQuizActivity.groupTitle;
            MistakeRecord mistakeRecord = new MistakeRecord("ENGLISH", EnglishDialogueQuizActivity.modeTitle(englishDialogueQuizActivity.mode), dialogueKey, title);
            mistakeRecord.hint = groupTitle;
            MistakeStore.addMistake(englishDialogueQuizActivity, mistakeRecord);
        }
        // Action 3 also steps to the next question; it is passed along with the numbered correct
        // order.
        ToastHelper.showForActivity(englishDialogueQuizActivity, EnglishDialogueQuizActivity.formatNumberedList(englishDialogueQuizActivity.turnTexts), new DialogueQuizRunnable(englishDialogueQuizActivity, 3));
    }
}
