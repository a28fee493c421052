/*
 * Shows a toolbox screen whose six tool buttons share ToolboxClickListener, told apart by codes 0
 * to 5. Every resume rebinds the subject row and badge buttons through static helpers on
 * CollectionListActivity with the scope "ALL", so they are refreshed each time the screen returns
 * to the foreground.
 */
package com.melvovex.studybox.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;

import app.listeners.ToolboxClickListener;

import app.belvitor.CollectionListActivity;

import app.util.ActivityUiHelper;

public class AppToolboxActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_toolbox);
        ActivityUiHelper.setTitleBar(this, "文具盒");

        findViewById(R.id.btn_tool_cn_dict).setOnClickListener(new ToolboxClickListener(this, 0));

        findViewById(R.id.btn_tool_en_dict).setOnClickListener(new ToolboxClickListener(this, 1));

        findViewById(R.id.btn_tool_textbook).setOnClickListener(new ToolboxClickListener(this, 2));
        findViewById(R.id.btn_tool_write).setOnClickListener(new ToolboxClickListener(this, 3));
        findViewById(R.id.btn_tool_zoom).setOnClickListener(new ToolboxClickListener(this, 4));
        findViewById(R.id.btn_tool_graffiti).setOnClickListener(new ToolboxClickListener(this, 5));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both helpers get the window's decor view, the root of the whole view hierarchy; note
        // that the two take the activity and the view in opposite argument order.
        CollectionListActivity.bindSubjectRow(this, getWindow().getDecorView(), "ALL");
        CollectionListActivity.bindBadgeButtons(getWindow().getDecorView(), this, "ALL");
    }
}
