/*
 * Builds mental-arithmetic problems from binary expression trees whose leaves hold operand
 * numbers. assignValue walks a tree top-down, choosing a value for each node that respects the
 * result cap, the factor cap and the carry mode, and isValidNode rechecks the same rules
 * bottom-up. combineNodes folds a flat list of operands and operators into tree nodes. formatExpr
 * and formatWithParens turn a tree into text: the first fully bracketed with commutative children
 * in a fixed order, the second with only the brackets precedence needs. Settings also supplies the
 * labels the worksheet renderer prints.
 */
package app.quiz2;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;

/**
 * 口算题生成：表达式树的取值分配、校验与算式排版。
 */
public final class ProblemGenerator2 {

    /** 出题设置。 */
    public static final class Settings {
        /** 结果上限 */
        public int maxResult = 100;
        /** 乘除因数上限 */
        public int maxOperand = 10;
        /** 加减法进位：{@link #CARRY_FREE} 随机 / {@link #CARRY_NONE} 不进位 / {@link #CARRY_FORCE} 强制 */
        public int carryMode = 0;
        /** 选中的四则运算 */
        public EnumSet<Op> ops = EnumSet.of(Op.ADD, Op.SUB);
        public int minTerms = 1;
        public int maxTerms = 20;

        /**
         * Carry mode values read by passesCarryRule; any value other than CARRY_FREE or
         * CARRY_FORCE behaves like CARRY_NONE.
         */
        public static final int CARRY_NONE = 1;
        public static final int CARRY_FREE = 0;
        public static final int CARRY_FORCE = 2;

        /** 求未知数（填空补式题，如 8-□=3），默认关 */
        public boolean unknownEnabled = false;

        /** 两步及以上是否允许括号 */
        public boolean bracketsAuto = true;

        /** 进位标签：仅含加减且不是随机模式时非空。 */
        public final String carryLabel() {
            // Any non-free mode other than CARRY_FORCE reads as 不进位, matching how passesCarryRule
            // treats it.
            if (ops != null && (ops.contains(Op.ADD) || ops.contains(Op.SUB))) {
                if (carryMode != CARRY_FREE) {
                    return carryMode == CARRY_FORCE ? "进位" : "不进位";
                }
            }
            return "";
        }

        /** 因数范围标签，如「10内」。 */
        public final String rangeLabel() {
            return maxOperand + "内";
        }

        /** 含乘除且因数上限小于结果上限。 */
        public final boolean hasFactorOps() {
            // False when maxOperand is at least maxResult, so the factor range is shown only when
            // it is tighter than the result cap; maxOperand 10 with maxResult 100 gives true.
            return ops != null && (ops.contains(Op.MUL) || ops.contains(Op.DIV)) && maxOperand < maxResult;
        }

        /** 选中运算的符号串，按 +−×÷ 顺序。 */
        public final String opSymbols() {
            StringBuilder builder = new StringBuilder();
            for (Op op : selectedOps()) {
                builder.append(op.symbol);
            }
            return builder.toString();
        }

        /** 选中的运算，按枚举顺序。 */
        public final ArrayList<Op> selectedOps() {
            // Iterates Op.values() so the list follows declaration order ADD, SUB, MUL, DIV.
            ArrayList<Op> list = new ArrayList<>();
            for (Op op : Op.values()) {
                if (ops.contains(op)) {
                    list.add(op);
                }
            }
            return list;
        }

        /** 范围摘要：结果上限，含乘除时追加因数范围。 */
        public final String summaryLabel() {
            // e.g. maxResult 100, maxOperand 10 with MUL selected gives 100以内 · 因数10内.
            return hasFactorOps() ? maxResultLabel() + " · 因数" + rangeLabel() : maxResultLabel();
        }

        /** 结果上限标签，如「100以内」。 */
        public final String maxResultLabel() {
            return maxResult + "以内";
        }
    }

    /** 四则运算及其显示符号。 */
    public enum Op {
        ADD("+"), SUB("-"), MUL("×"), DIV("÷");
        public final String symbol;
        Op(String symbol) { this.symbol = symbol; }
    }

    public static final class Problem {
        public String text;
        public int answer;
        /** 题目所含的运算符 */
        public Op op;

        /** 展示版算式：非 null 表示填空题（缺失项用 □）；null 时展示 text。 */
        public String displayText;
        public String hintA;
        public String hintB;
        public boolean blank;
    }

    /** 一份练习：标题与题目列表。 */
    public static final class Worksheet {
        /** 标题 */
        public String title;
        public final ArrayList<Problem> problems = new ArrayList<>();
        public int pageCount;
    }

    /**
     * One shared generator behind every random choice in assignValue.
     */
    public static final Random random = new Random();

    /** 把一棵表达式树渲染成全括号算式串；加/乘把字典序较小的子项排左。 */
    public static String formatExpr(ExprNode n) {
        // Leaves print their value, or □ when marked unknown.
        if (n.op == null) return n.unknown ? "□" : String.valueOf(n.value);
        String l = formatExpr(n.left);
        String r = formatExpr(n.right);
        // Ordering uses String.compareTo, not numeric value: 3+12 renders as (12+3) because "12"
        // sorts before "3", so a+b and b+a give the same string; - and ÷ keep their order.
        if (n.op == Op.ADD || n.op == Op.MUL) {
            // 加/乘交换律：把较小的子项排左。
            if (r.compareTo(l) < 0) {
                String t = l;
                l = r;
                r = t;
            }
        }
        // Every operator node is wrapped, the root included: 2+(3×4) comes out as ((3×4)+2), since
        // "(" sorts before "2".
        return "(" + l + n.op.symbol + r + ")";
    }

    /** 一组题目及是否带提示。 */
    public static final class ProblemSet {
        public final List<Problem> problems;
        public final boolean withHints;

        public ProblemSet(ArrayList<Problem> problems, boolean withHints) {
            this.problems = problems;
            this.withHints = withHints;
        }
    }

    /** 算式表达式树节点：op 为 null 时是叶子，否则为二元运算。 */
    public static final class ExprNode {
        /** null = 叶子；否则四则二元运算 */
        public Op op;
        /**
         * value is the node's result, the operand for a leaf or the subtree's result for an
         * operator node, as written by assignValue.
         */
        public ExprNode left, right;
        public int value;
        /** 叶子专用：true = 题面上显示为 □。 */
        public boolean unknown;
        /** 渲染时在父运算内强制加括号。 */
        public boolean bracketed;
    }

    /** 按从左到右收集叶子。 */
    public static void collectLeaves(ExprNode n, ArrayList<ExprNode> out) {
        // Operator nodes must have both children; leaves are appended left to right and out is not
        // cleared first.
        if (n.op == null) { out.add(n); return; }
        collectLeaves(n.left, out);
        collectLeaves(n.right, out);
    }

    /** tree 中是否含有 node 这个节点。 */
    public static boolean containsNode(ExprNode tree, ExprNode node) {
        // Compares references, so a distinct node with equal values is not found.
        if (tree == null) return false;
        if (tree == node) return true;
        return containsNode(tree.left, node) || containsNode(tree.right, node);
    }

    /**
     * 自上而下把目标值 val 分配给 node 及其子树：值需在 [0, digitCap] 内，叶子须 ≥1；
     * 加减按进位规则拆分，乘法取不超过 xCap 的因数对，除法随机取除数。失败返回 false。
     */
    public static boolean assignValue(ExprNode node, int val, int digitCap, int xCap, int carryMode) {
        // node.value is written before the children are tried, so a failed call can leave values
        // in the subtree.
        if (val < 0 || val > digitCap) return false;
        node.value = val;
        if (node.op == null) return val >= 1;
        switch (node.op) {
            case ADD -> {
                // Both parts must be at least 1, so a sum below 2 cannot be split.
                if (val < 2) return false;
                // The left addend comes from [max(1, val/4), val - that]; val 20 gives l in [5,
                // 15] and r = 20 - l. For val 2 the only split is 1 + 1.
                int vL = Math.max(1, val / 4);
                int vHi = Math.max(vL, val - vL);
                // Up to 24 random splits are tried for one whose units digits fit the carry mode;
                // the first fit is committed and the children's result returned directly.
                for (int attempt = 0; attempt < 24; attempt++) {
                    int l = vL + random.nextInt(vHi - vL + 1);
                    int r = val - l;
                    if (passesCarryRule(carryMode, (r % 10 + l % 10) >= 10)) {
                        return assignValue(node.left, l, digitCap, xCap, carryMode) && assignValue(node.right, r, digitCap, xCap, carryMode);
                    }
                }
                return false;
            }
            case SUB -> {
                // val is the difference; the subtrahend r lies in [1, max], so a = val + r stays
                // within digitCap and r stays at most val, or 1 when val is 0. val 7 with digitCap
                // 100 gives r in [1, 7] and a in [8, 14].
                int max = Math.min(digitCap - val, Math.max(1, val));
                if (max < 1) return false;
                // 按进位规则约束个位是否借位：a%10 < r%10 即借位。
                for (int attempt = 0; attempt < 24; attempt++) {
                    int r = 1 + random.nextInt(max);
                    int a = val + r;
                    if (passesCarryRule(carryMode, (a % 10) < (r % 10))) {
                        return assignValue(node.left, a, digitCap, xCap, carryMode) && assignValue(node.right, r, digitCap, xCap, carryMode);
                    }
                }
                return false;
            }
            case MUL -> {
                // 找出所有两项都 ≥2 的因数对，按上限与一位数优先筛选后随机取一对并随机左右顺序。
                ArrayList<int[]> fits = new ArrayList<>();
                ArrayList<int[]> bothSmall = new ArrayList<>();
                ArrayList<int[]> oneSmall = new ArrayList<>();
                ArrayList<int[]> pairs = new ArrayList<>();
                // Trial division up to the square root lists each pair once with the smaller
                // factor first; the long cast keeps f*f from overflowing. 0, 1 and primes yield no
                // pairs.
                for (int f = 2; (long) f * f <= val; f++) {
                    if (val % f == 0) {
                        int other = val / f;
                        if (other >= 2) {
                            pairs.add(new int[]{f, other});
                        }
                    }
                }
                for (int[] pair : pairs) {
                    // Pairs over xCap are dropped; bothSmall and oneSmall are subsets of fits with
                    // single-digit factors.
                    if (pair[0] <= xCap && pair[1] <= xCap) {
                        fits.add(pair);
                        if (pair[0] <= 9 && pair[1] <= 9) {
                            bothSmall.add(pair);
                        }
                        if (pair[0] <= 9 || pair[1] <= 9) {
                            oneSmall.add(pair);
                        }
                    }
                }
                int[] chosen;
                if (fits.isEmpty()) {
                    chosen = null;
                } else {
                    ArrayList<int[]> pool = fits;
                    // Up to a cap of 100, pairs with both factors single-digit are preferred, then
                    // one; above it, pairs with at least one are preferred. val 36, xCap 10, cap
                    // 100: (2,18) and (3,12) exceed xCap, leaving (4,9) and (6,6), both small.
                    if (digitCap <= 100) {
                        if (!bothSmall.isEmpty()) {
                            pool = bothSmall;
                        } else if (!oneSmall.isEmpty()) {
                            pool = oneSmall;
                        }
                    } else if (oneSmall.isEmpty()) {
                        if (!bothSmall.isEmpty()) {
                            pool = bothSmall;
                        }
                    } else {
                        pool = oneSmall;
                    }
                    int[] pair = pool.get(random.nextInt(pool.size()));
                    // Random side order, so the smaller factor is not always on the left.
                    if (random.nextBoolean()) {
                        chosen = new int[]{pair[0], pair[1]};
                    } else {
                        chosen = new int[]{pair[1], pair[0]};
                    }
                }
                // No usable pair (0, 1, a prime, or factors over xCap) fails the node.
                if (chosen == null) return false;
                return assignPair(node, chosen[0], chosen[1], digitCap, xCap, carryMode);
            }
            case DIV -> {
                // val 是商：除数 ∈ [2, maxDivisor]，被除数 = 商 × 除数。
                if (val > xCap) return false;
                // Bounding the divisor keeps the dividend val × divisor within digitCap; val 6,
                // digitCap 100, xCap 10 gives min(16, 10) = 10, so the dividend is at most 60.
                int maxDivisor = Math.min(digitCap / Math.max(1, val), xCap);
                if (maxDivisor < 2) return false;
                // nextInt(maxDivisor - 1) + 2 draws uniformly from 2 to maxDivisor inclusive.
                int divisor = random.nextInt(maxDivisor - 1) + 2;
                return assignPair(node, val * divisor, divisor, digitCap, xCap, carryMode);
            }
        }
        return false;
    }

    /** 分别给左右子节点分配 vL、vR。 */
    public static boolean assignPair(ExprNode node, int vL, int vR, int digitCap, int xCap, int carryMode) {
        // Short-circuits: the right child is not assigned when the left one fails.
        return assignValue(node.left, vL, digitCap, xCap, carryMode)
                && assignValue(node.right, vR, digitCap, xCap, carryMode);
    }

    /** 用 ops[i] 把 nodes[i] 与 nodes[i+1] 合并成一个带括号标记的新节点，原位替换并返回。 */
    public static ExprNode combineNodes(ArrayList<ExprNode> nodes, ArrayList<Op> ops, int i) {
        // Folds in place: nodes and ops each lose one entry, so nodes [3,4,5] with ops [+,×] and i
        // = 1 become [3,(4×5)] and [+]. The result is marked bracketed, so formatWithParens wraps
        // it under any parent.
        ExprNode coll = new ExprNode();
        coll.bracketed = true;
        coll.op = ops.remove(i);
        coll.left = nodes.get(i);
        coll.right = nodes.get(i + 1);
        nodes.set(i, coll);
        nodes.remove(i + 1);
        return coll;
    }

    /** 运算优先级：乘除高(2)、加减低(1)。 */
    public static int precedenceOf(Op op) {
        return (op == Op.MUL || op == Op.DIV) ? 2 : 1;
    }

    /**
     * 按优先级最少加括号地渲染算式：子式优先级低于父运算、或作为 - / ÷ 的右侧同级子式、
     * 或标记为 bracketed 时加括号；最外层不加。
     */
    public static String formatWithParens(ExprNode n, Op parentOp, boolean isRight) {
        if (n.op == null) return n.unknown ? "□" : String.valueOf(n.value);
        String core = formatWithParens(n.left, n.op, false) + " " + n.op.symbol + " "
                + formatWithParens(n.right, n.op, true);
        // For 8 - (3+2) the right child has the same precedence under -, so it is wrapped, while
        // (3+2) - 8 prints without brackets. The root (parentOp null) is never wrapped, even when
        // bracketed.
        boolean paren = parentOp != null
                && (n.bracketed || precedenceOf(n.op) < precedenceOf(parentOp)
                    || (precedenceOf(n.op) == precedenceOf(parentOp) && isRight
                        && (parentOp == Op.SUB || parentOp == Op.DIV)));
        return paren ? "(" + core + ")" : core;
    }

    /**
     * 校验整棵树：各节点值在 [0, digitCap]，叶子 ≥1；加减结果正确且符合进位规则；
     * 乘法两因数 ≤ xCap；除法除数非零且 ≤ xCap、商 ≤ xCap、能整除。
     */
    public static boolean isValidNode(ExprNode n, int digitCap, int xCap, int carryMode) {
        // Children are checked before the operator, so an invalid node anywhere fails the whole
        // tree.
        if (n.value < 0 || n.value > digitCap) return false;
        if (n.op == null) return n.value >= 1;
        if (!isValidNode(n.left, digitCap, xCap, carryMode) || !isValidNode(n.right, digitCap, xCap, carryMode)) return false;
        switch (n.op) {
            case ADD:
                // Uses the same units-digit carry and borrow tests as assignValue.
                if (((n.left.value + n.right.value) != n.value) || !passesCarryRule(carryMode, (n.left.value % 10 + n.right.value % 10) >= 10)) return false;
                return true;
            case SUB:
                if (((n.left.value - n.right.value) != n.value) || !passesCarryRule(carryMode, (n.left.value % 10) < (n.right.value % 10))) return false;
                return true;
            case MUL:
                // Only the product and the xCap bound are checked; the single-digit preference
                // from assignValue is not.
                return (n.left.value * n.right.value) == n.value && n.right.value <= xCap && n.left.value <= xCap;
            case DIV:
                int t = n.left.value, k = n.right.value;
                // k != 0 is tested first, so the modulo never divides by zero.
                return k != 0 && k <= xCap && n.value <= xCap
                        && (t % k) == 0 && (t / k) == n.value;
        }
        return false;
    }

    /**
     * 进位规则判定：carry 表示算式个位是否进/借位。
     * 随机模式不限制；强制模式要求有进/借位；其他模式要求没有。
     */
    public static boolean passesCarryRule(int carryMode, boolean carry) {
        // carry means the units digits carry (addition) or borrow (subtraction): FORCE with no
        // carry fails, and NONE with a carry is flipped to false and fails.
        if (carryMode == Settings.CARRY_FREE) {
            return true;
        }
        if (carryMode != Settings.CARRY_FORCE) {
            carry = !carry;
        }
        return carry;
    }

}
