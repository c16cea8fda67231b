/*
 * Shared Robolectric base for the game tests. Each test starts MainActivity with the static game
 * state reset, then steps the GameCanvas frame by frame and feeds it touches. Helpers build fixed
 * 9x9 boards, check them for runs of three and for moves that make one, and reach private fields
 * and methods by reflection.
 */
package tg.threematchfruitblast;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts MainActivity at 1080x1920 and drives its GameCanvas as the game thread and the touch
 * screen would: draw frames on a canvas that records the texts drawn, and send touches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public abstract class GameTestCase {

	static final float W = 1080, H = 1920;

	/** Texts drawn in the last frame. */
	final List<String> texts = new ArrayList<String>();
	/**
	 * drawText only records each string, so tests can check what text a frame showed.
	 */
	final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}
	};
	ActivityController<MainActivity> controller;
	MainActivity activity;
	GameCanvas view;

	@Before
	public void startGame() {
		// Page flags and progress live in static fields, so they are put back to their starting
		// values before each activity is built.
		GameCanvas.isSplashScreen = true;
		GameCanvas.isMainPage = GameCanvas.isLevelPage = GameCanvas.isPlayPage = false;
		GameCanvas.isHelpPage = GameCanvas.isAboutPage = false;
		MainActivity.savedScore = 0;
		MainActivity.firstName = "user";
		MainActivity.fbStatus = " connect ";
		// Gives every media source a 1000 ms duration and no preparation delay, so the shadowed
		// music player can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = (GameCanvas) ((android.view.ViewGroup) activity.findViewById(R.id.layoutId)).getChildAt(0);
	}

	@After
	public void clearSettings() {
		// Tests set these to have a Facebook user or Games player present; clearing them keeps one
		// test's sign-in out of the next.
		System.clearProperty("facebook.user");
		System.clearProperty("games.player");
	}

	void frames(int n) {
		for (int i = 0; i < n; i++) {
			texts.clear();
			view.draw(canvas);
		}
	}

	void touch(int action, float x, float y) {
		// Goes straight to the view rather than through the activity, with zero down and event
		// times.
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// One frame after the release lets the page act on the tap before the test checks it.
		frames(1);
	}

	void idleMainLooper() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void toMenu() {
		// The splash switches on its 60th frame, so the 61st is the first the menu draws.
		frames(61);
	}

	void toLevels() {
		toMenu();
		tap(W * 0.5f, H * 0.75f);
	}

	/** Opens level (0-based) from the level page, with it unlocked. */
	PlayPage toPlay(int level) {
		toLevels();
		// LevelPage only opens buttons up to the activity's level, so the level is raised to reach
		// the one wanted.
		activity.level = Math.max(activity.level, level);
		// Same grid as LevelPage's buttons: level 4 is column 1, row 1, at (540, 864).
		tap(W * (0.2f + 0.3f * (level % 3)), H * (0.3f + 0.15f * (level / 3)));
		frames(40);
		return GameCanvas.playPage;
	}

	/** A board with no run and, for (1, 2) and (1, 1), no move. */
	static int[][] board(int a, int b) {
		int[][] m = new int[9][9];
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 9; j++)
				m[i][j] = (a * i + b * j) % 6;
		return m;
	}

	/** Board (1, 2) where the one move, (7, 2) down to (8, 2), lines up three 0s in row 8. */
	static int[][] threeBoard() {
		int[][] m = board(1, 2);
		// Row 8 began 2 4 0 and (7, 2) held 5; after these edits swapping (7, 2) with (8, 2) gives
		// 0 0 0 at the start of row 8.
		m[8][0] = 0;
		m[8][1] = 0;
		m[8][2] = 3;
		m[7][2] = 0;
		return m;
	}

	static void setBoard(PlayPage page, int[][] board) {
		int[][] matrix = (int[][]) get(page, "matrix");
		for (int i = 0; i < 9; i++)
			System.arraycopy(board[i], 0, matrix[i], 0, 9);
	}

	void drag(PlayPage page, int r1, int c1, int r2, int c2) {
		// yStart is read by reflection while xStart and side are read directly; each point is the
		// centre of its cell.
		float yStart = (Float) get(page, "yStart");
		touch(MotionEvent.ACTION_DOWN, page.xStart + (c1 + 0.5f) * page.side, yStart + (r1 + 0.5f) * page.side);
		touch(MotionEvent.ACTION_MOVE, page.xStart + (c2 + 0.5f) * page.side, yStart + (r2 + 0.5f) * page.side);
		touch(MotionEvent.ACTION_UP, page.xStart + (c2 + 0.5f) * page.side, yStart + (r2 + 0.5f) * page.side);
	}

	/** Draws until the turn is over and input is taken again. */
	void settle(PlayPage page) {
		frames(1);
		// Gives up after 1000 frames so a turn that never ends cannot hang the test.
		for (int i = 0; i < 1000 && !(Boolean) get(page, "isTouchInput"); i++)
			frames(1);
		frames(1);
	}

	static boolean hasRun(int[][] m, int[][] structure) {
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 9; j++)
				for (int[] d : new int[][] { { 0, 1 }, { 1, 0 } }) {
					// Looks three cells rightwards and three downwards from each cell; all three
					// must be playable and hold the same value.
					int i2 = i + 2 * d[0], j2 = j + 2 * d[1];
					if (i2 < 9 && j2 < 9 && structure[i][j] == 1 && structure[i + d[0]][j + d[1]] == 1
							&& structure[i2][j2] == 1 && m[i][j] == m[i + d[0]][j + d[1]] && m[i][j] == m[i2][j2])
						return true;
				}
		return false;
	}

	static boolean hasMove(int[][] m, int[][] structure) {
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 9; j++)
				for (int[] d : new int[][] { { 0, 1 }, { 1, 0 } }) {
					int i2 = i + d[0], j2 = j + d[1];
					if (i2 > 8 || j2 > 8 || structure[i][j] == 0 || structure[i2][j2] == 0)
						continue;
					// Each adjacent pair, right or down, is swapped on a copy, so the board passed
					// in is left as it was.
					int[][] c = new int[9][];
					for (int k = 0; k < 9; k++)
						c[k] = m[k].clone();
					c[i][j] = m[i2][j2];
					c[i2][j2] = m[i][j];
					if (hasRun(c, structure))
						return true;
				}
		return false;
	}

	static Point cell(int r, int c) {
		return new Point(r, c);
	}

	static Object get(Object o, String name) {
		try {
			return field(o, name).get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			field(o, name).set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Object call(Object o, String name) {
		try {
			Method m = o.getClass().getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Object o, String name) throws NoSuchFieldException {
		// Walks up the class chain, so a field declared in a superclass is found too.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
