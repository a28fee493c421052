/*
 * Click listener that toggles a textbook table entry in the YUWEN favorites and then re-tints its
 * icon. The detail string is both stored with the entry and used as the key for looking up the
 * tint.
 */
package app.callback;

import android.view.View;
import android.widget.ImageView;

import com.melvovex.studybox.activity.yuwen.TextbookTableActivity;

import app.stats.StudyUtils;

public final class TextbookWordClickListener implements View.OnClickListener {
    public final int kind;
    public final TextbookTableActivity.TableAdapter row;
    public final String word;
    public final String detail;
    public final ImageView image;

    public TextbookWordClickListener(TextbookTableActivity.TableAdapter row, String word, String detail, ImageView image, int kind) {
        this.kind = kind;
        this.row = row;
        this.word = word;
        this.detail = detail;
        this.image = image;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                // Kind 0 takes the category from the adapter's mode at click time: mode 2 files
                // the entry as "word", and any other mode files it as "hanzi". For example, a
                // click made in mode 0 stores "hanzi".
                StudyUtils.toggleFavorite(row.activity, "YUWEN", word, detail, null, (row.mode == 2 ? "word" : "hanzi"), null);
                // The tint is looked up with the same detail value that was just toggled, so the
                // icon shows the new state.
                StudyUtils.tintFavorite(image, row.activity, "YUWEN", detail);
                break;
            }
            default:
                {
                // Other kinds always store "word", whatever the current mode is.
                StudyUtils.toggleFavorite(row.activity, "YUWEN", word, detail, null, "word", null);
                StudyUtils.tintFavorite(image, row.activity, "YUWEN", detail);
                break;
            }
        }
    }
}
