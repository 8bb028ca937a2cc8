package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: the player draws, moves over the two hand rows and discards with FIRE. */
public class PlayerTurnTest {
    @Test
    public void drawThenChooseOverBothRowsThenDiscard() {
        MahJongCanvas canvas = Game.toPlaying();
        Game.clearTable();
        Game.hand(0, 1, 2, 3, 5, 9, 12, 15, 18, 24, 27, 31, 33, 36);
        for (int seat = 1; seat < 4; seat++) {
            Game.hand(seat, Game.PASSIVE);
        }
        Game.wall(37, 2);
        Game.play(1);
        Game.waitForPhase(2);
        assertEquals(37, canvas.players[0].getDrawnTile());
        // The cursor starts on the drawn tile, after the 13 in hand (rows 0-5 and 6-12).
        assertEquals(13, canvas.cursor);
        Game.press(Game.left);
        assertEquals(12, canvas.cursor);
        Game.press(Game.up);
        assertEquals(5, canvas.cursor);
        Game.press(Game.down);
        assertEquals(11, canvas.cursor);
        Game.press(Game.right);
        Game.press(Game.right);
        assertEquals(13, canvas.cursor);
        // RIGHT from the drawn tile wraps to the start of the second row, LEFT back again.
        Game.press(Game.right);
        assertEquals(6, canvas.cursor);
        Game.press(Game.left);
        Game.press(Game.up);
        Game.press(Game.left);
        Game.press(Game.left);
        assertEquals(3, canvas.cursor);
        Game.press(Game.fire);
        // Tile 5 (position 3, where the 3 is the lowest tile of value 3 or more) is discarded and
        // the drawn tile joins the hand.
        assertEquals(5, canvas.discardsBySeat[0][0]);
        assertEquals(1, canvas.discardCount);
        assertEquals(0, canvas.players[0].getDrawnTile());
        Game.assertHand(0, 1, 2, 3, 9, 12, 15, 18, 24, 27, 31, 33, 36, 37);
        assertTrue(canvas.phase != 2);
    }
}
