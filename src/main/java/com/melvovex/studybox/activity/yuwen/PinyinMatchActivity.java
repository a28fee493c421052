/*
 * Runs a pair-matching game. Each round draws up to 12 pinyin entries that have an icon and makes
 * two tiles for each: one shows the pinyin and one shows the icon. The tiles are shuffled into a
 * four-column grid, while the activity tracks score, matched pairs and the first tile picked.
 * startNewRound resets all of that state and refills tiles, which TileAdapter reads directly by
 * position, so notifyDataSetChanged has to follow each change to the list. onCreate must build the
 * adapter before it calls startNewRound. Tile clicks go to an ActionClickListener given the
 * adapter and the holder, and the restart button goes to the same listener class given the
 * activity.
 */
package com.melvovex.studybox.activity.yuwen;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PinyinRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

import app.quiz.ActionClickListener;
import app.quiz2.PinyinPlayer;
import app.quiz2.SoundEffects;
import app.util.ActivityUiHelper;

public class PinyinMatchActivity extends AppCompatActivity {

    public static final int NO_SELECTION = 0;

    public TextView scoreText;
    public RecyclerView recyclerView;
    public SoundEffects soundEffects;
    public PinyinPlayer audioPlayer;
    /**
     * All posts to this handler are cleared in onDestroy, so no delayed work outlives the screen.
     */
    public final Handler handler = new Handler();

    public int score = 0;
    public int matchedPairs = 0;
    /**
     * firstPicked and firstPickedPos together hold the tile waiting for its partner; null and -1
     * mean none is chosen, and startNewRound restores both.
     */
    public TileItem firstPicked = null;
    public int firstPickedPos = -1;
    public boolean inputLocked = false;

    public TileAdapter adapter;
    public final ArrayList<TileItem> tiles = new ArrayList<TileItem>();

    public final void shakeView(View view) {
        if (view == null) {
            return;
        }
        // Swings the view sideways through shrinking pixel offsets, 25 down to 6, and ends back at
        // 0 after 500 ms.
        ObjectAnimator.ofFloat(view, "translationX", new float[]{0.0f, 25.0f, -25.0f, 25.0f, -25.0f, 15.0f, -15.0f, 6.0f, -6.0f, 0.0f}).setDuration(500).start();
    }

    public final void startNewRound() {
        this.score = 0;
        this.matchedPairs = 0;
        this.scoreText.setText("得分 0");
        this.firstPicked = null;
        this.firstPickedPos = -1;
        this.inputLocked = false;
        // Pools the entries of every category before shuffling, so a round mixes categories
        // instead of taking them in list order.
        ArrayList<PinyinRepository.PinyinChar> all = new ArrayList<PinyinRepository.PinyinChar>();
        Iterator<String> it = PinyinRepository.getCategories().iterator();
        while (it.hasNext()) {
            all.addAll(PinyinRepository.getCharsForCategory(it.next()));
        }
        Collections.shuffle(all, new java.util.Random(System.nanoTime()));
        ArrayList<PinyinRepository.PinyinChar> questions = new ArrayList<PinyinRepository.PinyinChar>();
        for (PinyinRepository.PinyinChar item : all) {
            // Stops at 12 entries, which gives at most 24 tiles, or six full rows in the
            // four-column grid.
            if (questions.size() >= 12) {
                break;
            }
            String emoji = item.icon;
            // Entries with a null or empty icon are skipped because their second tile would have
            // nothing to show; if only 5 entries have icons, the round has 10 tiles.
            if (emoji != null && !emoji.isEmpty()) {
                questions.add(item);
            }
        }
        // With no usable entry, the screen closes instead of showing an empty grid.
        if (questions.isEmpty()) {
            Toast.makeText(this, "暂时没有可用的拼音哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        this.tiles.clear();
        Iterator<PinyinRepository.PinyinChar> it2 = questions.iterator();
        while (it2.hasNext()) {
            PinyinRepository.PinyinChar item2 = it2.next();
            // Both tiles of a pair carry the entry's code in pinyin, and that shared value is what
            // pairs them; text decides what is shown, and isPinyin picks which view shows it.
            this.tiles.add(new TileItem(item2.code, item2.code, true));
            this.tiles.add(new TileItem(item2.icon, item2.code, false));
        }
        // Shuffles the tiles rather than the questions, so the two partners land apart in the
        // grid.
        Collections.shuffle(this.tiles, new java.util.Random(System.nanoTime()));
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinyin_match);
        ActivityUiHelper.setTitleBar(this, "拼音消消乐");
        this.soundEffects = new SoundEffects(this);
        this.audioPlayer = new PinyinPlayer(this);
        this.scoreText = findViewById(R.id.tv_score);
        this.recyclerView = findViewById(R.id.recycler_view);
        TextView buttonRestart = findViewById(R.id.btn_restart);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        this.adapter = new TileAdapter();
        this.recyclerView.setAdapter(this.adapter);
        buttonRestart.setOnClickListener(new ActionClickListener(15, this, buttonRestart));
        startNewRound();
    }

    @Override
    public final void onDestroy() {
        // Clears all queued handler work first, then releases both players, each guarded against
        // null.
        this.handler.removeCallbacksAndMessages(null);
        if (this.soundEffects != null) {
            this.soundEffects.release();
        }
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * selected is the only mutable field, and it picks the selected background when the tile is
     * bound.
     */
    public static final class TileItem {
        public final String text;
        public final String pinyin;
        public final boolean isPinyin;
        public boolean selected;

        public TileItem(String text, String pinyin, boolean isPinyin) {
            this.text = text;
            this.pinyin = pinyin;
            this.isPinyin = isPinyin;
        }
    }

    public final class TileAdapter extends RecyclerView.Adapter<TileAdapter.TileViewHolder> {
        public final PinyinMatchActivity activity = PinyinMatchActivity.this;

        @NonNull
        @Override
        public final TileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pinyin_tile, parent, false);
            return new TileViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(@NonNull TileViewHolder holder, final int position) {
            TileItem item = tiles.get(position);
            holder.itemView.setClickable(true);
            // A new listener is made on every bind so the click is tied to this holder, because
            // holders are reused for other positions.
            holder.itemView.setOnClickListener(new ActionClickListener(16, this, holder));
            int bgRes = item.selected ? R.drawable.bg_word_tile_selected : R.drawable.bg_word_tile;
            // Sets the visibility of both views on each bind because a recycled holder may last
            // have shown the other kind of tile; only the pinyin view also gets setSelected.
            if (item.isPinyin) {
                holder.emojiView.setVisibility(View.GONE);
                holder.pinyinView.setVisibility(View.VISIBLE);
                holder.pinyinView.setText(item.text);
                holder.pinyinView.setBackgroundResource(bgRes);
                holder.pinyinView.setSelected(item.selected);
            } else {
                holder.pinyinView.setVisibility(View.GONE);
                holder.emojiView.setVisibility(View.VISIBLE);
                holder.emojiView.setText(item.text);
                holder.emojiView.setBackgroundResource(bgRes);
            }
        }

        @Override
        public final int getItemCount() {
            return tiles.size();
        }

        public final class TileViewHolder extends RecyclerView.ViewHolder {
            public final TextView pinyinView;
            public final TextView emojiView;

            public TileViewHolder(@NonNull View itemView) {
                super(itemView);
                this.pinyinView = itemView.findViewById(R.id.tv_pinyin);
                this.emojiView = itemView.findViewById(R.id.tv_emoji);
            }
        }
    }
}
