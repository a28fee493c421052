/*
 * Drives the confirm, backspace and hint buttons of the spelling game. Confirm joins typedLetters
 * into the user's answer and takes the expected answer from the word's hidden positions. It then
 * locks input by setting wrongAnswer and disabling the keys, and either scores and moves on after
 * one second, or records a mistake, reveals the word in the slots and moves on through a toast.
 * Backspace removes the last typed letter and refreshes the slots and keyboard. wrongAnswer is
 * shared state: once set, confirm and backspace do nothing here until other code clears it.
 */
package app.click;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.SpellingGameActivity;
import com.melvovex.studybox.repository.WordRepository;

import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.util.ToastHelper;

/**
 * SpellingGameActivity 的按钮监听器，按 {@code mode} 区分：
 * <ul>
 *   <li>{@code mode 0} —— 确认按钮：校验、比对答案并记录错题</li>
 *   <li>{@code mode 1} —— 退格按钮：删除最后一个输入的字母</li>
 *   <li>其他 —— 提示按钮：显示提示文字</li>
 * </ul>
 */
public final class SpellingGameClickListener implements View.OnClickListener {

    public final int mode;

    public final SpellingGameActivity activity;

    public SpellingGameClickListener(SpellingGameActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                // 确认按钮
                SpellingGameActivity host = activity;
                // wrongAnswer is set on every confirm, whether right or wrong, so one question
                // cannot be graded twice.
                if (host.wrongAnswer) return;
                if (host.currentWord == null) return;

                // 1. slot 全填才能确认，否则提示
                int slotCount = host.hiddenIndexes.size();
                // For example, 3 hidden slots with 2 typed letters shows the toast and returns
                // without locking anything.
                if (host.typedLetters.size() < slotCount) {
                    Toast.makeText(host, "还有字母没填完哦", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 2. 用户拼出来的答案：按输入顺序连接成字符串
                StringBuilder userBuf = new StringBuilder();
                for (Character ch : host.typedLetters) {
                    userBuf.append(ch.charValue());
                }

                // 3. 题目期望答案：清洗后的单词按 hiddenIndexes 顺序取字母
                String cleanEn = SpellingGameActivity.keepLettersOnly(host.currentWord.en).toLowerCase();
                StringBuilder expectBuf = new StringBuilder();
                // For example, "ice-cream" cleans to "icecream", and hidden indexes [0, 3] expect
                // "ic"; any index past the end is skipped.
                for (int hi : host.hiddenIndexes) {
                    if (hi < cleanEn.length()) {
                        expectBuf.append(cleanEn.charAt(hi));
                    }
                }

                // 4. 锁定作答，屏蔽控件
                host.wrongAnswer = true;
                for (Object keyButton : host.keyButtons) {
                    Button kb = (Button) keyButton;
                    if (kb != null) kb.setEnabled(false);
                }
                if (host.confirmButton != null) host.confirmButton.setEnabled(false);
                if (host.backspaceButton != null) host.backspaceButton.setEnabled(false);

                // 5. 比对答案：答对计分，答错记入错题本
                String modeTitle = SpellingGameActivity.modeTitle(host.mode);
                // The comparison ignores case, but order matters: the typed letters must follow
                // the order of hiddenIndexes.
                boolean isCorrect = userBuf.toString().equalsIgnoreCase(expectBuf.toString());
                if (isCorrect) {
                    host.soundEffects.playMatchSuccess();
                    host.score++;
                    // In mistake-review mode a correct answer removes the record, using the same
                    // title fallback as when a mistake is added.
                    if (host.isMistakeMode) {
                        MistakeStore.resolveMistake(host, "ENGLISH",
                                TextUtils.isEmpty(modeTitle) ? "单词拼写" : modeTitle,
                                host.currentWord.en);
                    }
                    // Advances through SpellingGameRunnable mode 4 after 1000 ms on the main
                    // thread; this handler leaves the keys disabled.
                    new Handler(Looper.getMainLooper()).postDelayed(new SpellingGameRunnable(host, 4), 1000L);
                } else {
                    host.soundEffects.playMatchFail();
                    // 非错题模式才记录错题（错题模式下答错不重复记录）
                    if (!host.isMistakeMode) {
                        // 基础信息（用于错题本展示）
                        String en = host.currentWord.en;
                        // 构建提示前缀（课本名 · 单元名）
                        StringBuilder hintBuilder = new StringBuilder();
                        // A bookType outside 0..23 falls back to the first name.
                        String bookName = (host.bookType >= 0 && host.bookType < 24)
                                ? WordRepository.unitNames[host.bookType] : WordRepository.unitNames[0];
                        hintBuilder.append(bookName).append(" · ").append(WordRepository.getUnitTitle(host.unitIndex));
                        String hintPrefix = hintBuilder.toString();
                        // 错题内容
                        String msgBody = en;
                        String targetTitle = TextUtils.isEmpty(modeTitle) ? "单词拼写" : modeTitle;
                        // 添加到错题本
                        MistakeRecord record = new MistakeRecord("ENGLISH",
                                targetTitle,
                                msgBody,
                                en);
                        if (hintPrefix != null) record.hint = hintPrefix;
                        MistakeStore.addMistake(host, record);
                    }
                    // 显示正确拼写
                    host.hintView.setText(host.currentWord.en);
                    host.hintView.setVisibility(View.VISIBLE);
                    // 在格子中填入正确字母并标绿
                    if (host.slotViews != null) {
                        int wIdx = 0;
                        // i walks the cleaned word and wIdx the recorded letter cells in step, so
                        // the n-th cleaned letter goes into the n-th letter cell; letters beyond
                        // the recorded cells are skipped.
                        for (int i = 0; i < cleanEn.length(); i++, wIdx++) {
                            if (wIdx < host.slotLetterIndexes.size()) {
                                int slotPos = host.slotLetterIndexes.get(wIdx);
                                TextView slotView = host.slotViews[slotPos];
                                if (slotView != null) {
                                    slotView.setText(String.valueOf(cleanEn.charAt(i)));
                                    slotView.setBackgroundResource(R.drawable.bg_spell_slot_filled);
                                    slotView.setTextColor(ContextCompat.getColor(host, R.color.ds_label_green));
                                }
                            }
                        }
                    }
                    // 结束后进入下一题
                    ToastHelper.showForActivity(host, cleanEn, new SpellingGameRunnable(host, 5));
                }
                break;
            }
            case 1: {
                // 退格按钮
                SpellingGameActivity host = activity;
                if (host.wrongAnswer) return;
                if (host.typedLetters.isEmpty()) return;
                // Removes from the end, so letters are deleted in the reverse of typing order.
                host.typedLetters.remove(host.typedLetters.size() - 1);
                host.refreshSlots();
                host.refreshKeyboard();
                break;
            }
            default: {
                // 提示按钮
                activity.hintView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
}
