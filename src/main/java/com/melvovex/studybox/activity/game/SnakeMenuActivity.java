/*
 * Shows the snake game menu, where each of the four mode buttons gets a SnakeMenuClickListener
 * told apart only by an index from 0 to 3.
 */
package com.melvovex.studybox.activity.game;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.game.SnakeMenuClickListener;

import app.util.ActivityUiHelper;

public class SnakeMenuActivity extends AppCompatActivity {
  public static final int ZERO;

  static {
    ZERO = 0;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_snake_menu);

    ActivityUiHelper.setTitleBar(this, "贪吃蛇大作战");

    // The indices must stay distinct, since the index is the only thing that separates one
    // button's listener from another's.
    findViewById(R.id.btn_snake_classic).setOnClickListener(new SnakeMenuClickListener(this, 0));
    findViewById(R.id.btn_snake_word).setOnClickListener(new SnakeMenuClickListener(this, 1));

    findViewById(R.id.btn_snake_math).setOnClickListener(new SnakeMenuClickListener(this, 2));
    findViewById(R.id.btn_snake_step_math).setOnClickListener(new SnakeMenuClickListener(this, 3));
  }
}
