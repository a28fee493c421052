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

/**
 * Dispatches on type: 0 undoes the last picked word, and any other value submits the built
 * sentence.
 */
public final class PhraseQuizClickListener implements android.view.View.OnClickListener {

    public final EnglishPhraseQuizActivity activity;

    public final int type;

    @Override
    public final void onClick(android.view.View v) {
        switch (type) {
            default: {
                // Ignored once answered or when there is no current item, so a repeated tap cannot
                // score or record twice.
                if (!activity.answered && activity.currentItem != null) {
                    // Submitting needs as many picked words as the question has. With fewer, it
                    // only shows a toast and changes no state.
                    if (activity.selectedWords.size() < activity.questionWords.size()) {
                        Toast.makeText(activity, "还有单词没有选完哦", Toast.LENGTH_SHORT).show();
                    } else {
                        // The flag is set and both buttons disabled before any feedback, so taps
                        // during the delayed advance do nothing.
                        activity.answered = true;
                        activity.submitButton.setEnabled(false);
                        activity.undoButton.setEnabled(false);
                        // 按选择顺序拼出句子
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < activity.selectedWords.size(); i++) {
                            if (i > 0) {
                                builder.append(" ");
                            }
                            builder.append(activity.selectedWords.get(i));
                        }
                        String source = EnglishPhraseQuizActivity.buildSource(activity.unitTitle);
                        if (builder.toString().equalsIgnoreCase(activity.currentItem.en.trim())) {
                            // Each correct sentence is worth 10 points.
                            activity.score += 10;
                            activity.correctCount++;
                            androidx.activity.a_2.v(androidx.activity.a_2.o("· "), activity.score, " 分",
                                    activity.scoreText);
                            activity.answerTip.setText("连词成句正确！太棒啦");
                            activity.answerTip.setBackgroundResource(R.drawable.bg_answer_tip_ok);
                            activity.answerTip.setTextColor(-13730510);
                            activity.answerTip.setVisibility(View.VISIBLE);
                            SoundEffects effects = activity.soundEffects;
                            if (effects != null) {
                                effects.playCorrect();
                            }
                            // A correct answer is cleared from the mistake store only in review
                            // mode.
                            if (activity.reviewMode) {
                                MistakeStore.markCorrect(activity, "ENGLISH", source, activity.currentItem.en);
                            }
                            ToastHelper.showTipThen(activity.rootView, 1000L, false,
                                    new PhraseQuizRunnable(activity, 0));
                        } else {
                            androidx.activity.a_2.w(androidx.activity.a_2.o("连词成句错咯，正确顺序是：\n"),
                                    activity.currentItem.en, activity.answerTip);
                            activity.answerTip.setBackgroundResource(R.drawable.bg_answer_tip_bad);
                            activity.answerTip.setTextColor(-4179669);
                            activity.answerTip.setVisibility(View.VISIBLE);
                            SoundEffects effects = activity.soundEffects;
                            if (effects != null) {
                                effects.playWrong();
                            }
                            String tag = activity.mistakeTag;
                            String en = activity.currentItem.en;
                            // Every wrong answer records a mistake, with the expected sentence
                            // passed in both text slots.
                            MistakeRecord record = new MistakeRecord("ENGLISH", source, en, en);
                            record.tag = tag;
                            MistakeStore.add(activity, record);
                            ToastHelper.showAnswerTip(activity, activity.currentItem.en,
                                    new PhraseQuizRunnable(activity, 1));
                        }
                    }
                }
            } break;
            case 0: {
                // 撤销最后一个选中的单词，并让对应按钮重新显示
                if (!activity.answered && !activity.selectedWords.isEmpty()) {
                    // The answer row holds one view per selected word, in the same order, so
                    // removing index last keeps list and row in step.
                    int last = activity.selectedWords.size() - 1;
                    String word = activity.selectedWords.remove(last);
                    activity.answerRow.removeViewAt(last);
                    // Only the first hidden button with matching text reappears, so a repeated
                    // word restores one button per undo.
                    for (Button button : activity.wordButtons) {
                        if (button.getVisibility() == View.INVISIBLE && button.getText().toString().equals(word)) {
                            button.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    // The hint shows again only when no words remain.
                    activity.emptyHint.setVisibility(!activity.selectedWords.isEmpty() ? View.GONE : View.VISIBLE);
                }
            } break;

        }
    }
    public PhraseQuizClickListener(EnglishPhraseQuizActivity activity, int type ) {
        this.type = type;
        this.activity = activity;
    }    
}
