package mahJong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: an opponent draws and discards what HandState chooses; the next one pongs it. */
public class OpponentsTest {
    @Test
    public void seatDrawsAndDiscardsThenTheNextSeatPongsIt() {
        MahJongCanvas canvas = Game.toPlaying();
        Game.clearTable();
        Game.hand(0, Game.PASSIVE);
        Game.hand(1, 11, 11, 11, 18, 31, 31, 31, 33, 33, 33, 35, 35, 36);
        Game.hand(2, 18, 18, 21, 21, 21, 32, 32, 32, 34, 34, 34, 36, 9);
        Game.hand(3, Game.PASSIVE);
        Game.wall(36, 1);
        Game.play(31);
        Game.waitFor("seat 1's discard", () -> canvas.discardCountsBySeat[1] == 1, 5000);
        // Its lone 18 sits at position 3, where the 11 is the lowest tile of value 3 or more;
        // the drawn 36 stays.
        assertEquals(18, canvas.discardsBySeat[1][0]);
        Game.assertHand(1, 11, 11, 11, 31, 31, 31, 33, 33, 33, 35, 35, 36, 36);
        Game.waitFor("seat 2's discard", () -> canvas.discardCountsBySeat[2] == 1, 5000);
        HandState seat2 = canvas.players[2];
        assertEquals(1, seat2.getCallCount());
        assertEquals(18, seat2.getCallTiles()[0]);
        assertEquals(8, seat2.getCallKinds()[0]);
        // 13 - 2 for the pong - 1 discarded.
        assertEquals(10, seat2.getTileCount());
    }
}
