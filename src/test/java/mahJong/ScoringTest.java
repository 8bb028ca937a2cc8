package mahJong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: the score sheet of a win, its pages and the money changes; the drawn game. */
public class ScoringTest {
    private static MahJongCanvas canvas;

    @BeforeClass
    public static void startMatch() {
        canvas = Game.toPlaying();
    }

    @Test
    public void scoreSheetRowsAddUpOverTwoPagesThenTheMoneyChanges() {
        Game.clearTable();
        // Self-drawn 3 closes 2-3-4: mixed triple chow, fully concealed, all chows, all simples,
        // short straight and closed wait, six rows, one more than page 0 holds.
        Game.hand(0, 2, 4, 5, 6, 7, 12, 13, 14, 22, 23, 24, 8, 8);
        for (int seat = 1; seat < 4; seat++) {
            Game.hand(seat, Game.PASSIVE);
        }
        Game.wall(3, 2);
        int money = canvas.players[0].getMoney();
        Game.play(1);
        Game.waitForPhase(6);
        Game.press(Game.fire);
        Game.waitForPhase(204);
        GameBoard result = canvas.results[0];
        assertEquals(6, result.fanCount);
        int sum = 0;
        for (int row = 0; row < result.fanCount; row++) {
            sum += GameConstants.fanValue(result.fanIds[row]);
        }
        assertEquals(18, result.totalFan);
        assertEquals(result.totalFan, sum);
        assertEquals(2, canvas.cursorCount);
        Game.press(Game.down);
        assertEquals(1, canvas.cursor);
        Game.press(Game.down);
        assertEquals(1, canvas.cursor);
        Game.press(Game.up);
        assertEquals(0, canvas.cursor);
        Game.press(Game.fire);
        assertEquals(206, canvas.phase);
        assertEquals(money + 18 * 300, canvas.players[0].getMoney());
    }

    @Test
    public void emptyWallGivesTheDrawnGameThenTheNextRound() {
        Game.clearTable();
        Game.hand(0, Game.PASSIVE);
        // Below the stage goal, so FIRE goes on to the next round.
        int money = GameConstants.levelThreshold(1);
        canvas.players[0].setMoney(money);
        canvas.players[0].setLevel(1);
        Game.play(1);
        Game.waitForPhase(205);
        assertEquals(money, canvas.players[0].getMoney());
        Game.press(Game.fire);
        assertTrue(canvas.phase == 202 || canvas.phase == 203);
        assertEquals(136, canvas.wallCount);
    }
}
