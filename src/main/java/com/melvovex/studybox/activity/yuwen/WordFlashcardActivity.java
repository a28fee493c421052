/*
 * Shows one lesson's words as a swipeable deck of flip cards and lets the learner rate each one,
 * then summarizes the round. loadLesson picks the lesson from the repository, and setWords resets
 * the parallel words, ratings and flipped state before the adapter rebinds. A rating is recorded
 * only for a card whose flipped entry is set. The rating then updates the mistake or collection
 * stores. Once the last card is reached with every card rated, a delayed task is posted on the
 * main-thread handler, and showSummary's summaryShown flag stops a second dialog in the same
 * round.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.WordCollectRepository;
import com.melvovex.studybox.repository.WordGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.callback.CardPageTransformer;
import app.callback.WordCardClickListener;
import app.callback.WordDictLoadTask;
import app.callback.WordFlashcardItemClickListener;
import app.callback.WordFlashcardUiTask;

import app.click.ClickDispatcher;

import app.quiz2.SpeechController;

import app.stats.StudyUtils;

import app.study.MistakeStore;

import app.util.ActivityUiHelper;

import app.ui.PaperResultDialog;

public class WordFlashcardActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    /** 本课全部词卡（与当前翻到的一课对应） */
    public final ArrayList<WordGroup.WordEntry> words = new ArrayList<>();
    /** 每个词的自测评级：-1 未评、0 再看、1 有点忘了、2 记住了 */
    public final ArrayList<Integer> ratings = new ArrayList<>();
    /** 词→释义，绑定卡片时读取 */
    public final ConcurrentHashMap<String, String> meanings
            = new ConcurrentHashMap<>();
    /** 当前课文标题 */
    public String lessonTitle = "";
    /** 记录哪几张卡片已翻到背面 */
    public final SparseBooleanArray flipped = new SparseBooleanArray();
    /**
     * Volume index used both for HanziRepository.gradeNames and for loadWordGroupsForPage;
     * onCreate may replace it with the volume where target_word was found.
     */
    public int bookIndex;
    public ViewPager2 pager;
    public TextView subtitleView;
    public FlashcardAdapter adapter;
    public SpeechController helper;
    /**
     * Bound to the main looper, so the delayed WordFlashcardUiTask posts run on the UI thread that
     * owns the pager and adapter.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /** 防止重复弹出结算 */
    public boolean summaryShown = false;
    /** 复习模式：副标题显示复习数量 */
    public boolean reviewMode = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_flashcard);
        ActivityUiHelper.setTitleBar(this, "词语自测卡");

        bookIndex = HanziRepository.getCurrentVolume();

        helper = new SpeechController(this);
        subtitleView = findViewById(R.id.tv_flashcard_subtitle);
        pager = findViewById(R.id.pager_cards);
        pager.setPageTransformer(new CardPageTransformer());
        pager.registerOnPageChangeCallback(new androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            @Override
            public final void onPageSelected(int position) {
                super.onPageSelected(position);
                // 翻到最后一张卡片且已全部评完时延时处理
                if (position == words.size() - 1 && allRated()) {
                    handler.postDelayed(
                            new WordFlashcardUiTask(WordFlashcardActivity.this, 4), 800);
                }
            }
        });
        adapter = new FlashcardAdapter();
        pager.setAdapter(adapter);

        String target = getIntent().getStringExtra("target_word");

        if (!TextUtils.isEmpty(target)) {
            // 扫描整个12册词语
            for (int i = 0; i < 12; i++) {
                // The search starts at the current volume and wraps around, e.g. bookIndex 10
                // checks volumes 10, 11, 0, 1 … 9, so a match in the current volume wins over
                // later ones.
                int vol = (bookIndex + i) % 12;
                ArrayList<WordGroup> volGroups = HanziRepository.loadWordGroupsForPage(this, vol);
                for (int lIdx = 0; lIdx < volGroups.size(); lIdx++) {
                    List<WordGroup.WordEntry> lw = volGroups.get(lIdx).words;
                    for (int w = 0; w < lw.size(); w++) {
                        if (!target.equals(lw.get(w).word)) continue;
                        bookIndex = vol;
                        // loadLesson calls setWords, which jumps to card 0, so the setCurrentItem
                        // below must come after it to land on the matched word.
                        loadLesson(lIdx);
                        pager.setCurrentItem(w, false);
                        return;
                    }
                }
            }
            // A word found nowhere opens the lesson given by extra_lesson_index. A missing extra
            // gives -1, which loadLesson turns into the first lesson.
            loadLesson(getIntent().getIntExtra("extra_lesson_index", -1));
        } else {
            // 普通跳转
            loadLesson(getIntent().getIntExtra("extra_lesson_index", -1));
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            helper.release();
        }
    }

    // ==================== 加载某一课 ====================

    public final void loadLesson(int targetIndex) {
        // Lesson indices are positions in this list, the same list WordFlashcardLessonActivity
        // shows for the current volume.
        ArrayList<WordGroup> groups = HanziRepository.loadWordGroupsForPage(this, bookIndex);
        if (groups.isEmpty()) {
            lessonTitle = "";
            words.clear(); ratings.clear(); flipped.clear();
            refreshSubtitle();
            adapter.notifyDataSetChanged();
            return;
        }
        // Any out-of-range index, including the -1 default for a missing extra, falls back to the
        // first lesson; with 3 lessons, index 5 gives 0.
        int lessonIndex = (targetIndex < 0 || targetIndex >= groups.size()) ? 0 : targetIndex;
        WordGroup group = groups.get(lessonIndex);
        lessonTitle = (group != null) ? "第" + group.lesson + "课" : "";

        // A copy is taken so that clearing or refilling words does not touch the repository's
        // group list.
        ArrayList<WordGroup.WordEntry> lessonWords = new ArrayList<>(group.words);

        setWords(lessonWords);

        // Load meanings in background
        if (!lessonWords.isEmpty()) {
            // Runs on a separate thread, and meanings is a ConcurrentHashMap, so entries can be
            // written while onBindViewHolder reads them.
            new Thread(new WordDictLoadTask(this, lessonWords, 0)).start();
        }
    }

    /**
     * Starts a new round from src, which can be the whole lesson or a subset of it.
     */
    public final void setWords(ArrayList<WordGroup.WordEntry> src) {
        words.clear();
        words.addAll(src);
        ratings.clear();
        // ratings must have exactly one entry per word, starting at -1, because onBindViewHolder
        // and allRated read it by the same positions.
        for (int i = 0; i < words.size(); i++) ratings.add(-1);
        flipped.clear();
        // Clearing the flag lets showSummary run again for the new round.
        summaryShown = false;

        refreshSubtitle();
        adapter.notifyDataSetChanged();
        if (!words.isEmpty()) {
            pager.setCurrentItem(0, false);
        }
    }

    public final void refreshSubtitle() {
        if (subtitleView == null) return;
        if (words.isEmpty()) {
            subtitleView.setText(HanziRepository.gradeNames[bookIndex] + " · 暂无词语");
            return;
        }
        // For a lesson of 20 words this gives "<grade> · 第3课 · 20 词", or "… · 复习 20 个" in review
        // mode.
        String suffix = reviewMode ? " · 复习 " + words.size() + " 个" : " · " + words.size() + " 词";
        subtitleView.setText(HanziRepository.gradeNames[bookIndex] + " · " + lessonTitle + suffix);
    }

    // ==================== 翻牌与评级 ====================

    /** 给某张卡片评级；须先翻到背面才能评 */
    public static void applyRating(WordFlashcardActivity activity, int position, int rating,
                                   FlashcardAdapter.CardViewHolder holder) {
        // A stale position from a holder bound before the list changed is ignored here.
        if (position < 0 || position >= activity.ratings.size()) return;
        if (!activity.flipped.get(position, false)) {
            Toast.makeText(activity, "请先点击卡片查看答案再点击哦", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.ratings.set(position, rating);
        WordGroup.WordEntry entry = activity.words.get(position);
        // Only entries with a non-empty word update the stores; the rating itself is already saved
        // above.
        if (entry != null && !TextUtils.isEmpty(entry.word)) {
            if (rating == 2) {
                Toast.makeText(activity, "记住了！太棒啦", Toast.LENGTH_SHORT).show();
                String word = entry.word;
                if (!TextUtils.isEmpty(word)) {
                    MistakeStore.resolveMistake(activity, "YUWEN", "词语自测卡", word);
                }
            } else if (rating == 1) {
                Toast.makeText(activity, "已存入收藏（词语自测卡）", Toast.LENGTH_SHORT).show();
                // Rating 1 goes to the collection and rating 2 clears a mistake record; any other
                // value, in practice 0, is written through collectTextbookWord with the "词语自测卡"
                // source.
                WordCollectRepository.collectFlashcard(activity, entry.word, entry.pinyin, activity.buildSubtitle());
            } else {
                Toast.makeText(activity, "已记入错题本", Toast.LENGTH_SHORT).show();
                WordCollectRepository.collectTextbookWord(activity, "词语自测卡", entry.word,
                        entry.pinyin, activity.buildSubtitle());
            }
        }
        if (holder != null) {
            applyRatingAlpha(holder, rating);
        }
        // Rating the last card completes the round only if earlier cards are rated too; otherwise
        // nothing is posted.
        if (position == activity.words.size() - 1 && activity.allRated()) {
            activity.handler.postDelayed(new WordFlashcardUiTask(activity, 0), 600L);
        }
    }

    /**
     * For rating 1 the again and known buttons drop to 0.4 and the fuzzy button stays at 1.0; for
     * -1 all three are 1.0.
     */
    public static void applyRatingAlpha(FlashcardAdapter.CardViewHolder h, int rating) {
        if (h == null) return;
        // 选中的评级按钮（未评时全部）保持不透明，其余按钮变暗
        h.rateAgainButton.setAlpha(rating == 0 || rating == -1 ? 1.0f : 0.4f);
        h.rateFuzzyButton.setAlpha(rating == 1 || rating == -1 ? 1.0f : 0.4f);
        h.rateKnownButton.setAlpha(rating == 2 || rating == -1 ? 1.0f : 0.4f);
    }

    /**
     * An empty ratings list counts as fully rated.
     */
    public final boolean allRated() {
        for (int r : ratings) {
            if (r == -1) return false;
        }
        return true;
    }

    // ==================== 轮次结算 ====================

    public final void showSummary() {
        if (summaryShown) return;
        summaryShown = true;

        ArrayList<WordGroup.WordEntry> notMastered = new ArrayList<>();
        int remember = 0, fuzzy = 0, again = 0, unrated = 0;
        for (int i = 0; i < ratings.size(); i++) {
            int v = ratings.get(i);
            if (v == 2) {
                remember++;
            } else {
                if (v == 1) fuzzy++;
                else if (v == 0) again++;
                else unrated++;
                // Unrated words are treated as unmastered, so they are offered again in the retry
                // round.
                notMastered.add(words.get(i));
            }
        }

        // Only the total and the remembered count are recorded; fuzzy, again and unrated counts
        // appear in the message alone.
        StudyUtils.recordStudySession(this, "YUWEN", "词语自测卡",
                lessonTitle, words.size(), remember);

        StringBuilder msg = new StringBuilder();
        msg.append("本课 ").append(words.size()).append(" 个词：");
        msg.append("记住 ").append(remember).append(" 个");
        if (fuzzy > 0) msg.append("，有点忘了 ").append(fuzzy).append(" 个");
        if (again > 0) msg.append("，再看看 ").append(again).append(" 个");
        if (unrated > 0) msg.append("，还没看 ").append(unrated).append(" 个");
        msg.append("。");
        if (!notMastered.isEmpty()) {
            msg.append("\n已将未掌握的词分别记入错题本与收藏，也可现在过一遍。");
        }

        PaperResultDialog dialog = new PaperResultDialog(this);
        // The success badge shows only when every word was rated 2; an empty lesson also matches,
        // since 0 equals 0.
        dialog.setBadgeResource(remember == words.size() ? R.drawable.ic_check_success : R.drawable.ic_my_textbook);
        dialog.setTitle(lessonTitle + " · 刷完了");
        dialog.setMessage(msg.toString());

        String retryLabel = notMastered.isEmpty() ? "返回选课" : "只看这 " + notMastered.size() + " 个";
        // With nothing left to review, the primary button gets the 返回选课 label; otherwise it starts
        // a round over just the unmastered words, e.g. "只看这 3 个".
        Runnable retryRunnable = notMastered.isEmpty() ? 
            new WordFlashcardUiTask(this, 2) : 
            new WordDictLoadTask(this, notMastered, 1);
        dialog.setPrimaryButton(retryLabel, retryRunnable);
        
        // The secondary button is passed null label and action when everything was mastered, since
        // the primary button already covers that case.
        dialog.setSecondaryButton(notMastered.isEmpty() ? null : "返回选课", 
            notMastered.isEmpty() ? null : new WordFlashcardUiTask(this, 3));
            
        dialog.show();
    }

    /**
     * Produces the source label stored with collected words, e.g. "<grade> · 第3课", or just the
     * grade name when lessonTitle is empty.
     */
    public final String buildSubtitle() {
        return HanziRepository.gradeNames[bookIndex]
                + (TextUtils.isEmpty(lessonTitle) ? "" : " · " + lessonTitle);
    }

    // ==================== RecyclerView Adapter ====================

    public final class FlashcardAdapter
            extends RecyclerView.Adapter<FlashcardAdapter.CardViewHolder> {
        public final WordFlashcardActivity activity = WordFlashcardActivity.this;

        @NonNull
        @Override
        public final CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_word_flashcard, parent, false);
            return new CardViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            // Reads words, ratings, flipped and meanings by position, so all four must describe
            // the same list when notifyDataSetChanged runs.
            WordGroup.WordEntry entry = words.get(position);
            holder.wordFront.setText(entry.word);
            holder.wordBack.setText(entry.word);
            
            holder.pinyin.setText(entry.pinyin == null ? "" : entry.pinyin);

            String icon = entry.icon;
            boolean hasIcon = !TextUtils.isEmpty(icon);
            holder.icon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
            holder.icon.setText(hasIcon ? icon : "");

            String meaning = meanings.get(entry.word);
            // A meaning loaded after this bind shows only when the card is bound again.
            holder.meaningBack.setText(TextUtils.isEmpty(meaning) ? "这个词暂无释义" : meaning);
            
            // 进度标签（如 1 / 20）
            holder.unitTag.setText((position + 1) + " / " + words.size());

            // The icon gets one of two ARGB tints depending on whether the word is already
            // collected.
            holder.favoriteButton.setColorFilter(
                    WordCollectRepository.isCollected(holder.itemView.getContext(), entry.word)
                            ? 0xFFFFB300 : 0xFF8A8175);

            // 复用前取消翻转动画并复位角度
            View front = holder.frontLayout;
            View back = holder.backLayout;
            // A recycled holder may still carry a running or half-finished flip animation from
            // another card; cancelling it and zeroing rotation stops that from showing here.
            if (front != null) {
                front.animate().cancel();
                front.setRotationY(0f);
            }
            if (back != null) {
                back.animate().cancel();
                back.setRotationY(0f);
            }

            // Which face is visible comes from the flipped state, not from the holder, so a
            // recycled view shows the correct face.
            boolean isFlipped = flipped.get(position, false);
            holder.frontLayout.setVisibility(isFlipped ? View.GONE : View.VISIBLE);
            holder.backLayout.setVisibility(isFlipped ? View.VISIBLE : View.GONE);

            applyRatingAlpha(holder, ratings.get(position));

            // 点击卡片
            holder.itemView.setOnClickListener(new WordFlashcardItemClickListener(this, position, holder, 0));

            // 扬声器
            holder.speakButton.setOnClickListener(new WordCardClickListener(this, entry, 0));

            // 收藏
            holder.favoriteButton.setOnClickListener(new ClickDispatcher(this, entry, holder, 23));

            // 查词典
            holder.lookupButton.setOnClickListener(new WordCardClickListener(this, entry, 1));

            // 三档评级点击
            holder.rateAgainButton.setOnClickListener(new WordFlashcardItemClickListener(this, position, holder, 1));
            holder.rateFuzzyButton.setOnClickListener(new WordFlashcardItemClickListener(this, position, holder, 2));
            holder.rateKnownButton.setOnClickListener(new WordFlashcardItemClickListener(this, position, holder, 3));
        }

        @Override
        public final int getItemCount() {
            return words.size();
        }

        public final class CardViewHolder extends RecyclerView.ViewHolder {
            public final TextView unitTag, wordFront, wordBack, icon, pinyin, meaningBack;
            public final View frontLayout, backLayout, speakButton, lookupButton, rateAgainButton, rateFuzzyButton, rateKnownButton;
            public final ImageView favoriteButton;

            /**
             * Looks up every child view once, so binding does no findViewById calls.
             */
            public CardViewHolder(@NonNull View v) {
                super(v);
                frontLayout = v.findViewById(R.id.layout_front);
                backLayout = v.findViewById(R.id.layout_back);
                unitTag = v.findViewById(R.id.tv_unit_tag);
                wordFront = v.findViewById(R.id.tv_card_word);
                wordBack = v.findViewById(R.id.tv_card_word_back);
                icon = v.findViewById(R.id.tv_icon);
                pinyin = v.findViewById(R.id.tv_card_pinyin);
                meaningBack = v.findViewById(R.id.tv_back_meaning);
                favoriteButton = v.findViewById(R.id.btn_favorite);
                speakButton = v.findViewById(R.id.btn_card_speak);
                lookupButton = v.findViewById(R.id.btn_lookup_dict);
                rateAgainButton = v.findViewById(R.id.btn_rate_again);
                rateFuzzyButton = v.findViewById(R.id.btn_rate_fuzzy);
                rateKnownButton = v.findViewById(R.id.btn_rate_known);
            }
        }
    }
}
