package mahJong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: an opponent claims the player's discard and then discards what HandState chooses. */
public class OpponentsTest {
    @Test
    public void nextSeatPongsThePlayersDiscardThenDiscards() {
        MahJongCanvas canvas = Game.toPlaying();
        Game.clearTable();
        Game.hand(0, 7, 2, 11, 14, 17, 21, 25, 28, 32, 34, 36, 36, 37);
        Game.hand(1, 7, 7, 21, 21, 21, 22, 31, 31, 31, 33, 33, 33, 18);
        Game.hand(2, Game.PASSIVE);
        Game.hand(3, Game.PASSIVE);
        Game.wall(29, 4);
        canvas.players[0].setDrawnTile(5);
        // Hand rows are sorted: 2, 7, 11, ... so the cursor on position 1 is the 7.
        canvas.cursor = 1;
        canvas.cursorCount = 14;
        Game.play(2);
        Game.press(Game.fire);
        Game.waitFor("seat 1's discard", () -> canvas.discardCountsBySeat[1] == 1, 5000);
        HandState seat1 = canvas.players[1];
        assertEquals(1, seat1.getCallCount());
        assertEquals(7, seat1.getCallTiles()[0]);
        assertEquals(8, seat1.getCallKinds()[0]);
        // 13 - 2 for the pong - 1 discarded; its lone tile 18 is what it lets go.
        assertEquals(10, seat1.getTileCount());
        assertEquals(18, canvas.discardsBySeat[1][0]);
    }
}
