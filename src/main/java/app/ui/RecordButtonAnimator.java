/*
 * Switches a record button between an idle look and a recording look with animated wave bars.
 * showRecording starts one repeating scaleY animation per child of waveBars and keeps them in
 * animators. stopAnimations, which both show methods call, cancels them and resets the bars, so a
 * new start never stacks on a running one.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.melvovex.studybox.R;

import java.util.ArrayList;

public final class RecordButtonAnimator {
    public final View button;
    public final View idleIcon;
    public final TextView label;
    public final View waveBars;

    /**
     * Holds the animators of the current recording state; stopAnimations empties it.
     */
    public final ArrayList<ValueAnimator> animators = new ArrayList<>();

    /**
     * These styling fields are read each time a state is shown, so changes take effect on the next
     * show call.
     */
    public int idleBackgroundRes = R.drawable.bg_phonics_record_idle;
    public int recordingBackgroundRes = R.drawable.bg_phonics_record_active;
    public String idleText = "点击开始录音";
    public String recordingText = "正在录音";
    public int recordingTextColor = Color.parseColor("#C0503F");

    public RecordButtonAnimator(View button, View idleIcon, TextView label, View waveBars) {
        this.button = button;
        this.idleIcon = idleIcon;
        this.label = label;
        this.waveBars = waveBars;
    }

    public void showIdle() {
        stopAnimations();
        button.setBackgroundResource(idleBackgroundRes);
        idleIcon.setVisibility(View.VISIBLE);
        label.setText(idleText);
        label.setTextColor(recordingTextColor);
        waveBars.setVisibility(View.GONE);
    }

    public void showRecording() {
        button.setBackgroundResource(recordingBackgroundRes);
        idleIcon.setVisibility(View.GONE);
        label.setText(recordingText);
        label.setTextColor(Color.WHITE);
        waveBars.setVisibility(View.VISIBLE);
        // Runs after the visuals and before the loop. It cancels earlier animators and resets
        // every bar to scale 1, so each new animation starts from 1.
        stopAnimations();

        // Unlike stopAnimations, this cast assumes waveBars is a ViewGroup and throws otherwise.
        ViewGroup group = (ViewGroup) waveBars;
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            View bar = group.getChildAt(i);
            ObjectAnimator animator = ObjectAnimator.ofFloat(bar, "scaleY", bar.getScaleY(), 1f, 0.35f, 1f);
            // The staggered periods keep the bars out of step: bar 0 takes 480 ms, bar 1 570 ms
            // and bar 2 660 ms.
            animator.setDuration(480 + i * 90L);
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
            animators.add(animator);
        }
    }

    public void stopAnimations() {
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
        if (waveBars instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) waveBars;
            for (int i = 0, n = group.getChildCount(); i < n; i++) {
                group.getChildAt(i).setScaleY(1f);
            }
        }
    }
}
