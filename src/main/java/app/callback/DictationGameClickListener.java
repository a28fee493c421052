/*
 * Handles the buttons of the dictation writing screen, with actionId choosing the action. Id 1
 * submits only after something has been drawn; it then shows the target character as a template
 * and swaps the writing buttons for the judge buttons. Ids 2 and 3 pass the learner's own right or
 * wrong verdict to onJudged, and id 4 reads the current character's words aloud. Any other id asks
 * for confirmation before spending stars on the answer.
 */
package app.callback;

import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.yuwen.DictationGameActivity;
import app.game.GameActionRunnable;
import app.ui.PaperResultDialog;
import app.quiz2.StarStore;

public final class DictationGameClickListener implements View.OnClickListener {
    public final DictationGameActivity activity;
    public final int actionId;

    public DictationGameClickListener(DictationGameActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
                DictationGameActivity activity = this.activity;
                activity.writeView.clear();
                break;
            }
            case 1: {
                DictationGameActivity activity = this.activity;
                // An empty xPoints list means no stroke has been drawn, so submitting only shows a
                // toast and leaves the screen unchanged.
                if (activity.writeView.xPoints.isEmpty()) {
                    Toast.makeText(activity, "请先写字哦~", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // Shows the target character beside the learner's drawing for self-comparison.
                    // The hint button is hidden at the same time the judge buttons appear.
                    activity.templateView.setHanzi(activity.currentChar.text);
                    activity.writeActions.setVisibility(View.GONE);
                    activity.judgeActions.setVisibility(View.VISIBLE);
                    activity.showHintButton.setVisibility(View.GONE);
                    break;
                }
            }
            case 2: {
                DictationGameActivity activity = this.activity;
                activity.onJudged(true);
                break;
            }
            case 3: {
                DictationGameActivity activity = this.activity;
                activity.onJudged(false);
                break;
            }
            case 4: {
                DictationGameActivity activity = this.activity;
                // Both currentChar and speech are checked. If either is null, the tap does
                // nothing.
                boolean hasChar = activity.currentChar != null;
                if (hasChar && activity.speech != null) {
                    activity.speech.speakChinese(activity.currentChar.words);
                }
                break;
            }
            default: {
                DictationGameActivity activity = this.activity;
                // The star count is read only to fill in the message; no stars are deducted in
                // this listener.
                int stars = StarStore.getStarCount(activity);
                PaperResultDialog dialog = new PaperResultDialog(activity);
                dialog.setBadgeResource(R.drawable.ic_star);
                dialog.setTitle("查看答案");
                dialog.setMessage("需要消耗 5 颗星星，确定吗？\n(当前拥有: " + stars + " 颗)");
                // Confirming runs GameActionRunnable with ids 5 and 3 on the activity.
                dialog.setPrimaryButton("确定", new GameActionRunnable(activity, 5, 3));
                // No action is passed for cancel.
                dialog.setSecondaryButton("取消", null);
                dialog.show();
                break;
            }
        }

    }
}
