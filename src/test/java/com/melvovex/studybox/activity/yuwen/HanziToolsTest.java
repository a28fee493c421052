/*
 * Exercises three toolbox tools reached through MainActivity's card_toolbox: the character zoom
 * grid, the handwriting pad and the graffiti board. Touches are synthesized as MotionEvent
 * sequences by stroke(), and results are read back from public fields (point lists, stroke lists,
 * pen colour, template text) and from the result dialog and recorded round. Zoom hands a tapped
 * character to HanziWriteActivity in mode 0, while the toolbox write button opens it in mode 1 for
 * free writing.
 */
package com.melvovex.studybox.activity.yuwen;

import static com.melvovex.studybox.activity.yuwen.YuwenFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.AppToolboxActivity;
import com.melvovex.studybox.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.study.FavoriteStore;

/** 汉字放大镜, 写字 and 创意小画板 from the toolbox (MainActivity card_toolbox → AppToolboxActivity). */
@RunWith(RobolectricTestRunner.class)
public class HanziToolsTest {

    /**
     * Builds and fully sets up a new MainActivity on every call, so each test starts from a fresh
     * toolbox.
     */
    private static AppToolboxActivity toolbox() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return open(main, R.id.card_toolbox, AppToolboxActivity.class);
    }

    /** A stroke from (x0,y0) to (x1,y1) in {@code steps} moves. */
    private static void stroke(View v, float x0, float y0, float x1, float y1, int steps) {
        // All events share down time t, and moves are 16 ms apart on a straight line. For example,
        // 30 steps from (0,0) to (w-1,h-1) give 30 evenly spaced points ending at the corner,
        // followed by an UP 16 ms after the last move.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 16 + 16, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void zoomShowsTypedCharactersTapWritesLongPressSpeaks() {
        HanziZoomActivity zoom = open(toolbox(), R.id.btn_tool_zoom, HanziZoomActivity.class);
        // The space in "山 水" is not kept, leaving two characters, so the cell at adapter position
        // 1 holds 水.
        zoom.inputEditText.setText("山 水");
        assertEquals("[山, 水]", zoom.chars.toString());
        HanziZoomActivity.CharAdapter.CellViewHolder cell =
                (HanziZoomActivity.CharAdapter.CellViewHolder) ((androidx.recyclerview.widget.RecyclerView)
                        zoom.findViewById(R.id.recycler_hanzi)).getChildViewHolder(tile(zoom, R.id.recycler_hanzi, 1));
        assertEquals("水", cell.templateView.hanzi);

        // A long press on the template speaks the character, and the favourite button stores it
        // under YUWEN.
        cell.templateView.performLongClick();
        assertEquals("水", zoom.speech.lastText);
        cell.favoriteButton.performClick();
        assertTrue(FavoriteStore.isFavorite(ctx(), "YUWEN", "水"));

        // Tapping opens the writer in mode 0 with the tapped character as template. layOut360
        // gives the pen checkboxes real widths, and unchecking the template box sets the template
        // text to an empty string.
        cell.templateView.performClick();
        Intent write = next(zoom, HanziWriteActivity.class);
        assertEquals(0, write.getIntExtra("mode", -1));
        HanziWriteActivity writer = start(write);
        assertEquals("写字练习", text(writer, R.id.tv_title));
        layOut360(writer);
        assertTrue(writer.findViewById(R.id.cb_pen_red).getWidth() > 0 && writer.findViewById(R.id.cb_pen_style).getWidth() > 0);
        assertEquals("水", writer.templateView.hanzi);
        writer.templateCheckBox.setChecked(false);
        assertEquals("", writer.templateView.hanzi);

        // btn_clear on the zoom screen empties the typed character list.
        zoom.findViewById(R.id.btn_clear).performClick();
        assertTrue(zoom.chars.isEmpty());
    }

    @Test
    public void freeWritingIsScoredAndRecorded() {
        HanziWriteActivity writer = open(toolbox(), R.id.btn_tool_write, HanziWriteActivity.class);
        assertEquals(1, writer.mode);
        assertEquals("自由书写", text(writer, R.id.tv_word_hint));
        // Nothing written yet: no score.
        writer.saveButton.performClick();
        assertEquals("先写个字吧~", ShadowToast.getTextOfLatestToast());
        // On an empty pad, save only toasts and no score dialog is opened.
        assertNull(ShadowDialog.getLatestDialog());

        View pad = writer.writeView;
        assertTrue(pad.getWidth() > 0);
        // A diagonal across the whole pad in 30 moves earns five stars. Confirming the dialog and
        // idling clears xPoints, so the next stroke starts on a blank pad.
        stroke(pad, 0, 0, pad.getWidth() - 1, pad.getHeight() - 1, 30);
        writer.saveButton.performClick();
        Dialog d = result("本次得分");
        assertEquals("⭐⭐⭐⭐⭐\n\n太棒了！小小书法家！", dialogText(d, R.id.tv_message));
        assertRound("汉字书写", 1);
        d.findViewById(R.id.btn_primary).performClick();
        idle();
        assertTrue(writer.writeView.xPoints.isEmpty());

        // Too short a line scores no star.
        stroke(pad, 10, 10, 20, 20, 5);
        // Ten pixels each way in 5 moves scores no star, so the message is only the encouragement
        // text.
        writer.saveButton.performClick();
        assertEquals("\n\n继续加油！", dialogText(result("本次得分"), R.id.tv_message));
        // clearButton empties the points without showing any dialog.
        writer.clearButton.performClick();
        assertTrue(writer.writeView.xPoints.isEmpty());
    }

    @Test
    public void graffitiDrawsUndoesClearsAndSaves() {
        GraffitiActivity board = open(toolbox(), R.id.btn_tool_graffiti, GraffitiActivity.class);
        // There are 20 colour swatches, and the sixth sets penColor. Each stroke records the
        // colour in force when it was drawn.
        assertEquals(20, board.colorContainer.getChildCount());
        board.colorContainer.getChildAt(5).performClick();
        assertEquals(0xFF42A5F5, board.canvas.penColor);
        stroke(board.canvas, 10, 10, 200, 200, 10);
        stroke(board.canvas, 50, 10, 60, 200, 10);
        assertEquals(2, board.canvas.strokes.size());
        assertEquals(0xFF42A5F5, board.canvas.strokes.get(0).color);

        // Undo moves the last stroke onto redoStack. Eraser switches mode with a toast, save
        // toasts, and clear empties both strokes and redoStack.
        board.findViewById(R.id.btn_undo).performClick();
        assertEquals(1, board.canvas.strokes.size());
        assertEquals(1, board.canvas.redoStack.size());
        board.findViewById(R.id.btn_eraser).performClick();
        assertTrue(board.canvas.eraserMode);
        assertEquals("已切换到橡皮擦", ShadowToast.getTextOfLatestToast());
        board.findViewById(R.id.btn_save).performClick();
        assertEquals("作品已保存到相册！", ShadowToast.getTextOfLatestToast());
        board.findViewById(R.id.btn_clear).performClick();
        assertTrue(board.canvas.strokes.isEmpty());
        assertFalse(board.canvas.redoStack.size() > 0);
    }
}
