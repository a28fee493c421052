/*
 * Loads the oral arithmetic question bank from the math_oral.json asset with Gson and caches it in
 * a static field. grades and semesters both list twelve grade volumes in the same order, so
 * semesters[i] is the short form of grades[i].
 */
package com.melvovex.studybox.repository;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** 口算题库：按年级册分组的口算题，数据来自 assets/math/math_oral.json。 */
public final class MathOralRepository {

    /** 年级册名（年级+册，如「一年级上册」）。 */
    public static final String[] grades = {
            "一年级上册", "一年级下册",
            "二年级上册", "二年级下册",
            "三年级上册", "三年级下册",
            "四年级上册", "四年级下册",
            "五年级上册", "五年级下册",
            "六年级上册", "六年级下册"
    };

    /** 册名短写。 */
    public static final String[] semesters = {"一上", "一下", "二上", "二下", "三上", "三下",
            "四上", "四下", "五上", "五下", "六上", "六下"};

    /**
     * A question text q and its answer a, both read as strings from JSON.
     */
    public static class Question {
        public String q;
        public String a;
    }

    /**
     * Questions that share a type and grade. grade is kept exactly as the JSON string gives it.
     */
    public static class Group {
        public String type;
        public String grade;
        public String emoji;
        public List<Question> questions;
    }

    /**
     * Null until loadGroups runs. After that it holds the parsed list, or an empty list after a
     * failure.
     */
    public static List<Group> groups;

    /**
     * Returns the cache when it is set. A read or parse failure logs and caches an empty list, so
     * later calls do not retry. A context is required until the cache is set.
     */
    public static synchronized List<Group> loadGroups(Context context) {
        if (groups != null) return groups;
        String json;
        try {
            InputStream in = context.getAssets().open("math/math_oral.json");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("MathOralRepository", "口算题库读取失败: math/math_oral.json", e);
            groups = new ArrayList<>();
            return groups;
        }
        try {
            Type type = new TypeToken<List<Group>>() {}.getType();
            List<Group> loaded = new Gson().fromJson(json, type);
            groups = loaded == null ? new ArrayList<>() : loaded;
        } catch (JsonSyntaxException e) {
            Log.e("MathOralRepository", "口算题库解析失败: math/math_oral.json", e);
            groups = new ArrayList<>();
        }
        return groups;
    }
}
