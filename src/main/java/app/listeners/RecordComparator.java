/*
 * One Comparator whose mode selects both the element type and the ordering, so each mode must only
 * be used on lists of its matching type or the casts fail. The modes cover mistake subjects,
 * mastery and collection records, generated problems, Hanzi, dictation items, phrases, poems, book
 * names, plain integers and word records. The default branch handles every mode above 13.
 */
package app.listeners;

import com.melvovex.studybox.activity.LearningProgressActivity;
import app.belvitor.CollectionListActivity;
import app.quiz2.DictationLoader;
import app.quiz2.ProblemGenerator;
import app.study.MasteryRecord;
import app.study.WordRecord;
import app.util.GradeMapper;
import com.melvovex.studybox.repository.EnglishPhraseRepository;
import com.melvovex.studybox.repository.HanziRepository;
import com.melvovex.studybox.repository.PoetryRepository;

import java.util.Comparator;

public final class RecordComparator implements Comparator {

    /**
     * Final and set only in the constructor, so one instance always sorts the same way.
     */
    public final int mode;

    public RecordComparator(int mode) { this.mode = mode; }

    @Override
    public final int compare(Object o1, Object o2) {
        if (mode == 0) {
            LearningProgressActivity.MistakeSubject mistakeSubject = (LearningProgressActivity.MistakeSubject) o1;
            LearningProgressActivity.MistakeSubject mistakeSubject2 = (LearningProgressActivity.MistakeSubject) o2;
            // Mode 0 puts the larger count first; with counts 7 and 3, the subject with 7 comes
            // first.
            return mistakeSubject2.count - mistakeSubject.count;
        } else if (mode == 1) {
            MasteryRecord masteryRecord = (MasteryRecord) o1;
            MasteryRecord masteryRecord2 = (MasteryRecord) o2;
            // Mode 1 passes o2 first, so mastered records (true) sort before unmastered ones.
            return Boolean.compare(masteryRecord2.mastered, masteryRecord.mastered);
        } else if (mode == 2) {
            CollectionListActivity.CollectionItem collectionItem = (CollectionListActivity.CollectionItem) o1;
            CollectionListActivity.CollectionItem collectionItem2 = (CollectionListActivity.CollectionItem) o2;
            // Mode 2 compares in natural order, so unmastered items come first and mastered ones
            // last.
            return Boolean.compare(collectionItem.mastered, collectionItem2.mastered);
        } else if (mode == 3) {
            ProblemGenerator.Problem problem = (ProblemGenerator.Problem) o1; ProblemGenerator.Problem problem2 = (ProblemGenerator.Problem) o2;
            // Mode 3 builds a question|answer key and treats a null problem or null field as
            // empty; question "2+3" with answer "5" keys as "2+3|5", and a null problem keys as
            // "|".
            String key1 = (problem != null && problem.question != null ? problem.question : "") + "|"
                    + (problem != null && problem.answerText != null ? problem.answerText : "");
            String key2 = (problem2 != null && problem2.question != null ? problem2.question : "") + "|"
                    + (problem2 != null && problem2.answerText != null ? problem2.answerText : "");
            return key1.compareTo(key2);
        } else if (mode == 4) {
            // Modes 4 to 7 all order Hanzi characters by ascending id.
            return Integer.compare(((HanziRepository.HanziChar) o1).id, ((HanziRepository.HanziChar) o2).id);
        } else if (mode == 5) {
            return Integer.compare(((HanziRepository.HanziChar) o1).id, ((HanziRepository.HanziChar) o2).id);
        } else if (mode == 6) {
            return Integer.compare(((HanziRepository.HanziChar) o1).id, ((HanziRepository.HanziChar) o2).id);
        } else if (mode == 7) {
            return Integer.compare(((HanziRepository.HanziChar) o1).id, ((HanziRepository.HanziChar) o2).id);
        } else if (mode == 8) {
            DictationLoader.DictationItem entry = (DictationLoader.DictationItem) o1;
            DictationLoader.DictationItem entry2 = (DictationLoader.DictationItem) o2;
            // Sorts by order (the wrong count), largest first.
            return entry2.order - entry.order;
        } else if (mode == 9) {
            EnglishPhraseRepository.Item item = (EnglishPhraseRepository.Item) o1; EnglishPhraseRepository.Item item2 = (EnglishPhraseRepository.Item) o2;

            // Mode 9 orders phrases by the grade index GradeMapper returns, lowest first.
            return GradeMapper.gradeIndex(item.grade) - GradeMapper.gradeIndex(item2.grade);
        } else if (mode == 10) {
            PoetryRepository.PoetryItem poetryItem = (PoetryRepository.PoetryItem) o1; PoetryRepository.PoetryItem poetryItem2 = (PoetryRepository.PoetryItem) o2;

            // Mode 10 puts null poems first, then orders by grade, difficulty and id, each
            // ascending, and uses the next key only on ties.
            if (poetryItem == null || poetryItem2 == null) {
                return poetryItem == null ? (poetryItem2 == null ? 0 : -1) : 1;
            }
            if (poetryItem.grade != poetryItem2.grade) return Integer.compare(poetryItem.grade, poetryItem2.grade);
            if (poetryItem.difficulty != poetryItem2.difficulty) return Integer.compare(poetryItem.difficulty, poetryItem2.difficulty);
            return Integer.compare(poetryItem.id, poetryItem2.id);
        } else if (mode == 11) {
            String s1 = (String) o1;
            String s2 = (String) o2;
            // Names outside the first 26 BOOK_NAMES get MAX_VALUE and sort last. BOOK_NAMES needs at
            // least 26 entries.
            int k1 = Integer.MAX_VALUE, k2 = Integer.MAX_VALUE;
            for (int i = 0; i < 26; i++) {
                if (PoetryRepository.BOOK_NAMES[i].equals(s1)) { k1 = i; break; }
            }
            for (int i = 0; i < 26; i++) {
                if (PoetryRepository.BOOK_NAMES[i].equals(s2)) { k2 = i; break; }
            }
            return Integer.compare(k1, k2);
        } else if (mode == 12) {
            // Modes 12 and 13 use natural ascending Integer order.
            return ((Integer) o1).compareTo((Integer) o2);
        } else if (mode == 13) {
            return ((Integer) o1).compareTo((Integer) o2);
        } else {
            // Any other mode orders word records newest createdAt first.
            WordRecord wordRecord = (WordRecord) o1;
            WordRecord wordRecord2 = (WordRecord) o2;
            return Long.compare(wordRecord2.createdAt, wordRecord.createdAt);
        }
    }
}
