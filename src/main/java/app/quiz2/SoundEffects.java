/*
 * Preloads short game sound effects into a SoundPool and plays them on request. Each load call
 * returns a sample ID that is kept in a field. A load-complete listener sets loaded, and every
 * play method checks it before playing. release frees the pool and clears the field.
 */
package app.quiz2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.melvovex.studybox.R;

/**
 * 音效管理器
 *
 * 使用 SoundPool 在内存中预加载短音效，以便快速播放。
 */
public final class SoundEffects {

    public SoundPool pool;
    public int matchSuccessId;
    public int matchFailId;
    public int levelWinId;
    public int boId;
    public int fruitThrowId;
    public int fruitSliceId;
    public int bombExpId;
    public int matchFailId2;
    public int gameOverId;
    public boolean loaded = false;

    public SoundEffects(Context context) {
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // At most 5 sounds play at once. When the pool is full, a new play with higher priority
        // can take the slot of a lower-priority stream.
        pool = new SoundPool.Builder()
                .setMaxStreams(5)
                .setAudioAttributes(attrs)
                .build();

        // 加载音效资源
        matchSuccessId = pool.load(context, R.raw.match_success, 1);
        matchFailId = pool.load(context, R.raw.match_fail, 1);
        levelWinId = pool.load(context, R.raw.level_win, 1);
        boId = pool.load(context, R.raw.bo, 1);
        fruitThrowId = pool.load(context, R.raw.fruit_throw, 1);
        fruitSliceId = pool.load(context, R.raw.fruit_slice, 1);
        bombExpId = pool.load(context, R.raw.bomb_exp, 1);
        matchFailId2 = pool.load(context, R.raw.match_fail, 1);
        gameOverId = pool.load(context, R.raw.game_over, 1);

        // 有音效加载完成后标记就绪
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // loaded becomes true when the first sample finishes, and status is not checked,
                // so samples still loading may not yet be playable.
                loaded = true;
            }
        });
    }

    /** 播放 bo 音效 */
    public final void playBo() {
        if (loaded) {
            // The arguments are left and right volume, priority, loop count (0 plays once) and
            // rate (1 is normal speed).
            pool.play(boId, 1f, 1f, 1, 0, 1f);
        }
    }

    /** 播放匹配失败音效 */
    public final void playMatchFail() {
        if (loaded) {
            pool.play(matchFailId, 1f, 1f, 1, 0, 1f);
        }
    }

    /** 切水果音效 */
    public final void playFruitSlice() {
        if (loaded && fruitSliceId != 0) {
            // The rate falls in [0.9, 1.1); a Math.random() result of 0.5 gives 1.0, so repeated
            // slices vary slightly in pitch.
            float rate = 0.9f + (float) (Math.random() * 0.2f);
            // Priority 2 lets slices win a full pool over priority-1 sounds such as throws.
            pool.play(fruitSliceId, 1f, 1f, 2, 0, rate);
        }
    }

    /** 水果抛出音效 */
    public final void playFruitThrow() {
        if (loaded && fruitThrowId != 0) {
            float rate = 0.9f + (float) (Math.random() * 0.2f);
            // Throws play at 60 percent volume, quieter than the other effects.
            pool.play(fruitThrowId, 0.6f, 0.6f, 1, 0, rate);
        }
    }

    /** 游戏结算音效 */
    public final void playGameOver() {
        if (loaded && gameOverId != 0) {
            pool.play(gameOverId, 1f, 1f, 2, 0, 1f);
        }
    }

    /** 播放匹配成功音效 */
    public final void playMatchSuccess() {
        if (loaded) {
            // A rate of 1.1 plays the success sound 10 percent faster and higher.
            pool.play(matchSuccessId, 1f, 1f, 1, 0, 1.1f);
        }
    }

    /** 播放关卡胜利音效 */
    public final void playLevelWin() {
        if (loaded) {
            pool.play(levelWinId, 1f, 1f, 1, 0, 1f);
        }
    }

    /** 释放 SoundPool 资源 */
    public final void release() {
        if (pool != null) {
            pool.release();
            // After release the pool is null, and the play methods must not be called.
            pool = null;
        }
    }
}
