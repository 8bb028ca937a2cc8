package mahJong;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 16: Exit in the in-game menu quits through the MIDlet as well. */
public class GameMenuExitTest {
    @Test
    public void exitFromTheGameMenuDestroysTheMidlet() {
        MahJongCanvas canvas = Game.toPlaying();
        Game.press(Game.SELECT);
        // UP on the first row wraps to Exit, the sixth entry.
        Game.press(Game.up);
        Game.waitForState(GameConstants.STATE_GAME_MENU);
        Game.press(Game.fire);
        assertNull(Game.midlet.game);
        assertNull(canvas.timer);
        assertNull(canvas.handTileFaces);
    }
}
