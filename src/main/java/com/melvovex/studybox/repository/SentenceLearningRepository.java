/*
 * Loads the sentence bank asset once into a shared static list and then filters that list by type
 * and band on each request. findItems does the lazy load under a class lock on its first call. It
 * reads the asset as UTF-8, parses it with Gson into Item objects and passes them through
 * sanitizeItems, so every item loaded this way has a valid type, a band from LEVELS and trimmed
 * non-empty text. A read or parse failure, or a null context on the first call, caches an empty
 * list, and later calls reuse that list without retrying.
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
 * 句子学习题库
 * <p>
 * 文件：yuwen/sentence_learning.json
 * 字段：
 * <pre>
 *   id      唯一 ID
 *   type    quote | beauty
 *   band    低 | 中 | 高
 *   text    正文
 *   theme   主题标签
 *   source  可选，出处
 *   author  可选，作者
 *   note    可选，备注
 * </pre>
 */
public final class SentenceLearningRepository {

    /**
     * These are the accepted band values. sanitizeItems drops any item whose band is not one of
     * these exact strings.
     */
    public static final String[] LEVELS = {"低", "中", "高"};

    /** 单条句子条目 */
    public static class Item {
        public String id;
        public String type;
        public String band;
        public String text;
        public String theme;
        public String source;
        public String author;
        public String note;

        /** 作者与出处以空格拼接，只有其一时返回其一，空串表示无出处。 */
        public String attribution() {
            // Blank means null or whitespace-only, so an author of "  " counts as absent. For
            // example, author "A" with a blank source returns just "A".
            boolean hasAuth = author != null && !author.trim().isEmpty();
            boolean hasSrc  = source != null && !source.trim().isEmpty();
            if (hasAuth && hasSrc) return author + " " + source;
            if (hasAuth) return author;
            if (hasSrc)  return source;
            return "";
        }

        /** @return 是否为名言 */
        public boolean isQuote() { return "quote".equals(type); }

        /** 朗读用：正文 + 出处 */
        public String speakText() {
            String attr = attribution();
            // With no attribution the text is returned alone; otherwise a Chinese full stop joins
            // them, e.g. text "T" and author "A" give "T。A".
            return attr.isEmpty() ? text : text + "。" + attr;
        }
    }

    /**
     * Shared cache filled by findItems, where null means not loaded yet. Once it is set, even to
     * an empty list after a failure, it is not reloaded.
     */
    public static ArrayList<Item> loadedItems = null;

    /** 公开入口：按类型 + 档（低/中/高）返回该档全部句子 */
    public static ArrayList<Item> findItems(Context context, String typePrefix, String band) {
        ArrayList<Item> result = new ArrayList<>();
        ArrayList<Item> items;

        // The null check and the load run under the class lock, so concurrent first calls read the
        // asset only once. Only the list reference is taken out, so the filtering below runs
        // outside the lock.
        synchronized (SentenceLearningRepository.class) {
            if (loadedItems == null) {
                // A null context on the first call caches an empty list for good, so later calls
                // with a real context also return nothing.
                if (context == null) {
                    loadedItems = new ArrayList<>();
                } else {
                    String json;
                    try (InputStream is =
                                 context.getAssets().open("yuwen/sentence_learning.json")) {
                        byte[] buffer = new byte[is.available()];
                        is.read(buffer);
                        json = new String(buffer, StandardCharsets.UTF_8);
                    } catch (IOException e) {
                        Log.e("SentenceLearning", "句子学习题库读取失败: yuwen/sentence_learning.json", e);
                        loadedItems = new ArrayList<>();
                        // Leaving json null makes the parse step below skip, since loadedItems
                        // already holds the empty fallback.
                        json = null;
                    }
                    if (json != null) {
                        try {
                            Type t = new TypeToken<List<Item>>() {}.getType();
                            List<Item> parsed = new Gson().fromJson(json, t);
                            // A null parse result, as Gson gives for empty input, becomes an empty
                            // list inside sanitizeItems.
                            loadedItems = sanitizeItems(parsed);
                            Log.i("SentenceLearning", "句子学习题库加载完成: " + loadedItems.size() + " 条");
                        } catch (JsonSyntaxException e) {
                            Log.e("SentenceLearning", "句子学习题库解析失败: yuwen/sentence_learning.json", e);
                            loadedItems = new ArrayList<>();
                        }
                    }
                }
            }
            items = loadedItems;
        }

        for (Item item : items) {
            // Matching is exact and case-sensitive. Items that came through sanitizeItems have
            // non-null type and band, so these calls have a receiver.
            if (item.type.equals(typePrefix) && item.band.equals(band)) {
                result.add(item);
            }
        }

        // A new list is built on each call, but the Item objects in it are the cached ones, so
        // changing their fields changes the cache.
        return result;
    }

    /**
     * 清洗：丢脏数据。
     * 规则：
     *   - text 非空
     *   - type 必须是 quote | beauty
     *   - band 必须在 LEVELS 里
     *   - 保留的条目 text 去除首尾空白
     */
    public static ArrayList<Item> sanitizeItems(List<Item> raw) {
        // The output reuses the same Item objects, and rejected entries are only counted, not
        // logged one by one.
        ArrayList<Item> out = new ArrayList<>();
        if (raw == null) return out;
        int dropped = 0;
        for (Item it : raw) {
            if (it == null) { dropped++; continue; }
            if (it.text == null || it.text.trim().isEmpty()) { dropped++; continue; }
            if (!("quote".equals(it.type) || "beauty".equals(it.type))) { dropped++; continue; }
            // bandIdx holds the band's position in LEVELS, or -1 when the band is null or unknown,
            // and only its sign is used. For example, "中" gives 1 and the item is kept.
            int bandIdx = -1;
            if (it.band != null) {
                for (int j = 0; j < LEVELS.length; j++) {
                    if (LEVELS[j].equals(it.band)) { bandIdx = j; break; }
                }
            }
            if (bandIdx < 0) { dropped++; continue; }
            // Trimming changes the original object, so the caller's raw list sees the trimmed text
            // as well.
            it.text = it.text.trim();
            out.add(it);
        }
        if (dropped > 0) Log.w("SentenceLearning", "句子学习题库跳过 " + dropped + " 条脏数据（缺字段 / 类型或分档非法）");
        return out;
    }

}
