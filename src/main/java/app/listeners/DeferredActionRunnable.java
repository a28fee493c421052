/*
 * Carries a boolean result into a follow-up step on one of several Activities, with the mode
 * choosing both the Activity type the stored reference is cast to and what the flag means. Modes 0
 * and 1 finish a dictionary load by showing either a failure message or the empty search state
 * with the keyboard. Mode 2 deletes resolved mistake records and reloads the list, mode 3 resumes
 * a paused falling-block game, and any other mode sets up the next memory-game round. Each mode
 * must be paired with its matching Activity, or the cast throws ClassCastException.
 */
package app.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.game.MemoryGameTask;
import app.belvitor.CollectionListActivity;
import app.study.MistakeRecord;
import app.study.MistakeStore;

import com.melvovex.studybox.activity.ChineseDictActivity;
import com.melvovex.studybox.activity.DictionaryActivity;
import com.melvovex.studybox.activity.game.HandTetrisActivity;
import com.melvovex.studybox.activity.game.MemoryGameActivity;

import java.util.List;

/** Deferred callbacks for several Activities, chosen by mode and carrying one boolean result. */
public final class DeferredActionRunnable implements Runnable {

    private final AppCompatActivity activity;
    private final boolean flag;
    private final int mode;

    public DeferredActionRunnable(AppCompatActivity activity, boolean flag, int mode) {
        this.activity = activity;
        this.flag = flag;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: { // Chinese dictionary finished loading
                boolean ok = flag;
                ChineseDictActivity a = (ChineseDictActivity) activity;
                a.dictReady = ok;
                a.loadingLayout.setVisibility(View.GONE);
                if (!ok) {
                    a.notFoundLayout.setVisibility(View.VISIBLE);
                    a.notFoundText.setText("词库加载失败，请重启 App 再试。");
                    // Returning here leaves the empty state unshown, so only the failure message
                    // is visible.
                    return;
                }
                a.showEmpty();
                String initWord = a.getIntent() != null
                        ? a.getIntent().getStringExtra("extra_search_word") : null;
                if (!TextUtils.isEmpty(initWord)) {
                    a.searchInput.setText(initWord);
                    // Puts the cursor after the prefilled word, for example at index 2 for a
                    // two-character word.
                    a.searchInput.setSelection(initWord.length());
                    // Dropping any queued debounce callback before searching directly keeps the
                    // same word from being searched twice.
                    a.handler.removeCallbacks(a.debounceRunnable);
                    a.search();
                } else {
                    a.searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager)
                            a.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(a.searchInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                break;
            }
            case 1: { // dictionary finished loading
                boolean loaded = flag;
                DictionaryActivity a = (DictionaryActivity) activity;
                a.ready = loaded;
                a.loadingLayout.setVisibility(View.GONE);
                if (!loaded) {
                    a.notFoundLayout.setVisibility(View.VISIBLE);
                    a.notFoundView.setText("词库加载失败，请重启 App 再试。");
                    return;
                }
                a.showEmptyState();
                a.searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        a.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(a.searchInput, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            }
            case 2: { // clear resolved mistakes, optionally only those of the current module
                boolean confirm = flag;
                CollectionListActivity a = (CollectionListActivity) activity;
                int total = 0;
                for (String s : a.subjectKeys()) {
                    // With the flag set, only records whose group equals the current module are
                    // removed; otherwise m is null and the empty check lets every group through.
                    String m = confirm ? a.module : null;
                    // The load, edit and save for each subject run under one lock on
                    // MistakeStore.class, so another holder of that lock cannot interleave between
                    // reading and writing the list.
                    synchronized (MistakeStore.class) {
                        List<MistakeRecord> list = MistakeStore.load(a);
                        int removed = 0;
                        // Walking from the end keeps the indices of entries not yet visited valid
                        // after each remove.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            MistakeRecord r = list.get(i);
                            if (r != null && MistakeStore.safeEquals(s, r.subject) && r.resolved
                                    && (TextUtils.isEmpty(m) || MistakeStore.safeEquals(m, r.group))) {
                                list.remove(i);
                                removed++;
                            }
                        }
                        // Saves only when something changed, so subjects with nothing to clear
                        // cause no write.
                        if (removed > 0) {
                            MistakeStore.save(a, list);
                        }
                        total += removed;
                    }
                }
                Toast.makeText(a, total > 0
                        ? "已清除 " + total + " 条" : "没有可清除的", Toast.LENGTH_SHORT).show();
                a.reload();
                break;
            }
            case 3: { // resume the game unless leaving or already over
                boolean exit = flag;
                HandTetrisActivity a = (HandTetrisActivity) activity;
                // The flag means the player is leaving, so the tick loop restarts only when
                // staying and the game is not over; the first tick comes after the current tick
                // delay.
                if (!exit && !a.gameOver) {
                    a.paused = false;
                    a.handler.postDelayed(a.tickTask, a.getTickDelay());
                }
                break;
            }
            default: { // round won: show the gate for the next level
                boolean newBest = flag;
                MemoryGameActivity a = (MemoryGameActivity) activity;
                // Nothing is shown once the game has ended; otherwise the next round is prepared
                // before the gate, so the sequence size shown is the new one.
                if (!a.gameOver) {
                    a.prepareSoloRound();
                    if (newBest) {
                        a.showGate("晋级！", "下一关 " + a.sequence.size() + " 盏灯\n节奏会快一点点",
                                a.describeLevel(), "下一关", new MemoryGameTask(a, 12));
                    } else {
                        // 每 5 关晋级一次
                        int toGo = 5 - ((a.levelNumber - 1) % 5 + 1);
                        // toGo counts the wins left in the current block of five levels:
                        // levelNumber 7 gives (6 % 5) + 1 = 2 and toGo 3, while level 5 gives toGo
                        // 0, which selects the next-level wording.
                        a.showGate("漂亮！",
                                "这一关拿下 · " + (toGo > 0 ? ("再赢 " + toGo + " 关就晋级") : "下一关就晋级"),
                                a.describeLevel(), "下一关", new MemoryGameTask(a, 13));
                    }
                }
                break;
            }
        }
    }
}
