/*
 * Fills seat 1's discards directly, then walks the discards view with keys, checking which seat is
 * shown, which page, and whether moreDiscards reports a further page.
 */
package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: the discards view, per seat with LEFT/RIGHT, paged with UP/DOWN, toggled by 7 and 9. */
public class DiscardsTest {
    @Test
    public void keySevenShowsEachSeatsDiscardsInPages() {
        MahJongCanvas canvas = Game.toPlaying();
        Game.clearTable();
        // A page holds four rows of six; seat 1 has 26 discards.
        for (int k = 0; k < 26; k++) {
            // k % 9 + 1 cycles through tiles 1 to 9.
            canvas.discardsBySeat[1][k] = k % 9 + 1;
        }
        canvas.discardCountsBySeat[1] = 26;
        Game.hand(0, Game.PASSIVE);
        Game.wall(18, 20);
        Game.play(1);
        Game.press('7');
        assertEquals(GameConstants.STATE_DISCARDS, canvas.state);
        assertEquals(0, canvas.viewedSeat);
        assertFalse(canvas.moreDiscards);
        Game.press(Game.right);
        assertEquals(1, canvas.viewedSeat);
        // Seat 1's 26 discards exceed the 24 a page holds, so a second page remains.
        assertTrue(canvas.moreDiscards);
        Game.press(Game.down);
        assertEquals(1, canvas.discardPage);
        assertFalse(canvas.moreDiscards);
        Game.press(Game.down);
        // DOWN on the last page leaves it there.
        assertEquals(1, canvas.discardPage);
        Game.press(Game.up);
        assertEquals(0, canvas.discardPage);
        Game.press(Game.left);
        Game.press(Game.left);
        // LEFT from seat 1 goes to 0, then wraps to 3.
        assertEquals(3, canvas.viewedSeat);
        Game.press('9');
        assertEquals(GameConstants.STATE_PLAYING, canvas.state);
    }
}
