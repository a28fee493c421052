/*
 * Routes the buttons of ChineseIdiomPracticeActivity. Modes 0 to 2 open
 * WordIdiomQuizGroupActivity, each with its own "extra_mode" value. Modes 3 and 4 start the chain
 * game and the fill-in game. Mode 5 and every other mode act on the activity's dailyIdiom, reading
 * it aloud or opening its detail page.
 */
package app.callback;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.melvovex.studybox.activity.yuwen.ChineseIdiomPracticeActivity;
import com.melvovex.studybox.activity.yuwen.IdiomChainActivity;
import com.melvovex.studybox.activity.yuwen.IdiomDetailActivity;
import com.melvovex.studybox.activity.yuwen.IdiomFillActivity;
import com.melvovex.studybox.activity.yuwen.WordIdiomQuizGroupActivity;
import com.google.gson.Gson;

/** ChineseIdiomPracticeActivity 点击监听器 */
public final class IdiomPracticeClickListener implements View.OnClickListener {
    /** 0~2 = 测验分组(extra_mode 3~5), 3 = 成语接龙, 4 = 成语填空, 5 = 朗读当前成语, 其他 = 当前成语详情 */
    private final int mode;
    private final ChineseIdiomPracticeActivity activity;

    public IdiomPracticeClickListener(ChineseIdiomPracticeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            // Each quiz mode is offset by 3 on the way out: mode 0 sends 3, 1 sends 4 and 2 sends
            // 5.
            case 0:
                Intent puzzleIntent = new Intent(activity, WordIdiomQuizGroupActivity.class);
                puzzleIntent.putExtra("extra_mode", 3);
                activity.startActivity(puzzleIntent);
                return;
            case 1:
                Intent fillIntent = new Intent(activity, WordIdiomQuizGroupActivity.class);
                fillIntent.putExtra("extra_mode", 4);
                activity.startActivity(fillIntent);
                return;
            case 2:
                Intent puzzleFillIntent = new Intent(activity, WordIdiomQuizGroupActivity.class);
                puzzleFillIntent.putExtra("extra_mode", 5);
                activity.startActivity(puzzleFillIntent);
                return;
            case 3:
                activity.startActivity(new Intent(activity, IdiomChainActivity.class));
                return;
            case 4:
                activity.startActivity(new Intent(activity, IdiomFillActivity.class));
                return;
            case 5:
                // Nothing is spoken if the speech controller or the daily idiom is null, or if the
                // idiom's text is empty.
                if (activity.speechController != null && activity.dailyIdiom != null && !TextUtils.isEmpty(activity.dailyIdiom.text)) {
                    activity.speechController.speakText(activity.dailyIdiom.text);
                }
                return;
            default:
                // With no daily idiom loaded, the click is ignored.
                if (activity.dailyIdiom != null) {
                    Intent detailIntent = new Intent(activity, IdiomDetailActivity.class);
                    // The idiom goes to the detail page as Gson JSON under "idiom_json", the same
                    // key that the idiom list uses.
                    detailIntent.putExtra("idiom_json", new Gson().toJson(activity.dailyIdiom));
                    activity.startActivity(detailIntent);
                }
                return;
        }
    }
}
