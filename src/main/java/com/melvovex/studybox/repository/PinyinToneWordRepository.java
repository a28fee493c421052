/*
 * Holds the ToneGroup value type for the tone game: a base syllable with its four toned syllables
 * and their matching characters.
 */
package com.melvovex.studybox.repository;

/** 声调大冒险的音节组。 */
public final class PinyinToneWordRepository {

    /** 一个基础音节 + 四个声调的音节 + 对应汉字 */
    public static final class ToneGroup {
        public final String base;
        public final String[] syllables; // 长度 4
        public final String[] hanzi;     // 长度 4

        /**
         * Arguments come in tone order one to four. syllables[i] and hanzi[i] belong to the same tone.
         */
        public ToneGroup(String base, String s1, String s2, String s3, String s4,
                                           String h1, String h2, String h3, String h4) {
            this.base = base;
            // New four-slot arrays are built from the arguments, so index 0 is tone one in both
            // arrays.
            this.syllables = new String[]{s1, s2, s3, s4};
            this.hanzi = new String[]{h1, h2, h3, h4};
        }
    }
}
