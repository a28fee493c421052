/*
 * Runs one phonics challenge round for the unit chosen by the "unit_index" extra, using three
 * question types: pick the letter for a played sound, pick the sound for a shown letter, and
 * record yourself reading an example word. buildQuizItems makes a shuffled item list from the
 * unit's letters. showNextQuestion resets the shared views and the answered flag, then hands each
 * item to a per-type setup method that wires the option buttons or the recording controls. Every
 * answer path increments currentIndex and calls showNextQuestion again, until the index passes the
 * end and showComplete scores the round. The result becomes 0–3 stars, stored in ProgressStore
 * preferences under per-unit "stars_" and "passed_" keys that the menu screen reads.
 */
package com.melvovex.studybox.activity.English;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PhonicsRepository;

import app.quiz2.PhonicsPlayer;
import app.quiz2.ProgressStore;
import app.quiz2.SimpleRecorder;
import app.quiz2.SoundEffects;
import app.quiz2.StarStore;
import app.quiz2.StudyStats;
import app.quiz2.WordPlayer;
import app.stats.StudyUtils;
import app.ui.GameResultDialog;
import app.util.ActivityUiHelper;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 自然拼读·闯关 —— 混合题型制。
 * 支持 A 听音选字母、B 看字母选拼读音、C 跟读打卡 三种题型。
 */
public class PhonicsQuizActivity extends AppCompatActivity {
    public static final int DEFAULT_ZERO = 0;

    /**
     * Request code sent with the microphone permission request; onRequestPermissionsResult reacts
     * only to this value.
     */
    private static final int REQ_RECORD_AUDIO = 3001;

    public final ArrayList<QuizItem> quizItems = new ArrayList<>();
    public final Random random = new Random();

    /**
     * Clamped in onCreate to a valid unit, then reused in the "stars_"/"passed_" preference keys
     * and in the recording keys.
     */
    public int unitIndex;
    public List<PhonicsRepository.PhonicsLetter> letters;

    /**
     * correctCount also counts follow-along confirmations, and totalQuestions counts them as
     * questions too.
     */
    public int currentIndex = 0;
    public int correctCount = 0;
    /**
     * Incremented when a question is shown, not when it is answered, so a retry
     * must reset it to 0.
     */
    public int totalQuestions = 0;
    /**
     * Guards each question against a second tap while the delayed advance is pending;
     * showNextQuestion sets it back to false.
     */
    public boolean answered = false;

    public PhonicsPlayer audioPlayer;
    public SimpleRecorder recordManager;
    public ProgressStore progressStore;
    public SoundEffects feedbackPlayer;

    public TextView progressText, scoreText;
    public TextView questionTipText, bigQuestionText, questionWordText;
    public View playSoundButton;
    public View recordButton, doneButton, replayButton;
    public View recordIcon;
    public TextView recordStatusText;
    public View waveContainer;
    /**
     * Tracks whether the recording UI is showing, separately from recordManager.recording, so the
     * record button can toggle between start and stop.
     */
    public boolean recording = false;
    /**
     * Wave-bar animators started by showRecordingUi; kept so stopRecordingAnimations can cancel
     * every one of them.
     */
    public final java.util.ArrayList<ValueAnimator> animators = new java.util.ArrayList<>();
    public View dakaLayout;
    public View dakaActionLayout;
    public android.widget.LinearLayout optionsLayout;
    public View progressBar;

    private static final int QUIZ_TYPE_LISTEN = 1;
    private static final int QUIZ_TYPE_READ = 2;
    private static final int QUIZ_TYPE_REPEAT = 3;

    /**
     * One round entry: a question type (QUIZ_TYPE_LISTEN, _READ or _REPEAT) and the letter it asks
     * about.
     */
    public static final class QuizItem {
        public int type;
        public PhonicsRepository.PhonicsLetter letter;
        public QuizItem(int type, PhonicsRepository.PhonicsLetter letter) {
            this.type = type;
            this.letter = letter;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonics_quiz);

        unitIndex = getIntent().getIntExtra("unit_index", 0);
        List<PhonicsRepository.PhonicsUnit> units = PhonicsRepository.buildUnits();
        // An out-of-range extra falls back to the first unit instead of throwing from units.get.
        if (unitIndex < 0 || unitIndex >= units.size()) unitIndex = 0;
        PhonicsRepository.PhonicsUnit unit = units.get(unitIndex);

        ActivityUiHelper.setTitleBar(this, unit.unitName + " · 闯关");

        audioPlayer = new PhonicsPlayer(this);
        recordManager = new SimpleRecorder(this);
        progressStore = new ProgressStore(this);
        feedbackPlayer = new SoundEffects(this);
        letters = unit.letterList;

        buildQuizItems();

        progressText = findViewById(R.id.tv_progress);
        scoreText = findViewById(R.id.tv_score);
        questionTipText = findViewById(R.id.tv_question_tip);
        bigQuestionText = findViewById(R.id.tv_question_big);
        questionWordText = findViewById(R.id.tv_question_word);
        playSoundButton = findViewById(R.id.btn_play_sound);

        recordButton = findViewById(R.id.btn_daka_record);
        doneButton = findViewById(R.id.btn_daka_done);
        replayButton = findViewById(R.id.btn_daka_replay);
        recordIcon = findViewById(R.id.iv_daka_record_icon);
        recordStatusText = findViewById(R.id.tv_daka_record_text);
        waveContainer = findViewById(R.id.ll_daka_wave);
        dakaLayout = findViewById(R.id.ll_daka);
        dakaActionLayout = findViewById(R.id.ll_daka_action);

        optionsLayout = findViewById(R.id.ll_options);
        progressBar = findViewById(R.id.progress_bar);

        // Starts the round at currentIndex 0; the views must be looked up first because
        // showNextQuestion writes to them directly.
        showNextQuestion();
    }

    public final void buildQuizItems() {
        quizItems.clear();
        for (int i = 0; i < letters.size(); i++) {
            // Before the shuffle, even positions become listen items and odd positions become read
            // items. For example, 5 letters give listen items for letters 0, 2 and 4 and read
            // items for 1 and 3.
            int type = (i % 2 == 0) ? QUIZ_TYPE_LISTEN : QUIZ_TYPE_READ;
            quizItems.add(new QuizItem(type, letters.get(i)));
        }
        // Up to two follow-along items are added for the first letters, so 5 letters give 7 items
        // in all. An empty unit gives no items, and the round goes straight to showComplete.
        int repeatCount = Math.min(2, letters.size());
        for (int i = 0; i < repeatCount; i++) {
            quizItems.add(new QuizItem(QUIZ_TYPE_REPEAT, letters.get(i)));
        }
        Collections.shuffle(quizItems, random);
    }

    public final void showNextQuestion() {
        // Reaching the end of the list ends the round; the same check runs after every answer and
        // after a retry.
        if (currentIndex >= quizItems.size()) {
            showComplete();
            return;
        }
        answered = false;

        // Stops any recording still running from a follow-along question before the views are
        // reused.
        if (recordManager != null && recordManager.recording) recordManager.stopRecording();
        if (recording) showRecordingUi(false);

        QuizItem item = quizItems.get(currentIndex);

        progressText.setText((currentIndex + 1) + " / " + quizItems.size());
        scoreText.setText("正确 " + correctCount);

        // Posted so the parent has been laid out and has a real width. The bar shows completed
        // items: at item 4 of 7, currentIndex is 3, so it fills 3/7 of the parent.
        progressBar.post(() -> {
            int progressBarWidth = ((View) progressBar.getParent()).getWidth();
            float ratio = (float) currentIndex / quizItems.size();
            progressBar.getLayoutParams().width = (int) (progressBarWidth * ratio);
            progressBar.requestLayout();
        });

        // The option buttons, sound button, follow-along panels and example word are cleared or
        // hidden, and the big text is reset to 80sp; each case below shows only what its type
        // needs.
        optionsLayout.removeAllViews();
        playSoundButton.setVisibility(View.GONE);

        dakaLayout.setVisibility(View.GONE);
        dakaActionLayout.setVisibility(View.GONE);
        questionWordText.setVisibility(View.GONE);

        bigQuestionText.setVisibility(View.VISIBLE);
        bigQuestionText.setTextSize(80);

        switch (item.type) {
            case QUIZ_TYPE_READ:
                totalQuestions++;
                questionTipText.setText("这个字母的自然拼读音是？");
                bigQuestionText.setText(item.letter.letter);
                questionWordText.setVisibility(View.VISIBLE);
                questionWordText.setText(item.letter.exampleWord.icon + " " + item.letter.exampleWord.word + " · " + item.letter.exampleWord.cnMean);
                setupReadQuestion(item);
                break;
            case QUIZ_TYPE_LISTEN:
                totalQuestions++;
                questionTipText.setText("听一听，这是哪个字母？");
                bigQuestionText.setText("?");
                playSoundButton.setVisibility(View.VISIBLE);
                // The listener is replaced on every listen question, so the button always plays
                // the current target. The sound also plays once right away.
                playSoundButton.setOnClickListener(v -> {
                    audioPlayer.playPhonics(item.letter.audioKey.phonics, item.letter.exampleWord.word);
                });
                audioPlayer.playPhonics(item.letter.audioKey.phonics, item.letter.exampleWord.word);
                setupListenQuestion(item);
                break;
            case QUIZ_TYPE_REPEAT:
                totalQuestions++;
                questionTipText.setText("看例词，跟读打卡");
                bigQuestionText.setText(item.letter.exampleWord.icon);
                bigQuestionText.setTextSize(64);
                questionWordText.setVisibility(View.VISIBLE);
                questionWordText.setText(item.letter.exampleWord.word + " " + item.letter.exampleWord.phonetic + " · " + item.letter.exampleWord.cnMean);
                dakaLayout.setVisibility(View.VISIBLE);
                dakaActionLayout.setVisibility(View.VISIBLE);
                // Follow-along items play the example-word audio key, while listen items play the
                // phonics key.
                audioPlayer.playPhonics(item.letter.audioKey.exampleWord, item.letter.exampleWord.word);
                setupRepeatPractice(item);
                break;
        }
    }

    private void setupReadQuestion(QuizItem item) {
        PhonicsRepository.PhonicsLetter target = item.letter;
        List<String> candidates = new ArrayList<>();
        for (PhonicsRepository.PhonicsLetter l : letters) {
            // Collects distinct sounds other than the target's, so a sound shared by several
            // letters appears only once and never duplicates the correct answer.
            if (!l.phonicsSound.equals(target.phonicsSound) && !candidates.contains(l.phonicsSound)) {
                candidates.add(l.phonicsSound);
            }
        }
        Collections.shuffle(candidates, random);
        List<String> options = new ArrayList<>();
        options.add(target.phonicsSound);
        // The correct sound plus up to three shuffled distractors; a unit with fewer distinct
        // sounds gives fewer than four buttons.
        for (int i = 0; i < candidates.size() && options.size() < 4; i++) {
            options.add(candidates.get(i));
        }
        // Shuffled again so the correct sound is not always the first button.
        Collections.shuffle(options, random);

        for (String opt : options) {
            TextView btn = addOptionView(opt);
            btn.setTextSize(22);
            btn.setOnClickListener(v -> {
                if (answered) return;
                answered = true;
                handleAnswer(opt.equals(target.phonicsSound), btn, target.letter);
            });
        }
    }

    private void setupListenQuestion(QuizItem item) {
        PhonicsRepository.PhonicsLetter target = item.letter;
        List<PhonicsRepository.PhonicsLetter> pool = new ArrayList<>(letters);
        // Removes the target from the copy so it cannot also appear as a distractor; the remaining
        // letters are shuffled and up to three are taken.
        pool.remove(target);
        Collections.shuffle(pool, random);
        List<PhonicsRepository.PhonicsLetter> options = new ArrayList<>();
        options.add(target);
        for (int i = 0; i < pool.size() && options.size() < 4; i++) {
            options.add(pool.get(i));
        }
        Collections.shuffle(options, random);

        for (PhonicsRepository.PhonicsLetter opt : options) {
            TextView btn = addOptionView(opt.letter);
            btn.setOnClickListener(v -> {
                if (answered) return;
                answered = true;
                // Correctness uses equals against the target letter object. On a wrong answer the
                // target's letter string is what gets shown.
                handleAnswer(opt.equals(target), btn, target.letter);
            });
        }
    }

    private void setupRepeatPractice(QuizItem item) {
        PhonicsRepository.PhonicsLetter letter = item.letter;
        int letterIndex = letters.indexOf(letter);
        // The key is unique per unit and per letter position, so a recording is kept across
        // rounds. For example, unit 1, letter 0 gives "unit1_letter0".
        String recordKey = "unit" + unitIndex + "_letter" + letterIndex;

        showRecordingUi(false);
        // The replay button appears only when a recording already exists for this key.
        replayButton.setVisibility(recordManager.hasRecording(recordKey) ? View.VISIBLE : View.GONE);

        recordButton.setOnClickListener(v -> {
            // A second tap while recording stops it and brings back replay if a file now exists.
            if (recording) {
                if (recordManager.recording) recordManager.stopRecording();
                showRecordingUi(false);
                replayButton.setVisibility(recordManager.hasRecording(recordKey) ? View.VISIBLE : View.GONE);
                return;
            }
            // Without permission the tap only asks for it and returns; recording starts on the
            // next tap once permission is granted.
            if (!recordManager.hasPermission()) {
                androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.RECORD_AUDIO}, REQ_RECORD_AUDIO);
                return;
            }
            recordManager.startRecording(recordKey);
            showRecordingUi(true);
            replayButton.setVisibility(View.GONE);
        });

        // Replay toggles playback: a tap while playing stops it. A failed play (no recording)
        // shows a toast instead.
        replayButton.setOnClickListener(v -> {
            if (recordManager.isPlaying()) {
                recordManager.stopPlayback();
            } else {
                boolean played = recordManager.playRecording(recordKey);
                if (!played) {
                    Toast.makeText(this, "还没有录音", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A long press deletes this letter's recording and hides replay until a new one is made.
        replayButton.setOnLongClickListener(v -> {
            recordManager.deleteRecording(recordKey);
            replayButton.setVisibility(View.GONE);
            Toast.makeText(this, "已删除录音", Toast.LENGTH_SHORT).show();
            return true;
        });

        // Confirming a follow-along item always counts as correct, whether or not anything was
        // recorded.
        doneButton.setOnClickListener(v -> {
            if (answered) return;
            answered = true;
            correctCount++;
            doneButton.setBackgroundResource(R.drawable.bg_phonics_btn_primary);
            if (feedbackPlayer != null) feedbackPlayer.playMatchSuccess();
            scoreText.setText("正确 " + correctCount);
            // A short 400 ms pause lets the button feedback show before moving on.
            doneButton.postDelayed(() -> {
                currentIndex++;
                showNextQuestion();
            }, 400);
        });
    }

    public final void showRecordingUi(boolean active) {
        recording = active;
        if (active) {
            recordButton.setBackgroundResource(R.drawable.bg_phonics_record_active);
            recordIcon.setVisibility(View.GONE);
            recordStatusText.setText("正在录音");
            recordStatusText.setTextColor(Color.WHITE);
            waveContainer.setVisibility(View.VISIBLE);
            // Clears earlier animators first so repeated calls do not stack animations on the same
            // bars.
            stopRecordingAnimations();
            if (waveContainer instanceof ViewGroup) {
                ViewGroup wave = (ViewGroup) waveContainer;
                for (int i = 0; i < wave.getChildCount(); i++) {
                    View bar = wave.getChildAt(i);
                    ObjectAnimator va = ObjectAnimator.ofFloat(bar, "scaleY", bar.getScaleY(), 1f, 0.35f, 1f);
                    // Durations are staggered so the bars move out of step: bar 0 runs 480 ms, bar
                    // 1 570 ms, bar 2 660 ms.
                    va.setDuration(480 + i * 90L);
                    va.setRepeatCount(ValueAnimator.INFINITE);
                    va.setRepeatMode(ValueAnimator.RESTART);
                    va.setInterpolator(new LinearInterpolator());
                    va.start();
                    animators.add(va);
                }
            }
        } else {
            stopRecordingAnimations();
            recordButton.setBackgroundResource(R.drawable.bg_phonics_record_idle);
            recordIcon.setVisibility(View.VISIBLE);
            recordStatusText.setText("点击开始录音");
            recordStatusText.setTextColor(Color.parseColor("#C0503F"));
            waveContainer.setVisibility(View.GONE);
        }
    }

    public final void stopRecordingAnimations() {
        // Cancels and forgets every wave animator, then resets each bar's scaleY to 1 so a
        // cancelled mid-scale bar does not stay squashed.
        for (ValueAnimator va : animators) { va.cancel(); }
        animators.clear();
        if (waveContainer instanceof ViewGroup) {
            ViewGroup wave = (ViewGroup) waveContainer;
            for (int i = 0; i < wave.getChildCount(); i++) {
                wave.getChildAt(i).setScaleY(1f);
            }
        }
    }

    /**
     * Shared by listen and read questions. It colours the tapped button, updates the score text
     * and schedules the advance.
     */
    public final void handleAnswer(boolean isCorrect, TextView btn, String correctText) {
        if (isCorrect) {
            correctCount++;
            btn.setBackgroundResource(R.drawable.bg_phonics_btn_primary);
            btn.setTextColor(Color.WHITE);
            feedbackPlayer.playMatchSuccess();
        } else {
            btn.setBackgroundResource(R.drawable.bg_phonics_btn_record);
            btn.setTextColor(0xFFC0503F);
            feedbackPlayer.playMatchFail();
        }
        scoreText.setText("正确 " + correctCount);
        // A correct answer advances after one second. A wrong one advances only when ToastHelper's
        // callback runs after it has shown correctText.
        if (isCorrect) {
            // 答对后停留 1 秒再进下一题
            btn.postDelayed(() -> {
                currentIndex++;
                showNextQuestion();
            }, 1000);
        } else {
            // 答错时弹出正确答案，之后进下一题
            ToastHelper.showForActivity(this, correctText,
                    () -> { currentIndex++; showNextQuestion(); });
        }
    }

    public final TextView addOptionView(String text) {
        TextView btn = (TextView) LayoutInflater.from(this).inflate(R.layout.item_phonics_quiz_option, optionsLayout, false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 12dp top margin is converted to pixels; at density 3.0 that is 36px.
        lp.topMargin = (int) (12 * getResources().getDisplayMetrics().density);
        btn.setLayoutParams(lp);
        btn.setGravity(Gravity.CENTER);
        btn.setText(text);
        optionsLayout.addView(btn);
        return btn;
    }

    private void showComplete() {
        // 记入当日学习 + 本轮结果
        StudyStats.recordToday(this);
        // The round counts as a study session each time it ends, including after retries.
        StudyUtils.recordStudySession(this,
                "ENGLISH", "自然拼读", null, 0, 0);
        progressBar.post(() -> {
            int progressBarWidth = ((View) progressBar.getParent()).getWidth();
            progressBar.getLayoutParams().width = progressBarWidth;
            progressBar.requestLayout();
        });
        progressText.setText("闯关完成");

        // Integer percentage; an empty round counts as 100. For example, 6 of 7 gives 600/7 = 85.
        int pct = (totalQuestions == 0) ? 100 : (correctCount * 100 / totalQuestions);
        // 100% gives 3 stars, 80–99 gives 2, 60–79 gives 1, and lower gives 0. So 85 gives 2
        // stars, and 4 of 7 (57) gives 0.
        int stars = pct >= 100 ? 3 : pct >= 80 ? 2 : pct >= 60 ? 1 : 0;

        // 只保存本单元的最高星级
        if (stars > progressStore.prefs.getInt("stars_" + unitIndex, 0)) {
            // Only a higher result overwrites the stored value, so a weaker retry never lowers the
            // unit's stars.
            progressStore.prefs.edit().putInt("stars_" + unitIndex, stars).apply();
        }
        // Any star marks the unit passed, which unlocks the next unit in the menu; nothing here
        // clears the flag.
        if (stars > 0) progressStore.prefs.edit().putBoolean("passed_" + unitIndex, true).apply();
        // Every completed round with stars awards stars × 2, so a 2-star round adds 4 stars,
        // retries included.
        if (stars > 0) {
            // 通关按星级 ×2 发放星星
            StarStore.addStars(this, stars * 2);
            feedbackPlayer.playLevelWin();
        } else {
            feedbackPlayer.playMatchFail();
        }

        StringBuilder starsText = new StringBuilder();
        // Always three symbols, filled ones first; 2 stars gives "★★☆".
        for (int i = 0; i < 3; i++) starsText.append(i < stars ? "★" : "☆");

        GameResultDialog dialog = new GameResultDialog(this);
        dialog.titleView.setText(stars > 0 ? "闯关成功！" : "再试一次吧");
        dialog.messageView.setText("正确 " + correctCount + " / " + totalQuestions + "\n" + starsText);
        dialog.setPositiveButton("再来一次", () -> {
            // A retry resets all counters, then rebuilds and reshuffles the items, so the new
            // round has a different order.
            currentIndex = 0; correctCount = 0; totalQuestions = 0; answered = false;
            buildQuizItems();
            showNextQuestion();
        });
        dialog.setNegativeButton("返回", this::finish);
        // The dialog cannot be dismissed, so the user must choose retry or return.
        dialog.cancelable = false;
        dialog.show();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_RECORD_AUDIO) {
            // Granting permission does not start recording; the user has to tap record again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "已获得录音权限，请再点一次录音", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "需要录音权限才能跟读", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Dismisses any toast still showing for this activity before the players are released.
        ToastHelper.dismissForActivity(this);
        if (audioPlayer != null) {
            audioPlayer.stopAndRelease();
            // The player's online word player is released separately after stopAndRelease.
            WordPlayer wordPlayer = audioPlayer.online;
            if (wordPlayer != null) wordPlayer.release();
        }
        if (recordManager != null) recordManager.stopAll();
        stopRecordingAnimations();
        if (feedbackPlayer != null) feedbackPlayer.release();
        super.onDestroy();
    }
}
