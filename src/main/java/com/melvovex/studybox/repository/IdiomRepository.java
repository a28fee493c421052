/*
 * Loads the idiom list once from a JSON asset into shared static state. Serves it in pages of ten
 * and as random picks for idiom chaining, and provides two text helpers for search. loadIdioms
 * must run first, because the paging and random methods return an empty list, 0 or null while the
 * list is empty.
 */
package com.melvovex.studybox.repository;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class IdiomRepository {
    public static List<Idiom> idioms = new ArrayList<>();
    public static Random random = new Random();
    public static final String[] negativeWords = {
            // 负面字词表
            "臭","死","亡","崩","殒","殇","逝","尸","棺材","葬","穷","困","贫","病","残","败","亡","丢","失","绝","悲","哀","哭","泪","愁","忧","悔","恨","怨","怕","惊","慌","乱","危","险","祸","灾","难","羞","辱","耻","罪","恶","凶","狠","毒","偷","骗","谎","欺","空","虚","假","丑","笨","愚","蠢","懒","slow","苦","痛","伤","寒","冻","饥","饿","渴","孤","独","寂寞","俗","低俗","卑","微","贱","轻","破","碎","烂","糊","败","输","负","降","叛","逃","躲","藏","弃","抛",
    };

    public static void loadIdioms(Context context) {
        // Loads only while the list is empty, so a failed load is retried on the next call. Any
        // exception is printed and leaves the list as it was.
        if (!idioms.isEmpty()) return;
        try {
            InputStream is = context.getAssets().open("idiom/idioms_grade1.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);
            idioms = new Gson().fromJson(json, new TypeToken<List<Idiom>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getPageCount() {
        if (idioms.isEmpty()) return 0;
        // Integer ceiling division: 23 idioms give (23 + 9) / 10 = 3 pages.
        return (idioms.size() + 10 - 1) / 10;
    }

    public static ArrayList<Idiom> getPage(int page) {
        if (page < 0 || idioms.isEmpty()) return new ArrayList<>();
        int start = page * 10;
        if (start >= idioms.size()) return new ArrayList<>();
        int end = Math.min(start + 10, idioms.size());
        return new ArrayList<>(idioms.subList(start, end));
    }

    /**
     * Tries up to 50 random idioms whose last character begins some idiom, so the chain can
     * continue. A candidate can match itself when its first and last characters agree. After 50
     * misses it returns any random idiom.
     */
    public static Idiom randomChainIdiom() {
        if (idioms.isEmpty()) return null;
        for (int i = 0; i < 50; i++) {
            Idiom candidate = idioms.get(random.nextInt(idioms.size()));
            String tail = candidate.text.substring(candidate.text.length() - 1);
            Idiom next = randomIdiomStartingWith(tail);
            if (next != null) return candidate;
        }
        return idioms.get(random.nextInt(idioms.size()));
    }

    public static Idiom randomIdiomStartingWith(String firstChar) {
        ArrayList<Idiom> matches = new ArrayList<>();
        for (Idiom idiom : idioms) {
            // Prefix test on the whole text, so an argument longer than one character also works.
            if (idiom.text.startsWith(firstChar)) matches.add(idiom);
        }
        if (matches.isEmpty()) return null;
        return matches.get(random.nextInt(matches.size()));
    }

    // NFD 分解后去掉组合用的附加符号（NON_SPACING_MARK），例如拼音声调。
    public static String stripDiacritics(String s) {
        if (s == null) return "";
        // Example: "hǎo" decomposes to h, a, a combining caron and o, and comes back as "hao".
        String decomposed = java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD);
        StringBuilder sb = new StringBuilder(decomposed.length());
        for (int i = 0; i < decomposed.length(); i++) {
            char c = decomposed.charAt(i);
            int type = Character.getType(c);
            if (type == Character.NON_SPACING_MARK) continue;
            sb.append(c);
        }
        return sb.toString();
    }

    /** 将 haystack 转小写后查找 lower；haystack 为 null 时返回 false。 */
    public static boolean containsIgnoreCase(String haystack, String lower) {
        if (haystack == null) return false;
        // lower is not lowercased here, so callers must pass it already in lower case. toLowerCase
        // uses the default locale.
        return haystack.toLowerCase().contains(lower);
    }

    /**
     * Gson fills these by field name from the asset; fields missing from the JSON stay null or 0.
     */
    public static class Idiom {
        public String text;
        public String emoji;
        public String pinyin;
        public String meaning;
        public int level;
        public String next;
    }
}
