/*
 * Robolectric test of the English page of SubjectPagerActivity: it picks a book in the book dialog
 * and checks that the word screens receive that book as the book_type extra. It also checks that
 * the letter, phonics and dictionary buttons start their own activities. After each button press,
 * the activity that press started is read back from the shadow of the hosting activity.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.DictionaryActivity;
import com.melvovex.studybox.activity.English.EnglishWordPracticeActivity;
import com.melvovex.studybox.activity.English.LetterLearnActivity;
import com.melvovex.studybox.activity.English.LetterQuizModeActivity;
import com.melvovex.studybox.activity.English.PhonicsHomeActivity;
import com.melvovex.studybox.activity.English.WordLearnActivity;
import com.melvovex.studybox.activity.subject.SubjectPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EnglishMenuActivityTest {

    /**
     * Presses the view with this id inside the page and returns the intent that press started.
     * getNextStartedActivity takes the intent off the shadow's queue, so each call sees only the
     * newest start, or null if the press started nothing.
     */
    private static Intent click(EnglishMenuActivity m, int id) {
        m.rootView.findViewById(id).performClick();
        return shadowOf(m.activity).getNextStartedActivity();
    }

    @Test
    public void bookPickerSetsTheBookTheWordScreensGet() {
        Intent start = new Intent().putExtra("start_index", 1);
        // The pager is built with start_index 1 and its pages[1] is cast to EnglishMenuActivity,
        // so a change of page order breaks this cast.
        EnglishMenuActivity m = (EnglishMenuActivity) Robolectric.buildActivity(SubjectPagerActivity.class, start)
                .setup().get().pages[1];
        TextView book = m.rootView.findViewById(R.id.btn_switch_book);
        assertEquals("当前：通用版一年级下册", book.getText().toString());
        // Before any choice, the word screens receive book_type 1.
        assertEquals(1, click(m, R.id.btn_word_learn).getIntExtra("book_type", -1));

        book.performClick();
        RecyclerView books = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_books);
        // Robolectric draws nothing, so the dialog's list is measured and laid out by hand;
        // without a layout, findViewHolderForAdapterPosition finds no holder for row 0.
        books.measure(0, 0);
        books.layout(0, 0, 800, 4000);
        books.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("当前：通用版一年级上册", book.getText().toString());

        Intent learn = click(m, R.id.btn_word_learn);
        assertEquals(WordLearnActivity.class.getName(), learn.getComponent().getClassName());
        assertEquals(0, learn.getIntExtra("book_type", -1));
        WordLearnActivity cards = Robolectric.buildActivity(WordLearnActivity.class, learn).setup().get();
        assertEquals("cat", ((WordLearnActivity.WordCardAdapter) cards.viewPager.getAdapter()).items.get(0).en);
        Intent practice = click(m, R.id.btn_word_practice);
        assertEquals(EnglishWordPracticeActivity.class.getName(), practice.getComponent().getClassName());
        assertEquals(0, practice.getIntExtra("book_type", -1));

        assertEquals(LetterLearnActivity.class.getName(), click(m, R.id.btn_letter_learn).getComponent().getClassName());
        assertEquals(LetterQuizModeActivity.class.getName(), click(m, R.id.btn_letter_practice).getComponent().getClassName());
        assertEquals(PhonicsHomeActivity.class.getName(), click(m, R.id.btn_phonics).getComponent().getClassName());
        assertEquals(DictionaryActivity.class.getName(), click(m, R.id.btn_dictionary).getComponent().getClassName());
    }
}
