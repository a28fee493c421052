/*
 * Shows English dialogues grouped into scenes: a sideways-scrolling row of tabs sits above a
 * ViewPager2 with one page per scene, and each page is a vertical list of dialogue cards. The
 * shared scenes list drives everything. onCreate or setMode fills it from one of two repository
 * sources, depending on mode, and rebuildTabs then recreates the tab views and a fresh pager
 * adapter from it. Tab i, page i and scene i stay in step through selectedIndex, which the
 * page-change callback updates before it restyles the tabs and shows that scene's description.
 */
package com.melvovex.studybox.activity.English;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import app.click.ClickHandler;
import app.click.DialogueListClickListener;
import app.click.MultiActionRunnable;
import app.listeners.MultiActionClickListener;
import app.listeners.ResultActionListener;
import app.util.ActivityUiHelper;
import app.util.GradeMapper;
import com.melvovex.studybox.repository.EnglishDialogueQuizRepository;
import com.melvovex.studybox.repository.EnglishDialogueRepository;
import com.melvovex.studybox.repository.EnglishDialogueRepository.Dialogue;
import com.melvovex.studybox.repository.EnglishDialogueRepository.Scene;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 英语 · 常见对话：按场景展示对话脚本。
 * 情景 / 年级 切换，tab 可左右滑动，ViewPager2 切换整页。
 */
public class DialogueListActivity extends AppCompatActivity {

    /**
     * Mode values choose the data source: MODE_SCENE loads loadStandardDialogues, and MODE_GRADE
     * loads collectLabeledScenes.
     */
    private static final int MODE_SCENE = 0;   // 按情景
    private static final int MODE_GRADE = 1;   // 按年级

    public LinearLayout tabRow;
    public HorizontalScrollView tabScroll;
    public TextView descView;
    public ViewPager2 pager;
    public TextView sceneModeButton;
    public TextView gradeModeButton;

    /**
     * Both the tab row and the pager adapter read this list directly by index, so it is cleared
     * and refilled in place, never replaced, and rebuildTabs must run after each refill.
     */
    public final ArrayList<Scene> scenes = new ArrayList<>();
    public final ArrayList<TextView> tabViews = new ArrayList<>();
    /**
     * Index of the highlighted tab. The pager callback sets it, and rebuildTabs resets it to 0 to
     * match the first page of a new adapter.
     */
    public int selectedIndex = 0;
    /**
     * Starts in grade mode, so the first screen shows the scenes from collectLabeledScenes.
     */
    public int mode = MODE_GRADE;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_list);
        ActivityUiHelper.setTitleBar(this, "常见对话");

        tabRow = findViewById(R.id.row_dialogue_tabs);
        tabScroll = findViewById(R.id.scroll_dialogue_tabs);
        descView = findViewById(R.id.tv_dialogue_desc);
        pager = findViewById(R.id.pager_dialogue);
        sceneModeButton = findViewById(R.id.btn_mode_scene);
        gradeModeButton = findViewById(R.id.btn_mode_grade);

        // The two mode buttons get the values 0 and 1, the same numbers as MODE_SCENE and
        // MODE_GRADE.
        sceneModeButton.setOnClickListener(new DialogueListClickListener(this, 0));
        gradeModeButton.setOnClickListener(new DialogueListClickListener(this, 1));

        // Swipes reach the tabs and the description only through this callback.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // selectedIndex is stored before updateTabStyles runs, because that method reads
                // it to choose which tab to highlight and scroll to.
                selectedIndex = position;
                updateTabStyles();
                showDescription(position);
            }
        });

        // This repeats setMode's body rather than calling it, because setMode returns at once when
        // the new mode equals the current one, which is always true here.
        styleModeButton(sceneModeButton, mode == MODE_SCENE);
        styleModeButton(gradeModeButton, mode == MODE_GRADE);
        scenes.clear();
        scenes.addAll(mode == MODE_SCENE
                ? EnglishDialogueRepository.loadStandardDialogues(this)
                : EnglishDialogueQuizRepository.collectLabeledScenes(this));
        rebuildTabs();
    }

    /**
     * A selected mode button gets the "on" tab background and the pill colour as its text; an
     * unselected one gets the "off" background.
     */
    public final void styleModeButton(TextView button, boolean selected) {
        button.setBackgroundResource(selected ? R.drawable.bg_notebook_tab_on : R.drawable.bg_notebook_tab_off);
        button.setTextColor(ContextCompat.getColor(this, selected ? R.color.ds_pill_bg : R.color.ds_row_title));
    }

    /**
     * Returns early when the mode is unchanged, so tapping the active mode button does not reload
     * the data or jump back to the first tab.
     */
    public final void setMode(int newMode) {
        if (mode == newMode) return;
        mode = newMode;
        styleModeButton(sceneModeButton, mode == MODE_SCENE);
        styleModeButton(gradeModeButton, mode == MODE_GRADE);
        scenes.clear();
        scenes.addAll(mode == MODE_SCENE
                ? EnglishDialogueRepository.loadStandardDialogues(this)
                : EnglishDialogueQuizRepository.collectLabeledScenes(this));
        rebuildTabs();
    }

    public final int dpToPx(float dp) {
        // Rounds to the nearest pixel. For example, 14dp at density 2.75 is 38.5, which becomes
        // 39.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Rebuilds everything from scenes. Old tabs are dropped first. When scenes is empty, only the
     * description is cleared and the method returns before any tab or adapter is created.
     */
    public final void rebuildTabs() {
        tabRow.removeAllViews();
        tabViews.clear();
        if (scenes.isEmpty()) {
            descView.setText("");
            return;
        }
        for (int i = 0; i < scenes.size(); i++) {
            TextView tab = new TextView(this);
            tab.setText(scenes.get(i).name);
            tab.setTypeface(Typeface.create("serif", Typeface.BOLD));
            tab.setTextSize(15f);
            tab.setLetterSpacing(0.06f);
            tab.setGravity(Gravity.CENTER);
            tab.setClickable(true);
            tab.setFocusable(true);
            tab.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
            // Each tab's click listener is given that tab's index i.
            tab.setOnClickListener(new ClickHandler(this, i, 1));
            tabRow.addView(tab);
            tabViews.add(tab);
        }
        // A new adapter each time makes the pager drop its old pages and count pages from the
        // refilled scenes list.
        pager.setAdapter(new ScenePagerAdapter());
        pager.setOffscreenPageLimit(1);
        // selectedIndex is reset and both the styles and the description are set by hand, so the
        // first tab and the first description show without waiting for any page callback.
        selectedIndex = 0;
        updateTabStyles();
        showDescription(0);
        // Posted to the scroll view's queue, so it runs after the newly added tabs have been
        // attached.
        tabScroll.post(new MultiActionRunnable(this, 0));
    }

    public final void showDescription(int index) {
        // Any index outside the list, and any null or empty description, leaves the text blank.
        if (index >= 0 && index < scenes.size()) {
            String desc = scenes.get(index).description;
            descView.setText(TextUtils.isEmpty(desc) ? "" : desc);
        } else {
            descView.setText("");
        }
    }

    public final void updateTabStyles() {
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = tabViews.get(i);
            boolean on = (i == selectedIndex);
            // The selected tab gets the underline background and the accent text colour; every
            // other tab has its background removed and gets the secondary ink colour.
            if (on) {
                tab.setBackgroundResource(R.drawable.bg_word_tab_underline_on);
                tab.setTextColor(ContextCompat.getColor(this, R.color.ds_accent_bar));
            } else {
                tab.setBackground(null);
                tab.setTextColor(ContextCompat.getColor(this, R.color.ds_ink_secondary));
            }
        }
        // 让横向滚动条定位到选中的 tab
        if (tabScroll != null && selectedIndex >= 0 && selectedIndex < tabViews.size()) {
            final View tab = tabViews.get(selectedIndex);
            tabScroll.post(new ResultActionListener(3, this, tab));
        }
    }

    /* ====================================================================
       内部类
       ==================================================================== */

    /** ViewPager2 适配器：每页一个对话卡片 RecyclerView */
    public final class ScenePagerAdapter extends RecyclerView.Adapter<ScenePagerAdapter.ScenePageHolder> {

        @NonNull
        @Override
        public ScenePageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = android.view.LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.page_dialogue_list, parent, false);
            return new ScenePageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ScenePageHolder holder, int position) {
            // Page holders are recycled between scenes. Binding therefore only swaps the scene on
            // the holder's own inner adapter, refreshes all of its rows, and scrolls back to the
            // top so a reused page does not keep the previous scene's position.
            Scene scene = scenes.get(position);
            holder.innerAdapter.scene = scene;
            holder.innerAdapter.notifyDataSetChanged();
            holder.recycler.scrollToPosition(0);
        }

        @Override
        public int getItemCount() { return scenes.size(); }

        public final class ScenePageHolder extends RecyclerView.ViewHolder {
            public final RecyclerView recycler;
            public final DialogueCardAdapter innerAdapter;

            /**
             * Each page creates its RecyclerView, layout manager and card adapter once; later
             * binds change only the adapter's scene.
             */
            public ScenePageHolder(@NonNull View view) {
                super(view);
                recycler = view.findViewById(R.id.recycler_dialogue_page);
                recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
                innerAdapter = new DialogueCardAdapter();
                recycler.setAdapter(innerAdapter);
            }
        }
    }

    /** 内层 RecyclerView 适配器：单个场景内的对话卡片列表 */
    public final class DialogueCardAdapter extends RecyclerView.Adapter<DialogueCardAdapter.DialogueCardHolder> {
        /**
         * Keeps a reference to the enclosing activity on the adapter object, which is handed to
         * each card's click listener.
         */
        public final DialogueListActivity activity = DialogueListActivity.this;

        /**
         * Null until the page holder is first bound; getItemCount reports 0 while it is null.
         */
        public Scene scene;

        @NonNull
        @Override
        public DialogueCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = android.view.LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dialogue_card, parent, false);
            return new DialogueCardHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DialogueCardHolder holder, int position) {
            // Guards against a missing dialogue list or a stale position.
            if (scene.dialogues == null || position >= scene.dialogues.size()) return;
            Dialogue dialogue = scene.dialogues.get(position);

            holder.sceneView.setText(dialogue.sceneIcon == null ? "" : dialogue.sceneIcon);
            holder.titleView.setText(dialogue.title == null ? "" : dialogue.title);

            // For example, a dialogue with 4 turns gives "共 4 句".
            String turnText = "共 " + dialogue.turnCount() + " 句";
            // General-version cards show the grade plus a unit tag. With a normalized grade G and
            // the scene name "unit 3 Shopping", the match gives "unit 3", so the label becomes "G
            // unit 3 · 共 4 句". The matched word keeps its original case. If the scene name has no
            // Unit or Module number, the whole scene name replaces the grade. If the scene name is
            // empty, the grade alone is used.
            if ("通用版".equals(dialogue.version)) {
                String label = GradeMapper.normalize(dialogue.grade);
                String sceneName = dialogue.sceneName;
                if (!TextUtils.isEmpty(sceneName)) {
                    // 从场景名中取出 "Unit 3" / "Module 2" 这样的单元标记
                    Matcher matcher = Pattern.compile("(Unit|Module)\\s+(\\d+)", Pattern.CASE_INSENSITIVE)
                            .matcher(sceneName);
                    if (matcher.find()) {
                        String unit = matcher.group(1) + " " + matcher.group(2);
                        label = TextUtils.isEmpty(label) ? unit : label + " " + unit;
                    } else {
                        label = sceneName;
                    }
                }
                holder.turnsView.setText(label + " · 共 " + dialogue.turnCount() + " 句");
            } else {
                // Other versions put the scene name, when present, in front of the turn count, for
                // example "At the shop · 共 4 句".
                String area = TextUtils.isEmpty(dialogue.sceneName) ? "" : dialogue.sceneName;
                holder.turnsView.setText(TextUtils.isEmpty(area) ? turnText : area + " · " + turnText);
            }
            // The grade view is hidden on every card, because the grade already appears in the
            // turns line. The null check allows a card layout that has no such view.
            if (holder.gradeView != null) holder.gradeView.setVisibility(View.GONE);
            // The card's click listener is given the bound dialogue.
            holder.itemView.setOnClickListener(new MultiActionClickListener(5, this, dialogue));
        }

        @Override
        public int getItemCount() {
            // Returns 0 until a scene with a dialogue list is set, so onBindViewHolder is never
            // asked for rows of a null scene.
            return (scene != null && scene.dialogues != null) ? scene.dialogues.size() : 0;
        }

        public final class DialogueCardHolder extends RecyclerView.ViewHolder {
            public final TextView sceneView, titleView, turnsView, gradeView;

            /**
             * The four views are looked up once per holder and reused on every bind.
             */
            public DialogueCardHolder(@NonNull View view) {
                super(view);
                sceneView = view.findViewById(R.id.tv_dialogue_scene);
                titleView = view.findViewById(R.id.tv_dialogue_title);
                turnsView = view.findViewById(R.id.tv_dialogue_turns);
                gradeView = view.findViewById(R.id.tv_dialogue_grade);
            }
        }
    }
}
