/*
 * Shows one dialogue, passed in the intent as JSON, as a list of turns with bubbles aligned by
 * role, optional Chinese lines and a follow-along record/replay row for each turn. Each turn's
 * English text is split into word spans. Tapping a word lights its underline, queues a gloss
 * lookup on a single-thread executor and speaks the word. The activity fields playingPosition,
 * replayPosition and activeRecordPosition hold the per-row state that onBindViewHolder reads, so
 * each change to them is followed by notifyItemChanged on the rows it affects. onPause and
 * onDestroy stop any recording, and onDestroy also releases the players and shuts down the
 * executor.
 */
package com.melvovex.studybox.activity.English;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ReplacementSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.EnglishDialogueRepository;
import com.google.gson.Gson;

import tasks.GlossLookupTask;

import app.click.ActivityTouchListener;
import app.click.ClickDispatcher;
import app.click.ClickHandler;
import app.click.DialogueDetailClickListener;
import app.click.DialogueDetailRunnable;
import app.click.DialogueItemCallback;
import app.click.DialogueRecordClickListener;
import app.click.ItemLongClickListener;
import app.click.MultiActionClickListener;

import app.quiz2.SimpleRecorder;
import app.quiz2.SpeechManager;
import app.quiz2.WordPlayer;

import app.stats.StudyUtils;

import app.util.ActivityUiHelper;

import app.ui.RecordButtonAnimator;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

/**
 * 常见对话详情：逐句展示、点词释义、语速切换与跟读录音。
 */
public class DialogueDetailActivity extends AppCompatActivity {

    /**
     * Labels for the speed toggle, indexed by speedIndex, which starts at 0, so speedIndex must
     * stay within 0..2.
     */
    public static final String[] SPEED_LABELS = {"常速", "慢放1", "慢放2"};
    // 英文单词（含撇号，如 mom's）
    public static final java.util.regex.Pattern WORD_PATTERN =
            java.util.regex.Pattern.compile("[A-Za-z']+");

    // 可点词：词级下划线高亮，恰好包住单词；由 WordClickSpan 负责点击
    public static final class UnderlineHighlightSpan extends ReplacementSpan {
        /**
         * hostView is set by WordClickSpan.onClick to the TextView that was tapped, so a later
         * highlight change can invalidate that view; highlighted picks the underline colour in
         * draw.
         */
        public View hostView;
        public boolean highlighted;

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,  Paint.FontMetricsInt fm) {
            // Returns the plain measured text width, rounded, so a word with this span takes the
            // same width as unspanned text; fm is left untouched, so the line height comes from
            // the paint as usual.
            return Math.round(paint.measureText(text, start, end));
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, @NonNull Paint paint) {
            // 先按原画笔绘出文字，再叠画下划线
            float w = paint.measureText(text, start, end);
            // Colour, style and stroke width are saved because the Paint is shared with the rest
            // of the line; they are restored after the underline is drawn so the following text is
            // not stroked or recoloured.
            float textSize = paint.getTextSize();
            int oldColor = paint.getColor();
            Paint.Style oldStyle = paint.getStyle();
            float oldWidth = paint.getStrokeWidth();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(oldColor);
            canvas.drawText(text, start, end, x, y, paint);
            // 约 0.04*字号 厚的细实线（仅围包单词），画在基线下方。
            // 半像素对齐：线心先对到像素中线（整+0.5）再画，细线不会发虚
            float lineWidth = Math.max(1f, textSize * 0.04f);
            float halfW = lineWidth / 2f;
            // Places the line centre about 0.26 of the text size below the baseline, snapped to
            // the pixel grid; with textSize 25 and y 100, lineWidth is 1 and halfW is 0.5, so
            // round(100 + 6.5 - 0.5) + 0.5 = 106.5, a pixel centre.
            float ulY = Math.round(y + textSize * 0.26f - halfW) + halfW;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            // 点亮时颜色更深，未点亮时为半透明淡色
            paint.setColor(highlighted ? 0xCCA9793F : 0x33C2A473);
            canvas.drawLine(x, ulY, x + w, ulY, paint);
            paint.setColor(oldColor);
            paint.setStyle(oldStyle);
            paint.setStrokeWidth(oldWidth);
        }
    }

    public TextView sceneText;
    public TextView turnsText;
    public TextView cnToggle;
    public TextView slowToggle;
    public TextView recordToggle;
    public RecyclerView dialogueList;

    public DialogueAdapter adapter;
    public EnglishDialogueRepository.Dialogue dialogue;
    /**
     * Filtered copy of dialogue.turns without null turns or turns with empty English; adapter
     * positions, cache keys and the turn count all index this list, not the original.
     */
    public final ArrayList<EnglishDialogueRepository.Turn> turns = new ArrayList<>();

    public boolean showCn = true;
    public int speedIndex = 0;
    public boolean showRecordRow = true;
    /**
     * -1 means no row; onBindViewHolder shows the playing hint and the turn wave only on the row
     * that equals this, and resetPlaying clears it.
     */
    public int playingPosition = -1;
    public int replayPosition = -1;       // 正在回放录音的行
    // 正在录音的行：录音状态按行渲染，只给这一行的按钮点亮
    public int activeRecordPosition = -1;
    /**
     * Animator of the row currently recording; stopRecording returns it to idle and drops it along
     * with activeRecordPosition.
     */
    public RecordButtonAnimator recordUi;
    public SpeechManager audioHelper;
    public SimpleRecorder recorder;
    public WordPlayer speaker;
    public ViewGroup readArea;               // 跟读区
    // 点词释义卡
    public View glossScrim;
    public LinearLayout glossCard;
    public TextView glossWord;
    public TextView glossPhonetic;
    public TextView glossMeaning;
    /**
     * Last tapped word's TextView and its character range in that turn's text, set in
     * WordClickSpan.onClick; hideGloss clears only the view.
     */
    public View highlightedView;
    public int spanStart;
    public int spanEnd;

    // 可点词：最近一次点亮的下划线 span(切换词时压暗上一个)
    public UnderlineHighlightSpan activeSpan;

    /**
     * A single thread runs submitted tasks one at a time in submission order; onDestroy shuts it
     * down with shutdownNow.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Holds the most recently tapped word while its lookup is queued; hideGloss empties it.
     */
    public String pendingWord = "";
    public volatile boolean busy = false;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance because Handler.removeCallbacks matches only the same Runnable object,
     * which hideGloss and onDestroy rely on to cancel it.
     */
    public final DialogueDetailRunnable clearGlossTask = new DialogueDetailRunnable(this, 0);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_detail);
        ActivityUiHelper.setTitleBar(this, "常见对话");
        audioHelper = new SpeechManager();
        speaker = new WordPlayer();
        recorder = new SimpleRecorder(this);

        sceneText = findViewById(R.id.tv_detail_scene);
        turnsText = findViewById(R.id.tv_detail_turns);
        cnToggle = findViewById(R.id.btn_toggle_cn);
        slowToggle = findViewById(R.id.btn_toggle_slow);
        recordToggle = findViewById(R.id.btn_toggle_record);
        dialogueList = findViewById(R.id.recycler_dialogue);
        readArea = findViewById(R.id.dialogue_read_area);
        glossScrim = findViewById(R.id.gloss_scrim);
        glossCard = findViewById(R.id.gloss_card);
        glossWord = findViewById(R.id.tv_gloss_word);
        glossPhonetic = findViewById(R.id.tv_gloss_phonetic);
        glossMeaning = findViewById(R.id.tv_gloss_meaning);

        // Both gloss views are null-checked because findViewById returns null when the layout has
        // no such id; later gloss code checks them too.
        if (glossScrim != null) glossScrim.setOnTouchListener(new ActivityTouchListener(this, 0));
        if (glossCard != null) glossCard.setOnClickListener(new DialogueDetailClickListener(this, 3));

        // Submitted before the JSON is parsed, so it runs even when the activity then finishes for
        // lack of a dialogue.
        executor.execute(new DialogueDetailRunnable(this, 1));

        String json = getIntent().getStringExtra("dialogue_json");
        // Gson returns null for a null or empty string, so a missing extra finishes the activity
        // before any view is filled.
        dialogue = new Gson().fromJson(json, EnglishDialogueRepository.Dialogue.class);
        if (dialogue == null) {
            finish();
            return;
        }

        String sceneName = getIntent().getStringExtra("scene_name");
        String sceneIcon = getIntent().getStringExtra("scene_icon");
        // For example, icon "X" and name "Cafe" give "X Cafe", a name with no icon gives "Cafe",
        // and two empty extras give "".
        sceneText.setText((TextUtils.isEmpty(sceneIcon) ? "" : sceneIcon + " ")
                + (TextUtils.isEmpty(sceneName) ? "" : sceneName));
        View gradeView = findViewById(R.id.tv_detail_grade);
        if (gradeView != null) gradeView.setVisibility(View.GONE);

        if (dialogue.turns != null) {
            for (EnglishDialogueRepository.Turn turn : dialogue.turns) {
                if (turn != null && !TextUtils.isEmpty(turn.en)) {
                    turns.add(turn);
                }
            }
        }
        // A null title becomes "" so the favourite tint and the click handler always get a
        // non-null key.
        String featTitle = dialogue.title != null ? dialogue.title : "";
        ImageView featureStar = findViewById(R.id.btn_dialogue_favorite);
        StudyUtils.tintFavorite(featureStar, this, "ENGLISH", featTitle);
        featureStar.setOnClickListener(new ClickDispatcher(this, featTitle, featureStar, 0));
        // Counts only the turns kept by the filter above.
        turnsText.setText("共 " + turns.size() + " 句");

        dialogueList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DialogueAdapter();
        dialogueList.setAdapter(adapter);

        // 滚动时关闭释义卡
        dialogueList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                // Any non-idle state, whether dragging or settling, hides the card, because it
                // would no longer sit by the word it explains.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) hideGloss();
            }
        });

        cnToggle.setOnClickListener(new DialogueDetailClickListener(this, 0));

        // The label starts from speedIndex 0, the first entry of SPEED_LABELS.
        slowToggle.setText(SPEED_LABELS[speedIndex]);
        slowToggle.setOnClickListener(new DialogueDetailClickListener(this, 1));

        recordToggle.setOnClickListener(new DialogueDetailClickListener(this, 2));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Called before recorder.stopAll so the recording row's button is reset and
        // activeRecordPosition is cleared.
        stopRecording();
        if (recorder != null) recorder.stopAll();
        if (audioHelper != null) audioHelper.stopAll();
        if (speaker != null) speaker.release();
        // Removes the pending gloss-clear callback so it cannot run on the main looper after the
        // activity is gone; shutdownNow then interrupts any running task and drops queued ones.
        mainHandler.removeCallbacks(clearGlossTask);
        executor.shutdownNow();
    }

    @Override
    public final void onPause() {
        super.onPause();
        stopRecording();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2001 is handled here; a grant does not start recording, it only tells
        // the user to tap follow-along again.
        if (requestCode == 2001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "已获得录音权限，请再点一次跟读", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "需要录音权限才能进行跟读", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 句级录音缓存 key：对话标题哈希 + 行号 + 规范化后的英文
    public static String buildCacheKey(int position, String title, String en) {
        String baseEn = en == null ? "" : en.toLowerCase().replaceAll("[^a-z0-9]", "_");
        String safeTitle = (title == null ? "" : String.valueOf(title.hashCode())) + "_" + position + "_"
                + baseEn;
        return "dialogue_" + safeTitle;
    }

    // 若该行正在播放，清除其播放标记并刷新
    public final void resetPlaying(int position) {
        // Clears the marker only when it still belongs to this row, so a late call for another row
        // cannot clear the row now playing.
        if (playingPosition == position) {
            playingPosition = -1;
            adapter.notifyItemChanged(position);
        }
    }

    public final int dpToPx(int dp) {
        // For example, density 2.75 and 10dp give 27.5, which rounds to 28px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    // 关闭释义卡并熄灭已点亮的词
    public final void hideGloss() {
        pendingWord = "";
        // The pending clear task is cancelled first so it cannot run again after the card has been
        // hidden by hand.
        mainHandler.removeCallbacks(clearGlossTask);
        if (glossCard != null) glossCard.setVisibility(View.GONE);
        if (glossScrim != null) glossScrim.setVisibility(View.GONE);
        if (activeSpan != null) {
            // The host view is invalidated only when the span was actually lit, since that is the
            // only case where its drawing changes.
            if (activeSpan.highlighted) {
                activeSpan.highlighted = false;
                if (activeSpan.hostView != null) activeSpan.hostView.invalidate();
            }
            activeSpan = null;
        }
        highlightedView = null;
    }

    public final void speakWord(String content) {
        if (speaker == null || TextUtils.isEmpty(content)) return;
        // Clears the playing marker of any sentence row and releases audioHelper's player before
        // the word is spoken.
        int prevPosition = playingPosition;
        if (prevPosition >= 0) resetPlaying(prevPosition);
        if (audioHelper != null) audioHelper.releasePlayer();
        speaker.speak(content);
    }

    public final void toggleReplay(int position, String cacheKey) {
        int prevPosition = replayPosition;
        // A second tap on the row already replaying stops playback; replayPosition is checked
        // again after stopPlayback so the row is refreshed only if that call did not already clear
        // it.
        if (prevPosition == position) {
            recorder.stopPlayback();
            if (replayPosition == position) {
                replayPosition = -1;
                adapter.notifyItemChanged(position);
            }
            return;
        }

        // Both rows are refreshed: the old one so its replay wave stops and the new one so its
        // wave starts, since the wave is drawn from replayPosition at bind time.
        replayPosition = position;
        if (prevPosition >= 0 && prevPosition != position) {
            adapter.notifyItemChanged(prevPosition);
        }
        adapter.notifyItemChanged(position);

        // The callback is given the row position so the row can be cleared when playback ends.
        recorder.play(cacheKey, new DialogueItemCallback(this, position));
    }

    public final void stopRecording() {
        // Does nothing unless the recorder is recording, so onPause and onDestroy can call it
        // every time.
        if (recorder != null && recorder.recording) {
            recorder.stopRecording();
            if (recordUi != null) recordUi.showIdle();
            activeRecordPosition = -1;
            recordUi = null;
        }
    }

    // 波形条循环缩放动画
    public static void startWaveAnimation(LinearLayout container, DialogueDetailActivity activity,
                                          ArrayList<ValueAnimator> animatorHolder) {
        // Existing animators are cancelled first so repeated binds of the same holder do not stack
        // infinite animators on one bar.
        activity.stopWaveAnimation(container, animatorHolder);
        if (container == null) return;

        for (int index = 0; index < container.getChildCount(); index++) {
            final View bar = container.getChildAt(index);
            final ObjectAnimator animator =
                    ObjectAnimator.ofFloat(bar, "scaleY", bar.getScaleY(), 1f, 0.35f, 1f);
            // Durations are staggered by bar index (480ms, 570ms, 660ms and so on) so the bars
            // drift out of phase.
            animator.setDuration(index * 90L + 480L);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            animatorHolder.add(animator);
        }
    }

    public final void stopWaveAnimation(ViewGroup container, ArrayList<ValueAnimator> animatorHolder) {
        // Cancels every animator and resets each bar to full height, so a stopped wave never
        // freezes part-way through its scale.
        for (ValueAnimator animator : animatorHolder) {
            animator.cancel();
        }
        animatorHolder.clear();
        if (container == null) return;
        for (int index = 0; index < container.getChildCount(); index++) {
            container.getChildAt(index).setScaleY(1f);
        }
    }

    public final class DialogueAdapter extends RecyclerView.Adapter<DialogueAdapter.TurnViewHolder> {
        public final DialogueDetailActivity activity = DialogueDetailActivity.this;
        @NonNull
        @Override
        public TurnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dialogue_turn, parent, false);
            return new TurnViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TurnViewHolder holder, int position) {
            EnglishDialogueRepository.Turn turn = turns.get(position);
            // Role "A", in any case, goes on the right with the right bubble; any other role, null
            // included, goes on the left.
            boolean isRight = "A".equalsIgnoreCase(turn.role);

            holder.root.setGravity(isRight ? Gravity.END : Gravity.START);
            holder.roleText.setText(turn.role == null ? "" : turn.role);

            holder.bubble.setBackgroundResource(
                    isRight ? R.drawable.bg_dialogue_bubble_right : R.drawable.bg_dialogue_bubble_left);

            setTurnEnglish(holder.enText, turn.en != null ? turn.en : "");
            holder.cnText.setText(turn.cn != null ? turn.cn : "");
            holder.cnText.setVisibility(showCn ? View.VISIBLE : View.GONE);

            boolean isPlaying = (position == playingPosition);
            holder.playingHint.setVisibility(isPlaying ? View.VISIBLE : View.GONE);

            // The turn wave and the replay wave keep separate animator lists, so stopping one
            // never cancels the other.
            if (isPlaying) {
                // The turn wave follows playingPosition, while the replay wave below follows
                // replayPosition.
                startWaveAnimation(holder.turnWave, DialogueDetailActivity.this, holder.recordWaveAnimators);
            } else {
                stopWaveAnimation(holder.turnWave, holder.recordWaveAnimators);
            }

            // 气泡点击
            holder.bubble.setOnClickListener(new ClickHandler(this, position, 0));

            // 跟读:显隐 + 单句录音回放
            holder.recordRow.setVisibility(showRecordRow ? View.VISIBLE : View.GONE);
            // Rebuilt on each bind from the same position and text, so the same row always reads
            // and writes the same recording.
            final String cacheKey = buildCacheKey(position, dialogue.title, turn.en);

            // 跟读按钮的录音状态动效
            RecordButtonAnimator ui = new RecordButtonAnimator(
                    holder.recordButton, holder.micIcon, holder.recordLabel, holder.recordWave);
            ui.idleBackgroundRes = R.drawable.bg_dialogue_tool_btn;
            ui.recordingBackgroundRes = R.drawable.bg_phonics_record_active;
            ui.idleText = "跟读";
            ui.recordingText = "录音中";
            ui.recordingTextColor = 0xFF9A7B3E;
            if (activeRecordPosition == position) ui.showRecording();
            else ui.showIdle();

            // The replay button appears only once a recording exists for this key, so a row must
            // be rebound after recording to show it.
            holder.replayButton.setVisibility(recorder.hasRecording(cacheKey) ? View.VISIBLE : View.GONE);
            // 按行状态渲染回放波形
            boolean playing = (position == replayPosition);
            holder.replayWave.setVisibility(playing ? View.VISIBLE : View.GONE);
            if (playing) {
                startWaveAnimation(holder.replayWave, DialogueDetailActivity.this, holder.replayWaveAnimators);
            } else {
                stopWaveAnimation(holder.replayWave, holder.replayWaveAnimators);
            }

            holder.recordButton.setOnClickListener(new DialogueRecordClickListener(this, position, turn, ui, holder));

            holder.replayButton.setOnClickListener(new MultiActionClickListener(this, position, cacheKey, 0));
            holder.replayButton.setOnLongClickListener(new ItemLongClickListener(this, cacheKey, holder, 0));
        }

        @Override
        public void onViewRecycled(@NonNull TurnViewHolder holder) {
            super.onViewRecycled(holder);
            // Recycled views would otherwise keep running infinite animations on rows that are no
            // longer shown.
            stopWaveAnimation(holder.turnWave, holder.recordWaveAnimators);
            stopWaveAnimation(holder.replayWave, holder.replayWaveAnimators);
        }

        @Override
        public int getItemCount() {
            return turns.size();
        }

        public final class TurnViewHolder extends RecyclerView.ViewHolder {
            public final LinearLayout root;
            public final TextView roleText;
            public final LinearLayout bubble;
            public final TextView enText;
            public final TextView cnText;
            public final LinearLayout playingHint;
            public final LinearLayout turnWave;
            /**
             * One list per wave, owned by the holder, so each bind can cancel exactly the
             * animators it started before.
             */
            public final ArrayList<ValueAnimator> recordWaveAnimators = new ArrayList<>();
            public final ArrayList<ValueAnimator> replayWaveAnimators = new ArrayList<>();
            public final View recordRow;
            public final View recordButton;
            public final View micIcon;
            public final TextView recordLabel;
            public final View recordWave;
            public final View replayButton;
            public final LinearLayout replayWave;

            public TurnViewHolder(@NonNull View itemView) {
                super(itemView);
                root = (LinearLayout) itemView;
                roleText = itemView.findViewById(R.id.tv_turn_role);
                bubble = itemView.findViewById(R.id.layout_bubble);
                enText = itemView.findViewById(R.id.tv_turn_en);
                cnText = itemView.findViewById(R.id.tv_turn_cn);
                playingHint = itemView.findViewById(R.id.layout_playing_hint);
                turnWave = itemView.findViewById(R.id.ll_turn_wave);
                recordRow = itemView.findViewById(R.id.row_turn_record);
                recordButton = itemView.findViewById(R.id.btn_turn_record);
                micIcon = itemView.findViewById(R.id.iv_turn_mic);
                recordLabel = itemView.findViewById(R.id.tv_turn_record_text);
                recordWave = itemView.findViewById(R.id.ll_turn_rec_wave);
                replayButton = itemView.findViewById(R.id.btn_turn_replay);
                replayWave = itemView.findViewById(R.id.ll_replay_wave);
            }
        }
    }

    private void setTurnEnglish(TextView textView, String content) {
        // Empty text also drops the movement method, so the view does not keep handling link taps.
        if (TextUtils.isEmpty(content)) {
            textView.setText("");
            textView.setMovementMethod(null);
            return;
        }

        SpannableString spannable = new SpannableString(content);
        Matcher matcher = WORD_PATTERN.matcher(content);
        boolean hasClickableSpan = false;
        // Leading and trailing apostrophes are stripped: "'hi" becomes "hi" and "mom's'" becomes
        // "mom's", while a match made only of apostrophes shrinks to nothing and gets no span.
        while (matcher.find()) {
            // 剥掉两头撇号（'hi → hi；mom's 中间的不剥）
            int ws = matcher.start();
            int we = matcher.end();
            while (ws < we && content.charAt(ws) == '\'') ws++;
            while (we > ws && content.charAt(we - 1) == '\'') we--;
            if (ws < we) {
                UnderlineHighlightSpan ul = new UnderlineHighlightSpan();
                // Both spans cover the same range: the underline span draws the word and the click
                // span takes the tap.
                spannable.setSpan(ul, ws, we, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new WordClickSpan(content.substring(ws, we), ul, ws, we),
                        ws, we, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hasClickableSpan = true;
            }
        }
        textView.setText(spannable);
        if (hasClickableSpan) {
            // LinkMovementMethod is what sends taps to ClickableSpan; the transparent highlight
            // colour hides the default press tint.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(0x00000000);
        } else {
            textView.setMovementMethod(null);
        }
    }

    // 可点词：点击后点亮下划线、查释义并朗读
    public final class WordClickSpan extends ClickableSpan {
        public final String word;
        public final UnderlineHighlightSpan span;
        public final int start;
        public final int end;

        public WordClickSpan(String word, UnderlineHighlightSpan span, int start, int end) {
            this.word = word;
            this.span = span;
            this.start = start;
            this.end = end;
        }

        @Override
        public void onClick(@NonNull View view) {
            // A previously lit span in another turn is dimmed in its own host view, which may
            // differ from the view tapped now.
            if (activeSpan != null && activeSpan != span && activeSpan.highlighted) {
                activeSpan.highlighted = false;
                if (activeSpan.hostView != null) activeSpan.hostView.invalidate();
            }
            activeSpan = span;
            // The host view is known only at click time, since spans are built in setTurnEnglish
            // before any view is tapped.
            span.hostView = view;
            span.highlighted = true;
            view.invalidate();
            highlightedView = view;
            spanStart = start;
            spanEnd = end;
            if (!TextUtils.isEmpty(word)) {
                // The lookup is queued only when the layout has a gloss card, but the word is
                // spoken either way.
                if (glossCard != null) {
                    pendingWord = word;
                    executor.execute(new GlossLookupTask(2, DialogueDetailActivity.this, word));
                }
                speakWord(word);
            }
        }

        @Override
        public void updateDrawState(@NonNull android.text.TextPaint ds) {
            // 不画默认链接下划线；可点词高亮由 UnderlineHighlightSpan 画（词级细线）
            ds.setUnderlineText(false);
        }
    }
}
