package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 16: Exit in the main menu quits through the MIDlet, which disposes the canvas. */
public class ExitTest {
    @Test
    public void exitSlidesTheMenuOutAndDestroysTheMidlet() {
        MahJongCanvas canvas = Game.toMainMenu();
        // UP on the first row wraps to Exit.
        Game.press(Game.up);
        Game.waitForState(GameConstants.STATE_MAIN_MENU);
        Game.press(Game.fire);
        assertEquals(GameConstants.STATE_MENU_SLIDE_OUT, canvas.state);
        Game.waitFor("the MIDlet to be destroyed", () -> Game.midlet.game == null, 5000);
        assertNull(canvas.timer);
        assertNull(canvas.menuBackground);
        Game.waitFor("the host to drop the MIDlet", () -> org.microemu.MIDletBridge.getCurrentMIDlet() == null, 5000);
    }
}
