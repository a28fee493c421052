/*
 * Handles taps in MathExamActivity by action code. Code 0 grades the tapped option button, 1 opens
 * the scratch layer, 2 closes the layer and wipes it, and any other code only wipes the scratch
 * pad. Grading compares the button text with the answer text. Both outcomes disable every option
 * and advance questionIndex before the next question is scheduled. A wrong answer moves on through
 * the toast callback, and a correct one after one second; both use MathExamActionRunnable.
 */
package app.quiz;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.math.MathExamActivity;
import com.melvovex.studybox.view.ScratchPadView;

import app.quiz2.ProblemStore;
import app.study.MistakeStore;
import app.util.ToastHelper;

public final class MathExamClickListener implements View.OnClickListener {

    public final int action;
    public final MathExamActivity activity;

    public MathExamClickListener(MathExamActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                MathExamActivity act = this.activity;
                Button btn = (Button) view;
                // The answered flag ensures each question is graded only once, even if the user
                // taps again.
                if (act.currentQuestion == null || act.answered) return;
                String selected = btn.getText().toString();
                // answerText is preferred; otherwise the numeric answer is compared in its
                // String.valueOf form, which must match the button label exactly.
                String correctText = act.currentQuestion.answerText != null
                        ? act.currentQuestion.answerText
                        : String.valueOf(act.currentQuestion.answer);
                // Set before any feedback so that taps during the delay or the toast are ignored.
                act.answered = true;

                if (!selected.equals(correctText)) {
                    act.helper.playMatchFail();
                    btn.setBackgroundTintList(null);
                    btn.setBackgroundResource(R.drawable.bg_btn_wrong);
                    Button[] optBtns = act.optionButtons;
                    // Marks the correct answer for the user; only the first button whose label
                    // matches is highlighted.
                    for (int i = 0; i < optBtns.length; i++) {
                        Button ob = optBtns[i];
                        if (ob != null && ob.getText() != null && ob.getText().toString().equals(correctText)) {
                            ob.setBackgroundTintList(null);
                            ob.setBackgroundResource(R.drawable.bg_btn_correct);
                            break;
                        }
                    }
                    // In mistake mode the question already comes from the saved records, so it is
                    // not saved again.
                    if (!act.isMistakeMode) {
                        ProblemStore.saveRecord(act, act.currentQuestion, "calc#" + act.questionType.name(), act.questionType.label);
                    }
                    for (Button ob2 : act.optionButtons) {
                        ob2.setEnabled(false);
                    }
                    // Incremented before scheduling, so showQuestion reads the following question.
                    act.questionIndex++;
                    // The toast shows the correct answer; action 3 falls through to showQuestion
                    // in MathExamActionRunnable.
                    ToastHelper.showForActivity(act, correctText,
                            new MathExamActionRunnable(act, 3));
                } else {
                    act.helper.playMatchSuccess();
                    act.correctCount++;
                    btn.setBackgroundTintList(null);
                    btn.setBackgroundResource(R.drawable.bg_btn_correct);
                    if (act.isMistakeMode && act.currentQuestion != null) {
                        // Read before questionIndex is incremented, so it picks the mistake for
                        // the question just answered.
                        String key = ProblemStore.recordKey(act.mistakes.get(act.questionIndex));
                        synchronized (MistakeStore.class) {
                            // markResolved runs while the MistakeStore class lock is held.
                            MistakeStore.markResolved(act, null, "MATH", key);
                        }
                    }
                    for (Button ob3 : act.optionButtons) {
                        ob3.setEnabled(false);
                    }
                    act.questionIndex++;
                    // The one-second delay leaves the green highlight visible before the next
                    // question replaces it.
                    new Handler().postDelayed(new MathExamActionRunnable(act, 2), 1000L);
                }
                break;
            }
            case 1: {
                this.activity.scratchLayer.setVisibility(View.VISIBLE);
                this.activity.scratchButton.setVisibility(View.GONE);
                break;
            }
            case 2: {
                MathExamActivity act = this.activity;
                // Closing the layer also clears the pad, so the next use starts blank.
                act.scratchLayer.setVisibility(View.GONE);
                act.scratchButton.setVisibility(View.VISIBLE);
                android.graphics.Bitmap bm = act.scratchPad.bitmap;
                // When there is no bitmap yet there is nothing to wipe; after erasing, invalidate
                // forces a redraw.
                if (bm != null) {
                    bm.eraseColor(Color.TRANSPARENT);
                    act.scratchPad.invalidate();
                }
                break;
            }
            default: {
                ScratchPadView pad = this.activity.scratchPad;
                android.graphics.Bitmap bm = pad.bitmap;
                if (bm != null) {
                    bm.eraseColor(Color.TRANSPARENT);
                    pad.invalidate();
                }
                break;
            }
        }
    }
}
