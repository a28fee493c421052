/*
 * Checks how SpeechController chooses between the device TextToSpeech and clipPlayer, its remote
 * reader. Each test builds a controller and then fires the engine's init callback by hand, because
 * Robolectric never calls it on its own. Text spoken before init waits in pendingText until the
 * callback decides on a player.
 */
package app.quiz2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/** Chinese speech: the device voice when it has Chinese, else the code's own fallback to the remote reader. */
@RunWith(RobolectricTestRunner.class)
public class SpeechControllerTest {

    /**
     * Targets the most recently created TextToSpeech, so it must run right after the controller
     * under test is built.
     */
    private static void init(int status) {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(status);
    }

    @Test
    public void deviceVoiceSpeaksWhenItHasChinese() {
        // Marks Chinese as available, so the controller's language check passes once init
        // succeeds.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        SpeechController speech = new SpeechController(RuntimeEnvironment.getApplication());
        init(TextToSpeech.SUCCESS);
        assertTrue(speech.ttsReady);
        // Whitespace-only text trims to nothing, so nothing is spoken.
        speech.speakText("  ");
        assertNull(shadowOf(speech.ttsPlayer.tts).getLastSpokenText());
        speech.speakText(" 长城 ");
        assertEquals("长城", shadowOf(speech.ttsPlayer.tts).getLastSpokenText());
        // With the device voice ready, clipPlayer is never used.
        assertNull(speech.clipPlayer.lastText);
        // Runs any work the controller posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withoutAChineseVoiceOrEngineTheRemoteReaderTakesOver() {
        SpeechController noVoice = new SpeechController(RuntimeEnvironment.getApplication());
        // Before init no player is chosen, so the text is held.
        noVoice.speakText("山水");
        assertEquals("山水", noVoice.pendingText);
        // The engine starts, but no Chinese voice was registered in this test, so the controller
        // switches to clipPlayer and sends it the held text.
        init(TextToSpeech.SUCCESS);
        assertFalse(noVoice.ttsReady);
        assertTrue(noVoice.sourceReady);
        assertNull(noVoice.pendingText);
        assertEquals("山水", noVoice.clipPlayer.lastText);
        assertNull(shadowOf(noVoice.ttsPlayer.tts).getLastSpokenText());

        SpeechController noEngine = new SpeechController(RuntimeEnvironment.getApplication());
        // A failed engine leaves engineReady false, and later text goes straight to clipPlayer.
        init(TextToSpeech.ERROR);
        assertFalse(noEngine.ttsPlayer.engineReady);
        noEngine.speakText("花草");
        assertEquals("花草", noEngine.clipPlayer.lastText);
        noVoice.release();
        noEngine.release();
    }
}
