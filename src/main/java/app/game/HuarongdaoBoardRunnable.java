/*
 * Runs deferred board actions for the sliding-tile game: code 0 rebuilds the tile grid from
 * activity.tiles, code 1 starts a new game, and any other code finishes the activity. The rebuild
 * reads the GridLayout's width, so it depends on layout having happened. Each tile is a TextView
 * sized so that gridSize cells fit a row. Each one is rendered by renderTile, wired to a
 * ClickHandler carrying its index, and appended to moveHistory in index order.
 */
package app.game;

import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;

import com.melvovex.studybox.activity.game.HuarongdaoGameActivity;

import app.click.ClickHandler;

public final class HuarongdaoBoardRunnable implements Runnable {

    public final int action;
    public final HuarongdaoGameActivity activity;

    public HuarongdaoBoardRunnable(HuarongdaoGameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                HuarongdaoGameActivity activity = this.activity;
                activity.gridLayout.removeAllViews();
                // moveHistory is cleared together with the views, so its entries line up with the
                // new tiles position by position.
                activity.moveHistory.clear();
                activity.gridLayout.setColumnCount(activity.gridSize);
                activity.gridLayout.setRowCount(activity.gridSize);
                // Before layout the width is 0, which makes itemSize negative; the clamp below
                // keeps it at least 1.
                int layoutWidth = activity.gridLayout.getWidth();
                int paddingH = activity.gridLayout.getPaddingLeft() + activity.gridLayout.getPaddingRight();
                int availableWidth = layoutWidth - paddingH;
                float density = activity.getResources().getDisplayMetrics().density;
                // Smaller margins on larger boards
                int cellPadding = (int) (4 * density + 0.5f);
                if (activity.gridSize > 5) {
                    cellPadding = (int) (2 * density + 0.5f);
                }
                // Each cell loses cellPadding on both sides; for example, width 1080, gridSize 4
                // and padding 12 give (1080 - 96) / 4 = 246 px.
                int itemSize = (availableWidth - (cellPadding * 2 * activity.gridSize)) / activity.gridSize;
                if (itemSize < 1) itemSize = 1;
                Log.d("HUARONG", (("N=" + activity.gridSize) + " availableWidth=" + availableWidth) + " itemSize=" + itemSize);
                int i = 0;
                while (true) {
                    // The loop ends once every entry of tiles has a view; for rows and columns to
                    // stay inside the grid, tiles needs gridSize * gridSize entries.
                    if (i >= activity.tiles.length) {
                        return;
                    }
                    int val = activity.tiles[i];
                    TextView tile = new TextView(activity);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // Indexes map in row-major order: i = 7 on a 3x3 board lands at row 2, column
                    // 1.
                    int row = i / activity.gridSize;
                    params.rowSpec = GridLayout.spec(row);
                    int col = i % activity.gridSize;
                    params.columnSpec = GridLayout.spec(col);
                    params.width = itemSize;
                    params.height = itemSize;
                    params.setMargins(cellPadding, cellPadding, cellPadding, cellPadding);
                    tile.setLayoutParams(params);
                    tile.setGravity(Gravity.CENTER);
                    tile.setIncludeFontPadding(false);
                    // The divisor falls as the board grows: 2.8 up to 3x3, 2.6 at 4, 2.4 at 5 and
                    // 2.1 beyond.
                    float textScale = 2.1f;
                    if (activity.gridSize <= 3) {
                        textScale = 2.8f;
                    } else if (activity.gridSize <= 4) {
                        textScale = 2.6f;
                    } else if (activity.gridSize <= 5) {
                        textScale = 2.4f;
                    }
                    // Text shrinks relative to the cell on bigger boards; 234 / 2.6 gives 90 px.
                    tile.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemSize / textScale);
                    Paint paint = tile.getPaint();
                    paint.setFakeBoldText(true);
                    tile.setPadding(0, 0, 0, 0);
                    activity.renderTile(tile, val);
                    // The handler gets the grid position i, not the tile value, along with action
                    // code 19.
                    tile.setOnClickListener(new ClickHandler(activity, i, 19));
                    activity.moveHistory.add(tile);
                    activity.gridLayout.addView(tile);
                    i++;
                }
            }
            case 1: {
                HuarongdaoGameActivity activity = this.activity;
                activity.startNewGame();
                break;
            }
            default: {
                activity.finish();
                break;
            }
        }
    }

}
