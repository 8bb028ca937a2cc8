package mahJong;

import static mahJong.HandStateFixtures.hand;
import static mahJong.HandStateFixtures.pung;
import static mahJong.HandStateFixtures.tilesOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** checkWin: which 14-tile shapes win, the split it leaves behind, and that the hand survives. */
public class HandStateWinTest {

    /** Runs checkWin and checks that the hand is exactly as before, whatever the answer. */
    private static boolean wins(HandState h, int in) {
        int[] before = tilesOf(h);
        boolean won = h.checkWin(in);
        assertArrayEquals("hand changed by checkWin(" + in + ")", before, tilesOf(h));
        return won;
    }

    /** The split's tiles, expanded from meldTiles/meldKinds, sorted. */
    private static int[] splitTiles(HandState h) {
        int[] out = new int[14];
        int n = 0;
        for (int i = 0; i < h.getMeldCount(); i++) {
            int t = h.getMeldTiles()[i];
            switch (h.getMeldKinds()[i]) {
            case 2:
                out[n++] = t;
                out[n++] = t;
                break;
            case 4:
                out[n++] = t;
                out[n++] = t + 1;
                out[n++] = t + 2;
                break;
            case 8:
                out[n++] = t;
                out[n++] = t;
                out[n++] = t;
                break;
            default:
                throw new AssertionError("meld kind " + h.getMeldKinds()[i]);
            }
        }
        int[] t = Arrays.copyOf(out, n);
        Arrays.sort(t);
        return t;
    }

    @Test
    public void standardHandsAreSplitIntoFourSetsAndAPair() {
        // Each hand drives a different branch of the recursive split: a pung taken first, a pair
        // that must be put back so a doubled run can form two chows, a chow whose middle tile is
        // doubled (3 4 4 5 5 6), and chows across three suits around an honor pair.
        String[][] hands = {
            {"1 1 1 2 2 2 3 3 3 4 4 5 5", "5"},
            {"2 2 3 3 4 4 6 6 6 7 8 9 13", "13"},
            {"3 4 4 5 5 6 15 15 15 27 28 31 31", "26"},
            {"1 2 3 5 5 5 14 15 16 27 28 29 31", "31"},
        };
        for (String[] c : hands) {
            HandState h = hand(c[0]);
            int in = Integer.parseInt(c[1]);
            assertTrue(c[0] + " + " + in, wins(h, in));
            assertEquals(c[0], 5, h.getMeldCount());
            int pairs = 0;
            for (int i = 0; i < 5; i++) {
                pairs += h.getMeldKinds()[i] == 2 ? 1 : 0;
            }
            assertEquals("one pair in " + c[0], 1, pairs);
            HandState all = hand(c[0] + " " + in);
            assertArrayEquals("split of " + c[0], tilesOf(all), splitTiles(h));
        }
    }

    @Test
    public void sevenPairsCountFourOfAKindAsTwoPairs() {
        assertTrue(wins(hand("2 2 5 5 13 13 18 18 27 27 29 29 31"), 31));
        // 5 5 5 5 is two pairs; no standard split exists for this hand.
        HandState four = hand("2 2 5 5 5 5 13 13 18 18 27 27 31");
        assertTrue(wins(four, 31));
        assertEquals("seven pairs is not split into sets", 0, four.getMeldCount());
        // Three of a kind is not a pair.
        assertFalse(wins(hand("2 2 5 5 5 13 13 18 18 27 27 31 31"), 29));
    }

    @Test
    public void thirteenOrphans() {
        String orphans = "1 9 11 19 21 29 31 32 33 34 35 36 37";
        assertTrue("pair on a terminal", wins(hand(orphans), 1));
        assertTrue("pair on an honor", wins(hand(orphans), 37));
        // 2 instead of 1: one tile off, found only at the very end of the walk.
        assertFalse(wins(hand("2 9 11 19 21 29 31 32 33 34 35 36 37"), 9));
    }

    @Test
    public void knittedShapes() {
        // Greater honors and knitted: seven honors plus 147/258/369 from three different suits.
        assertTrue(wins(hand("1 4 7 12 15 23 31 32 33 34 35 36 37"), 26));
        // 19 is a 9 of dots, but this hand's 3-6-9 tiles are bamboo: not knitted.
        assertFalse(wins(hand("1 4 7 12 15 23 31 32 33 34 35 36 37"), 19));
        // Lesser honors and knitted: eight suited and six distinct honors.
        assertTrue(wins(hand("1 4 7 12 15 23 26 31 32 33 35 36 37"), 18));
        // Every suited tile is checked, the highest too: a second 18 is no knitted tile.
        assertFalse(wins(hand("1 4 7 12 15 18 31 32 33 34 35 36 37"), 18));
        // A repeated honor breaks it, and so does having only four honors.
        assertFalse(wins(hand("1 4 7 12 15 23 26 31 31 32 33 35 36"), 18));
        assertFalse(wins(hand("1 4 7 12 15 18 23 26 29 31 32 33 34"), 29));
        // Knitted straight plus a set and a pair: a plain chow, a pung, and chows that reuse
        // the straight's 4 (4 5 6 and 3 4 5), so a second 4 sits among the chow's tiles.
        String knitted = "1 4 7 12 15 18 23 26 29 ";
        assertTrue(wins(hand(knitted + "5 6 31 31"), 7));
        assertTrue(wins(hand(knitted + "31 31 35 35"), 31));
        assertTrue(wins(hand(knitted + "4 5 31 31"), 6));
        assertTrue(wins(hand(knitted + "3 5 31 31"), 4));
        assertFalse("19 instead of 29", wins(hand("1 4 7 12 15 18 23 26 19 5 6 7 9"), 9));
        // With one set called, the eleven tiles left are the knitted straight and a pair.
        HandState called = hand("1 4 7 12 15 18 23 26 9 9");
        pung(called, 31);
        assertTrue(wins(called, 29));
        HandState calledMiss = hand("1 4 7 12 15 18 23 26 9 9");
        pung(calledMiss, 31);
        assertFalse(wins(calledMiss, 19));
    }

    @Test
    public void oneTileOffIsNoWin() {
        // The winning hand below with 32 instead of a second 31, and with 30 (no such tile).
        assertFalse(wins(hand("1 2 3 5 5 5 14 15 16 27 28 29 31"), 32));
        assertFalse(wins(hand("1 2 3 5 5 5 14 15 16 27 28 29 31"), 30));
        // Honors never form chows: 31 32 33 is no set.
        assertFalse(wins(hand("31 32 1 2 3 5 5 5 14 15 16 9 9"), 33));
        // Suits do not chain: 8 9 11 is no run.
        assertFalse(wins(hand("8 9 1 2 3 5 5 5 14 15 16 31 31"), 11));
    }
}
