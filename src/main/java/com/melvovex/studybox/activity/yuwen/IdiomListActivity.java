/*
 * Lists the idiom store ten entries per group, with previous and next buttons, a group-switch
 * button and a search box. onCreate wires the views and listeners and then calls showGroup(0).
 * showGroup copies one page from IdiomRepository into visibleIdioms, and IdiomAdapter renders that
 * list. Every repaint therefore goes through visibleIdioms followed by notifyDataSetChanged. The
 * public fields are the state that the listener classes reach through this activity.
 * GroupCardAdapter is a separate adapter that shows one card per group name and reports taps
 * through a ScreenClickListener.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.IdiomRepository;

import app.listeners.DialogCallbackHandler;

import app.stats.StudyUtils;

import app.callback.IdiomListClickListener;
import app.callback.IdiomSearchWatcher;
import app.callback.IdiomItemClickListener;
import app.callback.ScreenClickListener;

import app.click.ClickDispatcher;

import app.quiz2.SpeechController;

import app.util.ActivityUiHelper;

import java.util.ArrayList;

/**
 * 语文模块 - 成语大全：按组浏览，顶部保留搜索框。
 */
public class IdiomListActivity extends AppCompatActivity {

    /**
     * The text watcher is attached here, and pendingSearch and isLoading are public state beside
     * it; within this class, pendingSearch is only read in onDestroy.
     */
    public EditText searchInput;
    public View groupBar;
    public View switchGroupButton;
    public View prevGroupButton;
    public View nextGroupButton;
    public TextView groupNameText;
    public TextView emptyText;
    public RecyclerView idiomList;
    public IdiomAdapter idiomAdapter;
    public SpeechController speechController;
    /**
     * Backing list of the adapter. It is cleared and refilled in place, never replaced, so the
     * adapter keeps reading the same instance.
     */
    public final ArrayList<IdiomRepository.Idiom> visibleIdioms = new ArrayList<>();
    public int currentGroup = 0;
    public boolean isLoading = false;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingSearch;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idiom_list);
        ActivityUiHelper.setTitleBar(this, "成语大全");

        speechController = new SpeechController(this);
        IdiomRepository.loadIdioms(this);

        searchInput = findViewById(R.id.et_search);
        groupBar = findViewById(R.id.row_group_bar);
        switchGroupButton = findViewById(R.id.btn_switch_group);
        prevGroupButton = findViewById(R.id.btn_prev_group);
        nextGroupButton = findViewById(R.id.btn_next_group);
        groupNameText = findViewById(R.id.tv_group_name);
        emptyText = findViewById(R.id.tv_empty);
        idiomList = findViewById(R.id.recycler_idioms);

        idiomList.setLayoutManager(new LinearLayoutManager(this));
        idiomAdapter = new IdiomAdapter();
        idiomList.setAdapter(idiomAdapter);

        // 切换组、上一组、下一组按钮
        switchGroupButton.setOnClickListener(new IdiomListClickListener(this, 0));
        // One listener class with codes 0, 1 and 2 distinguishes the switch, previous and next
        // buttons.
        prevGroupButton.setOnClickListener(new IdiomListClickListener(this, 1));
        nextGroupButton.setOnClickListener(new IdiomListClickListener(this, 2));

        // 搜索框输入监听
        searchInput.addTextChangedListener(new IdiomSearchWatcher(this));

        showGroup(0);
    }

    public final void showGroup(int group) {
        // With no pages, the list is emptied, the empty text is shown and the group bar is hidden.
        // The adapter is still notified so it drops rows it had shown.
        int groupCount = IdiomRepository.getPageCount();
        if (groupCount <= 0) {
            visibleIdioms.clear();
            setEmptyState(true);
            groupBar.setVisibility(View.GONE);
            idiomAdapter.notifyDataSetChanged();
            return;
        }
        // Clamps out-of-range requests to the first or last group, so the previous and next
        // handlers can pass currentGroup ± 1 without their own bounds checks.
        currentGroup = Math.max(0, Math.min(group, groupCount - 1));
        // isLoading is cleared on every successful page change.
        isLoading = false;
        groupBar.setVisibility(View.VISIBLE);
        visibleIdioms.clear();
        visibleIdioms.addAll(IdiomRepository.getPage(currentGroup));
        // The label assumes ten per group. For example, with 25 idioms, group 2 gives start 21 and
        // end min(30, 25) = 25, shown as "21 - 25 / 共 25".
        int total = IdiomRepository.idioms.size();
        // 每组 10 条
        int start = currentGroup * 10 + 1;
        int end = Math.min(start + 10 - 1, total);
        groupNameText.setText(start + " - " + end + " / 共 " + total);
        boolean hasPrev = currentGroup > 0;
        // Previous is disabled on the first group and next on the last; disabled buttons are also
        // dimmed to 35% opacity.
        boolean hasNext = currentGroup < IdiomRepository.getPageCount() - 1;
        prevGroupButton.setEnabled(hasPrev);
        prevGroupButton.setAlpha(hasPrev ? 1f : 0.35f);
        nextGroupButton.setEnabled(hasNext);
        nextGroupButton.setAlpha(hasNext ? 1f : 0.35f);
        setEmptyState(visibleIdioms.isEmpty());
        // Jumps back to the top so that a new group does not open at the old scroll offset.
        idiomList.scrollToPosition(0);
        idiomAdapter.notifyDataSetChanged();
    }

    /**
     * The empty text and the list are always shown opposite to each other.
     */
    public final void setEmptyState(boolean empty) {
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        idiomList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes a queued search, if one exists, so that it cannot run after the activity is
        // gone.
        if (pendingSearch != null) handler.removeCallbacks(pendingSearch);
        if (speechController != null) speechController.release();
    }

    /** RecyclerView 适配器：复用 item_idiom_card，逐条绑定 */
    public final class IdiomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Reference to the enclosing activity, passed to the item click listeners.
         */
        public final IdiomListActivity activity = IdiomListActivity.this;

        @Override
        public final int getItemCount() {
            // Reads visibleIdioms directly, so the count changes only after the list is refilled
            // and the adapter is notified.
            return visibleIdioms.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int vt) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_idiom_card, parent, false);
            return new IdiomViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            IdiomViewHolder h = (IdiomViewHolder) holder;
            // Null text fields are shown as empty strings instead of being passed to setText.
            IdiomRepository.Idiom item = visibleIdioms.get(pos);
            h.pinyinText.setText(item.pinyin != null ? item.pinyin : "");
            h.wordText.setText(item.text != null ? item.text : "");
            h.meaningText.setText(item.meaning != null ? item.meaning : "");

            // 喇叭按钮
            h.speakButton.setOnClickListener(new IdiomItemClickListener(this, item, 0));
            // 整张卡片
            h.itemView.setOnClickListener(new IdiomItemClickListener(this, item, 1));

            // 收藏标识：根据现状着色
            final String idiomText = item.text != null ? item.text : "";
            // Listeners are created again on every bind because views are recycled. A listener
            // kept from an earlier bind would act on a different idiom.
            final String idiomPinyin = item.pinyin != null ? item.pinyin : "";
            // The favourite icon is recoloured on each bind from the stored state under the
            // "YUWEN" key and the idiom text, so a recycled row does not show the previous row's
            // state.
            StudyUtils.tintFavorite(h.favoriteIcon, h.itemView.getContext(), "YUWEN", idiomText);
            // The click dispatcher receives the holder together with the text and pinyin, using
            // action code 20.
            h.favoriteIcon.setOnClickListener(new ClickDispatcher(h, idiomText, idiomPinyin, 20));
        }

        /** 持有 item_idiom_card 的子 View 引用，避免重复 findViewById */
        public final class IdiomViewHolder extends RecyclerView.ViewHolder {
            public final TextView pinyinText;
            public final TextView wordText;
            public final TextView meaningText;
            public final View speakButton;
            public final ImageView favoriteIcon;
            public IdiomViewHolder(@NonNull View itemView) {
                super(itemView);
                pinyinText = itemView.findViewById(R.id.tv_idiom_pinyin);
                wordText = itemView.findViewById(R.id.tv_idiom_text);
                meaningText = itemView.findViewById(R.id.tv_idiom_meaning);
                speakButton = itemView.findViewById(R.id.btn_idiom_speak);
                favoriteIcon = itemView.findViewById(R.id.btn_idiom_favorite);
            }
        }
    }

    /** 分组卡片适配器：每组 1 张卡，显示组名 */
    public static final class GroupCardAdapter extends RecyclerView.Adapter<GroupCardAdapter.GroupViewHolder> {

        /** 点击回调 */
        public interface GroupSelectListener {}

        /**
         * Names are shown in array order; position indexes straight into this array.
         */
        public final String[] groupNames;
        /**
         * Stored as GroupSelectListener, an interface with no methods, while the constructor takes
         * a DialogCallbackHandler.
         */
        public final GroupSelectListener listener;

        public GroupCardAdapter(String[] groupNames, DialogCallbackHandler listener) {
            this.groupNames = groupNames;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() { return groupNames.length; }

        @NonNull
        @Override
        public final GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_group_card, parent, false);
            return new GroupViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            holder.nameText.setText(groupNames[position]);
            // The count line is always hidden, so each card shows only the name.
            holder.countText.setVisibility(View.GONE);
            // The tap listener carries the adapter, the tapped position and action code 6.
            holder.itemView.setOnClickListener(new ScreenClickListener(this, position, 6));
        }

        /**
         * Static, unlike IdiomViewHolder, so it holds no reference to an activity.
         */
        public static final class GroupViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public TextView countText;
            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_group_name);
                countText = itemView.findViewById(R.id.tv_group_count);
            }
        }
    }
}
