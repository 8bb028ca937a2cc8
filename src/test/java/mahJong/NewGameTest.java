/*
 * Starts a new game from the main menu and follows it into the first match. Progress values are
 * changed first, so the later checks can only pass if New Game resets them. The checks cover the
 * stage, each seat's character and money, the loaded tile faces and portraits, and the typed
 * intro. The test then steps through every stage 0 story line until the match begins.
 */
package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: New Game resets progress, loads the game images, types the intro, plays the story. */
public class NewGameTest {
    @Test
    public void introThenStageZeroStoryThenTheMatch() {
        MahJongCanvas canvas = Game.toMainMenu();
        // Non-default money and stage, so a reset is visible in the assertions below.
        canvas.players[0].setMoney(1);
        canvas.stage = 3;
        Game.press(Game.fire);
        Game.waitForState(GameConstants.STATE_INTRO);
        assertEquals(0, canvas.stage);
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(GameConstants.STAGE_CHARACTERS[0][seat], canvas.players[seat].getCharacter());
            assertEquals(GameConstants.startingMoney(GameConstants.STAGE_CHARACTERS[0][seat], 0), canvas.players[seat].getMoney());
        }
        assertNotNull(canvas.handTileFaces[37]);
        assertNotNull(canvas.portraits[GameConstants.CHAR_SUPPORTING]);
        Game.waitFor("the intro typing", () -> canvas.textIndex > 3, 3000);
        // Pressing until the state changes keeps the test independent of how many presses the
        // intro needs.
        while (canvas.state == GameConstants.STATE_INTRO) {
            Game.press(Game.fire);
            Game.sleep(30);
        }
        Game.waitForState(GameConstants.STATE_STORY);
        assertEquals(0, canvas.storyLine);
        // FIRE skips to the next line; after the last one the match starts with the dice.
        for (int line = 1; line < GameConstants.STORY_TEXT[0].length; line++) {
            Game.press(Game.fire);
            assertEquals(line, canvas.storyLine);
        }
        Game.press(Game.fire);
        assertEquals(GameConstants.STATE_PLAYING, canvas.state);
        assertEquals(202, canvas.phase);
        assertTrue(!canvas.storyPending);
    }
}
