package mahJong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 4: the dice pick the dealer, then the deal gives every seat 13 tiles from the wall. */
public class DiceAndDealTest {
    @Test
    public void dicePickTheDealerAndTheDealGivesThirteenEach() {
        MahJongCanvas canvas = Game.toPlaying();
        assertEquals(202, canvas.phase);
        Game.waitForPhase(203);
        assertEquals((canvas.die1 + canvas.die2) % 4, canvas.dealer);
        assertEquals(canvas.dealer, canvas.firstDealer);
        Game.waitFor("the dealer's first draw", () -> canvas.phase != 203, 5000);
        Game.pause();
        // The tick after the deal may already have drawn the dealer's tile.
        int drawn = canvas.players[canvas.dealer].getDrawnTile() != 0 ? 1 : 0;
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(13, canvas.players[seat].getTileCount());
        }
        assertEquals(136 - 52 - drawn, canvas.wallCount);
        // The count shown is what the wall still holds over the real tile ids.
        int inWall = 0;
        for (int tile = 1; tile < 38; tile++) {
            inWall += tile % 10 == 0 ? 0 : canvas.wall[tile];
        }
        assertEquals(canvas.wallCount, inWall);
    }
}
