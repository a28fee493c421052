/*
 * A single Runnable whose constructor type decides the deferred task, and also how its three
 * untyped slots (target, payload, extra) are cast. Types 0, 2 and 3 delete a saved recording, hide
 * its delete button and show a toast. Type 1 fills in the dictionary gloss card for a looked-up
 * word and positions it. Type 4 renders an arithmetic worksheet into question and answer page
 * images and returns the file lists on the UI thread. Type 5 is the device-ID timeout fallback.
 * Any other type, including the 6 set by the tip constructor, pins a tip and runs a follow-up.
 * Callers must pass slot objects of the classes that the chosen case casts to.
 */
package app.click;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvovex.studybox.activity.English.DialogueDetailActivity;
import com.melvovex.studybox.activity.English.PhonicsLetterActivity;
import com.melvovex.studybox.activity.English.WordLearnActivity;
import com.melvovex.studybox.activity.math.OralSheetActivity;
import com.melvovex.studybox.repository.DictionaryRepository;

import app.quiz.ResultActionListener;
import app.util.DeviceIdManager;
import app.util.ToastHelper;
import app.quiz2.ProblemGenerator2;
import app.quiz2.ShareImages;
import app.quiz2.WorksheetRenderer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MultiTaskRunnable implements Runnable {

    /**
     * Main object of the task: an activity, an AtomicBoolean or a TipState, depending on type.
     */
    public final Object target;

    /**
     * Second argument: a recording key, a looked-up word, a Context, a worksheet or the follow-up
     * Runnable, depending on type.
     */
    public final Object payload;

    /**
     * Third argument: a delete button, a dictionary entry, a device-ID callback, worksheet
     * settings or the tip view, depending on type.
     */
    public final Object extra;

    public final int type;

    @Override
    public final void run() {
        switch (type) {
            case 3 : {

                WordLearnActivity activity = (WordLearnActivity) target;
                String cacheKey = (String) payload;
                View btnDelete = (View) extra;
                // The recording is deleted under the given key first, and then the button passed
                // in extra is hidden, because nothing is left to delete.
                activity.recordHelper.deleteRecording(cacheKey);
                btnDelete.setVisibility(android.view.View.GONE);
                android.widget.Toast.makeText(activity, "已删除录音", android.widget.Toast.LENGTH_SHORT).show();
            } break;
            case 2 : {

                PhonicsLetterActivity activity = (PhonicsLetterActivity) target;
                String key2 = (String) payload;
                View btnDelete = (View) extra;
                activity.recorder.deleteRecording(key2);
                btnDelete.setVisibility(android.view.View.GONE);
                android.widget.Toast.makeText(activity,"已删除录音", android.widget.Toast.LENGTH_SHORT).show();

            } break;
            case 1: { 

                DialogueDetailActivity activity = (DialogueDetailActivity) target;
                String word = (String) payload;
                DictionaryRepository.Entry entry = (DictionaryRepository.Entry) extra;
                // The lookup is applied only if pendingWord still matches the word (ignoring case)
                // and the card exists, so a result that arrives after the user picked another word
                // is dropped.
                if (word.equalsIgnoreCase(activity.pendingWord) && activity.glossCard != null) {
                    // Without a translation, the card shows the raw word and no phonetic. The
                    // meaning becomes "未收录释义" when activity.busy is true, otherwise "词典准备中…". A
                    // phonetic "kæt" is shown as "/kæt/".
                    final boolean ok = entry != null && entry.hasTranslation();
                    final String showWord = !ok ? word
                            : (TextUtils.isEmpty(entry.word) ? word : entry.word);
                    final String phonetic = ok && !TextUtils.isEmpty(entry.phonetic)
                            ? "/" + entry.phonetic + "/" : "";
                    final String meaning = ok ? entry.translation
                            : (activity.busy ? "未收录释义" : "词典准备中…");

                    activity.glossWord.setText(showWord);
                    activity.glossPhonetic.setText(phonetic);
                    activity.glossPhonetic.setVisibility(TextUtils.isEmpty(phonetic) ? View.GONE : View.VISIBLE);
                    activity.glossMeaning.setText(meaning);
                    activity.glossMeaning.setVisibility(TextUtils.isEmpty(meaning) ? View.GONE : View.VISIBLE);

                    // 注释卡直接挂在目标 TextView 上方：计算词在 readArea 内水平居中位置
                    View highlightedView = activity.highlightedView;
                    if (highlightedView instanceof TextView && activity.readArea != null) {
                        TextView tv = (TextView) highlightedView;
                        if (tv.getLayout() != null) {
                            int containerWidth = activity.readArea.getWidth();
                            int containerHeight = activity.readArea.getHeight();
                            if (containerWidth > 0 && containerHeight > 0) {

                                // The anchor is the TextView's grandparent if there is one,
                                // otherwise its parent, otherwise the TextView itself. The
                                // anchor's top and height drive the vertical placement, while the
                                // TextView drives the horizontal placement.
                                android.view.View anchorView = tv.getParent() instanceof android.view.View
                                        ? (android.view.View) tv.getParent()
                                        : tv;
                                if (anchorView.getParent() instanceof android.view.View) {
                                    anchorView = (android.view.View) anchorView.getParent();
                                }
                                int maxCardWidth = activity.dpToPx(262);
                                // The card is measured at most 262dp wide with unbounded height,
                                // so it wraps its text up to that width. The measured size is then
                                // written into its layout params, so the laid-out card matches the
                                // size used for positioning.
                                activity.glossCard.measure(
                                        android.view.View.MeasureSpec.makeMeasureSpec(maxCardWidth, android.view.View.MeasureSpec.AT_MOST),
                                        android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
                                int cardWidth = activity.glossCard.getMeasuredWidth();
                                int cardHeight = activity.glossCard.getMeasuredHeight();
                                android.view.ViewGroup.LayoutParams cardLp = activity.glossCard.getLayoutParams();
                                cardLp.width = cardWidth;
                                cardLp.height = cardHeight;
                                activity.glossCard.setLayoutParams(cardLp);

                                int[] tvLoc = new int[2];
                                tv.getLocationOnScreen(tvLoc);
                                int[] anchorLoc = new int[2];
                                anchorView.getLocationOnScreen(anchorLoc);
                                int[] areaLoc = new int[2];
                                activity.readArea.getLocationOnScreen(areaLoc);

                                // 按词在文本中的位置水平居中
                                Layout layout = tv.getLayout();
                                float wordLeft = layout.getPrimaryHorizontal(activity.spanStart);
                                float wordRight = layout.getPrimaryHorizontal(activity.spanEnd);
                                if (wordRight <= wordLeft) wordRight = wordLeft;
                                // The x offsets from getPrimaryHorizontal are relative to the
                                // TextView; adding the TextView's screen offset from readArea
                                // converts the word centre into readArea coordinates.
                                float wordCenterX = (wordLeft + wordRight) / 2f + (tvLoc[0] - areaLoc[0]);
                                int margin = activity.dpToPx(4);
                                int gap = activity.dpToPx(8);
                                // 水平方向夹在容器左右边距之内
                                int x = Math.max(margin,
                                        Math.min(Math.round(wordCenterX - cardWidth / 2f), containerWidth - cardWidth - margin));
                                // 纵向：默认放在词上方，上方放不下再放在下方，再不行就夹在可见范围内
                                int sourceTop = anchorLoc[1] - areaLoc[1];
                                // Example: sourceTop 300, gap 20 and card height 200 give aboveY =
                                // 80, which is used whenever 80 is at least the margin.
                                int aboveY = sourceTop - gap - cardHeight;
                                int belowY = anchorView.getHeight() + sourceTop + gap;
                                int y;
                                if (aboveY >= margin) {
                                    y = aboveY;
                                } else if (belowY + cardHeight <= containerHeight - margin) {
                                    y = belowY;
                                } else {
                                    // If the card fits neither above nor below, aboveY is clamped
                                    // between the top margin and the lowest position that still
                                    // fits inside the container.
                                    y = Math.max(margin, Math.min(aboveY, containerHeight - cardHeight - margin));
                                }

                                activity.glossCard.setX(x);
                                activity.glossCard.setY(y);
                                activity.glossCard.setVisibility(View.VISIBLE);
                                View glossScrim = activity.glossScrim;
                                if (glossScrim != null) glossScrim.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    activity.mainHandler.removeCallbacks(activity.clearGlossTask);
                    // 释义较长时延长显示时间
                    long t = meaning != null && meaning.length() > 12 ? 6800 : 5000;
                    // Example: a 13-character meaning stays 6800 ms, while a 12-character one
                    // stays 5000 ms.
                    activity.mainHandler.postDelayed(activity.clearGlossTask, t);
                }
            } break;
            case 5 : 
                {
                    AtomicBoolean onDone = (AtomicBoolean) target;
                    Context context = (Context) payload;
                    DeviceIdManager.DeviceIdListener callback = (DeviceIdManager.DeviceIdListener) extra;
                    // The fallback resolve runs only if the flag is still false, and it sets the
                    // flag at the same moment, so any other code that claims the same flag with
                    // compareAndSet will not also complete.
                    if (onDone.compareAndSet(false, true)) {
                        android.util.Log.w("DeviceIdManager",
                                "prepareAsync timeout after 2000ms, fallback to sync resolve");
                        DeviceIdManager.requestDeviceId(context, callback);
                    }
                } break;
            case 4 : {
                OralSheetActivity activity = (OralSheetActivity) target;
                ProblemGenerator2.Worksheet sheet = (ProblemGenerator2.Worksheet) payload;
                ProblemGenerator2.Settings settings = (ProblemGenerator2.Settings) extra;
                 
                Context ctx = activity.getApplicationContext();
                WorksheetRenderer.Buckets buckets = new WorksheetRenderer.Buckets();

                // When there is no context, no sheet or no problems, the empty buckets are still
                // posted, so the activity always receives a result.
                if (ctx != null && sheet != null && !sheet.problems.isEmpty()) {
                    String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
                    String base = "口算_" + stamp;

                    int total = sheet.problems.size();
                    int totalPages = 1;

                    // 分页直到每页不超过 19 行（每行两题）
                    while (((total + totalPages - 1) / totalPages + 1) / 2 > 19) {
                        totalPages++;
                    }

                    for (int page = 0; page < totalPages; page++) {
                        // Question pages are rendered with answers off. A page whose bitmap or
                        // saved file is null is skipped, so the list can end up shorter than
                        // totalPages.
                        Bitmap bm = WorksheetRenderer.renderPage(sheet, settings, false, page, totalPages);
                        if (bm != null) {
                            File image = ShareImages.saveShareImage(ctx, bm, base + "_题卡_" + (page + 1));
                            // The bitmap is recycled as soon as it has been saved, so only one
                            // page bitmap is held at a time.
                            bm.recycle();
                            if (image != null) buckets.pages.add(image);
                        }
                    }

                    for (int page = 0; page < totalPages; page++) {
                        // The same pages are rendered again with answers on, and their file names
                        // use the answer label with the same 1-based page numbers.
                        Bitmap bm = WorksheetRenderer.renderPage(sheet, settings, true, page, totalPages);
                        if (bm != null) {
                            File answer = ShareImages.saveShareImage(ctx, bm, base + "_答案_" + (page + 1));
                            bm.recycle();
                            if (answer != null) buckets.answers.add(answer);
                        }
                    }
                }

                // The buckets are handed to ResultActionListener type 1 through runOnUiThread, so
                // the views are touched on the UI thread even when this task runs elsewhere.
                activity.runOnUiThread(new ResultActionListener(activity, buckets, 1));
            } break;
            case 0 : {
                DialogueDetailActivity activity = (DialogueDetailActivity) target;
                String key = (String) payload;
                View btnDelete = (View) extra;
                activity.recorder.deleteRecording(key);
                btnDelete.setVisibility(android.view.View.GONE);
                android.widget.Toast.makeText(activity, "已删除录音", android.widget.Toast.LENGTH_SHORT).show();
            } break;
            default : { 
                ToastHelper.TipState st = (ToastHelper.TipState) target;
                View tip = (View) extra;
                Runnable after = (Runnable) payload;

                // The tip is marked pinned, removed from ToastHelper.tips, and its pending timeout
                // is cancelled and cleared, so that timeout no longer fires for this tip.
                st.pinned = true;
                ToastHelper.tips.remove(tip);
                if (st.timeoutTask != null) {
                    ToastHelper.handler.removeCallbacks(st.timeoutTask);
                    st.timeoutTask = null;
                }
                // The click listener is cleared and the tip made non-clickable, so further taps do
                // nothing.
                tip.setOnClickListener(null);
                tip.setClickable(false);
                // The follow-up runs only while the tip view is still attached to a window; a
                // detached tip skips it.
                if (tip.isAttachedToWindow()) {
                    after.run();
                }

            } break;

        }
    }
    /**
     * The general constructor; the type must match the classes of the three slot objects.
     */
    public MultiTaskRunnable(Object target, Object payload, Object extra, int type ) {
        this.type = type;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }    

    /**
     * Tip constructor: it fixes type 6, which falls to the default case. Note the slot order: the
     * Runnable goes into payload and the view into extra.
     */
    public MultiTaskRunnable(ToastHelper.TipState st, View tip, Runnable after) {
        this.type = 6;
        this.target = st;
        this.payload = after;
        this.extra = tip;
    }
}
