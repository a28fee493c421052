/*
 * Handles the phonics home buttons: action 0 flips the stored hint setting and relabels its
 * switch, while 1, 2 and any other id open the letter, quiz menu and rule menu screens.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.English.PhonicsHomeActivity;
import com.melvovex.studybox.activity.English.PhonicsLetterActivity;
import com.melvovex.studybox.activity.English.PhonicsQuizMenuActivity;
import com.melvovex.studybox.activity.English.PhonicsRuleMenuActivity;

public final class PhonicsHomeClickListener implements View.OnClickListener {
    public final int actionId;
    public final PhonicsHomeActivity activity;

    public PhonicsHomeClickListener(PhonicsHomeActivity phonicsHomeActivity, int i) {
        this.actionId = i;
        this.activity = phonicsHomeActivity;
    }

    @Override
    public final void onClick(View view) {
        PhonicsHomeActivity activity = this.activity;
        switch (this.actionId) {
            case 0: {
                // The flag defaults to true when it has not been stored yet, so the first tap
                // turns hints off.
                boolean enabled = !activity.hintSettings.prefs.getBoolean("hint_enabled", true);
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so the read just below already sees the new value.
                activity.hintSettings.prefs.edit().putBoolean("hint_enabled", enabled).apply();
                // The label is set from a fresh read of the preference, not from the local
                // variable.
                activity.hintSwitch.setText(activity.hintSettings.prefs.getBoolean("hint_enabled", true) ? "谐音提示：开" : "谐音提示：关");
                return;
            }
            case 1:
                activity.startActivity(new Intent(activity, PhonicsLetterActivity.class));
                return;
            case 2:
                activity.startActivity(new Intent(activity, PhonicsQuizMenuActivity.class));
                return;
            default:
                activity.startActivity(new Intent(activity, PhonicsRuleMenuActivity.class));
                return;
        }
    }
}
