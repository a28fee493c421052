/*
 * Runs one delayed step of the reordering screen: 0 and 1 advance position and show the next
 * dialogue, 2 reopens the screen for the next unit, 3 and 4 close it, and any other id calls
 * startSession.
 */
package app.click;

import android.content.Intent;

import com.melvovex.studybox.activity.English.DialogueReorderActivity;

public final class DialogueReorderRunnable implements Runnable {
    public final int actionId;
    public final DialogueReorderActivity activity;

    public DialogueReorderRunnable(DialogueReorderActivity dialogueReorderActivity, int i) {
        this.actionId = i;
        this.activity = dialogueReorderActivity;
    }

    @Override
    public final void run() {
        DialogueReorderActivity dialogueReorderActivity = this.activity;
        switch (this.actionId) {
            case 0:
                // position is incremented before showNextDialogue is called, so it runs with the
                // next position.
                dialogueReorderActivity.position++;
                dialogueReorderActivity.showNextDialogue();
                return;
            case 1:
                dialogueReorderActivity.position++;
                dialogueReorderActivity.showNextDialogue();
                return;
            case 2: {
                // Restart this screen with the next unit
                Intent intent = new Intent(dialogueReorderActivity, dialogueReorderActivity.getClass());
                // The existing extras are carried over and only unit_index is raised by one, e.g.
                // from 0 to 1.
                intent.putExtras(dialogueReorderActivity.getIntent());
                intent.putExtra("unit_index", dialogueReorderActivity.unitIndex + 1);
                dialogueReorderActivity.startActivity(intent);
                // Finishing removes the old unit's screen from the back stack.
                dialogueReorderActivity.finish();
                return;
            }
            case 3:
                dialogueReorderActivity.finish();
                return;
            case 4:
                dialogueReorderActivity.finish();
                return;
            default:
                // Any other id starts a new session on the same screen.
                dialogueReorderActivity.startSession();
                return;
        }
    }
}
