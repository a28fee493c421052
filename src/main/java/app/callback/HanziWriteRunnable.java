package app.callback;

import com.melvovex.studybox.activity.yuwen.HanziWriteActivity;

public final class HanziWriteRunnable implements Runnable {
    public final int kind;
    public final HanziWriteActivity activity;

    public HanziWriteRunnable(HanziWriteActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Kind 0 speaks the current hanzi and kind 1 resets the writing view. Any
        // other kind finishes the activity.
        switch (kind) {
            case 0:
                activity.speech.speakChinese(activity.hanzi);
                break;
            case 1:
                activity.writeView.clear();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
