/*
 * Speaks part of a letter pair when a card control is clicked, chosen by action. Action 0 speaks
 * the example word, 1 and 2 both speak the uppercase letter, and any other value speaks the
 * Chinese tip through the activity's helper. Each branch then plays a press-scale animation on the
 * clicked view.
 */
package app.click;

import android.view.View;

import com.melvovex.studybox.activity.English.LetterLearnActivity;
import com.melvovex.studybox.repository.LetterRepository;

import app.util.ButtonAnimator;

/**
 * {@code LetterLearnActivity.CardAdapter} 内部 OnClickListener 的合并体。
 */
public final class LetterLearnClickListener implements View.OnClickListener {

    public final int action;
    /**
     * This field holds the card adapter, not an activity; the activity is reached through the
     * adapter's activity field.
     */
    public final LetterLearnActivity.CardAdapter activity;
    public final LetterRepository.LetterPair pair;

    public LetterLearnClickListener(LetterLearnActivity.CardAdapter activity, LetterRepository.LetterPair pair, int action) {
        this.action = action;
        this.activity = activity;
        this.pair = pair;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                LetterLearnActivity.CardAdapter outer = activity;
            String pairWord = pair.word;
            outer.activity.speaker.speak(pairWord);
            ButtonAnimator.pressScale(v);
                return;
            }
            case 1: {
                LetterLearnActivity.CardAdapter outer = activity;
            String pairUpper = pair.upper;
            outer.activity.speaker.speak(pairUpper);
            ButtonAnimator.pressScale(v);
                return;
            }
            case 2: {
                LetterLearnActivity.CardAdapter outer = activity;
            String pairUpper = pair.upper;
            outer.activity.speaker.speak(pairUpper);
            ButtonAnimator.pressScale(v);
                return;
            }
            default: {
                LetterLearnActivity.CardAdapter outer = activity;
            String pairTip = pair.tip;
            // The tip goes through speakChinese on helper, not through the speaker used by the
            // other branches.
            outer.activity.helper.speakChinese(pairTip);
            ButtonAnimator.pressScale(v);
                return;
            }
        }
    }
}
