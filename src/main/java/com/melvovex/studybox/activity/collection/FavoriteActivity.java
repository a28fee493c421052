/*
 * Runs the shared collection list screen with isFavoriteMode answering true.
 */
package com.melvovex.studybox.activity.collection;

import app.belvitor.CollectionListActivity;

public class FavoriteActivity extends CollectionListActivity {
    @Override
    public final boolean isFavoriteMode() {
        return true;
    }
}
