/*
 * Lets the user pick arithmetic settings on a chip-based config panel, then generates a full page
 * of oral-arithmetic problems and shows them as rows answered through an in-page keypad. onCreate
 * restores the settings from the "oral_sheet_prefs" preferences, replaces out-of-range values with
 * defaults, and builds the chips and keypad. generateSheet composes random expression trees with
 * ProblemGenerator2 helpers and lowers the step count when a full sheet cannot be made. It then
 * inflates the rows, swaps the config panel for the sheet panel and starts the timer. The timer
 * state lives in elapsedMillis and startTime, where a nonzero startTime means a span is running.
 * Settings are written back in onPause, and the keys of recently generated problems are kept in
 * the same preferences so later sheets avoid them.
 */
package com.melvovex.studybox.activity.math;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.melvovex.studybox.R;

import app.click.ClickHandler;
import app.quiz.ActionClickListener;
import app.quiz.ActionRunnableListener;
import app.quiz.OralSheetClickListener;
import app.quiz.OralSheetToggler;
import app.quiz.OralSheetUpdater;
import app.quiz.ResultActionListener;
import app.quiz2.ProblemGenerator2;
import app.quiz2.SoundEffects;
import app.quiz2.WorksheetRenderer;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

/**
 * 口算生成器：按设置出一整页口算题，并在页内用小键盘作答。
 */
public class OralSheetActivity extends AppCompatActivity {

    /**
     * Range chips are highlighted only when maxValue equals one of these exactly; onCreate only
     * rejects values of zero or below, so a stored value outside this list leaves no range chip
     * selected.
     */
    public static final int[] RANGE_OPTIONS = {20, 100, 1000};
    /**
     * Question-count choices; buildConfigControls shows countHint once the chosen count reaches
     * 50.
     */
    public static final int[] COUNT_OPTIONS = {10, 20, 30, 50};
    // 乘除的因子上限：10 / 20 / 100
    public static final int[] FACTOR_OPTIONS = {10, 20, 100};
    // 进位模式：自动 / 不进位 / 进位
    public static final int[] CARRY_MODES = {0, 1, 2};
    /**
     * Paired by index with CARRY_MODES in buildConfigControls, so both arrays must keep the same
     * length and order.
     */
    public static final String[] CARRY_LABELS = {"自动", "不进位", "进位"};

    /**
     * Holds the state of one row on the sheet: its inflated views, the generated problem, the
     * digits typed so far, and a state code that styleRowSlot and styleRowNumber turn into
     * backgrounds and colors.
     */
    public static final class SheetRow {
        public int index;
        public View rowView;
        public TextView numberText;
        public TextView exprText;
        public TextView slotText;
        public TextView hintText;
        public ProblemGenerator2.Problem item;
        /**
         * Keypad digits build up here; styleRowSlot shows this text, or a placeholder while it is
         * empty.
         */
        public final StringBuilder input = new StringBuilder();
        public int state = 0; // 0待 1对 2错
    }

    /**
     * configScroll and sheetPanel are shown one at a time: generateSheet hides the config and
     * shows the sheet, showConfig does the reverse, and onBackPressed reads sheetPanel's
     * visibility to decide which one is on screen.
     */
    public ScrollView configScroll;
    public LinearLayout sheetPanel;
    public LinearLayout rangeGroup;
    public LinearLayout opsGroup;
    public LinearLayout factorGroup;
    public LinearLayout stepsGroup;
    public LinearLayout parenGroup;
    public LinearLayout countGroup;
    public LinearLayout factorRow;
    public LinearLayout carryGroup;
    public LinearLayout carryRow;
    public LinearLayout parenRow;
    public LinearLayout blankGroup;
    public LinearLayout rowsList;
    public LinearLayout keypad;
    public ScrollView rowsScroll;
    public LinearLayout summaryRow;
    public LinearLayout resultPanel;
    public LinearLayout actionLayout;
    public TextView generateButton;
    public TextView configNote;
    public TextView summaryText;
    public TextView sheetNote;
    public TextView countHint;
    public TextView timerText;
    public TextView resultScore;
    public TextView resultRate;
    public TextView resultTime;
    public TextView resultReason;
    public TextView nextWrongButton;
    public TextView toolbarAction;

    /**
     * The current settings, changed through the chips; onCreate loads them and replaces invalid
     * values, and saveSettings persists them.
     */
    public int maxValue = 100;
    public int factorMax = 10;
    public final EnumSet<ProblemGenerator2.Op> ops = EnumSet.of(
            ProblemGenerator2.Op.ADD,
            ProblemGenerator2.Op.SUB
    );
    public int steps = 1;
    public boolean autoParen = true;
    public int carryMode = 0;
    public boolean blankMode = false;
    public int count = 20;

    /**
     * Holds the Settings object passed into generateSheet, not the clamped copy used to generate,
     * and regenerateForMistakes reuses it.
     */
    public ProblemGenerator2.Settings lastConfig;
    /**
     * Non-null once a sheet has been generated; onResume needs this before it restarts the timer.
     */
    public ProblemGenerator2.Worksheet lastSheet;
    public final ArrayList<SheetRow> rows = new ArrayList<>();
    public final ArrayList<TextView> keyButtons = new ArrayList<>();
    /**
     * Index of the row whose slot is highlighted as active in styleRowSlot.
     */
    public int activeRow = 0;
    /**
     * When true, timerTask stops reposting itself and styleRowSlot drops the active-row highlight.
     */
    public boolean paused = false;

    // 错题行，按顺序循环跳转
    public final ArrayList<SheetRow> wrongRows = new ArrayList<>();
    /**
     * Cursor into wrongRows; showNextWrong advances it and wraps it with a modulo.
     */
    public int wrongIndex = 0;
    /**
     * Cleared each time a new sheet is generated.
     */
    public EnumMap<ProblemGenerator2.Op, Integer> opCounts = new EnumMap<>(ProblemGenerator2.Op.class);
    public final ArrayList<WorksheetRenderer.Row> spareRows = new ArrayList<>();
    public int spareCount = 0;
    public long spareStamp = 0L;

    /**
     * Created in onCreate and released in onDestroy.
     */
    public SoundEffects helper;
    /**
     * Runs on the main looper so timerTask can touch views; generateSheet and onDestroy remove all
     * of its pending callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * elapsedMillis holds the time from finished spans, and startTime is the elapsedRealtime when
     * the current span began, or 0 when stopped. For example, after 65 s of running and a pause,
     * elapsedMillis is 65000, startTime is 0 and the display reads 01:05.
     */
    public long elapsedMillis = 0L;
    public long startTime = 0L;
    /**
     * Each tick recomputes the total from both timer fields instead of counting ticks, so a late
     * callback does not make the displayed time drift.
     */
    public final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (timerText != null) {
                long total = elapsedMillis;
                if (startTime != 0L) {
                    total += SystemClock.elapsedRealtime() - startTime;
                }
                timerText.setText(formatDuration(total));
            }
            // Reposting stops when paused is set; pauseTimer also removes any tick already queued.
            if (!paused) {
                handler.postDelayed(this, 1000L);
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oral_sheet);
        ActivityUiHelper.setTitleBar(this, "口算生成器");
        // Created before the views so it is available to the listeners that the setup below
        // attaches.
        helper = new SoundEffects(this);

        configScroll = findViewById(R.id.scroll_config);
        sheetPanel = findViewById(R.id.panel_sheet);
        rangeGroup = findViewById(R.id.group_range);
        opsGroup = findViewById(R.id.group_ops);
        factorGroup = findViewById(R.id.group_factor);
        stepsGroup = findViewById(R.id.group_steps);
        parenGroup = findViewById(R.id.group_paren);
        countGroup = findViewById(R.id.group_count);
        factorRow = findViewById(R.id.row_factor);
        carryGroup = findViewById(R.id.group_carry);
        carryRow = findViewById(R.id.row_carry);
        parenRow = findViewById(R.id.row_paren);
        blankGroup = findViewById(R.id.group_blank);
        rowsList = findViewById(R.id.list_rows);
        keypad = findViewById(R.id.layout_keypad);
        rowsScroll = findViewById(R.id.scroll_rows);
        summaryRow = findViewById(R.id.row_summary);
        resultPanel = findViewById(R.id.panel_result);
        actionLayout = findViewById(R.id.layout_action);
        generateButton = findViewById(R.id.btn_generate);
        configNote = findViewById(R.id.tv_config_note);
        summaryText = findViewById(R.id.tv_summary);
        sheetNote = findViewById(R.id.tv_sheet_note);
        countHint = findViewById(R.id.tv_count_hint);
        timerText = findViewById(R.id.tv_timer);
        resultScore = findViewById(R.id.tv_result_score);
        resultRate = findViewById(R.id.tv_result_rate);
        resultTime = findViewById(R.id.tv_result_time);
        resultReason = findViewById(R.id.tv_result_reason);
        nextWrongButton = findViewById(R.id.btn_next_wrong);

        // Each listener receives this activity and its own integer code; the same listener class
        // serves several buttons.
        generateButton.setOnClickListener(new OralSheetClickListener(this, 2));
        summaryText.setOnClickListener(new OralSheetClickListener(this, 3));
        findViewById(R.id.btn_save_result).setOnClickListener(new OralSheetClickListener(this, 4));
        findViewById(R.id.btn_again).setOnClickListener(new OralSheetClickListener(this, 5));
        nextWrongButton.setOnClickListener(new OralSheetClickListener(this, 6));

        toolbarAction = findViewById(R.id.tv_toolbar_action);
        // The toolbar action view may be absent from the layout, so it is null-checked here and
        // everywhere else. It starts hidden and generateSheet shows it.
        if (toolbarAction != null) {
            toolbarAction.setText("导出");
            toolbarAction.setVisibility(View.GONE);
            toolbarAction.setOnClickListener(new OralSheetClickListener(this, 7));
        }

        // Default values match the field initializers; autoParen defaults to true when the saved
        // step count is two or more.
        SharedPreferences prefs = getSharedPreferences("oral_sheet_prefs", MODE_PRIVATE);
        maxValue = prefs.getInt("max_value", 100);
        factorMax = prefs.getInt("factor_max", 10);
        carryMode = prefs.getInt("carry_mode", 0);
        blankMode = prefs.getBoolean("blank_mode", false);
        steps = prefs.getInt("steps", 1);
        autoParen = prefs.getBoolean("auto_paren", steps >= 2);
        count = prefs.getInt("count", 20);
        // Rebuilds ops from a comma-separated list of symbols by matching each token against every
        // Op's symbol, so unknown tokens are ignored. A stored "+,-" is split into two tokens.
        ops.clear();
        String saved = prefs.getString("ops", "+,-");
        for (String symbol : (saved == null ? "+,-" : saved).split(",")) {
            for (ProblemGenerator2.Op operator : ProblemGenerator2.Op.values()) {
                if (operator.symbol.equals(symbol)) {
                    ops.add(operator);
                }
            }
        }
        // saveSettings writes an empty string when no op is selected; that splits into one empty
        // token, matches nothing, and falls back to ADD and SUB here.
        if (ops.isEmpty()) {
            ops.add(ProblemGenerator2.Op.ADD);
            ops.add(ProblemGenerator2.Op.SUB);
        }
        // Invalid values are reset to defaults, not clamped to the nearest bound: a stored step
        // count of 5 becomes 1, not 4, and a factorMax below 2 becomes 10.
        if (steps < 1 || steps > 4) {
            steps = 1;
        }
        if (maxValue <= 0) {
            maxValue = 100;
        }
        if (factorMax < 2) {
            factorMax = 10;
        }
        if (carryMode < 0 || carryMode > 2) {
            carryMode = 0;
        }
        if (count <= 0) {
            count = 20;
        }

        // Must run after the settings above are loaded, because every chip's selected state is
        // read from those fields.
        buildConfigControls();
        // The keypad is cleared first because addKeyRow gives the top margin only to rows after
        // the first by checking the keypad's child count.
        keypad.removeAllViews();
        keyButtons.clear();
        addKeyRow(new String[]{"1", "2", "3", "4"}, false);
        addKeyRow(new String[]{"5", "6", "7", "8"}, false);
        // Only this row passes rightAction, so its last key, "检查", gets the check styling and
        // listener code 0; "⌫" gets code 1, and every digit key gets an ActionClickListener
        // carrying its label.
        addKeyRow(new String[]{"9", "0", "⌫", "检查"}, true);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Folds the running span into elapsedMillis before settings are persisted, so time spent
        // away is not counted.
        pauseTimer();
        saveSettings();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Restarts the timer only when a sheet exists, the sheet is not paused, and no span is
        // running. After onPause, startTime is 0, so returning resumes counting; before any sheet
        // exists, lastSheet is null and nothing starts.
        if (!paused && lastSheet != null && startTime == 0L) {
            startTime = SystemClock.elapsedRealtime();
            handler.postDelayed(timerTask, 1000L);
        }
    }

    @Override
    public final void onBackPressed() {
        if (sheetPanel.getVisibility() == View.VISIBLE) {
            // 答题页时返回选项面板
            showConfig();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, including a queued timerTask.
        handler.removeCallbacksAndMessages(null);
        if (helper != null) {
            helper.release();
        }
    }

    /**
     * Rebuilds every chip group from the current fields, so a chip is selected exactly when its
     * value equals the field. The factor, carry and parenthesis rows are hidden or shown from the
     * same fields.
     */
    public final void buildConfigControls() {
        rangeGroup.removeAllViews();
        for (int range : RANGE_OPTIONS) {
            final int selected = range;
            // The third OralSheetUpdater argument differs per group: 0 for range, 1 for factor, 2
            // for carry, 3 for steps and 4 for count.
            addChip(rangeGroup, range + "内", maxValue == range, new OralSheetUpdater(this, selected, 0));
        }

        opsGroup.removeAllViews();
        for (final ProblemGenerator2.Op operator : ProblemGenerator2.Op.values()) {
            // The fully qualified app.listeners.ResultActionListener is a different class from the
            // imported app.quiz.ResultActionListener used in showResultDialog.
            addChip(opsGroup, operator.symbol, ops.contains(operator), new app.listeners.ResultActionListener(16, this, operator));
        }

        // 因子范围：只有启用 × 或 ÷ 时显示
        boolean showFactor = ops.contains(ProblemGenerator2.Op.MUL) || ops.contains(ProblemGenerator2.Op.DIV);
        factorRow.setVisibility(showFactor ? View.VISIBLE : View.GONE);
        factorGroup.removeAllViews();
        for (int factor : FACTOR_OPTIONS) {
            final int selected = factor;
            addChip(factorGroup, factor + "内", factorMax == factor, new OralSheetUpdater(this, selected, 1));
        }

        // 进位：只有启用 + 或 − 时显示
        boolean showCarry = ops.contains(ProblemGenerator2.Op.ADD) || ops.contains(ProblemGenerator2.Op.SUB);
        carryRow.setVisibility(showCarry ? View.VISIBLE : View.GONE);
        carryGroup.removeAllViews();
        // The index walks CARRY_MODES and CARRY_LABELS together, so a chip's label and value
        // always come from the same position.
        for (int i = 0; i < CARRY_MODES.length; i++) {
            final int mode = CARRY_MODES[i];
            addChip(carryGroup, CARRY_LABELS[i], carryMode == mode, new OralSheetUpdater(this, mode, 2));
        }

        stepsGroup.removeAllViews();
        // Offers 1 to 4 steps, the same range that onCreate accepts and that generateSheet clamps
        // minTerms to.
        for (int step = 1; step <= 4; step++) {
            final int selected = step;
            addChip(stepsGroup, step + "步", steps == step, new OralSheetUpdater(this, selected, 3));
        }

        // 两步及以上才显示括号选项
        parenRow.setVisibility(steps >= 2 ? View.VISIBLE : View.GONE);
        parenGroup.removeAllViews();
        // Both parenthesis chips are built even when parenRow is hidden, so they are ready when
        // the step count is raised to two or more.
        addChip(parenGroup, "自动", autoParen, new OralSheetToggler(this, 0));
        addChip(parenGroup, "不加", !autoParen, new OralSheetToggler(this, 1));

        blankGroup.removeAllViews();
        addChip(blankGroup, "求结果", !blankMode, new OralSheetToggler(this, 2));
        addChip(blankGroup, "求未知数", blankMode, new OralSheetToggler(this, 3));

        countGroup.removeAllViews();
        for (int value : COUNT_OPTIONS) {
            final int selected = value;
            addChip(countGroup, value + "题", count == value, new OralSheetUpdater(this, selected, 4));
        }

        generateButton.setText("生成 " + count + " 道题");
        if (countHint != null) {
            // countHint is optional in the layout, so it is null-checked.
            countHint.setVisibility(count >= 50 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Writes ops in EnumSet iteration order (enum declaration order), comma-joined, which is the
     * format the parser in onCreate reads. apply() writes to disk asynchronously.
     */
    public final void saveSettings() {
        StringBuilder opsText = new StringBuilder();
        for (ProblemGenerator2.Op operator : ops) {
            if (opsText.length() > 0) {
                opsText.append(',');
            }
            opsText.append(operator.symbol);
        }
        getSharedPreferences("oral_sheet_prefs", MODE_PRIVATE).edit()
                .putInt("max_value", maxValue)
                .putInt("factor_max", factorMax)
                .putInt("carry_mode", carryMode)
                .putBoolean("blank_mode", blankMode)
                .putString("ops", opsText.toString())
                .putInt("steps", steps)
                .putBoolean("auto_paren", autoParen)
                .putInt("count", count)
                .apply();
    }

    /**
     * Builds one selectable chip whose background and text color depend on active. Clicks go
     * through an ActionRunnableListener with code 0 that wraps the given runnable, and the end
     * margin spaces chips within the group.
     */
    public final void addChip(LinearLayout parent, String label, boolean active, Runnable action) {
        TextView chip = new TextView(this);
        chip.setText(label);
        chip.setTypeface(null, Typeface.BOLD);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        chip.setGravity(Gravity.CENTER);
        // 标签保持单行
        chip.setSingleLine(true);
        chip.setMaxLines(1);
        chip.setMinHeight(dp(36));
        chip.setMinWidth(dp(40));
        chip.setPadding(dp(8), dp(6), dp(8), dp(6));
        chip.setBackgroundResource(active ? R.drawable.bg_sheet_chip_on : R.drawable.bg_poetry_menu_chip);
        chip.setTextColor(ContextCompat.getColor(this, active ? R.color.ds_ink : R.color.ds_ink_secondary));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(dp(6));
        chip.setLayoutParams(params);
        chip.setOnClickListener(new ActionRunnableListener(0, action));
        parent.addView(chip);
    }

    /**
     * Builds one horizontal row of equal-width keys (width 0, weight 1, 46 dp tall) and records
     * each key in keyButtons so setKeypadEnabled can toggle all of them.
     */
    public final void addKeyRow(String[] labels, boolean rightAction) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBaselineAligned(false);
        row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (keypad.getChildCount() > 0) {
            rowParams.topMargin = dp(6);
        }
        row.setLayoutParams(rowParams);

        for (int index = 0; index < labels.length; index++) {
            final String key = labels[index];
            // Only the last label of a row built with rightAction counts as the check key.
            final boolean checkAction = rightAction && index == labels.length - 1;
            TextView button = new TextView(this);
            button.setText(key);
            button.setGravity(Gravity.CENTER);
            button.setTypeface(null, Typeface.BOLD);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, checkAction ? 15f : 20f);
            button.setBackgroundResource(checkAction ? R.drawable.bg_sheet_key_check : R.drawable.bg_spell_key);
            // The check key uses a fixed color literal; the other keys use the ink color resource.
            button.setTextColor(checkAction ? 0xFFFFF9EC : ContextCompat.getColor(this, R.color.ds_ink));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(46), 1f);
            params.setMarginStart(dp(4));
            params.setMarginEnd(dp(4));
            button.setLayoutParams(params);
            button.setClickable(true);
            button.setFocusable(true);
            if (checkAction) {
                button.setOnClickListener(new OralSheetClickListener(this, 0));
            } else if ("⌫".equals(key)) {
                button.setOnClickListener(new OralSheetClickListener(this, 1));
            } else {
                button.setOnClickListener(new ActionClickListener(1, this, key));
            }
            row.addView(button);
            keyButtons.add(button);
        }
        keypad.addView(row);
    }

    /**
     * Builds a sheet from a copy of settings, where minTerms acts as the step count and maxTerms
     * as the number of questions. For each step count from minTerms down to 1, it tries to fill
     * every question by building an expression tree, choosing a root value and letting assignValue
     * fill the leaves. It skips recent or repeated problems while the attempt budget is still
     * high. On success it stores the recent keys, inflates the rows, switches panels and restarts
     * the timer from zero.
     */
    public final void generateSheet(final ProblemGenerator2.Settings settings, final EnumMap<ProblemGenerator2.Op, Integer> boost) {
        // 读取最近出过的题目，出题时优先回避；候选不够时仍允许重复
        SharedPreferences sp = getSharedPreferences("oral_sheet_prefs", MODE_PRIVATE);
        // Recent problems are stored as newline-joined hintB keys; the LinkedHashSet keeps them in
        // insertion order so the oldest ones can be trimmed later.
        String recentStored = sp.getString("recent_keys", "");
        java.util.LinkedHashSet<String> recentRing = new java.util.LinkedHashSet<String>();
        if (recentStored != null && !recentStored.isEmpty()) {
            for (String line : recentStored.split("\n")) {
                if (!line.isEmpty()) {
                    recentRing.add(line);
                }
            }
        }

        Random rng = ProblemGenerator2.random;
        ProblemGenerator2.Op op = ProblemGenerator2.Op.SUB;
        ProblemGenerator2.Op addOp = ProblemGenerator2.Op.ADD;
        ProblemGenerator2.Worksheet sheet = new ProblemGenerator2.Worksheet();
        ProblemGenerator2.Settings s;
        // Copying the fields means the clamping below never alters the caller's object, which is
        // later kept as lastConfig.
        if (settings == null) {
            s = new ProblemGenerator2.Settings();
        } else {
            s = new ProblemGenerator2.Settings();
            s.maxResult = settings.maxResult;
            s.maxOperand = settings.maxOperand;
            s.carryMode = settings.carryMode;
            s.unknownEnabled = settings.unknownEnabled;
            s.ops = settings.ops == null ? EnumSet.of(addOp, op) : EnumSet.copyOf(settings.ops);
            s.minTerms = settings.minTerms;
            s.bracketsAuto = settings.bracketsAuto;
            s.maxTerms = settings.maxTerms;
        }
        // Clamps the limits: maxResult to 10..10000, then maxOperand to 2..maxResult. With
        // maxResult 20 and maxOperand 100, maxOperand becomes 20.
        if (s.maxResult < 10) {
            s.maxResult = 10;
        }
        if (s.maxResult > 10000) {
            s.maxResult = 10000;
        }
        s.maxOperand = Math.max(2, Math.min(s.maxOperand, s.maxResult));
        s.carryMode = Math.max(0, Math.min(2, s.carryMode));
        if (s.ops == null || s.ops.isEmpty()) {
            s.ops = EnumSet.of(addOp, op);
        }
        s.minTerms = Math.max(1, Math.min(4, s.minTerms));
        s.maxTerms = Math.max(1, Math.min(100, s.maxTerms));
        // 单步题不加括号
        if (s.minTerms == 1) {
            s.bracketsAuto = false;
        }
        // Holds the requested step count for now; it is overwritten with the step count actually
        // used once a full set is built.
        sheet.pageCount = s.minTerms;

        // 凑不满题数时逐步减少步数重试
        int n = s.minTerms;
        // Each pass tries to fill the sheet with n steps and lowers n on failure; when n drops
        // below 1, it records the failure title and leaves problems empty.
        while (true) {
            if (n < 1) {
                sheet.title = "这个组合题目不够，换个范围或运算符试试";
                break;
            }
            // Builds a weighted pool: each selected op appears once, and an op with boost value v
            // appears v+1 times. Selected ADD and SUB with boost {SUB: 1} give [ADD, SUB, SUB], so
            // SUB leads about two thirds of random picks.
            ArrayList<ProblemGenerator2.Op> randomPool = new ArrayList<ProblemGenerator2.Op>();
            for (ProblemGenerator2.Op choice : s.selectedOps()) {
                Integer boosted = boost == null ? null : boost.get(choice);
                int weight = boosted == null ? 1 : (boosted + 1);
                for (int i = 0; i < weight; i++) {
                    randomPool.add(choice);
                }
            }
            java.util.Collections.shuffle(randomPool);
            ArrayList<ProblemGenerator2.Problem> generated = new ArrayList<ProblemGenerator2.Problem>();
            HashSet<String> seen = new HashSet<String>();
            // Allows 400 attempts per question. While the remaining budget is above strictSeeds,
            // recent and repeated problems are rejected; below it, repeats are accepted and
            // flagged. With 20 questions the budget is 8000 and strictSeeds is max(400, 2000) =
            // 2000, so the first 6000 attempts are strict.
            int seeds = s.maxTerms * 400;
            int strictSeeds = Math.max(s.maxTerms * 20, seeds / 4);
            boolean ringMiss = false;
            while (generated.size() < s.maxTerms) {
                // The check runs before the decrement, so exactly the initial number of attempts
                // is allowed.
                if (seeds-- <= 0) {
                    break;
                }
                // The first op cycles through the pool by the number of problems already made,
                // which spreads the ops across the sheet; the other n-1 ops are random picks, and
                // the shuffle moves the first op to a random position. item.op still records the
                // cycled op.
                ProblemGenerator2.Op first = randomPool.get(generated.size() % randomPool.size());
                ProblemGenerator2.Op DIV = ProblemGenerator2.Op.DIV;
                ArrayList<ProblemGenerator2.Op> ops = new ArrayList<ProblemGenerator2.Op>();
                ops.add(first);
                for (int i = 1; i < n; i++) {
                    ops.add(randomPool.get(rng.nextInt(randomPool.size())));
                }
                java.util.Collections.shuffle(ops);

                boolean useBrackets = s.bracketsAuto;
                // An expression with k operators has k+1 leaves; opPool lists the operators left
                // to right between those placeholder leaves.
                int leafCount = ops.size() + 1;
                java.util.ArrayList<ProblemGenerator2.ExprNode> nodes = new java.util.ArrayList<ProblemGenerator2.ExprNode>();
                for (int i = 0; i < leafCount; i++) {
                    nodes.add(new ProblemGenerator2.ExprNode());
                }
                java.util.ArrayList<ProblemGenerator2.Op> opPool = new java.util.ArrayList<ProblemGenerator2.Op>(ops);
                ProblemGenerator2.ExprNode preferred = null;
                // With brackets on, a coin flip tries to force a bracketed pair at the start or
                // the end. The start is tried when the first op ranks below the second in
                // precedenceOf. The end is tried when the last op is + or − and the previous op
                // ranks higher, or ranks the same and is − or ÷. The node that combineNodes
                // returns becomes preferred.
                if (useBrackets && leafCount >= 3) {
                    if (rng.nextBoolean()) {
                        ProblemGenerator2.Op first0 = opPool.get(0);
                        ProblemGenerator2.Op second0 = opPool.get(1);
                        if (ProblemGenerator2.precedenceOf(first0) < ProblemGenerator2.precedenceOf(second0)) {
                            preferred = ProblemGenerator2.combineNodes(nodes, opPool, 0);
                        }
                    } else {
                        int last = opPool.size() - 1;
                        ProblemGenerator2.Op finalOp = opPool.get(last);
                        ProblemGenerator2.Op previousOp = opPool.get(last - 1);
                        boolean finalAddSub = finalOp == ProblemGenerator2.Op.ADD || finalOp == ProblemGenerator2.Op.SUB;
                        if (finalAddSub && (ProblemGenerator2.precedenceOf(finalOp) < ProblemGenerator2.precedenceOf(previousOp)
                                || (ProblemGenerator2.precedenceOf(finalOp) == ProblemGenerator2.precedenceOf(previousOp)
                                && (previousOp == ProblemGenerator2.Op.SUB || previousOp == ProblemGenerator2.Op.DIV)))) {
                            preferred = ProblemGenerator2.combineNodes(nodes, opPool, last - 1);
                        }
                    }
                }
                // 按优先级从高到低把相邻两项合成一个节点
                while (!opPool.isEmpty()) {
                    // Picks the leftmost operator with the highest precedenceOf (strict > keeps
                    // the earlier one on ties), replaces its two neighbouring nodes with one
                    // parent, and shrinks both lists by one until a single root remains. If ×
                    // ranks above +, the ops [+, ×] give a + (b × c).
                    int chosen = 0;
                    for (int i = 1; i < opPool.size(); i++) {
                        if (ProblemGenerator2.precedenceOf(opPool.get(i)) > ProblemGenerator2.precedenceOf(opPool.get(chosen))) {
                            chosen = i;
                        }
                    }
                    ProblemGenerator2.ExprNode parent = new ProblemGenerator2.ExprNode();
                    parent.op = opPool.remove(chosen);
                    parent.left = nodes.get(chosen);
                    parent.right = nodes.get(chosen + 1);
                    nodes.set(chosen, parent);
                    nodes.remove(chosen + 1);
                    // Unless a bracketed pair was forced, the first node merged becomes preferred,
                    // the first computation step shown in the hint.
                    if (preferred == null) {
                        preferred = parent;
                    }
                }
                ProblemGenerator2.ExprNode root = nodes.get(0);
                ProblemGenerator2.Op rootOp = root.op;
                // Chooses a target value for the root; value stays -1 when none fits, which makes
                // this attempt produce no problem.
                int result = s.maxResult;
                int operand = s.maxOperand;
                int value = -1;
                if (rootOp == ProblemGenerator2.Op.MUL) {
                    // A product target must lie in 4..min(maxResult, maxOperand²) and is kept only
                    // if it splits into two factors that are both at most maxOperand, with up to
                    // 80 tries. With maxOperand 10, a candidate of 37 fails, while 36 passes at
                    // divisor 4 because 36/4 = 9 ≤ 10.
                    int target = Math.min(result, operand * operand);
                    if (target >= 4) {
                        for (int i = 0; i < 80 && value < 0; i++) {
                            // nextInt(target-3) returns 0..target-4, so the candidate falls in
                            // 4..target.
                            int candidate = 4 + rng.nextInt(target - 3);
                            boolean splittable = false;
                            for (int divisor = 2; divisor <= operand && (long) divisor * divisor <= candidate; divisor++) {
                                if (candidate % divisor == 0 && candidate / divisor <= operand) {
                                    splittable = true;
                                    break;
                                }
                            }
                            if (splittable) {
                                value = candidate;
                            }
                        }
                    }
                } else if (rootOp == DIV) {
                    // A root division gets a value in 1..min(maxResult/2, maxOperand); with
                    // maxResult 100 and maxOperand 10, that is 1..10.
                    int target = Math.min(result / 2, operand);
                    if (target >= 1) {
                        value = 1 + rng.nextInt(target);
                    }
                } else if (result >= 2) {
                    // For + and − the value falls in 2..maxResult, because nextInt(result-1)
                    // returns 0..result-2.
                    value = 2 + rng.nextInt(result - 1);
                }
                ProblemGenerator2.Problem item = null;
                // assignValue must fill the tree from the root value, and only then does
                // isValidNode check it against the same limits; the && short-circuits, so
                // validation runs only after a successful assignment.
                if (value >= 0 && ProblemGenerator2.assignValue(root, value, s.maxResult, s.maxOperand, s.carryMode)
                        && ProblemGenerator2.isValidNode(root, s.maxResult, s.maxOperand, s.carryMode)) {
                    item = new ProblemGenerator2.Problem();
                    item.op = first;
                    item.answer = root.value;
                    // A step hint is added only for multi-step problems, and only when the first
                    // computed node is not the whole expression.
                    if (n >= 2 && preferred != null && preferred != root) {
                        item.hintA = ProblemGenerator2.formatWithParens(preferred, null, false)
                                + " = " + preferred.value;
                    }
                    // In blank mode a random leaf is marked unknown, and the expected answer
                    // becomes that leaf's value instead of the result. The step hint is dropped
                    // when the blank leaf lies inside preferred.
                    if (s.unknownEnabled) {
                        ArrayList<ProblemGenerator2.ExprNode> leaves = new ArrayList<ProblemGenerator2.ExprNode>();
                        ProblemGenerator2.collectLeaves(root, leaves);
                        ProblemGenerator2.ExprNode blank = leaves.get(rng.nextInt(leaves.size()));
                        blank.unknown = true;
                        item.blank = true;
                        item.answer = blank.value;
                        if (item.hintA != null && ProblemGenerator2.containsNode(preferred, blank)) {
                            item.hintA = null;
                        }
                    }
                    // text is the bracketed display form, and hintB serves as the dedupe key;
                    // blank problems also carry the result in both displayText and the key.
                    item.text = ProblemGenerator2.formatWithParens(root, null, false);
                    item.hintB = ProblemGenerator2.formatExpr(root);
                    if (item.blank) {
                        item.displayText = item.text + " = " + root.value;
                        item.hintB = item.hintB + "=" + root.value;
                    }
                }
                if (item == null) {
                    continue;
                }
                // 最近出过的题优先回避
                if (seeds > strictSeeds && recentRing.contains(item.hintB)) {
                    continue;
                }
                // seen dedupes within this sheet: a repeat is rejected during the strict phase,
                // and later it is accepted and ringMiss is set.
                boolean fresh = seen.add(item.hintB);
                if (!fresh) {
                    if (seeds > strictSeeds) {
                        continue;
                    }
                    ringMiss = true;
                }
                generated.add(item);
            }
            ProblemGenerator2.ProblemSet generatedSet = null;
            // Only a completely filled list counts; a partial list is discarded and the next pass
            // tries one step fewer.
            if (generated.size() == s.maxTerms) {
                generatedSet = new ProblemGenerator2.ProblemSet(generated, ringMiss);
            }
            if (generatedSet == null) {
                n--;
                continue;
            }
            sheet.problems.addAll(generatedSet.problems);
            sheet.pageCount = n;
            // The title explains a fallback to fewer steps, or a full set that reports withHints;
            // otherwise it stays null and no note is shown.
            if (n != s.minTerms) {
                sheet.title = s.summaryLabel() + " + " + s.minTerms + "步凑不满 " + s.maxTerms
                        + " 道，已自动按 " + n + " 步出题";
            } else if (generatedSet.withHints) {
                sheet.title = s.summaryLabel() + " + " + s.opSymbols() + " 的不重复题目不够 "
                        + s.maxTerms + " 道，本组有少量重复";
            }
            break;
        }

        // Returns before lastSheet and the rows are replaced, so any previous sheet stays intact
        // while the failure note appears on the config panel.
        if (sheet.problems.isEmpty()) {
            configNote.setVisibility(View.VISIBLE);
            configNote.setText(sheet.title == null ? "这个组合出不了题，换个设置试试" : sheet.title);
            return;
        }

        // Drops any queued timer tick before the timer fields are reset below.
        handler.removeCallbacksAndMessages(null);
        lastConfig = settings;
        lastSheet = sheet;
        // Removing and re-adding a key moves it to the newest end of the insertion order.
        for (ProblemGenerator2.Problem made : sheet.problems) {
            if (made.hintB == null) {
                continue;
            }
            recentRing.remove(made.hintB);
            recentRing.add(made.hintB);
        }
        // 只保留最近的 120 条
        int keep = Math.max(0, recentRing.size() - 120);
        StringBuilder stored = new StringBuilder();
        int index = 0;
        for (String key : recentRing) {
            if (index++ >= keep) {
                if (stored.length() > 0) {
                    stored.append('\n');
                }
                stored.append(key);
            }
        }
        sp.edit().putString("recent_keys", stored.toString()).apply();
        paused = false;
        wrongRows.clear();
        wrongIndex = 0;
        opCounts.clear();
        rowsList.removeAllViews();
        rows.clear();
        // Problems with one or two steps are centered; longer ones are start-aligned.
        int textGravity = lastSheet.pageCount <= 2 ? Gravity.CENTER : Gravity.START;
        for (int i = 0; i < lastSheet.problems.size(); i++) {
            SheetRow row = new SheetRow();
            row.index = i;
            row.item = lastSheet.problems.get(i);

            View cell = getLayoutInflater().inflate(R.layout.item_oral_sheet_row, rowsList, false);
            row.rowView = cell;
            row.numberText = cell.findViewById(R.id.tv_no);
            row.exprText = cell.findViewById(R.id.tv_expr);
            row.slotText = cell.findViewById(R.id.tv_slot);
            row.hintText = cell.findViewById(R.id.tv_hint);
            row.numberText.setText(String.valueOf(i + 1));
            // Blank problems show displayText, which already ends with the result; the others show
            // their text followed by " =".
            row.exprText.setText(row.item.displayText != null ? row.item.displayText : (row.item.text + " ="));
            row.exprText.setGravity(textGravity);
            row.hintText.setGravity(textGravity);
            final int tapIndex = i;
            // Each row's click handler gets the row's index and code 27.
            cell.setOnClickListener(new ClickHandler(this, tapIndex, 27));
            rows.add(row);
            rowsList.addView(cell);
        }
        // activeRow is reset before styling, so row 0 receives the active highlight.
        activeRow = 0;
        for (SheetRow row : rows) {
            styleRowNumber(row);
            styleRowSlot(row);
        }

        configScroll.setVisibility(View.GONE);
        sheetPanel.setVisibility(View.VISIBLE);
        summaryRow.setVisibility(View.VISIBLE);
        resultPanel.setVisibility(View.GONE);
        keypad.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.GONE);
        if (toolbarAction != null) {
            toolbarAction.setVisibility(View.VISIBLE); // "导出"
        }
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same resource; setCompoundDrawables needs the explicit bounds set here.
        Drawable editIcon = ContextCompat.getDrawable(this, R.drawable.ic_pen);
        if (editIcon != null) {
            Drawable wrapped = DrawableCompat.wrap(editIcon).mutate();
            DrawableCompat.setTint(wrapped, ContextCompat.getColor(this, R.color.ds_ink_tertiary));
            wrapped.setBounds(0, 0, dp(12), dp(12));
            summaryText.setCompoundDrawables(null, null, wrapped, null);
            summaryText.setCompoundDrawablePadding(dp(5));
        }
        rowsScroll.scrollTo(0, 0);

        // The summary reads the caller's settings, but takes the step count from
        // lastSheet.pageCount, so it shows the step count actually used after any fallback.
        StringBuilder summary = new StringBuilder();
        summary.append(settings.maxResult).append("内·").append(settings.opSymbols())
                .append('·').append(lastSheet.pageCount).append("步");
        if (settings.hasFactorOps()) {
            summary.append("·因").append(settings.rangeLabel());
        }
        if (!settings.carryLabel().isEmpty()) {
            summary.append('·').append(settings.carryLabel());
        }
        if (settings.unknownEnabled) {
            summary.append("·挖空");
        }
        if (lastSheet.pageCount >= 2 && !settings.bracketsAuto) {
            summary.append("·无括号");
        }
        summaryText.setText(summary);
        if (lastSheet.title != null) {
            sheetNote.setVisibility(View.VISIBLE);
            sheetNote.setText(lastSheet.title);
        } else {
            sheetNote.setVisibility(View.GONE);
        }
        configNote.setVisibility(View.GONE);

        // pauseTimer folds any running span first; elapsedMillis is then zeroed so the new sheet
        // starts at 00:00, shown immediately and updated every second.
        pauseTimer();
        elapsedMillis = 0L;
        startTime = SystemClock.elapsedRealtime();
        if (timerText != null) {
            timerText.setText(formatDuration(elapsedMillis + (SystemClock.elapsedRealtime() - startTime)));
        }
        handler.postDelayed(timerTask, 1000L);
        setKeypadEnabled(true);
    }

    /**
     * Answered rows show their input in ok or bad colors. A pending row is highlighted when it is
     * active and not paused; when empty it shows "?" for result questions and "□" for blank
     * questions, told apart by displayText being set.
     */
    public final void styleRowSlot(SheetRow row) {
        if (row.state == 1) {
            row.slotText.setBackgroundResource(R.drawable.bg_sheet_slot_ok);
            row.slotText.setTextColor(ContextCompat.getColor(this, R.color.ds_state_ok));
            row.slotText.setText(row.input);
            return;
        }
        if (row.state == 2) {
            row.slotText.setBackgroundResource(R.drawable.bg_sheet_slot_bad);
            row.slotText.setTextColor(ContextCompat.getColor(this, R.color.ds_state_bad));
            row.slotText.setText(row.input);
            return;
        }
        boolean active = row.index == activeRow && !paused;
        row.slotText.setBackgroundResource(active ? R.drawable.bg_sheet_slot_active : R.drawable.bg_quiz_slot_empty);
        if (row.input.length() == 0) {
            row.slotText.setText(row.item.displayText == null ? "?" : "□");
            row.slotText.setTextColor(ContextCompat.getColor(this, active ? R.color.ds_accent_bar : R.color.ds_ink_tertiary));
        } else {
            row.slotText.setText(row.input);
            row.slotText.setTextColor(ContextCompat.getColor(this, R.color.ds_ink));
        }
    }

    public final void styleRowNumber(SheetRow row) {
        if (row.state == 1) {
            row.numberText.setBackgroundResource(R.drawable.bg_sheet_no_ok);
            row.numberText.setTextColor(ContextCompat.getColor(this, R.color.ds_state_ok));
        } else if (row.state == 2) {
            row.numberText.setBackgroundResource(R.drawable.bg_sheet_no_bad);
            row.numberText.setTextColor(ContextCompat.getColor(this, R.color.ds_state_bad));
        } else {
            row.numberText.setBackgroundResource(R.drawable.bg_score_pill);
            row.numberText.setTextColor(ContextCompat.getColor(this, R.color.ds_accent_bar));
        }
    }

    /**
     * Disabled keys are dimmed to 45% opacity as well as made non-clickable.
     */
    public final void setKeypadEnabled(boolean enabled) {
        for (TextView key : keyButtons) {
            key.setEnabled(enabled);
            key.setAlpha(enabled ? 1f : 0.45f);
        }
    }

    /**
     * Stops the timer but keeps rows and lastSheet, and rebuilds the chips so they match the
     * current fields.
     */
    public final void showConfig() {
        pauseTimer();
        sheetPanel.setVisibility(View.GONE);
        configScroll.setVisibility(View.VISIBLE);
        configScroll.scrollTo(0, 0);
        if (toolbarAction != null) {
            toolbarAction.setVisibility(View.GONE);
        }
        buildConfigControls();
    }

    /**
     * Calling this twice is harmless: after the first call, startTime is 0 and nothing more is
     * added.
     */
    public final void pauseTimer() {
        handler.removeCallbacks(timerTask);
        if (startTime != 0L) {
            elapsedMillis += SystemClock.elapsedRealtime() - startTime;
            startTime = 0L;
        }
    }

    /**
     * Ignores calls once the activity is finishing or destroyed, and shows a toast when no pages
     * were produced. The preview comes from the first page, and the message counts pages
     * differently for a graded sheet and for a blank sheet with separate answer pages.
     */
    public final void showResultDialog(WorksheetRenderer.Buckets result, boolean forAnswerSheet) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (result == null || result.pages.isEmpty()) {
            Toast.makeText(this, "生成失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap preview = WorksheetRenderer.decodeSampled(result.pages.get(0), 620);
        String message;
        if (forAnswerSheet) {
            message = "共 " + result.pages.size() + " 页：含全部题目、对错与应填答案\n" +
                    "（A4 比例，可直接打印）";
        } else {
            // With 2 problem pages and 1 answer page, the message starts "共 3 张".
            message = "共 " + (result.pages.size() + result.answers.size()) + " 张：" +
                    "题卡 " + result.pages.size() + " 页 · 答案 " + result.answers.size() + " 页\n" +
                    "（A4 比例，可直接打印）";
        }
        PaperResultDialog dialog = new PaperResultDialog(this);
        dialog.setTitle(forAnswerSheet ? "批改单已生成" : "题卡已生成");
        dialog.setMessage(message);
        if (preview != null) {
            dialog.previewView.setVisibility(View.VISIBLE);
            dialog.previewView.setImageBitmap(preview);
        } else {
            dialog.previewView.setVisibility(View.GONE);
        }
        dialog.setSecondaryButton("保存到相册", new ResultActionListener(this, result, 2));
        dialog.setPrimaryButton(forAnswerSheet ? "分享批改单" : "分享题卡", new ResultActionListener(this, result, 3));
        dialog.show();
    }

    /**
     * Visits wrong rows in order and wraps around: with 3 wrong rows, wrongIndex goes 0, 1, 2, 0.
     * The modulo on read also keeps the index within range if the list has shrunk.
     */
    public final void showNextWrong() {
        if (wrongRows.isEmpty()) {
            return;
        }
        SheetRow row = wrongRows.get(wrongIndex % wrongRows.size());
        wrongIndex = (wrongIndex + 1) % wrongRows.size();
        scrollToRow(row);
    }

    public final void scrollToRow(SheetRow row) {
        if (row == null || row.rowView == null || rowsScroll == null) {
            return;
        }
        // Leaves a 24 dp margin above the row, and never scrolls to a negative offset.
        int target = row.rowView.getTop() - dp(24);
        rowsScroll.smoothScrollTo(0, Math.max(0, target));
    }

    // 用上次的设置重新出题；错了两次及以上的题型加大出现比重
    public final void regenerateForMistakes(EnumMap<ProblemGenerator2.Op, Integer> mistakeCounts) {
        // Each op with two or more mistakes gets a boost of 1, which doubles its weight in the
        // pool; when none qualify, null is passed so all ops are weighted equally.
        EnumMap<ProblemGenerator2.Op, Integer> weakOps = new EnumMap<>(ProblemGenerator2.Op.class);
        for (Map.Entry<ProblemGenerator2.Op, Integer> entry : mistakeCounts.entrySet()) {
            if (entry.getValue() != null && entry.getValue() >= 2) {
                weakOps.put(entry.getKey(), 1);
            }
        }
        ProblemGenerator2.Settings settings = lastConfig;
        generateSheet(settings == null ? new ProblemGenerator2.Settings() : settings,
                weakOps.isEmpty() ? null : weakOps);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 5211 is handled; the toast tells the user to tap save again after the
        // permission is granted.
        if (requestCode != 5211) {
            return;
        }
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        Toast.makeText(this, granted ? "权限已同意，再点一次保存即可" : "未获得存储权限，无法保存图片", Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts dp to pixels with rounding; at density 2.75, 36 dp becomes 99 px.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Negative input is treated as zero, and minutes are not capped: 125000 ms gives "02:05", and
     * an hour gives "60:00".
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format(java.util.Locale.CHINA, "%02d:%02d", seconds / 60L, seconds % 60L);
    }
}
