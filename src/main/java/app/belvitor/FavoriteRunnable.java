/*
 * Runnable that opens the same two screens as FavoriteClickListener, but with the mode numbers
 * swapped: mode 0 starts FavoriteActivity and any other mode calls openBelviTor.
 */
package app.belvitor;

import android.app.Activity;
import android.content.Intent;

import com.melvovex.studybox.activity.collection.FavoriteActivity;

public final class FavoriteRunnable implements Runnable {

    public final Activity activity;
    public final String subject;
    public final int mode;

    public FavoriteRunnable(Activity activity, String str, int number) {
        this.mode = number;
        this.activity = activity;
        this.subject = str;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Mode 0 means the favorites screen here but the collection list in
            // FavoriteClickListener, so the number must be picked per class.
            case 0:
                Activity activity = this.activity;
                String subject = this.subject;
                Intent intent = new Intent(activity, FavoriteActivity.class);
                intent.putExtra("extra_subject", subject);
                activity.startActivity(intent);
                break;
            default:
                CollectionListActivity.openBelviTor(this.activity, this.subject, null);
                break;
        }
    }
}
