/*
 * One listener per flashcard row, holding that card's word entry and the adapter whose activity it
 * acts on. Code 0 speaks the word through the activity's helper, and any other code opens it in
 * the dictionary under the same search key the practice screen uses. Both paths return silently
 * when the entry is null or its word is empty.
 */
package app.callback;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.melvovex.studybox.activity.ChineseDictActivity;
import com.melvovex.studybox.activity.yuwen.WordFlashcardActivity;
import com.melvovex.studybox.repository.WordGroup;

public final class WordCardClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Captured when the listener is built, so a tap acts on the entry bound at that moment.
     */
    public final WordGroup.WordEntry entry;
    public final WordFlashcardActivity.FlashcardAdapter holder;

    public WordCardClickListener(WordFlashcardActivity.FlashcardAdapter holder, WordGroup.WordEntry entry, int action) {
        this.action = action;
        this.holder = holder;
        this.entry = entry;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                WordCardClickListener.speakEntry(this.holder, this.entry);
                return;
            default:
                WordCardClickListener.openEntryInDict(this.holder, this.entry);
                return;
        }
    }

    public static void speakEntry(WordFlashcardActivity.FlashcardAdapter flashcardAdapter, WordGroup.WordEntry entry) {
        WordFlashcardActivity owner = flashcardAdapter.activity;
        // Speech goes through the owning activity's helper field, which must be set before a card
        // can be tapped.
        if (entry == null || TextUtils.isEmpty(entry.word)) return;
        owner.helper.speakText(entry.word);
    }

    public static void openEntryInDict(WordFlashcardActivity.FlashcardAdapter flashcardAdapter, WordGroup.WordEntry entry) {
        Context context = flashcardAdapter.activity;
        if (entry == null || TextUtils.isEmpty(entry.word)) return;
        Intent intent = new Intent(context, ChineseDictActivity.class);
        intent.putExtra("extra_search_word", entry.word);
        context.startActivity(intent);
    }
}
