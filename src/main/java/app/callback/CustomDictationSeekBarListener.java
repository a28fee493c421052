/*
 * Maps the seek bar's progress to a pen width and applies it to every HandWriteView of the game.
 * It also resizes the stroke preview so it grows with the pen. Only onProgressChanged does any
 * work.
 */
package app.callback;

import android.view.ViewGroup;
import android.widget.SeekBar;

import com.melvovex.studybox.activity.yuwen.CustomDictationGameActivity;
import com.melvovex.studybox.view.HandWriteView;

public final class CustomDictationSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final CustomDictationGameActivity activity;

    public CustomDictationSeekBarListener(CustomDictationGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 gives the minimum width of 8, and each step adds 1.
        float stroke = 8 + progress;
        for (HandWriteView v : activity.writeViews) v.setStrokeWidth(stroke);
        // 预览笔触也跟着放大
        int pw = (int) (12 + stroke * 0.4f);
        ViewGroup.LayoutParams lp = activity.strokePreviewView.getLayoutParams();
        lp.width = activity.dp(pw);
        lp.height = activity.dp(pw);
        activity.strokePreviewView.setLayoutParams(lp);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
