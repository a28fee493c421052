/*
 * Loads the custom-dictation mistake records stored under YUWEN, wraps each one in an immutable
 * DictationItem, and returns the list sorted with RecordComparator.
 */
package app.quiz2;

import android.content.Context;

import java.util.ArrayList;

import app.listeners.RecordComparator;
import app.study.MistakeRecord;
import app.study.MistakeStore;

public final class DictationLoader {

    /**
     * Returns a raw ArrayList whose elements are DictationItem. An empty store yields an empty
     * list.
     */
    public static ArrayList loadDictations(Context context) {
        ArrayList<MistakeRecord> source =
                MistakeStore.getMistakes(context, "YUWEN", "自定义听写");
        ArrayList<DictationItem> dictations = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            MistakeRecord item = source.get(i);
            // Following the constructor's parameter order, the record's wrongCount becomes order,
            // its question becomes title, and its title becomes body.
            dictations.add(new DictationItem(
                    item.wrongCount,
                    item.question,
                    item.title));
        }
        dictations.sort(new RecordComparator(8));

        return dictations;
    }

    public static final class DictationItem {
        public final int order;
        public final String title;
        public final String body;

        public DictationItem(int order, String title, String body) {
            this.title = title;
            this.body = body;
            this.order = order;
        }
    }
}
