/*
 * Click handler that tells EnglishPhraseActivity to switch mode: mode 0 passes 0 and any other
 * mode passes 1, so two instances cover both choices.
 */
package app.click;

import android.view.View;

import com.melvovex.studybox.activity.English.EnglishPhraseActivity;

public final class PhraseClickListener implements View.OnClickListener {
    public final EnglishPhraseActivity activity;
    public final int mode;
    public PhraseClickListener(EnglishPhraseActivity activity, int classId) {
        this.mode = classId;
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                this.activity.switchMode(0);
                break;
            default:
                this.activity.switchMode(1);
                break;
        }
    }

}
