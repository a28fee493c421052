/*
 * Handles the two buttons of the English sentence-ordering quiz. Type 0 undoes the last chosen
 * word, and any other type confirms the answer. Confirming joins the chosen tokens with spaces and
 * compares the result with the trimmed sentence, ignoring case. It then updates the score,
 * feedback, sound and mistake store, and shows a tip whose PhraseQuizRunnable (type 0 or 1) moves
 * on to the next question. Both paths read and change the activity's selectedTokens, answered flag
 * and views directly.
 */
package app.click;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.EnglishPhraseQuizActivity;

import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.util.ToastHelper;
import app.quiz2.SoundEffects;

public final class PhraseQuizClickListener implements android.view.View.OnClickListener {

    public final EnglishPhraseQuizActivity activity;

    public final int type;

    @Override
    public final void onClick(android.view.View v) {
        switch (type) {
            default: {
                // The answered flag blocks a second submission; once it is set, confirm and undo
                // both stop acting until the next question resets it.
                if (!activity.answered && activity.currentItem != null) {
                    // Picking fewer words than the answer has shows a toast and leaves the
                    // question open.
                    if (activity.selectedTokens.size() < activity.answerTokens.size()) {
                        Toast.makeText(activity, "还有单词没有选完哦", Toast.LENGTH_SHORT).show();
                    } else {
                        activity.answered = true;
                        activity.confirmButton.setEnabled(false);
                        activity.backspaceButton.setEnabled(false);
                        // 按选择顺序拼出句子
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < activity.selectedTokens.size(); i++) {
                            if (i > 0) {
                                builder.append(" ");
                            }
                            builder.append(activity.selectedTokens.get(i));
                        }
                        String source = EnglishPhraseQuizActivity.modeLabel(activity.mode);
                        if (builder.toString().equalsIgnoreCase(activity.currentItem.en.trim())) {
                            // Each correct answer adds 10 points.
                            activity.score += 10;
                            activity.correctCount++;
                            activity.scoreText.setText(new StringBuilder("· ").append(activity.score).append(" 分").toString());
                            activity.reorderFeedback.setText("连词成句正确！太棒啦");
                            activity.reorderFeedback.setBackgroundResource(R.drawable.bg_answer_tip_ok);
                            activity.reorderFeedback.setTextColor(-13730510);
                            activity.reorderFeedback.setVisibility(View.VISIBLE);
                            SoundEffects effects = activity.audioPlayer;
                            if (effects != null) {
                                effects.playMatchSuccess();
                            }
                            // In mistake-review mode, a correct answer clears the stored mistake
                            // keyed by subject, mode label and sentence.
                            if (activity.mistakeMode) {
                                MistakeStore.resolveMistake(activity, "ENGLISH", source, activity.currentItem.en);
                            }
                            ToastHelper.show(activity.rootView, 1000L, false,
                                    new PhraseQuizRunnable(activity, 0));
                        } else {
                            activity.reorderFeedback.setText(new StringBuilder("连词成句错咯，正确顺序是：\n").append(activity.currentItem.en).toString());
                            activity.reorderFeedback.setBackgroundResource(R.drawable.bg_answer_tip_bad);
                            activity.reorderFeedback.setTextColor(-4179669);
                            activity.reorderFeedback.setVisibility(View.VISIBLE);
                            SoundEffects effects = activity.audioPlayer;
                            if (effects != null) {
                                effects.playMatchFail();
                            }
                            String tag = activity.groupTitle;
                            String en = activity.currentItem.en;
                            // The sentence is stored as both the question and the answer, and the
                            // group title goes into extra.
                            MistakeRecord record = new MistakeRecord("ENGLISH", source, en, en);
                            record.extra = tag;
                            MistakeStore.addMistake(activity, record);
                            ToastHelper.showForActivity(activity, activity.currentItem.en,
                                    new PhraseQuizRunnable(activity, 1));
                        }
                    }
                }
            } break;
            case 0: {
                // 撤销最后一个选中的单词，并让对应按钮重新显示
                if (!activity.answered && !activity.selectedTokens.isEmpty()) {
                    int last = activity.selectedTokens.size() - 1;
                    // The chips in answerWords are assumed to follow selectedTokens by index, so
                    // removing position last removes the matching chip.
                    String word = activity.selectedTokens.remove(last);
                    activity.answerWords.removeViewAt(last);
                    for (Button button : activity.bubbleButtons) {
                        // Only the first hidden button with the same text is restored, so a
                        // repeated word comes back one button per undo.
                        if (button.getVisibility() == View.INVISIBLE && button.getText().toString().equals(word)) {
                            button.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    // The placeholder shows again once the last selected word has been removed.
                    activity.answerPlaceholder.setVisibility(!activity.selectedTokens.isEmpty() ? View.GONE : View.VISIBLE);
                }
            } break;

        }
    }
    public PhraseQuizClickListener(EnglishPhraseQuizActivity activity, int type ) {
        this.type = type;
        this.activity = activity;
    }    
}
