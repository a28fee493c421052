/*
 * Switches the grammar learning screen between its two list modes: listener mode 0 sets host.mode
 * to 0 (points), and any other value sets it to 1 (units). Each branch acts only when the mode
 * actually changes, then restyles both buttons so exactly one appears selected and rebuilds the
 * tabs.
 */
package app.click;

import android.view.View;

import com.melvovex.studybox.activity.English.EnglishGrammarLearnActivity;

/**
 * EnglishGrammarLearnActivity 的模式切换按钮监听器：
 * <ul>
 *   <li>{@code mode 0} —— 切到知识点模式</li>
 *   <li>其他 —— 切到单元模式</li>
 * </ul>
 */
public final class GrammarLearnClickListener implements View.OnClickListener {

    public final int mode;

    public final EnglishGrammarLearnActivity activity;

    public GrammarLearnClickListener(EnglishGrammarLearnActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                // 知识点模式按钮
                EnglishGrammarLearnActivity host = activity;
                // The guard skips restyling and rebuilding when the already active button is
                // tapped again.
                if (host.mode != 0) {
                    host.mode = 0;
                    host.styleModeButton(host.modeButtonPoint, true);
                    host.styleModeButton(host.modeButtonGrade, false);
                    // Tabs are rebuilt only after host.mode and both button styles are updated.
                    host.populateTabs(null);
                }
                break;
            }
            default: {
                // 单元模式按钮
                EnglishGrammarLearnActivity host = activity;
                if (host.mode != 1) {
                    host.mode = 1;
                    host.styleModeButton(host.modeButtonPoint, false);
                    host.styleModeButton(host.modeButtonGrade, true);
                    host.populateTabs(null);
                }
                break;
            }
        }
    }
}
