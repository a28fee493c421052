/*
 * Shows every repository idiom as a swipeable page, opening at the idiom passed in the
 * "idiom_json" extra and wrapping around in both directions. The adapter reports Integer.MAX_VALUE
 * pages and maps each page position onto the list with a non-negative modulo. onCreate jumps to a
 * page near the middle whose index, taken modulo the list size, equals the chosen idiom's index.
 * The position label is refreshed from the same modulo whenever a page is selected. Each page
 * binds emoji, text, pinyin, meaning, level, a speak button and a favourite toggle.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.IdiomRepository;
import com.google.gson.Gson;

import app.click.ClickDispatcher;

import app.quiz.ActionClickListener;

import app.quiz2.SpeechController;

import app.stats.StudyUtils;

import app.util.ActivityUiHelper;

import java.util.ArrayList;

/**
 * Dedicated idiom learning page.
 * The child can swipe left/right to move through idioms.
 */
public class IdiomDetailActivity extends AppCompatActivity {

    /**
     * A copy of the repository list, filled once in onCreate. Every page index is taken modulo its
     * size, and the empty check below keeps that size above zero.
     */
    public final ArrayList<IdiomRepository.Idiom> idioms = new ArrayList<>();
    public SpeechController audioPlayer;
    public TextView positionText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idiom_detail);
        ActivityUiHelper.setTitleBar(this, "成语小课堂");

        audioPlayer = new SpeechController(this);
        positionText = findViewById(R.id.tv_position);

        String idiomJson = getIntent().getStringExtra("idiom_json");
        // The parsed idiom only supplies the text used to find the start page. If the extra is
        // absent Gson returns null and the pager starts at the first idiom.
        IdiomRepository.Idiom selectedIdiom = new Gson().fromJson(idiomJson, IdiomRepository.Idiom.class);
        IdiomRepository.loadIdioms(this);
        idioms.clear();
        idioms.addAll(IdiomRepository.idioms);

        // With no idioms the activity closes at once, before any modulo by the size can run.
        if (idioms.isEmpty()) {
            finish();
            return;
        }

        ViewPager2 pager = findViewById(R.id.pager_idioms);
        pager.setAdapter(new IdiomPagerAdapter());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });

        // 打开指定项，并允许继续左右滑动即可进入下一项。
        int startIndex = 0;
        if (selectedIdiom != null && !TextUtils.isEmpty(selectedIdiom.text)) {
            // Matches on text alone. The first equal entry wins, and no match keeps index 0.
            for (int i = 0; i < idioms.size(); i++) {
                IdiomRepository.Idiom item = idioms.get(i);
                if (item != null && selectedIdiom.text.equals(item.text)) {
                    startIndex = i;
                    break;
                }
            }
        }
        // 从列表中部起步，使两个方向都能一直滑动
        int offset = 1073741823 - (1073741823 % idioms.size());
        int finalIndex = offset + startIndex;
        pager.setCurrentItem(finalIndex, false);
        // Also called directly, so the label is right without depending on whether the jump fires
        // onPageSelected.
        showPosition(finalIndex);
    }

    public final void showPosition(int position) {
        int total = idioms.size();
        // Adding total before the second modulo keeps the result in 0..total-1 even for a negative
        // position. The +1 then makes it one-based, so position -1 with 10 idioms shows 10.
        int current = ((position % total) + total) % total + 1;
        positionText.setText(current + " / " + total);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    public final class IdiomPagerAdapter extends RecyclerView.Adapter<IdiomPagerAdapter.IdiomPageHolder> {
        public final IdiomDetailActivity activity = IdiomDetailActivity.this;

        @NonNull
        @Override
        public IdiomPageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_idiom_detail, parent, false);
            return new IdiomPageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull IdiomPageHolder holder, int position) {
            int total = idioms.size();
            int index = ((position % total) + total) % total;
            IdiomRepository.Idiom idiom = idioms.get(index);
            // Visibility is set both ways because a recycled holder keeps whatever state the
            // previous page left.
            if (TextUtils.isEmpty(idiom.emoji)) {
                holder.emojiText.setVisibility(View.GONE);
            } else {
                holder.emojiText.setVisibility(View.VISIBLE);
                holder.emojiText.setText(idiom.emoji);
            }
            holder.idiomText.setText(idiom.text);
            holder.pinyinText.setText(idiom.pinyin);
            // An empty or missing meaning shows a fixed placeholder instead of a blank line.
            holder.meaningText.setText(TextUtils.isEmpty(idiom.meaning) ? "暂无释义" : idiom.meaning);

            // Levels 1 to 3 get a label, and any other value hides the label.
            String levelText = getLevelText(idiom.level);
            if (levelText == null) {
                holder.levelText.setVisibility(View.GONE);
            } else {
                holder.levelText.setVisibility(View.VISIBLE);
                holder.levelText.setText(levelText);
            }

            // The listener is built on each bind with the adapter and this page's idiom, so a
            // recycled page acts on the idiom it now shows.
            holder.speakButton.setOnClickListener(new ActionClickListener(13, this, idiom));

            StudyUtils.tintFavorite(
                    holder.favoriteButton, IdiomDetailActivity.this, "YUWEN", idiom.text);
            // The favourite state is tinted from storage under "YUWEN", keyed by the idiom text.
            // The dispatcher receives the idiom and the holder.
            holder.favoriteButton.setOnClickListener(new ClickDispatcher(this, idiom, holder, 19));
        }

        @Override
        public int getItemCount() {
            // Reports near-endless pages so that swiping never reaches an end. The real count is
            // idioms.size().
            return Integer.MAX_VALUE;
        }

        public final class IdiomPageHolder extends RecyclerView.ViewHolder {
            public final TextView levelText;
            public final TextView emojiText;
            public final TextView idiomText;
            public final TextView pinyinText;
            public final TextView meaningText;
            public final View speakButton;
            public final ImageView favoriteButton;

            public IdiomPageHolder(@NonNull View itemView) {
                super(itemView);
                levelText = itemView.findViewById(R.id.tv_level);
                emojiText = itemView.findViewById(R.id.tv_emoji);
                idiomText = itemView.findViewById(R.id.tv_idiom);
                pinyinText = itemView.findViewById(R.id.tv_pinyin);
                meaningText = itemView.findViewById(R.id.tv_meaning);
                speakButton = itemView.findViewById(R.id.btn_speak);
                favoriteButton = itemView.findViewById(R.id.btn_favorite);
            }
        }
    }

    private String getLevelText(int level) {
        if (level == 1) return "简单";
        if (level == 2) return "中等";
        if (level == 3) return "较难";
        return null;
    }
}
