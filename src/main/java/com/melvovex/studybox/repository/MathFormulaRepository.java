/*
 * Loads math knowledge cards from the math_formula.json asset into Category, Group and Item
 * objects with Gson, and caches the result in a static field. Category.flatten turns a category's
 * nested groups into one row list, and each row keeps its group label.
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

/** 数学知识卡仓库，数据来自 assets/math/math_formula.json。 */
public final class MathFormulaRepository {

    /**
     * Gson fills these fields by JSON key, and any of them may be null.
     */
    public static class Item {
        public String title;
        public String desc;
        public String value;
        public String grade;
    }

    public static class Group {
        public String label;
        public List<Item> items;
    }

    public static class Category {
        public String id;
        public String name;
        public String description;
        public List<Group> groups;

        /** 展平为“带分组标题”的行列表。 */
        public List<Row> flatten() {
            List<Row> rows = new ArrayList<>();
            if (groups == null) return rows;
            for (Group g : groups) {
                // Skips null groups, groups without items, and items whose title is null or empty.
                // For example, a group of three items with one untitled item gives two rows. The
                // label is copied as it is and may be null.
                if (g == null || g.items == null) continue;
                for (Item it : g.items) {
                    if (it == null || it.title == null || it.title.isEmpty()) continue;
                    rows.add(new Row(g.label, it));
                }
            }
            return rows;
        }
    }

    /** 列表行：带所属分组标题。 */
    public static class Row {
        public final String groupLabel;
        public final Item item;
        public Row(String groupLabel, Item item) {
            this.groupLabel = groupLabel;
            this.item = item;
        }
    }

    /**
     * Filled by the first loadCategories call. An empty list is cached after a failure, so the
     * asset is not read again.
     */
    public static List<Category> categories;

    /**
     * Needs a non-null context until the cache is set. A null Gson result becomes an empty list.
     */
    public static synchronized List<Category> loadCategories(Context context) {
        if (categories != null) return categories;
        String json;
        try {
            InputStream in = context.getAssets().open("math/math_formula.json");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("MathFormulaRepository", "知识卡读取失败: math/math_formula.json", e);
            categories = new ArrayList<>();
            return categories;
        }
        try {
            Type type = new TypeToken<List<Category>>() {}.getType();
            List<Category> loaded = new Gson().fromJson(json, type);
            categories = loaded == null ? new ArrayList<>() : loaded;
        } catch (JsonSyntaxException e) {
            Log.e("MathFormulaRepository", "知识卡解析失败: math/math_formula.json", e);
            categories = new ArrayList<>();
        }
        return categories;
    }
}
