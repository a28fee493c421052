/*
 * Click listener for the favorite icon on a textbook word card. It toggles the card's entry in the
 * YUWEN favorites and then re-tints the icon it holds.
 */
package app.callback;

import android.view.View;
import android.widget.ImageView;

import com.melvovex.studybox.activity.yuwen.TextbookTableActivity;

import app.stats.StudyUtils;

public final class TextbookWordCardClickListener implements View.OnClickListener {
    /**
     * Only the adapter's activity is used, as the context for both favorite calls.
     */
    public final TextbookTableActivity.TableAdapter row;
    public final String word;
    public final String meaning;
    public final String note;
    public final String category;
    public final ImageView image;

    /**
     * The tint status is looked up by meaning, not by word. It runs after toggleFavorite so the icon
     * reflects the updated record.
     */
    @Override
    public final void onClick(View view) {
        TextbookTableActivity.TableAdapter ad = row;
        // Unlike the table row listener, this passes the card's own note and category through to
        // the favorite record.
        StudyUtils.toggleFavorite(ad.activity, "YUWEN", word, meaning, note, category, null);
        StudyUtils.tintFavorite(image, ad.activity, "YUWEN", meaning);
    }

    /**
     * All values are taken when the card is bound, so a click acts on the data the card showed at
     * that moment.
     */
    public TextbookWordCardClickListener(TextbookTableActivity.TableAdapter row, String word, String meaning, String note, String category, ImageView image) {
        this.row = row;
        this.word = word;
        this.meaning = meaning;
        this.note = note;
        this.category = category;
        this.image = image;
    }
}
