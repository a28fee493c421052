/*
 * Switch listener for the handwriting page. Kind 0 shows or hides the template character, kind 1
 * switches the pen between red and black, and other kinds pass the checked state to the pen style.
 */
package app.callback;

import android.graphics.Color;
import android.widget.CompoundButton;

import com.melvovex.studybox.activity.yuwen.HanziWriteActivity;

public final class HanziWriteSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final HanziWriteActivity activity;
    public final int kind;

    public HanziWriteSwitchListener(HanziWriteActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                // Switching off clears the template by giving it an empty string, not by hiding
                // the view.
                activity.templateView.setHanzi(isChecked ? activity.hanzi : "");
                break;
            case 1:
                activity.writeView.setPenColor(isChecked ? Color.RED : Color.BLACK);
                break;
            default:
                // The pen style takes the switch state as a plain boolean.
                activity.writeView.setPenStyle(isChecked);
                break;
        }
    }
}
