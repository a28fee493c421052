/*
 * Runs a matching game: every word of a unit becomes two tiles, the English word and its Chinese
 * meaning, and both tiles carry the English word as their answer, shuffled into a three-column
 * grid. A horizontal list of unit names sits above the grid. onCreate loads the book, leaves at
 * once if it has no units, sets up both lists and loads unit 0. loadUnit rebuilds the tiles and
 * resets the score and selection state, and moves the highlight in the unit list. selectedTile,
 * selectedIndex and locked hold the tile-click state between clicks and are cleared on each unit
 * load.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.WordRepository;
import com.melvovex.studybox.repository.WordRepository.WordPair;

import app.listeners.MultiActionClickListener;

import app.click.WordGameClickListener;

import app.quiz2.SoundEffects;
import app.quiz2.WordPlayer;

import app.util.ActivityUiHelper;

import train.carriage.CarriageAdapter;

import app.callback.DeviceIdCallback;

import java.util.ArrayList;
import java.util.Collections;

/** 单词消消乐：英文与中文配对 */
public class WordGameActivity extends AppCompatActivity {

    public ArrayList<Tile> tiles = new ArrayList<>();
    public int currentUnit = 0, score = 0, matchedCount = 0, unitCount = 0;
    public ArrayList<String> unitNames = new ArrayList<>();

    public RecyclerView navList, tileList;
    public TextView scoreView;
    public TileAdapter tileAdapter;
    public CarriageAdapter navAdapter;

    public Tile selectedTile = null;
    public int selectedIndex = -1;
    public boolean locked = false;

    public SoundEffects soundEffects;
    public WordPlayer ttsHelper;

    /**
     * text is what the tile shows; answer is the English word for both tiles of a pair, and
     * isWordTile tells the English tile from the Chinese one.
     */
    public final class Tile {
        public String text, answer;
        public boolean isWordTile, selected = false;
        public Tile(String t, String ans, boolean word) { text = t; answer = ans; isWordTile = word; }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_game);
        ActivityUiHelper.setTitleBar(this, "单词消消乐");

        soundEffects = new SoundEffects(this);
        ttsHelper = new WordPlayer();

        WordRepository.loadBook(this, getIntent().getIntExtra("book_type", 0));
        unitCount = WordRepository.getUnitCount();
        // Finishes before any views are looked up, so no later code runs without units.
        if (unitCount == 0) {
            Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        navList = findViewById(R.id.recycler_nav);
        scoreView = findViewById(R.id.tv_score);
        tileList = findViewById(R.id.recycler_view);
        TextView restartButton = findViewById(R.id.btn_restart);

        for (int i = 0; i < unitCount; i++) unitNames.add(WordRepository.getUnitTitle(i));

        navList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        navAdapter = new CarriageAdapter(unitNames, new DeviceIdCallback(this, 6));
        navList.setAdapter(navAdapter);

        tileList.setLayoutManager(new GridLayoutManager(this, 3));
        tileAdapter = new TileAdapter();
        tileList.setAdapter(tileAdapter);

        restartButton.setOnClickListener(new WordGameClickListener(this, restartButton));
        loadUnit(0);
    }

    @Override
    public void onDestroy() {
        if (ttsHelper != null) ttsHelper.release();
        if (soundEffects != null) soundEffects.release();
        super.onDestroy();
    }

    public final void loadUnit(int unit) {
        currentUnit = unit;
        score = 0;
        scoreView.setText("得分 0");
        selectedTile = null;
        selectedIndex = -1;
        locked = false;
        tiles.clear();
        ArrayList<WordPair> words = WordRepository.getPairsForUnit(unit);
        // An empty unit only clears the grid, and returns before the unit list's highlight is
        // moved.
        if (words.isEmpty()) {
            tileAdapter.notifyDataSetChanged();
            return;
        }
        // Adds two tiles per word, so the grid always holds an even number of tiles.
        for (WordPair p : words) {
            tiles.add(new Tile(p.en, p.en, true));
            tiles.add(new Tile(p.cn, p.en, false));
        }
        Collections.shuffle(tiles);
        tileAdapter.notifyDataSetChanged();

        // Only the old and new highlighted cells are rebound, rather than the whole list.
        int oldPos = navAdapter.selectedPosition;
        navAdapter.selectedPosition = unit;
        navAdapter.notifyItemChanged(oldPos);
        navAdapter.notifyItemChanged(navAdapter.selectedPosition);
        navList.smoothScrollToPosition(unit);
    }


    public final void shakeView(View v) {
        if (v == null) {
            return;
        }
        // The view swings left and right with offsets shrinking from 25 to 15 to 6 pixels, then
        // ends at 0 so it settles back in place.
        android.animation.ObjectAnimator shake = android.animation.ObjectAnimator.ofFloat(v, "translationX", 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f);
        shake.setDuration(500);
        shake.start();
    }

    public final class TileAdapter extends RecyclerView.Adapter<TileAdapter.TileViewHolder> {
        public final WordGameActivity activity = WordGameActivity.this;
        @NonNull
        @Override
        public TileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_tile, parent, false);
            return new TileViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull TileViewHolder holder, int position) {
            Tile t = tiles.get(position);
            holder.textView.setText(t.text);
            // Both the selected state and the background are set on every bind, since a recycled
            // holder may still show another tile's selection.
            holder.textView.setSelected(t.selected);

            if (t.selected) {
                holder.textView.setBackgroundResource(R.drawable.bg_word_tile_selected);
            } else {
                holder.textView.setBackgroundResource(R.drawable.bg_word_tile);
            }

            // A new listener is bound to this holder each time it is bound.
            holder.itemView.setOnClickListener(new MultiActionClickListener(17, this, holder));
        }

        @Override
        public int getItemCount() {
            return tiles.size();
        }

        public final class TileViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public TileViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.tv_content);
            }
        }
    }
}
