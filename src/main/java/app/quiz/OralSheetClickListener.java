/*
 * Dispatches clicks from the oral worksheet screen according to the action code fixed at
 * construction, reading and writing the activity's shared fields directly. Action 0 grades the
 * sheet: it stores per-row states, wrong rows, per-operator error counts and export rows on the
 * activity, records the session, shows the result panel and schedules a staggered reveal followed
 * by a ResultPostRunnable. Action 4 later relies on those stored rows to export a graded sheet on
 * a background thread, and action 5 reads the wrong rows and counts. The other codes delete input,
 * build settings for a new sheet, open the config, step to the next wrong row or export the last
 * generated sheet.
 */
package app.quiz;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.math.OralSheetActivity;
import app.click.MultiTaskRunnable;
import app.listeners.ResultActionListener;
import app.quiz2.ProblemGenerator2;
import app.quiz2.WorksheetRenderer;
import app.stats.StudyUtils;
import app.ui.PaperResultDialog;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;

/**
 * OralSheetActivity 各按钮的点击处理，按 action 分派。
 */
public final class OralSheetClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick; codes 0 to 6 have their own case and any other value takes
     * the default export branch.
     */
    public final int action;
    public final OralSheetActivity activity;

    public OralSheetClickListener(OralSheetActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final OralSheetActivity a = activity;
        switch (action) {
            case 0:
                // Grading is skipped while paused, which includes a sheet that has already been
                // checked because grading sets paused, and when there are no rows.
                if (a.paused || a.rows.isEmpty()) return;
                // The first row with empty input becomes the active row, every row is restyled so
                // the highlight moves, the list scrolls to it, and a toast gives the total number
                // of blanks before returning without grading; with rows 3 and 7 empty, row 3 is
                // activated and the toast says 2.
                for (OralSheetActivity.SheetRow r : a.rows) {
                    if (r.input.length() == 0) {
                        a.activeRow = r.index;
                        for (OralSheetActivity.SheetRow s : a.rows) a.styleRowSlot(s);
                        a.scrollToRow(r);
                        int blank = 0;
                        for (OralSheetActivity.SheetRow s : a.rows)
                            if (s.input.length() == 0) blank++;
                        Toast.makeText(a, "还有 " + blank + " 道题没写，补齐再检查", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // ===== 检查结算 =====
                a.paused = true;
                // Paused is set first so that further grading and backspace clicks are blocked;
                // the timer is stopped and the keypad disabled so that time and inputs are frozen.
                a.pauseTimer();
                a.setKeypadEnabled(false);
                int total = a.rows.size();

                // 收集错题符号 + 全量结果行
                a.opCounts = new EnumMap<>(ProblemGenerator2.Op.class);
                // Results from any earlier check are reset (a fresh EnumMap, cleared wrong rows, a
                // wrong-row cursor of 0 and cleared export rows), so checking again does not
                // double-count.
                a.wrongRows.clear();
                a.wrongIndex = 0;
                a.spareRows.clear();
                int right = 0;
                for (OralSheetActivity.SheetRow row : a.rows) {
                    // The blank check above guarantees non-empty input before parseInt; state 1
                    // marks a correct row and 2 a wrong one.
                    int val = Integer.parseInt(row.input.toString());
                    ProblemGenerator2.Problem p = row.item;
                    boolean ok = val == p.answer;
                    row.state = ok ? 1 : 2;
                    // Each row gets an export entry numbered from 1, using displayText when it is
                    // set and the plain text otherwise, plus the expected answer, the typed input,
                    // the verdict and hintA.
                    a.spareRows.add(new WorksheetRenderer.Row(
                            row.index + 1,
                            (p.displayText != null ? p.displayText : p.text), p.answer,
                            row.input.toString(), ok, p.hintA));
                    if (ok) {
                        right++;
                    } else {
                        a.wrongRows.add(row);
                        // Wrong answers are tallied per operator; a missing key counts as 0, so
                        // the first miss for an op stores 1.
                        Integer c = a.opCounts.get(p.op);
                        a.opCounts.put(p.op, (c == null ? 0 : c) + 1);
                    }
                }
                // Total time is the banked elapsedMillis plus the segment running since startTime,
                // where a startTime of 0 adds nothing; for example, 30000 banked and a start 12000
                // ms ago give 42000.
                long spent = a.elapsedMillis
                        + (a.startTime != 0 ? SystemClock.elapsedRealtime() - a.startTime : 0);
                // Score and time are kept on the activity because the export click reads
                // spareCount and spareStamp later.
                a.spareCount = right;
                a.spareStamp = spent;

                // With last settings, the label joins max result, step count, an optional factor
                // range, an optional carry label and an optional blank tag with " · "; without
                // settings a fixed name is used.
                String practices = a.lastConfig == null
                        ? "口算生成器"
                        : a.lastConfig.maxResultLabel() + " · "
                        + a.lastConfig.minTerms + "步"
                        + (a.lastConfig.hasFactorOps() ? " · 因" + a.lastConfig.rangeLabel() : "")
                        + (a.lastConfig.carryLabel().isEmpty() ? "" : " · " + a.lastConfig.carryLabel())
                        + (a.lastConfig.unknownEnabled ? " · 挖空" : "");
                StudyUtils.recordStudySession(a, "MATH", "口算生成器",
                        practices, total, right);

                // ===== 切到结果面板 =====
                a.summaryRow.setVisibility(View.GONE);
                a.resultPanel.setVisibility(View.VISIBLE);
                a.keypad.setVisibility(View.GONE);
                a.actionLayout.setVisibility(View.VISIBLE);

                // The rate is rounded to a whole percent and is 0 when there are no rows; 17 right
                // of 20 gives 85 and mid styling, all right picks ok styling, and a rate below 80
                // picks bad styling.
                int rate = total == 0 ? 0 : Math.round(right * 100f / total);
                int accentRes = right == total ? R.color.ds_state_ok
                        : rate >= 80 ? R.color.ds_accent_bar : R.color.ds_state_bad;
                a.resultPanel.setBackgroundResource(
                        right == total ? R.drawable.bg_sheet_result_ok
                                : rate >= 80 ? R.drawable.bg_sheet_result_mid
                                : R.drawable.bg_sheet_result_bad);
                a.resultScore.setText(right + " / " + total);
                a.resultScore.setTextColor(ContextCompat.getColor(a, accentRes));
                a.resultRate.setText("正确率 " + rate + "%");
                a.resultTime.setText("用时 " + OralSheetActivity.formatDuration(spent));
                // The average uses one decimal with the total floored at 1; 42000 ms over 20 rows
                // gives 2.1.
                String reason = "平均 " + String.format(Locale.CHINA, "%.1f", spent / 1000f / Math.max(1, total)) + " 秒/题";
                if (right == total) {
                    reason += " · 全对！你太棒了";
                } else {
                    reason += " · 错 " + (total - right) + " 道：";
                    boolean first = true;
                    // Operators are listed in EnumMap order, which is the enum's declaration
                    // order.
                    for (java.util.Map.Entry<ProblemGenerator2.Op, Integer> en : a.opCounts.entrySet()) {
                        if (!first) reason += "、";
                        reason += en.getKey().symbol + " " + en.getValue() + " 道";
                        first = false;
                    }
                }
                a.resultReason.setText(reason);

                // 「下一道错题」按钮：有错才显示
                a.nextWrongButton.setVisibility(a.wrongRows.isEmpty() ? View.GONE : View.VISIBLE);
                // The reveal step spreads 800 ms over the rows, clamped to 14–40 ms: 10 rows give
                // 40, 40 rows give 20 and 100 rows give 14. Row i is revealed at i times that
                // step.
                int revealMs = Math.max(14, Math.min(40, 800 / Math.max(1, a.rows.size())));
                for (int i = 0; i < a.rows.size(); i++) {
                    OralSheetActivity.SheetRow r = a.rows.get(i);
                    a.handler.postDelayed(new ResultActionListener(17,a,r), i * revealMs);
                }
                // The closing runnable runs 120 ms after the last reveal slot and gets the score
                // so it can choose success or fail feedback.
                a.handler.postDelayed(new ResultPostRunnable(
                        a,
                        right,
                        total
                ), a.rows.size() * revealMs + 120);
                break;
            case 1:
                if (a.paused || a.rows.isEmpty()) return;
                // Backspace only trims the active row's last character, and an empty row is left
                // as it is. activeRow is used as a list position, so row.index must match the
                // row's position in rows.
                OralSheetActivity.SheetRow row = a.rows.get(a.activeRow);
                if (row.input.length() != 0) {
                    row.input.deleteCharAt(row.input.length() - 1);
                    a.styleRowSlot(row);
                }
                break;
            case 2:
                // A sheet needs at least one operator; without one a toast is shown and nothing is
                // generated.
                if (a.ops.isEmpty()) {
                    Toast.makeText(a, "至少选一个运算符", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Settings come from the activity's current choices, and ops is copied into a new
                // EnumSet. Automatic brackets apply only with 2 or more steps, and the settings
                // are saved before generating.
                ProblemGenerator2.Settings st = new ProblemGenerator2.Settings();
                st.maxResult = a.maxValue;
                st.maxOperand = a.factorMax;
                st.carryMode = a.carryMode;
                st.unknownEnabled = a.blankMode;
                st.ops = EnumSet.copyOf(a.ops);
                st.minTerms = a.steps;
                st.bracketsAuto = a.autoParen && a.steps >= 2;
                st.maxTerms = a.count;
                a.saveSettings();
                a.generateSheet(st, null);
                break;
            case 3:
                a.showConfig();
                break;
            case 4:
                // 导出批改单：需先检查过一遍
                if (a.spareRows.isEmpty()) {
                    Toast.makeText(a, "先检查一遍再保存吧", Toast.LENGTH_SHORT).show();
                    return;
                }
                ProblemGenerator2.Settings redo = a.lastConfig;
                // The last sheet's page count is passed on (1 when there is no sheet) for the
                // settings line on the export.
                int grade = (a.lastSheet != null) ? a.lastSheet.pageCount : 1;
                // Rows are copied into a new list and score and time are read into locals, so the
                // background task keeps its own snapshot even if a later check clears and refills
                // spareRows.
                java.util.ArrayList<WorksheetRenderer.Row> items = new java.util.ArrayList<>(a.spareRows);
                final int giveRight = a.spareCount;
                final long giveTime = a.spareStamp;
                Toast.makeText(a, "正在生成批改单…", Toast.LENGTH_SHORT).show();
                new Thread(new SheetExportTask(a, redo, grade, items, giveRight, giveTime), "oral-sheet-result-export").start();
                break;
            case 5:
                // With no wrong rows the sheet is regenerated at once using the error counts;
                // otherwise a dialog offers to review mistakes (toggler 4) or to regenerate anyway
                // (toggler 5).
                if (a.wrongRows.isEmpty()) {
                    a.regenerateForMistakes(a.opCounts);
                } else {
                    PaperResultDialog gd = new PaperResultDialog(a);
                    gd.setBadgeResource(R.drawable.ic_tip_small);
                    gd.setTitle("换一组新题？");
                    gd.setMessage("这一组还有 " + a.wrongRows.size() + " 道错题，\n换了就看不到了。建议先点「看错题」过一遍。");
                    gd.setSecondaryButton("先看错题", new OralSheetToggler(a,4));
                    gd.setPrimaryButton("仍然换一组", new OralSheetToggler(a,5));
                    gd.cancelable = true;
                    gd.show();
                }
                break;
            case 6:
                a.showNextWrong();
                break;
            default:
                // The default code exports the last generated sheet on a background thread, or
                // shows a toast when there is no sheet or it has no problems.
                if (a.lastSheet == null || a.lastSheet.problems.isEmpty()) {
                    Toast.makeText(a, "先生成一组题吧", Toast.LENGTH_SHORT).show();
                } else {
                    ProblemGenerator2.Worksheet ws = a.lastSheet;
                    ProblemGenerator2.Settings cfg = a.lastConfig;
                    Toast.makeText(a, "正在生成题卡…", Toast.LENGTH_SHORT).show();
                    new Thread(new MultiTaskRunnable(a,ws, cfg, 4), "oral-sheet-export").start();
                }
                break;
        }
    }
}
