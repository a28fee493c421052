/*
 * Checks how LetterQuizRepository builds letter-case questions, pages the alphabet, and turns
 * facts loaded from the app's assets into questions with shuffled options. A Question carries
 * options, answerIndex, key() and speakText(). The tests read the right option back through
 * answerIndex, whatever order the options end up in.
 */
package com.melvovex.studybox.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LetterQuizRepositoryTest {

    @Test
    public void letterQuestionsHaveOneRightCaseAndNeighbourDistractors() {
        // Case 0 at index 0 asks for upper-case A. Its distractors are the letters nearby with
        // wrap-around at the ends: B, C and Z.
        LetterQuizRepository.Question a = LetterQuizRepository.buildLetterQuestion(0, 0);
        assertEquals("A", a.options.get(a.answerIndex));
        assertEquals(new HashSet<>(List.of("A", "B", "Z", "C")), new HashSet<>(a.options));
        assertEquals("A", a.key());
        assertEquals("A", a.speakText());

        // Case 1 at index 12 asks for lower-case m, with four distinct lower-case options.
        LetterQuizRepository.Question m = LetterQuizRepository.buildLetterQuestion(1, 12);
        assertEquals("m", m.options.get(m.answerIndex));
        for (String o : m.options) assertEquals(o.toLowerCase(), o);
        assertEquals(4, new HashSet<>(m.options).size());

        // Indexes past either end are clamped; the order is the same every time.
        assertEquals("z", LetterQuizRepository.buildLetterQuestion(1, 99).target.lower);
        assertEquals("A", LetterQuizRepository.buildLetterQuestion(0, -3).target.upper);
        // The same arguments give the same option order, so letter questions are not shuffled at
        // random.
        assertEquals(m.options, LetterQuizRepository.buildLetterQuestion(1, 12).options);

        // Pages hold ten letters, so page 2 starts at index 20, U. With the flag true it holds the
        // six letters U to Z.
        assertEquals(10, LetterQuizRepository.loadLetterPage(0, false).size());
        assertEquals("U", LetterQuizRepository.loadLetterPage(2, false).get(0).upper);
        assertEquals(6, LetterQuizRepository.loadLetterPage(2, true).size());
        // Page 3 and negative pages are empty.
        assertTrue(LetterQuizRepository.loadLetterPage(3, false).isEmpty());
        assertTrue(LetterQuizRepository.loadLetterPage(-1, false).isEmpty());
    }

    @Test
    public void factQuestionsKeepTheirAnswerThroughTheShuffle() {
        // Facts and questions are loaded separately, and question i must correspond to fact i.
        List<LetterQuizRepository.Fact> facts = LetterQuizRepository.loadFacts(RuntimeEnvironment.getApplication());
        List<LetterQuizRepository.Question> questions =
                LetterQuizRepository.buildFactQuestions(RuntimeEnvironment.getApplication());
        assertEquals(facts.size(), questions.size());
        for (int i = 0; i < facts.size(); i++) {
            LetterQuizRepository.Question q = questions.get(i);
            assertTrue(q.isFact());
            assertEquals(facts.get(i).stem, q.key());
            // After the shuffle, answerIndex still points at the option the fact marks as its
            // answer.
            assertEquals(facts.get(i).options.get(facts.get(i).answer), q.options.get(q.answerIndex));
            // Fact questions have no text to speak.
            assertEquals(null, q.speakText());
        }
        // All facts fit on page 0, and page 1 is empty.
        assertEquals(facts.size(), LetterQuizRepository.loadFactPage(RuntimeEnvironment.getApplication(), 0).size());
        assertTrue(LetterQuizRepository.loadFactPage(RuntimeEnvironment.getApplication(), 1).isEmpty());
        assertFalse(LetterQuizRepository.loadFactPage(RuntimeEnvironment.getApplication(), 0).isEmpty());
    }
}
