/*
 * Lists a learner's saved favorites or mistake records, either for one subject or for all four
 * subjects, in two views: a module list that groups entries by subject and group name, or a card
 * list for one group. onCreate reads the subject and module extras, builds the views and both
 * adapters, and then calls reload; onResume calls reload again, so every return to the screen
 * rebuilds everything from the stores. reload turns store records into CollectionItem values, adds
 * them up into ModuleStat rows, and then chooses which adapter the RecyclerView shows based on
 * whether module is set. Both adapters read the shared cardItems and moduleItems lists and the
 * outer subject field, so reload refills those lists before it calls notifyDataSetChanged.
 */
package app.belvitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.collection.BelviTorActivity;
import com.google.android.material.button.MaterialButton;

import app.listeners.MultiActionClickListener;
import app.listeners.RecordComparator;
import app.quiz2.SpeechController;
import app.stats.StudyUtils;
import app.study.FavoriteItem;
import app.study.FavoriteStore;
import app.study.MistakeRecord;
import app.study.MistakeStore;
import app.util.ActivityUiHelper;
import app.util.IdPatterns;
import app.util.PracticeIntents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 收藏 & 错题本共用的列表页。
 *
 * <p>由 intent 的 extra_subject 决定查询「某科目」（YUWEN / MATH / ENGLISH / POETRY）还是「全部」（ALL）。
 * 未指定模块时展示模块列表（所有分组），指定模块时展示卡片页（该模块的内容）。
 * 子类仅 {@link #isFavoriteMode()} 不同：收藏读 {@link FavoriteStore}、无「已掌握」概念；
 * 错题读 {@link MistakeStore}、含「已掌握」标注。</p>
 */
public abstract class CollectionListActivity extends AppCompatActivity {

    /** 具体科目键 */
    public static final String[] SUBJECTS = {
            "YUWEN",
            "MATH",
            "ENGLISH",
            "POETRY"
    };

    /** 当前查询的科目：具体科目键（YUWEN/MATH/ENGLISH/POETRY）或 ALL */
    public String subject;
    /** 当前所在的模块。为空 = 全部页（模块列表）；非空 = 卡片页（该模块内容）。 */
    public String module;
    /** 入口传入的模块。非空时若该模块已无内容则直接关闭页面。 */
    public String initialModule;

    /**
     * View fields are assigned in onCreate and are null until then; reload and setEmptyVisible
     * dereference them without checks, so they must not run earlier.
     */
    public TextView emptyTitle;
    public TextView emptyHint;
    public View emptyLayout;
    public RecyclerView recyclerView;
    public MaterialButton startButton;

    public CardAdapter cardAdapter;
    public ModuleAdapter moduleAdapter;
    public SpeechController speechController;
    /**
     * Both lists are final and are cleared and refilled in place, so each adapter keeps reading
     * the same list object across reloads.
     */
    public final ArrayList<CollectionItem> cardItems = new ArrayList<CollectionItem>();
    public final ArrayList<ModuleStat> moduleItems = new ArrayList<ModuleStat>();

    /** 绑定某科目的错题本 / 收藏入口行：点击跳转，并显示标题与数量。 */
    public static void bindSubjectRow(final Activity act, View root, final String subjectKey) {
        // Every lookup below is null-checked, so a layout that lacks some of these ids still gets
        // the parts it has bound.
        if (root == null) return;
        View row1 = root.findViewById(R.id.row_rs_mistake);
        if (row1 != null) row1.setOnClickListener(new FavoriteClickListener(act, subjectKey, 0));
        View row2 = root.findViewById(R.id.row_rs_favorite);
        if (row2 != null) row2.setOnClickListener(new FavoriteClickListener(act, subjectKey, 1));

        // 标题 = 科目名 + 后缀
        String label = subjectLabel(subjectKey);
        TextView mistakeTitle = (TextView) root.findViewById(R.id.tv_rs_title_mistake);
        if (mistakeTitle != null) mistakeTitle.setText(label + "错题本");
        TextView favoriteTitle = (TextView) root.findViewById(R.id.tv_rs_title_favorite);
        if (favoriteTitle != null) favoriteTitle.setText(label + "收藏");

        TextView mistakeCountView = (TextView) root.findViewById(R.id.tv_rs_mistake_count);
        if (mistakeCountView != null) {
            // A count of zero shows as blank text rather than "0"; for example 3 shows "3" and 0
            // shows "".
            int n = StudyUtils.countMistakes(act, subjectKey);
            mistakeCountView.setText(n > 0 ? String.valueOf(n) : "");
        }
        TextView favoriteCountView = (TextView) root.findViewById(R.id.tv_rs_favorite_count);
        if (favoriteCountView != null) {
            int n = StudyUtils.countFavorites(act, subjectKey);
            favoriteCountView.setText(n > 0 ? String.valueOf(n) : "");
        }
    }

    /**
     * 把工具栏的两个图标绑成"收藏 + 错题本"，角标 tv_badge_1 = 收藏数、tv_badge_2 = 错题数。
     */
    public static void bindBadgeButtons(View rowId, final Activity act, final String subjectKey) {
        // Both counts are read once per call and passed on as plain ints, together with the two
        // runnables.
        Runnable onFav = new FavoriteRunnable(act, subjectKey, 0);
        int favCount = StudyUtils.countFavorites(act, subjectKey);
        Runnable onMis = new FavoriteRunnable(act, subjectKey, 1);
        int mistCount = StudyUtils.countMistakes(act, subjectKey);
        ActivityUiHelper.setIconActions(rowId,
                R.drawable.ic_favorite_outline, onFav,
                R.drawable.ic_mistake_book, onMis,
                0xFF8A7A55);
        ActivityUiHelper.setBadgeCount(rowId, R.id.tv_badge_1, favCount);
        ActivityUiHelper.setBadgeCount(rowId, R.id.tv_badge_2, mistCount);
    }

    /** true = 收藏页，false = 错题本（决定数据源与空态/按钮文案）。 */
    public abstract boolean isFavoriteMode();

    /** 科目键 → 名称: YUWEN 语文 / MATH 数学 / ENGLISH 英语 / POETRY 诗词 / ALL 全部，其它为词语。 */
    public static String subjectLabel(String key) {
        // A switch on a String throws NullPointerException for a null key; any other unknown key
        // falls back to "词语".
        switch (key) {
            case "YUWEN": return "语文";
            case "MATH": return "数学";
            case "ENGLISH": return "英语";
            case "POETRY": return "诗词";
            case "ALL": return "全部";
            default: return "词语";
        }
    }

    /** 打开对应科目的错题本；模块参数不传 → 进去就是模块列表。 */
    public static void openBelviTor(Activity context, String subjectKey, String unit) {
        // Uses the same extra keys that onCreate reads; extra_module is only added when unit is
        // non-empty, so without it the target starts with module null and shows the module list.
        Intent intent = new Intent(context, BelviTorActivity.class);
        intent.putExtra("extra_subject", subjectKey);
        if (!TextUtils.isEmpty(unit)) {
            intent.putExtra("extra_module", unit);
        }
        context.startActivity(intent);
    }

    /**
     * One row of the module list. count holds entries not yet mastered (every entry in favorite
     * mode) and mastered holds resolved mistakes; name is the raw group name ("" for a null
     * group), which is matched against cards, while title is the display text.
     */
    public static final class ModuleStat {
        public final String subject;
        public final String name;
        public final String title;
        public int count;
        public int mastered;

        public ModuleStat(String subject, String name, String title) {
            this.subject = subject;
            this.name = name;
            this.title = title;
            this.count = 0;
        }
    }

    /**
     * Entry shape shared by both modes. From favorites: answerId is the title, group is null and
     * mastered is false. From mistakes: answerId is null, group is the record key, mastered is the
     * resolved flag and audio is the record's item. In both modes, hint is set only when the group
     * name is a word-quiz mode.
     */
    public static final class CollectionItem {
        public final String subject;
        public final String name;
        public final String title;
        public final String subtitle;
        public final String source;
        public final String hint;
        public final String answerId;
        public final String group;
        public final boolean mastered;
        public final String audio;

        public CollectionItem(String subject, String name, String title, String subtitle, String source,
                       String hint, String answerId, String group, boolean mastered, String audio) {
            this.subject = subject;
            this.name = name;
            this.title = title;
            this.subtitle = subtitle;
            this.source = source;
            this.hint = hint;
            this.answerId = answerId;
            this.group = group;
            this.mastered = mastered;
            this.audio = audio;
        }
    }

    public final class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardHolder> {
        public final CollectionListActivity outer = CollectionListActivity.this;

        @NonNull
        @Override
        public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_card, parent, false);
            return new CardHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CardHolder holder, int position) {
            CollectionItem item = cardItems.get(position);
            // The group tag shows only in ALL mode, where cards of one group name can come from
            // different subjects.
            boolean showFromAll = !TextUtils.isEmpty(item.name) && "ALL".equals(subject);
            holder.tagView.setText(item.name);
            holder.tagView.setVisibility(showFromAll ? View.VISIBLE : View.GONE);
            holder.titleView.setText(item.title);
            String subtitle = item.subtitle;
            // 已掌握的错题副标题加标记；收藏模式无掌握概念（mastered 恒为 false）
            if (item.mastered) {
                // For example, a mastered card with subtitle "答案：苹果" becomes "答案：苹果 · ✓ 已掌握", and
                // one with an empty subtitle becomes "✓ 已掌握".
                subtitle = TextUtils.isEmpty(subtitle) ? "✓ 已掌握" : subtitle + " · ✓ 已掌握";
            }
            boolean hasSubtitle = !TextUtils.isEmpty(subtitle);
            holder.subtitleView.setText(subtitle);
            holder.subtitleView.setVisibility(hasSubtitle ? View.VISIBLE : View.GONE);
            // 来源行：仅当来源既非 "#" 格式也非纯内部 ID 时显示
            boolean showSource;
            String _srcStr = item.source;
            // A source such as "a#b" is hidden because it contains '#'. A whole-string match of
            // IdPatterns.ID_PATTERN also hides it, as do null and empty sources.
            showSource = _srcStr != null && !_srcStr.isEmpty()
                    && !_srcStr.contains("#")
                    && !IdPatterns.ID_PATTERN.matcher(_srcStr).matches();
            holder.sourceView.setText(showSource ? ("来源：" + item.source) : "");
            holder.sourceView.setVisibility(showSource ? View.VISIBLE : View.GONE);

            // 🔊 词语/句子/成语类模块显示朗读按钮
            String name = item.name;
            // Matches three fixed group names, any word-quiz group, "句子学习", and any group name
            // that starts with "成语". The card also needs a non-empty title before the button is
            // shown.
            boolean isHomophoneOrSentence = !TextUtils.isEmpty(name)
                    && (name.equals("课本词语表")
                        || name.equals("专项词语积累")
                        || name.equals("词语自测卡")
                        || StudyUtils.isWordQuizMode(name)
                        || "句子学习".equals(name)
                        || name.startsWith("成语"));
            if (isHomophoneOrSentence && !TextUtils.isEmpty(item.title)) {
                holder.speakButton.setVisibility(View.VISIBLE);
                // Listeners are rebound on every bind so that a recycled holder never keeps the
                // previous item; each of the four listeners gets this item and its own action
                // code.
                holder.speakButton.setOnClickListener(new MistakeItemClickListener(this, item, 0));
            } else {
                holder.speakButton.setVisibility(View.GONE);
            }
            // 📢 诗词朗读按钮：POETRY 卡片且有音频时显示
            if ("POETRY".equals(item.subject) && !TextUtils.isEmpty(item.audio)) {
                holder.readButton.setVisibility(View.VISIBLE);
                holder.readButton.setOnClickListener(new MistakeItemClickListener(this, item, 1));
            } else {
                holder.readButton.setVisibility(View.GONE);
            }
            // The delete and row listeners are set unconditionally, so every card has both,
            // whatever its visibility flags.
            holder.deleteButton.setOnClickListener(new MistakeItemClickListener(this, item, 2));
            holder.itemView.setOnClickListener(new MistakeItemClickListener(this, item, 3));
        }

        @Override
        public int getItemCount() {
            return cardItems.size();
        }

        public final class CardHolder extends RecyclerView.ViewHolder {
            public final TextView tagView;
            public final TextView titleView;
            public final TextView subtitleView;
            public final TextView sourceView;
            public final View speakButton;
            public final View readButton;
            public final ImageView deleteButton;

            public CardHolder(@NonNull View view) {
                super(view);
                tagView = view.findViewById(R.id.tv_card_tag);
                titleView = view.findViewById(R.id.tv_card_title);
                subtitleView = view.findViewById(R.id.tv_card_subtitle);
                sourceView = view.findViewById(R.id.tv_card_source);
                speakButton = view.findViewById(R.id.btn_card_speak);
                readButton = view.findViewById(R.id.btn_card_read);
                deleteButton = view.findViewById(R.id.btn_card_delete);
            }
        }
    }

    public final class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleHolder> {
        public final CollectionListActivity activity = CollectionListActivity.this;

        @NonNull
        @Override
        public ModuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module_row, parent, false);
            return new ModuleHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ModuleHolder holder, int position) {
            ModuleStat item = moduleItems.get(position);
            holder.nameView.setText(item.title);
            // 错题有已掌握时显示「待巩固 N · 已掌握 M」；否则（含收藏）仅「N 条」
            String sub;
            // Favorites always read "N 条". A mistake row with count 4 and mastered 2 reads "待巩固 4
            // · 已掌握 2"; with mastered 0 it reads "4 条".
            if (isFavoriteMode()) {
                sub = item.count + " 条";
            } else if (item.mastered > 0) {
                sub = "待巩固 " + item.count + " · 已掌握 " + item.mastered;
            } else {
                sub = item.count + " 条";
            }
            holder.countView.setText(sub);
            // The listener receives this adapter and the row's ModuleStat; it is rebound per bind
            // like the card listeners.
            holder.itemView.setOnClickListener(new MultiActionClickListener(25, this, item));
        }

        @Override
        public int getItemCount() {
            return moduleItems.size();
        }

        public final class ModuleHolder extends RecyclerView.ViewHolder {
            public final TextView nameView;
            public final TextView countView;

            public ModuleHolder(@NonNull View view) {
                super(view);
                nameView = view.findViewById(R.id.tv_module_name);
                countView = view.findViewById(R.id.tv_module_count);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);
        // A missing or empty extra falls back to YUWEN, so the all-subjects view needs "ALL"
        // passed explicitly.
        subject = getIntent().getStringExtra("extra_subject");
        if (TextUtils.isEmpty(subject)) {
            subject = "YUWEN"; // 默认语文
        }
        // initialModule is kept apart from module because reload may clear module, while
        // initialModule alone decides whether an emptied card page closes.
        initialModule = getIntent().getStringExtra("extra_module");
        module = initialModule;
        // The title depends on module, so it is set only after module is assigned.
        ActivityUiHelper.setTitleBar(this, listTitle());

        speechController = new SpeechController(this);
        emptyLayout = findViewById(R.id.layout_empty);
        emptyTitle = findViewById(R.id.tv_empty_title);
        emptyHint = findViewById(R.id.tv_empty_hint);
        recyclerView = findViewById(R.id.recycler_collection);
        startButton = findViewById(R.id.btn_start_training);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        cardAdapter = new CardAdapter();
        moduleAdapter = new ModuleAdapter();
        // The card adapter is only the starting choice; reload swaps in whichever adapter matches
        // the current view.
        recyclerView.setAdapter(cardAdapter);
        startButton.setOnClickListener(new ModuleClickListener(this, 0));
        // onResume follows onCreate in the lifecycle, so the first launch reloads twice.
        reload();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (speechController != null) {
            // Guarded because onCreate may not have reached the line that creates the controller.
            speechController.release();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        reload();
    }

    /** 切换空态与列表的显示。 */
    public final void setEmptyVisible(boolean show) {
        // Both views are toggled together, so exactly one of the empty layout and the list is
        // visible.
        emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /** 空态两段文案：第一行是状态词（暂无收藏/暂无错题），第二行是口语化引导。 */
    public final void updateEmptyText() {
        if (isFavoriteMode()) {
            emptyTitle.setText("暂无收藏");
            emptyHint.setText("看到想记住的内容，点 ⭐ 就收进这里啦~");
        } else {
            emptyTitle.setText("暂无错题");
            emptyHint.setText("练习中答错的内容会自动收进这里，方便复习哦~");
        }
    }

    /**
     * Rebuilds everything from the stores on each call: it collects items, groups them into
     * modules, then shows either the module list or the current module's cards and sets the start
     * and action buttons to match.
     */
    public final void reload() {
        // 统一产出「条目」：收藏走 FavoriteStore、错题走 MistakeStore，之后模块聚合 / 卡片渲染完全共用。
        List<CollectionItem> all = new ArrayList<CollectionItem>();
        if (isFavoriteMode()) {
            for (String subjectKey : subjectKeys()) {
                // Each item is tagged with the loop's subject key, not with any subject stored on
                // the favorite.
                for (FavoriteItem fav : FavoriteStore.getFavoritesByGroup(this, subjectKey)) {
                    all.add(new CollectionItem(subjectKey, fav.name, fav.title, fav.subtitle,
                            fav.source, StudyUtils.isWordQuizMode(fav.name) ? fav.title : null,
                            fav.title, null, false, fav.audio));
                }
            }
        } else {
            for (String subjectKey : subjectKeys()) {
                List<MistakeRecord> mistakes;
                // Loading and filtering run under the MistakeStore class lock, so they are
                // serialised with any other code that locks the same object.
                synchronized (MistakeStore.class) {
                    mistakes = MistakeStore.filterMistakes(
                            MistakeStore.load(this), subjectKey, null, true);
                }
                for (MistakeRecord item : mistakes) {
                    // 题目为空时用分组名代替
                    String question = TextUtils.isEmpty(item.question) ? item.group : item.question;
                    // 副标题：英语优先显示提示，其次答案，再次错误次数
                    boolean englishSubject = "ENGLISH".equals(subjectKey);
                    // The subtitle is chosen in this order: an English hint, else "答案：" plus the
                    // answer, else a count when wrongCount exceeds 1 (3 gives "错误 3 次"), else "".
                    // A wrongCount of 1 with no answer therefore gives an empty subtitle.
                    String subtitle = (englishSubject && !TextUtils.isEmpty(item.hint)) ? item.hint
                            : !TextUtils.isEmpty(item.answer) ? ("答案：" + item.answer)
                            : item.wrongCount > 1 ? ("错误 " + item.wrongCount + " 次") : "";
                    // 英语的提示不作为来源
                    all.add(new CollectionItem(subjectKey, item.group, question, subtitle,
                            englishSubject ? null : item.hint,
                            StudyUtils.isWordQuizMode(item.group) ? item.question : null, null,
                            item.key, item.resolved, item.item));
                }
            }
        }

        // LinkedHashMap keeps first-seen order, so rows follow the subject key order and then the
        // store order. The key joins subject and group, e.g. "MATH#口算", so one group name under
        // two subjects gives two rows; a null group gives "MATH#" with the title "其它".
        LinkedHashMap<String, ModuleStat> modules = new LinkedHashMap<String, ModuleStat>();
        for (CollectionItem item : all) {
            String groupName = item.name == null ? "" : item.name;
            String key = item.subject + "#" + groupName;
            ModuleStat stat = modules.get(key);
            if (stat == null) {
                // In ALL mode the title gains the subject label, e.g. "数学 · 口算"; for a single
                // subject it is just the group name.
                String prefix = "ALL".equals(subject) ? subjectLabel(item.subject) + " · " : "";
                stat = new ModuleStat(item.subject, groupName, prefix + (groupName.isEmpty() ? "其它" : groupName));
                modules.put(key, stat);
            }
            // 收藏无掌握概念，全计入待巩固（count）；错题按 mastered 拆分。
            if (isFavoriteMode() || !item.mastered) {
                stat.count++;
            } else {
                stat.mastered++;
            }
        }

        // No module selected: show the module list, hide the start button, and leave the action
        // bar untouched.
        if (TextUtils.isEmpty(module)) {
            moduleItems.clear();
            moduleItems.addAll(modules.values());
            updateEmptyText();
            setEmptyVisible(moduleItems.isEmpty());
            recyclerView.setAdapter(moduleAdapter);
            moduleAdapter.notifyDataSetChanged();
            startButton.setVisibility(View.GONE);
            return;
        }

        cardItems.clear();
        for (CollectionItem item : all) {
            String groupName = item.name == null ? "" : item.name;
            // Cards match on group name only, not on subject, so in ALL mode a group shared by two
            // subjects collects cards from both.
            if (module.equals(groupName)) {
                cardItems.add(item);
            }
        }
        // 若当前模块筛选后为空 → 退回全部页(模块列表)；有入口模块参数则直接关闭页面
        if (cardItems.isEmpty()) {
            // Entered with a module that now has no cards (for example after its last card was
            // deleted): close the page. A module picked inside the page instead falls back to the
            // list below.
            if (!TextUtils.isEmpty(initialModule)) {
                finish();
                return;
            }
            // If no modules remain either, control falls through to the card view with an empty
            // list, which shows the empty state.
            if (!modules.isEmpty()) {
                // Clearing module makes listTitle return the subject title again, so the title bar
                // is refreshed right after.
                module = null;
                ActivityUiHelper.setTitleBar(this, listTitle());
                moduleItems.clear();
                moduleItems.addAll(modules.values());
                updateEmptyText();
                setEmptyVisible(moduleItems.isEmpty());
                recyclerView.setAdapter(moduleAdapter);
                moduleAdapter.notifyDataSetChanged();
                startButton.setVisibility(View.GONE);
                return;
            }
        }
        // Only mistakes are sorted; favorites keep the store's order.
        if (!isFavoriteMode()) {
            cardItems.sort(new RecordComparator(2));
        }
        updateEmptyText();
        setEmptyVisible(cardItems.isEmpty());
        recyclerView.setAdapter(cardAdapter);
        cardAdapter.notifyDataSetChanged();
        // 「开始训练」仅当有未掌握条目且该模块可训练时出现
        boolean hasUnmastered = false;
        for (CollectionItem item : cardItems) {
            if (!item.mastered) {
                hasUnmastered = true;
                break;
            }
        }
        // createMistakeIntent is only reached for groups that are not word-quiz modes, and only
        // its non-null result is used here.
        boolean showTrain = !cardItems.isEmpty() && !TextUtils.isEmpty(module) && hasUnmastered
                && (StudyUtils.isWordQuizMode(module)
                    || PracticeIntents.createMistakeIntent(this, subject, module) != null);
        startButton.setVisibility(showTrain ? View.VISIBLE : View.GONE);
        if (isFavoriteMode()) {
            // 收藏：卡片页有内容时显示「清空本模块」
            TextView actionTv = findViewById(R.id.tv_action);
            if (actionTv != null) {
                boolean showClear = !TextUtils.isEmpty(module) && !cardItems.isEmpty();
                if (showClear) ActivityUiHelper.setActionButton(this, "清空本模块", new ModuleClickListener(this, 2));
                else actionTv.setVisibility(View.GONE);
            }
        } else {
            // 操作栏：清除当前科目(或当前模块)下"已掌握"的错题
            TextView actionTv = findViewById(R.id.tv_action);
            if (actionTv != null) {
                // Reads the store again rather than the mastered flags in cardItems, looking for
                // any resolved record in the current subjects whose group equals module.
                boolean res = false;
                if (!isFavoriteMode()) {
                    for (String subjectKey : subjectKeys()) {
                        List<MistakeRecord> mistakes;
                        synchronized (MistakeStore.class) {
                            mistakes = MistakeStore.filterMistakes(MistakeStore.load(this), subjectKey, null, true);
                        }
                        for (MistakeRecord item : mistakes) {
                            // The outer loop stops at the first subject key with a match, so one
                            // resolved record is enough to show the button.
                            if (item.resolved && (TextUtils.isEmpty(module) || module.equals(item.group))) {
                                res = true;
                                break;
                            }
                        }
                        if (res) break;
                    }
                }
                if (res) {
                    ActivityUiHelper.setActionButton(this, "清除已掌握", new ModuleClickListener(this, 1));
                } else {
                    actionTv.setVisibility(View.GONE);
                }
            }
        }
    }

    public final ArrayList<String> subjectKeys() {
        ArrayList<String> subjects = new ArrayList<String>();
        // ALL expands to the four SUBJECTS in their listed order; any other value, including an
        // unknown key, is queried as given.
        if ("ALL".equals(subject)) {
            for (String subjectKey : SUBJECTS) {
                subjects.add(subjectKey);
            }
        } else {
            subjects.add(subject);
        }
        return subjects;
    }

    public final String listTitle() {
        // On a card page the title is the module name; otherwise it is the label plus a suffix,
        // e.g. MATH favorites give "数学收藏" and ALL mistakes give "全部错题本".
        if (!TextUtils.isEmpty(module)) {
            return module;
        }
        return subjectLabel(subject) + (isFavoriteMode() ? "收藏" : "错题本");
    }
}
