/*
 * Hosts one handwriting page in one of three modes, chosen by the intent's "mode" extra: tracing a
 * given character over a grid, free writing on a blank grid, or writing from a pinyin prompt while
 * the character stays hidden. onCreate reads the extras and sets the title. initComponents then
 * looks up the views and attaches the listeners, and after it initState fills the hints and
 * toggles for the mode, so state changes made in initState already reach those listeners. Button
 * and switch handling sits in separate listener classes, each built with this activity and a
 * per-control index. The sound and speech helpers are created last and released in onDestroy.
 */
package com.melvovex.studybox.activity.yuwen;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.HandWriteView;
import com.melvovex.studybox.view.TianZiGeView;

import app.callback.HanziWriteClickListener;
import app.callback.HanziWriteRunnable;
import app.callback.HanziWriteSwitchListener;

import app.quiz2.SoundEffects;
import app.quiz2.SpeechManager;

import app.util.ActivityUiHelper;

/**
 * 书写练习Activity
 */
public class HanziWriteActivity extends AppCompatActivity {

    // ========== 组件属性 ==========
    public TianZiGeView templateView;          // 田字格模板
    public HandWriteView writeView;            // 手写画布
    public CheckBox templateCheckBox;          // 田字格开关
    public CheckBox penRedCheckBox;            // 画笔颜色开关
    public CheckBox penStyleCheckBox;          // 毛笔停顿效果开关
    public Button eraserButton;                // 橡皮擦按钮
    public Button clearButton;                 // 清除按钮
    public Button saveButton;                  // 保存按钮
    public TextView showAnswerButton;          // 显示答案按钮
    /**
     * These defaults are replaced in onCreate by the intent extras. A missing hanzi extra becomes
     * an empty string, while pinyin is used as delivered.
     */
    public String hanzi = "永";                // 当前汉字
    public String pinyin = "yǒng";             // 当前拼音
    public boolean isShowingTemplate = false;  // 是否显示模板
    public boolean isPenRed = false;           // 是否红色笔
    
    /**
     * Read from the "mode" extra with 0 as the default. A value outside 0..2 gets the 写字练习 title
     * but matches no case in initState.
     */
    public int mode;                           // 练习模式：0 写字练习，1 自由练习，2 拼音听写
    
    public TextView pinyinHint;
    public TextView wordHint;

    // ========== 业务逻辑 ==========
    public SoundEffects soundEffects;

    public SpeechManager speech;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hanzi_write);

        // 根据intent中的参数判定练习模式
        mode = getIntent().getIntExtra("mode", 0);
        hanzi = getIntent().getStringExtra("hanzi");
        pinyin = getIntent().getStringExtra("pinyin");
        
        // 安全检查，确保hanzi不为空
        if (hanzi == null) {
            hanzi = "";
        }
        
        // 设置标题
        String title;
        if (mode == 2) {
            title = "拼音听写";
        } else if (mode == 1) {
            title = "自由练习";
        } else {
            title = "写字练习";
        }
        ActivityUiHelper.setTitleBar(this, title);

        // 初始化组件
        initComponents();
        // initState must run after initComponents, since it writes to the views that method looks
        // up.
        initState();
        
        // 应用组件初始化
        soundEffects = new SoundEffects(this);
        speech = new SpeechManager();
    }

    /**
     * 初始化各个组件
     */
    private void initComponents() {
        // 田字格模板
        templateView = findViewById(R.id.view_template);
        // 手写画布
        writeView = findViewById(R.id.view_write);
        // 拼音提示
        pinyinHint = findViewById(R.id.tv_pinyin_hint);
        // 汉字提示
        wordHint = findViewById(R.id.tv_word_hint);
        
        // 田字格开关
        templateCheckBox = findViewById(R.id.cb_show_template);
        // 红色笔开关
        penRedCheckBox = findViewById(R.id.cb_pen_red);
        // 毛笔停顿效果开关
        penStyleCheckBox = findViewById(R.id.cb_pen_style);
        // 橡皮擦按钮
        eraserButton = findViewById(R.id.btn_eraser);
        // 清除按钮
        clearButton = findViewById(R.id.btn_clear);
        // 保存按钮
        saveButton = findViewById(R.id.btn_save);
        // 显示答案按钮
        showAnswerButton = findViewById(R.id.fab_show_answer);
        
        // 设置田字格样式
        templateView.setTextColor(Color.parseColor("#E0E0E0")); // 淡灰色
        
        // 设置按钮点击事件
        eraserButton.setOnClickListener(new HanziWriteClickListener(this, 0));
        // Each control gets its own listener instance carrying the activity and a distinct index
        // (0 to 3 for buttons, 0 to 2 for switches), so one listener class serves several
        // controls.
        clearButton.setOnClickListener(new HanziWriteClickListener(this, 1));
        saveButton.setOnClickListener(new HanziWriteClickListener(this, 2));
        
        // 设置开关监听
        templateCheckBox.setOnCheckedChangeListener(new HanziWriteSwitchListener(this, 0));
        penRedCheckBox.setOnCheckedChangeListener(new HanziWriteSwitchListener(this, 1));
        // The listeners are attached before the default states are set below. A setChecked call
        // that changes a box's state therefore also runs its listener, while setting a box to the
        // state it already has fires nothing.
        penStyleCheckBox.setOnCheckedChangeListener(new HanziWriteSwitchListener(this, 2));
        
        // 设置显示答案按钮监听
        showAnswerButton.setOnClickListener(new HanziWriteClickListener(this, 3));
        
        // 设置笔迹效果为默认启用
        penStyleCheckBox.setChecked(true);
        // 设置默认为黑色笔
        penRedCheckBox.setChecked(false);
    }

    /**
     * 初始化状态和UI
     */
    private void initState() {
        // Any mode other than 0, 1 or 2 matches no case, so the hints, grid text and toggle
        // visibility stay as the layout and initComponents left them.
        switch (mode) {
            case 0:
                // 标准汉字练习
                pinyinHint.setText(pinyin);
                wordHint.setText(hanzi);
                templateCheckBox.setVisibility(View.VISIBLE);
                // Mode 0 puts the target character in the grid. The setChecked(true) that follows
                // notifies the template switch listener if the box was unchecked.
                templateView.setHanzi(hanzi);
                templateCheckBox.setChecked(true);
                showAnswerButton.setVisibility(View.GONE);
                break;
                
            case 1:
                // 自由练习
                pinyinHint.setText("");
                wordHint.setText("自由书写");
                templateCheckBox.setVisibility(View.GONE);
                // Modes 1 and 2 clear the grid text and hide the template switch, so the grid
                // never shows the character in these modes.
                templateView.setHanzi("");
                showAnswerButton.setVisibility(View.GONE);
                break;
                
            case 2:
                // 拼音听写
                pinyinHint.setText(pinyin);
                // The character is replaced by a question mark, and only this mode shows the
                // answer button.
                wordHint.setText("?");
                templateCheckBox.setVisibility(View.GONE);
                templateView.setHanzi("");
                showAnswerButton.setVisibility(View.VISIBLE);
                
                // The delay is 500 ms. The handler uses the main looper, so the runnable runs only
                // after onCreate has returned and soundEffects and speech have been
                // assigned.
                new Handler().postDelayed(new HanziWriteRunnable(this, 0), 500);
                break;
        }
    }

    @Override
    public final void onDestroy() {
        // Both helpers are released before the call is handed on to super.onDestroy.
        if (soundEffects != null) {
            soundEffects.release();
        }
        if (speech != null) {
            speech.releasePlayer();
        }
        super.onDestroy();
    }
}
