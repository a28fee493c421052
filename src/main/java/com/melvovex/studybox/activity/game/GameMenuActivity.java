/*
 * Shows the puzzle game menu and first covers it with a parent lock dialog when a parent password
 * is stored in the StudyBoxAuth preferences. The dialog's confirm listener gets the input field,
 * the stored password and the dialog itself, and its cancel button goes through
 * GameMenuClickListener. The menu buttons are bound whether or not the lock is shown, and they are
 * bound after the dialog appears.
 */
package com.melvovex.studybox.activity.game;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.click.MultiActionClickListener2;

import app.game.GameMenuClickListener;

import app.listeners.ActivityLongClickListener;

import app.ui.DialogUtils;

import app.util.ActivityUiHelper;

public class GameMenuActivity extends AppCompatActivity {

    public static final int initialTab = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_menu);
        ActivityUiHelper.setTitleBar(this,"益智游戏");

        // 1. 获取 SP
        android.content.SharedPreferences sp = getSharedPreferences("StudyBoxAuth", android.content.Context.MODE_PRIVATE);
        // An absent key reads as the default, so no lock dialog appears until a password has been
        // saved.
        String savedPwd = sp.getString("parent_password", "");

        // 2. 如果设置了密码，显示家长锁弹窗
        if (!android.text.TextUtils.isEmpty(savedPwd)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The lock's views are looked up in dialogView, not through the activity's
            // findViewById.
            View dialogView = android.view.LayoutInflater.from(this).inflate(R.layout.dialog_parent_lock, null);
            builder.setView(dialogView);
            // With cancelable off, neither the back key nor an outside touch dismisses the dialog.
            builder.setCancelable(false); // 不可点击外部取消

            AlertDialog dialog = builder.create();
            EditText etPwd = dialogView.findViewById(R.id.et_dialog_pwd);

            // 取消按钮
            dialogView.findViewById(R.id.btn_lock_cancel).setOnClickListener(new GameMenuClickListener(this,12));

            // 验证按钮
            dialogView.findViewById(R.id.btn_lock_confirm).setOnClickListener(new MultiActionClickListener2(this, etPwd, savedPwd, dialog));

            // The width is set after show(), so it applies to a dialog whose window already
            // exists.
            dialog.show();
            // 设置弹窗宽度
            DialogUtils.setDialogWidth(this, dialog, 340);
        }


        // The twelve menu buttons use indices 0 to 11, each exactly once, and the lock's cancel
        // button uses 12; the indices do not follow the order of the buttons.
        findViewById(R.id.btn_memory).setOnClickListener(new GameMenuClickListener(this,0));
        findViewById(R.id.btn_blackjack).setOnClickListener(new GameMenuClickListener(this,4));
        findViewById(R.id.btn_blackjack_vs).setOnClickListener(new GameMenuClickListener(this,5));
        // btn_blackjack_vs is the only button given a long-click action as well as a click action.
        findViewById(R.id.btn_blackjack_vs).setOnLongClickListener(new ActivityLongClickListener(this,2));
        findViewById(R.id.btn_huarongdao).setOnClickListener(new GameMenuClickListener(this,6));
        findViewById(R.id.btn_sudoku).setOnClickListener(new GameMenuClickListener(this,7));
        findViewById(R.id.btn_snake).setOnClickListener(new GameMenuClickListener(this,8));
        findViewById(R.id.btn_tetris_hand).setOnClickListener(new GameMenuClickListener(this,9));
        findViewById(R.id.btn_tetris).setOnClickListener(new GameMenuClickListener(this,10));
        findViewById(R.id.btn_planet_game).setOnClickListener(new GameMenuClickListener(this,11));
        findViewById(R.id.btn_planet).setOnClickListener(new GameMenuClickListener(this,1));
        findViewById(R.id.btn_planet_universe).setOnClickListener(new GameMenuClickListener(this,2));
        findViewById(R.id.btn_fruit_ninja).setOnClickListener(new GameMenuClickListener(this,3));

    }


}
