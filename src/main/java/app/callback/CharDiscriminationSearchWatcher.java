/*
 * Text watcher that filters the learn activity's three character lists as the search text changes.
 * The list it works on is picked by the current tab: homophone groups, similar characters or
 * polyphone characters. Each edit empties that tab's shown list and refills it from its full list,
 * keeping either every entry or only the matches. It then refreshes the summary and the empty
 * state, and notifies only that tab's adapter. The other tabs' shown lists are left as they were.
 */
package app.callback;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.melvovex.studybox.activity.yuwen.CharDiscriminationLearnActivity;
import com.melvovex.studybox.repository.CharDiscriminationRepository;

public final class CharDiscriminationSearchWatcher implements TextWatcher {
    public final CharDiscriminationLearnActivity activity;

    public CharDiscriminationSearchWatcher(CharDiscriminationLearnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // A null editable counts as empty text, and trimming means whitespace alone also shows the
        // whole list.
        String keyword = s == null ? "" : s.toString().trim();
        // 0：同音字，1：形近字，其余：多音字
        switch (activity.currentTab) {
            case 0:
                activity.shownHomophoneGroups.clear();
                // An empty keyword restores the full list in its original order, with no
                // filtering.
                if (TextUtils.isEmpty(keyword)) {
                    activity.shownHomophoneGroups.addAll(activity.allHomophoneGroups);
                } else {
                    // Only pinyin should differ by case, so the lowercased copy is used for pinyin
                    // while the character tests on this tab also compare against it.
                    String low = keyword.toLowerCase();
                    for (CharDiscriminationRepository.HomophoneGroup h : activity.allHomophoneGroups) {
                        // For example, pinyin "Zhong" lowercases to "zhong", so the keyword "zh"
                        // matches it. A null pinyin simply fails this test and the characters are
                        // checked next.
                        boolean match = (h.pinyin != null && h.pinyin.toLowerCase().contains(low));
                        if (!match && h.chars != null) {
                            for (String c : h.chars) {
                                if (c != null && c.contains(low)) { match = true; break; }
                            }
                        }
                        if (match) activity.shownHomophoneGroups.add(h);
                    }
                }
                break;
            case 1:
                activity.shownSimilarChars.clear();
                if (TextUtils.isEmpty(keyword)) {
                    activity.shownSimilarChars.addAll(activity.allSimilarChars);
                } else {
                    for (CharDiscriminationRepository.SimilarChar sc : activity.allSimilarChars) {
                        // This tab never lowercases anything: the base character, each similar
                        // character and the hint are all compared with the trimmed keyword exactly
                        // as typed.
                        boolean match = (sc.base != null && sc.base.contains(keyword));
                        if (!match && sc.similar != null) {
                            for (String c : sc.similar) {
                                if (c != null && c.contains(keyword)) { match = true; break; }
                            }
                        }
                        // The hint is tried only after the base character and the similar
                        // characters have all failed to match.
                        if (!match && sc.hint != null && sc.hint.contains(keyword)) match = true;
                        if (match) activity.shownSimilarChars.add(sc);
                    }
                }
                break;
            default:
                activity.shownPolyphoneChars.clear();
                if (TextUtils.isEmpty(keyword)) {
                    activity.shownPolyphoneChars.addAll(activity.allPolyphoneChars);
                } else {
                    String low = keyword.toLowerCase();
                    for (CharDiscriminationRepository.PolyphoneChar p : activity.allPolyphoneChars) {
                        // The character itself is compared with the raw keyword. Only reading
                        // pinyin uses the lowercased form.
                        boolean match = (p.char_ != null && p.char_.contains(keyword));
                        if (!match && p.readings != null) {
                            for (CharDiscriminationRepository.Reading rd : p.readings) {
                                // A match on pinyin or hint breaks out of the readings loop at
                                // once, so the example words of that reading are not scanned.
                                if ((rd.pinyin != null && rd.pinyin.toLowerCase().contains(low))
                                    || (rd.hint != null && rd.hint.contains(keyword))) {
                                    match = true; break;
                                }
                                if (rd.words != null) {
                                    for (String w : rd.words) {
                                        if (w != null && w.contains(keyword)) { match = true; break; }
                                    }
                                }
                                // The inner break leaves only the loop over words, so this second
                                // check is what stops the scan of further readings.
                                if (match) break;
                            }
                        }
                        if (match) activity.shownPolyphoneChars.add(p);
                    }
                }
                break;
        }
        // Summary and empty state are updated after filtering so that both read the refilled shown
        // list.
        activity.updateSummary();
        activity.updateEmptyState();
        // The switch is taken again on the same tab, so only the adapter whose list just changed
        // is notified.
        switch (activity.currentTab) {
            case 0: activity.homophoneAdapter.notifyDataSetChanged(); break;
            case 1: activity.similarAdapter.notifyDataSetChanged(); break;
            default: activity.polyphoneAdapter.notifyDataSetChanged(); break;
        }
    }
}
