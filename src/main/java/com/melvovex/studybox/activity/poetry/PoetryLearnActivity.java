/*
 * Shows a set of poems as swipeable cards, one poem per ViewPager2 page, each with its lines,
 * translation, appreciation, a favorite toggle and a speak button. onCreate picks the poem list
 * from intent extras (one poem, the full library, or one book), hands it to PoetryItemAdapter, and
 * jumps to the target poem when one is given. Each card rebuilds its line rows on every bind,
 * passing each poem line through splitPoetryTextToLines so long lines break at punctuation into
 * rows of at most nine characters. The SpeechManager made in onCreate lives as long as the
 * activity and is released in onDestroy.
 */
package com.melvovex.studybox.activity.poetry;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PoetryRepository;
import com.melvovex.studybox.repository.PoetryRepository.PoetryItem;
import com.melvovex.studybox.repository.PoetryRepository.PoetryLine;

import app.quiz2.SpeechManager;
import app.click.ClickDispatcher;
import app.quiz.ActionClickListener;
import app.stats.StudyUtils;
import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 诗词阅读
 * 逐篇展示诗文原文、全篇翻译与赏析。
 * 原文按标点拆分，再合并为不超过 9 个字的短行，每行独立排版。
 */
public class PoetryLearnActivity extends AppCompatActivity {

    /**
     * Created once for the class and shared by every line row built in bind.
     */
    public static final Typeface serifTypeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
    /**
     * Rounds to the nearest pixel, e.g. 4 dp at density 2.75 gives 11 px; reads the given
     * activity's resources, so the activity must be live.
     */
    public static int dpToPx(PoetryLearnActivity activity, int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    /**
     * 按中文标点拆分诗句（忽略空白），再把短句合并成不超过 9 个字的行；超过 9 个字的单句独占一行。
     */
    private static List<String> splitPoetryTextToLines(String text) {
        // Null, empty or whitespace-only text gives an empty list, so bind adds no rows for that
        // line.
        ArrayList<String> result = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) {
            return result;
        }
        ArrayList<String> segments = new ArrayList<>();
        StringBuilder segment = new StringBuilder();
        // Whitespace is dropped entirely; each listed punctuation mark stays attached to the end
        // of the segment it closes.
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!Character.isWhitespace(ch)) {
                segment.append(ch);
                if ("，。！？；：、".indexOf(ch) >= 0) {
                    segments.add(segment.toString());
                    segment.setLength(0);
                }
            }
        }
        // Text after the last punctuation mark still becomes a final segment.
        if (segment.length() > 0) {
            segments.add(segment.toString());
        }
        StringBuilder line = new StringBuilder();
        for (String s : segments) {
            // A segment longer than nine characters first flushes any pending line, to keep the
            // order, then becomes a row of its own.
            if (s.length() > 9) {
                if (line.length() > 0) {
                    result.add(line.toString());
                    line.setLength(0);
                }
                result.add(s);
                continue;
            }
            // Packs greedily: "床前明月光，" (6) plus "疑是地上霜。" (6) would make 12, so the first is
            // emitted and the second starts a new row, while two 4-character segments merge into
            // one 8-character row.
            if (line.length() > 0 && s.length() + line.length() > 9) {
                result.add(line.toString());
                line.setLength(0);
            }
            line.append(s);
        }
        // Flushes the last pending row.
        if (line.length() > 0) {
            result.add(line.toString());
        }
        return result;
    }

    public ViewPager2 viewPager;
    public SpeechManager speech;
    /**
     * The list given to the adapter; in only-poem mode it holds at most one entry.
     */
    public ArrayList<PoetryItem> poetryItems;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_learn);
        ActivityUiHelper.setTitleBar(this, "诗词阅读");

        // 处理 Intent 传递参数
        int bookType = getIntent().getIntExtra("book_type", 0);
        // -1 means no target poem; it decides both which list is loaded and whether the pager
        // jumps to a page.
        int targetPoemId = getIntent().getIntExtra("target_poem_id", -1);
        
        // Read only when a target is given: true keeps just the matching poem, false shows the
        // whole library.
        boolean onlyPoem = getIntent().getBooleanExtra("only_poem", false);

        // 加载数据
        if (targetPoemId != -1) {
            ArrayList<PoetryItem> allPoems = PoetryRepository.getAllPoems(this);
            if (onlyPoem) {
                poetryItems = new ArrayList<>();
                for (PoetryItem p : allPoems) {
                    if (p.id == targetPoemId) {
                        poetryItems.add(p);
                        // Stops at the first poem with that id, so later poems sharing the id are
                        // not added.
                        break;
                    }
                }
            } else {
                poetryItems = allPoems;
            }
        } else {
            // Without a target, loads the book for book_type into PoetryRepository.loadedPoems and
            // copies it, so later changes to that list's contents do not change the pages.
            PoetryRepository.loadBook(this, bookType);
            poetryItems = new ArrayList<>(PoetryRepository.loadedPoems);
        }

        // 初始化朗读管理器
        speech = new SpeechManager();

        viewPager = findViewById(R.id.viewPager);
        // Covers an only-poem request whose id matched nothing, or a book with no poems, by
        // falling back to every poem.
        if (poetryItems == null || poetryItems.isEmpty()) {
            // 兜底：如果没有传过任何具体篇目，读取整个全量篇库
            poetryItems = PoetryRepository.getAllPoems(this);
        }
        viewPager.setAdapter(new PoetryItemAdapter(poetryItems));

        // Searches the final list, so the target is found even after the fallback; false makes the
        // jump without a scroll animation.
        if (targetPoemId != -1) {
            // 跳转到对应的诗词篇目下标
            for (int i = 0; i < poetryItems.size(); i++) {
                if (poetryItems.get(i).id == targetPoemId) {
                    viewPager.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Holds the list by reference; each position becomes one item_poetry_card page.
     */
    public final class PoetryItemAdapter extends RecyclerView.Adapter<PoetryItemAdapter.PoetryItemViewHolder> {
        public final List<PoetryItem> items;
        public final PoetryLearnActivity activity = PoetryLearnActivity.this;

        public PoetryItemAdapter(List<PoetryItem> items) {
            this.items = items;
        }

        @Override
        @NonNull
        public final PoetryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the view itself.
            View view = android.view.LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poetry_card, parent, false);
            return new PoetryItemViewHolder(view);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final void onBindViewHolder(@NonNull PoetryItemViewHolder holder, int position) {
            PoetryItem item = items.get(position);
            // Passes the total so the card can show its place, e.g. position 0 of 12 reads "1 /
            // 12".
            holder.bind(item, position, items.size());
        }

        public final class PoetryItemViewHolder extends RecyclerView.ViewHolder {
            public TextView genreText;
            public TextView indexIndicatorText;
            public TextView dynastyAuthorText;
            public TextView titleText;
            public TextView translationText;
            public TextView appreciationText;
            public TextView speakButton;
            public ImageView favoriteButton;
            public LinearLayout linesLayout;

            public PoetryItemViewHolder(@NonNull View view) {
                super(view);
                genreText = view.findViewById(R.id.tv_genre);
                indexIndicatorText = view.findViewById(R.id.tv_index_indicator);
                dynastyAuthorText = view.findViewById(R.id.tv_dynasty_author);
                titleText = view.findViewById(R.id.tv_title);
                translationText = view.findViewById(R.id.tv_translation);
                appreciationText = view.findViewById(R.id.tv_appreciation);
                speakButton = view.findViewById(R.id.tv_card_speak);
                favoriteButton = view.findViewById(R.id.btn_favorite);
                linesLayout = view.findViewById(R.id.layout_lines);
            }

            /**
             * Holders are recycled, so every text, tint, listener and line row is set again here
             * rather than once in the constructor.
             */
            final void bind(PoetryItem item, int position, int totalCount) {
                // A null genre shows the default label.
                genreText.setText(item.genre != null ? item.genre : "古诗");
                indexIndicatorText.setText((position + 1) + " / " + totalCount);

                // A null dynasty or author becomes empty text, leaving the " · " separator in
                // place.
                dynastyAuthorText.setText((item.dynasty != null ? item.dynasty : "") + " · " + (item.author != null ? item.author : ""));
                titleText.setText(item.getDisplayName());

                // Null or empty text shows a placeholder instead of a blank block.
                translationText.setText(item.translation != null && !item.translation.isEmpty() ? item.translation : "暂无译文");
                appreciationText.setText(item.appreciation != null && !item.appreciation.isEmpty() ? item.appreciation : "暂无赏析");

                // The tint follows the favorite state for the "POETRY" category keyed by the
                // poem's display name.
                StudyUtils.tintFavorite(favoriteButton, itemView.getContext(), "POETRY", item.getDisplayName());
                // Replaces any listener left from the poem this recycled holder showed before.
                favoriteButton.setOnClickListener(new ActionClickListener(4, this, item));

                speakButton.setOnClickListener(new ClickDispatcher(PoetryItemAdapter.this, item, this, 15));

                // 逐行渲染：每行居中
                linesLayout.removeAllViews();
                // Rows from a previously bound poem were removed above; a poem with null lines
                // leaves the block empty.
                if (item.lines != null) {
                    for (PoetryLine line : item.lines) {
                        String originalText = line.text;
                        // 按标点拆分为不超过 9 个字的短行
                        List<String> subLines = splitPoetryTextToLines(originalText);
                        // One centered row per short piece; all rows of one source line share that
                        // line's full text for their click listener.
                        for (String subLine : subLines) {
                            TextView tv = new TextView(itemView.getContext());
                            tv.setText(subLine);
                            tv.setTextSize(18f);
                            tv.setTextColor(0xFF2E2A24);
                            tv.setTypeface(serifTypeface);
                            tv.setLetterSpacing(0.05f);
                            tv.setGravity(Gravity.CENTER);

                            // Rows ending in a full stop, exclamation or question mark get 10 dp
                            // bottom padding instead of 4, so sentences stand apart from
                            // mid-sentence breaks.
                            int verticalPadding = dpToPx(PoetryLearnActivity.this, 4);
                            if (subLine.endsWith("。") || subLine.endsWith("！") || subLine.endsWith("？")) {
                                verticalPadding = dpToPx(PoetryLearnActivity.this, 10);
                            }
                            tv.setPadding(dpToPx(PoetryLearnActivity.this, 8), dpToPx(PoetryLearnActivity.this, 4), dpToPx(PoetryLearnActivity.this, 8), verticalPadding);
                            tv.setBackgroundResource(R.drawable.bg_poetry_line_ripple);
                            tv.setClickable(true);
                            tv.setFocusable(true);
                            
                            // Gets the unsplit original line, not the row text, so tapping any row
                            // of a line acts on the whole line.
                            tv.setOnClickListener(new ActionClickListener(5, PoetryItemAdapter.this, originalText));
                            
                            linesLayout.addView(tv);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Frees the speech player before the activity is torn down.
        if (speech != null) {
            speech.releasePlayer();
        }
        super.onDestroy();
    }
}
