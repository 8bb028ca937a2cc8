/*
 * Runs a four-seat mahjong game on a fixed 176×204 canvas. A 100 ms timer calls update, which
 * advances a splash, loading, menu, intro, story or in-game state, and keyPressed reacts to input
 * in the same states. Nearly all drawing goes into an off-screen image through bufferGraphics;
 * paint copies that image, plays an interlaced reveal, or draws the loading bar. Play is driven by
 * the phase field: seat 0 uses phases 1-18 and seats 1-3 use blocks at 31, 61 and 91, and update
 * runs one phase step per tick, pausing at prompts for the human seat 0. Images are unpacked from
 * one packed resource file, and progress, money and statistics persist in a record store, while
 * state -1 marks a screen under construction that paint and update leave alone.
 */
package mahJong;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Draws and runs the whole game on one full-screen Canvas. The constructor does only cheap setup;
 * images, fonts and saved data load later, from showNotify and the timer's first ticks.
 */
public final class MahJongCanvas extends Canvas {
    // Glyph columns in the button glyph sheets, numbered in order by the static block below.
    private static final int BUTTON_PASS_1;
    private static final int BUTTON_KONG;
    private static final int BUTTON_WIN;
    private static final int BUTTON_DRAWN_GAME_2;
    private static final int BUTTON_DRAWN_GAME_1;
    private static final int BUTTON_SELF_DRAW_2;
    private static final int BUTTON_PONG;
    private static final int BUTTON_PASS_2;
    private static final int BUTTON_SELF_DRAW_1;

    /**
     * Story text that updateIntro types out one character per tick. initGame divides its length by
     * charsPerPage to get introPageCount, so changing its length changes how many pages the intro
     * shows.
     */
    private static final String INTRO_TEXT = "\u6d69\u5357\u5728\u9999\u6e2f\u4e0e\u5c0f\u742a\u9082\u9005\uff0c\u4e24\u4eba\u4e00\u89c1\u949f\u60c5\u3002\u5c0f\u742a\u8981\u6c42\u8ba2\u4e0b\u7ec8\u8eab\uff0c\u4e8e\u662f\u4e24\u4eba\u540c\u53bb\u6fb3\u95e8\u62dc\u89c1\u5c0f\u742a\u7684\u7236\u6bcd\u3002\u4e0d\u6599\u4e00\u5230\u6fb3\u95e8\uff0c\u5c0f\u742a\u5c31\u88ab\u4e00\u4f19\u795e\u79d8\u7684\u9ed1\u8863\u4eba\u6293\u8d70\uff0c\u6d69\u5357\u5728\u4e89\u6597\u4e2d\u88ab\u6253\u6655\u3002\u4ed6\u9192\u6765\u65f6\uff0c\u8033\u8fb9\u53ea\u6709\u5c0f\u742a\u88ab\u6293\u8d70\u65f6\u547c\u558a\u7684\u56db\u4e2a\u5b57\uff1a\u201c\u91d1\u5149\u5927\u9053\u201d\u3002\u636e\u8def\u4eba\u8bf4\uff0c\u91d1\u5149\u5927\u9053\u662f\u5f53\u5730\u8457\u540d\u7684\u5927\u8d4c\u573a\u3002\u6d69\u5357\u5728\u6fb3\u95e8\u4eba\u751f\u5730\u4e0d\u719f\uff0c\u5bf9\u8d4c\u535a\u66f4\u662f\u4e00\u65e0\u6240\u77e5\u3002\u4f46\u4e3a\u4e86\u627e\u5230\u5c0f\u742a\uff0c\u4ed6\u5f00\u59cb\u4e86\u5728\u6fb3\u95e8\u7684\u8d4c\u573a\u653b\u7565\u3002";

    /**
     * Two glyph sheets of 13-px columns. Index 0 is drawn for a highlighted button and index 1 for
     * a plain one, so prompts pick the sheet with cursor for the claim button and with 1 - cursor
     * for the pass button.
     */
    Image[] buttonGlyphs;
    /**
     * Per seat, true right after that seat made a kong, so the replacement draw is analysed with
     * the flag set. The player's flag is cleared after each draw step; an AI seat's flag is
     * cleared by a draw that makes no kong.
     */
    boolean[] kongDrawFlags;
    /**
     * Step counter shared by the paint reveal (0..3), the main menu slide (-2..10) and the menu
     * scroll animations (0..5). Each of these runs in its own state, so they do not overlap.
     */
    int transitionStep;
    /**
     * Set to 0 by startTransition, its only writer; 0 is the only kind paintTransition draws.
     */
    int transitionType;
    /**
     * Counts ticks in the two menu states and wraps to 0 at 255. Its low two bits move the scroll
     * arrows by 0..3 px, so they bob.
     */
    int arrowTick;
    /**
     * Seat 0..3 that deals. rollDice sets it from the dice and nextRound rotates it. It places the
     * dealer marker, orders the deal and picks who draws first.
     */
    int dealer;
    Image dealerMarker;
    int bgColor;
    /**
     * Colours of the four 1-px border rings that drawPanel draws, outermost first.
     */
    int[] borderColors = {12236830, 16777040, 0, 10451200};
    /**
     * The 176×204 off-screen frame that all game drawing goes to; paint copies it to the display.
     */
    Image screenBuffer;
    /**
     * Indexed [row][piece]. Row 1 is the highlighted item and row 0 the plain one; piece 0 is the
     * end cap drawn at both ends, and piece 1 is the 10-px middle.
     */
    Image[][] menuButtonImages;
    /**
     * Set once loadData has filled the players. saveData does nothing before that, so a save
     * cannot write empty hands.
     */
    boolean dataLoaded;
    /**
     * Index of the next character to type in the intro or story text.
     */
    int textIndex;
    /**
     * Characters that fit across 164 px with the current font. initGame computes it.
     */
    int charsPerLine;
    int textX;
    int textY;
    /**
     * Characters per intro page: charsPerLine times the whole number of font rows in 194 px.
     */
    int charsPerPage;
    /**
     * Ticks since the last idle or hurry chat. An idle line fires at 50 ticks (5 s at the 100 ms
     * tick), or at 10 when a line still has text left to show.
     */
    int idleTicks;
    /**
     * True while the current chat line has more text than one panel holds. The next showChat
     * resumes at chatOffset instead of picking a new line.
     */
    boolean chatContinues;
    /**
     * Speaking seat, an opponent from 1 to 3.
     */
    int chatSeat;
    int chatOffset;
    /**
     * Which chat is active: 1 for idle, 2 for hurry, 0 before any. redrawGame uses it to restore
     * the chat panel after a full redraw.
     */
    int chatType;
    /**
     * A random 0..255 per seat, taken at the start of each deal. deal compares it with stage-based
     * limits to choose whether and how a seat's hand is biased.
     */
    int[] dealRolls;
    boolean moreDiscards;
    /**
     * Seat whose discards the discard view shows; left and right cycle it 0..3.
     */
    int viewedSeat;
    /**
     * First row of six tiles shown in the discard view. Up and down move it by one row.
     */
    int discardPage;
    /**
     * Seat shown on the profile screen; left and right cycle it 0..3.
     */
    int profileSeat;
    Image menuBackground;
    Image menuFooter;
    /**
     * Shared by rollDice, which counts ticks 0..30, and deal, which counts seats served 0..16.
     * Each resets it to 0 when done, so the next step starts clean.
     */
    int dealStep;
    /**
     * Seat that acted last: the discarder while others check a discard, the kong maker during
     * robbing checks, the drawer after a draw. Claim chains stop when they come back round to this
     * seat, and settleMoney charges it.
     */
    int lastActor;
    /**
     * Ticks an arrow key has been held in help; scrolling repeats once it reaches 5.
     */
    int keyRepeatTicks;
    /**
     * Zero-based face 0..5 of the first die. It also selects the 18-px column of diceImage.
     */
    int die1;
    Image diceImage;
    int die2;
    /**
     * Open stream on the packed resource file. loadImage only reads it forward.
     */
    DataInputStream resourceStream;
    /**
     * Ticks waited at a full story line or at the end of a story line. Typing resumes after
     * charsPerLine * 2 ticks.
     */
    int storyPause;
    /**
     * Index of the chat line being shown, within IDLE_CHAT or HURRY_CHAT as chatType says.
     */
    int chatLine;
    /**
     * True while a draw routine is building the off-screen frame; update skips its tick then.
     * keyPressed draws on the event thread while update runs on the Timer's thread.
     */
    boolean drawing;
    Image rightTileBack;
    /**
     * Position among the chow choices as shown, where 0 is the first one displayed. The entry
     * actually used is results[0].chowCount - 1 - chowOption.
     */
    int chowOption;
    Image loadingMarker;
    /**
     * Small plain system font, the only font used for text.
     */
    Font font;
    /**
     * Font line height; every text layout steps by it.
     */
    int fontHeight;
    /**
     * Width of one character of the sample string, or twice the width of "w" if that measures 0.
     * All wrap and typewriter maths uses it.
     */
    int charWidth;
    Graphics bufferGraphics;
    /**
     * Action codes for the six in-game menu items, dispatched by selectMenuItem.
     */
    int[] gameMenuActions;
    /**
     * For each game menu item, {first glyph column, glyph count} in menuLabelGlyphs.
     */
    int[][] gameMenuLabels;
    /**
     * Highlighted row of the three visible game menu rows, 0..2.
     */
    int gameMenuCursor;
    /**
     * Item shown in the first visible game menu row, 0..5, wrapping.
     */
    int gameMenuTop;
    /**
     * In-game step run by update. -1 while a stage ends, 199 when a drawn game is detected, 202
     * dice, 203 deal, 204 score sheet, 205 drawn game shown, 206 money changes, 207 level-up
     * message.
     */
    int phase;
    /**
     * Hand index of the kong the player is being asked about in phases 17 and 18. A declined
     * kong's search continues from kongIndex + 1.
     */
    int kongIndex;
    /**
     * Set by the help and fan-detail drawers when text ran past the bottom. Scrolling down is
     * allowed only then.
     */
    boolean morePages;
    /**
     * Ticks spent waiting on the player. A hurry chat fires at 100 ticks (10 s), or at 10 to
     * continue a hurry line.
     */
    int waitTicks;
    /**
     * Counter used only by the static block to hand out consecutive glyph columns.
     */
    private static int glyphCounter;
    /**
     * 7000-byte work buffer: a 16-byte PNG signature and IHDR header, then one resource's bytes,
     * then a 12-byte IEND chunk. One resource can therefore be at most 7000 - 28 = 6972 bytes.
     */
    byte[] pngBuffer;
    /**
     * [0] is the nameplate end cap drawn at both ends, and [1] a strip repeated 1 px at a time
     * between them.
     */
    Image[] nameplateParts;
    /**
     * Face-down tile image used for concealed kongs.
     */
    Image concealedTile;
    /**
     * True when a story segment must play before the next match. It is saved, and checked when the
     * game-start transition ends.
     */
    boolean storyPending;
    /**
     * True when there is no game to continue. It hides the first main menu entry and is saved with
     * the progress.
     */
    boolean noSavedGame;
    /**
     * Numbers 1,1,1,2,3,4,5,6,7,8,9,9,9 for biased dealing. Each slot used is zeroed, so no slot
     * is dealt twice in a round.
     */
    int[] nineGatesPool;
    /**
     * Index of the story line being typed within STORY_TEXT[stage].
     */
    int storyLine;
    /**
     * 38 entries indexed by tile id, 14×17 faces cut from one sheet. Entries 0, 10, 20 and 30 stay
     * null.
     */
    Image[] handTileFaces;
    Image handTileFrame;
    /**
     * Set by settleMoney when the player rises to a level above 0. It makes the result screen's
     * next confirm show the level-up message.
     */
    boolean levelUpPending;
    /**
     * One colour per row of the seven-row loading bar.
     */
    private static final int[] LOADING_BAR_COLORS;
    Image loadingBarEnd;
    /**
     * Filled length of the loading bar in px, starting at 10. paint stops drawing the bar once it
     * passes 85.
     */
    int loadProgress;
    Image logoSplash;
    Image publisherSplash;
    /**
     * Ticks shown on the current splash screen.
     */
    int splashTicks;
    /**
     * Dealer of the first hand after a dice roll. When the deal would pass back to this seat, the
     * round wind advances.
     */
    int firstDealer;
    /**
     * Round wind 0..3, given to every hand at the end of the deal.
     */
    int roundWind;
    MahJongMidlet midlet;
    /**
     * Sheet of four 10-px corner pieces: top-left, top-right, bottom-left, bottom-right.
     */
    Image borderCorners;
    /**
     * Highlighted row of the three visible main menu rows, 0..2.
     */
    int mainMenuCursor;
    /**
     * 3 without a saved game, 4 with one; setNoSavedGame keeps it in step with noSavedGame.
     */
    int mainMenuCount;
    /**
     * Action code per main menu entry, dispatched by selectMenuItem.
     */
    int[] mainMenuActions;
    /**
     * For each main menu entry, {first glyph column, glyph count} in menuLabelGlyphs.
     */
    int[][] mainMenuLabels;
    Image menuLabelGlyphs;
    /**
     * Entry shown in the first visible main menu row, wrapping modulo mainMenuCount.
     */
    int mainMenuTop;
    Image settingBar;
    /**
     * Setting value 0..7, shown as a bar and saved with the progress.
     */
    int settingLevel;
    Image settingLabel;
    Image settingBarBackground;
    /**
     * True when help, settings or a menu was opened from play, so leaving it resumes the game
     * instead of opening the main menu.
     */
    boolean returnToGame;
    /**
     * Image that paintTransition reveals: usually screenBuffer, or tableBackground when a game
     * starts.
     */
    Image transitionImage;
    Image topTileBack;
    Image nameGlyphs;
    /**
     * Per character, how many 16-px name glyphs it has in nameGlyphs.
     */
    int[] nameGlyphCounts;
    /**
     * Per character, the first column of its name in nameGlyphs.
     */
    int[] nameGlyphOffsets;
    /**
     * Up to 26 discards per seat for the discard view; a claimed discard is taken off again by
     * undoLastDiscard.
     */
    int[][] discardsBySeat;
    int[] discardCountsBySeat;
    Image digitImage;
    /**
     * Number of entries in discards.
     */
    int discardCount;
    /**
     * Shared discard list of 84 slots, shown in the centre by drawDiscards.
     */
    int[] discards;
    /**
     * Tile of an added kong that other seats may rob, checked by the rob-kong phases.
     */
    int kongTile;
    /**
     * Four hands, seat 0 being the human player; created once in initGame and reset each round.
     */
    HandState[] players;
    /**
     * True while the game waits on a player choice; it drives the hurry chat timing.
     */
    boolean awaitingPlayer;
    /**
     * Character of each seat, copied at the start of a deal.
     */
    int[] dealCharacters;
    /**
     * Set by drawProfile when lines were cut off; down may scroll only then.
     */
    boolean moreProfile;
    /**
     * Number of profile rows hidden from the top.
     */
    int profileScroll;
    int resourceIndex;
    /**
     * Arrow held in help: 0 none, 1 up, 2 down. keyReleased clears it.
     */
    int heldDirection;
    /**
     * Set when a new game starts, so the game load plays the intro instead of going straight to
     * the table.
     */
    boolean newGamePending;
    /**
     * Numbers 1..9 for straight-biased dealing. A used slot is zeroed.
     */
    int[] straightPool;
    Random random;
    /**
     * Tiles left to draw; 136 at the start of a round.
     */
    int wallCount;
    /**
     * Copies left per tile id, 4 each at the start of a round. Ids that are multiples of 10 are
     * never drawn.
     */
    int[] wall;
    /**
     * Latest analysis for each seat. Its flags are read as 4 chow, 8 pong, 0x10 kong on a discard,
     * 0x20 kong with the drawn tile, 0x40 win, 0x80 added kong; chow options and fans are read
     * too.
     */
    GameBoard[] results;
    /**
     * Direction of the running menu scroll. A downward scroll highlights the incoming bottom row,
     * an upward one the top row.
     */
    boolean scrollingDown;
    /**
     * Sheet of 12-px glyphs for fan names and score labels.
     */
    Image scoreGlyphs;
    /**
     * Fan whose detail screen is open.
     */
    int selectedFan;
    /**
     * Screen state from GameConstants, or -1 while a screen is being built; paint and update
     * ignore -1.
     */
    int state;
    /**
     * Sheet with two 7-px arrow columns, down at 0..6 and up at 7..13. drawArrow rotates the down
     * arrow for left and right.
     */
    Image arrows;
    /**
     * Button piece sheet, 20 px per column: column 0 highlighted, column 1 plain.
     */
    Image buttons;
    /**
     * Overlay drawn on the chow tiles while pass is highlighted.
     */
    Image tileShade;
    /**
     * Highlighted row in the fan table, counted from helpScroll.
     */
    int helpCursor;
    /**
     * Selection. In phase 2 it is a hand index, and tileCount means the drawn tile. In claim
     * prompts 0 is claim and 1 is pass; in the chow prompt 0 is pass. On the score sheet it is the
     * page.
     */
    int cursor;
    /**
     * Number of valid cursor values. The score sheet raises it as pages overflow.
     */
    int cursorCount;
    /**
     * The 13 terminal and honour tile ids for orphan-biased dealing; a used slot is zeroed.
     */
    int[] orphanPool;
    /**
     * 38 entries indexed by tile id, 12×15 faces for discards and melds; multiples of 10 stay
     * null.
     */
    Image[] smallTileFaces;
    Image[] portraits;
    Image smallTileFrame;
    /**
     * Copies of each tile id already in view (discards and melds), passed to analyze.
     */
    int[] seenTiles;
    Image loadingTitle;
    /**
     * Story stage 0..STAGE_COUNT-1, or a story-only value such as STORY_DEFEAT. It indexes
     * STORY_TEXT, STORY_SPEAKERS and STAGE_CHARACTERS.
     */
    int stage;
    /**
     * Set by checkStageEnd so it runs once per round; nextRound clears it.
     */
    boolean roundOver;
    /**
     * Intro page now shown, counted from 0.
     */
    int introPage;
    /**
     * Number of full pages in INTRO_TEXT; nextIntroPage allows one more for the remainder.
     */
    int introPageCount;
    /**
     * True once the current intro page is full or the text has ended, so typing stops and the
     * pause count runs.
     */
    boolean introPageFull;
    int introPauseTicks;
    /**
     * Help topic 0..3, cycled by left and right.
     */
    int helpTopic;
    Image backgroundTile;
    Image tableBackground;
    Image tableEmblem;
    /**
     * Latest discard, or -1 at the start of a round.
     */
    int discardTile;
    /**
     * Tick timer, created once in showNotify and cancelled in dispose.
     */
    Timer timer;
    Image menuLogo;
    /**
     * Fan lines that fitted on the score sheet's first page.
     */
    int scoreLinesShown;
    int scorePageStart;
    int scorePageEnd;
    /**
     * Help lines or fan rows hidden from the top.
     */
    int helpScroll;
    /**
     * Rows the last help draw showed, used by scrollHelp to clamp the fan list.
     */
    int helpLinesShown;
    /**
     * Lines hidden from the top of the fan detail screen.
     */
    int fanDetailScroll;
    Image leftTileBack;
    /**
     * Seat whose win the score screens show.
     */
    int winner;

    static {
        // The first increment skips column 0, so BUTTON_PONG is column 1 and the rest follow: KONG
        // 2, WIN 3, SELF_DRAW 4 and 5, PASS 6 and 7, DRAWN_GAME 8 and 9.
        glyphCounter = 0;
        glyphCounter++;
        BUTTON_PONG = glyphCounter++;
        BUTTON_KONG = glyphCounter++;
        BUTTON_WIN = glyphCounter++;
        BUTTON_SELF_DRAW_1 = glyphCounter++;
        BUTTON_SELF_DRAW_2 = glyphCounter++;
        BUTTON_PASS_1 = glyphCounter++;
        BUTTON_PASS_2 = glyphCounter++;
        BUTTON_DRAWN_GAME_1 = glyphCounter++;
        BUTTON_DRAWN_GAME_2 = glyphCounter++;
        LOADING_BAR_COLORS = new int[]{23446, 164308, 3779059, 394755, 3779059, 164308, 23446};
    }

    /**
     * Stores the MIDlet for shutdown and builds the PNG header buffer; nothing is loaded yet.
     */
    public MahJongCanvas(MahJongMidlet midlet) {
        bgColor = 1973860;
        this.midlet = midlet;
        // Full screen so the hard-coded 176×204 layout is drawn from the top-left corner.
        setFullScreenMode(true);
        initPngHeader();
    }

    private final void addDiscard(int tile) {
        // Also counts the tile as seen, for analysis. Callers update the per-seat list themselves.
        discards[discardCount] = tile;
        seenTiles[tile]++;
        discardCount++;
    }

    private final void settleMoney(int winnerSeat, int fan, boolean selfDrawn) {
        // Only the winner, and any seat charged, have their money changed; every seat's game count
        // rises.
        for (int seat = 0; seat < 4; seat++) {
            if (seat == winnerSeat) {
                // A win on the winner's own draw (winner is lastActor) pays 300 per fan, 100 from
                // each of the other three. A win on a discard pays 100 per fan from the discarder
                // alone; for example 6 fan off seat 2 gives +600 and seat 2 -600.
                if (winnerSeat == lastActor) {
                    players[seat].addMoney(fan * 300);
                } else {
                    players[seat].addMoney(fan * 100);
                }
                players[seat].addWin();
            } else if (winnerSeat == lastActor) {
                players[seat].subtractMoney(fan * 100);
            } else if (seat == lastActor) {
                players[seat].subtractMoney(fan * 100);
            }
            players[seat].addGame();
        }
        // Falling below the current level's threshold drops exactly one level and skips the climb
        // check. At level 0 or below nothing drops.
        if (players[0].getMoney() < GameConstants.levelThreshold(players[0].getLevel()) && players[0].getLevel() > 0) {
            players[0].levelDown();
            return;
        }
        // Climbs as many levels as the money covers, capped at 17, so one big win can raise
        // several levels.
        if (players[0].getMoney() >= GameConstants.levelThreshold(players[0].getLevel() + 1) && players[0].getLevel() < 17) {
            players[0].levelUp();
            while (players[0].getMoney() >= GameConstants.levelThreshold(players[0].getLevel() + 1) && players[0].getLevel() < 17) {
                players[0].levelUp();
            }
            // Reaching level 0 or below queues no message.
            if (players[0].getLevel() > 0) {
                levelUpPending = true;
            }
        }
    }

    private final void idleChat() {
        // No chat on the result screens (phases 204-206).
        if (phase != 205 && phase != 206 && phase != 204) {
            if (!chatContinues) {
                int roll = random.nextInt() & 0x7f;
                chatSeat = roll % 3 + 1;
                chatLine = roll % GameConstants.IDLE_CHAT_COUNT;
                chatType = 1;
                chatOffset = 0;
            }
            showChat(chatSeat, GameConstants.IDLE_CHAT, chatLine);
            idleTicks = 0;
        }
    }

    private final boolean checkStageEnd() {
        // Guard so a round's end is judged once, however many confirm presses reach it.
        if (roundOver) {
            return false;
        }
        roundOver = true;
        // Bankruptcy ends the run. Continue is removed and a defeat story plays, the final one if
        // this was the last stage.
        if (players[0].getMoney() <= 0) {
            phase = -1;
            setNoSavedGame(true);
            if (stage == GameConstants.STAGE_COUNT - 1) {
                stage = GameConstants.STORY_FINAL_DEFEAT;
            } else {
                stage = GameConstants.STORY_DEFEAT;
            }
            // Starts the story typewriter; update drives it in STATE_STORY.
            updateStory(true);
            state = GameConstants.STATE_STORY;
            return true;
        }
        // The target for stage s is the threshold of level 3s + 2: stage 0 needs level 2's
        // threshold, stage 1 level 5's.
        if (players[0].getMoney() >= GameConstants.levelThreshold(stage * 3 + 2)) {
            phase = -1;
            if (stage < GameConstants.STAGE_COUNT) {
                stage++;
            }
            // The new stage's opponents replace seats 1-3, each with starting money for level 3s +
            // 2 of the new stage.
            for (int seat = 1; seat < 4; seat++) {
                players[seat].setCharacter(GameConstants.STAGE_CHARACTERS[stage][seat]);
                players[seat].setMoney(GameConstants.startingMoney(GameConstants.STAGE_CHARACTERS[stage][seat], stage * 3 + 2));
            }
            // These stages clear one opponent seat's wins and games; other seats keep their
            // totals.
            if (stage == 1) {
                players[3].setWins(0);
                players[3].setGamesPlayed(0);
            } else if (stage == 2) {
                players[3].setWins(0);
                players[3].setGamesPlayed(0);
            } else if (stage == 5) {
                players[2].setWins(0);
                players[2].setGamesPlayed(0);
            }
            // The story runs first; when it ends, nextStoryLine starts the next match.
            updateStory(true);
            state = GameConstants.STATE_STORY;
            return true;
        }
        return false;
    }

    private final void closeResources() {
        // Both fields are reset even if close fails, so the next openResources reopens the file
        // and counts offsets from its start.
        if (resourceStream != null) {
            try {
                resourceStream.close();
                resourceStream = null;
                resourceIndex = -1;
            } catch (Exception e) {
                resourceStream = null;
                resourceIndex = -1;
            }
        }
    }

    private final void resumeGame() {
        // State -1 keeps paint and update away while the table is rebuilt. The transition then
        // reveals it, and paint sets STATE_PLAYING when it finishes.
        state = -1;
        redrawGame();
        transitionImage = screenBuffer;
        startTransition();
        state = GameConstants.STATE_RESUME_TRANSITION;
    }

    private final void initGame() {
        // Each loadProgress step with repaint moves the loading bar during this long setup.
        loadProgress = 10;
        repaint();
        players = new HandState[4];
        loadProgress += 10;
        repaint();
        straightPool = new int[9];
        nineGatesPool = new int[13];
        orphanPool = new int[13];
        dealRolls = new int[4];
        dealCharacters = new int[4];
        // Every draw routine writes into this image through bufferGraphics.
        screenBuffer = Image.createImage(176, 204);
        bufferGraphics = screenBuffer.getGraphics();
        loadProgress += 5;
        repaint();
        phase = -1;
        state = -1;
        // System face, plain style, small size.
        font = Font.getFont(0, 0, 8);
        bufferGraphics.setFont(font);
        // Measures one character of the sample string. If the font reports 0, twice the width of
        // "w" stands in.
        charWidth = font.stringWidth("\u85cf");
        if (charWidth == 0) {
            charWidth = 2 * font.stringWidth("w");
        }
        fontHeight = font.getHeight();
        // Example: charWidth 12 gives 164 / 12 = 13 characters per line; with fontHeight 14 a page
        // holds 13 * (194 / 14) = 13 * 13 = 169 characters.
        charsPerLine = 164 / charWidth;
        charsPerPage = charsPerLine * (194 / fontHeight);
        // Whole pages only; the remainder is still shown because nextIntroPage accepts introPage
        // equal to introPageCount.
        introPageCount = INTRO_TEXT.length() / charsPerPage;
        loadProgress += 5;
        repaint();
        kongDrawFlags = new boolean[4];
        // Both arrays are indexed directly by tile id 0..37.
        wall = new int[38];
        seenTiles = new int[38];
        // Room for 84 discards in the shared list.
        discards = new int[84];
        discardCount = 0;
        discardsBySeat = new int[4][26];
        discardCountsBySeat = new int[4];
        results = new GameBoard[4];
        // Hands must exist before loadData fills money, characters and statistics.
        for (int seat = 0; seat < 4; seat++) {
            players[seat] = null;
            players[seat] = new HandState();
        }
        loadData();
        // Random drives dice, dealing, AI chat lines and tile draws.
        random = new Random();
        loadProgress += 5;
        repaint();
    }

    private final Image loadImage(int index) {
        // Opens the file lazily when no stream is open.
        if (resourceStream == null) {
            resourceStream = new DataInputStream(getClass().getResourceAsStream("/mj60.boq"));
        }
        Image image = null;
        try {
            int skip;
            // The stream only moves forward. The skip is measured from the end of the previous
            // resource, so between openResources and closeResources indexes must be asked for in
            // ascending order, as every loader here does.
            if (resourceIndex < 0) {
                skip = GameConstants.RESOURCE_OFFSETS[index];
            } else {
                // Example: if resource 3 sits at offset 100 with length 50 and resource 4 at 170,
                // the skip is 170 - 100 - 50 = 20 bytes.
                skip = GameConstants.RESOURCE_OFFSETS[index] - GameConstants.RESOURCE_OFFSETS[resourceIndex] - GameConstants.RESOURCE_LENGTHS[resourceIndex];
            }
            resourceIndex = index;
            // skipBytes may skip fewer bytes than asked, so the loop keeps going until the whole
            // gap is passed.
            for (int skipped = 0; skipped != skip; skipped += resourceStream.skipBytes(skip - skipped)) {}
            int length = GameConstants.RESOURCE_LENGTHS[index];
            // Resource bytes go straight after the 16-byte header already in pngBuffer.
            resourceStream.readFully(pngBuffer, 16, length);
            // append the IEND chunk
            pngBuffer[16 + length] = 0;
            pngBuffer[17 + length] = 0;
            pngBuffer[18 + length] = 0;
            pngBuffer[19 + length] = 0;
            pngBuffer[20 + length] = 73;
            pngBuffer[21 + length] = 69;
            pngBuffer[22 + length] = 78;
            pngBuffer[23 + length] = 68;
            pngBuffer[24 + length] = -82;
            pngBuffer[25 + length] = 66;
            pngBuffer[26 + length] = 96;
            pngBuffer[27 + length] = -126;
            // The decoded size is 16 header bytes, the resource and 12 IEND bytes.
            return Image.createImage(pngBuffer, 0, length + 28);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure prints the trace and returns null.
        return image;
    }

    private final void rollDice() {
        // Nothing happens while a screen is being rebuilt.
        if (state < 0) {
            return;
        }
        // Ticks 15..29 hold the last roll on screen for 1.5 s.
        if (dealStep >= 15 && dealStep < 30) {
            dealStep++;
            return;
        }
        if (dealStep == 30) {
            // Redraws the centre from the discards, which clears the dice before dealing.
            drawDiscards();
            dealStep = 0;
            firstDealer = dealer;
            phase = 203;
            return;
        }
        dealStep++;
        // (nextInt & 7) gives 0..7, and % 6 folds 6 and 7 onto 0 and 1. The values are 0-based
        // faces.
        die1 = (random.nextInt() & 7) % 6;
        die2 = (random.nextInt() & 7) % 6;
        // Example: faces 2 and 5 give dealer (2 + 5) % 4 = 3.
        dealer = (die1 + die2) % 4;
        drawDice();
    }

    private final boolean paintTransition(Graphics graphics) {
        // Interlaced reveal. 103 strips start at every even row, and each is transitionStep rows
        // tall: step 0 draws nothing, step 1 every other row, step 2 the whole image. The call
        // returns true until step 3 draws the image plainly and returns false.
        switch (transitionType) {
            case 0:
                if (transitionStep <= 2) {
                    for (int line = 0; line <= 102; line++) {
                        graphics.setClip(0, line << 1, 176, transitionStep);
                        graphics.drawImage(transitionImage, 0, 0, 20);
                    }
                    graphics.setClip(0, 0, 176, 204);
                    transitionStep++;
                    return true;
                }
                graphics.drawImage(transitionImage, 0, 0, 20);
                return false;
            default:
                return false;
        }
    }

    private final void drawDrawnGame() {
        clearCenter();
        // Two 13-px glyphs, columns 8 and 9 of the highlighted sheet, side by side at the centre.
        bufferGraphics.setClip(69, 86, 13, 13);
        bufferGraphics.drawImage(buttonGlyphs[0], 69 - 13 * BUTTON_DRAWN_GAME_1, 86, 20);
        bufferGraphics.setClip(95, 86, 13, 13);
        bufferGraphics.drawImage(buttonGlyphs[0], 95 - 13 * BUTTON_DRAWN_GAME_2, 86, 20);
        bufferGraphics.setClip(0, 0, 176, 204);
        repaint();
    }

    private final void drawPanel(Graphics graphics, boolean fill, int fillColor, int left, int top, int right, int bottom) {
        // Sets drawing so update waits, and restores the caller's colour at the end.
        drawing = true;
        int color = graphics.getColor();
        if (fill) {
            graphics.setColor(fillColor);
            // Width and height are right - left and bottom - top, so callers give edges, not
            // sizes.
            graphics.fillRect(left, top, right - left, bottom - top);
        }
        // Four nested rectangles inset by k = 0..3 px, one per borderColors entry.
        for (int k = 0; k < 4; k++) {
            graphics.setColor(borderColors[k]);
            graphics.drawLine(left + k, top + k, right - k, top + k);
            graphics.drawLine(left + k, top + k, left + k, bottom - k);
            graphics.drawLine(right - k, top + k, right - k, bottom - k);
            graphics.drawLine(left + k, bottom - k, right - k, bottom - k);
        }
        // Each clip shows one 10-px piece of the corner sheet. Top-left draws the sheet at left
        // (piece 0), top-right at right - 20 (piece 1), and the bottom corners at left - 20 and
        // right - 40 (pieces 2 and 3), anchored at the bottom edge.
        graphics.setClip(left, top, 10, 10);
        graphics.drawImage(borderCorners, left, top, 20);
        graphics.setClip(right - 10, top, 10, 10);
        graphics.drawImage(borderCorners, right - 20, top, 20);
        graphics.setClip(left, 0, 10, 204);
        graphics.drawImage(borderCorners, left - 20, bottom, 36);
        graphics.setClip(right - 10, 0, 10, 204);
        graphics.drawImage(borderCorners, right - 40, bottom, 36);
        // Puts the full clip back, which later draws rely on.
        graphics.setClip(0, 0, 176, 204);
        graphics.setColor(color);
        drawing = false;
    }

    private final void drawSeat(int seat) {
        drawing = true;
        // Redraws one seat's area after that seat's hand changed.
        switch (seat) {
            case 0:
                drawOwnHand();
                break;
            case 1:
                drawRightHand();
                break;
            case 2:
                drawTopHand();
                break;
            case 3:
                drawLeftHand();
                break;
            default:
                break;
        }
        repaint();
        drawing = false;
    }

    private final void drawDiscardView() {
        drawing = true;
        // The discard view reuses the centre panel.
        clearCenter();
        int y = 33;
        bufferGraphics.setFont(font);
        bufferGraphics.setColor(10143137);
        y += 3;
        int character = players[viewedSeat].getCharacter();
        // Centres the name on x 89 with 16 px per glyph; a 3-glyph name starts at 89 - 24 = 65.
        int nameX = 89 - 16 * nameGlyphCounts[character] / 2;
        for (int k = 0; k < nameGlyphCounts[character]; k++) {
            bufferGraphics.setClip(nameX, 0, 16, 204);
            bufferGraphics.drawImage(nameGlyphs, nameX - (nameGlyphOffsets[character] + k) * 16, 39, 20);
            nameX += 16;
        }
        // Arrows either side of the name show that left and right switch seats.
        int arrowX = 47 + (84 - nameGlyphCounts[character] * 16) / 2 - 10;
        drawArrow(arrowX, 44, 0);
        drawArrow(178 - arrowX - 6, 44, 1);
        y += 20;
        int tileX = 52;
        moreDiscards = false;
        // Starts at row discardPage of the seat's discards, six tiles per row and 12 px apart.
        for (int index = discardPage * 6; index < discardCountsBySeat[viewedSeat]; index++) {
            if ((index - discardPage * 6) % 6 == 0 && index != discardPage * 6) {
                tileX = 52;
                y += 15;
                // Rows begin at y 56, so the fifth row (116 + 15 > 123) is cut. A page shows 24
                // tiles, and moreDiscards lets down advance.
                if (y + 15 > 123 && index < discardCountsBySeat[viewedSeat]) {
                    moreDiscards = true;
                    break;
                }
            }
            bufferGraphics.drawImage(smallTileFaces[discardsBySeat[viewedSeat][index]], tileX, y, 20);
            tileX += 12;
        }
        repaint();
        drawing = false;
    }

    private final void showChat(int seat, String[] lines, int line) {
        // Chat stays hidden while the level-up message is up.
        if (phase == 207) {
            return;
        }
        drawPanel(bufferGraphics, true, 13815558, 0, 168, 176, 204);
        // Seat range guard; portraits is indexed by the seat's character.
        if (seat >= 0 && seat <= 3) {
            bufferGraphics.drawImage(portraits[players[seat].getCharacter()], 6, 172, 20);
            bufferGraphics.setColor(0);
            bufferGraphics.setFont(font);
            int x = 31 + charWidth;
            int y = 186 - fontHeight / 2;
            // With lines null, only the empty panel and portrait are drawn.
            if (lines != null) {
                if (!chatContinues) {
                    chatOffset = 0;
                }
                int length = lines[line].length();
                // Each call shows one piece of charsPerLine - 3 characters from chatOffset. With
                // 13 per line and a 25-character text, the pieces start at 0, 10 and 20, and
                // chatContinues stays true until the last piece.
                if (chatOffset + charsPerLine - 3 < length) {
                    bufferGraphics.drawSubstring(lines[line], chatOffset, charsPerLine - 3, x, y, 20);
                } else {
                    bufferGraphics.drawSubstring(lines[line], chatOffset, length - chatOffset, x, y, 20);
                }
                chatOffset += charsPerLine - 3;
                if (chatOffset < length) {
                    chatContinues = true;
                } else {
                    chatOffset = 0;
                    chatContinues = false;
                }
            }
            repaint();
        }
    }

    private final void drawDice() {
        drawing = true;
        // Restores the table under both dice before drawing the new faces.
        bufferGraphics.setClip(61, 82, 54, 22);
        drawTable();
        bufferGraphics.setClip(61, 82, 18, 22);
        // Selects the die face by shifting the 18-px sheet left under the clip.
        bufferGraphics.drawImage(diceImage, 61 - die1 * 18, 84, 20);
        bufferGraphics.setClip(97, 82, 18, 22);
        bufferGraphics.drawImage(diceImage, 97 - die2 * 18, 84, 20);
        bufferGraphics.setClip(0, 0, 176, 204);
        repaint();
        drawing = false;
    }

    // Meld kinds: 4 = chow, 16 = exposed kong, 32 = concealed kong.
    private final void drawRightMeld(int tile, int kind, int x, int y) {
        // Seat 1's melds stand on the right edge, tiles stacked upward 13 px apart and turned a
        // quarter turn.
        int step = 0;
        int meldY = y;
        // A concealed kong shows three turned backs and a fourth back on top.
        if (kind == 32) {
            for (int k = 0; k < 3; k++) {
                bufferGraphics.drawRegion(concealedTile, 0, 0, 14, 17, 6, x, meldY, 36);
                meldY -= 13;
            }
            bufferGraphics.drawImage(concealedTile, x + 1, meldY + 12, 20);
            return;
        }
        for (int k = 0; k < 3; k++) {
            bufferGraphics.drawRegion(smallTileFrame, 0, 0, 14, 17, 5, x, meldY, 36);
            bufferGraphics.drawRegion(smallTileFaces[tile + step], 0, 0, 12, 15, 6, x + 1, meldY - 2, 36);
            meldY -= 13;
            // A chow steps the face through tile, tile + 1, tile + 2; pongs and kongs repeat one
            // face.
            if (kind == 4) {
                step++;
            }
        }
        // The fourth tile of an exposed kong is drawn rotated 180° on top of the row.
        if (kind == 16) {
            bufferGraphics.drawRegion(smallTileFrame, 0, 0, 14, 17, 3, x + 1, meldY + 12, 20);
            bufferGraphics.drawRegion(smallTileFaces[tile], 0, 0, 12, 15, 3, x + 1, meldY - 1 + 12, 20);
        }
    }

    private final void drawRightHand() {
        drawing = true;
        // Restores the table under the tile column and the meld block before redrawing.
        bufferGraphics.setClip(160, -6, 8, 171);
        drawTable();
        bufferGraphics.setClip(134, 42, 35, 78);
        drawTable();
        bufferGraphics.setClip(0, 0, 176, 204);
        int tileCount = players[1].getTileCount();
        int callCount = players[1].getCallCount();
        // Up to four melds fill a 2×2 block: x 134 and 152, with bottoms at y 120 and 79.
        if (callCount > 0) {
            int[] callTiles = players[1].getCallTiles();
            int[] callKinds = players[1].getCallKinds();
            drawRightMeld(callTiles[0], callKinds[0], 134, 120);
            if (callCount > 1) {
                drawRightMeld(callTiles[1], callKinds[1], 134, 79);
                if (callCount > 2) {
                    drawRightMeld(callTiles[2], callKinds[2], 152, 120);
                    if (callCount > 3) {
                        drawRightMeld(callTiles[3], callKinds[3], 152, 79);
                    }
                }
            }
        }
        // The dealer marker shows only while the hand holds tiles.
        if (tileCount > 0 && dealer == 1) {
            bufferGraphics.drawRegion(dealerMarker, 0, 0, 18, 18, 6, 134, 120, 20);
        }
        // Tile backs run down from firstY, 9 px apart at x 160; the start depends on how many
        // melds share the column. With no melds and 13 tiles the first starts at 165 - 117 = 48.
        int firstY = 0;
        if (callCount == 0) {
            int y;
            firstY = y = 165 - 9 * tileCount;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(rightTileBack, 160, y, 36);
                y += 9;
            }
        } else if (callCount == 1) {
            int y = 57;
            firstY = 57;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(rightTileBack, 160, y, 36);
                y += 9;
            }
        } else if (callCount == 2) {
            int y = 66;
            firstY = 66;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(rightTileBack, 160, y, 36);
                y += 9;
            }
        } else if (callCount == 3) {
            int y;
            firstY = y = 81 - 9 * tileCount;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(rightTileBack, 160, y, 36);
                y += 9;
            }
        } else if (callCount == 4) {
            int y = 38;
            firstY = 38;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(rightTileBack, 160, y, 36);
                y += 9;
            }
        }
        // A drawn tile sits 18 px above the first back, separated from the hand.
        if (players[1].getDrawnTile() > 0) {
            bufferGraphics.drawImage(rightTileBack, 160, firstY - 18, 36);
        }
        repaint();
        drawing = false;
    }

    /**
     * Two-glyph pass button at x. column picks column 0 (highlighted) or 1 of the 20-px button
     * piece and of the glyph sheets. The piece is drawn at both halves, and its middle strip fills
     * between them.
     */
    private final void drawPassButton(int x, int y, int column) {
        int buttonX = x;
        // Left half of the button from the 20-px piece, shifted to the chosen column.
        bufferGraphics.setClip(buttonX, 0, 20, 204);
        bufferGraphics.drawImage(buttons, buttonX - column * 20, y, 20);
        bufferGraphics.setClip(buttonX + 20, 0, 20, 204);
        bufferGraphics.drawImage(buttons, buttonX + 20 - column * 20, y, 20);
        // Two 10-px strips at x + 10 and x + 20 show the sheet's 5..15 px range.
        for (int k = 0; k < 2; k++) {
            buttonX += 10;
            bufferGraphics.setClip(buttonX, 0, 10, 204);
            bufferGraphics.drawImage(buttons, buttonX - 5 - column * 20, y, 20);
        }
        // The two pass glyphs, 13 px each, sit 3 px into each half.
        bufferGraphics.setClip(x + 3, 0, 13, 204);
        bufferGraphics.drawImage(buttonGlyphs[column], x + 3 - BUTTON_PASS_1 * 13, y + 2, 20);
        bufferGraphics.setClip(x + 20 + 3, 0, 13, 204);
        bufferGraphics.drawImage(buttonGlyphs[column], x + 20 + 3 - BUTTON_PASS_2 * 13, y + 2, 20);
        bufferGraphics.setClip(0, 0, 176, 204);
    }

    private final void drawGameMenu(boolean frame, boolean items) {
        // The frame is redrawn only when asked; arrow ticks redraw just the arrows.
        if (frame) {
            drawPanel(bufferGraphics, true, bgColor, 33, 29, 143, 174);
        }
        if (items) {
            // Rows are 30 px apart at y 59, 89 and 119, showing items gameMenuTop..gameMenuTop + 2
            // modulo 6.
            drawGameMenuItem(53, 59, gameMenuTop % 6, gameMenuCursor == 0);
            drawGameMenuItem(53, 89, (gameMenuTop + 1) % 6, gameMenuCursor == 1);
            drawGameMenuItem(53, 119, (gameMenuTop + 2) % 6, gameMenuCursor == 2);
        }
        // The arrows bob 0..3 px with arrowTick; their areas are filled first so old arrows do not
        // smear.
        int offset = arrowTick & 3;
        bufferGraphics.setClip(85, 43, 7, 10);
        bufferGraphics.setColor(bgColor);
        bufferGraphics.fillRect(85, 43, 7, 10);
        bufferGraphics.setClip(85, 0, 7, 204);
        bufferGraphics.drawImage(arrows, 78, 47 - offset, 20);
        bufferGraphics.setClip(85, 151, 7, 10);
        bufferGraphics.setColor(bgColor);
        bufferGraphics.fillRect(85, 151, 7, 10);
        bufferGraphics.setClip(85, 0, 7, 204);
        bufferGraphics.drawImage(arrows, 85, 151 + offset, 20);
        bufferGraphics.setClip(0, 0, 176, 204);
        repaint();
    }

    private final void drawGameMenuItem(int x, int y, int item, boolean selected) {
        int glyphX = x + 9;
        int glyphY = y + 6;
        int row = 0;
        if (selected) {
            row = 1;
        }
        // The same cap is drawn left-anchored at x and right-anchored at x + 70, giving a 70-px
        // button, and three 10-px middles fill 20..50.
        bufferGraphics.drawImage(menuButtonImages[row][0], x, y, 20);
        bufferGraphics.drawImage(menuButtonImages[row][0], x + 70, y, 24);
        for (int k = 20; k < 50; k += 10) {
            bufferGraphics.drawImage(menuButtonImages[row][1], x + k, y, 20);
        }
        // Glyphs come from {first column, count} in gameMenuLabels. Item 1 spreads its glyphs 37
        // px apart, item 4 18 px, others 13.
        for (int k = 0; k < gameMenuLabels[item][1]; k++) {
            bufferGraphics.setClip(glyphX, 0, 13, 204);
            bufferGraphics.drawImage(menuLabelGlyphs, glyphX - (gameMenuLabels[item][0] + k) * 13, glyphY, 20);
            if (item == 1) {
                glyphX += 37;
            } else if (item == 4) {
                glyphX += 18;
            } else {
                glyphX += 13;
            }
        }
        // Items 0 and 5 get two more glyphs from columns 9 and 10 of the sheet after their own.
        if (item == 0 || item == 5) {
            for (int k = 0; k < 2; k++) {
                bufferGraphics.setClip(glyphX, 0, 13, 204);
                bufferGraphics.drawImage(menuLabelGlyphs, glyphX - (9 + k) * 13, glyphY, 20);
                glyphX += 13;
            }
        }
        bufferGraphics.setClip(0, 0, 176, 204);
    }

    private final void drawHelp() {
        // Redraws the whole help page for helpTopic at helpScroll, marking morePages when text is
        // cut off.
        drawing = true;
        drawPanel(bufferGraphics, true, bgColor, 0, 0, 176, 204);
        morePages = false;
        int titleLength = 0;
        bufferGraphics.setFont(font);
        bufferGraphics.setColor(10143137);
        switch (helpTopic) {
            case 0:
                {
                    bufferGraphics.drawString("\u6e38\u620f\u4ecb\u7ecd", 88, 6, 17);
                    titleLength = 4;
                    int y = 6 + (fontHeight + 4);
                    // Scroll position 0 is the first heading; scrolling hides it.
                    if (helpScroll == 0) {
                        bufferGraphics.setColor(16307244);
                        bufferGraphics.drawString(GameConstants.HELP_INTRO[0], 8, y, 20);
                        bufferGraphics.setColor(10143137);
                        y += fontHeight + 1;
                    }
                    int length = GameConstants.HELP_INTRO[1].length();
                    // Scroll positions count the first heading as 0, then the L lines of
                    // HELP_INTRO[1], where L = (length - 1) / charsPerLine + 1, then the second
                    // heading, then the lines of HELP_INTRO[3]. For example 40 characters at 13
                    // per line give L = 4.
                    if (helpScroll - 1 < (length - 1) / charsPerLine + 1) {
                        // At scroll 0 this starts one line before the text; the loop clamps it to
                        // 0.
                        int start = (helpScroll - 1) * charsPerLine;
                        while (start + charsPerLine < length) {
                            if (start < 0) {
                                start = 0;
                            }
                            bufferGraphics.drawSubstring(GameConstants.HELP_INTRO[1], start, charsPerLine, 8, y, 20);
                            y += fontHeight + 1;
                            // A line fits while y + fontHeight + 6 stays above 204 - fontHeight -
                            // 6, the row of the bottom label. With fontHeight 12, text stops once
                            // y passes 168.
                            if (y + fontHeight + 6 > 204 - fontHeight - 6) {
                                bufferGraphics.setClip(85, 0, 7, 204);
                                bufferGraphics.drawImage(arrows, 85, y + 2, 20);
                                bufferGraphics.setClip(0, 0, 176, 204);
                                morePages = true;
                                break;
                            }
                            start += charsPerLine;
                        }
                        if (y + fontHeight + 6 < 204 - fontHeight - 6) {
                            // Steps back one line if start overshot the text, then draws the short
                            // last line.
                            if (start > length) {
                                start -= charsPerLine;
                            }
                            bufferGraphics.drawSubstring(GameConstants.HELP_INTRO[1], start, length - start, 8, y, 20);
                            y += fontHeight + 1;
                        }
                        if (y + fontHeight + 6 > 204 - fontHeight - 6) {
                            bufferGraphics.setClip(85, 0, 7, 204);
                            bufferGraphics.drawImage(arrows, 85, y + 2, 20);
                            bufferGraphics.setClip(0, 0, 176, 204);
                            morePages = true;
                        }
                    }
                    // The second heading shows only while the scroll has not passed it and room
                    // remains.
                    if (helpScroll <= (GameConstants.HELP_INTRO[1].length() - 1) / charsPerLine + 1 + 1 && y + fontHeight + 6 < 204 - fontHeight - 6) {
                        bufferGraphics.setColor(16307244);
                        bufferGraphics.drawString(GameConstants.HELP_INTRO[2], 8, y, 20);
                        bufferGraphics.setColor(10143137);
                        y += fontHeight + 1;
                        if (y + fontHeight + 6 > 204 - fontHeight - 6) {
                            bufferGraphics.setClip(85, 0, 7, 204);
                            bufferGraphics.drawImage(arrows, 85, y + 2, 20);
                            bufferGraphics.setClip(0, 0, 176, 204);
                            morePages = true;
                        }
                    }
                    if (y + fontHeight + 6 < 204 - fontHeight - 6) {
                        int rulesLength = GameConstants.HELP_INTRO[3].length();
                        // Rules text starts 2 + L scroll steps down; before that the computed
                        // start is negative and is clamped to 0.
                        int start = (helpScroll - 2 - ((GameConstants.HELP_INTRO[1].length() - 1) / charsPerLine + 1)) * charsPerLine;
                        while (start + charsPerLine < rulesLength) {
                            if (start < 0) {
                                start = 0;
                            }
                            bufferGraphics.drawSubstring(GameConstants.HELP_INTRO[3], start, charsPerLine, 8, y, 20);
                            y += fontHeight + 1;
                            if (y + fontHeight + 6 > 204 - fontHeight - 6) {
                                bufferGraphics.setClip(85, 0, 7, 204);
                                bufferGraphics.drawImage(arrows, 85, y + 2, 20);
                                bufferGraphics.setClip(0, 0, 176, 204);
                                morePages = true;
                                break;
                            }
                            start += charsPerLine;
                        }
                        if (y + fontHeight + 6 < 204 - fontHeight - 6) {
                            if (start > rulesLength) {
                                start -= charsPerLine;
                            }
                            bufferGraphics.drawSubstring(GameConstants.HELP_INTRO[3], start, rulesLength - start, 8, y, 20);
                            morePages = false;
                        }
                    }
                    break;
                }
            case 1:
                {
                    bufferGraphics.drawString("\u64cd\u4f5c\u8bf4\u660e", 88, 6, 17);
                    titleLength = 4;
                    int y = 6 + (fontHeight + 4);
                    helpLinesShown = 0;
                    // Controls page: whole lines from helpScroll, counting helpLinesShown for
                    // scrollHelp.
                    for (int line = helpScroll; line < GameConstants.HELP_CONTROLS.length; line++) {
                        bufferGraphics.drawString(GameConstants.HELP_CONTROLS[line], 13, y, 20);
                        y += fontHeight + 1;
                        helpLinesShown++;
                        if (y + fontHeight + 6 > 204 - fontHeight - 6) {
                            if (helpScroll + helpLinesShown < GameConstants.HELP_CONTROLS.length) {
                                bufferGraphics.setClip(85, 0, 7, 204);
                                bufferGraphics.drawImage(arrows, 85, y + 2, 20);
                                bufferGraphics.setClip(0, 0, 176, 204);
                                morePages = true;
                            }
                            break;
                        }
                    }
                    break;
                }
            case 2:
                {
                    bufferGraphics.drawString("\u756a\u6570\u89c4\u5219", 88, 6, 17);
                    titleLength = 4;
                    int y = 6 + (fontHeight + 4);
                    helpLinesShown = 0;
                    // Fan table rows: number at the left, name centred, value right-aligned. The
                    // row at helpCursor is drawn in the highlight colour.
                    for (int fan = helpScroll; fan < GameConstants.FAN_COUNT; fan++) {
                        String number = (fan + 1) + "";
                        helpLinesShown++;
                        if (fan - helpScroll == helpCursor) {
                            bufferGraphics.setColor(16307244);
                            bufferGraphics.drawString(number, 8, y, 20);
                            bufferGraphics.setColor(10143137);
                        } else {
                            bufferGraphics.drawString(number, 8, y, 20);
                        }
                        String name = GameConstants.fanName(fan);
                        if (fan - helpScroll == helpCursor) {
                            bufferGraphics.setColor(16307244);
                            bufferGraphics.drawString(name, 88, y, 17);
                            bufferGraphics.setColor(10143137);
                        } else {
                            bufferGraphics.drawString(name, 88, y, 17);
                        }
                        String value = GameConstants.fanValue(fan) + "\u756a";
                        if (fan - helpScroll == helpCursor) {
                            bufferGraphics.setColor(16307244);
                            bufferGraphics.drawString(value, 168, y, 24);
                            bufferGraphics.setColor(10143137);
                        } else {
                            bufferGraphics.drawString(value, 168, y, 24);
                        }
                        y += fontHeight + 1;
                        if (y + fontHeight + 6 > 204 - fontHeight - 6) {
                            if (helpScroll + helpLinesShown < GameConstants.FAN_COUNT) {
                                bufferGraphics.setClip(85, 0, 7, 204);
                                bufferGraphics.drawImage(arrows, 85, y + 2, 20);
                                bufferGraphics.setClip(0, 0, 176, 204);
                                morePages = true;
                            }
                            break;
                        }
                    }
                    break;
                }
            case 3:
                {
                    bufferGraphics.drawString("\u5173\u4e8e", 88, 6, 17);
                    titleLength = 2;
                    int y = 6 + (fontHeight + 4);
                    // Width of the label string, used as the value column's indent.
                    int labelWidth = font.stringWidth("\u4ea7\u54c1\u7ecf\u7406\uff1a");
                    for (int line = helpScroll; line < GameConstants.HELP_ABOUT.length; line++) {
                        if (line == 9) {
                            bufferGraphics.drawString(GameConstants.HELP_ABOUT[line], 88, y, 17);
                        } else if (line == 10) {
                            bufferGraphics.drawSubstring(GameConstants.HELP_ABOUT[line], 0, 4, 8, y, 20);
                            bufferGraphics.drawSubstring(GameConstants.HELP_ABOUT[line], 4, 2, 8 + labelWidth, y, 20);
                        } else if (line > 16 && line < 20) {
                            bufferGraphics.drawSubstring(GameConstants.HELP_ABOUT[line], 0, 3, 8, y, 20);
                            bufferGraphics.drawSubstring(GameConstants.HELP_ABOUT[line], 3, GameConstants.HELP_ABOUT[line].length() - 3, 8 + labelWidth, y, 20);
                        } else if (line != 14 && line != 16 && line <= 19) {
                            bufferGraphics.drawString(GameConstants.HELP_ABOUT[line], 8, y, 20);
                        } else {
                            bufferGraphics.drawString(GameConstants.HELP_ABOUT[line], 8 + labelWidth, y, 20);
                        }
                        y += fontHeight + 1;
                        if (y + fontHeight + 6 > 204 - fontHeight - 6) {
                            if (helpScroll + helpLinesShown < GameConstants.HELP_ABOUT.length) {
                                bufferGraphics.setClip(85, 0, 7, 204);
                                bufferGraphics.drawImage(arrows, 85, y + 2, 20);
                                bufferGraphics.setClip(0, 0, 176, 204);
                                morePages = true;
                            }
                            break;
                        }
                    }
                    break;
                }
            default:
                break;
        }
        // The side arrows sit 16 px outside the title, whose width is titleLength characters.
        int arrowY = 6 + fontHeight / 2 - 3;
        int arrowX = 88 - titleLength * charWidth / 2 - 16;
        drawArrow(arrowX, arrowY, 0);
        drawArrow(176 - arrowX - 6, arrowY, 1);
        // Only the fan table has a bottom-right label; codes 22/-22 or fire open the highlighted
        // fan there.
        if (helpTopic == 2) {
            bufferGraphics.drawString("\u67e5\u770b", 165, 204 - fontHeight - 6, 24);
        }
        bufferGraphics.drawString("\u8fd4\u56de", 11, 204 - fontHeight - 6, 20);
        repaint();
        // Paints at once so the new page shows before the handler returns.
        serviceRepaints();
        drawing = false;
    }

    private final void drawMainMenu(boolean full) {
        // The full redraw lays background, footer and logo; arrow ticks skip it.
        if (full) {
            bufferGraphics.drawImage(menuBackground, 0, 0, 20);
            bufferGraphics.drawImage(menuFooter, 0, 204, 36);
            bufferGraphics.drawImage(menuLogo, 20, 70, 36);
        }
        int offset = arrowTick & 3;
        // Rows at y 95, 125 and 155 show entries mainMenuTop.. modulo mainMenuCount.
        drawMainMenuItem(95, 95, mainMenuTop % mainMenuCount, mainMenuCursor == 0);
        drawMainMenuItem(95, 125, (mainMenuTop + 1) % mainMenuCount, mainMenuCursor == 1);
        drawMainMenuItem(95, 155, (mainMenuTop + 2) % mainMenuCount, mainMenuCursor == 2);
        // Restores the background behind the arrows before drawing them bobbed by offset.
        bufferGraphics.setClip(125, 75, 7, 15);
        bufferGraphics.drawImage(menuBackground, 0, 0, 20);
        bufferGraphics.setClip(125, 0, 7, 204);
        bufferGraphics.drawImage(arrows, 118, 83 - offset, 20);
        bufferGraphics.setClip(125, 185, 7, 15);
        bufferGraphics.drawImage(menuBackground, 0, 0, 20);
        bufferGraphics.setClip(125, 0, 7, 204);
        bufferGraphics.drawImage(arrows, 125, 185 + offset, 20);
        bufferGraphics.setClip(0, 0, 176, 204);
        repaint();
    }

    private final void drawMainMenuSlide() {
        // Draws only for steps -1..10. At 10 the items reach x 176 - 80 - 1 = 95 and the logo y
        // 70, matching drawMainMenu; lower steps place the items further right, the logo higher
        // and the footer further left.
        if (transitionStep <= 10 && transitionStep >= -1) {
            bufferGraphics.drawImage(menuBackground, 0, 0, 20);
            bufferGraphics.setColor(0);
            bufferGraphics.drawImage(menuFooter, transitionStep * 14 + 6, 204, 40);
            bufferGraphics.drawImage(menuLogo, 20, transitionStep * 7, 36);
            drawMainMenuItem(176 - (transitionStep << 3) - 1, 95, mainMenuTop % mainMenuCount, mainMenuCursor == 0);
            drawMainMenuItem(176 - (transitionStep << 3) - 1, 125, (mainMenuTop + 1) % mainMenuCount, mainMenuCursor == 1);
            drawMainMenuItem(176 - (transitionStep << 3) - 1, 155, (mainMenuTop + 2) % mainMenuCount, mainMenuCursor == 2);
        }
        repaint();
    }

    private final void drawTopMeld(int tile, int kind, int x, int y) {
        // Seat 2's melds run right to left along the top, tiles 13 px apart and turned 180°.
        int meldX = x;
        if (kind == 32) {
            for (int k = 0; k < 3; k++) {
                bufferGraphics.drawRegion(concealedTile, 0, 0, 14, 17, 5, meldX, y, 40);
                meldX -= 13;
            }
            bufferGraphics.drawRegion(concealedTile, 0, 0, 14, 17, 5, meldX + 12, y - 1, 36);
            return;
        }
        int step = 0;
        for (int k = 0; k < 3; k++) {
            bufferGraphics.drawRegion(smallTileFrame, 0, 0, 14, 17, 3, meldX, y, 40);
            bufferGraphics.drawRegion(smallTileFaces[tile + step], 0, 0, 12, 15, 3, meldX, y - 1, 40);
            meldX -= 13;
            if (kind == 4) {
                step++;
            }
        }
        if (kind == 16) {
            bufferGraphics.drawRegion(smallTileFrame, 0, 0, 14, 17, 5, meldX + 12, y - 1, 36);
            bufferGraphics.drawRegion(smallTileFaces[tile], 0, 0, 12, 15, 5, meldX - 1 + 12, y - 1, 36);
        }
    }

    private final void drawTopHand() {
        drawing = true;
        // Seat 2's hand runs along the top edge.
        int tileCount = players[2].getTileCount();
        int callCount = players[2].getCallCount();
        // Restores the table under the row of backs and the meld block.
        bufferGraphics.setClip(9, -2, 141, 19);
        drawTable();
        bufferGraphics.setClip(52, -2, 78, 35);
        drawTable();
        bufferGraphics.setClip(0, 0, 176, 204);
        // The dealer marker shows only while the hand holds tiles.
        if (tileCount > 0 && dealer == 2) {
            bufferGraphics.drawRegion(dealerMarker, 0, 0, 18, 18, 3, 49, 32, 40);
        }
        if (callCount > 0) {
            int[] callTiles = players[2].getCallTiles();
            int[] callKinds = players[2].getCallKinds();
            // Up to four melds: x 130 and 88, with bottoms at y 32 and 14.
            drawTopMeld(callTiles[0], callKinds[0], 130, 32);
            if (callCount > 1) {
                drawTopMeld(callTiles[1], callKinds[1], 88, 32);
                if (callCount > 2) {
                    drawTopMeld(callTiles[2], callKinds[2], 130, 14);
                    if (callCount > 3) {
                        drawTopMeld(callTiles[3], callKinds[3], 88, 14);
                    }
                }
            }
        }
        // Backs run leftward from x 150, 9 px apart and bottom-right anchored at y 14. Each meld
        // layout moves the start left.
        int x = 150;
        if (callCount == 0) {
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(topTileBack, x, 14, 40);
                x -= 9;
            }
        } else if (callCount == 1) {
            x -= 18;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(topTileBack, x, 14, 40);
                x -= 9;
            }
        } else if (callCount == 2) {
            x -= 27;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(topTileBack, x, 14, 40);
                x -= 9;
            }
        } else if (callCount == 3) {
            x = 84;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(topTileBack, x, 14, 40);
                x -= 9;
            }
        } else if (callCount == 4) {
            x = 38;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(topTileBack, x, 14, 40);
                x -= 9;
            }
        }
        // The drawn tile goes one slot past the last back.
        if (players[2].getDrawnTile() > 0) {
            bufferGraphics.drawImage(topTileBack, x, 14, 40);
        }
        repaint();
        drawing = false;
    }

    // Draws a number right-aligned at x (or left-aligned from x) and returns the x left of the first digit.
    private final int drawNumber(int value, int x, int y, boolean leftAligned) {
        // For values of 1 and up digitCount ends one above the digit count: 250 runs power 1, 10,
        // 100, 1000 and gives 4. 0 gives 1.
        int power = 1;
        int remaining = Math.abs(value);
        int digitCount = 1;
        while (power <= remaining) {
            power *= 10;
            digitCount++;
        }
        int digitX = x;
        // Left alignment moves the start right so the number begins near x.
        if (leftAligned) {
            if (value > 0) {
                digitX += (digitCount - 1) * 7;
            } else {
                digitX += digitCount * 7;
            }
        }
        // Digits are drawn right to left from 6-px sheet columns, 7 px apart. The do-while prints
        // one digit for 0.
        do {
            int digit = remaining % 10;
            bufferGraphics.setClip(digitX, 0, 6, 204);
            bufferGraphics.drawImage(digitImage, digitX - digit * 6, y, 20);
            digitX -= 7;
        } while ((remaining /= 10) > 0);
        // Negative values get the glyph at sheet column 11 (66 / 6) in the next slot left.
        if (value < 0) {
            bufferGraphics.setClip(digitX, 0, 6, 204);
            bufferGraphics.drawImage(digitImage, digitX - 66, y, 20);
        }
        bufferGraphics.setClip(0, 0, 176, 204);
        // Returns the slot left of the leading digit, where the sign went for a negative value and
        // where callers place a plus sign or label.
        return digitX;
    }

    private final void drawSettings(boolean full) {
        // A full redraw lays the page and label; level changes repaint only the bar.
        if (full) {
            drawPanel(bufferGraphics, true, bgColor, 0, 0, 176, 204);
            drawPanel(bufferGraphics, true, 13815558, 5, 62, 171, 142);
            bufferGraphics.drawImage(settingLabel, 10, 102, 6);
        }
        bufferGraphics.drawImage(settingBarBackground, 80, 102, 6);
        // The bar is revealed by a clip 12 px per level: level 4 shows 48 px, level 7 shows 84.
        bufferGraphics.setClip(80, 102 - settingBar.getHeight() / 2 - 2, 12 * settingLevel, settingBar.getHeight() + 4);
        bufferGraphics.drawImage(settingBar, 80, 102, 6);
        bufferGraphics.setClip(0, 0, 176, 204);
        repaint();
    }

    private final void drawDiscards() {
        // Redraws the centre discard area, hiding rows that no longer fit.
        drawing = true;
        int x = 49;
        int y = 35;
        bufferGraphics.setClip(46, 32, 86, 92);
        drawTable();
        bufferGraphics.setClip(0, 0, 176, 204);
        int first;
        // Drops whole rows of six from the front until the rest, plus two gap slots, fit in 30.
        // For 40 discards first goes 0, 6, 12 and 28 are shown.
        for (first = 0; discardCount - first + 2 > 30; first += 6) {}
        drawWallCount();
        int gap = 0;
        // Rows of six, 13 px apart across and 17 down, from (49, 35).
        for (int index = first; index - gap < discardCount; index++) {
            if ((index - first) % 6 == 0 && index - first != 0) {
                x = 49;
                y += 17;
            }
            bufferGraphics.drawImage(smallTileFrame, x, y, 20);
            bufferGraphics.drawImage(smallTileFaces[discards[index - gap]], x, y - 1, 20);
            x += 13;
            // leave room for the wall counter in the middle row
            if (gap == 0 && index - first > 12 && index - first < 15) {
                x += 26;
                gap = 2;
                index += 2;
            }
        }
        repaint();
        drawing = false;
    }

    private final void drawProfile(int seat) {
        // Page-filling panel, then a border drawn with top equal to bottom, which makes a rule at
        // y 45.
        drawPanel(bufferGraphics, true, bgColor, 0, 0, 176, 204);
        drawPanel(bufferGraphics, false, bgColor, 0, 45, 176, 45);
        drawArrow(10, 20, 0);
        drawArrow(161, 20, 1);
        int character = players[seat].getCharacter();
        bufferGraphics.drawImage(portraits[character], 30, 10, 20);
        bufferGraphics.drawImage(nameplateParts[0], 70, 10, 20);
        bufferGraphics.drawImage(nameplateParts[0], 144, 10, 24);
        // The nameplate strip is repeated one pixel at a time from 73 to 140, between the two
        // caps.
        for (int x = 73; x < 141; x++) {
            bufferGraphics.drawImage(nameplateParts[1], x, 10, 20);
        }
        // Name glyphs are spaced 18 px and centred on x 107.
        int nameX = 107 - nameGlyphCounts[character] * 18 / 2;
        for (int k = 0; k < nameGlyphCounts[character]; k++) {
            bufferGraphics.setClip(nameX, 0, 16, 204);
            bufferGraphics.drawImage(nameGlyphs, nameX - (nameGlyphOffsets[character] + k) * 16, 14, 20);
            nameX += 18;
        }
        bufferGraphics.setClip(0, 0, 176, 204);
        int line = 0;
        int y = 60;
        bufferGraphics.setColor(10143137);
        bufferGraphics.setFont(font);
        moreProfile = false;
        // Each row has a running number in line; a row draws only when profileScroll does not
        // exceed it, so scrolling hides rows from the top.
        int scroll = profileScroll;
        line++;
        if (scroll <= 0) {
            String text = "\u5e74\u9f84: " + GameConstants.CHARACTER_AGES[character];
            bufferGraphics.drawString(text, 20, 60, 20);
            y = 60 + (fontHeight + 2);
        }
        // The player's title comes from the current level; other characters have a fixed title.
        if (character == GameConstants.CHAR_PLAYER) {
            scroll = profileScroll;
            line++;
            if (scroll <= 1) {
                String text = "\u79f0\u53f7: " + GameConstants.levelTitle(players[0].getLevel());
                bufferGraphics.drawString(text, 20, y, 20);
                y += fontHeight + 2;
            }
        } else {
            scroll = profileScroll;
            line++;
            if (scroll <= 1) {
                bufferGraphics.drawString(GameConstants.CHARACTER_TITLES[character], 20, y, 20);
                y += fontHeight + 2;
            }
        }
        scroll = profileScroll;
        line++;
        if (scroll <= 2) {
            String text = "\u91d1\u94b1: " + players[seat].getMoney();
            bufferGraphics.drawString(text, 20, y, 20);
            y += fontHeight + 2;
        }
        // Only the player's profile shows the distance to the next level.
        if (seat == 0) {
            int level = players[0].getLevel();
            int money = players[0].getMoney();
            if (y + fontHeight + 2 <= 192) {
                scroll = profileScroll;
                line++;
                if (scroll <= 3) {
                    String text;
                    // Below level 0 the target skips one level (level + 2); at level 17 no target
                    // is shown.
                    if (level >= 0 && level < 17) {
                        text = "\u79bb\u4e0b\u4e00\u7ea7: " + (GameConstants.levelThreshold(level + 1) - money);
                    } else if (level < 0) {
                        text = "\u79bb\u4e0b\u4e00\u7ea7: " + (GameConstants.levelThreshold(level + 2) - money);
                    } else {
                        text = "\u79bb\u4e0b\u4e00\u7ea7: ......";
                    }
                    bufferGraphics.drawString(text, 20, y, 20);
                    y += fontHeight + 2;
                }
            }
        }
        int wins = players[seat].getWins();
        int games = players[seat].getGamesPlayed();
        // Rows stop once the next would pass y 192; the post-increment numbers the following row.
        if (y + fontHeight + 2 <= 192 && profileScroll <= line++) {
            String text = "\u83b7\u80dc\u76d8\u6570: " + wins;
            bufferGraphics.drawString(text, 20, y, 20);
            y += fontHeight + 2;
        }
        if (y + fontHeight + 2 <= 192 && profileScroll <= line++) {
            String text = "\u603b\u76d8\u6570: " + games;
            bufferGraphics.drawString(text, 20, y, 20);
            y += fontHeight + 2;
        }
        if (y + fontHeight + 2 <= 192 && profileScroll <= line) {
            String text;
            if (games == 0) {
                text = "\u80dc\u7387: 0%";
            } else {
                // Integer percent: 7 wins in 20 games gives 35%.
                text = "\u80dc\u7387: " + wins * 100 / games + "%";
            }
            bufferGraphics.drawString(text, 20, y, 20);
            y += fontHeight + 2;
        }
        // The biography wraps at charsPerLine - 1 characters and is always drawn from its start.
        if (y + fontHeight + 2 <= 192) {
            int length = GameConstants.CHARACTER_BIOS[character].length();
            int start = 0;
            while (start + (charsPerLine - 1) < length) {
                bufferGraphics.drawSubstring(GameConstants.CHARACTER_BIOS[character], start, charsPerLine - 1, 20, y, 20);
                y += fontHeight + 2;
                if (y + fontHeight + 2 >= 192) {
                    bufferGraphics.setClip(85, 0, 7, 204);
                    bufferGraphics.drawImage(arrows, 85, y + 2, 20);
                    bufferGraphics.setClip(0, 0, 176, 204);
                    moreProfile = true;
                    break;
                }
                start += charsPerLine - 1;
            }
            if (y + fontHeight + 2 < 192) {
                bufferGraphics.drawSubstring(GameConstants.CHARACTER_BIOS[character], start, length - start, 20, y, 20);
            }
        } else {
            // No room left, so only the more arrow is drawn and down may scroll.
            bufferGraphics.setClip(85, 0, 7, 204);
            bufferGraphics.drawImage(arrows, 85, y + 2, 20);
            bufferGraphics.setClip(0, 0, 176, 204);
            moreProfile = true;
        }
        repaint();
    }

    private final void drawWallCount() {
        // Clears just the counter's strip of table before redrawing the count centred on x 89.
        bufferGraphics.setClip(78, 77 - fontHeight / 2 + 1, 22, fontHeight - 3);
        drawTable();
        bufferGraphics.setClip(0, 0, 176, 204);
        bufferGraphics.setFont(font);
        String text = "" + wallCount;
        bufferGraphics.setColor(16777215);
        bufferGraphics.drawString(text, 89, 77 - fontHeight / 2, 17);
        bufferGraphics.setColor(10143137);
        repaint();
    }

    private final void updateStory(boolean start) {
        // The start call resets the typewriter and draws the panel with the first speaker's
        // portrait.
        if (start) {
            storyPending = true;
            storyLine = 0;
            textIndex = 0;
            textX = 40;
            textY = 186 - fontHeight / 2;
            drawTable();
            drawPanel(bufferGraphics, true, 13815558, 0, 168, 176, 204);
            bufferGraphics.drawImage(portraits[GameConstants.STORY_SPEAKERS[stage][storyLine]], 5, 173, 20);
            bufferGraphics.setColor(0);
            bufferGraphics.setFont(font);
        }
        // Types one character per call, which is one per tick in STATE_STORY.
        if (textIndex < GameConstants.STORY_TEXT[stage][storyLine].length()) {
            // Text runs from x 40, after the portrait, while textX + charWidth < 166.
            if (textX + charWidth < 166) {
                bufferGraphics.drawSubstring(GameConstants.STORY_TEXT[stage][storyLine], textIndex, 1, textX, textY, 20);
                textX += charWidth;
                textIndex++;
            } else {
                // A full line pauses charsPerLine * 2 ticks, then the panel is cleared and the
                // same text continues on a fresh line.
                storyPause++;
                if (storyPause >= charsPerLine * 2) {
                    drawPanel(bufferGraphics, true, 13815558, 0, 168, 176, 204);
                    bufferGraphics.drawImage(portraits[GameConstants.STORY_SPEAKERS[stage][storyLine]], 5, 173, 20);
                    bufferGraphics.setColor(0);
                    bufferGraphics.setFont(font);
                    textX = 40;
                    storyPause = 0;
                }
            }
        } else {
            // After the last character the same pause runs, then nextStoryLine moves on.
            storyPause++;
            if (storyPause >= charsPerLine * 2) {
                storyPause = 0;
                nextStoryLine();
            }
        }
        repaint();
    }

    private final void drawScoreChanges(int winnerSeat, int fan) {
        drawPanel(bufferGraphics, true, bgColor, 0, 0, 176, 204);
        int y = 54;
        int[] changes = new int[4];
        // Mirrors settleMoney's arithmetic and must be kept equal to it so the screen matches the
        // money actually moved.
        for (int seat = 0; seat < 4; seat++) {
            if (seat == winnerSeat) {
                if (winnerSeat == lastActor) {
                    changes[seat] = fan * 300;
                } else {
                    changes[seat] = fan * 100;
                }
            } else if (winnerSeat == lastActor) {
                changes[seat] = -fan * 100;
            } else if (seat == lastActor) {
                changes[seat] = -fan * 100;
            } else {
                changes[seat] = 0;
            }
        }
        // One row per seat, 24 px apart: name glyphs from x 29, then the change right-aligned at
        // 140.
        for (int seat = 0; seat < 4; seat++) {
            int x = 29;
            int character = players[seat].getCharacter();
            for (int k = 0; k < nameGlyphCounts[character]; k++) {
                bufferGraphics.setClip(x, 0, 16, 204);
                bufferGraphics.drawImage(nameGlyphs, x - (nameGlyphOffsets[character] + k) * 16, y, 20);
                x += 17;
            }
            int signX = drawNumber(changes[seat], 140, y, false);
            // Positive changes get the plus glyph at column 10 (60 / 6) of the digit sheet.
            if (changes[seat] > 0) {
                // plus sign
                bufferGraphics.setClip(signX, 0, 6, 204);
                bufferGraphics.drawImage(digitImage, signX - 60, y, 20);
            }
            y += 24;
        }
        bufferGraphics.setClip(0, 0, 176, 204);
        repaint();
    }

    private final void drawFanLine(int x, int y, int seat, int line) {
        // Fan name glyphs 12 px apart from x 29, the value right-aligned ending at 128, then the
        // fan label glyph at 140.
        int glyphX = 29;
        for (int k = 0; k < results[seat].fanGlyphs[line].length; k++) {
            bufferGraphics.setClip(glyphX, 0, 12, 204);
            bufferGraphics.drawImage(scoreGlyphs, glyphX - results[seat].fanGlyphs[line][k] * 12, y, 20);
            glyphX += 12;
        }
        bufferGraphics.setClip(140, 0, 12, 204);
        bufferGraphics.drawImage(scoreGlyphs, 140 - GameConstants.GLYPH_FAN * 12, y, 20);
        bufferGraphics.setClip(0, 0, 176, 204);
        drawNumber(GameConstants.fanValue(results[seat].fanIds[line]), 128, y, false);
    }

    /**
     * Fans with an example list show their rows (GameConstants.*_EXAMPLES). The rest show
     * FAN_DESCRIPTIONS wrapped at charsPerLine, starting fanDetailScroll lines down.
     */
    private final void drawFanDetail(int fan) {
        // Clears the page; morePages is set again only if text is cut.
        drawPanel(bufferGraphics, true, bgColor, 0, 0, 176, 204);
        bufferGraphics.setColor(10143137);
        int y = 8;
        morePages = false;
        int length = GameConstants.FAN_DESCRIPTIONS[fan].length();
        // Fans with example rows show those instead of FAN_DESCRIPTIONS; fanDetailScroll skips
        // rows in both.
        if (fan == Yaku.THIRTEEN_ORPHANS) {
            drawLines(GameConstants.THIRTEEN_ORPHANS_EXAMPLES, 8, 8);
        } else if (fan == Yaku.ALL_GREEN) {
            drawLines(GameConstants.ALL_GREEN_EXAMPLES, 8, 8);
        } else if (fan == Yaku.NINE_GATES) {
            drawLines(GameConstants.NINE_GATES_EXAMPLES, 8, 8);
        } else if (fan == Yaku.REVERSIBLE_TILES) {
            drawLines(GameConstants.REVERSIBLE_TILES_EXAMPLES, 8, 8);
        } else if (fan == Yaku.KNITTED_STRAIGHT) {
            drawLines(GameConstants.KNITTED_STRAIGHT_EXAMPLES, 8, 8);
        } else if (fan == Yaku.GREATER_HONORS_AND_KNITTED) {
            drawLines(GameConstants.GREATER_HONORS_AND_KNITTED_EXAMPLES, 8, 8);
        } else if (fan == Yaku.LESSER_HONORS_AND_KNITTED) {
            drawLines(GameConstants.LESSER_HONORS_AND_KNITTED_EXAMPLES, 8, 8);
        } else if (fan != Yaku.SEVEN_SHIFTED_PAIRS) {
            // Starts fanDetailScroll lines into the text and draws whole lines until the page
            // bottom.
            int start = fanDetailScroll * charsPerLine;
            while (start + charsPerLine < length) {
                bufferGraphics.drawSubstring(GameConstants.FAN_DESCRIPTIONS[fan], start, charsPerLine, 8, y, 20);
                y += fontHeight + 1;
                if (y + fontHeight + 6 > 204 - fontHeight - 6) {
                    bufferGraphics.setClip(85, 0, 7, 204);
                    bufferGraphics.drawImage(arrows, 85, y + 2, 20);
                    bufferGraphics.setClip(0, 0, 176, 204);
                    morePages = true;
                    break;
                }
                start += charsPerLine;
            }
            if (y + fontHeight + 6 < 204 - fontHeight - 6) {
                // Steps back one line if start overshot the text, then draws the short last line.
                if (start > length) {
                    start -= charsPerLine;
                }
                bufferGraphics.drawSubstring(GameConstants.FAN_DESCRIPTIONS[fan], start, length - start, 8, y, 20);
                morePages = false;
            }
        } else {
            drawLines(GameConstants.SEVEN_SHIFTED_PAIRS_EXAMPLES, 8, 8);
        }
        bufferGraphics.drawString("\u8fd4\u56de", 11, 204 - fontHeight - 6, 20);
        repaint();
    }

    // direction: 0 = left, 1 = right, 2 = up, 3 = down
    private final void drawArrow(int x, int y, int direction) {
        if (direction == 0) {
            bufferGraphics.setClip(x, y, 6, 7);
            // Transforms 5 and 6 turn the 7×6 down-arrow region a quarter turn each way for left
            // and right.
            bufferGraphics.drawRegion(arrows, 0, 0, 7, 6, 5, x, y, 20);
        } else if (direction == 1) {
            bufferGraphics.setClip(x, y, 6, 7);
            bufferGraphics.drawRegion(arrows, 0, 0, 7, 6, 6, x, y, 20);
        } else if (direction == 2) {
            bufferGraphics.setClip(x, y, 7, 6);
            // Up is the sheet's second 7-px column, shifted under the clip.
            bufferGraphics.drawImage(arrows, x - 7, y, 20);
        } else if (direction == 3) {
            bufferGraphics.setClip(x, y, 7, 6);
            bufferGraphics.drawImage(arrows, x, y, 20);
        }
        bufferGraphics.setClip(0, 0, 176, 204);
    }

    private final void drawPongPrompt() {
        drawing = true;
        // A pong claim on the latest discard, using glyph column 1.
        drawClaimPrompt(BUTTON_PONG, discardTile);
        repaint();
        drawing = false;
    }

    private final void drawChowPrompt() {
        drawing = true;
        // Layout: the discard at the top, the pass button under it, and the three chow tiles in a
        // row at y 88.
        clearCenter();
        bufferGraphics.drawImage(smallTileFrame, 57, 43, 20);
        bufferGraphics.drawImage(smallTileFaces[discardTile], 57, 44, 20);
        // Pass is highlighted when cursor is 0; chow starts selected with cursor 1.
        int passColumn = 1;
        if (cursor == 0) {
            passColumn = 0;
        }
        drawPassButton(73, 63, passColumn);
        int x = 68;
        // Arrows show on the sides where more chow choices exist.
        if (chowOption > 0) {
            drawArrow(58, 92, 0);
        }
        if (chowOption < results[0].chowCount - 1) {
            drawArrow(119, 92, 1);
        }
        int optionCount = results[0].chowCount;
        for (int k = 0; k < 3; k++) {
            int handIndex;
            // chowOptions holds three hand indexes per option, with -1 standing for the discard.
            // Options are read from the end, so chowOption 0 shows the last one.
            if ((handIndex = results[0].chowOptions[optionCount - 1 - chowOption][k]) != -1) {
                bufferGraphics.drawImage(smallTileFrame, x, 88, 20);
                bufferGraphics.drawImage(smallTileFaces[players[0].getTile(handIndex)], x, 89, 20);
            } else {
                bufferGraphics.drawImage(smallTileFrame, x, 88, 20);
                bufferGraphics.drawImage(smallTileFaces[discardTile], x, 89, 20);
            }
            // While pass is highlighted the chow tiles are shaded.
            if (cursor == 0) {
                bufferGraphics.drawImage(tileShade, x, 88, 20);
            }
            x += 16;
        }
        repaint();
        drawing = false;
    }

    private final void drawKongPrompt(int tile) {
        drawing = true;
        drawClaimPrompt(BUTTON_KONG, tile);
        repaint();
        drawing = false;
    }

    private final void drawWinPrompt(int tile) {
        drawing = true;
        drawClaimPrompt(BUTTON_WIN, tile);
        repaint();
        drawing = false;
    }

    private final void drawSelfDrawPrompt() {
        drawing = true;
        clearCenter();
        // The self-draw button is two 20-px halves with a middle strip, like drawPassButton,
        // holding glyph columns 4 and 5.
        int x = 49;
        bufferGraphics.setClip(49, 0, 20, 204);
        bufferGraphics.drawImage(buttons, 49 - cursor * 20, 55, 20);
        bufferGraphics.setClip(69, 0, 20, 204);
        bufferGraphics.drawImage(buttons, 69 - cursor * 20, 55, 20);
        for (int k = 0; k < 2; k++) {
            x += 10;
            bufferGraphics.setClip(x, 0, 10, 204);
            bufferGraphics.drawImage(buttons, x - 5 - cursor * 20, 55, 20);
        }
        bufferGraphics.setClip(52, 0, 13, 204);
        bufferGraphics.drawImage(buttonGlyphs[cursor], 52 - 13 * BUTTON_SELF_DRAW_1, 57, 20);
        bufferGraphics.setClip(72, 0, 13, 204);
        bufferGraphics.drawImage(buttonGlyphs[cursor], 72 - 13 * BUTTON_SELF_DRAW_2, 57, 20);
        bufferGraphics.setClip(0, 0, 176, 204);
        // The pass button sits to the right with the opposite highlight.
        drawPassButton(89, 55, 1 - cursor);
        // The drawn tile is centred on x 89 below the buttons.
        bufferGraphics.drawImage(handTileFrame, 89, 87, 17);
        bufferGraphics.drawImage(handTileFaces[players[0].getDrawnTile()], 89, 91, 17);
        repaint();
        drawing = false;
    }

    private final void drawHandTile(int tile, int x, int y, boolean raised) {
        int tileY = y;
        // Only in the discard step (phase 2) does the selected tile rise 5 px.
        if (phase == 2 && raised) {
            tileY -= 5;
        }
        bufferGraphics.drawImage(handTileFrame, x, tileY, 20);
        bufferGraphics.drawImage(handTileFaces[tile], x, tileY + 4, 20);
    }

    private final void drawMainMenuItem(int x, int y, int item, boolean selected) {
        int glyphX = x + 14;
        int glyphY = y + 6;
        int row = 0;
        if (selected) {
            row = 1;
        }
        // Same 70-px button build as drawGameMenuItem: caps at both ends and three 10-px middles.
        bufferGraphics.drawImage(menuButtonImages[row][0], x, y, 20);
        bufferGraphics.drawImage(menuButtonImages[row][0], x + 70, y, 24);
        for (int k = 20; k < 50; k += 10) {
            bufferGraphics.drawImage(menuButtonImages[row][1], x + k, y, 20);
        }
        // without a saved game the "continue" entry is skipped
        int offset = 0;
        // Without a saved game every shown index is read one entry later in mainMenuLabels.
        if (noSavedGame) {
            offset = 1;
        }
        for (int k = 0; k < mainMenuLabels[item + offset][1]; k++) {
            bufferGraphics.setClip(glyphX, 0, 13, 204);
            bufferGraphics.drawImage(menuLabelGlyphs, glyphX - (mainMenuLabels[item + offset][0] + k) * 13, glyphY, 20);
            // Label entry 1 has three glyphs spaced 14 px (about 41 px wide); two-glyph labels use
            // 26 px (about 39 px), so both fill the button alike.
            if (noSavedGame && item == 0 || !noSavedGame && item == 1) {
                glyphX += 14;
            } else {
                glyphX += 26;
            }
        }
        bufferGraphics.setClip(0, 0, 176, 204);
    }

    private final void drawOwnMeld(int tile, int kind, int x, int y) {
        // Seat 0's melds run left to right, tiles 13 px apart.
        int meldX = x;
        int step = 0;
        // A concealed kong shows three backs and the fourth tile face up, turned over the end of
        // the row.
        if (kind == 32) {
            for (int k = 0; k < 3; k++) {
                bufferGraphics.drawImage(concealedTile, meldX, y, 20);
                meldX += 13;
            }
            bufferGraphics.drawRegion(smallTileFrame, 0, 0, 14, 17, 6, meldX - 12, y + 1, 24);
            bufferGraphics.drawRegion(smallTileFaces[tile], 0, 0, 12, 15, 6, meldX - 1 - 12, y + 1, 24);
            return;
        }
        for (int k = 0; k < 3; k++) {
            bufferGraphics.drawImage(smallTileFrame, meldX, y, 20);
            bufferGraphics.drawImage(smallTileFaces[tile + step], meldX, y - 1, 20);
            meldX += 13;
            if (kind == 4) {
                step++;
            }
        }
        // An exposed kong's fourth tile is drawn turned, overlapping the end of the row.
        if (kind == 16) {
            bufferGraphics.drawRegion(smallTileFrame, 0, 0, 14, 17, 6, meldX - 12, y + 1, 24);
            bufferGraphics.drawRegion(smallTileFaces[tile], 0, 0, 12, 15, 6, meldX - 1 - 12, y + 1, 24);
        }
    }

    private final void drawOwnHand() {
        drawing = true;
        // Seat 0's hand is drawn face up with the selection raised.
        int tileCount = players[0].getTileCount();
        int callCount = players[0].getCallCount();
        // Restores the table under both hand rows before redrawing.
        bufferGraphics.setClip(23, 119, 108, 29);
        drawTable();
        bufferGraphics.setClip(23, 140, 134, 28);
        drawTable();
        bufferGraphics.setClip(0, 0, 176, 204);
        // Melds fill a 2×2 block at (25,126), (66,126), (23,148) and (64,148).
        if (callCount > 0) {
            int[] callTiles = players[0].getCallTiles();
            int[] callKinds = players[0].getCallKinds();
            drawOwnMeld(callTiles[0], callKinds[0], 25, 126);
            if (callCount > 1) {
                drawOwnMeld(callTiles[1], callKinds[1], 66, 126);
                if (callCount > 2) {
                    drawOwnMeld(callTiles[2], callKinds[2], 23, 148);
                    if (callCount > 3) {
                        drawOwnMeld(callTiles[3], callKinds[3], 64, 148);
                    }
                }
            }
        }
        int x = 23;
        int y = 124;
        if (tileCount > 0 && dealer == 0) {
            bufferGraphics.drawImage(dealerMarker, 121, 126, 20);
        }
        // With no melds, tiles 0..5 form the top row from x 23 and the rest a second row at y 145,
        // 16 px apart.
        if (callCount == 0) {
            for (int k = 0; k < tileCount; k++) {
                int tile = players[0].getTile(k);
                if (k == 6) {
                    x = 23;
                    y = 145;
                }
                drawHandTile(tile, x, y, cursor == k);
                x += 16;
            }
        } else if (callCount == 1) {
            x = 72;
            for (int k = 0; k < tileCount; k++) {
                if (k == 3) {
                    x = 23;
                    y = 145;
                }
                drawHandTile(players[0].getTile(k), x, y, cursor == k);
                x += 16;
            }
        } else if (callCount == 2) {
            x = 23;
            y = 145;
            for (int k = 0; k < tileCount; k++) {
                drawHandTile(players[0].getTile(k), x, 145, cursor == k);
                x += 16;
            }
        } else if (callCount == 3) {
            x = 64;
            y = 145;
            for (int k = 0; k < tileCount; k++) {
                drawHandTile(players[0].getTile(k), x, 145, cursor == k);
                x += 16;
            }
        } else if (callCount == 4) {
            x = 109;
            y = 145;
            for (int k = 0; k < tileCount; k++) {
                drawHandTile(players[0].getTile(k), x, 145, cursor == k);
                x += 16;
            }
        }
        int drawnTile;
        // The drawn tile sits 5 px past the last tile and is raised when cursor is tileCount or
        // more. With 13 tiles and no melds it lands at (140, 145).
        if ((drawnTile = players[0].getDrawnTile()) > 0) {
            x += 5;
            drawHandTile(drawnTile, x, y, cursor >= tileCount);
        }
        repaint();
        drawing = false;
    }

    private final void drawLines(String[] lines, int x, int y) {
        // Draws whole lines from fanDetailScroll, stopping with a more arrow at the page bottom.
        for (int line = fanDetailScroll; line < lines.length; line++) {
            bufferGraphics.drawString(lines[line], x, y, 20);
            y += fontHeight + 1;
            if (y + fontHeight + 6 > 204 - fontHeight - 6) {
                bufferGraphics.setClip(85, 0, 7, 204);
                bufferGraphics.drawImage(arrows, 85, y + 2, 20);
                bufferGraphics.setClip(0, 0, 176, 204);
                morePages = true;
                return;
            }
        }
    }

    private final void updateIntro(boolean start) {
        if (start) {
            // The first page starts two characters in.
            textX = 10 + charWidth * 2;
            textY = 5;
            textIndex = 0;
            drawPanel(bufferGraphics, true, bgColor, 0, 0, 176, 204);
            bufferGraphics.setColor(16777215);
            bufferGraphics.setFont(font);
            introPageFull = false;
        }
        // Types one character per tick; a line wraps when the next character would reach x 176.
        if (!introPageFull && textIndex < INTRO_TEXT.length()) {
            bufferGraphics.drawSubstring(INTRO_TEXT, textIndex, 1, textX, textY, 20);
            textX += charWidth;
            if (textX + charWidth >= 176) {
                textY += fontHeight;
                textX = 10;
                // The page is full once another row would pass y 199.
                if (textY + fontHeight >= 199) {
                    introPageFull = true;
                    introPauseTicks = 0;
                }
            }
        }
        // The index advances only while typing; reaching the end of the text also counts as a full
        // page.
        if (!introPageFull) {
            textIndex++;
            if (textIndex >= INTRO_TEXT.length()) {
                introPageFull = true;
                introPauseTicks = 0;
            }
        } else {
            introPauseTicks++;
            // A full page waits charsPerPage / 2 ticks, e.g. 84 ticks (8.4 s) for 169 characters,
            // then turns.
            if (introPauseTicks >= charsPerPage / 2) {
                nextIntroPage();
                introPageFull = false;
                introPauseTicks = 0;
            }
        }
        repaint();
    }

    private final void drawTable() {
        // Draws the whole table; callers set a clip first to restore only part of it.
        bufferGraphics.drawImage(tableBackground, 0, 0, 20);
    }

    private final void drawFanTotal(int x, int y, int seat) {
        // A white rule across the sheet, then the total value with a label glyph at each side.
        bufferGraphics.setColor(16777215);
        bufferGraphics.drawLine(24, y, 151, y);
        y += 6;
        bufferGraphics.setClip(140, 0, 12, 204);
        bufferGraphics.drawImage(scoreGlyphs, 140 - GameConstants.GLYPH_FAN * 12, y, 20);
        int numberX = drawNumber(results[seat].totalFan, 128, y, false);
        // The total label sits one 12-px glyph left of the number's leading slot.
        numberX -= 12;
        bufferGraphics.setClip(numberX, 0, 12, 204);
        bufferGraphics.drawImage(scoreGlyphs, numberX - GameConstants.GLYPH_TOTAL * 12, y, 20);
        bufferGraphics.setClip(0, 0, 176, 204);
    }

    private final void drawClaimPrompt(int glyph, int tile) {
        // Claim button: one 20-px piece at x 58 holding the given glyph, with the pass button
        // beside it at x 78.
        clearCenter();
        bufferGraphics.setClip(58, 0, 20, 204);
        bufferGraphics.drawImage(buttons, 58 - cursor * 20, 55, 20);
        bufferGraphics.setClip(61, 0, 13, 204);
        bufferGraphics.drawImage(buttonGlyphs[cursor], 61 - glyph * 13, 57, 20);
        bufferGraphics.setClip(0, 0, 176, 204);
        drawPassButton(78, 55, 1 - cursor);
        bufferGraphics.drawImage(handTileFrame, 89, 87, 17);
        // The tile concerned is centred under the buttons.
        bufferGraphics.drawImage(handTileFaces[tile], 88, 91, 17);
    }

    private final void drawLevelUp() {
        drawTable();
        // Panel centred near y 102, five font heights tall.
        drawPanel(bufferGraphics, true, 13815558, 0, 102 - fontHeight * 3, 176, 102 + fontHeight * 2);
        bufferGraphics.drawImage(portraits[GameConstants.CHAR_STRAIGHT], 6, 102 - fontHeight * 3 + 4 + 2, 20);
        int x = 31 + charWidth;
        int y = 102 - fontHeight * 3 + 7;
        int charIndex = 0;
        bufferGraphics.setFont(font);
        bufferGraphics.setColor(0);
        String text = "\u82b1\u6e05\u537f\uff1a\u6d69\u7537\uff0c\u606d\u559c\u4f60\u7b49\u7ea7\u4e0a\u5347\uff0c\u83b7\u5f97";
        int length = text.length();
        int part = 0;
        int count = 0;
        // the message is printed in three parts: greeting, new title (highlighted), closing
        while (count < length) {
            // Types the whole message in one call, wrapping before x 172.
            bufferGraphics.drawSubstring(text, charIndex, 1, x, y, 20);
            if ((x += charWidth) + charWidth + 2 > 172) {
                y += fontHeight;
                x = 31 + charWidth;
            }
            // After the last character of a part the counters go to -1, so the increments below
            // restart them at 0 with the next part; part 2 is the last.
            if (charIndex == length - 1 && part < 2) {
                part++;
                count = -1;
                charIndex = -1;
                if (part == 1) {
                    text = GameConstants.levelTitle(players[0].getLevel());
                    bufferGraphics.setColor(16190258);
                } else if (part == 2) {
                    text = "\u79f0\u53f7\u3002";
                    bufferGraphics.setColor(0);
                }
                length = text.length();
            }
            count++;
            charIndex++;
        }
        repaint();
    }

    private final void drawLeftMeld(int tile, int kind, int x, int y) {
        // Seat 3's melds stand on the left edge, stacked downward 13 px apart and turned a quarter
        // turn.
        int meldY = y;
        int step = 0;
        // A concealed kong shows three turned backs and one more back at the end.
        if (kind == 32) {
            for (int k = 0; k < 3; k++) {
                bufferGraphics.drawRegion(concealedTile, 0, 0, 14, 17, 5, x, meldY, 20);
                meldY += 13;
            }
            bufferGraphics.drawImage(concealedTile, x + 1, meldY - 12, 36);
            return;
        }
        for (int k = 0; k < 3; k++) {
            bufferGraphics.drawRegion(smallTileFrame, 0, 0, 14, 17, 5, x, meldY, 20);
            bufferGraphics.drawRegion(smallTileFaces[tile + step], 0, 0, 12, 15, 5, x - 1, meldY, 20);
            meldY += 13;
            if (kind == 4) {
                step++;
            }
        }
        // The fourth tile of an exposed kong is drawn upright over the end of the row.
        if (kind == 16) {
            bufferGraphics.drawImage(smallTileFrame, x + 1, meldY - 12, 36);
            bufferGraphics.drawImage(smallTileFaces[tile], x + 1, meldY - 1 - 12, 36);
        }
    }

    private final void drawLeftHand() {
        drawing = true;
        // Restores the table under the column of backs and the meld block.
        bufferGraphics.setClip(9, 19, 8, 135);
        drawTable();
        bufferGraphics.setClip(9, 39, 35, 78);
        drawTable();
        bufferGraphics.setClip(0, 0, 176, 204);
        int tileCount = players[3].getTileCount();
        int callCount = players[3].getCallCount();
        if (tileCount > 0 && dealer == 3) {
            bufferGraphics.drawRegion(dealerMarker, 0, 0, 18, 18, 5, 26, 37, 36);
        }
        if (callCount > 0) {
            int[] callTiles = players[3].getCallTiles();
            int[] callKinds = players[3].getCallKinds();
            // Melds fill a 2×2 block: x 26 and 8, from y 39 and 80.
            drawLeftMeld(callTiles[0], callKinds[0], 26, 39);
            if (callCount > 1) {
                drawLeftMeld(callTiles[1], callKinds[1], 26, 80);
                if (callCount > 2) {
                    drawLeftMeld(callTiles[2], callKinds[2], 8, 39);
                    if (callCount > 3) {
                        drawLeftMeld(callTiles[3], callKinds[3], 8, 80);
                    }
                }
            }
        }
        // Backs run downward from y 19, 9 px apart; the start moves down as melds take the column.
        int y = 19;
        if (callCount == 0) {
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(leftTileBack, 9, y, 20);
                y += 9;
            }
        } else if (callCount == 1) {
            y = 35;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(leftTileBack, 9, y, 20);
                y += 9;
            }
        } else if (callCount == 2) {
            y = 39;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(leftTileBack, 9, y, 20);
                y += 9;
            }
        } else if (callCount == 3) {
            y = 80;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(leftTileBack, 9, y, 20);
                y += 9;
            }
        } else if (callCount == 4) {
            y = 119;
            for (int k = 0; k < tileCount; k++) {
                bufferGraphics.drawImage(leftTileBack, 9, y, 20);
                y += 9;
            }
        }
        // The drawn tile follows the last back.
        if (players[3].getDrawnTile() > 0) {
            bufferGraphics.drawImage(leftTileBack, 9, y, 20);
        }
        repaint();
        drawing = false;
    }

    private final void drawScoreSheet(int seat) {
        drawPanel(bufferGraphics, true, bgColor, 0, 0, 176, 204);
        int x = 0;
        int y;
        // cursor is the page here: page 0 holds the hand and the first fan lines, later pages only
        // fan lines.
        if (cursor == 0) {
            y = 19;
        } else {
            y = 26;
        }
        int drawnCount = 0;
        if (cursor == 0) {
            int callCount = players[seat].getCallCount();
            // Exposed melds come first, two per row; the third and fourth go on a second row 23 px
            // down.
            if (callCount > 0) {
                x = 40;
                int[] callTiles = players[seat].getCallTiles();
                int[] callKinds;
                // Each kong in a row takes one more 16-px tile, so the row start moves 8 px left
                // per kong to stay centred.
                if ((callKinds = players[seat].getCallKinds())[0] == 16 || callKinds[0] == 32) {
                    x -= 8;
                }
                if (callCount > 1 && callKinds[1] == 16 || callKinds[1] == 32) {
                    x -= 8;
                }
                for (int call = 0; call < callCount; call++) {
                    int step = 0;
                    for (int k = 0; k < 3; k++) {
                        drawHandTile(callTiles[call] + step, x, y, false);
                        x += 16;
                        if (callKinds[call] == 4) {
                            step++;
                        }
                        drawnCount++;
                    }
                    if (callKinds[call] == 16 || callKinds[call] == 32) {
                        drawHandTile(callTiles[call], x, y, false);
                        x += 16;
                    }
                    x += 2;
                    if (call == 1) {
                        x = 24;
                        if (callCount > 2) {
                            if (callKinds[2] == 16 || callKinds[2] == 32) {
                                x -= 8;
                            }
                            if (callCount == 4 && callKinds[3] == 16 || callKinds[3] == 32) {
                                x -= 8;
                            }
                        }
                        y += 23;
                    }
                }
            }
            if (callCount == 0) {
                x = 40;
            }
            int groupCount;
            // Concealed groups come next, built from the meld list: kind 2 is a pair, 4 a chow, 8
            // a pong.
            if ((groupCount = players[seat].getMeldCount()) > 0) {
                int[] groupTiles = players[seat].getMeldTiles();
                int[] groupKinds = players[seat].getMeldKinds();
                int winningTile = players[seat].getWinningTile();
                int winningGroup = 0;
                // Finds the group holding the winning tile, last group first; group 0 is used if
                // none matches.
                for (int group = groupCount - 1; group >= 0; group--) {
                    if (groupKinds[group] == 2) {
                        if (groupTiles[group] == winningTile) {
                            winningGroup = group;
                            break;
                        }
                    } else if (groupKinds[group] == 4) {
                        // A chow holds the winning tile when it lies within tile..tile + 2.
                        if (groupTiles[group] <= winningTile && groupTiles[group] + 2 >= winningTile) {
                            winningGroup = group;
                            break;
                        }
                    } else if (groupKinds[group] == 8 && groupTiles[group] == winningTile) {
                        winningGroup = group;
                        break;
                    }
                }
                int remaining = groupCount;
                // Every other group is drawn; when three remain the row wraps to x 16, 25 px
                // lower.
                for (int group = groupCount - 1; group >= 0; group--) {
                    if (group != winningGroup) {
                        int step = 0;
                        int size = 3;
                        if (groupKinds[group] == 2) {
                            size = 2;
                        }
                        for (int k = 0; k < size; k++) {
                            drawHandTile(groupTiles[group] + step, x, y, false);
                            x += 16;
                            if (groupKinds[group] == 4) {
                                step++;
                            }
                            drawnCount++;
                        }
                        remaining--;
                        x += 2;
                        if (remaining == 3) {
                            x = 16;
                            y += 25;
                        }
                    }
                }
                // the winning group is drawn last, without the winning tile, which follows separately
                if (groupKinds[winningGroup] == 2) {
                    // The winning pair shows its other tile, a winning chow its two other tiles,
                    // and a winning pong two copies; the winning tile follows 4 px apart.
                    drawHandTile(groupTiles[winningGroup], x, y, false);
                    x += 16;
                    drawnCount++;
                } else if (groupKinds[winningGroup] != 8) {
                    for (int k = 0; k < 3; k++) {
                        if (groupTiles[winningGroup] + k != winningTile) {
                            drawHandTile(groupTiles[winningGroup] + k, x, y, false);
                            x += 16;
                            drawnCount++;
                        }
                    }
                } else {
                    drawHandTile(groupTiles[winningGroup], x, y, false);
                    x += 16;
                    drawnCount++;
                    drawHandTile(groupTiles[winningGroup], x, y, false);
                    x += 17;
                    drawnCount++;
                }
                x += 4;
                drawHandTile(winningTile, x, y, false);
                drawnCount++;
            }
            // If the groups gave fewer than 14 tiles, the concealed tiles are drawn plainly
            // instead, skipping one copy of the winning tile and placing it last.
            if (drawnCount < 14) {
                int winningTile = players[seat].getWinningTile();
                boolean skipped = false;
                for (int k = 0; k < players[seat].getTileCount(); k++) {
                    int tile = players[seat].getTile(k);
                    if (!skipped && tile == winningTile) {
                        skipped = true;
                    } else {
                        drawHandTile(tile, x, y, false);
                        x += 16;
                        if (k == 5) {
                            x = 16;
                            y += 25;
                        }
                    }
                }
                x += 4;
                drawHandTile(winningTile, x, y, false);
            }
            int lineY = 88;
            int winnerCharacter = players[winner].getCharacter();
            int actorCharacter = players[lastActor].getCharacter();
            int nameX;
            // Centres the result line. A self-draw has the winner's name plus 24 px of glyphs; a
            // discard win has both names plus about 60 px of connecting glyphs.
            if (winner == lastActor) {
                nameX = (176 - nameGlyphCounts[winnerCharacter] * 16 - 24) / 2;
            } else {
                nameX = (176 - (nameGlyphCounts[winnerCharacter] + nameGlyphCounts[actorCharacter]) * 16 - 60) / 2;
            }
            for (int k = 0; k < nameGlyphCounts[winnerCharacter]; k++) {
                bufferGraphics.setClip(nameX, 0, 16, 204);
                bufferGraphics.drawImage(nameGlyphs, nameX - (nameGlyphOffsets[winnerCharacter] + k) * 16, 88, 36);
                nameX += 16;
            }
            if (winner != lastActor) {
                bufferGraphics.setClip(nameX, 0, 12, 204);
                bufferGraphics.drawImage(scoreGlyphs, nameX - GameConstants.GLYPH_WIN_BY_1 * 12, 88, 36);
                nameX += 12;
                bufferGraphics.setClip(nameX, 0, 12, 204);
                bufferGraphics.drawImage(scoreGlyphs, nameX - GameConstants.GLYPH_WIN_BY_2 * 12, 88, 36);
                nameX += 12;
                bufferGraphics.setClip(nameX, 0, 12, 204);
                bufferGraphics.drawImage(scoreGlyphs, nameX - GameConstants.GLYPH_WIN_BY_3 * 12, 88, 36);
                nameX += 6;
                for (int k = 0; k < nameGlyphCounts[actorCharacter]; k++) {
                    bufferGraphics.setClip(nameX, 0, 16, 204);
                    bufferGraphics.drawImage(nameGlyphs, nameX - (nameGlyphOffsets[actorCharacter] + k) * 16, 88, 36);
                    nameX += 16;
                }
                bufferGraphics.setClip(nameX, 0, 12, 204);
                bufferGraphics.drawImage(scoreGlyphs, nameX - GameConstants.GLYPH_WIN_BY_4 * 12, 88, 36);
                nameX += 12;
                bufferGraphics.setClip(nameX, 0, 12, 204);
                bufferGraphics.drawImage(scoreGlyphs, nameX - GameConstants.GLYPH_WIN_BY_5 * 12, 88, 36);
                nameX += 12;
            } else {
                bufferGraphics.setClip(nameX, 0, 12, 204);
                bufferGraphics.drawImage(scoreGlyphs, nameX - GameConstants.GLYPH_SELF_DRAWN_1 * 12, 88, 36);
                nameX += 12;
                bufferGraphics.setClip(nameX, 0, 12, 204);
                bufferGraphics.drawImage(scoreGlyphs, nameX - GameConstants.GLYPH_SELF_DRAWN_2 * 12, 88, 36);
            }
            bufferGraphics.setClip(0, 0, 176, 204);
            lineY += 18;
            int line;
            for (line = 0; line < results[seat].fanCount; line++) {
                drawFanLine(nameX, lineY, seat, line);
                if ((lineY += 18) + 18 >= 204) {
                    scoreLinesShown = line;
                    cursorCount = 2;
                    break;
                }
            }
            // If every line fitted, the total goes on this page.
            if (line == results[seat].fanCount) {
                scoreLinesShown = results[seat].fanCount;
                drawFanTotal(nameX, lineY, seat);
            }
            if (cursorCount == 2) {
                drawArrow(85, 184, 3);
            }
        } else if (cursor == 1) {
            // Page 1 continues after the lines page 0 showed, from y 26, and raises cursorCount to
            // 3 if it also overflows.
            if (scoreLinesShown < results[seat].fanCount) {
                for (int line = scoreLinesShown + 1; line < results[seat].fanCount; line++) {
                    drawFanLine(0, y, seat, line);
                    if ((y += 18) + 18 >= 194) {
                        scorePageEnd = line;
                        cursorCount = 3;
                        break;
                    }
                }
            }
            if (scoreLinesShown < results[seat].fanCount) {
                scorePageEnd = results[seat].fanCount;
                drawFanTotal(0, y, seat);
            }
            if (cursorCount == 3) {
                drawArrow(85, 184, 3);
            }
        } else if (cursor == 2) {
            // Page 2 continues after scorePageEnd the same way.
            for (int line = scorePageEnd + 1; line < results[seat].fanCount; line++) {
                drawFanLine(0, y, seat, line);
                if ((y += 18) + 18 >= 194) {
                    scorePageEnd = line;
                    cursorCount = 4;
                    break;
                }
            }
            if (scorePageEnd < results[seat].fanCount) {
                scorePageEnd = results[seat].fanCount;
                drawFanTotal(0, y, seat);
            }
            if (cursorCount == 4) {
                drawArrow(85, 184, 3);
            }
        } else if (cursor == 3) {
            for (int line = scorePageStart + 1; line < results[seat].fanCount; line++) {
                drawFanLine(0, y, seat, line);
                if ((y += 18) + 18 >= 194) {
                    scorePageEnd = line;
                    cursorCount = 5;
                    break;
                }
            }
            if (scorePageStart < results[seat].fanCount) {
                scorePageEnd = results[seat].fanCount;
                drawFanTotal(0, y, seat);
            }
            if (cursorCount == 5) {
                drawArrow(85, 184, 3);
            }
        }
        repaint();
    }

    private final void openHelp() {
        // The help page is drawn with state -1, then revealed by the transition.
        state = -1;
        drawHelp();
        transitionImage = screenBuffer;
        startTransition();
        state = GameConstants.STATE_HELP_TRANSITION;
    }

    /**
     * Quits through the MIDlet, whose destroyApp disposes this canvas: the timer is cancelled
     * first so no further ticks are scheduled while images are dropped.
     */
    private final void exitGame() {
        midlet.shutdown();
    }

    /**
     * Called by the MIDlet's destroyApp when the host closes the game: stops the timer and drops
     * the images. It must not call back into the MIDlet, which is already being destroyed.
     */
    public final void dispose() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        freeAll();
    }

    private final void clearCenter() {
        // Panel over the centre play area, 47..131 by 33..123, where prompts and the discard view
        // draw.
        drawPanel(bufferGraphics, true, bgColor, 47, 33, 131, 123);
    }

    private final void clearGameMenuEdges() {
        // Redraws the frame clipped to the top and bottom 30-px bands, wiping items that scrolled
        // past the visible rows while keeping the rest.
        bufferGraphics.setClip(33, 29, 110, 30);
        drawPanel(bufferGraphics, true, bgColor, 33, 29, 143, 174);
        bufferGraphics.setClip(33, 144, 110, 30);
        drawPanel(bufferGraphics, true, bgColor, 33, 29, 143, 174);
    }

    private final void update() {
        // Skipped while a draw routine runs or a screen is being built.
        if (!drawing && state != -1) {
            if (state == GameConstants.STATE_SPLASH_LOGO) {
                splashTicks++;
                repaint();
                // The logo stays for 10 ticks (1 s), then the publisher splash.
                if (splashTicks >= 10) {
                    logoSplash = null;
                    loadProgress = 10;
                    state = GameConstants.STATE_SPLASH_PUBLISHER;
                    splashTicks = 0;
                    repaint();
                }
            } else if (state == GameConstants.STATE_SPLASH_PUBLISHER) {
                splashTicks++;
                repaint();
                // The publisher splash stays for 20 ticks, then loading starts.
                if (splashTicks >= 20) {
                    publisherSplash = null;
                    loadProgress = 10;
                    state = GameConstants.STATE_LOADING;
                    repaint();
                }
            } else {
                if (state == GameConstants.STATE_LOADING) {
                    // Menu images and game state load in this single tick; the bar advances
                    // through repaint calls along the way.
                    loadMenuResources(true);
                    initGame();
                    state = GameConstants.STATE_MENU_SLIDE_IN;
                    return;
                }
                if (state == GameConstants.STATE_LOADING_GAME) {
                    loadProgress = 10;
                    repaint();
                    loadGameResources();
                    // A new game plays the intro first; continuing goes straight to the table.
                    if (newGamePending) {
                        newGamePending = false;
                        updateIntro(true);
                        transitionImage = screenBuffer;
                        startTransition();
                        state = GameConstants.STATE_INTRO_TRANSITION;
                        return;
                    }
                    // Reveals the bare table. paint then starts the story or a match when the
                    // transition ends.
                    transitionImage = tableBackground;
                    startTransition();
                    state = GameConstants.STATE_GAME_START_TRANSITION;
                    return;
                }
                if (state == GameConstants.STATE_LOADING_MENU) {
                    loadProgress = 10;
                    repaint();
                    // Frees the game images and reloads the menu, then slides it in.
                    loadMenuFromGame();
                    transitionStep = 0;
                    state = GameConstants.STATE_MENU_SLIDE_IN;
                    return;
                }
                if (state == GameConstants.STATE_MENU_SLIDE_IN) {
                    // The slide in takes 11 ticks, steps 0..10.
                    drawMainMenuSlide();
                    transitionStep++;
                    if (transitionStep > 10) {
                        state = GameConstants.STATE_MAIN_MENU;
                    }
                    return;
                }
                if (state == GameConstants.STATE_MENU_SLIDE_OUT) {
                    drawMainMenuSlide();
                    transitionStep--;
                    // The slide out runs back past -2, then the game quits.
                    if (transitionStep < -2) {
                        exitGame();
                    }
                    return;
                }
                if (state == GameConstants.STATE_MAIN_MENU_SCROLL) {
                    // Scroll animation of 5 steps; at the end the menu is redrawn in full in its
                    // new place.
                    animateMainMenu();
                    if (scrollingDown) {
                        transitionStep++;
                        if (transitionStep > 5) {
                            state = -1;
                            drawMainMenu(true);
                            state = GameConstants.STATE_MAIN_MENU;
                            repaint();
                        }
                        return;
                    }
                    transitionStep--;
                    if (transitionStep < 0) {
                        state = -1;
                        drawMainMenu(true);
                        state = GameConstants.STATE_MAIN_MENU;
                        repaint();
                    }
                    return;
                }
                // Walks the highlight down one row per tick and scrolls once it reaches row 2,
                // until the last entry is highlighted.
                if (state == GameConstants.STATE_MAIN_MENU_ADVANCE) {
                    scrollingDown = true;
                    if (mainMenuCursor != 2) {
                        mainMenuCursor++;
                        drawMainMenu(false);
                        if (mainMenuTop + mainMenuCursor == mainMenuCount - 1) {
                            state = -1;
                            drawMainMenu(true);
                            state = GameConstants.STATE_MAIN_MENU;
                            repaint();
                            return;
                        }
                        if (mainMenuCursor == 2) {
                            mainMenuTop = mainMenuTop == mainMenuCount - 1 ? 0 : mainMenuTop + 1;
                            transitionStep = 0;
                        }
                    } else if (transitionStep <= 5) {
                        animateMainMenu();
                        transitionStep++;
                    } else if (mainMenuTop == mainMenuCount - 3) {
                        mainMenuTop = mainMenuCount - 3;
                        state = -1;
                        drawMainMenu(true);
                        state = GameConstants.STATE_MAIN_MENU;
                        repaint();
                    } else {
                        mainMenuTop = mainMenuTop == mainMenuCount - 1 ? 0 : mainMenuTop + 1;
                        transitionStep = 1;
                        animateMainMenu();
                        transitionStep = 2;
                    }
                } else {
                    // Same scroll animation for the in-game menu; the frame bands are cleaned when
                    // it ends.
                    if (state == GameConstants.STATE_GAME_MENU_SCROLL) {
                        animateGameMenu();
                        if (scrollingDown) {
                            transitionStep++;
                            if (transitionStep > 5) {
                                clearGameMenuEdges();
                                state = GameConstants.STATE_GAME_MENU;
                                repaint();
                            }
                            return;
                        }
                        transitionStep--;
                        if (transitionStep < 0) {
                            clearGameMenuEdges();
                            state = GameConstants.STATE_GAME_MENU;
                            repaint();
                        }
                        return;
                    }
                    // Idle menu ticks only animate the arrows.
                    if (state == GameConstants.STATE_MAIN_MENU) {
                        arrowTick++;
                        if (arrowTick == 255) {
                            arrowTick = 0;
                        }
                        drawMainMenu(false);
                        return;
                    }
                    if (state == GameConstants.STATE_GAME_MENU) {
                        arrowTick++;
                        if (arrowTick == 255) {
                            arrowTick = 0;
                        }
                        drawGameMenu(false, false);
                        return;
                    }
                    if (state == GameConstants.STATE_HELP) {
                        // keep scrolling while an arrow key is held
                        if (heldDirection > 0) {
                            // Once held for 5 ticks, the arrow scrolls one step every tick until
                            // keyReleased.
                            if (keyRepeatTicks >= 5) {
                                scrollHelp(heldDirection == 2);
                                return;
                            }
                            keyRepeatTicks++;
                        }
                        return;
                    }
                    if (state == GameConstants.STATE_GAME_START_TRANSITION || state == GameConstants.STATE_RESUME_TRANSITION
                            || state == GameConstants.STATE_INTRO_TRANSITION || state == GameConstants.STATE_HELP_TRANSITION
                            || state == GameConstants.STATE_SETTINGS_TRANSITION || state == GameConstants.STATE_PROFILE_TRANSITION
                            || state == GameConstants.STATE_MAIN_MENU_TRANSITION) {
                        // Transitions advance one step per paint, so a tick just requests a
                        // repaint.
                        repaint();
                        return;
                    }
                    if (state == GameConstants.STATE_INTRO) {
                        updateIntro(false);
                        return;
                    }
                    if (state == GameConstants.STATE_STORY) {
                        updateStory(false);
                        return;
                    }
                }
            }
            // Only play continues past here; the menu-advance branch also ends here.
            if (state != GameConstants.STATE_PLAYING) {
                return;
            }
            // Waiting on the player for 10 s brings a hurry line, continued every second while it
            // has text left.
            if (awaitingPlayer) {
                waitTicks++;
                if (chatContinues && chatType == 2) {
                    if (waitTicks >= 10) {
                        hurryChat();
                    }
                } else if (waitTicks >= 100) {
                    chatContinues = false;
                    hurryChat();
                }
            } else {
                waitTicks = 0;
            }
            idleTicks++;
            // Idle chat is suppressed during the result screens and the dice roll.
            if (phase != 205 && phase != 204 && phase != 206 && phase != 202) {
                if (chatContinues && chatType == 1) {
                    if (idleTicks >= 10) {
                        idleChat();
                    }
                } else if (idleTicks >= 50) {
                    chatContinues = false;
                    idleChat();
                }
            }
            // One phase step per tick: 1-18 are seat 0, and 31-38, 61-68 and 91-98 the same steps
            // for seats 1-3, built by the *Phase helpers. A discard by seat 2, for example, moves
            // to winCheckPhase(3) = 93.
            switch (phase) {
                case 1:
                    {
                        int tile;
                        // An empty wall ends the round as a drawn game.
                        if ((tile = drawTile()) == -1) {
                            phase = 199;
                            return;
                        }
                        players[0].setDrawnTile(tile);
                        drawOwnHand();
                        // The drawn tile is analysed as a self-draw, with the kong flag if the
                        // last action was a kong.
                        results[0] = players[0].analyze(tile, seenTiles[tile], wallCount, true, kongDrawFlags[0], false, false);
                        // Options are offered in order: win, kong of the drawn tile, added kong
                        // with it, a kong already in hand, an added kong from hand; otherwise the
                        // player discards.
                        if ((results[0].flags & 0x40) != 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawSelfDrawPrompt();
                            awaitingPlayer = true;
                            phase = 6;
                        } else if ((results[0].flags & 0x20) != 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getDrawnTile());
                            awaitingPlayer = true;
                            phase = 9;
                        } else if ((results[0].flags & 0x80) != 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getDrawnTile());
                            awaitingPlayer = true;
                            phase = 14;
                        } else if ((kongIndex = players[0].findConcealedKong(0)) >= 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getTile(kongIndex));
                            awaitingPlayer = true;
                            phase = 17;
                        } else if ((kongIndex = players[0].findAddedKong(0)) >= 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getTile(kongIndex));
                            awaitingPlayer = true;
                            phase = 18;
                        } else {
                            // The discard step starts with the drawn tile selected, at index
                            // tileCount.
                            cursorCount = players[0].getTileCount() + 1;
                            cursor = players[0].getTileCount();
                            awaitingPlayer = true;
                            phase = 2;
                            drawOwnHand();
                        }
                        // The flag is cleared after use, and the player is now the one who acted.
                        kongDrawFlags[0] = false;
                        lastActor = 0;
                        return;
                    }
                case 3:
                    // Seat 0 checks a win on another seat's discard. When seat 1 discarded, every
                    // other seat has checked, so pong checks start at seat 2 (64).
                    if ((results[0].flags & 0x40) != 0) {
                        cursorCount = 2;
                        cursor = 0;
                        drawWinPrompt(discardTile);
                        awaitingPlayer = true;
                        phase = 7;
                        return;
                    }
                    if (lastActor != 1) {
                        phase = 33;
                        return;
                    }
                    phase = 64;
                    return;
                case 4:
                    // Seat 0's kong or pong check. When seat 1 discarded, pong checks are done and
                    // seat 2 gets the chow check (65).
                    if ((results[0].flags & 0x10) != 0) {
                        cursorCount = 2;
                        cursor = 0;
                        drawKongPrompt(discardTile);
                        awaitingPlayer = true;
                        phase = 8;
                        return;
                    }
                    if ((results[0].flags & 8) != 0) {
                        cursorCount = 2;
                        cursor = 0;
                        drawPongPrompt();
                        awaitingPlayer = true;
                        phase = 10;
                        return;
                    }
                    if (lastActor != 1) {
                        phase = 34;
                        return;
                    }
                    phase = 65;
                    return;
                case 5:
                    // Only the seat after the discarder reaches a chow check; without a chow the
                    // player draws.
                    if ((results[0].flags & 4) != 0) {
                        cursorCount = 2;
                        cursor = 1;
                        chowOption = 0;
                        drawChowPrompt();
                        awaitingPlayer = true;
                        phase = 11;
                        return;
                    }
                    phase = 1;
                    return;
                case 12:
                    // Phases 12 and 13 end the round with seat 0 winning by self-draw or on a
                    // discard.
                    finishRound(0, true);
                    return;
                case 13:
                    finishRound(0, false);
                    return;
                case 15:
                    // If the player declines to rob the kong, seat 1 checks next. When seat 1 made
                    // the kong, seat 1 draws its replacement instead (31).
                    // Nothing has analysed the player for the kong tile yet, so it is done here.
                    results[0] = players[0].analyze(kongTile, seenTiles[kongTile], wallCount, false, false, true, false);
                    // A robbing win is offered first; otherwise the check moves on.
                    if ((results[0].flags & 0x40) != 0) {
                        cursorCount = 2;
                        cursor = 0;
                        drawWinPrompt(kongTile);
                        awaitingPlayer = true;
                        phase = 16;
                        return;
                    }
                    if (lastActor != 1) {
                        phase = 38;
                        return;
                    }
                    phase = 31;
                    return;
                case 31:
                    aiDraw(1);
                    return;
                case 32:
                    aiDiscard(1);
                    return;
                case 33:
                    aiWinOnDiscard(1);
                    return;
                case 34:
                    aiPongKong(1);
                    return;
                case 35:
                    aiChow(1);
                    return;
                case 36:
                    finishRound(1, true);
                    return;
                case 37:
                    finishRound(1, false);
                    return;
                case 38:
                    aiRobKong(1);
                    return;
                case 61:
                    aiDraw(2);
                    return;
                case 62:
                    aiDiscard(2);
                    return;
                case 63:
                    aiWinOnDiscard(2);
                    return;
                case 64:
                    aiPongKong(2);
                    return;
                case 65:
                    aiChow(2);
                    return;
                case 66:
                    finishRound(2, true);
                    return;
                case 67:
                    finishRound(2, false);
                    return;
                case 68:
                    aiRobKong(2);
                    return;
                case 91:
                    aiDraw(3);
                    return;
                case 92:
                    aiDiscard(3);
                    return;
                case 93:
                    aiWinOnDiscard(3);
                    return;
                case 94:
                    aiPongKong(3);
                    return;
                case 95:
                    aiChow(3);
                    return;
                case 96:
                    finishRound(3, true);
                    break;
                case 97:
                    finishRound(3, false);
                    return;
                case 98:
                    aiRobKong(3);
                    return;
                case 199:
                    // Shows the drawn-game message, and phase 205 waits for fire.
                    drawDrawnGame();
                    phase = 205;
                    return;
                case 202:
                    rollDice();
                    // Each tick rolls or holds the dice until rollDice moves on to the deal.
                    return;
                case 203:
                    deal();
                    return;
                default:
                    break;
            }
            return;
        }
    }

    // Phase numbers per seat: 0 = player, 1..3 = opponents.
    private static final int robKongCheckPhase(int seat) {
        // Robbing checks offer an added kong's tile to each other seat in turn.
        if (seat == 0) {
            return 15;
        }
        if (seat == 1) {
            return 38;
        }
        if (seat == 2) {
            return 68;
        }
        if (seat == 3) {
            return 98;
        }
        return -1;
    }

    private static final int winCheckPhase(int seat) {
        // Win check on a discard for the given seat; the chain starts at the seat after the
        // discarder.
        if (seat == 0) {
            return 3;
        }
        if (seat == 1) {
            return 33;
        }
        if (seat == 2) {
            return 63;
        }
        if (seat == 3) {
            return 93;
        }
        return -1;
    }

    private static final int chowCheckPhase(int seat) {
        // Chow check, reached only by the seat after the discarder.
        if (seat == 0) {
            return 5;
        }
        if (seat == 1) {
            return 35;
        }
        if (seat == 2) {
            return 65;
        }
        if (seat == 3) {
            return 95;
        }
        return -1;
    }

    private static final int drawTurnPhase(int seat) {
        // Draw step for the given seat; also used after a kong for the replacement tile.
        if (seat == 0) {
            return 1;
        }
        if (seat == 1) {
            return 31;
        }
        if (seat == 2) {
            return 61;
        }
        if (seat == 3) {
            return 91;
        }
        return -1;
    }

    private static final int pongCheckPhase(int seat) {
        // Pong or kong check on a discard for the given seat.
        if (seat == 0) {
            return 4;
        }
        if (seat == 1) {
            return 34;
        }
        if (seat == 2) {
            return 64;
        }
        if (seat == 3) {
            return 94;
        }
        return -1;
    }

    private static final int selfDrawWinPhase(int seat) {
        // Round end when the seat wins on its own draw.
        if (seat == 0) {
            return 12;
        }
        if (seat == 1) {
            return 36;
        }
        if (seat == 2) {
            return 66;
        }
        if (seat == 3) {
            return 96;
        }
        return -1;
    }

    private static final int discardTurnPhase(int seat) {
        // Discard step for the given seat.
        if (seat == 0) {
            return 2;
        }
        if (seat == 1) {
            return 32;
        }
        if (seat == 2) {
            return 62;
        }
        if (seat == 3) {
            return 92;
        }
        return -1;
    }

    private static final int discardWinPhase(int seat) {
        // Round end when the seat wins on a discard or by robbing a kong.
        if (seat == 0) {
            return 13;
        }
        if (seat == 1) {
            return 37;
        }
        if (seat == 2) {
            return 67;
        }
        if (seat == 3) {
            return 97;
        }
        return -1;
    }

    private final void hurryChat() {
        // Same as idleChat but picks from HURRY_CHAT and also resets the wait counter.
        if (phase != 205 && phase != 206 && phase != 204) {
            if (!chatContinues) {
                int roll = random.nextInt() & 0x7f;
                chatSeat = roll % 3 + 1;
                chatLine = roll % GameConstants.HURRY_CHAT_COUNT;
                chatType = 2;
                chatOffset = 0;
            }
            showChat(chatSeat, GameConstants.HURRY_CHAT, chatLine);
            idleTicks = 0;
            waitTicks = 0;
        }
    }

    // PNG signature and IHDR chunk header; the resource file stores the rest of each image.
    private final void initPngHeader() {
        // 16 fixed bytes; every image loaded later reuses them.
        pngBuffer = new byte[7000];
        pngBuffer[0] = -119;
        pngBuffer[1] = 80;
        pngBuffer[2] = 78;
        pngBuffer[3] = 71;
        pngBuffer[4] = 13;
        pngBuffer[5] = 10;
        pngBuffer[6] = 26;
        pngBuffer[7] = 10;
        pngBuffer[8] = 0;
        pngBuffer[9] = 0;
        pngBuffer[10] = 0;
        pngBuffer[11] = 13;
        pngBuffer[12] = 73;
        pngBuffer[13] = 72;
        pngBuffer[14] = 68;
        pngBuffer[15] = 82;
        // The resource file is opened on first use.
        resourceStream = null;
    }

    protected final void keyPressed(int keyCode) {
        // Any key skips the splash screens and starts loading.
        if (state == GameConstants.STATE_SPLASH_LOGO || state == GameConstants.STATE_SPLASH_PUBLISHER) {
            logoSplash = null;
            publisherSplash = null;
            loadProgress = 10;
            state = GameConstants.STATE_LOADING;
            repaint();
        }
        // Codes 21/-21 and 22/-22 are handled by state before the game actions. 22 opens the game
        // menu, selects a menu entry or opens a fan's detail; 21 goes back, or in the main menu
        // walks to the last entry. A 21 press that no state claims falls through to the
        // game-action switch.
        if (keyCode != 21 && keyCode != -21) {
            if (keyCode == 22 || keyCode == -22) {
                if (state == GameConstants.STATE_PLAYING) {
                    state = -1;
                    // Asks for a collection before drawing the menu over the game.
                    System.gc();
                    gameMenuTop = 0;
                    gameMenuCursor = 0;
                    drawGameMenu(true, true);
                    returnToGame = true;
                    state = GameConstants.STATE_GAME_MENU;
                    repaint();
                    return;
                }
                if (state == GameConstants.STATE_MAIN_MENU) {
                    selectMenuItem(true);
                    return;
                }
                if (state == GameConstants.STATE_GAME_MENU) {
                    selectMenuItem(false);
                    return;
                }
                // In the fan table this opens the highlighted fan's detail.
                if (state == GameConstants.STATE_HELP && helpTopic == 2) {
                    selectedFan = helpScroll + helpCursor;
                    fanDetailScroll = 0;
                    state = GameConstants.STATE_FAN_DETAIL;
                    drawFanDetail(selectedFan);
                }
                return;
            }
        } else {
            if (state == GameConstants.STATE_PROFILE) {
                resumeGame();
                return;
            }
            if (state == GameConstants.STATE_FAN_DETAIL) {
                state = -1;
                drawHelp();
                startTransition();
                state = GameConstants.STATE_HELP_TRANSITION;
                return;
            }
            // Leaves the discard view straight back to play, without a transition.
            if (state == GameConstants.STATE_DISCARDS) {
                redrawGame();
                state = GameConstants.STATE_PLAYING;
                return;
            }
            // Help returns to the game if it was opened from play, otherwise to the main menu.
            if (state == GameConstants.STATE_HELP) {
                if (returnToGame) {
                    returnToGame = false;
                    resumeGame();
                    return;
                }
                openMainMenu();
                return;
            }
            if (state == GameConstants.STATE_SETTINGS) {
                openMainMenu();
                return;
            }
            if (state == GameConstants.STATE_MAIN_MENU) {
                scrollingDown = true;
                if (mainMenuTop + mainMenuCursor != mainMenuCount - 1) {
                    if (mainMenuCursor != 2) {
                        state = GameConstants.STATE_MAIN_MENU_ADVANCE;
                        return;
                    }
                    mainMenuTop = mainMenuTop == mainMenuCount - 1 ? 0 : mainMenuTop + 1;
                    scrollingDown = false;
                    transitionStep = 0;
                    state = GameConstants.STATE_MAIN_MENU_ADVANCE;
                }
                return;
            }
            if (state == GameConstants.STATE_GAME_MENU) {
                resumeGame();
                return;
            }
        }
        // Other keys are read as game actions.
        int gameAction = getGameAction(keyCode);
        int tileCount = 0;
        // players is null until initGame, during splash and loading.
        if (players != null) {
            tileCount = players[0].getTileCount();
        }
        switch (gameAction) {
            case Canvas.UP:
                if (state != GameConstants.STATE_PLAYING) {
                    if (state == GameConstants.STATE_MAIN_MENU) {
                        // Up at the top row scrolls the list back one entry, wrapping, with a
                        // 5-step animation; elsewhere the highlight moves up.
                        if (mainMenuCursor == 0) {
                            mainMenuTop = mainMenuTop == 0 ? mainMenuCount - 1 : mainMenuTop - 1;
                            scrollingDown = false;
                            transitionStep = 5;
                            state = GameConstants.STATE_MAIN_MENU_SCROLL;
                        } else {
                            mainMenuCursor--;
                            drawMainMenu(false);
                        }
                        return;
                    }
                    if (state == GameConstants.STATE_GAME_MENU) {
                        if (gameMenuCursor == 0) {
                            gameMenuTop = gameMenuTop == 0 ? 5 : gameMenuTop - 1;
                            transitionStep = 5;
                            scrollingDown = false;
                            state = GameConstants.STATE_GAME_MENU_SCROLL;
                        } else {
                            gameMenuCursor--;
                            drawGameMenu(false, true);
                        }
                        return;
                    }
                    if (state == GameConstants.STATE_PROFILE) {
                        if (profileScroll > 0) {
                            profileScroll--;
                            drawProfile(profileSeat);
                        }
                        return;
                    }
                    if (state == GameConstants.STATE_DISCARDS) {
                        if (discardPage != 0) {
                            discardPage--;
                            drawDiscardView();
                        }
                        return;
                    }
                    if (state == GameConstants.STATE_FAN_DETAIL) {
                        fanDetailScroll = fanDetailScroll == 0 ? 0 : fanDetailScroll - 1;
                        drawFanDetail(selectedFan);
                        return;
                    }
                    if (state == GameConstants.STATE_HELP) {
                        scrollHelp(false);
                        heldDirection = 1;
                        return;
                    }
                    return;
                }
                switch (phase) {
                    case 2:
                        // Up and down swap rows in the discard step. With 13 or more tiles the
                        // rows are 0..5 and 6..: cursor 3 goes to 9, 8 to 2, and 12 or the drawn
                        // tile go to 5.
                        if (tileCount >= 13) {
                            if (cursor >= 12) {
                                cursor = 5;
                            } else if (cursor >= 6) {
                                cursor -= 6;
                            } else {
                                cursor += 6;
                            }
                        } else if (tileCount >= 10) {
                            // With 10..12 tiles the top row has three tiles (0..2) beside a meld:
                            // 9 and up go to 2, 6..8 back 6, 3..5 to 0, 0..2 down 6.
                            if (cursor >= 9) {
                                cursor = 2;
                            } else if (cursor >= 6) {
                                cursor -= 6;
                            } else if (cursor > 2) {
                                cursor = 0;
                            } else {
                                cursor += 6;
                            }
                        }
                        drawOwnHand();
                        break;
                    case 11:
                        // In the chow prompt up toggles between pass and chow, wrapping.
                        cursor = cursor == 0 ? cursorCount - 1 : cursor - 1;
                        drawChowPrompt();
                        break;
                    case 204:
                        // On the score sheet up goes back a page, stopping at page 0.
                        cursor = cursor == 0 ? 0 : cursor - 1;
                        drawScoreSheet(winner);
                        break;
                    default:
                        break;
                }
                return;
            case Canvas.LEFT:
                if (state == GameConstants.STATE_HELP) {
                    helpTopic = helpTopic == 0 ? 3 : helpTopic - 1;
                    helpScroll = 0;
                    drawHelp();
                    return;
                }
                if (state == GameConstants.STATE_SETTINGS) {
                    // The setting ranges 0..7, clamped at both ends.
                    settingLevel = settingLevel == 0 ? 0 : settingLevel - 1;
                    drawSettings(false);
                    return;
                }
                if (state == GameConstants.STATE_DISCARDS) {
                    viewedSeat = viewedSeat == 0 ? 3 : viewedSeat - 1;
                    discardPage = 0;
                    moreDiscards = false;
                    drawDiscardView();
                    return;
                }
                if (state == GameConstants.STATE_PROFILE) {
                    profileScroll = 0;
                    profileSeat = profileSeat == 0 ? 3 : profileSeat - 1;
                    drawProfile(profileSeat);
                    return;
                }
                if (state != GameConstants.STATE_PLAYING) {
                    return;
                }
                if (phase == 2) {
                    if (tileCount >= 13) {
                        // Left wraps within a row: with two full rows, 0 goes to 5 and 6 to the
                        // last index.
                        cursor = cursor == 0 ? 5 : cursor == 6 ? cursorCount - 1 : cursor - 1;
                    } else if (tileCount >= 10) {
                        cursor = cursor == 0 ? 2 : cursor == 3 ? cursorCount - 1 : cursor - 1;
                    } else {
                        cursor = cursor == 0 ? cursorCount - 1 : cursor - 1;
                    }
                } else if (phase == 11 && cursor == 1) {
                    // In the chow prompt with chow selected, left picks the previous choice.
                    chowOption = chowOption == 0 ? 0 : chowOption - 1;
                } else {
                    // Claim prompts clamp the cursor to 0..cursorCount - 1.
                    cursor = cursor == 0 ? 0 : cursor - 1;
                }
                // Redraws whichever prompt is up with the new selection.
                switch (phase) {
                    case 2:
                        drawOwnHand();
                        break;
                    case 6:
                        drawSelfDrawPrompt();
                        break;
                    case 7:
                        drawWinPrompt(discardTile);
                        break;
                    case 8:
                        drawKongPrompt(discardTile);
                        break;
                    case 9:
                    case 14:
                        drawKongPrompt(players[0].getDrawnTile());
                        break;
                    case 10:
                        drawPongPrompt();
                        break;
                    case 11:
                        drawChowPrompt();
                        break;
                    case 16:
                        drawWinPrompt(kongTile);
                        break;
                    case 17:
                    case 18:
                        drawKongPrompt(players[0].getTile(kongIndex));
                        break;
                    default:
                        break;
                }
                return;
            case Canvas.RIGHT:
                if (state == GameConstants.STATE_HELP) {
                    helpTopic = helpTopic == 3 ? 0 : helpTopic + 1;
                    helpScroll = 0;
                    drawHelp();
                    return;
                }
                if (state == GameConstants.STATE_SETTINGS) {
                    settingLevel = settingLevel == 7 ? 7 : settingLevel + 1;
                    drawSettings(false);
                    return;
                }
                if (state == GameConstants.STATE_DISCARDS) {
                    viewedSeat = viewedSeat == 3 ? 0 : viewedSeat + 1;
                    discardPage = 0;
                    moreDiscards = false;
                    drawDiscardView();
                    return;
                }
                if (state == GameConstants.STATE_PROFILE) {
                    profileScroll = 0;
                    profileSeat = profileSeat == 3 ? 0 : profileSeat + 1;
                    drawProfile(profileSeat);
                    return;
                }
                if (state != GameConstants.STATE_PLAYING) {
                    return;
                }
                if (phase == 2) {
                    if (tileCount >= 13) {
                        // Right wraps within a row: 5 goes to 0, and the last index back to 6.
                        cursor = cursor == 5 ? 0 : cursor == cursorCount - 1 ? 6 : cursor + 1;
                    } else if (tileCount >= 10) {
                        cursor = cursor == 2 ? 0 : cursor == cursorCount - 1 ? 3 : cursor + 1;
                    } else {
                        cursor = cursor == cursorCount - 1 ? 0 : cursor + 1;
                    }
                } else if (phase == 11) {
                    if (cursor == 1) {
                        // With chow selected, right picks the next choice, clamped at the last.
                        chowOption = chowOption == results[0].chowCount - 1 ? results[0].chowCount - 1 : chowOption + 1;
                    }
                } else {
                    cursor = cursor == cursorCount - 1 ? cursorCount - 1 : cursor + 1;
                }
                switch (phase) {
                    case 2:
                        drawOwnHand();
                        break;
                    case 6:
                        drawSelfDrawPrompt();
                        break;
                    case 7:
                        drawWinPrompt(discardTile);
                        break;
                    case 8:
                        drawKongPrompt(discardTile);
                        break;
                    case 9:
                    case 14:
                        drawKongPrompt(players[0].getDrawnTile());
                        break;
                    case 10:
                        drawPongPrompt();
                        break;
                    case 11:
                        drawChowPrompt();
                        break;
                    case 16:
                        drawWinPrompt(kongTile);
                        break;
                    case 17:
                    case 18:
                        drawKongPrompt(players[0].getTile(kongIndex));
                        break;
                    default:
                        break;
                }
                return;
            case Canvas.DOWN:
                if (state != GameConstants.STATE_PLAYING) {
                    if (state == GameConstants.STATE_MAIN_MENU) {
                        if (mainMenuCursor == 2) {
                            // Down at the bottom row scrolls the list forward one entry, wrapping,
                            // with the animation; elsewhere the highlight moves down.
                            mainMenuTop = mainMenuTop == mainMenuCount - 1 ? 0 : mainMenuTop + 1;
                            scrollingDown = true;
                            transitionStep = 0;
                            state = GameConstants.STATE_MAIN_MENU_SCROLL;
                            return;
                        }
                        mainMenuCursor++;
                        drawMainMenu(false);
                        return;
                    }
                    if (state == GameConstants.STATE_GAME_MENU) {
                        if (gameMenuCursor == 2) {
                            gameMenuTop = gameMenuTop == 5 ? 0 : gameMenuTop + 1;
                            transitionStep = 0;
                            scrollingDown = true;
                            state = GameConstants.STATE_GAME_MENU_SCROLL;
                            return;
                        }
                        gameMenuCursor++;
                        drawGameMenu(false, true);
                        return;
                    }
                    if (state == GameConstants.STATE_PROFILE) {
                        if (moreProfile) {
                            profileScroll++;
                            drawProfile(profileSeat);
                        }
                        return;
                    }
                    if (state == GameConstants.STATE_DISCARDS) {
                        if (moreDiscards) {
                            // Down advances one discard row only while rows were cut off.
                            discardPage++;
                        }
                        drawDiscardView();
                        return;
                    }
                    if (state == GameConstants.STATE_FAN_DETAIL) {
                        if (morePages) {
                            fanDetailScroll++;
                        }
                        drawFanDetail(selectedFan);
                        return;
                    }
                    if (state == GameConstants.STATE_HELP) {
                        scrollHelp(true);
                        heldDirection = 2;
                        return;
                    }
                    return;
                }
                switch (phase) {
                    case 2:
                        if (tileCount >= 13) {
                            if (cursor >= 12) {
                                cursor = 5;
                            } else if (cursor >= 6) {
                                cursor -= 6;
                            } else if (cursor < 6) {
                                cursor += 6;
                            }
                        } else if (tileCount >= 10) {
                            if (cursor >= 9) {
                                cursor = 2;
                            } else if (cursor >= 6) {
                                cursor -= 6;
                            } else if (cursor > 2) {
                                cursor = 0;
                            } else {
                                cursor += 6;
                            }
                        }
                        drawOwnHand();
                        break;
                    case 11:
                        cursor = (cursor + 1) % cursorCount;
                        drawChowPrompt();
                        break;
                    case 204:
                        // On the score sheet down goes to the next page while cursorCount allows.
                        cursor = cursor == cursorCount - 1 ? cursorCount - 1 : cursor + 1;
                        drawScoreSheet(winner);
                        break;
                    default:
                        break;
                }
                return;
            case Canvas.FIRE:
                if (state != GameConstants.STATE_PLAYING) {
                    if (state == GameConstants.STATE_INTRO) {
                        nextIntroPage();
                        return;
                    }
                    if (state == GameConstants.STATE_STORY) {
                        nextStoryLine();
                        return;
                    }
                    if (state == GameConstants.STATE_HELP) {
                        if (helpTopic == 2) {
                            selectedFan = helpScroll + helpCursor;
                            fanDetailScroll = 0;
                            drawFanDetail(selectedFan);
                            state = GameConstants.STATE_FAN_DETAIL;
                            return;
                        }
                        return;
                    }
                    if (state == GameConstants.STATE_MAIN_MENU) {
                        selectMenuItem(true);
                        return;
                    }
                    if (state == GameConstants.STATE_GAME_MENU) {
                        selectMenuItem(false);
                    }
                    return;
                }
                switch (phase) {
                    case 2:
                        // Discards the selected tile; seat 1 then checks it for a win first.
                        playerDiscard(cursor);
                        drawDiscards();
                        awaitingPlayer = false;
                        phase = 33;
                        drawOwnHand();
                        break;
                    case 6:
                        // Accepting a self-draw adds the drawn tile to the hand and ends the
                        // round.
                        if (cursor == 0) {
                            players[0].addTile(players[0].getDrawnTile());
                            awaitingPlayer = false;
                            phase = 12;
                            break;
                        }
                        // Passing on a self-draw offers the remaining kong options in the same
                        // order as the draw step, then the discard.
                        drawDiscards();
                        if ((results[0].flags & 0x20) != 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getDrawnTile());
                            awaitingPlayer = true;
                            phase = 9;
                            break;
                        }
                        if ((results[0].flags & 0x80) != 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getDrawnTile());
                            phase = 14;
                            break;
                        }
                        if ((kongIndex = players[0].findConcealedKong(0)) >= 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getTile(kongIndex));
                            awaitingPlayer = true;
                            phase = 17;
                            break;
                        }
                        if ((kongIndex = players[0].findAddedKong(0)) >= 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getTile(kongIndex));
                            awaitingPlayer = true;
                            phase = 18;
                            break;
                        }
                        cursorCount = players[0].getTileCount() + 1;
                        cursor = players[0].getTileCount();
                        phase = 2;
                        drawOwnHand();
                        break;
                    case 7:
                        // Accepting a win on the discard ends the round; passing continues the win
                        // chain like phase 3.
                        if (cursor == 0) {
                            players[0].addTile(discardTile);
                            awaitingPlayer = false;
                            phase = 13;
                            break;
                        }
                        drawDiscards();
                        awaitingPlayer = false;
                        if (lastActor != 1) {
                            phase = 33;
                            break;
                        }
                        phase = 64;
                        break;
                    case 8:
                        // Kong on a discard: the player then draws a replacement (phase 1).
                        if (cursor == 0) {
                            players[0].addKong(discardTile, false, false);
                            // The discard was already counted once as seen, so 3 more make all 4
                            // copies seen.
                            seenTiles[discardTile] += 3;
                            // Takes the claimed tile off the discard lists while lastActor is
                            // still the discarder.
                            undoLastDiscard();
                            drawDiscards();
                            kongDrawFlags[0] = true;
                            awaitingPlayer = false;
                            phase = 1;
                            drawOwnHand();
                            break;
                        }
                        // Declining the kong still offers a pong of the same tile.
                        cursor = 0;
                        drawPongPrompt();
                        phase = 10;
                        break;
                    case 9:
                        // Kong of four with the drawn tile: all 4 copies become seen and a
                        // replacement is drawn.
                        if (cursor == 0) {
                            players[0].addKong(players[0].getDrawnTile(), false, true);
                            seenTiles[players[0].getDrawnTile()] += 4;
                            players[0].setDrawnTile(0);
                            drawDiscards();
                            drawOwnHand();
                            kongDrawFlags[0] = true;
                            awaitingPlayer = false;
                            phase = 1;
                            break;
                        }
                        // Declining moves on to other kongs in hand, then the discard.
                        if ((kongIndex = players[0].findConcealedKong(0)) >= 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getTile(kongIndex));
                            awaitingPlayer = true;
                            phase = 17;
                            break;
                        }
                        if ((kongIndex = players[0].findAddedKong(0)) >= 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getTile(kongIndex));
                            awaitingPlayer = true;
                            phase = 18;
                            break;
                        }
                        drawDiscards();
                        cursorCount = players[0].getTileCount() + 1;
                        cursor = players[0].getTileCount();
                        phase = 2;
                        drawOwnHand();
                        break;
                    case 10:
                        // A pong needs no draw: the discard step starts on the last tile, and
                        // cursorCount is tileCount since there is no drawn tile.
                        if (cursor == 0) {
                            players[0].addPong(discardTile);
                            // Two copies come from the hand; the discard itself was already
                            // counted.
                            seenTiles[discardTile] += 2;
                            undoLastDiscard();
                            cursor = players[0].getTileCount() - 1;
                            cursorCount = players[0].getTileCount();
                            drawDiscards();
                            phase = 2;
                            drawOwnHand();
                            break;
                        }
                        drawDiscards();
                        awaitingPlayer = false;
                        // Declining the pong continues the pong chain like phase 4.
                        if (lastActor != 1) {
                            phase = 34;
                            break;
                        }
                        phase = 65;
                        break;
                    case 11:
                        if (cursor != 0) {
                            // The chosen option is looked up in reverse, matching drawChowPrompt's
                            // order.
                            players[0].addChow(discardTile, results[0], results[0].chowCount - 1 - chowOption);
                            undoLastDiscard();
                            cursor = players[0].getTileCount() - 1;
                            cursorCount = players[0].getTileCount();
                            drawDiscards();
                            phase = 2;
                            drawOwnHand();
                            break;
                        }
                        // Declining the chow means the player draws normally.
                        drawDiscards();
                        awaitingPlayer = false;
                        phase = 1;
                        break;
                    case 14:
                        // Adding the drawn tile to a pong: one more copy seen, then other seats
                        // may rob it, starting with seat 1 (38).
                        if (cursor == 0) {
                            players[0].addKong(players[0].getDrawnTile(), true, true);
                            seenTiles[players[0].getDrawnTile()]++;
                            kongTile = players[0].getDrawnTile();
                            players[0].setDrawnTile(0);
                            drawDiscards();
                            drawOwnHand();
                            kongDrawFlags[0] = true;
                            awaitingPlayer = false;
                            lastActor = 0;
                            phase = 38;
                            break;
                        }
                        if ((kongIndex = players[0].findConcealedKong(0)) >= 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getTile(kongIndex));
                            phase = 17;
                            break;
                        }
                        if ((kongIndex = players[0].findAddedKong(0)) >= 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getTile(kongIndex));
                            awaitingPlayer = true;
                            phase = 18;
                            break;
                        }
                        drawDiscards();
                        cursorCount = players[0].getTileCount() + 1;
                        cursor = players[0].getTileCount();
                        phase = 2;
                        drawOwnHand();
                        break;
                    case 16:
                        // Robbing the kong wins with that tile; declining passes the check to seat
                        // 1, or to seat 1's replacement draw if seat 1 made the kong.
                        if (cursor == 0) {
                            players[0].addTile(kongTile);
                            awaitingPlayer = false;
                            phase = 13;
                            break;
                        }
                        drawDiscards();
                        awaitingPlayer = false;
                        if (lastActor != 1) {
                            phase = 38;
                            break;
                        }
                        phase = 31;
                        break;
                    case 17:
                        if (cursor == 0) {
                            // Kong of four already in hand: the hand copy is removed, the drawn
                            // tile joins the hand, then a replacement is drawn.
                            players[0].addKong(players[0].getTile(kongIndex), false, true);
                            seenTiles[players[0].getTile(kongIndex)] += 4;
                            players[0].removeAt(kongIndex);
                            players[0].addTile(players[0].getDrawnTile());
                            players[0].setDrawnTile(0);
                            drawDiscards();
                            drawOwnHand();
                            kongDrawFlags[0] = true;
                            awaitingPlayer = false;
                            phase = 1;
                            break;
                        }
                        // Declining searches for another concealed kong after this one.
                        if ((kongIndex = players[0].findConcealedKong(kongIndex + 1)) >= 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getTile(kongIndex));
                            awaitingPlayer = true;
                            phase = 17;
                            break;
                        }
                        if ((kongIndex = players[0].findAddedKong(0)) >= 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getTile(kongIndex));
                            awaitingPlayer = true;
                            phase = 18;
                            break;
                        }
                        drawDiscards();
                        cursorCount = players[0].getTileCount() + 1;
                        cursor = players[0].getTileCount();
                        phase = 2;
                        drawOwnHand();
                        break;
                    case 18:
                        if (cursor == 0) {
                            // Adding a hand tile to a pong: the drawn tile takes its place, then
                            // rob checks start at seat 1.
                            players[0].addKong(players[0].getTile(kongIndex), true, true);
                            seenTiles[players[0].getTile(kongIndex)]++;
                            kongTile = players[0].getTile(kongIndex);
                            players[0].removeAt(kongIndex);
                            players[0].addTile(players[0].getDrawnTile());
                            players[0].setDrawnTile(0);
                            drawDiscards();
                            drawOwnHand();
                            kongDrawFlags[0] = true;
                            awaitingPlayer = false;
                            phase = 38;
                            lastActor = 0;
                            break;
                        }
                        if ((kongIndex = players[0].findAddedKong(kongIndex + 1)) >= 0) {
                            cursorCount = 2;
                            cursor = 0;
                            drawKongPrompt(players[0].getTile(kongIndex));
                            awaitingPlayer = true;
                            phase = 18;
                            break;
                        }
                        drawDiscards();
                        cursorCount = players[0].getTileCount() + 1;
                        cursor = players[0].getTileCount();
                        phase = 2;
                        drawOwnHand();
                        break;
                    case 204:
                        // The score sheet leads to the money changes.
                        drawScoreChanges(winner, results[winner].totalFan);
                        phase = 206;
                        break;
                    case 205:
                    case 206:
                        // A pending level-up shows its message first, as phase 207; the stage
                        // check waits for the next confirm.
                        if (levelUpPending) {
                            levelUpPending = false;
                            phase = -1;
                            drawLevelUp();
                            phase = 207;
                            break;
                        }
                        // Otherwise the stage end is judged; if no story starts, the next hand
                        // begins.
                        if (!checkStageEnd()) {
                            nextRound();
                        }
                        break;
                    case 207:
                        if (!checkStageEnd()) {
                            nextRound();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The 7 and 9 keys toggle the discard view during play, except on the result screens.
        if (keyCode == 55 || keyCode == 57) {
            if (state == GameConstants.STATE_PLAYING || state == GameConstants.STATE_DISCARDS) {
                if (phase == 204 || phase == 206 || phase == 207) {
                    return;
                }
                if (state == GameConstants.STATE_DISCARDS) {
                    redrawGame();
                    state = GameConstants.STATE_PLAYING;
                } else {
                    state = GameConstants.STATE_DISCARDS;
                    drawDiscardView();
                }
            }
            return;
        }
        // The 1 and 3 keys open the profile screen from play, or return from it.
        if (keyCode == 49 || keyCode == 51) {
            if (state == GameConstants.STATE_PLAYING || state == GameConstants.STATE_PROFILE) {
                profileScroll = 0;
                if (state == GameConstants.STATE_PROFILE) {
                    resumeGame();
                } else {
                    state = -1;
                    profileSeat = 0;
                    drawProfile(profileSeat);
                    transitionImage = screenBuffer;
                    startTransition();
                    state = GameConstants.STATE_PROFILE_TRANSITION;
                }
            }
            return;
        }
        // The star key opens help from play, and returns to the game from help or a fan's detail.
        if (keyCode == 42) {
            if (state == GameConstants.STATE_PLAYING) {
                returnToGame = true;
                state = -1;
                drawHelp();
                startTransition();
                state = GameConstants.STATE_HELP_TRANSITION;
                return;
            }
            if (returnToGame && (state == GameConstants.STATE_HELP || state == GameConstants.STATE_FAN_DETAIL)) {
                returnToGame = false;
                state = -1;
                redrawGame();
                startTransition();
                state = GameConstants.STATE_RESUME_TRANSITION;
            }
        }
    }

    protected final void keyReleased(int keyCode) {
        // Any release stops help auto-scroll.
        heldDirection = 0;
        keyRepeatTicks = 0;
    }

    private final void loadMenuResources(boolean full) {
        // Default setting, overwritten by loadData when a save exists.
        settingLevel = 4;
        // {first glyph column, glyph count} per main menu entry; entry 1 has three glyphs.
        mainMenuLabels = new int[4][2];
        mainMenuLabels[0][0] = 0;
        mainMenuLabels[0][1] = 2;
        mainMenuLabels[1][0] = 8;
        mainMenuLabels[1][1] = 3;
        mainMenuLabels[2][0] = 2;
        mainMenuLabels[2][1] = 2;
        mainMenuLabels[3][0] = 6;
        mainMenuLabels[3][1] = 2;
        loadProgress += 5;
        repaint();
        // Action codes per entry, matched in selectMenuItem: 0 continue, 1 new game, 4 help, 6
        // exit.
        mainMenuActions = new int[5];
        mainMenuActions[0] = 0;
        mainMenuActions[1] = 1;
        mainMenuActions[2] = 4;
        mainMenuActions[3] = 6;
        // Uses noSavedGame as it stands; loadData corrects the count through setNoSavedGame when
        // it runs later.
        if (noSavedGame) {
            mainMenuCount = 3;
        } else {
            mainMenuCount = 4;
        }
        loadProgress += 5;
        repaint();
        openResources();
        // The full load also brings images the game keeps: button pieces, corners, label glyphs,
        // setting images and arrows. Returning from a game reloads only the rest.
        if (full) {
            menuButtonImages = new Image[2][2];
            // Indexes are requested in ascending order, as loadImage's forward-only reading
            // requires.
            menuButtonImages[1][0] = loadImage(3);
            menuButtonImages[1][1] = loadImage(4);
            loadProgress += 5;
            repaint();
            menuButtonImages[0][0] = loadImage(5);
            menuButtonImages[0][1] = loadImage(6);
            loadProgress += 5;
            repaint();
        }
        menuBackground = loadImage(8);
        loadProgress += 10;
        repaint();
        menuFooter = loadImage(9);
        loadProgress += 10;
        repaint();
        if (full) {
            borderCorners = loadImage(19);
            loadProgress += 5;
            repaint();
            menuLabelGlyphs = loadImage(20);
            loadProgress += 5;
            repaint();
            settingBar = loadImage(22);
            settingLabel = loadImage(23);
            loadProgress += 5;
            repaint();
            settingBarBackground = loadImage(24);
            loadProgress += 5;
            repaint();
            arrows = loadImage(28);
            loadProgress += 5;
            repaint();
        }
        menuLogo = loadImage(45);
        loadProgress += 15;
        repaint();
        closeResources();
    }

    private final void loadData() {
        try {
            RecordStore store;
            // Record 1 holds the save in saveData's field order; the fields must be read in
            // exactly that order.
            byte[] record = (store = RecordStore.openRecordStore("mahJong_Rms", false)).getRecord(1);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
            DataInputStream dataStream = new DataInputStream(byteStream);
            noSavedGame = dataStream.readBoolean();
            storyPending = dataStream.readBoolean();
            settingLevel = dataStream.readInt();
            stage = dataStream.readInt();
            players[0].setLevel(dataStream.readInt());
            for (int seat = 0; seat < 4; seat++) {
                players[seat].setMoney(dataStream.readInt());
                players[seat].setCharacter(dataStream.readInt());
                players[seat].setWins(dataStream.readInt());
                players[seat].setGamesPlayed(dataStream.readInt());
            }
            dataStream.close();
            store.closeRecordStore();
            // A save marked with no game still keeps its setting but resets the player to stage-0
            // opponents and money.
            if (noSavedGame) {
                setNoSavedGame(true);
                players[0].setLevel(0);
                for (int seat = 0; seat < 4; seat++) {
                    players[seat].setMoney(GameConstants.startingMoney(GameConstants.STAGE_CHARACTERS[0][seat], 0));
                    players[seat].setCharacter(GameConstants.STAGE_CHARACTERS[0][seat]);
                }
            }
            dataLoaded = true;
        } catch (Exception e) {
            setNoSavedGame(true);
            settingLevel = 4;
            stage = 0;
            players[0].setLevel(0);
            for (int seat = 0; seat < 4; seat++) {
                players[seat].setMoney(GameConstants.startingMoney(GameConstants.STAGE_CHARACTERS[0][seat], 0));
                players[seat].setCharacter(GameConstants.STAGE_CHARACTERS[0][seat]);
            }
            dataLoaded = true;
            saveData();
        }
    }

    private final void loadSplashResources() {
        // Splash images, loaded in ascending index order.
        openResources();
        publisherSplash = loadImage(7);
        loadingMarker = loadImage(11);
        loadingBarEnd = loadImage(12);
        logoSplash = loadImage(21);
        loadingTitle = loadImage(34);
        closeResources();
    }

    // Tile ids: suits at 1-9, 11-19, 21-29, winds 31-34, dragons 35-37.
    private final int drawTile() {
        // -1 tells callers the wall is empty.
        if (wallCount == 0) {
            return -1;
        }
        int tile;
        // Rejection sampling: (nextInt & 0x3f) % 38 maps 0..63 to ids 0..37, giving ids 0..25
        // twice the chance of 26..37 before rejection; 45 becomes 7. Multiples of 10 and exhausted
        // ids are redrawn.
        for (tile = (random.nextInt() & 0x3f) % 38; tile % 10 == 0 || wall[tile] <= 0; tile = (random.nextInt() & 0x3f) % 38) {}
        wall[tile]--;
        wallCount--;
        // Draws are shown at once in the wall counter.
        drawWallCount();
        return tile;
    }

    private final int drawDragonTile() {
        if (wallCount == 0) {
            return -1;
        }
        // Tries a random dragon (35..37) up to 1000 times, then falls back to any tile.
        int dragon = (random.nextInt() & 0x3f) % 3;
        int tries = 0;
        for (; wall[dragon + 35] <= 0 && ++tries < 1000; dragon = (random.nextInt() & 0x3f) % 3) {}
        int tile;
        if (tries >= 1000) {
            tile = drawTile();
        } else {
            wall[dragon + 35]--;
            wallCount--;
            tile = dragon + 35;
        }
        return tile;
    }

    private final int drawWindTile() {
        if (wallCount == 0) {
            return -1;
        }
        // Same scheme for the winds, ids 31..34.
        int wind = (random.nextInt() & 0x3f) % 4;
        int tries = 0;
        for (; wall[wind + 31] <= 0 && ++tries < 1000; wind = (random.nextInt() & 0x3f) % 4) {}
        int tile;
        if (tries >= 1000) {
            tile = drawTile();
        } else {
            wall[wind + 31]--;
            wallCount--;
            tile = wind + 31;
        }
        return tile;
    }

    private final void nextStoryLine() {
        storyLine++;
        textIndex = 0;
        textX = 40;
        textY = 186 - fontHeight / 2;
        storyPause = 0;
        // When the stage's last line has been shown the story ends.
        if (storyLine >= GameConstants.STORY_TEXT[stage].length) {
            storyPending = false;
            // Stage values at or above STAGE_COUNT end at the main menu with all progress reset
            // and saved, so a later start offers no Continue; the others start a match.
            if (stage >= GameConstants.STAGE_COUNT) {
                setNoSavedGame(true);
                resetProgress();
                saveData();
                state = GameConstants.STATE_LOADING_MENU;
                loadProgress = 10;
                repaint();
            } else if (stage < GameConstants.STAGE_COUNT) {
                startNewMatch();
                state = GameConstants.STATE_PLAYING;
            }
            return;
        }
        // The next line gets a fresh panel with its own speaker's portrait.
        drawPanel(bufferGraphics, true, 13815558, 0, 168, 176, 204);
        bufferGraphics.drawImage(portraits[GameConstants.STORY_SPEAKERS[stage][storyLine]], 5, 173, 20);
    }

    private final int drawNineGatesTile(int suit) {
        if (wallCount == 0) {
            return -1;
        }
        // Picks a random slot of the 1,1,1..9,9,9 pool whose tile in the given suit is still in
        // the wall, giving up after 1000 tries.
        int slot = (random.nextInt() & 0x3f) % 13;
        int tries = 0;
        for (; (nineGatesPool[slot] <= 0 || wall[nineGatesPool[slot] + suit * 10] <= 0) && ++tries < 1000; slot = (random.nextInt() & 0x3f) % 13) {}
        int tile;
        if (tries >= 1000) {
            tile = drawTile();
        } else {
            tile = nineGatesPool[slot] + suit * 10;
            wall[nineGatesPool[slot] + suit * 10]--;
            wallCount--;
            // A used slot is zeroed so the hand gets each slot's number once.
            nineGatesPool[slot] = 0;
        }
        return tile;
    }

    private final int drawGreenTile() {
        if (wallCount == 0) {
            return -1;
        }
        int tile = (random.nextInt() & 0x3f) % 38;
        int tries = 0;
        // Accepts only ids 22, 23, 24, 26, 28 and 36: anything below 22, or above 24 and not 26,
        // 28 or 36, is redrawn.
        for (; (tile % 10 == 0 || wall[tile] <= 0 || tile < 22 || tile > 24 && tile != 26 && tile != 28 && tile != 36) && ++tries < 1000; tile = (random.nextInt()
                & 0x3f) % 38) {}
        if (tries >= 1000) {
            tile = drawTile();
        } else {
            wall[tile]--;
            wallCount--;
        }
        return tile;
    }

    private final void nextIntroPage() {
        introPage++;
        // Page n starts charsPerPage * n - 2 characters into the text, at the top-left.
        textIndex = charsPerPage * introPage - 2;
        textX = 10;
        textY = 5;
        // Past the last page the intro ends: the table is revealed with the story pending.
        if (introPage <= introPageCount && textIndex < INTRO_TEXT.length()) {
            bufferGraphics.setFont(font);
            introPageFull = false;
            drawPanel(bufferGraphics, true, bgColor, 0, 0, 176, 204);
        } else {
            state = -1;
            drawTable();
            transitionImage = screenBuffer;
            startTransition();
            storyPending = true;
            bufferGraphics.setFont(font);
            state = GameConstants.STATE_GAME_START_TRANSITION;
        }
        repaint();
    }

    private final int drawPair() {
        if (wallCount == 0) {
            return -1;
        }
        int tile;
        // Needs two copies left, removes both, and returns the id once; callers add it twice.
        for (tile = (random.nextInt() & 0x3f) % 38; tile % 10 == 0 || wall[tile] <= 1; tile = (random.nextInt() & 0x3f) % 38) {}
        wall[tile] -= 2;
        wallCount -= 2;
        return tile;
    }

    private final int drawStraightTile(int suit) {
        if (wallCount == 0) {
            return -1;
        }
        // Picks an unused slot 1..9 of the straight pool in the given suit, giving up after 1000
        // tries.
        int slot = (random.nextInt() & 0x3f) % 9;
        int tries = 0;
        for (; (straightPool[slot] <= 0 || wall[straightPool[slot] + suit * 10] <= 0) && ++tries < 1000; slot = (random.nextInt() & 0x3f) % 9) {}
        int tile;
        if (tries >= 1000) {
            tile = drawTile();
        } else {
            tile = straightPool[slot] + suit * 10;
            wall[straightPool[slot] + suit * 10]--;
            wallCount--;
            straightPool[slot] = 0;
        }
        return tile;
    }

    private final int drawOrphanTile() {
        if (wallCount == 0) {
            return -1;
        }
        // Picks an unused terminal or honour from the pool, giving up after 1000 tries.
        int slot = (random.nextInt() & 0x3f) % 13;
        int tries = 0;
        for (; (orphanPool[slot] <= 0 || wall[orphanPool[slot]] <= 0) && ++tries < 1000; slot = (random.nextInt() & 0x3f) % 13) {}
        int tile;
        if (tries >= 1000) {
            tile = drawTile();
        } else {
            tile = orphanPool[slot];
            wall[orphanPool[slot]]--;
            wallCount--;
            orphanPool[slot] = 0;
        }
        return tile;
    }

    private final void aiChow(int seat) {
        // AI seats take the first chow option whenever one is flagged, then discard.
        if ((results[seat].flags & 4) != 0) {
            players[seat].addChow(discardTile, results[seat], 0);
            undoLastDiscard();
            drawDiscards();
            drawSeat(seat);
            phase = discardTurnPhase(seat);
            return;
        }
        phase = drawTurnPhase(seat);
    }

    private final void aiPongKong(int seat) {
        // AI seats take a kong whenever flagged, before a pong. A kong leads to a replacement
        // draw, a pong straight to the discard.
        if ((results[seat].flags & 0x10) != 0) {
            players[seat].addKong(discardTile, false, false);
            seenTiles[discardTile] += 3;
            undoLastDiscard();
            drawDiscards();
            drawSeat(seat);
            phase = drawTurnPhase(seat);
            return;
        }
        if ((results[seat].flags & 8) != 0) {
            players[seat].addPong(discardTile);
            seenTiles[discardTile] += 2;
            undoLastDiscard();
            drawDiscards();
            drawSeat(seat);
            phase = discardTurnPhase(seat);
            return;
        }
        // The pong chain moves to the next seat until it reaches the discarder; then the seat
        // after the discarder checks a chow.
        if (lastActor != (seat + 1) % 4) {
            phase = pongCheckPhase((seat + 1) % 4);
            return;
        }
        phase = chowCheckPhase((seat + 2) % 4);
    }

    private final void aiRobKong(int seat) {
        // The kong tile is analysed as a possible robbing win for this seat.
        results[seat] = players[seat].analyze(kongTile, seenTiles[kongTile], wallCount, false, false, true, false);
        if ((results[seat].flags & 0x40) != 0) {
            players[seat].addTile(kongTile);
            phase = discardWinPhase(seat);
            return;
        }
        // Passes to the next seat; when the next seat is the kong maker, that seat draws its
        // replacement.
        if (lastActor != (seat + 1) % 4) {
            phase = robKongCheckPhase((seat + 1) % 4);
            return;
        }
        phase = drawTurnPhase((seat + 1) % 4);
    }

    private final void aiWinOnDiscard(int seat) {
        // AI seats declare every win they are offered.
        if ((results[seat].flags & 0x40) != 0) {
            players[seat].addTile(discardTile);
            phase = discardWinPhase(seat);
            return;
        }
        // The win chain moves on until it reaches the discarder, then pong checks start at the
        // seat after the discarder.
        if (lastActor != (seat + 1) % 4) {
            phase = winCheckPhase((seat + 1) % 4);
            return;
        }
        phase = pongCheckPhase((seat + 2) % 4);
    }

    private final void aiDraw(int seat) {
        int tile;
        // An empty wall ends the round as a drawn game.
        if ((tile = drawTile()) == -1) {
            phase = 199;
            return;
        }
        players[seat].setDrawnTile(tile);
        drawSeat(seat);
        results[seat] = players[seat].analyze(tile, seenTiles[tile], wallCount, true, kongDrawFlags[seat], false, false);
        // Same order as the player's draw step, but the AI accepts the first option found.
        if ((results[seat].flags & 0x40) != 0) {
            players[seat].addTile(tile);
            phase = selfDrawWinPhase(seat);
        } else if ((results[seat].flags & 0x20) != 0) {
            players[seat].addKong(tile, false, true);
            players[seat].setDrawnTile(0);
            drawSeat(seat);
            kongDrawFlags[seat] = true;
            phase = drawTurnPhase(seat);
        } else if ((results[seat].flags & 0x80) != 0) {
            players[seat].addKong(tile, true, true);
            seenTiles[tile]++;
            players[seat].setDrawnTile(0);
            drawSeat(seat);
            kongDrawFlags[seat] = true;
            kongTile = tile;
            lastActor = seat;
            phase = robKongCheckPhase((seat + 1) % 4);
        } else if ((kongIndex = players[seat].findConcealedKong(0)) >= 0) {
            players[seat].addKong(players[seat].getTile(kongIndex), false, true);
            players[seat].removeAt(kongIndex);
            players[seat].addTile(players[seat].getDrawnTile());
            drawSeat(seat);
            kongDrawFlags[seat] = true;
            phase = drawTurnPhase(seat);
        } else {
            players[seat].addTile(tile);
            players[seat].setDrawnTile(0);
            kongDrawFlags[seat] = false;
            phase = discardTurnPhase(seat);
        }
        lastActor = seat;
    }

    private final void aiDiscard(int seat) {
        // pickDiscard chooses the hand index to throw.
        int index = players[seat].pickDiscard();
        discardTile = players[seat].getTile(index);
        addDiscard(discardTile);
        discardsBySeat[seat][discardCountsBySeat[seat]] = discardTile;
        discardCountsBySeat[seat]++;
        players[seat].removeAt(index);
        // The seat after the discarder is analysed with the last argument true and the other two
        // with false; only that seat reaches a chow check.
        results[(seat + 1) % 4] = players[(seat + 1) % 4].analyze(discardTile, seenTiles[discardTile], wallCount, false, false, false, true);
        results[(seat + 2) % 4] = players[(seat + 2) % 4].analyze(discardTile, seenTiles[discardTile], wallCount, false, false, false, false);
        results[(seat + 3) % 4] = players[(seat + 3) % 4].analyze(discardTile, seenTiles[discardTile], wallCount, false, false, false, false);
        drawDiscards();
        drawSeat(seat);
        lastActor = seat;
        // lastActor marks the discarder, so the claim chains can tell when they have gone round.
        phase = winCheckPhase((seat + 1) % 4);
    }

    private final void openResources() {
        // Opening resets resourceIndex so the first loadImage skips from the file start.
        if (resourceStream == null) {
            resourceIndex = -1;
            resourceStream = new DataInputStream(getClass().getResourceAsStream("/mj60.boq"));
        }
    }

    protected final void paint(Graphics graphics) {
        // Nothing is drawn while a screen is being built.
        if (state < 0) {
            return;
        }
        if (state == GameConstants.STATE_SPLASH_LOGO) {
            // Each splash is drawn once and its image dropped; later paints leave the screen as it
            // is.
            if (logoSplash != null) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 176, 204);
                graphics.drawImage(logoSplash, 88, 102, 3);
                logoSplash = null;
            }
            return;
        }
        if (state == GameConstants.STATE_SPLASH_PUBLISHER) {
            if (publisherSplash != null) {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, 176, 204);
                graphics.drawImage(publisherSplash, 88, 102, 3);
                publisherSplash = null;
            }
            return;
        }
        if (state != GameConstants.STATE_LOADING && state != GameConstants.STATE_LOADING_GAME && state != GameConstants.STATE_LOADING_MENU) {
            if (state == GameConstants.STATE_INTRO_TRANSITION) {
                // Each transition state paints one reveal step per call and switches to its target
                // state when paintTransition returns false.
                if (!paintTransition(graphics)) {
                    state = -1;
                    updateIntro(true);
                    state = GameConstants.STATE_INTRO;
                }
                return;
            }
            if (state == GameConstants.STATE_GAME_START_TRANSITION) {
                if (!paintTransition(graphics)) {
                    // After the bare table is revealed, a pending story plays first, otherwise a
                    // match starts.
                    if (storyPending) {
                        state = -1;
                        updateStory(true);
                        state = GameConstants.STATE_STORY;
                    } else {
                        state = -1;
                        startNewMatch();
                        state = GameConstants.STATE_PLAYING;
                    }
                }
                return;
            }
            if (state == GameConstants.STATE_RESUME_TRANSITION) {
                if (!paintTransition(graphics)) {
                    state = GameConstants.STATE_PLAYING;
                }
                return;
            }
            if (state == GameConstants.STATE_HELP_TRANSITION) {
                if (!paintTransition(graphics)) {
                    state = GameConstants.STATE_HELP;
                }
                return;
            }
            if (state == GameConstants.STATE_SETTINGS_TRANSITION) {
                if (!paintTransition(graphics)) {
                    state = GameConstants.STATE_SETTINGS;
                }
                return;
            }
            if (state == GameConstants.STATE_PROFILE_TRANSITION) {
                if (!paintTransition(graphics)) {
                    state = GameConstants.STATE_PROFILE;
                }
                return;
            }
            if (state == GameConstants.STATE_MAIN_MENU_TRANSITION) {
                if (!paintTransition(graphics)) {
                    state = GameConstants.STATE_MAIN_MENU;
                }
                return;
            }
            // Normal screens just copy the off-screen frame.
            graphics.drawImage(screenBuffer, 0, 0, 20);
            return;
        }
        // The loading bar is drawn only while progress is 85 or less.
        if (loadProgress > 85) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 204);
        graphics.drawImage(loadingTitle, 88, 97, 33);
        graphics.drawImage(loadingBarEnd, 33, 122, 20);
        graphics.drawImage(loadingBarEnd, 146, 122, 24);
        for (int k = 0; k < LOADING_BAR_COLORS.length; k++) {
            graphics.setColor(LOADING_BAR_COLORS[k]);
            graphics.drawLine(37, 122 + k, 142, 122 + k);
        }
        graphics.setColor(16777215);
        // The white fill line is loadProgress px long, and the marker follows its end.
        graphics.drawLine(37, 125, 37 + loadProgress, 125);
        graphics.drawImage(loadingMarker, 39 + loadProgress, 126, 3);
    }

    private final void playerDiscard(int index) {
        // Discarding a hand tile moves the drawn tile into the hand; choosing index tileCount
        // discards the drawn tile itself.
        if (index < players[0].getTileCount()) {
            discardTile = players[0].getTile(index);
            players[0].removeAt(index);
            if (players[0].getDrawnTile() != 0) {
                players[0].addTile(players[0].getDrawnTile());
            }
        } else {
            discardTile = players[0].getDrawnTile();
        }
        addDiscard(discardTile);
        discardsBySeat[0][discardCountsBySeat[0]++] = discardTile;
        lastActor = 0;
        players[0].setDrawnTile(0);
        // Every opponent is analysed for the new discard before the win chain starts at seat 1.
        results[1] = players[1].analyze(discardTile, seenTiles[discardTile], wallCount, false, false, false, true);
        results[2] = players[2].analyze(discardTile, seenTiles[discardTile], wallCount, false, false, false, false);
        results[3] = players[3].analyze(discardTile, seenTiles[discardTile], wallCount, false, false, false, false);
    }

    private final void freeButtons() {
        // Dropping these references lets the images be collected when returning to the menu.
        for (int k = 0; k < 2; k++) {
            buttonGlyphs[k] = null;
        }
        buttonGlyphs = null;
        buttons = null;
    }

    private final void freeTiles() {
        // Tile faces are dropped per entry and then the arrays.
        for (int k = 0; k < 38; k++) {
            handTileFaces[k] = null;
            smallTileFaces[k] = null;
        }
        handTileFaces = null;
        smallTileFaces = null;
        leftTileBack = null;
        rightTileBack = null;
        handTileFrame = null;
        smallTileFrame = null;
        topTileBack = null;
        dealerMarker = null;
        tileShade = null;
        concealedTile = null;
    }

    private final void freeDice() {
        diceImage = null;
    }

    private final void freeGameMenu() {
        gameMenuActions = null;
        for (int k = 0; k < 6; k++) {
            gameMenuLabels[k] = null;
        }
        gameMenuLabels = null;
    }

    private final void freeNames() {
        nameGlyphOffsets = null;
        nameGlyphCounts = null;
        nameplateParts[0] = null;
        nameplateParts[1] = null;
        nameplateParts = null;
        nameGlyphs = null;
    }

    private final void freeMainMenu() {
        for (int k = 0; k < 4; k++) {
            mainMenuLabels[k] = null;
        }
        mainMenuLabels = null;
        mainMenuActions = null;
        menuLogo = null;
        menuBackground = null;
        menuFooter = null;
    }

    private final void freeAll() {
        // Called from dispose; each reference is dropped whether or not it was loaded, with null
        // checks before indexing arrays.
        loadingTitle = null;
        loadingMarker = null;
        loadingBarEnd = null;
        if (handTileFaces != null) {
            for (int k = 0; k < 38; k++) {
                handTileFaces[k] = null;
                smallTileFaces[k] = null;
            }
        }
        handTileFaces = null;
        smallTileFaces = null;
        leftTileBack = null;
        rightTileBack = null;
        handTileFrame = null;
        smallTileFrame = null;
        topTileBack = null;
        dealerMarker = null;
        tileShade = null;
        concealedTile = null;
        diceImage = null;
        if (buttonGlyphs != null) {
            buttonGlyphs[0] = null;
            buttonGlyphs[1] = null;
        }
        buttonGlyphs = null;
        buttons = null;
        arrows = null;
        borderCorners = null;
        if (menuButtonImages != null) {
            menuButtonImages[0][0] = null;
            menuButtonImages[0][1] = null;
            menuButtonImages[1][0] = null;
            menuButtonImages[1][1] = null;
        }
        menuButtonImages = null;
        menuLabelGlyphs = null;
        mainMenuLabels = null;
        mainMenuActions = null;
        menuLogo = null;
        menuBackground = null;
        menuFooter = null;
        settingLabel = null;
        settingBar = null;
        settingBarBackground = null;
        portraits = null;
        nameGlyphOffsets = null;
        nameGlyphCounts = null;
        if (nameplateParts != null) {
            nameplateParts[0] = null;
            nameplateParts[1] = null;
        }
        nameplateParts = null;
        nameGlyphs = null;
        backgroundTile = null;
        tableEmblem = null;
        scoreGlyphs = null;
        digitImage = null;
        tableBackground = null;
    }

    private final void freePortraits() {
        // All eight portrait slots are dropped.
        for (int k = 0; k < 8; k++) {
            portraits[k] = null;
        }
        portraits = null;
    }

    private final void freeScoreGlyphs() {
        scoreGlyphs = null;
        digitImage = null;
    }

    private final void freeTable() {
        tableBackground = null;
    }

    private final void undoLastDiscard() {
        // Must run while lastActor is still the discarder. seenTiles keeps its count, so claimers
        // add only their own copies.
        discardCount--;
        discardCountsBySeat[lastActor]--;
    }

    private final void resetPools() {
        // Refills the biased-deal pools each round, since dealing zeroes the slots it uses.
        for (int k = 0; k < 9; k++) {
            straightPool[k] = k + 1;
            nineGatesPool[k + 2] = k + 1;
        }
        nineGatesPool[0] = 1;
        nineGatesPool[1] = 1;
        nineGatesPool[11] = 9;
        nineGatesPool[12] = 9;
        orphanPool[0] = 1;
        orphanPool[1] = 9;
        orphanPool[2] = 11;
        orphanPool[3] = 19;
        orphanPool[4] = 21;
        orphanPool[5] = 29;
        orphanPool[6] = 31;
        orphanPool[7] = 32;
        orphanPool[8] = 33;
        orphanPool[9] = 34;
        orphanPool[10] = 35;
        orphanPool[11] = 36;
        orphanPool[12] = 37;
    }

    private final void nextRound() {
        drawTable();
        // Every id gets 4 copies, but only the 34 ids that are not multiples of 10 are drawable,
        // hence 34 * 4 = 136.
        for (int tile = 0; tile < 38; tile++) {
            wall[tile] = 4;
            seenTiles[tile] = 0;
            discards[tile] = 0;
        }
        for (int k = 38; k < 84; k++) {
            discards[k] = 0;
        }
        discardCount = 0;
        wallCount = 136;
        for (int seat = 0; seat < 4; seat++) {
            players[seat].reset();
            players[seat].setDrawnTile(0);
            players[seat].setCallCount(0);
        }
        for (int seat = 0; seat < 4; seat++) {
            discardCountsBySeat[seat] = 0;
        }
        discardTile = -1;
        roundOver = false;
        resetPools();
        // Starts at the chat threshold so a line shows as soon as dealing begins.
        idleTicks = 50;
        // The deal passes to the next seat. When it would return to firstDealer the wind advances,
        // and after wind 3 the dice are rolled again (phase 202). startNewMatch's dealer 3,
        // firstDealer 0 and wind 3 take that path, so every match opens with a roll.
        if (roundWind == 3 && (dealer + 1 & 3) == firstDealer) {
            roundWind = 0;
            phase = 202;
            return;
        }
        if ((dealer + 1 & 3) == firstDealer) {
            roundWind++;
        }
        dealer = dealer + 1 & 3;
        phase = 203;
    }

    private final void resetProgress() {
        // Every seat gets stage-0 characters, starting money, level 0 and cleared statistics.
        for (int seat = 0; seat < 4; seat++) {
            players[seat].setLevel(0);
            players[seat].setWins(0);
            players[seat].setGamesPlayed(0);
            players[seat].setCharacter(GameConstants.STAGE_CHARACTERS[0][seat]);
            players[seat].setMoney(GameConstants.startingMoney(GameConstants.STAGE_CHARACTERS[0][seat], 0));
        }
        stage = 0;
        introPage = 0;
        storyPause = 0;
        chatOffset = 0;
    }

    private final void redrawGame() {
        drawTable();
        // Result screens redraw on their own, without the table contents.
        if (phase == 204) {
            drawScoreSheet(winner);
            return;
        }
        if (phase == 206) {
            drawScoreChanges(winner, results[winner].totalFan);
            return;
        }
        if (phase == 202) {
            drawDice();
            return;
        }
        if (phase == 205) {
            drawDrawnGame();
            return;
        }
        if (phase == 207) {
            drawLevelUp();
            return;
        }
        // Rebuilds the table, all four hands and the discards, then any prompt on top.
        drawTable();
        drawOwnHand();
        drawRightHand();
        drawTopHand();
        drawLeftHand();
        drawDiscards();
        switch (phase) {
            case 2:
                drawOwnHand();
                break;
            case 6:
                drawSelfDrawPrompt();
                break;
            case 7:
                drawWinPrompt(discardTile);
                break;
            case 8:
                drawKongPrompt(discardTile);
                break;
            case 9:
            case 14:
                drawKongPrompt(players[0].getDrawnTile());
                break;
            case 10:
                drawPongPrompt();
                break;
            case 11:
                drawChowPrompt();
                break;
            case 16:
                drawWinPrompt(kongTile);
                break;
            case 17:
                drawKongPrompt(players[0].getTile(kongIndex));
                break;
            case 205:
                drawDrawnGame();
                break;
            default:
                break;
        }
        // Restores the chat panel that the full redraw covered.
        if (phase != 202) {
            if (chatType == 1) {
                showChat(chatSeat, GameConstants.IDLE_CHAT, chatLine);
                return;
            }
            if (chatType == 2) {
                showChat(chatSeat, GameConstants.HURRY_CHAT, chatLine);
            }
        }
    }

    private final void openMainMenu() {
        // The menu is drawn with state -1 and revealed by the transition.
        state = -1;
        drawMainMenu(true);
        transitionImage = screenBuffer;
        startTransition();
        state = GameConstants.STATE_MAIN_MENU_TRANSITION;
    }

    // Deals the starting hands; the first 12 steps give four tiles each, biased toward the character's favourite hand.
    private final void deal() {
        // One seat's share is dealt per tick; nothing happens while a screen is being built.
        if (state < 0) {
            return;
        }
        // Characters and rolls are fixed once per deal, at its first step.
        if (dealStep == 0) {
            for (int seat = 0; seat < 4; seat++) {
                dealCharacters[seat] = players[seat].getCharacter();
                dealRolls[seat] = random.nextInt() & 0xff;
            }
        }
        // Seats are served in turn from the dealer.
        int seat = (dealer + dealStep) % 4;
        int tile = 1;
        if (dealStep < 12) {
            for (int k = 0; k < 4; k++) {
                if (dealCharacters[seat] == GameConstants.CHAR_PLAYER) {
                    // For the player's character the roll is compared with multiples of stage, so
                    // at stage 0 nothing is biased. At stage 3, rolls 0..2 get straight tiles,
                    // 3..5 pairs, 6..8 green tiles, and so on to 18..20 for nine gates.
                    if (dealRolls[seat] < stage) {
                        // Straight tiles go only in the first 8 steps; late steps (9..11) bias
                        // just the first tiles of the four.
                        if (dealStep < 8) {
                            tile = drawStraightTile(dealRolls[seat] % 3);
                        } else {
                            tile = drawTile();
                        }
                    } else if (dealRolls[seat] < stage * 2) {
                        if (dealStep > 8 && k > 1) {
                            tile = drawTile();
                        } else {
                            // A pair takes two of the four slots: one copy is added here, k is
                            // bumped, and the other is added below.
                            tile = drawPair();
                            players[seat].addTile(tile);
                            k++;
                        }
                    } else if (dealRolls[seat] < stage * 3) {
                        if (dealStep > 8 && k > 2) {
                            tile = drawTile();
                        } else {
                            tile = drawGreenTile();
                        }
                    } else if (dealRolls[seat] < stage * 4) {
                        if (dealStep > 8 && k > 0) {
                            tile = drawTile();
                        } else {
                            tile = drawDragonTile();
                        }
                    } else if (dealRolls[seat] < stage * 5) {
                        if (dealStep > 8 && k > 2) {
                            tile = drawTile();
                        } else {
                            tile = drawWindTile();
                        }
                    } else if (dealRolls[seat] < stage * 6) {
                        tile = drawOrphanTile();
                    } else if (dealRolls[seat] < stage * 7) {
                        if (dealStep > 8 && k > 1) {
                            tile = drawTile();
                        } else {
                            tile = drawNineGatesTile(dealRolls[seat] % 3);
                        }
                    } else {
                        tile = drawTile();
                    }
                } else if (dealCharacters[seat] == GameConstants.CHAR_STRAIGHT) {
                    // Opponents also get a strategy, and for some a suit, matching their biased
                    // tiles, which the AI's later play can use.
                    if (dealRolls[seat] < stage * 4) {
                        players[seat].setStrategy(1);
                        players[seat].setStrategySuit(dealRolls[seat] % 3);
                        tile = drawStraightTile(dealRolls[seat] % 3);
                    } else {
                        tile = drawTile();
                    }
                } else if (dealCharacters[seat] == GameConstants.CHAR_PAIRS) {
                    if (dealRolls[seat] < stage * 10) {
                        if (dealStep > 8 && k > 2) {
                            tile = drawTile();
                        } else {
                            players[seat].setStrategy(4);
                            tile = drawPair();
                            players[seat].addTile(tile);
                            k++;
                        }
                    } else {
                        tile = drawTile();
                    }
                } else if (dealCharacters[seat] == GameConstants.CHAR_ORPHANS) {
                    if (dealRolls[seat] < 15) {
                        players[seat].setStrategy(7);
                        tile = drawOrphanTile();
                    } else {
                        tile = drawTile();
                    }
                } else if (dealCharacters[seat] == GameConstants.CHAR_NINE_GATES) {
                    if (dealRolls[seat] < stage * 6) {
                        if (dealStep > 8 && k > 1) {
                            tile = drawTile();
                        } else {
                            players[seat].setStrategy(6);
                            players[seat].setStrategySuit(dealRolls[seat] % 3);
                            tile = drawNineGatesTile(dealRolls[seat] % 3);
                        }
                    } else {
                        tile = drawTile();
                    }
                } else if (dealCharacters[seat] == GameConstants.CHAR_ALL_ROUNDER) {
                    // This character's limits use stage / 2, so at stage 1 only roll 0 is biased,
                    // towards pairs.
                    if (dealRolls[seat] < stage / 2) {
                        if (dealStep < 8) {
                            players[seat].setStrategy(1);
                            players[seat].setStrategySuit(dealRolls[seat] % 3);
                            tile = drawStraightTile(dealRolls[seat] % 3);
                        } else {
                            tile = drawTile();
                        }
                    } else if (dealRolls[seat] < stage) {
                        if (dealStep > 8 && k > 1) {
                            tile = drawTile();
                        } else {
                            players[seat].setStrategy(4);
                            tile = drawPair();
                            players[seat].addTile(tile);
                            k++;
                        }
                    } else if (dealRolls[seat] < stage / 2 * 3) {
                        if (dealStep > 8 && k > 2) {
                            tile = drawTile();
                        } else {
                            players[seat].setStrategy(5);
                            tile = drawGreenTile();
                        }
                    } else if (dealRolls[seat] < stage / 2 * 4) {
                        if (dealStep > 8 && k > 0) {
                            tile = drawTile();
                        } else {
                            players[seat].setStrategy(2);
                            tile = drawDragonTile();
                        }
                    } else if (dealRolls[seat] < stage / 2 * 5) {
                        if (dealStep > 8 && k > 2) {
                            tile = drawTile();
                        } else {
                            players[seat].setStrategy(3);
                            tile = drawWindTile();
                        }
                    } else if (dealRolls[seat] < stage / 2 * 6) {
                        players[seat].setStrategy(7);
                        tile = drawOrphanTile();
                    } else if (dealRolls[seat] < stage / 2 * 7) {
                        if (dealStep > 8 && k > 1) {
                            tile = drawTile();
                        } else {
                            players[seat].setStrategy(6);
                            players[seat].setStrategySuit(dealRolls[seat] % 3);
                            tile = drawNineGatesTile(dealRolls[seat] % 3);
                        }
                    } else {
                        tile = drawTile();
                    }
                } else if (dealCharacters[seat] == GameConstants.CHAR_MASTER) {
                    // This character's limits are fixed rather than tied to stage: rolls below 37
                    // of 0..255 are biased.
                    if (dealRolls[seat] < 5) {
                        if (dealStep < 8) {
                            players[seat].setStrategy(1);
                            players[seat].setStrategySuit(dealRolls[seat] % 3);
                            tile = drawStraightTile(dealRolls[seat] % 3);
                        } else {
                            tile = drawTile();
                        }
                    } else if (dealRolls[seat] < 10) {
                        if (dealStep > 8 && k > 1) {
                            tile = drawTile();
                        } else {
                            players[seat].setStrategy(4);
                            tile = drawPair();
                            players[seat].addTile(tile);
                            k++;
                        }
                    } else if (dealRolls[seat] < 15) {
                        if (dealStep > 8 && k > 2) {
                            tile = drawTile();
                        } else {
                            players[seat].setStrategy(5);
                            tile = drawGreenTile();
                        }
                    } else if (dealRolls[seat] < 20) {
                        if (dealStep > 8 && k > 0) {
                            tile = drawTile();
                        } else {
                            players[seat].setStrategy(2);
                            tile = drawDragonTile();
                        }
                    } else if (dealRolls[seat] < 28) {
                        if (dealStep > 8 && k > 2) {
                            tile = drawTile();
                        } else {
                            players[seat].setStrategy(3);
                            tile = drawWindTile();
                        }
                    } else if (dealRolls[seat] < 32) {
                        players[seat].setStrategy(7);
                        tile = drawOrphanTile();
                    } else if (dealRolls[seat] < 37) {
                        if (dealStep > 8 && k > 1) {
                            tile = drawTile();
                        } else {
                            players[seat].setStrategy(6);
                            players[seat].setStrategySuit(dealRolls[seat] % 3);
                            tile = drawNineGatesTile(dealRolls[seat] % 3);
                        }
                    } else {
                        tile = drawTile();
                    }
                }
                players[seat].addTile(tile);
            }
        } else {
            // Steps 12..15 give one tile each, so every seat holds 13.
            tile = drawTile();
            players[seat].addTile(tile);
        }
        drawSeat(seat);
        drawWallCount();
        dealStep++;
        // After 16 steps the dealer takes the first draw, and winds are set from the dealer round:
        // the dealer gets seat wind 0, the next seat 1.
        if (dealStep == 16) {
            switch (dealer) {
                case 0:
                    phase = 1;
                    break;
                case 1:
                    phase = 31;
                    break;
                case 2:
                    phase = 61;
                    break;
                case 3:
                    phase = 91;
                    break;
                default:
                    break;
            }
            for (int k = 0; k < 4; k++) {
                players[dealer + k & 3].setSeatWind(k);
                players[dealer + k & 3].setRoundWind(roundWind);
            }
            dealStep = 0;
        }
    }

    private final void animateGameMenu() {
        // Four items moved up 6 px per step, so at step 5 they have shifted one 30-px row; only
        // the list area is repainted.
        if (transitionStep <= 5) {
            bufferGraphics.setClip(51, 59, 72, 85);
            bufferGraphics.setColor(bgColor);
            bufferGraphics.fillRect(51, 59, 72, 85);
            int shift = 0;
            // During a downward scroll the rows start one entry back, since gameMenuTop has
            // already advanced.
            if (scrollingDown) {
                shift = -1;
            }
            drawGameMenuItem(53, 59 - transitionStep * 6, (gameMenuTop + shift + 6) % 6, !scrollingDown);
            drawGameMenuItem(53, 89 - transitionStep * 6, (gameMenuTop + 1 + shift) % 6, false);
            drawGameMenuItem(53, 119 - transitionStep * 6, (gameMenuTop + 2 + shift) % 6, false);
            drawGameMenuItem(53, 149 - transitionStep * 6, (gameMenuTop + 3 + shift) % 6, scrollingDown);
            bufferGraphics.setClip(0, 0, 176, 204);
            repaint(51, 59, 72, 85);
        }
    }

    private final void animateMainMenu() {
        // Step 0 draws nothing; steps 1..5 slide the four rows as in animateGameMenu.
        if (transitionStep <= 5 && transitionStep > 0) {
            bufferGraphics.setClip(90, 95, 80, 85);
            bufferGraphics.drawImage(menuBackground, 0, 0, 20);
            bufferGraphics.drawImage(menuFooter, 0, 204, 36);
            bufferGraphics.drawImage(menuLogo, 20, 40, 36);
            int shift = 0;
            if (scrollingDown) {
                shift = -1;
            }
            drawMainMenuItem(95, 95 - transitionStep * 6, (mainMenuTop + shift + mainMenuCount) % mainMenuCount, !scrollingDown);
            drawMainMenuItem(95, 125 - transitionStep * 6, (mainMenuTop + shift + 1) % mainMenuCount, false);
            drawMainMenuItem(95, 155 - transitionStep * 6, (mainMenuTop + shift + 2) % mainMenuCount, false);
            drawMainMenuItem(95, 185 - transitionStep * 6, (mainMenuTop + shift + 3) % mainMenuCount, scrollingDown);
            bufferGraphics.setClip(0, 0, 176, 204);
            repaint(90, 95, 80, 85);
        }
    }

    public final void saveData() {
        // Nothing is saved before loadData has filled the players.
        if (!dataLoaded) {
            return;
        }
        try {
            RecordStore store = RecordStore.openRecordStore("mahJong_Rms", true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream;
            (dataStream = new DataOutputStream(byteStream)).writeBoolean(noSavedGame);
            dataStream.writeBoolean(storyPending);
            dataStream.writeInt(settingLevel);
            dataStream.writeInt(stage);
            dataStream.writeInt(players[0].getLevel());
            for (int seat = 0; seat < 4; seat++) {
                dataStream.writeInt(players[seat].getMoney());
                dataStream.writeInt(players[seat].getCharacter());
                dataStream.writeInt(players[seat].getWins());
                dataStream.writeInt(players[seat].getGamesPlayed());
            }
            byte[] data = byteStream.toByteArray();
            dataStream.close();
            // An empty store's next id is 1, so the first save adds record 1 and later saves
            // overwrite it.
            if (store.getNextRecordID() == 1) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            return;
        }
    }

    private final void scrollHelp(boolean down) {
        if (down) {
            // Text topics scroll down only while morePages says text was cut.
            if (helpTopic != 2) {
                if (morePages) {
                    helpScroll++;
                }
            } else if (helpCursor == helpLinesShown - 1) {
                // In the fan table the cursor moves within the visible rows, then the list
                // scrolls, stopping when the last fan is on screen.
                helpScroll = helpScroll == GameConstants.FAN_COUNT - helpLinesShown ? GameConstants.FAN_COUNT - helpLinesShown : helpScroll + 1;
            } else {
                helpCursor++;
            }
        } else if (helpTopic == 2) {
            if (helpCursor == 0) {
                helpScroll = helpScroll == 0 ? 0 : helpScroll - 1;
            } else {
                helpCursor--;
            }
        } else {
            helpScroll = helpScroll == 0 ? 0 : helpScroll - 1;
        }
        drawHelp();
    }

    private final void startTransition() {
        // Starts a reveal; the next paints advance it.
        transitionType = 0;
        transitionStep = 0;
    }

    private final void setNoSavedGame(boolean noSave) {
        // Keeps mainMenuCount in step: without a save, the first entry is hidden.
        if (noSave) {
            noSavedGame = true;
            mainMenuCount = 3;
            return;
        }
        noSavedGame = false;
        mainMenuCount = 4;
    }

    protected final void showNotify() {
        // Only the first showNotify starts things: it loads the splash images and creates the
        // timer.
        if (timer == null) {
            loadSplashResources();
            state = GameConstants.STATE_SPLASH_LOGO;
            timer = new Timer();
            // update runs every 100 ms after a first 100 ms delay.
            timer.schedule(new TimerTask() {
                public final void run() {
                    update();
                }
            }, 100L, 100L);
        }
    }

    private final void finishRound(int winner, boolean selfDrawn) {
        // The score sheet starts on page 0 with a single page allowed.
        cursor = 0;
        cursorCount = 1;
        this.winner = winner;
        // Money moves and the save is written before the score sheet is drawn.
        settleMoney(this.winner, results[this.winner].totalFan, selfDrawn);
        drawScoreSheet(this.winner);
        saveData();
        phase = 204;
    }

    private final void startNewMatch() {
        // Wind 3, firstDealer 0 and dealer 3 make nextRound reset the wind and roll dice for the
        // first dealer.
        roundWind = 3;
        firstDealer = 0;
        dealer = 3;
        dealStep = 0;
        nextRound();
        storyPending = false;
    }

    private final void loadGameResources() {
        // Menu images are dropped first to free memory for the game images.
        freeMainMenu();
        loadProgress = 10;
        openResources();
        buttonGlyphs = new Image[2];
        // Sheet 0 of the file is the plain glyph sheet and sheet 1 the highlighted one; indexes
        // are still requested in ascending order.
        buttonGlyphs[1] = loadImage(0);
        buttonGlyphs[0] = loadImage(1);
        loadProgress += 5;
        repaint();
        dealerMarker = loadImage(2);
        diceImage = loadImage(10);
        loadProgress += 5;
        repaint();
        nameplateParts = new Image[2];
        nameGlyphOffsets = new int[7];
        nameGlyphCounts = new int[7];
        nameplateParts[0] = loadImage(13);
        nameplateParts[1] = loadImage(14);
        loadProgress += 3;
        repaint();
        nameGlyphs = loadImage(15);
        // Column and glyph count of each character's name in the 16-px nameGlyphs sheet.
        nameGlyphOffsets[GameConstants.CHAR_PLAYER] = 0;
        nameGlyphOffsets[GameConstants.CHAR_ORPHANS] = 2;
        nameGlyphOffsets[GameConstants.CHAR_STRAIGHT] = 5;
        nameGlyphOffsets[GameConstants.CHAR_PAIRS] = 8;
        loadProgress += 3;
        repaint();
        nameGlyphOffsets[GameConstants.CHAR_ALL_ROUNDER] = 11;
        nameGlyphOffsets[GameConstants.CHAR_NINE_GATES] = 13;
        nameGlyphOffsets[GameConstants.CHAR_MASTER] = 15;
        nameGlyphCounts[GameConstants.CHAR_PLAYER] = 2;
        nameGlyphCounts[GameConstants.CHAR_ORPHANS] = 3;
        nameGlyphCounts[GameConstants.CHAR_STRAIGHT] = 3;
        nameGlyphCounts[GameConstants.CHAR_PAIRS] = 3;
        nameGlyphCounts[GameConstants.CHAR_ALL_ROUNDER] = 2;
        nameGlyphCounts[GameConstants.CHAR_NINE_GATES] = 2;
        nameGlyphCounts[GameConstants.CHAR_MASTER] = 4;
        concealedTile = loadImage(16);
        handTileFaces = new Image[38];
        smallTileFaces = new Image[38];
        loadProgress += 5;
        repaint();
        // cut the tile sheets into one image per tile id, skipping ids 10, 20 and 30
        Image handSheet = loadImage(17);
        // Sheet columns skip ids that are multiples of 10: tile 11 is column 9 and tile 31 column
        // 27.
        int column = 0;
        for (int tile = 1; tile < 38; tile++) {
            if (tile % 10 == 0) {
                tile++;
            }
            handTileFaces[tile] = Image.createImage(14, 17);
            handTileFaces[tile].getGraphics().drawImage(handSheet, -column * 14, 0, 20);
            column++;
        }
        loadProgress += 8;
        repaint();
        handTileFrame = loadImage(18);
        topTileBack = loadImage(25);
        digitImage = loadImage(26);
        loadProgress += 5;
        repaint();
        scoreGlyphs = loadImage(27);
        buttons = loadImage(29);
        tileShade = loadImage(30);
        loadProgress += 5;
        repaint();
        // The left back is the sheet's first 7 px and the right back the next 7.
        Image sideBacks = loadImage(31);
        leftTileBack = Image.createImage(7, 18);
        leftTileBack.getGraphics().drawImage(sideBacks, 0, 0, 20);
        rightTileBack = Image.createImage(7, 18);
        rightTileBack.getGraphics().drawImage(sideBacks, -7, 0, 20);
        loadProgress += 5;
        repaint();
        Image smallSheet = loadImage(32);
        int smallColumn = 0;
        for (int tile = 1; tile < 38; tile++) {
            if (tile % 10 == 0) {
                tile++;
            }
            smallTileFaces[tile] = Image.createImage(12, 15);
            smallTileFaces[tile].getGraphics().drawImage(smallSheet, -smallColumn * 12, 0, 20);
            smallColumn++;
        }
        smallTileFrame = loadImage(33);
        loadProgress += 8;
        repaint();
        portraits = new Image[8];
        portraits[GameConstants.CHAR_MASTER] = loadImage(35);
        portraits[GameConstants.CHAR_PLAYER] = loadImage(36);
        portraits[GameConstants.CHAR_STRAIGHT] = loadImage(37);
        portraits[GameConstants.CHAR_NINE_GATES] = loadImage(38);
        loadProgress += 5;
        repaint();
        portraits[GameConstants.CHAR_ALL_ROUNDER] = loadImage(39);
        portraits[GameConstants.CHAR_PAIRS] = loadImage(40);
        portraits[GameConstants.CHAR_ORPHANS] = loadImage(41);
        portraits[GameConstants.CHAR_SUPPORTING] = loadImage(42);
        loadProgress += 5;
        repaint();
        // Indexed by (gameMenuTop + gameMenuCursor) % 6 in selectMenuItem, as drawGameMenu shows them.
        gameMenuActions = new int[7];
        // Codes 26 resume, 27 help, 25 profile, 20 discards, 7 main menu, 28 exit.
        gameMenuActions[0] = 26;
        gameMenuActions[1] = 27;
        gameMenuActions[2] = 25;
        gameMenuActions[3] = 20;
        gameMenuActions[4] = 7;
        gameMenuActions[5] = 28;
        // {first glyph column, glyph count} per game menu item.
        gameMenuLabels = new int[6][2];
        gameMenuLabels[0][0] = 0;
        gameMenuLabels[0][1] = 2;
        gameMenuLabels[1][0] = 2;
        gameMenuLabels[1][1] = 2;
        gameMenuLabels[2][0] = 11;
        gameMenuLabels[2][1] = 4;
        gameMenuLabels[3][0] = 15;
        gameMenuLabels[3][1] = 4;
        gameMenuLabels[4][0] = 19;
        gameMenuLabels[4][1] = 3;
        gameMenuLabels[5][0] = 6;
        gameMenuLabels[5][1] = 2;
        loadProgress += 5;
        repaint();
        backgroundTile = loadImage(43);
        tableEmblem = loadImage(44);
        loadProgress += 5;
        repaint();
        // Builds the table once: the background tile repeated across the width with the emblem
        // centred. The source images are then dropped.
        tableBackground = Image.createImage(176, 204);
        Graphics tableGraphics = tableBackground.getGraphics();
        for (int x = 0; x < 176; x += backgroundTile.getWidth()) {
            tableGraphics.drawImage(backgroundTile, x, 0, 20);
        }
        tableGraphics.drawImage(tableEmblem, 88, 102, 3);
        tableEmblem = null;
        backgroundTile = null;
        loadProgress += 5;
        repaint();
        closeResources();
    }

    private final void loadMenuFromGame() {
        // Game images are freed before the menu reloads without its kept parts.
        freeTiles();
        freeDice();
        freeButtons();
        freeScoreGlyphs();
        freeTable();
        freePortraits();
        freeNames();
        freeGameMenu();
        loadMenuResources(false);
    }

    private final void selectMenuItem(boolean fromMainMenu) {
        // Without a save every index is read one entry later, so the hidden first entry is
        // skipped: (top + cursor) % 3 + 1 gives 1, 4 or 6.
        int offset = 0;
        if (noSavedGame) {
            offset = 1;
        }
        int action;
        if (fromMainMenu) {
            action = mainMenuActions[(mainMenuTop + mainMenuCursor) % mainMenuCount + offset];
        } else {
            action = gameMenuActions[(gameMenuTop + gameMenuCursor) % 6];
        }
        switch (action) {
            case 0:
                // Continue: loads the game images using the saved progress.
                state = GameConstants.STATE_LOADING_GAME;
                loadProgress = 10;
                repaint();
                return;
            case 1:
                // New game: progress is reset and the intro plays after loading.
                setNoSavedGame(false);
                state = -1;
                resetProgress();
                newGamePending = true;
                state = GameConstants.STATE_LOADING_GAME;
                loadProgress = 10;
                repaint();
                return;
            case 27:
                returnToGame = true;
                // fall through
            case 4:
                openHelp();
                return;
            case 6:
                // Exit from the main menu slides the menu out first.
                transitionStep = 10;
                state = GameConstants.STATE_MENU_SLIDE_OUT;
                break;
            case 7:
                // Back to the main menu from play frees the game images.
                returnToGame = false;
                mainMenuTop = 0;
                mainMenuCursor = 0;
                state = GameConstants.STATE_LOADING_MENU;
                loadProgress = 10;
                repaint();
                return;
            case 29:
                returnToGame = true;
                // fall through
            case 17:
                state = -1;
                drawSettings(true);
                transitionImage = screenBuffer;
                startTransition();
                state = GameConstants.STATE_SETTINGS_TRANSITION;
                return;
            case 20:
                // Discard view opened from the in-game menu, over a freshly drawn table.
                state = GameConstants.STATE_DISCARDS;
                redrawGame();
                drawDiscardView();
                repaint();
                return;
            case 25:
                // Profile opened from the menu starts at the player's own page.
                state = -1;
                profileScroll = 0;
                profileSeat = 0;
                drawProfile(profileSeat);
                transitionImage = screenBuffer;
                startTransition();
                state = GameConstants.STATE_PROFILE_TRANSITION;
                return;
            case 26:
                resumeGame();
                return;
            case 28:
                exitGame();
                return;
            default:
                break;
        }
    }
}
