package mahJong;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: an opponent's idle line after 50 ticks (5 s), a hurry line after 100 ticks waiting. */
public class ChatTest {
    @Test
    public void idleLinesThenHurryLinesWhileThePlayerWaits() {
        MahJongCanvas canvas = Game.toPlaying();
        Game.playerWillSelfDraw();
        Game.play(1);
        Game.waitForPhase(6);
        Game.pause();
        // The counters are set just short of their thresholds so the test waits a second, not ten.
        canvas.chatType = 0;
        canvas.chatContinues = false;
        canvas.idleTicks = 45;
        canvas.waitTicks = 0;
        Game.resume();
        Game.waitFor("an idle line", () -> canvas.chatType == 1, 2000);
        assertTrue(canvas.chatSeat >= 1 && canvas.chatSeat <= 3);
        assertTrue(canvas.chatLine < GameConstants.IDLE_CHAT_COUNT);
        Game.pause();
        canvas.chatContinues = false;
        canvas.waitTicks = 95;
        Game.resume();
        Game.waitFor("a hurry line", () -> canvas.chatType == 2, 2000);
        assertTrue(canvas.chatLine < GameConstants.HURRY_CHAT_COUNT);
    }
}
