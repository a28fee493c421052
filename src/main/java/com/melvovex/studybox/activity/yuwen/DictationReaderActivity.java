/*
 * Reads a list of words aloud for dictation, one word at a time, giving each word a 120-second
 * countdown. Words and optional pinyin arrive as intent extras. loadCurrentWord sets up a word,
 * reads it once and starts countdownTask. countdownTask ticks every second on the main-thread
 * handler, animates the ring, triggers the later readings at multiples of the chosen interval, and
 * calls advanceWord when time runs out. Pausing, leaving the screen and destroying the activity
 * all stop the ticks and both speech engines, and a completion dialog follows the last word.
 */
package com.melvovex.studybox.activity.yuwen;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.HanziPinyin;
import com.melvovex.studybox.view.RingCountdownView;

import app.quiz2.SpeechManager;
import app.quiz2.StudyStats;
import app.quiz2.SystemTtsPlayer;
import app.callback.DictationClickListener;
import app.callback.DictationReaderCallback;
import app.callback.DictationReaderRunnable;
import app.callback.TextExtractor;
import app.ui.PaperResultDialog;
import app.stats.StudyUtils;
import app.game.ViewAnimatorUpdateListener;
import app.util.ActivityUiHelper;

import java.util.ArrayList;

public class DictationReaderActivity extends AppCompatActivity {

    /**
     * Each word is read at most this many times; both speakRepeat and the countdown check
     * readCount against it.
     */
    private static final int MAX_READ_COUNT = 3;

    // 每遍之间的间隔秒数
    public static final int[] INTERVALS = {30, 45, 60};

    /**
     * Seconds spent on every word whatever interval is chosen; with the default 45 s interval the
     * readings fall at 0, 45 and 90 s, and the word advances at 120 s.
     */
    private static final int TOTAL_WAIT_SECONDS = 120;

    public Button pauseButton;
    public Button nextButton;
    public TextView progressText;
    public TextView speakStatusText;
    public ImageView speakerIcon;
    public TextView wordPeekText;
    public TextView intervalText;
    public View shuffleButton;
    public View peekButton;
    public TextView shuffleLabel;
    public TextView peekLabel;

    public RingCountdownView ringCountdown;

    public ArrayList<String> words = new ArrayList<>();
    public ArrayList<String> pinyins = new ArrayList<>();

    /** 播报顺序：选中词在 words 中的下标 */
    public final ArrayList<Integer> playOrder = new ArrayList<>();
    /**
     * orderPosition is the step within playOrder, while currentIndex is the index in words and
     * pinyins that this step maps to.
     */
    public int orderPosition = 0;
    public int currentIndex = 0;

    public String currentWord;
    public String currentPinyin;

    public SpeechManager onlineSpeech;
    public SystemTtsPlayer speechHelper;

    public final Handler handler = new Handler(Looper.getMainLooper());

    public int elapsedSeconds = 0;
    /**
     * readCount counts readings of the current word and is reset by loadCurrentWord; intervalIndex
     * picks from INTERVALS, so it must stay within 0 to 2, and it starts at the 45 s entry.
     */
    public int readCount = 0;
    public int intervalIndex = 1;
    public boolean paused = false;
    public boolean shuffled = false;
    public boolean showWord = false;
    /**
     * started becomes true once the first word is loaded, so onPause does nothing before playback
     * begins.
     */
    public boolean started = false;
    public boolean onlineFallback = false;

    /**
     * Runs once per second; returning early while paused without reposting ends the tick chain
     * until togglePause posts it again.
     */
    public final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (paused) return;
            elapsedSeconds++;
            int remain = Math.max(0, TOTAL_WAIT_SECONDS - elapsedSeconds);

            // 圆环从当前进度平滑过渡到剩余比例
            RingCountdownView ring = ringCountdown;
            // Example: after 30 ticks remain is 90, so the ring target is 90 / 120 = 0.75. The 900
            // ms animation ends before the next 1000 ms tick, and cancelling any running animator
            // first leaves only one animation driving progress.
            ring.totalSeconds = Math.max(1, TOTAL_WAIT_SECONDS);
            ring.remainingSeconds = Math.max(0, remain);
            float target = Math.max(0.0f, Math.min(1.0f, (float) ring.remainingSeconds / ring.totalSeconds));
            if (ring.animator != null) {
                ring.animator.cancel();
            }
            ring.animator = ValueAnimator.ofFloat(ring.progress, target);
            ring.animator.setDuration(900L);
            ring.animator.setInterpolator(new LinearInterpolator());
            ring.animator.addUpdateListener(new ViewAnimatorUpdateListener(ring, 1));
            ring.animator.start();

            // A reading is due once elapsed time reaches readCount times the interval; the first
            // reading already happened in loadCurrentWord, so readCount is at least 1 here, and
            // with a 30 s interval the second and third readings come at 30 and 60 s.
            if (readCount < MAX_READ_COUNT
                    && elapsedSeconds >= readCount * INTERVALS[intervalIndex]) {
                speakRepeat();
            }

            // At zero the tick is not reposted; advanceWord takes over, and loadCurrentWord starts
            // a fresh chain for the next word.
            if (remain <= 0) {
                advanceWord();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictation_reader);
        ActivityUiHelper.setTitleBar(this, "听写报词");

        words = getIntent().getStringArrayListExtra("words");
        pinyins = getIntent().getStringArrayListExtra("pinyins");

        // An absent or empty word list ends the activity at once, since loadCurrentWord needs at
        // least one entry.
        if (words == null) words = new ArrayList<>();
        if (words.isEmpty()) {
            Toast.makeText(this, "没有收到词组，请返回重试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // A missing or mismatched pinyin list is replaced by one null per word, so index lookups
        // stay in range and loadCurrentWord derives the pinyin from the word instead.
        if (pinyins == null || pinyins.size() != words.size()) {
            pinyins = new ArrayList<>();
            for (int i = 0; i < words.size(); i++) pinyins.add(null);
        }

        progressText = findViewById(R.id.tv_progress);
        speakStatusText = findViewById(R.id.tv_speak_status);
        speakerIcon = findViewById(R.id.tv_speaker);
        wordPeekText = findViewById(R.id.tv_word_peek);
        intervalText = findViewById(R.id.btn_interval);
        shuffleButton = findViewById(R.id.btn_shuffle);
        peekButton = findViewById(R.id.btn_peek);
        shuffleLabel = findViewById(R.id.tv_shuffle_label);
        peekLabel = findViewById(R.id.tv_peek_label);
        pauseButton = findViewById(R.id.btn_pause);
        nextButton = findViewById(R.id.btn_next);
        ringCountdown = findViewById(R.id.ring_countdown);

        pauseButton.setOnClickListener(new DictationClickListener(this, 0));
        nextButton.setOnClickListener(new DictationClickListener(this, 1));
        shuffleButton.setOnClickListener(new DictationClickListener(this, 2));
        peekButton.setOnClickListener(new DictationClickListener(this, 3));
        intervalText.setOnClickListener(new DictationClickListener(this, 4));
        speakerIcon.setOnClickListener(new DictationClickListener(this, 5));

        updateIntervalText();
        shuffleLabel.setText(shuffled ? "随机播放" : "顺序播放");
        peekLabel.setText(showWord ? "隐藏词语" : "查看词语");

        buildPlayOrder();

        speakStatusText.setText("正在准备语音…");

        onlineSpeech = new SpeechManager();
        speechHelper = new SystemTtsPlayer(this, new TextExtractor(0));

        // Posted 600 ms later on the main looper; the removeCallbacksAndMessages call in onDestroy
        // drops it if the activity closes first.
        handler.postDelayed(new DictationReaderRunnable(this, 0), 600);
    }

    /**
     * Fills playOrder with 0 to words.size() - 1 in ascending order, so three words give [0, 1,
     * 2].
     */
    public final void buildPlayOrder() {
        playOrder.clear();
        for (int i = 0; i < words.size(); i++) {
            playOrder.add(i);
        }
    }

    /**
     * Requires orderPosition to lie within playOrder. Resets the per-word counters and the paused
     * state, reads the word immediately, then restarts the countdown; removing any queued tick
     * first keeps two chains from running and doubling the count speed.
     */
    public final void loadCurrentWord() {
        if (!started) started = true;

        currentIndex = playOrder.get(orderPosition);
        currentWord = words.get(currentIndex);
        currentPinyin = pinyins.get(currentIndex);
        if (currentPinyin == null) {
            currentPinyin = HanziPinyin.getPinyin(currentWord);
        }

        elapsedSeconds = 0;
        readCount = 0;
        paused = false;
        pauseButton.setText("暂停");

        progressText.setText("第 " + (orderPosition + 1) + " / " + playOrder.size() + " 词");
        ringCountdown.setRemainingSeconds(TOTAL_WAIT_SECONDS);
        ringCountdown.setHint("");
        updateWordView();

        speakRepeat();

        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
    }

    /**
     * Increments readCount before speaking, so the status shows 1-based progress such as 2 / 3;
     * calls past the limit do nothing.
     */
    public final void speakRepeat() {
        if (readCount >= MAX_READ_COUNT) return;
        readCount++;
        speakStatusText.setText("正在读第 " + readCount + " / " + MAX_READ_COUNT + " 遍");

        if (speakerIcon != null) {
            speakerIcon.clearAnimation();
            speakerIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.speaker_bounce));
        }

        speakWord(currentWord, true);
    }

    /**
     * Empty text is ignored. While onlineFallback is false, online speech is tried first. The
     * first onSpeechError in that state sets the flag and re-reads the same text with system speech.
     * Nothing here clears the flag, so later words go straight to system speech.
     */
    public final void speakWord(final String text, final boolean autoPlay) {
        if (TextUtils.isEmpty(text)) return;

        // 未切换到系统语音前优先使用在线语音，失败时改用系统语音重读
        if (!onlineFallback && onlineSpeech != null) {
            onlineSpeech.speakChineseWithLevel(text, 4,
                    new SpeechManager.SpeechCallback() {
                        @Override public void onSpeechStart() {
                            if (autoPlay) showWaitHint();
                        }

                        @Override public void onSpeechError() {
                            if (!onlineFallback) {
                                onlineFallback = true;
                                Toast.makeText(DictationReaderActivity.this,
                                        "在线语音不可用，已切换系统语音", Toast.LENGTH_SHORT).show();
                                speakWord(text, autoPlay);
                            } else if (autoPlay) {
                                showWaitHint();
                            }
                        }

                        // A normal finish only shows the hint; errors switch to the system voice.
                        @Override public void onSpeechEnd() {
                            if (autoPlay) showWaitHint();
                        }
                    });
            // Returning here leaves the outcome to the callback; on an error the callback calls
            // speakWord again, and that call now takes the system branch below.
            return;
        }

        // System speech is used only when both the engine and language flags are set; otherwise an
        // automatic reading shows the waiting hint at once in place of the reading status.
        if (speechHelper != null && speechHelper.engineReady && speechHelper.languageReady) {
            speechHelper.speak(text, new DictationReaderCallback(this, autoPlay));
        } else if (autoPlay) {
            showWaitHint();
        }
    }

    /**
     * The text depends only on readCount: after the last reading it says to wait for the timer,
     * before that it says to wait for the next reading.
     */
    public final void showWaitHint() {
        if (readCount >= MAX_READ_COUNT) {
            speakStatusText.setText("本词已读完，等计时结束");
        } else {
            speakStatusText.setText("等一会儿再读");
        }
    }

    /**
     * Stops the tick and any speech before moving on. After the last word it records today's
     * study, leaves orderPosition equal to playOrder.size(), and shows a dialog that cannot be
     * cancelled, so the user must pick one of its two buttons.
     */
    public final void advanceWord() {
        handler.removeCallbacks(countdownTask);
        stopSpeech();
        orderPosition++;
        if (orderPosition >= playOrder.size()) {
            StudyStats.recordToday(this);
            StudyUtils.recordStudySession(this, "YUWEN", "报词朗读", null, 0, 0);
            stopSpeech();
            speakStatusText.setText("全部报完啦");

            PaperResultDialog dlg = new PaperResultDialog(this);
            dlg.setBadgeResource(R.drawable.ic_yuwen_ear);
            dlg.setTitle("报词完成");
            dlg.setMessage("共报读 " + playOrder.size() + " 个词");
            dlg.setPrimaryButton("再听一遍", new DictationReaderRunnable(this, 1));
            dlg.setSecondaryButton("返回", new DictationReaderRunnable(this, 2));
            dlg.cancelable = false;
            dlg.show();
        } else {
            loadCurrentWord();
        }
    }

    /**
     * Clears the system player's done callback before stopping it. Exceptions from stop are
     * swallowed so the online player and the speaker icon are still reset.
     */
    public final void stopSpeech() {
        SystemTtsPlayer player = speechHelper;
        if (player != null) {
            player.doneCallback = null;
            TextToSpeech tts = player.tts;
            if (tts != null) {
                try {
                    tts.stop();
                } catch (Exception e) {}
            }
        }
        if (onlineSpeech != null) {
            onlineSpeech.stopAll();
        }
        if (speakerIcon != null) {
            speakerIcon.clearAnimation();
            speakerIcon.setTranslationY(0f);
        }
    }

    /**
     * elapsedSeconds is kept across a pause, so resuming continues the same countdown one second
     * later without reading again; the next reading waits for its threshold. Example: pausing at
     * 50 s elapsed sets the ring to 70.
     */
    public final void togglePause() {
        paused = !paused;
        if (paused) {
            handler.removeCallbacks(countdownTask);
            stopSpeech();
            pauseButton.setText("继续");
            speakStatusText.setText("已暂停");
            ringCountdown.setRemainingSeconds(Math.max(0, TOTAL_WAIT_SECONDS - elapsedSeconds));
        } else {
            pauseButton.setText("暂停");
            speakStatusText.setText(readCount >= MAX_READ_COUNT ? "本词已读完，等计时结束" : "继续报读");
            handler.removeCallbacks(countdownTask);
            handler.postDelayed(countdownTask, 1000);
        }
    }

    /**
     * Shows the current interval; index 1 gives "间隔 45s".
     */
    public final void updateIntervalText() {
        intervalText.setText("间隔 " + INTERVALS[intervalIndex] + "s");
    }

    /**
     * When shown, the pinyin is appended after two spaces if it is not empty; otherwise only the
     * word appears.
     */
    public final void updateWordView() {
        if (showWord) {
            String display = TextUtils.isEmpty(currentPinyin)
                    ? currentWord
                    : currentWord + ("  " + currentPinyin);
            wordPeekText.setText(display);
            wordPeekText.setTextColor(0xFF333333);
            wordPeekText.setTextSize(16);
        } else {
            wordPeekText.setText("词语已隐藏");
            wordPeekText.setTextColor(0xFF9A9184);
            wordPeekText.setTextSize(15);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removing every handler message stops both the countdown and the delayed start. The
        // system TTS is then shut down and its reference cleared, and engineReady is reset so the
        // readiness check in speakWord fails for any late call.
        handler.removeCallbacksAndMessages(null);
        SystemTtsPlayer player = speechHelper;
        if (player != null) {
            player.doneCallback = null;
            TextToSpeech tts = player.tts;
            if (tts != null) {
                try {
                    tts.stop();
                } catch (Exception e) {}
                try {
                    player.tts.shutdown();
                } catch (Exception e) {}
                player.tts = null;
            }
            player.engineReady = false;
        }
        if (onlineSpeech != null) onlineSpeech.stopAll();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // 切后台时暂停计时和播报；只有已经开始播报（started）才暂停。
        if (!paused && started) {
            togglePause();
        }
    }
}
