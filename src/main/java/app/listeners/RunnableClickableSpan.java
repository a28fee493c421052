/*
 * Makes a stretch of text tappable: a tap runs the stored PolicyLinkRunnable, and the text is
 * drawn in a fixed color without the default underline.
 */
package app.listeners;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public final class RunnableClickableSpan extends ClickableSpan {
    public final Runnable runnable;

    public RunnableClickableSpan(PolicyLinkRunnable policyLinkRunnable) {
        this.runnable = policyLinkRunnable;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(@NonNull View view) {
        this.runnable.run();
    }

    @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
    public final void updateDrawState(@NonNull TextPaint textPaint) {
        // The super call applies the default link style first, and the two lines below then
        // override its color and underline.
        super.updateDrawState(textPaint);
        textPaint.setColor(-5670593);
        textPaint.setUnderlineText(false);
    }
}
