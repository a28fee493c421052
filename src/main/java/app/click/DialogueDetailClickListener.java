/*
 * Click handler for the dialogue detail screen; the constructor's type picks one action on the
 * activity's shared state. Type 0 toggles the Chinese lines and type 1 cycles the playback speed.
 * Type 2 toggles the recording row and stops recording when the row is hidden. Any other type
 * speaks the pending word and restarts the gloss auto-hide timer. The toggles update their button
 * label and refresh the adapter so the rows redraw.
 */
package app.click;

import com.melvovex.studybox.activity.English.DialogueDetailActivity;

public final class DialogueDetailClickListener implements android.view.View.OnClickListener {

    public final com.melvovex.studybox.activity.English.DialogueDetailActivity activity;

    public final int type;

    @Override
    public final void onClick(android.view.View v) {
        switch (type) {
            default: {

                // 点击/朗读时立即重置 5s 倒计时
                if (!android.text.TextUtils.isEmpty(activity.pendingWord)) {
                    activity.speakWord(activity.pendingWord);
                }
                activity.mainHandler.removeCallbacks(activity.clearGlossTask);
                // The earlier callback is removed first, so only one clear stays queued and the
                // card hides 5000 ms after the latest click rather than the first one.
                activity.mainHandler.postDelayed(activity.clearGlossTask, 5000);
            } break;
            case 0: {

            activity.showCn = !activity.showCn;
            activity.cnToggle.setText(activity.showCn ? "隐藏中文" : "显示中文");
            activity.adapter.notifyDataSetChanged();
            } break;
            case 1: {

                // The index wraps 0→1→2→0, so SPEED_LABELS must hold at least three labels.
                activity.speedIndex = (activity.speedIndex + 1) % 3;
                activity.slowToggle.setText(DialogueDetailActivity.SPEED_LABELS[activity.speedIndex]);
            } break;
            case 2: { 

                activity.showRecordRow = !activity.showRecordRow;
                activity.recordToggle.setText(activity.showRecordRow ? "隐藏录音" : "显示录音");
                if (!activity.showRecordRow) {
                    // Stop any in-progress (or replaying) recording when hiding the row.
                    activity.stopRecording();
                }
                activity.adapter.notifyDataSetChanged();
            } break;

        }
    }
    public DialogueDetailClickListener(com.melvovex.studybox.activity.English.DialogueDetailActivity activity, int type ) {
        this.type = type;
        this.activity = activity;
    }    
}
