/*
 * Deferred actions for the slasher game, chosen by type, with the activity reached through the
 * holder. Type 1 closes the screen, type 0 shows a shield-broken toast, and any other value shows
 * a completion dialog that cannot be cancelled and whose single button runs MultiActionRunnable
 * type 3.
 */
package app.click;

import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.EnglishSlasherActivity;
import com.melvovex.studybox.activity.English.EnglishSlasherActivity.SlasherStatusListener;

import app.ui.PaperResultDialog;

public final class SlasherRunnable implements Runnable {

    public final SlasherStatusListener holder;

    public final int type;

    @Override
    public final void run() {
        switch (type) {
            case 1: {
                holder.activity.finish();
            } break;
            case 0: {

            Toast.makeText(holder.activity, "哎呀，护盾破了，再试一次吧！", Toast.LENGTH_SHORT).show();
            } break;
            default: { 

            EnglishSlasherActivity activity = holder.activity;
            // The dialog is built on the game activity, so it appears over the game screen.
            PaperResultDialog prd = new PaperResultDialog(activity);
            prd.setBadgeResource(R.drawable.ic_english_game);
            prd.setTitle("挑战完成");
            prd.setMessage("你用无影快刀斩断了本单元所有单词！");
            prd.setPrimaryButton("返回", new MultiActionRunnable(holder.activity, 3));
            prd.cancelable = false;
            prd.show();
            } break;

        }
    }
    public SlasherRunnable(com.melvovex.studybox.activity.English.EnglishSlasherActivity.SlasherStatusListener holder, int type ) {
        this.type = type;
        this.holder = holder;
    }    
}
