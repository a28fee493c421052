/*
 * Routes the word practice screen's buttons by action. Actions 0 to 3 open quiz units, passing the
 * same number. Actions 4 to 6 open the spelling menu with 1 to 3. Action 7 starts the word game,
 * and any other value opens the slasher menu; these last two both pass the activity's bookType.
 */
package app.click;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.English.EnglishWordPracticeActivity;
import com.melvovex.studybox.activity.English.SlasherMenuActivity;
import com.melvovex.studybox.activity.English.WordGameActivity;

/**
 * {@code EnglishWordPracticeActivity} 内部 OnClickListener 的合并体。
 */
public final class WordPracticeClickListener implements View.OnClickListener {

    public final int action;
    public final EnglishWordPracticeActivity activity;

    public WordPracticeClickListener(EnglishWordPracticeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                activity.openQuizUnits(0);
                return;
            case 1:
                activity.openQuizUnits(1);
                return;
            case 2:
                activity.openQuizUnits(2);
                return;
            case 3:
                activity.openQuizUnits(3);
                return;
            case 4:
                // Spelling menu values start at 1, so action 4 maps to 1, 5 to 2 and 6 to 3.
                activity.openSpellingMenu(1);
                return;
            case 5:
                activity.openSpellingMenu(2);
                return;
            case 6:
                activity.openSpellingMenu(3);
                return;
            case 7: {
                Intent intent = new Intent(activity, WordGameActivity.class);
                intent.putExtra("book_type", activity.bookType);
                activity.startActivity(intent);
                return;
            }
            // Every action above 7, and any negative one, ends here.
            default: {
                Intent intent = new Intent(activity, SlasherMenuActivity.class);
                intent.putExtra("book_type", activity.bookType);
                activity.startActivity(intent);
                return;
            }
        }
    }
}
