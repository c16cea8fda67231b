/*
 * Draws the game's title screen one frame at a time and turns its touches into actions. mainCanvas
 * paints the background, a gear that slides out refresh and sound buttons, a pulsing Play button,
 * a Facebook button, a bottom-left corner toggle that opens into a ring menu of four icons, a
 * rotating arrow, and an exit dialog. Each animation moves one step per call, so fields such as
 * angleRotation, variation, strokeRadius, angle and radius carry state between frames. mainTouch
 * sends press and release to navigate or dialogTouch, which use rectangles rebuilt during drawing,
 * so a frame must be drawn before touches can hit them. Leaving for another page sets GameCanvas
 * flags and clears GameCanvas.mainPage.
 */
package tg.threematchfruitblast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

import com.facebook.Session;
import com.google.android.gms.games.Games;

import java.util.Arrays;

public class MainPage extends GameStructure {

	/**
	 * Top edge of the exit dialog, 20% of the way down the screen.
	 */
	private float yStart;
	/**
	 * Centres of the four menu icons on a circle of radius 0.7*width around the bottom-left
	 * corner, at 15, 35, 55 and 75 degrees: x = r*sin, y = height - r*cos. With width 1000 the 15
	 * degree slot is at about (181, height - 676).
	 */
	private float[] xcord, ycord;
	private float radius;
	/**
	 * Angle thresholds in degrees: icon i is revealed once angle passes point[i], so angle 40
	 * shows the first two icons.
	 */
	private int[] point;
	/**
	 * A 1 marks a revealed icon; the array is replaced by a fresh one when the menu finishes
	 * closing.
	 */
	private int[] icon;
	private Bitmap BG;
	private Bitmap fbButton;
	/**
	 * Press inset in pixels for Play and the dialog's Exit button; it shrinks each side of the
	 * drawn rectangle, and hit tests widen by the same amount so the touch area keeps its full
	 * size.
	 */
	private float rectangularButtonMotion;
	private boolean isSettingOut;
	private float closeButtonMotion;
	private Bitmap[] settingButton;
	/**
	 * Slide distance of the settings tray in pixels, from 0 up to about width*0.43; it also sets
	 * the gear's rotation in degrees.
	 */
	private int angleRotation;
	private RectF closeButton = new RectF(), dialogButton;
	private Paint gradientPaint, redPaint, greenPaint;
	private Paint gradientPaintWithStroke, redPaintWithStroke,
			circlePaint;
	private static final String TAG = "MAIN_PAGE";
	/**
	 * Position in degrees of the ball sweeping along the menu arc, from 0 to 120 in steps of 5.
	 */
	private int angle;
	private Context context;
	/**
	 * variation pulses between 0 and 20 in steps of 0.25; strokeRadius is how far the menu ring
	 * has grown past its base radius, and it goes negative while the menu closes.
	 */
	private float variation, strokeRadius;
	/**
	 * isDec means the ring menu is closing; isDialog shows the exit dialog and sends every touch
	 * to it.
	 */
	boolean isShowMenu, isDec, isDialog;
	/**
	 * Index 0 is the Play button and index 1 the Facebook button; both are rebuilt on each frame.
	 */
	private RectF[] button;
	private Bitmap[] mainPageIcon;
	/**
	 * Stays null for an icon until that icon is first drawn, which is why navigate checks it for
	 * null.
	 */
	private RectF[] navigationButton;
	private float[] navigationButtonMotion;
    private Paint fbRectPaint;
	/**
	 * arrowAngle is the target rotation of the menu arrow; arrowRotation moves toward it 10
	 * degrees per frame.
	 */
	int arrowAngle;
	private int arrowRotation;
	/**
	 * Direction of the pulse: false grows variation, true shrinks it.
	 */
	boolean isInc;

	public MainPage(Context context) {
		this.context = context;
		yStart = height * 0.2f;
		xcord = new float[] {
                (float) (width * 0.7f * Math.sin((Math.PI * 15) / 180)),
				(float) (width * 0.7f * Math.sin((Math.PI * 35) / 180)),
				(float) (width * 0.7f * Math.sin((Math.PI * 55) / 180)),
				(float) (width * 0.7f * Math.sin((Math.PI * 75) / 180)) };
		ycord = new float[] {
                (float) (height - width * 0.7f * Math.cos((Math.PI * 15) / 180)),
				(float) (height - width * 0.7f * Math.cos((Math.PI * 35) / 180)),
				(float) (height - width * 0.7f * Math.cos((Math.PI * 55) / 180)),
				(float) (height - width * 0.7f * Math.cos((Math.PI * 75) / 180)) };
		radius = width * 0.2f;
		point = new int[] { 18, 36, 54, 72 };
		icon = new int[4];
		arrowAngle = 315;
		arrowRotation = 315;
		button = new RectF[2];
		BG = BitmapFactory
				.decodeResource(context.getResources(), R.drawable.main_page);
		// The background is stretched to the full screen size.
		BG = Bitmap.createScaledBitmap(BG, (int) width, (int) height, false);
		// These shared bitmaps are rescaled from their current static value each time a MainPage
		// is built: the dialog to a square of width - 2*xStart, and the title strip to that width
		// by two cells high.
		GameCanvas.dialogBG = Bitmap.createScaledBitmap(GameCanvas.dialogBG,
				(int) (width - 2 * xStart), (int) (width - 2 * xStart), false);
		GameCanvas.dialogTitle = Bitmap.createScaledBitmap(
				GameCanvas.dialogTitle, (int) (width - 2 * xStart),
				(int) (2 * side), false);
        fbButton=BitmapFactory.decodeResource(context.getResources(), R.drawable.fbbutton);

		// Order matters: 0 is the gear, 1 refresh, 2 sound on and 3 sound muted, and mainCanvas
		// picks them by these indexes.
		int[] settingImage = { R.drawable.setting_button,
				R.drawable.refresh_button, R.drawable.volume_button,
				R.drawable.vmute_button };
		settingButton = new Bitmap[settingImage.length];
		for (int i = 0; i < settingButton.length; i++) {
			settingButton[i] = BitmapFactory.decodeResource(
					context.getResources(), settingImage[i]);
			settingButton[i] = Bitmap.createScaledBitmap(settingButton[i],
					(int) (width * 0.1f), (int) (width * 0.1f), false);
		}
		// Order matches the switch in navigate: 0 scores, 1 help, 2 about, 3 more games.
		int[] image = { R.drawable.score_image, R.drawable.help_image,
				R.drawable.about_image, R.drawable.moregames_image };
		mainPageIcon = new Bitmap[image.length];
		navigationButton = new RectF[image.length];
		navigationButtonMotion = new float[image.length];
		for (int i = 0; i < mainPageIcon.length; i++) {
			mainPageIcon[i] = BitmapFactory.decodeResource(
					context.getResources(), image[i]);
			mainPageIcon[i] = Bitmap.createScaledBitmap(mainPageIcon[i],
					(int) radius, (int) radius, false);
		}

		gradientPaint = new Paint();
		gradientPaint.setTextSize(width * 0.1f);
		gradientPaint.setAntiAlias(true);
		gradientPaint.setTypeface(GameCanvas.candyFont);
		gradientPaint.setTextAlign(Paint.Align.CENTER);
		// The orange-to-white gradient runs diagonally and repeats every width/9 pixels.
		gradientPaint.setShader(new LinearGradient(0, 0, width / 9, width / 9,
				Color.parseColor("#ffa500"), Color.WHITE, Shader.TileMode.REPEAT));

		redPaint = new Paint();
		redPaint.setTextSize(width * 0.1f);
		redPaint.setAntiAlias(true);
		redPaint.setTypeface(GameCanvas.candyFont);
		redPaint.setTextAlign(Paint.Align.CENTER);
		redPaint.setColor(Color.RED);
		redPaint.setStyle(Paint.Style.STROKE);
		redPaint.setStrokeWidth(width * 0.02f);

		greenPaint = new Paint();
		greenPaint.setTextSize(width * 0.1f);
		greenPaint.setAntiAlias(true);
		greenPaint.setTypeface(GameCanvas.candyFont);
		greenPaint.setTextAlign(Paint.Align.CENTER);
		greenPaint.setColor(Color.parseColor("#006400"));
		greenPaint.setStyle(Paint.Style.STROKE);
		greenPaint.setStrokeWidth(width * 0.02f);

		gradientPaintWithStroke = new Paint();
		gradientPaintWithStroke.setAntiAlias(true);
		gradientPaintWithStroke.setShader(new LinearGradient(0, 0, width / 9,
				width / 9, Color.parseColor("#ffa500"), Color.WHITE,
				Shader.TileMode.REPEAT));
		gradientPaintWithStroke.setStyle(Paint.Style.STROKE);
		// The red ring is 0.02*width wider than this gradient ring, so a red edge of 0.01*width
		// shows on both sides.
		gradientPaintWithStroke.setStrokeWidth(width * 0.25f);

		redPaintWithStroke = new Paint();
		redPaintWithStroke.setAntiAlias(true);
		redPaintWithStroke.setColor(Color.RED);
		redPaintWithStroke.setStyle(Paint.Style.STROKE);
		redPaintWithStroke.setStrokeWidth(width * 0.27f);

        fbRectPaint=new Paint();
        fbRectPaint.setTextSize(width*0.05f);
        fbRectPaint.setAntiAlias(true);
        fbRectPaint.setTextAlign(Paint.Align.CENTER);
        fbRectPaint.setColor(Color.WHITE);
        fbRectPaint.setFakeBoldText(true);

        circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.RED);
		// Fills shapes with the Play button bitmap, mirrored when tiled; the menu ball, icon discs
		// and arrow use it.
		circlePaint.setShader(new BitmapShader(GameCanvas.playButton,
				Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));

	}

	void mainCanvas(Canvas canvas) {
		// Any exception is logged and the rest of that frame is skipped.
		try {
			canvas.drawBitmap(BG, 0, 0, null);
			// The refresh and volume buttons slide left from under the gear by a quarter and a
			// half of angleRotation. The gear turns back as they slide out.
			canvas.drawBitmap(settingButton[1], width * 0.85f - (angleRotation)
					/ 4, height * 0.9f, null);
			if (SoundManager.isSound)
				canvas.drawBitmap(settingButton[2], width * 0.85f
						- (angleRotation) / 2, height * 0.9f, null);
			else
				canvas.drawBitmap(settingButton[3], width * 0.85f
						- (angleRotation) / 2, height * 0.9f, null);
			canvas.save();
			// The gear turns width*0.43 - angleRotation degrees about its centre; save and restore
			// keep the rotation off every other drawing. With width 720 it rests at about 309
			// degrees and reaches about 0 once the tray is out.
			canvas.rotate(
					(((int) (width * 0.43f))) - (angleRotation),
					width * 0.85f + settingButton[0].getWidth() / 2,
					height * 0.9f + settingButton[0].getHeight() / 2);
			canvas.drawBitmap(settingButton[0], width * 0.85f, height * 0.9f,
					null);
			canvas.restore();
			// The tray moves width*0.05 pixels per frame, cut to an int. With width 720 the step
			// is 36, so it stops at 324, the first multiple past 309.6, and the way back lands
			// exactly on 0.
			if (isSettingOut) {
				if (angleRotation < (width * 0.43f)) {
					angleRotation += (int) (width * 0.05f);
				}
			} else if (angleRotation > 0) {
				angleRotation -= (int) (width * 0.05f);
			}

			// The Play rectangle spans 0.3 to 0.7 of the width and 0.7 to 0.8 of the height; the
			// pulse grows it on each side and a press shrinks it.
			canvas.drawBitmap(
					GameCanvas.playButton,
					new Rect(0, 0, GameCanvas.playButton.getWidth(),
							GameCanvas.playButton.getHeight()),
					button[0] = new RectF(width * 0.3f - variation
							+ rectangularButtonMotion, height * 0.7f
							- variation + rectangularButtonMotion, width
							* 0.7f + variation - rectangularButtonMotion,
							height * 0.8f - variation - rectangularButtonMotion),
					null);
			// Text sizes are set on every frame, tied to the cell size side.
			greenPaint.setTextSize(side * 1.175f);
			gradientPaint.setTextSize(side * 1.2f);
			// The baseline at bottom minus a third of the text size roughly centres the label. The
			// green stroke is drawn first so the gradient fill sits over it as an outline.
			canvas.drawText("Play", width * .5f, button[0].bottom
					- greenPaint.getTextSize() / 3, greenPaint);
			canvas.drawText("Play", width * .5f, button[0].bottom
					- gradientPaint.getTextSize() / 3, gradientPaint);

            // Draw Facebook button
            canvas.drawBitmap(fbButton,new Rect(0,0,fbButton.getWidth(),fbButton.getHeight()),
                    button[1] = new RectF(width*.5f - ((fbRectPaint.measureText(MainActivity.fbStatus))*0.5f)*0.33f - (fbRectPaint.measureText(MainActivity.fbStatus))/2,
                            height*0.84f,
                            width*.5f + ((fbRectPaint.measureText(MainActivity.fbStatus))*0.5f)*0.33f + (fbRectPaint.measureText(MainActivity.fbStatus))/2,
                            height*0.9f),null);
            // With text width t, the Facebook rectangle is centred and has a half-width of t/2 +
            // 0.165*t, so t = 200 gives a 466 pixel button. The label is shifted right by a tenth
            // of that width.
            canvas.drawText(MainActivity.fbStatus, width * 0.5f + button[1].width() * 0.1f, height * 0.88f, fbRectPaint);

			// The pulse pauses while the menu or dialog is open.
			if (!isShowMenu && !isDialog) {
				if (!isInc)
					variation += 0.25f;
				else
					variation -= 0.25f;
			}
			// 0.25 is exact in binary, so the equality tests are met after 80 steps from 0 to 20.
			if (variation == 20)
				isInc = true;
			if (variation == 0)
				isInc = false;
			// Dims the screen at alpha 150 behind the menu, then sets the paint back to white for
			// the Facebook label on the next frame.
			if (isShowMenu) {
				fbRectPaint.setColor(Color.BLACK);
				fbRectPaint.setAlpha(150);
				canvas.drawRect(0, 0, width, height, fbRectPaint);
				fbRectPaint.setColor(Color.WHITE);
			}
			// Centred on the bottom-left corner, so only a quarter circle shows: the red outline
			// first, then the gradient fill.
			canvas.drawCircle(0, height, (width * 0.25f + variation), redPaint);
			canvas.drawCircle(0, height, (width * 0.25f + variation),
					gradientPaint);

			// While opening, the ring first grows by 0.03*width per frame up to 0.3*width; only
			// then does the ball sweep 5 degrees per frame, revealing icons as it passes each
			// threshold.
			if (isShowMenu) {
				if (!isDec) {
					if (strokeRadius < (width * 0.3f))
						strokeRadius += (width * 0.03f);
					else if (angle < 120)
						angle += 5;
					for (int i = 0; i < 4; i++) {
						if (angle > point[i]) {
							icon[i] = 1;
						}
					}
				}
				canvas.drawCircle(0, height, (width * 0.4f + strokeRadius),
						redPaintWithStroke);
				canvas.drawCircle(0, height, (width * 0.4f + strokeRadius),
						gradientPaintWithStroke);
				// Uses the same arc formula as xcord and ycord, so the ball passes over each icon
				// slot.
				if (angle > 0) {
					canvas.drawCircle((float) (width * 0.7f * Math.sin((Math.PI * angle) / 180)), (float) (height - (width * 0.7f * Math.cos((Math.PI * angle) / 180))), radius / 2, circlePaint);
				}

				for (int i = 0; i < 4; i++) {
					if (icon[i] == 1) {
						canvas.drawCircle(xcord[i], ycord[i], radius * 0.4f,
								circlePaint);
						// Touch rectangle of side radius around the slot, inset by the icon's
						// press motion; it is rebuilt even while closing.
						navigationButton[i] = new RectF(xcord[i] - radius / 2
								+ navigationButtonMotion[i], ycord[i] - radius
								/ 2 + navigationButtonMotion[i], xcord[i]
								+ radius / 2 - navigationButtonMotion[i],
								ycord[i] + radius / 2
										- navigationButtonMotion[i]);
						// While closing, only the discs are drawn, and they shrink with radius.
						if (!isDec)
							canvas.drawBitmap(
									mainPageIcon[i],
									new Rect(0, 0, mainPageIcon[i].getWidth(),
											mainPageIcon[i].getHeight()),
									navigationButton[i], null);
					}
				}
			}
			// Closing shrinks the ring by 0.03*width per frame and the icon discs by 0.01*width
			// while radius is still positive.
			if (isDec) {
				strokeRadius -= (width * 0.03f);
				if (radius > 0) {
					radius -= (width * 0.01f);
				}
			}
			// Once the ring has shrunk past -0.25*width, about 19 frames after closing starts,
			// every menu value is reset for the next opening.
			if (strokeRadius < -(width * 0.25f)) {
				radius = width * 0.2f;
				isShowMenu = false;
				isDec = false;
				angle = 0;
				icon = new int[4];
			}
			drawArrow(canvas, new RectF(width * 0.025f, height * 0.9f,width * 0.175f, height * 0.96f));
			// 495 is 135 plus a full turn. Opening turns the arrow from 315 to 495; resetting both
			// values to 135 lets closing turn it on to 315, so each toggle is a forward half turn
			// of 18 frames.
			if (arrowRotation == 495) {
				arrowAngle = 135;
				arrowRotation = 135;
			}

			// The close button is drawn at its own bitmap size in the dialog's top-right corner,
			// inset while pressed.
			if (isDialog) {
                fbRectPaint.setColor(Color.BLACK);
                fbRectPaint.setAlpha(150);
                canvas.drawRect(0, 0, width, height, fbRectPaint);
                fbRectPaint.setColor(Color.WHITE);
				canvas.drawBitmap(GameCanvas.dialogBG, xStart, yStart, null);
				canvas.drawBitmap(GameCanvas.dialogTitle, xStart, yStart + side
						* 0.25f, null);
				canvas.drawBitmap(
						GameCanvas.closeButton,
						new Rect(0, 0, GameCanvas.closeButton.getWidth(),
								GameCanvas.closeButton.getHeight()),
						closeButton = new RectF(width - xStart
								- GameCanvas.closeButton.getWidth()
								+ closeButtonMotion, yStart
								+ closeButtonMotion, width - xStart
								- closeButtonMotion, yStart
								+ GameCanvas.closeButton.getHeight()
								- closeButtonMotion), null);
				drawDialogContent(canvas);
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception in mainCanvas method ", e);
		}
	}

	/**
	 * Only press (type 0) and release (type 1) are handled; moves are ignored.
	 */
	void mainTouch(MotionEvent e) {
		float touchx, touchy;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchx = e.getX();
			touchy = e.getY();
			if (!isDialog)
				navigate(touchx, touchy, 0);
			else
				dialogTouch(touchx, touchy, 0);
			break;
		case MotionEvent.ACTION_UP:
			touchx = e.getX();
			touchy = e.getY();
			if (!isDialog)
				navigate(touchx, touchy, 1);
			else
				dialogTouch(touchx, touchy, 1);
			break;
		}
	}

	/**
	 * Changes the shared static paints, so every colour and size is set before it is used. The
	 * title's white stroke is drawn under the red fill, and the Exit button is 1.5 cells high,
	 * centred on yStart + 9*side.
	 */
	private void drawDialogContent(Canvas canvas) {
		GameCanvas.gameStrokePaint.setColor(Color.WHITE);
		GameCanvas.gameStrokePaint.setTextSize(side * 1.175f);
		GameCanvas.gameStrokePaint.setStrokeWidth(side * 0.15f);
		GameCanvas.gamePaint.setTextSize(side * 1.175f);
		GameCanvas.gamePaint.setColor(Color.parseColor("#cc0000"));
		canvas.drawText("Exit", width * 0.5f, yStart + side * 1.5f,
				GameCanvas.gameStrokePaint);
		canvas.drawText("Exit", width * 0.5f, yStart + side * 1.5f,
				GameCanvas.gamePaint);
		GameCanvas.gamePaint.setColor(Color.parseColor("#ff5400"));
		GameCanvas.gamePaint.setTextSize(side * .5f);
		canvas.drawText("Do you really want to quit ?", width * 0.5f, yStart
				+ side * 5, GameCanvas.gamePaint);
		canvas.drawBitmap(
				GameCanvas.playButton,
				new Rect(0, 0, GameCanvas.playButton.getWidth(),
						GameCanvas.playButton.getHeight()),
				dialogButton = new RectF(xStart + side
						+ rectangularButtonMotion, yStart + side * 9 - side
						* 0.75f + rectangularButtonMotion, width - xStart
						- side - rectangularButtonMotion, yStart + side * 9
						+ side * 0.75f - rectangularButtonMotion), null);
		GameCanvas.gameStrokePaint.setColor(Color.parseColor("#006400"));
		GameCanvas.gamePaint.setColor(Color.WHITE);
		GameCanvas.gamePaint.setTextSize(side * 1.175f);
		// Adding a third of the text size to the baseline roughly centres the label on the
		// button's middle line.
		canvas.drawText("Exit", width * 0.5f, yStart + side * 9
				+ GameCanvas.gameStrokePaint.getTextSize() / 3,
				GameCanvas.gameStrokePaint);
		canvas.drawText("Exit", width * 0.5f, yStart + side * 9
				+ GameCanvas.gameStrokePaint.getTextSize() / 3,
				GameCanvas.gamePaint);

	}

	/**
	 * Hit areas are widened by the current press inset so they match the un-pressed rectangles.
	 * Close reacts on release. Exit plays a sound on press, and on release saves state and ends
	 * the process.
	 */
	private void dialogTouch(float touchx, float touchy, int type) {
		if (new Region((int) (closeButton.left - closeButtonMotion),
				(int) (closeButton.top - closeButtonMotion),
				(int) (closeButton.right + closeButtonMotion),
				(int) (closeButton.bottom + closeButtonMotion)).contains(
				(int) touchx, (int) touchy)) {
			if (type == 0) {
				closeButtonMotion = width * 0.01f;
			} else {
				GameCanvas.soundManager.playSound(1, 1.5f);
				isDialog = false;
				closeButtonMotion = 0;
			}
		}
		if (new Region((int) (dialogButton.left - rectangularButtonMotion),
				(int) (dialogButton.top - rectangularButtonMotion),
				(int) (dialogButton.right + rectangularButtonMotion),
				(int) (dialogButton.bottom + rectangularButtonMotion))
				.contains((int) touchx, (int) touchy)) {
			if (type == 0) {
				rectangularButtonMotion = width * 0.01f;
				GameCanvas.soundManager.playSound(1, 1.0f);
			} else {
				MainActivity.mainActivity.saveState();
				System.exit(0);
				rectangularButtonMotion = 0;
			}
		}
	}

	/**
	 * While the ring menu is open only its icons and the corner toggle respond; otherwise the
	 * gear, the tray, Play and Facebook do.
	 */
	private void navigate(float touchx, float touchy, int type) {
		if (isShowMenu) {
			for (int i = 0; i < navigationButton.length; i++) {
				// Icons not revealed yet have no touch area
				if (navigationButton[i] != null && new Region((int) (navigationButton[i].left - navigationButtonMotion[i]),
						(int) (navigationButton[i].top - navigationButtonMotion[i]),
						(int) (navigationButton[i].right + navigationButtonMotion[i]),
						(int) (navigationButton[i].bottom + navigationButtonMotion[i])).contains((int) touchx,(int) touchy)) {
					if (type == 0)
						navigationButtonMotion[i] = width * 0.01f;
					else {
						switch (i) {
						case 0:
                            scorePage();
							break;
						case 1:
							helpPage();
							break;
						case 2:
							aboutPage();
							break;
							case 3:
							moreGamesLink();
							break;
						}
						// Clears every icon's press inset after its action runs.
						Arrays.fill(navigationButtonMotion, 0);
					}
				}
			}
		} else {
			// The gear toggles on press only, so the release of the same touch does not toggle it
			// back.
			if (new Region((int) (width * 0.85f),
					(int) (height * 0.9f)
					,(int) (width * 0.85f + settingButton[0].getWidth()),
					(int) (height * 0.9f + settingButton[0].getHeight())).contains(
					(int) touchx, (int) touchy)&&type==0) {
				isSettingOut = !isSettingOut;
				GameCanvas.soundManager.playSound(1, 1.0f);
			}
			// These hit areas use the tray's fully extended positions, width*0.43/4 and /2 to the
			// left of the gear, whatever the current slide. A press runs the action and the
			// release of the same touch closes the tray.
			if (isSettingOut) {
				if (new Region(
						(int) (width * 0.85f - (width * 0.43f) / 4),
						(int) (height * 0.9f),
						(int) (width * 0.85f - (width * 0.43f)/ 4 + settingButton[1].getWidth()),
						(int) (height * 0.9f + settingButton[1].getHeight()))
						.contains((int) touchx, (int) touchy)) {
					if (type == 0) {
						MainActivity.mainActivity.resetAppData();
						GameCanvas.soundManager.playSound(1,1.0f);
					} else
						isSettingOut = false;
				}
				if (new Region(
						(int) (width * 0.85f - (width * 0.43f) / 2),
						(int) (height * 0.9f),
						(int) (width * 0.85f - (width * 0.43f)/ 2 + settingButton[2].getWidth()),
						(int) (height * 0.9f + settingButton[2].getHeight()))
						.contains((int) touchx, (int) touchy)) {
					if (type == 0) {
						// The music player is paused or started to match the new setting, and the
						// flag is saved through MainActivity.
						if (SoundManager.isSound)
							GameCanvas.soundManager.mediaPlayer.pause();
						else
							GameCanvas.soundManager.mediaPlayer.start();
						SoundManager.isSound = !SoundManager.isSound;
						MainActivity.mainActivity.setSound();
						GameCanvas.soundManager.playSound(1, 1.0f);
					} else
						isSettingOut = false;
				}
			}

			// A press insets Play; a release over it opens the level page.
			if ((new Region((int) (button[0].left - rectangularButtonMotion),
					(int) (button[0].top - rectangularButtonMotion),
					(int) (button[0].right + rectangularButtonMotion),
					(int) (button[0].bottom + rectangularButtonMotion))).contains((int) touchx, (int) touchy)) {
				if (type == 0)
					rectangularButtonMotion = width * 0.01f;
				else {
					rectangularButtonMotion = 0;
					levelPage();
				}
			}
			// If user taps the Facebook button.
			if ((new Region((int) button[1].left, (int) button[1].top, (int) button[1].right, (int) button[1].bottom)).contains((int) touchx, (int) touchy)) {
				// Acts on release with no press inset: an open session is closed and its token
				// cleared; otherwise a click plays and the login starts.
				if (type == 1) {
                    if (Session.getActiveSession().isOpened()) // Already connected Close that session.
                    {
                        Session.getActiveSession().closeAndClearTokenInformation();
                    } else // Not connected Log in the user.
                    {
                        GameCanvas.soundManager.playSound(1, 1.0f);
                        MainActivity.mainActivity.fbConnect();
                    }
				}
			}
		}
		// The corner toggle is a square of side 0.25*width at the bottom-left and is checked in
		// both states. A release opens the menu, starting the sweep at 0 and turning the arrow, or
		// starts closing it.
		if ((new Region(
				0,
				(int) (height - width * 0.25f),
				(int) (width * 0.25f),
				(int) (height))).contains(
				(int) touchx, (int) touchy)) {
			if (type == 1) {
				if (!isShowMenu) {
					GameCanvas.soundManager.playSound(1, 1.0f);
					isShowMenu = true;
					angle = 0;
					arrowAngle = 495;
				} else {
					GameCanvas.soundManager.playSound(1, 1.0f);
					isDec = true;
					arrowAngle = 315;
				}
			}
		}

	}

	/**
	 * Builds a rounded shaft over the left three quarters and middle half of rectf, plus a
	 * triangular head over the right 30%. It then rotates them about (0.1*width, 0.93*height), the
	 * centre of the rectangle mainCanvas passes in.
	 */
	private void drawArrow(Canvas canvas, RectF rectf) {
		Path arrow = new Path();
		arrow.addRoundRect(
				new RectF(rectf.left, rectf.top + rectf.height() * 0.25f,
						rectf.right - rectf.width() * 0.25f, rectf.bottom
								- rectf.height() * 0.25f), rectf.width() * 0.1f,
				rectf.width() * 0.1f, Path.Direction.CW);
		arrow.addPath(drawTriangle(
				canvas,
				new RectF(rectf.right - rectf.width() * 0.3f, rectf.top, rectf.right,
						rectf.bottom)));
		Matrix matrix = new Matrix();
		if (arrowRotation < arrowAngle)
			arrowRotation += 10;
		matrix.postRotate(arrowRotation, width * 0.1f, height * 0.93f);
		arrow.transform(matrix);
		canvas.drawPath(arrow, circlePaint);
	}

	/**
	 * A triangle pointing right, with its tip at the middle of the right edge.
	 */
	private Path drawTriangle(Canvas canvas, RectF rectf) {
		Path triangle = new Path();
		triangle.moveTo(rectf.left, rectf.top);
		triangle.lineTo(rectf.right, rectf.top + (rectf.height() / 2));
		triangle.lineTo(rectf.left, rectf.bottom);
		triangle.lineTo(rectf.left, rectf.top);
		triangle.close();
		return triangle;
	}

	/**
	 * Opens the publisher page from gameInfo with an ACTION_VIEW intent started through
	 * GameCanvas.context.
	 */
	private void moreGamesLink()
	{
        GameCanvas.soundManager.playSound(1,1.0f);
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GameCanvas.gameInfo.publisherURL));
		GameCanvas.context.startActivity(viewIntent);
	}
    /**
     * Builds the help page, raises its flag and clears the main page flag and reference.
     */
    private void helpPage()
    {
		GameCanvas.helpPage = new HelpPage(context);
        GameCanvas.soundManager.playSound(1, 1.0f);
        GameCanvas.isHelpPage = true;
		GameCanvas.isMainPage = false;
		GameCanvas.mainPage = null;
    }

    private void aboutPage()
    {
		GameCanvas.aboutPage = new AboutPage(context);
        GameCanvas.soundManager.playSound(1,1.0f);
        GameCanvas.isAboutPage=true;
		GameCanvas.isMainPage=false;
		GameCanvas.mainPage=null;
    }
    /**
     * Opens all leaderboards with request code 2 if signed in, and starts a sign-in otherwise.
     * Either way the menu begins closing through GameCanvas.mainPage.
     */
    private void scorePage()
    {
		if (MainActivity.mainActivity.isSignedIn()) {
			MainActivity.mainActivity
					.startActivityForResult(
							Games.Leaderboards
									.getAllLeaderboardsIntent(MainActivity.googleApiClient),
							2);
		} else {
			MainActivity.mainActivity.beginUserInitiatedSignIn();
		}
        GameCanvas.mainPage.isDec = true;
        GameCanvas.mainPage.arrowAngle = 315;
        GameCanvas.soundManager.playSound(1, 0.75f);
    }

	/**
	 * Builds the level page, raises its flag and clears the main page flag and reference.
	 */
	private void levelPage()
	{
		GameCanvas.levelPage = new LevelPage(context);
		GameCanvas.soundManager.playSound(1,1.0f);
		GameCanvas.isLevelPage = true;
		GameCanvas.isMainPage = false;
		GameCanvas.mainPage=null;
	}
}
