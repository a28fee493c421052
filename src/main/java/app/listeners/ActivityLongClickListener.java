/*
 * Handles long presses on several screens. The actionType given at construction picks the branch,
 * and the branch casts the stored activity to the screen it expects. An actionType paired with the
 * wrong activity therefore fails with a ClassCastException. Every branch returns true, which marks
 * the long press as consumed, so the view does not also fire its normal click.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.AboutActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseDetailActivity;
import com.melvovex.studybox.activity.game.BlackJackVsActivity;
import com.melvovex.studybox.activity.game.GameMenuActivity;
import com.melvovex.studybox.activity.yuwen.DictationGameActivity;
import com.melvovex.studybox.activity.yuwen.SentenceScrambleActivity;

import app.ui.PaperResultDialog;

public final class ActivityLongClickListener implements View.OnLongClickListener {
    public final int actionType;
    public final AppCompatActivity activity;

    public ActivityLongClickListener(AppCompatActivity a, int actionType) {
        this.actionType = actionType;
        this.activity = a;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (actionType) {
            case 0: {
                // Copies the same string resource that the about screen's browser fallback copies.
                AboutActivity a = (AboutActivity) this.activity;
                a.copyToClipboard("\u5907\u6848\u53f7", a.getString(R.string.icp_license));
                return true;
            }
            case 1: {
                EnglishPhraseDetailActivity a = (EnglishPhraseDetailActivity) this.activity;
                // A confirmation dialog appears only when a recording exists under the key built
                // from the current phrase. Otherwise the long press does nothing visible.
                String audioKey = a.buildAudioKey(a.phrase);
                if (a.recorder.hasRecording(audioKey)) {
                    PaperResultDialog dialog = new PaperResultDialog(a);
                    dialog.setBadgeResource(R.drawable.ic_phonics);
                    dialog.setTitle("\u5220\u9664\u5f55\u97f3");
                    dialog.setMessage("\u786e\u5b9a\u5220\u9664\u8fd9\u6761\u53e5\u578b\u7684\u8ddf\u8bfb\u5f55\u97f3\u5417\uff1f");
                    // The delete button hands the key to a ResultActionListener with code 6. The
                    // cancel button has no listener.
                    dialog.setPrimaryButton("\u5220\u9664", new ResultActionListener(6, a, audioKey));
                    dialog.setSecondaryButton("\u53d6\u6d88", null);
                    dialog.show();
                }
                return true;
            }
            case 2: {
                GameMenuActivity a = (GameMenuActivity) this.activity;
                a.startActivity(new Intent(a, BlackJackVsActivity.class));
                return true;
            }
            case 3: {
                DictationGameActivity a = (DictationGameActivity) this.activity;
                // Shows the current character's words in the hint view and colours it green.
                a.wordsHint.setText(a.currentChar.words);
                a.wordsHint.setTextColor(a.getResources().getColor(R.color.btn_green));
                return true;
            }
            default: {
                SentenceScrambleActivity a = (SentenceScrambleActivity) this.activity;
                // Returns early while the screen is locked or no words have been placed yet, so no
                // toast is shown in those cases.
                if (a.locked || a.answerWords.isEmpty()) {
                    return true;
                }
                if (!a.locked) {
                    a.answerWords.clear();
                    // Clears every used flag so that all words become available again, and
                    // refreshWordViews then redraws them.
                    for (int i = 0; i < a.usedFlags.size(); i++) {
                        a.usedFlags.set(i, false);
                    }
                    a.refreshWordViews();
                }
                Toast.makeText(a, "\u5df2\u5168\u90e8\u91cd\u6392", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
    }
}
