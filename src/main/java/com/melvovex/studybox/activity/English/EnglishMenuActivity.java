/*
 * Hosts the English menu by having a separate menu.EnglishMenuActivity object build the content
 * view from this activity's inflater. Each onResume asks that same object to track the page.
 */
package com.melvovex.studybox.activity.English;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class EnglishMenuActivity extends AppCompatActivity {

    public menu.EnglishMenuActivity menu;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menu = new menu.EnglishMenuActivity();
        View view = menu.createView(this, getLayoutInflater());
        setContentView(view);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (menu != null) {
            menu.trackPage();
        }
    }
}
