package mahJong;

import static mahJong.HandStateFixtures.hand;
import static mahJong.HandStateFixtures.pung;
import static mahJong.HandStateFixtures.tilesOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** analyze's claim flags: pung, the two kong flags, extending a called pung, chow options. */
public class HandStateCallTest {
    private static final int CHOW = 4;
    private static final int PUNG = 8;
    private static final int KONG_DISCARD = 0x10;
    private static final int KONG_DRAWN = 0x20;
    private static final int WIN = 0x40;
    private static final int EXTEND = 0x80;

    // None of the hands below is one tile from a win, so only the claim flags can show.
    private static GameBoard discard(HandState h, int in, boolean canChow) {
        return h.analyze(in, 1, 40, false, false, false, canChow);
    }

    private static GameBoard draw(HandState h, int in) {
        return h.analyze(in, 1, 40, true, false, false, false);
    }

    /** Each chow option as "low-mid-high" tile values, with * for the claimed tile. */
    private static Set<String> options(HandState h, GameBoard b) {
        Set<String> out = new HashSet<>();
        for (int o = 0; o < b.chowCount; o++) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                int pos = b.chowOptions[o][i];
                s.append(i > 0 ? "-" : "").append(pos == -1 ? "*" : String.valueOf(h.getTile(pos)));
            }
            out.add(s.toString());
        }
        return out;
    }

    @Test
    public void copiesInHandDecidePungAndKong() {
        // A pair can only pung a discard.
        HandState pair = hand("5 5 9 13 17 22 26 31 33 35 36 37 1");
        assertEquals(PUNG, discard(pair, 5, false).flags);
        // Three copies can also kong; the flag says whether the fourth was discarded or drawn.
        HandState three = hand("5 5 5 9 13 17 22 26 31 33 35 36 1");
        assertEquals(PUNG | KONG_DISCARD, discard(three, 5, false).flags);
        assertEquals(PUNG | KONG_DRAWN, draw(three, 5).flags);
    }

    @Test
    public void drawnTileExtendsACalledPungOnlyOnOwnDraw() {
        HandState h = hand("9 13 17 22 26 31 33 35 36 1");
        pung(h, 7);
        assertEquals(EXTEND, draw(h, 7).flags & EXTEND);
        assertEquals("a discard cannot extend a called pung", 0, discard(h, 7, false).flags & EXTEND);
        // Upgrading turns the pung call into a melded kong without touching the hand.
        int[] before = tilesOf(h);
        h.addKong(7, true, false);
        assertEquals(1, h.getCallCount());
        assertEquals(16, h.getCallKinds()[0]);
        assertArrayEquals(before, tilesOf(h));
        // A called chow is stored under its lowest tile; drawing that tile extends nothing.
        HandState c = hand("9 13 17 22 26 31 33 35 36 1");
        HandStateFixtures.chow(c, 2);
        assertEquals(0, draw(c, 2).flags & EXTEND);
    }

    @Test
    public void chowOptionsNameTheHandPositions() {
        // 11 12 _ 14 15: the discarded 13 can be low, middle or high.
        HandState h = hand("11 12 14 15 1 5 9 22 26 31 33 35 37");
        GameBoard b = discard(h, 13, true);
        assertEquals(CHOW, b.flags);
        assertEquals(3, b.chowCount);
        assertEquals(new HashSet<>(Arrays.asList("*-14-15", "12-*-14", "11-12-*")), options(h, b));

        // Doubled neighbours are offered once, and a missing 11 removes the low option (the
        // 12s are the lowest tiles, so the search for 11 runs off the start of the hand).
        HandState d = hand("12 12 14 14 15 19 22 26 31 33 35 36 37");
        GameBoard db = discard(d, 13, true);
        assertEquals(2, db.chowCount);
        assertEquals(new HashSet<>(Arrays.asList("*-14-15", "12-*-14")), options(d, db));

        // Claiming the middle option takes 12 and 14 out and records the chow under 12.
        int row = -1;
        for (int o = 0; o < b.chowCount; o++) {
            row = b.chowOptions[o][1] == -1 ? o : row;
        }
        h.addChow(13, b, row);
        assertArrayEquals(new int[] {1, 5, 9, 11, 15, 22, 26, 31, 33, 35, 37}, tilesOf(h));
        assertEquals(1, h.getCallCount());
        assertEquals(12, h.getCallTiles()[0]);
        assertEquals(4, h.getCallKinds()[0]);
    }

    @Test
    public void noChowWithoutTheRightOrForHonors() {
        HandState h = hand("11 12 14 15 1 5 9 22 26 31 32 34 35");
        GameBoard b = discard(h, 13, false);
        assertEquals(0, b.flags & CHOW);
        assertNull("no chow options unless the seat may chow", b.chowOptions);
        // 31 32 _ 34 35 would be a run in a suit, but winds never chow.
        GameBoard honors = discard(h, 33, true);
        assertEquals(0, honors.flags);
        assertEquals(0, honors.chowCount);
    }

    @Test
    public void winningTileSetsWinFlagAndScores() {
        HandState h = hand("1 2 3 5 5 5 14 15 16 27 28 29 31");
        GameBoard b = discard(h, 31, false);
        assertEquals(WIN, b.flags);
        assertTrue(b.totalFan > 0);
        assertEquals(0, discard(h, 32, false).totalFan);
    }
}
