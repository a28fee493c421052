/*
 * Loads the primary-school character lists, word lists and the word-to-picture override table from
 * JSON assets, and keeps them in static fields shared by every caller. Character lists go through
 * loadVolume into hanziList, which getPage and getPageCount slice into pages of ten and
 * findHanziById searches. Word lists go through getWordGroups, which parses the term's words file,
 * lets mergeWordIcons overwrite entry icons from the override table, and caches the result per
 * term. The chosen term lives in currentVolume; setCurrentVolume saves it to shared preferences
 * and getCurrentVolume restores it once.
 */
package com.melvovex.studybox.repository;

import android.util.Log;

import com.melvovex.studybox.App;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.GradeMapper;

// 单字表、词语表和配图覆盖表的加载与缓存。
public final class HanziRepository {

    public static HashMap lookupCache;

    /**
     * Indexed by the value calcVolumeIndex returns. The first grade's first term has one combined
     * file, and every later term has a write file followed by a read file, giving 23 entries.
     */
    public static final String[] volumeAssetPaths = {
            "yuwen/hanzi_grade1_up.json",
            "yuwen/hanzi_grade1_down_write.json",
            "yuwen/hanzi_grade1_down_read.json",
            "yuwen/hanzi_grade2_up_write.json",
            "yuwen/hanzi_grade2_up_read.json",
            "yuwen/hanzi_grade2_down_write.json",
            "yuwen/hanzi_grade2_down_read.json",
            "yuwen/hanzi_grade3_up_write.json",
            "yuwen/hanzi_grade3_up_read.json",
            "yuwen/hanzi_grade3_down_write.json",
            "yuwen/hanzi_grade3_down_read.json",
            "yuwen/hanzi_grade4_up_write.json",
            "yuwen/hanzi_grade4_up_read.json",
            "yuwen/hanzi_grade4_down_write.json",
            "yuwen/hanzi_grade4_down_read.json",
            "yuwen/hanzi_grade5_up_write.json",
            "yuwen/hanzi_grade5_up_read.json",
            "yuwen/hanzi_grade5_down_write.json",
            "yuwen/hanzi_grade5_down_read.json",
            "yuwen/hanzi_grade6_up_write.json",
            "yuwen/hanzi_grade6_up_read.json",
            "yuwen/hanzi_grade6_down_write.json",
            "yuwen/hanzi_grade6_down_read.json"
    };

    /**
     * Display names in the same order as volumeAssetPaths, so the same index picks a file and its
     * label.
     */
    public static final String[] volumeNames = {
            "一年级上册",
            "一年级下册 (会写)",
            "一年级下册 (会认)",
            "二年级上册 (会写)",
            "二年级上册 (会认)",
            "二年级下册 (会写)",
            "二年级下册 (会认)",
            "三年级上册 (会写)",
            "三年级上册 (会认)",
            "三年级下册 (会写)",
            "三年级下册 (会认)",
            "四年级上册 (会写)",
            "四年级上册 (会认)",
            "四年级下册 (会写)",
            "四年级下册 (会认)",
            "五年级上册 (会写)",
            "五年级上册 (会认)",
            "五年级下册 (会写)",
            "五年级下册 (会认)",
            "六年级上册 (会写)",
            "六年级上册 (会认)",
            "六年级下册 (会写)",
            "六年级下册 (会认)"
    };

    /**
     * Shorter labels, also in volumeAssetPaths order.
     */
    public static final String[] volumeShortNames = {
            "一年级上", "一年级下(写)", "一年级下(认)",
            "二年级上(写)", "二年级上(认)",
            "二年级下(写)", "二年级下(认)",
            "三年级上(写)", "三年级上(认)",
            "三年级下(写)", "三年级下(认)",
            "四年级上(写)", "四年级上(认)",
            "四年级下(写)", "四年级下(认)",
            "五年级上(写)", "五年级上(认)",
            "五年级下(写)", "五年级下(认)",
            "六年级上(写)", "六年级上(认)",
            "六年级下(写)", "六年级下(认)"
    };

    /**
     * loadedVolume is the value loadVolume last filled hanziList with. currentVolume is the chosen
     * term, 0 to 11. volumeRestored records whether the saved preference has already been
     * consulted.
     */
    public static int loadedVolume = 0;
    public static int currentVolume = 0;
    public static boolean volumeRestored = false;
    public static ArrayList<HanziChar> hanziList = new ArrayList<>();
    // 词语表缓存，按册序号索引。
    public static final HashMap<Integer, List<WordGroup>> wordGroupCache = new HashMap<>();
    /** 词语→配图，首次用到时由选词填空建立。 */
    public static HashMap<String, String> wordIconIndex;

    /**
     * Overwrites the icon of each entry whose word appears in the override table under this term's
     * grade key. The table is built on first use under a lock on the class, so concurrent callers
     * parse the asset at most once. If context is null, an empty table is cached, and later calls
     * then never load the asset, even when they pass a context.
     */
    public static void mergeWordIcons(android.content.Context context, int volume, List<WordGroup> groups) {
        if (groups.isEmpty()) return;
        // Only terms 0 to 11 map to a grade key. Any other value leaves the groups untouched.
        if (volume < 0 || volume >= 12) return;
        String gName = GradeMapper.gradeOfVolume(volume);
        Map<String, Map<String, String>> overrides;
        synchronized (HanziRepository.class) {
            overrides = iconOverrides;
            if (overrides == null) {
                overrides = new HashMap<>();
                if (context == null) { iconOverrides = (HashMap<String, Map<String, String>>) overrides; } else {
                    try (InputStream is = context.getAssets().open("yuwen/word_icons.json")) {
                        byte[] buffer = new byte[is.available()];
                        is.read(buffer);
                        String json = new String(buffer, StandardCharsets.UTF_8);
                        JsonElement root = new Gson().fromJson(json, JsonElement.class);
                        if (root != null && root.isJsonObject()) {
                            JsonObject gradeObj = root.getAsJsonObject();
                            for (Map.Entry<String, JsonElement> gradeEntry : gradeObj.entrySet()) {
                                String gName2 = gradeEntry.getKey();
                                // Keys starting with an underscore and values that are not objects
                                // are skipped; only objects become per-grade word maps.
                                if (gName2 == null || gName2.startsWith("_")) continue;
                                JsonElement gVal = gradeEntry.getValue();
                                if (gVal == null || !gVal.isJsonObject()) continue;
                                Map<String, String> wordMap = new HashMap<>();
                                JsonObject wordsObj = gVal.getAsJsonObject();
                                for (Map.Entry<String, JsonElement> we : wordsObj.entrySet()) {
                                    JsonElement ep = we.getValue();
                                    // Only primitive values are kept, read as strings, so a number
                                    // 5 would be stored as "5".
                                    if (we.getKey() == null || ep == null || !ep.isJsonPrimitive()) continue;
                                    wordMap.put(we.getKey(), ep.getAsString());
                                }
                                // Grades with no usable words are left out, so the lookup below
                                // returns null for them and the merge stops early.
                                if (!wordMap.isEmpty()) overrides.put(gName2, wordMap);
                            }
                        }
                    } catch (IOException e) {
                        // A missing asset is only logged at debug level. In both failure cases the
                        // table is still empty and is still cached below, so the asset is not read
                        // again.
                        Log.d("Hanzi", "配图覆盖表未找到: yuwen/word_icons.json");
                    } catch (JsonSyntaxException e) {
                        Log.e("Hanzi", "配图覆盖表解析失败: yuwen/word_icons.json", e);
                    }
                    iconOverrides = (HashMap<String, Map<String, String>>) overrides;
                }
            }
        }
        // Example: if the grade's map pairs 苹果 with an icon string, every entry with the word 苹果
        // in any group gets that icon, replacing one from the words file; words not in the map
        // keep their icon.
        Map<String, String> wordMap = overrides.get(gName);
        if (wordMap == null || wordMap.isEmpty()) return;
        int count = 0;
        for (WordGroup g : groups) {
            if (g.words == null) continue;
            for (WordGroup.WordEntry e : g.words) {
                // Null entries are skipped. A null word finds nothing, because null keys are never
                // put into the map.
                String icon = e == null ? null : wordMap.get(e.word);
                if (icon == null) continue;
                e.icon = icon;
                count++;
            }
        }
        // count is the number of replaced entries, so a word that occurs in two groups counts
        // twice.
        Log.d("Hanzi", "配图合并 " + gName + ": " + count + " 词");
    }

    /**
     * volume is 0-11 (as getCurrentVolume gives); subset 1 means read, and any other subset counts
     * as write. The result indexes volumeAssetPaths. Examples: volume 0 gives 0 whatever the subset;
     * volume 1, subset 0 gives 1 (hanzi_grade1_down_write.json); volume 1, subset 1 gives 2; volume 2,
     * subset 0 gives 3. A volume of 0 or less gives 0.
     */
    public static int calcVolumeIndex(int volume, int subset) {
        if (volume <= 0) return 0;
        return (volume - 1) * 2 + 1 + (subset == 1 ? 1 : 0);
    }

    /**
     * For volumes above 0, grade = volume/2+1, and an even volume means "up", an odd one "down".
     * Example: 3 gives hanzi_grade2_down_write.json and 4 gives hanzi_grade3_up_write.json.
     * Volumes of 0 or less give the first asset.
     */
    public static String getWriteAssetPath(int volume) {
        if (volume <= 0) return volumeAssetPaths[0];
        return "yuwen/hanzi_grade" + (volume / 2 + 1) + "_" + (volume % 2 == 0 ? "up" : "down") + "_write.json";
    }

    /**
     * Same mapping as getWriteAssetPath but for the read list; for example, 5 gives
     * hanzi_grade3_down_read.json. Volume 0 returns the combined first-term file.
     */
    public static String getReadAssetPath(int volume) {
        if (volume <= 0) return volumeAssetPaths[0];
        return "yuwen/hanzi_grade" + (volume / 2 + 1) + "_" + (volume % 2 == 0 ? "up" : "down") + "_read.json";
    }

    /**
     * Reads the saved volume lazily, at most once. A stored value outside 0 to 11 is ignored and
     * currentVolume is kept. If App.instance is null the flag is still set, so the preference is
     * never read later.
     */
    public static int getCurrentVolume() {
        if (!volumeRestored) {
            volumeRestored = true;
            android.content.Context ctx = App.instance;
            android.content.SharedPreferences prefs = ctx == null ? null
                    : ctx.getSharedPreferences("yuwen_prefs", android.content.Context.MODE_PRIVATE);
            if (prefs != null) {
                // A missing key reads as 0 and so selects the first term.
                int v = prefs.getInt("current_volume", 0);
                if (v >= 0 && v < 12) currentVolume = v;
            }
        }
        return currentVolume;
    }

    /**
     * Out-of-range values are ignored: they are neither kept nor saved. The in-memory value
     * changes first, and apply then writes the preference asynchronously.
     */
    public static void setCurrentVolume(int vol) {
        if (vol < 0 || vol >= 12) return;
        currentVolume = vol;
        volumeRestored = true; // 避免 setCurrentVolume 后被 getCurrentVolume 覆盖
        android.content.Context ctx = App.instance;
        android.content.SharedPreferences prefs = ctx == null ? null
                : ctx.getSharedPreferences("yuwen_prefs", android.content.Context.MODE_PRIVATE);
        if (prefs != null) prefs.edit().putInt("current_volume", vol).apply();
    }

    /**
     * Twelve term labels indexed by the 0 to 11 term number, with no split into write and read
     * lists.
     */
    public static final String[] gradeNames = {
            "一年级上册", "一年级下册",
            "二年级上册", "二年级下册",
            "三年级上册", "三年级下册",
            "四年级上册", "四年级下册",
            "五年级上册", "五年级下册",
            "六年级上册", "六年级下册"
    };

    /**
     * Gson fills these by field name. Fields missing from the JSON stay null or 0.
     * A plain mutable holder: public, non-final fields, set by the constructor exactly as passed.
     */
    public static class HanziChar {
        public int id;
        public String text;
        public String icon;
        public String words;
        public String pinyin;
        public int group;

        public HanziChar(int id, int group, String text, String pinyin, String words, String icon) {
            this.id = id;
            this.group = group;
            this.text = text;
            this.pinyin = pinyin;
            this.words = words;
            this.icon = icon;
        }
    }

    /**
     * Ten characters per page, rounded up: 23 characters give ceil(2.3) = 3 pages.
     */
    public static int getPageCount() {
        if (hanziList == null || hanziList.isEmpty()) return 0;
        return (int) Math.ceil(hanziList.size() / 10.0);
    }

    /**
     * Returns a new list, so callers can reorder it without touching hanziList, though the
     * HanziChar objects are shared. With 23 characters, index 2 gives start 20 and end min(30, 23)
     * = 23, so three characters. Negative or past-the-end indexes give an empty list.
     */
    public static ArrayList<HanziChar> getPage(int index) {
        if (hanziList == null || hanziList.isEmpty()) return new ArrayList<>();
        int start = index * 10;
        if (start >= hanziList.size() || start < 0) return new ArrayList<>();
        int end = Math.min(start + 10, hanziList.size());
        return new ArrayList<>(hanziList.subList(start, end));
    }

    // 如果 loaded volume 未变且 hanziList 非空就直接复用，避免重复解析 assets 文件。
    public static void loadVolume(android.content.Context context, int volume) {
        if (loadedVolume == volume && !hanziList.isEmpty()) return;
        loadedVolume = volume;
        // Because the list is cleared before loading, a failed read leaves hanziList empty, and
        // the next call reloads instead of reusing.
        hanziList.clear();

        // Here volume indexes volumeAssetPaths directly (0 to 22), unlike the 0 to 11 term number.
        // An out-of-range value loads the first file, yet loadedVolume still records the value
        // passed.
        String path = (volume >= 0 && volume < volumeAssetPaths.length) ? volumeAssetPaths[volume] : volumeAssetPaths[0];
        List<HanziChar> loaded = loadHanziChars(context, path);
        hanziList.addAll(loaded);
        Log.d("Hanzi", "Loaded size: " + hanziList.size());
    }

    /**
     * Reads the whole asset and parses it as a JSON array of HanziChar. A read failure prints the
     * stack trace and yields an empty list, while malformed JSON is not caught here and reaches
     * the caller.
     */
    public static List<HanziChar> loadHanziChars(android.content.Context context, String path) {
        String json;
        try {
            InputStream is = context.getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<HanziChar>>(){}.getType());
    }

    /**
     * Drops null groups and groups without words, then sorts by lesson in ascending order.
     * Collections.sort is stable, so groups with the same lesson keep their file order. The sort
     * only affects the copy that getWordGroups returns, not the cache.
     */
    public static ArrayList<WordGroup> loadWordGroupsForPage(android.content.Context context, int page) {
        ArrayList<WordGroup> ordered = new ArrayList<>();
        for (WordGroup g : getWordGroups(context, page)) {
            if (g != null && g.words != null && !g.words.isEmpty()) ordered.add(g);
        }
        java.util.Collections.sort(ordered, (a, b) -> Integer.compare(a.lesson, b.lesson));
        return ordered;
    }

    // 命中缓存直接返回副本，未命中则解析一次再缓存。
    public static synchronized ArrayList<WordGroup> getWordGroups(android.content.Context context, int page) {
        List<WordGroup> cached = wordGroupCache.get(page);
        if (cached != null) return new ArrayList<>(cached);
        // page is the 0 to 11 term number: page 3 gives grade 3/2+1 = 2 and "down", so
        // yuwen/hanzi_grade2_down_words.json.
        int grade = page / 2 + 1;
        String part = page % 2 == 0 ? "up" : "down";
        String path = "yuwen/hanzi_grade" + grade + "_" + part + "_words.json";
        List<WordGroup> groups = parseWordGroups(context, path);
        // 应用配图覆盖表
        mergeWordIcons(context, page, groups);
        // The list is cached after icons are merged, so cache hits return merged entries. An empty
        // result from a missing or bad file is cached as well and not read again. The returned
        // copies share WordGroup objects with the cache, so changes to a group show up in later
        // calls.
        wordGroupCache.put(page, groups);
        return new ArrayList<>(groups);
    }

    /**
     * Unlike loadHanziChars, both a read failure and malformed JSON give an empty list here, and a
     * null parse result from an empty file becomes an empty list too. Every WordEntry is built by
     * WordEntryDeserializer.
     */
    public static List<WordGroup> parseWordGroups(android.content.Context context, String path) {
        String json;
        try {
            InputStream is = context.getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return new ArrayList<>();
        }
        try {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(WordGroup.WordEntry.class, new WordEntryDeserializer())
                    .create();
            List<WordGroup> list = gson.fromJson(json, new TypeToken<List<WordGroup>>(){}.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (JsonSyntaxException e) {
            Log.e("Hanzi", "词语表解析失败: " + path, e);
            return new ArrayList<>();
        }
    }

    /**
     * Maps a grade key to a word-to-icon map. It stays null until mergeWordIcons first runs, which
     * sets it under the class lock.
     */
    public static HashMap<String, Map<String, String>> iconOverrides;

    // 既接受 {"word":"…","emoji":"…"} 又接受裸字符串 "…"，并兼容 pinyin/icon/meaning 字段。
    // 缺字段时不填充。
    public static class WordEntryDeserializer implements JsonDeserializer<WordGroup.WordEntry> {
        @Override
        public WordGroup.WordEntry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            WordGroup.WordEntry entry = new WordGroup.WordEntry();
            // A JSON null in the array still yields an entry, with every field unset, rather than
            // a null element.
            if (json == null || json.isJsonNull()) return entry;
            if (json.isJsonPrimitive()) {
                entry.word = json.getAsString();
                return entry;
            }
            if (json.isJsonObject()) {
                JsonObject obj = json.getAsJsonObject();
                if (obj.has("word") && !obj.get("word").isJsonNull()) {
                    entry.word = obj.get("word").getAsString();
                }
                if (obj.has("pinyin") && !obj.get("pinyin").isJsonNull()) {
                    entry.pinyin = obj.get("pinyin").getAsString();
                }
                if (obj.has("icon") && !obj.get("icon").isJsonNull()) {
                    entry.icon = obj.get("icon").getAsString();
                }
                // emoji is read after icon, so when both are present emoji wins:
                // {"icon":"a","emoji":"b"} gives icon "b".
                if (obj.has("emoji") && !obj.get("emoji").isJsonNull()) {
                    entry.icon = obj.get("emoji").getAsString();
                }
                if (obj.has("meaning") && !obj.get("meaning").isJsonNull()) {
                    entry.meaning = obj.get("meaning").getAsString();
                }
            }
            return entry;
        }

        /**
         * Private, so instances are created only inside HanziRepository, as parseWordGroups does.
         */
        private WordEntryDeserializer() {}
    }

    /**
     * Linear search of the loaded volume. Returns the first character with that id, or null if
     * none matches.
     */
    public static HanziChar findHanziById(int id) {
        for (HanziChar ch : hanziList) {
            if (ch.id == id) return ch;
        }
        return null;
    }

}
