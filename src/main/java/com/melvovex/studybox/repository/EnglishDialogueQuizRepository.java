/*
 * Turns dialogues loaded through EnglishDialogueRepository into quiz groups and per-mode quiz
 * pools. Group keys are strings with one of three prefixes: "gt|g|" for a grade in
 * english_dialogues_qd.json, "tz|g|" for a grade in loadStandardDialogues, and "tz|s|" for a scene
 * id there. buildGroupCards creates these keys, and resolveTitle, describeKey and filterDialogues
 * parse them back. filterDialogues picks a base list from the key, then tests each dialogue using
 * normalizePhrase, hasMultipleWords and the repeated-phrase set cached in the static field
 * repeatedPhrases. Line, LinePair and LineTriple carry turns with their scene, title and grade for
 * building questions.
 */
package com.melvovex.studybox.repository;

import android.content.Context;
import android.text.TextUtils;

import app.util.GradeMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 英语常见对话测验数据源：
 *   - 按年级 / 场景分组对话（去掉歌谣等儿歌类）
 *   - 生成闯关组卡
 *   - 提供相邻句对/三元组、对话查找、分页等 quiz 辅助
 */
public final class EnglishDialogueQuizRepository {

    /** 模式标签。 */
    public static final String[] modeLabels = {
            "课本模式", "情景模式"
    };

    public static final GroupCard.Provider cardProvider = new GroupCard.Provider() {
        @Override public List<GroupCard> cards(Context ctx, int mode) {
            return buildGroupCards(ctx, mode);
        }

        // Builds the whole card list on every call just to read the first key, so it reloads the
        // scenes each time; returns "" when there is no card.
        @Override public String defaultKey(Context ctx, int mode) {
            ArrayList<GroupCard> cs = buildGroupCards(ctx, mode);
            return cs.isEmpty() ? "" : cs.get(0).key;
        }

        // True only for the "tz|s|" prefix; grade keys of either edition return false.
        @Override public boolean isSceneKey(String key) {
            return stripSceneKeyPrefix(key) != null;
        }

        @Override public String titleOf(Context ctx, String key) {
            return resolveTitle(ctx, key);
        }
    };

    /** 排除的对话 title 关键词（儿歌类）。 */
    public static final String[] excludedTitleWords = {
            "歌谣", "韵文", "歌曲", "儿歌", "小诗", "chant", "song", "listen and sing"
    };

    /**
     * Lazy cache for getRepeatedPhrases: it stays null until the first call, and setting it back
     * to null makes the next call recompute it.
     */
    public static HashSet<String> repeatedPhrases;

    // ========== Public API ==========

    /**
     * 某年级下所有可用对话（排除儿歌类）。
     */
    public static ArrayList<EnglishDialogueRepository.Dialogue> dialoguesByGrade(
            String grade, List<EnglishDialogueRepository.Scene> all) {
        // Returns an empty list for an empty grade; all must not be null because it is iterated
        // directly.
        ArrayList<EnglishDialogueRepository.Dialogue> result = new ArrayList<>();
        if (TextUtils.isEmpty(grade)) return result;
        for (EnglishDialogueRepository.Scene scene : all) {
            if (scene == null || scene.dialogues == null) continue;
            for (EnglishDialogueRepository.Dialogue d : scene.dialogues) {
                if (d == null) continue;
                // The dialogue's grade is normalized but the argument is not, so callers should
                // pass an already-normalized grade, as listGrades returns.
                if (!grade.equals(GradeMapper.normalize(d.grade))) continue;
                if (isExcludedTitle(d)) continue;
                result.add(d);
            }
        }
        return result;
    }

    /**
     * 某场景下所有非空对话（排除儿歌类）。
     */
    public static ArrayList<EnglishDialogueRepository.Dialogue> dialoguesBySceneId(
            String sceneId, List<EnglishDialogueRepository.Scene> all) {
        // Unlike dialoguesByGrade, this also drops dialogues with no turns, and every scene
        // sharing the id contributes its dialogues.
        ArrayList<EnglishDialogueRepository.Dialogue> result = new ArrayList<>();
        if (TextUtils.isEmpty(sceneId)) return result;
        for (EnglishDialogueRepository.Scene scene : all) {
            if (scene == null || !sceneId.equals(scene.id) || scene.dialogues == null) continue;
            for (EnglishDialogueRepository.Dialogue d : scene.dialogues) {
                if (d == null || d.turns == null || d.turns.isEmpty()) continue;
                if (isExcludedTitle(d)) continue;
                result.add(d);
            }
        }
        return result;
    }

    /** 按 title（或带版本前缀的 version|title）查找对话。 */
    public static EnglishDialogueRepository.Dialogue findDialogue(Context ctx, String titleOrKey) {
        // Accepts a key in the form built by dialogueKey; only the first '|' splits it, so "A|B|C"
        // means version "A" and title "B|C".
        if (TextUtils.isEmpty(titleOrKey) || ctx == null) return null;
        String version = null;
        String title = titleOrKey;
        int sep = titleOrKey.indexOf('|');
        // sep > 0 means a leading '|' is not a separator, and the whole string is used as the
        // title.
        if (sep > 0) {
            version = titleOrKey.substring(0, sep);
            title = titleOrKey.substring(sep + 1);
        }
        EnglishDialogueRepository.Dialogue fallback = null;
        for (EnglishDialogueRepository.Scene scene : EnglishDialogueRepository.loadAllDialogues(ctx)) {
            if (scene == null || scene.dialogues == null) continue;
            for (EnglishDialogueRepository.Dialogue d : scene.dialogues) {
                if (d == null || !title.equals(d.title)) continue;
                // A title match under another version, or a dialogue with null version, is
                // remembered only as the first fallback, and the search goes on for an exact
                // version+title match.
                if (version != null && !version.equals(d.version)) {
                    if (fallback == null) fallback = d;
                    continue;
                }
                // With no version in the key, the first dialogue whose title matches is returned.
                return d;
            }
        }
        return fallback;
    }

    /** 求 count 的页；pageSize 默认 3。 */
    public static <T> ArrayList<T> pageOf(
            List<T> list, int count, int pageSize) {
        // count is a zero-based page index. For example, 7 items with pageSize 0 use size 3, and
        // count 2 gives start 6 and end 7, which is one item.
        ArrayList<T> out = new ArrayList<>();
        if (list == null || count < 0) return out;
        int size = pageSize > 0 ? pageSize : 3;
        int start = count * size;
        // A negative index or a page past the end yields an empty list rather than an exception.
        if (start >= list.size()) return out;
        int end = Math.min(start + size, list.size());
        out.addAll(list.subList(start, end));
        return out;
    }

    /** 是否是儿歌类对话 title。 */
    public static boolean isExcludedTitle(EnglishDialogueRepository.Dialogue d) {
        // d must be non-null; a null or empty title is never excluded.
        String t = d.title;
        if (t == null || t.isEmpty()) return false;
        t = t.trim();
        int bracket = t.indexOf('《');
        // When '《' follows some text, only that prefix is searched, with contains. For example,
        // "Chant《Hello》" gives "chant" and is excluded. A bracket at index 0 falls through to the
        // whole-title rules.
        if (bracket > 0) {
            String before = t.substring(0, bracket).toLowerCase(Locale.ROOT);
            for (String w : excludedTitleWords) if (before.contains(w)) return true;
            return false;
        }
        String tl = t.toLowerCase(Locale.ROOT);
        for (String w : excludedTitleWords) {
            // Without a bracket a word must be the whole title or be followed by a space, so "song
            // time" is excluded but "songs" is not.
            if (tl.equals(w) || tl.startsWith(w + " ")) return true;
        }
        if (tl.startsWith("歌 ") || tl.startsWith("诗 ")) return true;
        return false;
    }

    // ========== Internal helpers ==========

    public static ArrayList<GroupCard> buildGroupCards(Context ctx, int mode) {
        ArrayList<GroupCard> cards = new ArrayList<>();
        if (ctx == null) return cards;

        // Mode 1 gives scene cards of type 0 keyed "tz|s|"+id. Any other mode gives type-1 grade
        // cards from the qd file, then type-2 grade cards from the standard set.
        if (mode == 1) {
            // 拓展版：按场景分组
            List<EnglishDialogueRepository.Scene> textbook =
                    EnglishDialogueRepository.loadStandardDialogues(ctx);
            for (EnglishDialogueRepository.Scene scene : textbook) {
                if (scene == null || TextUtils.isEmpty(scene.id)) continue;
                // The standard scenes are loaded again for each scene. Two scenes sharing an id
                // each get a card, and both cards count the dialogues of the pair.
                List<EnglishDialogueRepository.Scene> standardScenes =
                        EnglishDialogueRepository.loadStandardDialogues(ctx);
                int total = dialoguesBySceneId(scene.id, standardScenes).size();
                // Scenes whose dialogues are all empty or excluded get no card.
                if (total > 0) {
                    cards.add(new GroupCard(0, scene.name, total + " 段",
                            "tz|s|" + scene.id));
                }
            }
        } else {
            // 通用版：按年级分组
            List<EnglishDialogueRepository.Scene> gen =
                    EnglishDialogueRepository.loadScenes(ctx, "english/english_dialogues_qd.json");
            List<String> genGrades = listGrades(ctx, gen);
            // Grades come in listGrades order; a grade whose dialogues are all excluded is skipped
            // even though listGrades kept it.
            for (String g : genGrades) {
                List<EnglishDialogueRepository.Dialogue> list =
                        dialoguesByGrade(g, EnglishDialogueRepository.loadScenes(ctx, "english/english_dialogues_qd.json"));
                if (list.isEmpty()) continue;
                cards.add(new GroupCard(1, EnglishPhraseQuizRepository.gradeTitle(g),
                        "通用版 · " + list.size() + "段", "gt|g|" + g));
            }
            // 拓展版：按年级分组
            List<EnglishDialogueRepository.Scene> standardScenes =
                    EnglishDialogueRepository.loadStandardDialogues(ctx);
            List<String> standardGrades = listGrades(ctx, standardScenes);
            for (String g : standardGrades) {
                List<EnglishDialogueRepository.Dialogue> list =
                        dialoguesByGrade(g, EnglishDialogueRepository.loadStandardDialogues(ctx));
                if (list.isEmpty()) continue;
                cards.add(new GroupCard(2, EnglishPhraseQuizRepository.gradeTitle(g),
                        "拓展版 · " + list.size() + "段", "tz|g|" + g));
            }
        }
        return cards;
    }

    /**
     * Returns an empty list when ctx is null, although ctx is not otherwise used; scenes must be
     * non-null.
     */
    public static ArrayList<String> listGrades(Context ctx, List<EnglishDialogueRepository.Scene> scenes) {
        ArrayList<String> grades = new ArrayList<>();
        if (ctx == null) return grades;
        for (EnglishDialogueRepository.Scene s : scenes) {
            if (s == null || s.dialogues == null) continue;
            for (EnglishDialogueRepository.Dialogue d : s.dialogues) {
                if (d == null) continue;
                String g = GradeMapper.normalize(d.grade);
                // Empty normalized grades and the "其他" bucket never become groups.
                if (TextUtils.isEmpty(g) || "其他".equals(g)) continue;
                if (!grades.contains(g)) grades.add(g);
            }
        }
        // Grades are deduplicated in first-seen order and then sorted with GradeMapper.COMPARATOR.
        Collections.sort(grades, GradeMapper.COMPARATOR);
        return grades;
    }

    /** 跨模式共享：从完整对话集中查 repeatedPhrases（在 ≥3 段对话中出现），结果缓存。 */
    public static synchronized Set<String> getRepeatedPhrases(Context ctx) {
        // synchronized, so concurrent first calls compute the set only once; after that the cached
        // set is returned as is.
        HashSet<String> cache = repeatedPhrases;
        if (cache != null) return cache;
        ArrayList<EnglishDialogueRepository.Dialogue> all = new ArrayList<>();
        if (ctx != null) {
            // Draws from loadAllDialogues rather than a single edition, so the same set serves
            // every group and mode.
            for (EnglishDialogueRepository.Scene scene : EnglishDialogueRepository.loadAllDialogues(ctx)) {
                if (scene == null || scene.dialogues == null) continue;
                all.addAll(scene.dialogues);
            }
        }
        repeatedPhrases = findRepeatedPhrases(all);
        return repeatedPhrases;
    }

    /**
     * Counts, for each normalized sentence, how many dialogues contain it, not how many turns.
     * "How are you?" twice in A plus once each in B and C counts 3 and is kept; twice in A plus
     * once in B counts 2 and is not.
     */
    public static HashSet<String> findRepeatedPhrases(ArrayList<EnglishDialogueRepository.Dialogue> dialogues) {
        HashSet<String> repeated = new HashSet<>();
        HashMap<String, Integer> counts = new HashMap<>();
        for (EnglishDialogueRepository.Dialogue d : dialogues) {
            if (d == null || d.turns == null) continue;
            HashSet<String> seen = new HashSet<>();
            for (EnglishDialogueRepository.Turn t : d.turns) {
                if (t == null || t.en == null || t.en.isEmpty()) continue;
                String phrase = normalizePhrase(t.en);
                // seen ensures a sentence is counted at most once per dialogue.
                if (!phrase.isEmpty() && seen.add(phrase)) {
                    counts.put(phrase, counts.containsKey(phrase) ? counts.get(phrase) + 1 : 1);
                }
            }
        }
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getValue() >= 3) repeated.add(e.getKey());
        }
        return repeated;
    }

    /**
     * For a key whose resolveTitle gives T, a "gt|g|" key yields "通用版 · T". When no title
     * resolves, only the label, or "" for an unknown or null key, is returned.
     */
    public static String describeKey(Context ctx, String groupKey) {
        String prefix = null;
        if (groupKey != null) {
            if (groupKey.startsWith("gt|g|")) prefix = "通用版";
            else if (groupKey.startsWith("tz|g|") || groupKey.startsWith("tz|s|")) prefix = "拓展版";
        }
        String t2 = resolveTitle(ctx, groupKey);
        if (TextUtils.isEmpty(t2)) return prefix == null ? "" : prefix;
        return prefix != null ? prefix + " · " + t2 : t2;
    }

    /**
     * Scene keys are checked first and resolved against the standard scenes only; an unknown scene
     * id gives "".
     */
    public static String resolveTitle(Context ctx, String groupKey) {
        if (TextUtils.isEmpty(groupKey)) return "";
        String sid = stripSceneKeyPrefix(groupKey);
        if (sid != null) {
            // The first scene with that id wins.
            for (EnglishDialogueRepository.Scene scene : EnglishDialogueRepository.loadStandardDialogues(ctx)) {
                if (scene != null && sid.equals(scene.id)) return scene.name;
            }
            return "";
        }
        String grade = stripGradePrefix(groupKey);
        if (grade != null) return EnglishPhraseQuizRepository.gradeTitle(grade);
        return "";
    }

    /**
     * Returns only the part after the prefix, which can be "" (for "gt|g|" alone); that empty
     * grade then matches nothing in dialoguesByGrade.
     */
    public static String stripGradePrefix(String groupKey) {
        if (groupKey == null) return null;
        if (groupKey.startsWith("gt|g|")) return groupKey.substring("gt|g|".length());
        if (groupKey.startsWith("tz|g|")) return groupKey.substring("tz|g|".length());
        return null;
    }

    public static String stripSceneKeyPrefix(String groupKey) {
        if (groupKey != null && groupKey.startsWith("tz|s|")) return groupKey.substring("tz|s|".length());
        return null;
    }

    /**
     * 拿到 quiz 模式下的对话列表。
     * <p>
     * 模式 0 不过滤，返回所选分组内全部对话；模式 5 取拓展版全部非空对话。
     * 除模式 0 外按模式校验：
     * <ul>
     *   <li>1 — 任一句含 ≥2 词</li>
     *   <li>2 — 存在相邻句对 cur+next 都唯一合格</li>
     *   <li>3 — 存在相邻三连 prev+mid+next 均唯一合格</li>
     *   <li>4 — 对话内无重复句，且有效句数 ≥ 3</li>
     *   <li>5 — 任一句含 ≥2 词且不属于重复短语</li>
     *   <li>其他 — 只要求对话非空</li>
     * </ul>
     */
    public static ArrayList<EnglishDialogueRepository.Dialogue> filterDialogues(
            Context ctx, int mode, String groupKey) {
        ArrayList<EnglishDialogueRepository.Dialogue> base = new ArrayList<>();
        // Mode 5 ignores groupKey altogether, and a null ctx gives an empty pool.
        if (mode == 5) {
            // 模式 5：不看分组，取拓展版全部非空对话
            if (ctx != null) {
                for (EnglishDialogueRepository.Scene scene : EnglishDialogueRepository.loadStandardDialogues(ctx)) {
                    if (scene == null || scene.dialogues == null) continue;
                    for (EnglishDialogueRepository.Dialogue d : scene.dialogues) {
                        if (d == null || d.turns == null || d.turns.isEmpty()) continue;
                        base.add(d);
                    }
                }
            }
        } else if (ctx != null && !TextUtils.isEmpty(groupKey)) {
            String grade = stripGradePrefix(groupKey);
            if (grade != null) {
                // The key prefix selects the source again: "gt|g|" reads the qd file, and "tz|g|"
                // reads the standard set.
                List<EnglishDialogueRepository.Scene> src = groupKey.startsWith("gt|g|")
                        ? EnglishDialogueRepository.loadScenes(ctx, "english/english_dialogues_qd.json")
                        : EnglishDialogueRepository.loadStandardDialogues(ctx);
                base = dialoguesByGrade(grade, src);
            } else {
                String sceneId = stripSceneKeyPrefix(groupKey);
                if (sceneId != null) {
                    base = dialoguesBySceneId(sceneId, EnglishDialogueRepository.loadStandardDialogues(ctx));
                }
            }
        }
        // 模式 0：不过滤。
        if (mode == 0) return base;
        // Loaded once before the loop; modes 1 and 4 do not consult it, but it is still computed
        // and cached.
        Set<String> repeated = getRepeatedPhrases(ctx);
        ArrayList<EnglishDialogueRepository.Dialogue> filtered = new ArrayList<>();
        for (EnglishDialogueRepository.Dialogue d : base) {
            if (d == null || d.turns == null || d.turns.isEmpty()) continue;
            boolean ok = false;
            switch (mode) {
                case 1: {
                    for (EnglishDialogueRepository.Turn t : d.turns) {
                        if (t != null && hasMultipleWords(t.en)) { ok = true; break; }
                    }
                    break;
                }
                case 2: {
                    ArrayList<LinePair> pairs = new ArrayList<>();
                    // The full pair list is built only to test that it is not empty.
                    addLinePairs(d, repeated, pairs);
                    ok = !pairs.isEmpty();
                    break;
                }
                case 3: {
                    ArrayList<LineTriple> triples = new ArrayList<>();
                    addLineTriples(d, repeated, triples);
                    ok = !triples.isEmpty();
                    break;
                }
                case 4: {
                    if (d.turns == null) break;
                    HashSet<String> uniq = new HashSet<>();
                    int count = 0;
                    for (EnglishDialogueRepository.Turn t : d.turns) {
                        if (t == null || t.en == null || t.en.isEmpty()) continue;
                        String norm = normalizePhrase(t.en);
                        if (norm.isEmpty()) continue;
                        // Any repeated normalized sentence resets count to 0 and rejects the
                        // dialogue. For example, "Hi!", "hi", "Bye" is rejected. Turns that
                        // normalize to "" are skipped and do not count.
                        if (!uniq.add(norm)) { count = 0; break; }
                        count++;
                    }
                    ok = count >= 3;
                    break;
                }
                case 5: {
                    for (EnglishDialogueRepository.Turn t : d.turns) {
                        if (t != null && hasMultipleWords(t.en)
                                && !repeated.contains(normalizePhrase(t.en))) { ok = true; break; }
                    }
                    break;
                }
                default: ok = true; break;
            }
            if (ok) filtered.add(d);
        }
        return filtered;
    }

    /**
     * One quiz sentence plus its context; the three accessors return "" only when turn is null,
     * and pass the turn's own field through otherwise.
     */
    public static class Line {
        public final EnglishDialogueRepository.Turn turn;
        public final String sceneName;
        public final String dialogueTitle;
        public final String grade;
        public Line(EnglishDialogueRepository.Turn t, String scene, String dt, String g) {
            turn = t; sceneName = scene; dialogueTitle = dt; grade = g;
        }
        public String cn() { return turn == null ? "" : turn.cn; }
        public String en() { return turn == null ? "" : turn.en; }
        public String role() { return turn == null ? "" : turn.role; }
    }

    /** 对话唯一键：有版本时为 version|title，否则为 title。 */
    public static String dialogueKey(EnglishDialogueRepository.Dialogue d) {
        // Produces the "version|title" form that findDialogue splits. For example, version "V" and
        // title "Hi" give "V|Hi"; a null title gives "V|".
        if (d == null) return "";
        String t = d.title == null ? "" : d.title;
        return TextUtils.isEmpty(d.version) ? t : d.version + "|" + t;
    }

    /**
     * Labels come from toLine, so the scene name is the dialogue's own sceneName field.
     * collectLines instead uses the enclosing scene's name.
     */
    public static ArrayList<Line> flattenLines(ArrayList<EnglishDialogueRepository.Dialogue> dialogues) {
        ArrayList<Line> out = new ArrayList<>();
        for (EnglishDialogueRepository.Dialogue d : dialogues) {
            if (d == null || d.turns == null) continue;
            for (EnglishDialogueRepository.Turn t : d.turns) {
                if (t == null || t.en == null || t.en.isEmpty()) continue;
                out.add(toLine(d, t));
            }
        }
        return out;
    }

    /** 收集 quiz 所需的全部句子（轮次＋场景名＋对话标题＋年级）。 */
    public static ArrayList<Line> collectLines(Context ctx) {
        ArrayList<Line> out = new ArrayList<>();
        if (ctx == null) return out;
        // Covers loadAllDialogues and keeps the raw grade string, not the normalized one.
        List<EnglishDialogueRepository.Scene> all = EnglishDialogueRepository.loadAllDialogues(ctx);
        for (EnglishDialogueRepository.Scene scene : all) {
            if (scene == null || scene.dialogues == null) continue;
            for (EnglishDialogueRepository.Dialogue d : scene.dialogues) {
                if (d == null || d.turns == null) continue;
                for (EnglishDialogueRepository.Turn t : d.turns) {
                    if (t == null || TextUtils.isEmpty(t.en)) continue;
                    out.add(new Line(t, scene.name, d.title, d.grade));
                }
            }
        }
        return out;
    }

    /** 通用版与拓展版的场景副本，名称与描述加上版本前缀。 */
    public static ArrayList<EnglishDialogueRepository.Scene> collectLabeledScenes(Context ctx) {
        ArrayList<EnglishDialogueRepository.Scene> out = new ArrayList<>();
        if (ctx == null) return out;
        // 通用版 scenes are added before 拓展版 scenes, each set grouped by grade through groupByGrade.
        addLabeledScenes(out, EnglishDialogueRepository.groupByGrade(
                EnglishDialogueRepository.loadScenes(ctx, "english/english_dialogues_qd.json")), "通用版");
        addLabeledScenes(out, EnglishDialogueRepository.groupByGrade(
                EnglishDialogueRepository.loadStandardDialogues(ctx)), "拓展版");
        return out;
    }

    /** 把场景名改写为「版本·年级」并补上描述后加入 out。 */
    public static void addLabeledScenes(ArrayList<EnglishDialogueRepository.Scene> out,
                                        ArrayList<EnglishDialogueRepository.Scene> scenes, String label) {
        // Rewrites name and description on the scene objects themselves, which are the ones in the
        // list passed in, instead of building new scenes. scene.name must hold a grade beforehand
        // because it is fed to gradeTitle.
        for (EnglishDialogueRepository.Scene scene : scenes) {
            if (scene == null) continue;
            String gradeName = EnglishPhraseQuizRepository.gradeTitle(scene.name);
            scene.name = label + "·" + gradeName;
            scene.description = label + " · " + gradeName + " 常见对话";
            out.add(scene);
        }
    }

    /**
     * Two adjacent quiz lines, built by addLinePairs.
     */
    public static class LinePair { public final Line cur; public final Line next; public LinePair(Line c, Line n) { cur = c; next = n; } }
    /**
     * Three adjacent quiz lines, built by addLineTriples.
     */
    public static class LineTriple { public final Line prev; public final Line mid; public final Line next;
        public LineTriple(Line p, Line m, Line n) { prev = p; mid = m; next = n; } }

    /** 收集全部相邻句对，要求两句都 ≥2 词且同一对话内唯一合格。 */
    public static void addLinePairs(EnglishDialogueRepository.Dialogue d, Set<String> repeated,
                                    ArrayList<LinePair> out) {
        // Appends to out without clearing it. The windows overlap, so qualifying turns a, b, c
        // give (a,b) and (b,c), while a null turn breaks every window that contains it.
        if (d == null || d.turns == null) return;
        for (int i = 0; i + 1 < d.turns.size(); i++) {
            EnglishDialogueRepository.Turn a = d.turns.get(i);
            EnglishDialogueRepository.Turn b = d.turns.get(i + 1);
            if (a == null || b == null) continue;
            if (!isUniqueQualifyingTurn(d, a.en, repeated)) continue;
            if (!isUniqueQualifyingTurn(d, b.en, repeated)) continue;
            out.add(new LinePair(toLine(d, a), toLine(d, b)));
        }
    }

    /** 收集全部相邻三连，要求 prev/mid/next 都 ≥2 词且同一对话内唯一合格。 */
    public static void addLineTriples(EnglishDialogueRepository.Dialogue d, Set<String> repeated,
                                      ArrayList<LineTriple> out) {
        if (d == null || d.turns == null) return;
        // The window is centered on i from 1 to size-2, so 4 turns give at most (0,1,2) and
        // (1,2,3), and fewer than 3 turns give none.
        for (int i = 1; i + 1 < d.turns.size(); i++) {
            EnglishDialogueRepository.Turn p = d.turns.get(i - 1);
            EnglishDialogueRepository.Turn c = d.turns.get(i);
            EnglishDialogueRepository.Turn n = d.turns.get(i + 1);
            if (p == null || c == null || n == null) continue;
            if (!isUniqueQualifyingTurn(d, p.en, repeated)) continue;
            if (!isUniqueQualifyingTurn(d, c.en, repeated)) continue;
            if (!isUniqueQualifyingTurn(d, n.en, repeated)) continue;
            out.add(new LineTriple(toLine(d, p), toLine(d, c), toLine(d, n)));
        }
    }

    /** en ≥2 词且非 repeated，并且在 dialogue 内只出现一次（按归一化匹配） */
    public static boolean isUniqueQualifyingTurn(EnglishDialogueRepository.Dialogue d, String en,
                                                 Set<String> repeated) {
        // Checks run cheapest first: empty normalization, word count, the global repeated set, and
        // last a scan of the dialogue. repeated must be non-null.
        String np = normalizePhrase(en);
        if (np.isEmpty()) return false;
        if (!hasMultipleWords(en)) return false;
        if (repeated.contains(np)) return false;
        return onlyOneMatchInDialogue(d, en);
    }

    /**
     * Matching is on normalized text, so "Hello, Tom!" and "hello tom" count as the same sentence;
     * the scan stops at the second match.
     */
    private static boolean onlyOneMatchInDialogue(EnglishDialogueRepository.Dialogue d, String en) {
        if (d == null || d.turns == null) return false;
        String np = normalizePhrase(en);
        if (np.isEmpty()) return false;
        int count = 0;
        for (EnglishDialogueRepository.Turn t : d.turns) {
            if (t == null) continue;
            if (np.equals(normalizePhrase(t.en))) {
                count++;
                if (count > 1) return false;
            }
        }
        // The sentence normally comes from the dialogue itself, so count is at least 1 and the
        // method is false only on duplicates.
        return count == 1;
    }

    /**
     * Words are counted after normalization, so punctuation splits them. "Hi!" gives "hi", which
     * is 1 word and false; "Good-bye" gives "good bye", which is 2 words and true.
     */
    public static boolean hasMultipleWords(String s) {
        String phrase = normalizePhrase(s);
        if (phrase.isEmpty()) return false;
        // Splitting on one space is enough because normalizePhrase has already collapsed and
        // trimmed the whitespace.
        return phrase.split(" ").length >= 2;
    }

    public static Line toLine(EnglishDialogueRepository.Dialogue d, EnglishDialogueRepository.Turn t) {
        // d must be non-null; the scene name comes from the dialogue, not its scene.
        return new Line(t, d.sceneName, d.title, d.grade);
    }

    /** 英文归一化：转小写、去标点、压缩空白 */
    public static String normalizePhrase(String s) {
        // For example, "Hello, Tom!" becomes "hello  tom " and then "hello tom". Java's \p{Alnum}
        // matches ASCII letters and digits only, so other letters such as Chinese are turned into
        // spaces, and a Chinese-only string normalizes to "".
        if (s == null || s.isEmpty()) return "";
        String phrase = s.toLowerCase(Locale.ROOT);
        phrase = phrase.replaceAll("[^\\p{Alnum}\\s]", " ");
        phrase = phrase.replaceAll("\\s+", " ");
        return phrase.trim();
    }
}
