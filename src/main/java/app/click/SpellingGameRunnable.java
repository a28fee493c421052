/*
 * Actions posted for the spelling screen, selected by mode: reopening the screen for the next
 * unit, closing it, replaying the current unit, or stepping to the next question. Modes 1 and 2
 * both only finish the activity, and modes 4 and 5 both increment currentIndex and call
 * showQuestion.
 */
package app.click;

import android.content.Intent;

import com.melvovex.studybox.activity.English.SpellingGameActivity;

import app.util.ToastHelper;

/**
 * SpellingGameActivity 的各个 Runnable，按 {@code mode} 区分：
 * <ul>
 *   <li>{@code mode 0} —— 以相同参数重新打开本页面并进入下一单元</li>
 *   <li>{@code mode 1} / {@code mode 2} —— 关闭页面</li>
 *   <li>{@code mode 3} —— 重新载入当前单元并从第一题开始</li>
 *   <li>其他 —— 进入下一题</li>
 * </ul>
 */
public final class SpellingGameRunnable implements Runnable {

    public final int mode;

    public final SpellingGameActivity activity;

    public SpellingGameRunnable(SpellingGameActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // 下一单元
                SpellingGameActivity host = activity;
                Intent intent = new Intent(host, host.getClass());
                // Copies all current extras, then overwrites unit_index with the next unit, so the
                // other settings carry over.
                intent.putExtras(host.getIntent());
                intent.putExtra("unit_index", host.unitIndex + 1);
                host.startActivity(intent);
                // Finishing after starting the new instance drops the old one from the back stack.
                host.finish();
                break;
            }
            case 1: {
                // 返回
                activity.finish();
                break;
            }
            case 2: {
                // 返回
                activity.finish();
                break;
            }
            case 3: {
                // 重玩本单元：载入成功后清零进度与得分
                SpellingGameActivity host = activity;
                // Any toast still shown through ToastHelper is dismissed first.
                ToastHelper.dismissForActivity(host);
                // Progress and score are reset only when loadWords succeeds; on failure the
                // current state stays as it was.
                if (host.loadWords(host.unitIndex)) {
                    host.currentIndex = 0;
                    host.score = 0;
                    host.showQuestion();
                }
                break;
            }
            case 4: {
                // 答对后进入下一题
                activity.currentIndex++;
                activity.showQuestion();
                break;
            }
            default: {
                // 答错反馈结束后进入下一题
                activity.currentIndex++;
                activity.showQuestion();
                break;
            }
        }
    }
}
