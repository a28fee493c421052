/*
 * Gathers a poetry game's round settings from the launching Intent: the poems to play, the group
 * title, the mistake-practice flag, and the group index, total and mode. fromIntent builds the
 * poem list from focus_poem_ids first and falls back to poetry_group_ids, resolving each id
 * through PoetryRepository. Game screens then use hasItems, getItem and getCount to size and fill
 * a round. They use resolveAction and getButtonLabel to decide what the end-of-round button says
 * and does.
 */
package app.poetry.callbacks;

import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.repository.PoetryRepository;

import app.listeners.ResultActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PoetryGroupParams {
    public final String groupTitle;
    /**
     * Null when the intent named no ids or none matched a loaded poem. fromIntent never stores an
     * empty list here.
     */
    public final List<PoetryRepository.PoetryItem> items;
    public final boolean mistakeMode;
    /**
     * Zero-based position of this group among total groups. An index below 0 or a total of 0 or
     * less means the screen is not part of a group sequence.
     */
    public final int index;
    public final int mode;
    public final int total;

    public PoetryGroupParams(ArrayList<PoetryRepository.PoetryItem> items, String groupTitle, boolean mistakeMode, int index, int total, int mode) {
        this.items = items;
        this.groupTitle = groupTitle;
        this.mistakeMode = mistakeMode;
        this.index = index;
        this.total = total;
        this.mode = mode;
    }

    /**
     * Never returns null. A null activity or a null intent gives the defaults: no items, no title,
     * mistakeMode false, index -1, total 0 and mode 0.
     */
    public static PoetryGroupParams fromIntent(AppCompatActivity activity) {
        Intent intent = activity == null ? null : activity.getIntent();
        ArrayList<PoetryRepository.PoetryItem> list;
        if (activity == null || intent == null) {
            list = null;
        } else {
            int[] intArrayExtra = intent.getIntArrayExtra("focus_poem_ids");
            if (intArrayExtra == null || intArrayExtra.length == 0) {
                list = null;
            } else {
                // Poems are loaded and then indexed by id, so each requested id is looked up in
                // the map. Ids with no matching poem are skipped, and duplicate focus ids are
                // kept, so a poem can appear twice.
                PoetryRepository.loadAllPoems(activity);
                HashMap<Integer, PoetryRepository.PoetryItem> hashMap = new HashMap<>();
                for (PoetryRepository.PoetryItem poetryItem : PoetryRepository.getAllPoems(activity)) {
                    hashMap.put(poetryItem.id, poetryItem);
                }
                list = new ArrayList<>();
                for (int id : intArrayExtra) {
                    PoetryRepository.PoetryItem poetryItem2 = hashMap.get(id);
                    if (poetryItem2 != null) {
                        list.add(poetryItem2);
                    }
                }
                if (list.isEmpty()) {
                    list = null;
                }
            }
            // Fall back to the group's poems when no focus poems resolved.
            if (list == null) {
                int[] groupIds = intent.getIntArrayExtra("poetry_group_ids");
                if (groupIds == null || groupIds.length == 0) {
                    list = null;
                } else {
                    PoetryRepository.loadAllPoems(activity);
                    HashMap<Integer, PoetryRepository.PoetryItem> hashMap = new HashMap<>();
                    for (PoetryRepository.PoetryItem poetryItem : PoetryRepository.getAllPoems(activity)) {
                        hashMap.put(poetryItem.id, poetryItem);
                    }
                    list = new ArrayList<>();
                    for (int id : groupIds) {
                        PoetryRepository.PoetryItem poetryItem2 = hashMap.get(id);
                        // Unlike the focus list, the group list drops duplicates, so ids [3, 5, 3]
                        // give two poems.
                        if (poetryItem2 != null && !list.contains(poetryItem2)) {
                            list.add(poetryItem2);
                        }
                    }
                    if (list.isEmpty()) {
                        list = null;
                    }
                }
            }
        }
        String stringExtra;
        if (intent != null) {
            stringExtra = intent.getStringExtra("poetry_group_title");
            // An empty title is turned into null, so callers need only check for null.
            if (TextUtils.isEmpty(stringExtra)) {
                stringExtra = null;
            }
        } else {
            stringExtra = null;
        }
        return new PoetryGroupParams(list, stringExtra, intent != null && intent.getBooleanExtra("is_mistake", false), intent != null ? intent.getIntExtra("poetry_group_index", -1) : -1, intent == null ? 0 : intent.getIntExtra("poetry_group_total", 0), intent != null ? intent.getIntExtra("poetry_group_mode", 0) : 0);
    }

    public final boolean hasItems() {
        return this.items != null && !this.items.isEmpty();
    }

    /**
     * Returns null when there are no items or index is out of range, so callers must check the result.
     */
    public final PoetryRepository.PoetryItem getItem(int index) {
        if (hasItems() && index >= 0 && index < this.items.size()) {
            return this.items.get(index);
        }
        return null;
    }

    /**
     * Mistake mode always finishes. In a group with groups left, for example index 1 of total 3, a
     * ResultActionListener with code 18 is returned. On the last group the activity finishes. Outside a group
     * the given runnable is returned.
     */
    public final Runnable resolveAction(AppCompatActivity activity, Runnable runnable) {
        boolean inGroup = true;
        if (this.mistakeMode) {
            return new ActivityFinishRunnable(activity, 0);
        }
        // inGroup stays true only when index is at least 0 and total is positive. For example,
        // index -1 falls through and the caller's runnable is returned unchanged.
        if (this.mistakeMode || this.index < 0 || this.total <= 0) {
            inGroup = false;
        }
        // For index 2 of total 3, the test 3 < 3 is false, so the last group finishes the activity
        // instead of returning the next-group listener.
        if (inGroup && this.index + 1 < this.total) {
            return new ResultActionListener(18, this, activity);
        }
        if (inGroup) {
            runnable = new ActivityFinishRunnable(activity, 1);
        }
        return runnable;
    }

    /**
     * Picks the button text in the same order as resolveAction. Mistake mode and the last group
     * share one label, a group with more groups to come gets a second label, and play outside a
     * group gets a third.
     */
    public final String getButtonLabel() {
        boolean inGroup = true;
        if (this.mistakeMode) {
            return "返回";
        }
        if (this.mistakeMode || this.index < 0 || this.total <= 0) {
            inGroup = false;
        }
        if (inGroup && this.index + 1 < this.total) {
            return "下一组";
        }
        if (this.mistakeMode || this.index < 0 || this.total <= 0) {
            inGroup = false;
        }
        return inGroup ? "返回" : "再玩一次";
    }

    /**
     * With no resolved poems the count defaults to 10. Otherwise it is the list size, for example
     * 4 for four resolved poems.
     */
    public final int getCount() {
        return hasItems() ? this.items.size() : 10;
    }
}
