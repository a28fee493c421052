/*
 * Holds an English word with its Chinese meaning, an icon and a memory tip.
 */
package com.melvovex.studybox.repository;

/**
 * 英中单词对，带图标和记忆提示
 */
public class WordOldRepository$WordPair {
    public String en; // 英文单词
    public String cn; // 中文含义
    public String icon; // 图标
    public String memoryTip; // 记忆提示

    // 基础构造函数
    public WordOldRepository$WordPair(String en, String cn, String icon, String memoryTip) {
        this.en = en;
        this.cn = cn;
        this.icon = icon;
        this.memoryTip = memoryTip;
    }

    // 两参数构造函数，使用默认图标和提示
    public WordOldRepository$WordPair(String en, String cn) {
        // Delegates to the full constructor with a fixed emoji icon and a default tip text, so
        // these two fields start non-null.
        this(en, cn, "📝", "暂无记忆提示，请翻书复习哦~");
    }
}
