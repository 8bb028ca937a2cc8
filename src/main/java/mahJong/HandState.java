/*
 * Holds one seat's concealed tiles as a sorted int array, its claimed sets and its running record,
 * and works out what the seat can do with a given tile. analyze ties the pieces together: checkWin
 * inserts the tile, tries the special shapes and then the recursive split in isWinningHand,
 * records the outcome in the shape flags and meldTiles, and removes the tile again; on a win,
 * scoreYaku flattens that state through buildHandInfo and adds fan to a GameBoard. analyze then
 * inspects neighbouring sorted positions for pung, kong and chow options, which addPong, addChow
 * and addKong turn into calls by moving tiles out of the hand. tileSelected and remaining are
 * scratch shared by the search methods, and scoreYaku depends on the winTile, flags and split left
 * by the checkWin call just before it, so the hand must not change in between. pickDiscard weighs
 * tiles by how well they fit their neighbours and by the strategy mode, then picks one of the
 * lowest at random.
 */
package mahJong;

import java.util.Random;

// 持牌狀態
public final class HandState {

	/**
	 * Number of valid entries at the front of tiles; the arrays hold 14, so addTile needs this
	 * below 14. Tiles are ints where tile / 10 is a suit index and tile % 10 a rank: the checks in
	 * this class treat 1..29 as suited, 31..34 as winds and 35..37 as dragons, so every honor has
	 * suit index 3.
	 */
	private int tileCount = 0; // 手牌數目

	/**
	 * addTile keeps this sorted ascending, and most searches rely on that order.
	 */
	private int[] tiles = new int[14]; // 手牌

	/**
	 * Parallel to tiles: true marks a tile the win search has not yet placed in a group. Search
	 * steps clear entries while trying a group and set them back afterwards, whether or not the
	 * try worked.
	 */
	private boolean tileSelected[] = new boolean[14]; // 手牌是否尚未處理
	/**
	 * Kept equal to the number of true entries in tileSelected within the hand; every clear
	 * subtracts and every restore adds, and isWinningHand reads it to stop once 0 to 4 tiles are
	 * left.
	 */
	private int remaining = -1; // 還有多少未處理牌，由 checkWin() 初始化
	/**
	 * Source of pickDiscard's random choice among the lowest-weight tiles.
	 */
	Random random = new Random();
	/**
	 * Number of used entries in callTiles and callKinds, at most four; reset sets it back to 0
	 * through setCallCount.
	 */
	private int callCount = 0; // 吃碰槓牌組數目
	int flowers = 0;
	/**
	 * Each call is stored by one tile: the lowest tile of a chow, the repeated tile of a pung or
	 * kong. buildHandInfo expands it back into three or four tiles.
	 */
	private int callTiles[] = new int[4]; // 吃碰槓牌
	private int callKinds[] = new int[4]; // 吃碰槓牌組種類：4 吃、8 碰、16 明槓、32 暗槓

	/**
	 * Filled by isWinningHand when the split succeeds, one entry per group, starting with the
	 * group found deepest in the recursion; a chow is stored by its lowest tile, a pair or pung by
	 * its tile.
	 */
	private int meldTiles[] = new int[5]; // 手牌拆組的牌
	private int meldKinds[] = new int[5]; // 拆組種類：2 將、4 順、8 刻
	/**
	 * Set to 0 at the start of every checkWin; special shapes leave it at 0, and scoreYaku fills
	 * it itself when it rereads a seven-pairs hand as chows.
	 */
	private int meldCount = 0; // 拆組數目
	/**
	 * Set by checkWin to the tile being tested. buildHandInfo counts a pung of this tile as melded
	 * when the win was not self-drawn, and scoreYaku adds it back into tiles for shape checks.
	 */
	int winTile; // 胡牌

	/**
	 * Scratch for isKnitted: which ranks were seen and their suits.
	 */
	private boolean[] rankSeen = new boolean[10];
	/**
	 * Both arrays are indexed by rank 0..9 (tile % 10); rankSuit holds tile / 10 of the tile seen
	 * at that rank.
	 */
	private int[] rankSuit = new int[10];
	/**
	 * Counter kept through incrementKongs and setKongs; scoreYaku counts kongs from callKinds
	 * instead.
	 */
	private int kongs;
	/**
	 * Chooses which tiles pickDiscard protects with weight 5: 1 and 6 the suit at suitBase, 2
	 * tiles above 34, 3 tiles 31..34, 5 the set 22, 23, 24, 26, 28, 36, 7 honors and ranks 1 or 9;
	 * 4 and any other value protect nothing. reset sets -1.
	 */
	int mode; // 做牌方向，影響棄牌選擇

	/**
	 * Only stored and returned; nothing in this class uses it in scoring.
	 */
	private int pointBase;
	/**
	 * Shape flags set by checkWin: all are cleared at its start and at most one is set when it
	 * returns true, so a failed test or a standard split leaves all false.
	 */
	private boolean sevenPairs;
	private boolean knittedStraight;
	private boolean thirteenOrphans;
	private boolean greaterHonorsKnitted; // 七星不靠
	private boolean lesserHonorsKnitted; // 全不靠

	/**
	 * Lower bound for strategy modes 1 and 6: a tile counts when suitBase < tile < suitBase + 10,
	 * so 10 covers 11..19.
	 */
	int suitBase;
	/**
	 * seatWind and roundWind are offsets from tile 31; the wind checks in scoreYaku add 31 to
	 * them.
	 */
	int seatWind;
	int roundWind;

	/**
	 * bonusCount and doraCount are only set, counted and returned here; no calculation in this
	 * class reads them.
	 */
	private int bonusCount;
	/**
	 * pickDiscard's score for each hand position; higher means keep.
	 */
	private int[] tileWeights = new int[14]; // 棄牌時各張手牌的保留權重
	private int doraCount;

	/**
	 * Only stored and returned by this class.
	 */
	private int drawnTile; // 剛摸的牌，0 表示沒有
	// The seat's record: settled after each win, saved and loaded by the canvas.
	private int money;
	private int level;
	private int character;
	private int wins;
	private int gamesPlayed;

	/**
	 * Raises the extra amount in additional; subtractAdditional takes it back and setAdditional
	 * overwrites it.
	 */
	public void addBonus(int amount) {

		additional += amount;

	}

	private int additional;

	/**
	 * Scores a hand that checkWin has just accepted. Each match adds fan to result.totalFan and
	 * appends the pattern's name and id at result.fanCount. Order matters: patterns run roughly
	 * from highest value down, and each match clears yakuFlag for the patterns it already
	 * includes, so moving a block changes which lower patterns still score. At this point tiles
	 * holds the hand without the winning tile, because checkWin removed it. numList, built from
	 * calls plus meldTiles, does include it. Special hands leave meldTiles empty, which is why
	 * several checks read tiles directly for them.
	 */
	public final void scoreYaku(int in, int seenCount, int wallCount, boolean selfDrawn,
			boolean kongDraw, boolean robKong, GameBoard result) {
		// k is scratch reused across the pattern blocks, as a counter, a 0/1 match flag or a suit
		// base; most blocks set it before reading it.
		int k = 0;
		// numList describes the whole finished hand, calls plus the concealed split, with every
		// list sorted; it is rebuilt below when a seven-pairs hand is reread as chows.
		HandInfo numList = buildHandInfo(selfDrawn);

		// One flag per pattern id, all true at first; a pattern that scores clears the ids it
		// already contains, so those cannot be added again further down.
		boolean[] yakuFlag = new boolean[Yaku.COUNT];
		for (int i = 0; i < Yaku.COUNT; i++) {
			yakuFlag[i] = true;
		}
		// 大四喜
		if (numList.setTiles[0] > 30 && numList.setTiles[0] < 35 && numList.setTiles[1] > 30 && numList.setTiles[1] < 35
				&& numList.setTiles[2] > 30 && numList.setTiles[2] < 35 && numList.setTiles[3] > 30
				&& numList.setTiles[3] < 35) {
			// setTiles is sorted, so entries 0..3 all lying in 31..34 means four wind sets; the
			// flags cleared below are the wind and pung patterns this one already covers.
			result.totalFan += 88;
			result.fanGlyphs[result.fanCount] = Yaku.BIG_FOUR_WINDS_NAME;
			result.fanIds[result.fanCount++] = Yaku.BIG_FOUR_WINDS;
			yakuFlag[Yaku.PREVALENT_WIND] = false;
			yakuFlag[Yaku.SEAT_WIND] = false;
			yakuFlag[Yaku.BIG_THREE_WINDS] = false;
			yakuFlag[Yaku.ALL_PUNGS] = false;
			yakuFlag[Yaku.LITTLE_FOUR_WINDS] = false;
			yakuFlag[Yaku.HALF_FLUSH] = false;
			yakuFlag[Yaku.PUNG_OF_TERMINALS_OR_HONORS] = false;
		}
		// 大三元
		if (yakuFlag[Yaku.BIG_THREE_DRAGONS]) {
			// Counts sets above 34; three or more of them score.
			k = 0;
			for (int i = 0; i < numList.setCount; i++) {
				if (numList.setTiles[i] > 34) {
					k++;
				}
			}
			if (k >= 3) {
				result.totalFan += 88;
				result.fanGlyphs[result.fanCount] = Yaku.BIG_THREE_DRAGONS_NAME;
				result.fanIds[result.fanCount++] = Yaku.BIG_THREE_DRAGONS;
				yakuFlag[Yaku.TWO_DRAGON_PUNGS] = false;
				yakuFlag[Yaku.DRAGON_PUNG] = false;
				yakuFlag[Yaku.LITTLE_THREE_DRAGONS] = false;
				yakuFlag[Yaku.PUNG_OF_TERMINALS_OR_HONORS] = false;
			}
		}
		// 綠一色
		if (yakuFlag[Yaku.ALL_GREEN]) {
			// Starts as a match and fails on any tile outside 22, 23, 24, 26, 28 and 36; the
			// tileCount test keeps an empty numList from matching.
			k = 1;
			for (int i = 0; i < numList.tileCount; i++) {
				if (numList.tiles[i] <= 0 || numList.tiles[i] < 22
						|| numList.tiles[i] > 24 && numList.tiles[i] != 26 && numList.tiles[i] != 28
								&& numList.tiles[i] != 36) {
					k = 0;
					break;
				}
			}
			if (k == 1 && numList.tileCount > 0) {
				result.totalFan += 88;
				result.fanGlyphs[result.fanCount] = Yaku.ALL_GREEN_NAME;
				result.fanIds[result.fanCount++] = Yaku.ALL_GREEN;
				yakuFlag[Yaku.HALF_FLUSH] = false;
			}
		}
		// 九蓮寶燈
		if (yakuFlag[Yaku.NINE_GATES] && callCount == 0 && numList.suitKinds == 1
				&& numList.tileCount == 14) {
			// Suit base of the hand, e.g. 10 when the lowest tile is 12; expected is
			// 1,1,1,2,3,4,5,6,7,8,9,9,9 of that suit, 13 tiles.
			k = numList.tiles[0] / 10 * 10;
			int skipped = 0;
			int matched = 1;
			int[] expected = { 1 + k, 1 + k, 1 + k, 2 + k, 3 + k, 4 + k, 5 + k, 6 + k, 7 + k, 8 + k, 9 + k, 9 + k,
					9 + k };
			int i = 0;
			int j = 0;
			// Walks the 14 tiles of numList, skipping the first copy of the winning tile once and
			// comparing the rest in order. Example: winning on 15 with
			// 11,11,11,12,13,14,15,15,16,17,18,19,19,19 skips the first 15, and the second 15 then
			// matches expected[6].
			while (i < numList.tileCount) {
				if (skipped == 0 && numList.tiles[i] == in) {
					i++;
					skipped = 1;
				}
				if (numList.tiles[i] != expected[j]) {
					matched = 0;
					break;
				}
				i++;
				j++;
			}
			if (matched != 0) {
				result.totalFan += 88;
				result.fanGlyphs[result.fanCount] = Yaku.NINE_GATES_NAME;
				result.fanIds[result.fanCount++] = Yaku.NINE_GATES;
				yakuFlag[Yaku.FULL_FLUSH] = false;
				yakuFlag[Yaku.PURE_STRAIGHT] = false;
				yakuFlag[Yaku.TWO_CONCEALED_PUNGS] = false;
				yakuFlag[Yaku.SHORT_STRAIGHT] = false;
				yakuFlag[Yaku.NO_HONORS] = false;
			}
		}
		// 四槓
		if (yakuFlag[Yaku.FOUR_KONGS] && numList.concealedKongCount + numList.meldedKongCount == 4) {
			// Counts both kinds of kong from the calls; the concealed split never produces kongs.
			result.totalFan += 88;
			result.fanGlyphs[result.fanCount] = Yaku.FOUR_KONGS_NAME;
			result.fanIds[result.fanCount++] = Yaku.FOUR_KONGS;
			yakuFlag[Yaku.THREE_KONGS] = false;
		}
		// 連七對
		if (yakuFlag[Yaku.SEVEN_SHIFTED_PAIRS] && sevenPairs && tiles[tileCount - 1] < 30
				&& tiles[0] / 10 == tiles[tileCount - 1] / 10) {
			// The condition already required seven pairs, all tiles below 30 and one suit; the
			// loop then needs every tile at an even position to be one more than the tile two
			// places before it.
			k = 1;
			for (int i = 0; i + 2 < tileCount; i += 2) {
				if (tiles[i] + 1 != tiles[i + 2]) {
					k = 0;
					break;
				}
			}
			if (k == 1) {
				result.totalFan += 88;
				result.fanGlyphs[result.fanCount] = Yaku.SEVEN_SHIFTED_PAIRS_NAME;
				result.fanIds[result.fanCount++] = Yaku.SEVEN_SHIFTED_PAIRS;
				yakuFlag[Yaku.FULL_FLUSH] = false;
				yakuFlag[Yaku.FULLY_CONCEALED_HAND] = false;
				yakuFlag[Yaku.SINGLE_WAIT] = false;
				yakuFlag[Yaku.SEVEN_PAIRS] = false;
			}
		}
		// 十三么
		if (yakuFlag[Yaku.THIRTEEN_ORPHANS] && thirteenOrphans) {
			// The flag comes from checkWin; this hand has no sets, so numList holds nothing for
			// it.
			result.totalFan += 88;
			result.fanGlyphs[result.fanCount] = Yaku.THIRTEEN_ORPHANS_NAME;
			result.fanIds[result.fanCount++] = Yaku.THIRTEEN_ORPHANS;
		}
		// 清么九
		if (yakuFlag[Yaku.ALL_TERMINALS]) {
			// Any honor, or any suited rank other than 1 or 9, fails; the tileCount test again
			// keeps an empty list out.
			k = 1;
			for (int i = 0; i < numList.tileCount; i++) {
				if (numList.tiles[i] > 30 || numList.tiles[i] % 10 != 1 && numList.tiles[i] % 10 != 9) {
					k = 0;
					break;
				}
			}
			if (k == 1 && numList.tileCount > 0) {
				result.totalFan += 64;
				result.fanGlyphs[result.fanCount] = Yaku.ALL_TERMINALS_NAME;
				result.fanIds[result.fanCount++] = Yaku.ALL_TERMINALS;
				yakuFlag[Yaku.ALL_PUNGS] = false;
				yakuFlag[Yaku.TRIPLE_PUNG] = false;
				yakuFlag[Yaku.DOUBLE_PUNG] = false;
				yakuFlag[Yaku.NO_HONORS] = false;
				yakuFlag[Yaku.ALL_TERMINALS_AND_HONORS] = false;
				yakuFlag[Yaku.OUTSIDE_HAND] = false;
				yakuFlag[Yaku.PUNG_OF_TERMINALS_OR_HONORS] = false;
			}
		}
		// 小四喜
		if (yakuFlag[Yaku.LITTLE_FOUR_WINDS]) {
			// Exactly three wind sets plus a wind pair; a hand with four wind sets has already
			// cleared this flag in the block above.
			k = 0;
			for (int i = 0; i < numList.setCount; i++) {
				if (numList.setTiles[i] > 30 && numList.setTiles[i] < 35) {
					k++;
				}
			}
			if (k == 3 && numList.pairTile > 30 && numList.pairTile < 35) {
				result.totalFan += 64;
				result.fanGlyphs[result.fanCount] = Yaku.LITTLE_FOUR_WINDS_NAME;
				result.fanIds[result.fanCount++] = Yaku.LITTLE_FOUR_WINDS;
				yakuFlag[Yaku.BIG_THREE_WINDS] = false;
				yakuFlag[Yaku.PUNG_OF_TERMINALS_OR_HONORS] = false;
			}
		}
		// 小三元
		if (yakuFlag[Yaku.LITTLE_THREE_DRAGONS]) {
			// Exactly two dragon sets plus a dragon pair; three dragon sets have already cleared
			// this flag.
			k = 0;
			for (int i = 0; i < numList.setCount; i++) {
				if (numList.setTiles[i] > 34) {
					k++;
				}
			}
			if (k == 2 && numList.pairTile > 34) {
				result.totalFan += 64;
				result.fanGlyphs[result.fanCount] = Yaku.LITTLE_THREE_DRAGONS_NAME;
				result.fanIds[result.fanCount++] = Yaku.LITTLE_THREE_DRAGONS;
				yakuFlag[Yaku.DRAGON_PUNG] = false;
				yakuFlag[Yaku.PUNG_OF_TERMINALS_OR_HONORS] = false;
			}
		}
		// 字一色
		if (yakuFlag[Yaku.ALL_HONORS]) {
			// Every set must be an honor and the pair too; requiring setCount > 0 keeps special
			// hands, which have no sets, out.
			k = 1;
			for (int i = 0; i < numList.setCount; i++) {
				if (numList.setTiles[i] < 30) {
					k = 0;
					break;
				}
			}
			if (k == 1 && numList.pairTile > 30 && numList.setCount > 0) {
				result.totalFan += 64;
				result.fanGlyphs[result.fanCount] = Yaku.ALL_HONORS_NAME;
				result.fanIds[result.fanCount++] = Yaku.ALL_HONORS;
				yakuFlag[Yaku.ALL_PUNGS] = false;
				yakuFlag[Yaku.FULL_FLUSH] = false;
				yakuFlag[Yaku.ALL_TERMINALS_AND_HONORS] = false;
				yakuFlag[Yaku.OUTSIDE_HAND] = false;
				yakuFlag[Yaku.PUNG_OF_TERMINALS_OR_HONORS] = false;
			}
		}
		// 四暗刻
		if (yakuFlag[Yaku.FOUR_CONCEALED_PUNGS] && numList.concealedPungCount == 4) {
			// concealedPungCount includes concealed kongs and split pungs, but buildHandInfo
			// counts a pung finished by a claimed winning tile as melded, so such a hand does not
			// reach 4 here.
			result.totalFan += 64;
			result.fanGlyphs[result.fanCount] = Yaku.FOUR_CONCEALED_PUNGS_NAME;
			result.fanIds[result.fanCount++] = Yaku.FOUR_CONCEALED_PUNGS;
			yakuFlag[Yaku.CONCEALED_HAND] = false;
			yakuFlag[Yaku.ALL_PUNGS] = false;
		}
		// 一色雙龍會
		if (yakuFlag[Yaku.PURE_TERMINAL_CHOWS] && (sevenPairs || numList.suitKinds == 1)) {
			// Suit base from the lowest held tile. The winning tile is put back so 14 tiles can be
			// compared with 1,1,2,2,3,3,5,5,7,7,8,8,9,9 of that suit, and removed again before the
			// match is used.
			k = tiles[0] / 10 * 10;
			addTile(winTile);
			int matched = 1;
			int[] expected = { 1 + k, 1 + k, 2 + k, 2 + k, 3 + k, 3 + k, 5 + k, 5 + k, 7 + k, 7 + k, 8 + k, 8 + k,
					9 + k, 9 + k };
			int j;
			// A seven-pairs win has no split, so its 14 tiles are read from tiles; a standard hand
			// uses numList, which already holds the winning tile.
			if (sevenPairs) {
				j = tileCount;
			} else {
				j = numList.tileCount;
			}
			for (int i = 0; i < j; i++) {
				if (sevenPairs) {
					k = tiles[i];
				} else {
					k = numList.tiles[i];
				}
				if (k != expected[i]) {
					matched = 0;
					break;
				}
			}
			removeTile(winTile);
			if (matched == 1) {
				// Rereads the seven pairs as two chows at tiles[0], two at tiles[8] and a pair at
				// tiles[6], clears sevenPairs and rebuilds numList, so blocks below score the hand
				// as four chows and a pair.
				if (sevenPairs) {
					sevenPairs = false;
					meldTiles[0] = tiles[0];
					meldTiles[1] = tiles[0];
					meldTiles[2] = tiles[8];
					meldTiles[3] = tiles[8];
					meldTiles[4] = tiles[6];
					meldKinds[0] = 4;
					meldKinds[1] = 4;
					meldKinds[2] = 4;
					meldKinds[3] = 4;
					meldKinds[4] = 2;
					meldCount = 5;
					numList = buildHandInfo(selfDrawn);
				}
				result.totalFan += 64;
				result.fanGlyphs[result.fanCount] = Yaku.PURE_TERMINAL_CHOWS_NAME;
				result.fanIds[result.fanCount++] = Yaku.PURE_TERMINAL_CHOWS;
				yakuFlag[Yaku.ALL_CHOWS] = false;
				yakuFlag[Yaku.SEVEN_PAIRS] = false;
				yakuFlag[Yaku.FULL_FLUSH] = false;
				yakuFlag[Yaku.TWO_TERMINAL_CHOWS] = false;
				yakuFlag[Yaku.NO_HONORS] = false;
				yakuFlag[Yaku.PURE_DOUBLE_CHOW] = false;
			}
		}
		// 一色四同順
		if (yakuFlag[Yaku.QUADRUPLE_CHOW]) {
			// Four chows with one start tile; here setTiles holds exactly the chow starts.
			if (numList.chowCount == 4 && numList.setTiles[0] == numList.setTiles[1]
					&& numList.setTiles[0] == numList.setTiles[2]
					&& numList.setTiles[0] == numList.setTiles[3]) {
				result.totalFan += 48;
				result.fanGlyphs[result.fanCount] = Yaku.QUADRUPLE_CHOW_NAME;
				result.fanIds[result.fanCount++] = Yaku.QUADRUPLE_CHOW;
				yakuFlag[Yaku.PURE_SHIFTED_PUNGS] = false;
				yakuFlag[Yaku.PURE_DOUBLE_CHOW] = false;
				yakuFlag[Yaku.TILE_HOG] = false;
				yakuFlag[Yaku.PURE_TRIPLE_CHOW] = false;
			}
			// Seven pairs can also hold four identical chows: with the winning tile back in,
			// either positions 0..11 form three runs of four equal tiles with the pair last (l =
			// 0), or positions 2..13 do with the pair first (l = 2).
			if (sevenPairs && tileCount == 13) {
				k = 0;
				int l = 0;
				// tileCount is 13 here, so adding winTile fills all 14 slots.
				addTile(winTile);
				for (int i = 0; i < 2; i++) {
					if (tiles[l] == tiles[l + 1] && tiles[l] == tiles[l + 2] && tiles[l] == tiles[l + 3]
							&& tiles[l + 4] == tiles[l + 5] && tiles[l + 4] == tiles[l + 6]
							&& tiles[l + 4] == tiles[l + 7] && tiles[l + 8] == tiles[l + 9]
							&& tiles[l + 8] == tiles[l + 10] && tiles[l + 8] == tiles[l + 11]) {
						k = 1;
						break;
					}
					l = 2;
				}
				removeTile(winTile);
				if (k == 1) {
					// The four chows and the pair are written into meldTiles from the 13-tile
					// hand, then numList is rebuilt and sevenPairs cleared, so blocks below see a
					// chow hand.
					meldTiles[0] = tiles[l];
					meldTiles[1] = tiles[l];
					meldTiles[2] = tiles[l];
					meldTiles[3] = tiles[l];
					if (l == 0)
						meldTiles[4] = tiles[12];
					else
						meldTiles[4] = tiles[0];
					meldKinds[0] = 4;
					meldKinds[1] = 4;
					meldKinds[2] = 4;
					meldKinds[3] = 4;
					meldKinds[4] = 2;
					meldCount = 5;
					numList = buildHandInfo(selfDrawn);
					sevenPairs = false;
					result.totalFan += 48;
					result.fanGlyphs[result.fanCount] = Yaku.QUADRUPLE_CHOW_NAME;
					result.fanIds[result.fanCount++] = Yaku.QUADRUPLE_CHOW;
					yakuFlag[Yaku.PURE_SHIFTED_PUNGS] = false;
					yakuFlag[Yaku.PURE_DOUBLE_CHOW] = false;
					yakuFlag[Yaku.TILE_HOG] = false;
					yakuFlag[Yaku.ALL_CHOWS] = false;
					yakuFlag[Yaku.PURE_TRIPLE_CHOW] = false;
				}
			}
		}
		// 一色四節高
		if (yakuFlag[Yaku.FOUR_PURE_SHIFTED_PUNGS] && numList.pungCount == 4 && numList.setTiles[0] < 30
				&& numList.setTiles[0] + 1 == numList.setTiles[1] && numList.setTiles[0] + 2 == numList.setTiles[2]
				&& numList.setTiles[0] + 3 == numList.setTiles[3]) {
			// setTiles holds the four pungs in order; they must be suited and rise by one, e.g.
			// 13, 14, 15, 16.
			result.totalFan += 48;
			result.fanGlyphs[result.fanCount] = Yaku.FOUR_PURE_SHIFTED_PUNGS_NAME;
			result.fanIds[result.fanCount++] = Yaku.FOUR_PURE_SHIFTED_PUNGS;
			yakuFlag[Yaku.PURE_TRIPLE_CHOW] = false;
			yakuFlag[Yaku.ALL_PUNGS] = false;
			yakuFlag[Yaku.PURE_SHIFTED_PUNGS] = false;
		}
		// 一色四步高
		if (yakuFlag[Yaku.FOUR_PURE_SHIFTED_CHOWS] && numList.chowCount == 4
				&& (numList.setTiles[0] + 1 == numList.setTiles[1] && numList.setTiles[0] + 2 == numList.setTiles[2]
						&& numList.setTiles[0] + 3 == numList.setTiles[3]
						|| numList.setTiles[0] + 2 == numList.setTiles[1]
								&& numList.setTiles[0] + 4 == numList.setTiles[2]
								&& numList.setTiles[0] + 6 == numList.setTiles[3])) {
			// Four chows rising by one from the lowest, as 11, 12, 13, 14, or by two, as 11, 13,
			// 15, 17.
			result.totalFan += 32;
			result.fanGlyphs[result.fanCount] = Yaku.FOUR_PURE_SHIFTED_CHOWS_NAME;
			result.fanIds[result.fanCount++] = Yaku.FOUR_PURE_SHIFTED_CHOWS;
			yakuFlag[Yaku.PURE_SHIFTED_CHOWS] = false;
			yakuFlag[Yaku.ALL_CHOWS] = false;
			yakuFlag[Yaku.ONE_VOIDED_SUIT] = false;
		}
		// 三槓
		if (yakuFlag[Yaku.THREE_KONGS] && numList.meldedKongCount + numList.concealedKongCount == 3) {
			// Exactly three kongs from the calls; four kongs cleared this flag above.
			result.totalFan += 32;
			result.fanGlyphs[result.fanCount] = Yaku.THREE_KONGS_NAME;
			result.fanIds[result.fanCount++] = Yaku.THREE_KONGS;
		}
		// 混么九
		if (yakuFlag[Yaku.ALL_TERMINALS_AND_HONORS]) {
			// Suited tiles must be rank 1 or 9 and honors always pass; an all-terminals hand has
			// already cleared this flag.
			k = 1;
			for (int i = 0; i < numList.tileCount; i++) {
				if (numList.tiles[i] < 30 && numList.tiles[i] % 10 != 1 && numList.tiles[i] % 10 != 9) {
					k = 0;
					break;
				}
			}
			if (k == 1 && numList.tileCount > 0) {
				result.totalFan += 32;
				result.fanGlyphs[result.fanCount] = Yaku.ALL_TERMINALS_AND_HONORS_NAME;
				result.fanIds[result.fanCount++] = Yaku.ALL_TERMINALS_AND_HONORS;
				yakuFlag[Yaku.ALL_PUNGS] = false;
				yakuFlag[Yaku.OUTSIDE_HAND] = false;
				yakuFlag[Yaku.PUNG_OF_TERMINALS_OR_HONORS] = false;
			}
		}
		// 七對
		if (yakuFlag[Yaku.SEVEN_PAIRS] && sevenPairs) {
			// Flag from checkWin; a seven-pairs hand reread as chows above has had it cleared.
			result.totalFan += 24;
			result.fanGlyphs[result.fanCount] = Yaku.SEVEN_PAIRS_NAME;
			result.fanIds[result.fanCount++] = Yaku.SEVEN_PAIRS;
			yakuFlag[Yaku.FULLY_CONCEALED_HAND] = false;
			yakuFlag[Yaku.SINGLE_WAIT] = false;
		}
		// 七星不靠
		if (yakuFlag[Yaku.GREATER_HONORS_AND_KNITTED] && greaterHonorsKnitted) {
			// Flag set by checkWin when 31..37 sit above seven suited tiles that pass isKnitted.
			result.totalFan += 24;
			result.fanGlyphs[result.fanCount] = Yaku.GREATER_HONORS_AND_KNITTED_NAME;
			result.fanIds[result.fanCount++] = Yaku.GREATER_HONORS_AND_KNITTED;
			yakuFlag[Yaku.ALL_TYPES] = false;
			yakuFlag[Yaku.FULLY_CONCEALED_HAND] = false;
			yakuFlag[Yaku.SINGLE_WAIT] = false;
			yakuFlag[Yaku.NO_HONORS] = false;
			yakuFlag[Yaku.LESSER_HONORS_AND_KNITTED] = false;
		}
		// 全雙刻
		if (yakuFlag[Yaku.ALL_EVEN_PUNGS]) {
			k = 1;
			// Only the knitted-straight readings set knittedStraight, so checks that test
			// !knittedStraight skip those hands.
			if (!knittedStraight && numList.chowCount == 0 && numList.pairTile < 30 && (numList.pairTile & 1) == 0) {
				// No chows, a suited even pair and every pung suited and even; the low bit tests
				// evenness because suit bases are 0, 10 and 20, so 24 passes and 23 fails.
				for (int i = 0; i < numList.pungCount; i++) {
					if (numList.pungTiles[i] > 30 || (numList.pungTiles[i] & 1) != 0) {
						k = 0;
						break;
					}
				}
				if (k == 1 && numList.tileCount > 0) {
					result.totalFan += 24;
					result.fanGlyphs[result.fanCount] = Yaku.ALL_EVEN_PUNGS_NAME;
					result.fanIds[result.fanCount++] = Yaku.ALL_EVEN_PUNGS;
					yakuFlag[Yaku.ALL_PUNGS] = false;
					yakuFlag[Yaku.ALL_SIMPLES] = false;
				}
			}
		}
		// 清一色
		if (yakuFlag[Yaku.FULL_FLUSH] && !knittedStraight && (sevenPairs && tiles[0] / 10 == tiles[tileCount - 1] / 10
				&& tiles[tileCount - 1] < 30 || numList.suitKinds == 1 && numList.suitCounts[3] == 0)) {
			// Two ways to be one suit: seven pairs whose lowest and highest tiles share a suit
			// below 30, or a standard hand with one suit kind and no honor tiles.
			result.totalFan += 24;
			result.fanGlyphs[result.fanCount] = Yaku.FULL_FLUSH_NAME;
			result.fanIds[result.fanCount++] = Yaku.FULL_FLUSH;
			yakuFlag[Yaku.NO_HONORS] = false;
		}
		// 一色三同順
		if (yakuFlag[Yaku.PURE_TRIPLE_CHOW] && (numList.chowCount == 3
				&& numList.chowTiles[0] == numList.chowTiles[1] && numList.chowTiles[0] == numList.chowTiles[2]
				|| numList.chowCount == 4 && numList.chowTiles[1] == numList.chowTiles[2]
						&& numList.chowTiles[1] == numList.chowTiles[3])) {
			// chowTiles is sorted, so three equal chows sit at positions 0..2 or, with four chows,
			// at 1..3.
			result.totalFan += 24;
			result.fanGlyphs[result.fanCount] = Yaku.PURE_TRIPLE_CHOW_NAME;
			result.fanIds[result.fanCount++] = Yaku.PURE_TRIPLE_CHOW;
			yakuFlag[Yaku.PURE_SHIFTED_PUNGS] = false;
			yakuFlag[Yaku.PURE_DOUBLE_CHOW] = false;
		}
		// 一色三節高
		if (yakuFlag[Yaku.PURE_SHIFTED_PUNGS] && (numList.pungCount == 3 && numList.pungTiles[2] < 30
				&& numList.pungTiles[0] + 1 == numList.pungTiles[1] && numList.pungTiles[0] + 2 == numList.pungTiles[2]
				|| numList.pungCount == 4 && numList.pungTiles[2] < 30
						&& numList.pungTiles[0] + 1 == numList.pungTiles[1]
						&& numList.pungTiles[0] + 2 == numList.pungTiles[2]
				|| numList.pungTiles[3] < 30 && numList.pungTiles[1] + 1 == numList.pungTiles[2]
						&& numList.pungTiles[1] + 2 == numList.pungTiles[3])) {
			// Three suited pungs rising by one among the sorted pungTiles, e.g. 15, 16, 17; with
			// four pungs, positions 0..2 or 1..3 are tried.
			result.totalFan += 24;
			result.fanGlyphs[result.fanCount] = Yaku.PURE_SHIFTED_PUNGS_NAME;
			result.fanIds[result.fanCount++] = Yaku.PURE_SHIFTED_PUNGS;
			yakuFlag[Yaku.PURE_TRIPLE_CHOW] = false;
		}
		// 全大
		if (yakuFlag[Yaku.UPPER_TILES]) {
			// Pair of rank 7..9 and every set a suited tile of rank 7 or more; a chow starting at
			// 7 is 789, so all its tiles stay in 7..9.
			k = 1;
			if (numList.pairTile > 0 && numList.pairTile < 30 && numList.pairTile % 10 > 6) {
				for (int i = 0; i < numList.setCount; i++) {
					if (numList.setTiles[i] > 30 || numList.setTiles[i] % 10 < 7) {
						k = 0;
						break;
					}
				}
				if (k == 1) {
					result.totalFan += 24;
					result.fanGlyphs[result.fanCount] = Yaku.UPPER_TILES_NAME;
					result.fanIds[result.fanCount++] = Yaku.UPPER_TILES;
					yakuFlag[Yaku.NO_HONORS] = false;
					yakuFlag[Yaku.UPPER_FOUR] = false;
				}
			}
		}
		// 全中
		if (yakuFlag[Yaku.MIDDLE_TILES]) {
			// Pair and pungs of rank 4..6, and every chow must start at 4, that is be 456.
			k = 1;
			if (numList.pairTile > 0 && numList.pairTile < 30 && numList.pairTile % 10 > 3
					&& numList.pairTile % 10 < 7) {
				for (int i = 0; i < numList.pungCount; i++) {
					if (numList.pungTiles[i] > 30 || numList.pungTiles[i] % 10 < 4
							|| numList.pungTiles[i] % 10 > 6) {
						k = 0;
						break;
					}
				}
				if (k == 1) {
					for (int i = 0; i < numList.chowCount; i++) {
						if (numList.chowTiles[i] % 10 != 4) {
							k = 0;
							break;
						}
					}
					if (k == 1) {
						result.totalFan += 24;
						result.fanGlyphs[result.fanCount] = Yaku.MIDDLE_TILES_NAME;
						result.fanIds[result.fanCount++] = Yaku.MIDDLE_TILES;
						yakuFlag[Yaku.ALL_SIMPLES] = false;
					}
				}
			}
		}
		// 全小
		if (yakuFlag[Yaku.LOWER_TILES]) {
			// Pair and pungs of rank 1..3, and every chow must start at 1, that is be 123.
			k = 1;
			if (numList.pairTile > 0 && numList.pairTile < 30 && numList.pairTile % 10 < 4) {
				for (int i = 0; i < numList.pungCount; i++) {
					if (numList.pungTiles[i] > 30 || numList.pungTiles[i] % 10 > 3) {
						k = 0;
						break;
					}
				}
				if (k == 1) {
					for (int i = 0; i < numList.chowCount; i++) {
						if (numList.chowTiles[i] % 10 != 1) {
							k = 0;
							break;
						}
					}
					if (k == 1) {
						for (int i = 0; i < numList.pungCount; i++) {
							if (numList.pungTiles[i] % 10 > 3 || numList.pungTiles[i] > 30) {
								k = 0;
								break;
							}
						}
						if (k == 1) {
							result.totalFan += 24;
							result.fanGlyphs[result.fanCount] = Yaku.LOWER_TILES_NAME;
							result.fanIds[result.fanCount++] = Yaku.LOWER_TILES;
							yakuFlag[Yaku.NO_HONORS] = false;
							yakuFlag[Yaku.LOWER_FOUR] = false;
						}
					}
				}
			}
		}
		// 清龍
		if (yakuFlag[Yaku.PURE_STRAIGHT]) {
			// Chow starts n, n+3 and n+6 give 123, 456 and 789 of one suit; the first test covers
			// positions 0..2 and the four-chow test tries each choice of three positions.
			int found = 0;
			if (numList.chowCount >= 3) {
				if (numList.chowTiles[0] + 3 == numList.chowTiles[1]
						&& numList.chowTiles[0] + 6 == numList.chowTiles[2]) {
					found = 1;
				}
				if (found == 0 && numList.chowCount == 4
						&& (numList.chowTiles[0] + 3 == numList.chowTiles[1]
								&& numList.chowTiles[0] + 6 == numList.chowTiles[2]
								|| numList.chowTiles[0] + 3 == numList.chowTiles[1]
										&& numList.chowTiles[0] + 6 == numList.chowTiles[3]
								|| numList.chowTiles[0] + 3 == numList.chowTiles[2]
										&& numList.chowTiles[0] + 6 == numList.chowTiles[3]
								|| numList.chowTiles[1] + 3 == numList.chowTiles[2]
										&& numList.chowTiles[1] + 6 == numList.chowTiles[3])) {
					found = 1;
				}
				if (found != 0) {
					result.totalFan += 16;
					result.fanGlyphs[result.fanCount] = Yaku.PURE_STRAIGHT_NAME;
					result.fanIds[result.fanCount++] = Yaku.PURE_STRAIGHT;
					yakuFlag[Yaku.SHORT_STRAIGHT] = false;
					yakuFlag[Yaku.TWO_TERMINAL_CHOWS] = false;
				}
			}
		}
		// 三色雙龍會
		if (yakuFlag[Yaku.THREE_SUITED_TERMINAL_CHOWS] && numList.suitKinds == 3 && numList.chowCount == 4
				&& numList.pairTile % 10 == 5 && numList.setTiles[0] / 10 == numList.setTiles[1] / 10
				&& numList.setTiles[2] / 10 == numList.setTiles[3] / 10 && numList.setTiles[0] % 10 == 1
				&& numList.setTiles[1] % 10 == 7 && numList.setTiles[2] % 10 == 1
				&& numList.setTiles[3] % 10 == 7) {
			// Four chows, two suits each holding a 123 and a 789, and a pair of rank 5; suitKinds
			// == 3 then forces the pair into the third suit with no honors. Example: sets 11, 17,
			// 21, 27 with pair 5.
			result.totalFan += 16;
			result.fanGlyphs[result.fanCount] = Yaku.THREE_SUITED_TERMINAL_CHOWS_NAME;
			result.fanIds[result.fanCount++] = Yaku.THREE_SUITED_TERMINAL_CHOWS;
			yakuFlag[Yaku.MIXED_DOUBLE_CHOW] = false;
			yakuFlag[Yaku.ALL_CHOWS] = false;
			yakuFlag[Yaku.TWO_TERMINAL_CHOWS] = false;
			yakuFlag[Yaku.NO_HONORS] = false;
		}
		// 一色三步高
		if (yakuFlag[Yaku.PURE_SHIFTED_CHOWS]) {
			// Three chows stepping by one or by two from the lowest, checked on positions 0..2 and
			// then 1..3.
			k = 0;
			if (numList.chowCount >= 3) {
				if (numList.chowTiles[0] + 1 == numList.chowTiles[1] && numList.chowTiles[0] + 2 == numList.chowTiles[2]
						|| numList.chowTiles[0] + 2 == numList.chowTiles[1]
								&& numList.chowTiles[0] + 4 == numList.chowTiles[2]) {
					k = 1;
				} else if (numList.chowCount == 4 && (numList.chowTiles[1] + 1 == numList.chowTiles[2]
						&& numList.chowTiles[1] + 2 == numList.chowTiles[3]
						|| numList.chowTiles[1] + 2 == numList.chowTiles[2]
								&& numList.chowTiles[1] + 4 == numList.chowTiles[3])) {
					k = 1;
				}
			}
			if (k == 1) {
				result.totalFan += 16;
				result.fanGlyphs[result.fanCount] = Yaku.PURE_SHIFTED_CHOWS_NAME;
				result.fanIds[result.fanCount++] = Yaku.PURE_SHIFTED_CHOWS;
			}
		}
		// 全帶五
		if (yakuFlag[Yaku.ALL_FIVES]) {
			// Pair and pungs of rank 5, and each chow starting at 3, 4 or 5, so every set contains
			// a 5.
			k = 1;
			if (numList.pairTile % 10 == 5) {
				for (int i = 0; i < numList.pungCount; i++) {
					if (numList.pungTiles[i] % 10 != 5) {
						k = 0;
						break;
					}
				}
				if (k == 1) {
					for (int i = 0; i < numList.chowCount; i++) {
						if (numList.chowTiles[i] % 10 != 5 && numList.chowTiles[i] % 10 != 4
								&& numList.chowTiles[i] % 10 != 3) {
							k = 0;
							break;
						}
					}
					if (k == 1) {
						result.totalFan += 16;
						result.fanGlyphs[result.fanCount] = Yaku.ALL_FIVES_NAME;
						result.fanIds[result.fanCount++] = Yaku.ALL_FIVES;
						yakuFlag[Yaku.ALL_SIMPLES] = false;
					}
				}
			}
		}
		// 三同刻
		if (yakuFlag[Yaku.TRIPLE_PUNG]) {
			// Three suited pungs of one rank, e.g. 4, 14, 24; the first test takes positions 0..2,
			// and with four pungs the other three-position choices follow.
			k = 0;
			if (numList.pungCount >= 3 && numList.pungTiles[0] % 10 == numList.pungTiles[1] % 10
					&& numList.pungTiles[0] % 10 == numList.pungTiles[2] % 10 && numList.pungTiles[0] < 30) {
				k = 1;
			}
			if (k == 0 && numList.pungCount == 4 && (numList.pungTiles[0] < 30
					&& numList.pungTiles[0] % 10 == numList.pungTiles[1] % 10
					&& numList.pungTiles[0] % 10 == numList.pungTiles[3] % 10
					|| numList.pungTiles[0] < 30 && numList.pungTiles[0] % 10 == numList.pungTiles[2] % 10
							&& numList.pungTiles[2] % 10 == numList.pungTiles[3] % 10
					|| numList.pungTiles[1] < 30 && numList.pungTiles[1] % 10 == numList.pungTiles[2] % 10
							&& numList.pungTiles[1] % 10 == numList.pungTiles[3] % 10)) {
				k = 1;
			}
			if (k == 1) {
				result.totalFan += 16;
				result.fanGlyphs[result.fanCount] = Yaku.TRIPLE_PUNG_NAME;
				result.fanIds[result.fanCount++] = Yaku.TRIPLE_PUNG;
				yakuFlag[Yaku.DOUBLE_PUNG] = false;
			}
		}
		// 三暗刻
		if (yakuFlag[Yaku.THREE_CONCEALED_PUNGS] && numList.concealedPungCount == 3) {
			// Needs exactly three, so a four-concealed hand does not add this too.
			result.totalFan += 16;
			result.fanGlyphs[result.fanCount] = Yaku.THREE_CONCEALED_PUNGS_NAME;
			result.fanIds[result.fanCount++] = Yaku.THREE_CONCEALED_PUNGS;
		}
		// 全不靠
		if (yakuFlag[Yaku.LESSER_HONORS_AND_KNITTED] && lesserHonorsKnitted) {
			// The winning tile is put back and the nine lowest of the 14 tiles are tested alone
			// with isKnitted; if they form 147, 258 and 369 in three suits, knittedStraight is set
			// so the block below scores as well. The tile is removed again before scoring.
			addTile(winTile);
			if (tileCount == 14) {
				for (int i = 0; i < 9; i++) {
					tileSelected[i] = true;
				}
				for (int i = 9; i < 14; i++) {
					tileSelected[i] = false;
				}
				// Kept in step with the nine selected tiles, though isKnitted reads only
				// tileSelected.
				remaining = 9;
				// 前九張是否組成組合龍
				if (isKnitted(rankSeen, rankSuit)) {
					knittedStraight = true;
				}
			}
			removeTile(winTile);
			result.totalFan += 12;
			result.fanGlyphs[result.fanCount] = Yaku.LESSER_HONORS_AND_KNITTED_NAME;
			result.fanIds[result.fanCount++] = Yaku.LESSER_HONORS_AND_KNITTED;
			yakuFlag[Yaku.ALL_TYPES] = false;
			yakuFlag[Yaku.FULLY_CONCEALED_HAND] = false;
			yakuFlag[Yaku.SINGLE_WAIT] = false;
		}
		// 組合龍
		if (yakuFlag[Yaku.KNITTED_STRAIGHT] && knittedStraight) {
			// Set by checkWin for the set-plus-pair and eleven-tile knitted forms, or by the block
			// above.
			result.totalFan += 12;
			result.fanGlyphs[result.fanCount] = Yaku.KNITTED_STRAIGHT_NAME;
			result.fanIds[result.fanCount++] = Yaku.KNITTED_STRAIGHT;
		}
		// 大於五
		if (yakuFlag[Yaku.UPPER_FOUR]) {
			// Every set suited with a start of rank 6 or more and a pair above rank 5; setCount ==
			// 4 keeps special hands out. A chow starting at 6 is 678.
			k = 1;
			for (int i = 0; i < numList.setCount; i++) {
				if (numList.setTiles[i] > 30 || numList.setTiles[i] % 10 < 6) {
					k = 0;
					break;
				}
			}
			if (k == 1 && numList.setCount == 4 && numList.pairTile % 10 > 5) {
				result.totalFan += 12;
				result.fanGlyphs[result.fanCount] = Yaku.UPPER_FOUR_NAME;
				result.fanIds[result.fanCount++] = Yaku.UPPER_FOUR;
				yakuFlag[Yaku.NO_HONORS] = false;
			}
		}
		// 小於五
		if (yakuFlag[Yaku.LOWER_FOUR]) {
			k = 1;
			// Pair and pungs of rank 1..4; chows must start at 1 or 2, so they end at 3 or 4.
			if (numList.pairTile > 0 && numList.pairTile % 10 < 5) {
				for (int i = 0; i < numList.pungCount; i++) {
					if (numList.pungTiles[i] > 30 || numList.pungTiles[i] % 10 >= 5) {
						k = 0;
						break;
					}
				}
				if (k == 1) {
					for (int i = 0; i < numList.chowCount; i++) {
						if (numList.chowTiles[i] % 10 >= 3) {
							k = 0;
							break;
						}
					}
					if (k == 1) {
						result.totalFan += 12;
						result.fanGlyphs[result.fanCount] = Yaku.LOWER_FOUR_NAME;
						result.fanIds[result.fanCount++] = Yaku.LOWER_FOUR;
						yakuFlag[Yaku.NO_HONORS] = false;
					}
				}
			}
		}
		// 三風刻
		if (yakuFlag[Yaku.BIG_THREE_WINDS]) {
			// Counts wind sets; the big and little four-wind blocks have already cleared this flag
			// when they scored.
			k = 0;
			for (int i = 0; i < numList.setCount; i++) {
				if (numList.setTiles[i] > 30 && numList.setTiles[i] < 35) {
					k++;
				}
			}
			if (k >= 3) {
				result.totalFan += 12;
				result.fanGlyphs[result.fanCount] = Yaku.BIG_THREE_WINDS_NAME;
				result.fanIds[result.fanCount++] = Yaku.BIG_THREE_WINDS;
				yakuFlag[Yaku.PUNG_OF_TERMINALS_OR_HONORS] = false;
			}
		}
		// 花龍
		if (yakuFlag[Yaku.MIXED_STRAIGHT] && numList.suitKinds >= 3 && numList.chowCount >= 3) {
			// Looks for chows starting at ranks 1, 4 and 7 in three different suits. With four
			// chows, pass i leaves chow i out; with three, the j != i test is bypassed so every
			// pass sees the same three. Example: chows 1, 14, 27 give ranks 1, 4, 7 in suits 0, 1,
			// 2.
			k = 0;
			boolean[] present = new boolean[3];
			int[] suits = new int[3];
			for (int i = 0; i < 4; i++) {
				present[0] = false;
				present[1] = false;
				present[2] = false;
				suits[0] = 0;
				suits[1] = 0;
				suits[2] = 0;
				for (int j = 0; j < numList.chowCount; j++) {
					if (numList.chowCount != 4 || j != i) {
						int suit = numList.chowTiles[j] / 10;
						int rank;
						if ((rank = numList.chowTiles[j] % 10) == 1) {
							present[0] = true;
							suits[0] = suit;
						} else if (rank == 4) {
							present[1] = true;
							suits[1] = suit;
						} else if (rank == 7) {
							present[2] = true;
							suits[2] = suit;
						}
					}
				}
				if (present[0] && present[1] && present[2] && suits[0] != suits[1] && suits[0] != suits[2]
						&& suits[1] != suits[2]) {
					k = 1;
					break;
				}
			}
			if (k == 1) {
				result.totalFan += 8;
				result.fanGlyphs[result.fanCount] = Yaku.MIXED_STRAIGHT_NAME;
				result.fanIds[result.fanCount++] = Yaku.MIXED_STRAIGHT;
			}
		}
		// 推不倒
		if (yakuFlag[Yaku.REVERSIBLE_TILES]) {
			int i;
			// The empty-bodied loop advances while each tile is one of 11..15, 18, 19, 22, 24, 25,
			// 26, 28, 29 or 37; scoring needs the scan to reach the end and more than ten tiles,
			// which keeps an empty list out.
			for (i = 0; i < numList.tileCount && ((k = numList.tiles[i]) >= 10 && (k <= 15 || k >= 22 || k == 18 || k == 19)
					&& k != 23 && k != 27 && (k <= 30 || k == 37)); i++) {
			}
			if (i >= numList.tileCount && i > 10) {
				result.totalFan += 8;
				result.fanGlyphs[result.fanCount] = Yaku.REVERSIBLE_TILES_NAME;
				result.fanIds[result.fanCount++] = Yaku.REVERSIBLE_TILES;
				yakuFlag[Yaku.ONE_VOIDED_SUIT] = false;
			}
		}
		// 三色三同順
		if (yakuFlag[Yaku.MIXED_TRIPLE_CHOW] && numList.suitKinds >= 3 && numList.chowCount >= 3) {
			// Same start rank in three different suits, e.g. chows 2, 12, 22. Other chows can sit
			// between them in sorted order, so each three-of-four choice is tried: 0..2, 1..3,
			// {0,1,3} and {0,2,3}.
			k = 0;
			if (numList.chowTiles[0] % 10 == numList.chowTiles[1] % 10
					&& numList.chowTiles[0] % 10 == numList.chowTiles[2] % 10
					&& numList.chowTiles[0] / 10 != numList.chowTiles[1] / 10
					&& numList.chowTiles[0] / 10 != numList.chowTiles[2] / 10
					&& numList.chowTiles[1] / 10 != numList.chowTiles[2] / 10) {
				k = 1;
			}
			if (k == 0 && numList.chowCount == 4 && numList.chowTiles[1] % 10 == numList.chowTiles[2] % 10
					&& numList.chowTiles[1] % 10 == numList.chowTiles[3] % 10
					&& numList.chowTiles[1] / 10 != numList.chowTiles[2] / 10
					&& numList.chowTiles[1] / 10 != numList.chowTiles[3] / 10
					&& numList.chowTiles[2] / 10 != numList.chowTiles[3] / 10) {
				k = 1;
			}
			if (k == 0 && numList.chowCount == 4 && numList.chowTiles[0] % 10 == numList.chowTiles[1] % 10
					&& numList.chowTiles[0] % 10 == numList.chowTiles[3] % 10
					&& numList.chowTiles[0] / 10 != numList.chowTiles[1] / 10
					&& numList.chowTiles[0] / 10 != numList.chowTiles[3] / 10
					&& numList.chowTiles[1] / 10 != numList.chowTiles[3] / 10) {
				k = 1;
			}
			if (k == 0 && numList.chowCount == 4 && numList.chowTiles[0] % 10 == numList.chowTiles[2] % 10
					&& numList.chowTiles[0] % 10 == numList.chowTiles[3] % 10
					&& numList.chowTiles[0] / 10 != numList.chowTiles[2] / 10
					&& numList.chowTiles[0] / 10 != numList.chowTiles[3] / 10
					&& numList.chowTiles[2] / 10 != numList.chowTiles[3] / 10) {
				k = 1;
			}
			if (k == 1) {
				result.totalFan += 8;
				result.fanGlyphs[result.fanCount] = Yaku.MIXED_TRIPLE_CHOW_NAME;
				result.fanIds[result.fanCount++] = Yaku.MIXED_TRIPLE_CHOW;
				yakuFlag[Yaku.MIXED_DOUBLE_CHOW] = false;
			}
		}
		// 三色三節高
		if (yakuFlag[Yaku.MIXED_SHIFTED_PUNGS] && numList.suitKinds >= 3 && numList.pungCount >= 3) {
			// The six disjuncts accept ranks r, r+1, r+2 spread over the three pungs in any order;
			// the pungs must also be suited and in three different suits. With four pungs,
			// {1,2,3}, {0,2,3} and {0,1,3} follow.
			k = 0;
			if ((numList.pungTiles[0] % 10 + 1 == numList.pungTiles[1] % 10 && numList.pungTiles[0] % 10 + 2 == numList.pungTiles[2] % 10
					|| numList.pungTiles[0] % 10 + 2 == numList.pungTiles[1] % 10 && numList.pungTiles[0] % 10 + 1 == numList.pungTiles[2] % 10
					|| numList.pungTiles[0] % 10 - 1 == numList.pungTiles[1] % 10 && numList.pungTiles[0] % 10 + 1 == numList.pungTiles[2] % 10
					|| numList.pungTiles[0] % 10 + 1 == numList.pungTiles[1] % 10 && numList.pungTiles[0] % 10 - 1 == numList.pungTiles[2] % 10
					|| numList.pungTiles[0] % 10 - 1 == numList.pungTiles[1] % 10 && numList.pungTiles[0] % 10 - 2 == numList.pungTiles[2] % 10
					|| numList.pungTiles[0] % 10 - 2 == numList.pungTiles[1] % 10 && numList.pungTiles[0] % 10 - 1 == numList.pungTiles[2] % 10)
					&& numList.pungTiles[0] / 10 != numList.pungTiles[1] / 10
					&& numList.pungTiles[0] / 10 != numList.pungTiles[2] / 10
					&& numList.pungTiles[1] / 10 != numList.pungTiles[2] / 10
					&& numList.pungTiles[0] < 30 && numList.pungTiles[1] < 30 && numList.pungTiles[2] < 30) {
				k = 1;
			}
			if (k == 0 && numList.pungCount == 4
					&& (numList.pungTiles[1] % 10 + 1 == numList.pungTiles[2] % 10 && numList.pungTiles[1] % 10 + 2 == numList.pungTiles[3] % 10
							|| numList.pungTiles[1] % 10 + 2 == numList.pungTiles[2] % 10 && numList.pungTiles[1] % 10 + 1 == numList.pungTiles[3] % 10
							|| numList.pungTiles[1] % 10 - 1 == numList.pungTiles[2] % 10 && numList.pungTiles[1] % 10 + 1 == numList.pungTiles[3] % 10
							|| numList.pungTiles[1] % 10 + 1 == numList.pungTiles[2] % 10 && numList.pungTiles[1] % 10 - 1 == numList.pungTiles[3] % 10
							|| numList.pungTiles[1] % 10 - 1 == numList.pungTiles[2] % 10 && numList.pungTiles[1] % 10 - 2 == numList.pungTiles[3] % 10
							|| numList.pungTiles[1] % 10 - 2 == numList.pungTiles[2] % 10 && numList.pungTiles[1] % 10 - 1 == numList.pungTiles[3] % 10)
					&& numList.pungTiles[1] / 10 != numList.pungTiles[2] / 10
					&& numList.pungTiles[1] / 10 != numList.pungTiles[3] / 10
					&& numList.pungTiles[2] / 10 != numList.pungTiles[3] / 10
					&& numList.pungTiles[1] < 30 && numList.pungTiles[2] < 30 && numList.pungTiles[3] < 30) {
				k = 1;
			}
			if (k == 0 && numList.pungCount == 4
					&& (numList.pungTiles[0] % 10 + 1 == numList.pungTiles[2] % 10 && numList.pungTiles[0] % 10 + 2 == numList.pungTiles[3] % 10
							|| numList.pungTiles[0] % 10 + 2 == numList.pungTiles[2] % 10 && numList.pungTiles[0] % 10 + 1 == numList.pungTiles[3] % 10
							|| numList.pungTiles[0] % 10 - 1 == numList.pungTiles[2] % 10 && numList.pungTiles[0] % 10 + 1 == numList.pungTiles[3] % 10
							|| numList.pungTiles[0] % 10 + 1 == numList.pungTiles[2] % 10 && numList.pungTiles[0] % 10 - 1 == numList.pungTiles[3] % 10
							|| numList.pungTiles[0] % 10 - 1 == numList.pungTiles[2] % 10 && numList.pungTiles[0] % 10 - 2 == numList.pungTiles[3] % 10
							|| numList.pungTiles[0] % 10 - 2 == numList.pungTiles[2] % 10 && numList.pungTiles[0] % 10 - 1 == numList.pungTiles[3] % 10)
					&& numList.pungTiles[0] / 10 != numList.pungTiles[2] / 10
					&& numList.pungTiles[0] / 10 != numList.pungTiles[3] / 10
					&& numList.pungTiles[2] / 10 != numList.pungTiles[3] / 10
					&& numList.pungTiles[0] < 30 && numList.pungTiles[2] < 30 && numList.pungTiles[3] < 30) {
				k = 1;
			}
			if (k == 0 && numList.pungCount == 4
					&& (numList.pungTiles[0] % 10 + 1 == numList.pungTiles[1] % 10 && numList.pungTiles[0] % 10 + 2 == numList.pungTiles[3] % 10
							|| numList.pungTiles[0] % 10 + 2 == numList.pungTiles[1] % 10 && numList.pungTiles[0] % 10 + 1 == numList.pungTiles[3] % 10
							|| numList.pungTiles[0] % 10 - 1 == numList.pungTiles[1] % 10 && numList.pungTiles[0] % 10 + 1 == numList.pungTiles[3] % 10
							|| numList.pungTiles[0] % 10 + 1 == numList.pungTiles[1] % 10 && numList.pungTiles[0] % 10 - 1 == numList.pungTiles[3] % 10
							|| numList.pungTiles[0] % 10 - 1 == numList.pungTiles[1] % 10 && numList.pungTiles[0] % 10 - 2 == numList.pungTiles[3] % 10
							|| numList.pungTiles[0] % 10 - 2 == numList.pungTiles[1] % 10 && numList.pungTiles[0] % 10 - 1 == numList.pungTiles[3] % 10)
					&& numList.pungTiles[0] / 10 != numList.pungTiles[1] / 10
					&& numList.pungTiles[0] / 10 != numList.pungTiles[3] / 10
					&& numList.pungTiles[1] / 10 != numList.pungTiles[3] / 10
					&& numList.pungTiles[0] < 30 && numList.pungTiles[1] < 30 && numList.pungTiles[3] < 30) {
				k = 1;
			}
			if (k == 1) {
				result.totalFan += 8;
				result.fanGlyphs[result.fanCount] = Yaku.MIXED_SHIFTED_PUNGS_NAME;
				result.fanIds[result.fanCount++] = Yaku.MIXED_SHIFTED_PUNGS;
			}
		}
		// 妙手回春
		if (yakuFlag[Yaku.LAST_TILE_DRAW] && wallCount == 0 && selfDrawn) {
			// wallCount 0 with a self-drawn tile; it clears the plain self-drawn pattern so that
			// is not added again.
			result.totalFan += 8;
			result.fanGlyphs[result.fanCount] = Yaku.LAST_TILE_DRAW_NAME;
			result.fanIds[result.fanCount++] = Yaku.LAST_TILE_DRAW;
			yakuFlag[Yaku.SELF_DRAWN] = false;
		}
		// 海底撈月
		if (yakuFlag[Yaku.LAST_TILE_CLAIM] && wallCount == 0 && !selfDrawn) {
			// The same empty wall, but won on a claimed tile.
			result.totalFan += 8;
			result.fanGlyphs[result.fanCount] = Yaku.LAST_TILE_CLAIM_NAME;
			result.fanIds[result.fanCount++] = Yaku.LAST_TILE_CLAIM;
		}
		// 槓上開花
		if (yakuFlag[Yaku.OUT_WITH_REPLACEMENT_TILE] && kongDraw && selfDrawn) {
			// kongDraw comes from the caller; with selfDrawn it also clears plain self-drawn.
			result.totalFan += 8;
			result.fanGlyphs[result.fanCount] = Yaku.OUT_WITH_REPLACEMENT_TILE_NAME;
			result.fanIds[result.fanCount++] = Yaku.OUT_WITH_REPLACEMENT_TILE;
			yakuFlag[Yaku.SELF_DRAWN] = false;
		}
		// 搶槓和
		if (yakuFlag[Yaku.ROBBING_THE_KONG] && robKong) {
			// Clears LAST_TILE so the two cannot both score.
			result.totalFan += 8;
			result.fanGlyphs[result.fanCount] = Yaku.ROBBING_THE_KONG_NAME;
			result.fanIds[result.fanCount++] = Yaku.ROBBING_THE_KONG;
			yakuFlag[Yaku.LAST_TILE] = false;
		}
		// 碰碰和
		if (yakuFlag[Yaku.ALL_PUNGS] && numList.pungCount == 4) {
			// pungCount includes kongs, so a four-kong hand also reaches this; the four-kong block
			// clears only THREE_KONGS.
			result.totalFan += 6;
			result.fanGlyphs[result.fanCount] = Yaku.ALL_PUNGS_NAME;
			result.fanIds[result.fanCount++] = Yaku.ALL_PUNGS;
		}
		// 混一色
		if (yakuFlag[Yaku.HALF_FLUSH]) {
			// A standard hand needs exactly two suit kinds with honors among them, i.e. one suit
			// plus honors. Seven pairs with an honor highest counts suit changes across positions
			// 0, 2, 4, ...; one change means one suit then honors, e.g. 11,11,14,14,...,33,33.
			k = 0;
			if (numList.suitKinds == 2 && numList.suitCounts[3] != 0) {
				k = 1;
			} else if (sevenPairs && tiles[tileCount - 1] > 30) {
				int changes = 0;
				for (int i = 0; i + 2 < tileCount; i += 2) {
					if (tiles[i] / 10 != tiles[i + 2] / 10) {
						changes++;
					}
				}
				if (changes == 1) {
					k = 1;
				}
			}
			if (k == 1) {
				result.totalFan += 6;
				result.fanGlyphs[result.fanCount] = Yaku.HALF_FLUSH_NAME;
				result.fanIds[result.fanCount++] = Yaku.HALF_FLUSH;
			}
		}
		// 三色三步高
		if (yakuFlag[Yaku.MIXED_SHIFTED_CHOWS] && numList.suitKinds >= 3 && numList.chowCount >= 3) {
			// Chows with start ranks r, r+1, r+2 in any order and in three different suits, using
			// the same three-of-four position choices as the mixed pung check.
			k = 0;
			if (numList.chowCount >= 3 && (numList.chowTiles[0] % 10 + 1 == numList.chowTiles[1] % 10 && numList.chowTiles[0] % 10 + 2 == numList.chowTiles[2] % 10
					|| numList.chowTiles[0] % 10 + 2 == numList.chowTiles[1] % 10 && numList.chowTiles[0] % 10 + 1 == numList.chowTiles[2] % 10
					|| numList.chowTiles[0] % 10 - 1 == numList.chowTiles[1] % 10 && numList.chowTiles[0] % 10 + 1 == numList.chowTiles[2] % 10
					|| numList.chowTiles[0] % 10 + 1 == numList.chowTiles[1] % 10 && numList.chowTiles[0] % 10 - 1 == numList.chowTiles[2] % 10
					|| numList.chowTiles[0] % 10 - 1 == numList.chowTiles[1] % 10 && numList.chowTiles[0] % 10 - 2 == numList.chowTiles[2] % 10
					|| numList.chowTiles[0] % 10 - 2 == numList.chowTiles[1] % 10 && numList.chowTiles[0] % 10 - 1 == numList.chowTiles[2] % 10)
					&& numList.chowTiles[0] / 10 != numList.chowTiles[1] / 10
					&& numList.chowTiles[0] / 10 != numList.chowTiles[2] / 10
					&& numList.chowTiles[1] / 10 != numList.chowTiles[2] / 10) {
				k = 1;
			}
			if (k == 0 && numList.chowCount == 4
					&& (numList.chowTiles[1] % 10 + 1 == numList.chowTiles[2] % 10 && numList.chowTiles[1] % 10 + 2 == numList.chowTiles[3] % 10
							|| numList.chowTiles[1] % 10 + 2 == numList.chowTiles[2] % 10 && numList.chowTiles[1] % 10 + 1 == numList.chowTiles[3] % 10
							|| numList.chowTiles[1] % 10 - 1 == numList.chowTiles[2] % 10 && numList.chowTiles[1] % 10 + 1 == numList.chowTiles[3] % 10
							|| numList.chowTiles[1] % 10 + 1 == numList.chowTiles[2] % 10 && numList.chowTiles[1] % 10 - 1 == numList.chowTiles[3] % 10
							|| numList.chowTiles[1] % 10 - 1 == numList.chowTiles[2] % 10 && numList.chowTiles[1] % 10 - 2 == numList.chowTiles[3] % 10
							|| numList.chowTiles[1] % 10 - 2 == numList.chowTiles[2] % 10 && numList.chowTiles[1] % 10 - 1 == numList.chowTiles[3] % 10)
					&& numList.chowTiles[1] / 10 != numList.chowTiles[2] / 10
					&& numList.chowTiles[1] / 10 != numList.chowTiles[3] / 10
					&& numList.chowTiles[2] / 10 != numList.chowTiles[3] / 10) {
				k = 1;
			}
			if (k == 0 && numList.chowCount == 4
					&& (numList.chowTiles[0] % 10 + 1 == numList.chowTiles[2] % 10 && numList.chowTiles[0] % 10 + 2 == numList.chowTiles[3] % 10
							|| numList.chowTiles[0] % 10 + 2 == numList.chowTiles[2] % 10 && numList.chowTiles[0] % 10 + 1 == numList.chowTiles[3] % 10
							|| numList.chowTiles[0] % 10 - 1 == numList.chowTiles[2] % 10 && numList.chowTiles[0] % 10 + 1 == numList.chowTiles[3] % 10
							|| numList.chowTiles[0] % 10 + 1 == numList.chowTiles[2] % 10 && numList.chowTiles[0] % 10 - 1 == numList.chowTiles[3] % 10
							|| numList.chowTiles[0] % 10 - 1 == numList.chowTiles[2] % 10 && numList.chowTiles[0] % 10 - 2 == numList.chowTiles[3] % 10
							|| numList.chowTiles[0] % 10 - 2 == numList.chowTiles[2] % 10 && numList.chowTiles[0] % 10 - 1 == numList.chowTiles[3] % 10)
					&& numList.chowTiles[0] / 10 != numList.chowTiles[2] / 10
					&& numList.chowTiles[0] / 10 != numList.chowTiles[3] / 10
					&& numList.chowTiles[2] / 10 != numList.chowTiles[3] / 10) {
				k = 1;
			}
			if (k == 0 && numList.chowCount == 4
					&& (numList.chowTiles[0] % 10 + 1 == numList.chowTiles[1] % 10 && numList.chowTiles[0] % 10 + 2 == numList.chowTiles[3] % 10
							|| numList.chowTiles[0] % 10 + 2 == numList.chowTiles[1] % 10 && numList.chowTiles[0] % 10 + 1 == numList.chowTiles[3] % 10
							|| numList.chowTiles[0] % 10 - 1 == numList.chowTiles[1] % 10 && numList.chowTiles[0] % 10 + 1 == numList.chowTiles[3] % 10
							|| numList.chowTiles[0] % 10 + 1 == numList.chowTiles[1] % 10 && numList.chowTiles[0] % 10 - 1 == numList.chowTiles[3] % 10
							|| numList.chowTiles[0] % 10 - 1 == numList.chowTiles[1] % 10 && numList.chowTiles[0] % 10 - 2 == numList.chowTiles[3] % 10
							|| numList.chowTiles[0] % 10 - 2 == numList.chowTiles[1] % 10 && numList.chowTiles[0] % 10 - 1 == numList.chowTiles[3] % 10)
					&& numList.chowTiles[0] / 10 != numList.chowTiles[1] / 10
					&& numList.chowTiles[0] / 10 != numList.chowTiles[3] / 10
					&& numList.chowTiles[1] / 10 != numList.chowTiles[3] / 10) {
				k = 1;
			}
			if (k == 1) {
				result.totalFan += 6;
				result.fanGlyphs[result.fanCount] = Yaku.MIXED_SHIFTED_CHOWS_NAME;
				result.fanIds[result.fanCount++] = Yaku.MIXED_SHIFTED_CHOWS;
			}
		}
		// 五門齊
		if (yakuFlag[Yaku.ALL_TYPES]) {
			// dragons and winds count honor groups; the hand needs every suit index 0..3 plus at
			// least one dragon and one wind.
			k = 0;
			int dragons = 0;
			int winds = 0;
			if (sevenPairs) {
				// Seven pairs reads tiles positions 0..13 directly, counting suits by tile / 10
				// and splitting honors into dragons above 34 and winds 31..34.
				int[] suits = new int[4];
				for (int i = 0; i < 14; i++) {
					suits[tiles[i] / 10]++;
					if (tiles[i] > 34) {
						dragons++;
					} else if (tiles[i] > 30) {
						winds++;
					}
				}
				if (suits[0] > 0 && suits[1] > 0 && suits[2] > 0 && suits[3] > 0 && dragons > 0 && winds > 0) {
					k = 1;
				}
			} else {
				// suitKinds == 4 means three suits plus honors; otherwise dragons and winds stay 0
				// and nothing scores.
				if (numList.suitKinds == 4) {
					for (int i = 0; i < numList.setCount; i++) {
						if (numList.setTiles[i] > 34) {
							dragons++;
						} else if (numList.setTiles[i] > 30 && numList.setTiles[i] < 35) {
							winds++;
						}
					}
					if (numList.pairTile > 34) {
						dragons++;
					} else if (numList.pairTile > 30) {
						winds++;
					}
				}
				if (dragons > 0 && winds > 0) {
					k = 1;
				}
			}
			if (k > 0) {
				result.totalFan += 6;
				result.fanGlyphs[result.fanCount] = Yaku.ALL_TYPES_NAME;
				result.fanIds[result.fanCount++] = Yaku.ALL_TYPES;
			}
		}
		// 全求人
		if (yakuFlag[Yaku.MELDED_HAND] && callCount - numList.concealedKongCount == 4 && !selfDrawn) {
			// Four calls that are not concealed kongs, with the win on a claimed tile.
			result.totalFan += 6;
			result.fanGlyphs[result.fanCount] = Yaku.MELDED_HAND_NAME;
			result.fanIds[result.fanCount++] = Yaku.MELDED_HAND;
			yakuFlag[Yaku.SINGLE_WAIT] = false;
		}
		// 雙暗槓
		if (yakuFlag[Yaku.TWO_CONCEALED_KONGS] && numList.concealedKongCount == 2) {
			result.totalFan += 6;
			result.fanGlyphs[result.fanCount] = Yaku.TWO_CONCEALED_KONGS_NAME;
			result.fanIds[result.fanCount++] = Yaku.TWO_CONCEALED_KONGS;
		}
		// 雙箭刻
		if (yakuFlag[Yaku.TWO_DRAGON_PUNGS]) {
			// Exactly two dragon sets; a hand with three has cleared this flag in the big-three
			// block.
			k = 0;
			for (int i = 0; i < numList.setCount; i++) {
				if (numList.setTiles[i] > 34) {
					k++;
				}
			}
			if (k == 2) {
				result.totalFan += 6;
				result.fanGlyphs[result.fanCount] = Yaku.TWO_DRAGON_PUNGS_NAME;
				result.fanIds[result.fanCount++] = Yaku.TWO_DRAGON_PUNGS;
				yakuFlag[Yaku.DRAGON_PUNG] = false;
			}
		}
		// 全帶么
		if (yakuFlag[Yaku.OUTSIDE_HAND]) {
			// Pair honor or rank 1 or 9, each suited pung rank 1 or 9, and each chow starting at 1
			// or 7 so it holds a terminal.
			k = 1;
			if (numList.pairTile > 30 || numList.pairTile % 10 == 1 || numList.pairTile % 10 == 9) {
				for (int i = 0; i < numList.pungCount; i++) {
					if (numList.pungTiles[i] < 30 && numList.pungTiles[i] % 10 != 1 && numList.pungTiles[i] % 10 != 9) {
						k = 0;
						break;
					}
				}
				if (k == 1) {
					for (int i = 0; i < numList.chowCount; i++) {
						if (numList.chowTiles[i] < 30 && numList.chowTiles[i] % 10 != 1
								&& numList.chowTiles[i] % 10 != 7) {
							k = 0;
							break;
						}
					}
					if (k == 1) {
						result.totalFan += 4;
						result.fanGlyphs[result.fanCount] = Yaku.OUTSIDE_HAND_NAME;
						result.fanIds[result.fanCount++] = Yaku.OUTSIDE_HAND;
					}
				}
			}
		}
		// 不求人
		if (yakuFlag[Yaku.FULLY_CONCEALED_HAND] && callCount - numList.concealedKongCount == 0 && selfDrawn) {
			// No calls besides concealed kongs, and self-drawn; it clears plain self-drawn.
			result.totalFan += 4;
			result.fanGlyphs[result.fanCount] = Yaku.FULLY_CONCEALED_HAND_NAME;
			result.fanIds[result.fanCount++] = Yaku.FULLY_CONCEALED_HAND;
			yakuFlag[Yaku.SELF_DRAWN] = false;
		}
		// 雙明槓
		if (yakuFlag[Yaku.TWO_MELDED_KONGS] && numList.meldedKongCount == 2) {
			result.totalFan += 4;
			result.fanGlyphs[result.fanCount] = Yaku.TWO_MELDED_KONGS_NAME;
			result.fanIds[result.fanCount++] = Yaku.TWO_MELDED_KONGS;
		}
		// 和絕張
		if (yakuFlag[Yaku.LAST_TILE] && seenCount == 4) {
			// seenCount is supplied by the caller; the pattern scores only when it is exactly 4.
			result.totalFan += 4;
			result.fanGlyphs[result.fanCount] = Yaku.LAST_TILE_NAME;
			result.fanIds[result.fanCount++] = Yaku.LAST_TILE;
		}
		// 箭刻
		if (yakuFlag[Yaku.DRAGON_PUNG]) {
			// Any set above 34; the two- and three-dragon blocks clear this flag first when they
			// score.
			k = 0;
			for (int i = 0; i < numList.setCount; i++) {
				if (numList.setTiles[i] > 34) {
					k = 1;
					break;
				}
			}
			if (k == 1) {
				result.totalFan += 2;
				result.fanGlyphs[result.fanCount] = Yaku.DRAGON_PUNG_NAME;
				result.fanIds[result.fanCount++] = Yaku.DRAGON_PUNG;
				yakuFlag[Yaku.PUNG_OF_TERMINALS_OR_HONORS] = false;
			}
		}
		// 圈風刻
		if (yakuFlag[Yaku.PREVALENT_WIND]) {
			// A matching round-wind set scores here even if the same set also scores as seat wind
			// below, since neither block clears the other.
			k = 0;
			for (int i = 0; i < numList.setCount; i++) {
				// roundWind and seatWind are offsets from tile 31; for example, seatWind 2
				// matches a set of 33.
				if (numList.setTiles[i] == roundWind + 31) {
					k = 1;
					break;
				}
			}
			if (k == 1) {
				result.totalFan += 2;
				result.fanGlyphs[result.fanCount] = Yaku.PREVALENT_WIND_NAME;
				result.fanIds[result.fanCount++] = Yaku.PREVALENT_WIND;
				yakuFlag[Yaku.PUNG_OF_TERMINALS_OR_HONORS] = false;
			}
		}
		// 門風刻
		if (yakuFlag[Yaku.SEAT_WIND]) {
			k = 0;
			for (int i = 0; i < numList.setCount; i++) {
				if (numList.setTiles[i] == seatWind + 31) {
					k = 1;
					break;
				}
			}
			if (k == 1) {
				result.totalFan += 2;
				result.fanGlyphs[result.fanCount] = Yaku.SEAT_WIND_NAME;
				result.fanIds[result.fanCount++] = Yaku.SEAT_WIND;
				yakuFlag[Yaku.PUNG_OF_TERMINALS_OR_HONORS] = false;
			}
		}
		// 門前清
		if (yakuFlag[Yaku.CONCEALED_HAND] && (callCount == 0 || callCount == numList.concealedKongCount)
				&& !selfDrawn) {
			// Concealed apart from concealed kongs but won on a claimed tile; the self-drawn case
			// belongs to the fully concealed block above.
			result.totalFan += 2;
			result.fanGlyphs[result.fanCount] = Yaku.CONCEALED_HAND_NAME;
			result.fanIds[result.fanCount++] = Yaku.CONCEALED_HAND;
		}
		// 平和
		if (yakuFlag[Yaku.ALL_CHOWS] && numList.chowCount == 4 && numList.pairTile < 30) {
			// Four chows and a suited pair; clears NO_HONORS, which this shape already implies.
			result.totalFan += 2;
			result.fanGlyphs[result.fanCount] = Yaku.ALL_CHOWS_NAME;
			result.fanIds[result.fanCount++] = Yaku.ALL_CHOWS;
			yakuFlag[Yaku.NO_HONORS] = false;
		}
		// 四歸一
		if (yakuFlag[Yaku.TILE_HOG]) {
			// For each pung tile, counts its copies in the whole hand; four copies only count when
			// some chow spans that tile, so a kong does not qualify.
			for (int i = 0; i < numList.pungCount; i++) {
				k = 0;
				for (int j = 0; j < numList.tileCount; j++) {
					if (numList.tiles[j] == numList.pungTiles[i]) {
						k++;
					}
				}
				// k is reused: first the copy count, then reset to 0 and set back to 4 only when a
				// chow covers the pung tile.
				if (k == 4) {
					k = 0;
					for (int j = 0; j < numList.chowCount; j++) {
						if (numList.pungTiles[i] >= numList.chowTiles[j]
								&& numList.pungTiles[i] <= numList.chowTiles[j] + 2) {
							k = 4;
							break;
						}
					}
				}
				if (k == 4) {
					break;
				}
			}
			// When no pung qualified, the pair tile is tried: four copies of it means the other
			// two sit in chows.
			if (k != 4) {
				k = 0;
				for (int i = 0; i < numList.tileCount; i++) {
					if (numList.tiles[i] == numList.pairTile) {
						k++;
					}
				}
			}
			if (k == 4) {
				result.totalFan += 2;
				result.fanGlyphs[result.fanCount] = Yaku.TILE_HOG_NAME;
				result.fanIds[result.fanCount++] = Yaku.TILE_HOG;
			}
		}
		// 雙同刻
		if (yakuFlag[Yaku.DOUBLE_PUNG] && numList.pungCount >= 2) {
			// Two suited pungs with the same rank; every pair of positions among pungCount is
			// tried.
			int found = 0;
			switch (numList.pungCount) {
			case 2:
				if (numList.pungTiles[0] % 10 == numList.pungTiles[1] % 10 && numList.pungTiles[0] < 30
						&& numList.pungTiles[1] < 30) {
					found = 1;
				}
				break;
			case 3:
				if (numList.pungTiles[0] % 10 == numList.pungTiles[1] % 10 && numList.pungTiles[0] < 30 && numList.pungTiles[1] < 30
						|| numList.pungTiles[0] % 10 == numList.pungTiles[2] % 10 && numList.pungTiles[0] < 30 && numList.pungTiles[2] < 30
						|| numList.pungTiles[1] % 10 == numList.pungTiles[2] % 10 && numList.pungTiles[1] < 30 && numList.pungTiles[2] < 30) {
					found = 1;
				}
				break;
			case 4:
				if (numList.pungTiles[0] % 10 == numList.pungTiles[1] % 10 && numList.pungTiles[0] < 30 && numList.pungTiles[1] < 30
						|| numList.pungTiles[0] % 10 == numList.pungTiles[2] % 10 && numList.pungTiles[0] < 30 && numList.pungTiles[2] < 30
						|| numList.pungTiles[0] % 10 == numList.pungTiles[3] % 10 && numList.pungTiles[0] < 30 && numList.pungTiles[3] < 30
						|| numList.pungTiles[1] % 10 == numList.pungTiles[2] % 10 && numList.pungTiles[1] < 30 && numList.pungTiles[2] < 30
						|| numList.pungTiles[1] % 10 == numList.pungTiles[3] % 10 && numList.pungTiles[1] < 30 && numList.pungTiles[3] < 30
						|| numList.pungTiles[2] % 10 == numList.pungTiles[3] % 10 && numList.pungTiles[2] < 30 && numList.pungTiles[3] < 30) {
					found = 1;
				}
				break;
			default:
				break;
			}
			if (found == 1) {
				result.totalFan += 2;
				result.fanGlyphs[result.fanCount] = Yaku.DOUBLE_PUNG_NAME;
				result.fanIds[result.fanCount++] = Yaku.DOUBLE_PUNG;
			}
		}
		// 雙暗刻
		if (yakuFlag[Yaku.TWO_CONCEALED_PUNGS] && numList.concealedPungCount == 2) {
			// Exactly two, so three- and four-concealed hands do not add this.
			result.totalFan += 2;
			result.fanGlyphs[result.fanCount] = Yaku.TWO_CONCEALED_PUNGS_NAME;
			result.fanIds[result.fanCount++] = Yaku.TWO_CONCEALED_PUNGS;
		}
		// 暗槓
		if (yakuFlag[Yaku.CONCEALED_KONG] && numList.concealedKongCount == 1) {
			// Exactly one concealed kong; two are scored above under their own pattern.
			result.totalFan += 2;
			result.fanGlyphs[result.fanCount] = Yaku.CONCEALED_KONG_NAME;
			result.fanIds[result.fanCount++] = Yaku.CONCEALED_KONG;
		}
		// 斷么
		if (yakuFlag[Yaku.ALL_SIMPLES]) {
			// Pair, pungs and chows must avoid honors and ranks 1 and 9; a chow starting at 1 or 7
			// would hold a terminal. Knitted-straight hands are skipped.
			int found = 1;
			if (!knittedStraight && numList.pairTile < 30 && numList.pairTile % 10 != 1 && numList.pairTile % 10 != 9) {
				for (int i = 0; i < numList.pungCount; i++) {
					if (numList.pungTiles[i] > 30 || numList.pungTiles[i] % 10 == 1 || numList.pungTiles[i] % 10 == 9) {
						found = 0;
						break;
					}
				}
				if (found == 1 && numList.tileCount > 0) {
					for (int i = 0; i < numList.chowCount; i++) {
						if (numList.chowTiles[i] % 10 == 1 || numList.chowTiles[i] % 10 == 7) {
							found = 0;
							break;
						}
					}
					if (found == 1) {
						result.totalFan += 2;
						result.fanGlyphs[result.fanCount] = Yaku.ALL_SIMPLES_NAME;
						result.fanIds[result.fanCount++] = Yaku.ALL_SIMPLES;
						yakuFlag[Yaku.NO_HONORS] = false;
					}
				}
			}
		}
		// 一般高
		if (yakuFlag[Yaku.PURE_DOUBLE_CHOW] && numList.chowCount >= 2) {
			// Any two chows with the same start; the three- and four-chow cases break out only
			// when every start differs.
			int found = 0;
			switch (numList.chowCount) {
			case 2:
				if (numList.chowTiles[0] == numList.chowTiles[1]) {
					found = 1;
				}
				break;
			case 3:
				if (numList.chowTiles[0] != numList.chowTiles[1] && numList.chowTiles[0] != numList.chowTiles[2]
						&& numList.chowTiles[1] != numList.chowTiles[2]) {
					break;
				}
				found = 1;
				break;
			case 4:
				if (numList.chowTiles[0] != numList.chowTiles[1] && numList.chowTiles[0] != numList.chowTiles[2]
						&& numList.chowTiles[0] != numList.chowTiles[3] && numList.chowTiles[1] != numList.chowTiles[2]
						&& numList.chowTiles[1] != numList.chowTiles[3] && numList.chowTiles[2] != numList.chowTiles[3]) {
					break;
				}
				found = 1;
				break;
			default:
				break;
			}
			if (found == 1) {
				result.totalFan++;
				result.fanGlyphs[result.fanCount] = Yaku.PURE_DOUBLE_CHOW_NAME;
				result.fanIds[result.fanCount++] = Yaku.PURE_DOUBLE_CHOW;
			}
		}
		// 喜相逢
		if (yakuFlag[Yaku.MIXED_DOUBLE_CHOW] && numList.chowCount >= 2) {
			// Two chows with the same start rank in different suits; each pair of positions is
			// tried.
			int found = 0;
			switch (numList.chowCount) {
			case 2:
				if (numList.chowTiles[0] % 10 == numList.chowTiles[1] % 10
						&& numList.chowTiles[0] / 10 != numList.chowTiles[1] / 10) {
					found = 1;
				}
				break;
			case 3:
				if (numList.chowTiles[0] % 10 == numList.chowTiles[1] % 10 && numList.chowTiles[0] / 10 != numList.chowTiles[1] / 10
						|| numList.chowTiles[0] % 10 == numList.chowTiles[2] % 10 && numList.chowTiles[0] / 10 != numList.chowTiles[2] / 10
						|| numList.chowTiles[1] % 10 == numList.chowTiles[2] % 10 && numList.chowTiles[1] / 10 != numList.chowTiles[2] / 10) {
					found = 1;
				}
				break;
			case 4:
				if (numList.chowTiles[0] % 10 == numList.chowTiles[1] % 10 && numList.chowTiles[0] / 10 != numList.chowTiles[1] / 10
						|| numList.chowTiles[0] % 10 == numList.chowTiles[2] % 10 && numList.chowTiles[0] / 10 != numList.chowTiles[2] / 10
						|| numList.chowTiles[0] % 10 == numList.chowTiles[3] % 10 && numList.chowTiles[0] / 10 != numList.chowTiles[3] / 10
						|| numList.chowTiles[1] % 10 == numList.chowTiles[2] % 10 && numList.chowTiles[1] / 10 != numList.chowTiles[2] / 10
						|| numList.chowTiles[1] % 10 == numList.chowTiles[3] % 10 && numList.chowTiles[1] / 10 != numList.chowTiles[3] / 10
						|| numList.chowTiles[2] % 10 == numList.chowTiles[3] % 10 && numList.chowTiles[2] / 10 != numList.chowTiles[3] / 10) {
					found = 1;
				}
				break;
			default:
				break;
			}
			if (found == 1) {
				result.totalFan++;
				result.fanGlyphs[result.fanCount] = Yaku.MIXED_DOUBLE_CHOW_NAME;
				result.fanIds[result.fanCount++] = Yaku.MIXED_DOUBLE_CHOW;
			}
		}
		// 連六
		if (yakuFlag[Yaku.SHORT_STRAIGHT] && numList.chowCount >= 2) {
			// Two chows three apart, e.g. 12 and 15, giving 234567.
			int found = 0;
			switch (numList.chowCount) {
			case 2:
				if (numList.chowTiles[0] + 3 == numList.chowTiles[1]) {
					found = 1;
				}
				break;
			case 3:
				if (numList.chowTiles[0] + 3 != numList.chowTiles[1] && numList.chowTiles[0] + 3 != numList.chowTiles[2]
						&& numList.chowTiles[1] + 3 != numList.chowTiles[2]) {
					break;
				}
				found = 1;
				break;
			case 4:
				if (numList.chowTiles[0] + 3 != numList.chowTiles[1] && numList.chowTiles[0] + 3 != numList.chowTiles[2]
						&& numList.chowTiles[0] + 3 != numList.chowTiles[3]
						&& numList.chowTiles[1] + 3 != numList.chowTiles[2]
						&& numList.chowTiles[1] + 3 != numList.chowTiles[3]
						&& numList.chowTiles[2] + 3 != numList.chowTiles[3]) {
					break;
				}
				found = 1;
				break;
			default:
				break;
			}
			if (found == 1) {
				result.totalFan++;
				result.fanGlyphs[result.fanCount] = Yaku.SHORT_STRAIGHT_NAME;
				result.fanIds[result.fanCount++] = Yaku.SHORT_STRAIGHT;
			}
		}
		// 老少副
		if (yakuFlag[Yaku.TWO_TERMINAL_CHOWS] && numList.chowCount >= 2) {
			// A chow starting at rank 1 and another six higher in the same suit, 123 plus 789.
			int found = 0;
			switch (numList.chowCount) {
			case 2:
				if (numList.chowTiles[0] + 6 == numList.chowTiles[1] && numList.chowTiles[0] % 10 == 1) {
					found = 1;
				}
				break;
			case 3:
				if (numList.chowTiles[0] + 6 == numList.chowTiles[1] && numList.chowTiles[0] % 10 == 1
						|| numList.chowTiles[0] + 6 == numList.chowTiles[2] && numList.chowTiles[0] % 10 == 1
						|| numList.chowTiles[1] + 6 == numList.chowTiles[2] && numList.chowTiles[1] % 10 == 1) {
					found = 1;
				}
				break;
			case 4:
				if (numList.chowTiles[0] + 6 == numList.chowTiles[1] && numList.chowTiles[0] % 10 == 1
						|| numList.chowTiles[0] + 6 == numList.chowTiles[2] && numList.chowTiles[0] % 10 == 1
						|| numList.chowTiles[0] + 6 == numList.chowTiles[3] && numList.chowTiles[0] % 10 == 1
						|| numList.chowTiles[1] + 6 == numList.chowTiles[2] && numList.chowTiles[1] % 10 == 1
						|| numList.chowTiles[1] + 6 == numList.chowTiles[3] && numList.chowTiles[1] % 10 == 1
						|| numList.chowTiles[2] + 6 == numList.chowTiles[3] && numList.chowTiles[2] % 10 == 1) {
					found = 1;
				}
				break;
			default:
				break;
			}
			if (found == 1) {
				result.totalFan++;
				result.fanGlyphs[result.fanCount] = Yaku.TWO_TERMINAL_CHOWS_NAME;
				result.fanIds[result.fanCount++] = Yaku.TWO_TERMINAL_CHOWS;
			}
		}
		// 么九刻
		if (yakuFlag[Yaku.PUNG_OF_TERMINALS_OR_HONORS]) {
			// Any pung of an honor or of rank 1 or 9; the wind and dragon set blocks clear this
			// flag first when they score.
			int found = 0;
			for (int i = 0; i < numList.pungCount; i++) {
				if (numList.pungTiles[i] > 30 || numList.pungTiles[i] % 10 == 1 || numList.pungTiles[i] % 10 == 9) {
					found = 1;
					break;
				}
			}
			if (found == 1) {
				result.totalFan++;
				result.fanGlyphs[result.fanCount] = Yaku.PUNG_OF_TERMINALS_OR_HONORS_NAME;
				result.fanIds[result.fanCount++] = Yaku.PUNG_OF_TERMINALS_OR_HONORS;
			}
		}
		// 明槓
		if (yakuFlag[Yaku.MELDED_KONG] && numList.meldedKongCount == 1) {
			// Exactly one melded kong; two melded kongs score above instead.
			result.totalFan++;
			result.fanGlyphs[result.fanCount] = Yaku.MELDED_KONG_NAME;
			result.fanIds[result.fanCount++] = Yaku.MELDED_KONG;
		}
		// 缺一門
		if (yakuFlag[Yaku.ONE_VOIDED_SUIT]) {
			// Counts the suit indexes 0..2 with no tiles; exactly one empty suit scores, and
			// honors do not matter.
			int voided = 0;
			for (int i = 0; i < 3; i++) {
				if (numList.suitCounts[i] == 0) {
					voided++;
				}
			}
			if (voided == 1) {
				result.totalFan++;
				result.fanGlyphs[result.fanCount] = Yaku.ONE_VOIDED_SUIT_NAME;
				result.fanIds[result.fanCount++] = Yaku.ONE_VOIDED_SUIT;
			}
		}
		// 無字
		if (yakuFlag[Yaku.NO_HONORS]) {
			int found = 1;
			for (int i = 0; i < numList.setCount; i++) {
				if (numList.setTiles[i] > 30) {
					found = 0;
					break;
				}
			}
			// No honor set and a suited pair, or a seven-pairs hand whose highest tile is suited.
			if (found == 1 && numList.pairTile > 0 && numList.pairTile < 30 || sevenPairs && tiles[tileCount - 1] < 30) {
				result.totalFan++;
				result.fanGlyphs[result.fanCount] = Yaku.NO_HONORS_NAME;
				result.fanIds[result.fanCount++] = Yaku.NO_HONORS;
			}
		}
		// 邊張
		if (yakuFlag[Yaku.EDGE_WAIT]) {
			// A rank-3 winning tile is an edge wait when it tops a 123 chow, unless some chow
			// starts at it (345), which would allow another reading; rank 7 mirrors this with 789
			// and 567. Once a cancelling chow is seen the loop stops with found 0.
			int found = 0;
			if (in % 10 == 3) {
				for (int i = 0; i < numList.chowCount; i++) {
					if (numList.chowTiles[i] == in) {
						found = 0;
						break;
					}
					if (numList.chowTiles[i] + 2 == in) {
						found = 1;
					}
				}
			} else if (in % 10 == 7) {
				for (int i = 0; i < numList.chowCount; i++) {
					if (numList.chowTiles[i] + 2 == in) {
						found = 0;
						break;
					}
					if (numList.chowTiles[i] == in) {
						found = 1;
					}
				}
			}
			if (found == 1) {
				result.totalFan++;
				result.fanGlyphs[result.fanCount] = Yaku.EDGE_WAIT_NAME;
				result.fanIds[result.fanCount++] = Yaku.EDGE_WAIT;
				yakuFlag[Yaku.CLOSED_WAIT] = false;
			}
		}
		// 嵌張
		if (yakuFlag[Yaku.CLOSED_WAIT]) {
			// Only the concealed split is examined, not calls; in must be the middle of a chow,
			// and any chow starting or ending at in cancels it. Example: in 15 with chow 14 (14,
			// 15, 16) scores.
			int found = 0;
			for (int i = 0; i < meldCount; i++) {
				if (meldKinds[i] != 2 && meldKinds[i] != 8) {
					if (meldTiles[i] == in || meldTiles[i] + 2 == in) {
						found = 0;
						break;
					}
					if (meldTiles[i] + 1 == in) {
						found = 1;
					}
				}
			}
			if (found == 1) {
				result.totalFan++;
				result.fanGlyphs[result.fanCount] = Yaku.CLOSED_WAIT_NAME;
				result.fanIds[result.fanCount++] = Yaku.CLOSED_WAIT;
			}
		}
		// 單釣將
		if (yakuFlag[Yaku.SINGLE_WAIT]) {
			int found = 0;
			// The winning tile must be the pair tile and not lie in any concealed chow.
			if (in > 0 && in == numList.pairTile) {
				found = 1;
				for (int i = 0; i < meldCount; i++) {
					if (meldKinds[i] == 4 && meldTiles[i] <= in && meldTiles[i] + 2 >= in) {
						found = 0;
						break;
					}
				}
			}
			if (found == 1) {
				result.totalFan++;
				result.fanGlyphs[result.fanCount] = Yaku.SINGLE_WAIT_NAME;
				result.fanIds[result.fanCount++] = Yaku.SINGLE_WAIT;
			}
		}
		// 自摸
		if (yakuFlag[Yaku.SELF_DRAWN] && selfDrawn) {
			// Scores only when no block above with a self-drawn condition has cleared it.
			result.totalFan++;
			result.fanGlyphs[result.fanCount] = Yaku.SELF_DRAWN_NAME;
			result.fanIds[result.fanCount++] = Yaku.SELF_DRAWN;
		}
		// 無番和
		if (yakuFlag[Yaku.CHICKEN_HAND] && result.totalFan == 0) {
			// Scores only when no block above added fan; it reads result.totalFan, so it has to
			// stay after all the others.
			result.totalFan += 8;
			result.fanGlyphs[result.fanCount] = Yaku.CHICKEN_HAND_NAME;
			result.fanIds[result.fanCount++] = Yaku.CHICKEN_HAND;
		}
	}


	/**
	 * Reports what can be done with tile in: 0x40 for a win (scored into the same GameBoard), 8
	 * for a pung, 0x10/0x20 for a kong, 0x80 for adding to a called pung, and 4 for a chow with
	 * one chowOptions row per option. checkWin restores the hand, so the positions below refer to the
	 * hand without in.
	 */
	public final GameBoard analyze(int in, int seenCount, int wallCount, boolean selfDrawn,
			boolean kongDraw, boolean robKong, boolean canChow) {
		// beforeTile starts at -1 and is only replaced while walking back in the lower chow test.
		int beforeTile = -1;
		int firstTile = -1;
		int tile = -1;
		int afterAfterTile = -1;
		// canChow also gates the chow search below.
		GameBoard result = new GameBoard(canChow);
		// checkWin restores the hand, so positions found afterwards refer to the hand without in.
		if (checkWin(in)) {
			result.flags |= 0x40;

			scoreYaku(in, seenCount, wallCount, selfDrawn, kongDraw, robKong, result);
		}
		int insertPos;
		// insertPos is where in would be inserted, which is the position of its first copy. The next
		// three tiles then show how many copies are held.
		if ((insertPos = findInsertIndex(in)) < tileCount) {
			firstTile = tiles[insertPos];
		}

		if ((insertPos + 1) < tileCount) {
			tile = tiles[insertPos + 1];
		}

		if ((insertPos + 2) < tileCount) {
			afterAfterTile = tiles[insertPos + 2];
		}

		// 碰、槓
		if (in == firstTile && in == tile) {
			// Two held copies allow a pung; a third copy allows a kong, 0x20 when the tile was
			// self-drawn and 0x10 when claimed.
			result.flags |= 8;
			if (in == afterAfterTile) {
				if (selfDrawn) {
					result.flags |= 0x20;
				} else {
					result.flags |= 0x10;
				}
			}
		}
		// 加槓
		if (selfDrawn) {
			// A self-drawn tile matching a called pung (kind 8) can upgrade it; several matches
			// set the same bit.
			for (int m = 0; m < callCount; m++) {
				if (callTiles[m] == in && callKinds[m] == 8) {
					result.flags |= 0x80;
				}
			}
		}

		// 吃
		if (canChow && in < 30) {
			// Chows use suited tiles only. Example: hand 12,13,15,16 with in 14 gives insertPos 2
			// and three options, {-1,2,3} for 14-15-16, {1,-1,2} for 13-14-15 and {0,1,-1} for
			// 12-13-14, where -1 marks the claimed tile.
			int pos = insertPos;
			if (insertPos < tileCount) {
				int afterTile;
				// Skips held copies of in so afterTile becomes the next higher tile; if the hand
				// ends first, afterTile stays equal to in and no upper chow is found.
				for (afterTile = tiles[pos]; in == afterTile; afterTile = tiles[pos]) {
					pos++;
					if (pos >= tileCount) {
						break;
					}
				}
				// afterPos is the first copy of in+1; the do-while then skips its copies to reach
				// the next distinct tile, which must be in+2.
				if (in + 1 == afterTile) {
					int afterPos = pos;
					do {
						pos++;
						if (pos >= tileCount) {
							break;
						}
						tile = tiles[pos];
					} while (afterTile == tile);
					if (afterTile + 1 == tile) {
						result.flags |= 4;
						result.chowOptions[result.chowCount][1] = afterPos;
						result.chowOptions[result.chowCount][2] = pos;
						result.chowCount++;
					}
					int beforePos;
					// in-1, in, in+1: sorted order puts the largest tile below in just before
					// insertPos.
					if ((beforePos = insertPos - 1) >= 0 && in - 1 == tiles[beforePos]) {
						result.flags |= 4;
						result.chowOptions[result.chowCount][0] = beforePos;
						result.chowOptions[result.chowCount][2] = afterPos;
						result.chowCount++;
					}
				}
			}
			// Chow in-2, in-1, in: prevPos is the last copy of in-1, and the walk back finds the
			// next lower distinct tile.
			int beforePos;
			int prevTile;
			if ((beforePos = insertPos - 1) >= 0 && (prevTile = tiles[beforePos]) + 1 == in) {
				int prevPos = beforePos;
				while (--beforePos >= 0) {
					beforeTile = tiles[beforePos];
					if (prevTile != beforeTile) {
						break;
					}
				}
				if (beforeTile + 1 == prevTile) {
					result.flags |= 4;
					result.chowOptions[result.chowCount][0] = beforePos;
					result.chowOptions[result.chowCount][1] = prevPos;
					result.chowCount++;
				}
				return result;
			}
		}
		return result;
	}

	/**
	 * Takes the first selected tile and the next position as a pair if they match, then asks
	 * isKnitted about the rest. Selection and remaining are restored on both outcomes.
	 */
	private final boolean tryBreakPair(boolean[] rankSeen, int[] rankSuit) {
		for (int pos = 0; pos < tileCount; pos++) {
			if (tileSelected[pos]) {
				int tile = tiles[pos];
				// Only the position right after the first selected tile is tried as its partner;
				// sorted order puts an equal tile there.
				pos++;
				if (pos >= tileCount) {
					return false;
				}
				if (tileSelected[pos]) {
					if (tile == tiles[pos]) {
						tileSelected[pos - 1] = false;
						tileSelected[pos] = false;
						remaining -= 2;
						if (isKnitted(rankSeen, rankSuit)) {
							tileSelected[pos] = true;
							tileSelected[pos - 1] = true;
							remaining += 2;
							return true;
						}
						tileSelected[pos - 1] = true;
						tileSelected[pos] = true;
						remaining += 2;
					}
					// Undoes the partner step so the next pass starts at the partner position;
					// when the partner was not selected the loop moves past it instead.
					pos--;
				}
			}
		}
		return false;
	}

	// 剩餘的牌是否每個點數至多一張，且 147、258、369 各為不同花色
	private final boolean isKnitted(boolean[] rankSeen, int[] rankSuit) {
		// rankSeen and rankSuit are scratch arrays supplied by the caller (the fields of the same
		// names); every call overwrites them.
		for (int j = 0; j < 10; j++) {
			rankSeen[j] = false;
			rankSuit[j] = 0;
		}

		int pos;
		// With nine selected tiles and ranks limited to 1..9, the no-repeat rule means each rank
		// appears exactly once.
		for (pos = 0; pos < tileCount; pos++) {
			if (tileSelected[pos]) {
				int tile = tiles[pos];
				int rank = tile % 10;
				// A second selected tile of the same rank ends the scan early, so pos <
				// tileCount below means failure. Honors fold in too: 31..37 give ranks 1..7 in
				// suit 3.
				if (rankSeen[rank]) {
					break;
				}
				rankSeen[rank] = true;
				rankSuit[rank] = tile / 10;
			}
		}

		// pos reaches tileCount only when no rank repeated.
		if (pos == tileCount) {
			// Sentinels differ per group, so groups with no seen rank never compare equal; each
			// group takes the suit of its first seen rank, and a later rank in another suit breaks
			// out.
			int suit147 = -2;
			int suit258 = -3;
			int suit369 = -4;
			int i;
			// Single-pass loop used as a block: break leaves i at 0, finishing sets it to 1.
			// Example: 1,4,7,12,15,18,23,26,29 gives suits 0, 1 and 2 and returns true.
			for (i = 0; i < 1; i++) {
				if (rankSeen[1]) {
					suit147 = rankSuit[1];
				}
				if (rankSeen[4]) {
					if (suit147 > -1) {
						if (rankSuit[4] != suit147) {
							break;
						}
					} else {
						suit147 = rankSuit[4];
					}
				}
				if (rankSeen[7]) {
					if (suit147 > -1) {
						if (rankSuit[7] != suit147) {
							break;
						}
					} else {
						suit147 = rankSuit[7];
					}
				}
				if (rankSeen[2]) {
					suit258 = rankSuit[2];
				}
				if (rankSeen[5]) {
					if (suit258 > -1) {
						if (rankSuit[5] != suit258) {
							break;
						}
					} else {
						suit258 = rankSuit[5];
					}
				}
				if (rankSeen[8]) {
					if (suit258 > -1) {
						if (rankSuit[8] != suit258) {
							break;
						}
					} else {
						suit258 = rankSuit[8];
					}
				}
				if (rankSeen[3]) {
					suit369 = rankSuit[3];
				}
				if (rankSeen[6]) {
					if (suit369 > -1) {
						if (rankSuit[6] != suit369) {
							break;
						}
					} else {
						suit369 = rankSuit[6];
					}
				}
				if (rankSeen[9]) {
					if (suit369 > -1) {
						if (rankSuit[9] != suit369) {
							break;
						}
					} else {
						suit369 = rankSuit[9];
					}
				}
			}
			if (i == 1 && suit147 != suit258 && suit147 != suit369 && suit258 != suit369) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns the last position at or after n whose tile matches a called pung, or -1; the break
	 * leaves only the inner loop, so later matches overwrite m.
	 */
	public final int findAddedKong(int n) {
		int m = -1;
		if (callCount > 0) {
			for (int i = n; i < tileCount; i++) {
				for (int j = 0; j < callCount; j++) {
					if (callKinds[j] == 8 && callTiles[j] == tiles[i]) {
						m = i;
						break;
					}
				}
			}
		}
		return m;
	}

	/**
	 * Returns the first position at or after n that starts four equal tiles, or -1; sorted order
	 * keeps copies adjacent.
	 */
	public final int findConcealedKong(int n) {
		int pos = -1;
		if (tileCount > 3) {
			for (int m = n; m + 3 < tileCount; m++) {
				if (tiles[m] == tiles[m + 1] && tiles[m + 1] == tiles[m + 2] && tiles[m + 2] == tiles[m + 3]) {
					pos = m;
					break;
				}
			}
		}
		return pos;
	}

	/**
	 * Removes two held copies starting at the first copy and records a pung call; the claimed tile
	 * never enters the hand. Example: 11,13,13,15 with tile 13 becomes 11,15.
	 */
	public final void addPong(int tile) {
		int m = findInsertIndex(tile);
		while (m + 2 < tileCount) {
			tiles[m] = tiles[m + 2];
			m++;
		}
		tileCount -= 2;
		callTiles[callCount] = tile;
		callKinds[callCount++] = 8;
	}

	/**
	 * Row option of result.chowOptions holds the hand positions of the chow's lower, middle and
	 * upper tiles; the slot still at -1 is the claimed tile. The call is stored under its lowest tile.
	 */
	public final void addChow(int tile, GameBoard result, int option) {
		int pos;
		if ((pos = result.chowOptions[option][0]) == -1) {
			callTiles[callCount] = tile;
		} else {
			callTiles[callCount] = getTile(pos);
		}
		// Removes from the highest slot down, so each removal leaves the lower positions still to
		// be removed where they were.
		for (int i = 2; i >= 0; i--) {
			if ((pos = result.chowOptions[option][i]) != -1) {
				removeAt(pos);
			}
		}
		callKinds[callCount++] = 4;
	}

	/**
	 * First position holding a tile not less than tile, or tileCount: for 11,13,13,15 and 13 it
	 * returns 1, for 16 it returns 4. Other methods use it as the position of a held tile's first
	 * copy.
	 */
	public final int findInsertIndex(int tile) {
		int m;

		for (m = 0; m < tileCount; m++) {
			if (tile > tiles[m]) {
				continue;
			}
			break;
		}

		return m;
	}

	public final int getTile(int m) {
		return tiles[m];
	}

	public final int getTileCount() {
		return tileCount;
	}

	/**
	 * The tile of the most recent checkWin call.
	 */
	public final int getWinningTile() {

		return winTile;
	}

	/**
	 * These array getters return the fields themselves, so callers see later changes and writes
	 * through them alter this state.
	 */
	public final int[] getMeldTiles() {
		return meldTiles;
	}

	public final int getMeldCount() {
		return meldCount;
	}

	public final int[] getMeldKinds() {
		return meldKinds;
	}

	public final int getKongs() {
		return kongs;
	}

	public final int[] getCallTiles() {
		return callTiles;
	}

	public final int getCallCount() {
		return callCount;
	}

	public final int[] getCallKinds() {
		return callKinds;
	}

	public final int getPointBase() {
		return pointBase;
	}

	public final int getBonusCount() {
		return bonusCount;
	}

	public final int getAdditional() {
		return additional;
	}

	public final int getFlowers() {
		return flowers;
	}

	/**
	 * Returns the position of the tile to discard. Callers need tileCount above zero, because the
	 * weight search below ends only when some position holds the current weight.
	 */
	public final int pickDiscard() {
		int a, b;

		for (int j = 0; j < tileCount; j++) {
			tileWeights[j] = 0;
		}

		// Each adjacent pair that is equal, or suited and one or two apart, adds 1 to both tiles;
		// three equal or three consecutive suited tiles set all three to 4. Example: 12,13,14,31
		// ends as 4,5,5,0, since the pair step at j = 1 adds after the run set 4.
		for (int j = 0; j + 1 < tileCount; j++) {
			a = tiles[j];
			b = tiles[j + 1];
			if (a == b) {
				tileWeights[j]++;
				tileWeights[j + 1]++;
			} else if (a + 1 == b && a < 30) {
				tileWeights[j]++;
				tileWeights[j + 1]++;
			} else if (a + 2 == b && a < 30) {
				tileWeights[j]++;
				tileWeights[j + 1]++;
			}
			if ((j + 2) < tileCount) {
				int c = tiles[j + 2];
				if (a == b && a == c) {
					tileWeights[j] = tileWeights[j + 1] = tileWeights[j + 2] = 4;
				} else if (a + 1 == b && b + 1 == c && a < 30) {
					tileWeights[j] = tileWeights[j + 1] = tileWeights[j + 2] = 4;
				}
			}
			// Each position's last touch is the mode step, so with two or more tiles every
			// protected tile ends at exactly 5, above any plain count or run.
			if (mode == 2) {
				if (a > 34)
					tileWeights[j] = 5;
				if (b > 34)
					tileWeights[j + 1] = 5;
			} else if (mode == 3) {
				if ((a > 30) && (a < 35))
					tileWeights[j] = 5;
				if (b > 30 && b < 35)
					tileWeights[j + 1] = 5;
			} else if (mode == 6) {
				if ((a > suitBase) && (a < suitBase + 10))
					tileWeights[j] = 5;
				if (b > suitBase && b < suitBase + 10)
					tileWeights[j + 1] = 5;
			} else if (mode == 5) {
				if (((a > 21) && (a < 25))
						|| a == 26
						|| a == 28
						|| a == 36
				)
					tileWeights[j] = 5;
				if (((b > 21) && (b < 25))
						|| b == 26
						|| b == 28
						|| b == 36
				)
					tileWeights[j + 1] = 5;
			} else if (mode == 4) {
			} else if (mode == 1) {
				if (a > suitBase && a < suitBase + 10)
					tileWeights[j] = 5;
				if (b > suitBase && b < suitBase + 10)
					tileWeights[j + 1] = 5;
			} 
			else if (mode == 7) {
				if (a > 30 ||
						a % 10 == 1 || a % 10 == 9)
					tileWeights[j] = 5;
				if (b > 30 ||
						b % 10 == 1 || b % 10 == 9)
					tileWeights[j + 1] = 5;
			}
		}

		// 找出最低的權重，從該權重以下的牌中隨機挑一張
		int found = 0;
		// weight climbs from 0 until some position holds it; positions are then drawn as
		// (nextInt() & 15) % tileCount, a value 0..15 folded into the hand, until one at that
		// lowest weight comes up.
		int weight = 0;
		while (true) {
			for (int j = 0; j < tileCount; j++) {
				if (tileWeights[j] == weight) {
					found++;
					break;
				}
			}
			if (found > 0) {
				int k;
				for (k = (random.nextInt() & 15) % tileCount; tileWeights[k] > weight; k = (random.nextInt() & 15)
						% tileCount) {
				}
				return k;
			}
			weight++;
		}
	}

	public final int getDoraCount() {
		return doraCount;
	}

	/**
	 * An upgrade changes the kind of the first call with this tile to 16 and leaves the hand
	 * untouched; otherwise three held copies are removed from the first copy on and a new call is
	 * stored, 32 when concealed and 16 when not.
	 */
	public final void addKong(int insertTile, boolean isUpgrade, boolean isConcealed) {
		if (isUpgrade) {
			for (int m = 0; m < callCount; m++) {
				if (callTiles[m] == insertTile) {
					callKinds[m] = 16;
					break;
				}
			}
		} else {

			int pos = findInsertIndex(insertTile);
			while (pos + 3 < tileCount) {
				tiles[pos] = tiles[pos + 3];
				pos++;
			}

			tileCount -= 3;
			callTiles[callCount] = insertTile;
			if (isConcealed) {
				callKinds[callCount++] = 32;
			} else {
				callKinds[callCount++] = 16;
			}
		}
	}

	public final void incrementKongs() {
		kongs++;
	}

	public final void incrementBonusCount() {
		bonusCount++;
	}

	public final void incrementDoraCount() {
		doraCount++;
	}

	/**
	 * Inserts while keeping tiles sorted, shifting later tiles right; tileCount must be below 14
	 * because tiles[tileCount] is written.
	 */
	public final void addTile(int insertTile) {
		int m = this.findInsertIndex(insertTile);
		for (int pos = tileCount; pos > m; pos--) {
			tiles[pos] = tiles[pos - 1];
		}
		tiles[m] = insertTile;
		tileCount++;
	}

	/**
	 * Flattens calls and the hand split into a HandInfo: every tile (kongs give four), set start
	 * tiles, pung and chow tiles, the pair tile and suit counts. All arrays are then sorted
	 * ascending, which comparisons such as setTiles[0] + 1 == setTiles[1] rely on.
	 */
	private final HandInfo buildHandInfo(boolean selfDrawn) {
		HandInfo numList = new HandInfo();

		int j = 0, k = 0, n = 0, m = 0;

		// Each call first writes three copies of its tile; a chow then turns the last two into
		// tile+1 and tile+2, and each kong writes a fourth copy.
		for (k = 0; k < this.callCount; k++) {

			numList.tiles[j++] = this.callTiles[k];
			numList.tiles[j++] = this.callTiles[k];
			numList.tiles[j++] = this.callTiles[k];

			if (this.callKinds[k] == 4) {
				numList.tiles[j - 2] = this.callTiles[k] + 1;
				numList.tiles[j - 1] = this.callTiles[k] + 2;
				numList.chowTiles[numList.chowCount++] = this.callTiles[k];
				numList.setTiles[numList.setCount++] = this.callTiles[k];
			} else if (this.callKinds[k] == 8) {
				// Appends at concealedPungCount + meldedPungCount, so pungTiles holds melded and
				// concealed pungs together and pungCount is their sum.
				numList.pungTiles[numList.concealedPungCount + numList.meldedPungCount] = this.callTiles[k];
				numList.meldedPungCount++;
				numList.setTiles[numList.setCount++] = this.callTiles[k];
			} else if (this.callKinds[k] == 16) {
				numList.pungTiles[numList.concealedPungCount + numList.meldedPungCount] = this.callTiles[k];
				numList.meldedPungCount++;
				numList.meldedKongCount++;
				numList.tiles[j++] = this.callTiles[k];
				numList.setTiles[numList.setCount++] = this.callTiles[k];
			} else if (this.callKinds[k] == 32) {
				// A concealed kong counts as both a concealed pung and a concealed kong.
				numList.pungTiles[numList.meldedPungCount + numList.concealedPungCount] = this.callTiles[k];
				numList.concealedPungCount++;
				numList.concealedKongCount++;
				numList.tiles[j++] = this.callTiles[k];
				numList.setTiles[numList.setCount++] = this.callTiles[k];
			}

		}
		// Split groups: a pair sets pairTile and adds two tiles, a pung three copies, a chow three
		// rising tiles.
		for (k = this.meldCount - 1; k >= 0; k--) {
			if (this.meldKinds[k] == 2) {
				numList.pairTile = this.meldTiles[k];
				numList.tiles[j++] = this.meldTiles[k];
				numList.tiles[j++] = this.meldTiles[k];
			}
			else {
				if (this.meldKinds[k] == 8) {
					numList.tiles[j++] = this.meldTiles[k];
					numList.tiles[j++] = this.meldTiles[k];
					numList.tiles[j++] = this.meldTiles[k];

					// 非自摸時，以胡牌組成的刻子算明刻
					if (!selfDrawn && this.meldTiles[k] == this.winTile) {
						// The index is computed before either counter is bumped, so both branches
						// write at the current total and then raise the matching counter.
						numList.pungTiles[numList.meldedPungCount++ + numList.concealedPungCount] = this.meldTiles[k];
					} else {
						numList.pungTiles[numList.meldedPungCount + numList.concealedPungCount++] = this.meldTiles[k];
					}
					numList.setTiles[numList.setCount++] = this.meldTiles[k];
				} else if (this.meldKinds[k] == 4) {
					numList.tiles[j++] = this.meldTiles[k];
					numList.tiles[j++] = this.meldTiles[k] + 1;
					numList.tiles[j++] = this.meldTiles[k] + 2;
					numList.chowTiles[numList.chowCount++] = this.meldTiles[k];
					numList.setTiles[numList.setCount++] = this.meldTiles[k];
				}
			}
		}

		// j is now the tile count: 3 per chow or pung, 4 per kong and 2 for the pair, so 14 for a
		// plain hand and 15 with one kong.
		numList.tileCount = j;

		numList.pungCount = numList.concealedPungCount + numList.meldedPungCount;
		for (k = 0; k < numList.tileCount; k++) {
			// Index 3 collects honors, since 31..37 / 10 is 3; suitKinds counts non-empty indexes,
			// so one suit plus honors gives 2.
			numList.suitCounts[numList.tiles[k] / 10]++;
		}


		for (k = 0; k < 4; k++) {
			if (numList.suitCounts[k] > 0) numList.suitKinds++;
		}


		// Bubble sorts; the blocks in scoreYaku compare fixed positions and neighbours and rely on
		// ascending order.
		for (j = 0; j < numList.tileCount; j++) {
			for (m = 0; m < numList.tileCount - j - 1; m++) {
				if (numList.tiles[m] > numList.tiles[m + 1]) {
					n = numList.tiles[m];
					numList.tiles[m] = numList.tiles[m + 1];
					numList.tiles[m + 1] = n;
				}
			}
		}


		for (j = 0; j < numList.setCount; j++) {
			for (m = 0; m < numList.setCount - j - 1; m++)
				if (numList.setTiles[m] > numList.setTiles[m + 1]) {
					n = numList.setTiles[m];
					numList.setTiles[m] = numList.setTiles[m + 1];
					numList.setTiles[m + 1] = n;
				}
		}


		for (j = 0; j < numList.pungCount; j++) {
			for (m = 0; m < numList.pungCount - j - 1; m++)
				if (numList.pungTiles[m] > numList.pungTiles[m + 1]) {
					n = numList.pungTiles[m];
					numList.pungTiles[m] = numList.pungTiles[m + 1];
					numList.pungTiles[m + 1] = n;
				}
		}

		for (j = 0; j < numList.chowCount; j++) {
			for (m = 0; m < numList.chowCount - j - 1; m++)
				if (numList.chowTiles[m] > numList.chowTiles[m + 1]) {
					n = numList.chowTiles[m];
					numList.chowTiles[m] = numList.chowTiles[m + 1];
					numList.chowTiles[m + 1] = n;
				}
		}

		return numList;
	}

	public final void decrementBonusCount() {
		bonusCount--;
	}

	public final void subtractAdditional(int amount) {
		additional -= amount;
	}

	/**
	 * Removes the first copy; the position used is where deleteTile would be inserted, so the tile
	 * is expected to be held.
	 */
	public final void removeTile(int deleteTile) {
		this.removeAt(this.findInsertIndex(deleteTile));
	}

	/**
	 * Shifts later tiles left over pos; the order stays sorted.
	 */
	public final void removeAt(int pos) {
		for (int i = pos; i < tileCount - 1; i++) {
			tiles[i] = tiles[i + 1];
		}
		tileCount--;
	}

	/**
	 * Clears hand, calls, split and strategy; money, level, character, wins, gamesPlayed, kongs,
	 * bonusCount, doraCount, flowers and additional are left as they are.
	 */
	public final void reset() {
		for (int j = 0; j < callCount; j++)
			callTiles[j] = -1;
		setCallCount(0);
		for (int j = 0; j < meldCount; j++)
			meldTiles[j] = -1;

		meldCount = 0;


		tileCount = 0;


		for (int m = 0; m < 14; m++) {
			tileSelected[m] = false;
		}
		// -1 matches no branch in pickDiscard, so no tile gets the mode weight until setStrategy
		// runs.
		mode = -1;
		suitBase = 0;
	}

	// The suit (0-2) that discard modes 1 and 6 keep; suitBase is its tile base, 0, 10 or 20.
	public final void setStrategySuit(int suit) {
		suitBase = suit * 10;
	}

	/**
	 * pickDiscard acts on values 1, 2, 3, 5, 6 and 7; see the mode field.
	 */
	public final void setStrategy(int mode) {

		this.mode = mode;
	}

	public final void setKongs(int kongs) {

		this.kongs = kongs;
	}

	public final void setCallCount(int count) {

		this.callCount = count;
	}

	public final void setPointBase(int pointBase) {

		this.pointBase = pointBase;
	}

	public final void setBonusCount(int bonusCount) {

		this.bonusCount = bonusCount;
	}

	public final void setRoundWind(int roundWind) {
		this.roundWind = roundWind;
	}

	public final void setAdditional(int additional) {

		this.additional = additional;
	}

	public final void setFlowers(int flowers) {
		this.flowers = flowers;
	}

	public final void setDoraCount(int doraCount) {
		this.doraCount = doraCount;
	}

	public final void setSeatWind(int seatWind) {

		this.seatWind = seatWind;
	}

	public final int getDrawnTile() {
		return drawnTile;
	}

	public final void setDrawnTile(int tile) {
		drawnTile = tile;
	}

	public final int getMoney() {
		return money;
	}

	public final void setMoney(int money) {
		this.money = money;
	}

	public final void addMoney(int amount) {
		money += amount;
	}

	public final void subtractMoney(int amount) {
		money -= amount;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final void levelUp() {
		level++;
	}

	public final void levelDown() {
		level--;
	}

	public final int getCharacter() {
		return character;
	}

	public final void setCharacter(int character) {
		this.character = character;
	}

	public final int getWins() {
		return wins;
	}

	public final void setWins(int wins) {
		this.wins = wins;
	}

	public final void addWin() {
		wins++;
	}

	public final int getGamesPlayed() {
		return gamesPlayed;
	}

	public final void setGamesPlayed(int gamesPlayed) {
		this.gamesPlayed = gamesPlayed;
	}

	public final void addGame() {
		gamesPlayed++;
	}

	// 將尚未處理的牌遞迴拆成順子、刻子與一對將
	public final boolean isWinningHand(boolean pairTaken) {
		// Groups the lowest selected tile at each step, trying a pung, then the pair when
		// pairTaken is false, then a chow; the first split that works is kept, and meldTiles grows
		// only on that successful path as the calls return.
		if (remaining == 0)
			return true;
		// A single tile can never form a group.
		if (remaining == 1)
			return false;
		// a and b become the two lowest selected tiles, firstPos and secondPos their positions,
		// and i the position after b.
		int i = -1;
		int a = -1;
		int b = -1;
		int tile = -1;
		int firstPos = -1;
		int secondPos = -1;
		int thirdPos = -1;
		for (int m = 0; m < tileCount; m++) {
			if (tileSelected[m]) {
				if (i != -1) {
					i = m + 1;
					b = tiles[m];
					secondPos = m;
					break;
				}
				i = m + 1;
				a = tiles[m];
				firstPos = m;
			}
		}
		// Two tiles can finish the hand only as the pair.
		if (remaining == 2) {
			if (!pairTaken && a == b) {
				meldTiles[meldCount] = a;
				meldKinds[meldCount] = 2;
				meldCount++;
				return true;
			}
			return false;
		}
		// Three tiles need the pair already taken and must be a pung or a chow; a < 28 keeps
		// honors out of chows.
		if (remaining == 3) {
			if (!pairTaken)
				return false;
			for (int m = i; m < tileCount; m++) {
				if (tileSelected[m]) {
					tile = tiles[m];
					thirdPos = m;
					i = m;
					break;
				}
			}
			if (a == b && a == tile) {
				meldTiles[meldCount] = a;
				meldKinds[meldCount] = 8;
				meldCount++;
				return true;
			}
			if (a < 28 && a + 1 == b && b + 1 == tile) {
				meldTiles[meldCount] = a;
				meldKinds[meldCount] = 4;
				meldCount++;
				return true;
			}
		} else if (remaining == 4) {
			// Four tiles split neither into sets plus one pair nor into sets alone.
			return false;
		}

		// b is the next selected tile in sorted order, so if it is above a+1 then a has no partner
		// for a pair, a pung or a chow.
		if ((a + 1) < b)
			return false;

		for (int m = i; m < tileCount; m++) {
			if (tileSelected[m]) {
				tile = tiles[m];
				thirdPos = m;
				break;
			}
		}

		// a and b are taken out before any try and restored at the end unless a try succeeds.
		tileSelected[firstPos] = false;
		tileSelected[secondPos] = false;
		remaining -= 2;

		// Pung first, then the pair; a failing pung try puts the third copy back.
		if (a == b) {
			if (a == tile) {
				tileSelected[thirdPos] = false;
				remaining--;
				if (isWinningHand(pairTaken)) {
					tileSelected[firstPos] = true;
					tileSelected[secondPos] = true;
					tileSelected[thirdPos] = true;
					remaining += 3;
					meldTiles[meldCount] = a;
					meldKinds[meldCount] = 8;
					meldCount++;
					return true;
				}
				tileSelected[thirdPos] = true;
				remaining++;
			}
			if (!pairTaken && isWinningHand(true)) {
				tileSelected[firstPos] = true;
				tileSelected[secondPos] = true;
				remaining += 2;
				meldTiles[meldCount] = a;
				meldKinds[meldCount] = 2;
				meldCount++;
				return true;
			}
			// a twice then a+1: the second a is put back, the first a is kept, the a+1 at thirdPos
			// becomes the chow's middle, and the scan moves past copies of it to find a+2.
			if (a < 28 && a + 1 == tile) {
				tileSelected[secondPos] = true;
				remaining++;
				int middle = tile;
				secondPos = thirdPos;
				tileSelected[secondPos] = false;
				remaining--;
				// The scan steps over one unselected position at a time and over repeats of the
				// middle tile; if it runs off the end, tile keeps its last value and the a+2 test
				// decides.
				while (true) {
					thirdPos++;
					if (thirdPos < tileCount) {
						if (!tileSelected[thirdPos]) {
							thirdPos++;
						}
						if (thirdPos < tileCount) {
							tile = tiles[thirdPos];
							if (middle == tile) {
								continue;
							}
						}
					}
					if (middle + 1 == tile) {
						tileSelected[thirdPos] = false;
						remaining--;
						if (isWinningHand(pairTaken)) {
							tileSelected[firstPos] = true;
							tileSelected[secondPos] = true;
							tileSelected[thirdPos] = true;
							remaining += 3;
							meldTiles[meldCount] = a;
							meldKinds[meldCount] = 4;
							meldCount++;
							return true;
						}
						tileSelected[thirdPos] = true;
						remaining++;
					}
					break;
				}
			}
		} else if (a < 28 && a + 1 == b) {
			// a, a+1, then either a+2 directly or repeats of a+1 to skip before reaching a+2.
			if (b + 1 == tile) {
				tileSelected[thirdPos] = false;
				remaining--;
				if (isWinningHand(pairTaken)) {
					tileSelected[firstPos] = true;
					tileSelected[secondPos] = true;
					tileSelected[thirdPos] = true;
					remaining += 3;
					meldTiles[meldCount] = a;
					meldKinds[meldCount] = 4;
					meldCount++;
					return true;
				}
				tileSelected[thirdPos] = true;
				remaining++;
			} else if (b == tile) {
				while (true) {
					thirdPos++;
					if (thirdPos < tileCount) {
						if (!tileSelected[thirdPos]) {
							thirdPos++;
						}
						if (thirdPos < tileCount) {
							tile = tiles[thirdPos];
							if (b == tile) {
								continue;
							}
						}
					}
					if (b + 1 == tile) {
						tileSelected[thirdPos] = false;
						remaining--;
						if (isWinningHand(pairTaken)) {
							tileSelected[firstPos] = true;
							tileSelected[secondPos] = true;
							tileSelected[thirdPos] = true;
							remaining += 3;
							meldTiles[meldCount] = a;
							meldKinds[meldCount] = 4;
							meldCount++;
							return true;
						}
						tileSelected[thirdPos] = true;
						remaining++;
					}
					break;
				}
			}
		}

		// No grouping of the lowest tile worked, so this level fails with the selection put back.
		tileSelected[firstPos] = true;
		tileSelected[secondPos] = true;
		remaining += 2;
		return false;
	}

	/**
	 * Tests whether the hand plus tile in is a winning shape. in is inserted first and always
	 * removed before returning, so the hand is unchanged afterwards. A special hand leaves exactly
	 * one flag set: sevenPairs, thirteenOrphans, greaterHonorsKnitted, lesserHonorsKnitted, or
	 * knittedStraight for the knitted-straight readings. Special shapes return before any split, so
	 * meldCount stays 0 for them. A standard hand leaves all flags false and fills meldTiles.
	 */
	public final boolean checkWin(int in) {
		// Clears every shape flag so only the one set below can survive.
		this.winTile = in;
		thirteenOrphans = false;
		sevenPairs = false;
		greaterHonorsKnitted = false;
		lesserHonorsKnitted = false;
		knittedStraight = false;
		// The tile goes in sorted; each return path below calls removeTile(in) first.
		addTile(in);
		remaining = tileCount;
		for (int m = 0; m < remaining; m++) {
			tileSelected[m] = true;
		}
		meldCount = 0;

		// 14 tiles means no calls; the special shapes need a full concealed hand.
		if (tileCount == 14) {
			// 七對
			int n;
			// Positions 0,1 then 2,3 and so on must match, so four copies of a tile count as two
			// pairs. n stops at 12 at most, keeping tiles[n + 1] inside the array.
			for (n = 0; n < tileCount && tiles[n] == tiles[n + 1]; n += 2) {
			}
			if (n >= tileCount) {
				sevenPairs = true;
				removeTile(in);
				return true;
			}

			// 十三么：只有一對，其餘為字牌與么九
			int pairs = 0;
			// Counts adjacent equal tiles; this shape needs exactly one, and pairPos is the pair's
			// second copy.
			int pairPos = -1;
			int b = tiles[0];
			for (int m = 1; m < tileCount; m++) {
				int tile = tiles[m];
				if (b == tile) {
					if (pairs == 0) {
						pairPos = m;
					}
					pairs++;
				}
				b = tile;
			}
			if (pairs == 1) {
				// With the pair's second copy set aside, the other 13 must read 37 down to 31 from
				// the top, then 29, 21, 19, 11, 9, 1.
				tileSelected[pairPos] = false;
				remaining--;
				int m = 37;
				n = 13;
				while (m > 30) {
					if (tileSelected[n]) {
						if (tiles[n] != m) {
							break;
						}
						m--;
					}
					n--;
				}
				if (m == 30) {
					// a steps 29, 21, 19, 11, 9, 1: a rank 9 drops by 8 to the same suit's 1, a
					// rank 1 by 2 to the next suit's 9.
					int a = 29;
					for (; n >= 0; n--) {
						if (tileSelected[n]) {
							if (tiles[n] != a) {
								break;
							}
							if (a % 10 == 9) {
								a -= 8;
							} else {
								a -= 2;
							}
						}
					}
					// n below 0 means every selected tile matched.
					if (n < 0) {
						tileSelected[pairPos] = true;
						remaining++;
						removeTile(in);
						thirteenOrphans = true;
						return true;
					}
				}
				tileSelected[pairPos] = true;
				remaining++;
			}

			// 七星不靠：後七張為東南西北中發白
			remaining = tileCount;
			for (int m = 0; m < remaining; m++) {
				tileSelected[m] = true;
			}
			int m;
			// Positions 13 down to 7 must hold 37 down to 31 (m + 24); m reaches 6 only when all
			// seven match.
			for (m = 13; m > 6 && tiles[m] == m + 24; m--) {
			}
			// The seven suited tiles at positions 0..6 must then pass isKnitted on their own.
			if (m == 6 && tiles[m] < 30) {
				for (n = 7; n < tileCount; n++) {
					tileSelected[n] = false;
				}
				remaining -= 7;
				if (isKnitted(rankSeen, rankSuit)) {
					for (n = 7; n < tileCount; n++) {
						tileSelected[n] = true;
					}
					remaining += 7;
					greaterHonorsKnitted = true;
					removeTile(in);
					return true;
				}
			}

			// 全不靠：字牌互不相同
			remaining = tileCount;
			for (m = 0; m < remaining; m++) {
				tileSelected[m] = true;
			}
			// Honors sort to the top; b tracks the tile above, so an equal neighbour means a
			// repeated honor.
			b = tiles[13];
			int distinct = 1;
			int tile;
			for (m = 12; m > 5 && (tile = tiles[m]) >= 30; m--) {
				if (tile == b) {
					distinct = 0;
					break;
				}
				b = tile;
			}
			// m is the highest suited position, so m < 9 means at least five honors; those from
			// start upward are set aside and the suited tiles below must pass isKnitted.
			if (distinct != 0 && m < 9) {
				int start = m + 1;
				for (m = start; m < tileCount; m++) {
					tileSelected[m] = false;
				}
				remaining -= 7;
				if (isKnitted(rankSeen, rankSuit)) {
					for (n = start; n < tileCount; n++) {
						tileSelected[n] = true;
					}
					remaining += 7;
					lesserHonorsKnitted = true;
					removeTile(in);
					return true;
				}
			}

			// 組合龍加一組面子與一對將
			remaining = tileCount;
			for (m = 0; m < remaining; m++) {
				tileSelected[m] = true;
			}
			// Knitted straight plus one set and a pair: each window of sorted tiles that can be a
			// pung, or a chow found by scanning past repeats, is set aside, and tryBreakPair must
			// find a pair leaving nine tiles that pass isKnitted.
			for (int j = 2; j < tileCount; j++) {
				int beforeBeforeTile = tiles[j - 2];
				int beforeTile = tiles[j - 1];
				tile = tiles[j];
				int start = j - 2;
				// A pung when all three tiles of the window match.
				if (beforeBeforeTile == beforeTile) {
					if (beforeBeforeTile == tile) {
						tileSelected[start] = false;
						tileSelected[start + 1] = false;
						tileSelected[start + 2] = false;
						remaining -= 3;
						if (tryBreakPair(rankSeen, rankSuit)) {
							tileSelected[start] = true;
							tileSelected[start + 1] = true;
							tileSelected[start + 2] = true;
							remaining += 3;
							knittedStraight = true;
							removeTile(in);
							return true;
						}
						tileSelected[start] = true;
						tileSelected[start + 1] = true;
						tileSelected[start + 2] = true;
						remaining += 3;
					} else {
						// Two equal tiles then one more: the chow takes the first of them, the
						// tile at start+2 as its middle, and scans on for the next higher tile.
						if (beforeBeforeTile + 1 == tile) {
							int middlePos = start + 2;
							int middle = tile;
							int endPos = start + 2;
							do {
								endPos++;
								if (endPos >= tileCount) {
									break;
								}
								if (!tileSelected[endPos]) {
									endPos++;
								}
								if (endPos >= tileCount) {
									break;
								}
								tile = tiles[endPos];
							} while (middle == tile);
							if (middle + 1 == tile) {
								tileSelected[start] = false;
								tileSelected[middlePos] = false;
								tileSelected[endPos] = false;
								remaining -= 3;
								if (tryBreakPair(rankSeen, rankSuit)) {
									tileSelected[start] = true;
									tileSelected[middlePos] = true;
									tileSelected[endPos] = true;
									remaining += 3;
									knittedStraight = true;
									removeTile(in);
									return true;
								}
								tileSelected[start] = true;
								tileSelected[middlePos] = true;
								tileSelected[endPos] = true;
								remaining += 3;
								continue;
							}
							// No chow from this start; j++ plus the loop increment move two
							// positions on.
							j++;
							continue;
						}
						j++;
					}
				} else if (beforeBeforeTile + 1 == beforeTile) {
					// Three consecutive tiles form a chow directly.
					if (beforeTile + 1 == tile) {
						tileSelected[start] = false;
						tileSelected[start + 1] = false;
						tileSelected[start + 2] = false;
						remaining -= 3;
						if (tryBreakPair(rankSeen, rankSuit)) {
							tileSelected[start] = true;
							tileSelected[start + 1] = true;
							tileSelected[start + 2] = true;
							remaining += 3;
							knittedStraight = true;
							removeTile(in);
							return true;
						}
						tileSelected[start] = true;
						tileSelected[start + 1] = true;
						tileSelected[start + 2] = true;
						remaining += 3;
					} else {
						// Middle tile repeated: the scan skips copies of beforeTile to find the
						// top tile.
						if (beforeTile == tile) {
							int middlePos = start + 1;
							int endPos = start + 2;
							do {
								endPos++;
								if (endPos >= tileCount) {
									break;
								}
								if (!tileSelected[endPos]) {
									endPos++;
								}
								if (endPos >= tileCount) {
									break;
								}
								tile = tiles[endPos];
							} while (beforeTile == tile);
							if (beforeTile + 1 == tile) {
								tileSelected[start] = false;
								tileSelected[middlePos] = false;
								tileSelected[endPos] = false;
								remaining -= 3;
								if (tryBreakPair(rankSeen, rankSuit)) {
									tileSelected[start] = true;
									tileSelected[middlePos] = true;
									tileSelected[endPos] = true;
									remaining += 3;
									knittedStraight = true;
									removeTile(in);
									return true;
								}
								tileSelected[start] = true;
								tileSelected[middlePos] = true;
								tileSelected[endPos] = true;
								remaining += 3;
							}
							continue;
						}
						j++;
					}
				}
			}
		} else if (tileCount == 11) {
			remaining = tileCount;
			for (int m = 0; m < remaining; m++)
				tileSelected[m] = true;

			// 11 tiles means one call: the first adjacent equal pair is set aside and the other
			// nine must pass isKnitted.
			int beforeTile = tiles[0];
			int a = -1;
			for (int m = 1; m < tileCount; m++) {
				int tile = tiles[m];
				if (beforeTile == tile) {
					a = m - 1;
					break;
				}
				beforeTile = tile;
			}
			if (a >= 0) {
				tileSelected[a] = false;
				tileSelected[a + 1] = false;
				remaining -= 2;
				if (isKnitted(rankSeen, rankSuit)) {
					knittedStraight = true;
					tileSelected[a] = true;
					tileSelected[a + 1] = true;
					remaining += 2;
					removeTile(in);
					return true;
				}
				tileSelected[a] = true;
				tileSelected[a + 1] = true;
				remaining += 2;
			}
		}

		// Standard test: every tile selected again and split recursively with no pair taken yet.
		remaining = tileCount;
		for (int m = 0; m < remaining; m++)
			tileSelected[m] = true;

		if (isWinningHand(false)) {
			removeTile(in);
			return true;
		}

		removeTile(in);
		return false;
	}
}
