/*
 * Checks PoetryGrouping, which sorts poems into titled groups by book, grade or difficulty. When
 * one title holds many poems, it splits them into numbered groups of about ten. Poems are built
 * with item, setting only id, grade, difficulty and bookName. sizes reduces a group list to its
 * member counts.
 */
package com.melvovex.studybox.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvovex.studybox.repository.PoetryGrouping.Group;
import com.melvovex.studybox.repository.PoetryRepository.PoetryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoetryGroupingTest {

    private static PoetryItem item(int id, int grade, int difficulty, String book) {
        PoetryItem p = new PoetryItem();
        p.id = id;
        p.grade = grade;
        p.difficulty = difficulty;
        p.bookName = book;
        return p;
    }

    private static List<PoetryItem> many(int n) {
        List<PoetryItem> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(item(i, 1, 1, null));
        return out;
    }

    private static List<Integer> sizes(List<Group> groups) {
        List<Integer> out = new ArrayList<>();
        for (Group g : groups) out.add(g.size());
        return out;
    }

    @Test
    public void aboutTenPerGroupWithAShortTailFoldedIn() {
        ArrayList<Group> out = new ArrayList<>();
        // 23 poems make two groups of 12 and 11 rather than leaving a tail of 3. 25 poems make
        // three groups of 9, 8 and 8, with the spare poem going to the first group.
        PoetryGrouping.addGroups(out, many(23), "一年级");
        assertEquals(Arrays.asList(12, 11), sizes(out));
        // When a title is split, each group's label gets its number. A single group keeps the bare
        // title, and its tag shows the count with 首.
        assertEquals("一年级 · 第 2 组", out.get(1).keyLabel());
        out.clear();
        PoetryGrouping.addGroups(out, many(25), "一年级");
        assertEquals(Arrays.asList(9, 8, 8), sizes(out));
        out.clear();
        PoetryGrouping.addGroups(out, many(13), "一年级");
        assertEquals("一年级", out.get(0).keyLabel());
        assertEquals("13 首", out.get(0).tagText());
    }

    @Test
    public void groupsByBookGradeAndDifficulty() {
        List<PoetryItem> poems = Arrays.asList(
                item(1, 1, 2, "小学一年级下册"), item(2, 1, 1, "小学一年级上册"),
                item(3, 0, 0, null), item(4, 10, 5, null), item(5, 2, 3, "自选"));
        // By book: BOOK_NAMES order, other names last in grade order; no book name falls back to 课外名篇 or the grade.
        List<String> books = new ArrayList<>();
        for (Group g : PoetryGrouping.groupPoems(poems, 0)) books.add(g.title);
        // Poem 3 (no book, grade 0) falls into 课外名篇, and poem 4 (no book, grade 10) is named by
        // its grade as 高一. 自选 (grade 2) sorts before that grade-10 group.
        assertEquals(Arrays.asList("小学一年级上册", "小学一年级下册", "课外名篇", "自选", "高一"), books);

        // By grade: ungraded poems are left out.
        List<Group> grades = PoetryGrouping.groupPoems(poems, 1);
        // The grade-0 poem is left out, leaving grades 1, 2 and 10. In the grade-1 group, poem 2
        // comes before poem 1.
        assertEquals(3, grades.size());
        assertEquals("一年级", grades.get(0).title);
        assertEquals(2, grades.get(0).ids()[0]);
        assertEquals("高一", grades.get(2).title);

        // By difficulty: 0 and 5 count as 1.
        List<Group> diffs = PoetryGrouping.groupPoems(poems, 2);
        // Difficulties 0 and 5 both count as 1, so poems 2, 3 and 4 share level 1. Poem 1 sits
        // alone at level 2 and poem 5 at level 3. Titles are taken from DIFFICULTY_LEVELS by
        // level.
        assertEquals(Arrays.asList(3, 1, 1), sizes(diffs));
        assertEquals(PoetryRepository.DIFFICULTY_LEVELS[1], diffs.get(0).title);

        // A null list gives no groups.
        assertTrue(PoetryGrouping.groupPoems(null, 0).isEmpty());
        // Grade 0 has no name of its own and falls back to the number with 年级.
        assertEquals("0 年级", PoetryGrouping.gradeName(0));
        assertTrue(PoetryGrouping.hasGradedPoems(poems));
        // A list holding only a grade-0 poem has no graded poems.
        assertFalse(PoetryGrouping.hasGradedPoems(Arrays.asList(item(3, 0, 0, null))));
    }
}
