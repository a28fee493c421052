/*
 * Provides English and Chinese word lookup for the study app, backed by a read-only SQLite
 * dictionary plus an in-memory layer of textbook words that takes precedence. init must run first:
 * it copies the bundled database into the app's database directory when the stored asset version
 * differs, opens it, and loads the grade 1–2 JSON lists into textbookWords and cnIndex. lookup
 * then sends Chinese input through cnIndex and then through SQL searches on the cn table, and
 * sends English input through buildEntry and then the lemma table. All state is static and shared;
 * only init and isReady synchronize on the class.
 */
package com.melvovex.studybox.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 词典仓库 — 单库 + 内存精讲层。
 *
 * - 普通词查询：sqlite dict 表
 * - 精讲层：内存 HashMap，从 1-2 年级课本 JSON 加载，
 *   优先级高于 dict 表 → 命中时给 tip/icon
 */
public final class DictionaryRepository {

    private static final String TAG = "DictionaryRepository";

    /** 课本词条（精讲层）：含 tip、icon */
    public static class TextbookWord {
        public String en;
        public String cn;
        public String tip;
        public String icon;

        /**
         * Gson can call this private no-argument constructor reflectively when it parses the JSON
         * lists.
         */
        private TextbookWord() {}
    }

    /** 查询结果：dict 层通用词（有音标/释义/词形）或 精讲层课本词（有 tip/icon） */
    public static class Entry {
        /**
         * Holds the dict display column or the textbook en text, which is not always the lowercase
         * lookup key.
         */
        public String word;
        public String pos;
        public String translation;
        public String phonetic;
        public String exchange;
        public int rank;
        // 精讲层额外字段
        public String tip;
        public String icon;
        /**
         * Set only when English input was resolved through the lemma table, and then holds the
         * trimmed raw input.
         */
        public String matchedForm;
        public String matchedCn;     // 中文查询命中时记录用户原始输入
        /**
         * True only when buildEntry found the key in textbookWords.
         */
        public boolean fromTextbook;

        public boolean hasTranslation() {
            return !TextUtils.isEmpty(translation);
        }
    }

    /**
     * Stays null until init opens the file; any later failure before opening leaves it null.
     */
    public static SQLiteDatabase database;
    /**
     * Becomes true only after the database opens and the textbook lists load, so an early return
     * in init leaves it false and a later init call retries.
     */
    public static boolean initialized = false;

    /** 精讲层词汇（课本词） */
    public static final HashMap<String, TextbookWord> textbookWords = new HashMap<>();
    /** 中文反查索引：cn → word（命中精讲层时自动跳转） */
    public static final HashMap<String, String> cnIndex = new HashMap<>();

    /** 1-2 年级课本 JSON 文件名（精讲词汇来源） */
    public static final String[] textbookFiles = {
        "english/english_grade1_up.json",
        "english/english_grade1_down.json",
        "english/english_grade2_up.json",
        "english/english_grade2_down.json",
    };

    /**
     * Used with find(), so a single ideograph anywhere in the string counts as Chinese input.
     */
    public static final Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static synchronized void init(Context appContext) {
        if (initialized) return;
        Context ctx = appContext.getApplicationContext();
        long start = System.currentTimeMillis();
        copyDatabaseFromAssets(ctx);

        File dbFile = ctx.getDatabasePath("dict.db");
        // Reached when the copy failed and its partial file was deleted, or never existed.
        if (!dbFile.exists()) {
            Log.e(TAG, "词库文件不存在，词典功能不可用: " + dbFile.getAbsolutePath());
            return;
        }
        try {
            database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            Log.e(TAG, "打开词库失败", e);
            return;
        }
        loadTextbookWords(ctx);
        initialized = true;
        Log.i(TAG, "词典初始化完成，耗时 " + (System.currentTimeMillis() - start)
                + "ms，精讲层 " + textbookWords.size() + " 词");
    }

    public static synchronized boolean isReady() {
        return initialized && database != null;
    }

    /**
     * 加载 1-2 年级课本词（精讲层）。
     * 同词多次出现只保留首个（保证 tip/icon 一致）。
     */
    public static void loadTextbookWords(Context ctx) {
        // Clearing first means a repeated load does not keep entries from an earlier run.
        textbookWords.clear();
        cnIndex.clear();
        Gson gson = new Gson();
        Type listType = new TypeToken<List<TextbookWord>>() {}.getType();
        for (String file : textbookFiles) {
            InputStream in = null;
            try {
                in = ctx.getAssets().open(file);
                int size = in.available();
                byte[] buf = new byte[size];
                int readLen = in.read(buf);
                if (readLen <= 0) continue;
                String json = new String(buf, 0, readLen, StandardCharsets.UTF_8);
                List<TextbookWord> list = gson.fromJson(json, listType);
                // Gson yields null for an empty or literal null JSON document, so such files add
                // nothing.
                if (list == null) continue;
                for (TextbookWord w : list) {
                    if (w == null || TextUtils.isEmpty(w.en)) continue;
                    String key = w.en.trim().toLowerCase();
                    if (!textbookWords.containsKey(key)) {
                        textbookWords.put(key, w);
                        // Meanings are indexed only for the first occurrence, so a later
                        // duplicate's cn text is ignored.
                        indexCnMeanings(key, w.cn);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "载入课本词库失败: " + file, e);
            } finally {
                closeQuietly(in);
            }
        }
    }

    /**
     * Splits a textbook meaning into short Chinese keys. For example, "(水果)苹果，苹果树" loses the
     * bracketed part, splits on the full-width comma, and maps both "苹果" and "苹果树" to enWord
     * unless an earlier word already claimed them.
     */
    public static void indexCnMeanings(String enWord, String cn) {
        if (TextUtils.isEmpty(cn)) return;
        // Removes bracketed text with half- or full-width brackets, including mixed pairs such as
        // "(…）".
        String cleaned = cn.replaceAll("[(（][^)）]*[)）]", "");
        String[] parts = cleaned.split("[,，、；;/｜|]");
        for (String p : parts) {
            String clean = p.replace(".", "").trim();
            if (clean.isEmpty()) continue;
            if (clean.length() > 12) continue;
            // Pieces with no ideograph, such as pure English or leftover symbols, are not indexed.
            if (!chinesePattern.matcher(clean).find()) continue;
            if (!cnIndex.containsKey(clean)) {
                cnIndex.put(clean, enWord);
            }
        }
    }

    /**
     * 主查询入口：自动判断英文 vs 中文。
     *
     * 中文：cnIndex（精讲词）→ sqlite cn 反查
     * 英文：精讲层 textbookWords → dict 表 → lemma 词形反查
     */
    public static Entry lookup(String raw) {
        // Returns null before init succeeds or when the database could not be opened.
        if (!isReady()) return null;
        boolean isChinese = !TextUtils.isEmpty(raw)
                && chinesePattern.matcher(raw).find();
        if (isChinese) {
            String normalized = normalizeChinese(raw);
            if (normalized.isEmpty()) return null;

            String target = cnIndex.get(normalized);
            if (target == null) {
                // Example: "金鱼" with no exact key is retried as "金".
                String stripped = stripNounSuffix(normalized);
                if (stripped != null) target = cnIndex.get(stripped);
            }
            if (target != null) {
                Entry e = buildEntry(target);
                // buildEntry is null only when the key is neither a textbook word nor a dict row,
                // and then the SQL searches below run.
                if (e != null) {
                    e.matchedCn = raw.trim();
                    return e;
                }
            }

            // sqlite 兜底：cn 反查（精确 → 名词剥尾 → 子串 → 反子串）
            String nounBase = stripNounSuffix(normalized);
            String targetWord = null;

            Cursor c = null;
            try {
                if (nounBase != null) {
                    // Matches either the full text or the suffix-stripped form, taking the
                    // lowest-rank dictionary word.
                    c = database.rawQuery(
                            "SELECT c.word FROM cn c JOIN dict d ON d.word = c.word "
                                    + "WHERE c.cn = ? OR c.cn = ? ORDER BY d.rank ASC LIMIT 1",
                            new String[]{normalized, nounBase});
                } else {
                    c = database.rawQuery(
                            "SELECT c.word FROM cn c JOIN dict d ON d.word = c.word "
                                    + "WHERE c.cn = ? ORDER BY d.rank ASC LIMIT 1",
                            new String[]{normalized});
                }
                if (c != null && c.moveToFirst()) targetWord = c.getString(0);
            } catch (Exception e) {
                Log.e(TAG, "中文反查失败: " + normalized, e);
            } finally {
                if (c != null) c.close();
            }

            // 子串规则 1：包含 normalized 且只多 1 个字的 cn
            if (targetWord == null) {
                // Finds a cn value that contains the input plus exactly one more character;
                // escapeLike keeps any % or _ in the input literal.
                String startSql = "c.cn LIKE '%' || ? || '%' ESCAPE '\\' "
                        + "AND c.cn <> ? "
                        + "AND LENGTH(c.cn) - LENGTH(?) = 1";
                targetWord = queryWordByCn(startSql,
                        "d.rank ASC",
                        new String[]{escapeLike(normalized), normalized, normalized});
            }

            // 子串规则 2：cn 出现在 normalized 中
            if (targetWord == null) {
                // Finds a cn value contained in the input. Rows are ordered by earliest position,
                // then longest match, then rank, so for "红苹果", a cn "红" at position 1 would beat
                // "苹果" at position 2.
                String subSql = "? LIKE '%' || c.cn || '%' ESCAPE '\\' AND c.cn <> ?";
                targetWord = queryWordByCn(subSql,
                        "INSTR(?, c.cn) ASC, LENGTH(c.cn) DESC, d.rank ASC",
                        new String[]{escapeLike(normalized), normalized, escapeLike(normalized)});
            }

            if (targetWord == null) return null;
            Entry e = buildEntry(targetWord);
            if (e != null) e.matchedCn = raw.trim();
            return e;
        }

        String word = normalizeEnglish(raw);
        if (word.isEmpty()) return null;
        // Tries the exact normalized word first; the lemma path runs only when this gives nothing.
        Entry direct = buildEntry(word);
        if (direct != null) return direct;

        // lemma 表：词形 → 原形
        String base = null;
        Cursor c = null;
        try {
            // The lemma table maps an inflected form to its base, and only the first row is used.
            c = database.query("lemma",
                    new String[]{"lemma"},
                    "form = ?",
                    new String[]{word},
                    null, null, null, "1");
            if (c != null && c.moveToFirst()) base = c.getString(0);
        } catch (Exception e) {
            Log.e(TAG, "词形反查失败: " + word, e);
        } finally {
            if (c != null) c.close();
        }
        // A base equal to the word was already tried by the direct lookup.
        if (base != null && !base.equals(word)) {
            Entry baseEntry = buildEntry(base);
            if (baseEntry != null) {
                baseEntry.matchedForm = raw.trim();
                return baseEntry;
            }
        }
        return null;
    }

    /** 优先走精讲层 textbookWords（有课本 tip/icon）；缺失则回退 dict 表。*/
    public static Entry buildEntry(String word) {
        // The key must already be lowercase and trimmed; cnIndex targets are textbook keys and so
        // already match.
        TextbookWord t = textbookWords.get(word);
        if (t != null) {
            Entry e = new Entry();
            e.word = t.en;
            e.translation = t.cn;
            e.icon = t.icon;
            e.tip = t.tip;
            e.fromTextbook = true;
            // 标准音标/词性等字段从 dict 表补齐（如果有）
            Entry dictEntry = queryDictEntry(word);
            if (dictEntry != null) {
                e.phonetic = dictEntry.phonetic;
                e.pos      = dictEntry.pos;
                e.rank     = dictEntry.rank;
                e.exchange = dictEntry.exchange;
            }
            return e;
        }
        return queryDictEntry(word);
    }

    /**
     * Both clauses are joined into the SQL text, so args must follow the order of the ? marks:
     * first the WHERE ones, then the ORDER BY ones.
     */
    public static String queryWordByCn(String whereClause, String orderClause, String[] args) {
        Cursor c = null;
        try {
            c = database.rawQuery(
                    "SELECT c.word FROM cn c JOIN dict d ON d.word = c.word "
                            + "WHERE " + whereClause + " ORDER BY " + orderClause + " LIMIT 1",
                    args);
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (Exception e) {
            Log.e(TAG, "中文反查失败", e);
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    /**
     * Backslash is escaped first so the escapes added for % and _ are not doubled; "50%_off"
     * becomes "50\%\_off", matching ESCAPE '\'.
     */
    public static String escapeLike(String s) {
        return s.replace("\\", "\\\\")
                .replace("%", "\\%")
                .replace("_", "\\_");
    }

    /**
     * Strips only trailing punctuation: "Apple!" becomes "apple", and "cat ." becomes "cat"
     * through the final trim.
     */
    public static String normalizeEnglish(String raw) {
        if (raw == null) return "";
        String s = raw.trim().toLowerCase();
        String strip = ".,!?;:'\"";
        while (s.length() > 0 && strip.indexOf(s.charAt(s.length() - 1)) >= 0) {
            s = s.substring(0, s.length() - 1);
        }
        return s.trim();
    }

    public static String normalizeChinese(String raw) {
        if (raw == null) return "";
        String s = raw.trim();
        String strip = "。，、！？；：,.!?;:";
        // Trims after each removal so spaces between trailing marks do not stop the loop; case and
        // leading characters are left unchanged.
        while (s.length() > 0 && strip.indexOf(s.charAt(s.length() - 1)) >= 0) {
            s = s.substring(0, s.length() - 1).trim();
        }
        return s;
    }

    /**
     * 中文名词剥尾：去掉末尾的 鱼/儿/头/鸟，无可剥时返回 null
     */
    public static String stripNounSuffix(String s) {
        // Requires two characters so that a lone "鱼" is not stripped to an empty string; "小鸟"
        // becomes "小".
        if (s.length() < 2) return null;
        String nounEnders = "鱼儿头鸟";
        char last = s.charAt(s.length() - 1);
        if (nounEnders.indexOf(last) < 0) return null;
        return s.substring(0, s.length() - 1);
    }

    public static Entry queryDictEntry(String word) {
        Cursor c = null;
        try {
            c = database.query("dict",
                    new String[]{"display", "phonetic", "translation", "pos", "exchange", "rank"},
                    "word = ?",
                    new String[]{word},
                    null, null, null, "1");
            // Returns null on no matching row; errors are logged and also give null.
            if (c == null || !c.moveToFirst()) return null;
            Entry e = new Entry();
            e.word        = c.getString(0);
            e.phonetic    = c.getString(1);
            e.translation = c.getString(2);
            e.pos         = c.getString(3);
            e.exchange    = c.getString(4);
            e.rank        = c.getInt(5);
            return e;
        } catch (Exception e) {
            Log.e(TAG, "查词失败: " + word, e);
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    public static void copyDatabaseFromAssets(Context ctx) {
        final String assetPath = "dict/dict.db";
        final String dbName = "dict.db";
        // Compared with the stored db_version, so changing this constant forces the asset to be
        // copied over the existing file again.
        final int currentAssetVersion = 2;

        SharedPreferences prefs = ctx.getSharedPreferences("dict_prefs", Context.MODE_PRIVATE);
        File dbFile = ctx.getDatabasePath(dbName);
        int lastVersion = prefs.getInt("db_version", 0);
        boolean needCopy = lastVersion != currentAssetVersion;
        // The copy is skipped only when the file exists and the stored version matches.
        if (dbFile.exists() && !needCopy) return;

        File parent = dbFile.getParentFile();
        if (parent != null && !parent.exists()) {
            // A failed mkdirs is only logged; opening the output then throws and is handled by the
            // catch below.
            if (!parent.mkdirs()) Log.e(TAG, "创建 databases 目录失败");
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = ctx.getAssets().open(assetPath);
            out = new FileOutputStream(dbFile);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            out.flush();
            // The version is stored only after a full copy, so a failed copy is retried on the
            // next init.
            prefs.edit().putInt("db_version", currentAssetVersion).apply();
            Log.i(TAG, "词库拷贝完成，大小 " + dbFile.length() + " 字节");
        } catch (IOException e) {
            Log.e(TAG, "拷贝词库失败", e);
            // Deletes a partly written file so init stops at its existence check instead of
            // opening a truncated database.
            if (dbFile.exists() && !dbFile.delete()) {
                Log.w(TAG, "删除残缺词库失败");
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        // Close failures are swallowed so cleanup in finally blocks cannot hide the original
        // result.
        try { c.close(); } catch (IOException ignored) {}
    }
}
