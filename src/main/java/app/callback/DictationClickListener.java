/*
 * Routes each button on the dictation reader screen to the activity, using the fixed action code
 * chosen at construction. Most codes call straight into the activity. The shuffle, peek and
 * interval codes change the activity's public fields themselves and then ask it to redraw.
 * Shuffling rewrites playOrder from orderPosition onward and reloads the current index, word,
 * pinyin and read counters from it, so those fields agree with playOrder afterwards.
 */
package app.callback;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.yuwen.DictationReaderActivity;
import com.melvovex.studybox.repository.HanziPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 默写页按钮的点击分发，由 action 区分。
 * 0=togglePause 1=advanceWord 2=toggleShuffle 3=togglePeek 4=cycleInterval 其他=手动重读。
 */
public final class DictationClickListener implements View.OnClickListener {

    public final int action;
    public final DictationReaderActivity activity;

    public DictationClickListener(DictationReaderActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                activity.togglePause();
                break;
            case 1:
                activity.advanceWord();
                break;
            case 2:
                // 打乱策略：只打乱当前及之后的部分，已播过的词保持在前。
                activity.shuffled = !activity.shuffled;
                if (activity.shuffled) {
                    // Copies the unplayed tail, shuffles the copy and writes it back slot by slot;
                    // e.g. playOrder [0,1,2,3,4] at orderPosition 2 shuffles only the values 2, 3
                    // and 4 into slots 2 to 4. orderPosition must be a valid index here, because
                    // get(orderPosition) below needs at least one remaining entry.
                    List<Integer> rest = new ArrayList<>(
                            activity.playOrder.subList(activity.orderPosition, activity.playOrder.size()));
                    Collections.shuffle(rest);
                    for (int i = 0; i < rest.size(); i++) {
                        activity.playOrder.set(activity.orderPosition + i, rest.get(i));
                    }
                    activity.currentIndex = activity.playOrder.get(activity.orderPosition);
                    activity.currentWord = activity.words.get(activity.currentIndex);
                    activity.currentPinyin = activity.pinyins.get(activity.currentIndex);
                    // Stored pinyin can be null, and then it is computed from the word itself.
                    if (activity.currentPinyin == null) activity.currentPinyin = HanziPinyin.getPinyin(activity.currentWord);
                    activity.updateWordView();
                    // The word now at orderPosition is read from its first reading on.
                    activity.elapsedSeconds = 0;
                    activity.readCount = 0;
                    Toast.makeText(activity, "已打乱顺序", Toast.LENGTH_SHORT).show();
                }
                // Turning shuffle off only flips the flag and the label, and the order that was
                // already shuffled is kept.
                activity.shuffleLabel.setText(activity.shuffled ? "随机播放" : "顺序播放");
                break;
            case 3:
                activity.showWord = !activity.showWord;
                activity.peekLabel.setText(activity.showWord ? "隐藏词语" : "查看词语");
                activity.updateWordView();
                break;
            case 4:
                // Cycles through 0, 1, 2 and back to 0; e.g. 2 becomes (2+1)%3 = 0.
                activity.intervalIndex = (activity.intervalIndex + 1) % 3;
                activity.updateIntervalText();
                break;
            case 5:
            default:
                // Nothing happens on a null or empty word. Clearing the animation first restarts
                // the bounce even while one is still running.
                if (!TextUtils.isEmpty(activity.currentWord)) {
                    if (activity.speakerIcon != null) {
                        activity.speakerIcon.clearAnimation();
                        activity.speakerIcon.startAnimation(
                                AnimationUtils.loadAnimation(activity, R.anim.speaker_bounce));
                    }
                    activity.speakStatusText.setText("手动重读中…");
                    activity.speakWord(activity.currentWord, false);
                }
                break;
        }
    }
}
