/*
 * Loads the fill-in-the-word question bank once from a JSON asset with Gson, passes it through
 * sanitize, and keeps the result in a static cache that findByWord, filterByGrade and getPage all
 * read through loadAll. loadAll is synchronized, so concurrent first calls load only once. An
 * empty list cached after a null context, a read failure or a parse failure is returned on later
 * calls without another attempt. loadAll hands out the cached list itself, while filterByGrade and
 * getPage return new lists that still share the same Item objects.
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
import java.util.List;

/**
 * 语文 · 选词填空题库。
 *
 * 数据来自 assets/yuwen/word_sentences.json，读取一次后缓存。
 */
public final class WordSentenceRepository {

    private static final String TAG = "WordSentence";
    private static final String ASSET_FILE = "yuwen/word_sentences.json";

    public static class Item {
        public String word;        // 词：答案
        public String sentence;    // 句子，用 "____" 标出空格位置
        public String icon;
        /** 年级分类：如"一年级上" —— 用于按年级筛选 */
        public String grade;
        /** 选填的提示；含答案词时在加载时被清空。 */
        public String hint;

        /** "____" 之前的文本；句子中没有 "____" 时返回整句（句子为空时返回空串）。 */
        public String before() {
            int idx = sentence == null ? -1 : sentence.indexOf("____");
            // Example: for "我爱____家", idx is 2 and before() returns "我爱".
            return idx < 0 ? (sentence == null ? "" : sentence) : sentence.substring(0, idx);
        }

        /** "____" 之后的文本；没有 "____" 时返回空串。 */
        public String after() {
            int idx = sentence == null ? -1 : sentence.indexOf("____");
            if (idx < 0) return "";
            // Skipping idx + 4 steps over the four underscores, so "我爱____家" gives "家"; only the
            // first "____" counts as the blank.
            return sentence.substring(idx + 4);
        }
    }

    public static ArrayList<Item> cache;

    /** 按词查找题目。 */
    public static Item findByWord(Context context, String word) {
        if (word == null) return null;
        for (Item item : loadAll(context)) {
            // The first match wins; because sanitize drops repeated words, the cached list holds
            // at most one item per word.
            if (word.equals(item.word)) return item;
        }
        return null;
    }

    /**
     * 按年级筛选题目（如"一年级上"）。返回新列表，不修改原缓存。
     */
    public static ArrayList<Item> filterByGrade(Context context, String grade) {
        ArrayList<Item> result = new ArrayList<>();
        // A blank grade yields an empty list, not everything; getPage avoids this by reading
        // loadAll directly when grade is blank.
        if (isBlank(grade)) return result;
        for (Item item : loadAll(context)) {
            if (grade.equals(item.grade)) {
                result.add(item);
            }
        }
        return result;
    }

    private static final int PAGE_SIZE = 10;

    /**
     * 返回第 page 页（每页最多 {@value #PAGE_SIZE} 条），grade 非空则先按年级筛选。
     */
    public static ArrayList<Item> getPage(Context context, int page, String grade) {
        ArrayList<Item> result = new ArrayList<>();
        if (page < 0) return result;
        List<Item> source = isBlank(grade) ? loadAll(context) : filterByGrade(context, grade);
        // Pages are zero-based. Example with 23 items: page 2 gives from 20 and to min(30, 23) =
        // 23, so 3 items; page 3 gives from 30 ≥ 23, so an empty list.
        int from = page * PAGE_SIZE;
        if (from >= source.size()) return result;
        int to = Math.min(from + PAGE_SIZE, source.size());
        result.addAll(source.subList(from, to));
        return result;
    }

    /** 关卡标签，如"第 1 关"。 */
    public static String formatLevelLabel(int page) {
        // Converts the zero-based page to a one-based label: page 0 gives "第 1 关".
        return "第 " + (page + 1) + " 关";
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** 加载全部题目；读取一次后缓存。读取或解析失败时缓存空列表。 */
    public static synchronized List<Item> loadAll(Context context) {
        // A non-null cache, even an empty one from an earlier failure, is returned as is.
        if (cache != null) return cache;
        if (context == null) {
            cache = new ArrayList<>();
            return cache;
        }
        String json;
        try (InputStream is = context.getAssets().open(ASSET_FILE)) {
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "选词填空题库读取失败: " + ASSET_FILE, e);
            cache = new ArrayList<>();
            return cache;
        }
        List<Item> items;
        try {
            Type listType = new TypeToken<List<Item>>() {}.getType();
            items = new Gson().fromJson(json, listType);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "选词填空题库解析失败: " + ASSET_FILE, e);
            cache = new ArrayList<>();
            return cache;
        }
        // Gson returns null for empty JSON input, and sanitize turns a null list into an empty
        // one.
        cache = sanitize(items);
        Log.i(TAG, "选词填空题库加载完成: " + cache.size() + " 句");
        return cache;
    }

    /** 数据加固：丢弃缺字段、无挖空、句子已含答案词、词重复的条目；补默认年级，清除含答案词的 hint。 */
    public static ArrayList<Item> sanitize(List<Item> raw) {
        ArrayList<Item> result = new ArrayList<>();
        if (raw == null) return result;
        ArrayList<String> seenWords = new ArrayList<>();
        int dropped = 0;
        int dropLeaked = 0;
        int clearedHints = 0;
        for (Item item : raw) {
            // Checks run in this order: missing fields or no blank, then leak, then duplicate. An
            // item dropped as leaked never records its word, so a later clean item with the same
            // word is still kept.
            if (item == null
                    || isBlank(item.word)
                    || isBlank(item.sentence)
                    || !item.sentence.contains("____")) {
                dropped++;
                continue;
            }
            // 句子去掉 "____" 后仍含答案词，视为泄题，丢弃。
            if (item.sentence.replace("____", "").contains(item.word)) {
                dropLeaked++;
                continue;
            }
            if (seenWords.contains(item.word)) {
                dropped++;
                continue;
            }
            seenWords.add(item.word);
            // Only a null grade is replaced; an empty or blank grade string is kept unchanged.
            if (item.grade == null) item.grade = "其他";
            // hint 含答案词时清空。
            if (!isBlank(item.hint) && item.hint.contains(item.word)) {
                // The hint is cleared on the parsed Item itself, so the cached object no longer
                // carries it.
                item.hint = null;
                clearedHints++;
            }
            result.add(item);
        }
        // dropped counts both missing-field items and repeated words; leaked items are counted
        // separately.
        if (dropped > 0) Log.w(TAG, "选词填空题库跳过 " + dropped + " 条脏数据（缺字段 / 无挖空 / 词重复）");
        if (dropLeaked > 0) Log.w(TAG, "选词填空题库丢弃 " + dropLeaked + " 条泄题数据（句子已含答案词）");
        if (clearedHints > 0) Log.w(TAG, "选词填空题库清空 " + clearedHints + " 条泄题提示（hint 含答案词）");
        return result;
    }
}
