/*
 * Handles the two buttons of the no-network screen. Action 0 retries by starting the splash screen
 * and finishing this one. Any other action opens the system Wi-Fi settings and leaves this screen
 * open, so the user returns to it.
 */
package app.listeners;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.melvovex.studybox.activity.NoNetworkActivity;
import com.melvovex.studybox.activity.SplashActivity;

public final class NoNetworkClickListener implements View.OnClickListener {
    public final int action;
    public final NoNetworkActivity activity;

    public NoNetworkClickListener(NoNetworkActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                NoNetworkActivity activity = this.activity;
                activity.startActivity(new Intent(activity, SplashActivity.class));
                // Finishing removes this screen from the back stack, so Back from the splash
                // screen does not return to the error.
                activity.finish();
                return;
            default:
                NoNetworkActivity activity2 = this.activity;
                activity2.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                return;
        }
    }
}
