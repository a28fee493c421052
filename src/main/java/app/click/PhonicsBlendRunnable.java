/*
 * Runs the next step of a phoneme playback sequence: it calls playPhonemeSequence with the same
 * two lists and stepIndex plus one, so each posted runnable asks for one step further.
 */
package app.click;

import com.melvovex.studybox.activity.English.PhonicsBlendActivity;

import java.util.List;

public final class PhonicsBlendRunnable implements Runnable {
    public final PhonicsBlendActivity activity;
    public final List firstList;
    public final List secondList;
    public final int stepIndex;

    public PhonicsBlendRunnable(PhonicsBlendActivity phonicsBlendActivity, List list, List list2, int i) {
        this.activity = phonicsBlendActivity;
        this.firstList = list;
        this.secondList = list2;
        this.stepIndex = i;
    }

    @Override
    public final void run() {
        PhonicsBlendActivity phonicsBlendActivity = this.activity;
        List list = this.firstList;
        List list2 = this.secondList;
        int i = this.stepIndex;
        // A runnable built with step 2 asks for step 3; when the sequence stops is left to
        // playPhonemeSequence.
        phonicsBlendActivity.playPhonemeSequence(list, list2, i + 1);
    }
}
