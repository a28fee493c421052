/*
 * Runs the dictionary lookup for one word on whatever thread executes it, then posts a
 * MultiTaskRunnable carrying the word and the entry back to the activity's UI thread.
 */
package tasks;

import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.repository.DictionaryRepository;

import app.click.MultiTaskRunnable;

/**
 * Looks up a tapped dialogue word on the activity's executor and hands the entry to the UI
 * thread, where MultiTaskRunnable type 1 fills and places the gloss card.
 */
public final class GlossLookupTask implements Runnable {
    public final int type;
    public final DialogueDetailActivity activity;
    public final String word;

    public GlossLookupTask(int type, DialogueDetailActivity activity, String word) {
        this.type = type;
        this.activity = activity;
        this.word = word;
    }

    @Override
    public void run() {
        DictionaryRepository.Entry entry = DictionaryRepository.lookup(word);
        // Whatever lookup returned is passed to the UI step unchanged.
        activity.runOnUiThread(new MultiTaskRunnable(activity, word, entry, 1));
    }
}
