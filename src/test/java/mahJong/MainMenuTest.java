package mahJong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: the main menu's cursor, wrapping scroll and the back key. */
public class MainMenuTest {
    @Test
    public void upDownMoveAndScrollAndBackWalksToTheLastEntry() {
        MahJongCanvas canvas = Game.toMainMenu();
        // No save yet: New Game, Help, Exit; Continue is hidden.
        assertEquals(3, canvas.mainMenuCount);
        Game.press(Game.down);
        Game.press(Game.down);
        assertEquals(2, canvas.mainMenuCursor);
        // On the last visible row DOWN scrolls instead, wrapping the list.
        Game.press(Game.down);
        assertEquals(GameConstants.STATE_MAIN_MENU_SCROLL, canvas.state);
        Game.waitForState(GameConstants.STATE_MAIN_MENU);
        assertEquals(1, canvas.mainMenuTop);
        Game.press(Game.up);
        Game.press(Game.up);
        Game.press(Game.up);
        Game.waitForState(GameConstants.STATE_MAIN_MENU);
        assertEquals(0, canvas.mainMenuTop);
        assertEquals(0, canvas.mainMenuCursor);
        // UP on the first row scrolls backwards past the start.
        Game.press(Game.up);
        Game.waitForState(GameConstants.STATE_MAIN_MENU);
        assertEquals(2, canvas.mainMenuTop);
        Game.press(Game.down);
        assertEquals(1, canvas.mainMenuCursor);
        Game.press(Game.BACK);
        Game.waitFor("the cursor on Exit", () -> canvas.state == GameConstants.STATE_MAIN_MENU
                && canvas.mainMenuTop + canvas.mainMenuCursor == canvas.mainMenuCount - 1, 5000);
        assertEquals(6, canvas.mainMenuActions[(canvas.mainMenuTop + canvas.mainMenuCursor) % canvas.mainMenuCount + 1]);
        // The entry above Exit is Help, and back leaves help for the menu again.
        Game.press(Game.up);
        Game.press(Game.fire);
        Game.waitForState(GameConstants.STATE_HELP);
        Game.press(Game.BACK);
        Game.waitForState(GameConstants.STATE_MAIN_MENU);
    }
}
