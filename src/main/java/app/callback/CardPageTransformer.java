/*
 * Fades and vertically shrinks ViewPager2 pages by their distance from the centre: a page half a
 * width away (position 0.5) gets alpha 0.75 and scaleY 0.965, and at one width or more it stays at
 * 0.5 and 0.93.
 */
package app.callback;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/** WordFlashcardActivity 卡片页面变换 */
public final class CardPageTransformer implements ViewPager2.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        float abs = Math.abs(position);
        if (abs >= 1f) {
            page.setAlpha(0.5f);
            page.setScaleY(0.93f);
        } else {
            page.setAlpha(1f - abs * 0.5f);
            page.setScaleY(1f - abs * 0.07f);
        }
    }
}
