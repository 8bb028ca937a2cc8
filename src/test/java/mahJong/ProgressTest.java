package mahJong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: a win that reaches the stage goal levels up, then the next stage's story and opponents. */
public class ProgressTest {
    @Test
    public void reachingTheStageGoalPlaysTheNextStoryWithNewOpponents() {
        MahJongCanvas canvas = Game.toPlaying();
        Game.playerWillSelfDraw();
        canvas.players[0].setLevel(1);
        canvas.players[0].setMoney(GameConstants.levelThreshold(2) - 100);
        Game.play(1);
        Game.waitForPhase(6);
        Game.press(Game.fire);
        Game.waitForPhase(204);
        Game.press(Game.fire);
        Game.press(Game.fire);
        // The level-up message comes first, then the stage ends.
        assertEquals(207, canvas.phase);
        assertEquals(GameConstants.levelThreshold(2) - 100 + 16 * 300, canvas.players[0].getMoney());
        assertEquals(6, canvas.players[0].getLevel());
        Game.press(Game.fire);
        assertEquals(GameConstants.STATE_STORY, canvas.state);
        assertEquals(1, canvas.stage);
        for (int seat = 1; seat < 4; seat++) {
            int character = GameConstants.STAGE_CHARACTERS[1][seat];
            assertEquals(character, canvas.players[seat].getCharacter());
            assertEquals(GameConstants.startingMoney(character, 5), canvas.players[seat].getMoney());
        }
        // Seat 3 is a new opponent, so its record starts again.
        assertEquals(0, canvas.players[3].getGamesPlayed());
        while (canvas.state == GameConstants.STATE_STORY) {
            Game.press(Game.fire);
        }
        assertEquals(GameConstants.STATE_PLAYING, canvas.state);
        assertEquals(202, canvas.phase);
    }
}
