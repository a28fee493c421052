/*
 * Click listener that reads its stored word aloud through the learn activity's speech controller.
 */
package app.callback;

import android.view.View;

import com.melvovex.studybox.activity.yuwen.CharDiscriminationLearnActivity;

import app.quiz2.SpeechController;

public final class CharLearnClickListener implements View.OnClickListener {
    public final int kind;
    public final CharDiscriminationLearnActivity activity;
    public final String word;

    public CharLearnClickListener(CharDiscriminationLearnActivity activity, String word, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.word = word;
    }

    @Override
    public final void onClick(View view) {
        // Both branches do the same thing: the controller is read from the activity on each click,
        // and nothing is spoken while it is null.
        switch (kind) {
            case 0: {
                SpeechController speechController = activity.speechController;
                if (speechController != null) speechController.speakText(word);
                break;
            }
            default: {
                SpeechController speechController = activity.speechController;
                if (speechController != null) speechController.speakText(word);
                break;
            }
        }
    }
}
