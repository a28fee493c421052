/*
 * Shows pinyin flash cards: a horizontal strip of category keys at the top and a ViewPager2 of
 * cards below, which starts with the first category's characters. The strip reuses CarriageAdapter
 * with a DeviceIdCallback of code 13. Each card binds one PinyinChar, sending card taps to a
 * ClickDispatcher with code 21 and tip-area taps to an app.quiz ActionClickListener with code 14;
 * both receive the adapter and the item. The speech manager and PinyinPlayer are created in
 * onCreate and released in onDestroy.
 */
package com.melvovex.studybox.activity.yuwen;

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
import app.callback.DeviceIdCallback;
import app.quiz2.PinyinPlayer;
import app.quiz2.SpeechManager;
import app.util.ActivityUiHelper;
import com.melvovex.studybox.repository.PinyinRepository;
import train.carriage.CarriageAdapter;

import java.util.ArrayList;
import java.util.List;

public class PinyinLearnActivity extends AppCompatActivity {

    public RecyclerView navRecyclerView;
    public ViewPager2 viewPager;
    public SpeechManager speech;

    public PinyinPlayer pinyinPlayer;
    /**
     * The same key list feeds the navigation strip, and its first entry chooses the cards shown
     * first.
     */
    public List<String> pinyinKeys;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learn_pinyin);

        // 使用 ActivityUiHelper 设置标题
        ActivityUiHelper.setTitleBar(this, "拼音认知卡");

        speech = new SpeechManager();

        // Initialize Helper
        pinyinPlayer = new PinyinPlayer(this);

        navRecyclerView = findViewById(R.id.recycler_nav);
        viewPager = findViewById(R.id.viewPager);

        // 1. 获取分类 Key
        pinyinKeys = PinyinRepository.getCategories();

        // 2. 初始化顶部导航列表 (复用 CarriageAdapter 展示字母)
        navRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        CarriageAdapter navAdapter = new CarriageAdapter(pinyinKeys, new DeviceIdCallback(this, 13));
        navRecyclerView.setAdapter(navAdapter);

        // 3. 默认加载第一组数据
        if (!pinyinKeys.isEmpty()) {
            ArrayList<PinyinRepository.PinyinChar> currentList = PinyinRepository.getCharsForCategory(pinyinKeys.get(0));
            LearnAdapter viewAdapter = new LearnAdapter(currentList);
            viewPager.setAdapter(viewAdapter);
        }
    }

    @Override
    public final void onDestroy() {
        // Stop any scheduled playback
        if (speech != null) speech.releasePlayer();

        // Release sound resources
        if (pinyinPlayer != null) pinyinPlayer.release();

        super.onDestroy();
    }

    // ================= ViewPager 内部适配器 =================
    public final class LearnAdapter extends RecyclerView.Adapter<LearnAdapter.PinyinCardHolder> {
        public final PinyinLearnActivity activity = PinyinLearnActivity.this;
        /**
         * The list is kept as passed, without a copy, and is the only source for binding and the
         * item count.
         */
        public List<PinyinRepository.PinyinChar> items;

        public LearnAdapter(ArrayList<PinyinRepository.PinyinChar> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public final PinyinCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pinyin_card, parent, false);
            return new PinyinCardHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull PinyinCardHolder holder, int position) {
            PinyinRepository.PinyinChar item = items.get(position);

            holder.tvCode.setText(item.code);
            holder.tvCategory.setText(item.category);
            holder.tvExample.setText(item.example);
            holder.tvIcon.setText(item.icon);
            holder.tvTip.setText(item.tipDisplay);

            // 卡片点击
            holder.itemView.setOnClickListener(new app.click.ClickDispatcher(this, item, holder, 21));

            // 口诀区域点击
            holder.layoutTipContainer.setOnClickListener(new app.quiz.ActionClickListener(14, this, item));
        }

        @Override
        public final int getItemCount() { return items.size(); }

        public final class PinyinCardHolder extends RecyclerView.ViewHolder {
            public TextView tvCode, tvCategory, tvExample, tvIcon, tvTip;
            /**
             * A separate tap target from the card itself, so a tap on the tip area reaches its own
             * listener.
             */
            public View layoutTipContainer; // 引用口诀容器

            public PinyinCardHolder(@NonNull View v) {
                super(v);
                tvCode = v.findViewById(R.id.tv_code);
                tvCategory = v.findViewById(R.id.tv_category);
                tvExample = v.findViewById(R.id.tv_example);
                tvIcon = v.findViewById(R.id.tv_icon);
                tvTip = v.findViewById(R.id.tv_tip);

                // 绑定口诀容器
                layoutTipContainer = v.findViewById(R.id.layout_tip_container);
            }
        }
    }
}
