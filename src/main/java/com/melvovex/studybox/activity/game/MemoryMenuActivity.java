/*
 * Menu screen for picking one of three difficulty tiers, with solo and duel entry buttons.
 * selectDifficulty is the single place that updates the state: it clamps the index, highlights the
 * matching button, shows that tier's description and its stored best solo level, and saves the
 * choice. onCreate calls it with the saved last_difficulty, or 1 by default, so the previous
 * selection comes back on every visit.
 */
package com.melvovex.studybox.activity.game;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.click.ClickHandler;
import app.game.MemoryMenuClickListener;
import app.util.ActivityUiHelper;

/**
 * MemoryMenuActivity — 记忆大挑战菜单页
 *
 * <ul>
 *   <li>允许选择 3 档难度（各档网格/起点/速度不同）</li>
 *   <li>展示该难度的算法说明，与 Activity 里 {@code LEVELS[]} 数组一一对应</li>
 *   <li>展示该难度的单人最佳关数（pref key = best_solo_d{n}）</li>
 *   <li>提供单人 / 对战两个入口</li>
 * </ul>
 */
public class MemoryMenuActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public TextView bestText;
    public TextView descText;
    /**
     * The array index is the difficulty tier, and the same index is passed to each button's
     * ClickHandler.
     */
    public final TextView[] diffBtns = new TextView[3];
    public int difficulty;

    /** 各档难度说明，顺序与 MemoryGameActivity.LEVELS 一致 */
    public static final String[] DIFF_DESC = {
            "3 × 3 灯阵 · 2 盏灯起 · 每 5 关加一盏",
            "4 × 4 灯阵 · 3 盏灯起 · 每 5 关加一盏",
            "4 × 4 灯阵 · 4 盏灯起 · 节奏更快",
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_menu);
        ActivityUiHelper.setTitleBar(this, "记忆大挑战");

        prefs = getSharedPreferences("memory_game", MODE_PRIVATE);
        bestText = findViewById(R.id.tv_best);
        descText = findViewById(R.id.tv_diff_desc);
        diffBtns[0] = findViewById(R.id.btn_diff_0);
        diffBtns[1] = findViewById(R.id.btn_diff_1);
        diffBtns[2] = findViewById(R.id.btn_diff_2);

        for (int i = 0; i < diffBtns.length; i++) {
            diffBtns[i].setOnClickListener(new ClickHandler(this, i, 21));
        }
        findViewById(R.id.btn_solo).setOnClickListener(new MemoryMenuClickListener(this, 0));
        findViewById(R.id.btn_duel).setOnClickListener(new MemoryMenuClickListener(this, 1));

        /** 回到上次难度，不强行从 0 开始。 */
        selectDifficulty(prefs.getInt("last_difficulty", 1));
    }

    /**
     * 选中并同步 UI —— 按钮 selected 色 / 描述文本 / 该档最佳成绩。
     * 同时存入 last_difficulty，下次进来直接复原选中状态。
     */
    public final void selectDifficulty(int index) {
        // Clamping guards against an out-of-range stored value, for example 5 becomes 2, and keeps
        // DIFF_DESC and the pref key in range.
        difficulty = Math.max(0, Math.min(2, index));
        for (int i = 0; i < diffBtns.length; i++) diffBtns[i].setSelected(i == difficulty);
        descText.setText(DIFF_DESC[difficulty]);
        int best = prefs.getInt("best_solo_d" + difficulty, 0);
        // A missing or zero best score shows the "no record" text.
        bestText.setText(best > 0 ? ("最佳 " + best + " 关") : "暂无记录");
        // Saved on every selection, including the one made at startup; apply writes
        // asynchronously.
        prefs.edit().putInt("last_difficulty", difficulty).apply();
    }
}
