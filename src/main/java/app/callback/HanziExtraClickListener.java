/*
 * Opens the character-discrimination group screen from ChineseHanziExtraActivity, with the
 * screen's variant passed as the "discrimination_mode" extra. The constructor fixes the activity
 * and the mode, and each click builds a fresh Intent from that activity, so one listener instance
 * is created per button.
 */
package app.callback;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.yuwen.CharDiscriminationGroupActivity;
import com.melvovex.studybox.activity.yuwen.ChineseHanziExtraActivity;

/** ChineseHanziExtraActivity 点击监听器 */
public final class HanziExtraClickListener implements View.OnClickListener {
    /** 作为 discrimination_mode 传给辨析分组页面：0, 1, 其他 = 2 */
    private final int mode;
    private final ChineseHanziExtraActivity activity;

    public HanziExtraClickListener(ChineseHanziExtraActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                Intent intent0 = new Intent(activity, CharDiscriminationGroupActivity.class);
                intent0.putExtra("discrimination_mode", 0);
                activity.startActivity(intent0);
                return;
            }
            case 1: {
                Intent intent1 = new Intent(activity, CharDiscriminationGroupActivity.class);
                intent1.putExtra("discrimination_mode", 1);
                activity.startActivity(intent1);
                return;
            }
            // Any mode other than 0 or 1, negative values included, falls here and sends 2.
            default: {
                Intent intent2 = new Intent(activity, CharDiscriminationGroupActivity.class);
                intent2.putExtra("discrimination_mode", 2);
                activity.startActivity(intent2);
                return;
            }
        }
    }
}
