package mahJong;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

/**
 * Runs the game as the phone does: MicroEmulator's headless host starts MahJongMidlet in this JVM
 * (one MIDlet per JVM, so Maven forks one JVM per test class), the canvas's own timer ticks every
 * 100 ms, and keys go to canvas.keyPressed. Tables are set up while the canvas's state is -1, the
 * value the game itself uses to keep its tick away while it rebuilds.
 */
final class Game {
    static final int BACK = -21;
    static final int SELECT = -22;

    static MahJongMidlet midlet;
    static MahJongCanvas canvas;
    static int fire;
    static int up;
    static int down;
    static int left;
    static int right;

    private Game() {
    }

    /** Starts the MIDlet and returns once its canvas is shown, still on the first splash. */
    static MahJongCanvas launch() {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "mahJong.MahJongMidlet"});
        waitFor("the canvas is shown", () -> {
            midlet = (MahJongMidlet) org.microemu.MIDletBridge.getCurrentMIDlet();
            return midlet != null && Display.getDisplay(midlet).getCurrent() instanceof MahJongCanvas;
        }, 10000);
        canvas = (MahJongCanvas) Display.getDisplay(midlet).getCurrent();
        fire = canvas.getKeyCode(Canvas.FIRE);
        up = canvas.getKeyCode(Canvas.UP);
        down = canvas.getKeyCode(Canvas.DOWN);
        left = canvas.getKeyCode(Canvas.LEFT);
        right = canvas.getKeyCode(Canvas.RIGHT);
        return canvas;
    }

    /** Starts the game, skips the splashes with a key and waits for the main menu. */
    static MahJongCanvas toMainMenu() {
        launch();
        waitFor("the timer", () -> canvas.timer != null, 5000);
        press(fire);
        waitForState(GameConstants.STATE_MAIN_MENU);
        return canvas;
    }

    /** Starts the game and plays into a new match. */
    static MahJongCanvas toPlaying() {
        toMainMenu();
        return newGame();
    }

    /**
     * New Game from the main menu with no save (its first entry), through the intro and the
     * stage-0 story, into the match.
     */
    static MahJongCanvas newGame() {
        press(fire);
        waitForState(GameConstants.STATE_INTRO);
        while (canvas.state == GameConstants.STATE_INTRO) {
            press(fire);
            sleep(30);
        }
        waitForState(GameConstants.STATE_STORY);
        while (canvas.state == GameConstants.STATE_STORY) {
            press(fire);
            sleep(30);
        }
        waitForState(GameConstants.STATE_PLAYING);
        return canvas;
    }

    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /** Keeps the game's tick away (state -1) and lets a tick already running finish. */
    static void pause() {
        canvas.state = -1;
        sleep(250);
    }

    static void resume() {
        canvas.state = GameConstants.STATE_PLAYING;
    }

    /**
     * Paused: empties every seat, the discards and the wall, so a test can deal known hands. Seat
     * winds count from dealer 0, round wind 0.
     */
    static void clearTable() {
        pause();
        for (int seat = 0; seat < 4; seat++) {
            canvas.players[seat].reset();
            canvas.players[seat].setDrawnTile(0);
            canvas.players[seat].setSeatWind(seat);
            canvas.players[seat].setRoundWind(0);
            canvas.discardCountsBySeat[seat] = 0;
            canvas.kongDrawFlags[seat] = false;
            // No claim may rest on an analysis left over from an earlier table.
            canvas.results[seat] = null;
        }
        canvas.discardCount = 0;
        canvas.dealer = 0;
        canvas.dealStep = 0;
        canvas.roundOver = false;
        canvas.levelUpPending = false;
        canvas.awaitingPlayer = false;
        for (int tile = 0; tile < 38; tile++) {
            canvas.wall[tile] = 0;
            canvas.seenTiles[tile] = 0;
        }
        canvas.wallCount = 0;
    }

    /** A hand that claims none of the tiles the tests discard (5, 7, 8, 9, 14, 18). */
    static final int[] PASSIVE = {11, 19, 27, 29, 31, 31, 32, 32, 33, 34, 35, 36, 37};

    /**
     * Paused: a known table where seat 3, on its discard (phase 92), lets the tile go: its
     * fourteen tiles keep everything else above the lone tile's weight. Seats 1 and 2 are passive.
     */
    static void seatThreeWillDiscard(int tile, int... playerHand) {
        clearTable();
        hand(0, playerHand);
        hand(1, PASSIVE);
        hand(2, PASSIVE);
        hand(3, 21, 21, 21, 22, 31, 31, 31, 33, 33, 33, 35, 35, 35, tile);
    }

    /** 1-2-3, 4-5-6, 11-12-13, 21-22-23 and a lone 8: waits on the 8. */
    static final int[] READY = {1, 2, 3, 4, 5, 6, 11, 12, 13, 21, 22, 23, 8};

    /**
     * Paused: a known table where the player will draw the 8 it waits on, a self-drawn win worth
     * 16 fan (mixed triple chow, fully concealed, all chows, short straight, single wait).
     */
    static void playerWillSelfDraw() {
        clearTable();
        hand(0, READY);
        for (int seat = 1; seat < 4; seat++) {
            hand(seat, PASSIVE);
        }
        wall(8, 2);
    }

    /** Whether the seat's last analysis scored the fan among its rows. */
    static boolean scored(int seat, int fan) {
        for (int row = 0; row < canvas.results[seat].fanCount; row++) {
            if (canvas.results[seat].fanIds[row] == fan) {
                return true;
            }
        }
        return false;
    }

    static void hand(int seat, int... tiles) {
        for (int tile : tiles) {
            canvas.players[seat].addTile(tile);
        }
    }

    /** The seat's whole hand, in its sorted order. */
    static void assertHand(int seat, int... tiles) {
        org.junit.Assert.assertArrayEquals(tiles, HandStateFixtures.tilesOf(canvas.players[seat]));
    }

    /** Puts copies of one tile in the wall, so the next draws are known. */
    static void wall(int tile, int copies) {
        canvas.wall[tile] += copies;
        canvas.wallCount += copies;
    }

    /** Paused: starts the round at a phase, e.g. 1 (the player draws) or 92 (seat 3 discards). */
    static void play(int phase) {
        canvas.phase = phase;
        resume();
    }

    static void waitForState(int state) {
        waitFor("state " + state, () -> canvas.state == state, 15000);
    }

    static void waitForPhase(int phase) {
        waitFor("phase " + phase, () -> canvas.phase == phase, 15000);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + (canvas == null ? "-" : canvas.state + ", phase " + canvas.phase) + ")");
            }
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
