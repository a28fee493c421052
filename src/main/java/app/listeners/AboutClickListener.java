/*
 * Shows a tapped row's action on the about screen. Each row gets its own instance, and the
 * actionType fixed at construction picks the branch in onClick. Action 0 copies a fixed email
 * string, and 1 opens a fixed web address in a browser. Actions 2, 3 and 5, and any unlisted
 * value, open in-app pages through WebViewActivity.start, while 4 builds its WebViewActivity
 * intent by hand. Every branch works only on the AboutActivity passed in.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.AboutActivity;
import com.melvovex.studybox.activity.WebViewActivity;

public final class AboutClickListener implements View.OnClickListener {
    /**
     * Values 0 to 5 pick a specific action. Any other value, including a negative one, falls to
     * the default branch.
     */
    public final int actionType;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case 0: {
                AboutActivity a = activity;
                a.copyToClipboard("\u8054\u7cfb\u90ae\u7bb1", "contact@learning.example");
                break;
            }
            case 1: {
                AboutActivity a = activity;
                try {
                    Intent browserIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://beian.miit.gov.cn"));
                    // With the BROWSABLE category, the intent only resolves to activities that
                    // declare they can be opened from a browser link.
                    browserIntent.addCategory("android.intent.category.BROWSABLE");
                    a.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    a.copyToClipboard("\u5907\u6848\u53f7", a.getString(R.string.icp_license));
                }
                break;
            }
            case 2: {
                AboutActivity a = activity;
                // Passes a title, a remote page and a bundled asset page. Which one is loaded is
                // decided inside WebViewActivity.start.
                WebViewActivity.start(a, "\u7528\u6237\u534f\u8bae",
                        "https://api.learning.example/policy/terms.html",
                        "file:///android_asset/html/terms.html");
                break;
            }
            case 3: {
                AboutActivity a = activity;
                WebViewActivity.start(a, "\u9690\u79c1\u653f\u7b56",
                        "https://api.learning.example/policy/privacy.html",
                        "file:///android_asset/html/privacy.html");
                break;
            }
            case 4: {
                AboutActivity a = activity;
                // This action passes only a bundled asset page, under the "title" and "url"
                // extras, and no remote address.
                Intent intent = new Intent(a, WebViewActivity.class);
                intent.putExtra("title", "\u5f00\u6e90\u81f4\u8c22");
                intent.putExtra("url", "file:///android_asset/html/credits.html");
                a.startActivity(intent);
                break;
            }
            case 5: {
                AboutActivity a = activity;
                WebViewActivity.start(a, "\u4f1a\u5458\u4e0e\u8bbe\u5907",
                        "https://api.learning.example/policy/member_help.html",
                        "file:///android_asset/html/member_help.html");
                break;
            }
            // Reached by actionType 6 and by every other value outside 0 to 5.
            default: {
                AboutActivity a = activity;
                WebViewActivity.start(a, "\u8d2d\u4e70\u987b\u77e5",
                        "https://api.learning.example/policy/purchase_notice.html",
                        "file:///android_asset/html/purchase_notice.html");
                break;
            }
        }
    }
}
