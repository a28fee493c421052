/*
 * Chinese subject menu page. setupViews binds each button to a ChineseMenuClickListener carrying a
 * numeric index, and the listener's switch turns that index into a page to open. The textbook
 * button shows the current volume from HanziRepository and opens a selection dialog. trackPage
 * re-reads the volume so the label follows changes made elsewhere, then binds the subject row and
 * badge buttons under the "YUWEN" tag.
 */
package menu;

import android.content.Intent;
import android.widget.TextView;

import app.belvitor.CollectionListActivity;
import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;

/**
 * 语文入口页面，展示拼音/汉字/词语/句子/成语五个模块的学习与练习按钮。
 */
public final class ChineseMenuActivity extends MenuViewBase {

    /**
     * Null until setupViews runs, which is why trackPage checks it before refreshing.
     */
    public TextView bookLabel;

    @Override
    public final int getLayoutId() { return R.layout.activity_chinese_menu; }

    @Override
    public final String getTitle() { return "语文天地"; }

    @Override
    public final void setupViews() {
        bookLabel = (TextView) findView(R.id.btn_switch_book);
        updateBookLabel();
        // Index 0 opens the textbook selection dialog instead of a page.
        bookLabel.setOnClickListener(new ChineseMenuClickListener(this, 0));

        findView(R.id.btn_pinyin).setOnClickListener(new ChineseMenuClickListener(this, 8));
        findView(R.id.btn_pinyin_practice).setOnClickListener(new ChineseMenuClickListener(this, 9));

        findView(R.id.btn_textbook_table).setOnClickListener(new ChineseMenuClickListener(this, 10));
        findView(R.id.btn_hanzi_practice).setOnClickListener(new ChineseMenuClickListener(this, 11));
        findView(R.id.btn_char_learn).setOnClickListener(new ChineseMenuClickListener(this, 12));
        findView(R.id.btn_hanzi_extra).setOnClickListener(new ChineseMenuClickListener(this, 13));
        findView(R.id.btn_words_table).setOnClickListener(new ChineseMenuClickListener(this, 14));
        findView(R.id.btn_words_practice).setOnClickListener(new ChineseMenuClickListener(this, 15));
        // Index 16 has no case of its own in the listener and is served by its default branch.
        findView(R.id.btn_word_category).setOnClickListener(new ChineseMenuClickListener(this, 16));
        findView(R.id.btn_words_extra).setOnClickListener(new ChineseMenuClickListener(this, 1));
        findView(R.id.btn_idiom_all).setOnClickListener(new ChineseMenuClickListener(this, 2));
        findView(R.id.btn_idiom_practice).setOnClickListener(new ChineseMenuClickListener(this, 3));
        findView(R.id.btn_sentence_learn).setOnClickListener(new ChineseMenuClickListener(this, 4));
        findView(R.id.btn_sentence_practice).setOnClickListener(new ChineseMenuClickListener(this, 5));
        findView(R.id.btn_custom_dictation).setOnClickListener(new ChineseMenuClickListener(this, 6));
        findView(R.id.btn_dictation_reader).setOnClickListener(new ChineseMenuClickListener(this, 7));
    }

    @Override
    public final void trackPage() {
        // 刷新课本名称
        if (bookLabel != null) updateBookLabel();
        // The "YUWEN" tag selects this subject's collection row and badges; the English and math
        // menus pass their own tags.
        CollectionListActivity.bindSubjectRow(activity, rootView, "YUWEN");
        CollectionListActivity.bindBadgeButtons(rootView, activity, "YUWEN");
    }

    public final void openActivity(Class<?> clazz) {
        // Starts a page with a plain explicit intent and no extras. Pages that need a mode or a
        // grade are started directly in the listener instead.
        activity.startActivity(new Intent(activity, clazz));
    }


    public final void updateBookLabel() {
        // The volume is used directly as an array index, so it must lie within gradeNames; the
        // label is "当前：" followed by that name.
        int vol = HanziRepository.getCurrentVolume();
        bookLabel.setText("当前：" + HanziRepository.gradeNames[vol]);
    }

}
