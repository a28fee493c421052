/*
 * Fills in word meanings for WordFlashcardActivity, or switches the activity into review mode with
 * a given word list. In mode 0 it looks up each word's explanation in ChineseDictRepository,
 * stores it in the activity's meanings map and asks the UI thread to refresh the adapter when
 * anything was added. Any other mode sets reviewMode and hands the words to setWords.
 */
package app.callback;

import android.text.TextUtils;

import com.melvovex.studybox.activity.yuwen.WordFlashcardActivity;
import com.melvovex.studybox.repository.ChineseDictRepository;
import com.melvovex.studybox.repository.WordGroup;

import java.util.ArrayList;
import java.util.List;

/** WordFlashcardActivity 词义加载任务 */
public final class WordDictLoadTask implements Runnable {
    /** 0=加载词义, 其他=以复习模式重新设置词语 */
    private final int mode;
    private final WordFlashcardActivity activity;
    private final List words;

    public WordDictLoadTask(WordFlashcardActivity activity, ArrayList words, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.words = words;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // The dictionary is initialised before any query in this run.
                ChineseDictRepository.initialize(activity);
                boolean changed = false;
                // The list is raw, so this unchecked cast assumes every element is a
                // WordGroup.WordEntry.
                for (WordGroup.WordEntry entry : (List<WordGroup.WordEntry>) words) {
                    if (entry == null || TextUtils.isEmpty(entry.word)) continue;
                    // Words already in the map are skipped, so a duplicate word in the list, or a
                    // word loaded earlier, is queried only once.
                    if (!activity.meanings.containsKey(entry.word)) {
                        ChineseDictRepository.Word word = ChineseDictRepository.queryWord(entry.word);
                        if (word == null) {
                            // When the word lookup finds nothing, the idiom lookup is tried next.
                            word = ChineseDictRepository.queryIdiom(entry.word);
                        }
                        // A miss, or an empty explanation, is stored as "", so the word counts as
                        // loaded and is not queried again.
                        String text = word == null || TextUtils.isEmpty(word.explanation) ? "" : word.explanation;
                        activity.meanings.put(entry.word, text);
                        changed = true;
                    }
                }
                if (changed) {
                    // The refresh goes through runOnUiThread with WordFlashcardUiTask mode 1, and
                    // it happens only when at least one meaning was added.
                    activity.runOnUiThread(new WordFlashcardUiTask(activity, 1));
                }
                return;
            }
            default: {
                activity.reviewMode = true;
                // setWords receives a fresh ArrayList copy rather than the list this task holds.
                activity.setWords(new ArrayList<>(words));
                return;
            }
        }
    }
}
