package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 16: when the host destroys the MIDlet, the canvas stops and drops its images. */
public class HostDestroyTest {
    @Test
    public void destroyAppStopsTheTimerWithoutCallingBack() {
        MahJongCanvas canvas = Game.toPlaying();
        Game.midlet.destroyApp(true);
        assertNull(Game.midlet.game);
        assertNull(canvas.timer);
        assertNull(canvas.portraits);
        assertNull(canvas.tableBackground);
        // No tick runs any more.
        int phase = canvas.phase;
        int dealStep = canvas.dealStep;
        Game.sleep(400);
        assertEquals(phase, canvas.phase);
        assertEquals(dealStep, canvas.dealStep);
    }
}
