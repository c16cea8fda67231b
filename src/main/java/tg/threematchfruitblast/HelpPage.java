/*
 * Shows the help screen by drawing a background and then a full-screen help image, both scaled to
 * the screen once in the constructor. Touches are ignored here. Leaving goes through mainPage,
 * which MainActivity's back handling calls: it builds a new MainPage, plays the tap sound,
 * switches the page flags and drops the help page reference.
 */
package tg.threematchfruitblast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;

public class HelpPage {

	private float width = GameCanvas.width;
	private float height = GameCanvas.height;

	private Bitmap BG;
	private Paint rectPaint, paint;
	private Bitmap helpContent;

	private final static String TAG = "HELP_PAGE";

	public HelpPage(Context context) {
		// initialize bitmap
		BG = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.playpage);
		// Scaling to the exact screen size here lets helpCanvas draw at 0,0 without scaling each
		// frame.
		BG = Bitmap.createScaledBitmap(BG, (int) width, (int) height, false);

		helpContent = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.help_page);
helpContent=Bitmap.createScaledBitmap(helpContent, (int)width, (int) height	, false);
		// text paint
		paint = new Paint();
		paint.setColor(Color.parseColor("#0147FA"));
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTextSize(width * 0.05f);
		paint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
		paint.setTextAlign(Paint.Align.CENTER);

		// white rect paint
		rectPaint = new Paint();
		rectPaint.setColor(Color.WHITE);
		rectPaint.setAntiAlias(true);
		rectPaint.setSubpixelText(true);
		rectPaint.setAlpha(200);
	}

	void helpCanvas(Canvas canvas) {
		try {
			canvas.drawBitmap(BG, 0, 0, null);
			// drawingContent
			canvas.drawBitmap(helpContent, 0, 0, null);
		} catch (Exception e) {
			// An error is logged and that frame is left unfinished, so the draw loop keeps
			// running.
			Log.d(TAG, "Exception in helpCanvas method ", e);
		}
	}

	void helpTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
	}

	void mainPage() {
		// The main page is built before the flags change, so the page object is already set when
		// draw first takes the main-page branch.
		GameCanvas.mainPage = new MainPage(GameCanvas.context);
		// Key 1 is the tap sound loaded by SoundManager, played at 1.5 times normal speed.
		GameCanvas.soundManager.playSound(1, 1.5f);
		GameCanvas.isHelpPage = false;
		GameCanvas.isMainPage = true;
		// Dropping the reference lets the help bitmaps be collected, and a later visit to help
		// needs a new HelpPage.
		GameCanvas.helpPage = null;

	}
}
