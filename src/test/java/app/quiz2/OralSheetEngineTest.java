/*
 * Checks the oral-sheet engine end to end on hand-built expression trees:
 * ProblemGenerator2.assignValue fills a tree so that it evaluates to a target, isValidNode
 * re-checks every node against the number limit, factor cap and carry mode, and formatWithParens
 * and formatExpr turn trees into text. The four static helpers build those trees, either empty so
 * that assignValue can fill them or with fixed values for the validator and printer.
 * WorksheetRenderer is then fed a small Worksheet to check the settings summary and the page
 * bitmaps. The tree fills draw on ProblemGenerator2.random, so each run tries different numbers.
 */
package app.quiz2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;

/** The oral-sheet engine: expression trees (ProblemGenerator2) and the A4 page renderer. */
@RunWith(RobolectricTestRunner.class)
public class OralSheetEngineTest {

    /**
     * A bare ExprNode with no op and no children is what the engine treats as a number leaf.
     */
    private static ProblemGenerator2.ExprNode leaf() {
        return new ProblemGenerator2.ExprNode();
    }

    /**
     * Sets only the op and the children, so the node's value is left for assignValue to choose.
     */
    private static ProblemGenerator2.ExprNode node(ProblemGenerator2.Op op, ProblemGenerator2.ExprNode l, ProblemGenerator2.ExprNode r) {
        ProblemGenerator2.ExprNode n = new ProblemGenerator2.ExprNode();
        n.op = op;
        n.left = l;
        n.right = r;
        return n;
    }

    private static ProblemGenerator2.ExprNode leaf(int v) {
        ProblemGenerator2.ExprNode n = leaf();
        n.value = v;
        return n;
    }

    /**
     * Gives the node a fixed value, so the validator and printer cases below do not depend on
     * random filling.
     */
    private static ProblemGenerator2.ExprNode valued(ProblemGenerator2.Op op, int v, ProblemGenerator2.ExprNode l, ProblemGenerator2.ExprNode r) {
        ProblemGenerator2.ExprNode n = node(op, l, r);
        n.value = v;
        return n;
    }

    @Test
    public void assignedTreesAreValidAndKeepTheCarryRule() {
        ProblemGenerator2.Op add = ProblemGenerator2.Op.ADD;
        ProblemGenerator2.Op sub = ProblemGenerator2.Op.SUB;
        ProblemGenerator2.Op mul = ProblemGenerator2.Op.MUL;
        ProblemGenerator2.Op div = ProblemGenerator2.Op.DIV;
        // Modes 0 to 2 are the carry modes; only CARRY_NONE and CARRY_FORCE get a carry assertion,
        // and the third mode must merely yield valid trees. Each mode runs 300 random targets
        // because one fill can miss a rule that another fill hits.
        for (int mode = 0; mode <= 2; mode++) {
            for (int n = 0; n < 300; n++) {
                ProblemGenerator2.ExprNode sum = node(add, leaf(), leaf());
                ProblemGenerator2.ExprNode diff = node(sub, leaf(), leaf());
                ProblemGenerator2.ExprNode tree = node(mul, node(add, leaf(), leaf()), node(div, leaf(), leaf()));
                // nextInt(99) gives 0 to 98, so v runs from 2 to 100: from the smallest sum of two
                // addends of at least 1 up to the limit of 100.
                int v = 2 + ProblemGenerator2.random.nextInt(99);
                // Arguments are the target, the limit 100, the factor cap 10 and the carry mode; a
                // false return is allowed, and checks run only on a successful fill.
                if (ProblemGenerator2.assignValue(sum, v, 100, 10, mode)) {
                    assertTrue(ProblemGenerator2.isValidNode(sum, 100, 10, mode));
                    // A carry happens when the unit digits reach 10, e.g. 18 + 25 gives 8 + 5 =
                    // 13, so CARRY_NONE must avoid this pair and CARRY_FORCE must produce one like
                    // it.
                    boolean carry = sum.left.value % 10 + sum.right.value % 10 >= 10;
                    if (mode == ProblemGenerator2.Settings.CARRY_NONE) assertFalse(carry);
                    if (mode == ProblemGenerator2.Settings.CARRY_FORCE) assertTrue(carry);
                }
                if (ProblemGenerator2.assignValue(diff, v, 100, 10, mode)) {
                    assertTrue(ProblemGenerator2.isValidNode(diff, 100, 10, mode));
                    assertEquals(v, diff.left.value - diff.right.value);
                    // A borrow happens when the left unit digit is smaller, e.g. 42 - 17 with 2 <
                    // 7.
                    boolean borrow = diff.left.value % 10 < diff.right.value % 10;
                    if (mode == ProblemGenerator2.Settings.CARRY_NONE) assertFalse(borrow);
                    if (mode == ProblemGenerator2.Settings.CARRY_FORCE) assertTrue(borrow);
                }
                // The tree is (a + b) × (c ÷ d), so 36 must split into two factors within the cap,
                // such as 4 × 9, and the right factor must come from an exact division such as 18
                // ÷ 2.
                if (ProblemGenerator2.assignValue(tree, 36, 100, 10, mode)) {
                    assertTrue(ProblemGenerator2.isValidNode(tree, 100, 10, mode));
                    assertEquals(36, tree.left.value * tree.right.value);
                    assertEquals(tree.right.value, tree.right.left.value / tree.right.right.value);
                }
            }
        }
        // A prime has no factor pair, a quotient above the factor cap has no divisor, and a sum
        // needs two addends of at least 1.
        assertFalse(ProblemGenerator2.assignValue(node(mul, leaf(), leaf()), 97, 100, 10, 0));
        assertFalse(ProblemGenerator2.assignValue(node(div, leaf(), leaf()), 11, 100, 10, 0));
        assertFalse(ProblemGenerator2.assignValue(node(add, leaf(), leaf()), 1, 100, 10, 0));
        // A bare leaf fails only on the limit here, since 101 is above the maximum of 100.
        assertFalse(ProblemGenerator2.assignValue(leaf(), 101, 100, 10, 0));
        // The validator rejects wrong sums, inexact division, factors over the cap and empty leaves.
        assertFalse(ProblemGenerator2.isValidNode(valued(add, 9, leaf(4), leaf(4)), 100, 10, 0));
        assertFalse(ProblemGenerator2.isValidNode(valued(div, 2, leaf(7), leaf(3)), 100, 10, 0));
        // 12 × 2 does equal 24, but the factor 12 is above the cap of 10.
        assertFalse(ProblemGenerator2.isValidNode(valued(mul, 24, leaf(12), leaf(2)), 100, 10, 0));
        // 5 - 0 gives the right value, yet a 0 leaf counts as empty.
        assertFalse(ProblemGenerator2.isValidNode(valued(sub, 5, leaf(5), leaf(0)), 100, 10, 0));
        // 12 ÷ 3 is exactly 4 and both factors are within the cap, so this is the valid control
        // case.
        assertTrue(ProblemGenerator2.isValidNode(valued(div, 4, leaf(12), leaf(3)), 100, 10, 0));
    }

    @Test
    public void expressionsPrintWithTheFewestBrackets() {
        ProblemGenerator2.Op add = ProblemGenerator2.Op.ADD;
        ProblemGenerator2.Op sub = ProblemGenerator2.Op.SUB;
        ProblemGenerator2.Op mul = ProblemGenerator2.Op.MUL;
        // Without brackets, 8 - 3 + 2 would evaluate to 7 instead of 3, so the right-hand sum must
        // keep its brackets.
        assertEquals("8 - (3 + 2)", ProblemGenerator2.formatWithParens(
                valued(sub, 3, leaf(8), valued(add, 5, leaf(3), leaf(2))), null, false));
        // Left-nested subtraction needs no brackets because left-to-right evaluation already gives
        // (8 - 3) - 2 = 3.
        assertEquals("8 - 3 - 2", ProblemGenerator2.formatWithParens(
                valued(sub, 3, valued(sub, 5, leaf(8), leaf(3)), leaf(2)), null, false));
        // Without brackets the text would read 2 × 3 + 4 = 10 instead of 14.
        assertEquals("2 × (3 + 4)", ProblemGenerator2.formatWithParens(
                valued(mul, 14, leaf(2), valued(add, 7, leaf(3), leaf(4))), null, false));
        assertEquals("2 × 3 + 4", ProblemGenerator2.formatWithParens(
                valued(add, 10, valued(mul, 6, leaf(2), leaf(3)), leaf(4)), null, false));
        // A pair the generator groups on purpose keeps its brackets inside a parent.
        ProblemGenerator2.ExprNode grouped = valued(add, 5, leaf(2), leaf(3));
        grouped.bracketed = true;
        // (2 + 3) + 4 equals 2 + 3 + 4, so these brackets come only from the bracketed flag and
        // not from precedence.
        assertEquals("(2 + 3) + 4", ProblemGenerator2.formatWithParens(valued(add, 9, grouped, leaf(4)), null, false));
        // The duplicate key is the same for both orders of + and ×, and □ marks the blank.
        ProblemGenerator2.ExprNode blank = leaf(3);
        // The leaf keeps its value 3 as the answer but prints as the blank box.
        blank.unknown = true;
        assertEquals(ProblemGenerator2.formatExpr(valued(add, 7, leaf(4), leaf(3))),
                ProblemGenerator2.formatExpr(valued(add, 7, leaf(3), leaf(4))));
        assertEquals("8 - □", ProblemGenerator2.formatWithParens(valued(sub, 5, leaf(8), blank), null, false));

        for (int mode = 0; mode <= 2; mode++) {
            // passesCarryRule takes the mode and whether the pair carries: CARRY_NONE rejects a
            // carry, CARRY_FORCE rejects its absence, and the remaining mode accepts both.
            assertEquals(mode != ProblemGenerator2.Settings.CARRY_NONE, ProblemGenerator2.passesCarryRule(mode, true));
            assertEquals(mode != ProblemGenerator2.Settings.CARRY_FORCE, ProblemGenerator2.passesCarryRule(mode, false));
        }
    }

    @Test
    public void pagesRenderPerPageAndDescribeTheSettings() {
        ProblemGenerator2.Settings s = new ProblemGenerator2.Settings();
        s.ops = EnumSet.of(ProblemGenerator2.Op.ADD, ProblemGenerator2.Op.MUL);
        s.carryMode = ProblemGenerator2.Settings.CARRY_NONE;
        s.unknownEnabled = true;
        // The summary joins its parts with " · ", and the step count is taken from the second
        // argument.
        assertEquals("100内 · +× · 2步 · 因数10内 · 不进位 · 求未知数 · 括号自动", WorksheetRenderer.describeSettings(s, 2));
        s.ops = EnumSet.of(ProblemGenerator2.Op.MUL);
        s.maxOperand = 100;
        s.unknownEnabled = false;
        // With only ×, one step and unknownEnabled off, the summary keeps just the range, the
        // operator and the step count.
        assertEquals("100内 · × · 1步", WorksheetRenderer.describeSettings(s, 1));

        ProblemGenerator2.Worksheet w = new ProblemGenerator2.Worksheet();
        for (int i = 0; i < 3; i++) {
            ProblemGenerator2.Problem p = new ProblemGenerator2.Problem();
            p.text = "2 + " + i;
            p.answer = 2 + i;
            w.problems.add(p);
        }
        w.pageCount = 1;
        // Three short problems fit on a single page, and the page bitmap is drawn at the fixed A4
        // pixel size.
        Bitmap page = WorksheetRenderer.renderPage(w, s, false, 1, 2);
        assertEquals(WorksheetRenderer.A4_W, page.getWidth());
        assertEquals(WorksheetRenderer.A4_H, page.getHeight());
        // This call's fourth argument, 3, is past pageCount 1, and the call after it uses a
        // worksheet with no problems; both return null instead of a bitmap.
        assertNull(WorksheetRenderer.renderPage(w, s, true, 3, 2));
        assertNull(WorksheetRenderer.renderPage(new ProblemGenerator2.Worksheet(), s, false, 0, 1));
    }
}
