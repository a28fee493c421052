/*
 * Handles the two kinds of taps on a clue-guessing quiz: choosing one of the answer options, or
 * asking for one more clue. Both paths read and write fields of PoetryClueGuessActivity directly,
 * such as answered, questionIndex, correctCount and clueCount. A chosen option is checked against
 * answerName, and the result is played as a sound and shown on the buttons. The poem's mistake
 * record is then saved or deleted, and the next question is triggered through a
 * PoetryClueGuessRunnable.
 */
package app.poetry.callbacks;

import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.poetry.PoetryClueGuessActivity;
import com.melvovex.studybox.repository.PoetryRepository;

import app.quiz2.PoetryRecords;

import app.util.ToastHelper;

public final class PoetryClueGuessClickListener implements View.OnClickListener {
    // 0 handles an option click, anything else reveals the next clue.
    public final int action;
    public final PoetryClueGuessActivity activity;

    public PoetryClueGuessClickListener(PoetryClueGuessActivity poetryClueGuessActivity, int i) {
        this.action = i;
        this.activity = poetryClueGuessActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            // The clicked option is found by identity. A view not in optionBtns gives -1 and
            // the click is ignored.
            case 0:
                PoetryClueGuessActivity poetryClueGuessActivity = this.activity;
                int i = 0;
                int i2 = 0;
                while (true) {
                    View[] viewArr = poetryClueGuessActivity.optionBtns;
                    if (i2 >= viewArr.length) {
                        i2 = -1;
                        break;
                    } else if (viewArr[i2] == view) {
                        break;
                    } else {
                        i2++;
                    }
                }
                // The answered flag stops a second tap from scoring the same question twice. It is
                // set first, so any later tap on this question falls through and does nothing.
                if (i2 >= 0 && !poetryClueGuessActivity.answered) {
                    poetryClueGuessActivity.answered = true;
                    // optionViews is read with the same index as optionBtns, so both arrays
                    // need the same length.
                    String charSequence = poetryClueGuessActivity.optionViews[i2].getText().toString();
                    View[] viewArr2 = poetryClueGuessActivity.optionBtns;
                    // Every option button is disabled at once, so no other choice can be made
                    // while the result is shown.
                    for (View enabled : viewArr2) {
                        enabled.setEnabled(false);
                    }
                    if (charSequence.equals(poetryClueGuessActivity.answerName)) {
                        poetryClueGuessActivity.soundEffects.playMatchSuccess();
                        poetryClueGuessActivity.optionBtns[i2].setBackgroundResource(R.drawable.bg_poetry_option_correct);
                        // A correct answer deletes the poem's mistake record only when groupParams
                        // resolved a poem list from the intent and a current poem is set.
                        if (poetryClueGuessActivity.groupParams.hasItems()) {
                            PoetryRepository.PoetryItem poetryItem = poetryClueGuessActivity.currentPoem;
                            if (poetryItem != null) {
                                PoetryRecords.deletePoetryRecord(poetryClueGuessActivity, poetryItem.id);
                            }
                        }
                        // On a right answer both questionIndex and correctCount go up, and the
                        // next question is shown after a 1000 ms delay on the activity's handler.
                        poetryClueGuessActivity.questionIndex++;
                        poetryClueGuessActivity.correctCount++;
                        poetryClueGuessActivity.handler.postDelayed(new PoetryClueGuessRunnable(poetryClueGuessActivity, 2), 1000);
                        return;
                    }
                    poetryClueGuessActivity.soundEffects.playMatchFail();
                    poetryClueGuessActivity.optionBtns[i2].setBackgroundResource(R.drawable.bg_poetry_option_wrong);
                    // A wrong answer saves a mistake record for this game, keyed by answerName and
                    // the current poem's id, if a current poem is set.
                    PoetryRepository.PoetryItem poetryItem2 = poetryClueGuessActivity.currentPoem;
                    if (poetryItem2 != null) {
                        PoetryRecords.savePoetryRecord(poetryClueGuessActivity, poetryClueGuessActivity.answerName, poetryItem2.id, "线索猜诗");
                    }
                    // Highlight the correct option after a wrong answer.
                    while (i < poetryClueGuessActivity.optionBtns.length) {
                        if (poetryClueGuessActivity.optionViews[i].getText().toString().equals(poetryClueGuessActivity.answerName)) {
                            poetryClueGuessActivity.optionBtns[i].setBackgroundResource(R.drawable.bg_poetry_option_correct);
                        }
                        i++;
                    }
                    Toast.makeText(poetryClueGuessActivity, new StringBuilder("答错了哦，正确答案是：《").append(poetryClueGuessActivity.answerName).append("》").toString(), Toast.LENGTH_SHORT).show();
                    // After a wrong answer only questionIndex advances, so the score stays the
                    // same. The next question comes from the runnable handed to
                    // ToastHelper.showForActivity, not from a timed post.
                    poetryClueGuessActivity.questionIndex++;
                    ToastHelper.showForActivity(poetryClueGuessActivity, poetryClueGuessActivity.answerName, new PoetryClueGuessRunnable(poetryClueGuessActivity, 3));
                    return;
                }
                return;
            default:
                PoetryClueGuessActivity poetryClueGuessActivity2 = this.activity;
                // Another clue is added only while clueCount is below the size of visibleClues.
                // For example, with 3 clues and clueCount 2, a tap raises the count to 3 and
                // redraws, and the next tap only shows a toast.
                if (poetryClueGuessActivity2.clueCount < poetryClueGuessActivity2.visibleClues.size()) {
                    poetryClueGuessActivity2.clueCount++;
                    poetryClueGuessActivity2.showClues();
                    poetryClueGuessActivity2.soundEffects.playMatchSuccess();
                    return;
                }
                Toast.makeText(poetryClueGuessActivity2, "已经是最后一条线索了哦！", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
