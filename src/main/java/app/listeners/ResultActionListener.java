/*
 * Runs one of many small UI or data tasks, chosen by an integer opcode fixed at construction, on a
 * target object and an argument that each opcode casts to its own expected types. Opcodes 0
 * through 14 and 19 are handled inline in run, 15 through 26 (except 19) go to private helpers,
 * and every other value falls through to the tip click binding. Opcodes 0 and 1 query SQLite and
 * then hand their results to the activity's handler, and opcode 2 hands its result to
 * runOnUiThread. The other opcodes change views, stores or intents directly on whatever thread
 * calls run. A target or arg of the wrong type only fails when run casts it, as a
 * ClassCastException.
 */
package app.listeners;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.ChineseDictActivity;
import com.melvovex.studybox.activity.DictionaryActivity;
import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.activity.English.DialogueListActivity;
import com.melvovex.studybox.activity.English.EnglishGrammarLearnActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseActivity;
import com.melvovex.studybox.activity.English.EnglishPhraseDetailActivity;
import com.melvovex.studybox.activity.English.PhonicsQuizActivity;
import com.melvovex.studybox.activity.English.SpellingGameActivity;
import com.melvovex.studybox.activity.SplashActivity;
import com.melvovex.studybox.activity.StudyAchievementActivity;
import com.melvovex.studybox.activity.SubjectRecordingsActivity;
import com.melvovex.studybox.activity.math.MathFormulaActivity;
import com.melvovex.studybox.activity.math.OralSheetActivity;
import com.melvovex.studybox.activity.yuwen.IdiomListActivity;
import com.melvovex.studybox.activity.yuwen.PinyinBlendActivity;
import com.melvovex.studybox.activity.yuwen.WordCategoryActivity;
import com.melvovex.studybox.network.model.AppVersion;
import com.melvovex.studybox.repository.ChineseDictRepository;
import com.melvovex.studybox.repository.DictionaryRepository;
import com.melvovex.studybox.repository.IdiomRepository;
import com.melvovex.studybox.repository.PaymentRepository;
import com.melvovex.studybox.repository.PoetryGrouping;
import com.melvovex.studybox.repository.PoetryRepository;
import com.melvovex.studybox.repository.SpecialWordRepository;
import com.melvovex.studybox.view.MemoryBoardView;

import app.callback.ActivityActionListener;
import app.callback.IdiomSearchWatcher;
import app.callback.WordCategorySearchWatcher;
import app.click.MultiTaskRunnable;
import app.click.PoetryLetterListener;
import app.belvitor.CollectionListActivity;
import app.poetry.callbacks.PoetryGroupParams;
import app.poetry.callbacks.PoetrySearchTextWatcher;
import app.quiz2.BitmapSaver;
import app.quiz2.ProblemGenerator2;
import app.quiz2.WordPlayer;
import app.study.FavoriteStore;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.study.RecordingStore;
import app.study.WordRecord;
import app.util.DownloadHelper;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public final class ResultActionListener implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 26 each have their own case, and any other value,
     * negative ones included, reaches the default branch.
     */
    public final int opcode;

    /**
     * The object the task acts on, usually an activity or watcher. It is cast to a different type
     * for each opcode.
     */
    public final Object target;

    /**
     * The second input of the task, such as a query string, a view, a record or a callback, cast
     * per opcode like target.
     */
    public final Object arg;

    /**
     * Stores the three values without checking them, so a mismatch between opcode and object types
     * only shows up when run executes.
     */
    public ResultActionListener(int opcode, Object target, Object arg) {
        this.opcode = opcode;
        this.target = target;
        this.arg = arg;
    }


    /**
     * Opcode 15. Scrolls the tab strip so the active tab sits 24 dp from the left edge, clamped at
     * 0. For example, at density 3, a tab at left 30 px gives max(0, 30 - 72) = 0, so the strip
     * scrolls to its start.
     */
    private final void scrollToChild() {
        MathFormulaActivity activity = (MathFormulaActivity) this.target;
        View active = (View) this.arg;
        int targetX = Math.max(0, active.getLeft() - activity.dp(24.0F));
        activity.tabScroll.smoothScrollTo(targetX, 0);
    }


    /**
     * Opcode 16. Toggles one operator in the sheet's operator set. Removing the last remaining
     * operator is refused with a toast and returns before the controls are rebuilt, so the set
     * never becomes empty through this path.
     */
    private final void toggleOperator() {
        OralSheetActivity activity = (OralSheetActivity) this.target;
        ProblemGenerator2.Op op = (ProblemGenerator2.Op) this.arg;
        if (activity.ops.contains(op)) {
            if (activity.ops.size() == 1) {
                Toast.makeText(activity, "至少保留一个运算符", Toast.LENGTH_SHORT).show();
                return;
            }
            activity.ops.remove(op);
        } else {
            activity.ops.add(op);
        }
        // Rebuilds the config controls after every successful add or remove, so they reflect the
        // new contents of ops.
        activity.buildConfigControls();
    }


    /**
     * Opcode 17. Restyles the row number and answer slot for every row state, but builds and shows
     * the hint text only when the row state is 2.
     */
    private final void showAnswer() {
        OralSheetActivity activity = (OralSheetActivity) this.target;
        OralSheetActivity.SheetRow h = (OralSheetActivity.SheetRow) this.arg;
        activity.styleRowNumber(h);
        activity.styleRowSlot(h);
        if (h.state == 2) {
            StringBuilder message = new StringBuilder("正确答案 ");
            message.append(h.item.answer);
            // Without hintA, the message is just the correct answer and the expression text is
            // left as it is.
            if (h.item.hintA != null) {
                message.append(" · 先算 ").append(h.item.hintA);
                String expr =
                        h.item.displayText != null ? h.item.displayText : (h.item.text + " =");
                String a = h.item.hintA;
                // Only the part of the hint before " = " is searched for in the expression. For
                // example, hint "3 + 4 = 7" in "(3 + 4) × 2 =" gives aStr "3 + 4", s = 1 and e =
                // 6. With eq > 0 required, a hint that starts with " = " or has none is searched
                // as a whole.
                int eq = a.indexOf(" = ");
                String aStr = eq > 0 ? a.substring(0, eq) : a;
                int s = expr.indexOf(aStr);
                // If the sub-expression is not found literally, no span is applied and only the
                // hint line changes.
                if (s >= 0) {
                    // 在算式中高亮需要先算的部分
                    android.text.SpannableString ss = new android.text.SpannableString(expr);
                    int e = s + aStr.length();
                    // Three spans on the same range: accent color, bold and underline. Each uses
                    // the exclusive-exclusive flag, so text inserted at either edge is not styled.
                    ss.setSpan(
                            new android.text.style.ForegroundColorSpan(
                                    androidx.core.content.ContextCompat.getColor(
                                            activity, R.color.ds_accent_bar)),
                            s,
                            e,
                            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(
                            new android.text.style.StyleSpan(android.graphics.Typeface.BOLD),
                            s,
                            e,
                            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(
                            new android.text.style.UnderlineSpan(),
                            s,
                            e,
                            android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    h.exprText.setText(ss);
                }
            }
            // The hint message is shown whether or not the highlight step found a match.
            h.hintText.setText(message.toString());
            h.hintText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Opcode 18. Moves to the next poetry group by running the same filter again from the current
     * intent's extras, regrouping with the same mode and relaunching this activity at index + 1.
     * params.index only points at the right group if this regrouping gives the same order as the
     * one that produced it.
     */
    private final void openNextPoetryGroup() {
        PoetryGroupParams params = (PoetryGroupParams) this.target;
        AppCompatActivity activity = (AppCompatActivity) this.arg;
        if (activity == null) return;
        Intent current = activity.getIntent();
        // Defaults for the missing extras are 0 for book, grade and difficulty and 1 for scope.
        // They must match the defaults used where the groups were first built.
        List<PoetryRepository.PoetryItem> all =
                PoetryRepository.filterPoems(
                        activity,
                        current.getIntExtra("book_type", 0),
                        current.getIntExtra("scope_type", 1),
                        current.getIntExtra("grade_filter", 0),
                        current.getIntExtra("difficulty_filter", 0));
        // A null or empty filter result falls back to every poem, so an over-narrow filter still
        // has groups to step through.
        if (all == null || all.isEmpty()) all = PoetryRepository.getAllPoems(activity);
        ArrayList<PoetryGrouping.Group> groups = PoetryGrouping.groupPoems(all, params.mode);
        int next = params.index + 1;
        // Past the last group, or with a negative index below -1, the screen just finishes and
        // nothing is launched.
        if (next < 0 || next >= groups.size()) {
            activity.finish();
            return;
        }
        PoetryGrouping.Group nextGroup = groups.get(next);
        // Relaunches the same activity class with every current extra copied, so filter settings
        // carry over to the next group.
        Intent intent = new Intent(activity, activity.getClass());
        intent.putExtras(current);
        // The mistake flag is not carried into the next group, while every other extra is copied.
        intent.removeExtra("is_mistake");
        intent.putExtra("poetry_group_index", next);
        intent.putExtra("poetry_group_title", nextGroup.keyLabel());
        intent.putExtra("poetry_group_ids", nextGroup.ids());
        intent.putExtra("poetry_group_mode", params.mode);
        intent.putExtra("poetry_group_total", groups.size());
        // The new screen is started before this one finishes, so the back stack does not keep the
        // previous group.
        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * Opcode 20. An empty keyword restores the current idiom group. A non-empty one hides the
     * group bar, sets isLoading and replaces the visible list with the search matches.
     */
    private final void filterIdioms() {
        IdiomSearchWatcher segments = (IdiomSearchWatcher) this.target;
        String keyword = (String) this.arg;
        IdiomListActivity activity = segments.activity;
        if (TextUtils.isEmpty(keyword)) {
            activity.showGroup(activity.currentGroup);
        } else {
            activity.isLoading = true;
            activity.groupBar.setVisibility(View.GONE);
            activity.visibleIdioms.clear();
            ArrayList<IdiomRepository.Idiom> matches = new ArrayList<>();
            // A keyword of only spaces passes the isEmpty check but trims to an empty query. It
            // then yields no matches and the empty state is shown.
            String query = keyword.trim().toLowerCase();
            if (!query.isEmpty()) {
                // The query is stripped of tone marks once, outside the loop, and compared with
                // each idiom's stripped pinyin. The raw query is still tried against the marked
                // pinyin and the meaning.
                String pinyinQuery = IdiomRepository.stripDiacritics(query);
                for (IdiomRepository.Idiom idiom : IdiomRepository.idioms) {
                    // Entries with no text are skipped, so null idioms in the repository list
                    // cannot reach the match calls.
                    if (idiom == null || idiom.text == null) {
                        continue;
                    }
                    // 依次匹配成语本身、拼音（去声调）、原拼音和释义
                    if (IdiomRepository.containsIgnoreCase(idiom.text, query)
                            || IdiomRepository.containsIgnoreCase(
                                    IdiomRepository.stripDiacritics(idiom.pinyin), pinyinQuery)
                            || IdiomRepository.containsIgnoreCase(idiom.pinyin, query)
                            || IdiomRepository.containsIgnoreCase(idiom.meaning, query)) {
                        // The four checks are joined by short-circuit OR, so each idiom is added
                        // at most once, in repository order.
                        matches.add(idiom);
                    }
                }
            }
            activity.visibleIdioms.addAll(matches);
            activity.setEmptyState(activity.visibleIdioms.isEmpty());
            // Scrolling to the top before notifying keeps a new result list from opening at the
            // old scroll offset.
            activity.idiomList.scrollToPosition(0);
            activity.idiomAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Opcode 21. Plays the given text through the pinyin speaker, passing null as its second
     * argument.
     */
    private final void speakWord() {
        PinyinBlendActivity activity = (PinyinBlendActivity) this.target;
        String canvas = (String) this.arg;
        activity.pinyinSpeaker.play(canvas, null);
    }


    /**
     * Opcode 22. Same left-offset scroll as opcode 15, using this activity's dpToPx.
     */
    private final void scrollToChip() {
        WordCategoryActivity activity = (WordCategoryActivity) this.target;
        View active = (View) this.arg;
        int x = Math.max(0, active.getLeft() - activity.dpToPx(24.0F));
        activity.tabScroll.smoothScrollTo(x, 0);
    }


    /**
     * Opcode 23. An empty keyword clears isBusy and reloads the normal rows. The group bar is
     * shown only when the current groups are non-empty. A non-empty keyword searches every item of
     * every category and lists the hits.
     */
    private final void filterWordCategories() {
        WordCategorySearchWatcher segments = (WordCategorySearchWatcher) this.target;
        String keyword = (String) this.arg;
        WordCategoryActivity activity = segments.activity;
        if (TextUtils.isEmpty(keyword)) {
            activity.isBusy = false;
            activity.groupBar.setVisibility(
                    activity.currentGroups().isEmpty() ? View.GONE : View.VISIBLE);
            activity.reloadRows();
        } else {
            activity.isBusy = true;
            activity.groupBar.setVisibility(View.GONE);
            ArrayList<SpecialWordRepository.SearchHit> sorted = new ArrayList<>();
            // Null categories, groups, group lists and item lists are each skipped, so partly
            // loaded data gives fewer hits instead of failing.
            if (activity.categories != null) {
                String query = keyword.trim().toLowerCase();
                if (!query.isEmpty()) {
                    for (SpecialWordRepository.Category category :
                            activity.categories) {
                        if (category == null || category.groups == null) {
                            continue;
                        }
                        for (SpecialWordRepository.Group group : category.groups) {
                            if (group == null || group.items == null) {
                                continue;
                            }
                            for (SpecialWordRepository.Item item : group.items) {
                                // Items with a null or empty word are never offered to matches, so
                                // they are never shown as hits.
                                if (item != null
                                        && item.word != null
                                        && !item.word.isEmpty()
                                        && item.matches(query)) {
                                    // Hits are kept in traversal order, category by category and
                                    // group by group. No sort is applied.
                                    sorted.add(
                                            new SpecialWordRepository.SearchHit(
                                                    category.name, group.label, item));
                                }
                            }
                        }
                    }
                }
            }
            activity.rows.clear();
            for (SpecialWordRepository.SearchHit hit : sorted) {
                // Each row takes its source label from the hit, which is built from the category
                // name and group label.
                activity.rows.add(
                        new WordCategoryActivity.GroupedItem(hit.sourceLabel(), hit.item));
            }
            activity.showEmptyState(activity.rows.isEmpty());
            activity.itemAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Opcode 24. Logs the timed-out online pronunciation with the text, then hands the same text
     * to the player's system TTS path.
     */
    private final void fallbackToTts() {
        WordPlayer player = (WordPlayer) this.target;
        String tv = (String) this.arg;
        Log.w("WordPlayer", "在线发音超时，降级系统 TTS: " + tv);
        player.fallbackToTts(tv);
    }


    /**
     * Opcode 25. Passes arg to the payment callback as the failure message.
     */
    private final void notifyPaymentFailure() {
        ((PaymentRepository.PayCallback) this.target).onFailure((String) this.arg);
    }


    /**
     * Opcode 26. The second half of a card flip. The face is hidden and its rotation reset to 0 so
     * it is upright when shown again. The back starts at -90 degrees, edge-on, and turns to 0 over
     * 250 ms.
     */
    private final void flipCard() {
        View faceView = (View) this.target;
        View backView = (View) this.arg;
        faceView.setVisibility(View.GONE);
        faceView.setRotationY(0.0F);
        backView.setVisibility(View.VISIBLE);
        backView.setRotationY(-90.0F);
        backView.animate().rotationY(0.0F).setDuration(250L).start();
    }


    /**
     * Default opcode. For an unpinned tip, it drops the pending timeout task and makes the tip
     * view clickable through an ActivityActionListener built with the tip state and 9. Pinned tips
     * are left unchanged.
     */
    private final void bindClickListener() {
        ToastHelper.TipState state = (ToastHelper.TipState) this.target;
        View tipView = (View) this.arg;
        if (!state.pinned) {
            state.timeoutTask = null;
            tipView.setClickable(true);
            tipView.setOnClickListener(new ActivityActionListener(state, 9));
        }
    }

    /**
     * Dispatches on opcode. Each case casts target and arg for itself, so each branch relies only
     * on the types given for its own opcode.
     */
    @Override
    public final void run() {
        switch (this.opcode) {
            // Opcode 0. A Chinese dictionary lookup. A single character in the range U+4E00 to
            // U+9FA5 is looked up in the hanzi table, along with its phrases and idioms. Any other
            // input goes through queryWord and queryIdiom. When nothing is found, prefix
            // suggestions are gathered.
            case 0 -> {
                ChineseDictActivity activity = (ChineseDictActivity) target;
                String canvas = (String) arg;
                ArrayList<ChineseDictRepository.Word> phrases = new ArrayList<>();
                ArrayList<ChineseDictRepository.Word> idioms = new ArrayList<>();
                ArrayList<ChineseDictRepository.Word> suggestions = new ArrayList<>();
                ChineseDictRepository.Hanzi hanzi = null;
                ChineseDictRepository.Word word = null;
                boolean fromIdiomDb = false;
                // Null input, more than one character, or a character outside that range all take
                // the word path instead of the hanzi path.
                boolean singleChar =
                        canvas != null && canvas.length() == 1 && canvas.matches("[\\u4e00-\\u9fa5]");
                if (singleChar) {
                    // Each query is guarded by isReady and a non-empty input. A failed query is
                    // logged and leaves its result null or its list empty, and the remaining steps
                    // still run.
                    if (ChineseDictRepository.isReady() && !TextUtils.isEmpty(canvas)) {
                        Cursor cursor = null;
                        try {
                            cursor = ChineseDictRepository.database.rawQuery(
                                    "SELECT hz,pinyin,radical,strokes,explanation FROM hanzi WHERE hz=?",
                                    new String[]{canvas.trim()});
                            // Only the first matching row is used. With no row, hanzi stays null
                            // and the suggestion step below runs.
                            if (cursor != null && cursor.moveToFirst()) {
                                ChineseDictRepository.Hanzi found = new ChineseDictRepository.Hanzi();
                                found.hz = cursor.getString(0);
                                found.pinyin = cursor.getString(1);
                                found.radical = cursor.getString(2);
                                found.strokes = cursor.getInt(3);
                                found.explanation = cursor.getString(4);
                                hanzi = found;
                            }
                        } catch (Exception e) {
                            Log.e("ChineseDictRepository", "查汉字失败: " + canvas, e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // Phrases and idioms are queried only for a character found in the hanzi
                    // table.
                    if (hanzi != null) {
                        phrases = new ArrayList<>();
                        if (ChineseDictRepository.isReady() && !TextUtils.isEmpty(canvas)) {
                            Cursor cursor = null;
                            try {
                                cursor = ChineseDictRepository.database.rawQuery(
                                        "SELECT c.ci, c.explanation, c.rank FROM ci_index i JOIN ci c ON c.id = i.ci_id WHERE i.ch = ? ORDER BY c.rank DESC LIMIT ?",
                                        new String[]{canvas.trim(), String.valueOf(30)});
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        ChineseDictRepository.Word phrase = new ChineseDictRepository.Word();
                                        phrase.word = cursor.getString(0);
                                        phrase.explanation = cursor.getString(1);
                                        phrase.rank = cursor.getInt(2);
                                        // Rows with an empty word are dropped, so the list can
                                        // hold fewer than the 30 rows returned.
                                        if (!TextUtils.isEmpty(phrase.word)) {
                                            phrases.add(phrase);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("ChineseDictRepository", "查组词失败: " + canvas, e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                        idioms = new ArrayList<>();
                        if (ChineseDictRepository.isReady() && !TextUtils.isEmpty(canvas)) {
                            Cursor cursor = null;
                            try {
                                cursor = ChineseDictRepository.database.rawQuery(
                                        "SELECT t.word, t.pinyin, t.explanation, t.rank FROM idiom_index i JOIN idiom t ON t.id = i.idiom_id WHERE i.ch = ? ORDER BY t.rank DESC LIMIT ?",
                                        new String[]{canvas.trim(), String.valueOf(30)});
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        ChineseDictRepository.Word idiom = new ChineseDictRepository.Word();
                                        idiom.word = cursor.getString(0);
                                        idiom.pinyin = cursor.getString(1);
                                        idiom.explanation = cursor.getString(2);
                                        idiom.rank = cursor.getInt(3);
                                        if (!TextUtils.isEmpty(idiom.word)) {
                                            idioms.add(idiom);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("ChineseDictRepository", "查成语失败: " + canvas, e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    }
                } else {
                    word = ChineseDictRepository.queryWord(canvas);
                    ChineseDictRepository.Word idiom = ChineseDictRepository.queryIdiom(canvas);
                    // An idiom hit replaces the plain word result and is flagged as coming from
                    // the idiom database.
                    if (idiom != null) {
                        word = idiom;
                        fromIdiomDb = true;
                    }
                }
                // Runs when both lookups missed, including a single character that has no hanzi
                // row.
                if (hanzi == null && word == null) {
                    suggestions = new ArrayList<>();
                    if (ChineseDictRepository.isReady() && !TextUtils.isEmpty(canvas)) {
                        Cursor cursor = null;
                        try {
                            cursor = ChineseDictRepository.database.rawQuery(
                                    "SELECT ci,explanation,rank FROM ci WHERE ci LIKE ? ESCAPE '\\' ORDER BY rank DESC LIMIT ?",
                                    new String[]{ChineseDictRepository.escapeLike(canvas.trim()) + "%",
                                            String.valueOf(10)});
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    ChineseDictRepository.Word suggestion = new ChineseDictRepository.Word();
                                    suggestion.word = cursor.getString(0);
                                    suggestion.explanation = cursor.getString(1);
                                    suggestion.rank = cursor.getInt(2);
                                    if (!TextUtils.isEmpty(suggestion.word)) {
                                        suggestions.add(suggestion);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("ChineseDictRepository", "词语联想失败: " + canvas, e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
                // The results go to the activity's handler rather than being applied here. Every
                // list is passed even when empty.
                activity.handler.post(
                        new ChineseDictResultUpdater(
                                activity,
                                canvas,
                                hanzi,
                                word,
                                fromIdiomDb,
                                phrases,
                                idioms,
                                suggestions));
            }
            // Opcode 1. A dictionary lookup. An exact entry skips suggestions. Otherwise, input
            // with any character in U+4E00 to U+9FA5 gets Chinese meaning-based suggestions, and
            // all other input gets English prefix suggestions, at most 8 either way.
            case 1 -> {
                DictionaryActivity activity = (DictionaryActivity) target;
                String canvas = (String) arg;
                DictionaryRepository.Entry entry = DictionaryRepository.lookup(canvas);
                ArrayList<String> suggestions = new ArrayList<>();
                if (entry != null) {
                    // 整词命中：正文够了，不再算联想
                    suggestions = new ArrayList<>();
                } else {
                    // 未命中：才需要联想
                    boolean isChinese =
                            canvas != null && canvas.matches(".*[\\u4e00-\\u9fa5].*");
                    if (isChinese) {
                        suggestions = new ArrayList<>();
                        String normalized = DictionaryRepository.normalizeChinese(canvas);
                        if (!normalized.isEmpty() && DictionaryRepository.isReady()) {
                            String variant = DictionaryRepository.stripNounSuffix(normalized);
                            // A null bind arg throws, so the word itself stands in when nothing is stripped.
                            if (variant == null) variant = normalized;
                            Cursor cursor = null;
                            try {
                                String escaped = DictionaryRepository.escapeLike(normalized);
                                // The rows match a Chinese gloss equal to the normalized text or
                                // to the variant, or one that contains the escaped text, is at
                                // least 2 long, and is at most one character longer. For example,
                                // a 2-character query matches containing glosses of length 2 or 3.
                                // Rows are grouped per word by best rank.
                                cursor = DictionaryRepository.database.rawQuery(
                                        "SELECT c.word, MIN(d.rank) AS r FROM cn c JOIN dict d ON d.word = c.word WHERE (c.cn = ?    OR (? IS NOT NULL AND c.cn = ?)    OR (c.cn LIKE '%' || ? || '%' ESCAPE '\\'        AND LENGTH(c.cn) >= 2        AND LENGTH(c.cn) - LENGTH(?) <= 1)) GROUP BY c.word ORDER BY r ASC LIMIT ?",
                                        new String[]{normalized, variant, variant, escaped, normalized,
                                                String.valueOf(8)});
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String string = cursor.getString(0);
                                        if (!TextUtils.isEmpty(string)) {
                                            suggestions.add(string);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("DictionaryRepository", "中文联想失败: " + canvas, e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    } else {
                        suggestions = new ArrayList<>();
                        String normalized = DictionaryRepository.normalizeEnglish(canvas);
                        if (!normalized.isEmpty() && DictionaryRepository.isReady()) {
                            Cursor cursor = null;
                            try {
                                // 前缀范围查询：[prefix, prefix + \uffff)
                                String upper = normalized + "\uffff";
                                cursor = DictionaryRepository.database.query("dict",
                                        new String[]{"display"}, "word >= ? AND word < ?",
                                        new String[]{normalized, upper}, null, null, "rank ASC",
                                        String.valueOf(8));
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String string = cursor.getString(0);
                                        if (!TextUtils.isEmpty(string)) {
                                            suggestions.add(string);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("DictionaryRepository", "前缀联想失败: " + canvas, e);
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                    }
                }
                // The entry and the suggestions go to the handler as one task, created with 0 as
                // its last argument.
                activity.handler.post(
                        new DictionaryResultTask(activity, canvas, entry, suggestions, 0));
            }
            case 2 -> {
                DialogueDetailActivity activity = (DialogueDetailActivity) target;
                String canvas = (String) arg;
                // Opcode 2. Looks up the word, then applies the entry on the UI thread through a
                // MultiTaskRunnable created with 1 as its last argument.
                DictionaryRepository.Entry entry = DictionaryRepository.lookup(canvas);
                activity.runOnUiThread(
                        new MultiTaskRunnable(activity, canvas, entry, 1));
            }
            // Opcodes 3, 4 and 5 use the same 24 dp left-offset tab scroll as opcode 15, each with
            // its own activity type.
            case 3 -> {
                DialogueListActivity activity = (DialogueListActivity) target;
                View view = (View) arg;
                int sx = Math.max(0, view.getLeft() - activity.dpToPx(24.0F));
                activity.tabScroll.smoothScrollTo(sx, 0);
            }
            case 4 -> {
                EnglishGrammarLearnActivity activity = (EnglishGrammarLearnActivity) target;
                View active = (View) arg;
                int targetX = Math.max(0, active.getLeft() - activity.dpToPx(24));
                activity.tabScroll.smoothScrollTo(targetX, 0);
            }
            case 5 -> {
                EnglishPhraseActivity activity = (EnglishPhraseActivity) target;
                View view = (View) arg;
                int sx = Math.max(0, view.getLeft() - activity.dpToPx(24.0F));
                activity.tabScroll.smoothScrollTo(sx, 0);
            }
            // Opcodes 6 and 7 delete the recording for the given text, hide the replay button and
            // confirm with a toast.
            case 6 -> {
                EnglishPhraseDetailActivity activity = (EnglishPhraseDetailActivity) target;
                String canvas = (String) arg;
                activity.recorder.deleteRecording(canvas);
                activity.replayButton.setVisibility(View.GONE);
                Toast.makeText(activity, "已删除录音", Toast.LENGTH_SHORT).show();
            }
            case 7 -> {
                PhonicsQuizActivity activity = (PhonicsQuizActivity) target;
                String canvas = (String) arg;
                activity.recordManager.deleteRecording(canvas);
                activity.replayButton.setVisibility(View.GONE);
                Toast.makeText(activity, "已删除录音", Toast.LENGTH_SHORT).show();
            }
            // Opcode 8. Builds the letter keyboard as centered rows of square keys, using as many
            // columns as fit the width, at most 6 and no more than the number of letters.
            case 8 -> {
                SpellingGameActivity activity = (SpellingGameActivity) target;
                List<Character> letters = (List<Character>) arg;
                int available = activity.keyboardLayout.getWidth();
                // Before layout the keyboard width is 0, so the screen width minus 24 dp is used
                // as an estimate.
                if (available <= 0)
                    available = activity.getResources().getDisplayMetrics().widthPixels - activity.dpToPx(24);
                int keySize = activity.dpToPx(48);
                int gap = activity.dpToPx(5);
                // 按可用宽度计算每行按键数，最多 6 个
                int j = keySize + 2 * gap;
                // Each key takes keySize plus a gap on both sides. Adding 2 * gap to the width
                // lets the outer gaps count once. At density 3, keySize 144 and gap 15 give j =
                // 174, and a width of 1000 gives (1030 / 174) = 5 columns.
                int columns = Math.max(1, Math.min(6, (available + 2 * gap) / j));
                if (columns > letters.size()) columns = letters.size();
                // Ceiling division. For example, 7 letters in 5 columns give 2 rows, and the last
                // row gets 7 - 5 = 2 keys.
                int rows = (letters.size() + columns - 1) / columns;
                int i = 0;
                while (i < rows) {
                    LinearLayout row = new LinearLayout(activity);
                    LinearLayout.LayoutParams margins =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (i > 0) {
                        margins.topMargin = activity.dpToPx(8);
                    }
                    row.setLayoutParams(margins);
                    row.setGravity(Gravity.CENTER);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    int count = i < rows - 1 ? columns : letters.size() - (rows - 1) * columns;
                    for (int k = 0; k < count; k++) {
                        char c = letters.get(i * columns + k).charValue();
                        Button btn = new Button(activity);
                        btn.setText(String.valueOf(c));
                        // Dividing the pixel key size by scaledDensity turns it into sp for
                        // setTextSize. The factor 0.6 makes the letter about 60 percent of the key
                        // height.
                        btn.setTextSize(
                                keySize / activity.getResources().getDisplayMetrics().scaledDensity * 0.6F);
                        btn.setTextColor(android.graphics.Color.parseColor("#3A342A"));
                        btn.setAllCaps(false);
                        btn.setBackgroundResource(R.drawable.bg_spell_key);
                        btn.setPadding(0, 0, 0, 0);
                        // 去除按钮默认的提升阴影
                        btn.setStateListAnimator(null);
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(keySize, keySize);
                        params.setMargins(gap, 0, gap, 0);
                        btn.setLayoutParams(params);
                        // Each key sends its own character to a PoetryLetterListener created with
                        // the activity and 0.
                        btn.setOnClickListener(
                                new PoetryLetterListener(
                                        activity,
                                        c,
                                        0));
                        row.addView(btn);
                        // Every key is also kept in keyButtons in row order, so the activity can
                        // reach the buttons later.
                        activity.keyButtons.add(btn);
                    }
                    activity.keyboardLayout.addView(row);
                    i++;
                }
            }
            // Opcode 9. Starts downloading an app update. The update counts as forced only when
            // isForce is non-null and equals 1.
            case 9 -> {
                SplashActivity activity = (SplashActivity) target;
                AppVersion version = (AppVersion) arg;
                activity.pendingVersion = version.getVersionName();
                activity.forceUpdate =
                        version.getIsForce() != null && version.getIsForce() == 1;
                long id =
                        DownloadHelper.startDownload(
                                activity,
                                version.getDownloadUrl(),
                                activity.pendingVersion,
                                version.getVersionCode(),
                                activity.forceUpdate);
                // An id of 0 or less means no download task was created. The user is told and the
                // app goes on to the authorization check instead of showing progress.
                if (id <= 0) {
                    Toast.makeText(activity, "下载任务创建失败，请稍后重试", Toast.LENGTH_LONG).show();
                    activity.checkAuthorization();
                } else {
                    // The id is saved before polling starts, since it is the value that the
                    // progress polling reads.
                    activity.downloadId = id;
                    activity.showDownloadProgress();
                    activity.startProgressPolling();
                }
            }
            case 10 -> {
                StudyAchievementActivity activity = (StudyAchievementActivity) target;
                android.graphics.Bitmap bitmap = (android.graphics.Bitmap) arg;
                // The current millisecond time in the file name gives each saved report a
                // different name.
                boolean ok = BitmapSaver.saveBitmapToGallery(activity, bitmap, "study_report_" + System.currentTimeMillis());
                Toast.makeText(activity, ok ? "已保存到相册（Pictures/StudyBox）" : "保存失败", Toast.LENGTH_SHORT).show();
            }
            // Opcode 11. Shares the PNG through a chooser and grants the receiving app read access
            // to the URI.
            case 11 -> {
                StudyAchievementActivity activity = (StudyAchievementActivity) target;
                Uri uri = (Uri) arg;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(share, "分享学习印记"));
            }
            // Opcode 12. Deletes a recording. Playback stops first if this word is the selected
            // one, then the audio is deleted, then every store record with the same word is
            // removed.
            case 12 -> {
                SubjectRecordingsActivity activity = (SubjectRecordingsActivity) target;
                WordRecord item = (WordRecord) arg;
                // item.word must be non-null, since equals is called on it.
                if (item.word.equals(activity.selectedId)) {
                    activity.player.stopAll();
                    activity.selectedId = null;
                }
                activity.player.deleteRecording(item.word);
                String word = item.word;
                // Holding the RecordingStore class lock across read, edit and write keeps another
                // writer using the same lock from interleaving and losing an update.
                synchronized (RecordingStore.class) {
                    if (!TextUtils.isEmpty(word)) {
                        List<WordRecord> records = RecordingStore.readItems(activity);
                        boolean removed = false;
                        // Iterating from the end lets remove(i) run without skipping the next
                        // element, and removes duplicates of the same word as well.
                        for (int i = records.size() - 1; i >= 0; i--) {
                            WordRecord record = records.get(i);
                            if (record != null && word.equals(record.word)) {
                                records.remove(i);
                                removed = true;
                            }
                        }
                        // The store is written back only when something was removed.
                        if (removed) {
                            RecordingStore.writeItems(activity, records);
                        }
                    }
                }
                Toast.makeText(activity, "已删除录音", Toast.LENGTH_SHORT).show();
                activity.refreshRecordings();
            }
            case 13 -> {
                CollectionListActivity activity = (CollectionListActivity) target;
                CollectionListActivity.CollectionItem entryCast = (CollectionListActivity.CollectionItem) arg;
                // An item with answerId is removed from FavoriteStore. Otherwise the mistake record
                // whose key the item's group holds is removed under the MistakeStore class lock.
                // With neither field set, the list is only reloaded.
                if (entryCast.answerId != null) {
                    FavoriteStore.removeFavorite(activity, entryCast.subject, entryCast.answerId);
                } else if (entryCast.group != null) {
                    String group = entryCast.group;
                    synchronized (MistakeStore.class) {
                        if (!TextUtils.isEmpty(group)) {
                            List<MistakeRecord> records = MistakeStore.load(activity);
                            boolean removed = false;
                            // Backward iteration removes every record with that key, including
                            // duplicates, and the store is saved only when at least one was
                            // removed.
                            for (int i = records.size() - 1; i >= 0; i--) {
                                if (group.equals(records.get(i).key)) {
                                    records.remove(i);
                                    removed = true;
                                }
                            }
                            if (removed) {
                                MistakeStore.save(activity, records);
                            }
                        }
                    }
                }
                activity.reload();
            }
            // Opcode 14. Clears the lit tiles before calling onDone, so the callback sees a
            // cleared board.
            case 14 -> {
                MemoryBoardView activity = (MemoryBoardView) target;
                Runnable onDone = (Runnable) arg;
                activity.clearLitTiles();
                onDone.run();
            }
            // From here on the cases hand off to the private helpers, which read the same target
            // and arg fields.
            case 15 -> scrollToChild();
            case 16 -> toggleOperator();
            case 17 -> showAnswer();
            case 18 -> openNextPoetryGroup();
            // Opcode 19. Hands the text to the search method of the watcher's activity.
            case 19 -> {
                PoetrySearchTextWatcher poemSearchWatcher = (PoetrySearchTextWatcher) target;
                String canvas = (String) arg;
                poemSearchWatcher.activity.search(canvas);
            }
            case 20 -> filterIdioms();
            case 21 -> speakWord();
            case 22 -> scrollToChip();
            case 23 -> filterWordCategories();
            case 24 -> fallbackToTts();
            case 25 -> notifyPaymentFailure();
            case 26 -> flipCard();
            // Every opcode not listed, including negatives and values above 26, runs the tip click
            // binding.
            default -> bindClickListener();
        }
    }
}
