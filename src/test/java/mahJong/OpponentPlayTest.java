/*
 * Tests how the three opponents draw, claim, kong, win and rob. One match is started once for the
 * class and shared by every test. Each test first calls Game.clearTable and then sets all four
 * hands and the wall. It then lets the game run, or has the player discard. Finally it waits on
 * the canvas and checks calls, tile counts, the winner or money.
 */
package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** How seats 1-3 draw, claim, kong, win and rob (job 7), each from a known table. */
public class OpponentPlayTest {
    // The player's hand with a lone 8 at position 0 and a drawn tile, ready to let the 8 go.
    private static final int[] PLAYER = {8, 11, 14, 17, 21, 25, 28, 32, 32, 34, 36, 36, 37};

    /**
     * Shared by every test, so each one rebuilds the table before its own setup.
     */
    private static MahJongCanvas canvas;

    @BeforeClass
    public static void startMatch() {
        canvas = Game.toPlaying();
    }

    /** Paused: the player discards the tile at position 0 with FIRE. */
    private static void playerDiscardsFirstTile() {
        // A drawn tile plus cursorCount 14 (13 in hand and the drawn one), with the cursor on
        // position 0, makes FIRE discard PLAYER's lone 8.
        canvas.players[0].setDrawnTile(37);
        canvas.cursor = 0;
        canvas.cursorCount = 14;
        Game.play(2);
        Game.press(Game.fire);
    }

    @Test
    public void selfDrawnWinTakesFromEveryOtherSeat() {
        Game.clearTable();
        Game.hand(0, Game.PASSIVE);
        Game.hand(1, Game.PASSIVE);
        Game.hand(2, Game.READY);
        Game.hand(3, Game.PASSIVE);
        Game.wall(8, 1);
        int[] before = new int[4];
        for (int seat = 0; seat < 4; seat++) {
            before[seat] = canvas.players[seat].getMoney();
        }
        Game.play(61);
        Game.waitForPhase(204);
        assertEquals(2, canvas.winner);
        int fan = canvas.results[2].totalFan;
        // A self-drawn win pays the winner fan * 300 while every other seat pays fan * 100; with
        // 16 fan the winner gains 4800 and each loser pays 1600.
        assertEquals(before[2] + fan * 300, canvas.players[2].getMoney());
        assertEquals(before[0] - fan * 100, canvas.players[0].getMoney());
        assertEquals(before[3] - fan * 100, canvas.players[3].getMoney());
    }

    @Test
    public void winOnThePlayersDiscard() {
        Game.clearTable();
        Game.hand(0, PLAYER);
        Game.hand(1, Game.PASSIVE);
        Game.hand(2, Game.PASSIVE);
        Game.hand(3, Game.READY);
        playerDiscardsFirstTile();
        Game.waitForPhase(204);
        assertEquals(3, canvas.winner);
        // lastActor 0 ties the win to the player's discard, and 14 tiles means 13 plus the claimed
        // tile.
        assertEquals(0, canvas.lastActor);
        assertEquals(14, canvas.players[3].getTileCount());
    }

    @Test
    public void kongOnADiscardThenTheReplacementDraw() {
        Game.clearTable();
        Game.hand(0, PLAYER);
        Game.hand(1, Game.PASSIVE);
        // Three 8s in hand, so the player's discarded 8 completes a kong for seat 2.
        Game.hand(2, 8, 8, 8, 21, 21, 21, 31, 31, 31, 33, 33, 33, 18);
        Game.hand(3, Game.PASSIVE);
        Game.wall(29, 4);
        playerDiscardsFirstTile();
        Game.waitFor("seat 2's kong", () -> canvas.players[2].getCallCount() == 1, 5000);
        assertEquals(16, canvas.players[2].getCallKinds()[0]);
        // Then it draws its replacement and discards: 13 - 3 + 1 - 1 tiles are left.
        Game.waitFor("seat 2's discard", () -> canvas.discardCountsBySeat[2] == 1, 5000);
        assertEquals(10, canvas.players[2].getTileCount());
    }

    @Test
    public void onlyTheNextSeatMayChow() {
        Game.clearTable();
        Game.hand(0, PLAYER);
        // Seats 1 and 2 both hold 6 and 7 and could use the discarded 8; only seat 1, the next
        // after the player, gets the chow, recorded under its lowest tile 6.
        Game.hand(1, 6, 7, 21, 21, 21, 31, 31, 31, 33, 33, 33, 35, 36);
        Game.hand(2, 6, 7, 21, 21, 21, 31, 31, 31, 33, 33, 33, 35, 18);
        Game.hand(3, Game.PASSIVE);
        Game.wall(29, 4);
        playerDiscardsFirstTile();
        Game.waitFor("seat 1's chow", () -> canvas.players[1].getCallCount() == 1, 5000);
        assertEquals(6, canvas.players[1].getCallTiles()[0]);
        assertEquals(4, canvas.players[1].getCallKinds()[0]);
        assertEquals(0, canvas.players[2].getCallCount());
    }

    @Test
    public void extendedPongIsRobbedByTheNextSeatThatWaitsOnIt() {
        Game.clearTable();
        Game.hand(0, Game.PASSIVE);
        Game.hand(1, 8, 8, 21, 21, 21, 31, 31, 31, 33, 33, 33, 35, 36);
        // An exposed pong of 8 lets seat 1 extend it with the wall's 8, while seat 2's READY hand
        // waits on that 8, as the self-drawn test shows.
        canvas.players[1].addPong(8);
        Game.hand(2, Game.READY);
        Game.hand(3, Game.PASSIVE);
        Game.wall(8, 1);
        Game.play(31);
        Game.waitForPhase(204);
        assertEquals(16, canvas.players[1].getCallKinds()[0]);
        assertEquals(2, canvas.winner);
        assertEquals(1, canvas.lastActor);
        assertTrue(Game.scored(2, Yaku.ROBBING_THE_KONG));
    }

    @Test
    public void concealedKongLeavesNoCopyInTheHand() {
        Game.clearTable();
        Game.hand(0, Game.PASSIVE);
        Game.hand(1, Game.PASSIVE);
        Game.hand(2, Game.PASSIVE);
        Game.hand(3, 9, 9, 9, 9, 21, 21, 21, 31, 31, 31, 33, 33, 18);
        Game.wall(36, 1);
        Game.play(91);
        Game.waitFor("seat 3's kong", () -> canvas.players[3].getCallCount() == 1, 5000);
        // Pausing freezes the game so the checks read one fixed state.
        Game.pause();
        assertEquals(32, canvas.players[3].getCallKinds()[0]);
        assertEquals(10, canvas.players[3].getTileCount());
        // No 9 is left in the ten tiles, since all four went into the concealed kong.
        for (int k = 0; k < 10; k++) {
            assertTrue(canvas.players[3].getTile(k) != 9);
        }
    }
}
