/*
 * Runs one of many unrelated small jobs, picked by actionId, on a target that is cast to the type
 * that id expects; a wrong pairing throws ClassCastException when run. The jobs include scrolling
 * tab rows back to the start, closing screens, fitting the letter image, and deleting recordings.
 * They also clear a module's favourites, reset three planet game views, end a card's press
 * animation, and fall back from online to system speech.
 */
package app.click;

import android.util.Log;
import android.widget.Toast;

import com.melvovex.studybox.activity.English.DialogueListActivity;
import com.melvovex.studybox.activity.English.EnglishGrammarLearnActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseActivity;
import com.melvovex.studybox.activity.English.EnglishSlasherActivity;
import com.melvovex.studybox.activity.English.LetterWritingActivity;
import com.melvovex.studybox.activity.SettingsActivity;
import com.melvovex.studybox.activity.game.FruitActivity.FruitGameHolder;
import com.melvovex.studybox.activity.game.PlanetActivity;
import com.melvovex.studybox.activity.game.PlanetBossActivity;
import com.melvovex.studybox.activity.game.PlanetGameActivity;
import com.melvovex.studybox.activity.math.MathFormulaActivity;
import com.melvovex.studybox.activity.yuwen.PinyinLearnActivity;

import app.game.PlanetBossResultRunnable;
import app.game.PlanetGameOverRunnable;
import app.game.PlanetResultRunnable;
import app.belvitor.CollectionListActivity;
import app.quiz2.RecordingFilter;
import app.quiz2.SimpleRecorder;
import app.quiz2.SpeechManager;
import app.study.FavoriteItem;
import app.study.FavoriteStore;
import app.ui.PlanetGameView;
import app.ui.PlanetView;
import app.ui.PlanetView2;

import java.io.File;
import java.util.List;

public final class MultiActionRunnable implements Runnable {
    public final int actionId;
    public final Object target;

    public MultiActionRunnable(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (this.actionId) {
            case 0:
                ((DialogueListActivity) obj).tabScroll.scrollTo(0, 0);
                return;
            case 1:
                ((EnglishGrammarLearnActivity) obj).scrollTabIntoView();
                return;
            case 2:
                ((EnglishPhraseActivity) obj).tabScroll.scrollTo(0, 0);
                return;
            case 3:
                ((EnglishSlasherActivity) obj).finish();
                return;
            case 4:
                ((LetterWritingActivity) obj).fitToView();
                return;
            case 5: {
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                // Recording and playback are stopped before files are deleted, so no file still in
                // use is removed.
                SimpleRecorder recorder = settingsActivity.recordingManager;
                if (recorder.recording) {
                    recorder.stopRecording();
                }
                recorder.stopPlayback();
                // listFiles returns null when the directory can't be listed, hence the check;
                // RecordingFilter 2 decides which files are listed.
                File[] files = recorder.getRecordingDir().listFiles(new RecordingFilter(2));
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                Toast.makeText(settingsActivity, "已清理全部录音", Toast.LENGTH_SHORT).show();
                // onResume is called directly so the settings screen refreshes after the deletion.
                settingsActivity.onResume();
                return;
            }
            case 6: {
                CollectionListActivity collectionActivity = (CollectionListActivity) obj;
                int removed = 0;
                // For each subject key, favourites are loaded, and items matching that subject and
                // this module name are removed. The list is saved only when something was removed.
                // removed adds up the counts across all subjects.
                for (String subject : collectionActivity.subjectKeys()) {
                    String module = collectionActivity.module;
                    // Locking on FavoriteStore.class keeps this load, change and save from
                    // interleaving with other code that locks on the same class.
                    synchronized (FavoriteStore.class) {
                        List<FavoriteItem> items = FavoriteStore.load(collectionActivity);
                        int count = 0;
                        // Walk backwards so removals keep the remaining indices valid
                        for (int index = items.size() - 1; index >= 0; index--) {
                            FavoriteItem item = items.get(index);
                            // Null items are skipped, and safeEquals compares values that may be
                            // null.
                            if (item != null && FavoriteStore.safeEquals(subject, item.subject)
                                    && FavoriteStore.safeEquals(module, item.name)) {
                                items.remove(index);
                                count++;
                            }
                        }
                        if (count > 0) {
                            FavoriteStore.save(collectionActivity, items);
                        }
                        removed += count;
                    }
                }
                // Removing 3 items shows "已清空 3 条"; removing none shows the nothing-to-clear
                // message.
                Toast.makeText(collectionActivity, removed > 0 ? "已清空 " + removed + " 条" : "没有可清空的", Toast.LENGTH_SHORT).show();
                // Reload so the list shows what remains.
                collectionActivity.reload();
                return;
            }
            case 7:
                // The toast uses the holder's activity as its context.
                Toast.makeText(((FruitGameHolder) obj).fruitActivity, "游戏结束，再接再厉！", Toast.LENGTH_SHORT).show();
                return;
            case 8: {
                // Puts the run back to its starting state: mass 80, zoom 1, camera at the origin, no
                // heading, no power-ups or shards, all moving bodies emptied, and the loop unpaused.
                PlanetView2 planetView = ((PlanetResultRunnable) obj).activity.renderer;
                planetView.mass = 80.0;
                planetView.zoom = 1.0;
                planetView.camX = 0.0;
                planetView.camY = 0.0;
                planetView.dirX = 0.0;
                planetView.dirY = 0.0;
                planetView.shieldActive = false;
                planetView.boostTicks = 0;
                planetView.collected = 0;
                planetView.asteroids.clear();
                planetView.particles.clear();
                planetView.trails.clear();
                planetView.bonuses.clear();
                planetView.paused = false;
                return;
            }
            case 9:
                ((PlanetActivity) obj).finish();
                return;
            case 10: {
                // Same reset as the plain planet view, plus the boss state: out of black-hole
                // mode, stability 100, meteors and planets cleared, and gameOver cleared last.
                PlanetView bossView = ((PlanetBossResultRunnable) obj).activity.gameView;
                bossView.mass = 80.0;
                bossView.scale = 1.0;
                bossView.posX = 0.0;
                bossView.posY = 0.0;
                bossView.dirX = 0.0;
                bossView.dirY = 0.0;
                bossView.hasShield = false;
                bossView.boostTimer = 0;
                bossView.knowledge = 0;
                bossView.inBlackHole = false;
                bossView.stability = 100.0;
                bossView.meteors.clear();
                bossView.planets.clear();
                bossView.particles.clear();
                bossView.trails.clear();
                bossView.pickups.clear();
                bossView.gameOver = false;
                return;
            }
            case 11:
                ((PlanetBossActivity) obj).finish();
                return;
            case 12: {
                // Lighter reset: radius, zoom, camera, heading and the bodies around the planet go
                // back to the start, then the loop is unpaused.
                PlanetGameView gameView = ((PlanetGameOverRunnable) obj).activity.gameView;
                gameView.planetRadius = 80.0;
                gameView.scale = 1.0;
                gameView.cameraX = 0.0;
                gameView.cameraY = 0.0;
                gameView.dirX = 0.0;
                gameView.dirY = 0.0;
                gameView.particles.clear();
                gameView.paused = false;
                return;
            }
            case 13:
                ((PlanetGameActivity) obj).finish();
                return;
            case 14:
                ((MathFormulaActivity) obj).tabScroll.scrollTo(0, 0);
                return;
            case 15:
                ((PinyinLearnActivity.LearnAdapter.PinyinCardHolder) obj).itemView.animate().scaleX(1.0f).scaleY(1.0f).start();
                return;
            default: {
                SpeechManager speechManager = (SpeechManager) obj;
                // If the speech was cancelled before the timeout, nothing happens.
                if (!speechManager.cancelled) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("在线合成超时，降级系统 TTS: ");
                    stringBuilder.append(speechManager.lastText);
                    Log.w("BaiduTTS", stringBuilder.toString());
                    // After the fallback, onSpeechEnd is called as soon as speakWithSystemTts
                    // returns, but only when a callback is set.
                    speechManager.speakWithSystemTts();
                    SpeechManager.SpeechCallback callback = speechManager.callback;
                    if (callback != null) {
                        callback.onSpeechEnd();
                    }
                }
                return;
            }
        }
    }
}
