/*
 * Holds what a phrase card's click handler needs: the callback to report to, the shared mode
 * array, and the dialog to dismiss.
 */
package app.ui;

public final class PhraseModeState {
    public final PhraseSelectDialog.PhraseCallback callback;
    public final int[] selectedMode;
    public final androidx.appcompat.app.AlertDialog dialog;

    public PhraseModeState(PhraseSelectDialog.PhraseCallback callback, int[] selectedMode, androidx.appcompat.app.AlertDialog dialog) {
        this.callback = callback;
        this.selectedMode = selectedMode;
        this.dialog = dialog;
    }
}
