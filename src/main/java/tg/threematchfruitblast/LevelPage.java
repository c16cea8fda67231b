package tg.threematchfruitblast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Level screen: one button per level. Levels up to MainActivity's level are open and the
 * character stands on the newest one. After a win on the newest level the character slides to
 * the next button, which unlocks it. The level table below is what PlayPage plays.
 */
public class LevelPage extends GameStructure {

	/**
	 * Board shapes: 1 is a playable cell and 0 a hole. Each column's playable cells form one
	 * unbroken run, since candies fall and refill from the top of the run.
	 */
	private static final String[][] SHAPES = {
			{ "111111111", "111111111", "111111111", "111111111", "111111111",
					"111111111", "111111111", "111111111", "111111111" },
			{ "001111100", "011111110", "111111111", "111111111", "111111111",
					"111111111", "111111111", "111111111", "111111111" },
			{ "000111000", "001111100", "011111110", "111111111", "111111111",
					"111111111", "111111111", "111111111", "111111111" },
			{ "111111111", "111111111", "111111111", "111111111", "111111111",
					"111111111", "011111110", "001111100", "000111000" },
			{ "111101111", "111101111", "111101111", "111111111", "111111111",
					"111111111", "111111111", "111111111", "111111111" },
			{ "001111100", "011111110", "111111111", "111111111", "111111111",
					"111111111", "111111111", "011111110", "001111100" } };
	// One entry per level. Target types are distinct and ascending (PlayPage uses binarySearch).
	private static final int[] MOVES = { 20, 20, 20, 19, 19, 18, 18, 17, 17, 16, 16, 15 };
	private static final int[][] TARGET_TYPE = { { 0 }, { 1, 3 }, { 2 }, { 0, 4 },
			{ 1, 2, 5 }, { 3 }, { 0, 5 }, { 2, 4 }, { 1, 3, 4 }, { 0, 2 }, { 3, 5 },
			{ 0, 1, 2 } };
	private static final int[][] TARGET_QUANTITY = { { 10 }, { 10, 10 }, { 20 },
			{ 15, 15 }, { 10, 10, 10 }, { 30 }, { 20, 20 }, { 20, 20 },
			{ 15, 15, 15 }, { 25, 25 }, { 25, 25 }, { 20, 20, 20 } };
	private static final boolean[] CENTRIC = { false, false, true, false, false, true,
			false, true, false, true, false, true };
	private static final int[] CHARACTER = { 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1 };
	private static final int[] SHAPE = { 0, 1, 2, 3, 0, 4, 5, 2, 1, 3, 4, 5 };

	private static final String TAG = "LEVEL_PAGE";
	private Context context;
	private Bitmap BG, character;
	private RectF[] button;
	private Paint lockedPaint;
	private int pressed = -1;
	private float buttonMotion, slide;
	boolean isSlideChar;

	public LevelPage(Context context) {
		this.context = context;
		BG = BitmapFactory.decodeResource(context.getResources(), R.drawable.playpage);
		BG = Bitmap.createScaledBitmap(BG, (int) width, (int) height, false);
		character = BitmapFactory.decodeResource(context.getResources(), R.drawable.char0);
		character = Bitmap.createScaledBitmap(character, (int) (width * 0.1f),
				(int) (width * 0.1f), false);
		// Three buttons a row, four rows.
		button = new RectF[MOVES.length];
		for (int i = 0; i < button.length; i++) {
			float x = width * (0.2f + 0.3f * (i % 3)), y = height * (0.3f + 0.15f * (i / 3));
			button[i] = new RectF(x - width * 0.12f, y - width * 0.08f, x + width * 0.12f,
					y + width * 0.08f);
		}
		lockedPaint = new Paint();
		lockedPaint.setAlpha(90);
	}

	void levelCanvas(Canvas canvas) {
		try {
			int level = MainActivity.mainActivity.level;
			canvas.drawBitmap(BG, 0, 0, null);
			Rect src = new Rect(0, 0, GameCanvas.playButton.getWidth(),
					GameCanvas.playButton.getHeight());
			GameCanvas.gamePaint.setTextSize(button[0].height() * 0.6f);
			GameCanvas.gameStrokePaint.setTextSize(button[0].height() * 0.6f);
			GameCanvas.gameStrokePaint.setStrokeWidth(button[0].height() * 0.08f);
			for (int i = 0; i < button.length; i++) {
				float motion = i == pressed ? buttonMotion : 0;
				RectF rect = new RectF(button[i].left + motion, button[i].top + motion,
						button[i].right - motion, button[i].bottom - motion);
				// Locked levels are dimmed.
				int alpha = i <= level ? 255 : 90;
				canvas.drawBitmap(GameCanvas.playButton, src, rect, i <= level ? null
						: lockedPaint);
				GameCanvas.gameStrokePaint.setColor(Color.parseColor("#006400"));
				GameCanvas.gameStrokePaint.setAlpha(alpha);
				GameCanvas.gamePaint.setColor(Color.WHITE);
				GameCanvas.gamePaint.setAlpha(alpha);
				float baseline = rect.centerY() + GameCanvas.gamePaint.getTextSize() / 3;
				canvas.drawText(String.valueOf(i + 1), rect.centerX(), baseline,
						GameCanvas.gameStrokePaint);
				canvas.drawText(String.valueOf(i + 1), rect.centerX(), baseline,
						GameCanvas.gamePaint);
			}
			GameCanvas.gameStrokePaint.setAlpha(255);
			GameCanvas.gamePaint.setAlpha(255);

			// The character stands on the newest open level, or slides to the next one.
			float x = button[level].centerX(), y = button[level].top;
			if (isSlideChar) {
				if (level + 1 < button.length) {
					x += (button[level + 1].centerX() - x) * slide;
					y += (button[level + 1].top - y) * slide;
					slide += 0.05f;
					if (slide >= 1) {
						MainActivity.mainActivity.level = level + 1;
						isSlideChar = false;
						slide = 0;
					}
				} else {
					isSlideChar = false;
				}
			}
			canvas.drawBitmap(character, x - character.getWidth() / 2,
					y - character.getHeight(), null);
		} catch (Exception e) {
			Log.e(TAG, "Exception in levelCanvas method", e);
		}
	}

	/**
	 * A press on an open level insets its button; a release on it opens the level. Locked levels
	 * do nothing.
	 */
	void levelTouch(MotionEvent event) {
		int level = MainActivity.mainActivity.level;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			for (int i = 0; i < button.length && i <= level; i++) {
				if (button[i].contains(event.getX(), event.getY())) {
					pressed = i;
					buttonMotion = width * 0.01f;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			pressed = -1;
			buttonMotion = 0;
			for (int i = 0; i < button.length && i <= level; i++) {
				if (button[i].contains(event.getX(), event.getY())) {
					playPage(i);
					break;
				}
			}
			break;
		}
	}

	private void playPage(int level) {
		preparePlayPageData(level);
		GameCanvas.playPage = new PlayPage(context, level);
		GameCanvas.soundManager.playSound(1, 1.0f);
		GameCanvas.isPlayPage = true;
		GameCanvas.isLevelPage = false;
		GameCanvas.levelPage = null;
	}

	/**
	 * Sets PlayPage's level data. targetPointView holds the target icons side by side in the
	 * NEEDED box; targetPoint is where cleared candies fly and the counts are written: the same
	 * rects, or on isCentric levels the character's rect at the header's centre.
	 */
	void preparePlayPageData(int level) {
		PlayPage.level = level;
		PlayPage.moves = MOVES[level];
		PlayPage.targetObjectType = TARGET_TYPE[level].clone();
		PlayPage.targetObjectQuantity = TARGET_QUANTITY[level].clone();
		PlayPage.isCentric = CENTRIC[level];
		PlayPage.characterType = CHARACTER[level];
		int[][] structure = new int[9][9];
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 9; j++)
				structure[i][j] = SHAPES[SHAPE[level]][i].charAt(j) - '0';
		PlayPage.structure = structure;

		int count = PlayPage.targetObjectType.length;
		float size = width * 0.085f;
		float left = width * 0.1625f - count * size / 2;
		float bottom = yStart - height * 0.01f - width * 0.02f;
		RectF centre = new RectF(xStart + 3 * side, yStart - 3 * side - height * 0.01f,
				width - xStart - 3 * side, yStart - height * 0.01f);
		PlayPage.targetPointView = new RectF[count];
		PlayPage.targetPoint = new RectF[count];
		for (int i = 0; i < count; i++) {
			PlayPage.targetPointView[i] = new RectF(left + i * size, bottom - size, left
					+ (i + 1) * size, bottom);
			PlayPage.targetPoint[i] = PlayPage.isCentric ? centre : new RectF(
					PlayPage.targetPointView[i]);
		}
	}

	void mainPage() {
		GameCanvas.mainPage = new MainPage(GameCanvas.context);
		GameCanvas.soundManager.playSound(1, 1.5f);
		GameCanvas.isLevelPage = false;
		GameCanvas.isMainPage = true;
		GameCanvas.levelPage = null;
	}
}
