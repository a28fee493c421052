/*
 * Checks the textbook character tables: the write and read tables of the current volume, and the
 * word table reached both from a tab and from its own menu button. `rows` flattens the adapter's
 * items into strings: an item with no character list is a header and becomes its label (or "-"
 * when it has none), and every other item becomes its label, a colon and its joined characters.
 * `header` reads the title of a laid-out tile, and the tests use it for both section headings and
 * the empty-data notice.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.melvovex.studybox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 课本生字表 — 写字表 and 识字表 (menu btn_textbook_table), 词语表 (menu btn_words_table, extra_start_mode 2). */
@RunWith(RobolectricTestRunner.class)
public class TextbookTableActivityTest {

    /** Each row of the table as its label and characters, e.g. "1:青清请晴". */
    private static List<String> rows(TextbookTableActivity table) {
        List<String> out = new ArrayList<>();
        for (TextbookTableActivity.TableItem item : table.adapter.items) {
            // A null `hanziList` marks a header row, which has a title and no characters.
            if (item.hanziList == null) { out.add(item.label == null ? "-" : item.label); continue; }
            StringBuilder sb = new StringBuilder(item.label == null ? "" : item.label + ":");
            for (com.melvovex.studybox.repository.HanziRepository.HanziChar c : item.hanziList) sb.append(c.text);
            out.add(sb.toString());
        }
        return out;
    }

    private static String header(TextbookTableActivity table, int position) {
        return ((TextView) tile(table, R.id.recycler_table, position).findViewById(R.id.tv_table_title)).getText().toString();
    }

    @Test
    public void writeAndReadTablesOfTheCurrentBookAndAnEmptyWordTable() {
        TextbookTableActivity table = open(menu(1), R.id.btn_textbook_table, TextbookTableActivity.class);
        assertEquals("一年级下册", text(table, R.id.tv_current_book));
        assertEquals("写字表", header(table, 0));
        // The unlabelled header comes first, followed by one row per lesson number with that
        // lesson's characters.
        assertEquals("[-, 1:青清请晴, 2:睛是事市, 3:作立花草, 4:做力]", rows(table).toString());
        FlexboxLayout row = tile(table, R.id.recycler_table, 1).findViewById(R.id.flex_content);
        // The row for lesson 1 shows one flex child per character, so 4 characters give 4
        // children.
        assertEquals(4, row.getChildCount());

        table.findViewById(R.id.tab_read).performClick();
        assertEquals("识字表", header(table, 0));
        assertEquals("[-, 1:元园圆远, 2:情长乐好, 3:行还]", rows(table).toString());

        // 一年级下册 has no word list yet: the table says so.
        table.findViewById(R.id.tab_words).performClick();
        assertEquals("词语表", header(table, 0));
        // A volume without words still shows the table heading, with the notice in the second
        // row's title.
        assertEquals("该册暂无数据，敬请期待", header(table, 1));
    }

    @Test
    public void wordTableOpensFromTheMenuInLessonRows() {
        TextbookTableActivity table = open(menu(0), R.id.btn_words_table, TextbookTableActivity.class);
        // The menu's word-table button opens the table directly in mode 2.
        assertEquals(2, table.mode);
        assertEquals("词语表", header(table, 0));
        List<String> rows = rows(table);
        // Lesson headers alternate with content rows, so the headers sit at odd indices 1, 3 and 5
        // and each row of words follows its header.
        assertEquals("[第1课, 第2课, 第3课]", List.of(rows.get(1), rows.get(3), rows.get(5)).toString());
        assertEquals("天空大地大人你好我们", rows.get(2));
        assertEquals("第1课", header(table, 1));
        // In the word table each entry holds a whole word, so its pinyin covers several syllables,
        // and lesson 1's five words give five flex children.
        assertEquals("tiān kōng", table.adapter.items.get(2).hanziList.get(0).pinyin);
        View row = tile(table, R.id.recycler_table, 2);
        assertEquals(5, ((FlexboxLayout) row.findViewById(R.id.flex_content)).getChildCount());
    }
}
