/*
 * One touch listener serves three activities, and the constructor's type decides which activity it
 * casts to and what it does. Type 0 hides the dialogue gloss card on each finger-down and lets the
 * event continue. Type 1 sends every event to the letter-writing scale detector, and also to the
 * drag detector when no pinch is underway, then consumes the event. Any other type puts the
 * blanked dictation hint back when a touch ends or is cancelled.
 */
package app.click;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.activity.English.LetterWritingActivity;
import com.melvovex.studybox.activity.yuwen.DictationGameActivity;
import com.melvovex.studybox.repository.HanziRepository;

public final class ActivityTouchListener implements android.view.View.OnTouchListener {

    public final androidx.appcompat.app.AppCompatActivity activity;

    public final int type;

    @Override
    public final boolean onTouch(android.view.View v, android.view.MotionEvent event) {
        switch (type) {
            default: {

                // This cast assumes that any type other than 0 or 1 was built with a
                // DictationGameActivity; any other activity throws ClassCastException here.
                DictationGameActivity dictation = (DictationGameActivity) activity;
                if (dictation.currentChar != null) {
                    int action = event.getAction();
                    if (action == android.view.MotionEvent.ACTION_UP
                            || action == android.view.MotionEvent.ACTION_CANCEL) {
                        // 恢复挖空状态
                        HanziRepository.HanziChar hc = dictation.currentChar;
                        // Every occurrence of the character in the word string is blanked, for
                        // example words "大小" with text "大" becomes "( )小".
                        String displayWords = hc.words.replace(hc.text, "( )");
                        dictation.wordsHint.setText(displayWords);
                        dictation.wordsHint.setTextColor(dictation.getResources().getColor(R.color.gray_888));
                    }
                }
                // Returning false leaves the view's own touch handling in place, so the view still
                // receives the press.
                return false;
            }
            case 0: {

            DialogueDetailActivity enActivity = (DialogueDetailActivity) activity;
            switch (event.getActionMasked()) {
                case android.view.MotionEvent.ACTION_DOWN:
                    // 点击/滚动正文任意位置，收起注释卡
                    enActivity.hideGloss();
                    break;
            }
            // The event is not consumed, so the text still scrolls and clicks still reach their
            // targets after the card is hidden.
            return false;
            }
            case 1: { 

            // 将触摸事件传递给手势检测器
        final LetterWritingActivity enActivity = (LetterWritingActivity) activity;
        // The scale detector must see each event first, so that isInProgress reflects the current
        // pinch before the drag decision is made.
        enActivity.scaleDetector.onTouchEvent(event);
        // 只有在不进行缩放手势时才处理拖动手势
        if (!enActivity.scaleDetector.isInProgress()) {
            enActivity.gestureDetector.onTouchEvent(event);
        }
        return true; // 返回 true 表示事件已消耗
            }
        }
    }
    public ActivityTouchListener(androidx.appcompat.app.AppCompatActivity activity, int type ) {
        this.type = type;
        this.activity = activity;
    }    
}
