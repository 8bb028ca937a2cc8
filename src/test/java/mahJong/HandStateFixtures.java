package mahJong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

/** Shared helpers for the HandState tests: building hands, making calls, reading score sheets. */
final class HandStateFixtures {
    private HandStateFixtures() {
    }

    /** A hand holding the given tiles, written as "1 2 3 31". */
    static HandState hand(String tiles) {
        HandState h = new HandState();
        for (String t : tiles.trim().split("\\s+")) {
            h.addTile(Integer.parseInt(t));
        }
        return h;
    }

    static int[] tilesOf(HandState h) {
        int[] t = new int[h.getTileCount()];
        for (int i = 0; i < t.length; i++) {
            t[i] = h.getTile(i);
        }
        return t;
    }

    /** Adds two copies of t and calls a pung on a discarded third, as the game does. */
    static void pung(HandState h, int t) {
        h.addTile(t);
        h.addTile(t);
        h.addPong(t);
    }

    static void kong(HandState h, int t, boolean concealed) {
        h.addTile(t);
        h.addTile(t);
        h.addTile(t);
        h.addKong(t, false, concealed);
    }

    /** Adds low+1 and low+2, then claims a discarded low through analyze's chow option. */
    static void chow(HandState h, int low) {
        h.addTile(low + 1);
        h.addTile(low + 2);
        GameBoard b = h.analyze(low, 0, 40, false, false, false, true);
        for (int o = 0; o < b.chowCount; o++) {
            if (b.chowOptions[o][0] == -1 && h.getTile(b.chowOptions[o][1]) == low + 1
                    && h.getTile(b.chowOptions[o][2]) == low + 2) {
                h.addChow(low, b, o);
                return;
            }
        }
        throw new AssertionError("no chow option for " + low);
    }

    static List<Integer> fanIds(GameBoard b) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < b.fanCount; i++) {
            ids.add(b.fanIds[i]);
        }
        return ids;
    }

    /**
     * What the score sheet relies on: the rows add up to the total, no fan is listed twice, the
     * chicken hand stands alone, each row carries its own name glyphs, and no fan is listed
     * together with one that its description (after "不再计") says it already includes.
     */
    static void assertSheetConsistent(String label, GameBoard b) {
        assertTrue(label + ": not a win", (b.flags & 0x40) != 0);
        List<Integer> ids = fanIds(b);
        int sum = 0;
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.get(i);
            sum += GameConstants.fanValue(id);
            assertEquals(label + ": fan " + id + " listed twice", i, ids.indexOf(id));
            assertArrayEquals(label + ": glyphs of row " + i, nameOf(id), b.fanGlyphs[i]);
        }
        assertEquals(label + ": rows " + ids + " vs total", sum, b.totalFan);
        assertTrue(label + ": empty sheet", b.totalFan > 0);
        assertFalse(label + ": chicken hand with other fans " + ids,
                ids.contains(Yaku.CHICKEN_HAND) && ids.size() > 1);
        for (int id : ids) {
            String text = GameConstants.FAN_DESCRIPTIONS[id];
            int cut = text.indexOf("不再计");
            if (cut < 0) {
                continue;
            }
            for (String name : text.substring(cut + 3).replace("。", "").split("、")) {
                int excluded = idOfName(name);
                assertFalse(label + ": " + GameConstants.fanName(id) + " listed with " + name,
                        ids.contains(excluded));
            }
        }
    }

    private static int idOfName(String name) {
        for (int id = 0; id < Yaku.COUNT; id++) {
            if (GameConstants.fanName(id).equals(name)) {
                return id;
            }
        }
        throw new AssertionError("description names unknown fan " + name);
    }

    /** Yaku's glyph columns for a fan, looked up by the constant's naming convention. */
    private static int[] nameOf(int id) {
        try {
            for (java.lang.reflect.Field f : Yaku.class.getFields()) {
                if (f.getType() == int.class && f.getInt(null) == id && !f.getName().equals("COUNT")) {
                    return (int[]) Yaku.class.getField(f.getName() + "_NAME").get(null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no Yaku constant for " + id);
    }
}
