/*
 * Runs the shared collection list screen with isFavoriteMode answering false.
 */
package com.melvovex.studybox.activity.collection;

import app.belvitor.CollectionListActivity;

public class BelviTorActivity extends CollectionListActivity {
    @Override
    public final boolean isFavoriteMode() {
        return false;
    }
}
