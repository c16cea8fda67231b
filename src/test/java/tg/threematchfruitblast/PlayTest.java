/*
 * Tests the play screen of the match-three game by driving it through GameTestCase helpers: they
 * open a level, lay a known board, drag one candy onto a neighbour, run frames, and read, set or
 * call private PlayPage members by name. The checks cover moves, scoring, boosters, crazy cells,
 * hints, reshuffles, falling candies, the win, fail and pause panels, and the shape of the level
 * table. Sign-in and leaderboards go through the Play Games stub, which signs in the player named
 * by the games.player system property.
 */
package tg.threematchfruitblast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.games.Games;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayTest extends GameTestCase {

	private static int[][] copy(int[][] m) {
		int[][] c = new int[9][];
		for (int i = 0; i < 9; i++)
			c[i] = m[i].clone();
		return c;
	}

	@SuppressWarnings("unchecked")
	private static List<Point> points(PlayPage page, String name) {
		return (List<Point>) get(page, name);
	}

	/**
	 * Taps the centre of a button rectangle that the page stores under the given field name, so
	 * the test follows the page's layout and needs no fixed coordinates.
	 */
	private void tapRect(PlayPage page, String name) {
		RectF r = (RectF) get(page, name);
		tap(r.centerX(), r.centerY());
	}

	@Test
	public void openLevelStartsItsBoardAndLockedLevelDoesNothing() {
		toLevels();
		// This tap is expected to land on a locked level, so the level page stays shown.
		tap(W * 0.5f, H * 0.3f);
		assertTrue(GameCanvas.isLevelPage);
		// This tap opens level 0, which starts with 20 moves and one target: 10 candies of type 0.
		tap(W * 0.2f, H * 0.3f);
		assertTrue(GameCanvas.isPlayPage);
		assertEquals(0, PlayPage.level);
		assertEquals(20, PlayPage.moves);
		assertArrayEquals(new int[] { 0 }, PlayPage.targetObjectType);
		assertArrayEquals(new int[] { 10 }, (int[]) get(GameCanvas.playPage, "objectQuantity"));
		// One frame draws the page, so the level title, shown 1-based, and the move count reach
		// texts.
		frames(1);
		assertTrue(texts.contains("Level 1"));
		assertTrue(texts.contains("20"));
	}

	@Test
	public void matchingSwapClearsScoresAndSpendsAMove() {
		PlayPage page = toPlay(0);
		setBoard(page, threeBoard());
		drag(page, 7, 2, 8, 2);
		// The move is spent as soon as the swap is made, before the board settles.
		assertEquals(19, PlayPage.moves);
		settle(page);
		assertTrue((Integer) get(page, "score") >= 3);
		// Ten were needed at the start, so at most seven left means at least three type-0 candies
		// were collected.
		assertTrue(((int[]) get(page, "objectQuantity"))[0] <= 7);
		int[][] m = (int[][]) get(page, "matrix");
		for (int[] row : m)
			for (int v : row)
				assertTrue(v >= 0 && v < 6);
		// After settling, no cell still holds a cleared value (6 or more) and no run is left for
		// another pass.
		assertFalse(hasRun(m, PlayPage.structure));
	}

	@Test
	public void swapThatLinesUpNothingSlidesBackForFree() {
		PlayPage page = toPlay(0);
		setBoard(page, board(1, 2));
		drag(page, 4, 4, 4, 5);
		settle(page);
		frames(15);
		// A swap that makes no match is undone without spending a move or scoring, and firstObject
		// goes back to (9, 9), which is outside the 0 to 8 board and so means no candy is
		// selected.
		assertEquals(20, PlayPage.moves);
		assertEquals(0, get(page, "score"));
		assertArrayEquals(board(1, 2), (int[][]) get(page, "matrix"));
		assertEquals(new Point(9, 9), get(page, "firstObject"));
	}

	@Test
	public void runOfFourLeavesABooster() {
		PlayPage page = toPlay(0);
		int[][] board = threeBoard();
		// Making (8, 3) type 0 lengthens the row-8 run that the swap makes to four, and the
		// booster is left where the swapped candy landed.
		board[8][3] = 0;
		setBoard(page, board);
		drag(page, 7, 2, 8, 2);
		settle(page);
		assertTrue(points(page, "boosterObject").contains(cell(8, 2)));
	}

	@Test
	public void matchingABoosterWeighsTargetCandies() {
		PlayPage page = toPlay(0);
		setBoard(page, threeBoard());
		points(page, "boosterObject").add(cell(8, 0));
		drag(page, 7, 2, 8, 2);
		// Up to 100 frames run, which gives the weighting step time to finish while isAddExtra
		// stays set.
		for (int i = 0; i < 100 && (Boolean) get(page, "isAddExtra"); i++)
			frames(1);
		@SuppressWarnings("unchecked")
		HashMap<Point, Integer> extra = (HashMap<Point, Integer>) get(page, "extraPointObject");
		int[][] m = (int[][]) get(page, "matrix");
		assertTrue(extra.size() >= 3);
		for (Point p : extra.keySet()) {
			// Every weighted cell holds type 0, the level's target, and weighs 2 to 5. The booster
			// is used up by its match.
			assertEquals(0, m[p.x][p.y]);
			assertTrue(extra.get(p) >= 2 && extra.get(p) <= 5);
		}
		assertFalse(points(page, "boosterObject").contains(cell(8, 0)));
	}

	@Test
	public void everyHundredPointsPlacesACrazyCell() {
		PlayPage page = toPlay(0);
		setBoard(page, threeBoard());
		set(page, "score", 98);
		drag(page, 7, 2, 8, 2);
		assertEquals(1, points(page, "crazyObject").size());
	}

	@Test
	public void swapMatchingACrazyCellClearsTheSwappedRow() {
		PlayPage page = toPlay(0);
		setBoard(page, threeBoard());
		points(page, "crazyObject").add(cell(8, 1));
		drag(page, 7, 2, 8, 2);
		List<Point> cleared = points(page, "cordAll");
		// A crazy cell at (8, 1) in the match clears all nine cells of row 8, and it is then taken
		// off the list.
		for (int j = 0; j < 9; j++)
			assertTrue(cleared.contains(cell(8, j)));
		assertTrue(points(page, "crazyObject").isEmpty());
	}

	@Test
	public void idleBoardShowsAPossibleMove() {
		PlayPage page = toPlay(0);
		frames(1);
		assertFalse((Boolean) get(page, "isHint"));
		set(page, "idleTime", 0L);
		frames(1);
		assertTrue((Boolean) get(page, "isHint"));
		assertFalse(points(page, "hint").isEmpty());
	}

	/** Puts the page at the end of a turn, on the given board. */
	private void endTurnOn(PlayPage page, int[][] board) {
		// The flags and counters take the values the page holds once a kept swap has finished
		// moving, so the next frame runs its end-of-turn check on this board.
		setBoard(page, board);
		set(page, "isUnRevert", true);
		set(page, "frame", 10);
		set(page, "isMatrixUpdated", true);
		set(page, "swapIn", page.side * 2);
		frames(1);
	}

	@Test
	public void boardWithNoMoveIsDealtAgain() {
		PlayPage page = toPlay(0);
		endTurnOn(page, board(1, 2));
		int[][] m = (int[][]) get(page, "matrix");
		// board(1, 2) has no move, so it is dealt again into a board that has one.
		assertFalse(java.util.Arrays.deepEquals(board(1, 2), m));
		assertTrue(hasMove(m, PlayPage.structure));

		// Its one move takes (1, 1) left, lining up column 0 from row 0.
		int[][] leftMove = board(1, 1);
		leftMove[1][1] = 0;
		leftMove[2][0] = 0;
		endTurnOn(page, leftMove);
		// A board that still has a move is kept as it is.
		assertArrayEquals(leftMove, (int[][]) get(page, "matrix"));
	}

	@Test
	public void dealtBoardsHoldNoRunAndAMove() {
		PlayPage page = toPlay(2);
		// Dealing is random, so twenty deals are checked.
		for (int deal = 0; deal < 20; deal++) {
			call(page, "fillMatrix");
			int[][] m = (int[][]) get(page, "matrix");
			assertFalse(hasRun(m, PlayPage.structure));
			assertTrue(hasMove(m, PlayPage.structure));
		}
	}

	@Test
	public void candiesFallWithinTheirRunBelowAHole() {
		PlayPage page = toPlay(2);
		// Level 3's column 0 is playable from row 3 down.
		int[][] board = board(1, 2);
		setBoard(page, board);
		int[][] m = (int[][]) get(page, "matrix");
		// Adding 6 marks a cell as cleared, as a match does. Rows 5 and 6 are cleared, so the
		// candies from rows 3 and 4 drop two rows to 6 and 5, and rows 3 and 4 get new candies
		// below 6.
		m[5][0] += 6;
		m[6][0] += 6;
		call(page, "updateMatrix");
		assertEquals(board[4][0], m[6][0]);
		assertEquals(board[3][0], m[5][0]);
		assertEquals(board[7][0], m[7][0]);
		assertEquals(board[8][0], m[8][0]);
		// Rows 0 to 2 lie above the playable run of column 0, so nothing falls through them; rows
		// 7 and 8 are below the hole and stay as they were.
		for (int i = 0; i < 3; i++)
			assertEquals(board[i][0], m[i][0]);
		assertTrue(m[3][0] < 6 && m[4][0] < 6);
		for (int i = 0; i < 9; i++)
			for (int j = 1; j < 9; j++)
				assertEquals(board[i][j], m[i][j]);
	}

	@Test
	public void levelIsWonOnlyWhenAllTargetsAreDone() {
		// Level index 1 has two targets, and the level is won only when both counts reach 0.
		PlayPage page = toPlay(1);
		int[] left = (int[]) get(page, "objectQuantity");
		left[0] = 0;
		left[1] = 3;
		assertFalse((Boolean) call(page, "checkResult"));
		left[0] = 3;
		left[1] = 0;
		assertFalse((Boolean) call(page, "checkResult"));
		left[0] = 0;
		assertTrue((Boolean) call(page, "checkResult"));
	}

	@Test
	public void winningTheNewestLevelAddsTheScoreAndUnlocksTheNext() {
		System.setProperty("games.player", "Ann");
		activity.beginUserInitiatedSignIn();
		MainActivity.savedScore = 5000;
		PlayPage page = toPlay(0);
		setBoard(page, threeBoard());
		((int[]) get(page, "objectQuantity"))[0] = 3;
		drag(page, 7, 2, 8, 2);
		settle(page);
		frames(1);
		assertTrue(texts.contains("LEVEL 1"));
		assertTrue(texts.contains("complete !"));
		int score = (Integer) get(page, "score");
		// The level's score is added to the saved total, and the new total is sent to the
		// leaderboard.
		assertEquals(5000 + score, MainActivity.savedScore);
		Intent board = Games.Leaderboards.getAllLeaderboardsIntent(MainActivity.googleApiClient);
		assertEquals(5000 + score, board.getLongExtra(activity.getString(R.string.leaderboardId), 0));

		tapRect(page, "rectangularButton");
		assertTrue(GameCanvas.isLevelPage);
		assertTrue(GameCanvas.levelPage.isSlideChar);
		// The character slides to the next level while frames run, and level 1 is then unlocked.
		frames(25);
		assertEquals(1, activity.level);
		assertFalse(GameCanvas.levelPage.isSlideChar);
	}

	@Test
	public void winningAnOlderLevelUnlocksNothing() {
		PlayPage page = toPlay(1);
		// With level 3 already reached, level index 1 is an older level, so winning it slides
		// nothing and leaves the level unchanged.
		activity.level = 3;
		setBoard(page, threeBoard());
		((int[]) get(page, "objectQuantity"))[0] = 0;
		((int[]) get(page, "objectQuantity"))[1] = 0;
		drag(page, 7, 2, 8, 2);
		settle(page);
		frames(1);
		tapRect(page, "rectangularButton");
		assertFalse(GameCanvas.levelPage.isSlideChar);
		frames(25);
		assertEquals(3, activity.level);
	}

	private void playLastMoveOfLevelOne(PlayPage page) {
		setBoard(page, threeBoard());
		// One move left, so this single match ends the level.
		PlayPage.moves = 1;
		drag(page, 7, 2, 8, 2);
		settle(page);
		frames(1);
	}

	@Test
	public void runningOutOfMovesFailsWithTryAgainAndHome() {
		PlayPage page = toPlay(0);
		playLastMoveOfLevelOne(page);
		assertTrue(texts.contains("failed !"));
		// A failed level saves no score.
		assertEquals(0, MainActivity.savedScore);
		tapRect(page, "rectangularButton");
		// Try again builds a new page for the same level with its moves reset.
		assertNotSame(page, GameCanvas.playPage);
		assertEquals(20, PlayPage.moves);
		assertTrue(GameCanvas.isPlayPage);

		page = GameCanvas.playPage;
		frames(40);
		playLastMoveOfLevelOne(page);
		// On the fail panel, the circular button goes back to the main page.
		tapRect(page, "circularButton");
		assertTrue(GameCanvas.isMainPage);
		assertFalse(GameCanvas.isPlayPage);
	}

	@Test
	public void lastMoveThatCollectsTheLastTargetsWins() {
		PlayPage page = toPlay(0);
		((int[]) get(page, "objectQuantity"))[0] = 3;
		playLastMoveOfLevelOne(page);
		assertTrue(texts.contains("complete !"));
		assertFalse(texts.contains("failed !"));
		// The saved total started at 0, so it now equals this level's score.
		assertEquals((int) (Integer) get(page, "score"), MainActivity.savedScore);
	}

	@Test
	public void pausePanelRatesResumesAndBackPauses() {
		PlayPage page = toPlay(0);
		// Both coordinates scale with W, so the pause button sits at a fixed square spot near the
		// top-right corner.
		tap(W * 0.92f, W * 0.08f);
		assertTrue(PlayPage.isPause);
		assertFalse(GameCanvas.soundManager.mediaPlayer.isPlaying());
		frames(12);
		// The second circular button opens the game's store page with an ACTION_VIEW intent.
		tapRect(page, "circularButton2");
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(GameInfo.gameURL, rate.getDataString());
		tapRect(page, "rectangularButton");
		frames(25);
		assertFalse(PlayPage.isPause);
		assertTrue(GameCanvas.soundManager.mediaPlayer.isPlaying());

		activity.onBackPressed();
		assertTrue(PlayPage.isPause);
		frames(12);
		tapRect(page, "circularButton");
		// From the pause panel reached by back, the circular button restarts the level on a new
		// page.
		assertFalse(PlayPage.isPause);
		assertNotSame(page, GameCanvas.playPage);
	}

	@Test
	public void levelTableKeepsWhatThePlayPageAssumes() {
		toLevels();
		LevelPage levels = GameCanvas.levelPage;
		for (int level = 0; level < 12; level++) {
			levels.preparePlayPageData(level);
			int[] types = PlayPage.targetObjectType;
			// Target types are 1 to 3 distinct types in rising order, and the target arrays run
			// parallel to them.
			assertTrue(types.length >= 1 && types.length <= 3);
			assertEquals(types.length, PlayPage.targetObjectQuantity.length);
			assertEquals(types.length, PlayPage.targetPoint.length);
			assertEquals(types.length, PlayPage.targetPointView.length);
			for (int i = 0; i < types.length; i++)
				assertTrue(types[i] >= 0 && types[i] < 6 && (i == 0 || types[i] > types[i - 1]));
			assertTrue(PlayPage.characterType == 0 || PlayPage.characterType == 1);
			for (int j = 0; j < 9; j++) {
				List<Integer> rows = new ArrayList<Integer>();
				for (int i = 0; i < 9; i++) {
					assertTrue(PlayPage.structure[i][j] == 0 || PlayPage.structure[i][j] == 1);
					if (PlayPage.structure[i][j] == 1)
						rows.add(i);
				}
				// Each column's playable rows must be one unbroken run: rows 3 to 8 give 6 rows
				// and 8 - 3 = 5. A column with no playable row would fail here.
				assertEquals(rows.size() - 1, rows.get(rows.size() - 1) - rows.get(0));
			}
		}
	}
}
