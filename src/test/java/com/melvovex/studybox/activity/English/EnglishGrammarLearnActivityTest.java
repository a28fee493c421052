/*
 * Robolectric tests for the grammar learning screens, driven from the English menu through to
 * practice. The first test opens the learn list by grade and checks the grade and point tab modes.
 * It then favourites a rule example from a card, opens the rule detail, favourites the point, has
 * an example sentence spoken and follows the practice button into the unit list. The second test
 * starts the detail with an empty intent and expects it to close with a message. EnglishHost.setUp
 * runs before each test so audio and speech behave the same in both.
 */
package com.melvovex.studybox.activity.English;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovex.studybox.R;

import app.study.FavoriteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnglishGrammarLearnActivityTest {

    @Before
    public void host() {
        EnglishHost.setUp();
    }

    @Test
    public void ruleCardsByGradeOpenDetailThatSpeaksFavouritesAndGoesToPractice() {
        Intent learn = EnglishHost.fromMenu(R.id.btn_grammar_learn);
        assertEquals("g|三年级上册", learn.getStringExtra("extra_group_key"));
        EnglishGrammarLearnActivity a = Robolectric.buildActivity(EnglishGrammarLearnActivity.class, learn)
                .setup().get();
        assertEquals(3, a.tabViews.size());
        assertEquals("三年级上册", a.tabViews.get(0).getText().toString());
        // Point mode retitles the tabs by grammar point, so tab 1 reads 名词复数. The grade button is
        // then pressed again so that page 0 below is the grade page.
        a.modeButtonPoint.performClick();
        assertEquals("名词复数", a.tabViews.get(1).getText().toString());
        a.modeButtonGrade.performClick();

        EnglishGrammarLearnActivity.RuleCardAdapter.RuleListHolder page =
                (EnglishGrammarLearnActivity.RuleCardAdapter.RuleListHolder) EnglishHost.page(a.pager, 0);
        assertEquals(2, page.rulesContainer.getChildCount());
        ViewGroup titleRow = (ViewGroup) ((ViewGroup) page.rulesContainer.getChildAt(0)).getChildAt(0);
        titleRow.getChildAt(titleRow.getChildCount() - 1).performClick();
        assertTrue(FavoriteStore.isFavorite(a, "ENGLISH", "be 动词 am / is / are · I am"));
        page.rulesContainer.getChildAt(0).performClick();

        EnglishGrammarDetailActivity d = Robolectric.buildActivity(EnglishGrammarDetailActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("三年级上册", ((TextView) d.findViewById(R.id.tv_point_grade)).getText().toString());
        d.favoriteButton.performClick();
        assertTrue(FavoriteStore.isFavorite(d, "ENGLISH", "be 动词 am / is / are"));
        assertEquals("已收藏该语法点", ShadowToast.getTextOfLatestToast());

        // The first rule card's first example row: its text, then its speaker.
        ViewGroup rules = d.findViewById(R.id.layout_rules);
        LinearLayout row = firstRowWithText(rules, "I am a student.");
        // Arranged before the speaker is clicked, so SentenceAudio can report afterwards what was
        // said for this sentence.
        SentenceAudio.serviceUnreachable("I am a student.", 4);
        row.getChildAt(row.getChildCount() - 1).performClick();
        assertEquals("I am a student.", SentenceAudio.said("I am a student."));

        d.findViewById(R.id.btn_go_quiz).performClick();
        Intent unit = shadowOf(d).getNextStartedActivity();
        // The detail hands practice the point key p|be, not the grade key the learn screen was
        // opened with.
        assertEquals("p|be", unit.getStringExtra("extra_group_key"));
        EnglishGrammarUnitActivity u = Robolectric.buildActivity(EnglishGrammarUnitActivity.class, unit)
                .setup().get();
        assertEquals(2, ((RecyclerView) u.findViewById(R.id.recycler_units)).getAdapter().getItemCount());
    }

    /**
     * Depth-first search for the row holding a TextView with exactly this text. The direct
     * children of each group are checked before recursing into them, non-group children are
     * skipped, and null comes back when nothing matches. The matching parent is cast to
     * LinearLayout, so a match inside any other layout fails with ClassCastException.
     */
    private static LinearLayout firstRowWithText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (!(group.getChildAt(i) instanceof ViewGroup)) continue;
            ViewGroup child = (ViewGroup) group.getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                if (child.getChildAt(j) instanceof TextView
                        && text.equals(((TextView) child.getChildAt(j)).getText().toString())) {
                    return (LinearLayout) child;
                }
            }
            LinearLayout found = firstRowWithText(child, text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void detailWithoutAPointSaysSoAndCloses() {
        EnglishGrammarDetailActivity d = Robolectric.buildActivity(EnglishGrammarDetailActivity.class,
                new Intent()).setup().get();
        // With no point in the intent, the detail finishes during setup and stores no favourite.
        assertTrue(d.isFinishing());
        assertEquals("未找到该语法点信息", ShadowToast.getTextOfLatestToast());
        assertFalse(FavoriteStore.isFavorite(d, "ENGLISH", "be 动词 am / is / are"));
    }
}
