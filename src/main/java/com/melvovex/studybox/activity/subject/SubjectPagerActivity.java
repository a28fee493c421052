/*
 * Shows four subject menu pages in a ViewPager2 that swipes endlessly in both directions, with a
 * row of dots marking the current subject. The adapter reports BIG virtual pages and folds each
 * position onto pages with a non-negative modulo, so every virtual page reuses one of the four
 * MenuViewBase objects. onCreate starts the pager in the middle of the virtual range at the
 * requested subject. The page-change callback keeps the dots and currentIndex in step.
 */
package com.melvovex.studybox.activity.subject;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;

import menu.ChineseMenuActivity;
import menu.EnglishMenuActivity;
import menu.MathMenuActivity;
import menu.MenuViewBase;
import menu.PoetryMenuView;

/**
 * 科目左右滑页：用 ViewPager2 无缝循环，可通过 start_index 直达目标科目；底部圆点指示。
 */
public class SubjectPagerActivity extends AppCompatActivity {

    /** index 即科目页号。 */
    public MenuViewBase[] pages;
    public ViewPager2 pager;
    public LinearLayout dotContainer;
    public View[] dots;

    /** 循环滑动用的虚拟页总数。 */
    private static final int BIG = 1_000_000_000;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_pager);

        pager = findViewById(R.id.vp_subject);
        dotContainer = findViewById(R.id.ll_dots);
        pages = new MenuViewBase[]{
                new ChineseMenuActivity(),
                new EnglishMenuActivity(),
                new PoetryMenuView(),
                new MathMenuActivity()
        };

        // 建指示点：第一个先选中
        dotContainer.removeAllViews();
        dots = new View[pages.length];
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding: at density 2.75, size is (int)(22 + 0.5) = 22 px
        // and gap is (int)(19.25 + 0.5) = 19 px.
        int size = (int) (8 * density + 0.5f);
        int gap = (int) (7 * density + 0.5f);
        for (int i = 0; i < pages.length; i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            if (i > 0) lp.setMarginStart(gap);
            dot.setLayoutParams(lp);
            dot.setBackgroundResource(R.drawable.dot_subject_selector);
            dot.setSelected(i == 0);
            dotContainer.addView(dot);
            dots[i] = dot;
        }

        pager.setAdapter(new PageAdapter());
        // 预加载相邻三页
        pager.setOffscreenPageLimit(3);

        // 起始页：start_index 限定在 0~3，定位到虚拟页中段
        int start = getIntent().getIntExtra("start_index", 0);
        start = Math.max(0, Math.min(pages.length - 1, start));
        // BIG / 2 is 500,000,000, a multiple of 4, so BIG / 2 + start folds back to start and
        // leaves about half a billion pages to swipe either way.
        pager.setCurrentItem(BIG / 2 + start, false);
        // Set before the callback is registered, so a selection event for the start page gives no
        // haptic tick.
        currentIndex = start;
        if (dots != null) {
            for (int j = 0; j < dots.length; j++) dots[j].setSelected(j == start);
        }

        // 切到新页时：更新指示点并震动反馈
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Adding pages.length before the second modulo keeps the result in 0..3 even for a
                // negative position.
                int realIndex = ((position % pages.length) + pages.length) % pages.length;
                if (dots != null) {
                    for (int i = 0; i < dots.length; i++) dots[i].setSelected(i == realIndex);
                }

                // 实际换页才震
                if (realIndex != currentIndex) {
                    pager.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);

                    currentIndex = realIndex;
                }
            }
        });

    }

    public int currentIndex = -1;

    /**
     * 回到前台时通知当前科目页。
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (pager == null || pages == null) return;
        // The page under the current virtual item gets trackPage on each resume. onBindViewHolder
        // also calls trackPage, so a page can be tracked at bind time while it is still offscreen.
        int index = ((pager.getCurrentItem() % pages.length) + pages.length) % pages.length;
        if (index >= 0 && index < pages.length) {
            pages[index].trackPage();
        }
    }

    /** 每个科目页就是一个 FrameLayout 容器，绑定时塞入对应页面的内容 View。 */
    public final class PageAdapter extends RecyclerView.Adapter<PageHolder> {

        @Override
        public final int getItemCount() {
            // 远超实际页数，实现循环滑动
            return BIG;
        }

        @NonNull
        @Override
        public final PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new PageHolder(container);
        }

        @Override
        public final void onBindViewHolder(@NonNull PageHolder holder, int position) {
            int realIndex = ((position % pages.length) + pages.length) % pages.length;
            // A holder already showing this subject keeps its content. Otherwise createView builds
            // new content that replaces the container's children.
            if (holder.boundPage == realIndex) return;
            View content = pages[realIndex].createView(SubjectPagerActivity.this,
                    LayoutInflater.from(holder.itemView.getContext()));
            ViewGroup container = (ViewGroup) holder.itemView;
            container.removeAllViews();
            container.addView(content, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.boundPage = realIndex;
            pages[realIndex].trackPage();
        }
    }

    public static final class PageHolder extends RecyclerView.ViewHolder {
        /**
         * -1 means no subject is bound yet, so the first bind always fills the container.
         */
        public int boundPage = -1;
        public PageHolder(@NonNull FrameLayout itemView) {
            super(itemView);
        }
    }
}
