/*
 * Test helpers that reach the English menu inside the subject pager and open one of its
 * group-picker dialogs.
 */
package com.melvovex.studybox.activity.English;

import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.subject.SubjectPagerActivity;

import menu.EnglishMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The English page of the subject pager and its PhraseSelectDialog group pickers. */
final class GroupPicker {

    /**
     * Starts the pager on page 1 and casts that page to the English menu, so page 1 must hold that
     * menu.
     */
    static EnglishMenuActivity menu() {
        return (EnglishMenuActivity) Robolectric.buildActivity(SubjectPagerActivity.class,
                new Intent().putExtra("start_index", 1)).setup().get().pages[1];
    }

    /** Taps the group label, then the picker's tab, and gives the picker's card list. */
    static RecyclerView open(EnglishMenuActivity menu, int labelId, int tabId) {
        menu.rootView.findViewById(labelId).performClick();
        // The picker is taken as the most recently shown dialog, so it must be the last one
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(tabId).performClick();
        return dialog.findViewById(R.id.recycler_phrase_cards);
    }
}
