/*
 * Holds one character record (id, group number, character text, pinyin, words and icon), set by
 * the constructor and left publicly mutable.
 */
package com.melvovex.studybox.repository;

public class HanziOldRepository$HanziChar {
        public int id;
        public int group;
        public String text;   // 汉字
        public String pinyin;
        public String words;
        public String icon;

        public HanziOldRepository$HanziChar(int id, int group, String text, String pinyin, String words, String icon) {
            this.id = id;
            this.group = group;
            this.text = text;
            this.pinyin = pinyin;
            this.words = words;
            this.icon = icon;
        }
    }
