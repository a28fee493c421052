/*
 * Holds three deferred actions for the dictation reader, chosen by actionId. Id 0 loads the
 * current word only while started is false. Id 1 restarts playback from the first position of a
 * freshly built order, shuffling it when the reader is in shuffle mode. Any other id closes the
 * screen.
 */
package app.callback;

import com.melvovex.studybox.activity.yuwen.DictationReaderActivity;

import java.util.Collections;

public final class DictationReaderRunnable implements Runnable {
    public final DictationReaderActivity activity;
    public final int actionId;

    public DictationReaderRunnable(DictationReaderActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (actionId) {
            case 0: {
                DictationReaderActivity activity = this.activity;
                // Once started is true, this delayed load is skipped.
                if (!activity.started) {
                    activity.loadCurrentWord();
                }
                break;
            }
            case 1: {
                DictationReaderActivity activity = this.activity;
                // The position is reset before the order is rebuilt, so loadCurrentWord reads the
                // first entry of the new order.
                activity.orderPosition = 0;
                activity.buildPlayOrder();
                if (activity.shuffled) {
                    // The shuffle works in place on the list buildPlayOrder just produced, so each
                    // restart in shuffle mode gives a new random order.
                    Collections.shuffle(activity.playOrder);
                }
                activity.loadCurrentWord();
                break;
            }
            default: {
                DictationReaderActivity activity = this.activity;
                activity.finish();
            }
        }
    }
}
