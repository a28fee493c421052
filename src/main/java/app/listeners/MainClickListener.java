/*
 * Routes clicks on the main screen by mode: to the profile editor, to the achievement, personal
 * and game menu screens, to four subject entries, and to the toolbox as the fallback.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.AppToolboxActivity;
import com.melvovex.studybox.activity.MainActivity;
import com.melvovex.studybox.activity.MyActivity;
import com.melvovex.studybox.activity.StudyAchievementActivity;
import com.melvovex.studybox.activity.game.GameMenuActivity;
import app.ui.AvatarProfile;
import app.callback.DeviceIdCallback;

public final class MainClickListener implements View.OnClickListener {

    public final int mode;
    public final MainActivity activity;

    public MainClickListener(MainActivity activity, int mode) { this.mode = mode; this.activity = activity; }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            // The profile dialog gets a DeviceIdCallback built with this activity and the code 8.
            case 0: AvatarProfile.showEditProfileDialog(activity, new DeviceIdCallback(activity, 8)); break;
            case 1: activity.startActivity(new Intent(activity, StudyAchievementActivity.class)); break;
            case 2: activity.startActivity(new Intent(activity, MyActivity.class)); break;
            // Subject indices do not follow mode order: modes 3, 4, 7 and 5 open subjects 0, 1, 2
            // and 3.
            case 3: activity.openSubject(0); break;
            case 4: activity.openSubject(1); break;
            case 5: activity.openSubject(3); break;
            case 6: activity.startActivity(new Intent(activity, GameMenuActivity.class)); break;
            case 7: activity.openSubject(2); break;
            // Mode 8 and any unlisted mode open the toolbox.
            default: activity.startActivity(new Intent(activity, AppToolboxActivity.class)); break;
        }
    }
}
