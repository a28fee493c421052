/*
 * A TianZiGeView that measures itself square.
 */
package com.melvovex.studybox.view;

import android.content.Context;
import android.util.AttributeSet;

public class SquareTianZiGeView extends TianZiGeView {
    public SquareTianZiGeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both sides, so the height follows the width whatever the
        // layout asks.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // 保持宽高一致（正方形）
    }
}
