/*
 * Opens the textbook viewer from the toolbox and plays WebView client callbacks by hand, since the
 * test WebView never loads a page itself; the assertions check the loading overlay, progress bar,
 * the script injected after load, the shortened title and the back and close buttons.
 */
package com.melvovex.studybox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The textbook WebView page from the toolbox, with its loading and title handling. */
@RunWith(RobolectricTestRunner.class)
public class TextbookViewerActivityTest {

    @Test
    public void loadsTheTextbookSiteAndHandlesPageEvents() {
        AppToolboxActivity box = Robolectric.buildActivity(AppToolboxActivity.class).setup().get();
        box.findViewById(R.id.btn_tool_textbook).performClick();
        Intent intent = shadowOf(box).getNextStartedActivity();
        TextbookViewerActivity a = Robolectric.buildActivity(TextbookViewerActivity.class, intent).setup().get();
        WebView web = a.webView;
        String url = "https://basic.smartedu.cn/tchMaterial";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Calls onPageStarted, onProgressChanged and onPageFinished in their normal order so the
        // overlay is shown, updated and then hidden.
        web.getWebViewClient().onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
        web.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, a.progressBar.getProgress());
        web.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
        assertEquals(View.GONE, a.progressBar.getVisibility());
        // After a page finishes, the last loaded URL must be a javascript: URL, meaning the
        // activity runs a script on the finished page.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));

        // The test expects only the text after the "·" separator to reach the title bar.
        web.getWebChromeClient().onReceivedTitle(web, "义务教育教科书·数学一年级上册");
        assertEquals("数学一年级上册", a.titleView.getText().toString());

        // No history: back stays on the page, close finishes it.
        a.findViewById(R.id.iv_back).performClick();
        assertFalse(a.isFinishing());
        a.findViewById(R.id.iv_close).performClick();
        assertTrue(a.isFinishing());
    }
}
