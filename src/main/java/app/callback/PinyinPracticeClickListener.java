/*
 * Opens one of five pinyin exercises from the practice menu, chosen by actionId: 0 listening, 1
 * sorting, 2 blending, 3 matching, and any other id the tone ride. Each intent carries no extras,
 * so every exercise starts in its default mode. The activity serves only as the Context that
 * launches the next screen, and the listener changes nothing on it. Because the default branch
 * catches every unmatched id, a wrong id still opens the tone ride instead of failing.
 */
package app.callback;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.yuwen.PinyinBlendActivity;
import com.melvovex.studybox.activity.yuwen.PinyinListenActivity;
import com.melvovex.studybox.activity.yuwen.PinyinMatchActivity;
import com.melvovex.studybox.activity.yuwen.PinyinPracticeActivity;
import com.melvovex.studybox.activity.yuwen.PinyinSortActivity;
import com.melvovex.studybox.activity.yuwen.PinyinToneRideActivity;

public final class PinyinPracticeClickListener implements View.OnClickListener {
    public final PinyinPracticeActivity activity;
    public final int actionId;

    public PinyinPracticeClickListener(PinyinPracticeActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
                // The activity is used as a plain Context, which is enough to build and start the
                // intent.
                Context context = this.activity;
                context.startActivity(new Intent(context, PinyinListenActivity.class));
                break;
            }
            case 1: {
                Context context = this.activity;
                context.startActivity(new Intent(context, PinyinSortActivity.class));
                break;
            }
            case 2: {
                Context context = this.activity;
                context.startActivity(new Intent(context, PinyinBlendActivity.class));
                break;
            }
            case 3: {
                Context context = this.activity;
                context.startActivity(new Intent(context, PinyinMatchActivity.class));
                break;
            }
            default: {
                Context context = this.activity;
                context.startActivity(new Intent(context, PinyinToneRideActivity.class));
            }
        }

    }
}
