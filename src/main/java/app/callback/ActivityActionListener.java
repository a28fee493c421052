/*
 * Dispatches click handling for several language-practice screens from one listener class,
 * choosing the behaviour by actionId and casting target to the type that branch expects. A
 * mismatched id and target pair fails with a ClassCastException on the first tap. Ids 0 and 3
 * replay audio for the current item, and id 1 checks a key tapped in the pinyin spelling exam. Ids
 * 2, 4, 6 and 8 open an exercise in mistake-review mode, id 5 shows a group chooser, and id 7
 * starts a quiz built from stored wrong words. Any other id dismisses a ToastHelper tip. All state
 * it reads or changes lives on the target; the listener keeps only its two final fields.
 */
package app.callback;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.yuwen.PinyinSortActivity;
import com.melvovex.studybox.activity.yuwen.PinyinSpellExamActivity;
import com.melvovex.studybox.activity.yuwen.PinyinToneActivity;
import com.melvovex.studybox.activity.yuwen.PinyinToneGroupActivity;
import com.melvovex.studybox.activity.yuwen.PinyinToneRideActivity;
import com.melvovex.studybox.activity.yuwen.SentenceScrambleActivity;
import com.melvovex.studybox.activity.yuwen.SentenceScrambleUnitActivity;
import com.melvovex.studybox.activity.yuwen.WordCategoryActivity;
import com.melvovex.studybox.activity.yuwen.WordIdiomQuizActivity;
import com.melvovex.studybox.activity.yuwen.WordIdiomQuizGroupActivity;
import com.melvovex.studybox.activity.yuwen.WordQuizActivity;
import com.melvovex.studybox.activity.yuwen.WordQuizLessonActivity;
import com.melvovex.studybox.activity.yuwen.WordSentenceGroupActivity;
import com.melvovex.studybox.activity.yuwen.WordSentenceQuizActivity;
import app.listeners.DialogCallbackHandler;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.ui.DialogUtils;
import app.util.ButtonAnimator;
import app.util.ToastHelper;
import com.melvovex.studybox.repository.PinyinRepository;
import com.melvovex.studybox.repository.PinyinToneWordRepository;
import com.melvovex.studybox.repository.SpecialWordRepository;

import java.util.ArrayList;
import java.util.List;

public final class ActivityActionListener implements View.OnClickListener {
    /**
     * Held as Object because each branch of onClick casts it to a different type; for the default
     * branch it must be a ToastHelper.TipState rather than an activity.
     */
    public final Object target;
    /**
     * Fixed at construction and selects the switch branch; ids outside 0 to 8 all fall into the
     * tip-dismissal default.
     */
    public final int actionId;

    public ActivityActionListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0: {
                PinyinSortActivity activity = (PinyinSortActivity) this.target;
                // The press animation runs even when nothing can be played.
                ButtonAnimator.pressScale(v);
                PinyinRepository.PinyinChar currentpinyin = activity.currentPinyin;
                // Audio is played only when both a current pinyin and a player exist; otherwise
                // the tap gives just the animation.
                if (currentpinyin != null && activity.audioPlayer != null) {
                    activity.audioPlayer.play(currentpinyin.code, null);
                }
                break;
            }
            case 1: {
                PinyinSpellExamActivity activity = (PinyinSpellExamActivity) this.target;
                Button btn = (Button) v;
                String clicked = btn.getText().toString();
                // letterIndex points at the next empty slot, so the tapped letter is compared only
                // with the letter expected there, not with the whole spelling.
                String expected = activity.spelledLetters.get(activity.letterIndex);
                if (clicked.equals(expected)) {
                    activity.helper.playMatchSuccess();
                    TextView slotView = activity.slotViews.get(activity.letterIndex);
                    slotView.setText(clicked);
                    slotView.setTextColor(activity.getResources().getColor(R.color.btn_green));
                    // INVISIBLE rather than GONE keeps the hidden key's cell in the grid, so the
                    // other keys do not shift.
                    btn.setVisibility(View.INVISIBLE);
                    ++activity.letterIndex;
                    // The word is complete once letterIndex reaches the letter count. For a
                    // three-letter spelling, the third correct tap raises letterIndex from 2 to 3,
                    // which equals the size.
                    if (activity.letterIndex >= activity.spelledLetters.size()) {
                        activity.helper.playLevelWin();
                        // In mistake mode, finishing a word removes its stored mistake; outside
                        // it, a correct word stores nothing.
                        if (activity.mistakeMode) {
                            MistakeStore.resolveMistake(activity, "YUWEN", "拼音字母拼写", String.valueOf(activity.currentHanzi.id));
                        }

                        ++activity.correctCount;

                        // Progress counts the current hanzi as done: with hanziIndex 2 and 10
                        // hanzi, the bar is set to 3 and the text reads "3 / 10".
                        activity.progressBar.setProgress(activity.hanziIndex + 1);
                        TextView progresstext = activity.progressText;

                        StringBuilder sb = new StringBuilder();
                        sb.append(activity.hanziIndex + 1);
                        sb.append(" / ");
                        progresstext.setText(sb.append(activity.hanziList.size()).toString());

                        // Disabling every key stops further taps during the delay, which would
                        // otherwise read spelledLetters at an index past its end.
                        for (int i = 0; i < activity.keyboardGrid.getChildCount(); ++i) {
                            activity.keyboardGrid.getChildAt(i).setEnabled(false);
                        }

                        Handler handler = new Handler();
                        // After one second, runnable id 5 moves on to the next hanzi.
                        handler.postDelayed(new PinyinSpellExamRunnable(activity, 5), 1000L);
                    }
                }
                else {
                    activity.helper.playMatchFail();
                    // A mistake is recorded only outside mistake mode, keyed by subject, exercise
                    // title and the hanzi id, with the hanzi text as the question.
                    if (!activity.mistakeMode) {
                        int hanziId = activity.currentHanzi.id;
                        String hanziText = activity.currentHanzi.text;
                        MistakeRecord record = new MistakeRecord("YUWEN", "拼音字母拼写", String.valueOf(hanziId), hanziText);
                        MistakeStore.addMistake(activity, record);
                    }

                    btn.setBackgroundResource(R.drawable.bg_btn_wrong);
                    btn.setTextColor(Color.WHITE);

                    // The loop reveals the full correct spelling in every slot, bounded by the
                    // shorter of the two lists so neither get call can run past its list.
                    for (int i = 0; i < activity.spelledLetters.size() && i < activity.slotViews.size(); ++i) {
                        TextView slotView = activity.slotViews.get(i);
                        slotView.setText(activity.spelledLetters.get(i));
                        slotView.setTextColor(activity.getResources().getColor(R.color.btn_green));
                    }

                    for (int i = 0; i < activity.keyboardGrid.getChildCount(); ++i) {
                        activity.keyboardGrid.getChildAt(i).setEnabled(false);
                    }

                    // A wrong answer still advances the progress display, just as a completed word
                    // does.
                    activity.progressBar.setProgress(activity.hanziIndex + 1);
                    TextView progressText = activity.progressText;

                    StringBuilder sb = new StringBuilder();
                    sb.append(activity.hanziIndex + 1);
                    sb.append(" / ");
                    progressText.setText(sb.append(activity.hanziList.size()).toString());

                    // The toast shows the correct pinyin, and runnable id 4 then moves to the next
                    // hanzi, so the next word waits for the toast's completion action rather than
                    // a fixed delay.
                    ToastHelper.showForActivity(activity, activity.currentHanzi.pinyin, new PinyinSpellExamRunnable(activity, 4));
                }
                break;
            }
            case 2: {
                PinyinToneGroupActivity activity = (PinyinToneGroupActivity) this.target;
                Intent intent = new Intent(activity, PinyinToneActivity.class);
                // Opens the tone exercise in mistake mode and passes on the group screen's book
                // type.
                intent.putExtra("is_mistake", true);
                intent.putExtra("book_type", activity.bookType);
                activity.startActivity(intent);
                break;
            }
            case 3: {
                PinyinToneRideActivity activity = (PinyinToneRideActivity) this.target;
                ButtonAnimator.pressScale(v);
                PinyinToneWordRepository.ToneGroup group = activity.currentGroup;
                // Nothing is spoken unless both a tone group and a speech object exist.
                if (group != null && activity.speech != null) {
                    int tone = activity.currentCorrectTone;
                    // Tones 1 to 4 map to indexes 0 to 3 of the group's hanzi array; for example,
                    // tone 3 speaks hanzi[2]. Any other value speaks nothing and avoids an
                    // out-of-range index.
                    if (tone >= 1 && tone <= 4) {
                        String hanzi = group.hanzi[tone - 1];
                        activity.speech.speakChineseWithLevel(hanzi, 2, null);
                    }
                }
                break;
            }
            case 4: {
                SentenceScrambleUnitActivity activity = (SentenceScrambleUnitActivity) this.target;
                Intent intent = new Intent(activity, SentenceScrambleActivity.class);
                intent.putExtra("is_mistake", true);
                activity.startActivity(intent);
                break;
            }
            case 5: {
                WordCategoryActivity activity = (WordCategoryActivity) this.target;
                List<SpecialWordRepository.Group> groups = activity.currentGroups();
                // With no groups the tap does nothing, and no dialog is built.
                if (!groups.isEmpty()) {
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_word_group_select, null);
                    TextView titleView = (TextView) dialogView.findViewById(R.id.tv_title);
                    titleView.setText("选择分组");
                    RecyclerView recycler = (RecyclerView) dialogView.findViewById(R.id.recycler_groups);
                    recycler.setLayoutManager(new GridLayoutManager(activity, 2));
                    Resources resources = activity.getResources();
                    DisplayMetrics metrics = resources.getDisplayMetrics();
                    float density = metrics.density;
                    // Rows are the group count over two columns, rounded up: 5 groups give 2.5, so
                    // 3 rows.
                    double halfCount = groups.size() / 2.0;
                    int rows = (int) Math.ceil(halfCount);
                    // Each row is given 68 dp, converted to pixels with the display density. For
                    // example, 3 rows at density 2.0 give 408 px.
                    int contentHeight = Math.round((float) rows * 68.0f * density);
                    Resources screenResources = activity.getResources();
                    DisplayMetrics screenMetrics = screenResources.getDisplayMetrics();
                    // The list height is capped at 65% of the screen height, for example 1248 px
                    // on a 1920 px screen, so a long group list scrolls inside the dialog instead
                    // of growing past it.
                    int maxHeight = (int) (screenMetrics.heightPixels * 0.65);
                    int height = Math.min(contentHeight, maxHeight);
                    recycler.getLayoutParams().height = height;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    AlertDialog.Builder viewBuilder = builder.setView(dialogView);
                    AlertDialog dialog = viewBuilder.create();
                    // The callback is created after the dialog so it can be given the dialog
                    // instance along with the activity and id 5.
                    DialogCallbackHandler callback = new DialogCallbackHandler(5, activity, dialog);
                    WordCategoryActivity.GroupAdapter adapter = new WordCategoryActivity.GroupAdapter(groups, callback);
                    recycler.setAdapter(adapter);
                    dialog.show();
                    // The width is applied after show().
                    DialogUtils.setDialogWidth(activity, dialog, 340);
                }
                break;
            }
            case 6: {
                WordIdiomQuizGroupActivity activity = (WordIdiomQuizGroupActivity) this.target;
                Intent intent = new Intent(activity, WordIdiomQuizActivity.class);
                intent.putExtra("is_mistake", true);
                int mode = activity.mode;
                intent.putExtra("extra_mode", mode);
                activity.startActivity(intent);
                break;
            }
            case 7: {
                WordQuizLessonActivity activity = (WordQuizLessonActivity) this.target;
                ArrayList<String> words = new ArrayList<>();
                String subject = "YUWEN";
                String directionTitle = activity.getDirectionTitle();
                // Mistakes are looked up under the subject and the lesson's current direction
                // title, so each direction trains only its own wrong words.
                List<MistakeRecord> mistakes = MistakeStore.getMistakes(activity, subject, directionTitle);

                for (MistakeRecord record : mistakes) {
                    // Null records and records with an empty question are skipped, so they never
                    // reach the quiz's word list.
                    if (record != null && !TextUtils.isEmpty(record.question)) {
                        words.add(record.question);
                    }
                }

                // When the direction has no usable wrong words, only a toast appears and no quiz
                // is started.
                if (words.isEmpty()) {
                    Toast toast = Toast.makeText(activity, "这个方向还没有错词哦", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else {
                    Intent intent = new Intent(activity, WordQuizActivity.class);
                    // The collected questions go to the quiz as its training word list.
                    intent.putStringArrayListExtra("extra_training_words", words);
                    activity.startActivity(intent);
                }
                break;
            }
            case 8: {
                WordSentenceGroupActivity activity = (WordSentenceGroupActivity) this.target;
                Intent intent = new Intent(activity, WordSentenceQuizActivity.class);
                intent.putExtra("is_mistake", true);
                activity.startActivity(intent);
                break;
            }
            default: {
                ToastHelper.TipState tip = (ToastHelper.TipState) this.target;
                // A pinned tip stays on screen; otherwise its hide task runs at once, in place of
                // the scheduled run.
                if (!tip.pinned) {
                    ToastHelper.handler.removeCallbacks(tip.hideTask);
                    tip.hideTask.run();
                }
                break;
            }
        }

    }
}
