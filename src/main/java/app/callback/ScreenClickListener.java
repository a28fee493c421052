/*
 * Routes a single view click to one of many screen-specific actions, chosen by an integer selector
 * fixed when the listener is built. The stored target is cast to whatever class that selector
 * expects, so a selector paired with the wrong target fails with a ClassCastException on the first
 * click, not at construction. List and group selectors put the stored position into an Intent
 * extra and start the next activity from the adapter's owning activity. Quiz selectors read and
 * change the quiz activity's public fields directly. They lock the question, grade the chosen
 * option and update the feedback views. They then record or resolve a mistake and schedule the
 * next step, either on the activity's handler or through a toast callback.
 */
package app.callback;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.game.SnakeGameMathActivity;
import com.melvovex.studybox.activity.yuwen.CharDiscriminationActivity;
import com.melvovex.studybox.activity.yuwen.CharDiscriminationGroupActivity;
import com.melvovex.studybox.activity.yuwen.CharDiscriminationLearnActivity;
import com.melvovex.studybox.activity.yuwen.DictationGameActivity;
import com.melvovex.studybox.activity.yuwen.DictationMenuActivity;
import com.melvovex.studybox.activity.yuwen.HanziExamActivity;
import com.melvovex.studybox.activity.yuwen.HanziGroupActivity;
import com.melvovex.studybox.activity.yuwen.HanziWordQuizActivity;
import com.melvovex.studybox.activity.yuwen.HanziWordQuizGroupActivity;
import com.melvovex.studybox.activity.yuwen.IdiomListActivity;
import com.melvovex.studybox.activity.yuwen.PinyinHanziExamActivity;
import com.melvovex.studybox.activity.yuwen.PinyinHanziGroupActivity;
import com.melvovex.studybox.activity.yuwen.PinyinSortActivity;
import com.melvovex.studybox.activity.yuwen.PinyinSpellExamActivity;
import com.melvovex.studybox.activity.yuwen.PinyinSpellGroupActivity;
import com.melvovex.studybox.activity.yuwen.PinyinToneActivity;
import com.melvovex.studybox.activity.yuwen.PinyinToneGroupActivity;
import com.melvovex.studybox.activity.yuwen.PinyinToneRideActivity;
import com.melvovex.studybox.activity.yuwen.SentenceScrambleActivity;
import com.melvovex.studybox.activity.yuwen.SentenceScrambleUnitActivity;
import com.melvovex.studybox.activity.yuwen.WordCategoryActivity;
import com.melvovex.studybox.activity.yuwen.WordFlashcardActivity;
import com.melvovex.studybox.activity.yuwen.WordFlashcardLessonActivity;
import com.melvovex.studybox.activity.yuwen.WordIdiomQuizActivity;
import com.melvovex.studybox.activity.yuwen.WordQuizActivity;
import com.melvovex.studybox.activity.yuwen.WordQuizLessonActivity;
import com.melvovex.studybox.activity.yuwen.WordSentenceGroupActivity;
import com.melvovex.studybox.activity.yuwen.WordSentenceQuizActivity;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.WordCollectRepository;
import com.melvovex.studybox.repository.WordGroup;
import com.melvovex.studybox.repository.WordSentenceRepository;

import app.game.SnakeMenuDialogCallbacks;
import app.listeners.DialogCallbackHandler;
import app.quiz2.SoundEffects;
import app.stats.StudyUtils;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.ui.DialogUtils;
import app.ui.GameResultDialog;
import app.util.ButtonAnimator;
import app.util.ToastHelper;

/**
 * Click listener shared by several screens: {@code kind} selects the screen-specific handling,
 * {@code position} is the clicked item or answer option.
 */
public final class ScreenClickListener implements View.OnClickListener
{

    /**
     * Stores the three values that onClick reads and validates nothing. Because pos is fixed for
     * the life of the listener, each clickable item that needs its own position needs its own
     * instance.
     */
    public ScreenClickListener(Object obj, int pos, int type)
    {
        kind = type;
        target = obj;
        position = pos;
    }

    /**
     * Runs on every click. Each case ends in break, so exactly one action runs per click. Any
     * selector other than 0 through 23 reaches the default branch, which treats the target as the
     * snake game's result callback.
     */
    @Override
    public final void onClick(View view)
    {
        switch(kind)
        {
        case 0:
        {
            // The group index is the clicked position. The discrimination mode is read from the
            // adapter's activity at click time, so a mode change made after the listener was built
            // is still sent.
            CharDiscriminationGroupActivity.UnitAdapter adapter = (CharDiscriminationGroupActivity.UnitAdapter)target;
            int groupIndex = position;
            Intent intent = new Intent(adapter.activity, CharDiscriminationActivity.class);
            intent.putExtra("group_index", groupIndex);
            intent.putExtra("discrimination_mode", adapter.activity.mode);
            adapter.activity.startActivity(intent);
            break;
        }

        case 1:
        {
            // Stays on the current screen. The position is passed straight through as the tab
            // index, and no activity is started.
            CharDiscriminationLearnActivity activity = (CharDiscriminationLearnActivity)target;
            int index = position;
            activity.selectTab(index);
            break;
        }

        case 2:
        {
            // Launches the dictation game for the clicked group. The book type is taken from
            // currentBookType() when the click happens, not when the adapter bound the item.
            DictationMenuActivity.GroupAdapter adapter = (DictationMenuActivity.GroupAdapter)target;
            int groupIndex = position;
            Intent intent = new Intent(adapter.activity, DictationGameActivity.class);
            intent.putExtra("group_index", groupIndex);
            intent.putExtra("book_type", adapter.activity.currentBookType());
            adapter.activity.startActivity(intent);
            break;
        }

        case 3:
        {
            // Same launch pattern as the other group lists, opening the hanzi exam with the group
            // index and the activity's current book index.
            HanziGroupActivity.GroupAdapter adapter = (HanziGroupActivity.GroupAdapter)target;
            int groupIndex = position;
            Intent intent = new Intent(adapter.activity, HanziExamActivity.class);
            intent.putExtra("group_index", groupIndex);
            intent.putExtra("book_type", adapter.activity.getBookIndex());
            adapter.activity.startActivity(intent);
            break;
        }

        case 4:
        {
            HanziWordQuizActivity quiz = (HanziWordQuizActivity)target;
            int option = position;
            // Setting answerLocked and disabling every option button before grading means a fast
            // double tap grades the question only once. A click while locked does nothing at all.
            if(!quiz.answerLocked)
            {
                quiz.answerLocked = true;
                Button buttons[] = quiz.optionButtons;
                for(Button button : buttons)
                    button.setEnabled(false);
                // Progress counts answered questions, so answering the question at index 0 sets
                // the bar to 1, and the last of ten questions (index 9) sets it to 10.
                quiz.progressBar.setProgress(quiz.index + 1);
                // The answer text is computed once before branching because the wrong branch uses
                // it in three places: the feedback text, the mistake record and the toast.
                String s = quiz.getAnswerText(quiz.currentChar);
                if(option == quiz.correctOption)
                {
                    quiz.correctCount++;
                    SoundEffects soundEffects = quiz.soundEffects;
                    if(soundEffects != null)
                        soundEffects.playMatchSuccess();
                    quiz.feedbackText.setText("\u7B54\u5BF9\u5566\uFF01");
                    quiz.feedbackText.setTextColor(0xff4caf50);
                    quiz.feedbackText.setVisibility(View.VISIBLE);
                    quiz.optionButtons[option].setBackgroundResource(R.drawable.bg_btn_correct);
                    // In mistake mode a correct answer clears the stored mistake. It uses the same
                    // subject, mode title and character id string that addMistake uses on the
                    // wrong branch, so both calls address the same entry.
                    if(quiz.isMistakeMode)
                        MistakeStore.resolveMistake(quiz, "YUWEN", HanziWordQuizActivity.titleForMode(quiz.quizMode), String.valueOf(quiz.currentChar.id));
                    // Any advance task still queued is removed from the handler first, so at most
                    // one advance is pending. The new task is kept in pendingAction so a later
                    // click or screen change can cancel it.
                    HanziWordQuizTask pending = quiz.pendingAction;
                    if(pending != null)
                    {
                        quiz.handler.removeCallbacks(pending);
                        quiz.pendingAction = null;
                    }
                    quiz.pendingAction = new HanziWordQuizTask(quiz, 5);
                    // The success path moves on by itself after 1000 ms, leaving the correct
                    // feedback on screen for that second.
                    quiz.handler.postDelayed(quiz.pendingAction, 1000L);
                } else
                {
                    SoundEffects soundEffects = quiz.soundEffects;
                    if(soundEffects != null)
                        soundEffects.playMatchFail();
                    quiz.feedbackText.setText("\u6B63\u786E\u7B54\u6848\uFF1A" + s);
                    quiz.feedbackText.setTextColor(0xffb4573a);
                    quiz.feedbackText.setVisibility(View.VISIBLE);
                    quiz.optionButtons[option].setBackgroundResource(R.drawable.bg_btn_wrong);
                    // The correct option is bounds-checked before it is highlighted. If
                    // correctOption were -1, only the chosen button would be marked wrong and no
                    // button would be marked correct.
                    int correct = quiz.correctOption;
                    if(correct >= 0 && correct < quiz.optionButtons.length)
                        quiz.optionButtons[correct].setBackgroundResource(R.drawable.bg_btn_correct);
                    MistakeRecord record = new MistakeRecord("YUWEN", HanziWordQuizActivity.titleForMode(quiz.quizMode), String.valueOf(quiz.currentChar.id), quiz.currentChar.text);
                    record.title = quiz.currentChar.pinyin;
                    record.answer = s;
                    // The hint comes from the book_type extra of the intent that launched this
                    // quiz, which defaults to 0 when absent. Any value outside 0 to 22 also falls
                    // back to the first volume name, so 30 uses volumeNames[0].
                    int book = quiz.getIntent().getIntExtra("book_type", 0);
                    record.hint = book >= 0 && book < 23 ? HanziRepository.volumeNames[book] : HanziRepository.volumeNames[0];
                    MistakeStore.addMistake(quiz, record);
                    // The wrong branch posts no delayed task. The task with selector 4 is handed
                    // to ToastHelper along with the answer text, so when the quiz moves on depends
                    // on that helper.
                    ToastHelper.showForActivity(quiz, s, new HanziWordQuizTask(quiz, 4));
                }
            }
            break;
        }

        case 5:
        {
            HanziWordQuizGroupActivity.UnitAdapter adapter = (HanziWordQuizGroupActivity.UnitAdapter)target;
            int groupIndex = position;
            // Forwards both the quiz mode and the book type held by the group activity, together
            // with the clicked group index.
            Intent intent = new Intent(adapter.activity, HanziWordQuizActivity.class);
            intent.putExtra("group_index", groupIndex);
            intent.putExtra("quiz_mode", adapter.activity.quizMode);
            intent.putExtra("book_type", adapter.activity.bookType);
            adapter.activity.startActivity(intent);
            break;
        }

        case 6:
        {
            // Forwards the clicked index to the adapter's listener, which must be a
            // DialogCallbackHandler or the cast fails.
            IdiomListActivity.GroupCardAdapter adapter = (IdiomListActivity.GroupCardAdapter)target;
            int index = position;
            ((DialogCallbackHandler) adapter.listener).onDialogChoice(index);
            break;
        }

        case 7:
        {
            PinyinHanziGroupActivity.GroupAdapter adapter = (PinyinHanziGroupActivity.GroupAdapter)target;
            int groupIndex = position;
            // Same launch pattern as the other group lists. The book_type extra is filled from
            // getSubsetGroupCount() on the group activity.
            Intent intent = new Intent(adapter.activity, PinyinHanziExamActivity.class);
            intent.putExtra("group_index", groupIndex);
            intent.putExtra("book_type", adapter.activity.getSubsetGroupCount());
            adapter.activity.startActivity(intent);
            break;
        }

        case 8:
        {
            PinyinSortActivity sort = (PinyinSortActivity)target;
            int basket = position;
            // The press animation and grading run only while the question is still open, so taps
            // on a finished question neither animate nor regrade.
            if(!sort.answered)
            {
                ButtonAnimator.pressScale(view);
                if(!sort.answered)
                {
                    sort.answered = true;
                    // Baskets are LinearLayouts, not buttons, so they are locked by making them
                    // non-clickable instead of disabling them.
                    LinearLayout layouts[] = sort.baskets;
                    for(LinearLayout layout : layouts)
                        layout.setClickable(false);
                    sort.progressBar.setProgress(sort.questionIndex + 1);
                    if(basket == sort.correctBasket)
                    {
                        sort.correctCount++;
                        sort.soundEffects.playMatchSuccess();
                        // The feedback text joins the success text, the current pinyin code and
                        // the label of the correct basket, which is looked up in BASKET_LABELS by
                        // correctBasket.
                        sort.feedbackText.setText((new StringBuilder("\u9001\u5BF9\u5566\uFF01")).append(sort.currentPinyin.code).append(" \u662F").append(PinyinSortActivity.BASKET_LABELS[sort.correctBasket]).toString());
                        sort.feedbackText.setTextColor(0xff4caf50);
                        sort.feedbackText.setVisibility(View.VISIBLE);
                        sort.baskets[basket].setBackgroundResource(R.drawable.bg_btn_correct);
                        // The queued advance is cleared before advanceRunnable is replaced, so an
                        // earlier task cannot fire alongside the new 1000 ms one.
                        sort.cancelPendingAdvance();
                        sort.advanceRunnable = new PinyinSortRunnable(sort, 3);
                        sort.handler.postDelayed(sort.advanceRunnable, 1000L);
                    } else
                    {
                        sort.soundEffects.playMatchFail();
                        String[] labels = PinyinSortActivity.BASKET_LABELS;
                        sort.feedbackText.setText(sort.currentPinyin.code + " \u5E94\u8BE5\u56DE\u300C" + labels[sort.correctBasket] + "\u300D");
                        sort.feedbackText.setTextColor(0xffb4573a);
                        sort.feedbackText.setVisibility(View.VISIBLE);
                        sort.baskets[basket].setBackgroundResource(R.drawable.bg_btn_wrong);
                        // The wrong basket shakes sideways over 400 ms. Its keyframes move it 14
                        // pixels right and left twice, then 8 pixels each way, and finish at 0 so
                        // it returns to its original position.
                        LinearLayout layout = sort.baskets[basket];
                        if(layout != null)
                        {
                            ObjectAnimator objectanimator = ObjectAnimator.ofFloat(layout, "translationX", new float[] {
                                0.0F, 14F, -14F, 14F, -14F, 8F, -8F, 0.0F
                            });
                            objectanimator.setDuration(400L);
                            objectanimator.start();
                        }
                        // The correct basket is highlighted after the shake starts, so the wrong
                        // and the correct choice are both visible while the toast shows the
                        // correct label.
                        sort.baskets[sort.correctBasket].setBackgroundResource(R.drawable.bg_btn_correct);
                        // The next step is handed to ToastHelper as the runnable with selector 2;
                        // no handler post is made on this path.
                        ToastHelper.showForActivity(sort, labels[sort.correctBasket], new PinyinSortRunnable(sort, 2));
                    }
                }
            }
            break;
        }

        case 9:
        {
            PinyinSpellGroupActivity.PinyinSpellGroupAdapter adapter = (PinyinSpellGroupActivity.PinyinSpellGroupAdapter)target;
            int groupIndex = position;
            // Same launch pattern as the other group lists, opening the pinyin spelling exam with
            // the group index and book index.
            Intent intent = new Intent(adapter.activity, PinyinSpellExamActivity.class);
            intent.putExtra("group_index", groupIndex);
            intent.putExtra("book_type", adapter.activity.getBookIndex());
            adapter.activity.startActivity(intent);
            break;
        }

        case 10:
        {
            PinyinToneActivity toneQuiz = (PinyinToneActivity)target;
            int chosenTone = position;
            // The answering flag and the disabled buttons make the first click the only one graded
            // for the current question.
            if(!toneQuiz.answering)
            {
                toneQuiz.answering = true;
                Button buttons[] = toneQuiz.optionButtons;
                for(Button button : buttons)
                    button.setEnabled(false);
                toneQuiz.progressBar.setProgress(toneQuiz.questionIndex + 1);
                // The correct tone is worked out from the character's pinyin, and the position is
                // compared with it directly, so positions here are tone numbers starting at 1, not
                // zero-based indexes.
                int tone = StudyUtils.pinyinTone(toneQuiz.currentChar.pinyin);
                if(chosenTone == tone)
                {
                    toneQuiz.correctCount++;
                    SoundEffects helper = toneQuiz.soundEffects;
                    if(helper != null)
                        helper.playMatchSuccess();
                    toneQuiz.feedbackText.setText((new StringBuilder("\u7B54\u5BF9\u5566\uFF01")).append(toneQuiz.currentChar.pinyin).append(" \u662F").append(StudyUtils.toneName(tone)).toString());
                    toneQuiz.feedbackText.setTextColor(0xff4caf50);
                    toneQuiz.feedbackText.setVisibility(View.VISIBLE);
                    // Buttons are zero-based while tones start at 1, so choosing tone 3 highlights
                    // optionButtons[2].
                    toneQuiz.optionButtons[chosenTone - 1].setBackgroundResource(R.drawable.bg_btn_correct);
                    // The fixed mode-title string here matches the one in the mistake record on
                    // the wrong branch, so a correct answer in mistake mode clears the same entry.
                    if(toneQuiz.mistakeMode)
                        MistakeStore.resolveMistake(toneQuiz, "YUWEN", "\u62FC\u97F3\u6807\u58F0\u8C03", String.valueOf(toneQuiz.currentChar.id));
                    // Removes any advance still queued on uiHandler before the new 1000 ms task is
                    // stored in pendingAdvance, keeping only one advance pending.
                    PinyinToneTask pending = toneQuiz.pendingAdvance;
                    if(pending != null)
                    {
                        toneQuiz.uiHandler.removeCallbacks(pending);
                        toneQuiz.pendingAdvance = null;
                    }
                    toneQuiz.pendingAdvance = new PinyinToneTask(toneQuiz, 5);
                    toneQuiz.uiHandler.postDelayed(toneQuiz.pendingAdvance, 1000L);
                } else
                {
                    SoundEffects helper = toneQuiz.soundEffects;
                    if(helper != null)
                        helper.playMatchFail();
                    toneQuiz.feedbackText.setText((new StringBuilder("\u6B63\u786E\u7B54\u6848\uFF1A")).append(StudyUtils.toneName(tone)).append("\uFF08").append(toneQuiz.currentChar.pinyin).append("\uFF09").toString());
                    toneQuiz.feedbackText.setTextColor(0xffb4573a);
                    toneQuiz.feedbackText.setVisibility(View.VISIBLE);
                    // Both highlights are guarded to tones 1 to 4, so a value outside that range
                    // skips its highlight instead of indexing optionButtons at tone - 1 outside 0
                    // to 3.
                    if(chosenTone >= 1 && chosenTone <= 4)
                        toneQuiz.optionButtons[chosenTone - 1].setBackgroundResource(R.drawable.bg_btn_wrong);
                    if(tone >= 1 && tone <= 4)
                        toneQuiz.optionButtons[tone - 1].setBackgroundResource(R.drawable.bg_btn_correct);
                    // Records the subject, the fixed title, the character id and its text. The
                    // pinyin goes in the title field, and the tone name is stored as the answer
                    // and also shown in the toast.
                    MistakeRecord record = new MistakeRecord("YUWEN", "\u62FC\u97F3\u6807\u58F0\u8C03", String.valueOf(toneQuiz.currentChar.id), toneQuiz.currentChar.text);
                    record.title = toneQuiz.currentChar.pinyin;
                    record.answer = StudyUtils.toneName(tone);
                    MistakeStore.addMistake(toneQuiz, record);
                    ToastHelper.showForActivity(toneQuiz, StudyUtils.toneName(tone), new PinyinToneTask(toneQuiz, 4));
                }
            }
            break;
        }

        case 11:
        {
            PinyinToneGroupActivity.PinyinToneGroupAdapter adapter = (PinyinToneGroupActivity.PinyinToneGroupAdapter)target;
            int groupIndex = position;
            // Launches the tone quiz for the clicked group with the group activity's book type.
            Intent intent = new Intent(adapter.activity, PinyinToneActivity.class);
            intent.putExtra("group_index", groupIndex);
            intent.putExtra("book_type", adapter.activity.bookType);
            adapter.activity.startActivity(intent);
            break;
        }

        case 12:
        {
            PinyinToneRideActivity ride = (PinyinToneRideActivity)target;
            int chosenTone = position;
            // As in the sort quiz, the press animation and grading happen only while the question
            // is still open.
            if(!ride.answered)
            {
                ButtonAnimator.pressScale(view);
                if(!ride.answered)
                {
                    ride.answered = true;
                    // The slope choices are LinearLayouts, so they are locked through
                    // setClickable(false) on each one.
                    LinearLayout layouts[] = ride.slopeButtons;
                    for(LinearLayout layout : layouts)
                        layout.setClickable(false);
                    ride.progressBar.setProgress(ride.questionIndex + 1);
                    // The position is a tone number compared with currentCorrectTone. Both are
                    // shifted down by one when indexing the slope buttons and the group arrays.
                    if(chosenTone == ride.currentCorrectTone)
                    {
                        ride.correctCount++;
                        ride.soundEffects.playMatchSuccess();
                        // The group's hanzi and syllables arrays are indexed by tone minus one, so
                        // tone 2 reads element 1 of each.
                        ride.feedbackText.setText((new StringBuilder("\u7B54\u5BF9\u5566\uFF01")).append(ride.currentGroup.hanzi[ride.currentCorrectTone - 1]).append(" \u662F ").append(ride.currentGroup.syllables[ride.currentCorrectTone - 1]).toString());
                        ride.feedbackText.setTextColor(0xff4caf50);
                        ride.feedbackText.setVisibility(View.VISIBLE);
                        ride.slopeButtons[chosenTone - 1].setBackgroundResource(R.drawable.bg_btn_correct);
                        // cancelAdvance clears any queued advance before pendingAdvance is replaced
                        // and posted.
                        ride.cancelAdvance();
                        ride.pendingAdvance = new PinyinToneRideTask(ride, 4);
                        ride.mainHandler.postDelayed(ride.pendingAdvance, 1000L);
                    } else
                    {
                        ride.soundEffects.playMatchFail();
                        ride.feedbackText.setText((new StringBuilder("\u662F ")).append(ride.currentGroup.syllables[ride.currentCorrectTone - 1]).append("\uFF08").append(ride.currentGroup.hanzi[ride.currentCorrectTone - 1]).append("\uFF09").toString());
                        ride.feedbackText.setTextColor(0xffb4573a);
                        ride.feedbackText.setVisibility(View.VISIBLE);
                        ride.slopeButtons[chosenTone - 1].setBackgroundResource(R.drawable.bg_btn_wrong);
                        ride.slopeButtons[ride.currentCorrectTone - 1].setBackgroundResource(R.drawable.bg_btn_correct);
                        // The wrong branch stores no mistake record here. It shows the correct
                        // syllable and hands the next step to ToastHelper as the task with
                        // selector 3.
                        ToastHelper.showForActivity(ride, ride.currentGroup.syllables[ride.currentCorrectTone - 1], new PinyinToneRideTask(ride, 3));
                    }
                }
            }
            break;
        }

        case 13:
        {
            SentenceScrambleActivity scramble = (SentenceScrambleActivity)target;
            int wordIndex = position;
            // A tap is ignored while the screen is locked, while no item is loaded, or once the
            // answer already holds as many words as the item. For a 5-word item, a sixth tap after
            // 5 placed words does nothing.
            if(scramble.locked)
                break;
            if(scramble.currentItem == null)
                break;
            if(scramble.answerWords.size() >= scramble.currentItem.size())
                break;

            // Marks the tapped candidate as used and appends the candidate word at that index to
            // the answer. refreshWordViews must then run so both word rows redraw from the updated
            // lists.
            scramble.usedFlags.set(wordIndex, Boolean.TRUE);
            scramble.answerWords.add(scramble.candidateWords.get(wordIndex));
            scramble.refreshWordViews();
            break;
        }

        case 14:
        {
            SentenceScrambleUnitActivity.UnitAdapter adapter = (SentenceScrambleUnitActivity.UnitAdapter)target;
            int unit = position;
            // Opens the scramble screen for the clicked unit of the grade currently selected on
            // the unit screen.
            Intent intent = new Intent(adapter.activity, SentenceScrambleActivity.class);
            intent.putExtra("extra_grade", adapter.activity.selectedGrade);
            intent.putExtra("extra_unit", unit);
            adapter.activity.startActivity(intent);
            break;
        }

        case 15:
        {
            WordCategoryActivity activity = (WordCategoryActivity)target;
            int index = position;
            // Switches category in place on the current screen; the position is the category
            // index.
            activity.selectCategory(index);
            break;
        }

        case 16:
        {
            // Same pattern as the idiom group cards: the adapter's listener is cast to
            // DialogCallbackHandler and given the clicked index.
            WordCategoryActivity.GroupAdapter adapter = (WordCategoryActivity.GroupAdapter)target;
            int index = position;
            ((DialogCallbackHandler) adapter.listener).onDialogChoice(index);
            break;
        }

        case 17:
        {
            WordFlashcardLessonActivity.LessonAdapter adapter = (WordFlashcardLessonActivity.LessonAdapter)target;
            int lessonIndex = position;
            // Only the lesson index is passed; the flashcard screen gets nothing else from this
            // click.
            Intent intent = new Intent(adapter.activity, WordFlashcardActivity.class);
            intent.putExtra("extra_lesson_index", lessonIndex);
            adapter.activity.startActivity(intent);
            break;
        }

        case 18:
        {
            WordIdiomQuizActivity quiz = (WordIdiomQuizActivity)target;
            int option = position;
            // The answered flag and disabled buttons ensure each question is graded once.
            if(!quiz.answered)
            {
                quiz.answered = true;
                Button buttons[] = quiz.optionButtons;
                for(Button button : buttons)
                    button.setEnabled(false);
                quiz.progressBar.setProgress(quiz.index + 1);
                // For this quiz the correct option index is held in selectedIndex, and the
                // position is compared with it.
                if(option == quiz.selectedIndex)
                {
                    quiz.correctCount++;
                    SoundEffects soundEffects = quiz.soundEffects;
                    if(soundEffects != null)
                        soundEffects.playMatchSuccess();
                    quiz.feedbackView.setText("\u7B54\u5BF9\u5566\uFF01");
                    quiz.feedbackView.setTextColor(0xff4caf50);
                    quiz.feedbackView.setVisibility(View.VISIBLE);
                    quiz.optionButtons[option].setBackgroundResource(R.drawable.bg_btn_correct);
                    // Mistake mode clears the entry keyed by the mode title and the question key,
                    // the same pair used when the wrong branch records it.
                    if(quiz.mistakeMode)
                        MistakeStore.resolveMistake(quiz, "YUWEN", WordIdiomQuizActivity.modeTitle(quiz.mode), quiz.currentQuestion.key);
                    // Drops any queued advance from mainHandler before posting the new one, so
                    // only one pending action can fire.
                    Runnable pending = quiz.pendingAction;
                    if(pending != null)
                    {
                        quiz.mainHandler.removeCallbacks(pending);
                        quiz.pendingAction = null;
                    }
                    quiz.pendingAction = new WordIdiomQuizRunnable(quiz, 5);
                    quiz.mainHandler.postDelayed(quiz.pendingAction, 1000L);
                } else
                {
                    SoundEffects soundEffects = quiz.soundEffects;
                    if(soundEffects != null)
                        soundEffects.playMatchFail();
                    quiz.feedbackView.setText((new StringBuilder("\u6B63\u786E\u7B54\u6848\uFF1A")).append(quiz.currentQuestion.answer).toString());
                    quiz.feedbackView.setTextColor(0xffb4573a);
                    quiz.feedbackView.setVisibility(View.VISIBLE);
                    quiz.optionButtons[option].setBackgroundResource(R.drawable.bg_btn_wrong);
                    int correct = quiz.selectedIndex;
                    if(correct >= 0 && correct < quiz.optionButtons.length)
                        quiz.optionButtons[correct].setBackgroundResource(R.drawable.bg_btn_correct);
                    String s1 = WordIdiomQuizActivity.modeTitle(quiz.mode);
                    WordIdiomQuizActivity.QuizQuestion question = quiz.currentQuestion;
                    String id = question.key;
                    String q = question.prompt;
                    String s3 = question.icon;
                    // Prefer the first text, shortened to 20 characters; fall back to the second text.
                    if(!WordIdiomQuizActivity.isBlank(q))
                    {
                        // A 25-character prompt keeps its first 20 characters plus a one-character
                        // suffix; a prompt of exactly 20 characters is kept unchanged.
                        if(q.length() > 20)
                            q = q.substring(0, 20) + "\u2026";
                    } else
                    {
                        // If the prompt and the icon are both blank, the record's text becomes the
                        // empty string.
                        q = WordIdiomQuizActivity.isBlank(s3) ? "" : s3;
                    }
                    // The question key identifies the record. The correct answer is stored as its
                    // answer, and the question's hint goes into the title field.
                    MistakeRecord record = new MistakeRecord("YUWEN", s1, id, q);
                    WordIdiomQuizActivity.QuizQuestion current = quiz.currentQuestion;
                    record.answer = current.answer;
                    record.title = current.hint;
                    MistakeStore.addMistake(quiz, record);
                    // Shows the correct answer and hands the advance to ToastHelper as the
                    // runnable with selector 4.
                    ToastHelper.showForActivity(quiz, quiz.currentQuestion.answer, new WordIdiomQuizRunnable(quiz, 4));
                }
            }
            break;
        }

        case 19:
        {
            WordQuizActivity quiz = (WordQuizActivity)target;
            int option = position;
            // Locks the question and disables all options before grading, as the other quizzes do.
            if(!quiz.answered)
            {
                quiz.answered = true;
                Button buttons[] = quiz.optionButtons;
                for(Button button : buttons)
                    button.setEnabled(false);
                // The result is captured before the progress update so the rest of the method
                // branches on one value.
                boolean flag = option == quiz.correctOption;
                quiz.progressBar.setProgress(quiz.questionIndex + 1);
                if(flag)
                {
                    // Each correct answer adds 10 points, and the score view is rewritten at once,
                    // so a score of 30 becomes 40.
                    quiz.score = quiz.score + 10;
                    quiz.scoreView.setText((new StringBuilder("\u00B7 ")).append(quiz.score).append(" \u5206").toString());
                    quiz.feedbackView.setText("\u7B54\u5BF9\u4E86\uFF01\u592A\u68D2\u5566");
                    quiz.feedbackView.setTextColor(0xff4caf50);
                    quiz.optionButtons[option].setBackgroundResource(R.drawable.bg_btn_correct);
                    quiz.optionButtons[option].setTextColor(0xff3a342a);
                    SoundEffects helper = quiz.soundEffects;
                    if(helper != null)
                        helper.playMatchSuccess();
                    // In training mode a correct answer marks the word resolved, but only when it
                    // is non-empty. The call holds the MistakeStore class lock while it runs.
                    if(quiz.trainingMode)
                    {
                        String word = quiz.currentEntry.word;
                        if(!TextUtils.isEmpty(word))
                        {
                            synchronized(MistakeStore.class)
                            {
                                MistakeStore.markResolved(quiz, null, "YUWEN", word);
                            }
                        }
                    }
                    // cancelPending clears any earlier runnable before pendingRunnable is replaced
                    // and posted for 1000 ms later.
                    quiz.cancelPending();
                    quiz.pendingRunnable = new WordQuizRunnable(quiz, 1);
                    quiz.handler.postDelayed(quiz.pendingRunnable, 1000L);
                } else
                {
                    quiz.feedbackView.setText((new StringBuilder("\u7B54\u9519\u54AF\uFF0C\u6B63\u786E\u7B54\u6848\u662F\uFF1A")).append(quiz.correctAnswer).toString());
                    quiz.feedbackView.setTextColor(0xfff44336);
                    quiz.optionButtons[option].setBackgroundResource(R.drawable.bg_btn_wrong);
                    quiz.optionButtons[option].setTextColor(0xff3a342a);
                    quiz.optionButtons[quiz.correctOption].setBackgroundResource(R.drawable.bg_btn_correct);
                    quiz.optionButtons[quiz.correctOption].setTextColor(0xff3a342a);
                    SoundEffects helper = quiz.soundEffects;
                    if(helper != null)
                        helper.playMatchFail();
                    // Outside training mode a wrong word is collected with a label chosen by
                    // direction. Directions 1, 2 and 3 each have their own label, and any other
                    // value gets the default label.
                    if(!quiz.trainingMode)
                    {
                        // The source string joins the grade name at bookIndex with the quiz's mode
                        // title.
                        String s5 = HanziRepository.gradeNames[quiz.bookIndex] + " \u00B7 " + quiz.getModeTitle();
                        String s8;
                        switch(quiz.direction)
                        {
                        case 1:
                            s8 = "\u770B\u8BCD\u8BED\u9009\u62FC\u97F3";
                            break;
                        case 2:
                            s8 = "\u770B\u62FC\u97F3\u9009\u8BCD\u8BED";
                            break;
                        case 3:
                            s8 = "Emoji\u731C\u8BCD\u8BED";
                            break;
                        default:
                            s8 = "\u5355\u5143\u8BCD\u8BED\u8FC7\u5173\u6D4B";
                            break;
                        }
                        WordGroup.WordEntry entry = quiz.currentEntry;
                        WordCollectRepository.collectTextbookWord(quiz, s8, entry.word, entry.pinyin, s5);
                    }
                    // Shows the correct answer and hands the advance to ToastHelper as the
                    // runnable with selector 0.
                    ToastHelper.showForActivity(quiz, quiz.correctAnswer, new WordQuizRunnable(quiz, 0));
                }
            }
            break;
        }

        case 20:
        {
            WordQuizLessonActivity.UnitAdapter adapter = (WordQuizLessonActivity.UnitAdapter)target;
            int lessonIndex = position;
            // Opens the word quiz for the clicked lesson, passing the direction currently chosen
            // on the lesson screen.
            Intent intent = new Intent(adapter.activity, WordQuizActivity.class);
            intent.putExtra("extra_lesson_index", lessonIndex);
            intent.putExtra("extra_direction", adapter.activity.direction);
            adapter.activity.startActivity(intent);
            break;
        }

        case 21:
        {
            WordSentenceGroupActivity.GroupAdapter adapter = (WordSentenceGroupActivity.GroupAdapter)target;
            int level = position;
            // Opens the sentence quiz with the group activity's grade and the clicked position as
            // the level.
            Intent intent = new Intent(adapter.activity, WordSentenceQuizActivity.class);
            intent.putExtra("extra_grade", adapter.activity.grade);
            intent.putExtra("extra_level", level);
            adapter.activity.startActivity(intent);
            break;
        }

        case 22:
        {
            WordSentenceQuizActivity quiz = (WordSentenceQuizActivity)target;
            int option = position;
            // Locks the question and disables every option so only the first click is graded.
            if(!quiz.answered)
            {
                quiz.answered = true;
                Button buttons[] = quiz.optionButtons;
                for(Button button : buttons)
                    button.setEnabled(false);
                quiz.progressBar.setProgress(quiz.questionIndex + 1);
                boolean flag1 = option == quiz.correctPosition;
                String s10 = quiz.currentItem.word;
                // Before the branches run, the target word in the sentence is highlighted in the
                // correct or the wrong colour. invalidate() then forces the sentence view to
                // redraw with the new highlight.
                quiz.highlightWord(flag1 ? 0xff4caf50 : 0xffc0503f, s10);
                quiz.sentenceText.invalidate();
                if(flag1)
                {
                    quiz.correctCount++;
                    SoundEffects soundEffects = quiz.soundEffects;
                    if(soundEffects != null)
                        soundEffects.playMatchSuccess();
                    quiz.feedbackText.setText("\u7B54\u5BF9\u5566\uFF01");
                    quiz.feedbackText.setTextColor(0xff4caf50);
                    quiz.feedbackText.setVisibility(View.VISIBLE);
                    quiz.optionButtons[option].setBackgroundResource(R.drawable.bg_btn_correct);
                    // The word itself is the key, so resolving here matches the record the wrong
                    // branch adds under the same fixed title.
                    if(quiz.mistakeMode)
                        MistakeStore.resolveMistake(quiz, "YUWEN", "\u9009\u8BCD\u586B\u7A7A", s10);
                    quiz.cancelPending();
                    quiz.pendingRunnable = new WordSentenceQuizRunnable(quiz, 5);
                    quiz.handler.postDelayed(quiz.pendingRunnable, 1000L);
                } else
                {
                    SoundEffects soundEffects = quiz.soundEffects;
                    if(soundEffects != null)
                        soundEffects.playMatchFail();
                    quiz.feedbackText.setText("\u6B63\u786E\u7B54\u6848\uFF1A" + s10);
                    quiz.feedbackText.setTextColor(0xffb4573a);
                    quiz.feedbackText.setVisibility(View.VISIBLE);
                    quiz.optionButtons[option].setBackgroundResource(R.drawable.bg_btn_wrong);
                    int correct = quiz.correctPosition;
                    if(correct >= 0 && correct < quiz.optionButtons.length)
                        quiz.optionButtons[correct].setBackgroundResource(R.drawable.bg_btn_correct);
                    // The word serves as id, text and answer. The item's hint goes into the title
                    // field and its grade into the hint field.
                    MistakeRecord record1 = new MistakeRecord("YUWEN", "\u9009\u8BCD\u586B\u7A7A", s10, s10);
                    record1.answer = s10;
                    WordSentenceRepository.Item item = quiz.currentItem;
                    record1.title = item.hint;
                    record1.hint = item.grade;
                    MistakeStore.addMistake(quiz, record1);
                    ToastHelper.showForActivity(quiz, s10, new WordSentenceQuizRunnable(quiz, 4));
                }
            }
            break;
        }

        case 23:
        {
            DialogUtils.BookAdapter adapter = (DialogUtils.BookAdapter)target;
            int book = position;
            // The adapter's listener carries a pair: first is the book-selected listener and
            // second is the dialog. onBookSelected runs before dismiss, so the dialog is still
            // showing while the selection is handled.
            DialogCallbackHandler dialogcallbackhandler = (DialogCallbackHandler) adapter.listener;
            DialogUtils.OnBookSelectedListener onbookselectedlistener = (DialogUtils.OnBookSelectedListener) dialogcallbackhandler.first;
            AppCompatDialog appcompatdialog = (AlertDialog) dialogcallbackhandler.second;
            onbookselectedlistener.onBookSelected(book);
            appcompatdialog.dismiss();
            break;
        }

        default:
        {
            // The target is cast to the result callback and then to SnakeMenuDialogCallbacks to
            // reach its activity. That activity is the context that launches the math snake game,
            // with the position as the difficulty.
            GameResultDialog.GameResultCallback gameresultcallback = (GameResultDialog.GameResultCallback)target;
            int selectedDiff = position;
            Context context = ((SnakeMenuDialogCallbacks) gameresultcallback).activity;
            Intent intent = new Intent(context, SnakeGameMathActivity.class);
            intent.putExtra("math_difficulty", selectedDiff);
            context.startActivity(intent);
            break;
        }
        }
    }

    /**
     * Selects the switch case in onClick; it must match the class of target.
     */
    public final int kind;
    /**
     * The screen object the chosen case casts and acts on: an adapter, an activity or a dialog
     * callback.
     */
    public final Object target;
    /**
     * The item index, answer option, tone, book or difficulty passed to the chosen case, depending
     * on kind.
     */
    public final int position;
}
