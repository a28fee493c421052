/*
 * Checks the phonics data built by PhonicsRepository. The units' letter cards must spell A to Z in
 * order, and each example-word clip key is audio_word_ plus the word. Every blend word in the
 * three rules must spell itself from its phonemes. Letter phonics keys are gathered into a map
 * first, so phonemes that use a letter sound can be checked against the letter cards.
 */
package com.melvovex.studybox.repository;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class PhonicsRepositoryTest {

    @Test
    public void unitsCoverTheAlphabetAndBlendWordsSpellOutFromTheirPhonemes() {
        StringBuilder alphabet = new StringBuilder();
        HashMap<String, String> letterKeys = new HashMap<>();
        for (PhonicsRepository.PhonicsUnit unit : PhonicsRepository.buildUnits()) {
            for (PhonicsRepository.PhonicsLetter l : unit.letterList) {
                // The first character of each card, taken in unit order, must rebuild the
                // alphabet.
                alphabet.append(l.letter.charAt(0));
                letterKeys.put(l.audioKey.phonics, l.letter);
                assertEquals("audio_word_" + l.exampleWord.word, l.audioKey.exampleWord);
            }
        }
        assertEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZ", alphabet.toString());

        assertEquals(3, PhonicsRepository.buildRules().size());
        for (PhonicsRepository.PhonicsRule rule : PhonicsRepository.buildRules()) {
            for (PhonicsRepository.BlendWord w : rule.words) {
                StringBuilder spelled = new StringBuilder();
                for (PhonicsRepository.Phoneme p : w.phonemes) {
                    spelled.append(p.text);
                    // Every phoneme of a blend word speaks the whole word.
                    assertEquals(w.word, p.speak);
                    // Letter sounds share the letter cards' clips.
                    if (p.audioKey.startsWith("audio_letter_")) {
                        assertEquals(true, letterKeys.containsKey(p.audioKey));
                    }
                }
                // The phoneme texts concatenated in order must equal the word exactly.
                assertEquals(w.word, spelled.toString());
            }
        }
    }
}
