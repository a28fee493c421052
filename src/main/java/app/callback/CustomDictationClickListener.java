/*
 * Handles taps on the custom dictation screen, with the action code picking the behaviour: speak
 * the word, check a tapped pinyin option, clear the writing, reveal the answer, save, judge right
 * or wrong, reset tools, or switch to the eraser. All state lives in the activity's fields, which
 * this class reads and writes directly. A correct pinyin choice posts a CustomDictationRunnable on
 * the main looper: code 6 moves to the next word, code 7 falls to that class's default and sets up
 * the writing cells. Revealing an answer appends a poster bitmap to selectedList, which the
 * runnable later stitches into the group image.
 */
package app.callback;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.yuwen.CustomDictationGameActivity;
import com.melvovex.studybox.repository.HanziPinyin;
import com.melvovex.studybox.view.HandWriteView;
import com.melvovex.studybox.view.TianZiGeView;

import app.quiz2.StarStore;
import app.study.MistakeRecord;
import app.study.MistakeStore;

import java.util.Iterator;

public final class CustomDictationClickListener implements View.OnClickListener {
    public final int action;
    public final CustomDictationGameActivity activity;

    public CustomDictationClickListener(CustomDictationGameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Loop counter used only by the correct-answer branch to disable the option buttons.
        int i = 0;
        CustomDictationGameActivity activity = this.activity;
        switch (this.action) {
            case 0:
                activity.speakWord();
                return;
            case 1:
                // Listeners built with action 1 must be attached to a Button, or this cast throws
                // ClassCastException.
                Button button = (Button) view;
                String textStr = button.getText().toString();
                String str = activity.currentPinyin;
                // Expected answer: currentPinyin trimmed with inner whitespace runs collapsed,
                // e.g. " ni  hao " becomes "ni hao"; only when currentPinyin is null is it derived
                // from currentWord through HanziPinyin.
                String clean = str != null ? str.trim().replaceAll("\\s+", " ") : HanziPinyin.getPinyin(activity.currentWord);
                // The button text must equal the expected pinyin exactly; a null expected value
                // always counts as wrong.
                if (clean != null && textStr.equals(clean)) {
                    activity.soundPlayer.playMatchSuccess();
                    button.setBackgroundResource(R.drawable.bg_btn_correct);
                    button.setTextColor(Color.parseColor("#2E7D32"));
                    // Disables every option so a second answer can't be given while the delayed
                    // step is pending.
                    while (true) {
                        Button[] buttonArr = activity.optionButtons;
                        if (i >= buttonArr.length) {
                            break;
                        }
                        buttonArr[i].setEnabled(false);
                        i++;
                    }
                    String str2 = activity.currentWord;
                    if (activity.mistakeMode && str2 != null) {
                        // In mistake review a correct answer resolves the word's mistake record.
                        MistakeStore.resolveMistake(activity, "YUWEN", "自定义听写", str2);
                    }
                    // Shows the expected pinyin as the answer.
                    activity.pinyinText.setText(clean);
                    // In listen mode 1 the child earns 2 stars and the next word appears after 400
                    // ms; otherwise, after 700 ms, code 7 runs setupWriteCells so the word can be
                    // written.
                    if (activity.listenMode == 1) {
                        StarStore.addStars(activity, 2);
                        new Handler(Looper.getMainLooper()).postDelayed(new CustomDictationRunnable(activity, 6), 400L);
                        return;
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(new CustomDictationRunnable(activity, 7), 700L);
                        return;
                    }
                }
                // Wrong path: only the tapped button is disabled, so the remaining options stay
                // selectable for another try.
                activity.soundPlayer.playMatchFail();
                button.setBackgroundResource(R.drawable.bg_btn_wrong);
                button.setTextColor(Color.parseColor("#C62828"));
                button.setEnabled(false);
                String str3 = activity.currentWord;
                // Each wrong tap records a mistake keyed by the word, passed twice, with its title
                // set to the expected pinyin; an empty or null word records nothing.
                if (str3 != null && !str3.isEmpty()) {
                    MistakeRecord mistakeRecord = new MistakeRecord("YUWEN", "自定义听写", str3, str3);
                    mistakeRecord.title = clean;
                    MistakeStore.addMistake(activity, mistakeRecord);
                }
                Toast.makeText(activity, "再听一听，再选一次~", Toast.LENGTH_SHORT).show();
                return;
            case 2:
                // Clears every handwriting view and blanks every character cell.
                Iterator it = activity.writeViews.iterator();
                while (it.hasNext()) {
                    ((HandWriteView) it.next()).clear();
                }
                Iterator it2 = activity.hanziViews.iterator();
                while (it2.hasNext()) {
                    ((TianZiGeView) it2.next()).setHanzi("");
                }
                return;
            case 3:
                Iterator it3 = activity.writeViews.iterator();
                boolean z = false;
                // The flag ends true if any writing view holds at least one point; the loop does
                // not stop early, but the result is the same.
                while (it3.hasNext()) {
                    if (!((HandWriteView) it3.next()).xPoints.isEmpty()) {
                        z = true;
                    }
                }
                if (!z) {
                    Toast.makeText(activity, "请先写字哦~", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reveal only proceeds once something has been written.
                activity.showAnswer = true;
                int i3 = 0;
                // Fills cell i with character i of currentWord, so currentWord must be at least as
                // long as hanziViews or charAt throws.
                while (i3 < activity.hanziViews.size()) {
                    activity.hanziViews.get(i3).setHanzi(String.valueOf(activity.currentWord.charAt(i3)));
                    i3++;
                }
                // The captured poster is stored for the whole-group save in
                // CustomDictationRunnable.saveGroupImage.
                activity.selectedList.add(activity.buildPosterBitmap());
                // Writing tools hide and the judge buttons appear.
                activity.toolsLayout.setVisibility(View.GONE);
                activity.writeActionsLayout.setVisibility(View.GONE);
                activity.judgeActionsLayout.setVisibility(View.VISIBLE);
                activity.judgeHintText.setVisibility(View.VISIBLE);
                return;
            case 4:
                // Codes 4 and 7 run the same single-image save.
                activity.saveImage();
                return;
            case 5:
                // Codes 5 and 6 pass the child's own judgement of the revealed answer, true for
                // right and false for wrong.
                activity.onJudged(true);
                return;
            case 6:
                activity.onJudged(false);
                return;
            case 7:
                activity.saveImage();
                return;
            case 8:
                activity.resetWritingTools();
                return;
            default:
                // Default code: puts every writing view into setMode(true), greys the pen icon and
                // tints the eraser icon and stroke preview orange.
                Iterator it4 = activity.writeViews.iterator();
                while (it4.hasNext()) {
                    ((HandWriteView) it4.next()).setMode(true);
                }
                activity.penButton.setColorFilter(Color.parseColor("#9E9E9E"));
                activity.eraserButton.setColorFilter(Color.parseColor("#FF9800"));
                activity.strokePreviewView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF9800")));
                return;
        }
    }
}
