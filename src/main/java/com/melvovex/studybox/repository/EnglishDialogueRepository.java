/*
 * Reads the dialogue scenes from two JSON asset files, caches each file's parsed list by asset
 * path, and tags every dialogue with its scene's name, icon and a version label. Titles are tidied
 * at load time: the file at PATH_DIALOGUES_QD goes through formatDialogueTitle, and the other file
 * only loses a leading "课本". loadAllDialogues joins both lists, and groupByGrade then regroups
 * their dialogues into one synthetic Scene per grade, ordered by GradeMapper.COMPARATOR.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.GradeMapper;

/**
 * 英语情景会话的数据读取与分组。
 *
 * <p>按 assets 路径读取 → 注入场景信息并规整标题 → 按年级分组。</p>
 *
 * <ul>
 *   <li>{@link #loadAllDialogues}：合并两份数据的全部场景</li>
 *   <li>{@link #loadStandardDialogues}：assets/english/english_dialogues.json（拓展版）</li>
 *   <li>assets/english/english_dialogues_qd.json 为通用版，标题经 {@link #formatDialogueTitle} 规整</li>
 * </ul>
 */
public final class EnglishDialogueRepository {

    private static final String PATH_DIALOGUES = "english/english_dialogues.json";
    private static final String PATH_DIALOGUES_QD = "english/english_dialogues_qd.json";

    /**
     * Keyed by asset path. A failed read or parse is stored too, as an empty list, so that path is
     * not read again.
     */
    public static final HashMap<String, List<Scene>> dialogueCache = new HashMap<>();

    // ---------- Bean（字段名与 JSON 一致） ----------

    public static class Scene {
        public String id;
        public String name;
        public String scene;
        public String description;
        public List<Dialogue> dialogues;

        public int dialogueCount() {
            return dialogues == null ? 0 : dialogues.size();
        }
    }

    public static class Dialogue {
        public String title;
        public String grade;
        public List<Turn> turns;

        // 以下由 loadScenes 在加载时附带，并非 JSON 字段
        public String sceneName;
        public String sceneIcon;
        /** 内容版本：拓展版 / 通用版，由加载器按数据文件填入 */
        public String version;

        /** 按出现顺序去重的角色名 */
        public List<String> roles() {
            // Keeps first-appearance order and uses a linear contains check. For example, turns by
            // A, B, A, C give [A, B, C]. Null turns and null roles are skipped.
            ArrayList<String> out = new ArrayList<>();
            if (turns == null) return out;
            for (Turn t : turns) {
                if (t == null || t.role == null) continue;
                if (!out.contains(t.role)) out.add(t.role);
            }
            return out;
        }

        public int turnCount() {
            return turns == null ? 0 : turns.size();
        }
    }

    public static class Turn {
        public String role;
        public String en;
        public String cn;
    }

    // ---------- Data load ----------

    /** 合并两份数据的全部场景 */
    public static ArrayList<Scene> loadAllDialogues(Context ctx) {
        ArrayList<Scene> all = new ArrayList<>();
        // The file at PATH_DIALOGUES comes first. groupByGrade keeps this order inside each grade
        // bucket.
        all.addAll(loadStandardDialogues(ctx));
        all.addAll(loadScenes(ctx, PATH_DIALOGUES_QD));
        return all;
    }

    /** english_dialogues.json 的场景（拓展版） */
    public static List<Scene> loadStandardDialogues(Context ctx) {
        return loadScenes(ctx, PATH_DIALOGUES);
    }

    /**
     * Synchronized so that the cache check and the cache fill happen as one step. Later calls
     * return the same cached list instance, so the tagging and title loop below runs once per
     * path.
     */
    public static synchronized List<Scene> loadScenes(Context ctx, String assetPath) {
        // A null context returns a fresh empty list and leaves the cache unchanged.
        if (ctx == null) return new ArrayList<>();
        List<Scene> cached = dialogueCache.get(assetPath);
        if (cached != null) return cached;

        String json;
        try {
            InputStream is = ctx.getAssets().open(assetPath);
            byte[] buf = new byte[is.available()];
            is.read(buf);
            is.close();
            json = new String(buf, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("EnglishDialogueRepo", "对话读取失败: " + assetPath, e);
            ArrayList<Scene> empty = new ArrayList<>();
            dialogueCache.put(assetPath, empty);
            return empty;
        }

        List<Scene> scenes;
        try {
            Type t = new TypeToken<List<Scene>>() {}.getType();
            scenes = new Gson().fromJson(json, t);
            // Gson returns null for empty JSON content, so null is turned into an empty list.
            if (scenes == null) scenes = new ArrayList<>();
        } catch (JsonSyntaxException e) {
            Log.e("EnglishDialogueRepo", "对话解析失败: " + assetPath, e);
            scenes = new ArrayList<>();
        }

        // 把 scene 级的元信息注入到每条 Dialogue，并规整标题。
        String version = PATH_DIALOGUES_QD.equals(assetPath) ? "通用版" : "拓展版";
        for (Scene s : scenes) {
            if (s == null || s.dialogues == null) continue;
            for (Dialogue d : s.dialogues) {
                if (d == null) continue;
                d.sceneName = s.name;
                d.sceneIcon = s.scene;
                d.version = version;
                // 通用版用场景名派生标题；其余只剥掉句首「课本」
                String title;
                if (PATH_DIALOGUES_QD.equals(assetPath)) {
                    title = formatDialogueTitle(d.title, s.name, d.grade);
                } else {
                    title = d.title;
                    // substring(2) drops exactly the two-character "课本" prefix.
                    if (title != null && title.startsWith("课本")) title = title.substring(2);
                }
                d.title = title;
            }
        }
        // The cached list is the parsed list itself, including its tagged and retitled dialogues.
        dialogueCache.put(assetPath, scenes);
        return scenes;
    }

    /**
     * 按年级分组，组内保持出场顺序；缺年级的归入「其他」。
     * 每组汇总为一个 Scene 返回。
     */
    public static ArrayList<Scene> groupByGrade(List<Scene> scenes) {
        // The LinkedHashMap keeps the first-seen order of dialogues within each grade before the
        // keys are sorted. The scenes argument must not be null.
        LinkedHashMap<String, List<Dialogue>> map = new LinkedHashMap<>();
        for (Scene s : scenes) {
            if (s == null || s.dialogues == null) continue;
            for (Dialogue d : s.dialogues) {
                // Dialogues with a null or empty title are left out of every group.
                if (d == null || TextUtils.isEmpty(d.title)) continue;
                // The raw grade string is used as the key without normalizing it, and an empty
                // grade falls into "其他".
                String g = TextUtils.isEmpty(d.grade) ? "其他" : d.grade;
                List<Dialogue> bucket = map.get(g);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    map.put(g, bucket);
                }
                bucket.add(d);
            }
        }
        List<String> sortedGrades = new ArrayList<>(map.keySet());
        // 按年级顺序排序
        Collections.sort(sortedGrades, GradeMapper.COMPARATOR);
        ArrayList<Scene> out = new ArrayList<>();
        for (String g : sortedGrades) {
            Scene grp = new Scene();
            // Ids take the form "grade_" + grade, and the group's dialogues are the same Dialogue
            // objects as in the source scenes.
            grp.id = "grade_" + g;
            grp.name = g;
            grp.scene = null; // 年级分组不带场景图标
            grp.description = "教材 " + g + " 常见的对话";
            grp.dialogues = map.get(g);
            out.add(grp);
        }
        return out;
    }

    /**
     * 把 JSON 里的 title 规整为显示用的标题：
     * <ol>
     *   <li>剥掉句首的「课本」字样；</li>
     *   <li>从场景名去掉「Unit n / Module n」（或年级）前缀和末尾括注，作为候选会话名；</li>
     *   <li>title 含《》时：》后有内容则以其为会话名，否则《》内不是活动名时以其为会话名，拼成「前缀《会话名》」；</li>
     *   <li>title 不含《》、「·」和空格时，在后面补上《候选会话名》。</li>
     * </ol>
     */
    public static String formatDialogueTitle(String raw, String sceneName, String grade) {
        // Worked trace with scene "Unit 3 At the zoo (Part A)" and raw "课本Part A《Let's read》". The
        // prefix is stripped, the regex removes "Unit 3", the trailing parenthesis is dropped, and
        // the candidate becomes "At the zoo". Inside the brackets, "let's read" is an activity
        // title, so the result is "Part A《At the zoo》".
        String t = raw == null ? "" : raw;
        t = (t.startsWith("课本") ? t.substring(2) : t).trim();
        // A title that is empty after stripping and trimming is returned as "" without looking at
        // the scene name.
        if (t.isEmpty()) return t;

        String g = GradeMapper.normalize(grade);
        String sessionName;
        if (TextUtils.isEmpty(sceneName)) {
            sessionName = "";
        } else {
            String r = sceneName;
            // find() matches anywhere in the name, and everything up to the end of the match is
            // dropped. Whitespace is required between the word and the digits, so "Unit3" does not
            // match.
            Matcher m = Pattern.compile("(Unit|Module)\\s+\\d+", Pattern.CASE_INSENSITIVE).matcher(r);
            if (m.find()) {
                r = r.substring(m.end()).trim();
            } else if (!TextUtils.isEmpty(g) && r.startsWith(g)) {
                r = r.substring(g.length()).trim();
            }
            // Removes one trailing parenthetical in either full-width or ASCII brackets, together
            // with any spaces after it.
            sessionName = r.replaceAll("[（(][^）)]*[）)]\\s*$", "").trim();
        }

        int b1 = t.indexOf('《');
        // Looks only at the first 《 and the first 》 after it. A lone 《 falls through to the
        // plain-title branch.
        int b2 = b1 < 0 ? -1 : t.indexOf('》', b1);
        if (b1 >= 0 && b2 >= 0) {
            String before = t.substring(0, b1).trim();
            String inside = t.substring(b1 + 1, b2).trim();
            // Separators such as ·, •, colons and spaces after 》 are removed. For example,
            // "《Chant》：Going shopping" gives the session name "Going shopping".
            String after = t.substring(b2 + 1).replaceFirst("^[·•:：\\s]+", "").trim();
            if (!after.isEmpty()) {
                sessionName = after;
            } else if (!inside.isEmpty()) {
                // inside 是活动名（如「Let's chant」）时不当作会话名
                String insideKey = inside.trim().toLowerCase(Locale.ROOT)
                        .replaceAll("[!！。.，,]+$", "")
                        .trim();
                boolean activityInside = false;
                for (String a : activityTitles) {
                    if (a.equals(insideKey)) { activityInside = true; break; }
                }
                if (!activityInside) sessionName = inside;
            }
            // When no session name can be found, the trimmed title is kept unchanged rather than
            // producing empty brackets.
            return sessionName.isEmpty() ? t : before + "《" + sessionName + "》";
        }
        // Titles with a middle dot or a space stay as they are. For example, "问路" with scene
        // "Module 2 Asking the way (1)" becomes "问路《Asking the way》".
        return !t.contains("·") && !t.contains(" ") && !sessionName.isEmpty()
                ? t + "《" + sessionName + "》"
                : t;
    }

    /**
     * 活动名：标题《》内只是这些时，不当作会话名使用。
     */
    public static final String[] activityTitles = {
            "let's read", "lets read", "start up", "speed up", "fuel up",
            "look and listen", "listen and sing", "point and say",
            "listen and chant", "listen, read and act out",
            "look, listen and say", "listen and read",
            "story time", "chant", "read and write",
            "look and say", "listen and repeat",
    };

}
