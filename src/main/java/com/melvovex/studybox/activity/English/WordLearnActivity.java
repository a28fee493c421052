/*
 * Shows English word flashcards in a ViewPager2, taken from the word book that WordRepository
 * loads for the "book_type" extra, with a horizontal list of that book's unit titles above it.
 * When a "target_word" extra is present, the unit list is hidden, the books are searched for that
 * word and only its card is shown; otherwise the cards of unit 0 are shown. Each card can flip,
 * record the learner reading aloud and replay it, and mark the word as a favorite under the
 * "ENGLISH" subject key. Recording state lives in recordHelper and waveAnimator, which page
 * changes and onDestroy shut down.
 */
package com.melvovex.studybox.activity.English;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.WordRepository;

import app.listeners.MultiActionClickListener;

import app.click.WordLearnClickListener;
import app.click.WordLearnTipClickListener;
import app.click.ItemLongClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.quiz2.SimpleRecorder;
import app.quiz2.SpeechManager;
import app.quiz2.WordPlayer;

import app.util.ActivityUiHelper;

import app.ui.RecordButtonAnimator;

import app.stats.StudyUtils;

import train.carriage.CarriageAdapter;

import app.callback.DeviceIdCallback;

public class WordLearnActivity extends AppCompatActivity {

    public static final int ZERO_VALUE = 0;
    /**
     * Holds the unit titles of the loaded book, one per unit index and in unit order, for the
     * navigation list.
     */
    public ArrayList wordPairs = new ArrayList();
    /**
     * Book index passed to WordRepository.loadBook; it changes if the target word is found in
     * another book.
     */
    public int bookType;
    public ViewPager2 viewPager;
    /**
     * English word from the "target_word" extra, or null for normal unit browsing.
     */
    public String targetWord;
    public WordPlayer wordPlayer;
    public SpeechManager speechHelper;
    public SimpleRecorder recordHelper;
    public RecyclerView navList;
    /**
     * Animator of a card that is being recorded; this class only resets it to idle and clears it.
     */
    public RecordButtonAnimator waveAnimator;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_learn_word);
        ActivityUiHelper.setTitleBar(this, "单词认知卡");
        // Falls back to book 0 when the extra is missing.
        this.bookType = this.getIntent().getIntExtra("book_type", 0);
        // The unit count, unit titles and pairs read below all come from the book loaded here, so
        // this call must come first.
        WordRepository.loadBook(this, bookType);
        this.targetWord = this.getIntent().getStringExtra("target_word");
        this.wordPlayer = new WordPlayer();
        this.speechHelper = new SpeechManager();
        this.recordHelper = new SimpleRecorder(this);
        this.viewPager = (ViewPager2) this.findViewById(R.id.viewPager);
        this.navList = (RecyclerView) this.findViewById(R.id.recycler_nav);
        this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public final void onPageSelected(int position) {
                super.onPageSelected(position);
                // Leaving a card stops an ongoing recording, so it does not keep running while
                // another word is shown.
                if (recordHelper != null && recordHelper.recording) {
                    recordHelper.stopRecording();
                }
                // The previous card's animator is put back to idle and dropped, so a later page
                // change cannot touch a card that is no longer current.
                if (waveAnimator != null) {
                    waveAnimator.showIdle();
                    waveAnimator = null;
                }
            }
        });
        this.wordPairs.clear();

        int i;
        int unitCount = WordRepository.getUnitCount();
        // The loop index is the unit index, so position n in the list is the title of unit n.
        for (i = 0; i < unitCount; ++i) {
            this.wordPairs.add(WordRepository.getUnitTitle(i));
        }

        this.navList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        CarriageAdapter navAdapter = new CarriageAdapter(this.wordPairs, new DeviceIdCallback(this, 7));
        this.navList.setAdapter(navAdapter);

        // With a target word only one card is shown, so unit navigation is hidden.
        if (this.targetWord != null) {
            this.navList.setVisibility(View.GONE);
            String target = this.targetWord;

            // Search the other books when the word is not in the current one
            if (indexOfWord(target, WordRepository.getPairs()) < 0) {
                // Books 0 to 23 are tried in order, skipping the one already checked; on the first
                // hit bookType is updated and that book stays loaded. If no book holds the word,
                // the last book tried stays loaded and the pager below gets an empty list.
                for (i = 0; i < 24; ++i) {
                    if (i != this.bookType) {
                        WordRepository.loadBook(this, i);
                        if (indexOfWord(target, WordRepository.getPairs()) >= 0) {
                            this.bookType = i;
                            break;
                        }
                    }
                }
            }

            ArrayList allPairs = WordRepository.getPairs();
            ArrayList targetPairs = new ArrayList();

            // Only the first pair whose English text equals the target is kept, so targetPairs has
            // zero or one entry.
            Iterator iterator = allPairs.iterator();
            while (iterator.hasNext()) {
                WordRepository.WordPair pair = (WordRepository.WordPair) iterator.next();
                if (target.equals(pair.en)) {
                    targetPairs.add(pair);
                    break;
                }
            }

            WordCardAdapter adapter = new WordCardAdapter(targetPairs);
            this.viewPager.setAdapter(adapter);
        } else {
            // Same cleanup as the page-change callback, done before the default cards are
            // attached.
            if (this.recordHelper != null && recordHelper.recording) {
                recordHelper.stopRecording();
            }
            if (this.waveAnimator != null) {
                waveAnimator.showIdle();
                waveAnimator = null;
            }
            // Browsing always starts at unit 0.
            int defaultUnit = 0;
            ArrayList defaultPairs = WordRepository.getPairsForUnit(defaultUnit);
            WordCardAdapter defaultAdapter = new WordCardAdapter(defaultPairs);
            this.viewPager.setAdapter(defaultAdapter);
        }
    }

    /**
     * Scans for the first pair whose en field equals target exactly, case included, and skips null
     * entries. Returns its index, or -1 for a null target or no match; for example, "Apple" is not
     * found among pairs holding "apple".
     */
    public static int indexOfWord(String target, ArrayList pairs) {
        if (target != null) {
            for (int i = 0; i < pairs.size(); ++i) {
                WordRepository.WordPair pair = (WordRepository.WordPair) pairs.get(i);
                if (pair != null && target.equals(pair.en)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds the key under which recordHelper stores a card's recording. Every character other
     * than an ASCII letter or digit becomes an underscore, so "ice-cream" gives "word_ice_cream"
     * and null gives "word_". Words that differ only in such characters, like "a b" and "a-b",
     * share one key.
     */
    public final String buildCacheKey(String word) {
        StringBuilder sb = new StringBuilder("word_");
        sb.append(word == null ? "" : word.replaceAll("[^A-Za-z0-9]", "_"));
        return sb.toString();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2001 is handled here. Recording does not start by itself after a
        // grant, which is why the message asks for another tap. An empty grantResults, as for a
        // cancelled request, counts as denied.
        if (requestCode == 2001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "已获得录音权限，请再点一次录音", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "需要录音权限才能跟读", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public final void onDestroy() {
        // Players and wordPlayer are released before super.onDestroy(). A helper that was never
        // created is skipped.
        if (this.wordPlayer != null) {
            this.wordPlayer.release();
        }
        if (this.speechHelper != null) {
            this.speechHelper.releasePlayer();
        }
        if (this.recordHelper != null) {
            this.recordHelper.stopAll();
        }
        super.onDestroy();
    }

    /**
     * Pager adapter that shows one flashcard per pair in the list it is given, keeping that list
     * reference as its items.
     */
    public final class WordCardAdapter extends RecyclerView.Adapter {
        public final WordLearnActivity activity = WordLearnActivity.this;
        public List<WordRepository.WordPair> items;

        public WordCardAdapter(ArrayList pairs) {
            this.items = pairs;
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flashcard, parent, false);
            return new CardViewHolder(card);
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            final CardViewHolder cardHolder = (CardViewHolder) holder;
            final WordRepository.WordPair item = this.items.get(pos);
            cardHolder.tvWordEn.setText(item.en);
            cardHolder.tvWordCn.setText(item.cn);
            cardHolder.tvWordEnSmall.setText(item.en);
            cardHolder.tvIcon.setText(item.icon);
            cardHolder.tvTip.setText(item.tip);
            // Holders are recycled, so front-side visibility, zero rotation and flipped=false are
            // reset on each bind; otherwise a card flipped on an earlier word would appear turned.
            cardHolder.layoutFront.setVisibility(View.VISIBLE);
            cardHolder.layoutBack.setVisibility(View.GONE);
            cardHolder.layoutFront.setRotationY(0.0F);
            cardHolder.layoutBack.setRotationY(0.0F);
            cardHolder.flipped = false;
            cardHolder.itemView.setOnClickListener(new WordLearnClickListener(this, cardHolder, item));
            cardHolder.layoutBack.setOnClickListener(new WordLearnTipClickListener(this, item, 0));
            // This one key links the record, replay and long-press listeners to a single stored
            // recording per word.
            final String cacheKey = WordLearnActivity.this.buildCacheKey(item.en);
            cardHolder.waveView.showIdle();
            // Replay is shown only when a recording already exists for this word.
            cardHolder.btnReplay.setVisibility(WordLearnActivity.this.recordHelper.hasRecording(cacheKey) ? View.VISIBLE : View.GONE);
            cardHolder.btnRecord.setOnClickListener(new WordLearnClickListener(this, item, cardHolder, 1));
            cardHolder.btnReplay.setOnClickListener(new MultiActionClickListener(18, this, cacheKey));
            cardHolder.btnReplay.setOnLongClickListener(new ItemLongClickListener(this, cacheKey, cardHolder, 2));
            // Favorite state is keyed by the subject "ENGLISH" and the English word, the same
            // subject key that CollectionHomeActivity counts.
            StudyUtils.tintFavorite(cardHolder.btnFavorite, WordLearnActivity.this, "ENGLISH", item.en);
            cardHolder.btnFavorite.setOnClickListener(new WordLearnClickListener(this, item, cardHolder, 2));
            // llTip is null when the inflated card has no ll_tip view, so its listener is set only
            // when the view exists.
            if (cardHolder.llTip != null) {
                cardHolder.llTip.setOnClickListener(new WordLearnTipClickListener(this, item, 1));
            }
        }

        /**
         * Holds one card's views; both faces live in the same item, and flipped records which face
         * is showing.
         */
        public final class CardViewHolder extends RecyclerView.ViewHolder {
            public TextView tvWordEn;
            public TextView tvWordCn;
            public TextView tvWordEnSmall;
            public TextView tvIcon;
            public TextView tvTip;
            public View btnRecord;
            public View btnReplay;
            public View llTip;
            public ImageView btnFavorite;
            public View layoutFront;
            public View layoutBack;
            public RecordButtonAnimator waveView;
            public boolean flipped = false;

            public CardViewHolder(@NonNull View view) {
                super(view);
                this.layoutFront = view.findViewById(R.id.layout_front);
                this.layoutBack = view.findViewById(R.id.layout_back);
                this.tvWordEn = (TextView) view.findViewById(R.id.tv_word_en);
                this.tvWordCn = (TextView) view.findViewById(R.id.tv_word_cn);
                this.tvWordEnSmall = (TextView) view.findViewById(R.id.tv_word_en_small);
                this.tvIcon = (TextView) view.findViewById(R.id.tv_icon);
                this.tvTip = (TextView) view.findViewById(R.id.tv_tip);
                this.btnFavorite = (ImageView) view.findViewById(R.id.btn_favorite);
                this.btnRecord = view.findViewById(R.id.btn_record);
                this.btnReplay = view.findViewById(R.id.btn_replay);
                // The record animator wraps the record button together with its icon, label and
                // wave container from the same card.
                this.waveView = new RecordButtonAnimator(this.btnRecord, view.findViewById(R.id.iv_record_icon), (TextView) view.findViewById(R.id.tv_record_text), view.findViewById(R.id.ll_wave));

                try {
                    this.llTip = view.findViewById(R.id.ll_tip);
                } catch (Exception e) {
                    this.llTip = null;
                }

            }
        }
    }
}
