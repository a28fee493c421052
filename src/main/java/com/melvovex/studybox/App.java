/*
 * Keeps a static reference to the running Application, set when the process creates it.
 */
package com.melvovex.studybox;

import android.app.Application;

public class App extends Application {
    public static App instance;

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
    }

}
