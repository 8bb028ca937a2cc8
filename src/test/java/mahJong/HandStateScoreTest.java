/*
 * Scores whole winning hands through analyze and compares each sorted fan list with the expected
 * one, after assertSheetConsistent has checked totals, duplicates and exclusions. Deal builds a
 * hand, its calls and the circumstances of the winning tile, and score runs it twice, checking
 * that neither tiles nor calls change. everyFanOnAWholeHand records every fan produced and ends by
 * requiring each id below COUNT to have appeared, so its cases together must cover all fans. The
 * other tests compare self-drawn with discard wins and pin the chicken hand's total.
 */
package mahJong;

import static mahJong.HandStateFixtures.assertSheetConsistent;
import static mahJong.HandStateFixtures.fanIds;
import static mahJong.HandStateFixtures.hand;
import static mahJong.HandStateFixtures.tilesOf;
import static mahJong.Yaku.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * scoreYaku through analyze on whole hands. Expected fan lists follow the rules as the game's
 * own fan descriptions state them (GameConstants.FAN_DESCRIPTIONS), including what each fan
 * says it no longer counts. Seat and round wind are East unless a case sets them.
 */
public class HandStateScoreTest {

    /** A hand with its calls and the circumstances of the winning tile. */
    private static final class Deal {
        /**
         * The constructor fills this hand from the tile string first; the call methods then add
         * their tiles to the same hand.
         */
        final HandState h;
        boolean self;
        boolean kongDraw;
        boolean rob;
        /**
         * With a wall of 40 and the winning tile seen once, no expected list holds a last-tile
         * fan; lastTile and fourthSeen set these to 0 and 4.
         */
        int wall = 40;
        int seen = 1;

        Deal(String tiles) {
            h = hand(tiles);
            h.setSeatWind(0);
            h.setRoundWind(0);
        }

        Deal pung(int t) {
            HandStateFixtures.pung(h, t);
            return this;
        }

        Deal kong(int t) {
            HandStateFixtures.kong(h, t, false);
            return this;
        }

        Deal concealedKong(int t) {
            HandStateFixtures.kong(h, t, true);
            return this;
        }

        Deal chow(int low) {
            HandStateFixtures.chow(h, low);
            return this;
        }

        Deal self() {
            self = true;
            return this;
        }

        Deal lastTile() {
            wall = 0;
            return this;
        }

        /**
         * A replacement draw is one's own draw, so self is set too; the kong replacement case
         * still expects no SELF_DRAWN row.
         */
        Deal kongDraw() {
            kongDraw = true;
            self = true;
            return this;
        }

        Deal rob() {
            rob = true;
            return this;
        }

        Deal fourthSeen() {
            seen = 4;
            return this;
        }

        Deal winds(int seat, int round) {
            h.setSeatWind(seat);
            h.setRoundWind(round);
            return this;
        }

        /**
         * The last argument is false here, while the chow fixture passes true to get chow options.
         */
        GameBoard win(int in) {
            return h.analyze(in, seen, wall, self, kongDraw, rob, false);
        }
    }

    /**
     * JUnit 4 makes a new instance for each test method, so only everyFanOnAWholeHand's own cases
     * count toward its coverage check.
     */
    private final Set<Integer> covered = new TreeSet<>();

    /**
     * Scores the deal and checks the exact fan list, the sheet's consistency, that the hand and
     * calls are untouched, and that scoring the same deal again gives the same sheet (the
     * special-hand readings rewrite the split and must not leak into the next call).
     */
    private List<Integer> score(String label, Deal d, int in, int... expected) {
        int[] hand = tilesOf(d.h);
        // Call tiles are compared trimmed to getCallCount.
        int[] calls = Arrays.copyOf(d.h.getCallTiles(), d.h.getCallCount());
        GameBoard b = d.win(in);
        assertSheetConsistent(label, b);
        List<Integer> got = sorted(fanIds(b));
        // With no expected fans given, only consistency, the unchanged hand and repeatability are
        // checked.
        if (expected.length > 0) {
            List<Integer> want = new ArrayList<>();
            for (int f : expected) {
                want.add(f);
            }
            assertEquals(label, sorted(want), got);
        }
        assertArrayEquals(label + ": hand", hand, tilesOf(d.h));
        assertArrayEquals(label + ": calls", calls,
                Arrays.copyOf(d.h.getCallTiles(), d.h.getCallCount()));
        // A second analyze must give the same sorted list, so a reading that rewrote the split and
        // left it in place would show up here.
        assertEquals(label + ": second scoring", got, sorted(fanIds(d.win(in))));
        covered.addAll(got);
        return got;
    }

    private static List<Integer> sorted(List<Integer> ids) {
        List<Integer> s = new ArrayList<>(ids);
        Collections.sort(s);
        return s;
    }

    @Test
    public void everyFanOnAWholeHand() {
        // Three wind pungs called and the 34 pung concealed; the lone 5 waits for its pair, hence
        // SINGLE_WAIT.
        score("big four winds", new Deal("34 34 34 5").pung(31).pung(32).pung(33), 5,
                BIG_FOUR_WINDS, SINGLE_WAIT);
        score("big three dragons", new Deal("35 35 35 36 36 36 37 37 37 4 5 6 9"), 9,
                BIG_THREE_DRAGONS, THREE_CONCEALED_PUNGS, HALF_FLUSH, CONCEALED_HAND, SINGLE_WAIT);
        score("all green", new Deal("22 22 23 23 24 24 26 26 26 28 28 28 36"), 36,
                ALL_GREEN, TWO_CONCEALED_PUNGS, PURE_DOUBLE_CHOW, CONCEALED_HAND, SINGLE_WAIT);
        // Drawn on a 1, the split is 111, 123, 456, 789, 99: the fourth 1 gives TILE_HOG, and 123
        // with 789 give TWO_TERMINAL_CHOWS.
        score("nine gates", new Deal("1 1 1 2 3 4 5 6 7 8 9 9 9").self(), 1,
                NINE_GATES, FULLY_CONCEALED_HAND, TILE_HOG, TWO_TERMINAL_CHOWS,
                PUNG_OF_TERMINALS_OR_HONORS);
        // Kongs on 2, 13 and 24 step up by one across the suits, giving MIXED_SHIFTED_PUNGS; 35 is
        // the dragon pung and the 24 kong the concealed one.
        score("four kongs", new Deal("5").kong(2).kong(13).concealedKong(24).kong(35), 5,
                FOUR_KONGS, MIXED_SHIFTED_PUNGS, ALL_PUNGS, DRAGON_PUNG, CONCEALED_KONG, SINGLE_WAIT);
        // Pairs 12 through 18 and a lone 12, completed by a self-drawn 12.
        score("seven shifted pairs", new Deal("12 13 13 14 14 15 15 16 16 17 17 18 18").self(), 12,
                SEVEN_SHIFTED_PAIRS, NO_HONORS, SELF_DRAWN);
        score("thirteen orphans", new Deal("1 9 11 19 21 29 31 32 33 34 35 36 37").self(), 37,
                THIRTEEN_ORPHANS, FULLY_CONCEALED_HAND);
        // Seat and round wind North (the pair), so no wind fan hides the dropped 幺九刻.
        score("little four winds", new Deal("31 31 31 32 32 32 33 33 33 34 34 1 2").winds(3, 3), 3,
                LITTLE_FOUR_WINDS, THREE_CONCEALED_PUNGS, HALF_FLUSH, OUTSIDE_HAND, CONCEALED_HAND,
                EDGE_WAIT);
        // The 9 completes 4 5 6 7 8 9 as two chows, hence SHORT_STRAIGHT, while 37 37 is the
        // dragon pair.
        score("little three dragons", new Deal("35 35 35 36 36 36 37 37 4 5 6 7 8"), 9,
                LITTLE_THREE_DRAGONS, HALF_FLUSH, TWO_DRAGON_PUNGS, TWO_CONCEALED_PUNGS, CONCEALED_HAND,
                SHORT_STRAIGHT);
        // North seat and round again: nothing else drops the 幺九刻 that 字一色 includes.
        score("all honors", new Deal("31 31 31 32 32 32 35 35 35 36 36 36 33").winds(3, 3), 33,
                ALL_HONORS, FOUR_CONCEALED_PUNGS, TWO_DRAGON_PUNGS, SINGLE_WAIT);
        // Pungs of 2, 13 and 24 step up across suits, and the self-drawn 8 makes the fourth
        // concealed pung.
        score("four concealed pungs", new Deal("2 2 2 13 13 13 24 24 24 6 6 8 8").self(), 8,
                FOUR_CONCEALED_PUNGS, MIXED_SHIFTED_PUNGS, FULLY_CONCEALED_HAND, ALL_SIMPLES);
        score("pure terminal chows", new Deal("1 2 3 1 2 3 7 8 9 7 8 9 5"), 5,
                PURE_TERMINAL_CHOWS, CONCEALED_HAND, SINGLE_WAIT);
        // The same tiles as seven pairs are re-read as the chows.
        score("pure terminal chows from pairs", new Deal("1 1 2 2 3 3 5 5 7 7 8 8 9"), 9,
                PURE_TERMINAL_CHOWS, CONCEALED_HAND);
        // Four each of 12, 13 and 14 read as four chows 12 13 14, with the 29 completing the pair.
        score("quadruple chow", new Deal("12 12 12 12 13 13 13 13 14 14 14 14 29"), 29,
                QUADRUPLE_CHOW, REVERSIBLE_TILES, CONCEALED_HAND, NO_HONORS, SINGLE_WAIT);
        // Won on a 14, these tiles also pair up as seven pairs, yet the expected sheet lists the
        // four chows and no SEVEN_PAIRS.
        score("quadruple chow from pairs", new Deal("12 12 12 12 13 13 13 13 14 14 14 29 29"), 14,
                QUADRUPLE_CHOW, REVERSIBLE_TILES, CONCEALED_HAND, NO_HONORS);
        // Two called chows keep the concealed 12 13 14 from being read as pungs.
        score("quadruple chow with calls", new Deal("12 12 13 13 14 14 29").chow(12).chow(12), 29,
                QUADRUPLE_CHOW, REVERSIBLE_TILES, ALL_CHOWS, SINGLE_WAIT);
        score("four pure shifted pungs", new Deal("3 3 3 4 4 4 5 5 5 6 6 6 31"), 31,
                FOUR_PURE_SHIFTED_PUNGS, FOUR_CONCEALED_PUNGS, HALF_FLUSH, SINGLE_WAIT);
        score("four pure shifted chows", new Deal("21 22 23 22 23 24 23 24 25 24 25 26 9"), 9,
                FOUR_PURE_SHIFTED_CHOWS, CONCEALED_HAND, SHORT_STRAIGHT, NO_HONORS, SINGLE_WAIT);
        // Chows from 1, 3, 5 and 7 step by two and still expect FOUR_PURE_SHIFTED_CHOWS; 1 2 3 and
        // 7 8 9 add TWO_TERMINAL_CHOWS.
        score("four chows two apart", new Deal("1 2 3 3 4 5 5 6 7 7 8 9 35"), 35,
                FOUR_PURE_SHIFTED_CHOWS, HALF_FLUSH, CONCEALED_HAND, TWO_TERMINAL_CHOWS, SINGLE_WAIT);
        score("three kongs", new Deal("12 13 14 19").kong(5).concealedKong(17).kong(33), 19,
                THREE_KONGS, TWO_MELDED_KONGS, CONCEALED_KONG, PUNG_OF_TERMINALS_OR_HONORS,
                ONE_VOIDED_SUIT, SINGLE_WAIT);
        // The 31 pung counts for both seat and round wind at East, and 9 9 9 with 19 19 19 share a
        // number, giving DOUBLE_PUNG.
        score("all terminals and honors", new Deal("1 1 1 9 9 9 19 19 19 31 31 31 35"), 35,
                ALL_TERMINALS_AND_HONORS, FOUR_CONCEALED_PUNGS, PREVALENT_WIND, SEAT_WIND, DOUBLE_PUNG,
                ONE_VOIDED_SUIT, SINGLE_WAIT);
        score("seven pairs", new Deal("2 2 5 5 13 13 18 18 27 27 29 29 31"), 31,
                SEVEN_PAIRS, CONCEALED_HAND);
        score("seven pairs in one suit", new Deal("1 1 2 2 4 4 5 5 7 7 8 8 9"), 9,
                SEVEN_PAIRS, FULL_FLUSH, CONCEALED_HAND);
        // Seven distinct honors and seven knitted suited tiles, the self-drawn 26 completing 23
        // 26.
        score("greater honors and knitted", new Deal("1 4 7 12 15 23 31 32 33 34 35 36 37").self(), 26,
                GREATER_HONORS_AND_KNITTED, SELF_DRAWN);
        // The discard 8 makes the fourth even pung and 6 6 is the pair, so only three pungs stay
        // concealed.
        score("all even pungs", new Deal("2 2 2 14 14 14 26 26 26 8 8 6 6"), 8,
                ALL_EVEN_PUNGS, THREE_CONCEALED_PUNGS, CONCEALED_HAND, NO_HONORS);
        score("full flush", new Deal("11 12 13 14 15 16 17 17 17 18 18 19 19"), 19,
                FULL_FLUSH, CONCEALED_HAND, SHORT_STRAIGHT, PUNG_OF_TERMINALS_OR_HONORS);
        // One chow called so the three identical chows cannot be read as pungs instead; with
        // three chows and with four the identical ones are looked for differently.
        score("pure triple chow", new Deal("1 1 2 2 3 3 15 15 15 9").chow(1), 9,
                PURE_TRIPLE_CHOW, ONE_VOIDED_SUIT, NO_HONORS, SINGLE_WAIT);
        // The called 15 16 17 and the two concealed ones make the triple, with 1 2 3 the fourth
        // chow and 9 the pair.
        score("pure triple chow of four", new Deal("15 15 16 16 17 17 1 2 3 9").chow(15), 9,
                PURE_TRIPLE_CHOW, ALL_CHOWS, ONE_VOIDED_SUIT, SINGLE_WAIT);
        score("pure shifted pungs", new Deal("21 21 21 22 22 22 23 23 23 5 6 7 31"), 31,
                PURE_SHIFTED_PUNGS, THREE_CONCEALED_PUNGS, CONCEALED_HAND, PUNG_OF_TERMINALS_OR_HONORS,
                ONE_VOIDED_SUIT, SINGLE_WAIT);
        score("upper tiles", new Deal("7 8 9 17 18 19 27 27 27 28 28 29 29"), 28,
                UPPER_TILES, CONCEALED_HAND, MIXED_DOUBLE_CHOW);
        score("middle tiles", new Deal("4 5 6 14 15 16 24 25 26 5 5 5 16"), 16,
                MIDDLE_TILES, MIXED_TRIPLE_CHOW, CONCEALED_HAND, TILE_HOG, NO_HONORS);
        score("lower tiles", new Deal("1 2 3 11 12 13 22 23 2 2 2 13 13"), 21,
                LOWER_TILES, MIXED_TRIPLE_CHOW, CONCEALED_HAND, TILE_HOG);
        score("pure straight", new Deal("11 12 13 14 15 16 17 18 19 24 24 24 35"), 35,
                PURE_STRAIGHT, CONCEALED_HAND, ONE_VOIDED_SUIT, SINGLE_WAIT);
        // 1 2 3 and 7 8 9 in one suit, 11 12 13 and 17 18 19 in another, and the 25 pair in the
        // third.
        score("three-suited terminal chows", new Deal("1 2 3 7 8 9 11 12 13 17 18 19 25"), 25,
                THREE_SUITED_TERMINAL_CHOWS, CONCEALED_HAND, SINGLE_WAIT);
        score("pure shifted chows", new Deal("1 2 3 2 3 4 3 4 5 15 15 15 31"), 31,
                PURE_SHIFTED_CHOWS, CONCEALED_HAND, ONE_VOIDED_SUIT, SINGLE_WAIT);
        // Every set and the pair holds a 5: 3 4 5, 13 14 15, 24 25 26, 5 5 5 and 15 15.
        score("all fives", new Deal("3 4 5 13 14 15 24 25 26 5 5 5 15"), 15,
                ALL_FIVES, CONCEALED_HAND, TILE_HOG, MIXED_DOUBLE_CHOW, NO_HONORS);
        score("triple pung", new Deal("5 5 5 15 15 15 25 25 25 1 2 3 31"), 31,
                TRIPLE_PUNG, THREE_CONCEALED_PUNGS, CONCEALED_HAND, SINGLE_WAIT);
        // Six distinct honors with 34 absent, and eight knitted suited tiles once the self-drawn
        // 18 is in.
        score("lesser honors and knitted", new Deal("1 4 7 12 15 23 26 31 32 33 35 36 37").self(), 18,
                LESSER_HONORS_AND_KNITTED, SELF_DRAWN);
        // 1 4 7, 12 15 18 and 23 26 29 form the knitted straight; the discard 7 completes 5 6 7,
        // and 31 31 is the pair.
        score("knitted straight", new Deal("1 4 7 12 15 18 23 26 29 5 6 31 31"), 7,
                KNITTED_STRAIGHT, CONCEALED_HAND);
        // The called 5 6 7 leaves the straight missing its 29; the winning 29 completes it, and
        // the call rules out CONCEALED_HAND.
        score("knitted straight with a call", new Deal("1 4 7 12 15 18 23 26 31 31").chow(5), 29,
                KNITTED_STRAIGHT);
        score("upper four", new Deal("6 7 8 16 17 18 27 28 29 9 9 9 16"), 16,
                UPPER_FOUR, CONCEALED_HAND, MIXED_DOUBLE_CHOW, PUNG_OF_TERMINALS_OR_HONORS);
        score("lower four", new Deal("1 2 3 11 12 13 22 23 4 4 4 3 3"), 24,
                LOWER_FOUR, CONCEALED_HAND, MIXED_DOUBLE_CHOW);
        // North is the missing wind, so only 三风刻 itself drops 幺九刻.
        score("big three winds", new Deal("31 31 31 32 32 32 33 33 33 5 6 7 9").winds(3, 3), 9,
                BIG_THREE_WINDS, THREE_CONCEALED_PUNGS, HALF_FLUSH, CONCEALED_HAND, SINGLE_WAIT);
        score("mixed straight", new Deal("1 2 3 14 15 16 27 28 29 5").pung(35), 5,
                MIXED_STRAIGHT, DRAGON_PUNG, SINGLE_WAIT);
        // The 7 completes 7 8 9 from 8 9, which can only wait on 7.
        score("edge wait on 7", new Deal("2 3 4 15 16 17 8 9 33 33 33 27 27"), 7,
                CONCEALED_HAND, PUNG_OF_TERMINALS_OR_HONORS, EDGE_WAIT);
        // Here the 7 pairs with the lone 7 while every set is already complete.
        score("7 as a lone pair tile", new Deal("2 3 4 15 16 17 33 33 33 24 25 26 7"), 7,
                CONCEALED_HAND, PUNG_OF_TERMINALS_OR_HONORS, SINGLE_WAIT);
        // The 3 also starts 3 4 5 (a 3-6 wait), so it is no edge wait on 1 2 3.
        score("no edge wait", new Deal("1 2 3 4 5 14 15 16 27 28 29 9 9"), 3,
                MIXED_STRAIGHT, CONCEALED_HAND, ALL_CHOWS);
        // All four 2s: the pair and one in each chow.
        score("tile hog on the pair", new Deal("2 2 2 2 3 3 4 15 16 17 27 27 27"), 1,
                TILE_HOG, CONCEALED_HAND, NO_HONORS);
        score("all pungs", new Deal("3 3 3 17 17 17 9").pung(22).pung(35), 9,
                ALL_PUNGS, DRAGON_PUNG, TWO_CONCEALED_PUNGS, SINGLE_WAIT);
        score("mixed shifted chows", new Deal("1 2 3 12 13 14 23 24 25 9 9 9 31"), 31,
                MIXED_SHIFTED_CHOWS, CONCEALED_HAND, PUNG_OF_TERMINALS_OR_HONORS, SINGLE_WAIT);
        score("all types", new Deal("1 2 3 12 13 14 25 26 27 32 32 32 35"), 35,
                ALL_TYPES, CONCEALED_HAND, PUNG_OF_TERMINALS_OR_HONORS, SINGLE_WAIT);
        // Every set is called and the 9 pair is won on a discard; the 31 pung counts as seat and
        // round wind at East.
        score("melded hand", new Deal("9").chow(2).pung(13).pung(31).chow(25), 9,
                MELDED_HAND, PREVALENT_WIND, SEAT_WIND);
        score("two concealed kongs",
                new Deal("2 3 4 17 17 28 29").concealedKong(5).concealedKong(35), 27,
                TWO_CONCEALED_KONGS, DRAGON_PUNG, TWO_CONCEALED_PUNGS, CONCEALED_HAND, EDGE_WAIT);
        score("melded kong", new Deal("2 3 4 15 16 17 26 27 28 9").kong(5), 9,
                MELDED_KONG, NO_HONORS, SINGLE_WAIT);
        // The 3 fills the gap between 2 and 4.
        score("closed wait", new Deal("2 4 15 16 17 26 27 28 9 9").pung(31), 3,
                CLOSED_WAIT, PREVALENT_WIND, SEAT_WIND);

        // Circumstances of the winning tile on one hand: a West pung (neither seat nor round
        // wind) and a lone 9 waiting for its pair.
        String west = "2 3 4 15 16 17 26 27 28 33 33 33 9";
        // Drawn with the wall at 0; the next case is the same hand won on a discard.
        score("last tile drawn", new Deal(west).self().lastTile(), 9,
                LAST_TILE_DRAW, FULLY_CONCEALED_HAND, PUNG_OF_TERMINALS_OR_HONORS, SINGLE_WAIT);
        score("last discard", new Deal(west).lastTile(), 9,
                LAST_TILE_CLAIM, CONCEALED_HAND, PUNG_OF_TERMINALS_OR_HONORS, SINGLE_WAIT);
        // seen is 4 here too, and the expected list has ROBBING_THE_KONG without LAST_TILE.
        score("robbing a kong", new Deal(west).rob().fourthSeen(), 9,
                ROBBING_THE_KONG, CONCEALED_HAND, PUNG_OF_TERMINALS_OR_HONORS, SINGLE_WAIT);
        score("fourth of its kind", new Deal(west).fourthSeen(), 9,
                LAST_TILE, CONCEALED_HAND, PUNG_OF_TERMINALS_OR_HONORS, SINGLE_WAIT);
        // A melded 33 kong with a self-drawn replacement 9, self being set by kongDraw.
        score("kong replacement", new Deal("2 3 4 15 16 17 26 27 28 9").kong(33).kongDraw(), 9,
                OUT_WITH_REPLACEMENT_TILE, MELDED_KONG, PUNG_OF_TERMINALS_OR_HONORS, SINGLE_WAIT);
        String south = "2 3 4 15 16 17 26 27 28 32 32 32 9";
        // With a 32 pung, seat wind 1 gives SEAT_WIND; the next case sets round wind 1 and gets
        // PREVALENT_WIND.
        score("seat wind", new Deal(south).winds(1, 0), 9, SEAT_WIND, CONCEALED_HAND, SINGLE_WAIT);
        score("round wind", new Deal(south).winds(0, 1), 9, PREVALENT_WIND, CONCEALED_HAND, SINGLE_WAIT);
        // One called chow, concealed sets and a discard with nothing else scoring leave
        // CHICKEN_HAND alone.
        score("chicken hand", new Deal("16 17 23 24 25 28 28 28 31 31").chow(2), 18, CHICKEN_HAND);
        score("all terminals", new Deal("1 1 1 9 9 9 11 11 11 19 19 19 21"), 21,
                ALL_TERMINALS, FOUR_CONCEALED_PUNGS, SINGLE_WAIT);
        // Of four chows, the first, third and fourth (4, 12, 23) are the shifted ones.
        score("mixed shifted chows of four", new Deal("4 5 6 11 12 12 13 13 14 23 24 25 29"), 29,
                MIXED_SHIFTED_CHOWS, CONCEALED_HAND, ALL_CHOWS, SINGLE_WAIT);

        // Each fan id from 0 up to COUNT must have come from some case above, so a new fan needs a
        // case here.
        Set<Integer> missing = new TreeSet<>();
        for (int id = 0; id < COUNT; id++) {
            if (!covered.contains(id)) {
                missing.add(id);
            }
        }
        assertEquals("fans no case produced", new TreeSet<Integer>(), missing);
    }

    @Test
    public void selfDrawnAndDiscardScoreDifferently() {
        // score returns ids sorted, so each expected list below is written in ascending id order.
        String concealed = "2 3 4 15 16 17 26 27 28 33 33 33 9";
        // Concealed: a discard gives 门前清; one's own draw gives 不求人, which replaces 自摸.
        assertEquals(Arrays.asList(CONCEALED_HAND, PUNG_OF_TERMINALS_OR_HONORS, SINGLE_WAIT),
                score("concealed, discard", new Deal(concealed), 9));
        assertEquals(Arrays.asList(FULLY_CONCEALED_HAND, PUNG_OF_TERMINALS_OR_HONORS, SINGLE_WAIT),
                score("concealed, own draw", new Deal(concealed).self(), 9));
        // With a call only the draw scores, as plain 自摸.
        String open = "15 16 17 26 27 28 33 33 33 9";
        assertEquals(Arrays.asList(PUNG_OF_TERMINALS_OR_HONORS, SINGLE_WAIT),
                score("open, discard", new Deal(open).chow(2), 9));
        assertEquals(Arrays.asList(PUNG_OF_TERMINALS_OR_HONORS, SINGLE_WAIT, SELF_DRAWN),
                score("open, own draw", new Deal(open).chow(2).self(), 9));
        // A concealed kong keeps the hand concealed.
        Deal kong = new Deal("2 3 4 15 16 17 26 27 28 9").concealedKong(33).self();
        assertEquals(Arrays.asList(FULLY_CONCEALED_HAND, CONCEALED_KONG, PUNG_OF_TERMINALS_OR_HONORS,
                SINGLE_WAIT), score("concealed kong, own draw", kong, 9));
        // A pung completed by a discard is melded: three concealed pungs and all pungs, where
        // drawing the same tile makes four concealed pungs (which include all pungs).
        String pungs = "2 2 2 13 13 13 24 24 24 6 6 8 8";
        // 6 6 8 8 waits on 6 or 8, and the winning 8 turns 8 8 into a fourth pung.
        List<Integer> discard = score("pung wait, discard", new Deal(pungs), 8);
        // On a discard the 8 pung counts as melded.
        assertTrue(discard.contains(THREE_CONCEALED_PUNGS) && discard.contains(ALL_PUNGS));
        assertTrue(!discard.contains(FOUR_CONCEALED_PUNGS));
        List<Integer> drawn = score("pung wait, own draw", new Deal(pungs).self(), 8);
        assertTrue(drawn.contains(FOUR_CONCEALED_PUNGS));
        // A self-drawn 8 keeps all four pungs concealed, and the sheet then drops ALL_PUNGS and
        // THREE_CONCEALED_PUNGS.
        assertTrue(!drawn.contains(ALL_PUNGS) && !drawn.contains(THREE_CONCEALED_PUNGS));
    }

    @Test
    public void chickenHandOnlyWhenNothingElseScores() {
        String tiles = "16 17 23 24 25 28 28 28 31 31";
        // Won on a discard, the single chicken row totals 8.
        GameBoard discard = new Deal(tiles).chow(2).win(18);
        assertEquals(8, discard.totalFan);
        assertEquals(Arrays.asList(CHICKEN_HAND), fanIds(discard));
        // Drawn by oneself the hand has 自摸, so no chicken hand: the total drops to 1.
        GameBoard drawn = new Deal(tiles).chow(2).self().win(18);
        // The self draw adds SELF_DRAWN at 1 and removes the chicken hand, so the total falls from
        // 8 to 1.
        assertEquals(1, drawn.totalFan);
        assertEquals(Arrays.asList(SELF_DRAWN), fanIds(drawn));
    }
}
