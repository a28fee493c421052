package menu;

import app.ui.DialogUtils;
import app.ui.PhraseSelectDialog;

/**
 * 选择回调，同时实现 {@link DialogUtils.OnBookSelectedListener} 和 {@link PhraseSelectDialog.PhraseCallback}。
 * <p>
 * 选中后记录所选序号为当前课本，并刷新课本标签。
 */
public final class BookSelectCallback implements DialogUtils.OnBookSelectedListener, PhraseSelectDialog.PhraseCallback {

    public final EnglishMenuActivity menuActivity;
    public final int index;

    public BookSelectCallback(EnglishMenuActivity activity, int index) {
        this.menuActivity = activity;
        this.index = index;
    }

    /**
     * Whatever index it was built with, the selected position becomes bookType and the book label
     * is redrawn.
     */
    @Override
    public final void onSelected(int vol) {
        // vol must be a valid position in WordRepository.unitNames, because updateBookLabel
        // indexes that array directly.
        menuActivity.bookType = vol;
        menuActivity.updateBookLabel();
    }
}
