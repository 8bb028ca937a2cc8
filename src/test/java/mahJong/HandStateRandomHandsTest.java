/*
 * Builds thousands of complete 14-tile hands from a seeded generator, holding one tile back as the
 * winning tile, and requires checkWin to accept each hand and analyze to return a sheet that
 * passes assertSheetConsistent. The shared used counts keep each hand within four copies of a
 * tile. checkScored draws winds and circumstances from the same generator, so every run repeats
 * the same hands and labels.
 */
package mahJong;

import static mahJong.HandStateFixtures.assertSheetConsistent;
import static mahJong.HandStateFixtures.tilesOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * Fixed-seed random complete hands: four sets (some called, some kongs) and a pair, or seven
 * pairs. Every one must be recognised as a win and give a consistent score sheet, whatever the
 * winds and the circumstances of the winning tile, and scoring must leave the hand alone.
 */
public class HandStateRandomHandsTest {
    /**
     * The fixed seed makes a failure repeat exactly, but one more or one fewer random call
     * anywhere shifts every later hand.
     */
    private final Random random = new Random(20240611L);
    /**
     * Copies taken per tile code, indexed by the code itself, so entries 0, 10, 20 and 30 are
     * never touched.
     */
    private final int[] used = new int[38];

    private int anyTile() {
        int t = random.nextInt(34);
        // Maps 0..33 onto tile codes, the 27 suited values onto 1-9, 11-19 and 21-29 and the last
        // seven onto 31-37; t = 10 gives 10/9*10 + 10%9 + 1 = 12, and t = 30 gives 31 + 3 = 34.
        return t < 27 ? t / 9 * 10 + t % 9 + 1 : 31 + t - 27;
    }

    /** A tile with at least `copies` copies left in the set of 136. */
    private int freeTile(int copies) {
        int t;
        do {
            t = anyTile();
        } while (used[t] + copies > 4);
        used[t] += copies;
        return t;
    }

    private int freeChow() {
        int t;
        do {
            // Suit 0-2 times 10 plus 1-7, so the run's top tile stays at 9 or below; draws of 2
            // and 6 give 27 28 29.
            t = random.nextInt(3) * 10 + 1 + random.nextInt(7);
        } while (used[t] > 3 || used[t + 1] > 3 || used[t + 2] > 3);
        used[t]++;
        used[t + 1]++;
        used[t + 2]++;
        return t;
    }

    /** Makes the calls on h, puts the rest in hand and returns the winning tile taken from it. */
    private int deal(HandState h) {
        Arrays.fill(used, 0);
        List<Integer> concealed = new ArrayList<>();
        // Each set is a kong one time in four, a pung one in four and a chow one in two; called
        // affects only pungs and chows, while kongs pick concealed or not separately.
        for (int set = 0; set < 4; set++) {
            int kind = random.nextInt(4);
            boolean called = random.nextInt(3) == 0;
            if (kind == 0) {
                int t = freeTile(4);
                HandStateFixtures.kong(h, t, random.nextBoolean());
            } else if (kind == 1) {
                int t = freeTile(3);
                if (called) {
                    HandStateFixtures.pung(h, t);
                } else {
                    concealed.add(t);
                    concealed.add(t);
                    concealed.add(t);
                }
            } else {
                int t = freeChow();
                if (called) {
                    HandStateFixtures.chow(h, t);
                } else {
                    concealed.add(t);
                    concealed.add(t + 1);
                    concealed.add(t + 2);
                }
            }
        }
        int pair = freeTile(2);
        concealed.add(pair);
        concealed.add(pair);
        // When all four sets were called, only the pair is left here, so the winning tile is a
        // pair tile.
        int in = concealed.remove(random.nextInt(concealed.size()));
        for (int t : concealed) {
            h.addTile(t);
        }
        return in;
    }

    private void checkScored(HandState h, int in, String label) {
        h.setSeatWind(random.nextInt(4));
        h.setRoundWind(random.nextInt(4));
        boolean self = random.nextBoolean();
        // A wall of 0 and seen = 4 each come up one time in five; kongDraw is only set on a self
        // draw and rob only on a discard.
        int wall = random.nextInt(5) == 0 ? 0 : 30;
        int seen = random.nextInt(5) == 0 ? 4 : 1;
        boolean kongDraw = self && random.nextInt(5) == 0;
        boolean rob = !self && random.nextInt(8) == 0;
        int[] before = tilesOf(h);
        int calls = h.getCallCount();
        GameBoard b = h.analyze(in, seen, wall, self, kongDraw, rob, false);
        assertSheetConsistent(label, b);
        assertArrayEquals(label + ": hand", before, tilesOf(h));
        assertEquals(label + ": calls", calls, h.getCallCount());
    }

    private static String describe(HandState h, int in) {
        return Arrays.toString(tilesOf(h)) + " calls "
                + Arrays.toString(Arrays.copyOf(h.getCallTiles(), h.getCallCount()))
                + " + " + in;
    }

    @Test
    public void randomStandardHandsWinWithConsistentSheets() {
        for (int i = 0; i < 20000; i++) {
            HandState h = new HandState();
            int in = deal(h);
            String label = describe(h, in);
            assertTrue(label, h.checkWin(in));
            checkScored(h, in, label);
        }
    }

    @Test
    public void randomSevenPairsWinWithConsistentSheets() {
        for (int i = 0; i < 5000; i++) {
            Arrays.fill(used, 0);
            HandState h = new HandState();
            // Two copies are reserved but only one goes in hand, the other being the winning tile;
            // freeTile may repeat a tile, giving four of a kind, which seven pairs counts as two
            // pairs.
            int in = freeTile(2);
            h.addTile(in);
            for (int p = 0; p < 6; p++) {
                int t = freeTile(2);
                h.addTile(t);
                h.addTile(t);
            }
            String label = describe(h, in);
            assertTrue(label, h.checkWin(in));
            checkScored(h, in, label);
        }
    }
}
