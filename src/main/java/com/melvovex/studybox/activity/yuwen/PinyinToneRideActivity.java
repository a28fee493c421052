/*
 * Runs one tone-quiz round. loadRound draws up to ten syllable groups from a built-in table and
 * gives each one a target tone, kept at the same index in correctTones. showQuestion then puts one
 * group at a time on four slope buttons. Once questionIndex passes the last question, it records
 * the session and shows a result dialog. Delayed UI work runs through mainHandler as two tasks,
 * pendingShow and pendingAdvance, which the lifecycle methods pause, queue again or cancel.
 */
package com.melvovex.studybox.activity.yuwen;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import com.melvovex.studybox.repository.PinyinToneWordRepository;

import app.stats.StudyUtils;

import app.callback.ActivityActionListener;
import app.callback.PinyinToneRideTask;
import app.callback.ScreenClickListener;

import app.quiz2.SoundEffects;
import app.quiz2.SpeechManager;

import app.util.ToastHelper;
import app.util.ActivityUiHelper;

import app.ui.PaperResultDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Holds all round state in public fields, so the listener and task objects built with this
 * activity can read and change it.
 */
public class PinyinToneRideActivity extends AppCompatActivity {

    public ProgressBar progressBar;

    public TextView progressText;

    public TextView stemText;

    public TextView feedbackText;

    public GridLayout slopeGrid;

    public View stemCard;

    /**
     * Slope button i is handed the tone number i + 1 in onCreate, so the array order sets which
     * tone each button stands for.
     */
    public LinearLayout[] slopeButtons;

    public TextView[] slopeTexts;

    public SoundEffects soundEffects;

    public SpeechManager speech;

    /**
     * Parallel to correctTones: index k in both lists describes question k, and loadRound keeps
     * their sizes equal.
     */
    public final ArrayList<PinyinToneWordRepository.ToneGroup> questions = new ArrayList<>();

    public final ArrayList<Integer> correctTones = new ArrayList<>();

    /**
     * Zero-based position in questions; a value equal to questions.size() makes showQuestion show
     * the result dialog instead of a question.
     */
    public int questionIndex = 0;

    public int correctCount = 0;

    /**
     * Reset to false each time a question is shown.
     */
    public boolean answered = false;

    public PinyinToneWordRepository.ToneGroup currentGroup;

    /**
     * Stays -1 until showQuestion loads the first question, then holds that question's entry from
     * correctTones, a tone from 1 to 4.
     */
    public int currentCorrectTone = -1;

    /**
     * Bound to the main looper, so tasks posted here run on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * onPause takes this off the handler but keeps the reference so onResume can post it again;
     * cancelAdvance both removes it and sets it to null.
     */
    public PinyinToneRideTask pendingAdvance;

    /**
     * At most one show task is queued, because showQuestion cancels the old one before posting a
     * new one.
     */
    public PinyinToneRideTask pendingShow;

    public static final int START_INDEX = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views found below exist only after this layout is set, and loadRound needs
        // progressBar, so this order must stay.
        setContentView(R.layout.activity_pinyin_tone_ride);
        ActivityUiHelper.setTitleBar(this, "声调大冒险");

        soundEffects = new SoundEffects(this);
        speech = new SpeechManager();

        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.tv_progress);
        stemText = findViewById(R.id.tv_stem);
        feedbackText = findViewById(R.id.tv_feedback);
        slopeGrid = findViewById(R.id.grid_slopes);
        stemCard = findViewById(R.id.card_stem);

        slopeButtons = new LinearLayout[]{
                findViewById(R.id.btn_slope_1),
                findViewById(R.id.btn_slope_2),
                findViewById(R.id.btn_slope_3),
                findViewById(R.id.btn_slope_4)
        };
        slopeTexts = new TextView[]{
                findViewById(R.id.tv_slope_1),
                findViewById(R.id.tv_slope_2),
                findViewById(R.id.tv_slope_3),
                findViewById(R.id.tv_slope_4)
        };

        // The stem card and every slope button get listeners built with this activity and a fixed
        // int; each slope button also gets its tone number.
        stemCard.setOnClickListener(new ActivityActionListener(this, 3));
        // 每个坡道按钮对应声调 1..4
        for (int i = 0; i < slopeButtons.length; i++) {
            slopeButtons[i].setOnClickListener(new ScreenClickListener(this, i + 1, 12));
        }

        // Runs before the empty check because it fills questions; with an empty round the activity
        // shows a toast and closes instead of opening a zero-question result dialog.
        loadRound();
        if (questions.isEmpty()) {
            Toast.makeText(this, "暂时没有可练习的声调哦", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Resets the counters before the first question is shown.
        questionIndex = START_INDEX;
        correctCount = 0;
        showQuestion();
    }

    public final void showQuestion() {
        // End of round. With ten questions, showQuestion is reached with questionIndex 10 after
        // the last answer and lands here.
        if (questionIndex >= questions.size()) {
            int total = questions.size();
            StudyUtils.recordStudySession(this, "YUWEN", "声调大冒险", "", total, correctCount);
            soundEffects.playLevelWin();
            PaperResultDialog dialog = new PaperResultDialog(this);
            dialog.setBadgeResource(R.drawable.ic_check_success);
            dialog.setTitle("练习完成");
            dialog.setMessage("本轮 " + total + " 题，答对 " + correctCount + " 题。");
            // The dialog's two buttons get tasks built with codes 1 and 2, the same task type that
            // showQuestion later posts with code 0.
            dialog.setPrimaryButton("再来一组", new PinyinToneRideTask(this, 1));
            dialog.setSecondaryButton("返回", new PinyinToneRideTask(this, 2));
            // Turning off cancel keeps the user from dismissing the dialog without choosing one of
            // its two buttons.
            dialog.cancelable = false;
            dialog.show();
            return;
        }

        // Clears the previous answer's state so the new question accepts input again.
        answered = false;
        feedbackText.setVisibility(View.GONE);
        // The bar takes the zero-based index, so it counts finished questions, while the text is
        // one-based: for question 0 of 10 the bar is empty and the text reads "1 / 10".
        progressBar.setProgress(questionIndex);
        progressText.setText((questionIndex + 1) + " / " + questions.size());

        currentGroup = questions.get(questionIndex);
        currentCorrectTone = correctTones.get(questionIndex);

        stemText.setText(currentGroup.base);
        for (int i = 0; i < slopeButtons.length; i++) {
            slopeButtons[i].setClickable(true);
            slopeButtons[i].setBackgroundResource(R.drawable.bg_option_card);
            // The four options come straight from the group's syllables array in index order; slot
            // i is shown on button i, whose tone number is i + 1.
            slopeTexts[i].setText(currentGroup.syllables[i]);
            slopeTexts[i].setTextColor(ContextCompat.getColor(this, R.color.ds_row_title));
        }

        slopeGrid.setColumnCount(2);

        // Clears any show task still queued from an earlier call, so a quick advance cannot leave
        // two tasks running for different questions.
        cancelPendingShow();
        pendingShow = new PinyinToneRideTask(this, 0);
        // The show task runs 450 ms after the question is laid out.
        mainHandler.postDelayed(pendingShow, 450);

    }

    // 从题库里抽出至多 10 组，每组有一个基准音节 + 4 个声调变体，并为每题分配正确声调
    public final void loadRound() {
        // Both lists are cleared together so they stay parallel when a new round is loaded over an
        // old one.
        questions.clear();
        correctTones.clear();

        ArrayList<PinyinToneWordRepository.ToneGroup> allQuestions = new ArrayList<>();
        // ma 妈 麻 马 骂
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("ma", "mā", "má", "mǎ", "mà", "妈", "麻", "马", "骂"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("ba", "bā", "bá", "bǎ", "bà", "八", "拔", "把", "爸"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("da", "dā", "dá", "dǎ", "dà", "搭", "答", "打", "大"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("mo", "mō", "mó", "mǒ", "mò", "摸", "摩", "抹", "墨"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("ge", "gē", "gé", "gě", "gè", "哥", "格", "葛", "个"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("ke", "kē", "ké", "kě", "kè", "科", "咳", "可", "课"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("hu", "hū", "hú", "hǔ", "hù", "呼", "湖", "虎", "户"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("ji", "jī", "jí", "jǐ", "jì", "鸡", "急", "几", "记"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("qi", "qī", "qí", "qǐ", "qì", "七", "骑", "起", "气"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("xi", "xī", "xí", "xǐ", "xì", "西", "习", "洗", "细"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("ju", "jū", "jú", "jǔ", "jù", "居", "菊", "举", "句"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("qu", "qū", "qú", "qǔ", "qù", "区", "渠", "取", "去"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("xu", "xū", "xú", "xǔ", "xù", "需", "徐", "许", "序"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("liu", "liū", "liú", "liǔ", "liù", "溜", "流", "柳", "六"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("zhi", "zhī", "zhí", "zhǐ", "zhì", "知", "直", "纸", "志"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("chi", "chī", "chí", "chǐ", "chì", "吃", "迟", "尺", "翅"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("shi", "shī", "shí", "shǐ", "shì", "诗", "十", "史", "是"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("yi", "yī", "yí", "yǐ", "yì", "衣", "姨", "椅", "意"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("wu", "wū", "wú", "wǔ", "wù", "屋", "无", "五", "雾"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("yin", "yīn", "yín", "yǐn", "yìn", "音", "银", "引", "印"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("yun", "yūn", "yún", "yǔn", "yùn", "晕", "云", "允", "运"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("ying", "yīng", "yíng", "yǐng", "yìng", "英", "赢", "影", "硬"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("bao", "bāo", "báo", "bǎo", "bào", "包", "薄", "宝", "报"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("fei", "fēi", "féi", "fěi", "fèi", "飞", "肥", "匪", "费"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("zhao", "zhāo", "zháo", "zhǎo", "zhào", "招", "着", "找", "照"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("zao", "zāo", "záo", "zǎo", "zào", "遭", "凿", "早", "造"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("tao", "tāo", "táo", "tǎo", "tào", "掏", "桃", "讨", "套"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("lao", "lāo", "láo", "lǎo", "lào", "捞", "劳", "老", "涝"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("zhou", "zhōu", "zhóu", "zhǒu", "zhòu", "周", "轴", "肘", "皱"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("chou", "chōu", "chóu", "chǒu", "chòu", "抽", "愁", "丑", "臭"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("shou", "shōu", "shóu", "shǒu", "shòu", "收", "熟", "手", "受"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("you", "yōu", "yóu", "yǒu", "yòu", "优", "油", "有", "又"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("lou", "lōu", "lóu", "lǒu", "lòu", "搂", "楼", "篓", "漏"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("liao", "liāo", "liáo", "liǎo", "liào", "撩", "聊", "了", "料"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("miao", "miāo", "miáo", "miǎo", "miào", "喵", "苗", "秒", "妙"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("qiao", "qiāo", "qiáo", "qiǎo", "qiào", "敲", "桥", "巧", "俏"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("bai", "bāi", "bái", "bǎi", "bài", "掰", "白", "百", "败"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("zhai", "zhāi", "zhái", "zhǎi", "zhài", "摘", "宅", "窄", "债"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("cai", "cāi", "cái", "cǎi", "cài", "猜", "才", "采", "菜"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("hui", "huī", "huí", "huǐ", "huì", "灰", "回", "毁", "会"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("tang", "tāng", "táng", "tǎng", "tàng", "汤", "糖", "躺", "烫"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("fang", "fāng", "fáng", "fǎng", "fàng", "方", "房", "访", "放"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("yang", "yāng", "yáng", "yǎng", "yàng", "央", "羊", "养", "样"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("wang", "wāng", "wáng", "wǎng", "wàng", "汪", "王", "网", "忘"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("tong", "tōng", "tóng", "tǒng", "tòng", "通", "同", "桶", "痛"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("duo", "duō", "duó", "duǒ", "duò", "多", "夺", "躲", "舵"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("tuo", "tuō", "tuó", "tuǒ", "tuò", "拖", "驼", "妥", "唾"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("guo", "guō", "guó", "guǒ", "guò", "锅", "国", "果", "过"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("zuo", "zuō", "zuó", "zuǒ", "zuò", "作", "昨", "左", "坐"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("ya", "yā", "yá", "yǎ", "yà", "鸭", "牙", "哑", "亚"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("wa", "wā", "wá", "wǎ", "wà", "挖", "娃", "瓦", "袜"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("zha", "zhā", "zhá", "zhǎ", "zhà", "扎", "闸", "眨", "炸"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("qian", "qiān", "qián", "qiǎn", "qiàn", "千", "钱", "浅", "欠"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("xian", "xiān", "xián", "xiǎn", "xiàn", "先", "闲", "显", "线"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("jie", "jiē", "jié", "jiě", "jiè", "接", "节", "姐", "界"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("xie", "xiē", "xié", "xiě", "xiè", "些", "鞋", "写", "谢"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("ye", "yē", "yé", "yě", "yè", "椰", "爷", "也", "夜"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("xue", "xuē", "xué", "xuě", "xuè", "靴", "学", "雪", "血"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("peng", "pēng", "péng", "pěng", "pèng", "烹", "朋", "捧", "碰"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("feng", "fēng", "féng", "fěng", "fèng", "风", "缝", "讽", "凤"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("cheng", "chēng", "chéng", "chěng", "chèng", "称", "成", "逞", "秤"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("sheng", "shēng", "shéng", "shěng", "shèng", "生", "绳", "省", "胜"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("qing", "qīng", "qíng", "qǐng", "qìng", "青", "情", "请", "庆"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("xing", "xīng", "xíng", "xǐng", "xìng", "星", "行", "醒", "姓"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("fen", "fēn", "fén", "fěn", "fèn", "分", "坟", "粉", "份"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("pin", "pīn", "pín", "pǐn", "pìn", "拼", "贫", "品", "聘"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("qin", "qīn", "qín", "qǐn", "qìn", "亲", "勤", "寝", "沁"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("wen", "wēn", "wén", "wěn", "wèn", "温", "文", "稳", "问"));
        allQuestions.add(new PinyinToneWordRepository.ToneGroup("sui", "suī", "suí", "suǐ", "suì", "虽", "随", "髓", "岁"));

        // 乱序：每次 loadRound 打乱
        ArrayList<PinyinToneWordRepository.ToneGroup> shuffled = new ArrayList<>(allQuestions);
        // Before the shuffle, the copy holds every group from the table.
        if (shuffled.isEmpty()) return;
        // 使用 nanoTime 作为种子
        long seed = System.nanoTime();
        // One Random drives all three shuffles below, so the choice of groups and the tone order
        // both vary from round to round.
        Random rnd = new Random(seed);
        Collections.shuffle(shuffled, rnd);
        
        // Caps the round at ten groups; a smaller table would give a shorter round.
        int total = Math.min(10, shuffled.size());
        List<PinyinToneWordRepository.ToneGroup> selected = shuffled.subList(0, total);

        // Copies the subList view into its own list, so the round does not depend on the shuffled
        // list.
        ArrayList<PinyinToneWordRepository.ToneGroup> round = new ArrayList<>(selected);
        
        // 確保每個聲調的正確答案數量大致相等
        ArrayList<Integer> finalCorrectTones = new ArrayList<>();
        // Splits total evenly over the four tones. With total 10: questionsPerTone = 2 and
        // remainingQuestions = 2, so the loop below adds 1,1,2,2,3,3,4,4.
        int questionsPerTone = total / 4;
        int remainingQuestions = total % 4;
        
        // 先為每個聲調分配基本數量的題目
        for (int tone = 1; tone <= 4; tone++) {
            for (int i = 0; i < questionsPerTone; i++) {
                finalCorrectTones.add(tone);
            }
        }
        
        // 如果還有剩餘題目，隨機分配給不同聲調
        ArrayList<Integer> tones = new ArrayList<>();
        tones.add(1);
        tones.add(2);
        tones.add(3);
        tones.add(4);
        // The first remainingQuestions entries of this shuffled list go to distinct tones. With
        // two left over, two different tones get a third question, such as 3 and 1, giving ten
        // targets in all.
        Collections.shuffle(tones, rnd);
        
        for (int i = 0; i < remainingQuestions; i++) {
            finalCorrectTones.add(tones.get(i));
        }
        
        // 再次打亂聲調分配順序
        Collections.shuffle(finalCorrectTones, rnd);

        // Both lists have total entries, so the double bound only guards against a size mismatch;
        // question i is paired with target i.
        for (int i = 0; i < round.size() && i < finalCorrectTones.size(); i++) {
            questions.add(round.get(i));
            correctTones.add(finalCorrectTones.get(i));
        }

        // The maximum is the question count, so the bar fills when setProgress reaches
        // questions.size().
        progressBar.setMax(questions.size());
    }

    // ------------------------------------------------------------------
    // 生命周期：释放资源，防止 pending 回调访问已死 Activity
    // ------------------------------------------------------------------

    @Override
    public final void onPause() {
        // A held advance is removed from the handler here, but the reference stays so it can be
        // posted again.
        super.onPause();
        // 离开页面：暂停待执行的下一题（onResume 重新排队），取消读音重播
        if (pendingAdvance != null) mainHandler.removeCallbacks(pendingAdvance);
        // The show task is removed and cleared, so it is not queued again on resume.
        cancelPendingShow();
        // Releases the speech player while the screen is hidden.
        if (speech != null) speech.releasePlayer();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // An advance held back by onPause is queued again.
        if (pendingAdvance != null) mainHandler.postDelayed(pendingAdvance, 1000);
    }

    @Override
    public final void onDestroy() {
        // Cleanup order: the toast tied to this activity is closed, both handler tasks are removed
        // and cleared, then audio is released, and super.onDestroy runs last.
        ToastHelper.dismissForActivity(this);
        // Unlike onPause, this also clears the reference, so a later onResume would find nothing
        // to post.
        cancelAdvance();
        cancelPendingShow();
        if (soundEffects != null) soundEffects.release();
        if (speech != null) speech.stopAll();
        super.onDestroy();
    }

    /**
     * Safe to call more than once: after the first call pendingAdvance is null and the check skips
     * the removal.
     */
    public final void cancelAdvance() {
        if (pendingAdvance != null) {
            mainHandler.removeCallbacks(pendingAdvance);
            pendingAdvance = null;
        }
    }

    /**
     * Same pattern as cancelAdvance for the show task. showQuestion calls it before posting, and
     * onPause and onDestroy call it too.
     */
    public final void cancelPendingShow() {
        if (pendingShow != null) {
            mainHandler.removeCallbacks(pendingShow);
            pendingShow = null;
        }
    }

}
