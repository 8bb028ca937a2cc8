package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the host starts the MIDlet, which shows the canvas; its timer runs the splashes. */
public class StartTest {
    @Test
    public void splashesThenLoadingThenTheMenuSlidesIn() {
        MahJongCanvas canvas = Game.launch();
        Game.waitFor("showNotify's timer", () -> canvas.timer != null, 5000);
        assertEquals(GameConstants.STATE_SPLASH_LOGO, canvas.state);
        assertNotNull(canvas.publisherSplash);
        Game.waitForState(GameConstants.STATE_SPLASH_PUBLISHER);
        // Any key skips the rest of the splash; the publisher's alone lasts 2 s.
        long pressed = System.currentTimeMillis();
        Game.press(Game.fire);
        Game.waitFor("loading", () -> canvas.state != GameConstants.STATE_SPLASH_PUBLISHER, 1000);
        assertTrue(System.currentTimeMillis() - pressed < 1000);
        Game.waitForState(GameConstants.STATE_MENU_SLIDE_IN);
        Game.waitForState(GameConstants.STATE_MAIN_MENU);
        assertTrue(canvas.transitionStep > 10);
        assertNotNull(canvas.players);
    }
}
