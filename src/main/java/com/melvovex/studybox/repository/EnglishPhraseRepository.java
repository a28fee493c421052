/*
 * Reads the phrase JSON asset once, parses it with Gson into categories of groups of items, and
 * keeps the result in a static cache that every later call returns. Category.flatten turns a
 * category into rows that pair each usable item with its group label. buildGradeCategories
 * regroups all items into per-grade categories built fresh on each call. An IOException or
 * JsonSyntaxException leaves an empty cached list, so callers see no categories instead of an
 * exception.
 */
package com.melvovex.studybox.repository;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import app.util.GradeMapper;

/**
 * 常用句型内容仓库：从 assets/english/english_phrases.json 加载，用 Gson 解析。
 */
public final class EnglishPhraseRepository {

    /** 单个句型 */
    public static class Item {
        /**
         * The English sentence; items where it is null or empty are dropped by flatten and
         * buildGradeCategories.
         */
        public String en;
        public String cn;
        /** 该句型适用的年级，如 "一年级" / "三年级"；可能为空 */
        public String grade;
        public String tip;
    }

    /** 一个小分组，下面带若干句型 */
    public static class Group {
        /**
         * Copied into each Row by flatten; stays null if the JSON omits it.
         */
        public String label;
        public List<Item> items;
    }

    /** JSON 里的一个分区 */
    public static class Category {
        public String id;
        public String name;
        public String description;
        public List<Group> groups;

        /** 把 groups 下的条目统一拍平成带分组标签的列表 */
        public List<EnglishPhraseRepository.Row> flatten() {
            ArrayList<EnglishPhraseRepository.Row> rows = new ArrayList<>();
            // A null groups list, null group, null items list or null item is skipped, so a
            // malformed category flattens to fewer rows or none instead of failing.
            if (groups != null) {
                for (Group g : groups) {
                    if (g == null || g.items == null) continue;
                    for (Item it : g.items) {
                        if (it != null && it.en != null && !it.en.isEmpty()) {
                            rows.add(new EnglishPhraseRepository.Row(g.label, it));
                        }
                    }
                }
            }
            return rows;
        }
    }

    /** 一行展示用数据：分组标签 + 句型 */
    public static class Row {
        public final String groupLabel;
        public final Item item;
        public Row(String groupLabel, Item item) {
            this.groupLabel = groupLabel;
            this.item = item;
        }
    }

    /**
     * Set by the first loadCategories call, to the parsed list or to an empty list on failure, and
     * never cleared. A failed load is not retried, and every caller gets the same list object.
     */
    private static List<Category> categoryCache;

    /**
     * 加载并缓存全部分区。文件缺失 / JSON 解析失败时返回空列表（并记日志）。
     */
    public static synchronized List<Category> loadCategories(Context context) {
        // The method is synchronized so concurrent first calls share one load and one parse.
        if (categoryCache != null) return categoryCache;
        String json;
        try {
            InputStream is = context.getAssets().open("english/english_phrases.json");
            byte[] buf = new byte[is.available()];
            is.read(buf);
            is.close();
            // The bytes are decoded as UTF-8 rather than the platform default charset.
            json = new String(buf, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("EnglishPhraseRepo", "常用句型读取失败: english/english_phrases.json", e);
            categoryCache = new ArrayList<>();
            return categoryCache;
        }
        try {
            Type type = new TypeToken<List<Category>>(){}.getType();
            List<Category> parsed = new Gson().fromJson(json, type);
            // Gson returns null for empty input. Storing an empty list instead keeps the cache
            // non-null, so the asset is not re-read on every call.
            categoryCache = parsed != null ? parsed : new ArrayList<>();
        } catch (JsonSyntaxException e) {
            Log.e("EnglishPhraseRepo", "常用句型解析失败: english/english_phrases.json", e);
            categoryCache = new ArrayList<>();
        }
        return categoryCache;
    }

    /** 全部句型按年级重新分组（年级内按原分区名分组），年级按 {@link GradeMapper} 排序 */
    public static ArrayList<Category> buildGradeCategories(Context context) {
        List<Category> all = loadCategories(context);
        LinkedHashMap<String, List<Group>> gradeToGroups = new LinkedHashMap<>();
        for (Category cat : all) {
            if (cat == null || cat.groups == null) continue;
            for (Group group : cat.groups) {
                if (group == null || group.items == null) continue;
                for (Item item : group.items) {
                    if (item == null || item.en == null || item.en.isEmpty()) continue;
                    // Uses the raw grade text, not GradeMapper.normalize as the quiz repository
                    // does; a null or empty grade is grouped under "其他".
                    String grade = TextUtils.isEmpty(item.grade) ? "其他" : item.grade;
                    List<Group> gradeGroups = gradeToGroups.get(grade);
                    if (gradeGroups == null) {
                        gradeGroups = new ArrayList<>();
                        gradeToGroups.put(grade, gradeGroups);
                    }
                    // Within a grade, one Group is kept per source category name, found by linear
                    // search and created on first use, so groups keep first-seen order. Example: a
                    // 三年级 item from category 食物与餐饮 joins the group labelled 食物与餐饮 under 三年级.
                    Group targetGroup = null;
                    for (Group g : gradeGroups) {
                        if (cat.name.equals(g.label)) { targetGroup = g; break; }
                    }
                    if (targetGroup == null) {
                        targetGroup = new Group();
                        targetGroup.label = cat.name;
                        targetGroup.items = new ArrayList<>();
                        gradeGroups.add(targetGroup);
                    }
                    targetGroup.items.add(item);
                }
            }
        }
        // The LinkedHashMap gives first-seen order. The sort then replaces it with
        // GradeMapper.COMPARATOR.
        List<String> grades = new ArrayList<>(gradeToGroups.keySet());
        Collections.sort(grades, GradeMapper.COMPARATOR);

        ArrayList<Category> result = new ArrayList<>();
        for (String grade : grades) {
            Category cat = new Category();
            // The id is "grade_" plus the grade text, for example "grade_三年级". The new Category
            // objects wrap the same Item objects held in the cache.
            cat.id = "grade_" + grade;
            cat.name = grade;
            cat.description = "教材" + grade + "常见的英文句子";
            cat.groups = gradeToGroups.get(grade);
            result.add(cat);
        }
        return result;
    }
}
