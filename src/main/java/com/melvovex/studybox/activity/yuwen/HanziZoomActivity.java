/*
 * Splits whatever the user types into single characters and shows each non-whitespace one as a
 * grid card. Each card has a tap action, a long-press action and a favourite toggle. On every edit
 * the text watcher rebuilds the whole chars list and calls notifyDataSetChanged, and the adapter
 * reads that list for its count and for binding. An optional "target_char" extra is put into the
 * input box after the watcher is attached, so it fills the grid the same way typed text does. The
 * speech helper is created here and released in onDestroy.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.TianZiGeView;

import app.click.ClickDispatcher;
import app.click.PhonicsQuizLongClickListener;

import app.listeners.ActionClickListener;

import app.quiz2.SpeechManager;

import app.stats.StudyUtils;

import app.util.ActivityUiHelper;

import java.util.ArrayList;

/**
 * 汉字放大镜Activity - 将每个字以独立卡片呈现
 */
public class HanziZoomActivity extends AppCompatActivity {

    public RecyclerView recyclerView;
    public EditText inputEditText;
    /**
     * Holds one-character strings in input order. It is cleared and refilled on each text change,
     * so it never keeps entries from older input.
     */
    public ArrayList<String> chars = new ArrayList<>();
    public CharAdapter adapter;

    public SpeechManager speech;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hanzi_zoom);
        ActivityUiHelper.setTitleBar(this, "汉字放大镜");
        
        // 初始化组件
        speech = new SpeechManager();

        // 初始化RecyclerView
        recyclerView = findViewById(R.id.recycler_hanzi);
        inputEditText = findViewById(R.id.et_input);

        // 使用两列网格布局，每个汉字展示为一张卡片
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new CharAdapter();
        recyclerView.setAdapter(adapter);
        
        // 设置输入框监听
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 不需要实现
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 不需要实现
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                // The list is rebuilt from the full text rather than patched from the changed
                // range, which keeps it in step with the box after any edit, paste or deletion.
                chars.clear();
                
                // 将每个字转换为单独的项目
                for (char c : input.toCharArray()) {
                    // Example: input "山 水" followed by a newline yields ["山", "水"]. Every space,
                    // tab or newline is dropped, and empty input leaves an empty grid.
                    if (!Character.isWhitespace(c)) {  // 排除空白字符
                        chars.add(String.valueOf(c));
                    }
                }
                
                // A full refresh fits here, since any part of the list may have changed.
                adapter.notifyDataSetChanged();
            }
        });
        
        // 设置清空按钮
        findViewById(R.id.btn_clear).setOnClickListener(new ActionClickListener(this, 26));

        // 获取传入的汉字参数（如果有的话）
        String targetChar = getIntent().getStringExtra("target_char");
        // setText runs after the watcher is registered, so the passed characters appear as cards
        // at once. An empty or missing extra leaves both the box and the grid empty.
        if (!TextUtils.isEmpty(targetChar)) {
            inputEditText.setText(targetChar);
        }
    }
    
    @Override
    public final void onDestroy() {
        // 释放音频资源
        if (speech != null) {
            speech.releasePlayer();
        }
        super.onDestroy();
    }

    /**
     * 汉字卡片网格适配器
     * 将每个汉字以独立卡片形式展示
     */
    public final class CharAdapter extends RecyclerView.Adapter<CharAdapter.CellViewHolder> {
        /**
         * Gives the outer activity to listeners that receive the adapter rather than the activity.
         */
        public final HanziZoomActivity activity = HanziZoomActivity.this;
        @NonNull
        @Override
        public CellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_zoom_cell, parent, false);
            // The inflated view's params are replaced with grid params: full column width, height
            // from content, and a 20-pixel margin on every side. That puts 40 pixels between
            // neighbouring cards.
            ViewGroup.MarginLayoutParams lp = new GridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(20, 20, 20, 20);
            view.setLayoutParams(lp);
            return new CellViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CellViewHolder holder, int position) {
            // Listeners are created anew on each bind because a recycled holder would otherwise
            // keep the character of an earlier position.
            String character = chars.get(position);
            holder.templateView.setHanzi(character);
            holder.templateView.setOnClickListener(new app.quiz.ActionClickListener(12, this, character));
            holder.templateView.setOnLongClickListener(new PhonicsQuizLongClickListener(this, character, 1));

            // 绑定收藏状态
            StudyUtils.tintFavorite(
                    holder.favoriteButton, HanziZoomActivity.this, "YUWEN", character);

            // The favourite icon is tinted on every bind from the stored state for this character
            // under "YUWEN". The dispatcher gets the holder along with the character, so it can
            // reach the same button.
            holder.favoriteButton.setOnClickListener(new ClickDispatcher(this, character, holder, 18));
        }

        @Override
        public int getItemCount() {
            return chars.size();
        }

        public final class CellViewHolder extends RecyclerView.ViewHolder {
            public TianZiGeView templateView;
            public ImageView favoriteButton;

            public CellViewHolder(@NonNull View itemView) {
                super(itemView);
                templateView = itemView.findViewById(R.id.tianzige);
                favoriteButton = itemView.findViewById(R.id.btn_favorite);
            }
        }
    }
}
