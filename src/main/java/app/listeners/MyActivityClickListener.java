/*
 * Routes taps on the rows of the personal "my" screen to other screens. Each row gets its own
 * instance, and the actionType fixed at construction selects the row's branch in onClick. Action 1
 * shows a toast with the installed version name. The two collection entries share one activity and
 * differ only in an extra. Every other branch starts an activity from the MyActivity passed in.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.activity.AboutActivity;
import com.melvovex.studybox.activity.AccountInfoActivity;
import com.melvovex.studybox.activity.BindDeviceActivity;
import com.melvovex.studybox.activity.LearningProgressActivity;
import com.melvovex.studybox.activity.MemberPurchaseActivity;
import com.melvovex.studybox.activity.MyActivity;
import com.melvovex.studybox.activity.MyRecordingsActivity;
import com.melvovex.studybox.activity.SettingsActivity;
import com.melvovex.studybox.activity.StudyAchievementActivity;
import com.melvovex.studybox.activity.collection.CollectionHomeActivity;

import app.util.AppInfo;

public final class MyActivityClickListener implements View.OnClickListener {
    /**
     * Values 0 to 9 have their own branches. Every other value, including a negative one or 10 and
     * above, opens AccountInfoActivity through the default branch.
     */
    public final int actionType;
    public final MyActivity activity;

    public MyActivityClickListener(MyActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.actionType) {
            case 0: {
                MyActivity a = this.activity;
                Intent intent = new Intent(a, BindDeviceActivity.class);
                a.startActivity(intent);
                return;
            }
            case 1: {
                MyActivity a = this.activity;
                // Builds the message at tap time from AppInfo.getVersionName, so it shows the
                // version of the running build. No update check is made here.
                Toast.makeText(a, "\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c v" + AppInfo.getVersionName(a), Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                MyActivity a = this.activity;
                Intent intent = new Intent(a, MemberPurchaseActivity.class);
                a.startActivity(intent);
                return;
            }
            case 3: {
                MyActivity a = this.activity;
                Intent intent = new Intent(a, SettingsActivity.class);
                a.startActivity(intent);
                return;
            }
            case 4: {
                MyActivity a = this.activity;
                Intent intent = new Intent(a, StudyAchievementActivity.class);
                a.startActivity(intent);
                return;
            }
            case 5: {
                MyActivity a = this.activity;
                Intent intent = new Intent(a, CollectionHomeActivity.class);
                // Actions 5 and 6 open the same CollectionHomeActivity. Only the extra_mode value
                // differs: "favorite" here and "mistake" in action 6.
                intent.putExtra("extra_mode", "favorite");
                a.startActivity(intent);
                return;
            }
            case 6: {
                MyActivity a = this.activity;
                Intent intent = new Intent(a, CollectionHomeActivity.class);
                intent.putExtra("extra_mode", "mistake");
                a.startActivity(intent);
                return;
            }
            case 7: {
                MyActivity a = this.activity;
                Intent intent = new Intent(a, LearningProgressActivity.class);
                a.startActivity(intent);
                return;
            }
            case 8: {
                MyActivity a = this.activity;
                Intent intent = new Intent(a, MyRecordingsActivity.class);
                a.startActivity(intent);
                return;
            }
            case 9: {
                MyActivity a = this.activity;
                Intent intent = new Intent(a, AboutActivity.class);
                a.startActivity(intent);
                return;
            }
            // Opens AccountInfoActivity.
            default: {
                MyActivity a = this.activity;
                Intent intent = new Intent(a, AccountInfoActivity.class);
                a.startActivity(intent);
                return;
            }
        }
    }
}
