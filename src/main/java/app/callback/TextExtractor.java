/*
 * Gives ListRotator the text key of one list item, chosen by kind: 1 takes a hanzi's pinyin, 2 its
 * character text, and any other kind a word entry's word. A null item gives a null key. An item of
 * the wrong type for its kind throws a ClassCastException. The same object also serves as a
 * text-to-speech init callback, but it ignores the result.
 */
package app.callback;

import app.util.ListRotator;
import app.quiz2.SystemTtsPlayer;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.WordGroup;

public final class TextExtractor implements SystemTtsPlayer.InitCallback, ListRotator.KeyExtractor {
    /**
     * Fixed at construction, so one extractor always reads the same field; a list of a different
     * item type needs its own instance.
     */
    public final int kind;

    public TextExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final String extractKey(Object item) {
        switch (this.kind) {
            case 1: {
                HanziRepository.HanziChar hanzi = (HanziRepository.HanziChar) item;
                return hanzi != null ? hanzi.pinyin : null;
            }
            case 2: {
                HanziRepository.HanziChar hanzi = (HanziRepository.HanziChar) item;
                return hanzi != null ? hanzi.text : null;
            }
            default: {
                WordGroup.WordEntry entry = (WordGroup.WordEntry) item;
                return entry != null ? entry.word : null;
            }
        }
    }

    @Override
    public final void onInit(boolean success) {
    }
}
