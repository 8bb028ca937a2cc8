/*
 * Tests money, levels and the story's ends, sharing one canvas across tests. Before each test it
 * starts a match the first time, or starts a new game when the last test left the match. Each test
 * sets the player's money, level or stage. It then runs the round to its end and checks money,
 * level, levelUpPending, the story stage, and the save record.
 */
package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** Money, levels and the ends of the story (job 9), each from a known table. */
public class ProgressRulesTest {
    private static MahJongCanvas canvas;

    @Before
    public void inAMatch() {
        // A test that ends in a story leaves the canvas heading for the main menu; waiting for the
        // menu and starting a new game restores a match for the next test.
        if (canvas == null) {
            canvas = Game.toPlaying();
        } else if (canvas.state != GameConstants.STATE_PLAYING) {
            Game.waitForState(GameConstants.STATE_MAIN_MENU);
            Game.newGame();
        }
    }

    @Test
    public void levelRisesAsManyStepsAsTheMoneyCovers() {
        Game.playerWillSelfDraw();
        canvas.players[0].setLevel(0);
        canvas.players[0].setMoney(3000);
        Game.play(1);
        Game.waitForPhase(6);
        Game.press(Game.fire);
        Game.waitForPhase(204);
        // 3000 + 16 * 300 = 7800 covers levels 1 to 4 (4000 ... 7000).
        assertEquals(7800, canvas.players[0].getMoney());
        assertEquals(4, canvas.players[0].getLevel());
        assertTrue(canvas.levelUpPending);
    }

    @Test
    public void levelFallsOnceWhateverTheLoss() {
        Game.clearTable();
        Game.hand(0, Game.PASSIVE);
        Game.hand(1, Game.READY);
        Game.hand(2, Game.PASSIVE);
        Game.hand(3, Game.PASSIVE);
        Game.wall(8, 2);
        canvas.players[0].setLevel(5);
        // Money exactly on level 5's threshold, so any loss drops it below.
        canvas.players[0].setMoney(GameConstants.levelThreshold(5));
        Game.play(31);
        Game.waitForPhase(204);
        // Seat 1's 16-fan self-drawn win costs 1600: below level 4's threshold too, one step only.
        assertEquals(GameConstants.levelThreshold(5) - 1600, canvas.players[0].getMoney());
        assertTrue(canvas.players[0].getMoney() < GameConstants.levelThreshold(4));
        assertEquals(4, canvas.players[0].getLevel());
        assertFalse(canvas.levelUpPending);
    }

    @Test
    public void moneyGoneMeansTheDefeatStoryAndAFreshStart() throws Exception {
        Game.clearTable();
        canvas.stage = 2;
        // With money at 0, the round's end leads to the defeat story rather than the next round.
        canvas.players[0].setMoney(0);
        canvas.players[0].setLevel(3);
        // The round's end saved the lost match.
        canvas.saveData();
        Game.play(206);
        Game.press(Game.fire);
        assertEquals(GameConstants.STATE_STORY, canvas.state);
        assertEquals(GameConstants.STORY_DEFEAT, canvas.stage);
        playStoryToTheMenu();
        assertEquals(0, canvas.stage);
        assertEquals(0, canvas.players[0].getLevel());
        assertEquals(GameConstants.startingMoney(GameConstants.CHAR_PLAYER, 0), canvas.players[0].getMoney());
        assertEquals(3, canvas.mainMenuCount);
        // A later start finds no save either: the record's first byte is noSavedGame.
        assertEquals(1, RecordStore.openRecordStore("mahJong_Rms", false).getRecord(1)[0]);
    }

    @Test
    public void moneyGoneInTheLastStageIsTheFinalDefeat() {
        Game.clearTable();
        // Negative money counts as gone too, and in the last stage it gives the final defeat.
        canvas.stage = GameConstants.STAGE_COUNT - 1;
        canvas.players[0].setMoney(-100);
        Game.play(206);
        Game.press(Game.fire);
        assertEquals(GameConstants.STORY_FINAL_DEFEAT, canvas.stage);
        playStoryToTheMenu();
    }

    @Test
    public void winningTheLastStagePlaysTheEnding() {
        Game.clearTable();
        canvas.stage = GameConstants.STAGE_COUNT - 1;
        // Level 17 at its threshold wins the last stage, and stage becomes STAGE_COUNT, one past
        // the last stage index, for the ending story.
        canvas.players[0].setLevel(17);
        canvas.players[0].setMoney(GameConstants.levelThreshold(17));
        Game.play(206);
        Game.press(Game.fire);
        assertEquals(GameConstants.STAGE_COUNT, canvas.stage);
        assertEquals(GameConstants.STATE_STORY, canvas.state);
        playStoryToTheMenu();
        assertEquals(0, canvas.stage);
    }

    /**
     * Presses FIRE through every story line, then checks that the story hands over to the loading
     * state before the main menu appears.
     */
    private static void playStoryToTheMenu() {
        while (canvas.state == GameConstants.STATE_STORY) {
            Game.press(Game.fire);
        }
        assertEquals(GameConstants.STATE_LOADING_MENU, canvas.state);
        Game.waitForState(GameConstants.STATE_MAIN_MENU);
    }
}
