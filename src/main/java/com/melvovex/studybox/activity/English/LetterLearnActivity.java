/*
 * Shows letter cards in a swipeable pager above a horizontal strip of letter tabs. Both adapters
 * are built on the one pairs list made in onCreate, so a pager position and a tab position always
 * name the same letter. A page-change callback moves the tab highlight and scrolls the strip to
 * follow each swipe. Taps on card regions and on tabs go to listener objects that are given the
 * adapter, the pair or the holder. The two speech objects created in onCreate stay on the activity
 * until onDestroy releases them.
 */
package com.melvovex.studybox.activity.English;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.LetterRepository;

import app.listeners.ActionClickListener;
import app.listeners.MultiActionClickListener;

import app.click.LetterLearnClickListener;

import java.util.ArrayList;
import java.util.List;

import app.quiz2.SpeechManager;
import app.quiz2.WordPlayer;

import app.util.ActivityUiHelper;

public class LetterLearnActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    public ViewPager2 pager;
    public RecyclerView navRecycler;
    /**
     * Both adapters hold this same list instance, which is what lets onPageSelected use a pager
     * position directly as a tab index.
     */
    public ArrayList<LetterRepository.LetterPair> pairs;
    public NavAdapter navAdapter;

    /**
     * speaker and helper are created once in onCreate. This class calls them only to release them
     * in onDestroy.
     */
    public WordPlayer speaker;
    public SpeechManager helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_learn);
        ActivityUiHelper.setTitleBar(this, "字母认知卡");

        // 右上角的字母书写示范入口
        View rightBtn = findViewById(R.id.tv_toolbar_action);
        // The toolbar action view may be absent from the layout, so it is shown, labelled and
        // wired only when found. Its label text is set only when it is a TextView.
        if (rightBtn != null) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setContentDescription("字母书写示范");
            if (rightBtn instanceof TextView) {
                ((TextView) rightBtn).setText("手写图");
            }
            rightBtn.setOnClickListener(new ActionClickListener(this, 7));
        }

        speaker = new WordPlayer();
        helper = new SpeechManager();
        
        pairs = LetterRepository.buildLetterPairs();

        // 设置 ViewPager 卡片滑动
        pager = findViewById(R.id.view_pager);
        pager.setAdapter(new CardAdapter(pairs));

        // 底部轨道配置
        navRecycler = findViewById(R.id.recycler_nav);
        navRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Kept in a field because the page callback reads and writes its selectedPosition.
        navAdapter = new NavAdapter(pairs);
        navRecycler.setAdapter(navAdapter);

        // 卡片与轨道联动
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The previously selected index must be notified before selectedPosition is
                // overwritten, because after that the old value is lost. Both rebinds run later
                // and read the new selectedPosition, so the old tab loses its highlight and the
                // new one gains it. For example, a swipe from 2 to 3 notifies row 2, stores 3,
                // then notifies row 3.
                navAdapter.notifyItemChanged(navAdapter.selectedPosition);
                navAdapter.selectedPosition = position;
                navAdapter.notifyItemChanged(position);
                
                // 滑动卡片时，轨道跟随高亮
                navRecycler.smoothScrollToPosition(position);
            }
        });
    }

    // --- 轮播卡片配置 ---

    public final class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
        public final LetterLearnActivity activity = LetterLearnActivity.this;
        public List<LetterRepository.LetterPair> pairs;

        public CardAdapter(List<LetterRepository.LetterPair> pairs) { this.pairs = pairs; }

        @Override
        public int getItemCount() { return pairs.size(); }

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_letter_card, parent, false);
            return new CardViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull CardViewHolder h, int pos) {
            // Each bind replaces all five texts and all four click listeners, so a recycled holder
            // keeps nothing from the pair it showed before.
            LetterRepository.LetterPair pair = pairs.get(pos);
            
            h.tvUpper.setText(pair.upper);
            h.tvLower.setText(pair.lower);
            h.tvWord.setText(pair.word);
            h.tvIcon.setText(pair.icon);
            h.tvTip.setText(pair.tip);
            
            // Each card region gets its own listener carrying the adapter, the bound pair and a
            // code: 0 for the word, 1 for upper, 2 for lower and 3 for the tip.
            h.layoutWord.setOnClickListener(new LetterLearnClickListener(this, pair, 0));
            h.layoutUpper.setOnClickListener(new LetterLearnClickListener(this, pair, 1));
            h.layoutLower.setOnClickListener(new LetterLearnClickListener(this, pair, 2));
            h.layoutTip.setOnClickListener(new LetterLearnClickListener(this, pair, 3));
        }

        public final class CardViewHolder extends RecyclerView.ViewHolder {
            public TextView tvUpper, tvLower, tvWord, tvIcon, tvTip;
            public View layoutUpper, layoutLower, layoutWord, layoutTip;
            public CardViewHolder(@NonNull View view) {
                super(view);
                tvUpper = view.findViewById(R.id.tv_upper);
                tvLower = view.findViewById(R.id.tv_lower);
                tvWord = view.findViewById(R.id.tv_word);
                tvIcon = view.findViewById(R.id.tv_icon);
                tvTip = view.findViewById(R.id.tv_tip);
                
                layoutTip = view.findViewById(R.id.ll_tip);
                layoutUpper = view.findViewById(R.id.layout_upper);
                layoutLower = view.findViewById(R.id.layout_lower);
                layoutWord = view.findViewById(R.id.layout_word);
            }
        }
    }

    // --- 底部轨道导航 ---

    public final class NavAdapter extends RecyclerView.Adapter<NavAdapter.NavViewHolder> {
        public final LetterLearnActivity activity = LetterLearnActivity.this;
        public List<LetterRepository.LetterPair> pairs;
        /**
         * Index of the highlighted tab. It starts at 0 to match the pager's first page and is
         * updated by the page-change callback in onCreate.
         */
        public int selectedPosition = 0; // 选中状态追踪

        public NavAdapter(List<LetterRepository.LetterPair> pairs) {
            this.pairs = pairs;
        }

        @Override
        public int getItemCount() { return pairs.size(); }

        @NonNull
        @Override
        public NavViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_train_carriage, parent, false);
            return new NavViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull NavViewHolder h, int pos) {
            LetterRepository.LetterPair pair = pairs.get(pos);
            h.tvLetter.setText(pair.upper);

            // 选中项高亮
            if (pos == selectedPosition) {
                // Both branches set the selected state, text colour and elevation, because a
                // recycled holder may arrive styled for the other state.
                h.tvLetter.setSelected(true);
                h.tvLetter.setTextColor(Color.WHITE);
                h.tvLetter.setElevation(4f);
            } else {
                h.tvLetter.setSelected(false);
                h.tvLetter.setTextColor(Color.parseColor("#555555"));
                h.tvLetter.setElevation(0f);
            }

            // 最后一个卡片隐藏连接线
            if (pos == pairs.size() - 1) {
                // Only the last tab hides its connector. With 26 pairs, index 25 hides it and
                // every other index shows it, which also resets recycled holders.
                h.viewConnector.setVisibility(View.GONE);
            } else {
                h.viewConnector.setVisibility(View.VISIBLE);
            }

            // The listener is given this adapter and the holder rather than pos, so no index is
            // fixed at bind time.
            h.itemView.setOnClickListener(new MultiActionClickListener(8, this, h));
        }

        public final class NavViewHolder extends RecyclerView.ViewHolder {
            public android.widget.TextView tvLetter;
            public View viewConnector;
            public NavViewHolder(@NonNull View view) {
                super(view);
                tvLetter = view.findViewById(R.id.tv_letter);
                viewConnector = view.findViewById(R.id.view_connector);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both speech objects are released before super.onDestroy. The null checks cover a destroy
        // that happens before onCreate assigned them.
        if (speaker != null) {
            speaker.release();
        }
        if (helper != null) {
            helper.releasePlayer();
        }
        super.onDestroy();
    }
}
