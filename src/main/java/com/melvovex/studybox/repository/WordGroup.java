package com.melvovex.studybox.repository;

/**
 * 词语分组数据模型。
 */
public final class WordGroup {

    /** 单个词语条目。 */
    public static class WordEntry {
        /**
         * No constructor, so every field stays null until set.
         */
        public String word;
        public String pinyin;
        public String meaning;
        public String icon;   // 图标
    }
}
