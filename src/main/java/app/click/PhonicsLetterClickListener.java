package app.click;

import android.view.View;

import com.melvovex.studybox.activity.English.PhonicsLetterActivity;
import com.melvovex.studybox.repository.PhonicsRepository;

import app.util.ButtonAnimator;

/**
 * Handles taps on a phonics letter card: action 0 plays the letter name and any other id plays its
 * example word. Both pass an audio key and a text to the player, then give the tapped view a
 * press-scale animation.
 */
public final class PhonicsLetterClickListener implements View.OnClickListener {
    public final int actionId;
    public final PhonicsLetterActivity.LetterCardAdapter adapter;
    public final PhonicsRepository.PhonicsLetter letter;

    public PhonicsLetterClickListener(PhonicsLetterActivity.LetterCardAdapter letterCardAdapter, PhonicsRepository.PhonicsLetter phonicsLetter, int i) {
        this.actionId = i;
        this.adapter = letterCardAdapter;
        this.letter = phonicsLetter;
    }

    @Override
    public final void onClick(View view) {
        PhonicsLetterActivity.LetterCardAdapter letterCardAdapter = this.adapter;
        PhonicsRepository.PhonicsLetter phonicsLetter = this.letter;
        switch (this.actionId) {
            case 0: {
                // Only the first character of letter is passed, so "Aa" gives "A"; an empty letter
                // string throws StringIndexOutOfBoundsException.
                String firstLetter = phonicsLetter.letter.substring(0, 1);
                letterCardAdapter.activity.phonicsPlayer.playPhonics(phonicsLetter.audioKey.letterName, firstLetter);
                ButtonAnimator.pressScale(view);
                return;
            }
            default:
                // The example word plays with its own audio key and the word text.
                letterCardAdapter.activity.phonicsPlayer.playPhonics(phonicsLetter.audioKey.exampleWord, phonicsLetter.exampleWord.word);
                ButtonAnimator.pressScale(view);
                return;
        }
    }
}
