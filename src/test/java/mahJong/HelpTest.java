package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: help's four topics, scrolling, the fan details, and * in and out of play. */
public class HelpTest {
    @Test
    public void starOpensHelpTopicsScrollAndFanDetailsOpen() {
        MahJongCanvas canvas = Game.toPlaying();
        Game.playerWillSelfDraw();
        Game.play(1);
        Game.waitForPhase(6);
        Game.press('*');
        Game.waitForState(GameConstants.STATE_HELP);
        assertEquals(0, canvas.helpTopic);
        // LEFT and RIGHT walk the four topics round.
        Game.press(Game.left);
        assertEquals(3, canvas.helpTopic);
        Game.press(Game.right);
        assertEquals(0, canvas.helpTopic);
        Game.press(Game.right);
        Game.press(Game.right);
        assertEquals(2, canvas.helpTopic);
        Game.press(Game.down);
        assertEquals(1, canvas.helpCursor);
        // A held key repeats after half a second, until it is released.
        canvas.keyPressed(Game.down);
        Game.waitFor("the held key to repeat", () -> canvas.helpScroll + canvas.helpCursor > 4, 3000);
        canvas.keyReleased(Game.down);
        Game.sleep(150);
        int fan = canvas.helpScroll + canvas.helpCursor;
        Game.sleep(300);
        assertEquals(fan, canvas.helpScroll + canvas.helpCursor);
        Game.press(Game.fire);
        assertEquals(GameConstants.STATE_FAN_DETAIL, canvas.state);
        assertEquals(fan, canvas.selectedFan);
        Game.press(Game.BACK);
        Game.waitForState(GameConstants.STATE_HELP);
        // The right soft key opens the detail too; the first fan's page is a list.
        while (canvas.helpScroll + canvas.helpCursor != Yaku.THIRTEEN_ORPHANS) {
            Game.press(canvas.helpScroll + canvas.helpCursor > Yaku.THIRTEEN_ORPHANS ? Game.up : Game.down);
        }
        Game.press(Game.SELECT);
        assertEquals(Yaku.THIRTEEN_ORPHANS, canvas.selectedFan);
        assertTrue(canvas.returnToGame);
        Game.press('*');
        Game.waitForState(GameConstants.STATE_PLAYING);
        assertEquals(6, canvas.phase);
    }
}
