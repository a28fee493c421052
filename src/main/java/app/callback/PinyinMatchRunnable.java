/*
 * Runs after a second tile is picked in the pinyin match game. Mode 0 handles a matched pair and
 * any other mode a mismatch. Both clear firstPicked and firstPickedPos and unlock input for the
 * next pick. When a match empties the board, the session is recorded and a result dialog is shown
 * whose buttons are PinyinMatchFinishRunnable instances.
 */
package app.callback;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.yuwen.PinyinMatchActivity;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;

public final class PinyinMatchRunnable implements Runnable {

    public final int mode;
    public final PinyinMatchActivity activity;
    public final PinyinMatchActivity.TileItem item;

    public PinyinMatchRunnable(PinyinMatchActivity activity, PinyinMatchActivity.TileItem item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        switch (mode) {
    case 0: {
        PinyinMatchActivity activity = this.activity;
        PinyinMatchActivity.TileItem second = this.item;

        // firstPicked has to be removed before it is set to null below; the other order would try
        // to remove null and leave the tile on the board.
        activity.tiles.remove(activity.firstPicked);
        activity.tiles.remove(second);
        activity.firstPicked = null;
        activity.firstPickedPos = -1;
        activity.inputLocked = false;
        activity.adapter.notifyDataSetChanged();
        // Checked only after both tiles are removed, so it fires when the last pair is cleared.
        if (activity.tiles.isEmpty()) {
            activity.soundEffects.playLevelWin();
            // The first figure is matchedPairs / 5 + score, at least 1. The second is
            // matchedPairs / 5, at least 0. For example, matchedPairs 12 and score 3 give 5 and
            // 2.
            StudyUtils.recordStudySession(
                    activity, "YUWEN", "拼音消消乐", "",
                    Math.max(1, activity.matchedPairs / 5 + activity.score),
                    Math.max(0, activity.matchedPairs / 5));
            PinyinMatchFinishRunnable r = new PinyinMatchFinishRunnable(activity, 0);
            PinyinMatchFinishRunnable e = new PinyinMatchFinishRunnable(activity, 1);

            PaperResultDialog dialog = new PaperResultDialog(activity);
            dialog.setBadgeResource(R.drawable.ic_yuwen_pinyin);
            dialog.setTitle("恭喜通关");
            // The message shows matchedPairs, not score.
            dialog.setMessage("本局得分: " + activity.matchedPairs);
            dialog.setPrimaryButton("再来一组", r);
            dialog.setSecondaryButton("返回", e);
            // The dialog cannot be dismissed, so the player leaves it only through one of the two
            // buttons.
            dialog.cancelable = false;
            dialog.show();
        }
        break;
    }
    default: {
        PinyinMatchActivity activity = this.activity;
        PinyinMatchActivity.TileItem second = this.item;

        // This branch needs firstPicked to still be set; both tiles are unselected and redrawn
        // before the pick state is reset.
        activity.firstPicked.selected = false;
        second.selected = false;
        activity.adapter.notifyDataSetChanged();
        activity.firstPicked = null;
        activity.firstPickedPos = -1;
        activity.inputLocked = false;
        break;
    }
}
    }
}
