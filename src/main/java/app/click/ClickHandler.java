/*
 * Routes taps from many study and game screens through one listener type: each instance is built
 * with the screen or adapter it acts on, the tapped position, and an action code, and onClick
 * picks the matching private handler from that code. Tab taps move a ViewPager. List and menu taps
 * build an Intent from the owning activity's fields plus the position and start the next screen.
 * Answer taps lock the options through the activity's answered flag, score and colour the buttons,
 * add or resolve a MistakeStore entry, then hand off to a delayed or toast-driven task that
 * carries its own action code. Game taps change the activity's board or selection fields directly;
 * the handler itself keeps no state beyond its three final fields.
 */
package app.click;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.activity.English.DialogueListActivity;
import com.melvovex.studybox.activity.English.DialogueReorderActivity;
import com.melvovex.studybox.activity.English.EnglishDialoguePracticeActivity;
import com.melvovex.studybox.activity.English.EnglishDialogueQuizActivity;
import com.melvovex.studybox.activity.English.EnglishDialogueQuizUnitActivity;
import com.melvovex.studybox.activity.English.EnglishGrammarLearnActivity;
import com.melvovex.studybox.activity.English.EnglishGrammarQuizActivity;
import com.melvovex.studybox.activity.English.EnglishGrammarUnitActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseActivity;
import com.melvovex.studybox.activity.English.EnglishPhrasePracticeActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseQuizActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseQuizUnitActivity;
import com.melvovex.studybox.activity.English.EnglishSlasherActivity;
import com.melvovex.studybox.activity.English.EnglishWordQuizActivity;
import com.melvovex.studybox.activity.English.EnglishWordQuizUnitActivity;
import com.melvovex.studybox.activity.English.LetterQuizActivity;
import com.melvovex.studybox.activity.English.LetterQuizUnitActivity;
import com.melvovex.studybox.activity.English.SlasherMenuActivity;
import com.melvovex.studybox.activity.English.SpellingGameActivity;
import com.melvovex.studybox.activity.English.SpellingMenuActivity;
import com.melvovex.studybox.activity.game.HuarongdaoGameActivity;
import com.melvovex.studybox.activity.game.HuarongdaoMenuActivity;
import com.melvovex.studybox.activity.game.MemoryMenuActivity;
import com.melvovex.studybox.activity.game.SudokuGameActivity;
import com.melvovex.studybox.activity.game.SudokuMenuActivity;
import com.melvovex.studybox.activity.math.MathExamActivity;
import com.melvovex.studybox.activity.math.MathFormulaActivity;
import com.melvovex.studybox.activity.math.MultiLearnActivity;
import com.melvovex.studybox.activity.math.MultiLevelActivity;
import com.melvovex.studybox.activity.math.OralSheetActivity;
import com.melvovex.studybox.activity.poetry.PoetryGameUnitActivity;
import com.melvovex.studybox.activity.yuwen.CharDiscriminationActivity;
import app.callback.CharDiscriminationRunnable;
import app.game.HuarongdaoBoardRunnable;
import app.quiz.ExamActionRunnable;
import app.quiz.MathExamBaseActivity;
import app.quiz2.ProblemStore;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.ui.GameResultDialog;
import app.util.ToastHelper;
import com.melvovex.studybox.repository.EnglishDialogueRepository;
import com.melvovex.studybox.repository.EnglishGrammarRepository;
import com.melvovex.studybox.repository.LetterQuizRepository;
import com.melvovex.studybox.repository.PoetryGrouping;
import com.melvovex.studybox.repository.WordRepository;

/**
 * Shared click listener for many screens.
 *
 * {@code action} selects which screen's handler runs, {@code target} is the
 * screen or adapter it acts on and {@code index} is the clicked position.
 */
public final class ClickHandler implements View.OnClickListener {

    /**
     * Selects the handler in onClick; codes 0 to 28 have their own case and any other value goes
     * to charAnswerClick.
     */
    public final int action;
    /**
     * Typed as Object, so each handler casts it to the activity or adapter class it expects; a
     * target of the wrong class for the action fails with ClassCastException when tapped.
     */
    public final Object target;
    /**
     * The tapped position, reused per handler as an option index, page, mode, unit, grid cell or
     * number to enter.
     */
    public final int index;

    /**
     * Parameter order is target, index, action, which differs from the field order, so callers
     * must pass the action code last.
     */
    public ClickHandler(Object target, int index, int action) {
        this.target = target;
        this.index = index;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // The switch has no range check, so an unknown action code falls into the default branch
        // and is treated as a character-discrimination answer.
        switch (action) {
            case 0: dialogueTurnClick(view); break;
            case 1: dialoguePageClick(view); break;
            case 2: pickedLineClick(view); break;
            case 3: dialoguePracticeClick(view); break;
            case 4: dialogueAnswerClick(view); break;
            case 5: dialogueUnitOpenClick(view); break;
            case 6: grammarPageClick(view); break;
            case 7: grammarAnswerClick(view); break;
            case 8: grammarUnitOpenClick(view); break;
            case 9: phrasePageClick(view); break;
            case 10: phrasePracticeClick(view); break;
            case 11: phraseAnswerClick(view); break;
            case 12: phraseUnitOpenClick(view); break;
            case 13: wordAnswerClick(view); break;
            case 14: wordUnitOpenClick(view); break;
            case 15: letterAnswerClick(view); break;
            case 16: letterGroupOpenClick(view); break;
            case 17: slasherLevelStartClick(view); break;
            case 18: spellingUnitOpenClick(view); break;
            case 19: huarongdaoTileClick(view); break;
            case 20: huarongdaoMenuStartClick(view); break;
            case 21: memoryDifficultyClick(view); break;
            case 22: sudokuNumberClick(view); break;
            case 23: sudokuMenuStartClick(view); break;
            case 24: mathOptionClick(view); break;
            case 25: formulaTopicClick(view); break;
            case 26: mathLevelClick(view); break;
            case 27: oralRowClick(view); break;
            case 28: poetryGroupOpenClick(view); break;
            default: charAnswerClick(view); break;
        }
    }

    /**
     * Starts speech for the tapped dialogue turn and moves the playing highlight onto that row.
     * Negative positions, positions past the turn list and a missing audio helper are ignored.
     * Turns whose English text is empty do nothing, not even stop a recording.
     */
    private void dialogueTurnClick(View v) {
        DialogueDetailActivity.DialogueAdapter dialogueAdapter = (DialogueDetailActivity.DialogueAdapter) target;
        DialogueDetailActivity activity = dialogueAdapter.activity;
        int clicked = index;
        if (clicked < 0) {
            return;
        }
        if (clicked >= activity.turns.size() || activity.audioHelper == null) {
            return;
        }
        EnglishDialogueRepository.Turn turn = activity.turns.get(clicked);
        if (!TextUtils.isEmpty(turn.en)) {
            // level first holds the row being recorded; a recording on a different row is stopped
            // before playback, while a recording on the tapped row itself is left running.
            int level = activity.activeRecordPosition;
            if (level >= 0 && level != clicked) {
                activity.stopRecording();
            }
            // replayPosition is reset to -1 before the row is notified, so the row redraws as
            // not replaying.
            if (activity.replayPosition >= 0) {
                activity.recorder.stopPlayback();
                int old = activity.replayPosition;
                activity.replayPosition = -1;
                activity.adapter.notifyItemChanged(old);
            }
            // The gloss is hidden before the highlight moves so it does not stay attached to the
            // previous row.
            activity.hideGloss();
            // The previous playing row is saved first so both it and the new row can be redrawn;
            // when the same row is tapped again only one notify happens.
            int old = activity.playingPosition;
            activity.playingPosition = clicked;
            if (old >= 0 && old != clicked) {
                activity.adapter.notifyItemChanged(old);
            }
            activity.adapter.notifyItemChanged(clicked);
            // Maps the speed choice to the level passed to speech: speedIndex 1 gives 2,
            // speedIndex 2 gives 1, and any other value, such as 0, gives 4.
            int sp = activity.speedIndex;
            level = sp == 1 ? 2 : (sp == 2 ? 1 : 4);
            // The retry callback is given the activity and the tapped position so it can refer
            // back to this exact turn.
            activity.audioHelper.speakEnglishWithLevel(turn.en, level, new DialogueRetryCallback(activity, clicked));
            activity.dialogueList.smoothScrollToPosition(clicked);
        }
    }

    /**
     * index is the page position; passing true asks the pager for a smooth scroll rather than a
     * jump.
     */
    private void dialoguePageClick(View v) {
        DialogueListActivity activity = (DialogueListActivity) target;
        activity.pager.setCurrentItem(index, true);
    }

    /**
     * Ignored once the round is finished; otherwise the entry at the tapped position is dropped
     * from the chosen order and the whole line list is redrawn from it.
     */
    private void pickedLineClick(View v) {
        DialogueReorderActivity activity = (DialogueReorderActivity) target;
        if (activity.roundDone) {
            return;
        }
        int position = index;
        activity.selectedOrder.remove(position);
        activity.renderLines();
    }

    /**
     * index is the practice mode chosen on this screen; the group mode and key are forwarded so
     * the unit list opens for the same group.
     */
    private void dialoguePracticeClick(View v) {
        EnglishDialoguePracticeActivity activity = (EnglishDialoguePracticeActivity) target;
        int mode = index;
        Intent intent = new Intent(activity, EnglishDialogueQuizUnitActivity.class);
        intent.putExtra("extra_mode", mode);
        intent.putExtra("extra_group_mode", activity.groupMode);
        intent.putExtra("extra_group_key", activity.groupKey);
        activity.startActivity(intent);
    }

    /**
     * Handles one answer in the dialogue quiz; the answered flag blocks a second tap until the
     * next question resets it, and every option button is disabled at once.
     */
    private void dialogueAnswerClick(View v) {
        EnglishDialogueQuizActivity activity = (EnglishDialogueQuizActivity) target;
        int selectedIndex = index;
        if (activity.answered) {
            return;
        }
        activity.answered = true;
        for (Button button : activity.optionButtons) {
            button.setEnabled(false);
        }
        // Progress counts answered questions, so the first question (questionIndex 0) sets
        // progress to 1.
        activity.progressBar.setProgress(activity.questionIndex + 1);
        String modeTitle = EnglishDialogueQuizActivity.modeTitle(activity.mode);
        boolean correct = selectedIndex == activity.correctIndex;
        if (correct) {
            // Each correct answer adds 10 points; with a score of 20 the label becomes "· 30 分".
            activity.score += 10;
            activity.correctCount++;
            activity.scoreText.setText("· " + activity.score + " 分");
            activity.feedbackText.setText("答对了！太棒啦");
            activity.setFeedback(R.drawable.bg_answer_tip_ok, 0xFF2E7D32);
            activity.optionButtons[selectedIndex].setBackgroundResource(R.drawable.bg_poetry_option_correct);
            activity.optionButtons[selectedIndex].setTextColor(0xFF3A342A);
            activity.audioHelper.playMatchSuccess();
            // In mistake review a correct answer clears the stored mistake matched by subject,
            // mode title and current text.
            if (activity.isMistakeReview) {
                MistakeStore.resolveMistake(activity, "ENGLISH",
                        modeTitle, activity.getCurrentText());
            }
            // Hands the move to the next question to ToastHelper.show on the quiz root with 1000L
            // and action code 0.
            ToastHelper.show(activity.quizRoot, 1000L, false, new DialogueQuizRunnable(activity, 0));
        } else {
            activity.feedbackText.setText("答错咯，正确答案是：" + activity.correctAnswer);
            activity.setFeedback(R.drawable.bg_answer_tip_bad, 0xFFC0392B);
            activity.optionButtons[selectedIndex].setBackgroundResource(R.drawable.bg_poetry_option_wrong);
            activity.optionButtons[selectedIndex].setTextColor(0xFF3A342A);
            // On a wrong pick both buttons are recoloured: the chosen one red and the correct one
            // green.
            activity.optionButtons[activity.correctIndex]
                    .setBackgroundResource(R.drawable.bg_poetry_option_correct);
            activity.optionButtons[activity.correctIndex].setTextColor(0xFF3A342A);
            activity.audioHelper.playMatchFail();
            String question = activity.getCurrentText();
            String answer = activity.getCurrentText();
            // Mistakes are only added outside review mode, so reviewing an old mistake and missing
            // it again does not store a second copy.
            if (!activity.isMistakeReview) {
                String groupTitle = activity.groupTitle;
                MistakeRecord record = new MistakeRecord("ENGLISH",
                        EnglishDialogueQuizActivity.modeTitle(activity.mode), question, answer);
                record.source = groupTitle;
                MistakeStore.addMistake(activity, record);
            }
            // The correct answer is shown by the toast helper, and action code 1 marks the
            // wrong-answer continuation.
            ToastHelper.showForActivity(activity, activity.correctAnswer, new DialogueQuizRunnable(activity, 1));
        }
    }

    /**
     * Opens one unit of a dialogue quiz; index is the unit position and the adapter's row count is
     * passed as the unit total.
     */
    private void dialogueUnitOpenClick(View v) {
        EnglishDialogueQuizUnitActivity.UnitAdapter adapter = (EnglishDialogueQuizUnitActivity.UnitAdapter) target;
        EnglishDialogueQuizUnitActivity activity = adapter.activity;
        int clickedIndex = index;
        // mode 6 is dialogue reorder — launch the reorder activity
        if (activity.mode == 6) {
            Intent reorderIntent = new Intent(activity, DialogueReorderActivity.class);
            reorderIntent.putExtra("extra_group_key",
                    activity.groupKey);
            reorderIntent.putExtra("extra_group_title",
                    activity.groupTitle);
            reorderIntent.putExtra("unit_index", clickedIndex);
            reorderIntent.putExtra("unit_total", adapter.rowCount);
            activity.startActivity(reorderIntent);
            return;
        }
        Intent intent = new Intent(activity, EnglishDialogueQuizActivity.class);
        intent.putExtra("extra_mode", activity.mode);
        intent.putExtra("extra_group_mode", activity.groupMode);
        intent.putExtra("extra_group_key", activity.groupKey);
        // Mode 7 appends a level number counted from one: unit index 2 with group title "A"
        // becomes "A · 第 3 关"; other modes keep the plain group title.
        String unitTitle = activity.mode == 7
                ? activity.groupTitle + " · 第 " + (clickedIndex + 1) + " 关"
                : activity.groupTitle;
        intent.putExtra("extra_group_title", unitTitle);
        intent.putExtra("unit_index", clickedIndex);
        intent.putExtra("unit_total", adapter.rowCount);
        activity.startActivity(intent);
    }

    /**
     * index is the page position; passing true asks the pager for a smooth scroll.
     */
    private void grammarPageClick(View v) {
        EnglishGrammarLearnActivity activity = (EnglishGrammarLearnActivity) target;
        activity.pager.setCurrentItem(index, true);
    }

    /**
     * Handles a grammar answer; it stops when answered, when currentIndex is past the prepared
     * list, or when the tapped index is past this question's options, as can happen if there are
     * more buttons than options.
     */
    private void grammarAnswerClick(View v) {
        EnglishGrammarQuizActivity activity = (EnglishGrammarQuizActivity) target;
        int selectedIndex = index;
        if (activity.answered || activity.currentIndex >= activity.preparedQuestions.size()) {
            return;
        }
        EnglishGrammarRepository.Prepared question =
                (EnglishGrammarRepository.Prepared) activity.preparedQuestions.get(activity.currentIndex);
        if (selectedIndex >= question.options.size()) {
            return;
        }
        activity.answered = true;
        for (Button button : activity.optionButtons) {
            button.setEnabled(false);
        }
        activity.progressBar.setProgress(activity.currentIndex + 1);
        // For fill-in questions the full sentence is shown filled with the option at answerIndex,
        // the correct option whatever was picked; an answerIndex outside the options fills it with
        // an empty string.
        if (question.isFill()) {
            String chosen = question.answerIndex >= 0 && question.answerIndex < question.options.size()
                    ? question.options.get(question.answerIndex) : "";
            activity.filledText.setVisibility(View.VISIBLE);
            activity.filledText.setText("完整句子：" + question.fillWith(chosen));
        }
        // The title is derived from the quiz type, and the same title keys both resolving and
        // adding mistakes.
        String presetTitle = EnglishGrammarQuizActivity.groupTitleForQuiz(activity.quizType);
        boolean correct = selectedIndex == question.answerIndex;
        if (correct) {
            activity.score += 10;
            activity.correctCount++;
            activity.scoreText.setText("· " + activity.score + " 分");
            activity.feedbackText.setText(EnglishGrammarQuizActivity.buildFeedback(question, true));
            activity.feedbackText.setBackgroundResource(R.drawable.bg_answer_tip_ok);
            activity.feedbackText.setTextColor(0xFF2E7D32);
            activity.feedbackText.setVisibility(View.VISIBLE);
            activity.optionButtons[selectedIndex].setBackgroundResource(R.drawable.bg_poetry_option_correct);
            activity.optionButtons[selectedIndex].setTextColor(0xFF3A342A);
            activity.soundEffects.playMatchSuccess();
            if (activity.mistakeMode) {
                MistakeStore.resolveMistake(activity, "ENGLISH",
                        presetTitle, question.prompt);
            }
            // Correct answers continue with action code 4 after ToastHelper.show with 1000L.
            ToastHelper.show(activity.quizRoot, 1000L, false,
                    new GrammarQuizRunnable(activity, 4));
        } else {
            activity.feedbackText.setText(EnglishGrammarQuizActivity.buildFeedback(question, false));
            activity.feedbackText.setBackgroundResource(R.drawable.bg_answer_tip_bad);
            activity.feedbackText.setTextColor(0xFFC0392B);
            activity.feedbackText.setVisibility(View.VISIBLE);
            activity.optionButtons[selectedIndex].setBackgroundResource(R.drawable.bg_poetry_option_wrong);
            activity.optionButtons[selectedIndex].setTextColor(0xFF3A342A);
            // The correct button is only recoloured when answerIndex falls inside the button
            // array.
            if (question.answerIndex < activity.optionButtons.length) {
                activity.optionButtons[question.answerIndex].setBackgroundResource(R.drawable.bg_poetry_option_correct);
                activity.optionButtons[question.answerIndex].setTextColor(0xFF3A342A);
            }
            activity.soundEffects.playMatchFail();
            // As in the dialogue quiz, a wrong answer is stored only outside mistake mode; the
            // record carries the prompt and the quiz's group title as its source.
            if (!activity.mistakeMode) {
                MistakeRecord rec = new MistakeRecord("ENGLISH",
                        presetTitle, question.prompt, question.prompt);
                rec.source = activity.groupTitle;
                MistakeStore.addMistake(activity, rec);
            }
            String correctText = question.options.get(question.answerIndex);
            // Wrong answers continue with action code 5 after the toast shows the correct option
            // text.
            ToastHelper.showForActivity(activity, correctText, new GrammarQuizRunnable(activity, 5));
        }
    }

    /**
     * Opens one grammar quiz unit; quiz type, group key and title come from the unit screen and
     * the adapter's item count becomes the unit total.
     */
    private void grammarUnitOpenClick(View v) {
        EnglishGrammarUnitActivity.UnitAdapter adapter = (EnglishGrammarUnitActivity.UnitAdapter) target;
        EnglishGrammarUnitActivity activity = adapter.activity;
        int unitIndex = index;
        Intent intent = new Intent(activity, EnglishGrammarQuizActivity.class);
        intent.putExtra("extra_quiz", activity.quizType);
        intent.putExtra("extra_group_key", activity.groupKey);
        intent.putExtra("extra_group_title", activity.groupTitle);
        intent.putExtra("unit_index", unitIndex);
        intent.putExtra("unit_total", adapter.itemCount);
        activity.startActivity(intent);
    }

    /**
     * index is the page position; passing true asks the pager for a smooth scroll.
     */
    private void phrasePageClick(View v) {
        EnglishPhraseActivity activity = (EnglishPhraseActivity) target;
        activity.pager.setCurrentItem(index, true);
    }

    /**
     * index is the practice mode; this screen's own mode field is forwarded as the group mode.
     */
    private void phrasePracticeClick(View v) {
        EnglishPhrasePracticeActivity activity = (EnglishPhrasePracticeActivity) target;
        int mode = index;
        Intent intent = new Intent(activity, EnglishPhraseQuizUnitActivity.class);
        intent.putExtra("extra_mode", mode);
        intent.putExtra("extra_group_mode", activity.mode);
        intent.putExtra("extra_group_key", activity.groupKey);
        activity.startActivity(intent);
    }

    /**
     * Handles a phrase answer with the same lock, score and colouring steps as the other quizzes;
     * the audio player may be null, so both sounds are guarded.
     */
    private void phraseAnswerClick(View v) {
        EnglishPhraseQuizActivity activity = (EnglishPhraseQuizActivity) target;
        int selectedIndex = index;
        if (activity.answered) {
            return;
        }
        activity.answered = true;
        for (Button button : activity.optionButtons) {
            button.setEnabled(false);
        }
        activity.progressBar.setProgress(activity.questionIndex + 1);
        String modeTitle = EnglishPhraseQuizActivity.modeLabel(activity.mode);
        boolean correct = selectedIndex == activity.correctIndex;
        if (correct) {
            activity.score += 10;
            activity.correctCount++;
            activity.scoreText.setText("· " + activity.score + " 分");
            activity.feedbackText.setText("答对了！太棒啦");
            activity.feedbackText.setBackgroundResource(R.drawable.bg_answer_tip_ok);
            activity.feedbackText.setTextColor(0xFF2E7D32);
            activity.feedbackText.setVisibility(View.VISIBLE);
            activity.optionButtons[selectedIndex].setBackgroundResource(R.drawable.bg_poetry_option_correct);
            activity.optionButtons[selectedIndex].setTextColor(0xFF3A342A);
            if (activity.audioPlayer != null) {
                activity.audioPlayer.playMatchSuccess();
            }
            // Only mistake mode resolves a stored mistake, keyed by the current item's English
            // text.
            if (activity.mistakeMode) {
                MistakeStore.resolveMistake(activity, "ENGLISH",
                        modeTitle, activity.currentItem.en);
            }
            // Correct answers continue with action code 6 after ToastHelper.show with 1000L.
            ToastHelper.show(activity.rootView, 1000L, false,
                    new PhraseQuizRunnable(activity, 6));
        } else {
            activity.feedbackText.setText("答错咯，正确答案是：" + activity.correctAnswer);
            activity.feedbackText.setBackgroundResource(R.drawable.bg_answer_tip_bad);
            activity.feedbackText.setTextColor(0xFFC0392B);
            activity.feedbackText.setVisibility(View.VISIBLE);
            activity.optionButtons[selectedIndex].setBackgroundResource(R.drawable.bg_poetry_option_wrong);
            activity.optionButtons[selectedIndex].setTextColor(0xFF3A342A);
            activity.optionButtons[activity.correctIndex]
                    .setBackgroundResource(R.drawable.bg_poetry_option_correct);
            activity.optionButtons[activity.correctIndex].setTextColor(0xFF3A342A);
            if (activity.audioPlayer != null) {
                activity.audioPlayer.playMatchFail();
            }
            // Unlike the dialogue and grammar quizzes, a wrong phrase answer is stored even in
            // mistake mode, with the group title as its source.
            MistakeRecord record = new MistakeRecord("ENGLISH",
                    modeTitle, activity.currentItem.en, activity.currentItem.en);
            record.source = activity.groupTitle;
            MistakeStore.addMistake(activity, record);
            // Wrong answers continue with action code 7 after the toast.
            ToastHelper.showForActivity(activity, activity.correctAnswer, new PhraseQuizRunnable(activity, 7));
        }
    }

    /**
     * Opens one phrase quiz unit; mode 6 appends a one-based level number to the title, so unit 0
     * becomes "title · 第 1 关".
     */
    private void phraseUnitOpenClick(View v) {
        EnglishPhraseQuizUnitActivity.QuizUnitAdapter adapter = (EnglishPhraseQuizUnitActivity.QuizUnitAdapter) target;
        EnglishPhraseQuizUnitActivity activity = adapter.activity;
        int clickedIndex = index;
        Intent intent = new Intent(activity, EnglishPhraseQuizActivity.class);
        intent.putExtra("extra_mode", activity.mode);
        intent.putExtra("extra_group_mode", activity.groupMode);
        intent.putExtra("extra_group_key", activity.groupKey);
        String unitTitle = activity.mode == 6
                ? activity.title + " · 第 " + (clickedIndex + 1) + " 关"
                : activity.title;
        intent.putExtra("extra_group_title", unitTitle);
        intent.putExtra("unit_index", clickedIndex);
        intent.putExtra("unit_total", adapter.groupCount);
        activity.startActivity(intent);
    }

    /**
     * Handles a word answer; the sound manager may be null, so both sounds are guarded, and the
     * mistake calls read currentPair.en.
     */
    private void wordAnswerClick(View v) {
        EnglishWordQuizActivity activity = (EnglishWordQuizActivity) target;
        int selectedOption = index;
        if (activity.answered) {
            return;
        }
        activity.answered = true;
        for (Button button : activity.optionButtons) {
            button.setEnabled(false);
        }
        activity.progressBar.setProgress(activity.questionIndex + 1);
        // In mode 3 the pair's icon is revealed once answered and the listen button is hidden, but
        // only when the pair exists and has a non-empty icon.
        if (activity.mode == 3 && activity.currentPair != null
                && !TextUtils.isEmpty(activity.currentPair.icon)) {
            activity.questionEmoji.setText(activity.currentPair.icon);
            activity.questionEmoji.setVisibility(View.VISIBLE);
            activity.listenButton.setVisibility(View.GONE);
        }
        String modeTitle = EnglishWordQuizActivity.modeTitle(activity.mode);
        boolean correct = selectedOption == activity.correctOption;
        if (correct) {
            activity.score += 10;
            activity.correctCount++;
            activity.scoreText.setText("· " + activity.score + " 分");
            activity.feedbackText.setText("答对了！太棒啦");
            activity.feedbackText.setBackgroundResource(R.drawable.bg_answer_tip_ok);
            activity.feedbackText.setTextColor(0xFF2E7D32);
            activity.feedbackText.setVisibility(View.VISIBLE);
            activity.optionButtons[selectedOption].setBackgroundResource(R.drawable.bg_poetry_option_correct);
            activity.optionButtons[selectedOption].setTextColor(0xFF3A342A);
            if (activity.soundManager != null) {
                activity.soundManager.playMatchSuccess();
            }
            if (activity.isMistakeMode) {
                MistakeStore.resolveMistake(activity, "ENGLISH",
                        modeTitle, activity.currentPair.en);
            }
            // Correct answers continue with action code 0 after ToastHelper.show with 1000L.
            ToastHelper.show(activity.rootView, 1000L, false,
                    new WordQuizRunnable(activity, 0));
        } else {
            activity.feedbackText.setText("答错咯，正确答案是：" + activity.correctAnswer);
            activity.feedbackText.setBackgroundResource(R.drawable.bg_answer_tip_bad);
            activity.feedbackText.setTextColor(0xFFC0392B);
            activity.feedbackText.setVisibility(View.VISIBLE);
            activity.optionButtons[selectedOption].setBackgroundResource(R.drawable.bg_poetry_option_wrong);
            activity.optionButtons[selectedOption].setTextColor(0xFF3A342A);
            activity.optionButtons[activity.correctOption]
                    .setBackgroundResource(R.drawable.bg_poetry_option_correct);
            activity.optionButtons[activity.correctOption].setTextColor(0xFF3A342A);
            if (activity.soundManager != null) {
                activity.soundManager.playMatchFail();
            }
            MistakeRecord record = new MistakeRecord("ENGLISH",
                    modeTitle, activity.currentPair.en, activity.currentPair.en);
            // source is filled only outside mistake mode, but the record is added in both
            // modes.
            if (!activity.isMistakeMode) {
                // Book types 0 to 23 select their own name; any other value, for example 30 or -1,
                // falls back to the first name so the array index stays in range.
                String bookName = activity.bookType >= 0 && activity.bookType < 24
                        ? WordRepository.unitNames[activity.bookType]
                        : WordRepository.unitNames[0];
                record.source = bookName + " · "
                        + WordRepository.getUnitTitle(activity.unitIndex);
            }
            MistakeStore.addMistake(activity, record);
            // Wrong answers continue with action code 1 after the toast.
            ToastHelper.showForActivity(activity, activity.correctAnswer, new WordQuizRunnable(activity, 1));
        }
    }

    /**
     * Opens one word quiz unit, passing the unit index, the adapter's unit count, the quiz mode
     * and the book type.
     */
    private void wordUnitOpenClick(View v) {
        EnglishWordQuizUnitActivity.UnitAdapter adapter = (EnglishWordQuizUnitActivity.UnitAdapter) target;
        EnglishWordQuizUnitActivity activity = adapter.activity;
        int clickedIndex = index;
        Intent intent = new Intent(activity, EnglishWordQuizActivity.class);
        intent.putExtra("unit_index", clickedIndex);
        intent.putExtra("unit_total", adapter.unitCount);
        intent.putExtra("extra_mode", activity.mode);
        intent.putExtra("book_type", activity.bookType);
        activity.startActivity(intent);
    }

    /**
     * Handles a letter answer; like the grammar quiz it stops when the question index is past the
     * list or the tap is past this question's options.
     */
    private void letterAnswerClick(View v) {
        LetterQuizActivity activity = (LetterQuizActivity) target;
        int selectedIndex = index;
        if (activity.answered || activity.questionIndex >= activity.questions.size()) {
            return;
        }
        LetterQuizRepository.Question question =
                activity.questions.get(activity.questionIndex);
        if (selectedIndex >= question.options.size()) {
            return;
        }
        activity.answered = true;
        for (Button button : activity.optionButtons) {
            button.setEnabled(false);
        }
        activity.progressBar.setProgress(activity.questionIndex + 1);
        String presetTitle = LetterQuizActivity.quizModeTitle(activity.quizMode);
        boolean correct = selectedIndex == question.answerIndex;
        if (correct) {
            activity.score += 10;
            activity.correctCount++;
            activity.scoreText.setText("· " + activity.score + " 分");
            activity.feedbackText.setText("答对了！太棒啦");
            activity.feedbackText.setBackgroundResource(R.drawable.bg_answer_tip_ok);
            activity.feedbackText.setTextColor(0xFF2E7D32);
            activity.feedbackText.setVisibility(View.VISIBLE);
            activity.optionButtons[selectedIndex].setBackgroundResource(R.drawable.bg_poetry_option_correct);
            activity.optionButtons[selectedIndex].setTextColor(0xFF3A342A);
            activity.soundEffects.playMatchSuccess();
            if (activity.mistakeMode) {
                // Mistakes in the letter quiz are keyed by question.key(), used both to resolve
                // and to add.
                MistakeStore.resolveMistake(activity, "ENGLISH",
                        presetTitle, question.key());
            }
            // Correct answers continue with action code 4 after ToastHelper.show with 1000L.
            ToastHelper.show(activity.quizRoot, 1000L, false,
                    new LetterQuizRunnable(activity, 4));
        } else {
            activity.feedbackText.setText("答错咯，正确答案是：" + question.options.get(question.answerIndex));
            activity.feedbackText.setBackgroundResource(R.drawable.bg_answer_tip_bad);
            activity.feedbackText.setTextColor(0xFFC0392B);
            activity.feedbackText.setVisibility(View.VISIBLE);
            activity.optionButtons[selectedIndex].setBackgroundResource(R.drawable.bg_poetry_option_wrong);
            activity.optionButtons[selectedIndex].setTextColor(0xFF3A342A);
            // The correct button is only recoloured when answerIndex is inside the button array.
            if (question.answerIndex < activity.optionButtons.length) {
                activity.optionButtons[question.answerIndex].setBackgroundResource(R.drawable.bg_poetry_option_correct);
                activity.optionButtons[question.answerIndex].setTextColor(0xFF3A342A);
            }
            activity.soundEffects.playMatchFail();
            if (!activity.mistakeMode) {
                MistakeRecord record = new MistakeRecord("ENGLISH",
                        presetTitle, question.key(), question.key());
                // The record's source is the title of the current quiz mode, looked up by quizMode
                // in the mode title array.
                record.source = LetterQuizRepository.modeTitles[activity.quizMode];
                MistakeStore.addMistake(activity, record);
            }
            // Wrong answers continue with action code 5 after the toast shows the correct option.
            ToastHelper.showForActivity(activity, question.options.get(question.answerIndex),
                    new LetterQuizRunnable(activity, 5));
        }
    }

    /**
     * Opens one letter group; the quiz type and random-order flag are forwarded with the group
     * index and the adapter's page count.
     */
    private void letterGroupOpenClick(View v) {
        LetterQuizUnitActivity.GroupAdapter adapter = (LetterQuizUnitActivity.GroupAdapter) target;
        LetterQuizUnitActivity activity = adapter.activity;
        int clickedIndex = index;
        Intent intent = new Intent(activity, LetterQuizActivity.class);
        intent.putExtra("extra_quiz", activity.quizType);
        intent.putExtra("unit_index", clickedIndex);
        intent.putExtra("unit_total", adapter.pageCount);
        intent.putExtra("extra_random", activity.randomOrder);
        activity.startActivity(intent);
    }

    /**
     * Opens the slasher game for a word unit, but a unit with no word pairs shows a short toast
     * and starts nothing.
     */
    private void slasherLevelStartClick(View v) {
        SlasherMenuActivity.LevelAdapter adapter = (SlasherMenuActivity.LevelAdapter) target;
        SlasherMenuActivity activity = adapter.activity;
        int clickedIndex = index;
        WordRepository.getPairsForUnit(clickedIndex);
        if (WordRepository.getPairsForUnit(clickedIndex).isEmpty()) {
            Toast.makeText(activity, "本单元暂无单词数据", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, EnglishSlasherActivity.class);
        intent.putExtra("unit_index", clickedIndex);
        intent.putExtra("book_type", activity.bookType);
        activity.startActivity(intent);
    }

    /**
     * Opens the spelling game for the tapped unit with the menu's book type and mode.
     */
    private void spellingUnitOpenClick(View v) {
        SpellingMenuActivity.UnitAdapter adapter = (SpellingMenuActivity.UnitAdapter) target;
        SpellingMenuActivity activity = adapter.activity;
        int clickedIndex = index;
        Intent intent = new Intent(activity, SpellingGameActivity.class);
        intent.putExtra("unit_index", clickedIndex);
        intent.putExtra("book_type", activity.bookType);
        intent.putExtra("extra_mode", activity.mode);
        activity.startActivity(intent);
    }

    /**
     * Moves one sliding tile into the blank cell. Taps are ignored while the timer is not running,
     * which covers both before the timer has started and after a win.
     */
    private void huarongdaoTileClick(View v) {
        HuarongdaoGameActivity activity = (HuarongdaoGameActivity) target;
        final int position = index;
        if (!activity.timerRunning) return;

        // The blank cell is the one holding 0; a board with no 0 ignores the tap.
        int emptyIdx = -1;
        for (int i = 0; i < activity.tiles.length; i++) {
            if (activity.tiles[i] == 0) { emptyIdx = i; break; }
        }
        if (emptyIdx == -1) return;

        // Cells are stored row by row, so a cell's row is index / size and its column is index %
        // size.
        int sz = activity.gridSize;
        int pr = position / sz, pc = position % sz;
        int er = emptyIdx / sz, ec = emptyIdx % sz;
        // Only cells one step away by row or column may move. With size 3, cell 5 (row 1, col 2)
        // next to blank 2 (row 0, col 2) moves. Cell 3 (row 1, col 0) is one index from blank 2
        // but three steps away, so it is rejected.
        if (Math.abs(pr - er) + Math.abs(pc - ec) != 1) return;

        // Swap in array
        activity.tiles[emptyIdx] = activity.tiles[position];
        activity.tiles[position] = 0;

        // Update step count
        activity.steps++;
        activity.stepsView.setText(activity.getString(R.string.steps_format, activity.steps));

        // The fast redraw uses moveHistory as one tile view per cell; it runs only when its size
        // matches the board and both indices are inside it.
        if (activity.moveHistory.size() == activity.tiles.length
                && position >= 0 && position < activity.moveHistory.size()
                && emptyIdx >= 0 && emptyIdx < activity.moveHistory.size()) {
            // Only update the two tiles that changed
            activity.renderTile(activity.moveHistory.get(emptyIdx), activity.tiles[emptyIdx]);
            activity.renderTile(activity.moveHistory.get(position), activity.tiles[position]);
        } else {
            // Otherwise hand the board update to a posted task
            activity.gridLayout.post(new HuarongdaoBoardRunnable(activity, 0));
        }

        // Check win
        boolean sorted = true;
        // Solved means cells 0 to n-2 hold 1 to n-1; the last cell is left unchecked because it
        // must then be the blank. For a 3x3 board the first eight cells must read 1 to 8.
        for (int i = 0; i < activity.tiles.length - 1; i++) {
            if (activity.tiles[i] != i + 1) { sorted = false; break; }
        }
        if (sorted) {
            // The timer is stopped first, so further taps are ignored while the dialog is up.
            activity.timerRunning = false;
            if (activity.soundEffects != null) {
                activity.soundEffects.playLevelWin();
            }
            GameResultDialog dialog = new GameResultDialog(activity);
            dialog.setIconResource(R.drawable.ic_game_huarongdao);
            dialog.titleView.setText(activity.getString(R.string.win_title));
            // The message uses the timer view's current text and the final step count.
            dialog.messageView.setText(activity.getString(R.string.win_message,
                    activity.timerView.getText().toString(), activity.steps));
            // Play again posts action code 1 and back posts action code 2 to the board task.
            dialog.setPositiveButton(activity.getString(R.string.play_again), new HuarongdaoBoardRunnable(activity, 1));
            dialog.setNegativeButton(activity.getString(R.string.back), new HuarongdaoBoardRunnable(activity, 2));
            // The dialog is made non-cancelable, so it closes only through its two buttons.
            dialog.cancelable = false;
            dialog.show();
        }
    }

    /**
     * Starts the sliding puzzle with the grid size stored at the tapped position of the adapter's
     * size list.
     */
    private void huarongdaoMenuStartClick(View v) {
        HuarongdaoMenuActivity.HuarongdaoLevelAdapter adapter = (HuarongdaoMenuActivity.HuarongdaoLevelAdapter) target;
        HuarongdaoMenuActivity activity = adapter.activity;
        Intent intent = new Intent(activity, HuarongdaoGameActivity.class);
        intent.putExtra("grid_size", adapter.gridSizes[index]);
        activity.startActivity(intent);
    }

    /**
     * Passes the tapped difficulty position straight to the memory menu, which handles the
     * selection.
     */
    private void memoryDifficultyClick(View v) {
        MemoryMenuActivity activity = (MemoryMenuActivity) target;
        int clickedIndex = index;
        activity.selectDifficulty(clickedIndex);
    }

    /**
     * index is the digit this button enters; validation and placement are left to the game
     * activity.
     */
    private void sudokuNumberClick(View v) {
        SudokuGameActivity activity = (SudokuGameActivity) target;
        int num = index;
        activity.onNumberInput(num);
    }

    /**
     * Starts Sudoku with the grid size stored at the tapped position of the adapter's size list.
     */
    private void sudokuMenuStartClick(View v) {
        SudokuMenuActivity.LevelAdapter adapter = (SudokuMenuActivity.LevelAdapter) target;
        SudokuMenuActivity activity = adapter.activity;
        Intent intent = new Intent(activity, SudokuGameActivity.class);
        intent.putExtra("grid_size", adapter.sizes[index]);
        activity.startActivity(intent);
    }

    /**
     * Handles a math option; it needs an unanswered current question and a tap inside optionCount,
     * since the button array may hold more buttons than are shown.
     */
    private void mathOptionClick(View v) {
        MathExamBaseActivity activity = (MathExamBaseActivity) target;
        int clickedIndex = index;
        if (activity.answered || activity.currentQuestion == null) {
            return;
        }
        if (clickedIndex >= activity.optionCount) {
            return;
        }
        Button clickedButton = activity.optionButtons[clickedIndex];
        String selectedText = clickedButton.getText().toString();
        // Correctness compares the button's label with the answer text, not positions, so option
        // order does not matter.
        boolean correct = selectedText.equals(activity.currentQuestion.answerText);

        activity.answered = true;
        for (Button button : activity.optionButtons) {
            button.setEnabled(false);
        }

        if (correct) {
            if (activity.soundEffects != null) {
                activity.soundEffects.playMatchSuccess();
            }
            activity.correctCount++;
            activity.styleButton(clickedButton, R.drawable.bg_btn_correct);
            // Progress is set from the index before it is incremented, so it shows the count of
            // questions answered; the posted task then sees the already advanced score.
            activity.progressBar.setProgress(activity.score + 1);
            activity.score++;
            // Correct answers continue with action code 2 posted on the handler with a 1000 ms
            // delay.
            activity.handler.postDelayed(new ExamActionRunnable(activity, 2), 1000L);
        } else {
            activity.wrongCount++;
            if (activity.soundEffects != null) {
                activity.soundEffects.playMatchFail();
            }
            activity.styleButton(clickedButton, R.drawable.bg_btn_wrong);

            // The correct button is found by matching its label to the answer text; when nothing
            // matches, only the wrong pick is coloured.
            Button correctButton = null;
            String correctAnswer = activity.currentQuestion.answerText;
            if (correctAnswer != null) {
                for (Button candidate : activity.optionButtons) {
                    if (candidate != null && correctAnswer.equals(candidate.getText().toString())) {
                        correctButton = candidate;
                        break;
                    }
                }
            }
            if (correctButton != null) {
                activity.styleButton(correctButton, R.drawable.bg_btn_correct);
            }

            // A wrong answer is saved to ProblemStore only when the screen has a non-empty
            // subtitle, which is passed as the record's label with the category title.
            String subtitle = activity.getSubtitleText();
            if (subtitle != null && !subtitle.isEmpty()) {
                ProblemStore.saveRecord(activity, activity.currentQuestion,
                        subtitle, activity.getCategoryTitle());
            }

            // Progress and score advance on a wrong answer too, so score works here as the count
            // of answered questions.
            activity.progressBar.setProgress(activity.score + 1);
            activity.score++;
            // Wrong answers continue with action code 3 after the toast shows the answer.
            ToastHelper.showForActivity(activity, activity.currentQuestion.answerText,
                    new ExamActionRunnable(activity, 3));
        }
    }

    /**
     * index is the topic page; passing true asks the pager for a smooth scroll.
     */
    private void formulaTopicClick(View v) {
        MathFormulaActivity activity = (MathFormulaActivity) target;
        activity.pager.setCurrentItem(index, true);
    }

    /**
     * Position 0 opens the learning screen; every other position starts the exam with the type
     * stored at that position, so types[0] is never read.
     */
    private void mathLevelClick(View v) {
        MultiLevelActivity.LevelAdapter adapter = (MultiLevelActivity.LevelAdapter) target;
        MultiLevelActivity activity = adapter.activity;
        int clickedIndex = index;
        if (clickedIndex == 0) {
            activity.startActivity(new Intent(activity, MultiLearnActivity.class));
            return;
        }
        Intent intent = new Intent(activity, MathExamActivity.class);
        intent.putExtra("type", adapter.types[clickedIndex]);
        activity.startActivity(intent);
    }

    /**
     * Moves the active row of the oral sheet to the tapped row; it ignores taps while paused, on
     * an empty sheet, outside the rows, or on the row already active.
     */
    private void oralRowClick(View v) {
        OralSheetActivity activity = (OralSheetActivity) target;
        int clickedIndex = index;
        if (activity.paused || activity.rows.isEmpty()) {
            return;
        }
        if (clickedIndex < 0 || clickedIndex >= activity.rows.size()) {
            return;
        }
        if (clickedIndex == activity.activeRow) {
            return;
        }
        // The previous row is fetched before activeRow changes so both the old and the new row can
        // be restyled, then the sheet scrolls to the new one.
        OralSheetActivity.SheetRow previous = activity.rows.get(activity.activeRow);
        activity.activeRow = clickedIndex;
        activity.styleRowSlot(previous);
        activity.styleRowSlot(activity.rows.get(activity.activeRow));
        activity.scrollToRow(activity.rows.get(activity.activeRow));
    }

    /**
     * Opens practice for one poem group; positions outside the group list are ignored.
     */
    private void poetryGroupOpenClick(View v) {
        PoetryGameUnitActivity.GroupAdapter adapter = (PoetryGameUnitActivity.GroupAdapter) target;
        PoetryGameUnitActivity activity = adapter.activity;
        int groupIndex = index;
        if (groupIndex < 0) {
            return;
        }
        if (groupIndex >= activity.groups.size()) {
            return;
        }
        PoetryGrouping.Group group = activity.groups.get(groupIndex);
        // The practice Intent comes from the unit screen, and a null result stops the launch
        // before any extras are added.
        Intent intent = activity.buildPracticeIntent();
        if (intent == null) {
            return;
        }
        intent.putExtra("poetry_group_index", groupIndex);
        intent.putExtra("poetry_group_title", group.keyLabel());
        // The group's ids, label, position, grouping mode and group count travel with the Intent,
        // so the practice screen can show this group alone.
        intent.putExtra("poetry_group_ids", group.ids());
        intent.putExtra("poetry_group_mode", activity.groupMode);
        intent.putExtra("poetry_group_total", activity.groups.size());
        activity.startActivity(intent);
    }

    /**
     * Handles a character-discrimination answer; progress uses the activity's own question index,
     * and sounds are skipped when no sound player exists.
     */
    private void charAnswerClick(View v) {
        CharDiscriminationActivity act = (CharDiscriminationActivity) target;
        int selectedIndex = index;
        if (act.answered) return;
        act.answered = true;

        for (Button btn : act.optionButtons) btn.setEnabled(false);
        act.progressBar.setProgress(act.index + 1);
        boolean correct = selectedIndex == act.correctIndex;

        if (correct) {
            act.correctCount++;
            if (act.soundEffects != null) act.soundEffects.playMatchSuccess();
            act.feedbackText.setText("答对啦！" + act.getHintText());
            act.feedbackText.setTextColor(0xFF4CAF50);
            act.feedbackText.setVisibility(View.VISIBLE);
            act.optionButtons[selectedIndex].setBackgroundResource(R.drawable.bg_btn_correct);
            if (act.isMistakeMode) {
                MistakeStore.resolveMistake(act, "YUWEN",
                        CharDiscriminationActivity.buildTitle(act.mode),
                        act.currentQuestion.sourceId);
            }
            // Any pending advance is cancelled before a new one is posted, so only one delayed
            // advance is queued at a time.
            if (act.pendingRunnable != null) {
                act.handler.removeCallbacks(act.pendingRunnable);
                act.pendingRunnable = null;
            }
            // Correct answers continue with action code 5 after 1000 ms on the handler.
            act.pendingRunnable = new CharDiscriminationRunnable(act, 5);
            act.handler.postDelayed(act.pendingRunnable, 1000L);
        } else {
            if (act.soundEffects != null) act.soundEffects.playMatchFail();
            act.feedbackText.setText("正确答案：" + act.currentQuestion.answer + act.getHintText());
            act.feedbackText.setTextColor(0xFFB4573A);
            act.feedbackText.setVisibility(View.VISIBLE);
            act.optionButtons[selectedIndex].setBackgroundResource(R.drawable.bg_btn_wrong);
            // The correct button is only recoloured when correctIndex lies inside the button
            // array.
            if (act.correctIndex >= 0 && act.correctIndex < act.optionButtons.length) {
                act.optionButtons[act.correctIndex].setBackgroundResource(R.drawable.bg_btn_correct);
            }
            // A wrong answer is stored every time, mistake mode included, with the question's
            // source id, prompt, answer and instruction as its hint.
            MistakeRecord rec = new MistakeRecord("YUWEN",
                    CharDiscriminationActivity.buildTitle(act.mode),
                    act.currentQuestion.sourceId, act.currentQuestion.prompt);
            rec.answer = act.currentQuestion.answer;
            rec.hint = act.currentQuestion.instruction;
            MistakeStore.addMistake(act, rec);
            // Wrong answers continue with action code 4 after the toast shows the correct answer.
            ToastHelper.showForActivity(act, act.currentQuestion.answer,
                    new CharDiscriminationRunnable(act, 4));
        }
    }

}
