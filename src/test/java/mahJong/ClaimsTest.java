package mahJong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: a discard the player can claim brings up the claim/pass prompt; FIRE claims. */
public class ClaimsTest {
    @Test
    public void pongPromptOnADiscardClaimsThePair() {
        MahJongCanvas canvas = Game.toPlaying();
        Game.seatThreeWillDiscard(7, new int[] {7, 7, 2, 11, 14, 17, 21, 25, 28, 32, 34, 36, 36});
        Game.wall(18, 4);
        Game.play(92);
        Game.waitForPhase(10);
        assertEquals(7, canvas.discardTile);
        assertEquals(0, canvas.cursor);
        Game.press(Game.fire);
        assertEquals(1, canvas.players[0].getCallCount());
        assertEquals(7, canvas.players[0].getCallTiles()[0]);
        assertEquals(8, canvas.players[0].getCallKinds()[0]);
        assertEquals(11, canvas.players[0].getTileCount());
        // The claimed tile leaves seat 3's discards, and the player discards without drawing.
        assertEquals(0, canvas.discardCountsBySeat[3]);
        assertEquals(2, canvas.phase);
    }
}
