/*
 * Handles the reset and confirm buttons of the dialogue reordering screen, where selectedOrder
 * holds the turn indices the player has picked. Action 0 clears the selection. Any other action
 * checks whether the picked indices are 0, 1, 2, … in order, then scores the round or records a
 * mistake. It then posts a DialogueReorderRunnable to mainHandler to move on. All taps are ignored
 * while roundDone is set.
 */
package app.click;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovex.studybox.activity.English.DialogueReorderActivity;
import com.melvovex.studybox.activity.English.EnglishDialogueQuizActivity;
import com.melvovex.studybox.repository.EnglishDialogueQuizRepository;

import app.study.MistakeRecord;
import app.study.MistakeStore;

public final class DialogueReorderClickListener implements View.OnClickListener {
    public final int actionId;
    public final DialogueReorderActivity activity;

    public DialogueReorderClickListener(DialogueReorderActivity dialogueReorderActivity, int i) {
        this.actionId = i;
        this.activity = dialogueReorderActivity;
    }

    @Override
    public final void onClick(View view) {
        DialogueReorderActivity activity = this.activity;
        if (activity.roundDone) {
            return;
        }
        if (this.actionId == 0) {
            // Reset drops the whole selection and the feedback at once, not one step at a time.
            activity.selectedOrder.clear();
            activity.feedbackText.setText("");
            activity.renderLines();
        } else if (activity.selectedOrder.size() < activity.turnTexts.size()) {
            Toast.makeText(activity, "还有句子没有排完哦", Toast.LENGTH_SHORT).show();
        } else {
            // roundDone is set before scoring, so a second confirm tap during the delay can't
            // score the round again.
            activity.roundDone = true;
            boolean allCorrect = true;
            // The order is correct only when each position holds its own index: for three turns
            // [0,1,2] passes, while [0,2,1] fails at position 1.
            for (int i2 = 0; i2 < activity.turnTexts.size(); i2++) {
                if (activity.selectedOrder.get(i2).intValue() != i2) {
                    allCorrect = false;
                    break;
                }
            }
            // This screen files its mistakes under the title for mode 6, so resolving and adding
            // use the same category.
            String modeTitle = EnglishDialogueQuizActivity.modeTitle(6);
            if (allCorrect) {
                // A perfect order is worth 10 points and adds one to perfectCount.
                activity.score += 10;
                activity.perfectCount++;
                activity.scoreText.setText("· " + activity.score + " 分");
                activity.feedbackText.setText("顺序完全正确！太棒啦");
                activity.feedbackText.setTextColor(-11751600);
                activity.audioPlayer.playMatchSuccess();
                if (activity.mistakeMode) {
                    MistakeStore.resolveMistake(activity, "ENGLISH", modeTitle, EnglishDialogueQuizRepository.dialogueKey(activity.currentDialogue));
                }
                // After 900 ms, action 0 steps position and shows the next dialogue.
                activity.mainHandler.postDelayed(new DialogueReorderRunnable(activity, 0), 900L);
                return;
            }
            activity.feedbackText.setText("顺序不对哦，正确答案见上方");
            activity.feedbackText.setTextColor(-769226);
            activity.audioPlayer.playMatchFail();
            // A wrong answer is recorded only outside mistake mode, with the group title as the
            // hint.
            if (!activity.mistakeMode) {
                MistakeRecord mistakeRecord = new MistakeRecord("ENGLISH", modeTitle, EnglishDialogueQuizRepository.dialogueKey(activity.currentDialogue), activity.currentDialogue.title);
                mistakeRecord.hint = activity.groupTitle;
                MistakeStore.addMistake(activity, mistakeRecord);
            }
            // Show the correct order in place of the player's answer
            activity.selectedOrder.clear();
            // selectedOrder is rebuilt as 0..n-1, so the rows below list every turn in its
            // original order.
            for (int i2 = 0; i2 < activity.turnTexts.size(); i2++) {
                activity.selectedOrder.add(Integer.valueOf(i2));
            }
            // The player's rows are replaced with numbered rows, "1. ", "2. " and so on, in the
            // success colour with 8 dp padding.
            activity.selectedLayout.removeAllViews();
            for (int i = 0; i < activity.selectedOrder.size(); i++) {
                TextView textView = new TextView(activity);
                textView.setText((i + 1) + ". " + activity.turnTexts.get(activity.selectedOrder.get(i).intValue()));
                textView.setTextSize(16.0f);
                textView.setTextColor(-11751600);
                textView.setTypeface(Typeface.SERIF);
                textView.setPadding(activity.dpToPx(8), activity.dpToPx(8), activity.dpToPx(8), activity.dpToPx(8));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                activity.selectedLayout.addView(textView);
            }
            // Clearing the candidates leaves nothing to pick while the correct order is on screen.
            activity.candidateLayout.removeAllViews();
            // The longer 2200 ms delay leaves time to read the correct order before action 1 moves
            // on.
            activity.mainHandler.postDelayed(new DialogueReorderRunnable(activity, 1), 2200L);
        }
    }
}
