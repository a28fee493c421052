/*
 * Runs a four-option math quiz in one of two modes. Normal mode gives 10 freshly generated
 * ArithmeticTopic problems. Mistake mode replays records from ProblemStore, sorted with
 * RecordComparator(3), one question per record. onCreate chooses the mode and sets questionCount,
 * then calls initViews, then showQuestion. showQuestion either draws the problem at questionIndex
 * or, once every question is done, records the session and shows the result dialog. questionIndex,
 * correctCount and answered are public state that the MathExamClickListener and
 * MathExamActionRunnable instances can reach through the activity reference they are given.
 */
package com.melvovex.studybox.activity.math;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.ScratchPadView;

import app.quiz2.MathProblemGenerator;
import app.quiz2.NumberTheoryGenerator;
import app.quiz2.ProblemGenerator;
import app.quiz2.ProblemGenerator.Problem;
import app.quiz2.ProblemStore;
import app.quiz2.QuestionGenerator2;
import app.quiz2.SoundEffects;
import app.quiz2.QuestionGenerator;
import app.quiz2.UnitConversionGenerator;
import app.quiz2.WordProblemGenerator;
import app.listeners.RecordComparator;
import app.quiz.MathExamActionRunnable;
import app.quiz.MathExamClickListener;
import app.stats.StudyUtils;
import math.topic.ArithmeticTopic;
import math.topic.FractionTopic;
import math.topic.GeometryTopic;
import math.topic.NumberTheoryTopic;
import math.topic.StatisticsTopic;
import math.topic.UnitConversionTopic;
import math.topic.WordProblemTopic;
import app.ui.PaperResultDialog;
import app.util.ActivityUiHelper;
import app.util.OptionButtonStyler;
import app.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 通用数学考试页面
 * 根据传入的题型动态生成题目
 */
public class MathExamActivity extends AppCompatActivity {

    /**
     * Stays null in mistake mode unless a "type" extra was also passed. showQuestion then takes
     * the mistake branches and never reads it.
     */
    public ArithmeticTopic questionType;
    public TextView questionText, progressText;
    public ImageView figureView;
    public ProgressBar progressBar;
    /**
     * There are exactly four buttons, so at most four choices are ever displayed.
     */
    public Button[] optionButtons = new Button[4];

    public Problem currentQuestion;
    public int questionIndex = 0;
    /**
     * 10 in normal mode and the number of stored mistakes in mistake mode. initViews copies it
     * into the progress bar's max, so it has to be final before initViews runs.
     */
    public int questionCount = 10;
    public int correctCount = 0;
    public boolean answered = false;
    
    // 错题回顾相关
    public boolean isMistakeMode = false;
    public ArrayList<Problem> mistakes;

    // 音效控制器
    public SoundEffects helper;

    public View scratchButton;
    public RelativeLayout scratchLayer;
    public ScratchPadView scratchPad;
    public Button clearButton;
    public Button closeButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_math_exam);

        // 检查是否错题模式
        isMistakeMode = getIntent().getBooleanExtra("is_mistake", false);

        // 获取题型
        questionType = (ArithmeticTopic) getIntent().getSerializableExtra("type");

        // The default applies only outside mistake mode.
        if(!isMistakeMode && questionType == null){
            // 默认题型，防止空指针报错
            questionType = ArithmeticTopic.ADD_10;
        }

        if(isMistakeMode){

            // 错题模式
            ActivityUiHelper.setTitleBar(this, "错题回顾");

            mistakes = ProblemStore.loadRecords(this);

            // 处理无错题情况
            if (mistakes.isEmpty()) {
                // With no mistakes, the activity finishes before initViews, so views and helper
                // are never created.
                Toast.makeText(this, "太棒了，没有错题！", Toast.LENGTH_SHORT).show();

                finish();

                return;
            }

            // Sorting before the questions are shown fixes the replay order, and questionIndex
            // walks this sorted list.
            Collections.sort(mistakes, new RecordComparator(3));

            questionCount = mistakes.size();
        }else {
            ActivityUiHelper.setTitleBar(this, questionType != null ? questionType.label : "口算练习");
            questionCount = 10;
        }

        // Must follow the questionCount assignment above, because initViews sets the progress bar
        // max from it.
        initViews();
        showQuestion();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        questionText = findViewById(R.id.tv_question);
        progressText = findViewById(R.id.tv_progress);
        figureView = findViewById(R.id.iv_figure);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setMax(questionCount);

        optionButtons[0] = findViewById(R.id.btn_opt_1);
        optionButtons[1] = findViewById(R.id.btn_opt_2);
        optionButtons[2] = findViewById(R.id.btn_opt_3);
        optionButtons[3] = findViewById(R.id.btn_opt_4);

        for(Button btn : optionButtons){
            // Every option button gets its own listener, and all of them use code 0.
            btn.setOnClickListener(new MathExamClickListener(this, 0));
        }

        scratchButton = findViewById(R.id.fab_scratch);
        scratchLayer = findViewById(R.id.layout_scratch_pad);
        scratchPad  = findViewById(R.id.view_scratch);
        clearButton = findViewById(R.id.btn_clear_scratch);
        closeButton = findViewById(R.id.btn_close_scratch);

        scratchButton.setOnClickListener(new MathExamClickListener(this,1));
        closeButton.setOnClickListener(new MathExamClickListener(this, 2));
        clearButton.setOnClickListener(new MathExamClickListener(this, 3));

        //音乐
        helper = new SoundEffects(this);
    }

    public final void showQuestion() {
        // Completion is checked before anything is drawn. For example, after 10 of 10 in normal
        // mode, the session is recorded with questionCount and correctCount and the dialog
        // appears.
        if (questionIndex >= questionCount) {
            // 闯关完成，记录学习轮次
            String categoryKey = isMistakeMode ? "错题回顾" : questionType.label;
            StudyUtils.recordStudySession(this, "MATH", categoryKey, null, questionCount, correctCount);
            
            helper.playLevelWin();

            String msg = isMistakeMode ? "错题都复习完了！" : "闯关成功！";

            PaperResultDialog dialog = new PaperResultDialog(this);

            dialog.setBadgeResource(R.drawable.ic_math_calc);
            dialog.setTitle("太棒了");
            dialog.setMessage(msg);

            dialog.setPrimaryButton("再来一组", new MathExamActionRunnable(this,0));
            dialog.setSecondaryButton("返回", new MathExamActionRunnable(this, 1));
            // The dialog is not cancelable, so it can only close through one of its two buttons.
            dialog.cancelable = false;
            dialog.show();

            return;
        }

        // Cleared for every new question, so answer handling starts fresh.
        answered = false;

        // 分支逻辑：错题模式 vs 正常模式
        if (isMistakeMode) {

            Problem record = mistakes.get(questionIndex);

            String tag = record.tag;

            // 按 "类别#题型" 的 Tag 重新生成同类型题目
            Problem problem = null;
            if (tag != null && tag.contains("#")) {
                // A limit of 2 splits only at the first '#'. For example, "calc#ADD_10" gives the
                // category "calc" and the type name "ADD_10".
                String[] parts = tag.split("#", 2);
                String category = parts[0];
                String typeName = parts[1];
                try {
                    switch (category) {
                        case "calc":
                            problem = ProblemGenerator.generate(ArithmeticTopic.valueOf(typeName));
                            break;
                        case "unit":
                            problem = UnitConversionGenerator.generateUnitQuestion(UnitConversionTopic.valueOf(typeName));
                            break;
                        case "word":
                            problem = WordProblemGenerator.generate(WordProblemTopic.valueOf(typeName));
                            break;
                        case "geometry":
                            problem = MathProblemGenerator.generateProblem(GeometryTopic.valueOf(typeName));
                            break;
                        case "fraction":
                            problem = QuestionGenerator2.generateQuestion(FractionTopic.valueOf(typeName));
                            break;
                        case "number":
                            problem = NumberTheoryGenerator.generate(NumberTheoryTopic.valueOf(typeName));
                            break;
                        case "stat":
                            problem = QuestionGenerator.createQuestion(StatisticsTopic.valueOf(typeName));
                            break;
                        // An unknown category leaves problem null, and control falls through to
                        // the stored record below.
                        default:
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    // 未知题型，沿用存档的题目
                }
            }

            if (problem != null) {
                // 成功找到原题生成接口
                currentQuestion = problem;
                // Copies the stored tag onto the regenerated problem, so it keeps the same
                // "category#type" identity.
                currentQuestion.tag = record.tag;
            } else {
                // 容错处理：无法按 Tag 重新生成时，沿用存档的题目
                currentQuestion = record;

                // 检查存档时选项是否为空，如果为空则必须现场补全
                if (currentQuestion.choices == null || currentQuestion.choices.size() < 2) {
                    // This runs only for a stored record with fewer than two choices. The correct
                    // answer goes first, followed by distractors from buildChoices.
                    ArrayList<String> generatedChoices = new ArrayList<>();
                    try {
                        // 获取正确答案
                        String rawAns = (currentQuestion.answer == 0 && currentQuestion.answerText != null) ? currentQuestion.answerText : String.valueOf(currentQuestion.answer);

                        // answerText is used only when answer is 0. Text that is not an integer,
                        // such as "3/4", makes parseInt throw, and control goes to the catch
                        // below.
                        int correctVal = Integer.parseInt(rawAns);

                        // 生成正确答案
                        generatedChoices.add(String.valueOf(correctVal));

                        // 生成 3 个干扰项
                        ArrayList<Integer> wrongs = ProblemGenerator.buildChoices(correctVal);

                        for (Integer w : wrongs) {
                            generatedChoices.add(String.valueOf(w));
                        }
                    } catch (Exception e) {
                        // 转换失败时用原答案文本兜底
                        String fallback = currentQuestion.answerText != null ? currentQuestion.answerText : "?";
                        // The fallback answer, or "?", is followed by three "?" placeholders.
                        generatedChoices.add(fallback);

                        for (int k = 0; k < 3; k++) generatedChoices.add("?");
                    }

                    // 补全选项
                    ArrayList<String> finalChoices = new ArrayList<>();
                    // Keeps the first copy of each text and no more than four, so the correct
                    // answer stays at the front of the rebuilt list.
                    for (String text : generatedChoices) {
                        // 只要不是已经加进去的，就加进去
                        if (!finalChoices.contains(text) && finalChoices.size() < 4) {
                            finalChoices.add(text);
                        }
                    }

                    // 如果因为重复导致数量不够 4 个，再依次凑几个数字（防崩底线）
                    int next = 1;
                    // Pads with "1", "2" and so on, skipping any text already present. For
                    // example, the fallback ["3/4","?","?","?"] dedups to ["3/4","?"] and is
                    // padded to ["3/4","?","1","2"].
                    while (finalChoices.size() < 4) {
                        String fakeVal = String.valueOf(next++);
                        if (!finalChoices.contains(fakeVal)) {
                            finalChoices.add(fakeVal);
                        }
                    }

                    // 将生成的选项塞回去显示
                    currentQuestion.choices = finalChoices;
                }
            }
        } else {
            // **正常模式**：随机生成一个新题目
            currentQuestion = ProblemGenerator.generate(questionType);
        }

        // A null problem closes the activity instead of being drawn.
        if (currentQuestion == null) {
            finish();
            return;
        }
        
        // 显示题目文本
        questionText.setText(currentQuestion.question);
        // Text size is computed from the question text, so longer questions can be given a smaller
        // size.
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, StudyUtils.fitTextSize(this, currentQuestion.question));
        
        // 显示图文题目的图片
        showFigureIfExists(currentQuestion);

        // 更新进度
        progressBar.setProgress(questionIndex);
        // The bar shows how many questions are finished, while the text is 1-based. At
        // questionIndex 0, the bar is 0 and the text reads "1 / 10".
        progressText.setText((questionIndex + 1) + " / " + questionCount);

        // 设置选项
        List<String> choices = currentQuestion.choices;

        // Choices beyond the fourth are never shown.
        int displayCount = (choices == null) ? 0 : Math.min(choices.size(), 4);

        // 最后兜底：如果真的没有生成出选项，就显示几个假按钮防止报错
        if (displayCount < 2) {
            // Replaces only the local list with four "?" entries. currentQuestion.choices is left
            // unchanged.
            choices = new ArrayList<>();
            choices.add("?");
            choices.add("?");
            choices.add("?");
            choices.add("?");
            displayCount = 4;
        }

        for(int i = 0; i < 4; i++){
            if(i < displayCount){
                optionButtons[i].setVisibility(View.VISIBLE);
                optionButtons[i].setEnabled(true);

                OptionButtonStyler.styleOptionButton(optionButtons[i], choices.get(i));
            }else {
                // 多余的按钮隐藏
                optionButtons[i].setVisibility(View.INVISIBLE); // 保持占位，防止布局错乱
                // INVISIBLE keeps the button's space in the layout, and disabling it stops a
                // hidden button from taking clicks.
                optionButtons[i].setEnabled(false);
            }
        }
    }

    /**
     * 显示题目附带的图片，没有图片时隐藏
     */
    private void showFigureIfExists(Problem problem) {
        // The figure view may be absent from the layout. In that case no figure handling happens.
        if (figureView == null) {
            return;
        }
        int resId = 0;
        if (problem != null && problem.source != null && !problem.source.isEmpty()) {
            // source is treated as a drawable resource name. getIdentifier returns 0 when no
            // drawable matches, and the figure is then hidden.
            resId = getResources().getIdentifier(problem.source, "drawable", getPackageName());
        }
        if (resId != 0) {
            figureView.setImageResource(resId);
            figureView.setVisibility(View.VISIBLE);
        } else {
            figureView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onDestroy() {
        ToastHelper.dismissForActivity(this);
        // helper can be null here, because onCreate finishes before initViews when there are no
        // mistakes.
        if (helper != null) {
            helper.release();
        }
        super.onDestroy();
    }
}
