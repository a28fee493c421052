/*
 * Handles the two buttons of the sentence scramble screen: removing the last placed word, and
 * grading the placed words. Both change the activity's answerWords and usedFlags directly. Grading
 * also records the result in MistakeStore and schedules the next step as a SentenceScrambleTask,
 * which is either posted on mainHandler or handed to ToastHelper.
 */
package app.callback;

import android.view.View;

import com.melvovex.studybox.activity.yuwen.SentenceScrambleActivity;
import com.melvovex.studybox.repository.SentenceScrambleRepository;

import java.util.List;

import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.util.ToastHelper;

/**
 * SentenceScrambleActivity 的按钮点击监听，通过 action 区分：
 *   0 = 撤回最后放入的词
 *   其他 = 确认答案并判分
 */
public final class SentenceScrambleClickListener implements View.OnClickListener {

    public final int action;
    public final SentenceScrambleActivity activity;

    public SentenceScrambleClickListener(SentenceScrambleActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // Nothing is undone while grading has locked the screen or while no word is
                // placed.
                if (activity.locked || activity.answerWords.isEmpty()) break;
                String removed = activity.answerWords.remove(activity.answerWords.size() - 1);
                // Scans from the end for a used candidate with the same text and frees only that
                // one. With duplicates, e.g. candidates [我, 爱, 我] all used, removing 我 frees slot
                // 2 and keeps slot 0 used.
                for (int i = activity.usedFlags.size() - 1; i >= 0; i--) {
                    if (activity.usedFlags.get(i) && removed.equals(activity.candidateWords.get(i))) {
                        activity.usedFlags.set(i, false);
                        break;
                    }
                }
                activity.refreshWordViews();
                break;
            default: {
                if (activity.locked || activity.currentItem == null) break;
                // Grading waits until every word slot of the item is filled.
                if (activity.answerWords.size() != activity.currentItem.size()) break;
                // Locking before grading stops a second tap from scoring the same question again.
                activity.locked = true;
                activity.updateConfirmButton();
                // 逐个比较排好的词与标准词序
                SentenceScrambleRepository.Item item = activity.currentItem;
                boolean correct = false;
                if (item != null) {
                    List<String> words = item.words;
                    if (words != null && activity.answerWords != null && words.size() == activity.answerWords.size()) {
                        correct = true;
                        // The answer is correct only if each position matches the expected word
                        // exactly, and a null expected word counts as a mismatch.
                        for (int i = 0; i < item.words.size(); i++) {
                            String expected = item.words.get(i);
                            if (expected == null || !expected.equals(activity.answerWords.get(i))) {
                                correct = false;
                                break;
                            }
                        }
                    }
                }
                if (correct) {
                    activity.correctCount++;
                    if (activity.soundEffects != null) activity.soundEffects.playMatchSuccess();
                    activity.feedbackView.setText("排对啦！「" + activity.currentItem.answer() + "」");
                    activity.feedbackView.setTextColor(0xFF4CAF50);
                    activity.feedbackView.setVisibility(View.VISIBLE);
                    // In mistake mode, a correct answer removes this item from the mistake list.
                    if (activity.isMistakeMode) {
                        MistakeStore.resolveMistake(activity, "YUWEN", "连词成句", activity.currentItem.id);
                    }
                    // Any earlier pending advance is cancelled, so only this code 5 task runs
                    // after one second and moves to the next question.
                    activity.cancelPendingAdvance();
                    activity.pendingRunnable = new SentenceScrambleTask(activity, 5);
                    activity.mainHandler.postDelayed(activity.pendingRunnable, 1000);
                } else {
                    if (activity.soundEffects != null) activity.soundEffects.playMatchFail();
                    activity.feedbackView.setText("再想想～正确是：「" + activity.currentItem.answer() + "」");
                    activity.feedbackView.setTextColor(0xFFB4573A);
                    activity.feedbackView.setVisibility(View.VISIBLE);
                    MistakeRecord rec = new MistakeRecord("YUWEN", "连词成句",
                            activity.currentItem.id, activity.currentItem.answer());
                    rec.question = activity.currentItem.answer();
                    rec.answer   = activity.currentItem.answer();
                    rec.title    = activity.currentItem.hint;
                    rec.hint     = activity.currentItem.grade;
                    // The mistake record stores the full sentence as both question and answer,
                    // with the item's hint as the title and its grade as the hint.
                    MistakeStore.addMistake(activity, rec);
                    // Code 4, handed to ToastHelper, cancels any pending advance and moves to the
                    // next question when it runs.
                    ToastHelper.showForActivity(activity, activity.currentItem.answer(), new SentenceScrambleTask(activity, 4));
                }
                // Progress counts this question as done whether the answer was right or wrong.
                activity.progressBar.setProgress(activity.currentIndex + 1);
                break;
            }
        }
    }
}
