/*
 * Runs a full-catalogue poetry search and shows the hits in a RecyclerView. search(String)
 * normalizes the query and scans every poem in PoetryRepository.allPoems for title or tune,
 * author, dynasty, genre and line matches, then passes the PoetrySearchHit list to ResultAdapter.
 * showHint() clears the list and shows the prompt instead. The adapter reads the activity's
 * current query field when it binds line hits, so highlighting follows the last query given to
 * search, and onDestroy removes pendingSearch from the main-thread handler when it is set.
 */
package com.melvovex.studybox.activity.poetry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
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
import com.melvovex.studybox.repository.PoetryRepository;

import app.click.ClickDispatcher;
import app.listeners.ActionClickListener;
import app.listeners.DictSearchEditorListener;
import app.stats.StudyUtils;
import app.util.ActivityUiHelper;
import app.poetry.callbacks.PoetrySearchTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 诗词搜索页：全目录搜索（诗名 / 作者 / 句子 / 朝代 / 体裁）。
 * 输入即搜，结果按匹配类型分类展示。
 */
public class PoetrySearchActivity extends AppCompatActivity {

    /** 诗句命中补入结果时的条数上限 */
    private static final int MAX_RESULTS = 300;

    public EditText searchInput;
    public TextView resultCountText;
    public TextView emptyText;
    public RecyclerView resultList;
    public ResultAdapter adapter;

    /**
     * Main-looper handler; any Runnable held in pendingSearch is removed from it in onDestroy so
     * it cannot run after the views are gone.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingSearch;
    /**
     * The last query passed to search, never null; showHint resets it to "" and onBindViewHolder
     * uses it for highlighting.
     */
    public String query = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_search);
        ActivityUiHelper.setTitleBar(this, "诗词搜索");

        searchInput = findViewById(R.id.et_search);
        resultCountText = findViewById(R.id.tv_result_count);
        emptyText = findViewById(R.id.tv_empty);
        resultList = findViewById(R.id.recycler_results);

        resultList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created before the text watcher is attached and before showHint runs,
        // since showHint calls adapter.setItems.
        adapter = new ResultAdapter();
        resultList.setAdapter(adapter);

        searchInput.addTextChangedListener(new PoetrySearchTextWatcher(this));

        searchInput.setOnEditorActionListener(new DictSearchEditorListener(this, 2));

        showHint();
    }

    public final void search(String q) {
        // A null query counts as empty and shows the prompt rather than the no-results message.
        query = q == null ? "" : q;
        if (TextUtils.isEmpty(query)) {
            showHint();
            return;
        }
        List<PoetryRepository.PoetrySearchHit> hits = new ArrayList<>();
        String key = PoetryRepository.normalize(query);
        // When the normalized key is empty, no poem is scanned and hits stays empty, so the
        // no-results text is shown, not the prompt.
        if (!key.isEmpty()) {
            // Called on every search before the loop reads the static PoetryRepository.allPoems
            // list.
            PoetryRepository.loadAllPoems(this);
            // 诗句命中单独收集，排在其他命中之后
            List<PoetryRepository.PoetrySearchHit> lineHits = new ArrayList<>();
            for (PoetryRepository.PoetryItem item : PoetryRepository.allPoems) {
                String title = item.title;
                // The tune is checked only when the title misses, so a poem yields at most one
                // type-0 hit. Author, dynasty and genre are checked independently, so one poem can
                // appear several times with different match types.
                if (title != null && PoetryRepository.normalize(title).contains(key)) {
                    hits.add(new PoetryRepository.PoetrySearchHit(item, null, 0, item.getDisplayName()));
                } else {
                    String tune = item.tune;
                    if (tune != null && !tune.isEmpty() && PoetryRepository.normalize(item.tune).contains(key)) {
                        hits.add(new PoetryRepository.PoetrySearchHit(item, null, 0, item.getDisplayName()));
                    }
                }
                String author = item.author;
                if (author != null && PoetryRepository.normalize(author).contains(key)) {
                    // Match types: 0 title or tune, 1 author, 2 line, 3 dynasty, 4 genre;
                    // onBindViewHolder maps them to tags.
                    hits.add(new PoetryRepository.PoetrySearchHit(item, null, 1, item.author));
                }
                String dynasty = item.dynasty;
                if (dynasty != null && PoetryRepository.normalize(dynasty).contains(key)) {
                    hits.add(new PoetryRepository.PoetrySearchHit(item, null, 3, item.dynasty));
                }
                String genre = item.genre;
                if (genre != null && PoetryRepository.normalize(genre).contains(key)) {
                    hits.add(new PoetryRepository.PoetrySearchHit(item, null, 4, item.genre));
                }
                List<PoetryRepository.PoetryLine> lines = item.lines;
                if (lines != null) {
                    for (PoetryRepository.PoetryLine line : lines) {
                        // Lines are compared through getCleanText rather than normalize, and each
                        // matching line of a poem gives its own type-2 hit.
                        if (line.getCleanText().contains(key)) {
                            lineHits.add(new PoetryRepository.PoetrySearchHit(item, line, 2, line.text));
                        }
                    }
                }
            }
            // Only line hits are capped, while non-line hits are always kept. With 280 non-line
            // hits and 50 line hits, 20 line hits are added for 300 in total. With 300 or more
            // non-line hits, no line hit is added.
            for (PoetryRepository.PoetrySearchHit hit : lineHits) {
                if (hits.size() >= MAX_RESULTS) {
                    break;
                }
                hits.add(hit);
            }
        }
        adapter.setItems(hits);
        if (hits.isEmpty()) {
            resultCountText.setVisibility(View.GONE);
            emptyText.setText("没有找到相关诗词");
            emptyText.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        } else {
            resultCountText.setText("找到 " + hits.size() + " 条");
            resultCountText.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            // Jumps back to the top so a new result set does not open at the previous scroll
            // offset.
            resultList.scrollToPosition(0);
        }
    }

    public final void showHint() {
        query = "";
        adapter.setItems(new ArrayList<>());
        resultCountText.setVisibility(View.GONE);
        emptyText.setText("输入诗名、作者、诗句或朝代开始搜索");
        emptyText.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
    }

    @Override
    public final void onDestroy() {
        if (pendingSearch != null) handler.removeCallbacks(pendingSearch);
        super.onDestroy();
    }

    /** 在句子中高亮搜索词：忽略空白和标点后匹配，再映射回原文位置 */
    private static CharSequence highlight(String text, String q) {
        // The text comes back unchanged when it is null, when the normalized key is empty, or when
        // no match is found.
        CharSequence result = text;
        if (text == null || q == null) return result;
        String key = PoetryRepository.normalize(q);
        if (key.isEmpty()) return result;
        StringBuilder kept = new StringBuilder();
        List<Integer> positions = new ArrayList<>();
        // Builds kept, which is the text without whitespace, the listed characters and ASCII
        // non-alphanumerics, and positions, where positions.get(k) is the index in text of kept's
        // k-th character.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            boolean skip = Character.isWhitespace(ch)
                    || "\uff0c\u3002\uff01\uff1f\uff1b\uff1a\u2018\u2019\u201c\u201d\u300a\u300b\uff08\uff09\u2014\u2026\u3001\u00b7\u300c\u300d\u3010\u3011"
                    .indexOf(ch) >= 0
                    || (ch < '\u0080' && !Character.isLetterOrDigit(ch));
            if (!skip) {
                kept.append(ch);
                positions.add(i);
            }
        }
        // Only the first occurrence is highlighted. The span runs from the original index of the
        // first matched character to one past the last, so skipped characters inside the match are
        // covered too. For text "床前 明月" and key "前明", kept is "床前明月", positions is [0,1,3,4],
        // index is 1, and start 1 and end 4 cover "前 明".
        int index = kept.indexOf(key);
        if (index < 0) return result;
        int start = positions.get(index);
        int end = positions.get(index + key.length() - 1) + 1;
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new BackgroundColorSpan(0xFFFFE9A8), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    // ==================== 结果列表适配器 ====================

    public final class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

        /**
         * The adapter owns this list; setItems copies the caller's hits into it rather than
         * keeping the caller's list.
         */
        public final ArrayList<PoetryRepository.PoetrySearchHit> items = new ArrayList<>();
        public final PoetrySearchActivity activity = PoetrySearchActivity.this;

        @NonNull
        @Override
        public final ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_poetry_search_result, parent, false);
            return new ResultViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
            PoetryRepository.PoetrySearchHit hit = items.get(position);
            PoetryRepository.PoetryItem poem = hit.poem;

            // 匹配类型标签
            String tag;
            // Any type other than 0, 1, 3 or 4, including 2, is labelled as a line match.
            switch (hit.matchType) {
                case 0:  tag = "诗名"; break;
                case 1:  tag = "作者"; break;
                case 3:  tag = "朝代"; break;
                case 4:  tag = "体裁"; break;
                default: tag = "诗句"; break;
            }
            holder.matchTagView.setText(tag);

            // 标题
            holder.titleView.setText(poem.getDisplayName());

            // 匹配内容：句子命中时高亮搜索词
            if (hit.matchType == 2) {
                holder.matchedView.setText(highlight(hit.matchedText, query));
                holder.matchedView.setVisibility(View.VISIBLE);
            } else if (hit.matchType == 4) {
                // 体裁命中：展示命中的体裁标签
                holder.matchedView.setText(hit.matchedText);
                holder.matchedView.setVisibility(View.VISIBLE);
            } else {
                // Title, author and dynasty hits hide the matched-text view.
                holder.matchedView.setVisibility(View.GONE);
            }

            // 朝代 · 作者 · 书名
            StringBuilder meta = new StringBuilder();
            // Builds the meta row from the non-blank parts in dynasty, author, book order.
            appendPart(meta, poem.dynasty);
            appendPart(meta, poem.author);
            appendPart(meta, poem.bookName);
            holder.metaView.setText(meta.toString());

            // 收藏标记 + 点击开关
            String nameKey = poem.getDisplayName();
            // The display name is the key for both the favourite tint and the click dispatcher.
            StudyUtils.tintFavorite(holder.favoriteButton, holder.itemView.getContext(), "POETRY", nameKey);
            holder.favoriteButton.setOnClickListener(new ClickDispatcher(holder, nameKey, poem, 16));
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        void setItems(List<PoetryRepository.PoetrySearchHit> newItems) {
            items.clear();
            items.addAll(newItems);
            // A full refresh: every visible row is rebound on each call.
            notifyDataSetChanged();
        }

        public final class ResultViewHolder extends RecyclerView.ViewHolder {
            public final ResultAdapter adapter = ResultAdapter.this;
            public final TextView matchTagView;
            public final TextView titleView;
            public final TextView matchedView;
            public final TextView metaView;
            public final ImageView favoriteButton;

            public ResultViewHolder(@NonNull View itemView) {
                super(itemView);
                matchTagView = itemView.findViewById(R.id.tv_match_tag);
                titleView = itemView.findViewById(R.id.tv_title);
                matchedView = itemView.findViewById(R.id.tv_matched);
                metaView = itemView.findViewById(R.id.tv_meta);
                favoriteButton = itemView.findViewById(R.id.btn_search_favorite);
                // The row click listener is attached once per holder when it is created, not on
                // each bind.
                itemView.setOnClickListener(new ActionClickListener(this, 21));
            }
        }
    }

    public static void appendPart(StringBuilder sb, String part) {
        // Skips null or blank parts, trims them, and adds the separator only between parts:
        // dynasty "唐", author null and book " 全唐诗 " give "唐 · 全唐诗".
        if (part == null || part.trim().isEmpty()) return;
        if (sb.length() > 0) sb.append(" · ");
        sb.append(part.trim());
    }

}
