/*
 * Opens the fruit game modes from FruitMenuActivity, one listener per button with a fixed action
 * code. Code 0 opens LevelSelectActivity with IS_FREE_MODE set to false. Codes 1 and 2 open
 * FruitActivity with a MODE extra of 2 and 3. Code 3 only shows a short toast, and any other code
 * opens FruitBaseActivity.
 */
package app.game;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.activity.game.FruitActivity;
import com.melvovex.studybox.activity.game.FruitBaseActivity;
import com.melvovex.studybox.activity.game.FruitMenuActivity;
import com.melvovex.studybox.activity.game.LevelSelectActivity;

public final class FruitMenuClickListener implements View.OnClickListener {
    public FruitMenuClickListener(FruitMenuActivity fruitMenuActivity, int i) {
        this.activity = fruitMenuActivity;
        this.action = i;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                Intent intent = new Intent(activity, LevelSelectActivity.class);
                intent.putExtra("IS_FREE_MODE", false);
                activity.startActivity(intent);
                return;
            case 1:
                // The MODE extra is the only thing that tells these two launches of FruitActivity
                // apart.
                Intent intentSurvival = new Intent(activity, FruitActivity.class);
                intentSurvival.putExtra("MODE", 2);
                activity.startActivity(intentSurvival);
                return;
            case 2:
                Intent intentTimeChallenge = new Intent(activity, FruitActivity.class);
                intentTimeChallenge.putExtra("MODE", 3);
                activity.startActivity(intentTimeChallenge);
                return;
            case 3:
                // Code 3 starts no activity; the toast is its only effect.
                Toast.makeText(activity, "敬请期待：脑力挑战模式开发中！", Toast.LENGTH_SHORT).show();
                return;
            default:
                activity.startActivity(new Intent(activity, FruitBaseActivity.class));
        }
    }

    public final int action;
    public final FruitMenuActivity activity;
}
