/*
 * Opens the grammar detail for the captured point when clicked. All three modes make the same
 * call, openGrammarDetail with the point's id, so mode does not change the behaviour. The point is
 * fixed at construction, so each list item needs its own listener instance.
 */
package app.click;

import android.view.View;

import com.melvovex.studybox.activity.English.EnglishGrammarLearnActivity;
import com.melvovex.studybox.repository.EnglishGrammarRepository;

/**
 * EnglishGrammarLearnActivity 中知识点条目的点击监听器：每个 mode 都打开 {@code point} 的语法详情。
 */
public final class GrammarPointClickListener implements View.OnClickListener {

    public final int mode;

    public final EnglishGrammarLearnActivity activity;
    /**
     * The captured point; only its id is used, read at click time.
     */
    public final EnglishGrammarRepository.GrammarPoint point;

    public GrammarPointClickListener(EnglishGrammarLearnActivity activity,
                                     EnglishGrammarRepository.GrammarPoint point,
                                     int mode) {
        this.mode = mode;
        this.activity = activity;
        this.point = point;
    }

    @Override
    public void onClick(View v) {
        // The branches are identical, so any mode value, including ones outside 0 and 1, opens the
        // same detail.
        switch (mode) {
            case 0: {
                // 打开知识点详情
                EnglishGrammarLearnActivity host = activity;
                EnglishGrammarRepository.GrammarPoint lambdaPoint = point;
                // Only the point's id is passed on, so openGrammarDetail gets no other field of
                // the point.
                host.openGrammarDetail(lambdaPoint.id);
                break;
            }
            case 1: {
                // 打开知识点详情
                EnglishGrammarLearnActivity host = activity;
                EnglishGrammarRepository.GrammarPoint lambdaPoint1 = point;
                host.openGrammarDetail(lambdaPoint1.id);
                break;
            }
            default: {
                // 打开知识点详情
                EnglishGrammarLearnActivity host = activity;
                EnglishGrammarRepository.GrammarPoint lambdaPoint2 = point;
                host.openGrammarDetail(lambdaPoint2.id);
                break;
            }
        }
    }
}
