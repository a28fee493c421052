/*
 * Sorts small lists with RecordComparator in several modes and checks the order each screen relies
 * on. Mode 0 puts the larger mistake count first, mode 1 puts mastered days first, and mode 2 puts
 * unmastered cards first. Mode 11 follows PoetryRepository.BOOK_NAMES order with unknown names
 * last, and mode 14 puts the newest recording first. Robolectric runs it because the item classes
 * are nested in Android activities.
 */
package app.listeners;

import static org.junit.Assert.assertEquals;

import com.melvovex.studybox.activity.LearningProgressActivity;
import com.melvovex.studybox.repository.PoetryRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.belvitor.CollectionListActivity;
import app.study.MasteryRecord;
import app.study.WordRecord;

@RunWith(RobolectricTestRunner.class)
public class RecordComparatorTest {

    private static MasteryRecord mastery(boolean mastered) {
        MasteryRecord r = new MasteryRecord();
        r.mastered = mastered;
        return r;
    }

    private static CollectionListActivity.CollectionItem card(String title, boolean mastered) {
        // Fixed subject and name values, plus the given title and mastered flag; every other
        // argument is null.
        return new CollectionListActivity.CollectionItem("YUWEN", "m", title, null, null, null, null, null, mastered, null);
    }

    private static WordRecord recording(String word, long createdAt) {
        WordRecord r = new WordRecord();
        r.word = word;
        r.createdAt = createdAt;
        return r;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachModeOrdersItsScreenList() {
        LearningProgressActivity.MistakeSubject few = new LearningProgressActivity.MistakeSubject("MATH", "口算", "口算");
        few.count = 1;
        LearningProgressActivity.MistakeSubject many = new LearningProgressActivity.MistakeSubject("YUWEN", "听写", "听写");
        many.count = 4;
        List<Object> weak = new ArrayList<>(Arrays.asList(few, many));
        weak.sort(new RecordComparator(0));
        assertEquals(many, weak.get(0));

        MasteryRecord open = mastery(false);
        MasteryRecord done = mastery(true);
        List<Object> day = new ArrayList<>(Arrays.asList(open, done));
        day.sort(new RecordComparator(1));
        assertEquals(done, day.get(0));

        // Two mastered cards around one open card check that the open card leads and that "a"
        // stays ahead of "c".
        List<Object> cards = new ArrayList<>(Arrays.asList(card("a", true), card("b", false), card("c", true)));
        cards.sort(new RecordComparator(2));
        assertEquals("b", ((CollectionListActivity.CollectionItem) cards.get(0)).title);
        assertEquals("a", ((CollectionListActivity.CollectionItem) cards.get(1)).title);

        // The names are listed in reverse book order, with the unknown name first, so only the
        // mode's ranking can produce the expected list.
        List<Object> books = new ArrayList<>(Arrays.asList("不在书单", PoetryRepository.BOOK_NAMES[3], PoetryRepository.BOOK_NAMES[0]));
        books.sort(new RecordComparator(11));
        assertEquals(Arrays.asList(PoetryRepository.BOOK_NAMES[0], PoetryRepository.BOOK_NAMES[3], "不在书单"), books);

        List<Object> recs = new ArrayList<>(Arrays.asList(recording("old", 1L), recording("new", 9L)));
        recs.sort(new RecordComparator(14));
        assertEquals("new", ((WordRecord) recs.get(0)).word);
    }
}
