/*
 * Click handler for a CollectionListActivity module screen that picks its action by mode. Mode 0
 * starts practice on the module. If StudyUtils reports word-quiz mode, that is a word quiz built
 * from unmastered hints; otherwise it is the intent returned by PracticeIntents. Mode 1 asks
 * before clearing mastered items, and any other mode asks before emptying the whole module. Both
 * only build a PaperResultDialog and leave the real work to the runnable on its primary button.
 */
package app.belvitor;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melvovex.studybox.activity.yuwen.WordQuizActivity;
import app.click.MultiActionRunnable;
import app.listeners.DeferredActionRunnable;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;
import app.util.PracticeIntents;

import java.util.ArrayList;

public final class ModuleClickListener implements View.OnClickListener {

    public final CollectionListActivity activity;
    public final int mode;

    public ModuleClickListener(CollectionListActivity activity, int classId) {
        this.mode = classId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                CollectionListActivity listActivity = this.activity;
                // With no items or no module name there is nothing to practise, so the click is
                // silently ignored.
                if (listActivity.cardItems.isEmpty() || TextUtils.isEmpty(listActivity.module)) {
                    return;
                }

                if (StudyUtils.isWordQuizMode(listActivity.module)) {
                    ArrayList<String> trainingWords = new ArrayList<>();
                    for (CollectionListActivity.CollectionItem item : listActivity.cardItems) {
                        // Mastered items are skipped, as are items with a null or empty hint. For
                        // example, three items with one mastered and one hint-less give a one-word
                        // training list.
                        if (item.mastered) continue;
                        if (item.hint != null && !item.hint.isEmpty()) {
                            trainingWords.add(item.hint);
                        }
                    }

                    // Starting the quiz with an empty list would leave nothing to train, so a
                    // toast explains instead.
                    if (trainingWords.isEmpty()) {
                        Toast.makeText(listActivity, "该模块没有待巩固的词语", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(listActivity, WordQuizActivity.class);
                    intent.putStringArrayListExtra("extra_training_words", trainingWords);
                    listActivity.startActivity(intent);
                    return;
                }

                Intent intent = PracticeIntents.createMistakeIntent(listActivity, listActivity.subject, listActivity.module);
                // A null intent means no practice screen exists for this module, which is reported
                // by toast instead of starting anything.
                if (intent != null) {
                    listActivity.startActivity(intent);
                } else {
                    Toast.makeText(listActivity, "该模块巩固功能开发中", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 1:
                listActivity = this.activity;
                // Without a module name the message leaves out the scope. The same flag goes to
                // DeferredActionRunnable mode 2, which does the clearing.
                boolean scoped = !TextUtils.isEmpty(listActivity.module);
                PaperResultDialog dialog = new PaperResultDialog(listActivity);
                dialog.setTitle("清除已掌握？");
                dialog.setMessage((scoped ? "会把「" + listActivity.module + "」下" : "会把") + "标为「✓ 已掌握」的错题移出错题本（不影响待巩固的）。");
                dialog.setPrimaryButton("清除", new DeferredActionRunnable(listActivity, scoped, 2));
                dialog.setSecondaryButton("取消", null);
                dialog.show();
                break;
            default:
                listActivity = this.activity;
                dialog = new PaperResultDialog(listActivity);
                dialog.setTitle("清空「" + listActivity.module + "」？");
                // The count shown is cardItems.size() at the moment of the click.
                dialog.setMessage("会把该模块下的 " + listActivity.cardItems.size() + " 条收藏移除，不影响其它模块。");
                dialog.setPrimaryButton("清空", new MultiActionRunnable(listActivity, 6));
                dialog.setSecondaryButton("取消", null);
                dialog.show();
                break;
        }
    }
}
