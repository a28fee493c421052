/*
 * Click handler that opens one of two screens for a subject, chosen by mode. Mode 0 hands off to
 * CollectionListActivity.openBelviTor with a null third argument. Any other mode starts
 * FavoriteActivity.
 */
package app.belvitor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.collection.FavoriteActivity;

public final class FavoriteClickListener implements View.OnClickListener {

    public final Activity activity;
    public final String subject;
    public final int mode;

    public FavoriteClickListener(Activity activity, String str, int number) {
        this.mode = number;
        this.activity = activity;
        this.subject = str;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                CollectionListActivity.openBelviTor(activity, subject, null);
                break;
            default:
                Activity activity = this.activity;
                String subject = this.subject;
                // The subject travels under the "extra_subject" key, so the receiving screen must
                // read that exact key.
                Intent intent = new Intent(activity, FavoriteActivity.class);
                intent.putExtra("extra_subject", subject);
                activity.startActivity(intent);
                break;
        }
    }

}
