/*
 * Runs one of five posted actions chosen by an action code, on a target object whose type depends
 * on that code and an int value whose meaning changes with it. The target is cast without a check,
 * so a caller must pair each code with its type or get a ClassCastException:
 * FruitActivity.FruitGameHolder for 0, MemoryBoardView for 1, MemoryGameActivity for 2,
 * DictationGameActivity for 3, and SentenceLearningActivity.PagePresenter otherwise.
 */
package app.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.melvovex.studybox.activity.game.FruitActivity;
import com.melvovex.studybox.activity.game.MemoryGameActivity;
import com.melvovex.studybox.activity.yuwen.DictationGameActivity;
import com.melvovex.studybox.activity.yuwen.SentenceLearningActivity;
import com.melvovex.studybox.view.MemoryBoardView;

import app.callback.DictationGameRunnable;
import app.quiz2.StarStore;

public final class GameActionRunnable implements Runnable {
    public GameActionRunnable(Object target, int value, int action) {
        this.action = action;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int action = this.action;
        Object target = this.target;
        int value = this.value;
        switch (action) {
            case 0:
                FruitActivity.FruitGameHolder holder = (FruitActivity.FruitGameHolder) target;
                // Here value is the number of stars shown as earned.
                Toast.makeText(holder.fruitActivity, "太棒了！获得 " + value + " 颗星！", Toast.LENGTH_LONG).show();
                return;
            case 1:
                MemoryBoardView gridView = (MemoryBoardView) target;
                // Lights tile value for 520 ms, while action 2 lights tiles on the solo board for
                // 700 ms.
                gridView.lightTile(value, 520L);
                return;
            case 2:
                MemoryGameActivity activity = (MemoryGameActivity) target;
                activity.soloBoard.lightTile(value, 700L);
                return;
            case 3:
                DictationGameActivity activity2 = (DictationGameActivity) target;
                boolean success = false;
                // Here value is a star cost, and stars are spent only when the count from
                // StarStore covers it. For example, 5 stars and a cost of 3 writes 2 back to
                // star_count in the game_stats preferences.
                int currentStars = StarStore.getStarCount(activity2);
                if (currentStars >= value) {
                    SharedPreferences prefs = activity2.getSharedPreferences("game_stats", Context.MODE_PRIVATE);
                    prefs.edit().putInt("star_count", currentStars - value).apply();
                    success = true;
                }

                // On success the star display is refreshed, the current character is set on
                // templateView, and a DictationGameRunnable with code 5 runs after 3000 ms. With
                // too few stars nothing is deducted and only a toast appears.
                if (success) {
                    activity2.updateStars();
                    activity2.templateView.setHanzi(activity2.currentChar.text);
                    new Handler().postDelayed(new DictationGameRunnable(activity2, 5), 3000);
                } else {
                    Toast.makeText(activity2, "星星不够啦！", Toast.LENGTH_SHORT).show();
                }
                return;
            // Any other code treats value as a list position and scrolls the presenter's recycler
            // to it.
            default:
                ((SentenceLearningActivity.PagePresenter) target).recycler.scrollToPosition(value);
        }
    }

    public final int action;
    public final int value;
    public final Object target;
}
