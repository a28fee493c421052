/*
 * Builds quiz content on top of the cached categories from EnglishPhraseRepository. It turns them
 * into grade or scene group cards, resolves a card key back to its sentences or title, slices a
 * sentence list into ten-question levels, and assembles a topic-filtered pool of sentences with
 * their source category names. Keys carry the grouping in their prefix, so cards, itemsForKey and
 * titleOf must agree on "g|" and "s|". The class keeps no mutable state; every lookup rescans the
 * list returned by loadCategories and relies on that cache for cost.
 */
package com.melvovex.studybox.repository;

import android.content.Context;
import android.text.TextUtils;

import com.melvovex.studybox.repository.EnglishPhraseRepository.Category;
import com.melvovex.studybox.repository.EnglishPhraseRepository.Item;

import app.listeners.RecordComparator;
import app.util.GradeMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 英语句型测验内容仓库（数据来自 {@link EnglishPhraseRepository}）。
 * <p>两种分组方式，由上层传入的 {@code mode} 决定要用哪种：
 * <ul>
 *   <li>课本模式（按年级，mode 非 1）：{@code g|} 前缀，如 {@code g|二年级下册}。</li>
 *   <li>情景模式（按情景，mode 为 1）：{@code s|} 前缀，
 *       对应 {@link EnglishPhraseRepository.Category#id}。</li>
 * </ul>
 */
public final class EnglishPhraseQuizRepository {

    /** 模式名称：课本模式 / 情景模式 */
    public static final String[] modeNames = {"课本模式", "情景模式"};

    /** 情景主题名称；分区名在其中的句子才进入题库 */
    public static final String[] topicNames = {
            "问候与介绍",   "课堂用语",     "家庭与人物",   "食物与餐饮",
            "自然与动物",   "时间与日期",   "地点与方位",   "活动与能力",
            "情绪与建议",   "节日与祝福",   "国籍与朋友",   "衣服与购物",
            "学校与课程",   "家务劳动",     "频率与习惯",   "故事与童话"
    };

    /**
     * 主题分组结构。
     */
    public static final String[][] topicGroups = {
            {"问候与介绍", "国籍与朋友", "节日与祝福"},
            {"家庭与人物", "家务劳动"},
            {"食物与餐饮", "衣服与购物"},
            {"自然与动物", "时间与日期", "地点与方位"},
            {"课堂用语", "学校与课程", "活动与能力"},
            {"情绪与建议", "频率与习惯", "故事与童话"},
    };

    /** 本仓库的分组数据源 */
    public static final GroupCard.Provider provider = new GroupCard.Provider() {
        @Override
        public List<GroupCard> cards(Context context, int mode) {
            return EnglishPhraseQuizRepository.cards(context, mode);
        }

        @Override
        public String defaultKey(Context context, int mode) {
            ArrayList<GroupCard> list = EnglishPhraseQuizRepository.cards(context, mode);
            // With no cards the default key is "", so callers must handle an empty key. Otherwise
            // the first card wins: in grade mode the first grade in GradeMapper.COMPARATOR, in
            // scene mode the first category in load order.
            return list.isEmpty() ? "" : list.get(0).key;
        }

        @Override
        public boolean isSceneKey(String key) {
            // A null key is not a scene key. Any key starting with "s|" counts, even if no card
            // currently has it.
            return key != null && key.startsWith("s|");
        }

        @Override
        public String titleOf(Context context, String key) {
            return EnglishPhraseQuizRepository.titleOf(context, key);
        }
    };

    /** 当前模式下的分组卡片：mode 为 1 时按情景分类，否则按年级；没有句子的分组不出卡片 */
    public static ArrayList<GroupCard> cards(Context context, int mode) {
        ArrayList<GroupCard> result = new ArrayList<>();
        // A null context yields an empty list, which defaultKey then turns into the empty key.
        if (context == null) return result;
        if (mode == 1) {
            for (Category category : EnglishPhraseRepository.loadCategories(context)) {
                // Categories without an id are skipped because the card key is built from the id.
                if (category == null || TextUtils.isEmpty(category.id)) continue;
                // The count comes from itemsByCategory, the same filter the quiz later uses, so a
                // subtitle such as "12 句" matches what the key loads.
                int size = itemsByCategory(context, category.id).size();
                if (size > 0) {
                    // Every card is built with order 0, so only its position in the list carries
                    // the ordering.
                    result.add(new GroupCard(0, category.name, size + " 句", "s|" + category.id));
                }
            }
        } else {
            ArrayList<String> grades = new ArrayList<>();
            for (Category category : EnglishPhraseRepository.loadCategories(context)) {
                if (category == null) continue;
                for (EnglishPhraseRepository.Row row : category.flatten()) {
                    if (row == null || row.item == null) continue;
                    // Grades are de-duplicated after GradeMapper.normalize, so two raw spellings
                    // that normalize alike give one card. Empty results and "其他" get no card.
                    String grade = GradeMapper.normalize(row.item.grade);
                    if (!TextUtils.isEmpty(grade) && !"其他".equals(grade) && !grades.contains(grade)) {
                        grades.add(grade);
                    }
                }
            }
            // Card order follows GradeMapper.COMPARATOR, not the order grades appear in the JSON.
            Collections.sort(grades, GradeMapper.COMPARATOR);
            for (String grade : grades) {
                // itemsByGrade rescans all categories for each grade with the same normalization,
                // so the card count and the items later loaded through its key agree.
                int size = itemsByGrade(context, grade).size();
                if (size > 0) {
                    // The key keeps the normalized grade, which itemsForKey hands back to
                    // itemsByGrade for an equals comparison.
                    result.add(new GroupCard(0, gradeTitle(grade), size + " 句", "g|" + grade));
                }
            }
        }
        return result;
    }

    /** 年级显示标题，如「二年级下册」；空年级返回「其他」，无法识别的原样返回 */
    public static String gradeTitle(String grade) {
        if (TextUtils.isEmpty(grade)) return "其他";
        String number;
        // Only a leading 一 to 六 is recognised; anything else, including "其他", is returned
        // unchanged. Example: "三上" gives 三 and 上, returning "三年级上册".
        switch (grade.charAt(0)) {
            case '一': number = "一"; break;
            case '二': number = "二"; break;
            case '三': number = "三"; break;
            case '四': number = "四"; break;
            case '五': number = "五"; break;
            case '六': number = "六"; break;
            default: return grade;
        }
        // 上 is tested first, so a value containing both gets 上册. A value with neither gives just,
        // for example, "二年级".
        String term = grade.contains("上") ? "上册" : grade.contains("下") ? "下册" : "";
        return number + "年级" + term;
    }

    /** 按分组键（g| 或 s| 前缀）取句子；键无法识别时返回空列表 */
    public static ArrayList<Item> itemsForKey(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) return new ArrayList<>();
        // The prefix is stripped, so "g|三年级" looks up grade "三年级", which must already be in
        // normalized form.
        if (key.startsWith("g|")) return itemsByGrade(context, key.substring(2));
        if (key.startsWith("s|")) return itemsByCategory(context, key.substring(2));
        return new ArrayList<>();
    }

    /** 规整后年级等于 grade 的所有句子 */
    public static ArrayList<Item> itemsByGrade(Context context, String grade) {
        ArrayList<Item> result = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(grade)) return result;
        for (Category category : EnglishPhraseRepository.loadCategories(context)) {
            if (category == null) continue;
            for (EnglishPhraseRepository.Row row : category.flatten()) {
                if (row == null || row.item == null || TextUtils.isEmpty(row.item.en)) continue;
                // The parameter is compared with the normalized item grade, so callers should pass
                // a normalized value as card keys do. Results keep category and group load order.
                if (grade.equals(GradeMapper.normalize(row.item.grade))) result.add(row.item);
            }
        }
        return result;
    }

    /** 该情景分类的所有句子；分类不存在/数据集为空时返回空列表 */
    public static ArrayList<Item> itemsByCategory(Context context, String categoryId) {
        ArrayList<Item> result = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(categoryId)) return result;
        for (Category category : EnglishPhraseRepository.loadCategories(context)) {
            // Every category with a matching id contributes, so duplicate ids merge into one list.
            if (category == null || !categoryId.equals(category.id)) continue;
            for (EnglishPhraseRepository.Row row : category.flatten()) {
                if (row == null || row.item == null || TextUtils.isEmpty(row.item.en)) continue;
                result.add(row.item);
            }
        }
        // Unlike itemsByGrade, this list is re-sorted with RecordComparator(9) before returning,
        // so scene levels follow that order rather than load order.
        Collections.sort(result, new RecordComparator(9));
        return result;
    }

    /** key → 卡片标题；拿不到任何匹配返回 "" */
    public static String titleOf(Context context, String key) {
        if (TextUtils.isEmpty(key)) return "";
        // The mode is inferred from the prefix: "s|" builds scene cards, anything else builds
        // grade cards, and a key with neither prefix matches nothing. Only keys that currently
        // have a card resolve, so a group with no sentences, or a null context, gives "".
        for (GroupCard card : cards(context, key.startsWith("s|") ? 1 : 0)) {
            if (card.key.equals(key)) return card.title;
        }
        return "";
    }

    /** 第 level 关的题目（每关 10 题）；超出范围时返回空列表 */
    public static <T> ArrayList<T> levelItems(List<T> items, int level) {
        ArrayList<T> result = new ArrayList<>();
        if (items == null || level < 0) return result;
        // Levels are zero-based. With 25 items, level 2 gives start 20 and end min(30, 25) = 25,
        // so five items; level 3 gives start 30, past the end, so an empty list.
        int start = level * 10;
        if (start >= items.size()) return result;
        // subList is only a view, so its elements are copied into the new result list.
        result.addAll(items.subList(start, Math.min(start + 10, items.size())));
        return result;
    }

    /** 题库中全部句子汇总成一个平面列表 */
    public static ArrayList<Item> collectItems(Context context) {
        ArrayList<Item> items = new ArrayList<>();
        // Goes through buildClassifyEntries, so only sentences from categories named in topicNames
        // are included, in load order, and their category names are dropped.
        for (ClassifyEntry entry : buildClassifyEntries(context)) items.add(entry.item);
        return items;
    }

    /** 题库中的一句及其来源分区名 */
    public static final class ClassifyEntry {
        public final Item item;
        /**
         * Holds the category's display name, not its id.
         */
        public final String category;

        public ClassifyEntry(Item item, String categoryName) {
            this.item = item;
            this.category = categoryName;
        }
    }

    /**
     * 组装题库：只收分区名属于 {@link #topicNames} 的分区，同时保留每题的来源分区名。
     */
    public static ArrayList<ClassifyEntry> buildClassifyEntries(Context context) {
        ArrayList<ClassifyEntry> entries = new ArrayList<>();
        if (context == null) return entries;
        for (Category category : EnglishPhraseRepository.loadCategories(context)) {
            if (category == null) continue;
            boolean isTopic = false;
            // A category qualifies only when its name exactly equals one of topicNames; a null or
            // empty name never qualifies.
            if (!TextUtils.isEmpty(category.name)) {
                for (String topic : topicNames) {
                    if (topic.equals(category.name)) {
                        isTopic = true;
                        break;
                    }
                }
            }
            if (!isTopic) continue;
            for (EnglishPhraseRepository.Row row : category.flatten()) {
                if (row == null || row.item == null || TextUtils.isEmpty(row.item.en)) continue;
                // A category's sentences keep their flatten order, and each entry records that
                // category's name.
                entries.add(new ClassifyEntry(row.item, category.name));
            }
        }
        return entries;
    }
}
