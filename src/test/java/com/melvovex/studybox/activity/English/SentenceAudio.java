/*
 * Helpers for sentence speech tests: one makes the online speech request fail so speech falls back
 * to TextToSpeech, and the other polls for the spoken text.
 */
package com.melvovex.studybox.activity.English;


import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Sentence audio (SpeechManager) as the host gives it: the online speech service is a placeholder
 * host that cannot be reached, so SpeechManager falls back to TextToSpeech on its worker thread.
 */
final class SentenceAudio {

    static void serviceUnreachable(String text, int level) {
        try {
            String url = "https://api.tts-service.example/api/tts?text=" + URLEncoder.encode(text, "UTF-8")
                    + "&lan=en&spd=" + level;
            // The exception is keyed by data source, so this URL must match the one the player is
            // given exactly, with the text URL-encoded and the level passed as speed.
            ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("host unreachable"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (briefly) for the worker thread to reach TextToSpeech and gives what it spoke. */
    static String said(String expected) {
        String got = null;
        // Polls up to 300 times, 5 ms apart, for about 1.5 s in all; the last value is returned
        // even on timeout, so the caller's assert shows what was actually spoken.
        for (int i = 0; i < 300 && !expected.equals(got = EnglishHost.spoken()); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return got;
    }
}
