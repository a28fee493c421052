/*
 * One listener per unit row on the word/idiom quiz group screen, holding the row's index and an
 * action code. Code 0 opens the quiz directly with the activity's mode and the index as pair
 * level. Code 1 hands the index to launchQuiz as its first argument with -1 as the second, and any
 * other code swaps those two positions.
 */
package app.callback;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.yuwen.WordIdiomQuizActivity;
import com.melvovex.studybox.activity.yuwen.WordIdiomQuizGroupActivity;

public final class WordIdiomQuizGroupClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Value given by whoever builds the listener; it is sent on as the pair level or as one of
     * launchQuiz's two arguments.
     */
    public final int index;
    public final WordIdiomQuizGroupActivity.UnitAdapter holder;

    public WordIdiomQuizGroupClickListener(WordIdiomQuizGroupActivity.UnitAdapter holder, int index, int action) {
        this.action = action;
        this.holder = holder;
        this.index = index;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                WordIdiomQuizGroupClickListener.openPairLevel(this.holder, this.index);
                return;
            case 1:
                WordIdiomQuizGroupClickListener.launchAsFirstIndex(this.holder, this.index);
                return;
            default:
                WordIdiomQuizGroupClickListener.launchAsSecondIndex(this.holder, this.index);
                return;
        }
    }

    public static void openPairLevel(WordIdiomQuizGroupActivity.UnitAdapter unitAdapter, int i) {
        WordIdiomQuizGroupActivity wordIdiomQuizGroupActivity = unitAdapter.owner;
        Intent intent = new Intent(wordIdiomQuizGroupActivity, WordIdiomQuizActivity.class);
        // Mode is read from the owning activity when clicked, so a mode change on the group screen
        // applies to later taps.
        intent.putExtra("extra_mode", wordIdiomQuizGroupActivity.mode);
        intent.putExtra("extra_pair_level", i);
        wordIdiomQuizGroupActivity.startActivity(intent);
    }

    public static void launchAsFirstIndex(WordIdiomQuizGroupActivity.UnitAdapter unitAdapter, int i) {
        WordIdiomQuizGroupActivity.launchQuiz(unitAdapter.owner, i, -1);
    }

    /**
     * Same call as launchAsFirstIndex with the index and the -1 in swapped positions.
     */
    public static void launchAsSecondIndex(WordIdiomQuizGroupActivity.UnitAdapter unitAdapter, int i) {
        WordIdiomQuizGroupActivity.launchQuiz(unitAdapter.owner, -1, i);
    }
}
