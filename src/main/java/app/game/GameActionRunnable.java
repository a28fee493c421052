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

/**
 * Posted action on an untyped target, so the target must be the type that the action casts to, or
 * a ClassCastException is thrown. value holds the stars, the tile index or the list position.
 */
public final class GameActionRunnable implements Runnable {
    public GameActionRunnable(Object obj, int i, int i2) {
        this.action = i2;
        this.target = obj;
        this.value = i;
    }

    @Override
    public final void run() {
        int i = this.action;
        Object obj = this.target;
        int i2 = this.value;
        switch (i) {
            case 0:
                FruitActivity.FruitGameHolder holder = (FruitActivity.FruitGameHolder) obj;
                Toast.makeText(holder.fruitActivity, "太棒了！获得 " + i2 + " 颗星！", Toast.LENGTH_LONG).show();
                return;
            case 1:
                MemoryBoardView gridView = (MemoryBoardView) obj;
                // Lights tile i2 for 520 ms, while action 2 lights tiles on the solo board for 700
                // ms.
                gridView.lightTile(i2, 520L);
                return;
            case 2:
                MemoryGameActivity activity = (MemoryGameActivity) obj;
                activity.soloBoard.lightTile(i2, 700L);
                return;
            case 3:
                DictationGameActivity activity2 = (DictationGameActivity) obj;
                boolean success = false;
                int currentStars = StarStore.getStarCount(activity2);
                // Stars are spent only when the balance covers the cost. For example, 5 stars at
                // cost 3 leaves 2; at cost 6, a toast is shown and nothing changes.
                if (currentStars >= i2) {
                    SharedPreferences prefs = activity2.getSharedPreferences("game_stats", Context.MODE_PRIVATE);
                    prefs.edit().putInt("star_count", currentStars - i2).apply();
                    success = true;
                }

                if (success) {
                    activity2.updateStars();
                    activity2.templateView.setHanzi(activity2.currentChar.text);
                    // The next dictation step is posted 3 seconds after the character is set on
                    // the template view.
                    new Handler().postDelayed(new DictationGameRunnable(activity2, 5), 3000);
                } else {
                    Toast.makeText(activity2, "星星不够啦！", Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                ((SentenceLearningActivity.PagePresenter) obj).recycler.scrollToPosition(i2);
        }
    }

    public final int action;
    public final int value;
    public final Object target;
}
