/*
 * Shows a multiplication-table study screen: a horizontal strip of nine navigation items labelled
 * 1 to 9 above a ViewPager2 of flip cards for one table. onCreate builds the strip, creates a
 * text-to-speech loader set to Chinese when its engine exists, and opens the table of 1 through
 * showTable. showTable builds rows from MultiTableRepository and installs a new MultiItemAdapter.
 * That adapter binds each card face up and passes card and description taps to listener objects
 * that receive the adapter, the holder and the item. onDestroy stops and shuts down the speech
 * engine and clears the loader's fields.
 */
package com.melvovex.studybox.activity.math;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.MultiTableRepository;

import app.click.ClickDispatcher;

import app.quiz.ActionClickListener;

import app.quiz2.GoogleTtsLoader;

import app.util.ActivityUiHelper;

import app.callback.DeviceIdCallback;

import train.carriage.CarriageAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 乘法口诀表学习 */
public class MultiLearnActivity extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    public RecyclerView navRecycler;
    public ViewPager2 viewPager;

    public GoogleTtsLoader tts;

    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_learn_word);

        ActivityUiHelper.setTitleBar(this, "乘法口诀表");
        tts = new GoogleTtsLoader (this);
        // The loader's engine field can be null, so the language is set only when an engine was
        // created.
        if (tts.tts != null) {
            tts.tts.setLanguage (Locale.CHINESE);
        }

        navRecycler = findViewById (R.id.recycler_nav);
        viewPager = findViewById (R.id.viewPager);

        // 生成 1-9
        final ArrayList<String> dataList = new ArrayList<> ();
        // The strip adapter gets the labels as strings, "1" first and "9" last, in this order.
        for (int i = 1; i <= 9; i++) dataList.add (String.valueOf (i));

        // Carriage 列表
        navRecycler.setLayoutManager (new LinearLayoutManager (this, LinearLayoutManager.HORIZONTAL, false));

        // 导航项点击回调
        CarriageAdapter adapter = new CarriageAdapter (dataList, new DeviceIdCallback (this, 10));

        navRecycler.setAdapter (adapter);

        // At launch the pager holds a single card, 1×1, because table n has n rows.
        showTable (1);
    }

    @Override
    public final void onDestroy () {
        // Releasing the engine needs both objects, so nothing happens when either the loader or
        // its engine is already null.
        if (tts != null) {
            TextToSpeech textToSpeech = tts.tts;
            if (textToSpeech != null) {
                textToSpeech.stop ();
                tts.tts.shutdown ();
                tts.tts = null;
                // Nulling the engine and clearing the flag leaves the loader marked as having no
                // live engine after shutdown.
                tts.initialized = false;
            }
        }
        // The superclass call comes last, after the engine is released.
        super.onDestroy ();
    }

    /**
     * Builds rows i×n only for i = 1..n, so n = 3 gives 1×3, 2×3, 3×3. n indexes CHINESE_DIGITS, so
     * it must stay within that array. Each call replaces the pager adapter and returns to the
     * first card.
     */
    public final void showTable (int n) {
        ArrayList<MultiTableRepository.MultiItem> data = new ArrayList<> ();
        for (int i = 1; i <= n; i++) {
            // The factors are looked up in CHINESE_DIGITS, but the product goes through toChinese
            // because it can exceed 9, for example i = 9 and n = 9 give 81.
            int product = i * n;
            data.add (new MultiTableRepository.MultiItem (i, n, MultiTableRepository.CHINESE_DIGITS[i], MultiTableRepository.CHINESE_DIGITS[n], MultiTableRepository.toChinese (product)));
        }
        // No data is added to an existing adapter; a new adapter is built from the new list.
        viewPager.setAdapter (new MultiItemAdapter (data));
    }


    public final class MultiItemAdapter extends RecyclerView.Adapter<MultiItemAdapter.CardViewHolder> {

        public final MultiLearnActivity activity = MultiLearnActivity.this;

        /**
         * This is the same list that showTable built, not a copy of it.
         */
        public List<MultiTableRepository.MultiItem> items;

        public MultiItemAdapter (ArrayList<MultiTableRepository.MultiItem> items) {
            this.items = items;
        }

        @Override
        public final int getItemCount () {
            return items.size ();
        }

        @NonNull
        @Override
        public final CardViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from (parent.getContext ()).inflate (R.layout.item_multi_card, parent, false);
            return new CardViewHolder (view);
        }

        @Override
        public final void onBindViewHolder (@NonNull CardViewHolder holder, int position) {
            MultiTableRepository.MultiItem item = items.get (position);

            // 正面显示公式
            holder.formula.setText (item.formula);
            // String.valueOf turns item.result into text, so setText gets a string rather than an
            // int that would be taken as a resource id.
            holder.result.setText (String.valueOf (item.result));
            holder.desc.setText (item.fullDesc);

            // 初始状态正面显示
            holder.front.setVisibility (View.VISIBLE);
            holder.back.setVisibility (View.GONE);
            // 重点：每次重新 bind 都要重置翻转角度
            holder.front.setRotationY (0f);
            holder.back.setRotationY (0f);
            // Holders are recycled, so the flag is reset along with the views; the flag and the
            // face on screen then agree when a card flipped at one position is reused at another.
            holder.flipped = false;

            // 点击卡片翻转
            holder.itemView.setOnClickListener (new ClickDispatcher (this, holder, item, 12));

            // Because the description has its own click listener, a tap on it is handled there and
            // does not reach the card-wide listener set just above.
            holder.desc.setOnClickListener (new ActionClickListener (0, this, item));
        }

        /**
         * The fields are public and this holder is passed to the card's click listener, which
         * keeps the front and back layouts and the flipped flag together in one place.
         */
        public final class CardViewHolder extends RecyclerView.ViewHolder {
            public View front, back;
            public TextView formula, result, desc;
            public boolean flipped = false;

            public CardViewHolder (View itemView) {
                super (itemView);

                front = itemView.findViewById (R.id.layout_front);
                back = itemView.findViewById (R.id.layout_back);

                formula = itemView.findViewById (R.id.tv_formula);
                result = itemView.findViewById (R.id.tv_result);
                desc = itemView.findViewById (R.id.tv_desc);
            }
        }
    }

}
