/*
 * Splits a list of poems into titled groups of about ten for display, by book, by grade or by
 * difficulty. groupPoems copies and sorts the input with RecordComparator, buckets it in a
 * LinkedHashMap by the chosen key, sorts the keys, then calls addGroups for each bucket. addGroups
 * cuts the bucket into consecutive chunks and appends them to the shared output list. Grade and
 * difficulty titles are read from PoetryRepository's arrays.
 */
package com.melvovex.studybox.repository;

import android.text.TextUtils;

import com.melvovex.studybox.repository.PoetryRepository.PoetryItem;

import app.listeners.RecordComparator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** 古诗按册 / 按年级 / 按难度分组的工具类 */
public final class PoetryGrouping {

    /** 分栏模式数组：按册 / 按年级 / 按难度 */
    public static final String[] groupModes = {"按册", "按年级", "按难度"};

    /** 每组目标 10 首 */
    static final int GROUP_SIZE = 10;

    /**
     * Null title or label become "" and a null list becomes a new empty list; a non-null list is
     * stored as passed. groupLabel is empty when a bucket forms a single group, and keyLabel and
     * tagText then drop the label part.
     */
    public static final class Group {
        public final String title;     // 册 / 年级 / 难度描述
        public final String groupLabel; // "第 1 组"
        public final List<PoetryItem> poems;

        public Group(String title, String groupLabel, List<PoetryItem> poems) {
            this.title = title == null ? "" : title;
            this.groupLabel = groupLabel == null ? "" : groupLabel;
            this.poems = poems == null ? new ArrayList<>() : poems;
        }

        public int size() { return poems.size(); }

        public String keyLabel() {
            return groupLabel.isEmpty() ? title : title + " · " + groupLabel;
        }

        /**
         * Yields e.g. "第 2 组 · 10 首" for a labelled group, or just "8 首" for an unlabelled one.
         */
        public String tagText() {
            return groupLabel.isEmpty()
                ? poems.size() + " 首"
                : groupLabel + " · " + poems.size() + " 首";
        }

        /** 组内每首古诗的 id 数组 */
        public int[] ids() {
            int[] result = new int[poems.size()];
            for (int i = 0; i < poems.size(); i++) result[i] = poems.get(i).id;
            return result;
        }
    }

    public static String gradeName(int grade) {
        // Grades 1 to 12 index GRADE_LEVELS directly, so the array needs at least 13 entries;
        // anything else falls back to the number, e.g. 0 gives "0 年级".
        if (grade >= 1 && grade < 13) {
            return PoetryRepository.GRADE_LEVELS[grade];
        }
        return grade + " 年级";
    }

    /** 约 10 首一组；余数不足 5 首时少分一组，把多出的平均分到前面各组 */
    public static void addGroups(ArrayList<Group> out, List<PoetryItem> items, String title) {
        if (items == null || items.isEmpty()) return;
        int size = items.size();
        // Ceiling division; then a short remainder (1 to 4) drops one group. Example: 23 poems
        // gives count 3, remainder 3 so count 2, base 11, extra 1, i.e. groups of 12 and 11. 25
        // poems keeps count 3, giving 9, 8, 8. Up to 14 poems form one group.
        int count = (size + GROUP_SIZE - 1) / GROUP_SIZE;
        if (count > 1) {
            int remainder = size % GROUP_SIZE;
            if (remainder > 0 && remainder < GROUP_SIZE / 2) {
                count--;
            }
        }
        int base = size / count;
        int extra = size % count;
        int start = 0;
        for (int i = 0; i < count; i++) {
            int groupSize = base + (i < extra ? 1 : 0);
            int end = Math.min(start + groupSize, size);
            if (start >= end) break;
            // The subList view is copied so each group owns its own list, independent of items.
            ArrayList<PoetryItem> groupItems = new ArrayList<>(items.subList(start, end));
            // Labels are numbered from 1, and only when the bucket splits into more than one
            // group.
            String label = count > 1 ? "第 " + (i + 1) + " 组" : "";
            out.add(new Group(title, label, groupItems));
            start = end;
        }
    }

    /** 是否有任意一首古诗带年级（grade > 0） */
    public static boolean hasGradedPoems(List<PoetryItem> poems) {
        if (poems == null || poems.isEmpty()) return false;
        for (PoetryItem item : poems) {
            // Null entries are skipped; this reports whether mode 1 of groupPoems can produce any
            // group.
            if (item != null && item.grade > 0) return true;
        }
        return false;
    }

    /**
     * 按 mode 切换分组方式：0=按册，1=按年级，其他=按难度。
     */
    public static ArrayList<Group> groupPoems(List<PoetryItem> poems, int mode) {
        // mode follows the order of groupModes; any value other than 0 or 1 selects difficulty.
        ArrayList<Group> out = new ArrayList<>();
        if (poems == null || poems.isEmpty()) return out;
        // Sorting a copy leaves the caller's list in its original order.
        ArrayList<PoetryItem> sorted = new ArrayList<>(poems);
        sorted.sort(new RecordComparator(10));

        if (mode == 0) {
            // 按册：按 bookName 分组（缺失回退到年级名 / "课外名篇"），册内分组
            LinkedHashMap<String, List<PoetryItem>> byGroup = new LinkedHashMap<>();
            for (PoetryItem p : sorted) {
                String key;
                // TextUtils.isEmpty is true for both null and "", so either falls back to the
                // grade name, then to "课外名篇".
                if (!TextUtils.isEmpty(p.bookName)) {
                    key = p.bookName;
                } else if (p.grade > 0) {
                    key = gradeName(p.grade);
                } else {
                    key = "课外名篇";
                }
                List<PoetryItem> list = byGroup.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    byGroup.put(key, list);
                }
                list.add(p);
            }
            // The map keeps first-seen order from the sorted poems; the keys are then re-sorted to
            // fix the order of titles.
            ArrayList<String> keys = new ArrayList<>(byGroup.keySet());
            keys.sort(new RecordComparator(11));
            for (String key : keys) {
                addGroups(out, byGroup.get(key), key);
            }
        } else if (mode == 1) {
            // 按年级：只收 grade > 0 的古诗
            LinkedHashMap<Integer, List<PoetryItem>> byGrade = new LinkedHashMap<>();
            for (PoetryItem p : sorted) {
                // Poems without a grade are dropped entirely here, so the result can be empty even
                // for non-empty input.
                if (p.grade <= 0) continue;
                List<PoetryItem> list = byGrade.get(p.grade);
                if (list == null) {
                    list = new ArrayList<>();
                    byGrade.put(p.grade, list);
                }
                list.add(p);
            }
            ArrayList<Integer> keys = new ArrayList<>(byGrade.keySet());
            keys.sort(new RecordComparator(12));
            for (int g : keys) {
                List<PoetryItem> items = byGrade.get(g);
                addGroups(out, items, gradeName(g));
            }
        } else {
            // 按难度：1-3 三档，超出范围按 1 处理
            LinkedHashMap<Integer, List<PoetryItem>> byDiff = new LinkedHashMap<>();
            for (PoetryItem p : sorted) {
                // Out-of-range difficulty is folded into level 1, e.g. 0 or 5 count as 1, so keys
                // are always 1 to 3.
                int d = (p.difficulty < 1 || p.difficulty > 3) ? 1 : p.difficulty;
                List<PoetryItem> list = byDiff.get(d);
                if (list == null) {
                    list = new ArrayList<>();
                    byDiff.put(d, list);
                }
                list.add(p);
            }
            ArrayList<Integer> keys = new ArrayList<>(byDiff.keySet());
            keys.sort(new RecordComparator(13));
            for (int d : keys) {
                List<PoetryItem> items = byDiff.get(d);
                int idx = (d < 1 || d > 3) ? 1 : d;
                // DIFFICULTY_LEVELS is indexed 1 to 3, so it needs at least four entries.
                addGroups(out, items, PoetryRepository.DIFFICULTY_LEVELS[idx]);
            }
        }
        return out;
    }
}
