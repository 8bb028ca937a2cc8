/*
 * Plays a self-drawn win in stage 2 so the round's end writes the save. It records each seat's
 * money, character, wins and games played, and the player's level. It then disposes the canvas and
 * shows a new one on the same MIDlet, as a later start would. Continue is chosen from the menu,
 * and every recorded value must come back unchanged.
 */
package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 15: a round's end saves to mahJong_Rms; a later start shows Continue and resumes it. */
public class SaveContinueTest {
    @Test
    public void aLaterStartContinuesTheSavedProgress() throws Exception {
        MahJongCanvas canvas = Game.toPlaying();
        Game.playerWillSelfDraw();
        canvas.stage = 2;
        canvas.players[0].setLevel(7);
        canvas.players[0].setMoney(GameConstants.levelThreshold(7));
        // A changed character lets the check below tell a restored value from the stage's own
        // line-up.
        canvas.players[2].setCharacter(GameConstants.CHAR_NINE_GATES);
        Game.play(1);
        Game.waitForPhase(6);
        Game.press(Game.fire);
        Game.waitForPhase(204);
        // By phase 204 the save already exists as record 1, 78 bytes long.
        assertEquals(78, RecordStore.openRecordStore("mahJong_Rms", false).getRecord(1).length);
        int[][] saved = new int[4][];
        for (int seat = 0; seat < 4; seat++) {
            HandState p = canvas.players[seat];
            saved[seat] = new int[] {p.getMoney(), p.getCharacter(), p.getWins(), p.getGamesPlayed()};
        }
        int level = canvas.players[0].getLevel();

        // The phone closes the game; a new start reads the store.
        canvas.dispose();
        MahJongCanvas later = new MahJongCanvas(Game.midlet);
        // Game.canvas must point at the new canvas so Game.press reaches it; the timer appears
        // once the display shows the canvas.
        Game.canvas = later;
        Display.getDisplay(Game.midlet).setCurrent(later);
        Game.waitFor("the timer", () -> later.timer != null, 5000);
        Game.press(Game.fire);
        Game.waitForState(GameConstants.STATE_MAIN_MENU);
        assertFalse(later.noSavedGame);
        // Four entries, since Continue joins New Game, Help and Exit once a save exists.
        assertEquals(4, later.mainMenuCount);
        // The first entry is Continue.
        assertEquals(0, later.mainMenuActions[later.mainMenuTop + later.mainMenuCursor]);
        Game.press(Game.fire);
        Game.waitForState(GameConstants.STATE_PLAYING);
        assertEquals(2, later.stage);
        assertEquals(level, later.players[0].getLevel());
        for (int seat = 0; seat < 4; seat++) {
            HandState p = later.players[seat];
            assertEquals(saved[seat][0], p.getMoney());
            assertEquals(saved[seat][1], p.getCharacter());
            assertEquals(saved[seat][2], p.getWins());
            assertEquals(saved[seat][3], p.getGamesPlayed());
        }
        // The continued match resumes at phase 202, the same phase a new match starts in after its
        // story.
        assertEquals(202, later.phase);
    }
}
