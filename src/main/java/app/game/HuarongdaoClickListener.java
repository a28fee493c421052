/*
 * Button listener for the sliding-tile screen: code 0 finishes the activity, and any other code
 * keeps it open and starts a fresh board through startNewGame.
 */
package app.game;

import android.app.Activity;
import android.view.View;

import com.melvovex.studybox.activity.game.HuarongdaoGameActivity;

public final class HuarongdaoClickListener implements View.OnClickListener {

    public final int action;
    public final HuarongdaoGameActivity activity;

    public HuarongdaoClickListener(HuarongdaoGameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg) {
        switch (action) {
            case 0: {
                Activity activity = this.activity;
                activity.finish();
                break;
            }
            default: {
                HuarongdaoGameActivity activity = this.activity;
                activity.startNewGame();
                break;
            }
        }
    }

}
