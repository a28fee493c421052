/*
 * English subject menu page that also holds the selection state of its sections: the word book
 * index plus a mode and key for each of the phrase, dialogue and grammar groups. setupViews
 * restores each group's mode and key from its own SharedPreferences file and normalizes the pair
 * with the matching refresh method. It then wires the buttons to EnglishMenuClickListener indices
 * and draws all four labels. Pickers write new choices back through BookSelectCallback, which
 * calls saveGroupSelection and the update methods here. Practice launches call the refresh methods
 * again before reading a key.
 */
package menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.TextView;

import app.belvitor.CollectionListActivity;
import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.EnglishDialogueQuizRepository;
import com.melvovex.studybox.repository.EnglishGrammarRepository;
import com.melvovex.studybox.repository.EnglishPhraseQuizRepository;
import com.melvovex.studybox.repository.GroupCard;
import com.melvovex.studybox.repository.WordRepository;

import java.util.ArrayList;

/**
 * 英语入口页面，展示字母/单词/自然拼读/对话/语法/句型六个模块的学习与练习按钮。
 */
public final class EnglishMenuActivity extends MenuViewBase {

    /**
     * Index into WordRepository.unitNames. It starts at 1 for each new page object because it is
     * not restored from preferences.
     */
    public int bookType = 1;
    public TextView bookLabel;
    public TextView phraseGroupLabel;
    /**
     * For phrases and dialogues, mode 1 means scene grouping; for grammar, mode 0 means grade
     * grouping.
     */
    public int phraseGroupMode = 0;
    /**
     * An empty string means no group is chosen; the refresh methods replace it with the first card
     * of the current mode.
     */
    public String phraseGroupKey = "";
    public TextView dialogueGroupLabel;
    public int dialogueGroupMode = 0;
    public String dialogueGroupKey = "";
    public TextView grammarGroupLabel;
    public int grammarGroupMode = 0;
    public String grammarGroupKey = "";

    @Override
    public final int getLayoutId() { return R.layout.activity_english_menu; }

    @Override
    public final String getTitle() { return "英语乐园"; }

    @Override
    public final void setupViews() {
        bookLabel = (TextView) findView(R.id.btn_switch_book);
        phraseGroupLabel = (TextView) findView(R.id.btn_phrase_group);
        dialogueGroupLabel = (TextView) findView(R.id.btn_dialogue_group);
        grammarGroupLabel = (TextView) findView(R.id.btn_grammar_group);

        // --- 字母区 ---
        findView(R.id.btn_letter_learn).setOnClickListener(new EnglishMenuClickListener(this, 0));
        findView(R.id.btn_letter_practice).setOnClickListener(new EnglishMenuClickListener(this, 7));
        findView(R.id.btn_phonics).setOnClickListener(new EnglishMenuClickListener(this, 8));

        // --- 单词区 ---
        bookLabel.setOnClickListener(new EnglishMenuClickListener(this, 9));
        findView(R.id.btn_word_learn).setOnClickListener(new EnglishMenuClickListener(this, 10));
        findView(R.id.btn_word_practice).setOnClickListener(new EnglishMenuClickListener(this, 11));

        // --- 句型区 ---
        SharedPreferences phrasePrefs = activity.getSharedPreferences(
                "english_phrase_prefs", Context.MODE_PRIVATE);
        // The keys "group_mode" and "group_key" are shared by all three preference files and match
        // the keys written by saveGroupSelection.
        phraseGroupMode = phrasePrefs.getInt("group_mode", 0);
        phraseGroupKey = phrasePrefs.getString("group_key", "");
        // The refresh must run after both the mode and the key are restored, because validity is
        // judged on the pair.
        refreshPhraseGroup();
        phraseGroupLabel.setOnClickListener(new EnglishMenuClickListener(this, 12));
        findView(R.id.btn_phrase).setOnClickListener(new EnglishMenuClickListener(this, 13));
        findView(R.id.btn_phrase_practice).setOnClickListener(new EnglishMenuClickListener(this, 14));

        // --- 对话区 ---
        SharedPreferences dialoguePrefs = activity.getSharedPreferences(
                "english_dialogue_prefs", Context.MODE_PRIVATE);
        dialogueGroupMode = dialoguePrefs.getInt("group_mode", 0);
        dialogueGroupKey = dialoguePrefs.getString("group_key", "");
        refreshDialogueGroup();
        dialogueGroupLabel.setOnClickListener(new EnglishMenuClickListener(this, 15));
        findView(R.id.btn_dialogue).setOnClickListener(new EnglishMenuClickListener(this, 1));
        findView(R.id.btn_dialogue_practice).setOnClickListener(new EnglishMenuClickListener(this, 2));

        // --- 语法区 ---
        SharedPreferences grammarPrefs = activity.getSharedPreferences(
                "english_grammar_prefs", Context.MODE_PRIVATE);
        grammarGroupMode = grammarPrefs.getInt("group_mode", 0);
        grammarGroupKey = grammarPrefs.getString("group_key", "");
        refreshGrammarGroup();
        grammarGroupLabel.setOnClickListener(new EnglishMenuClickListener(this, 3));
        findView(R.id.btn_grammar_learn).setOnClickListener(new EnglishMenuClickListener(this, 4));
        findView(R.id.btn_grammar_practice).setOnClickListener(new EnglishMenuClickListener(this, 5));

        // --- 其他 ---
        findView(R.id.btn_dictionary).setOnClickListener(new EnglishMenuClickListener(this, 6));

        // Labels are drawn only after every group key has been refreshed, so they show the
        // normalized keys rather than the raw stored ones.
        updateBookLabel();
        updatePhraseLabel();
        updateDialogueLabel();
        updateGrammarLabel();
    }

    @Override
    public final void trackPage() {
        // Unlike the Chinese menu, this does not redraw the labels; they change only through
        // setupViews and the picker callbacks.
        CollectionListActivity.bindSubjectRow(activity, rootView, "ENGLISH");
        CollectionListActivity.bindBadgeButtons(rootView, activity, "ENGLISH");
    }

    public final void openActivity(Class<?> clazz) {
        activity.startActivity(new Intent(activity, clazz));
    }

    public final void refreshDialogueGroup() {
        // A key counts as a scene key when the repository can strip a scene prefix from it,
        // meaning the strip call returns non-null.
        boolean isScene = EnglishDialogueQuizRepository.stripSceneKeyPrefix(dialogueGroupKey) != null;
        boolean valid = !TextUtils.isEmpty(dialogueGroupKey)
                && ((dialogueGroupMode == 1) == isScene);
        if (!valid) {
            ArrayList<GroupCard> cards = EnglishDialogueQuizRepository
                    .buildGroupCards(activity, dialogueGroupMode);
            // When the mode has no cards, the key becomes empty rather than keeping a mismatched
            // value.
            dialogueGroupKey = cards.isEmpty() ? "" : cards.get(0).key;
        }
    }

    public final void refreshGrammarGroup() {
        // For grammar the test is inverted: mode 0 requires a grade key and any other mode
        // requires a non-grade key.
        boolean isGrade = EnglishGrammarRepository.isGradeKey(grammarGroupKey);
        boolean valid = !TextUtils.isEmpty(grammarGroupKey)
                && ((grammarGroupMode == 0) == isGrade);
        if (!valid) {
            ArrayList<GroupCard> cards = EnglishGrammarRepository
                    .buildCards(activity, grammarGroupMode);
            grammarGroupKey = cards.isEmpty() ? "" : cards.get(0).key;
        }
    }

    public final void refreshPhraseGroup() {
        // 场景分组的 key 以 "s|" 开头
        boolean isScene = phraseGroupKey != null && phraseGroupKey.startsWith("s|");
        boolean valid = !TextUtils.isEmpty(phraseGroupKey)
                && ((phraseGroupMode == 1) == isScene);
        // An empty or mismatched key is replaced by the first card of the current phrase mode, or
        // by "" when that mode has none.
        if (!valid) {
            ArrayList<GroupCard> cards = EnglishPhraseQuizRepository
                    .cards(activity, phraseGroupMode);
            phraseGroupKey = cards.isEmpty() ? "" : cards.get(0).key;
        }
    }

    /**
     * Persists one group's mode and key into the named file. apply() updates the in-memory
     * preferences at once and writes to disk in the background, so a later setupViews reads the
     * new values.
     */
    public final void saveGroupSelection(int mode, String prefsName, String groupKey) {
        activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit()
                .putInt("group_mode", mode)
                .putString("group_key", groupKey)
                .apply();
    }

    public final void updateBookLabel() {
        // bookType must be a valid index of unitNames, or this lookup throws.
        bookLabel.setText("当前：" + WordRepository.unitNames[bookType]);
    }

    public final void updateDialogueLabel() {
        // Guards calls made before setupViews has found the label view.
        if (dialogueGroupLabel == null) return;
        // Any mode other than 1 maps to 0, which keeps the label index at 0 or 1.
        int modeIdx = dialogueGroupMode == 1 ? 1 : 0;
        String title = EnglishDialogueQuizRepository.describeKey(activity, dialogueGroupKey);
        String label = EnglishDialogueQuizRepository.modeLabels[modeIdx];
        // For example, mode 1 with a key described as "T" gives modeLabels[1] + " · T". An empty
        // description leaves only the mode label.
        if (!TextUtils.isEmpty(title)) label = label + " · " + title;
        dialogueGroupLabel.setText(label);
    }

    public final void updateGrammarLabel() {
        if (grammarGroupLabel == null) return;
        // Grammar maps the other way: mode 0 stays 0 and every other mode becomes 1.
        int modeIdx = grammarGroupMode == 0 ? 0 : 1;
        String title = EnglishGrammarRepository.cardTitle(activity, grammarGroupKey);
        String label = EnglishGrammarRepository.modeLabels[modeIdx];
        if (!TextUtils.isEmpty(title)) label = label + " · " + title;
        grammarGroupLabel.setText(label);
    }

    public final void updatePhraseLabel() {
        if (phraseGroupLabel == null) return;
        int modeIdx = phraseGroupMode == 1 ? 1 : 0;
        String title = EnglishPhraseQuizRepository.titleOf(activity, phraseGroupKey);
        String label = EnglishPhraseQuizRepository.modeNames[modeIdx];
        if (!TextUtils.isEmpty(title)) label = label + " · " + title;
        phraseGroupLabel.setText(label);
    }
}
