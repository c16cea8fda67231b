package tg.threematchfruitblast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;

/**
 * Splash screen: a full-screen image for about two seconds (60 frames), then the main menu.
 */
public class SplashScreen {

	private static final int FRAMES = 60;
	private float width = GameCanvas.width;
	private float height = GameCanvas.height;
	private Bitmap BG;
	private int counter;

	private final static String TAG = "SPLASH_SCREEN";

	public SplashScreen(Context context) {
		BG = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.splash);
		BG = Bitmap.createScaledBitmap(BG, (int) width, (int) height, false);
	}

	void splashCanvas(Canvas canvas) {
		try {
			canvas.drawBitmap(BG, 0, 0, null);
			if (++counter >= FRAMES)
				mainPage();
		} catch (Exception e) {
			Log.d(TAG, "Exception in splashCanvas method ", e);
		}
	}

	/**
	 * The music starts here, since MainActivity.onResume leaves it off during the splash.
	 */
	private void mainPage() {
		GameCanvas.mainPage = new MainPage(GameCanvas.context);
		GameCanvas.isSplashScreen = false;
		GameCanvas.isMainPage = true;
		GameCanvas.splashScreen = null;
		if (SoundManager.isSound)
			GameCanvas.soundManager.mediaPlayer.start();
	}
}
