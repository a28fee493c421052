/*
 * Loads the math practice bank from math_practice.json into categories of question groups, cached
 * in a static field. It can then look up groups by grade or a category by id. Both lookups go
 * through loadCategories, so whichever call comes first triggers the asset read. Groups count only
 * questions that have both a question and an answer, and grade searches leave out groups with
 * none.
 */
package com.melvovex.studybox.repository;

import android.content.Context;
import android.text.TextUtils;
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

import app.util.GradeMapper;

/** 数学练习题库，数据来自 assets/math/math_practice.json。 */
public final class MathPracticeRepository {

    /**
     * type, options and figure are optional for each question, and count() only checks q and a.
     */
    public static class Question {
        public String type;
        public String q;
        public String a;
        public List<String> options;
        public String figure;
    }

    public static class Group {
        public String label;
        public String grade;
        public List<Question> questions;

        /**
         * Counts questions with a non-empty q and a non-null a. For example, three questions where
         * one has an empty q give 2, and a null list gives 0.
         */
        public int count() {
            if (questions == null) return 0;
            int n = 0;
            for (Question question : questions) {
                if (question != null && !TextUtils.isEmpty(question.q) && question.a != null) n++;
            }
            return n;
        }
    }

    public static class Category {
        public String id;
        public String name;
        public String emoji;
        public List<Group> groups;
    }

    public static List<Category> categories;

    public static ArrayList<Group> findGroupsByGrade(Context context, String grade) {
        ArrayList<Group> found = new ArrayList<>();
        // A null or empty grade returns an empty list. Only each group's grade goes through
        // GradeMapper.normalize, so the caller must pass grade already in normalized form.
        if (TextUtils.isEmpty(grade)) return found;
        for (Category category : loadCategories(context)) {
            if (category == null || category.groups == null) continue;
            for (Group group : category.groups) {
                if (group == null || group.count() <= 0) continue;
                if (TextUtils.equals(GradeMapper.normalize(group.grade), grade)) {
                    found.add(group);
                }
            }
        }
        return found;
    }

    /**
     * Returns the first category with a matching id, or null. TextUtils.equals treats two nulls as
     * equal, so a null id matches the first category that has no id.
     */
    public static Category findCategory(Context context, String id) {
        for (Category category : loadCategories(context)) {
            if (category != null && TextUtils.equals(category.id, id)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Same cached load as the other repositories: failures log and cache an empty list, and a null
     * Gson result becomes an empty list.
     */
    public static synchronized List<Category> loadCategories(Context context) {
        if (categories != null) return categories;
        String json;
        try {
            InputStream in = context.getAssets().open("math/math_practice.json");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("MathPracticeRepository", "练习题库读取失败: math/math_practice.json", e);
            categories = new ArrayList<>();
            return categories;
        }
        try {
            Type type = new TypeToken<List<Category>>() {}.getType();
            List<Category> loaded = new Gson().fromJson(json, type);
            categories = loaded == null ? new ArrayList<>() : loaded;
        } catch (JsonSyntaxException e) {
            Log.e("MathPracticeRepository", "练习题库解析失败: math/math_practice.json", e);
            categories = new ArrayList<>();
        }
        return categories;
    }
}
