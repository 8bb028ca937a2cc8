package mahJong;

import static mahJong.HandStateFixtures.hand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** pickDiscard: which tiles a computer seat throws away. The choice is random among equals. */
public class HandStateDiscardTest {

    /** The tiles (not positions) pickDiscard chose over many seeded draws. */
    private static Set<Integer> picks(HandState h) {
        h.random = new Random(7);
        Set<Integer> out = new TreeSet<>();
        for (int i = 0; i < 400; i++) {
            out.add(h.getTile(h.pickDiscard()));
        }
        return out;
    }

    @Test
    public void isolatedTilesGoBeforeSetsAndPartialSets() {
        // A pung (1), a run (4 5 6), a gap pair (12 14) and a pair (25 25) are kept; 18 and 29
        // have no suited neighbour within two, and honors only pair with themselves.
        HandState h = hand("1 1 1 4 5 6 12 14 18 25 25 29 33 35");
        assertEquals(new TreeSet<>(Arrays.asList(18, 29, 33, 35)), picks(h));
        // With nothing isolated, a partial set goes before any tile of a complete set, even
        // the ends of the pung and runs that also touch a neighbour.
        HandState partial = hand("1 1 1 4 5 6 12 14 22 23 24 26 33 33");
        assertEquals(new TreeSet<>(Arrays.asList(12, 14, 26, 33)), picks(partial));
    }

    @Test
    public void modesKeepTheirTiles() {
        // Every tile is isolated, so without a mode any of them may go, dots included.
        String tiles = "1 4 7 12 15 18 23 26 31 32 33 35 36 37";
        Set<Integer> dots = new HashSet<>(Arrays.asList(12, 15, 18));
        Set<Integer> free = picks(hand(tiles));
        free.retainAll(dots);
        assertEquals(dots, free);
        // Modes 1 and 6 both keep the suit given to setStrategySuit (1 = dots).
        for (int mode : new int[] {1, 6}) {
            HandState h = hand(tiles);
            h.setStrategy(mode);
            h.setStrategySuit(1);
            Set<Integer> chosen = picks(h);
            chosen.retainAll(dots);
            assertTrue("mode " + mode + " discarded dots " + chosen, chosen.isEmpty());
        }
        // Modes 2 and 3 keep the dragons and the winds, and 7 every terminal and honor, down to
        // the last tile of the hand.
        int[][] kept = {{2, 35, 36, 37}, {3, 31, 32, 33, 34}, {7, 1, 31, 32, 33, 35, 36, 37}};
        for (int[] mode : kept) {
            HandState h = hand(tiles);
            h.setStrategy(mode[0]);
            Set<Integer> chosen = picks(h);
            for (int k = 1; k < mode.length; k++) {
                assertTrue("mode " + mode[0] + " discarded " + mode[k], !chosen.contains(mode[k]));
            }
        }
    }
}
