/*
 * Simple holder for an English word and its Chinese meaning, both filled by the constructor.
 */
package com.melvovex.studybox.repository;

/**
 * 英中单词对
 */
public class WordLearnRepository$WordPair {
    public String en; // 英文单词
    public String cn; // 中文含义

    public WordLearnRepository$WordPair(String en, String cn) {
        this.en = en;
        this.cn = cn;
    }
}
