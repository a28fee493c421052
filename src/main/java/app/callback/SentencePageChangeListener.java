/*
 * Passes the position of each newly selected ViewPager2 page to the activity's selectTab.
 */
package app.callback;

import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.activity.yuwen.SentenceLearningActivity;

/** SentenceLearningActivity 的 ViewPager2 翻页监听，翻页时通知页面切换。 */
public final class SentencePageChangeListener extends ViewPager2.OnPageChangeCallback {

    public final SentenceLearningActivity activity;

    public SentencePageChangeListener(SentenceLearningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.selectTab(position);
    }
}
