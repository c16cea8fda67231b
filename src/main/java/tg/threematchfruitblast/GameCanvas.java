/*
 * Hosts the game's drawing surface and routes drawing and touch to whichever page is active. The
 * constructor reads the screen size and loads the shared bitmaps, font and paints into static
 * fields that the pages read, and it creates GameInfo, SplashScreen and SoundManager. When the
 * surface is created a new GameThread starts, and when the surface is destroyed that thread is
 * stopped and joined. draw and onTouchEvent test the static page flags in a fixed if-else order
 * and call the matching page. draw also sets the top and bottom ad visibility for that page; other
 * classes change pages by swapping the page objects and these flags.
 */
package tg.threematchfruitblast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameCanvas extends SurfaceView implements
		SurfaceHolder.Callback {

	/**
	 * Only the first true flag in each if-else chain is acted on, so a page switch must clear the
	 * old flag as well as set the new one; the game starts on the splash screen.
	 */
	public static boolean isSplashScreen = true, isMainPage, isLevelPage,
			isPlayPage, isAboutPage, isHelpPage;

	public static float width, height;
	private GameThread gameThread;
	public static Context context;
	public static MainPage mainPage;
	static HelpPage helpPage;
	static AboutPage aboutPage;
	static PlayPage playPage;
	static LevelPage levelPage;
	public static SoundManager soundManager;
	static SplashScreen splashScreen;
	static GameInfo gameInfo;
	public static Typeface candyFont;
	public static Paint gamePaint, gameStrokePaint;
	private final static String TAG = "GAME_CANVAS";
	static Bitmap texture, closeButton, dialogBG, dialogTitle, playButton;

	public GameCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// A static context lets later pages be built without this view, as HelpPage.mainPage
			// does with GameCanvas.context.
			this.context = context;

			// adding callback to events for surface
			getHolder().addCallback(this);
			getHolder().setFormat(PixelFormat.RGBA_8888);

			setFocusable(true);

			// code for determining the screen height and width.
			// Width and height are read once here, and pages and GameStructure copy them into their
			// own fields, so this view must be built before them.
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			height = dm.heightPixels;
			width = dm.widthPixels;

			// loading bitmaps
			texture = BitmapFactory.decodeResource(getResources(),
					R.drawable.texture);
			closeButton = BitmapFactory.decodeResource(getResources(),
					R.drawable.closebutton);
			// The close button becomes a square 7% of the screen width; on a 1080 px wide screen,
			// 1080 * 0.07 = 75.6 is truncated to 75x75.
			closeButton = Bitmap.createScaledBitmap(closeButton,
					(int) (width * 0.07f), (int) (width * 0.07f), false);
			dialogBG = BitmapFactory.decodeResource(getResources(),
					R.drawable.dialog_bg);
			dialogTitle = BitmapFactory.decodeResource(getResources(),
					R.drawable.dialog_bgcontent);
			playButton = BitmapFactory.decodeResource(getResources(),
					R.drawable.playbutton);

			candyFont = Typeface.createFromAsset(context.getAssets(),
					"Fonts/BUBBLEGUM.TTF");

			// creating Objects
			gameInfo = new GameInfo(context);
			splashScreen = new SplashScreen(context);
			soundManager = new SoundManager(context);

			gamePaint = new Paint();
			gamePaint.setAntiAlias(true);
			gamePaint.setFilterBitmap(true);
			gamePaint.setTypeface(candyFont);
			gamePaint.setColor(Color.WHITE);
			// Text is 10% of the screen width, so 108 px on a 1080 px screen.
			gamePaint.setTextSize(width * 0.10f);
			gamePaint.setTextAlign(Paint.Align.CENTER);

			// Same typeface, size and alignment as gamePaint but in STROKE style, so one string
			// drawn with both paints at the same point lines up; the stroke is 2% of the width.
			gameStrokePaint = new Paint();
			gameStrokePaint.setAntiAlias(true);
			gameStrokePaint.setFilterBitmap(true);
			gameStrokePaint.setTypeface(candyFont);
			gameStrokePaint.setColor(Color.WHITE);
			gameStrokePaint.setTextSize(width * 0.10f);
			gameStrokePaint.setTextAlign(Paint.Align.CENTER);
			gameStrokePaint.setStyle(Paint.Style.STROKE);
			gameStrokePaint.setStrokeWidth(width * 0.02f);

		} catch (Exception e) {
			Log.e(TAG, "Exception in GameCanvas Constructor", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made on each surface creation because a finished Java Thread cannot be
		// started again.
		gameThread = new GameThread(getHolder(), this);
		gameThread.setRunning(true);
		gameThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		gameThread.setRunning(false);
		// join is retried after each interruption, so this callback does not return while the
		// drawing thread may still be using the surface.
		while (retry) {
			try {
				gameThread.join();
				retry = false;
			} catch (InterruptedException e) {
				Log.e(TAG, "Exception in surfaceDestroyed", e);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			// Ads per page: splash shows none, main and level show the top ad, help and play show
			// the bottom ad, and about shows both.
			if (isSplashScreen) {
				splashScreen.splashCanvas(canvas);

				MainActivity.adService.isTopAdVisible(false);
				MainActivity.adService.isBottomAdVisible(false);
			} else if (isMainPage) {

				MainActivity.adService.isTopAdVisible(true);
				MainActivity.adService.isBottomAdVisible(false);

				mainPage.mainCanvas(canvas);
			} else if (isHelpPage) {
				helpPage.helpCanvas(canvas);

				MainActivity.adService.isTopAdVisible(false);
				MainActivity.adService.isBottomAdVisible(true);
			} else if (isLevelPage) {

				levelPage.levelCanvas(canvas);

				MainActivity.adService.isTopAdVisible(true);
				MainActivity.adService.isBottomAdVisible(false);
			} else if (isPlayPage) {
				MainActivity.adService.isTopAdVisible(false);
				MainActivity.adService.isBottomAdVisible(true);

				playPage.playCanvas(canvas);
			} else if (isAboutPage) {

				MainActivity.adService.isTopAdVisible(true);
				MainActivity.adService.isBottomAdVisible(true);

				aboutPage.aboutCanvas(canvas);
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception in GameCanvas draw Canvas", e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
			// There is no branch for the splash screen, so touches during the splash are ignored.
			try{
		if (isMainPage) {
			mainPage.mainTouch(event);
		} else if (isLevelPage) {
			levelPage.levelTouch(event);
		} else if (isPlayPage) {
			playPage.playTouch(event);
		} else if (isAboutPage) {
			aboutPage.aboutTouch(event);
		} else if (isHelpPage) {
			helpPage.helpTouch(event);
		}
		}
			catch(Exception e){
				Log.e(TAG, "Exception in Game Canvas on Touch Event",e);
			}
		// Returning true for every event keeps the rest of each gesture coming to this view.
		return true;
	}
}
