/*
 * Loads grammar points from one JSON asset into a single static cache, and on that first load
 * copies each point's id and name into its questions. Cards group the points either by normalized
 * grade, with key "g|grade", or one per point, with key "p|id". getPointsForKey turns a key back
 * into points, and collectQuestions and filterQuestions narrow those points to one question type.
 * Prepared carries a question together with its options, answer index and fill-in template.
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
import java.util.Collections;
import java.util.List;

import app.util.GradeMapper;

/**
 * 英语语法（english_grammar.json）：按年级或语法点分组，语法点下挂选择题、填空题、判断题。
 *
 * <p>分组 key：{@code g|年级} 按年级，{@code p|语法点id} 按单个语法点。</p>
 */
public final class EnglishGrammarRepository {

    // ---------- Bean（字段名与 JSON 一一对应） ----------

    public static class GrammarPoint {
        public String id;
        public String name;
        public String grade;
        public String emoji;
        public String description;
        public List<Rule> rules;
        public List<Question> questions;
    }

    public static class Rule {
        public String title;
        public String detail;
        public List<String> samples;
    }

    /**
     * 一道题。type 为 choice（选择）/ fill（填空）/ judge（判断）。
     */
    public static class Question {
        public String type;
        public String stem;
        public String sentence;
        public String passage;
        public String cn;
        public List<String> options;
        public int answer;
        /**
         * A Boolean rather than a boolean, so it stays null when the JSON omits it. The int answer
         * defaults to 0 under Gson.
         */
        public Boolean correct;
        public String right;
        public String explain;
        // 运行时注入字段（非 JSON）：所属语法点
        public String pointId;
        public String pointName;
    }

    public static final String[] modeLabels = {"课本模式", "语法模式"};
    /**
     * The index in this array is the typeIdx value that filterQuestions accepts.
     */
    public static final String[] questionTypeLabels = {"选择填空", "填空补全", "判断对错"};

    // ---------- Data load ----------

    private static final String PATH_GRAMMAR = "english/english_grammar.json";
    /**
     * Stays null until the first load. After that it holds the parsed list, or an empty list after
     * a failure, and nothing shown resets it.
     */
    public static List<GrammarPoint> grammarCache = null;

    /** 加载并缓存全部语法点；调用方切勿对返回列表 mutate，以免污染缓存。 */
    public static synchronized List<GrammarPoint> loadGrammarPoints(Context ctx) {
        // The cache is checked before the context, so once data is loaded a null context still
        // gets it.
        if (grammarCache != null) return grammarCache;
        // Without a cache, a null context returns an uncached empty list, so a later call with a
        // context still loads the data.
        if (ctx == null) return new ArrayList<>();
        String json;
        try {
            InputStream is = ctx.getAssets().open(PATH_GRAMMAR);
            byte[] buf = new byte[is.available()];
            is.read(buf);
            is.close();
            json = new String(buf, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("EnglishGrammarRepo", "语法数据读取失败: " + PATH_GRAMMAR, e);
            grammarCache = new ArrayList<>();
            return grammarCache;
        }
        try {
            Type t = new TypeToken<List<GrammarPoint>>() {}.getType();
            List<GrammarPoint> parsed = new Gson().fromJson(json, t);
            grammarCache = parsed == null ? new ArrayList<GrammarPoint>() : parsed;
        } catch (JsonSyntaxException e) {
            Log.e("EnglishGrammarRepo", "语法数据解析失败: " + PATH_GRAMMAR, e);
            grammarCache = new ArrayList<>();
        }
        // 注入 pointId / pointName 到每道题
        for (GrammarPoint p : grammarCache) {
            if (p == null || p.questions == null) continue;
            for (Question q : p.questions) {
                if (q == null) continue;
                q.pointName = p.name;
                q.pointId = p.id;
            }
        }
        return grammarCache;
    }

    // ---------- 分组卡片 ----------

    /** key 约定："g|年级" 按年级，"p|语法点id" 按语法点 */
    public static final GroupCard.Provider cardProvider = new GroupCard.Provider() {
        @Override
        public List<GroupCard> cards(Context c, int mode) {
            return buildCards(c, mode);
        }

        @Override
        public String defaultKey(Context c, int mode) {
            // Rebuilds every card just to take the first key. It returns "" when there are no
            // cards.
            List<GroupCard> cs = buildCards(c, mode);
            return cs.isEmpty() ? "" : cs.get(0).key;
        }

        @Override
        public boolean isSceneKey(String key) {
            return isGradeKey(key);
        }

        @Override
        public String titleOf(Context c, String key) {
            return cardTitle(c, key);
        }
    };

    /** mode：0 按年级（g|），其余按语法点（p|）；key 可由 getPointsForKey 解回 */
    public static ArrayList<GroupCard> buildCards(Context ctx, int mode) {
        ArrayList<GroupCard> out = new ArrayList<>();
        if (ctx == null) return out;
        if (mode == 0) {
            for (String g : listGrades(ctx)) {
                // A grade card appears only when at least one point normalizes to that grade.
                int n = pointsForGrade(ctx, g).size();
                if (n > 0) out.add(new GroupCard(0, EnglishPhraseQuizRepository.gradeTitle(g),
                        n + " 个语法点", "g|" + g));
            }
        } else {
            for (GrammarPoint p : loadGrammarPoints(ctx)) {
                if (p == null || TextUtils.isEmpty(p.id)) continue;
                // Counts only questions with a non-empty type. A point with zero questions still
                // gets a card.
                int n = filterQuestions(p, -1).size();
                out.add(new GroupCard(0, p.name, n + " 题", "p|" + p.id));
            }
        }
        return out;
    }

    public static ArrayList<String> listGrades(Context ctx) {
        ArrayList<String> out = new ArrayList<>();
        for (GrammarPoint p : loadGrammarPoints(ctx)) {
            if (p == null) continue;
            String g = GradeMapper.normalize(p.grade);
            // Grades are normalized, deduplicated by a linear contains check and sorted with
            // GradeMapper.COMPARATOR.
            if (TextUtils.isEmpty(g) || "其他".equals(g)) continue; // 缺年级的不计入
            if (!out.contains(g)) out.add(g);
        }
        Collections.sort(out, GradeMapper.COMPARATOR);
        return out;
    }

    public static boolean isGradeKey(String k) {
        return k != null && k.startsWith("g|");
    }

    /** key → 对应的语法点列表（g| 按年级、p| 按单点） */
    public static ArrayList<GrammarPoint> getPointsForKey(Context ctx, String key) {
        ArrayList<GrammarPoint> out = new ArrayList<>();
        if (ctx == null || TextUtils.isEmpty(key)) return out;
        if (key.startsWith("p|")) {
            String id = key.substring(2);
            // Every point whose id matches is added, so duplicate ids produce several entries.
            // Keys with any other prefix give an empty list.
            for (GrammarPoint p : loadGrammarPoints(ctx)) if (p != null && id.equals(p.id)) out.add(p);
        } else if (key.startsWith("g|")) {
            out.addAll(pointsForGrade(ctx, key.substring(2)));
        }
        return out;
    }

    public static ArrayList<GrammarPoint> pointsForGrade(Context ctx, String g) {
        ArrayList<GrammarPoint> out = new ArrayList<>();
        // g must not be null, because g.equals is called on it.
        for (GrammarPoint p : loadGrammarPoints(ctx)) if (p != null && g.equals(GradeMapper.normalize(p.grade))) out.add(p);
        return out;
    }

    /** 收集 key 对应语法点下指定题型的题（typeIdx<0 为全部） */
    public static ArrayList<Question> collectQuestions(Context ctx, int typeIdx, String key) {
        ArrayList<Question> out = new ArrayList<>();
        for (GrammarPoint p : getPointsForKey(ctx, key)) out.addAll(filterQuestions(p, typeIdx));
        return out;
    }

    public static ArrayList<Question> filterQuestions(GrammarPoint p, int typeIdx) {
        ArrayList<Question> out = new ArrayList<>();
        if (p == null || p.questions == null) return out;
        // typeIdx 对应 questionTypeLabels：1=fill，2=judge，其余=choice
        String want = typeIdx < 0 ? null : (typeIdx == 1 ? "fill" : (typeIdx == 2 ? "judge" : "choice"));
        for (Question q : p.questions) {
            if (q == null || TextUtils.isEmpty(q.type)) continue;
            if (want == null || want.equals(q.type)) out.add(q);
        }
        return out;
    }

    public static String cardTitle(Context ctx, String key) {
        if (TextUtils.isEmpty(key)) return "";
        // The key's prefix picks the mode: "g|" keys use mode 0 and all other keys use mode 1. The
        // cards are rebuilt and searched in order, and "" is returned when no key matches.
        for (GroupCard c : buildCards(ctx, isGradeKey(key) ? 0 : 1)) if (c.key.equals(key)) return c.title;
        return "";
    }

    // ---------- 题目包装 ----------

    public static class Prepared {
        public final Question q;
        public final List<String> options;
        public final int answerIndex;
        /** fill 模板原文，空位为 ______ */
        public final String prompt;

        public Prepared(Question q, List<String> options, int answerIndex, String prompt) {
            this.q = q;
            this.options = options;
            this.answerIndex = answerIndex;
            this.prompt = prompt;
        }

        /** 给定一个填入 token，返回把模板填好的句子 */
        public String fillWith(String token) {
            if (TextUtils.isEmpty(prompt)) return "";
            // Every six-underscore run is replaced, and a null token leaves the blank empty.
            return prompt.replace("______", token == null ? "" : token);
        }

        public boolean isFill() {
            return q != null && "fill".equals(q.type);
        }
    }

}
