package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: the in-game menu on the right soft key, its scrolling and its entries. */
public class GameMenuTest {
    private static MahJongCanvas canvas;

    private static void openMenu() {
        Game.waitForState(GameConstants.STATE_PLAYING);
        Game.press(Game.SELECT);
        assertEquals(GameConstants.STATE_GAME_MENU, canvas.state);
        assertEquals(0, canvas.gameMenuTop);
        assertEquals(0, canvas.gameMenuCursor);
    }

    /** Moves to the entry shown as item (0 resume ... 5 exit) and selects it. */
    private static void choose(int item) {
        for (int k = 0; k < item; k++) {
            Game.press(Game.down);
            Game.waitForState(GameConstants.STATE_GAME_MENU);
        }
        assertEquals(item, (canvas.gameMenuTop + canvas.gameMenuCursor) % 6);
        Game.press(Game.fire);
    }

    @Test
    public void entriesScrollAndBackResumes() {
        canvas = Game.toPlaying();
        // The player is left deciding on a self-drawn win, so the table waits behind the menu.
        Game.playerWillSelfDraw();
        Game.play(1);
        Game.waitForPhase(6);
        openMenu();
        Game.press(Game.BACK);
        Game.waitForState(GameConstants.STATE_PLAYING);
        assertEquals(6, canvas.phase);
        // UP on the first row scrolls back past the start: exit, resume, help are shown, and
        // the second row is resume again.
        openMenu();
        Game.press(Game.up);
        assertEquals(GameConstants.STATE_GAME_MENU_SCROLL, canvas.state);
        Game.waitForState(GameConstants.STATE_GAME_MENU);
        assertEquals(5, canvas.gameMenuTop);
        Game.press(Game.down);
        Game.press(Game.fire);
        assertEquals(GameConstants.STATE_RESUME_TRANSITION, canvas.state);
        openMenu();
        choose(1);
        Game.waitForState(GameConstants.STATE_HELP);
        assertTrue(canvas.returnToGame);
        Game.press(Game.BACK);
        openMenu();
        choose(2);
        Game.waitForState(GameConstants.STATE_PROFILE);
        Game.press(Game.BACK);
        openMenu();
        choose(3);
        assertEquals(GameConstants.STATE_DISCARDS, canvas.state);
        Game.press(Game.BACK);
        openMenu();
        choose(4);
        Game.waitForState(GameConstants.STATE_MAIN_MENU);
    }
}
