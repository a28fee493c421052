/*
 * Follow-up for a tile pair in WordGameActivity, given the second tile and a mode. Mode 0 handles
 * a match: both tiles leave the board, selection and lock are reset, and an emptied board records
 * the session and shows a win dialog. Any other mode handles a mismatch by deselecting both tiles
 * and unlocking input.
 */
package app.click;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.WordGameActivity;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;
import com.melvovex.studybox.repository.WordRepository;

public final class WordGameRunnable implements Runnable {

    public final WordGameActivity activity;
    public final WordGameActivity.Tile item;
    public final int mode;

    public WordGameRunnable(WordGameActivity activity, WordGameActivity.Tile item, int classId) {
        this.mode = classId;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        int which = this.mode;
        switch (which) {
            case 0:
                WordGameActivity activity = this.activity;
                WordGameActivity.Tile item = this.item;
                // selectedTile must be removed before it is nulled below, since the reference is
                // lost afterwards.
                activity.tiles.remove(activity.selectedTile);
                activity.tiles.remove(item);
                activity.selectedTile = null;
                activity.selectedIndex = -1;
                // Clearing locked lets the board accept taps again.
                activity.locked = false;
                activity.tileAdapter.notifyDataSetChanged();
                if (activity.tiles.isEmpty()) {
                    activity.soundEffects.playLevelWin();
                    // Coins are score/5 plus matchedCount, at least 1; experience is score/5, at
                    // least 0. For example, score 42 with 6 matches gives 14 coins and 8 exp under
                    // integer division.
                    int coins = Math.max(1, activity.score / 5 + activity.matchedCount);
                    int exp = Math.max(0, activity.score / 5);
                    int unitId = activity.currentUnit;

                    // The unit title is looked up only for a non-negative unit when units exist;
                    // otherwise the session is recorded with a null name.
                    String unitName = (unitId >= 0 && activity.unitCount > 0) ? WordRepository.getUnitTitle(unitId) : null;
                    StudyUtils.recordStudySession(activity, "ENGLISH", "单词消消乐", unitName, coins, exp);
                    PaperResultDialog dialog = new PaperResultDialog(activity);
                    dialog.setBadgeResource(R.drawable.ic_english_tag);
                    dialog.setTitle("恭喜通关");
                    dialog.setMessage("本单元得分: " + activity.score);
                    dialog.setPrimaryButton("再玩一次", new WordGameStepRunnable(activity, 0));
                    dialog.cancelable = false;
                    // The dialog cannot be dismissed without choosing. Next unit is offered only
                    // when this is not the last unit: currentUnit 4 with unitCount 5 fails the
                    // check and gets the return button.
                    if (activity.currentUnit < activity.unitCount - 1) {
                        dialog.setSecondaryButton("进入下一单元", new WordGameStepRunnable(activity, 1));
                    } else {
                        dialog.setSecondaryButton("返回菜单", new WordGameStepRunnable(activity, 2));
                    }
                    dialog.show();
                }
                break;
            default:
                activity = this.activity;
                item = this.item;
                // selectedTile is deselected here, before it is nulled a few lines below.
                activity.selectedTile.selected = false;
                item.selected = false;
                activity.tileAdapter.notifyDataSetChanged();
                activity.selectedTile = null;
                activity.selectedIndex = -1;
                activity.locked = false;
                break;
        }
    }
}
