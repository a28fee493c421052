/*
 * Plain data model for one lesson's word list, where each entry holds word, pinyin, meaning and
 * icon strings.
 */
package com.melvovex.studybox.repository;

import java.util.List;

/**
 * 词语分组数据模型。
 */
public final class WordGroup {

    /** 课次，从 1 开始。 */
    public int lesson;
    public List<WordEntry> words;

    /** 单个词语条目。 */
    public static class WordEntry {
        public String word;
        public String pinyin;
        public String meaning;
        public String icon;   // 图标
    }
}
