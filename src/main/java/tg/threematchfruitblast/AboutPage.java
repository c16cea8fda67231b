/*
 * Draws the about screen: the background scaled to the GameCanvas size, a see-through white
 * rounded panel, and the app name and version centred on it. The constructor prepares everything
 * once, aboutCanvas redraws it each frame, and mainPage hands GameCanvas over to a new menu page.
 */
package tg.threematchfruitblast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

/**
 * About screen: the game's name and version on a white panel over the background.
 */
public class AboutPage {

	/**
	 * Copied from GameCanvas when the page is built, so GameCanvas.width and height must be set
	 * before then; later changes are not seen.
	 */
	private float width = GameCanvas.width;
	private float height = GameCanvas.height;

	private Bitmap BG;
	private Paint rectPaint, paint;
	private String name, version;

	private final static String TAG = "ABOUT_PAGE";

	public AboutPage(Context context) {
		BG = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.playpage);
		BG = Bitmap.createScaledBitmap(BG, (int) width, (int) height, false);

		name = context.getString(R.string.app_name);
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.d(TAG, "Exception in reading the version", e);
		}
		// text paint
		paint = new Paint();
		paint.setColor(Color.parseColor("#0147FA"));
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		// Text height is 5% of the width, 54 px on a 1080-wide screen.
		paint.setTextSize(width * 0.05f);
		paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
		paint.setTextAlign(Paint.Align.CENTER);

		// white rect paint
		rectPaint = new Paint();
		rectPaint.setColor(Color.WHITE);
		rectPaint.setAntiAlias(true);
		rectPaint.setSubpixelText(true);
		// Alpha 200 of 255 lets the background show through the panel.
		rectPaint.setAlpha(200);
	}

	void aboutCanvas(Canvas canvas) {
		try {
			canvas.drawBitmap(BG, 0, 0, null);
			// At 1080x1920 the panel spans (108, 672) to (972, 1056) with 32.4 px corners, and
			// both baselines, 825.6 and 940.8, fall inside it.
			canvas.drawRoundRect(new RectF(width * 0.1f, height * 0.35f,
					width * 0.9f, height * 0.55f), width * 0.03f,
					width * 0.03f, rectPaint);
			canvas.drawText(name, width * 0.5f, height * 0.43f, paint);
			canvas.drawText("Version " + version, width * 0.5f,
					height * 0.49f, paint);
		} catch (Exception e) {
			Log.d(TAG, "Exception in aboutCanvas method ", e);
		}
	}

	void aboutTouch(MotionEvent event) {
		// Touches are ignored, as on the help page; the back key leaves the page.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
	}

	void mainPage() {
		// The new menu page is built before isMainPage is set, so the menu flag never stands
		// without its page.
		GameCanvas.mainPage = new MainPage(GameCanvas.context);
		GameCanvas.soundManager.playSound(1, 1.5f);
		GameCanvas.isAboutPage = false;
		GameCanvas.isMainPage = true;
		GameCanvas.aboutPage = null;
	}
}
