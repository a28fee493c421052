/*
 * Renders one finished Chinese dictionary lookup into the activity's result views, so it must run
 * on the UI thread. The constructor captures the query and its results. run() first drops the
 * result if the search box no longer holds that query. It then fills one of three layouts: a
 * not-found hint with fallback suggestions, a single-character entry with badges plus compound and
 * idiom chips, or a word entry showing only pinyin and explanation. It also sets activity.query to
 * the shown headword, or to null when nothing was found.
 */
package app.listeners;

import android.text.TextUtils;
import android.view.View;

import com.melvovex.studybox.activity.ChineseDictActivity;
import com.melvovex.studybox.repository.ChineseDictRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 语文字典——查询结果 UI 更新任务。
 * <p>将查询到的汉字 / 词语及其组词、成语数据渲染到结果卡片中。</p>
 */
public final class ChineseDictResultUpdater implements Runnable {
    public final ChineseDictActivity activity;
    public final String query;
    /**
     * When both hanzi and word are non-null, hanzi wins and word is ignored.
     */
    public final ChineseDictRepository.Hanzi hanzi;
    public final ChineseDictRepository.Word word;
    /**
     * Only the word branch reads this flag; a hanzi's pinyin is shown whenever it is non-empty.
     */
    public final boolean includePinyin;
    /**
     * Only the not-found branch reads this list.
     */
    public final List fallbackItems;
    /**
     * compounds and idioms must be non-null whenever hanzi is non-null, because size() is called
     * on them unchecked.
     */
    public final List compounds;
    public final List idioms;

    /**
     * The parameter order (compounds, idioms, fallbackItems) differs from the field order. The
     * lists are kept by reference, so later changes by the caller show up here.
     */
    public ChineseDictResultUpdater(ChineseDictActivity activity,
                                    String query,
                                    ChineseDictRepository.Hanzi hanzi,
                                    ChineseDictRepository.Word word,
                                    boolean includePinyin,
                                    ArrayList compounds,
                                    ArrayList idioms,
                                    ArrayList fallbackItems) {
        this.activity = activity;
        this.query = query;
        this.hanzi = hanzi;
        this.word = word;
        this.includePinyin = includePinyin;
        this.compounds = compounds;
        this.idioms = idioms;
        this.fallbackItems = fallbackItems;
    }

    @Override
    public void run() {
        // 用户可能在查询过程中已修改了搜索词
        if (!query.equals(activity.searchInput.getText().toString().trim())) return;
        // Every result section is hidden so that a previous hit does not stay on screen beside the
        // not-found hint.
        if (hanzi == null && word == null) {
            activity.query = null;
            activity.entryCard.setVisibility(View.GONE);
            activity.emptyLayout.setVisibility(View.GONE);
            activity.wordsLayout.setVisibility(View.GONE);
            activity.idiomsLayout.setVisibility(View.GONE);
            String hint = "没有找到「" + query + "」\n换个字或词试试？";
            activity.notFoundLayout.setVisibility(View.VISIBLE);
            activity.notFoundText.setText(hint);
            activity.showSuggestions(fallbackItems);
            return;
        }
        activity.emptyLayout.setVisibility(View.GONE);
        activity.notFoundLayout.setVisibility(View.GONE);
        // Passing an empty list clears suggestions left over from an earlier not-found result.
        activity.showSuggestions(new ArrayList<>());
        if (hanzi != null) {
            // activity.query takes the entry's own headword rather than the raw query string.
            activity.query = hanzi.hz;
            activity.hzView.setText(hanzi.hz);
            if (TextUtils.isEmpty(hanzi.pinyin)) {
                activity.pinyinView.setVisibility(View.GONE);
            } else {
                activity.pinyinView.setVisibility(View.VISIBLE);
                activity.pinyinView.setText(hanzi.pinyin);
            }
            boolean hasRadical = !TextUtils.isEmpty(hanzi.radical);
            // A stroke count of zero or less is treated as unknown, and its badge is hidden.
            boolean hasStrokes = hanzi.strokes > 0;
            if (hasRadical) {
                activity.radicalBadge.setVisibility(View.VISIBLE);
                activity.radicalBadge.setText("部首 " + hanzi.radical);
            } else {
                activity.radicalBadge.setVisibility(View.GONE);
            }
            if (hasStrokes) {
                activity.strokesBadge.setVisibility(View.VISIBLE);
                activity.strokesBadge.setText(hanzi.strokes + " 画");
            } else {
                activity.strokesBadge.setVisibility(View.GONE);
            }
            // The badge row collapses only when both the radical and stroke badges are hidden.
            boolean metaVisible = hasRadical || hasStrokes;
            activity.badgesLayout.setVisibility(metaVisible ? View.VISIBLE : View.GONE);
            activity.explanationView.setText(hanzi.hasExplanation() ? hanzi.explanation : "暂无释义");
            // 组词 / 成语
            activity.wordsLayout.setVisibility(View.VISIBLE);
            activity.wordsTitle.setText("「" + query + "」组词");
            // The third argument is true at 30 or more items, e.g. 30 compounds passes true and 29
            // passes false.
            ChineseDictActivity.setCountText(activity.wordsCount, compounds.size(), compounds.size() >= 30);
            activity.populateChips(activity.wordsChipGroup, compounds, false);
            // The section stays visible when the list is empty; an empty-state label replaces the
            // chips.
            activity.wordsEmpty.setVisibility(compounds.isEmpty() ? View.VISIBLE : View.GONE);
            activity.idiomsLayout.setVisibility(View.VISIBLE);
            activity.idiomTitle.setText("含「" + query + "」的成语");
            ChineseDictActivity.setCountText(activity.idiomsCount, idioms.size(), idioms.size() >= 30);
            activity.populateChips(activity.idiomsChipGroup, idioms, true);
            activity.idiomsEmpty.setVisibility(idioms.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            // 一般词条
            activity.query = word.word;
            activity.hzView.setText(word.word);
            // Pinyin needs both the caller's flag and a non-empty value; otherwise the view is
            // hidden so that a previous hanzi's pinyin does not linger.
            if (includePinyin && !TextUtils.isEmpty(word.pinyin)) {
                activity.pinyinView.setVisibility(View.VISIBLE);
                activity.pinyinView.setText(word.pinyin);
            } else {
                activity.pinyinView.setVisibility(View.GONE);
            }
            // 词条不显示部首 / 笔画 / 组词 / 成语，全部隐藏
            activity.badgesLayout.setVisibility(View.GONE);
            activity.explanationView.setText(word.hasExplanation() ? word.explanation : "暂无释义");
            activity.wordsLayout.setVisibility(View.GONE);
            activity.idiomsLayout.setVisibility(View.GONE);
        }
        // The card is made visible only after every branch above has filled its content.
        activity.entryCard.setVisibility(View.VISIBLE);
    }
}
