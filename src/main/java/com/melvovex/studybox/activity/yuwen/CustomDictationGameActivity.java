/*
 * Runs one round of Chinese word dictation over a list that comes either from intent extras or, in
 * mistake mode, from the items DictationLoader returns. onCreate fills wordList and pinyinList,
 * binds the views and starts the round with showNextQuestion, which advances through currentIndex
 * and shows each word as either a four-option pinyin question or a grid of handwriting cells. The
 * listener and runnable objects receive this activity plus an integer tag and call back into its
 * public fields and methods, so currentIndex, currentWord, currentPinyin, showAnswer and
 * writeViews are shared state. When the index passes the end, the round is recorded, stars may be
 * added and a non-cancelable result dialog is shown.
 */
package com.melvovex.studybox.activity.yuwen;

import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziPinyin;
import com.melvovex.studybox.view.HandWriteView;
import com.melvovex.studybox.view.TianZiGeView;
import com.google.android.flexbox.FlexboxLayout;

import app.stats.StudyUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.callback.CustomDictationRunnable;
import app.callback.CustomDictationClickListener;
import app.callback.CustomDictationSeekBarListener;

import app.quiz2.BitmapSaver;
import app.quiz2.SoundEffects;
import app.quiz2.StarStore;
import app.quiz2.SpeechManager;
import app.quiz2.DictationLoader;

import app.util.ActivityUiHelper;

import app.ui.PaperResultDialog;

/**
 * 自定义听写 / 错词复习，根据 listen_mode 切换模式：
 *   - listen_mode=0  听写      ：喇叭听读 + 田字格书写
 *   - listen_mode=1  听音选拼音：喇叭听读 + 拼音4选1（R.id.layout_listen）
 *   - is_mistake=true 错词模式 ：从错词本读取，title 当词、body 当拼音
 */
public class CustomDictationGameActivity extends AppCompatActivity {

    /**
     * Constant zero, the same value onCreate uses as the default for the listen_mode extra,
     * although onCreate passes the literal rather than this field.
     */
    public static final int DEFAULT_LISTEN_MODE;

    static {
        DEFAULT_LISTEN_MODE = 0;
    }

    /**
     * Panels that showNextQuestion and setupWriteCells show or hide to switch between the option
     * question and the handwriting cells.
     */
    public LinearLayout listenLayout, writeLayout, writeActionsLayout, judgeActionsLayout, toolsLayout, wordCharsLayout;
    /**
     * Exactly four buttons; showNextQuestion always builds exactly four option strings, so
     * options.get(i) for i from 0 to 3 is always valid.
     */
    public Button[] optionButtons = new Button[4];
    public TextView progressText, pinyinText, judgeHintText;
    public ProgressBar progressBar;
    public ImageView speakerIcon;
    public FlexboxLayout writeCellsLayout;
    public SeekBar strokeSeekBar;
    public View strokePreviewView;
    public ImageButton penButton, eraserButton;

    public SpeechManager speechHelper;
    public SoundEffects soundPlayer;

    public ArrayList<String> wordList;       // 本轮的词
    /**
     * After onCreate this list always matches wordList in size, and a null entry means the pinyin
     * is looked up per word.
     */
    public ArrayList<String> pinyinList;     // 与 wordList 一一对应，缺省为 null
    /**
     * Position in wordList; reaching wordList.size() is what triggers the end-of-round dialog in
     * showNextQuestion.
     */
    public int currentIndex = 0;
    public String currentWord;
    public String currentPinyin;
    /**
     * Parallel lists rebuilt by setupWriteCells: entry i of each belongs to character i of
     * currentWord.
     */
    public ArrayList<TianZiGeView> hanziViews = new ArrayList<>();
    public ArrayList<HandWriteView> writeViews = new ArrayList<>();
    public final ArrayList<Bitmap> selectedList = new ArrayList<>();
    /**
     * Reset to false for each new question; buildPosterBitmap draws the grey answer characters
     * only while it is true.
     */
    public boolean showAnswer = false;
    public boolean mistakeMode = false;
    public int listenMode = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_dictation_game);
        // Mistake mode ignores the words and pinyins extras and reads the saved items instead.
        mistakeMode = getIntent().getBooleanExtra("is_mistake", false);
        listenMode = getIntent().getIntExtra("listen_mode", 0);
        ActivityUiHelper.setTitleBar(this, mistakeMode
                ? (listenMode == 1 ? "错词本复习 · 听音" : "错词本复习")
                : (listenMode == 1 ? "听音选拼音" : "自定义听写"));

        if (mistakeMode) {
            // 错词本：title 当词、body 当拼音
            List<DictationLoader.DictationItem> list = DictationLoader.loadDictations(this);
            wordList = new ArrayList<>();
            pinyinList = new ArrayList<>();
            for (DictationLoader.DictationItem d : list) {
                wordList.add(d.title);
                pinyinList.add(d.body);
            }
        } else {
            wordList = getIntent().getStringArrayListExtra("words");
            pinyinList = getIntent().getStringArrayListExtra("pinyins");
        }
        // An empty list ends the activity at once; the return keeps the view setup and
        // showNextQuestion from running after finish().
        if (wordList == null || wordList.isEmpty()) {
            Toast.makeText(this, mistakeMode ? "错词本是空的，先去听写吧~" : "没有收到词组，请返回重试", Toast.LENGTH_SHORT).show();
            finish(); return;
        }
        // A missing or mismatched pinyin list is replaced entirely by nulls. For example, 5 words
        // with 4 pinyins gives five nulls, so every word falls back to HanziPinyin.getPinyin.
        if (pinyinList == null || pinyinList.size() != wordList.size()) {
            pinyinList = new ArrayList<>();
            for (int i = 0; i < wordList.size(); i++) pinyinList.add(null);
        }

        speechHelper = new SpeechManager(); soundPlayer = new SoundEffects(this);
        progressText = findViewById(R.id.tv_progress); progressBar = findViewById(R.id.progress_bar);
        speakerIcon = findViewById(R.id.tv_speaker); pinyinText = findViewById(R.id.tv_pinyin_shown);
        judgeHintText = findViewById(R.id.tv_judge_hint);
        wordCharsLayout = findViewById(R.id.layout_word_chars); writeCellsLayout = findViewById(R.id.layout_write_cells);
        listenLayout = findViewById(R.id.layout_listen); writeLayout = findViewById(R.id.layout_write);
        writeActionsLayout = findViewById(R.id.layout_write_actions); judgeActionsLayout = findViewById(R.id.layout_judge_actions);
        toolsLayout = findViewById(R.id.layout_tools);
        strokeSeekBar = findViewById(R.id.seek_stroke); strokePreviewView = findViewById(R.id.view_stroke_preview);
        penButton = findViewById(R.id.btn_pen); eraserButton = findViewById(R.id.btn_eraser);
        // Initial pen-selected colors; resetWritingTools applies the same three colors again for
        // each new question.
        penButton.setColorFilter(Color.parseColor("#5D4037")); eraserButton.setColorFilter(Color.parseColor("#9E9E9E"));
        strokePreviewView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5D4037")));

        strokeSeekBar.setOnSeekBarChangeListener(new CustomDictationSeekBarListener(this));
        // Each listener gets this activity and an integer tag that tells the buttons apart; the
        // tag numbers must stay in step with the listener class.
        penButton.setOnClickListener(new CustomDictationClickListener(this, 8));
        eraserButton.setOnClickListener(new CustomDictationClickListener(this, 9));

        optionButtons[0] = findViewById(R.id.btn_opt_1); optionButtons[1] = findViewById(R.id.btn_opt_2);
        optionButtons[2] = findViewById(R.id.btn_opt_3); optionButtons[3] = findViewById(R.id.btn_opt_4);
        speakerIcon.setOnClickListener(new CustomDictationClickListener(this, 0));
        for (Button b : optionButtons) b.setOnClickListener(new CustomDictationClickListener(this, 1));
        findViewById(R.id.btn_clear).setOnClickListener(new CustomDictationClickListener(this, 2));
        findViewById(R.id.btn_submit).setOnClickListener(new CustomDictationClickListener(this, 3));
        findViewById(R.id.btn_save_image).setOnClickListener(new CustomDictationClickListener(this, 4));
        findViewById(R.id.btn_judge_correct).setOnClickListener(new CustomDictationClickListener(this, 5));
        findViewById(R.id.btn_judge_wrong).setOnClickListener(new CustomDictationClickListener(this, 6));
        findViewById(R.id.btn_save_judge).setOnClickListener(new CustomDictationClickListener(this, 7));

        // The lists and every view must be bound before this call, because showNextQuestion reads
        // them directly.
        showNextQuestion();
    }

    /**
     * Converts dp to pixels with rounding. At density 2.75, dp(8) is 22.0 + 0.5, which truncates
     * to 22.
     */
    public final int dp(int p) { return (int) (p * getResources().getDisplayMetrics().density + 0.5f); }

    public final void showNextQuestion() {
        // End of round: the same index check also catches a word that was skipped on the last
        // position.
        if (currentIndex >= wordList.size()) {
            int total = wordList.size();
            int remaining = DictationLoader.loadDictations(this).size();
            // The correct count is the word total minus the mistake-list size, with that size capped
            // at the total. For example, 10 words with 3 entries left gives 7, and 10 words with
            // 12 entries left gives 0.
            int correct = Math.max(0, total - Math.min(remaining, total));
            StudyUtils.recordStudySession(this, "YUWEN", "自定义听写", null, total, correct);
            soundPlayer.playLevelWin();

            // Stars are awarded only in listen mode 0, two per word, so 10 words give 20.
            int reward = (listenMode == 0) ? total * 2 : 0;
            if (reward > 0) StarStore.addStars(this, reward);

            // The mistake list is loaded again, and its size decides both the message and whether
            // a review button is offered.
            int left = DictationLoader.loadDictations(this).size();
            String rewardLine = reward > 0 ? "获得 " + reward + " 颗星星\n" : "";
            String desc;
            if (mistakeMode) {
                desc = "复习完成！" + rewardLine
                        + (left > 0 ? ("还有 " + left + " 个词没掌握，再练一次？") : "错词全部掌握啦！");
            } else {
                desc = "全部完成！" + rewardLine
                        + (left > 0 ? ("错词本里有 " + left + " 个词，记得复习哦~") : "全对，太棒了！");
            }
            PaperResultDialog resultDialog = new PaperResultDialog(this);
            resultDialog.setBadgeResource(R.drawable.ic_check_success);
            resultDialog.setTitle("听写完成");
            resultDialog.setMessage(desc);
            // Non-cancelable, so the dialog can only be left through one of the buttons set below.
            resultDialog.cancelable = false;
            if (listenMode == 0) {
                resultDialog.setTertiaryButton("保存整组图片", new CustomDictationRunnable(this, 1));
            }
            // With words still left, the primary action is the review and return becomes
            // secondary; otherwise return is the only primary button.
            if (left > 0) {
                resultDialog.setPrimaryButton("复习错词", new CustomDictationRunnable(this, 2));
                resultDialog.setSecondaryButton("返回", new CustomDictationRunnable(this, 3));
            } else {
                resultDialog.setPrimaryButton("返回", new CustomDictationRunnable(this, 4));
            }
            resultDialog.show();
            return;
        }
        currentWord = wordList.get(currentIndex);
        currentPinyin = pinyinList.get(currentIndex);
        showAnswer = false;
        // The text counts from 1 but the bar uses the raw index. On the first of 10 words it reads
        // "第 1 / 10 词" while the bar shows 0 of 10.
        progressText.setText("第 " + (currentIndex + 1) + " / " + wordList.size() + " 词");
        progressBar.setMax(wordList.size()); progressBar.setProgress(currentIndex);

        // The option question is used whenever a pinyin is available, from the list or from
        // HanziPinyin; only when none is found does the word go to the writing cells.
        String pinyin = (currentPinyin != null) ? currentPinyin : HanziPinyin.getPinyin(currentWord);
        // In listen mode 1 a word with no pinyin is skipped by recursing, so each run of
        // consecutive skips adds one call level until a usable word or the end branch is reached.
        if (listenMode == 1 && pinyin == null) { currentIndex++; showNextQuestion(); return; }
        if (pinyin != null) {
            listenLayout.setVisibility(View.VISIBLE); writeLayout.setVisibility(View.GONE);
            writeActionsLayout.setVisibility(View.GONE); judgeActionsLayout.setVisibility(View.GONE);
            pinyinText.setText(""); judgeHintText.setVisibility(View.GONE);
            toolsLayout.setVisibility(View.GONE);
            // Stops any bounce left from the previous word so the icon starts from its rest
            // position.
            if (speakerIcon != null) { speakerIcon.clearAnimation(); speakerIcon.setTranslationY(0); }
            speakerIcon.setTranslationY(0);
            wordCharsLayout.removeAllViews();
            // Shows the word itself, one large bold TextView per character, above the pinyin
            // options.
            for (int i = 0; i < currentWord.length(); i++) {
                android.widget.TextView tv = new android.widget.TextView(this);
                tv.setText(String.valueOf(currentWord.charAt(i))); tv.setTextSize(56); tv.setTextColor(Color.parseColor("#333333"));
                tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD); tv.setPadding(dp(8), 0, dp(8), 0);
                wordCharsLayout.addView(tv);
            }

            // 拼音非空时规整空白，否则按词查拼音
            String correct;
            // Trims and collapses runs of whitespace, so "  ni   hao " becomes "ni hao"; a blank
            // pinyin falls back to the lookup.
            if (currentPinyin != null && !currentPinyin.trim().isEmpty()) correct = currentPinyin.trim().replaceAll("\\s+", " ");
            else correct = HanziPinyin.getPinyin(currentWord);
            List<String> options;
            // With no pinyin at all the buttons get the placeholders "?1" to "?4".
            if (correct == null) {
                options = new ArrayList<>();
                for (int i = 0; i < 4; i++) options.add("?" + (i + 1));
            } else {
                // Distractors change one randomly chosen syllable, either by tone or by initial,
                // with at most 60 attempts.
                String[] syls = correct.split(" ");
                options = new ArrayList<>(); options.add(correct);
                java.util.HashSet<String> seen = new java.util.HashSet<>(); seen.add(correct);
                int tries = 0;
                while (options.size() < 4 && tries++ < 60) {
                    int idx = HanziPinyin.rng.nextInt(syls.length);
                    String orig = syls[idx];
                    String r = HanziPinyin.rng.nextBoolean() ? HanziPinyin.shiftTone(orig) : HanziPinyin.switchInitial(orig);
                    // If the first choice of change gives null or no change, the other kind is
                    // tried, so each attempt tests at most two kinds of change.
                    if (r == null || r.equals(orig)) r = HanziPinyin.shiftTone(orig);
                    if (r == null || r.equals(orig)) r = HanziPinyin.switchInitial(orig);
                    String op = null;
                    if (r != null && !r.equals(orig)) {
                        StringBuilder sb = new StringBuilder();
                        for (int j = 0; j < syls.length; j++) { if (j > 0) sb.append(' '); sb.append(j == idx ? r : syls[j]); }
                        // A rebuilt string equal to the correct answer is dropped, and the seen
                        // set keeps duplicates out of the options.
                        op = sb.toString(); if (op.equals(correct)) op = null;
                    }
                    if (op != null && !seen.contains(op)) { seen.add(op); options.add(op); }
                }
                // Fallback fill: appends the current option count, so "ni hao" with two options so
                // far gets "ni hao2" and then "ni hao3".
                if (HanziPinyin.charPinyin.isEmpty()) {
                    // 兜底：字典为空时用后缀造伪选项
                    while (options.size() < 4) options.add(correct + options.size());
                } else {
                    Character[] chars = HanziPinyin.charPinyin.keySet().toArray(new Character[0]);
                    int tries2 = 0;
                    // Builds random pinyin strings of the same syllable count from dictionary
                    // values; up to 200 attempts, and a duplicate still uses one attempt because
                    // tries2 is incremented in the loop condition.
                    while (options.size() < 4 && tries2++ < 200) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < syls.length; i++) { if (sb.length() > 0) sb.append(' '); sb.append(HanziPinyin.charPinyin.get(chars[HanziPinyin.rng.nextInt(chars.length)])); }
                        String mixed = sb.toString();
                        if (seen.contains(mixed)) continue; seen.add(mixed); options.add(mixed);
                    }
                    while (options.size() < 4) options.add(correct + options.size());
                }
                // Shuffling puts the correct answer at a random button position.
                Collections.shuffle(options);
            }
            // Re-enables each button and restores its default background and text color, undoing
            // any styling left from the previous answer.
            for (int i = 0; i < 4; i++) {
                optionButtons[i].setText(options.get(i)); optionButtons[i].setEnabled(true);
                optionButtons[i].setBackgroundTintList(null); optionButtons[i].setBackgroundResource(R.drawable.bg_option_card);
                optionButtons[i].setTextColor(Color.parseColor("#3A342A"));
            }
            // Action 0 is posted on the main looper and runs 400 ms after the question is shown.
            new Handler(Looper.getMainLooper()).postDelayed(new CustomDictationRunnable(this, 0), 400);
        } else {
            // Writing path: the pinyin stays blank and the handwriting cells are built.
            pinyinText.setText(""); setupWriteCells();
        }
    }

    public final void speakWord() {
        // Does nothing when there is no speech helper or the word is empty; otherwise it speaks
        // and restarts the bounce animation from rest.
        if (speechHelper != null && !TextUtils.isEmpty(currentWord)) {
            speechHelper.speakChinese(currentWord);
            if (speakerIcon != null) { speakerIcon.clearAnimation(); speakerIcon.setTranslationY(0); speakerIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.speaker_bounce)); }
        }
    }

    /**
     * Builds one cell per character, each a TianZiGeView with a HandWriteView stacked on top
     * inside a FrameLayout.
     */
    public final void setupWriteCells() {
        listenLayout.setVisibility(View.GONE); writeLayout.setVisibility(View.VISIBLE);
        writeActionsLayout.setVisibility(View.VISIBLE); judgeActionsLayout.setVisibility(View.GONE);
        judgeHintText.setVisibility(View.GONE);
        toolsLayout.setVisibility(View.VISIBLE);
        writeCellsLayout.removeAllViews();
        hanziViews.clear(); writeViews.clear();
        int len = currentWord.length();
        // Cells are 47% of the screen width, capped at 300 dp. A 1080 px screen at density 3 gives
        // 507 px, under the 900 px cap.
        int cellSize = (int) (getResources().getDisplayMetrics().widthPixels * 0.47f);
        int maxSize = dp(300);
        if (cellSize > maxSize) cellSize = maxSize;
        for (int i = 0; i < len; i++) {
            FrameLayout frame = new FrameLayout(this);
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(cellSize, cellSize);
            lp.setMargins(dp(4), dp(8), dp(4), dp(8));
            frame.setLayoutParams(lp);
            TianZiGeView hanziView = new TianZiGeView(this, null);
            hanziView.setTextColor(0x80888888); hanziView.setHanzi("");
            frame.addView(hanziView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            HandWriteView writeView = new HandWriteView(this, null);
            // Stroke width is 8 plus the seek bar progress, so progress 4 gives 12;
            // resetWritingTools uses the same formula.
            writeView.setStrokeWidth(8 + strokeSeekBar.getProgress());
            frame.addView(writeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            writeCellsLayout.addView(frame); hanziViews.add(hanziView); writeViews.add(writeView);
        }
        // Resets the tools only after writeViews is filled, because it loops over that list.
        resetWritingTools(); speakWord();
    }

    public final void onJudged(boolean correct) {
        // A correct answer plays the success sound and adds 2 stars; action 5 runs 800 ms later in
        // either case.
        if (correct) { soundPlayer.playMatchSuccess(); StarStore.addStars(this, 2); } else soundPlayer.playMatchFail();
        new Handler(Looper.getMainLooper()).postDelayed(new CustomDictationRunnable(this, 5), 800);
    }

    public final Bitmap buildPosterBitmap() {
        // Lays the cells out in two columns, so 3 characters need (3 + 1) / 2 = 2 rows.
        int len = currentWord.length(); int rows = (len + 1) / 2;
        // Needs at least one write view. Width 0 before layout falls back to 280 dp.
        int cellSize = writeViews.get(0).getWidth(); if (cellSize <= 0) cellSize = dp(280);
        int pinyinHeight = dp(70), padding = dp(24), spacing = dp(12);
        // At density 3 with 507 px cells: padding 72, spacing 36 and pinyin band 210 give a width
        // of 144 + 1014 + 36 = 1194, and a height for 3 characters of 144 + 210 + 1014 + 36 =
        // 1404.
        int posterW = padding * 2 + cellSize * 2 + spacing;
        int posterH = padding * 2 + pinyinHeight + rows * cellSize + (rows - 1) * spacing;
        Bitmap poster = Bitmap.createBitmap(posterW, posterH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(poster); canvas.drawColor(Color.WHITE);

        Paint pinyinPaint = new Paint(Paint.ANTI_ALIAS_FLAG); pinyinPaint.setColor(Color.parseColor("#555555"));
        pinyinPaint.setTextSize(dp(32)); pinyinPaint.setFakeBoldText(true); pinyinPaint.setTextAlign(Paint.Align.CENTER);
        String pinyin = currentPinyin != null ? currentPinyin.trim().replaceAll("\\s+", " ") : HanziPinyin.getPinyin(currentWord);
        Paint.FontMetrics pinyinFm = pinyinPaint.getFontMetrics();
        // Centers the text's ascent-to-descent height in the pinyin band, then shifts it down by
        // the top padding.
        float pinyinY = (pinyinHeight - (pinyinFm.descent - pinyinFm.ascent)) / 2f - pinyinFm.ascent + padding;
        canvas.drawText(pinyin != null ? pinyin : "", posterW / 2f, pinyinY, pinyinPaint);

        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG); strokePaint.setColor(Color.parseColor("#E57373"));
        strokePaint.setStyle(Paint.Style.STROKE); strokePaint.setStrokeWidth(dp(3));
        Paint dashedPaint = new Paint(strokePaint); dashedPaint.setStrokeWidth(dp(2));
        dashedPaint.setPathEffect(new android.graphics.DashPathEffect(new float[]{dp(4), dp(2)}, 0));
        Paint hanziPaint = new Paint(Paint.ANTI_ALIAS_FLAG); hanziPaint.setColor(0x80888888);
        hanziPaint.setTextSize(cellSize * 0.72f); hanziPaint.setTypeface(android.graphics.Typeface.SERIF);
        hanziPaint.setTextAlign(Paint.Align.CENTER);

        int startX = padding, startY = pinyinHeight + padding;
        for (int i = 0; i < len; i++) {
            int row = i / 2, col = i % 2;
            // Row and column come from i / 2 and i % 2, so character 2 starts the second row in
            // the left column.
            int left = startX + col * (cellSize + spacing), top = startY + row * (cellSize + spacing);
            float right = left + cellSize, bottom = top + cellSize;
            canvas.drawRect(left, top, right, bottom, strokePaint);
            canvas.drawLine(left, top + cellSize / 2f, right, top + cellSize / 2f, dashedPaint);
            canvas.drawLine(left + cellSize / 2f, top, left + cellSize / 2f, bottom, dashedPaint);
            Bitmap userBmp = writeViews.get(i).getBitmap();
            // The handwriting bitmap is drawn at the cell's top-left corner without scaling, over
            // the red frame and dashed center lines.
            if (userBmp != null) canvas.drawBitmap(userBmp, left, top, null);
            if (showAnswer) {
                Paint.FontMetrics fm = hanziPaint.getFontMetrics();
                // Offsets the baseline by half of ascent plus descent, which centers the glyph
                // vertically in the cell.
                float textY = top + cellSize / 2f - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(String.valueOf(currentWord.charAt(i)), left + cellSize / 2f, textY, hanziPaint);
            }
        }
        return poster;
    }

    public final void saveImage() {
        boolean anyDrawn = false;
        // Saving needs at least one cell with recorded points.
        for (HandWriteView v : writeViews) if (!v.xPoints.isEmpty()) { anyDrawn = true; break; }
        if (!anyDrawn) { Toast.makeText(this, "先写几个字再保存吧~", Toast.LENGTH_SHORT).show(); return; }
        // Below Android Q the write permission is requested and this call returns;
        // onRequestPermissionsResult only shows a toast, so the user must tap save again.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q &&
                checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001); return;
        }
        Bitmap poster = buildPosterBitmap();
        // The file name combines the word with a second-resolution timestamp.
        String fname = "听写_" + currentWord + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        boolean ok = BitmapSaver.saveBitmapToGallery(this, poster, fname);
        if (ok) { Toast.makeText(this, "已保存到相册 📸", Toast.LENGTH_SHORT).show(); soundPlayer.playMatchSuccess(); }
        else Toast.makeText(this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
    }

    public final void resetWritingTools() {
        // Calls setMode(false) on every cell and gives the pen button the highlighted color,
        // matching the initial state set in onCreate.
        for (HandWriteView v : writeViews) v.setMode(false);
        penButton.setColorFilter(Color.parseColor("#5D4037")); eraserButton.setColorFilter(Color.parseColor("#9E9E9E"));
        strokePreviewView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#5D4037")));
        int width = 8 + strokeSeekBar.getProgress();
        for (HandWriteView v : writeViews) v.setStrokeWidth(width);
    }

    @Override public final void onDestroy() {
        // Releases the speech and sound players, each guarded against null.
        if (speechHelper != null) speechHelper.releasePlayer();
        if (soundPlayer != null) soundPlayer.release();
        super.onDestroy();
    }

    @Override public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the request code used by saveImage; any other code is left to the superclass.
        if (requestCode == 1001) {
            // Only the first result is checked, since exactly one permission was requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) Toast.makeText(this, "权限已同意，再点一次保存即可", Toast.LENGTH_SHORT).show();
            else Toast.makeText(this, "未获得存储权限，无法保存图片", Toast.LENGTH_SHORT).show();
        }
    }
}
