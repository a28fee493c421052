/*
 * Provides exact-match word and idiom lookups from a read-only SQLite dictionary that is copied
 * out of the app's assets. initialize must run first: it calls copyDictFromAssets, which copies
 * the asset only when the file is missing or its recorded version differs from DB_VERSION. It then
 * opens the file and sets initialized. queryWord and queryIdiom return null when isReady is false,
 * on no match, or on a query error, and close their cursor in every case. A failed initialize
 * leaves initialized false, so a later call tries again.
 */
package com.melvovex.studybox.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 汉语词典仓库：提供词语/成语的拼音、释义查询。
 *
 * 数据来源：assets/dict/cn_dict.db（SQLite）
 * 首次使用时从 assets 拷贝到内部存储，后续复用。
 */
public final class ChineseDictRepository {

    private static final String TAG = "ChineseDictRepository";
    private static final String DB_NAME = "cn_dict.db";
    private static final String ASSET_PATH = "dict/" + DB_NAME;
    /** 数据库版本号：与已拷贝的版本不一致时重新从 assets 拷贝。 */
    private static final int DB_VERSION = 1;
    private static final String PREFS_NAME = "cn_dict_prefs";
    private static final String PREF_DB_VERSION = "db_version";

    /**
     * Non-null only after initialize opens it. Queries read it outside the class lock once isReady
     * has returned true.
     */
    public static SQLiteDatabase database;
    public static boolean initialized;

    /** 单个汉字的注音/释义/部首/笔画。 */
    public static class Hanzi {
        public String hz;
        public String pinyin;
        public int strokes;
        public String radical;
        public String explanation;

        public boolean hasExplanation() { return !TextUtils.isEmpty(explanation); }
    }

    /** 词语查询结果（含成语）。 */
    public static class Word {
        public String word;
        public String pinyin;
        public String explanation;
        public int rank;

        public boolean hasExplanation() { return !TextUtils.isEmpty(explanation); }
    }

    // ========== 初始化 ==========

    /**
     * 初始化词库（首次启动时拷贝 DB 到内部存储，后续直接打开）。
     *
     * 失败时不抛异常，只打日志；查询方法会因 {@code isReady()==false} 直接返回 null。
     */
    public static synchronized void initialize(Context context) {
        // Only a successful run sets initialized, so calls after a failure repeat the copy and
        // open steps.
        if (initialized) return;
        Context appCtx = context.getApplicationContext();
        long start = System.currentTimeMillis();
        copyDictFromAssets(appCtx);
        File dbFile = appCtx.getDatabasePath(DB_NAME);
        // A failed copy deletes its partial file, so this check also catches copy failures.
        if (!dbFile.exists()) {
            Log.e(TAG, "词库文件不存在，汉词典功能不可用: " + dbFile.getAbsolutePath());
            return;
        }
        try {
            // 只读打开
            database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            Log.e(TAG, "打开汉词典库失败", e);
            return;
        }
        initialized = true;
        Log.i(TAG, "汉词典初始化完成，耗时 " + (System.currentTimeMillis() - start) + "ms");
    }

    public static synchronized boolean isReady() {
        return initialized && database != null;
    }

    // ========== 查询 ==========

    /** 查词语。命中 ci 表，未命中或出错返回 null。 */
    public static Word queryWord(String w) {
        // TextUtils.isEmpty does not trim, so whitespace-only input reaches the query as an empty
        // string.
        if (!isReady() || TextUtils.isEmpty(w)) return null;
        Cursor c = null;
        try {
            c = database.rawQuery(
                "SELECT ci,explanation,rank FROM ci WHERE ci=?",
                new String[]{w.trim()});
            // Only the first matching row is used.
            if (c == null || !c.moveToFirst()) return null;
            Word r = new Word();
            // The ci query selects no pinyin column, so Word.pinyin stays null for word results.
            r.word = c.getString(0);
            r.explanation = c.getString(1);
            r.rank = c.getInt(2);
            return r;
        } catch (Exception e) {
            Log.e(TAG, "查词失败: " + w, e);
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /** 查成语。命中 idiom 表，未命中或出错返回 null。 */
    public static Word queryIdiom(String w) {
        if (!isReady() || TextUtils.isEmpty(w)) return null;
        Cursor c = null;
        try {
            c = database.rawQuery(
                "SELECT word,pinyin,explanation,rank FROM idiom WHERE word=?",
                new String[]{w.trim()});
            if (c == null || !c.moveToFirst()) return null;
            Word r = new Word();
            r.word = c.getString(0);
            r.pinyin = c.getString(1);
            r.explanation = c.getString(2);
            r.rank = c.getInt(3);
            return r;
        } catch (Exception e) {
            Log.e(TAG, "查成语失败: " + w, e);
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /** 转义 LIKE 通配符（% 和 _ 在 LIKE 里是通配符，用户输入里出现要转义） */
    public static String escapeLike(String s) {
        // Backslash is escaped first, so the backslashes added for % and _ are not doubled.
        // Example: 5%_a\b becomes 5\%\_a\\b.
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            // Close failures are ignored, so cleanup in a finally block cannot throw.
            try { c.close(); } catch (IOException ignored) {}
        }
    }

    // ========== 数据库提取 ==========

    public static void copyDictFromAssets(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        File dbFile = context.getDatabasePath(DB_NAME);
        int extractedVersion = prefs.getInt(PREF_DB_VERSION, 0);
        // The stored version defaults to 0, so the first run always copies. An existing file with
        // a stale or missing record is overwritten.
        if (dbFile.exists() && extractedVersion == DB_VERSION) return;

        File parentDir = dbFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            // A failed mkdirs is only logged. Opening the output file then fails and is handled by
            // the IOException catch below.
            if (!parentDir.mkdirs()) Log.e(TAG, "创建 databases 目录失败");
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(ASSET_PATH);
            os = new FileOutputStream(dbFile);
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) os.write(buf, 0, n);
            os.flush();
            // The version is recorded only after the whole copy has been written, so an
            // interrupted copy is redone on the next initialize.
            prefs.edit().putInt(PREF_DB_VERSION, DB_VERSION).apply();
            Log.i(TAG, "汉词典拷贝完成，大小 " + dbFile.length() + " 字节");
        } catch (IOException e) {
            Log.e(TAG, "拷贝汉词典失败", e);
            // 删除残缺文件，下次初始化时重新拷贝
            if (dbFile.exists() && !dbFile.delete()) {
                Log.w(TAG, "删除残缺汉词典失败");
            }
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }
}
