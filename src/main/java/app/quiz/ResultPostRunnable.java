/*
 * Runs on the activity's handler after the staggered row reveal: it plays success feedback only
 * when every answer was right and fail feedback otherwise, then scrolls to the top when there are
 * no wrong rows or to the first wrong row.
 */
package app.quiz;

import com.melvovex.studybox.activity.math.OralSheetActivity;

/**
 * 结果动画播完后：按全对与否给出反馈，再定位到第一道错题或回到顶部。
 */
public final class ResultPostRunnable implements Runnable {
    public final OralSheetActivity activity;
    public final int correctCount;
    public final int total;


    @Override
    public final void run() {
        OralSheetActivity sp = activity;
                   if (correctCount == total){
                       sp.helper.playMatchSuccess();
                   } else {
                       sp.helper.playMatchFail();
                   }
                   // 没有错题停在顶部，否则跳到第一道错题
                    if(sp.wrongRows.isEmpty()){
                        sp.rowsScroll.smoothScrollTo(0, 0);
                    } else{
                    // wrongIndex becomes 1 because the wrong row at position 0 is the one scrolled
                    // to here.
                    sp.wrongIndex = 1;
                    OralSheetActivity.SheetRow first = sp.wrongRows.get(0);
                    sp.scrollToRow(first);
                   }
    }

    public ResultPostRunnable(OralSheetActivity activity, int correctCount,int total) {
        this.activity = activity;
        this.correctCount = correctCount;
        this.total = total;
    }
}
