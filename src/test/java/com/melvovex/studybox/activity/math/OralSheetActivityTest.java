/*
 * Tests the arithmetic worksheet screen. Option chips feed settings to the generator, the
 * on-screen keypad types into the active row, and 检查 grades every row. Result and question-card
 * images are rendered off the main thread and shared through the FileProvider, and awaitDialog
 * bridges that thread by polling the main looper until the expected dialog title appears. The
 * second test calls generateSheet with hand-built Settings and checks every problem with a small
 * expression parser, so each problem's text must use the form that parser reads.
 */
package com.melvovex.studybox.activity.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovex.studybox.R;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import app.quiz2.ProblemGenerator2;
import app.quiz2.StudyStats;

/** Job: 口算生成器 (OralSheetActivity): configure, answer on the keypad, check, result panel, PNG export and share. */
@RunWith(RobolectricTestRunner.class)
public class OralSheetActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Host: FileProvider keeps each authority's roots in a static map, but every test gets new data dirs. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // The field is private, hence setAccessible, and it is static, so get takes null.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Clicks the first child whose text equals label; every child of the group must be a TextView
     * or the cast fails.
     */
    private static void tap(LinearLayout group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView chip = (TextView) group.getChildAt(i);
            if (chip.getText().toString().equals(label)) {
                chip.performClick();
                return;
            }
        }
        throw new AssertionError("no chip " + label);
    }

    /**
     * Types the digits of value in order by clicking the key labelled with each one; a character
     * with no matching key is skipped silently.
     */
    private static void type(OralSheetActivity sheet, int value) {
        for (char c : String.valueOf(value).toCharArray()) {
            for (TextView key : sheet.keyButtons) {
                if (key.getText().toString().equals(String.valueOf(c))) key.performClick();
            }
        }
    }

    private static TextView key(OralSheetActivity sheet, String label) {
        for (TextView key : sheet.keyButtons) if (key.getText().toString().equals(label)) return key;
        throw new AssertionError(label);
    }

    /** Waits for an export thread to post its dialog to the main looper. */
    private static void awaitDialog(String title) throws InterruptedException {
        // Twenty seconds bounds the wait for the rendering thread; sleeping between looper runs
        // lets that thread post its result.
        long deadline = System.currentTimeMillis() + 20000;
        while (!title.equals(MathRoute.dialogTitle()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(title, MathRoute.dialogTitle());
    }

    @Test
    public void configureAnswerCheckExportAndShare() throws Exception {
        OralSheetActivity sheet = MathRoute.open(MathRoute.clickMenuCard(R.id.card_sheet));
        tap(sheet.countGroup, "10题");
        // Picking × makes the factor-limit row visible, and choosing two steps makes the bracket
        // row visible.
        tap(sheet.opsGroup, "×");
        assertEquals(View.VISIBLE, sheet.factorRow.getVisibility());
        tap(sheet.stepsGroup, "2步");
        assertEquals(View.VISIBLE, sheet.parenRow.getVisibility());
        tap(sheet.factorGroup, "20内");
        tap(sheet.carryGroup, "不进位");
        tap(sheet.parenGroup, "不加");
        tap(sheet.blankGroup, "求结果");
        // The generate button's label follows the chosen count.
        assertEquals("生成 10 道题", sheet.generateButton.getText().toString());
        sheet.generateButton.performClick();

        assertEquals(View.VISIBLE, sheet.sheetPanel.getVisibility());
        assertEquals(10, sheet.rows.size());
        // The summary and the saved ops both list +, - and ×, so tapping × adds it to the defaults
        // rather than replacing them.
        assertTrue(sheet.summaryText.getText().toString().startsWith("100内·+-×·"));
        assertTrue(sheet.summaryText.getText().toString().contains("·因20内·不进位"));
        android.content.SharedPreferences prefs = context.getSharedPreferences("oral_sheet_prefs", Context.MODE_PRIVATE);
        assertEquals("+,-,×", prefs.getString("ops", ""));
        // 不进位 is stored as carry_mode 1, and 不加 as auto_paren false.
        assertEquals(1, prefs.getInt("carry_mode", 0));
        assertEquals(false, prefs.getBoolean("auto_paren", true));
        assertEquals(10, prefs.getInt("count", 0));
        for (OralSheetActivity.SheetRow row : sheet.rows) {
            assertTrue(row.item.text, row.item.text.contains("×") || row.item.text.contains("+") || row.item.text.contains("-"));
        }

        // Checking with empty rows only says how many are left.
        key(sheet, "检查").performClick();
        // With every row blank nothing is graded, and the toast counts the empty rows: all ten
        // here.
        assertEquals("还有 10 道题没写，补齐再检查", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 10; i++) {
            OralSheetActivity.SheetRow row = sheet.rows.get(i);
            // Clicking a row makes it the keypad's target, and activeRow follows its index.
            row.rowView.performClick();
            assertEquals(i, sheet.activeRow);
            // Row 9 gets answer + 1, so exactly one of the ten rows is wrong.
            type(sheet, i == 9 ? row.item.answer + 1 : row.item.answer);
        }
        StringBuilder last = sheet.rows.get(9).input;
        String typed = last.toString();
        // ⌫ drops the last character of the active row, still row 9, and retyping that character
        // restores the same wrong answer.
        key(sheet, "⌫").performClick();
        assertEquals(typed.substring(0, typed.length() - 1), last.toString());
        key(sheet, typed.substring(typed.length() - 1)).performClick();
        key(sheet, "检查").performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals("9 / 10", sheet.resultScore.getText().toString());
        assertEquals("正确率 90%", sheet.resultRate.getText().toString());
        assertEquals(View.VISIBLE, sheet.nextWrongButton.getVisibility());
        // State 2 marks the wrong row, and its hint begins with the correct answer.
        assertEquals(2, sheet.rows.get(9).state);
        assertTrue(sheet.rows.get(9).hintText.getText().toString().startsWith("正确答案 " + sheet.rows.get(9).item.answer));
        // The stats count the whole sheet at check time: 10 answered, 9 right.
        assertEquals(10, StudyStats.prefs(context).getInt("questions_total", 0));
        assertEquals(9, StudyStats.prefs(context).getInt("correct_total", 0));

        // The graded sheet is rendered to PNG pages and shared through the FileProvider.
        sheet.findViewById(R.id.btn_save_result).performClick();
        awaitDialog("批改单已生成");
        MathRoute.clickDialogButton(R.id.btn_primary);
        // The primary button shares: a chooser wraps one ACTION_SEND carrying a PNG URI from the
        // app's FileProvider authority.
        Intent chooser = shadowOf(sheet).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri page = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.melvovex.studybox.fileprovider", page.getAuthority());
        assertTrue(page.getPath().endsWith(".png"));
        // Share files sit in a share folder of the external cache, or of the internal cache when
        // there is none. The file name records the count and the right and wrong totals.
        java.io.File cache = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        String[] saved = new java.io.File(cache, "share").list();
        assertTrue(java.util.Arrays.toString(saved), saved.length == 1 && saved[0].startsWith("口算批改单_10题_9对1错_"));
        // The secondary button saves to the gallery, which is one page for this result sheet.
        MathRoute.clickDialogButton(R.id.btn_secondary);
        assertEquals("已保存 1 张到相册（Pictures/StudyBox）", ShadowToast.getTextOfLatestToast());

        // 换一组 with a wrong row asks first; going on makes a new set.
        sheet.findViewById(R.id.btn_again).performClick();
        assertEquals("换一组新题？", MathRoute.dialogTitle());
        ProblemGenerator2.Worksheet old = sheet.lastSheet;
        MathRoute.clickDialogButton(R.id.btn_primary);
        assertTrue(sheet.lastSheet != old);
        assertEquals(10, sheet.rows.size());
        assertEquals(false, sheet.paused);

        // The question card: question pages and answer pages, saved and shared.
        sheet.toolbarAction.performClick();
        awaitDialog("题卡已生成");
        MathRoute.clickDialogButton(R.id.btn_primary);
        Intent cardShare = shadowOf(sheet).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, cardShare.getAction());
        ArrayList<Uri> pages = cardShare.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, pages.size());
        assertTrue(pages.get(0).getPath().contains("题卡"));
        assertTrue(pages.get(1).getPath().contains("答案"));
    }

    /** Evaluates an expression with + - × ÷ and brackets. */
    private static int eval(String expr) {
        // An anonymous object holds the parse position. sum reads products joined by + or -,
        // product reads atoms joined by × or ÷, and atom reads a bracketed sum or a run of digits,
        // so × and ÷ bind tighter and evaluation runs left to right. Example: "2+3×(4-1)" gives 2
        // + 3×3 = 11.
        return new Object() {
            final String e = expr.replace(" ", "");
            int at = 0;

            int sum() {
                int v = product();
                while (at < e.length() && (e.charAt(at) == '+' || e.charAt(at) == '-')) {
                    char op = e.charAt(at++);
                    v = op == '+' ? v + product() : v - product();
                }
                return v;
            }

            int product() {
                int v = atom();
                while (at < e.length() && (e.charAt(at) == '×' || e.charAt(at) == '÷')) {
                    char op = e.charAt(at++);
                    int r = atom();
                    // Division must be exact; a remainder fails the test, with the expression as
                    // the message.
                    assertEquals(expr, 0, op == '÷' ? v % r : 0);
                    v = op == '×' ? v * r : v / r;
                }
                return v;
            }

            int atom() {
                if (e.charAt(at) == '(') {
                    at++;
                    int v = sum();
                    // Skips the closing bracket without checking which character it is.
                    at++;
                    return v;
                }
                int start = at;
                while (at < e.length() && Character.isDigit(e.charAt(at))) at++;
                return Integer.parseInt(e.substring(start, at));
            }
        }.sum();
    }

    @Test
    public void generatedSheetsFollowTheirSettingsAndFallBackWhenShort() {
        OralSheetActivity sheet = MathRoute.open(new Intent(context, OralSheetActivity.class));
        // The last operator cannot be switched off.
        tap(sheet.opsGroup, "+");
        tap(sheet.opsGroup, "-");
        assertEquals("至少保留一个运算符", ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.EnumSet.of(ProblemGenerator2.Op.SUB), sheet.ops);

        // Results are capped at 20, with no carrying, and a blank may replace any number, not only
        // the result.
        ProblemGenerator2.Settings s = new ProblemGenerator2.Settings();
        s.maxResult = 20;
        s.carryMode = ProblemGenerator2.Settings.CARRY_NONE;
        s.unknownEnabled = true;
        s.minTerms = 2;
        s.maxTerms = 20;
        sheet.generateSheet(s, null);
        assertEquals(20, sheet.rows.size());
        java.util.HashSet<String> keys = new java.util.HashSet<>();
        for (OralSheetActivity.SheetRow row : sheet.rows) {
            ProblemGenerator2.Problem p = row.item;
            // Putting the answer into the □ slot makes the two sides equal whether the blank was
            // the result or an operand, so the left side must evaluate to the right side.
            String[] sides = p.displayText.replace("□", String.valueOf(p.answer)).split(" = ");
            assertEquals(p.displayText, eval(sides[0]), Integer.parseInt(sides[1]));
            assertTrue(p.displayText, Integer.parseInt(sides[1]) <= 20);
            // Each row's slot starts with the blank symbol, because nothing has been typed yet.
            assertEquals("□", row.slotText.getText().toString().substring(0, 1));
            keys.add(p.hintB);
        }
        // The hintB keys are collected from every problem; when the sheet has no title, all 20
        // must differ.
        if (sheet.lastSheet.title == null) assertEquals(20, keys.size());

        // Only 2 × 2 fits: two steps cannot be filled, so the sheet drops to one step and says so.
        ProblemGenerator2.Settings tight = new ProblemGenerator2.Settings();
        tight.maxResult = 10;
        tight.maxOperand = 2;
        tight.ops = java.util.EnumSet.of(ProblemGenerator2.Op.MUL);
        tight.minTerms = 2;
        tight.maxTerms = 10;
        // The note must report the drop to one step, and every row must then be the same 2 × 2.
        sheet.generateSheet(tight, null);
        assertEquals(View.VISIBLE, sheet.sheetNote.getVisibility());
        assertTrue(sheet.sheetNote.getText().toString(), sheet.sheetNote.getText().toString().contains("已自动按 1 步出题"));
        for (OralSheetActivity.SheetRow row : sheet.rows) assertEquals("2 × 2", row.item.text);
        // recent_keys stores problem keys in bracketed form, such as (2×2).
        assertTrue(context.getSharedPreferences("oral_sheet_prefs", Context.MODE_PRIVATE)
                .getString("recent_keys", "").contains("(2×2)"));
    }
}
