/*
 * Holds the word-scramble exercise bank. loadItems reads the asset once under the class lock,
 * parses it with Gson and caches only the items that pass filterValid in a shared static list.
 * findById and groupByGrade both call loadItems, so whichever runs first triggers the load, and
 * every later call sees the same cached objects. groupByUnit and unitLabel work on any list of
 * items, independently of the cache, turning unit numbers into ordered buckets and display labels.
 * A read or parse failure, or a null context on the first load, caches an empty list that is never
 * retried.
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import app.util.GradeMapper;

/**
 * 连词成句题库
 *
 * 文件：yuwen/sentence_scramble.json
 * 格式：{id, grade, unit, words[], hint}
 */
public final class SentenceScrambleRepository {

    // ── Item ─────────────────────────────────────────────────────

    public static class Item {
        public String       id;
        public String       grade;   // 年级分档（一年级上册 等），来自 JSON 的 grade 字段
        /** 所属单元；unit <= 0 / 缺省 归入「未分单元」。 */
        public int          unit;
        public List<String> words;   // 词块列表
        public String       hint;    // 提示

        /** 拼接词块得到完整句子；无词块时返回空串 */
        public String answer() {
            // Word blocks are joined with no separator, e.g. ["我","爱","读书"] gives "我爱读书".
            if (words == null || words.isEmpty()) return "";
            StringBuilder sb = new StringBuilder();
            for (String w : words) sb.append(w);
            return sb.toString();
        }

        /** 词块数量 */
        public int size() { return words == null ? 0 : words.size(); }
    }

    // ── 分单元工具 ───────────────────────────────────────────────

    /**
     * 按单元分组：返回 LinkedHashMap<Integer, List<Item>>。
     *
     * 规则：
     *   - {@code unit <= 0}（字段缺省等）归入 key 为 {@code 0} 的「未分单元」桶；
     *   - key 按数字从小到大排；
     *   - 每个桶内保持传入列表的顺序。
     *
     * 空入参 / 空集合 → 返回空 LinkedHashMap。
     */
    public static LinkedHashMap<Integer, List<Item>> groupByUnit(List<Item> items) {
        // Keys go into the map in ascending order before any item is added, because LinkedHashMap
        // iterates in insertion order.
        LinkedHashMap<Integer, List<Item>> out = new LinkedHashMap<>();
        if (items == null || items.isEmpty()) return out;

        // 1) 收集所有出现过的 unit 标签（含 0 = 未分单元）
        ArrayList<Integer> keys = new ArrayList<>();
        for (Item it : items) {
            // Negative and zero units fold into key 0, e.g. items with units 2, -1, 0, 1 produce
            // keys 0, 1 and 2 after sorting.
            int u = Math.max(0, it.unit);
            if (!keys.contains(u)) keys.add(u);
        }
        // 2) 升序排序
        Collections.sort(keys);

        // 3) 预先建空桶，保证 LinkedHashMap 插入顺序 = 排好序的 keys 顺序
        for (Integer u : keys) out.put(u, new ArrayList<>());
        // 4) 一次遍历分桶
        for (Item it : items) {
            int u = Math.max(0, it.unit);
            List<Item> bucket = out.get(u);
            // Every normalized unit was added as a key in the first pass, so the lookup finds a
            // bucket for each item.
            if (bucket != null) bucket.add(it);
        }
        return out;
    }

    /** 单元号 → 中文标签（1 = 第一单元 / 2 = 第二单元 / ……10 = 第十单元 / ≥ 11 用阿拉伯数字 +「单元」, 0 = 未分单元） */
    public static String unitLabel(int unit) {
        // Units 1 to 10 take Chinese numerals from cn, and 11 and above fall back to digits, e.g.
        // 12 becomes "第12单元". cn[0] is never read because unit <= 0 returns here first.
        if (unit <= 0) return "未分单元";
        String[] cn = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        String s = unit < cn.length ? cn[unit] : String.valueOf(unit);
        return "第" + s + "单元";
    }

    // ── 缓存 ─────────────────────────────────────────────────────

    public static ArrayList<Item> cachedItems;

    // ── 加载 ─────────────────────────────────────────────────────

    /**
     * 加载全部题目（只读文件一次，后续读缓存）。
     * 字段缺失的条目会被跳过；读取或解析失败时返回空列表。
     */
    public static synchronized List<Item> loadItems(Context ctx) {
        // After the first call, whether it succeeded or failed, the same list object is returned,
        // so all callers share it and can change it.
        if (cachedItems != null) return cachedItems;
        if (ctx == null) {
            // A null context on the first call caches an empty list, which later calls with a real
            // context also receive.
            cachedItems = new ArrayList<>();
            return cachedItems;
        }
        String json;
        try (InputStream is =
                     ctx.getAssets().open("yuwen/sentence_scramble.json")) {
            byte[] buf = new byte[is.available()];
            is.read(buf);
            json = new String(buf, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("SentenceScramble", "连词成句题库读取失败: yuwen/sentence_scramble.json", e);
            cachedItems = new ArrayList<>();
            return cachedItems;
        }
        try {
            Type t = new TypeToken<List<Item>>(){}.getType();
            List<Item> parsed = new Gson().fromJson(json, t);
            // filterValid turns a null parse result into an empty list and fills in missing grades
            // before the list is cached.
            cachedItems = filterValid(parsed);
            Log.i("SentenceScramble", "连词成句题库加载完成: " + cachedItems.size() + " 句");
        } catch (JsonSyntaxException e) {
            Log.e("SentenceScramble", "连词成句题库解析失败: yuwen/sentence_scramble.json", e);
            cachedItems = new ArrayList<>();
        }
        return cachedItems;
    }

    /**
     * 过滤单条：必须有 ≥2 个词块且每个词块非空，id / grade / hint 不强校。
     * 跳过的脏数据汇总打一行 Log。
     */
    public static ArrayList<Item> filterValid(List<Item> raw) {
        ArrayList<Item> out = new ArrayList<>();
        if (raw == null) return out;
        int dropped = 0;
        for (Item it : raw) {
            // At least two word blocks are required, so an item with words ["好"] or no words field
            // is dropped.
            if (it == null
                    || it.words == null
                    || it.words.size() < 2) {
                dropped++;
                continue;
            }
            // 含 null 或空白词块也算脏数据
            boolean hasEmpty = false;
            for (String w : it.words) {
                if (w == null || w.trim().isEmpty()) { hasEmpty = true; break; }
            }
            if (hasEmpty) { dropped++; continue; }
            // grade 缺省兜底为 「其他」
            if (it.grade == null) it.grade = "其他";
            out.add(it);
        }
        if (dropped > 0) {
            Log.w("SentenceScramble", "连词成句题库跳过 " + dropped + " 条脏数据（缺字段 / 空词块）");
        }
        return out;
    }

    // ── 工具 ─────────────────────────────────────────────────────

    /**
     * 按 ID 获取条目。
     */
    public static Item findById(Context ctx, String id) {
        // A null id returns null without calling loadItems, so it never triggers a load.
        if (id == null) return null;
        for (Item it : loadItems(ctx)) {
            if (id.equals(it.id)) return it;
        }
        return null;
    }

    /**
     * 按年级分档分组，返回 年级名 → 条目列表（年级按 GradeMapper 的顺序排列）。
     */
    public static LinkedHashMap<String, List<Item>> groupByGrade(Context ctx) {
        LinkedHashMap<String, List<Item>> out = new LinkedHashMap<>();
        // 收集出现过的 grade，再按年级排序
        ArrayList<String> gradeOrder = new ArrayList<>();
        // Grades are collected in first-seen order, then sorted with GradeMapper.COMPARATOR.
        // Buckets are created in that sorted order so the map iterates by grade.
        for (Item it : loadItems(ctx)) {
            if (!gradeOrder.contains(it.grade)) gradeOrder.add(it.grade);
        }
        gradeOrder.sort(GradeMapper.COMPARATOR);
        for (String g : gradeOrder) out.put(g, new ArrayList<>());
        // loadItems returns the cached list here, so this pass walks the same items that supplied
        // the grade keys.
        for (Item it : loadItems(ctx)) {
            List<Item> bucket = out.get(it.grade);
            if (bucket != null) bucket.add(it);
        }
        return out;
    }
}
