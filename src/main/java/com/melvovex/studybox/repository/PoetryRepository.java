/*
 * Loads poems from bundled JSON assets with Gson into two static lists: loadedPoems holds one book
 * and is replaced by each loadBook call, while allPoems holds every book merged and deduplicated
 * by id, filled once by loadAllPoems. getAllPoems and filterPoems call loadAllPoems themselves, so
 * callers need no separate setup step. filterPoems narrows a list by category, then by grade and
 * difficulty. searchLines finds the lines that contain a keyword, and extractCommonChars uses it
 * to keep only characters that really occur in some line.
 */
package com.melvovex.studybox.repository;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PoetryRepository {
    /**
     * One decoded line of a poem; the snake_case field names must match the JSON keys, because
     * Gson fills fields by their declared names.
     */
    public static class PoetryLine {
        public int line_index;
        public String text;
        public String clean_text;
        public List<String> keywords;
        public List<String> emoji_hints;

        /**
         * Prefers the stored clean_text and derives one from text only when it is null or empty,
         * so a line with neither yields "" rather than null.
         */
        public String getCleanText() {
            if (clean_text != null && !clean_text.isEmpty()) return clean_text;
            return stripPunctuation(text);
        }
    }

    /**
     * One decoded poem; bookName is overwritten by loadBook and loadAllPoems with the name of the
     * book it was read from.
     */
    public static class PoetryItem {
        public int id;
        public String author, title, dynasty, genre, translation, appreciation, bookName, tune;
        public int grade;      // 年级：1-6小学，7-9初中，10-12高中，0课外名篇
        public int difficulty; // 难度：1-3 三档；0=未分档
        public List<String> tags;
        public List<String> clues;
        public List<PoetryLine> lines;
        public List<String> poem_keywords;
        public List<String> emoji_hints;

        /**
         * Joins tune and title with "·" unless the title already equals or starts with the tune;
         * e.g. tune "水调歌头" and title "明月几时有" give "水调歌头·明月几时有", while title "水调歌头·其一" is returned
         * trimmed as it is. A blank tune returns title untrimmed, which may be null.
         */
        public String getDisplayName() {
            if (tune == null || tune.trim().isEmpty()) return title;
            String t = tune.trim();
            String ti = title != null ? title.trim() : "";
            if (t.equals(ti) || ti.startsWith(t)) return ti;
            return t + "·" + ti;
        }
    }

    /**
     * Pairs a matching line with the poem that owns it; searchLines builds one per matching line.
     */
    public static class FeihualingMatch {
        public PoetryItem poem;
        public PoetryLine line;
        public FeihualingMatch(PoetryItem poem, PoetryLine line) {
            this.poem = poem;
            this.line = line;
        }
    }

    public static class PoetrySearchHit {
        public final PoetryItem poem;
        public final PoetryLine line;
        public final int matchType;
        public final String matchedText;

        public PoetrySearchHit(PoetryItem poem, PoetryLine line, int matchType, String matchedText) {
            this.poem = poem;
            this.line = line;
            this.matchType = matchType;
            this.matchedText = matchedText;
        }
    }

    /**
     * Holds only the most recent book read by loadBook; it is cleared first, so a failed read
     * leaves it empty.
     */
    public static final ArrayList<PoetryItem> loadedPoems = new ArrayList<>();
    /**
     * Every book merged, keeping the first poem seen for each id; filterPoems can return this list
     * itself rather than a copy.
     */
    public static final ArrayList<PoetryItem> allPoems = new ArrayList<>();
    /**
     * Set after the first full pass of loadAllPoems; together with a non-empty allPoems it makes
     * later calls return at once.
     */
    public static boolean loaded = false;

    /**
     * Removes whitespace, ASCII punctuation and the listed full-width marks; e.g. "床前明月光，" becomes
     * "床前明月光". Unlike normalize it keeps "、" and "·".
     */
    public static String stripPunctuation(String text) {
        if (text == null) return "";
        return text.replaceAll("[\\s\\p{Punct}，。！？；：‘’“”《》（）—…]", "");
    }

    /**
     * Same filter as PoetrySearchActivity.highlight: drops whitespace, the listed CJK marks and
     * ASCII characters that are not letters or digits; null gives "".
     */
    public static String normalize(String text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (char ch : text.toCharArray()) {
            // Non-ASCII characters pass unless they are in the mark list, so CJK text survives
            // while e.g. "a-b，c" becomes "abc".
            if (Character.isWhitespace(ch) || "，。！？；：‘’“”《》（）—…、·「」【】".indexOf(ch) >= 0
                    || (ch < '\u0080' && !Character.isLetterOrDigit(ch))) continue;
            sb.append(ch);
        }
        return sb.toString();
    }

    
    /**
     * Returns a new list, so callers may sort or trim it without changing allPoems; the poem
     * objects themselves are shared.
     */
    public static ArrayList<PoetryItem> getAllPoems(Context context) {
        loadAllPoems(context);
        return new ArrayList<>(allPoems);
    }

    /**
     * Collects CJK characters from keywords and line text in first-seen order, keeps those that
     * searchLines finds in some line of the given poems, and falls back to the twenty base
     * characters when poems is null or empty or nothing survives.
     */
    public static ArrayList<String> extractCommonChars(List<PoetryItem> poems) {
        Map<String, Integer> heatMap = new LinkedHashMap<>();
        String[] baseChars = {"月","春","风","花","山","水","夜","日","江","红","雨","秋","雪","云","鸟","天","人","草","石","木"};
        
        if (poems == null || poems.isEmpty()) {
            ArrayList<String> defaultChars = new ArrayList<>();
            for (int i=0; i<20; i++) defaultChars.add(baseChars[i]);
            return defaultChars;
        }

        // poem_keywords 中的字权重 ×3，正文中的字每出现一次 +1
        for (PoetryItem p : poems) {
            if (p.poem_keywords != null) {
                for (String kw : p.poem_keywords) {
                    if (kw == null) continue;
                    for (char c : kw.toCharArray()) {
                        String s = String.valueOf(c);
                        if (s.matches("[\\u4e00-\\u9fa5]")) {
                            heatMap.put(s, heatMap.getOrDefault(s, 0) + 3);
                        }
                    }
                }
            }
            if (p.lines != null) {
                for (PoetryLine line : p.lines) {
                    String text = line.getCleanText();
                    for (char c : text.toCharArray()) {
                        String cs = String.valueOf(c);
                        if (cs.matches("[\\u4e00-\\u9fa5]")) {
                            heatMap.put(cs, heatMap.getOrDefault(cs, 0) + 1);
                        }
                    }
                }
            }
        }

        ArrayList<String> result = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : heatMap.entrySet()) {
            String char_str = entry.getKey();
            // Keyword characters that occur in no line are dropped here; each distinct character
            // costs one full scan of every line of every poem.
            if (!searchLines(char_str, poems).isEmpty()) {
                result.add(char_str);
            }
        }
        
        // 兜底：没有可用的字时，使用默认的常见意象字
        if (result.isEmpty()) {
            for (int i=0; i<20; i++) result.add(baseChars[i]);
        }
        return result;
    }

    /**
     * Category 0 reads one book through loadBook, 1 to 4 take grade ranges from allPoems and any
     * other value takes all of allPoems; grade and difficulty then narrow that base list.
     */
    public static ArrayList<PoetryItem> filterPoems(Context context,
                                                    int bookIndex, int category,
                                                    int grade, int difficulty) {
        loadAllPoems(context);

        // 第1层：按来源/类别筛选
        ArrayList<PoetryItem> baseList = new ArrayList<>();
        if (category == 0) {
            // Side effect: the shared loadedPoems is replaced by this book.
            loadBook(context, bookIndex);
            baseList.addAll(loadedPoems);
        } else if (category == 1) {
            // 小学全套: grade 1-6
            for (PoetryItem p : allPoems) {
                if (p.grade >= 1 && p.grade <= 6) baseList.add(p);
            }
        } else if (category == 2) {
            // 初中全套: grade 7-9
            for (PoetryItem p : allPoems) {
                if (p.grade >= 7 && p.grade <= 9) baseList.add(p);
            }
        } else if (category == 3) {
            // 高中全套: grade 10-12
            for (PoetryItem p : allPoems) {
                if (p.grade >= 10 && p.grade <= 12) baseList.add(p);
            }
        } else if (category == 4) {
            // 课外名篇: grade 0
            for (PoetryItem p : allPoems) {
                if (p.grade == 0) baseList.add(p);
            }
        } else {
            // 全库古诗
            baseList.addAll(allPoems);
        }

        // 第2层：按年级+难度筛选（0=全部不筛）
        // grade 或 difficulty 为 0 的条目不参与对应维度的筛选
        ArrayList<PoetryItem> result = new ArrayList<>();
        for (PoetryItem p : baseList) {
            // E.g. grade 8 keeps poems of grade 8 and grade 0 and drops grade 7; difficulty works
            // the same way.
            if (grade != 0 && p.grade > 0 && p.grade != grade) continue;
            if (difficulty != 0 && p.difficulty > 0 && p.difficulty != difficulty) continue;
            result.add(p);
        }
        // An empty filter result falls back to baseList, and an empty baseList falls back to
        // allPoems itself rather than a copy.
        return result.isEmpty()
                ? (baseList.isEmpty() ? allPoems : baseList)
                : result;
    }

    /**
     * The array positions line up with the filterPoems arguments: BOOK_CATEGORIES index is
     * category, GRADE_LEVELS index is grade 0 to 12, DIFFICULTY_LEVELS index is difficulty 0 to 3.
     */
    public static final String[] BOOK_CATEGORIES = {"当前册", "小学全套", "初中全套", "高中全套", "课外名篇", "全库古诗"};
    public static final String[] GRADE_LEVELS = {"全部年级", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级", "高一", "高二", "高三"};
    public static final String[] DIFFICULTY_LEVELS = {"全部难度", "简单 (入门)", "中等 (进阶)", "挑战 (拔高)"};

    /**
     * Parallel to ASSET_PATHS: both hold 26 entries, and entry i names the book read from
     * ASSET_PATHS[i].
     */
    public static final String[] BOOK_NAMES = {
            "小学一年级上册", "小学一年级下册", "小学二年级上册", "小学二年级下册",
            "小学三年级上册", "小学三年级下册", "小学四年级上册", "小学四年级下册",
            "小学五年级上册", "小学五年级下册", "小学六年级上册", "小学六年级下册",
            "初中一年级上册", "初中一年级下册", "初中二年级上册", "初中二年级下册",
            "初中三年级上册", "初中三年级下册", "高中一年级上册", "高中一年级下册",
            "高中二年级上册", "高中二年级下册", "高中三年级上册",
            "课外名篇（一）", "课外名篇（二）", "课外名篇（三）"
    };

    public static final String[] ASSET_PATHS = {
            "poetry/poetry_grade1_up.json", "poetry/poetry_grade1_down.json",
            "poetry/poetry_grade2_up.json", "poetry/poetry_grade2_down.json",
            "poetry/poetry_grade3_up.json", "poetry/poetry_grade3_down.json",
            "poetry/poetry_grade4_up.json", "poetry/poetry_grade4_down.json",
            "poetry/poetry_grade5_up.json", "poetry/poetry_grade5_down.json",
            "poetry/poetry_grade6_up.json", "poetry/poetry_grade6_down.json",
            "poetry/poetry_middle1_up.json", "poetry/poetry_middle1_down.json",
            "poetry/poetry_middle2_up.json", "poetry/poetry_middle2_down.json",
            "poetry/poetry_middle3_up.json", "poetry/poetry_middle3_down.json",
            "poetry/poetry_high1_up.json", "poetry/poetry_high1_down.json",
            "poetry/poetry_high2_up.json", "poetry/poetry_high2_down.json",
            "poetry/poetry_high3_up.json",
            "poetry/poetry_extra1.json", "poetry/poetry_extra2.json", "poetry/poetry_extra3.json"
    };

    /**
     * An out-of-range index reads book 0 instead; any read or parse error is printed and leaves
     * loadedPoems empty.
     */
    public static void loadBook(Context context, int bookIndex) {
        loadedPoems.clear();
        if (bookIndex < 0 || bookIndex >= ASSET_PATHS.length) bookIndex = 0;
        String filename = ASSET_PATHS[bookIndex];
        try {
            InputStream is = context.getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<PoetryItem>>(){}.getType();
            List<PoetryItem> list = gson.fromJson(json, listType);
            if (list != null) {
                String name = (bookIndex >= 0 && bookIndex < BOOK_NAMES.length)
                        ? BOOK_NAMES[bookIndex] : BOOK_NAMES[0];
                for (PoetryItem p : list) {
                    p.bookName = name;
                }
                loadedPoems.addAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the assets in index order, so for a repeated id the copy from the earlier book, with
     * its bookName, is the one kept.
     */
    public static synchronized void loadAllPoems(Context context) {
        // Reload when nothing was loaded, even if already marked as loaded.
        if (loaded && !allPoems.isEmpty()) return;
        
        allPoems.clear();
        Gson gson = new Gson();
        Type listType = new TypeToken<List<PoetryItem>>(){}.getType();
        
        for (int i = 0; i < ASSET_PATHS.length; i++) {
            String filename = ASSET_PATHS[i];
            String bookName = (i >= 0 && i < BOOK_NAMES.length) ? BOOK_NAMES[i] : BOOK_NAMES[0];
            
            // try-with-resources so the stream is always closed
            try (InputStream is = context.getAssets().open(filename)) {
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                
                String json = new String(buffer, StandardCharsets.UTF_8);
                List<PoetryItem> list = gson.fromJson(json, listType);
                
                if (list != null) {
                    for (PoetryItem p : list) {
                        p.bookName = bookName;
                        boolean dup = false;
                        // A linear scan of allPoems for each new poem makes the merge quadratic in
                        // the number of poems.
                        for (PoetryItem ex : allPoems) {
                            if (ex.id == p.id) { dup = true; break; }
                        }
                        if (!dup) allPoems.add(p);
                    }
                }
            } catch (Exception e) {
                // Log and continue; don't let one corrupt file fail the whole engine
                e.printStackTrace();
            }
        }
        // Becomes true even when every file failed; the isEmpty test at the top then forces
        // another pass on the next call.
        loaded = true;
    }

    /**
     * 收集 clean_text 或原文 text 中包含 keyword 的所有诗句。
     */
    public static ArrayList<FeihualingMatch> searchLines(String keyword, List<PoetryItem> poems) {
        ArrayList<FeihualingMatch> results = new ArrayList<>();
        // A null or empty keyword, or null poems, yields an empty list.
        if (keyword == null || keyword.isEmpty() || poems == null) return results;
        
        for (PoetryItem p : poems) {
            if (p.lines == null) continue;
            
            for (PoetryLine l : p.lines) {
                boolean isMatch = false;
                
                // 字面匹配：clean_text 或原文 text 包含 keyword
                if (l.getCleanText().contains(keyword)) {
                    isMatch = true;
                } else if (l.text != null && l.text.contains(keyword)) {
                    isMatch = true;
                }
                
                if (isMatch) {
                    results.add(new FeihualingMatch(p, l));
                }
            }
        }
        return results;
    }
}
