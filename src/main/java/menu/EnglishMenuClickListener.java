/*
 * Click handler for every button of EnglishMenuActivity, selected by the index fixed at
 * construction. Plain entries open a page through openActivity. The word, phrase, dialogue and
 * grammar entries that launch practice or learning build their own Intent carrying bookType or the
 * group key, plus the mode where it is used. Group entries first re-run the matching refresh so
 * the key agrees with the mode. The four selector entries open a picker dialog and hand it a
 * BookSelectCallback whose own index routes the answer back to the right section of the menu.
 */
package menu;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.DictionaryActivity;
import com.melvovex.studybox.activity.English.DialogueListActivity;
import com.melvovex.studybox.activity.English.EnglishDialoguePracticeActivity;
import com.melvovex.studybox.activity.English.EnglishGrammarLearnActivity;
import com.melvovex.studybox.activity.English.EnglishGrammarPracticeActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseActivity;
import com.melvovex.studybox.activity.English.EnglishPhrasePracticeActivity;
import com.melvovex.studybox.activity.English.EnglishWordPracticeActivity;
import com.melvovex.studybox.activity.English.LetterLearnActivity;
import com.melvovex.studybox.activity.English.LetterQuizModeActivity;
import com.melvovex.studybox.activity.English.PhonicsHomeActivity;
import com.melvovex.studybox.activity.English.WordLearnActivity;
import com.melvovex.studybox.repository.EnglishDialogueQuizRepository;
import com.melvovex.studybox.repository.EnglishGrammarRepository;
import com.melvovex.studybox.repository.EnglishPhraseQuizRepository;
import com.melvovex.studybox.repository.WordRepository;
import app.ui.DialogUtils;
import app.ui.PhraseSelectDialog;

public final class EnglishMenuClickListener implements View.OnClickListener {

    public final EnglishMenuActivity menuActivity;
    /**
     * Fixed per button; the values match those passed in EnglishMenuActivity.setupViews.
     */
    public final int index;

    public EnglishMenuClickListener(EnglishMenuActivity activity, int index) {
        this.menuActivity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0: // 字母学习
                menuActivity.openActivity(LetterLearnActivity.class);
                break;
            case 7: // 字母练习
                menuActivity.openActivity(LetterQuizModeActivity.class);
                break;
            case 6: // 英文词典
                menuActivity.openActivity(DictionaryActivity.class);
                break;
            case 8: // 自然拼读
                menuActivity.openActivity(PhonicsHomeActivity.class);
                break;
            case 12: // 句型内容选择
                // The dialog opens on the current phrase mode. Callback index 3 lands in the
                // callback's default branch, which handles phrases.
                PhraseSelectDialog.showPhraseSelectDialog(
                        menuActivity.activity,
                        EnglishPhraseQuizRepository.provider,
                        "选择句型内容",
                        EnglishPhraseQuizRepository.modeNames,
                        menuActivity.phraseGroupMode,
                        new BookSelectCallback(menuActivity, 3));
                break;
            case 13: // 句型总练习
                menuActivity.openActivity(EnglishPhraseActivity.class);
                break;
            case 14: // 句型练习
                // Refreshing first replaces a key that no longer matches the mode before it is
                // sent.
                menuActivity.refreshPhraseGroup();
                Intent phraseIntent = new Intent(menuActivity.activity, EnglishPhrasePracticeActivity.class);
                phraseIntent.putExtra("extra_group_mode", menuActivity.phraseGroupMode);
                phraseIntent.putExtra("extra_group_key", menuActivity.phraseGroupKey);
                menuActivity.activity.startActivity(phraseIntent);
                break;
            case 1: // 对话课本
                menuActivity.openActivity(DialogueListActivity.class);
                break;
            case 2: // 对话练习
                menuActivity.refreshDialogueGroup();
                Intent dialogueIntent = new Intent(menuActivity.activity, EnglishDialoguePracticeActivity.class);
                dialogueIntent.putExtra("extra_group_mode", menuActivity.dialogueGroupMode);
                dialogueIntent.putExtra("extra_group_key", menuActivity.dialogueGroupKey);
                menuActivity.activity.startActivity(dialogueIntent);
                break;
            // The default branch handles index 15 (the dialogue group label) and any index without
            // a case; Java picks it only when no case matches, whatever its position.
            default: // 对话内容切换
                // Callback index 1 routes the choice to the dialogue fields; the dialog starts on
                // the current dialogue mode.
                PhraseSelectDialog.showPhraseSelectDialog(
                        menuActivity.activity,
                        EnglishDialogueQuizRepository.cardProvider,
                        "选择对话内容",
                        EnglishDialogueQuizRepository.modeLabels,
                        menuActivity.dialogueGroupMode,
                        new BookSelectCallback(menuActivity, 1));
                break;
            case 3: // 语法选择
                // Callback index 2 routes the choice to the grammar fields; the dialog starts on
                // the current grammar mode.
                PhraseSelectDialog.showPhraseSelectDialog(
                        menuActivity.activity,
                        EnglishGrammarRepository.cardProvider,
                        "选择语法内容",
                        EnglishGrammarRepository.modeLabels,
                        menuActivity.grammarGroupMode,
                        new BookSelectCallback(menuActivity, 2));
                break;
            case 4: // 语法课本
                menuActivity.refreshGrammarGroup();
                Intent learnIntent = new Intent(menuActivity.activity, EnglishGrammarLearnActivity.class);
                // Only the key and its title are sent, not the mode. The title comes from the same
                // cardTitle lookup used for the menu label.
                learnIntent.putExtra("extra_group_key", menuActivity.grammarGroupKey);
                learnIntent.putExtra("extra_group_title",
                        EnglishGrammarRepository.cardTitle(menuActivity.activity, menuActivity.grammarGroupKey));
                menuActivity.activity.startActivity(learnIntent);
                break;
            case 5: // 语法练习
                // Uses the same refresh-then-send order as the grammar learn entry, but puts only
                // the key in the extras.
                menuActivity.refreshGrammarGroup();
                Intent grammarPracticeIntent = new Intent(menuActivity.activity, EnglishGrammarPracticeActivity.class);
                grammarPracticeIntent.putExtra("extra_group_key", menuActivity.grammarGroupKey);
                menuActivity.activity.startActivity(grammarPracticeIntent);
                break;
            case 9: // 切换课本
                // With index 0 the relevant callback method is onBookSelected, which stores the
                // chosen position into bookType.
                DialogUtils.showBookSelectDialog(
                        menuActivity.activity, "选择课本",
                        WordRepository.unitNames,
                        new BookSelectCallback(menuActivity, 0));
                break;
            case 10: // 单词课本
                Intent wordIntent = new Intent(menuActivity.activity, WordLearnActivity.class);
                // bookType is read at click time, so a book switched through index 9 applies at
                // once.
                wordIntent.putExtra("book_type", menuActivity.bookType);
                menuActivity.activity.startActivity(wordIntent);
                break;
            case 11: // 单词练习
                Intent wordPracticeIntent = new Intent(menuActivity.activity, EnglishWordPracticeActivity.class);
                wordPracticeIntent.putExtra("book_type", menuActivity.bookType);
                menuActivity.activity.startActivity(wordPracticeIntent);
                break;
        }
    }
}
