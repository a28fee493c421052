/*
 * Builds quiz questions for two kinds of letter practice. Letter questions come from the fixed A–Z
 * list in LetterRepository, and fact questions are read once from the letter_facts.json asset.
 * Both kinds produce Question objects, and a null target marks a fact question.
 * buildLetterQuestion picks distractors from neighbouring letters, while buildFactQuestions
 * shuffles each fact's own options. Both shuffles use fixed seeds, so the same input always gives
 * the same option order. loadFactPage and loadLetterPage cut these lists into pages of ten.
 */
package com.melvovex.studybox.repository;

import android.content.Context;
import android.util.Log;

import com.melvovex.studybox.repository.LetterRepository.LetterPair;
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
import java.util.Random;

public final class LetterQuizRepository {
    /**
     * Display titles indexed by mode. buildLetterQuestion itself only tells mode 0, which uses
     * uppercase options, apart from every other mode, which uses lowercase options.
     */
    public static final String[] modeTitles = {"听音选字母", "大小写配对", "字母常识"};
    /**
     * Cache filled by loadFacts. Once it is non-null, even as an empty list after a failed load,
     * the asset is not read again.
     */
    public static List<Fact> facts;

    /**
     * One multiple-choice item. options holds every choice including the answer, and answerIndex
     * is the answer's position in options.
     */
    public static class Question {
        public final LetterPair target;
        public final List<String> options;
        public final int answerIndex;
        public final String stem;
        public final String explain;

        public Question(LetterPair target, List<String> options, int answerIndex, String stem, String explain) {
            this.target = target;
            this.options = options;
            this.answerIndex = answerIndex;
            this.stem = stem;
            this.explain = explain;
        }

        public boolean isFact() {
            return target == null;
        }

        /**
         * Identifies the question: the stem for facts (an empty string when the stem is null),
         * otherwise the uppercase letter, so both modes of one letter share a key.
         */
        public String key() {
            return isFact() ? (stem == null ? "" : stem) : target.upper;
        }

        /**
         * Facts have nothing to speak and return null. Letter questions speak the uppercase form
         * in every mode.
         */
        public String speakText() {
            return target == null ? null : target.upper;
        }
    }

    public static Question buildLetterQuestion(int mode, int index) {
        final List<LetterPair> all = LetterRepository.buildLetterPairs();
        if (all.isEmpty()) return null;
        // Clamps index into the list, so -3 gives A and 30 gives Z.
        int safe = Math.max(0, Math.min(index, all.size() - 1));
        LetterPair target = all.get(safe);
        boolean want = mode == 0;
        String answer = want ? target.upper : target.lower;
        ArrayList<String> options = new ArrayList<>();
        // Distractors are taken from neighbouring letters first, alternating right and left.
        for (int d = 1; d < all.size() && options.size() < 3; d++) {
            for (int sign : new int[]{d, -d}) {
                if (options.size() >= 3) break;
                // floorMod wraps around both ends. For A (safe 0) in mode 0, d=1 gives index 1 (B)
                // and then 25 (Z), and d=2 gives index 2 (C), so the options become B, Z, C.
                int idx = Math.floorMod(safe + sign, all.size());
                LetterPair cand = all.get(idx);
                String value = want ? cand.upper : cand.lower;
                // Comparisons ignore case, so a value equal to the answer or to an earlier option
                // is never added.
                if (value.equalsIgnoreCase(answer)) continue;
                boolean dup = false;
                for (String item : options) {
                    if (item != null && item.equalsIgnoreCase(value)) {
                        dup = true;
                        break;
                    }
                }
                if (!dup) options.add(value);
            }
        }
        // Fallback scan from the start of the list. It only adds values when the neighbour pass
        // found fewer than three distinct ones, which needs fewer than four letters.
        for (LetterPair each : all) {
            if (options.size() >= 3) break;
            String value = want ? each.upper : each.lower;
            if (value.equalsIgnoreCase(answer)) continue;
            boolean dup = false;
            for (String item : options) {
                if (item != null && item.equalsIgnoreCase(value)) {
                    dup = true;
                    break;
                }
            }
            if (!dup) options.add(value);
        }
        ArrayList<String> all4 = new ArrayList<>();
        all4.add(answer);
        all4.addAll(options);
        // Seeding with safe*31+mode keeps the order fixed for each letter and mode. For example, A
        // in mode 0 always uses seed 0, and A in mode 1 uses seed 1.
        Collections.shuffle(all4, new Random((long) safe * 31 + mode));
        // Options are distinct from the answer ignoring case, so indexOf finds it, and the
        // fallback to 0 only covers -1.
        int ai = all4.indexOf(answer);
        return new Question(target, all4, ai < 0 ? 0 : ai, null, null);
    }

    /**
     * Facts that are null or have no options are skipped, so the result can be shorter than the
     * loaded list.
     */
    public static ArrayList<Question> buildFactQuestions(Context context) {
        ArrayList<Question> out = new ArrayList<>();
        for (Fact fact : loadFacts(context)) {
            Question q = null;
            if (fact != null && fact.options != null && !fact.options.isEmpty()) {
                // An answer outside the option range falls back to option 0, for example answer 5
                // with four options.
                int raw = fact.answer >= 0 && fact.answer < fact.options.size() ? fact.answer : 0;
                // Deterministic seed so the option order stays the same for a given fact.
                String seed = (fact.stem == null ? "" : fact.stem) + "#" + (fact.options == null ? 0 : fact.options.size());
                ArrayList<Integer> order = new ArrayList<>();
                for (int i = 0; i < fact.options.size(); i++) order.add(i);
                // Masking the hash to its unsigned 32-bit value gives a non-negative seed.
                Collections.shuffle(order, new Random(seed.hashCode() & 0xffffffffL));
                ArrayList<String> ops = new ArrayList<>();
                int ai = 0;
                for (int j = 0; j < order.size(); j++) {
                    int src = order.get(j);
                    ops.add(fact.options.get(src));
                    // order.get(j) is the original index placed at position j, so ai ends up where
                    // the original answer moved.
                    if (src == raw) ai = j;
                }
                q = new Question(null, ops, ai, fact.stem, fact.explain);
            }
            if (q != null) out.add(q);
        }
        return out;
    }

    /**
     * Pages hold ten items. With 26 questions, page 2 covers 20 to 25 (six items), and page 3 or
     * any negative page is empty. Each call rebuilds all fact questions before slicing.
     */
    public static ArrayList<Question> loadFactPage(Context context, int page) {
        ArrayList<Question> all = buildFactQuestions(context);
        ArrayList<Question> out = new ArrayList<>();
        if (page < 0) return out;
        int from = page * 10;
        if (from >= all.size()) return out;
        out.addAll(all.subList(from, Math.min(from + 10, all.size())));
        return out;
    }

    /**
     * Uses the same ten-per-page slicing over A–Z, so page 2 is U to Z. The shuffle is unseeded
     * and only reorders within the page.
     */
    public static ArrayList<LetterPair> loadLetterPage(int page, boolean shuffle) {
        ArrayList<LetterPair> all = LetterRepository.buildLetterPairs();
        ArrayList<LetterPair> out = new ArrayList<>();
        if (page < 0) return out;
        int from = page * 10;
        if (from >= all.size()) return out;
        out.addAll(all.subList(from, Math.min(from + 10, all.size())));
        if (shuffle && out.size() > 1) Collections.shuffle(out);
        return out;
    }

    /**
     * A null context returns a fresh empty list without caching it, so a later call with a context
     * can still load. A read or parse failure logs and caches an empty list, so later calls do not
     * retry.
     */
    public static synchronized List<Fact> loadFacts(Context context) {
        if (facts != null) return facts;
        if (context == null) return new ArrayList<>();
        String json;
        try {
            InputStream in = context.getAssets().open("english/letter_facts.json");
            byte[] buf = new byte[in.available()];
            in.read(buf);
            in.close();
            json = new String(buf, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("LetterQuizRepo", "字母常识数据读取失败: english/letter_facts.json", e);
            facts = new ArrayList<>();
            return facts;
        }
        try {
            Type type = new TypeToken<List<Fact>>() {}.getType();
            List<Fact> loaded = new Gson().fromJson(json, type);
            // A null Gson result, for example from empty input, is stored as an empty list, so
            // callers never get null.
            facts = loaded == null ? new ArrayList<>() : loaded;
        } catch (JsonSyntaxException e) {
            Log.e("LetterQuizRepo", "字母常识数据解析失败: english/letter_facts.json", e);
            facts = new ArrayList<>();
        }
        return facts;
    }

    /**
     * Gson fills these fields by name from each JSON object. answer is the zero-based index of the
     * correct entry in options.
     */
    public static class Fact {
        public String stem;
        public List<String> options;
        public int answer;
        public String explain;
    }
}
