/*
 * Applies one fixed option-card look to a quiz answer button: its text, a font size chosen from
 * the estimated text width, bold serif type, centred two-line ellipsized text and a flat drawable
 * background.
 */
package app.util;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import app.stats.StudyUtils;

/**
 * 选项按钮样式工具。
 */
public final class OptionButtonStyler {

    public static void styleOptionButton(Button button, String text) {
        if (button == null) return;

        button.setText(text != null ? text : "");

        // 字数自适应字号
        float estimated = StudyUtils.textWidthUnits(text);
        float textSize;
        // Example: an estimate of 7 falls in the second band and gives 18sp; anything above 9 gets
        // 16sp.
        if (estimated <= 5f) {
            textSize = 20f;
        } else if (estimated <= 9f) {
            textSize = 18f;
        } else {
            textSize = 16f;
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        button.setTextColor(ContextCompat.getColor(button.getContext(), R.color.ds_row_title));

        Typeface serif = Typeface.create("serif", Typeface.BOLD);
        button.setTypeface(serif);
        button.setLetterSpacing(0.04f);
        button.setAllCaps(false);
        button.setIncludeFontPadding(false);
        button.setGravity(Gravity.CENTER);
        button.setMaxLines(2);
        button.setEllipsize(TextUtils.TruncateAt.END);

        // The tint is cleared so bg_option_card shows its own colors, and the state list animator
        // is removed so the button stays flat at elevation 0.
        button.setBackgroundTintList(null);
        button.setBackgroundResource(R.drawable.bg_option_card);
        button.setElevation(0f);
        button.setStateListAnimator(null);
    }
}
