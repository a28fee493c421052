/*
 * Builds the answer-cell grid for the spelling screen, or re-enables input on a memory board,
 * depending on the mode given at construction. In mode 0 it reads the target layout's width and
 * works out how many cells fit per row, from 1 to 6. It then walks the characters of data row by
 * row, adding a spacer for each space, a fixed label for other non-letters and a styled cell for
 * each letter. Along the way it fills the host's slotViews array and slotLetterIndexes list, which
 * the spelling click handling reads later. Any other mode unlocks the board only while the game
 * and round are still running and the given player has not finished. Both paths touch views, so it
 * must run on the UI thread.
 */
package app.click;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.English.SpellingGameActivity;
import com.melvovex.studybox.activity.game.MemoryGameActivity;
import com.melvovex.studybox.view.MemoryBoardView;

/**
 * 两个页面共用的 Runnable，按 {@code mode} 区分：
 * <ul>
 *   <li>{@code mode 0}（SpellingGameActivity）—— 按可用宽度把 {@code data} 中的字符排成多行答题格，
 *       {@code count} 为字符数</li>
 *   <li>其他（MemoryGameActivity）—— 游戏未结束且 {@code count} 对应的玩家未完成时，
 *       重新开启 {@code data} 棋盘的输入</li>
 * </ul>
 */
public final class BoardLayoutRunnable implements Runnable {

    /**
     * Selects the branch in run(): 0 lays out spelling cells, and any other value unlocks the
     * memory board.
     */
    public final int mode;
    public final AppCompatActivity activity;
    /**
     * Number of characters in data in mode 0; in other modes it is the active player, where 1
     * means player 1 and any other value is treated as player 2.
     */
    public final int count;
    /**
     * A String of characters in mode 0 and a MemoryBoardView otherwise; run() casts it per mode,
     * so a mismatched type throws ClassCastException.
     */
    public final Object data;

    public BoardLayoutRunnable(AppCompatActivity activity, int count, Object data, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.count = count;
        this.data = data;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // 构建答题格
                SpellingGameActivity host = (SpellingGameActivity) activity;
                int slotCount = count;
                String letters = (String) data;
                // A width of 0 or less means the layout has not been measured yet, so the fallback
                // is the screen width minus 80dp.
                int availAlreadyW = host.answerSlotsLayout.getWidth();
                if (availAlreadyW <= 0) {
                    availAlreadyW = host.getResources().getDisplayMetrics().widthPixels - host.dpToPx(80);
                }
                int cellSizeB = host.dpToPx(48);
                int cellMarginB = host.dpToPx(5);
                // Each cell takes its size plus a margin on each side; adding two margins to the
                // width lets the outer margins overhang. Example with a cell of 96px, a margin of
                // 10px and a width of 700px: (700+20)/(96+20) = 6, which is then clamped to the
                // range 1..6.
                int perRowB = Math.max(1, Math.min(6, (availAlreadyW + 2 * cellMarginB) / (cellSizeB + 2 * cellMarginB)));
                // Never more cells per row than there are characters, so a short word stays on one
                // row; slotCount must be at least 1 for the division on the next line.
                if (perRowB > slotCount) perRowB = slotCount;
                // Ceiling division, for example 14 characters at 6 per row gives (14+5)/6 = 3
                // rows.
                int maxRows = (slotCount + perRowB - 1) / perRowB;
                // Cells in the last row, for example 14 - 2*6 = 2; when the count divides evenly
                // this equals perRowB rather than 0.
                int lastRowWillBe = slotCount - (maxRows - 1) * perRowB;

                // Counts letter cells only, so it indexes hiddenMask by letter position, while
                // letterIdx counts every character including spaces and punctuation.
                int wIdx = 0;
                for (int row = 0; row < maxRows; row++) {
                    LinearLayout rowChild = new LinearLayout(host);
                    LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The gap goes only between rows, never above the first row.
                    if (row > 0) rowLp.topMargin = host.dpToPx(8);
                    rowChild.setLayoutParams(rowLp);
                    rowChild.setGravity(Gravity.CENTER);
                    rowChild.setOrientation(LinearLayout.HORIZONTAL);

                    // Every row except the last is full.
                    int thisRowCount = row < maxRows - 1 ? perRowB : lastRowWillBe;
                    for (int col = 0; col < thisRowCount; col++) {
                        // Row-major position in letters and in slotViews, so slotViews must be at
                        // least as long as letters.
                        int letterIdx = row * perRowB + col;
                        char ch = letters.charAt(letterIdx);
                        // A space becomes a 14dp blank gap with no margins, narrower than a cell;
                        // its slot stays null, so no letter can be placed there.
                        if (ch == ' ') {
                            View spacer = new View(host);
                            LinearLayout.LayoutParams spLp = new LinearLayout.LayoutParams(
                                    host.dpToPx(14), cellSizeB);
                            spacer.setLayoutParams(spLp);
                            rowChild.addView(spacer);
                            host.slotViews[letterIdx] = null;
                            continue;
                        }
                        // Non-letters are shown as fixed text with no slot background and no
                        // margins, and they never enter slotLetterIndexes.
                        if (!Character.isLetter(ch)) {
                            TextView nonLetterTv = new TextView(host);
                            nonLetterTv.setText(String.valueOf(ch));
                            // Converts the cell size from pixels to sp so the glyph is 70% of the
                            // cell height; letter cells use 60%.
                            nonLetterTv.setTextSize(cellSizeB / host.getResources().getDisplayMetrics().scaledDensity * 0.70f);
                            nonLetterTv.setTextColor(Color.parseColor("#3A342A"));
                            nonLetterTv.setGravity(Gravity.CENTER);
                            LinearLayout.LayoutParams npLp = new LinearLayout.LayoutParams(cellSizeB, cellSizeB);
                            nonLetterTv.setLayoutParams(npLp);
                            rowChild.addView(nonLetterTv);
                            host.slotViews[letterIdx] = null;
                            continue;
                        }

                        TextView cell = new TextView(host);
                        // hiddenMask must hold one entry for each letter of the word, in order.
                        boolean isHidden = host.hiddenMask[wIdx];
                        // Records each letter cell's position in letters, so later code can map
                        // the n-th letter to its view.
                        host.slotLetterIndexes.add(letterIdx);

                        LinearLayout.LayoutParams cLp = new LinearLayout.LayoutParams(cellSizeB, cellSizeB);
                        cLp.setMargins(cellMarginB, 0, cellMarginB, 0);
                        cell.setLayoutParams(cLp);
                        cell.setGravity(Gravity.CENTER);
                        cell.setTextSize(cellSizeB / host.getResources().getDisplayMetrics().scaledDensity * 0.6f);
                        cell.getPaint().setFakeBoldText(true);

                        // A hidden letter shows an empty slot to be filled, and a shown letter
                        // displays its character on the filled background.
                        if (isHidden) {
                            cell.setBackgroundResource(R.drawable.bg_spell_slot);
                            cell.setTextColor(Color.parseColor("#3A342A"));
                            cell.setText("");
                        } else {
                            cell.setBackgroundResource(R.drawable.bg_spell_slot_filled);
                            cell.setTextColor(Color.parseColor("#3A342A"));
                            cell.setText(String.valueOf(ch));
                        }
                        rowChild.addView(cell);
                        host.slotViews[letterIdx] = cell;
                        wIdx++;
                    }
                    // Rows are only appended; nothing here removes children that answerSlotsLayout
                    // already holds.
                    host.answerSlotsLayout.addView(rowChild);
                }
                break;
            }
            default: {
                // 解除棋盘输入锁
                MemoryGameActivity game = (MemoryGameActivity) activity;
                int activePlayer = count;
                MemoryBoardView boardView = (MemoryBoardView) data;
                // The board stays as it is unless the game and round are both still running and
                // the active player's finished flag is false.
                if (!game.gameOver && !game.roundOver
                        && (activePlayer == 1 ? !game.p1Finished : !game.p2Finished)) {
                    boardView.setInputEnabled(true);
                }
                break;
            }
        }
    }
}
