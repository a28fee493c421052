/*
 * Makes a span of text on the splash screen open the privacy policy in WebViewActivity, passing a
 * remote page address and a bundled asset page.
 */
package app.listeners;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.melvovex.studybox.activity.SplashActivity;
import com.melvovex.studybox.activity.WebViewActivity;

/**
 * Clickable text that opens the privacy policy WebView. Also overrides
 * {@code updateDrawState} to drop underline + recolor.
 */
public final class PrivacyPolicySpan extends ClickableSpan {
    public final SplashActivity activity;

    public PrivacyPolicySpan(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        WebViewActivity.start(
                activity,
                "隐私政策",
                "https://api.vendor.example/policy/privacy.html",
                "file:///android_asset/html/privacy.html"
        );
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The super call applies the default link styling first; the fixed color and removed
        // underline then override it.
        super.updateDrawState(ds);
        ds.setColor(0xFFA9793F);
        ds.setUnderlineText(false);
    }
}
