/*
 * Each test lays out a known table while the tick is held off, starts the round at a chosen phase,
 * waits for the prompt's phase and answers it with keys. It then checks hands, calls, the wall and
 * money on the one shared canvas. Every test first runs clearTable, directly or inside
 * seatThreeWillDiscard, so whatever ran before it, it starts from emptied seats, discards and
 * wall.
 */
package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player's other claim prompts (job 6), each reached from a known table. */
public class ClaimPromptsTest {
    /**
     * One canvas serves the whole class, since the host runs one MIDlet per JVM.
     */
    private static MahJongCanvas canvas;

    @BeforeClass
    public static void startMatch() {
        canvas = Game.toPlaying();
    }

    private static void passiveOpponents() {
        Game.hand(1, Game.PASSIVE);
        Game.hand(2, Game.PASSIVE);
        Game.hand(3, Game.PASSIVE);
    }

    @Test
    public void winOnADiscardIsPaidByTheDiscarder() {
        // READY waits on the 8 that seat 3 throws, so the win prompt appears at phase 7.
        Game.seatThreeWillDiscard(8, Game.READY);
        int before = canvas.players[3].getMoney();
        Game.play(92);
        Game.waitForPhase(7);
        Game.press(Game.fire);
        Game.waitForPhase(204);
        assertEquals(0, canvas.winner);
        assertEquals(3, canvas.lastActor);
        // The discarder pays 100 per fan: with 10 fan its money would drop by 1000.
        assertEquals(before - canvas.results[0].totalFan * 100, canvas.players[3].getMoney());
    }

    @Test
    public void passingTheWinLetsPlayGoOn() {
        Game.seatThreeWillDiscard(8, Game.READY);
        Game.wall(18, 4);
        Game.play(92);
        Game.waitForPhase(7);
        Game.press(Game.right);
        assertEquals(1, canvas.cursor);
        Game.press(Game.fire);
        Game.waitFor("the player's next draw", () -> canvas.phase == 2, 5000);
        // The hand keeps its 13 tiles; the new 18 is held apart as the drawn tile.
        assertEquals(13, canvas.players[0].getTileCount());
        assertEquals(18, canvas.players[0].getDrawnTile());
    }

    @Test
    public void selfDrawnWinPromptOnTheDraw() {
        Game.clearTable();
        Game.hand(0, Game.READY);
        passiveOpponents();
        Game.wall(8, 1);
        Game.play(1);
        Game.waitForPhase(6);
        Game.press(Game.fire);
        Game.waitForPhase(204);
        assertEquals(0, canvas.lastActor);
        assertTrue(Game.scored(0, Yaku.FULLY_CONCEALED_HAND));
    }

    @Test
    public void kongOnADiscardDrawsAReplacement() {
        // Three 7s in hand against a discarded 7 bring the kong prompt at phase 8.
        Game.seatThreeWillDiscard(7, new int[] {7, 7, 7, 2, 11, 14, 17, 21, 25, 28, 32, 34, 36});
        Game.wall(18, 4);
        Game.play(92);
        Game.waitForPhase(8);
        Game.press(Game.fire);
        assertEquals(16, canvas.players[0].getCallKinds()[0]);
        assertEquals(4, canvas.seenTiles[7]);
        Game.waitForPhase(2);
        assertEquals(18, canvas.players[0].getDrawnTile());
        // Three 7s left the 13-tile hand, leaving 10, and the replacement 18 is held as the drawn
        // tile.
        assertEquals(10, canvas.players[0].getTileCount());
    }

    @Test
    public void concealedKongTakesAllFourCopiesFromTheHand() {
        Game.clearTable();
        Game.hand(0, 9, 9, 9, 9, 2, 11, 14, 17, 21, 25, 28, 32, 34);
        passiveOpponents();
        Game.wall(36, 1);
        Game.play(1);
        Game.waitForPhase(17);
        assertEquals(9, canvas.players[0].getTile(canvas.kongIndex));
        // The 18s are added only once the prompt is up, so the 36 stays the tile drawn before it
        // and 18 is the replacement.
        Game.wall(18, 4);
        Game.press(Game.fire);
        // Kind 32 marks this concealed kong, where the kongs claimed or extended here show 16.
        assertEquals(32, canvas.players[0].getCallKinds()[0]);
        assertEquals(4, canvas.seenTiles[9]);
        // The drawn 36 joins the hand; no copy of the 9 is left in it.
        assertEquals(10, canvas.players[0].getTileCount());
        for (int k = 0; k < 10; k++) {
            assertTrue(canvas.players[0].getTile(k) != 9);
        }
        Game.waitForPhase(2);
        assertEquals(18, canvas.players[0].getDrawnTile());
    }

    @Test
    public void extendingAPongWithTheDrawnTile() {
        Game.clearTable();
        Game.hand(0, 5, 5, 2, 11, 14, 17, 21, 25, 28, 32, 34, 36, 37);
        // addPong records a called pung of 5, so the 5 drawn next can extend it at phase 14.
        canvas.players[0].addPong(5);
        passiveOpponents();
        Game.wall(5, 1);
        Game.play(1);
        Game.waitForPhase(14);
        Game.wall(18, 4);
        Game.press(Game.fire);
        assertEquals(16, canvas.players[0].getCallKinds()[0]);
        assertEquals(5, canvas.kongTile);
        // Nobody robs it, so the player draws the replacement.
        Game.waitForPhase(2);
        assertEquals(18, canvas.players[0].getDrawnTile());
    }

    @Test
    public void extendingAPongFromTheHandCanBeRobbed() {
        Game.clearTable();
        // The 8s in hand can extend the called pung of 8 (phase 18), and seat 3's READY hand waits
        // on that 8.
        Game.hand(0, 8, 8, 8, 2, 11, 14, 17, 21, 25, 28, 32, 34, 36);
        canvas.players[0].addPong(8);
        Game.hand(1, Game.PASSIVE);
        Game.hand(2, Game.PASSIVE);
        Game.hand(3, Game.READY);
        Game.wall(18, 4);
        int before = canvas.players[0].getMoney();
        Game.play(1);
        Game.waitForPhase(18);
        Game.press(Game.fire);
        Game.waitForPhase(204);
        assertEquals(3, canvas.winner);
        assertTrue(Game.scored(3, Yaku.ROBBING_THE_KONG));
        // The player who extended pays the robber 100 per fan.
        assertEquals(before - canvas.results[3].totalFan * 100, canvas.players[0].getMoney());
    }

    @Test
    public void chowOptionsAreChosenWithLeftAndRight() {
        Game.seatThreeWillDiscard(14, new int[] {12, 13, 15, 16, 1, 1, 5, 9, 22, 22, 26, 31, 35});
        Game.play(92);
        Game.waitForPhase(11);
        // 12-13-14, 13-14-15 and 14-15-16; the chow button is selected.
        assertEquals(3, canvas.results[0].chowCount);
        assertEquals(1, canvas.cursor);
        Game.press(Game.right);
        Game.press(Game.right);
        Game.press(Game.right);
        assertEquals(2, canvas.chowOption);
        // After three RIGHT presses chowOption is 2, and one LEFT takes it back to 1, the 13-14-15
        // option.
        Game.press(Game.left);
        assertEquals(1, canvas.chowOption);
        Game.press(Game.fire);
        // The chow is stored under its lowest tile, 13, with kind 4; the 13 and 15 leave the hand,
        // and phase 2 asks for a discard without a draw.
        assertEquals(13, canvas.players[0].getCallTiles()[0]);
        assertEquals(4, canvas.players[0].getCallKinds()[0]);
        Game.assertHand(0, 1, 1, 5, 9, 12, 16, 22, 22, 26, 31, 35);
        assertEquals(2, canvas.phase);
    }

    @Test
    public void robbingAKongThatSeatThreeExtends() {
        Game.clearTable();
        Game.hand(0, Game.READY);
        Game.hand(1, Game.PASSIVE);
        Game.hand(2, Game.PASSIVE);
        // Seat 3 holds 8 8 and a called pung of 8; the single 8 in the wall lets it extend, and
        // the player's READY hand is offered the rob at phase 16.
        Game.hand(3, 8, 8, 21, 21, 21, 31, 31, 31, 33, 33, 33, 35, 36);
        canvas.players[3].addPong(8);
        Game.wall(8, 1);
        int before = canvas.players[3].getMoney();
        Game.play(91);
        Game.waitForPhase(16);
        assertEquals(8, canvas.kongTile);
        Game.press(Game.fire);
        Game.waitForPhase(204);
        assertTrue(Game.scored(0, Yaku.ROBBING_THE_KONG));
        // Seat 3, whose kong was robbed, pays 100 per fan.
        assertEquals(before - canvas.results[0].totalFan * 100, canvas.players[3].getMoney());
    }
}
