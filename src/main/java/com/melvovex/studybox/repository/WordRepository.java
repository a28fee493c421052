/*
 * Holds the words of one English textbook at a time in shared static state and answers per-unit
 * queries from it. loadBook picks an asset path by book index, replaces the contents of pairs with
 * the parsed file, and sets currentIndex and unitOffset. The unit methods then turn a zero-based
 * unit index into a stored unit number by adding unitOffset. Because pairs is one shared list,
 * every query reflects whichever book was loaded last, and the list stays empty until loadBook
 * runs.
 */
package com.melvovex.studybox.repository;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class WordRepository {

    /**
     * 单个英语单词条目
     * en 英文单词
     * cn 中文含义
     * icon 单词对应的 Emoji 图标
     * tip 单词的记忆小技巧
     * unit 所属单元号
     */
    public static class WordPair {
        /**
         * Unit number as stored in the JSON. It is compared against uIdx + unitOffset when
         * selecting a unit.
         */
        public int unit;
        public String en;
        public String cn;
        public String icon;
        public String tip;

        public WordPair(String en, String cn, String icon, String tip) {
            this.en = en;
            this.cn = cn;
            this.icon = icon;
            this.tip = tip;
        }

        // 无参构造函数，供 Gson 反序列化使用
        public WordPair() {
        }
    }

    // 24个版本书的名称列表 (与 assetPaths 一一对应)
    public static final String[] unitNames = {
        "通用版一年级上册", "通用版一年级下册",
        "通用版二年级上册", "通用版二年级下册",
        "通用版三年级上册", "通用版三年级下册",
        "通用版四年级上册", "通用版四年级下册",
        "通用版五年级上册", "通用版五年级下册",
        "通用版六年级上册", "通用版六年级下册",
        "广州版一年级上册", "广州版一年级下册",
        "广州版二年级上册", "广州版二年级下册",
        "广州版三年级上册", "广州版三年级下册",
        "广州版四年级上册", "广州版四年级下册",
        "广州版五年级上册", "广州版五年级下册",
        "广州版六年级上册", "广州版六年级下册"
    };

    // 24个版本书对应的文件路径
    public static final String[] assetPaths = {
        "english/english_grade1_up.json",      "english/english_grade1_down.json",
        "english/english_grade2_up.json",      "english/english_grade2_down.json",
        "english/english_grade3_up.json",      "english/english_grade3_down.json",
        "english/english_grade4_up.json",      "english/english_grade4_down.json",
        "english/english_grade5_up.json",      "english/english_grade5_down.json",
        "english/english_grade6_up.json",      "english/english_grade6_down.json",
        "english/gz_english_grade1_up.json",   "english/gz_english_grade1_down.json",
        "english/gz_english_grade2_up.json",   "english/gz_english_grade2_down.json",
        "english/gz_english_grade3_up.json",   "english/gz_english_grade3_down.json",
        "english/gz_english_grade4_up.json",   "english/gz_english_grade4_down.json",
        "english/gz_english_grade5_up.json",   "english/gz_english_grade5_down.json",
        "english/gz_english_grade6_up.json",   "english/gz_english_grade6_down.json"
    };

    // 各版本书的单元起始编号
    public static final int[] baseOffsets = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1
    };

    /**
     * Index of the loaded book. It starts at 0 while pairs is empty, and the early return in
     * loadBook also needs a non-empty list, so a first loadBook with index 0 still loads.
     */
    public static int currentIndex = 0;
    /**
     * The stored unit number that uIdx 0 maps to, copied from baseOffsets on each load.
     */
    public static int unitOffset = 1; // 默认为1，即从Unit 1开始计数

    /**
     * The reference is final, and loadBook clears and refills this same list in place.
     */
    public static final ArrayList<WordPair> pairs = new ArrayList<>();

    public static ArrayList<WordPair> getPairs() {
        // Returns a copy of the list, so callers cannot clear or reorder the shared one, though
        // the WordPair objects are shared.
        return new ArrayList<>(pairs);
    }

    /**
     * 计算当前版本书里总共有多少个“单元”
     * 原理：找出列表中最大的 unit 号，减去起始号，再加 1
     * 例如：最大是 Unit 12，起始是 1，那就算出 12 个单元！
     */
    public static int getUnitCount() {
        if (pairs.isEmpty()) return 0;

        // 找到当前书里最大的“单元号”
        int maxUnit = 0;
        for (WordPair p : pairs) {
            if (p.unit > maxUnit) {
                maxUnit = p.unit;
            }
        }

        // For example, units 1 to 12 with offset 1 give 12. Only the maximum is used, so gaps in
        // the numbering are still counted.
        return maxUnit - unitOffset + 1;
    }

    /**
     * 只拿取指定单元索引对应单元的单词
     * @param uIdx 单元索引（从 0 开始）
     * @return 包含这个单元所有单词的新列表
     */
    public static ArrayList<WordPair> getPairsForUnit(int uIdx) {
        // For example, uIdx 2 with offset 1 selects unit 3, and the words keep their file order.
        int targetUnitIndex = uIdx + unitOffset;
        ArrayList<WordPair> sub = new ArrayList<>();
        for (WordPair p : pairs) {
            if (p.unit == targetUnitIndex) {
                sub.add(p);
            }
        }
        return sub;
    }

    /**
     * 根据单元索引，返回直观的名称，例如 "Unit 3"
     */
    public static String getUnitTitle(int uIdx) {
        // Uses the same offset as getPairsForUnit, so the title matches the contents; at offset 1,
        // uIdx 0 is "Unit 1".
        return "Unit " + (uIdx + unitOffset);
    }

    /**
     * 切换当前使用的版本书
     * @param context 上下文，用于打开 assets 文件
     * @param bookIndex 书的索引 (0-23)
     */
    public static void loadBook(Context context, int bookIndex) {
        // 如果已经是当前版本且数据已加载，直接返回，避免重复读取
        if (currentIndex == bookIndex && !pairs.isEmpty()) return;

        // Out-of-range indices fall back to book 0, which keeps the baseOffsets and assetPaths
        // lookups within their 24 entries.
        if (bookIndex < 0 || bookIndex >= 24) bookIndex = 0;
        currentIndex = bookIndex;
        unitOffset = baseOffsets[bookIndex]; // 获取当前版本书的起始偏移量

        // Clearing before the read means a failed read leaves pairs empty instead of holding the
        // previous book. A later call with the same index will then try again.
        pairs.clear(); // 清空旧数据

        try {
            // 从 assets 文件夹读取对应的 json 文件
            String path = assetPaths[bookIndex];
            InputStream is = context.getAssets().open(path);
            int size = is.available();
            byte[] bytes = new byte[size];
            int totalRead = 0;
            // read may return fewer bytes than asked for, so it is repeated until size bytes
            // arrive or a non-positive count ends the loop.
            while (totalRead < size) {
                int n = is.read(bytes, totalRead, size - totalRead);
                if (n <= 0) break;
                totalRead += n;
            }
            is.close();

            String json = new String(bytes, StandardCharsets.UTF_8);
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<WordPair>>(){}.getType();
            List<WordPair> list = gson.fromJson(json, type);
            // A null result, as Gson gives for empty input, leaves pairs empty.
            if (list != null) pairs.addAll(list);
        } catch (IOException e) {
            // On IOException the stack trace is printed and pairs stays empty, while currentIndex
            // and unitOffset already refer to the new book.
            e.printStackTrace();
        }
    }
}
