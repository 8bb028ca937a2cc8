package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: the profile, per seat with LEFT/RIGHT, scrolled with UP/DOWN, toggled by 1 and 3. */
public class ProfileTest {
    @Test
    public void keyOneOpensEverySeatsCardAndKeyThreeCloses() {
        MahJongCanvas canvas = Game.toPlaying();
        Game.pause();
        canvas.players[0].setLevel(17);
        Game.resume();
        Game.press('1');
        Game.waitForState(GameConstants.STATE_PROFILE);
        assertEquals(0, canvas.profileSeat);
        Game.press(Game.right);
        assertEquals(1, canvas.profileSeat);
        Game.press(Game.left);
        Game.press(Game.left);
        assertEquals(3, canvas.profileSeat);
        Game.press(Game.right);
        assertEquals(0, canvas.profileSeat);
        // The player's card runs past the screen; DOWN scrolls while more is below.
        assertTrue(canvas.moreProfile);
        Game.press(Game.down);
        assertEquals(1, canvas.profileScroll);
        Game.press(Game.up);
        Game.press(Game.up);
        assertEquals(0, canvas.profileScroll);
        Game.press('3');
        Game.waitForState(GameConstants.STATE_PLAYING);
    }
}
