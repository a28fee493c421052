/*
 * Click handler shared by every button of ChineseMenuActivity; the index given at construction
 * selects one branch of onClick. Most branches start a page through openActivity with no extras.
 * Three branches build their own Intent to pass a start mode, or a grade derived from the current
 * volume. Index 0 opens the textbook dialog and hands it a DeviceIdCallback built for the menu.
 */
package menu;

import android.content.Intent;
import android.view.View;

import app.callback.DeviceIdCallback;
import com.melvovex.studybox.activity.yuwen.CharDiscriminationLearnActivity;
import com.melvovex.studybox.activity.yuwen.ChineseHanziExtraActivity;
import com.melvovex.studybox.activity.yuwen.ChineseHanziPracticeActivity;
import com.melvovex.studybox.activity.yuwen.ChineseIdiomPracticeActivity;
import com.melvovex.studybox.activity.yuwen.ChineseWordExtraActivity;
import com.melvovex.studybox.activity.yuwen.ChineseWordPracticeActivity;
import com.melvovex.studybox.activity.yuwen.CustomDictationInputActivity;
import com.melvovex.studybox.activity.yuwen.IdiomListActivity;
import com.melvovex.studybox.activity.yuwen.PinyinLearnActivity;
import com.melvovex.studybox.activity.yuwen.PinyinPracticeActivity;
import com.melvovex.studybox.activity.yuwen.SentenceLearningActivity;
import com.melvovex.studybox.activity.yuwen.SentenceScrambleUnitActivity;
import com.melvovex.studybox.activity.yuwen.TextbookTableActivity;
import com.melvovex.studybox.activity.yuwen.WordCategoryActivity;
import com.melvovex.studybox.repository.HanziRepository;
import app.ui.DialogUtils;
import app.util.GradeMapper;

/**
 * 语文入口卡片的点击监听器，按 index 分发到不同的点击行为。
 */
public final class ChineseMenuClickListener implements View.OnClickListener {

    public final ChineseMenuActivity menuActivity;
    /**
     * Fixed per button; the values match the indices passed in ChineseMenuActivity.setupViews.
     */
    public final int index;

    public ChineseMenuClickListener(ChineseMenuActivity activity, int index) {
        this.menuActivity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0: { // 课本选择
                // The dialog offers the same gradeNames array that updateBookLabel indexes; the
                // callback is created with the menu and the value 11.
                DialogUtils.showBookSelectDialog(menuActivity.activity,
                        "选择课本", HanziRepository.gradeNames,
                        new DeviceIdCallback(menuActivity, 11));
                break;
            }
            case 2: // 全部成语
                menuActivity.openActivity(IdiomListActivity.class);
                break;
            case 13: // 汉字拓展
                menuActivity.openActivity(ChineseHanziExtraActivity.class);
                break;
            case 1: // 词语拓展
                menuActivity.openActivity(ChineseWordExtraActivity.class);
                break;
            case 15: // 词语练习
                menuActivity.openActivity(ChineseWordPracticeActivity.class);
                break;
            // Java takes the default branch only when no case matches, whatever its position among
            // the cases. Here it serves index 16 and any index without a case.
            default: // 词语分类
                menuActivity.openActivity(WordCategoryActivity.class);
                break;
            case 3: // 成语练习
                menuActivity.openActivity(ChineseIdiomPracticeActivity.class);
                break;
            case 4: // 句子学习
                menuActivity.openActivity(SentenceLearningActivity.class);
                break;
            case 5: // 句子排序
                Intent scrambleIntent = new Intent(menuActivity.activity, SentenceScrambleUnitActivity.class);
                // The grade is computed at click time from the current volume, so a textbook
                // switched just before the click is used. GradeMapper converts the volume number
                // into a grade.
                scrambleIntent.putExtra("extra_grade", GradeMapper.gradeOfVolume(HanziRepository.getCurrentVolume()));
                menuActivity.activity.startActivity(scrambleIntent);
                break;
            case 6: // 自定义听写
                menuActivity.openActivity(CustomDictationInputActivity.class);
                break;
            case 7: // 听写朗读（start_mode=2）
                Intent remoteIntent = new Intent(menuActivity.activity, CustomDictationInputActivity.class);
                // Opens the same page as index 6, but with start_mode set to 2 under this key.
                remoteIntent.putExtra("start_mode", 2);
                menuActivity.activity.startActivity(remoteIntent);
                break;
            case 8: // 拼音学习
                menuActivity.openActivity(PinyinLearnActivity.class);
                break;
            case 9: // 拼音练习
                menuActivity.openActivity(PinyinPracticeActivity.class);
                break;
            case 10: // 汉字课本（学习模式）
                menuActivity.openActivity(TextbookTableActivity.class);
                break;
            case 14: // 词语表（复用 TextbookTableActivity，传 extra_start_mode=2）
                Intent dictIntent = new Intent(menuActivity.activity, TextbookTableActivity.class);
                // Reuses the textbook table page; the extra here uses the key "extra_start_mode"
                // with value 2.
                dictIntent.putExtra("extra_start_mode", 2);
                menuActivity.activity.startActivity(dictIntent);
                break;
            case 11: // 汉字练习
                menuActivity.openActivity(ChineseHanziPracticeActivity.class);
                break;
            case 12: // 形近字辨析
                menuActivity.openActivity(CharDiscriminationLearnActivity.class);
                break;
        }
    }
}
