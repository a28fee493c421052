/*
 * Runs an English dictionary screen with a search box, a result card with badges and a tip, a
 * suggestion list, and not-found, empty and loading panels. The methods here and the listener
 * classes that receive this activity switch between those panels. onCreate binds the views, wires
 * the search field and the clear and speak buttons, shows the loading panel and queues a
 * DictionaryInitTask on a single-thread executor. performSearch queues searches on that same
 * executor, so they run one at a time after the init task, and it skips them while ready is false.
 * onDestroy cancels pending work and shuts down speech playback.
 */
package com.melvovex.studybox.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.DictionaryRepository;

import app.listeners.DictSearchEditorListener;
import app.listeners.DictionaryClickListener;
import app.listeners.DictionaryInitTask;
import app.listeners.DictionarySearchWatcher;
import app.listeners.MultiActionClickListener;
import app.listeners.ResultActionListener;

import app.quiz2.WordSpeaker;

import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DictionaryActivity extends AppCompatActivity {

    /**
     * A single worker thread runs queued tasks strictly in submission order, so a search never
     * overlaps the init task or another search.
     */
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    /**
     * Runnables posted here run on the UI thread, the only thread allowed to touch the views.
     */
    public final Handler handler =
            new Handler(Looper.getMainLooper());

    public EditText searchInput;
    public ImageView clearButton;

    public View entryCard;
    public TextView wordView;
    public TextView phoneticView;
    public TextView translationView;
    public TextView exchangeView;

    public View badgesLayout;
    public TextView textbookBadge;
    public TextView lemmaBadge;

    public View tipLayout;
    public TextView tipIcon;
    public TextView tipView;

    public View notFoundLayout;
    public TextView notFoundView;

    public View suggestLayout;
    public View emptyLayout;
    public View loadingLayout;

    public TextView loadingText;

    public RecyclerView suggestList;

    public DictionaryAdapter suggestAdapter;

    public WordSpeaker wordSpeaker;

    public DictionaryRepository.Entry currentEntry;

    /**
     * Null or empty input hides the suggestion panel and empties the adapter, so words from an
     * earlier search are not left bound; otherwise the panel is shown with the new words.
     */
    public final void showSuggestions(
            @Nullable List<String> words
    ) {
        if (words == null || words.isEmpty()) {
            suggestLayout.setVisibility(View.GONE);
            if (suggestAdapter != null) {
                suggestAdapter.setItems(new ArrayList<>());
            }
            return;
        }

        suggestLayout.setVisibility(View.VISIBLE);
        suggestAdapter.setItems(words);
    }

    /**
     * Does nothing until ready is true. Input is trimmed, so whitespace-only text counts as empty
     * and shows the empty state. Any other text is queued on the executor as a
     * ResultActionListener with action code 1, which keeps the lookup off the UI thread.
     */
    public final void performSearch() {
        if (!ready) {
            return;
        }

        String input =
                searchInput.getText()
                        .toString()
                        .trim();

        if (input.isEmpty()) {
            showEmptyState();
            return;
        }

        executor.execute(new ResultActionListener(1, this, input));
    }

    public final void showEmptyState() {
        entryCard.setVisibility(View.GONE);
        notFoundLayout.setVisibility(View.GONE);
        suggestLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        if (suggestAdapter != null) {
            suggestAdapter.setItems(new ArrayList<>());
        }
    }

    public static final class SuggestViewHolder
            extends RecyclerView.ViewHolder {

        public TextView wordText;

        public SuggestViewHolder(
                @NonNull View itemView
        ) {
            super(itemView);
            wordText = itemView.findViewById(
                    R.id.tv_suggest_word
            );
        }
    }

    public final class DictionaryAdapter
            extends RecyclerView.Adapter<SuggestViewHolder> {
        public final DictionaryActivity activity = DictionaryActivity.this;

        public final ArrayList<String> items =
                new ArrayList<>();

        /**
         * Copies the given words into its own list rather than keeping the caller's, so later
         * edits to that list do not change the rows; null just clears. notifyDataSetChanged then
         * rebinds every row.
         */
        public final void setItems(
                @Nullable List<String> values
        ) {
            items.clear();

            if (values != null) {
                items.addAll(values);
            }

            notifyDataSetChanged();
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        @NonNull
        public final SuggestViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent,
                int viewType
        ) {
            View child = LayoutInflater
                    .from(parent.getContext())
                    .inflate(
                            R.layout.item_dict_suggest,
                            parent,
                            false
                    );

            return new SuggestViewHolder(child);
        }

        @Override
        public final void onBindViewHolder(
                @NonNull SuggestViewHolder holder,
                int position
        ) {
            String word =
                    items.get(position);

            holder.wordText.setText(word);
            // A new listener is set on every bind because recycled holders are reused for
            // different words; it carries action code 4 and this position's word.
            holder.itemView.setOnClickListener(new MultiActionClickListener(4, this, word));
        }
    }

    /**
     * Gates performSearch; it starts false, so searches are ignored until it is set to true.
     */
    public boolean ready = false;

    @Override
    public final void onCreate(
            Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);

        ActivityUiHelper.setTitleBar(this, "英语词典");

        searchInput = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.btn_clear);

        entryCard = findViewById(R.id.card_entry);

        wordView = findViewById(R.id.tv_word);
        phoneticView = findViewById(R.id.tv_phonetic);
        translationView = findViewById(R.id.tv_translation);
        exchangeView = findViewById(R.id.tv_exchange);

        badgesLayout = findViewById(R.id.layout_badges);
        textbookBadge = findViewById(R.id.tv_badge_textbook);
        lemmaBadge = findViewById(R.id.tv_badge_lemma);

        tipLayout = findViewById(R.id.layout_tip);
        tipIcon = findViewById(R.id.tv_icon);
        tipView = findViewById(R.id.tv_tip);

        notFoundLayout = findViewById(R.id.layout_not_found);
        notFoundView = findViewById(R.id.tv_not_found);

        suggestLayout = findViewById(R.id.layout_suggest);
        emptyLayout = findViewById(R.id.layout_empty);
        loadingLayout = findViewById(R.id.layout_loading);

        loadingText = findViewById(R.id.tv_loading);

        suggestList =
                findViewById(R.id.recycler_suggest);

        // The watcher, the editor-action listener and both click listeners all receive this
        // activity; codes 0 and 1 tell apart the clear and speak buttons sharing
        // DictionaryClickListener.
        searchInput.addTextChangedListener(new DictionarySearchWatcher(this));

        searchInput.setOnEditorActionListener(new DictSearchEditorListener(this, 1));

        clearButton.setOnClickListener(new DictionaryClickListener(this, 0));

        findViewById(R.id.btn_speak).setOnClickListener(new DictionaryClickListener(this, 1));

        suggestAdapter =
                new DictionaryAdapter();

        suggestList.setLayoutManager(
                new LinearLayoutManager(this)
        );

        suggestList.setAdapter(suggestAdapter);

        wordSpeaker =
                new WordSpeaker(this);

        loadingLayout.setVisibility(
                View.VISIBLE
        );

        loadingText.setText(
                "正在准备词库…"
        );

        // Queued before anything else, so the single worker thread runs it ahead of any search
        // that performSearch submits later.
        executor.execute(new DictionaryInitTask(this, 1));
    }

    /**
     * Kept as a field so the same instance can be removed from handler in onDestroy;
     * removeCallbacks matches runnables by identity.
     */
    public final DictionaryInitTask resetRunnable = new DictionaryInitTask(this, 0);

    @Override
    public final void onDestroy() {
        // Pending posts are removed first so they do not run against a destroyed activity;
        // shutdownNow then drops queued tasks and interrupts the running one.
        handler.removeCallbacks(resetRunnable);
        executor.shutdownNow();

        WordSpeaker speaker = wordSpeaker;
        if (speaker != null) {
            TextToSpeech tts = speaker.tts;
            if (tts != null) {
                // stop and shutdown sit in a try so a failing engine is only logged; tts is nulled
                // and ttsReady cleared either way, and the player is released before the speaker
                // field is dropped.
                try {
                    tts.stop();
                    speaker.tts.shutdown();
                } catch (Exception e) {
                    Log.e("WordSpeaker", "关闭 TextToSpeech 异常", e);
                }
                speaker.tts = null;
            }
            speaker.ttsReady = false;
            speaker.wordPlayer.release();
            wordSpeaker = null;
        }

        super.onDestroy();
    }
}
