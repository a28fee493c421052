/*
 * Loads the special-vocabulary asset into a cached list of categories, each holding groups of word
 * items, with Gson matching JSON fields by name. loadCategories reads the file once under the
 * class lock and keeps the parsed tree in a shared static field. A read or parse failure caches an
 * empty list instead. Item supplies the list title and a substring search across word, pair,
 * pinyin, pair pinyin and description. Row pairs an item with its group label for flat lists, and
 * SearchHit adds the category name for search results.
 */
package com.melvovex.studybox.repository;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 专项词汇表仓库 — yuwen/words_special.json
 *
 *   - categories[]              顶层分类
 *     - id / name / description / groups[]
 *   - categories[i].groups[]    某分类下的分组
 *     - label                   组名
 *     - items[]                 组内词条
 *       - word                  展示字/词
 *       - pinyin                拼音
 *       - icon / desc           小图标 + 释义
 *       - pair / pairPinyin     （部分分类才有）配对词 + 拼音
 *
 * 本 repo 负责读取并缓存 JSON。
 */
public final class SpecialWordRepository {

    // ── 缓存 ────────────────────────────────────────────────────────────────
    public static List<Category> categories;
    public static HashMap<String, String> index;

    /** 分类 id（= categories[i].id） */
    public static final String[] CATEGORY_IDS = {"reduplication", "synonym_antonym"};

    // ── 数据结构（gson 按字段名匹配）────────────────────────────────────────

    /** 顶层分类。name 为显示名 */
    public static class Category {
        public String id;
        public String name;
        public String description;
        public List<Group> groups;
    }

    /** 每个分类下的分组 */
    public static class Group {
        public String label;
        public List<Item> items;

        /** 有效词条数（word 为 null 或空串的不计入） */
        public int size() {
            // A null items list counts as 0, and null entries are skipped too. For example,
            // entries [valid, null, empty word] count 1.
            if (items == null) return 0;
            int n = 0;
            for (Item it : items) if (it != null && it.word != null && !it.word.isEmpty()) n++;
            return n;
        }
    }

    public static class Item {
        public String word;
        public String pinyin;
        public String icon;
        public String desc;
        /** 部分分类才有：配对词 */
        public String pair;
        public String pairPinyin;

        /** 用于列表第一行的"主标题"：有 pair 就拼成 "word ⇄ pair"，否则就只 word */
        public String displayTitle() {
            if (pair != null && !pair.isEmpty()) {
                // The arrow has two spaces on each side, e.g. word "大" and pair "小" give "大  ⇄
                // 小".
                return word + "  ⇄  " + pair;
            }
            return word;
        }

        /** 是否含配对词 */
        public boolean hasPair() {
            // Uses the same test as displayTitle, so hasPair is true exactly when the title
            // contains the arrow.
            return pair != null && !pair.isEmpty();
        }

        /** 检索：query 为空视为命中全部，否则按 word/pair/pinyin/pairPinyin/desc 的小写形式 contains */
        public boolean matches(String query) {
            // A null or empty query matches every item, so an empty search shows the whole list.
            if (query == null || query.isEmpty()) return true;
            // Stops at the first field that contains the query; the order of fields changes only
            // which checks run, not the result.
            return contains(word, query)
                    || contains(pair, query)
                    || contains(pinyin, query)
                    || contains(pairPinyin, query)
                    || contains(desc, query);
        }

        private static boolean contains(String s, String q) {
            // Only the field is lowercased and the query is used as given, e.g. field "Apple"
            // matches query "app".
            return s != null && s.toLowerCase().contains(q);
        }
    }

    /**
     * 扁平行：组名 + 词条。
     */
    public static class Row {
        public final String groupLabel;
        public final Item item;
        public Row(String groupLabel, Item item) { this.groupLabel = groupLabel; this.item = item; }
    }

    /**
     * 一条命中项 — 比 Row 多带分类名。
     *   categoryName    分类显示名
     *   groupLabel      分类内的组名
     *   item            命中的词条
     */
    public static class SearchHit {
        public final String categoryName;
        public final String groupLabel;
        public final Item   item;
        public SearchHit(String categoryName, String groupLabel, Item item) {
            this.categoryName = categoryName;
            this.groupLabel   = groupLabel;
            this.item         = item;
        }
        /** 出处短标签，形如 "分类名 · 组名"。 */
        public String sourceLabel() { return categoryName + " · " + groupLabel; }
    }

    // ── 加载 ─────────────────────────────────────────────────────────────────

    /** 第一次调用读文件 + gson.fromJson，之后走缓存。读取或解析失败时为空列表。 */
    public static synchronized List<Category> loadCategories(Context ctx) {
        // A cached list is returned without rereading the file, including the empty fallback left
        // by an earlier failure.
        if (categories != null) return categories;
        String json;
        // ctx is dereferenced here, so the first call needs a non-null context.
        try (InputStream is = ctx.getAssets().open("yuwen/words_special.json")) {
            byte[] buf = new byte[is.available()];
            is.read(buf);
            json = new String(buf, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("SpecialWordRepository", "专项词汇表读取失败: yuwen/words_special.json", e);
            categories = new ArrayList<>();
            return categories;
        }
        try {
            Type t = new TypeToken<List<Category>>() {}.getType();
            categories = new Gson().fromJson(json, t);
            // Gson yields null for empty input, so this keeps the cache non-null.
            if (categories == null) categories = new ArrayList<>();
        } catch (JsonSyntaxException e) {
            Log.e("SpecialWordRepository", "专项词汇表解析失败: yuwen/words_special.json", e);
            categories = new ArrayList<>();
        }
        return categories;
    }

}
