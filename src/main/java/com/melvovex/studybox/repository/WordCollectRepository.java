/*
 * Saves Chinese-vocabulary words under module "YUWEN" through two stores. Flashcard words become
 * FavoriteStore entries of type "flashcard", and textbook words become MistakeStore records whose
 * extra is "textbook". isCollected checks only FavoriteStore, so a word saved through
 * collectTextbookWord does not show as collected there. CollectItem is a plain holder for a
 * pending word with a creation timestamp.
 */
package com.melvovex.studybox.repository;

import android.content.Context;
import android.text.TextUtils;

import app.study.FavoriteItem;
import app.study.FavoriteStore;
import app.study.MistakeRecord;
import app.study.MistakeStore;

/**
 * 语文词语收藏仓库（module="YUWEN"）。
 *   - 词语自测卡 → FavoriteStore，类型 "flashcard"
 *   - 课文词     → MistakeStore，类型 "textbook"
 */
public final class WordCollectRepository {

    /**
     * 收藏自测卡中的词（module=YUWEN， itemId=word）。
     */
    public static void collectFlashcard(Context ctx,
                                        String word, String pinyin,
                                        String buildSource) {
        // A null or empty word returns without writing anything.
        if (TextUtils.isEmpty(word)) return;
        String name = "词语自测卡";
        FavoriteStore.addFavorite(ctx, new FavoriteItem(
                "YUWEN", name, word, pinyin, "flashcard", buildSource));
    }

    /**
     * 收藏课文侧的词 — 写入 MistakeStore。
     */
    public static void collectTextbookWord(Context ctx,
                                            String buildSource,
                                            String word,
                                            String lessonTitle,
                                            String pinyin) {
        if (TextUtils.isEmpty(word)) return;
        // An empty source falls back to "词语自测卡", the same label collectFlashcard passes as its
        // item name.
        if (TextUtils.isEmpty(buildSource)) buildSource = "词语自测卡";
        MistakeRecord r = new MistakeRecord(
                "YUWEN", buildSource, word, word);
        r.title = lessonTitle;
        r.extra = "textbook";
        r.hint  = pinyin;
        MistakeStore.addMistake(ctx, r);
    }

    /**
     * 是否收藏过。
     */
    public static boolean isCollected(Context ctx, String word) {
        if (TextUtils.isEmpty(word)) return false;
        // The lookup uses only the module and the word, so any favorite of the same word in this
        // module counts.
        return FavoriteStore.isFavorite(ctx, "YUWEN", word);
    }

    /**
     * 一条待收藏的词。
     */
    public static class CollectItem {
        public String word;
        public String pinyin;
        public String source;
        /**
         * 收藏时间戳（ms），无参构造时为 0。
         */
        public long   timestamp;

        public CollectItem() {}

        public CollectItem(String word, String pinyin, String source) {
            this.word      = word;
            this.pinyin    = pinyin;
            this.source    = source;
            // This constructor stamps the current wall-clock time in milliseconds, while the
            // no-argument one leaves it at 0.
            this.timestamp = System.currentTimeMillis();
        }
    }

}
