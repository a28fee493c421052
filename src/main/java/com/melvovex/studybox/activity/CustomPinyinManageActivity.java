/*
 * Lists the user's custom word-to-pinyin readings from UserPinyinStore, one row per word, each
 * with a trash-icon button. onCreate binds the input fields, list container and empty label. It
 * gives the add button an ActionClickListener with action code 1, then calls refreshList.
 * refreshList discards every row and rebuilds the list from the store, so it can be called again
 * whenever the stored readings change.
 */
package com.melvovex.studybox.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.listeners.ActionClickListener;
import app.listeners.MultiActionClickListener;

import app.quiz2.UserPinyinStore;

import app.util.ActivityUiHelper;

import java.util.Map;
import java.util.TreeMap;

public class CustomPinyinManageActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;

    public LinearLayout listLayout;
    public EditText wordInput;
    public EditText pinyinInput;
    public TextView emptyView;

    /**
     * Adding 0.5 before the cast truncates rounds to the nearest pixel; at density 2.75, 12 dp
     * gives 33.0 + 0.5 = 33.5, cast to 33.
     */
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public final void refreshList() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        listLayout.removeAllViews();
        // Copying into a TreeMap orders the rows by word in String natural order, whatever order
        // the store returns.
        Map<String, String> pinyinMap = new TreeMap<>(UserPinyinStore.loadUserPinyin(this));

        // With no readings the container stays empty and only the empty label shows.
        if (pinyinMap.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);

        for (Map.Entry<String, String> entry : pinyinMap.entrySet()) {
            String word = entry.getKey();
            String pinyin = entry.getValue();

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
            row.setBackgroundResource(R.drawable.bg_white_rounded_card);

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            rowParams.setMargins(0, 0, 0, dpToPx(10));
            row.setLayoutParams(rowParams);

            TextView tvWord = new TextView(this);
            tvWord.setText(word);
            tvWord.setTextSize(18);
            tvWord.setTextColor(0xFF3E2723);
            tvWord.setTypeface(tvWord.getTypeface(), android.graphics.Typeface.BOLD);

            TextView tvPinyin = new TextView(this);
            tvPinyin.setText(pinyin);
            tvPinyin.setTextSize(15);
            tvPinyin.setTextColor(0xFF8D6E63);
            tvPinyin.setPadding(dpToPx(12), 0, 0, 0);

            View spacer = new View(this);
            LinearLayout.LayoutParams spacerParams =
                    new LinearLayout.LayoutParams(0, 1, 1.0f);
            spacer.setLayoutParams(spacerParams);

            TextView btnDelete = new TextView(this);
            btnDelete.setText("🗑️");
            btnDelete.setTextSize(18);
            btnDelete.setPadding(dpToPx(8), dpToPx(4), dpToPx(4), dpToPx(4));
            btnDelete.setClickable(true);
            // Each button gets its own listener carrying action code 3 and this row's word, which
            // ties a click to a single entry.
            btnDelete.setOnClickListener(new MultiActionClickListener(3, this, word));

            row.addView(tvWord);
            row.addView(tvPinyin);
            row.addView(spacer);
            row.addView(btnDelete);

            listLayout.addView(row);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_pinyin_manage);
        ActivityUiHelper.setTitleBar(this, "自定义读音");

        wordInput = findViewById(R.id.et_word);
        pinyinInput = findViewById(R.id.et_pinyin);
        listLayout = findViewById(R.id.layout_list);
        emptyView = findViewById(R.id.tv_empty);

        findViewById(R.id.btn_add).setOnClickListener(new ActionClickListener(this, 1));

        // refreshList uses listLayout and emptyView, so it has to run after the findViewById calls
        // above.
        refreshList();
    }
}
