/*
 * Builds a drawing screen around a GraffitiView, with a row of round colour swatches, a
 * stroke-thickness seek bar with a preview, and undo, eraser, clear and save buttons. Each swatch
 * stores its hex string as its view tag, and styleColorSwatch parses that tag back to paint the
 * circle. The first swatch starts selected and sets the initial pen colour. Thickness changes and
 * the buttons are handled by separate listener objects that receive this activity.
 */
package com.melvovex.studybox.activity.yuwen;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.view.GraffitiView;

import app.callback.GraffitiClickListener;
import app.callback.GraffitiSeekBarListener;
import app.quiz.ActionClickListener;
import app.util.ActivityUiHelper;

public class GraffitiActivity extends AppCompatActivity {

    public GraffitiView canvas;
    public LinearLayout colorContainer;
    public View thicknessPreview;
    /**
     * Holds the swatch currently drawn in the selected style; it starts as the first swatch.
     */
    public View selectedColorView;

    /**
     * Hex strings parsed with Color.parseColor; entry 0 sets the starting pen colour and the
     * preview tint.
     */
    public final String[] colorPalette = {
            "#EF5350", "#EC407A", "#AB47BC", "#7E57C2",
            "#5C6BC0", "#42A5F5", "#29B6F6", "#26C6DA",
            "#26A69A", "#66BB6A", "#9CCC65", "#D4E157",
            "#FFEE58", "#FFCA28", "#FFA726", "#FF7043",
            "#8D6E63", "#BDBDBD", "#78909C", "#000000"
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graffiti);
        ActivityUiHelper.setTitleBar(this, "创意小画板");

        canvas = findViewById(R.id.graffiti_view);
        colorContainer = findViewById(R.id.layout_colors);
        thicknessPreview = findViewById(R.id.view_thickness_preview);

        // Swatch size and margins are dp values converted to pixels; each swatch takes 30 dp plus
        // 10 dp on both sides.
        int circleSize = dpToPx(30);
        int pad = dpToPx(10);

        for (int i = 0; i < colorPalette.length; i++) {
            String hex = colorPalette[i];

            View dot = new View(this);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(circleSize, circleSize);
            p.setMargins(pad, 0, pad, 0);
            dot.setLayoutParams(p);
            // The tag is the only link from a swatch to its colour; styleColorSwatch reads it back
            // and casts it to String.
            dot.setTag(hex);

            if (i == 0) {
                selectedColorView = dot;
                styleColorSwatch(dot, true);
                canvas.setPenColor(Color.parseColor(hex));
            } else {
                styleColorSwatch(dot, false);
            }

            dot.setOnClickListener(new ActionClickListener(11, this, hex));
            colorContainer.addView(dot);
        }

        SeekBar seekThickness = findViewById(R.id.seek_thickness);
        // The seek bar and the canvas start at the same value, 15, so the control matches the pen
        // before any change.
        seekThickness.setProgress(15);
        canvas.setStrokeWidth(15);
        seekThickness.setOnSeekBarChangeListener(new GraffitiSeekBarListener(this));

        thicknessPreview.setBackgroundTintList(
                ColorStateList.valueOf(
                        Color.parseColor(colorPalette[0])));

        findViewById(R.id.btn_undo).setOnClickListener(new GraffitiClickListener(this, 0));
        findViewById(R.id.btn_eraser).setOnClickListener(new GraffitiClickListener(this, 1));
        findViewById(R.id.btn_clear).setOnClickListener(new GraffitiClickListener(this, 2));
        findViewById(R.id.btn_save).setOnClickListener(new GraffitiClickListener(this, 3));
    }

    /**
     * Rounds dp times screen density; for example, 30 dp at density 2.75 is 82.5, which rounds to
     * 83 px.
     */
    public final int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Builds a new background on each call. A selected swatch gets a 3 dp dark ring and 1.25x
     * scale, and any other swatch gets a 1 dp light grey ring at normal scale.
     */
    public final void styleColorSwatch(View v, boolean selected) {
        int rawColor = Color.parseColor((String) v.getTag());
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(rawColor);

        if (selected) {
            gd.setStroke(dpToPx(3), Color.parseColor("#333333"));
        } else {
            gd.setStroke(dpToPx(1), Color.parseColor("#E0E0E0"));
        }

        v.setBackground(gd);
        v.setScaleX(selected ? 1.25f : 1.0f);
        v.setScaleY(selected ? 1.25f : 1.0f);
    }
}
