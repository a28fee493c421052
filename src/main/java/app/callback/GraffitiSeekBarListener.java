/*
 * Maps the thickness slider to the canvas stroke width and resizes the round preview to match.
 */
package app.callback;

import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.melvovex.studybox.activity.yuwen.GraffitiActivity;

/** GraffitiActivity 的画笔粗细 SeekBar 监听（更新画笔粗细 + 预览圈大小）。 */
public final class GraffitiSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final GraffitiActivity activity;

    public GraffitiSeekBarListener(GraffitiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Width is progress plus 5, so progress 0 gives 5 and 45 gives 50. The preview is then 10
        // + width/5 dp, truncated to an int; e.g. width 50 gives 20 dp and width 7 gives 11 dp.
        float width = progress + 5f;
        activity.canvas.setStrokeWidth(width);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.thicknessPreview.getLayoutParams();
        int size = (int) (10 + width / 5f);
        params.width  = activity.dpToPx(size);
        params.height = activity.dpToPx(size);
        activity.thicknessPreview.setLayoutParams(params);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
