/*
 * Routes the practice buttons of ChineseHanziPracticeActivity, with one listener instance per
 * button and the button's role fixed by the constructor's mode. Modes 0 to 3 each start a
 * different group-selection activity. Modes 4 to 6 stay inside the activity and call its openQuiz
 * method, and every other mode opens the dictation menu. Only the tone-group route passes data, a
 * "book_type" index computed from the repository's current volume at click time.
 */
package app.callback;

import android.content.Intent;
import android.view.View;

import com.melvovex.studybox.activity.yuwen.ChineseHanziPracticeActivity;
import com.melvovex.studybox.activity.yuwen.DictationMenuActivity;
import com.melvovex.studybox.activity.yuwen.HanziGroupActivity;
import com.melvovex.studybox.activity.yuwen.PinyinHanziGroupActivity;
import com.melvovex.studybox.activity.yuwen.PinyinSpellGroupActivity;
import com.melvovex.studybox.activity.yuwen.PinyinToneGroupActivity;
import com.melvovex.studybox.repository.HanziRepository;

/** ChineseHanziPracticeActivity 点击监听器 */
public final class HanziPracticeClickListener implements View.OnClickListener {
    /** 0 = 声调分组, 1 = 拼读分组, 2 = 汉字分组, 3 = 拼音汉字分组, 4~6 = openMode(0~2), 其他 = 听写菜单 */
    private final int mode;
    private final ChineseHanziPracticeActivity activity;

    public HanziPracticeClickListener(ChineseHanziPracticeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Modes 4 to 6 call openQuiz with mode minus 4. Any mode above 6 or below 0 opens the
        // dictation menu.
        switch (mode) {
            case 0: {
                Intent pinyinGroup = new Intent(activity, PinyinToneGroupActivity.class);
                // The volume index is read when the button is clicked, not when the listener is
                // built, so a volume change made after setup is reflected.
                pinyinGroup.putExtra("book_type", HanziRepository.calcVolumeIndex(HanziRepository.getCurrentVolume(), 0));
                activity.startActivity(pinyinGroup);
                return;
            }
            case 1: {
                // Modes 1 to 3 pass no extras; the started activities get nothing from this
                // listener beyond the launch itself.
                Intent spellIntent = new Intent(activity, PinyinSpellGroupActivity.class);
                activity.startActivity(spellIntent);
                return;
            }
            case 2: {
                Intent groupIntent = new Intent(activity, HanziGroupActivity.class);
                activity.startActivity(groupIntent);
                return;
            }
            case 3: {
                Intent practiceIntent = new Intent(activity, PinyinHanziGroupActivity.class);
                activity.startActivity(practiceIntent);
                return;
            }
            case 4: {
                activity.openQuiz(0);
                return;
            }
            case 5: {
                activity.openQuiz(1);
                return;
            }
            case 6: {
                activity.openQuiz(2);
                return;
            }
            default: {
                activity.startActivity(new Intent(activity, DictationMenuActivity.class));
                return;
            }
        }
    }
}
