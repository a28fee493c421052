/*
 * Checks two things about the game menu: where each button leads, and the parent-password lock
 * that is shown when the menu opens. The password is set or cleared through the real Settings
 * screen. The menu only sees it if it is opened afterwards, so setParentPassword must run before
 * openGameMenu.
 */
package com.melvovex.studybox.activity.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.melvovex.studybox.R;
import com.melvovex.studybox.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameMenuActivityTest {

    /** Sets (or with null, clears) the parent password on the Settings screen, as a parent would. */
    private static void setParentPassword(String pwd) {
        // A new Settings screen is built on each call, and setup() takes it to the resumed state.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        if (pwd == null) {
            // null takes the reset button's path instead of saving a value.
            settings.findViewById(R.id.btn_reset_pwd).performClick();
        } else {
            ((EditText) settings.findViewById(R.id.et_new_password)).setText(pwd);
            settings.findViewById(R.id.btn_save_pwd).performClick();
        }
        // Both buttons are expected to finish Settings, so this assertion shows the click was
        // handled.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void withoutPasswordEachButtonOpensItsGame() {
        GameMenuActivity menu = GameRoute.openGameMenu();
        assertNull("no lock dialog without a parent password", ShadowDialog.getLatestDialog());

        // buttons and games are paired by index. A new game needs an entry at the same position in
        // both arrays.
        int[] buttons = {R.id.btn_memory, R.id.btn_planet, R.id.btn_planet_universe, R.id.btn_fruit_ninja,
                R.id.btn_blackjack, R.id.btn_blackjack_vs, R.id.btn_huarongdao, R.id.btn_sudoku, R.id.btn_snake,
                R.id.btn_tetris_hand, R.id.btn_tetris, R.id.btn_planet_game};
        Class<?>[] games = {MemoryMenuActivity.class, PlanetActivity.class, PlanetBossActivity.class,
                FruitMenuActivity.class, BlackJackActivity.class, BlackJackTableActivity.class,
                HuarongdaoMenuActivity.class, SudokuMenuActivity.class, SnakeMenuActivity.class,
                HandTetrisActivity.class, TetrisActivity.class, PlanetGameActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // The click's started intent is compared by component class name only.
            assertEquals(games[i].getName(), GameRoute.click(menu, buttons[i]).getComponent().getClassName());
        }
        // the long press on the two-player button opens the shared-buttons table
        menu.findViewById(R.id.btn_blackjack_vs).performLongClick();
        assertEquals(BlackJackVsActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void parentLockRefusesAWrongPasswordAndOpensOnTheRightOne() {
        setParentPassword("1234");
        GameMenuActivity menu = GameRoute.openGameMenu();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        EditText pwd = lock.findViewById(R.id.et_dialog_pwd);

        pwd.setText("9999");
        lock.findViewById(R.id.btn_lock_confirm).performClick();
        // A wrong password shows a toast, keeps the dialog open and clears the field.
        assertEquals("密码错误，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.isShowing());
        assertEquals("", pwd.getText().toString());

        // The surrounding spaces show that the entry is trimmed before it is compared.
        pwd.setText(" 1234 ");
        lock.findViewById(R.id.btn_lock_confirm).performClick();
        assertFalse(lock.isShowing());
        assertFalse(menu.isFinishing());

        setParentPassword(null);                      // lock taken off in Settings: the menu opens directly
        Dialog before = ShadowDialog.getLatestDialog();
        GameRoute.openGameMenu();
        // Reference equality: the latest dialog is unchanged, so opening the menu created no lock
        // dialog.
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelOnTheLockLeavesTheMenu() {
        setParentPassword("1234");
        GameMenuActivity menu = GameRoute.openGameMenu();
        // Cancel closes the whole menu, not just the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lock_cancel).performClick();
        assertTrue(menu.isFinishing());
    }
}
