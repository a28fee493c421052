/*
 * Loads three lists of character-discrimination exercises from JSON assets, drops malformed or
 * duplicated entries, and caches each list in a static field. Each synchronized getter checks its
 * field for null, then calls loadJsonList and the matching filter, so later calls return the same
 * list object. getHanzi builds a text-to-HanziChar map on the first non-blank lookup by merging
 * several volumes of HanziRepository cards. prepareFillBlank blanks the first occurrence of one
 * character in a word to form a prompt.
 */
package com.melvovex.studybox.repository;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 辨析题库仓库：加载并缓存 3 份题库（同音易混 / 多音字 / 形近字），
 * 并聚合"汉字释义索引"，供按字查询注音、释义、例词等。
 *
 * 数据来源（assets/yuwen/）：
 *   - homophone_groups.json  同音易混组
 *   - polyphone_chars.json   多音字多读音
 *   - similar_chars.json     形近字
 *
 * 汉字释义来源：复用 HanziRepository 的汉字卡库（含 words/icon）。
 *
 * 同步 Gson 缓存；汉字索引惰性构建（首次查询时建）。
 */
public final class CharDiscriminationRepository {

    private static final String TAG = "CharDiscrimination";

    // ====== 题库数据结构 ======

    /** 同音易混组：同一拼音下的一组字。 */
    public static class HomophoneGroup {
        public String pinyin;        // 共同拼音
        public List<String> chars;   // 同音易混的字
        /**
         * A null chars list counts as 0, so callers can size a group without a null check.
         */
        public int size() { return chars == null ? 0 : chars.size(); }
    }

    /** 多音字：一个字的多种读音。 */
    public static class PolyphoneChar {
        public String id;
        /**
         * Gson maps the JSON key "char" here because char is a Java keyword and cannot be a field
         * name.
         */
        @SerializedName("char") public String char_;  // 多音字
        public List<Reading> readings;
        public String getChar() { return char_; }
    }

    public static class Reading {
        public String pinyin;        // 该读音拼音
        public List<String> words;   // 该读音对应的词举例
        public String hint;          // 字义提示
    }

    /** 形近字：易混的字簇。 */
    public static class SimilarChar {
        public String id;
        public String base;          // 题面字
        public List<String> similar; // 与 base 易混的字（不含 base）
        public String hint;          // 辨析提醒
    }

    /** 填空辨析题：挖空题面 + 供选的字。 */
    public static class BlankQuestion {
        public String word;          // 完整词语
        public String sourceId;      // 来源题库 id
        public String prompt;        // 挖空题面
        /**
         * Starts empty rather than null, so options can be added to it directly.
         */
        public List<String> options = new ArrayList<>(); // 供选字
        public String answer;        // 答案
        public String icon;          // emoji 装饰
    }

    // ====== 内部状态 ======

    public static ArrayList<HomophoneGroup> homophoneGroups;
    /**
     * Null until getPolyphoneChars first runs, then holds only entries that passed
     * filterPolyphoneChars.
     */
    public static ArrayList<PolyphoneChar> polyphoneChars;
    public static ArrayList<SimilarChar> similarChars;
    /** 汉字释义索引：hz -> HanziChar（多册合并去重，惰性构建） */
    public static HashMap<String, HanziRepository.HanziChar> hanziIndex;

    // ====== 对外 API ======

    /** 同音易混组（全局缓存，仅加载一次）。 */
    public static synchronized List<HomophoneGroup> getHomophoneGroups(Context ctx) {
        // A missing or unparsable asset still yields a non-null empty list, so a failure is cached
        // as well and the file is not read again.
        if (homophoneGroups != null) return homophoneGroups;
        Type t = new TypeToken<List<HomophoneGroup>>() {}.getType();
        List<HomophoneGroup> list = loadJsonList(ctx, "yuwen/homophone_groups.json", t);
        homophoneGroups = filterHomophoneGroups(list);
        return homophoneGroups;
    }

    /** 多音字列表（全局缓存，仅加载一次）。 */
    public static synchronized List<PolyphoneChar> getPolyphoneChars(Context ctx) {
        if (polyphoneChars != null) return polyphoneChars;
        Type t = new TypeToken<List<PolyphoneChar>>() {}.getType();
        List<PolyphoneChar> list = loadJsonList(ctx, "yuwen/polyphone_chars.json", t);
        polyphoneChars = filterPolyphoneChars(list);
        return polyphoneChars;
    }

    /** 形近字列表（全局缓存，仅加载一次）。 */
    public static synchronized List<SimilarChar> getSimilarChars(Context ctx) {
        if (similarChars != null) return similarChars;
        Type t = new TypeToken<List<SimilarChar>>() {}.getType();
        List<SimilarChar> list = loadJsonList(ctx, "yuwen/similar_chars.json", t);
        similarChars = filterSimilarChars(list);
        return similarChars;
    }

    /** 查汉字释义，无则返回 null。 */
    public static synchronized HanziRepository.HanziChar getHanzi(Context ctx, String hz) {
        if (isBlank(hz)) return null;
        // The first lookup reads every volume file while holding the class lock, because the
        // method is synchronized.
        if (hanziIndex == null) hanziIndex = buildHanziIndex(ctx);
        return hanziIndex.get(hz);
    }

    // ====== 题库加载（容错：文件缺失/格式坏返回空列表，不崩溃） ======

    public static List loadJsonList(Context ctx, String assetPath, Type type) {
        // A null context gives an empty list, which the getters then cache.
        if (ctx == null) return new ArrayList<>();
        String json;
        try (InputStream is = ctx.getAssets().open(assetPath)) {
            byte[] buf = new byte[is.available()];
            is.read(buf);
            json = new String(buf, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "辨析题库读取失败: " + assetPath, e);
            return new ArrayList<>();
        }
        try {
            // Gson returns null for empty input, hence the null check below. The element type
            // comes only from the TypeToken the caller passes.
            List list = new Gson().fromJson(json, type);
            return list == null ? new ArrayList<>() : list;
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "辨析题库解析失败: " + assetPath, e);
            return new ArrayList<>();
        }
    }

    // ====== 题库过滤（字段残缺 / 条目重复 -> 跳过） ======

    public static ArrayList<HomophoneGroup> filterHomophoneGroups(List items) {
        ArrayList<HomophoneGroup> out = new ArrayList<>();
        for (Object o : items) {
            // The cast holds only if the list was parsed with the HomophoneGroup type.
            HomophoneGroup g = (HomophoneGroup) o;
            if (g == null || isBlank(g.pinyin)) continue;
            // A group needs at least two characters to be confusable.
            if (g.chars == null || g.chars.size() < 2) continue;
            boolean bad = false;
            ArrayList<String> seen = new ArrayList<>();
            for (String ch : g.chars) {
                // A single blank or repeated character rejects the whole group, not just that
                // character: ["A","B","A"] is dropped entirely.
                if (isBlank(ch) || seen.contains(ch)) { bad = true; break; }
                seen.add(ch);
            }
            if (!bad) out.add(g);
        }
        return out;
    }

    public static ArrayList<PolyphoneChar> filterPolyphoneChars(List items) {
        ArrayList<PolyphoneChar> out = new ArrayList<>();
        for (Object o : items) {
            PolyphoneChar p = (PolyphoneChar) o;
            // A character needs at least two readings to count as polyphonic.
            if (p == null || isBlank(p.char_) || p.readings == null || p.readings.size() < 2) continue;
            boolean bad = false;
            ArrayList<String> seen = new ArrayList<>();
            for (Reading r : p.readings) {
                if (r == null || isBlank(r.pinyin) || r.words == null || r.words.isEmpty()) { bad = true; break; }
                // Pinyin is compared as an exact string, so "le" and "lè" are treated as different
                // readings.
                if (seen.contains(r.pinyin)) { bad = true; break; }
                seen.add(r.pinyin);
            }
            if (!bad) out.add(p);
        }
        return out;
    }

    public static ArrayList<SimilarChar> filterSimilarChars(List items) {
        ArrayList<SimilarChar> out = new ArrayList<>();
        for (Object o : items) {
            SimilarChar s = (SimilarChar) o;
            if (s == null || isBlank(s.base)) continue;
            // At least two similar characters are required, so each kept cluster has three or more
            // characters including base.
            if (s.similar == null || s.similar.size() < 2) continue;
            boolean bad = false;
            ArrayList<String> seen = new ArrayList<>();
            // base is seeded into seen, so a similar list that repeats base is rejected.
            seen.add(s.base);
            for (String ch : s.similar) {
                if (isBlank(ch) || seen.contains(ch)) { bad = true; break; }
                seen.add(ch);
            }
            if (!bad) out.add(s);
        }
        return out;
    }

    // ====== 汉字索引构建（惰性，聚合各册） ======

    public static HashMap<String, HanziRepository.HanziChar> buildHanziIndex(Context ctx) {
        HashMap<String, HanziRepository.HanziChar> idx = new HashMap<>();
        // An empty index is cached by getHanzi, so every later lookup returns null.
        if (ctx == null) return idx;
        // 依次加载写字卡（含索引 0）与认字卡；同一 hz 优先保留带 words 的版本，其次带 icon 的版本。
        ArrayList<String> paths = new ArrayList<>();
        // Volume 0 contributes only its write-card file, and each later volume adds its write file
        // and then its read file. With volumeAssetPaths.length 3 the order is write0, write1,
        // read1, write2, read2.
        paths.add(HanziRepository.getWriteAssetPath(0));
        for (int b = 1; b < HanziRepository.volumeAssetPaths.length; b++) {
            paths.add(HanziRepository.getWriteAssetPath(b));
            paths.add(HanziRepository.getReadAssetPath(b));
        }
        for (String path : paths) {
            List<HanziRepository.HanziChar> chars = HanziRepository.loadHanziChars(ctx, path);
            // A file that yields null is skipped, and the remaining files still load.
            if (chars == null) continue;
            for (HanziRepository.HanziChar hc : chars) {
                if (hc == null || isBlank(hc.text)) continue;
                HanziRepository.HanziChar exist = idx.get(hc.text);
                if (exist != null) {
                    // A later entry replaces an earlier one if it has words and the earlier one
                    // does not. If both or neither have words, it replaces only when it has an
                    // icon and the earlier one lacks one. Otherwise the first-loaded entry stays.
                    boolean replace = !isBlank(hc.words);
                    if (replace == !isBlank(exist.words)) {
                        replace = !isBlank(hc.icon);
                        if (replace == !isBlank(exist.icon)) replace = false;
                    }
                    if (!replace) continue;
                }
                idx.put(hc.text, hc);
            }
        }
        Log.d(TAG, "字词索引构建完成: " + idx.size() + " 个字");
        return idx;
    }

    // ====== 填空题计算 ======

    /**
     * 填空题：把 fullText 中 blankChar 第一次出现处替换为全角括号「（　）」，得到挖空题面。
     * 空参或未命中返回 null。
     *
     * 例：fullText="无能为饮"，blankChar="饮" → "无能为（　）"
     */
    public static String prepareFillBlank(String fullText, String blankChar) {
        // isBlank trims, so a whitespace-only blankChar returns null. fullText itself is searched
        // untrimmed.
        if (isBlank(fullText) || isBlank(blankChar)) return null;
        int pos = fullText.indexOf(blankChar);
        if (pos < 0) return null;
        return fullText.substring(0, pos) + "（\u3000）"
                + fullText.substring(pos + blankChar.length());
    }

    public static boolean isBlank(String s) {
        // trim only strips characters up to U+0020, so a string of ideographic spaces (U+3000) is
        // not blank.
        return s == null || s.trim().isEmpty();
    }
}
