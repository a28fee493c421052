/*
 * Runnable that either applies one dictionary lookup to the DictionaryActivity's views or starts a
 * device ID request at most once. In mode 0 the payloads are the activity, the query, the found
 * entry or null, and the suggestion list. The result is dropped when the search box no longer
 * holds that query, so a late lookup cannot overwrite a newer one. Any other mode takes a shared
 * AtomicBoolean, a timeout Handler, a Context and a listener. Whichever run flips the flag first
 * clears the handler's pending work and asks DeviceIdManager for the ID.
 */
package app.listeners;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.melvovex.studybox.activity.DictionaryActivity;
import app.util.DeviceIdManager;
import com.melvovex.studybox.repository.DictionaryRepository;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runnable 任务类：mode 0 把查词结果（entry、suggestions 等）显示到界面上，
 * 其他 mode 在首次执行时取消超时并请求设备 ID。
 */
public final class DictionaryResultTask implements Runnable {

    /**
     * 0 displays a lookup result; every other value runs the one-shot device ID request.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DictionaryResultTask(Object first, Object second, Object third, Object fourth, int mode) {
        this.mode = mode; this.first = first; this.second = second; this.third = third; this.fourth = fourth;
    }

    @Override
    public final void run() {
        if (mode == 0) {
            DictionaryActivity activity = (DictionaryActivity) first;
            String query = (String) second;
            DictionaryRepository.Entry result = (DictionaryRepository.Entry) third;
            List suggestions = (List) fourth;

            // The input is trimmed before the comparison, so a query typed with trailing spaces
            // still matches its result.
            if (!query.equals(activity.searchInput.getText().toString().trim())) return;

            // With no entry, the card and the empty-state layout are hidden, the not-found layout
            // is shown instead, and suggestions are still listed.
            if (result == null) {
                activity.currentEntry = null;
                activity.entryCard.setVisibility(View.GONE);
                activity.emptyLayout.setVisibility(View.GONE);
                // The message depends on whether the query holds at least one CJK ideograph in the
                // range U+4E00 to U+9FA5: "apple" gets the spelling hint, while a query with a
                // Chinese character gets the English-translation hint.
                if (query.matches(".*[\\u4e00-\\u9fa5].*")) {
                    String reason = "没有找到「" + query + "」对应的英文\n换个说法试试？";
                    activity.notFoundLayout.setVisibility(View.VISIBLE);
                    activity.notFoundView.setText(reason);
                } else {
                    String reason = "没有查到「" + query + "」\n换个拼写试试？";
                    activity.notFoundLayout.setVisibility(View.VISIBLE);
                    activity.notFoundView.setText(reason);
                }
                activity.showSuggestions(suggestions);
                return;
            }

            // currentEntry tracks the shown entry and is set to null on the not-found path.
            activity.currentEntry = result;
            activity.emptyLayout.setVisibility(View.GONE);
            activity.notFoundLayout.setVisibility(View.GONE);
            activity.showSuggestions(suggestions);
            activity.wordView.setText(result.word);
            if (TextUtils.isEmpty(result.phonetic)) {
                activity.phoneticView.setVisibility(View.GONE);
            } else {
                // A non-empty phonetic is wrapped in slashes, so heh-loh becomes /heh-loh/.
                String phonetic = "/" + result.phonetic + "/";
                activity.phoneticView.setVisibility(View.VISIBLE);
                activity.phoneticView.setText(phonetic);
            }
            String translation = result.hasTranslation() ? result.translation : "暂无释义";
            activity.translationView.setText(translation);

            // exchange 形如 "s:cats/p:walked"，转成 "复数：cats  ·  过去式：walked"。
            String exchanges = result.exchange;
            String formatted = "";
            if (!TextUtils.isEmpty(exchanges)) {
                StringBuilder sb = new StringBuilder();
                for (String part : exchanges.split("/")) {
                    int colon = part.indexOf(':');
                    // Parts with no colon, or with a colon at index 0, have no key and are
                    // skipped.
                    if (colon <= 0) continue;
                    String k = part.substring(0, colon).trim();
                    String v = part.substring(colon + 1).trim();
                    if (v.isEmpty()) continue;
                    String zh = null;
                    switch (k) {
                        case "p": zh = "过去式"; break;
                        case "d": zh = "过去分词"; break;
                        case "i": zh = "现在分词"; break;
                        case "3": zh = "三单"; break;
                        case "s": zh = "复数"; break;
                        case "r": zh = "比较级"; break;
                        case "t": zh = "最高级"; break;
                    }
                    // Unknown keys are skipped, and the separator is only added between kept
                    // parts; for "0:run/p:ran/d:" the result is just "过去式：ran", because "0" is
                    // unmapped and "d:" has an empty value.
                    if (zh == null) continue;
                    if (sb.length() > 0) sb.append("  ·  ");
                    sb.append(zh).append("：").append(v);
                }
                formatted = sb.toString();
            }
            // When no part survives parsing, the row is hidden rather than shown empty.
            if (TextUtils.isEmpty(formatted)) {
                activity.exchangeView.setVisibility(View.GONE);
            } else {
                activity.exchangeView.setVisibility(View.VISIBLE);
                activity.exchangeView.setText(formatted);
            }

            // 命中小徽章：教材词 / 原形命中（词形）/ 跨语言（中文）
            boolean isFromTextbook = result.fromTextbook;
            boolean hasForm = !TextUtils.isEmpty(result.matchedForm);
            boolean hasCn = !TextUtils.isEmpty(result.matchedCn);
            activity.textbookBadge.setVisibility(isFromTextbook ? View.VISIBLE : View.GONE);
            // A matched word form wins over a Chinese match when both are set, so the lemma badge
            // shows only one text.
            if (hasForm) {
                String arrow = "↩ " + result.matchedForm + " 的原形";
                activity.lemmaBadge.setVisibility(View.VISIBLE);
                activity.lemmaBadge.setText(arrow);
            } else if (hasCn) {
                String cn = "中→英  由「" + result.matchedCn + "」查到";
                activity.lemmaBadge.setVisibility(View.VISIBLE);
                activity.lemmaBadge.setText(cn);
            } else {
                activity.lemmaBadge.setVisibility(View.GONE);
            }
            // The badge row is visible whenever at least one of the three badges applies.
            activity.badgesLayout.setVisibility(isFromTextbook || hasForm || hasCn ? View.VISIBLE : View.GONE);

            // 只有教材词才显示 tip
            boolean hasTip = isFromTextbook && !TextUtils.isEmpty(result.tip);
            if (hasTip) {
                activity.tipLayout.setVisibility(View.VISIBLE);
                activity.tipView.setText(result.tip);
                // An empty icon is hidden on its own, while the tip text still shows.
                if (TextUtils.isEmpty(result.icon)) {
                    activity.tipIcon.setVisibility(View.GONE);
                } else {
                    activity.tipIcon.setVisibility(View.VISIBLE);
                    activity.tipIcon.setText(result.icon);
                }
            } else {
                activity.tipLayout.setVisibility(View.GONE);
            }
            // The card is made visible only after every field has been filled.
            activity.entryCard.setVisibility(View.VISIBLE);
        } else {
            AtomicBoolean taskStarted = (AtomicBoolean) first;
            Handler timeoutHandler = (Handler) second;
            Context appContext = (Context) third;
            DeviceIdManager.DeviceIdListener listener = (DeviceIdManager.DeviceIdListener) fourth;
            // compareAndSet lets only the first run pass, even if several threads or posted copies
            // race; every later run does nothing.
            if (taskStarted.compareAndSet(false, true)) {
                // Passing null removes every pending callback and message on this handler, not
                // only the timeout.
                timeoutHandler.removeCallbacksAndMessages(null);
                DeviceIdManager.requestDeviceId(appContext, listener);
            }
        }
    }
}
