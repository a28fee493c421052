/*
 * Handles clicks on one flashcard page of WordFlashcardActivity, bound to an adapter, a position
 * and that page's view holder. Mode 0 toggles the card's flipped state in the activity's
 * per-position map and animates the front and back layouts. Modes 1 and up pass a rating to
 * WordFlashcardActivity.applyRating.
 */
package app.callback;

import android.view.View;

import com.melvovex.studybox.activity.yuwen.WordFlashcardActivity;
import app.util.CardFlipAnimator;

/** WordFlashcardActivity 卡片点击监听器 */
public final class WordFlashcardItemClickListener implements View.OnClickListener {
    /** 0 = 翻转卡片, 1~3 = 以评分 0~2 调用 rateCard */
    private final int mode;
    private final WordFlashcardActivity.FlashcardAdapter holder;
    private final int position;
    private final WordFlashcardActivity.FlashcardAdapter.CardViewHolder item;

    public WordFlashcardItemClickListener(WordFlashcardActivity.FlashcardAdapter holder, int position, WordFlashcardActivity.FlashcardAdapter.CardViewHolder item, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                // A position with no stored state counts as not flipped, so the first tap flips it
                // to the back.
                boolean flipped = !holder.activity.flipped.get(position, false);
                // The new state is saved before the animation runs, keyed by position, so the map
                // and the shown side agree.
                holder.activity.flipped.put(position, flipped);
                CardFlipAnimator.flipCards(item.frontLayout, item.backLayout, flipped);
                return;
            }
            case 1: {
                // Modes 1, 2 and 3 send ratings 0, 1 and 2, and any other mode, negatives
                // included, also sends 2.
                WordFlashcardActivity.applyRating(holder.activity, position, 0, item);
                return;
            }
            case 2: {
                WordFlashcardActivity.applyRating(holder.activity, position, 1, item);
                return;
            }
            default: {
                WordFlashcardActivity.applyRating(holder.activity, position, 2, item);
                return;
            }
        }
    }
}
