/*
 * Marks its SoundEffects owner as loaded whenever SoundPool reports that a sample finished
 * loading, whatever the status.
 */
package app.quiz2;

import android.media.SoundPool;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final SoundEffects owner;
    
    public SoundLoadListener(SoundEffects owner) {
        this.owner = owner;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        owner.loaded = true;
    }
}
