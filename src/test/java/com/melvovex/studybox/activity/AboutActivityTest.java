/*
 * Opens AboutActivity the way a user would, by building it from the intent that MyActivity's
 * button started. It then checks the version text, the copy actions through the clipboard and the
 * latest toast, and the two actions on the record number. Each policy button is expected to start
 * WebViewActivity with a title, a URL and a local asset fallback.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Returns the text of the first item of the clipboard's primary clip, which is what the last
     * copy action put there.
     */
    private static String clip(AboutActivity about) {
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String page(AboutActivity about, int id) {
        about.findViewById(id).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // A missing extra prints as null, which is how the credits page's absent fallback appears
        // in the expected string.
        return next.getStringExtra("title") + " " + next.getStringExtra("url") + " " + next.getStringExtra("fallback");
    }

    @Test
    public void showsVersionCopiesEmailAndIcpAndOpensThePolicyPages() {
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        my.findViewById(R.id.btn_to_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

        about.findViewById(R.id.btn_copy_email).performClick();
        assertEquals("contact@learning.example", clip(about));
        assertEquals("联系邮箱已复制", ShadowToast.getTextOfLatestToast());

        // A tap on tv_about_icp starts a view intent for the registry's site, while a long press
        // copies the icp_license string resource.
        about.findViewById(R.id.tv_about_icp).performClick();
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals("https://beian.miit.gov.cn", browser.getDataString());
        about.findViewById(R.id.tv_about_icp).performLongClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.icp_license), clip(about));
        assertEquals("备案号已复制", ShadowToast.getTextOfLatestToast());

        String remote = "https://api.learning.example/policy/";
        String local = "file:///android_asset/html/";
        assertEquals("用户协议 " + remote + "terms.html " + local + "terms.html", page(about, R.id.btn_about_terms));
        assertEquals("隐私政策 " + remote + "privacy.html " + local + "privacy.html", page(about, R.id.btn_about_privacy));
        // The credits page has only a local asset as its URL and no fallback.
        assertEquals("开源致谢 " + local + "credits.html null", page(about, R.id.btn_about_credits));
        assertEquals("会员与设备 " + remote + "member_help.html " + local + "member_help.html", page(about, R.id.btn_about_member_help));
        assertEquals("购买须知 " + remote + "purchase_notice.html " + local + "purchase_notice.html",
                page(about, R.id.btn_about_purchase_notice));
    }
}
