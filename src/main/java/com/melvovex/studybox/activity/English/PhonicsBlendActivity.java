/*
 * Teaches the blend words of one phonics rule, chosen by the "rule_index" extra and clamped to the
 * valid range. One words list feeds two adapters: a ViewPager2 of word cards and a horizontal
 * strip of navigation items. A page-change callback keeps the strip's highlighted item and scroll
 * position in step with the current card. Each card builds one tappable box per phoneme. The
 * card's sound button gets the ordered box list, which playPhonemeSequence pairs index by index
 * with the word's phonemes. PhonicsPlayer plays the audio and is released, together with its
 * online WordPlayer, when the activity is destroyed.
 */
package com.melvovex.studybox.activity.English;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PhonicsRepository;

import app.click.ClickDispatcher;
import app.click.PhonicsBlendRunnable;

import app.listeners.MultiActionClickListener;

import java.util.ArrayList;
import java.util.List;

import app.quiz2.PhonicsPlayer;
import app.quiz2.WordPlayer;

import app.util.ActivityUiHelper;

public class PhonicsBlendActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;

    // Highlights and plays each phoneme in turn, 700 ms apart
    public final void playPhonemeSequence(List<View> views, List<PhonicsRepository.Phoneme> phonemes, int index) {
        // An index past the last view ends the chain, so an empty list plays nothing.
        if (index >= views.size()) return;
        View view = views.get(index);
        pulseView(view);
        // Each box is built from the phoneme at the same index, so views and phonemes have equal
        // length and the same order.
        this.phonicsSpeaker.playPhonics(phonemes.get(index).audioKey, phonemes.get(index).speak);
        // The next step is posted on the view itself, so it runs on the main thread 700 ms after
        // this phoneme started.
        view.postDelayed(new PhonicsBlendRunnable(this, views, phonemes, index), 700);
    }

    public final void pulseView(View view) {
        // Cancelling first and resetting the scale to 1 lets a repeated tap restart the pulse
        // cleanly instead of stacking on a running animation.
        view.animate().cancel();
        float density = getResources().getDisplayMetrics().density;
        // The elevation is given in dp times density, so density 3 gives 36 px.
        // BounceAnimatorListener drops it back to zero after the shrink.
        view.setElevation(12.0f * density);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        // The view grows to 116% over 160 ms, and the listener then shrinks it back over another
        // 160 ms.
        view.animate().scaleX(1.16f).scaleY(1.16f).setDuration(160).setListener(new BounceAnimatorListener(view)).start();
    }

    public PhonicsPlayer phonicsSpeaker;
    public ViewPager2 viewPager;
    public PhonicsBlendActivity.NavAdapter navAdapter;
    public PhonicsBlendActivity.CardAdapter cardAdapter;

    /**
     * Index of the rule being shown, clamped in onCreate to a valid position in the rules list.
     */
    public int ruleIndex;
    /**
     * The same list is given to both adapters, so a card position and a navigation position always
     * refer to the same word.
     */
    public List<PhonicsRepository.BlendWord> words;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonics_blend);

        ruleIndex = getIntent().getIntExtra("rule_index", DEFAULT_INDEX);
        List<PhonicsRepository.PhonicsRule> rules = PhonicsRepository.buildRules();
        // Any out-of-range extra falls back to the first rule before it is used as an index.
        if (ruleIndex < 0 || ruleIndex >= rules.size()) ruleIndex = DEFAULT_INDEX;
        PhonicsRepository.PhonicsRule rule = rules.get(ruleIndex);
        ActivityUiHelper.setTitleBar(this, rule.name);
        phonicsSpeaker = new PhonicsPlayer(this);
        words = rule.words;
        cardAdapter = new PhonicsBlendActivity.CardAdapter(words);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(cardAdapter);
        RecyclerView navRecycler = findViewById(R.id.recycler_nav);
        navRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        navAdapter = new PhonicsBlendActivity.NavAdapter(words);
        navRecycler.setAdapter(navAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public final void onPageSelected(int position) {
                super.onPageSelected(position);
                // The old item is notified before selectedIndex changes, but both notifications
                // only schedule a rebind. By the time either rebind runs, the new index is in
                // place and the old item draws as unselected.
                int oldPos = navAdapter.selectedIndex;
                navAdapter.notifyItemChanged(oldPos);
                navAdapter.selectedIndex = position;
                navAdapter.notifyItemChanged(position);
                // Scrolling keeps the highlighted word visible when a swipe moves past the part of
                // the strip on screen.
                navRecycler.smoothScrollToPosition(position);
            }
        });
    }

    @Override
    public final void onDestroy() {
        if (this.phonicsSpeaker != null) {
            // The player is stopped first, and then its online WordPlayer, if present, is released
            // separately.
            this.phonicsSpeaker.stopAndRelease();
            WordPlayer wordPlayer = this.phonicsSpeaker.online;
            if (wordPlayer != null) {
                wordPlayer.release();
            }
        }
        super.onDestroy();
    }

    public final class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {
        public final PhonicsBlendActivity activity = PhonicsBlendActivity.this;
        public final List<PhonicsRepository.BlendWord> words;

        public final class CardViewHolder extends RecyclerView.ViewHolder {
            public View cardRoot;
            public TextView iconView;
            public TextView wordView;
            public TextView meaningView;
            public TextView soundButton;
            public LinearLayout phonemesLayout;

            public CardViewHolder(@NonNull View itemView) {
                super(itemView);
                this.cardRoot = itemView.findViewById(R.id.card_root);
                this.iconView = itemView.findViewById(R.id.tv_icon);
                this.wordView = itemView.findViewById(R.id.tv_word);
                this.meaningView = itemView.findViewById(R.id.tv_word_cn);
                this.soundButton = itemView.findViewById(R.id.btn_sound_each);
                this.phonemesLayout = itemView.findViewById(R.id.ll_phonemes);
            }
        }

        public CardAdapter(List<PhonicsRepository.BlendWord> words) {
            this.words = words;
        }

        @Override
        @NonNull
        public final CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phonics_blend_card, parent, false));
        }

        @Override
        public final void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            PhonicsRepository.BlendWord word = words.get(position);
            holder.iconView.setText(word.icon);
            holder.wordView.setText(word.word);
            holder.meaningView.setText(word.cn);
            // Recycled holders still contain the previous word's boxes, so they are cleared before
            // new ones are added.
            holder.phonemesLayout.removeAllViews();
            // Boxes are collected in phoneme order, which is the order the sound button plays and
            // pulses them.
            ArrayList phonemeViews = new ArrayList();
            for (PhonicsRepository.Phoneme phoneme : word.phonemes) {
                LinearLayout phonemeBox = createPhonemeBox(phoneme);
                holder.phonemesLayout.addView(phonemeBox);
                phonemeViews.add(phonemeBox);
            }
            holder.cardRoot.setOnClickListener(new MultiActionClickListener(9, this, word));
            holder.soundButton.setOnClickListener(new ClickDispatcher(this, phonemeViews, word, 6));
        }

        // Builds the tappable box showing a phoneme and its IPA
        private LinearLayout createPhonemeBox(PhonicsRepository.Phoneme phoneme) {
            float density = getResources().getDisplayMetrics().density;
            LinearLayout linearLayout = new LinearLayout(PhonicsBlendActivity.this);
            // Sizes below are in dp times density, so with density 2 the 5 dp margin is 10 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int margin = (int) (5.0f * density);
            layoutParams.setMargins(margin, 0, margin, 0);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setBackgroundResource(R.drawable.bg_phonics_phoneme);
            int horizontalPadding = (int) (16.0f * density);
            int verticalPadding = (int) (10.0f * density);
            linearLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            linearLayout.setClickable(true);
            linearLayout.setFocusable(true);
            TextView letterView = new TextView(PhonicsBlendActivity.this);
            letterView.setText(phoneme.text);
            letterView.setTextColor(ContextCompat.getColor(PhonicsBlendActivity.this, R.color.ds_row_title));
            // setTextSize without a unit uses sp, so the letter is 28 sp and the IPA line below it
            // is 14 sp.
            letterView.setTextSize(28.0f);
            letterView.setTypeface(Typeface.DEFAULT_BOLD);
            letterView.setGravity(Gravity.CENTER);
            linearLayout.addView(letterView);
            TextView ipaView = new TextView(PhonicsBlendActivity.this);
            ipaView.setText(phoneme.ipa);
            ipaView.setTextColor(ContextCompat.getColor(PhonicsBlendActivity.this, R.color.ds_row_subtitle));
            ipaView.setTextSize(14.0f);
            ipaView.setGravity(Gravity.CENTER);
            ipaView.setPadding(0, (int) (density * 2.0f), 0, 0);
            linearLayout.addView(ipaView);
            // Each box gets its own listener holding its phoneme and the box itself, separate from
            // the card-wide sound button.
            linearLayout.setOnClickListener(new ClickDispatcher(this, phoneme, linearLayout, 5));
            return linearLayout;
        }

        @Override
        public final int getItemCount() {
            return words.size();
        }
    }

    public final class NavAdapter extends RecyclerView.Adapter<NavAdapter.NavViewHolder> {
        public final PhonicsBlendActivity activity = PhonicsBlendActivity.this;
        /**
         * Starts at 0 to match ViewPager2's first page. It is changed only by the page-change
         * callback.
         */
        public int selectedIndex = 0;
        public final List<PhonicsRepository.BlendWord> words;

        public final class NavViewHolder extends RecyclerView.ViewHolder {
            public TextView wordView;
            public View connectorView;

            public NavViewHolder(@NonNull View itemView) {
                super(itemView);
                this.wordView = itemView.findViewById(R.id.tv_letter);
                this.connectorView = itemView.findViewById(R.id.view_connector);
            }
        }

        public NavAdapter(List<PhonicsRepository.BlendWord> words) {
            this.words = words;
        }

        @Override
        @NonNull
        public final NavAdapter.NavViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_train_carriage, parent, false);
            return new NavAdapter.NavViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull NavAdapter.NavViewHolder holder, int position) {
            PhonicsRepository.BlendWord word = words.get(position);
            holder.wordView.setText(word.word);
            // Only the item at selectedIndex is drawn as selected, with white text and elevation.
            // Every other item is reset, because holders are reused.
            if (position == selectedIndex) {
                holder.wordView.setSelected(true);
                holder.wordView.setTextColor(Color.WHITE);
                holder.wordView.setElevation(4.0f);
            } else {
                holder.wordView.setSelected(false);
                holder.wordView.setTextColor(Color.parseColor("#555555"));
                holder.wordView.setElevation(0.0f);
            }
            // The last word hides its connector so the strip does not end in a trailing link. A
            // single word therefore shows no connector at all.
            if (position == this.words.size() - 1) {
                holder.connectorView.setVisibility(View.GONE);
            } else {
                holder.connectorView.setVisibility(View.VISIBLE);
            }
            holder.itemView.setOnClickListener(new MultiActionClickListener(10, this, holder));
        }

        @Override
        public final int getItemCount() {
            return words.size();
        }
    }
}
