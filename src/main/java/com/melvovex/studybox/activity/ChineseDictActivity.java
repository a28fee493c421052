/*
 * Runs a Chinese dictionary screen with a search box, a result card with pinyin, explanation,
 * radical and stroke badges, chips for related words and idioms, a suggestion list, and empty,
 * not-found and loading states. Work is submitted to a single background thread through executor,
 * while handler posts to the main thread, the only thread allowed to touch views. onCreate shows
 * the loading state and submits a ChineseDictRunnable with code 0; search does nothing until
 * dictReady is true. onDestroy removes the pending debounce runnable, stops the executor and
 * releases the speech helper.
 */
package com.melvovex.studybox.activity;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.ChineseDictRepository;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import app.listeners.MultiActionClickListener;
import app.listeners.ChineseDictRunnable;
import app.listeners.ChineseDictClickListener;
import app.listeners.ResultActionListener;
import app.listeners.ChineseDictSearchWatcher;
import app.listeners.DictSearchEditorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.quiz2.SpeechController;

import app.util.ActivityUiHelper;

public class ChineseDictActivity extends AppCompatActivity {
    public EditText searchInput;
    public ImageView clearButton;
    public View entryCard;
    public TextView hzView;
    public TextView pinyinView;
    public TextView explanationView;
    public View badgesLayout;
    public TextView radicalBadge;
    public TextView strokesBadge;
    public View wordsLayout;
    public TextView wordsTitle;
    public TextView wordsCount;
    public ChipGroup wordsChipGroup;
    public TextView wordsEmpty;
    public View idiomsLayout;
    public TextView idiomTitle;
    public TextView idiomsCount;
    public ChipGroup idiomsChipGroup;
    public TextView idiomsEmpty;
    public View notFoundLayout;
    public TextView notFoundText;
    public View suggestLayout;
    public View emptyLayout;
    public View loadingLayout;
    public TextView loadingText;
    public RecyclerView suggestList;

    /**
     * With one thread, submitted tasks run one at a time in submission order, so a later search
     * cannot finish before an earlier one.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so runnables posted here may update views.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public WordAdapter adapter;
    public SpeechController speechHelper;

    /**
     * While false, search returns without doing anything.
     */
    public boolean dictReady = false;
    public String query;
    // 通过 handler 延迟执行的任务，销毁时移除
    public final ChineseDictRunnable debounceRunnable = new ChineseDictRunnable(this, 1);

    /**
     * Shows the count with a "+" when more is true (e.g. 20 and true gives "20+"), hides the view
     * for zero or negative counts, and ignores a null view.
     */
    public static void setCountText(TextView view, int count, boolean more) {
        if (view == null) {
            return;
        }
        if (count > 0) {
            view.setText(more ? (count + "+") : String.valueOf(count));
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public final void showSuggestions(List<ChineseDictRepository.Word> words) {
        // A null or empty list hides the suggestion area and clears the adapter so stale rows do
        // not linger.
        if (words == null || words.isEmpty()) {
            suggestLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.replaceItems(new ArrayList<>());
            }
            return;
        }
        suggestLayout.setVisibility(View.VISIBLE);
        adapter.replaceItems(words);
    }

    /**
     * Holds its own list of suggestion words; replaceItems empties it and copies the new entries
     * in, so later changes to the caller's list do not reach the adapter.
     */
    public final class WordAdapter extends RecyclerView.Adapter<WordAdapter.SuggestViewHolder> {
        public final ChineseDictActivity activity = ChineseDictActivity.this;
        public final ArrayList<ChineseDictRepository.Word> items = new ArrayList<>();

        public final void replaceItems(List<ChineseDictRepository.Word> newItems) {
            items.clear();
            if (newItems != null) {
                items.addAll(newItems);
            }
            // A full refresh is used because the whole list may have changed.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public final SuggestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dict_suggest, parent, false);
            return new SuggestViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull SuggestViewHolder holder, int position) {
            String text = items.get(position).word;
            holder.wordText.setText(text);
            // Each bound row gets a new listener with code 2, the adapter and the word text; chips
            // below use code 1 with the whole Word instead.
            holder.itemView.setOnClickListener(new MultiActionClickListener(2, this, text));
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        public final class SuggestViewHolder extends RecyclerView.ViewHolder {
            public TextView wordText;

            public SuggestViewHolder(@NonNull View itemView) {
                super(itemView);
                wordText = itemView.findViewById(R.id.tv_suggest_word);
            }
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cn_dictionary);
        ActivityUiHelper.setTitleBar(this, "汉语词典");

        searchInput = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.btn_clear);
        entryCard = findViewById(R.id.card_entry);
        hzView = findViewById(R.id.tv_hz);
        pinyinView = findViewById(R.id.tv_pinyin);
        explanationView = findViewById(R.id.tv_explanation);
        badgesLayout = findViewById(R.id.layout_badges);
        radicalBadge = findViewById(R.id.tv_badge_radical);
        strokesBadge = findViewById(R.id.tv_badge_strokes);
        wordsLayout = findViewById(R.id.layout_words);
        wordsTitle = findViewById(R.id.tv_words_title);
        wordsCount = findViewById(R.id.tv_words_count);
        wordsChipGroup = findViewById(R.id.chip_group_words);
        wordsEmpty = findViewById(R.id.tv_words_empty);
        idiomsLayout = findViewById(R.id.layout_idioms);
        idiomTitle = findViewById(R.id.tv_idiom_title);
        idiomsCount = findViewById(R.id.tv_idioms_count);
        idiomsChipGroup = findViewById(R.id.chip_group_idioms);
        idiomsEmpty = findViewById(R.id.tv_idioms_empty);
        notFoundLayout = findViewById(R.id.layout_not_found);
        notFoundText = findViewById(R.id.tv_not_found);
        suggestLayout = findViewById(R.id.layout_suggest);
        emptyLayout = findViewById(R.id.layout_empty);
        loadingLayout = findViewById(R.id.layout_loading);
        loadingText = findViewById(R.id.tv_loading);
        suggestList = findViewById(R.id.recycler_suggest);

        // Text changes go to the watcher, while the keyboard action key goes to a separate editor
        // listener with code 0.
        searchInput.addTextChangedListener(new ChineseDictSearchWatcher(ChineseDictActivity.this));

        searchInput.setOnEditorActionListener(new DictSearchEditorListener(ChineseDictActivity.this, 0));

        // The clear and speak buttons share ChineseDictClickListener, told apart by codes 0 and 1.
        clearButton.setOnClickListener(new ChineseDictClickListener(ChineseDictActivity.this, 0));

        findViewById(R.id.btn_speak).setOnClickListener(new ChineseDictClickListener(ChineseDictActivity.this, 1));

        // Created here; showSuggestions uses it on its non-empty path without a null check.
        adapter = new WordAdapter();
        suggestList.setLayoutManager(new LinearLayoutManager(this));
        suggestList.setAdapter(adapter);

        speechHelper = new SpeechController(this);

        // The loading state is shown before the background task is submitted, so it is visible
        // while that task runs.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText("正在准备词库…");

        // Runs on the single executor thread, so any search submitted later queues behind it.
        executor.execute(new ChineseDictRunnable(ChineseDictActivity.this, 0));
    }
    @Override
    public final void onDestroy() {
        // Pending debounce posts are removed first so they cannot run after the activity is gone;
        // shutdownNow then interrupts a running task and drops queued ones.
        handler.removeCallbacks(debounceRunnable);
        executor.shutdownNow();
        // The reference is cleared after release so it is not used again.
        if (speechHelper != null) {
            speechHelper.release();
            speechHelper = null;
        }
        super.onDestroy();
    }

    public final void search() {
        if (!dictReady) {
            return;
        }
        // Input is trimmed, so text of only spaces counts as empty and shows the empty state.
        String value = searchInput.getText().toString().trim();
        if (value.isEmpty()) {
            showEmpty();
            return;
        }
        // Each search submits a new task with code 0 and the trimmed text; on the single thread
        // these run in order.
        executor.execute(new ResultActionListener(0, ChineseDictActivity.this, value));
    }

    public final void populateChips(ChipGroup group, List<ChineseDictRepository.Word> words, boolean idiom) {
        if (group == null) {
            return;
        }
        // Old chips are removed first, so the group holds only the latest words.
        group.removeAllViews();
        // The idiom flag picks one of two color sets, used for fill, stroke and text.
        int fillColor = ContextCompat.getColor(this, idiom ? R.color.cn_chip_idiom_bg : R.color.cn_chip_word_bg);
        int strokeColor = ContextCompat.getColor(this, idiom ? R.color.cn_chip_idiom_stroke : R.color.cn_chip_word_stroke);
        int textColor = ContextCompat.getColor(this, idiom ? R.color.cn_chip_idiom_text : R.color.cn_chip_word_text);
        for (ChineseDictRepository.Word word : words) {
            // Null entries and entries with empty text are skipped, so the chip count can be lower
            // than the list size.
            if (word == null || TextUtils.isEmpty(word.word)) {
                continue;
            }
            Chip chip = new Chip(this);
            chip.setCheckable(false);
            chip.setClickable(true);
            chip.setTextSize(15);
            // Without the enlarged touch target the chip keeps the height set on the next line.
            chip.setEnsureMinTouchTargetSize(false);
            // Sizes are turned from dp into pixels by multiplying by density; e.g. at density 2.0
            // the minimum height is 80 px and the stroke width below is 2 px.
            chip.setChipMinHeight(40 * getResources().getDisplayMetrics().density);
            chip.setChipBackgroundColor(ColorStateList.valueOf(fillColor));
            chip.setChipStrokeColor(ColorStateList.valueOf(strokeColor));
            chip.setChipStrokeWidth(1 * getResources().getDisplayMetrics().density);
            chip.setTextColor(textColor);
            chip.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            chip.setText(word.word);
            // Code 1 passes the whole Word object, unlike suggestion rows, which pass only the
            // text.
            chip.setOnClickListener(new MultiActionClickListener(1, this, word));
            group.addView(chip);
        }
    }

    public final void showEmpty() {
        // Hides the entry card and the not-found, suggestion, word and idiom sections, shows the
        // empty view and clears suggestions; the loading view is left as it is.
        entryCard.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.GONE);
        suggestLayout.setVisibility(View.GONE);
        wordsLayout.setVisibility(View.GONE);
        idiomsLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        if (adapter != null) {
            adapter.replaceItems(new ArrayList<>());
        }
    }
}
