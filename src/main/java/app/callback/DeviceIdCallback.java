/*
 * One object that answers many listener and callback interfaces. Each instance is bound to an
 * owner screen or helper and to a kind number, which says what type the owner is and, where one
 * interface serves several kinds, which branch runs. Every method casts owner to the type its
 * caller expects, so an instance may only be handed to the interface that matches its kind, or the
 * first call throws ClassCastException. Methods write the owner's public fields first and then
 * call the owner method that reads them.
 */
package app.callback;

import com.melvovex.studybox.activity.English.EnglishGrammarQuizActivity;
import com.melvovex.studybox.activity.English.LetterQuizActivity;
import com.melvovex.studybox.activity.English.SpellingGameActivity;
import com.melvovex.studybox.activity.MainActivity;
import com.melvovex.studybox.activity.SplashActivity;
import com.melvovex.studybox.activity.yuwen.HanziWordQuizActivity;
import com.melvovex.studybox.activity.yuwen.WordQuizActivity;
import com.melvovex.studybox.app.device.DeviceIdReceiver;
import com.melvovex.studybox.repository.HanziRepository;

import app.quiz2.SpeechController;
import app.quiz2.SystemTtsPlayer;
import app.ui.AvatarProfile;
import app.ui.DialogUtils;
import app.util.AuthStore;
import app.util.DeviceIdManager;
import app.util.ListRotator;
import app.util.ViewVisibilityHelper;
import menu.ChineseMenuActivity;
import train.carriage.CarriageAdapter;

/**
 * Callback of many kinds; owner is the screen or object it acts on.
 * 1 ActivationSuccess (carried only as owner), 2 grammar-quiz stem speak, 4 letter-quiz question
 * speak, 5 spelling-game word speak, 6/7/10/13 carriage taps (handled in app.quiz.ActionClickListener
 * case 20), 8 Main avatar/name picked, 9 Splash device id ready, 11 Chinese menu book picked,
 * 12 HanziWordQuiz answer key, 14 WordQuiz book picked, 15 SpeechController TTS init.
 */
public final class DeviceIdCallback implements ViewVisibilityHelper.ClickCallback, CarriageAdapter.CarriageListener,
        AvatarProfile.AvatarPickListener, DeviceIdManager.DeviceIdListener, DeviceIdReceiver,
        DialogUtils.OnBookSelectedListener, ListRotator.KeyExtractor, SystemTtsPlayer.InitCallback,
        AuthStore.AuthCallback {
    public final Object owner;
    public final int kind;

    public DeviceIdCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kinds 2, 4 and 5 do anything here; any other kind falls through the switch and
        // returns.
        switch (kind) {
            case 2: {
                EnglishGrammarQuizActivity a = (EnglishGrammarQuizActivity) owner;
                a.feedbackHelper.speakEnglishWithLevel(a.currentStem(), 4, null);
                break;
            }
            case 4:
                ((LetterQuizActivity) owner).speakQuestion();
                break;
            case 5: {
                SpellingGameActivity a = (SpellingGameActivity) owner;
                // Speaking is skipped while no word is loaded or the TTS helper is not yet set.
                if (a.currentWord != null && a.ttsHelper != null) a.ttsHelper.speak(a.currentWord.en);
                break;
            }
        }
    }

    @Override
    public void onAvatarPicked(int resId, String name) {
        MainActivity a = (MainActivity) owner;
        // The name is stored before updateGreeting, so the greeting shows the newly picked name.
        a.nickname = name;
        a.avatarView.setImageResource(resId);
        a.updateGreeting();
    }

    // The OAID SDK may answer off the main thread, so the update check is posted to it.
    public void onDeviceIdReady(String deviceId, String source) {
        // deviceId and source are not read; a resolved id only moves the splash screen on to the
        // update check.
        final SplashActivity a = (SplashActivity) owner;
        a.runOnUiThread(a::checkForUpdate);
    }

    @Override
    public void onDeviceIdResolved(String deviceId, String source) {
        // Sends the receiver interface down the same path as the DeviceIdListener callback.
        onDeviceIdReady(deviceId, source);
    }

    @Override
    public void onBookSelected(int index) {
        // Kind 11 is the Chinese menu, and every other kind is treated as WordQuiz, so a wrong
        // kind fails at the cast.
        if (kind == 11) {
            // The repository volume is set before updateBookLabel, so the label reflects the new
            // volume.
            HanziRepository.setCurrentVolume(index);
            ((ChineseMenuActivity) owner).updateBookLabel();
        } else {
            WordQuizActivity a = (WordQuizActivity) owner;
            // bookIndex is written before loadQuestions, so the reload runs after the pick is
            // stored.
            a.bookIndex = index;
            a.loadQuestions();
        }
    }

    @Override
    public String extractKey(Object item) {
        // An item's key is its answer text, so items are told apart by what the player must
        // answer; item must be a HanziRepository.HanziChar.
        return ((HanziWordQuizActivity) owner).getAnswerText((HanziRepository.HanziChar) item);
    }

    @Override
    public void onInit(boolean ok) {
        SpeechController c = (SpeechController) owner;
        // sourceReady becomes true whether or not init succeeded, and only ttsReady carries the
        // result.
        c.ttsReady = ok;
        c.sourceReady = true;
        String text = c.pendingText;
        if (text != null) {
            // pendingText is cleared before speaking, so text queued before init is spoken once,
            // at the rate saved with it.
            c.pendingText = null;
            c.speakWithRate(text, c.pendingRate);
        }
    }
}
