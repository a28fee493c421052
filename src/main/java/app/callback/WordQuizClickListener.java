/*
 * Handles two buttons of the word quiz screen, with the mode fixed at construction. Mode 0 speaks
 * the current word, and any other mode opens a book picker that hands its choice to a
 * DeviceIdCallback with mode 14.
 */
package app.callback;

import android.text.TextUtils;
import android.view.View;

import com.melvovex.studybox.activity.yuwen.WordQuizActivity;
import app.callback.DeviceIdCallback;
import app.ui.DialogUtils;
import com.melvovex.studybox.repository.HanziRepository;

public final class WordQuizClickListener implements View.OnClickListener {

    public final int mode;
    public final WordQuizActivity activity;

    public WordQuizClickListener(WordQuizActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WordQuizActivity activity = this.activity;
        switch (mode) {
            case 0: {
                // TextUtils.isEmpty treats both null and "" as empty, so a blank entry says
                // nothing.
                if (activity.currentEntry != null && !TextUtils.isEmpty(activity.currentEntry.word))
                    activity.speakerHelper.speakText(activity.currentEntry.word);
                break;
            }
            default: {
                DialogUtils.showBookSelectDialog(activity, "选择课本", HanziRepository.gradeNames,
                        new DeviceIdCallback(activity, 14));
                break;
            }
        }
    }
}
