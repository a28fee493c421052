/*
 * Receives the result of a textbook picker or a group-content picker and writes it back into an
 * EnglishMenuActivity. The index fixed at construction picks the target. onBookSelected ignores
 * the index and always sets the word book. onPhraseSelected uses 1 for dialogue, 2 for grammar and
 * any other value for phrases. Each phrase-type branch sets the mode and key, persists them, then
 * redraws the matching label.
 */
package menu;

import app.ui.DialogUtils;
import app.ui.PhraseSelectDialog;

import com.melvovex.studybox.repository.EnglishDialogueQuizRepository;
import com.melvovex.studybox.repository.EnglishGrammarRepository;
import com.melvovex.studybox.repository.EnglishPhraseQuizRepository;
import com.melvovex.studybox.repository.GroupCard;

/**
 * 选择回调，同时实现 {@link DialogUtils.OnBookSelectedListener} 和 {@link PhraseSelectDialog.PhraseCallback}。
 * <p>
 * 选中后记录所选序号为当前课本，并刷新课本标签。
 */
public final class BookSelectCallback implements DialogUtils.OnBookSelectedListener, PhraseSelectDialog.PhraseCallback {

    public final EnglishMenuActivity menuActivity;
    /**
     * Set per picker by EnglishMenuClickListener: 0 for the book picker and 1, 2 or 3 for the
     * dialogue, grammar or phrase picker. Only onPhraseSelected reads it.
     */
    public final int index;

    public BookSelectCallback(EnglishMenuActivity activity, int index) {
        this.menuActivity = activity;
        this.index = index;
    }

    @Override
    public final void onBookSelected(int vol) {
        menuActivity.bookType = vol;
        // bookType is used as an index into WordRepository.unitNames by updateBookLabel, so vol
        // must be a valid position in that array.
        menuActivity.updateBookLabel();
    }

    /**
     * The phrase/dialogue/grammar pickers hand over only the card, so the group mode is the one
     * the card's key belongs to (grammar: mode 0 is the grade keys).
     */
    @Override
    public final void onPhraseSelected(GroupCard card) {
        switch (index) {
            case 1:
                // The mode is assigned before saveGroupSelection because that call reads this
                // field back. A scene key stores mode 1 and any other key stores mode 0.
                menuActivity.dialogueGroupMode = EnglishDialogueQuizRepository.cardProvider.isSceneKey(card.key) ? 1 : 0;
                menuActivity.dialogueGroupKey = card.key;
                menuActivity.saveGroupSelection(menuActivity.dialogueGroupMode, "english_dialogue_prefs", card.key);
                menuActivity.updateDialogueLabel();
                break;
            case 2:
                // The rule is inverted compared with the other branches: a grade key means mode 0
                // and any other key means mode 1.
                menuActivity.grammarGroupMode = EnglishGrammarRepository.isGradeKey(card.key) ? 0 : 1;
                menuActivity.grammarGroupKey = card.key;
                menuActivity.saveGroupSelection(menuActivity.grammarGroupMode, "english_grammar_prefs", card.key);
                menuActivity.updateGrammarLabel();
                break;
            default:
                // Reached by index 3 and by any index other than 1 or 2.
                menuActivity.phraseGroupMode = EnglishPhraseQuizRepository.provider.isSceneKey(card.key) ? 1 : 0;
                menuActivity.phraseGroupKey = card.key;
                menuActivity.saveGroupSelection(menuActivity.phraseGroupMode, "english_phrase_prefs", card.key);
                menuActivity.updatePhraseLabel();
                break;
        }
    }
}
