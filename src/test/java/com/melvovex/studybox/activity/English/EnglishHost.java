/*
 * Shared setup and helpers for the English screen tests. It stubs media and speech, opens the
 * English menu page to capture the intents it starts, and lays out lists so that view holders
 * exist. It also reads back result dialogs, stats and spoken text. setUp must run before each
 * test. spoken keeps one static field so that each new TextToSpeech instance gets its init
 * callback exactly once.
 */
package com.melvovex.studybox.activity.English;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.subject.SubjectPagerActivity;

import app.quiz2.StudyStats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import menu.EnglishMenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The host the English screens run on: the remote word audio never answers (so WordPlayer times out
 * into TextToSpeech), local files play, and the US voice is installed. Plus the menu join.
 */
final class EnglishHost {

    static void setUp() {
        // The provider answers for every data source, so the same 500 ms duration and preparation
        // delay of -1 cover both remote and local audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, -1));
        // Makes Locale.US report as available, so the screens can set the US voice.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
    }

    /** Opens the English page of the subject pager and clicks one of its buttons. */
    static Intent fromMenu(int buttonId) {
        // start_index 1 puts the pager on its English page, which pages[1] holds. The returned
        // intent is whatever activity the clicked button started.
        Intent start = new Intent().putExtra("start_index", 1);
        EnglishMenuActivity menu = (EnglishMenuActivity) Robolectric
                .buildActivity(SubjectPagerActivity.class, start).setup().get().pages[1];
        menu.rootView.findViewById(buttonId).performClick();
        return shadowOf(menu.activity).getNextStartedActivity();
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A RecyclerView binds no holders until it is measured and laid out. The tall 6000-pixel
        // frame gives room for rows, so findViewHolderForAdapterPosition can return a holder.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position);
    }

    static RecyclerView.ViewHolder page(ViewPager2 pager, int position) {
        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 1920);
        // Child 0 of a ViewPager2 is its internal RecyclerView, whose holders are the pages.
        return row((RecyclerView) pager.getChildAt(0), position);
    }

    /** Title and message of the result dialog shown last. */
    static String result() {
        // Fails with NullPointerException when no dialog has been shown yet.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.tv_title)).getText() + "|"
                + ((TextView) d.findViewById(R.id.tv_message)).getText();
    }

    static void press(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    static int stat(String key) {
        return StudyStats.prefs(RuntimeEnvironment.getApplication()).getInt(key, 0);
    }

    /** The shadow recorder writes nothing; this stands for what the microphone would have saved. */
    static void microphoneWrites(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four bytes give the recorded file some content. An IOException becomes an
            // AssertionError so that the test fails.
            out.write(new byte[]{1, 2, 3, 4});
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Kept across calls, and across tests in one JVM, so onInit is fired only once per new engine
     * instance.
     */
    private static TextToSpeech started;

    /** Lets the remote audio time out and the TTS engine start, then gives what it last spoke. */
    static String spoken() {
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts == null) return null;
        if (tts != started) {
            started = tts;
            // Fires the listener by hand with SUCCESS for a newly created engine. A null instance
            // means no engine was made, and null is returned.
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return shadowOf(tts).getLastSpokenText();
    }
}
