package app.callback;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.melvovex.studybox.activity.yuwen.CharDiscriminationLearnActivity;
import com.melvovex.studybox.repository.CharDiscriminationRepository;

/**
 * This filters the list for the activity's current mode and refreshes the count, the empty view
 * and that mode's adapter.
 */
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
        // The keyword is trimmed, and a null text counts as empty. An empty keyword restores the
        // full list.
        String keyword = s == null ? "" : s.toString().trim();
        // 0：同音字，1：形近字，其余：多音字
        switch (activity.mode) {
            case 0:
                // The filtered list is cleared first, so each search replaces the previous results
                // instead of adding to them.
                activity.filteredHomophones.clear();
                if (TextUtils.isEmpty(keyword)) {
                    activity.filteredHomophones.addAll(activity.allHomophones);
                } else {
                    String low = keyword.toLowerCase();
                    for (CharDiscriminationRepository.HomophoneGroup h : activity.allHomophones) {
                        // Pinyin is matched case-insensitively, so "Ma" matches "ma". Null fields
                        // and null entries are skipped.
                        boolean match = (h.pinyin != null && h.pinyin.toLowerCase().contains(low));
                        if (!match && h.chars != null) {
                            for (String c : h.chars) {
                                if (c != null && c.contains(low)) { match = true; break; }
                            }
                        }
                        if (match) activity.filteredHomophones.add(h);
                    }
                }
                break;
            case 1:
                activity.filteredSimilars.clear();
                if (TextUtils.isEmpty(keyword)) {
                    activity.filteredSimilars.addAll(activity.allSimilars);
                } else {
                    for (CharDiscriminationRepository.SimilarChar sc : activity.allSimilars) {
                        // Similar-character mode matches the keyword as typed, with no case
                        // folding, against the base, the similar characters and the hint.
                        boolean match = (sc.base != null && sc.base.contains(keyword));
                        if (!match && sc.similar != null) {
                            for (String c : sc.similar) {
                                if (c != null && c.contains(keyword)) { match = true; break; }
                            }
                        }
                        if (!match && sc.hint != null && sc.hint.contains(keyword)) match = true;
                        if (match) activity.filteredSimilars.add(sc);
                    }
                }
                break;
            default:
                activity.filteredPolyphones.clear();
                if (TextUtils.isEmpty(keyword)) {
                    activity.filteredPolyphones.addAll(activity.allPolyphones);
                } else {
                    String low = keyword.toLowerCase();
                    for (CharDiscriminationRepository.PolyphoneChar p : activity.allPolyphones) {
                        // Only the reading pinyin is lowercased. The character, hints and example
                        // words are compared with the keyword as typed.
                        boolean match = (p.char_ != null && p.char_.contains(keyword));
                        if (!match && p.readings != null) {
                            for (CharDiscriminationRepository.Reading rd : p.readings) {
                                if ((rd.pinyin != null && rd.pinyin.toLowerCase().contains(low))
                                    || (rd.hint != null && rd.hint.contains(keyword))) {
                                    match = true; break;
                                }
                                if (rd.words != null) {
                                    for (String w : rd.words) {
                                        if (w != null && w.contains(keyword)) { match = true; break; }
                                    }
                                }
                                // The break inside the word loop exits only that loop, so this
                                // break also ends the readings loop.
                                if (match) break;
                            }
                        }
                        if (match) activity.filteredPolyphones.add(p);
                    }
                }
                break;
        }
        // After filtering, only the adapter for the current mode is notified.
        activity.updateResultCount();
        activity.updateEmptyView();
        switch (activity.mode) {
            case 0: activity.homophoneAdapter.notifyDataSetChanged(); break;
            case 1: activity.similarAdapter.notifyDataSetChanged(); break;
            default: activity.polyphoneAdapter.notifyDataSetChanged(); break;
        }
    }
}
