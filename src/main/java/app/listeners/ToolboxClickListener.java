/*
 * Routes the toolbox buttons to their tools; the action number chosen at construction selects
 * which activity the toolbox screen starts. Actions 0 to 4 open the Chinese dictionary, the
 * dictionary, the textbook viewer, character writing and character zoom, and any other value opens
 * the graffiti screen. Only the writing screen gets an extra.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.AppToolboxActivity;
import com.melvovex.studybox.activity.ChineseDictActivity;
import com.melvovex.studybox.activity.DictionaryActivity;
import com.melvovex.studybox.activity.TextbookViewerActivity;
import com.melvovex.studybox.activity.yuwen.GraffitiActivity;
import com.melvovex.studybox.activity.yuwen.HanziWriteActivity;
import com.melvovex.studybox.activity.yuwen.HanziZoomActivity;

public final class ToolboxClickListener implements View.OnClickListener {
    /**
     * Fixed for each instance, so each button needs its own listener.
     */
    public final int action;
    public final AppToolboxActivity activity;

    public ToolboxClickListener(AppToolboxActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                AppToolboxActivity activity = this.activity;
                activity.startActivity(new Intent(activity, ChineseDictActivity.class));
                return;
            case 1:
                AppToolboxActivity activity2 = this.activity;
                activity2.startActivity(new Intent(activity2, DictionaryActivity.class));
                return;
            case 2:
                AppToolboxActivity activity3 = this.activity;
                activity3.startActivity(new Intent(activity3, TextbookViewerActivity.class));
                return;
            case 3:
                AppToolboxActivity activity4 = this.activity;
                Intent intent = new Intent(activity4, HanziWriteActivity.class);
                // The writing screen is opened with mode 1; the toolbox never starts it in any
                // other mode.
                intent.putExtra("mode", 1);
                activity4.startActivity(intent);
                return;
            case 4:
                AppToolboxActivity activity5 = this.activity;
                activity5.startActivity(new Intent(activity5, HanziZoomActivity.class));
                return;
            default:
                AppToolboxActivity activity6 = this.activity;
                activity6.startActivity(new Intent(activity6, GraffitiActivity.class));
                return;
        }
    }
}
