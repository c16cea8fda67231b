/*
 * Runs one level of a 9x9 match-three board, from dealing the candies to the win or lose dialog.
 * The static fields describe the level and are only read here, apart from moves and isPause;
 * structure marks which cells are playable. matrix holds candy types 0 to 5, and a matched cell is
 * marked by adding 6 to it until it is cleared. playTouch turns a drag between two neighbouring
 * cells into a swap and tests it on a copy through checkMatrix and checkSeries. Each playCanvas
 * call then moves one step through a chain of flags and counters: swap or revert animation,
 * marking in upgradeIndex, ten frames of blasts and flying collectors, gravity and refill in
 * updateMatrix, the fall in drawMatrix, then another cascade or the end of the turn. checkShuffle
 * lists the possible moves in matchAll, which feeds the hint and triggers a fresh deal when it is
 * empty.
 */
package tg.threematchfruitblast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

/**
 * Inherits width, height, side, xStart, yStart and NO_OF_OBJECT from GameStructure; side is the
 * pixel size of one cell, and all board drawing places cell (row, column) at xStart + column *
 * side, yStart + row * side.
 */
public class PlayPage extends GameStructure {

    private static final String TAG = "PLAY_PAGE";
    /**
     * Zero-based level index; screens show level + 1, and drawMatrix uses it to pick the cell tint
     * from colors.
     */
    static int level;
    /**
     * When set, the header shows one progress bar for the total still needed (drawLifeTime)
     * instead of a remaining count beside each target icon, and the dialogs leave out the
     * collected/required text.
     */
    static boolean isCentric;
    /**
     * Moves left. playTouch takes one off for each swap that makes a match; when a turn ends with
     * moves at 0 or below and some target still open, the lose dialog opens.
     */
    static int moves;
    /**
     * Candy types the level asks for, each in 0..5. getCountOfTargetCandy and the extra-point
     * placement look them up with Arrays.binarySearch, which gives reliable answers only when this
     * array is sorted ascending.
     */
    static int[] targetObjectType;
    /**
     * Required amount for each entry of targetObjectType at the same index; the level constructor
     * copies it into objectQuantity, and the dialogs keep reading it for the collected/required
     * text.
     */
    static int[] targetObjectQuantity;
    /**
     * Board mask indexed [row][column]. Most code treats any non-zero value as playable, but touch
     * and drawBorder compare with 1, so playable cells are expected to hold exactly 1.
     */
    static int[][] structure = new int[9][9];
    /**
     * One rectangle per target: targetPoint is where collected candies fly to and where the
     * remaining count is written, targetPointView is where the target's icon is painted.
     */
    static RectF[] targetPoint, targetPointView;
    /**
     * While set, board touches are ignored and drawPauseContent draws the sliding pause panel;
     * being static, it is shared with any new page built by retry.
     */
    static boolean isPause;
    /**
     * Index into the two-entry character drawable list read by the constructor, so it must be 0 or
     * 1.
     */
    static int characterType;
    /**
     * Possible moves found by checkShuffle, each a list of cells whose first entry is the cell to
     * move; an empty list means the board has no move and is dealt again.
     */
    private ArrayList<ArrayList<Point>> matchAll = new ArrayList<ArrayList<Point>>();
    /**
     * Horizontal offset of the pause panel. It starts at -width and grows by a tenth of the width
     * per frame up to pauseStop; once pauseStop is set to width and the offset reaches it, the
     * panel closes.
     */
    float pauseSlide;
    float pauseStop;
    private Random random;
    /**
     * Turn flags: isUnRevert means the swap matched and is kept, isIndexUpgrade that matched cells
     * still have to be marked, isMatrixUpdated that updateMatrix already ran for this cascade
     * step, isSlide that the fall animation is running, isAddExtra that a booster was used so
     * extra-point cells are placed after the update, and isCharFrame that the header character is
     * animating.
     */
    private boolean isWin, isCharFrame, isIndexUpgrade, isUnRevert,
            isSlide, isMatrixUpdated, isHint, isDialog, isAddExtra;
    /**
     * counter counts drawn frames. frame runs 0..10 through the blast and collector animation of
     * one cascade step, plusFrame cycles the booster sprite, characterFrame picks one of four
     * character frames, crazyObjectTime is how many hundreds of score have already earned a crazy
     * cell, and localQuantity is the displayed remaining total that trails the real one.
     */
    private int counter, score, frame, plusFrame, characterFrame,
            crazyObjectTime, localQuantity;
    /**
     * The *Motion values are press offsets: a pressed button is drawn inset by this amount on each
     * side, and hit tests widen its rectangle by the same amount. yStart here is the animated
     * board top, kept apart from super.yStart; swapIn and swapOut are swap and revert offsets in
     * pixels that finish once they pass side.
     */
    private float rectangularButtonMotion, circularButtonMotion, circularButtonMotion1, circularButtonMotion2, yStart,
            downX, downY, swapIn, swapOut;
    private Bitmap BG, boosterPad, crazyPad, retry, pauseButton, resumeButton, rateButton,
            dialogCharacter, home, character, padSprite;
    //============================================ Touch
    private RectF pauseRectf, rectangularButton, circularButton, circularButton1, circularButton2;
    private Context context;
    /**
     * isTouchInput allows a new swap to start; it is cleared once a drag settles on a neighbour
     * and set again only after the revert ends or the turn finishes. isGet marks that the current
     * gesture already produced its swap, so further movement picks no new second cell.
     */
    private boolean isTouchInput, isGet;
    /**
     * Cell tints; drawMatrix picks entry level % 4, so consecutive levels cycle through the four.
     */
    private int[] colors;
    private Paint paint, rectPaint, coloredRectPaint, gameStrokePaint, objectWeightPaint, strokePaint;
    /**
     * Remaining amount per target, counted down by updateMatrix and never below 0; the level is
     * won when every entry is 0.
     */
    private int[] objectQuantity;
    /**
     * Selected cells as (row, column) in x and y; (9, 9) lies outside the 0..8 board and means no
     * selection.
     */
    private Point firstObject, secondObject;
    /**
     * Cells whose candy, when collected as a target, takes the mapped value off the remaining
     * amount instead of 1.
     */
    private HashMap<Point, Integer> extraPointObject;
    /**
     * Entries 0..5 are the candies scaled to one cell; entries 6..11 are unscaled blast sprite
     * sheets ten frames wide, so a marked cell holding t + 6 is drawn from entry t + 6.
     */
    private Bitmap[] objectImage;
    private Paint bitmapPaint, backgroundPaint, scorePaint, percentagePaint, boosterPaint, borderPaint, crazyPaint, lifeTimePaint;
    /**
     * hint is the move glowed after the idle time. boosterObject holds cells carrying a booster
     * pad, while boosterObjectCopy gathers new boosters during checkSeries until the update step
     * merges them in. crazyObject holds at most 3 cells. cord is scratch space for one run.
     */
    private ArrayList<Point> hint, boosterObject, boosterObjectCopy, crazyObject, cord;
    /**
     * Swap direction: [0] horizontal and [1] vertical, each -1, 0 or +1; both 0 means no swap is
     * moving.
     */
    private int[] direction;
    /**
     * Wall-clock time in milliseconds after which the hint glow appears.
     */
    private long idleTime;
    //============================================ Matrix
    private int[][] moveMatrix, matrix, duplicateMatrix;
    /**
     * Every cell of every run found since it was last cleared; a cell can appear more than once
     * when runs overlap.
     */
    private ArrayList<Point> cordAll;
    //============================================ Collector Grid
    private ArrayList<int[]> collectorList;
    private ArrayList<double[]> position;
    /**
     * Per-target spin angle and shrink amount for flying candies, reallocated at frame 0 of each
     * blast; inc is the fall offset in pixels of each cell, indexed row * 9 + column.
     */
    private int[] rotate;
    private float[] sizeCounter, inc;


    /**
     * Loads and scales the bitmaps and builds the paints. Any exception is logged and ends the
     * setup early, leaving later fields unset. It reads characterType, so that static must be set
     * first.
     */
    public PlayPage(Context context) {
        try {

            // The board starts one full board height above its resting place and playCanvas drops
            // it in.
            yStart = super.yStart - side * 9;

            this.context = context;

            firstObject = new Point(9, 9);
            secondObject = new Point(9, 9);

            random = new Random();

            isPause = false;
            isTouchInput = true;
            colors = new int[]{Color.BLACK, Color.DKGRAY,
                    Color.TRANSPARENT,
                    Color.GRAY};
            cord = new ArrayList<Point>();
            cordAll = new ArrayList<Point>();
            collectorList = new ArrayList<int[]>();
            position = new ArrayList<double[]>();
            matrix = new int[9][9];
            duplicateMatrix = new int[9][9];
            moveMatrix = new int[10][9];
            direction = new int[2];
            inc = new float[81];
            hint = new ArrayList<Point>();
            boosterObject = new ArrayList<Point>();
            boosterObjectCopy = new ArrayList<Point>();
            crazyObject = new ArrayList<Point>();
            // Pause button area: a square 12 % of the width wide near the top right corner;
            // drawPauseButton draws there and playTouch hit-tests the same rectangle.
            pauseRectf = new RectF(width * 0.86f, width * 0.02f, width * 0.98f, width * 0.14f);
            extraPointObject = new HashMap<Point, Integer>();
            // The first hint shows 8 seconds after the page is built unless a touch pushes it
            // back.
            idleTime = System.currentTimeMillis()+(8*1000);
            //================================================================================================================ Asset Loading
            BG = BitmapFactory.decodeResource(context.getResources(), R.drawable.playpage);
            BG = Bitmap.createScaledBitmap(BG, (int) width, (int) height, false);
            // These bitmaps are shared through GameCanvas and replaced here by copies sized for
            // this screen: the texture to one cell and the dialog art to the board width.
            GameCanvas.texture = Bitmap.createScaledBitmap(GameCanvas.texture, (int) side, (int) side, false);
            GameCanvas.dialogBG = Bitmap.createScaledBitmap(GameCanvas.dialogBG, (int) (width - 2 * super.xStart), (int) (width - 2 * super.xStart), false);
            GameCanvas.dialogTitle = Bitmap.createScaledBitmap(GameCanvas.dialogTitle, (int) (width - 2 * super.xStart), (int) (2 * side), false);
            boosterPad = BitmapFactory.decodeResource(context.getResources(), R.drawable.booster);
            boosterPad = Bitmap.createScaledBitmap(boosterPad, (int) side, (int) side, false);
            crazyPad = BitmapFactory.decodeResource(context.getResources(), R.drawable.crazy);
            crazyPad = Bitmap.createScaledBitmap(crazyPad, (int) side, (int) side, false);
            padSprite = BitmapFactory.decodeResource(context.getResources(), R.drawable.boostersprite);
            retry = BitmapFactory.decodeResource(context.getResources(), R.drawable.retry);
            retry = Bitmap.createScaledBitmap(retry, (int) side, (int) side, false);
            pauseButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.pause_button);
            pauseButton = Bitmap.createScaledBitmap(pauseButton, (int) side, (int) side, false);
            resumeButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.resume_button);
            resumeButton = Bitmap.createScaledBitmap(resumeButton, (int) side, (int) side, false);
            rateButton = BitmapFactory.decodeResource(context.getResources(), R.drawable.rate);
            rateButton = Bitmap.createScaledBitmap(rateButton, (int) side, (int) side, false);
            dialogCharacter = BitmapFactory.decodeResource(context.getResources(), R.drawable.char0);
            dialogCharacter = Bitmap.createScaledBitmap(dialogCharacter, (int) (side * 2.5f), (int) (side * 2.5f), false);
            home = BitmapFactory.decodeResource(context.getResources(), R.drawable.home);
            home = Bitmap.createScaledBitmap(home, (int) side, (int) side, false);
            int[] candy = {
                    R.drawable.candy1,
                    R.drawable.candy2,
                    R.drawable.candy3,
                    R.drawable.candy4,
                    R.drawable.candy5,
                    R.drawable.candy6,
                    R.drawable.blast1,
                    R.drawable.blast2,
                    R.drawable.blast3,
                    R.drawable.blast4,
                    R.drawable.blast5,
                    R.drawable.blast6};
            objectImage = new Bitmap[12];
            for (int i = 0; i < candy.length; i++) {
                objectImage[i] = BitmapFactory.decodeResource(context.getResources(), candy[i]);
                // Only the six static candies are scaled; the blast sheets keep their size because
                // drawSprite cuts one tenth of their width and stretches it over the cell.
                if (i < candy.length / 2)
                    objectImage[i] = Bitmap.createScaledBitmap(objectImage[i], (int) side, (int) side, false);
            }
            int[] characters = {
                    R.drawable.char1,
                    R.drawable.char2};
            // The chosen character sheet holds four frames side by side, cut out in
            // drawTargetCandyQuantity and drawLifeTime.
            character = BitmapFactory.decodeResource(context.getResources(), characters[characterType]);
            //============================================ PAINT
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(width * 0.06f);
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setTypeface(GameCanvas.candyFont);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setSubpixelText(true);
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setColor(Color.parseColor("#00e4ff"));
            backgroundPaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            // BG is scaled to the screen, so painting any screen rectangle with this tiled shader
            // repeats the background exactly there; the header area and the refill row are masked
            // this way.
            backgroundPaint.setShader(new BitmapShader(BG, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            rectPaint = new Paint();
            rectPaint.setTextSize(width * 0.06f);
            rectPaint.setAntiAlias(true);
            coloredRectPaint = new Paint();
            coloredRectPaint.setTextSize(width * 0.06f);
            coloredRectPaint.setAntiAlias(true);
            coloredRectPaint.setShader(new LinearGradient(0, 0, side, side, Color.parseColor("#ff1d8e"), Color.WHITE, Shader.TileMode.REPEAT));
            coloredRectPaint.setSubpixelText(true);
            coloredRectPaint.setStrokeWidth(width * 0.01f);
            scorePaint=new Paint();
            scorePaint.setTextSize(width * 0.06f);
            scorePaint.setAntiAlias(true);
            scorePaint.setColor(Color.BLACK);
            borderPaint = new Paint();
            borderPaint.setTextSize(width * 0.06f);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(Color.WHITE);
            borderPaint.setStrokeWidth(width * 0.01f);
            borderPaint.setShader(new LinearGradient(0, 0, side, side, Color.WHITE, Color.YELLOW, Shader.TileMode.MIRROR));
            borderPaint.setSubpixelText(true);
            boosterPaint = new Paint();
            boosterPaint.setTextSize(side);
            boosterPaint.setAntiAlias(true);
            boosterPaint.setShader(new LinearGradient(0, 0, side, side, Color.WHITE, Color.parseColor("#00e4ff"), Shader.TileMode.REPEAT));
            boosterPaint.setTextAlign(Paint.Align.CENTER);
            boosterPaint.setTypeface(GameCanvas.candyFont);
            boosterPaint.setSubpixelText(true);
            crazyPaint = new Paint();
            crazyPaint.setTextSize(width * 0.06f);
            crazyPaint.setAntiAlias(true);
            crazyPaint.setShader(new LinearGradient(0, 0, side, side, Color.WHITE, Color.RED, Shader.TileMode.REPEAT));
            crazyPaint.setSubpixelText(true);
            lifeTimePaint = new Paint();
            lifeTimePaint.setColor(Color.RED);
            lifeTimePaint.setAntiAlias(true);
            lifeTimePaint.setSubpixelText(true);
            percentagePaint = new Paint();
            percentagePaint.setTextSize(side * 0.5f);
            percentagePaint.setAntiAlias(true);
            percentagePaint.setColor(Color.BLACK);
            percentagePaint.setTypeface(GameCanvas.candyFont);
            // percentagePaint is a stroke paint; texts are drawn with a stroke paint first and the
            // fill paint on top, giving an outline, which is the pattern used by all header and
            // dialog text.
            percentagePaint.setStyle(Paint.Style.STROKE);
            percentagePaint.setTextAlign(Paint.Align.CENTER);
            percentagePaint.setStrokeWidth(side * 0.1f);
            percentagePaint.setSubpixelText(true);
            gameStrokePaint = new Paint();
            gameStrokePaint.setTextSize(width * 0.06f);
            gameStrokePaint.setAntiAlias(true);
            gameStrokePaint.setColor(Color.BLACK);
            gameStrokePaint.setTypeface(GameCanvas.candyFont);
            gameStrokePaint.setStyle(Paint.Style.STROKE);
            gameStrokePaint.setTextAlign(Paint.Align.CENTER);
            gameStrokePaint.setStrokeWidth(width * 0.01f);
            gameStrokePaint.setSubpixelText(true);
            strokePaint = new Paint();
            strokePaint.setTextSize(width * 0.05f);
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(Color.BLACK);
            strokePaint.setTypeface(GameCanvas.candyFont);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setTextAlign(Paint.Align.CENTER);
            strokePaint.setStrokeWidth(width * 0.01f);
            strokePaint.setSubpixelText(true);
            objectWeightPaint = new Paint();
            objectWeightPaint.setTextSize(width * 0.06f);
            objectWeightPaint.setAntiAlias(true);
            objectWeightPaint.setColor(Color.WHITE);
            objectWeightPaint.setTextAlign(Paint.Align.CENTER);
            objectWeightPaint.setTypeface(GameCanvas.candyFont);
            objectWeightPaint.setSubpixelText(true);

        } catch (Exception e) {
            Log.e(TAG, "Exception in PlayPage Constructor", e);
        }
    }

    /**
     * Builds a page for the current static level data: copies the required amounts, sums them into
     * localQuantity, clears the fall state and deals the board. targetObjectQuantity must be set
     * before this runs.
     */
    public PlayPage(Context context, int level) {
        this(context);

        score = 0;
        // objectQuantity is a separate array, so counting it down leaves targetObjectQuantity
        // intact for the collected/required text.
        objectQuantity = new int[targetObjectQuantity.length];
        for (int i = 0; i < targetObjectQuantity.length; i++) {
            objectQuantity[i] = targetObjectQuantity[i];
        }
        for (int i = 0; i < targetObjectQuantity.length; i++) {
            // localQuantity starts at the full total; drawLifeTime lowers it one unit at a time
            // toward the real remaining total.
            localQuantity += targetObjectQuantity[i];
        }

        for (int i = 0; i < 10; i++)
            Arrays.fill(moveMatrix[i], 0);
        Arrays.fill(inc, 0);
        fillMatrix();
    }

    /**
     * Deals random types into all 81 cells, including unplayable ones, rerolls cells that start a
     * ready-made line, and then lists the possible moves; when some exist, one is picked at random
     * as the hint.
     */
    private void fillMatrix() {
        try {
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    matrix[i][j] = random.nextInt(NO_OF_OBJECT);
                }
            }

            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    if (structure[i][j] != 0) {
                        // checkHSeries and checkVSeries follow a run only rightward and downward,
                        // so a run is caught at its leftmost or topmost cell, and rerolling that
                        // cell breaks it. Example: types 4 4 4 in columns 2..4 trigger at column
                        // 2; after the reroll column 3 starts a run of only 2.
                        if (checkHSeries(matrix, new ArrayList<Point>(), new Point(i, j)).size() >= 3 || checkVSeries(matrix, new ArrayList<Point>(), new Point(i, j)).size() >= 3) {
                            matrix[i][j] = random.nextInt(NO_OF_OBJECT);
                            // checkMatch counts along the whole row and column through the cell,
                            // so the new value also avoids lines formed with cells to its left and
                            // above.
                            while (checkMatch(new Point(i, j))) {
                                matrix[i][j] = random.nextInt(NO_OF_OBJECT);
                            }
                        }
                    }
                }
            }
            // With no possible move the board is dealt again, recursing until checkShuffle finds
            // one.
            checkShuffle();
            if (matchAll.size() == 0) {
                while (matchAll.size() == 0) {
                    fillMatrix();
                    matchAll.removeAll(matchAll);
                    checkShuffle();
                }
            } else {
                // The hint is the cell list of one randomly chosen move.
                hint = matchAll.get(random.nextInt(matchAll.size()));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in fillMatrix", e);
        }
    }

    /**
     * Draws one frame and moves the turn one step. Drawing order matters: the header is painted
     * after the board so it hides candies falling in from above, and the pause panel and dialog
     * come last.
     */
    void playCanvas(Canvas canvas) {
        try {
            counter++;

            // Drop-in: the board top moves down 3 % of the screen height per frame and snaps to
            // super.yStart once within one step, so it never overshoots.
            if (yStart < super.yStart - (height * 0.03f))
                yStart += height * 0.03f;
            else
                yStart = super.yStart;

            canvas.drawBitmap(BG, 0, 0, bitmapPaint);
            // drawMatrix also advances the fall animation and can end it, so the state machine
            // below sees the updated isSlide this same frame.
            drawMatrix(canvas);
            canvas.drawRect(0, 0, width, super.yStart, backgroundPaint);
            canvas.drawRect(0, super.yStart - height * 0.01f, width, super.yStart, coloredRectPaint);
            drawScore(canvas, super.yStart);
            canvas.drawRect(0, super.yStart + 9 * side, width, super.yStart + 9 * side + height * 0.01f, coloredRectPaint);
            // The "+N" label shows the matched cell count during frames 1..9 of the blast, centred
            // on the bounding box of cordAll and rising 3 pixels per frame. Example: a run in row
            // 2, columns 3..5 has its centre at column 4.5, row 2.5, over the middle cell.
            if (frame > 0 && frame < 10)
                canvas.drawText("+" + String.valueOf(cordAll.size()), getMidPoint(cordAll).x * side + xStart, getMidPoint(cordAll).y * side + yStart - (frame * 3), boosterPaint);

            // After idleTime passes the glow stays on until a touch or the end of a turn pushes
            // idleTime forward again.
            if (idleTime < System.currentTimeMillis()) {
                isHint = true;
            }
            // While direction is all zero, drawSwapCandy moves nothing and returns swapIn
            // unchanged. So between turns this branch idles until a drag sets a direction.
            if (swapIn <= side) {
                swapIn = drawSwapCandy(canvas, swapIn);
            } else {
                // Past the swap: a kept swap runs the cascade, a rejected one slides back through
                // revertBack.
                if (isUnRevert) {
                    // upgradeIndex runs for one frame and clears isIndexUpgrade, so the next frame
                    // starts the blast with frame at 0.
                    if (isIndexUpgrade) {
                        upgradeIndex();
                    } else {
                        // After ten blast frames the update step runs every frame until the fall
                        // ends; isMatrixUpdated ensures gravity is applied only once per cascade
                        // step.
                        if (frame >= 10) {

                            if (!isMatrixUpdated)
                                updateMatrix();
                            // Boosters made by checkSeries are merged in only now, after the board
                            // has moved, with one sound for each new one.
                            for (int i = 0; i < boosterObjectCopy.size(); i++) {
                                if (!boosterObject.contains(boosterObjectCopy.get(i))) {
                                    boosterObject.add(boosterObjectCopy.get(i));
                                    GameCanvas.soundManager.playSound(3, 1.0f);
                                }
                            }
                            // After a booster is used, extra-point values 2..5 go on random
                            // playable cells holding a target type. The bound is redrawn from
                            // getRandomValue(3, count) on each pass and a repeated cell only
                            // replaces its value, so the map ends with at least 3 entries.
                            if (isAddExtra) {
                                while (extraPointObject.size() < getRandomValue(3, getCountOfTargetCandy())) {
                                    int iRan = random.nextInt(9);
                                    int jRan = random.nextInt(9);
                                    if (structure[iRan][jRan] != 0 && Arrays.binarySearch(targetObjectType, matrix[iRan][jRan]) >= 0) {
                                        extraPointObject.put(new Point(iRan, jRan), getRandomValue(2, 6));
                                    }
                                }
                                isAddExtra = false;
                            }
                            // The step's matches are dropped here so the next checkMatrix starts
                            // from an empty cordAll and the collectors from empty lists.
                            cordAll.removeAll(cordAll);
                            collectorList.removeAll(collectorList);
                            position.removeAll(position);
                            // The rest waits until the fall animation in drawMatrix clears
                            // isSlide.
                            if (!isSlide) {
                                // With the selection cleared by upgradeIndex, checkMatrix tests
                                // the settled board as it is, so lines formed by the fall start
                                // another marking step; a new step starts only while moves stay
                                // above 0.
                                if (checkMatrix() && moves > 0) {
                                    isIndexUpgrade = true;
                                    frame = 0;
                                } else {
                                    // The goal is tested before running out of moves, so a
                                    // last move that collects every target wins.
                                    if (checkResult()) {
                                        isDialog = true;
                                        isWin = true;
                                        GameCanvas.soundManager.playSound(4, 1.0f);
                                        // A win adds the level score to the saved total; once that
                                        // total reaches 100 and the player is signed in, it is
                                        // sent to the Google Play Games leaderboard named by the
                                        // leaderboardId string.
                                        MainActivity.savedScore += score;
                                        if (MainActivity.savedScore >= 100 && MainActivity.mainActivity.isSignedIn()) {
                                            Games.Leaderboards.submitScore(MainActivity.googleApiClient, MainActivity.context.getString(R.string.leaderboardId), MainActivity.savedScore);

                                        }
                                    } else if (moves <= 0) {
                                        isDialog = true;
                                        GameCanvas.soundManager.playSound(4, 1.0f);
                                    }
                                    // Turn end: input opens again and the moves of the new board
                                    // are listed; with none the board is dealt again, otherwise a
                                    // new hint is picked and its 8-second timer restarts.
                                    isUnRevert = false;
                                    isGet = false;
                                    isTouchInput = true;
                                    matchAll.removeAll(matchAll);
                                    checkShuffle();
                                    if (matchAll.size() == 0) {
                                        fillMatrix();
                                    } else {
                                        hint = matchAll.get(random.nextInt(matchAll.size()));
                                        idleTime = System.currentTimeMillis() + (8 * 1000);
                                        isHint = false;
                                    }
                                    // Clearing direction puts the swap branch back into its idle
                                    // state for the next turn.
                                    Arrays.fill(direction, 0);
                                }
                            }
                        } else {
                            // At frame 0 the spin and shrink arrays are made fresh for this blast,
                            // one slot per target.
                            if (frame == 0) {
                                rotate = new int[targetPoint.length];
                                sizeCounter = new float[targetPoint.length];
                            }
                            drawCollector(canvas);
                            // The header character starts its four-frame animation halfway through
                            // the blast, and only when some matched candy is a target.
                            if (frame == 5 && collectorList.size() > 0)
                                isCharFrame = true;
                            frame++;
                        }
                    }
                } else {
                    // Rejected swap: once revertBack has slid both candies home, the selection is
                    // cleared and a new swap is allowed; isGet stays set until the next finger
                    // down clears it.
                    if (swapOut <= side) {
                        swapOut = revertBack(canvas, swapOut);
                    } else {
                        Arrays.fill(direction, 0);
                        firstObject.set(9, 9);
                        secondObject.set(9, 9);
                        isTouchInput = true;
                    }
                }
            }
            // The pause button is drawn every frame; the panel only while paused, over the board
            // and header.
            drawPauseButton(canvas);
            if (isPause) {
                drawPauseContent(canvas, super.yStart);
            }
            // The end dialog darkens the whole screen at alpha 200 and lays out its content from
            // its own top edge.
            if (isDialog) {

                // yStart doubles as the dialog's top edge while it is drawn and is left at 30 % of
                // the height afterwards, the value the next frame's drop step starts from.
                yStart = height * 0.2f;
                rectPaint.setColor(Color.BLACK);
                rectPaint.setAlpha(200);
                canvas.drawRect(0, 0, width, height, rectPaint);
                canvas.drawBitmap(GameCanvas.dialogBG, xStart, yStart, null);
                canvas.drawBitmap(GameCanvas.dialogTitle, new Rect(0, 0, GameCanvas.dialogTitle.getWidth(), GameCanvas.dialogTitle.getHeight()), new RectF(xStart, yStart + side * 0.25f, xStart + GameCanvas.dialogTitle.getWidth(), yStart + side * 0.25f + GameCanvas.dialogTitle.getHeight()), null);
                canvas.drawBitmap(dialogCharacter, xStart, yStart, null);
                if (isWin) {
                    drawWinContent(canvas);
                } else {
                    drawLoseContent(canvas);
                }
                yStart = height * 0.3f;
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception in playCanvas method", e);
        }
    }

    /**
     * For every playable cell, tests moving it in each direction that stays on the board, adding
     * each line that move would complete to matchAll. It does not clear matchAll, so callers clear
     * it first when they need a fresh list.
     */
    private void checkShuffle() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (structure[i][j] != 0) {
                    if (i > 0) {
                        checkUpShuffle(new Point(i, j));
                    }
                    if (i < 8) {
                        checkDownShuffle(new Point(i, j));
                    }
                    if (j > 0) {
                        checkLeftShuffle(new Point(i, j));
                    }
                    if (j < 8) {
                        checkRightShuffle(new Point(i, j));
                    }
                }
            }
        }
    }

    /**
     * Draws the pause panel shifted by pauseSlide over the board area and records the rectangles
     * of its four buttons for playTouch. Opening takes the offset from -width to 0 in about ten
     * frames; closing takes it on to width, after which the pause ends, music restarts when sound
     * is on, and the offset and stop are reset for the next opening.
     */
    private void drawPauseContent(Canvas canvas, float y) {

        if (pauseSlide < pauseStop) {
            pauseSlide += (width * 0.1f);
        } else if (pauseSlide >= width) {
            isPause = false;
            if (SoundManager.isSound)
                GameCanvas.soundManager.mediaPlayer.start();
            pauseSlide = -width;
            pauseStop = 0;
        }

        // A new Paint has black as its colour, so this is a translucent black veil over the board
        // area.
        canvas.drawRect(new RectF(0, y, width, y + side * 9), new Paint() {{
            setAntiAlias(true);
            setAlpha(200);
        }});
        // The source rectangle crops 10 % off each edge of the dialog art before stretching it
        // into the panel.
        canvas.drawBitmap(GameCanvas.dialogBG, new Rect((int) (GameCanvas.dialogBG.getWidth() * 0.1f), (int) (GameCanvas.dialogBG.getHeight() * 0.1f), (int) (GameCanvas.dialogBG.getWidth() * 0.9f), (int) (GameCanvas.dialogBG.getHeight() * 0.9f)), new RectF(pauseSlide + xStart + (width * 0.05f), (width * 0.05f) + y, pauseSlide + xStart + side * 9 - (width * 0.05f), side * 9 + y - (width * 0.05f)), null);
        canvas.drawBitmap(GameCanvas.dialogTitle, new Rect(0, 0, GameCanvas.dialogTitle.getWidth(), GameCanvas.dialogTitle.getHeight()), new RectF(pauseSlide + xStart + side, side + y, pauseSlide + xStart + side * 9 - side, side * 2 + y + side), null);
        // The shared GameCanvas paints are recoloured and resized here; other screens drawing with
        // them set their own values again.
        GameCanvas.gameStrokePaint.setColor(Color.WHITE);
        GameCanvas.gamePaint.setColor(Color.parseColor("#ff1d8e"));
        GameCanvas.gameStrokePaint.setTextSize(side);
        GameCanvas.gamePaint.setTextSize(side);
        canvas.drawText("PAUSE", (pauseSlide + width * 0.5f), 2.5f * side + y, GameCanvas.gameStrokePaint);
        canvas.drawText("PAUSE", (pauseSlide + width * 0.5f), 2.5f * side + y, GameCanvas.gamePaint);

        // The button rectangles are assigned as they are drawn, so playTouch hit-tests the
        // position of the last frame, slide offset and press inset included.
        canvas.drawBitmap(retry, new Rect(0, 0, retry.getWidth(), retry.getHeight()), circularButton = new RectF((pauseSlide + xStart + side + circularButtonMotion), y + 4.5f * side - side + (circularButtonMotion), (pauseSlide + xStart + side + height * 0.1f - circularButtonMotion), y + 4.5f * side + height * 0.1f - side - (circularButtonMotion)), null);
        canvas.drawBitmap(home, new Rect(0, 0, home.getWidth(), home.getHeight()), circularButton1 = new RectF((pauseSlide + xStart + side * 9 / 2 - height * 0.05f + (circularButtonMotion1)), y + 4.5f * side - side + (circularButtonMotion1), (pauseSlide + xStart + side * 9 / 2 + height * 0.05f - circularButtonMotion1), y + 4.5f * side + height * 0.1f - side - (circularButtonMotion1)), null);
        canvas.drawBitmap(rateButton, new Rect(0, 0, home.getWidth(), retry.getHeight()), circularButton2 = new RectF((pauseSlide + xStart + side * 9 - height * 0.1f - side + (circularButtonMotion2)), y + 4.5f * side - side + (circularButtonMotion2), (pauseSlide + xStart + side * 9 - side - (circularButtonMotion2)), y + 4.5f * side + height * 0.1f - side - (circularButtonMotion2)), null);

        canvas.drawBitmap(GameCanvas.playButton, new Rect(0, 0, GameCanvas.playButton.getWidth(), GameCanvas.playButton.getHeight()), rectangularButton = new RectF(pauseSlide + xStart + 1.5f * side + rectangularButtonMotion, (y + 4.5f * side + side) + rectangularButtonMotion, (pauseSlide + width - xStart - 1.5f * side - (rectangularButtonMotion)), (y + 4.5f * side + side + height * 0.1f - (rectangularButtonMotion))), null);
        GameCanvas.gameStrokePaint.setColor(Color.parseColor("#006400"));
        GameCanvas.gamePaint.setColor(Color.WHITE);
        canvas.drawText("RESUME", (pauseSlide + width * 0.5f), rectangularButton.bottom - GameCanvas.gameStrokePaint.getTextSize() / 3, GameCanvas.gameStrokePaint);
        canvas.drawText("RESUME", (pauseSlide + width * 0.5f), rectangularButton.bottom - GameCanvas.gamePaint.getTextSize() / 3, GameCanvas.gamePaint);

    }

    /**
     * Tests moving point up into the row above; callers pass only rows above 0. It collects
     * same-type cells along that row left and right of the column until the type changes or an
     * unplayable cell or the edge is met. Example: point (4, 3) of type 2, with type 2 at (3, 2)
     * and (3, 1) and another type at (3, 4), gives a three-cell candidate.
     */
    private void checkUpShuffle(Point point) {

        ArrayList<Point> match = new ArrayList<Point>();
        match.add(point);

        // The destination cell must be playable; both patterns below are skipped otherwise.
        if (structure[point.x - 1][point.y] != 0) {
            int i = 1;
            if (point.y - i >= 0) {

                // Each scan adds the cell before testing the edge, so the loop stops at column 0
                // without reading beyond it.
                while (matrix[point.x][point.y] == matrix[point.x - 1][point.y - i] && structure[point.x - 1][point.y - i] != 0) {
                    match.add(new Point(point.x - 1, point.y - i));
                    if (point.y - i <= 0) {
                        break;
                    }
                    i++;
                }
            }
            i = 1;
            if (point.y + i < 9) {
                while (matrix[point.x][point.y] == matrix[point.x - 1][point.y + i] && structure[point.x - 1][point.y + i] != 0) {
                    match.add(new Point(point.x - 1, point.y + i));
                    if (point.y + i >= 8) {
                        break;
                    }
                    i++;
                }
            }
            if (match.size() >= 3) {
                matchAll.add(match);
            }

            // Second pattern: the cells one and three above share point's type and the cell two
            // above is playable, so swapping the top one down into the gap completes a vertical
            // line of three; those three cells become the candidate.
            ArrayList<Point> match1 = new ArrayList<Point>();
            match1.add(point);
            if (point.x - 3 >= 0) {
                if (structure[point.x - 3][point.y] != 0) {
                    if (structure[point.x - 2][point.y] != 0) {
                        if (matrix[point.x][point.y] == matrix[point.x - 1][point.y] && matrix[point.x][point.y] == matrix[point.x - 3][point.y]) {
                            match1.add(new Point(point.x - 1, point.y));
                            match1.add(new Point(point.x - 3, point.y));
                        }
                    }
                }
            }

            if (match1.size() >= 3) {
                matchAll.add(match1);
            }
        }
    }

    /**
     * Mirror of checkUpShuffle for a swap downward: checks the row below, and the cells one and
     * three below.
     */
    private void checkDownShuffle(Point point) {

        ArrayList<Point> match = new ArrayList<Point>();
        match.add(point);

        // The destination row below must be playable here; unlike checkUpShuffle the gap pattern
        // is searched downward, at rows one and three below.
        if (structure[point.x + 1][point.y] != 0) {
            int i = 1;
            if (point.y - i >= 0) {

                while (matrix[point.x][point.y] == matrix[point.x + 1][point.y - i] && structure[point.x + 1][point.y - i] != 0) {
                    match.add(new Point(point.x + 1, point.y - i));
                    if (point.y - i <= 0) {
                        break;
                    }
                    i++;
                }
            }
            i = 1;
            if (point.y + i < 9) {
                while (matrix[point.x][point.y] == matrix[point.x + 1][point.y + i] && structure[point.x + 1][point.y + i] != 0) {
                    match.add(new Point(point.x + 1, point.y + i));
                    if (point.y + i >= 8) {
                        break;
                    }
                    i++;
                }
            }

            if (match.size() >= 3) {
                matchAll.add(match);
            }

            ArrayList<Point> match1 = new ArrayList<Point>();
            match1.add(point);
            if (point.x + 3 < 9) {
                if (structure[point.x + 3][point.y] != 0) {
                    if (structure[point.x + 2][point.y] != 0) {
                        if (matrix[point.x][point.y] == matrix[point.x + 1][point.y] && matrix[point.x][point.y] == matrix[point.x + 3][point.y]) {
                            match1.add(new Point(point.x + 1, point.y));
                            match1.add(new Point(point.x + 3, point.y));
                        }
                    }
                }
            }

            if (match1.size() >= 3) {
                matchAll.add(match1);
            }
        }
    }

    /**
     * Mirror of checkUpShuffle for a swap to the left: scans the column to the left upward and
     * downward, and the cells one and three to the left in the same row.
     */
    private void checkLeftShuffle(Point point) {

        ArrayList<Point> match = new ArrayList<Point>();
        match.add(point);

        // The cell to the left must be playable; the scan then runs along that column in both
        // directions.
        if (structure[point.x][point.y - 1] != 0) {
            int i = 1;
            if (point.x - i >= 0) {

                while (matrix[point.x][point.y] == matrix[point.x - i][point.y - 1] && structure[point.x - i][point.y - 1] != 0) {
                    match.add(new Point(point.x - i, point.y - 1));
                    if (point.x - i <= 0) {
                        break;
                    }
                    i++;
                }
            }
            i = 1;
            if (point.x + i < 9) {
                while (matrix[point.x][point.y] == matrix[point.x + i][point.y - 1] && structure[point.x + i][point.y - 1] != 0) {
                    match.add(new Point(point.x + i, point.y - 1));
                    if (point.x + i >= 8) {
                        break;
                    }
                    i++;
                }
            }

            if (match.size() >= 3) {
                matchAll.add(match);
            }

            // Gap pattern along the row: cells one and three to the left match, and swapping the
            // far one right into the gap completes a line of three.
            ArrayList<Point> match1 = new ArrayList<Point>();
            match1.add(point);
            if (point.y - 3 >= 0) {
                if (structure[point.x][point.y - 3] != 0) {
                    if (structure[point.x][point.y - 2] != 0) {
                        if (matrix[point.x][point.y] == matrix[point.x][point.y - 1] && matrix[point.x][point.y] == matrix[point.x][point.y - 3]) {
                            match1.add(new Point(point.x, point.y - 1));
                            match1.add(new Point(point.x, point.y - 3));
                        }
                    }
                }
            }

            if (match1.size() >= 3) {
                matchAll.add(match1);
            }
        }
    }

    /**
     * Mirror of checkUpShuffle for a swap to the right: scans the column to the right, and the
     * cells one and three to the right in the same row.
     */
    private void checkRightShuffle(Point point) {
        ArrayList<Point> match = new ArrayList<Point>();
        match.add(point);

        // The cell to the right must be playable; the scan runs up and down that column.
        if (structure[point.x][point.y + 1] != 0) {
            int i = 1;
            if (point.x - i >= 0) {

                while (matrix[point.x][point.y] == matrix[point.x - i][point.y + 1] && structure[point.x - i][point.y + 1] != 0) {
                    match.add(new Point(point.x - i, point.y + 1));
                    if (point.x - i <= 0) {
                        break;
                    }
                    i++;
                }
            }
            i = 1;
            if (point.x + i < 9) {
                while (matrix[point.x][point.y] == matrix[point.x + i][point.y + 1] && structure[point.x + i][point.y + 1] != 0) {
                    match.add(new Point(point.x + i, point.y + 1));
                    if (point.x + i >= 8) {
                        break;
                    }
                    i++;
                }
            }
            if (match.size() >= 3) {
                matchAll.add(match);
            }
            // Gap pattern to the right: cells one and three to the right match and the one between
            // is playable.
            ArrayList<Point> match1 = new ArrayList<Point>();
            match1.add(point);
            if (point.y + 3 < 9) {
                if (structure[point.x][point.y + 3] != 0) {
                    if (structure[point.x][point.y + 2] != 0) {
                        if (matrix[point.x][point.y] == matrix[point.x][point.y + 1] && matrix[point.x][point.y] == matrix[point.x][point.y + 3]) {
                            match1.add(new Point(point.x, point.y + 1));
                            match1.add(new Point(point.x, point.y + 3));
                        }
                    }
                }
            }

            if (match1.size() >= 3) {
                matchAll.add(match1);
            }
        }
    }

    /**
     * Outlines rect with a dashed rounded border and a same-coloured shadow for a glow. The dash
     * phase is the frame counter, so the pattern shifts one pixel per frame and appears to march
     * around the cell; dashes and gaps are 20 % and 10 % of the width.
     */
    public void drawRectWithGlow(Canvas canvas, RectF rect, int color) {

        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{rect.width() * 0.2f, rect.width() * 0.1f}, counter));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(rect.height() * 0.08f);
        strokePaint.setColor(color);
        strokePaint.setShadowLayer(rect.height() * 0.15f, 0, 0, color);
        canvas.drawRoundRect(rect, rect.width() * 0.05f, rect.width() * 0.05f, strokePaint);
    }

    /**
     * Walks objectQuantity from the first entry and stops at the first non-zero one; it returns
     * true only on reaching the last entry with every entry 0. It reads entry 0 before any length
     * test, so at least one target is expected.
     */
    private boolean checkResult() {
        boolean isWin = false;

        for (int i = 0; ; i++) {
            if (objectQuantity[i] == 0) {
                if (i == objectQuantity.length - 1) {
                    isWin = true;
                    break;
                }
            } else {
                break;
            }
        }

        return isWin;
    }

    /**
     * Lays out the win dialog in cell units from yStart: title at 1.5 and 2.5 cells, the target
     * row near 4, scores at 7 and 8, and the NEXT button centred 9 cells down, whose rectangle is
     * stored for playTouch.
     */
    private void drawWinContent(Canvas canvas) {
        try {

            GameCanvas.gamePaint.setColor(Color.parseColor("#006400"));
            GameCanvas.gamePaint.setTextSize(side);
            GameCanvas.gameStrokePaint.setTextSize(side);
            GameCanvas.gameStrokePaint.setColor(Color.WHITE);
            GameCanvas.gameStrokePaint.setStrokeWidth(side * 0.15f);
            canvas.drawText("LEVEL " + String.valueOf(level + 1), width * 0.5f, yStart + 1.5f * side, GameCanvas.gameStrokePaint);
            canvas.drawText("LEVEL " + String.valueOf(level + 1), width * 0.5f, yStart + 1.5f * side, GameCanvas.gamePaint);
            canvas.drawText("complete !", width * 0.5f, yStart + 2.5f * side, GameCanvas.gameStrokePaint);
            canvas.drawText("complete !", width * 0.5f, yStart + 2.5f * side, GameCanvas.gamePaint);

            canvas.drawBitmap(GameCanvas.playButton, new Rect(0, 0, GameCanvas.playButton.getWidth(), GameCanvas.playButton.getHeight()), rectangularButton = new RectF(xStart + side + rectangularButtonMotion, yStart + 9 * side - side * 0.75f + rectangularButtonMotion, width - xStart - side - (rectangularButtonMotion), yStart + 9 * side + side * 0.75f - (rectangularButtonMotion)), null);
            GameCanvas.gameStrokePaint.setColor(Color.parseColor("#006400"));
            GameCanvas.gamePaint.setColor(Color.WHITE);
            canvas.drawText("NEXT", width * 0.5f, (yStart + 9 * side + GameCanvas.gameStrokePaint.getTextSize() / 3), GameCanvas.gameStrokePaint);
            canvas.drawText("NEXT", width * 0.5f, (yStart + 9 * side + GameCanvas.gameStrokePaint.getTextSize() / 3), GameCanvas.gamePaint);

            GameCanvas.gameStrokePaint.setColor(Color.parseColor("#ff1d8e"));
            GameCanvas.gamePaint.setColor(Color.WHITE);
            canvas.drawText("you got", width * 0.5f, yStart + 3.5f * side, GameCanvas.gameStrokePaint);
            canvas.drawText("you got", width * 0.5f, yStart + 3.5f * side, GameCanvas.gamePaint);

            GameCanvas.gamePaint.setTextSize(side * 0.7f);
            GameCanvas.gameStrokePaint.setTextSize(side * 0.7f);
            GameCanvas.gameStrokePaint.setStrokeWidth(side * 0.7f * 0.15f);
            // savedScore has already been raised by this level's score in playCanvas before the
            // dialog opens.
            canvas.drawText("Highest Score : " + MainActivity.savedScore, width * 0.5f, yStart + 7f * side, GameCanvas.gameStrokePaint);
            canvas.drawText("Highest Score : " + MainActivity.savedScore, width * 0.5f, yStart + 7f * side, GameCanvas.gamePaint);
            canvas.drawText("Score : " + score, width * 0.5f, yStart + 8f * side, GameCanvas.gameStrokePaint);
            canvas.drawText("Score : " + score, width * 0.5f, yStart + 8f * side, GameCanvas.gamePaint);

            GameCanvas.gamePaint.setTextSize(side);
            GameCanvas.gameStrokePaint.setTextSize(side);
            GameCanvas.gameStrokePaint.setStrokeWidth(side * 0.15f);
            GameCanvas.gameStrokePaint.setColor(Color.BLACK);
            GameCanvas.gamePaint.setColor(Color.WHITE);

            // Up to five targets fit: space is a fifth of the board width and sideSpace centres
            // the row. Example: width 1080 with xStart 60 gives space 192, and three targets give
            // sideSpace (1080 - 576) / 2 = 252.
            float space = (width - (2 * xStart)) / 5;
            float sideSpace = (width - (space * targetObjectType.length)) / 2;
            GameCanvas.gamePaint.setTextSize(side * 0.5f * 1.05f);
            GameCanvas.gameStrokePaint.setTextSize(side * 0.5f * 1.05f);
            GameCanvas.gameStrokePaint.setStrokeWidth(side * 0.5f* 0.2f);

            for (int i = 0; i < targetObjectType.length; i++) {

                canvas.drawBitmap(GameCanvas.texture, new Rect(0, 0, GameCanvas.texture.getWidth(), GameCanvas.texture.getHeight()), new RectF(i * space + sideSpace + side - side * 0.75f, yStart + 3.75f * side, i * space + sideSpace + side + side * 0.75f, yStart + 4.5f * side + side * 0.75f), null);
                canvas.drawBitmap(objectImage[targetObjectType[i]], i * space + sideSpace + objectImage[i].getWidth() / 2, yStart + 4 * side, null);
                if (!isCentric) {
                    // Shows collected over required, where collected is required minus remaining.
                    canvas.drawText(String.valueOf(targetObjectQuantity[i] - objectQuantity[i]) + "/" + String.valueOf(targetObjectQuantity[i]), i * space + sideSpace + space * 0.75f - width * 0.02f, yStart + 5.5f * side, GameCanvas.gameStrokePaint);
                    canvas.drawText(String.valueOf(targetObjectQuantity[i] - objectQuantity[i]) + "/" + String.valueOf(targetObjectQuantity[i]), i * space + sideSpace + space * 0.75f - width * 0.02f, yStart + 5.5f * side, GameCanvas.gamePaint);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in drawWinContent", e);
        }
    }

    /**
     * Same layout as the win dialog, with a home button at the left of the bottom row and the Try
     * Again button filling the rest; both rectangles are stored for playTouch.
     */
    private void drawLoseContent(Canvas canvas) {
        try {

            GameCanvas.gamePaint.setColor(Color.parseColor("#cc0000"));
            GameCanvas.gamePaint.setTextSize(side);
            GameCanvas.gameStrokePaint.setColor(Color.WHITE);
            GameCanvas.gameStrokePaint.setTextSize(side);
            GameCanvas.gameStrokePaint.setStrokeWidth(side * 0.15f);
            canvas.drawText("LEVEL " + String.valueOf(level + 1), width * 0.5f, yStart + 1.5f * side, GameCanvas.gameStrokePaint);
            canvas.drawText("LEVEL " + String.valueOf(level + 1), width * 0.5f, yStart + 1.5f * side, GameCanvas.gamePaint);
            canvas.drawText("failed !", width * 0.5f, yStart + 2.5f * side, GameCanvas.gameStrokePaint);
            canvas.drawText("failed !", width * 0.5f, yStart + 2.5f * side, GameCanvas.gamePaint);
            GameCanvas.gameStrokePaint.setColor(Color.parseColor("#006400"));
            GameCanvas.gamePaint.setColor(Color.WHITE);
            // On this dialog circularButton is the home button; playTouch only hit-tests it when
            // the level was lost.
            canvas.drawBitmap(home, new Rect(0, 0, home.getWidth(), home.getHeight()), circularButton = new RectF((xStart + side + (circularButtonMotion)), yStart + 9 * side - side * 0.75f + (circularButtonMotion), (xStart + side + side * 1.5f - (circularButtonMotion)), yStart + 9 * side + side * 0.75f - (circularButtonMotion)), null);
            canvas.drawBitmap(GameCanvas.playButton, new Rect(0, 0, GameCanvas.playButton.getWidth(), GameCanvas.playButton.getHeight()), rectangularButton = new RectF(xStart + 3 * side + rectangularButtonMotion, yStart + 9 * side - side * 0.75f + rectangularButtonMotion, width - xStart - side - (rectangularButtonMotion), yStart + 9 * side + side * 0.75f - (rectangularButtonMotion)), null);
            canvas.drawText("Try Again", width * 0.565f, (yStart + 9 * side + GameCanvas.gameStrokePaint.getTextSize() / 3), GameCanvas.gameStrokePaint);
            canvas.drawText("Try Again", width * 0.565f, (yStart + 9 * side + GameCanvas.gameStrokePaint.getTextSize() / 3), GameCanvas.gamePaint);
            GameCanvas.gameStrokePaint.setColor(Color.parseColor("#ff1d8e"));
            GameCanvas.gamePaint.setColor(Color.WHITE);
            canvas.drawText("you got", width * 0.5f, yStart + 3.5f * side, GameCanvas.gameStrokePaint);
            canvas.drawText("you got", width * 0.5f, yStart + 3.5f * side, GameCanvas.gamePaint);

            canvas.drawText("Highest Score : " + MainActivity.savedScore, width * 0.5f, yStart + 7f * side, GameCanvas.gameStrokePaint);
            canvas.drawText("Highest Score : " + MainActivity.savedScore, width * 0.5f, yStart + 7f * side, GameCanvas.gamePaint);
            canvas.drawText("Score : " + GameCanvas.playPage.score, width * 0.5f, yStart + 8f * side, GameCanvas.gameStrokePaint);
            canvas.drawText("Score : " + GameCanvas.playPage.score, width * 0.5f, yStart + 8f * side, GameCanvas.gamePaint);
            GameCanvas.gameStrokePaint.setColor(Color.BLACK);
            GameCanvas.gamePaint.setColor(Color.WHITE);

            float space = (width - (2 * xStart)) / 5;
            float sideSpace = (width - (space * targetObjectType.length)) / 2;
            GameCanvas.gamePaint.setTextSize(side * 0.5f * 1.05f);
            GameCanvas.gameStrokePaint.setTextSize(side * 0.5f * 1.05f);
            GameCanvas.gameStrokePaint.setStrokeWidth(side * 0.5f * 0.2f);
            for (int i = 0; i < targetObjectType.length; i++) {
                canvas.drawBitmap(GameCanvas.texture, new Rect(0, 0, GameCanvas.texture.getWidth(), GameCanvas.texture.getHeight()), new RectF(i * space + sideSpace + side - side * 0.75f, yStart + 3.75f * side, i * space + sideSpace + side +  side * 0.75f, yStart + 4.5f * side + side * 0.75f), null);
                canvas.drawBitmap(objectImage[targetObjectType[i]], i * space + sideSpace + objectImage[i].getWidth() / 2, yStart + 4 * side, null);

                if (!isCentric) {
                    canvas.drawText(String.valueOf(targetObjectQuantity[i] - objectQuantity[i]) + "/" + String.valueOf(targetObjectQuantity[i]), i * space + sideSpace +  space * 0.75f - width * 0.02f, yStart + 5.5f * side, GameCanvas.gameStrokePaint);
                    canvas.drawText(String.valueOf(targetObjectQuantity[i] - objectQuantity[i]) + "/" + String.valueOf(targetObjectQuantity[i]), i * space + sideSpace +  space * 0.75f - width * 0.02f, yStart + 5.5f * side, GameCanvas.gamePaint);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in drawLoseContent", e);
        }
    }

    /**
     * Counts playable cells holding a target type; playCanvas uses the count as the exclusive
     * upper bound for how many extra-point cells to place.
     */
    private int getCountOfTargetCandy() {
        int count = 0;
        for (int i = 0; i < matrix.length; i++)
            for (int j = 0; j < matrix[i].length; j++) {
                if (structure[i][j] != 0) {
                    if (Arrays.binarySearch(targetObjectType, matrix[i][j]) >= 0) {
                        count++;
                    }
                }
            }
        return count;
    }

    /**
     * Draws the header above the board: level and score centred, the moves box at the right, the
     * NEEDED box at the left, the target icons, and either per-target counts or the progress bar.
     * It is positioned from y, the resting board top, so it does not move with the drop-in.
     */
    private void drawScore(Canvas canvas, float y) {
        try {
            //============================================================================================================================= Level
            paint.setTextSize(width * 0.06f);
            gameStrokePaint.setColor(Color.parseColor("#ff1d8e"));
            paint.setColor(Color.WHITE);
            canvas.drawText("Level " + String.valueOf(level + 1), width * 0.5f, paint.getTextSize(), gameStrokePaint);
            canvas.drawText("Level " + String.valueOf(level + 1), width * 0.5f, paint.getTextSize(), paint);
            //============================================================================================================================= Score
            canvas.drawText(String.valueOf(score), width * 0.5f, 2 * paint.getTextSize(), gameStrokePaint);
            canvas.drawText(String.valueOf(score), width * 0.5f, 2 * paint.getTextSize(), paint);
            if(isCentric)
            canvas.drawRoundRect(new RectF(width*0.25f,y-side/2,width*0.75f,y-height*0.01f),width*0.01f,width*0.01f,coloredRectPaint);
            //============================================================================================================================= Moves
            RectF rectf=new RectF(width*0.65f,y-height*0.1f-height*0.01f,width*0.95f,y-height*0.01f);
            canvas.drawRoundRect(rectf,width*0.025f,width*0.025f,coloredRectPaint);
            // The radial shader is rebuilt each frame because it is centred on the box it fills.
            scorePaint.setShader(new RadialGradient(rectf.left+rectf.width()/2,rectf.top+rectf.height()/2,rectf.width()/2,Color.WHITE,Color.parseColor("#ff1d8e"),Shader.TileMode.MIRROR));
            canvas.drawRoundRect(new RectF(rectf.left+width*0.01f,rectf.top+width*0.01f,rectf.right-width*0.01f,rectf.bottom-width*0.01f),width*0.025f,width*0.025f,scorePaint);
            strokePaint.setColor(Color.WHITE);
            paint.setColor(Color.parseColor("#006400"));
            gameStrokePaint.setColor(Color.WHITE);
            canvas.drawText("MOVES",width*0.8f,y-height*0.075f,gameStrokePaint);
            canvas.drawText("MOVES",width*0.8f,y-height*0.075f,paint);

            gameStrokePaint.setColor(Color.parseColor("#006400"));
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(moves),width*0.8f,y-height*0.025f,gameStrokePaint);
            canvas.drawText(String.valueOf(moves),width*0.8f,y-height*0.025f,paint);
            //============================================================================================================================= NEEDED
            paint.setTextSize(width * 0.05f);
            strokePaint.setTextSize(width * 0.05f);
            RectF rectf1=new RectF(width*0.025f,y-height*0.15f-height*0.01f,width*0.3f,y-height*0.01f);
            canvas.drawRoundRect(rectf1,width*0.025f,width*0.025f,coloredRectPaint);
            scorePaint.setShader(new RadialGradient(rectf1.left+rectf1.width()/2,rectf1.top+rectf1.height()/2,rectf1.width()/2,Color.WHITE,Color.parseColor("#ff1d8e"),Shader.TileMode.MIRROR));
            canvas.drawRoundRect(new RectF(rectf1.left+width*0.01f,rectf1.top+width*0.01f,rectf1.right-width*0.01f,rectf1.bottom-width*0.01f),width*0.025f,width*0.025f,scorePaint);
            gameStrokePaint.setColor(Color.WHITE);
            paint.setColor(Color.parseColor("#006400"));
            canvas.drawText("NEEDED", width * 0.1625f, y - height * 0.15f - height * 0.01f + (1.5f * paint.getTextSize()), strokePaint);
            canvas.drawText("NEEDED", width * 0.1625f, y - height * 0.15f - height * 0.01f + (1.5f * paint.getTextSize()), paint);
            //============================================================================================================================= target Candy
            drawTargetCandyType(canvas);

            // isCentric picks between per-target counts and the single progress bar; both also
            // draw the header character.
            if (!isCentric)
                drawTargetCandyQuantity(canvas, super.yStart);
            else
                drawLifeTime(canvas, super.yStart);
        } catch (Exception e) {
            Log.e(TAG, "Exception in drawScore method ", e);
        }
    }

    /**
     * Paints each target's static candy stretched into its targetPointView rectangle.
     */
    private void drawTargetCandyType(Canvas canvas) {
        for (int i = 0; i < targetObjectType.length; i++) {
            canvas.drawBitmap(objectImage[targetObjectType[i]], new Rect(0, 0, objectImage[targetObjectType[i]].getWidth(), objectImage[targetObjectType[i]].getHeight()), targetPointView[i], null);
        }
    }

    /**
     * Shows the resume image while paused and the pause image otherwise, at pauseRectf, which is
     * also the button's hit area.
     */
    private void drawPauseButton(Canvas canvas) {
        if (isPause) {
            canvas.drawBitmap(resumeButton, pauseRectf.left, pauseRectf.top, null);
        } else {
            canvas.drawBitmap(pauseButton, pauseRectf.left, pauseRectf.top, null);
        }
    }

    /**
     * Used when isCentric is set. localQuantity trails the real remaining total by one unit every
     * third frame, so the bar shrinks smoothly. The bar and the percent show the share still
     * remaining: target 30 with 12 remaining gives 100 * (1 - 18 / 30) = 40 %. targetQuantity must
     * be above 0.
     */
    private void drawLifeTime(Canvas canvas, float y) {
        // The character advances one frame every 6 drawn frames; after the fourth it stops and
        // returns to frame 0, about 24 frames after isCharFrame was set.
        if (isCharFrame) {
            if (counter % 6 == 0) {
                if (characterFrame < 3)
                    characterFrame++;
                else {
                    isCharFrame = false;
                    characterFrame = 0;
                }
            }
        }
        // Frame k is the k-th quarter of the sheet width, drawn into a box 3 cells tall resting on
        // the header's lower edge with 3-cell margins at the sides.
        Rect src = new Rect((characterFrame * character.getWidth()) / 4, 0, ((characterFrame + 1) * character.getWidth()) / 4, character.getHeight());
        RectF dst = new RectF(xStart + 3f * side, y - 3f * side - height * 0.01f, width - xStart - 3f * side, y - height * 0.01f);
        canvas.drawBitmap(character, src, dst, null);

        // Totals over all targets; quantity is the real remaining amount, localQuantity the
        // displayed one.
        int targetQuantity = 0;
        int quantity = 0;
        for (int i = 0; i < targetObjectQuantity.length; i++) {
            targetQuantity += targetObjectQuantity[i];
            quantity += objectQuantity[i];
        }
        if (counter % 3 == 0) {
            if (localQuantity > quantity) {
                localQuantity--;
            }
        }

        // At full the bar spans 35 % of the screen width, scaled by localQuantity /
        // targetQuantity, since 1 - (T - L) / T equals L / T.
        canvas.drawRoundRect(new RectF(width*0.3f, y - side/2+height*0.005f, width*0.3f+(width*0.35f)*(1-(float)(targetQuantity-localQuantity)/targetQuantity), y - height * 0.01f+height*0.005f), width*0.01f, width*0.01f, bitmapPaint);
        paint.setTextSize(side * 0.5f);
        percentagePaint.setColor(Color.WHITE);
        canvas.drawText(String.valueOf((int) (100 * (1 - (float) (targetQuantity - quantity) / targetQuantity))) + " %", width * 0.5f, y - percentagePaint.getTextSize() * 0.1f-height*0.001f, percentagePaint);
        canvas.drawText(String.valueOf((int) (100 * (1 - (float) (targetQuantity - quantity) / targetQuantity))) + " %", width * 0.5f, y - percentagePaint.getTextSize() * 0.1f-height*0.001f, paint);
    }

    /**
     * Used when isCentric is clear: draws the header character, then each remaining amount at the
     * lower right of its target rectangle, outline then fill.
     */
    private void drawTargetCandyQuantity(Canvas canvas, float y) {
        try {
            // Same four-frame character animation as in drawLifeTime; only one of the two runs in
            // a frame, so it advances at the same pace.
            if (isCharFrame) {
                if (counter % 6 == 0) {
                    if (characterFrame < 3)
                        characterFrame++;
                    else {
                        isCharFrame = false;
                        characterFrame = 0;
                    }
                }
            }
            Rect src = new Rect((characterFrame * character.getWidth()) / 4, 0, ((characterFrame + 1) * character.getWidth()) / 4, character.getHeight());
            RectF dst = new RectF(xStart + side * 3, y - side * 3 - height * 0.01f, width - xStart - side * 3, y - height * 0.01f);
            canvas.drawBitmap(character, src, dst, null);
            paint.setTextSize(width * 0.04f);
            paint.setColor(Color.WHITE);
            strokePaint.setTextSize(width * 0.04f);
            strokePaint.setColor(Color.parseColor("#006400"));

            for (int i = 0; i < targetObjectType.length; i++) {
                canvas.drawText(String.valueOf(objectQuantity[i]), targetPoint[i].left + targetPoint[i].width() * 3 / 4, targetPoint[i].bottom, strokePaint);
                canvas.drawText(String.valueOf(objectQuantity[i]), targetPoint[i].left + targetPoint[i].width() * 3 / 4, targetPoint[i].bottom, paint);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in drawTargetCandyQuantity method", e);
        }
    }

    /**
     * Draws the board: checkerboard tint on playable cells, every other cell static or falling
     * with the two selected cells left out, then those selected cells while no swap is resolved,
     * the borders and the hint glow. During a fall it also advances the per-cell offsets and ends
     * the fall.
     */
    private void drawMatrix(Canvas canvas) {
        try {


            // plusFrame steps every 5 frames through 0..10 and picks the frame of the sprite drawn
            // over booster and crazy cells.
            if (counter % 5 == 0) {
                if (plusFrame < 10)
                    plusFrame++;
                else
                    plusFrame = 0;
            }
            // Tint alternates alpha 100 and 50 by a running cell count; with 9 cells per row the
            // count changes parity from row to row, giving a checkerboard rather than stripes.
            rectPaint.setColor(colors[level % (colors.length)]);
            int col = 0;
            for (int i = 0; i < 9; i++) {

                for (int j = 0; j < 9; j++) {
                    if (col % 2 == 0) {
                        rectPaint.setAlpha(100);
                    } else {
                        rectPaint.setAlpha(50);
                    }
                    if (structure[i][j] != 0)
                        canvas.drawRect(new RectF(xStart + side * j, yStart + side * i, xStart + side * (j + 1), yStart + side * (i + 1)), rectPaint);
                    col++;
                }
            }
            rectPaint.setColor(Color.BLACK);
            for (int i = 0; i < 9; i++) {

                for (int j = 0; j < 9; j++) {
                    if (structure[i][j] != 0) {
                        // The selected cells are skipped because drawSwapCandy, revertBack or the
                        // block after this loop draws them.
                        if (!(firstObject.x == i && firstObject.y == j) && !(secondObject.x == i && secondObject.y == j)) {
                            // No fall pending: pads under the candy, the candy, the animated
                            // sprite over booster and crazy cells, and any extra-point value at
                            // the lower right.
                            if (moveMatrix[i][j] == 0) {
                                for (int k = 0; k < boosterObject.size(); k++) {
                                    if (i == boosterObject.get(k).x && j == boosterObject.get(k).y)
                                        canvas.drawBitmap(boosterPad, xStart + boosterObject.get(k).y * side, yStart + boosterObject.get(k).x * side, null);
                                }
                                for (int k = 0; k < crazyObject.size(); k++) {
                                    if (i == crazyObject.get(k).x && j == crazyObject.get(k).y)
                                        canvas.drawBitmap(crazyPad, xStart + crazyObject.get(k).y * side, yStart + crazyObject.get(k).x * side, null);
                                }
                                // Values 6 and up are marked cells, drawn as the blast sprite at
                                // the current frame.
                                if (matrix[i][j] < 6) {
                                    canvas.drawBitmap(objectImage[matrix[i][j]], xStart + j * side, yStart + i * side, null);
                                    for (int k = 0; k < boosterObject.size(); k++) {
                                        if (i == boosterObject.get(k).x && j == boosterObject.get(k).y) {

                                            Rect src = new Rect((plusFrame * padSprite.getWidth()) / 10, 0, ((plusFrame + 1) * padSprite.getWidth()) / 10, padSprite.getHeight());
                                            RectF dst = new RectF(xStart + boosterObject.get(k).y * side, yStart + boosterObject.get(k).x * side, xStart + (boosterObject.get(k).y + 1) * side, yStart + (boosterObject.get(k).x + 1) * side);
                                            canvas.drawBitmap(padSprite, src, dst, null);
                                        }
                                    }

                                    for (int k = 0; k < crazyObject.size(); k++) {
                                        if (i == crazyObject.get(k).x && j == crazyObject.get(k).y) {

                                            Rect src = new Rect((plusFrame * padSprite.getWidth()) / 10, 0, ((plusFrame + 1) * padSprite.getWidth()) / 10, padSprite.getHeight());
                                            RectF dst = new RectF(xStart + crazyObject.get(k).y * side, yStart + crazyObject.get(k).x * side, xStart + (crazyObject.get(k).y + 1) * side, yStart + (crazyObject.get(k).x + 1) * side);
                                            canvas.drawBitmap(padSprite, src, dst, null);
                                        }
                                    }

                                    gameStrokePaint.setColor(Color.parseColor("#006400"));
                                    // Extra-point value written in the cell's lower right, outline
                                    // then fill.
                                    if (extraPointObject.containsKey(new Point(i, j))) {
                                        gameStrokePaint.setTextSize(side * 0.5f);
                                        objectWeightPaint.setTextSize(side * 0.5f);
                                        canvas.drawText(String.valueOf(extraPointObject.get(new Point(i, j))), xStart + (j * side) + (side * 0.7f), yStart + ((i + 1) * side) - gameStrokePaint.getTextSize() * 0.2f, gameStrokePaint);
                                        canvas.drawText(String.valueOf(extraPointObject.get(new Point(i, j))), xStart + (j * side) + (side * 0.7f), yStart + ((i + 1) * side) - objectWeightPaint.getTextSize() * 0.2f, objectWeightPaint);
                                    }
                                } else {
                                    drawSprite(canvas, objectImage[matrix[i][j]], new Point(i, j));
                                }
                            } else {

                                // While falling, each offset grows by a fifth of a cell per frame
                                // until it reaches the cell's drop distance. The fall ends when
                                // the cell with the largest drop, the first such cell in row
                                // order, is within a fifth of a cell of its distance; all offsets
                                // grow at the same rate, so smaller drops have landed by then.
                                if (isSlide) {
                                    // Any leftover marks are turned back into candy types, so no
                                    // cell is read as a blast index while columns fall.
                                    checkUpgradedIndex();
                                    if (inc[i * 9 + j] < moveMatrix[i][j] * side) {
                                        inc[i * 9 + j] += side * 0.2f;
                                    } else {
                                        if (inc[getMaximumValue(moveMatrix).x * 9 + getMaximumValue(moveMatrix).y] >= moveMatrix[getMaximumValue(moveMatrix).x][getMaximumValue(moveMatrix).y] * side - side * 0.2f) {
                                            isSlide = false;
                                        }
                                    }
                                }
                                // A drop equal to the cell below means this cell was not cleared,
                                // so the candy that started here, now at row i + drop, is drawn
                                // sliding down from row i. Example: with two cleared cells below,
                                // row 3 has drop 2 and the candy now in row 5 starts at row 3.
                                if (moveMatrix[i][j] == moveMatrix[i + 1][j]) {
                                    canvas.drawBitmap(objectImage[matrix[i + moveMatrix[i][j]][j]], xStart + j * side, yStart + i * side + inc[i * 9 + j], null);
                                }
                                // A refill candy is drawn entering from the row just above the
                                // column's playable run: getStart counts playable cells from row i
                                // upward to the first gap, so i - getStart is that row. The
                                // background-tiled rectangle then repaints that row so only the
                                // part that has slid into the board shows.
                                canvas.drawBitmap(objectImage[matrix[i - getStart(new Point(i, j)) + moveMatrix[i][j]][j]], xStart + j * side, yStart + (i - getStart(new Point(i, j))) * side + inc[i * 9 + j], null);
                                canvas.drawRect(xStart + j * side, yStart + (i - getStart(new Point(i, j))) * side, xStart + (j + 1) * side, yStart + side + (i - getStart(new Point(i, j))) * side, backgroundPaint);
                            }
                        }
                    }
                }
            }

            // Outside a fall, drop counts and offsets are cleared every frame, so updateMatrix
            // starts from zeros.
            if (!isSlide) {
                for (int i = 0; i < 10; i++)
                    Arrays.fill(moveMatrix[i], 0);
                Arrays.fill(inc, 0);
            }

            // Until a swap is resolved the selected cells are drawn in place, with pads and hint
            // glow, since the main loop skipped them.
            if (!isGet) {
                if (!firstObject.equals(new Point(9, 9))) {
                    if (boosterObject.contains(firstObject))
                        canvas.drawBitmap(boosterPad, xStart + firstObject.y * side, yStart + firstObject.x * side, null);
                    if (crazyObject.contains(firstObject))
                        canvas.drawBitmap(crazyPad, xStart + firstObject.y * side, yStart + firstObject.x * side, null);
                    canvas.drawBitmap(objectImage[matrix[firstObject.x][firstObject.y]], xStart + firstObject.y * side, yStart + firstObject.x * side, null);
                    if (hint.contains(firstObject) && isHint) {
                        drawRectWithGlow(canvas, new RectF(xStart + firstObject.y * side, yStart + firstObject.x * side, xStart + (firstObject.y + 1) * side, yStart + (firstObject.x + 1) * side), Color.WHITE);
                    }
                }

                if (!secondObject.equals(new Point(9, 9))) {
                    if (boosterObject.contains(secondObject))
                        canvas.drawBitmap(boosterPad, xStart + secondObject.y * side, yStart + secondObject.x * side, null);
                    if (crazyObject.contains(secondObject))
                        canvas.drawBitmap(crazyPad, xStart + secondObject.y * side, yStart + secondObject.x * side, null);
                    canvas.drawBitmap(objectImage[matrix[secondObject.x][secondObject.y]], xStart + secondObject.y * side, yStart + secondObject.x * side, null);
                    if (hint.contains(secondObject) && isHint) {
                        drawRectWithGlow(canvas, new RectF(xStart + secondObject.y * side, yStart + secondObject.x * side, xStart + (secondObject.y + 1) * side, yStart + (secondObject.x + 1) * side), Color.WHITE);
                    }
                }
            }


            // Borders and hint glows go last so no candy covers them.
            drawBorder(canvas, yStart);

            // Every cell of the hint move gets the glow once idleTime has passed.
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    if (hint.contains(new Point(i, j)) && isHint && structure[i][j] != 0) {
                        drawRectWithGlow(canvas, new RectF(xStart + j * side, yStart + i * side, xStart + (j + 1) * side, yStart + (i + 1) * side), Color.WHITE);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in drawMatrix method ", e);
        }
    }

    /**
     * Turns every marked value back into its candy type by subtracting 6.
     */
    private void checkUpgradedIndex() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (matrix[i][j] > 5) {
                    matrix[i][j] = matrix[i][j] - 6;
                }
            }
        }
    }

    /**
     * Returns the first cell in row order with the largest drop count, or (0, 0) when all counts
     * are 0; the extra tenth row is not searched.
     */
    private Point getMaximumValue(int[][] moveMatrix) {
        int max = 0;
        Point point = new Point();
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (moveMatrix[i][j] > max) {
                    max = moveMatrix[i][j];
                    point = new Point(i, j);
                }
            }
        }
        return point;
    }

    /**
     * Counts playable cells in point's column from its row upward, stopping at the first
     * unplayable cell; point's own cell counts. Example: a column playable in rows 0..5 gives 5
     * for row 4, so i - getStart is -1, the row above the board.
     */
    private int getStart(Point point) {
        int count = 0;
        for (int i = point.x; i >= 0; i--) {
            if (structure[i][point.y] != 0)
                count++;
            else {
                break;
            }
        }
        return count;
    }

    /**
     * Outlines the playable shape: an unplayable cell draws each edge it shares with a playable
     * cell, and a playable cell on the board edge draws its outer side. Lines run 0.5 % of the
     * width past each end so corners close.
     */
    private void drawBorder(Canvas canvas, float y) {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {

                // Neighbours are compared with 1, the value that marks playable cells.
                if (structure[i][j] == 0) {

                    if (j < 8) {
                        if (structure[i][j + 1] == 1)
                            canvas.drawLine(xStart + (j + 1) * side, y + (i) * side - width * 0.005f, xStart + (j + 1) * side, y + (i + 1) * side + width * 0.005f, coloredRectPaint);
                    }
                    if (j > 0) {
                        if (structure[i][j - 1] == 1)
                            canvas.drawLine(xStart + (j) * side, y + (i) * side - width * 0.005f, xStart + (j) * side, y + (i + 1) * side + width * 0.005f, coloredRectPaint);
                    }
                    if (i < 8) {
                        if (structure[i + 1][j] == 1)
                            canvas.drawLine(xStart + (j) * side - width * 0.005f, y + (i + 1) * side, xStart + (j + 1) * side + width * 0.005f, y + (i + 1) * side, coloredRectPaint);
                    }
                    if (i > 0) {
                        if (structure[i - 1][j] == 1)
                            canvas.drawLine(xStart + (j) * side - width * 0.005f, y + (i) * side, xStart + (j + 1) * side + width * 0.005f, y + (i) * side, coloredRectPaint);
                    }
                } else {
                    // The board edge is drawn only where a playable cell touches it.
                    if (i == 0)
                        canvas.drawLine(xStart + (j) * side - width * 0.005f, y, xStart + (j + 1) * side + width * 0.005f, y, coloredRectPaint);
                    if (j == 0)
                        canvas.drawLine(xStart , y + (i) * side - width * 0.005f, xStart , y + (i + 1) * side + width * 0.005f, coloredRectPaint);
                    if (i == 8)
                        canvas.drawLine(xStart + (j) * side - width * 0.005f, y + (i + 1) * side, xStart + (j + 1) * side + width * 0.005f, y + (i + 1) * side, coloredRectPaint);
                    if (j == 8)
                        canvas.drawLine(xStart + (j + 1) * side, y + (i) * side - width * 0.005f, xStart + (j + 1) * side, y + (i + 1) * side + width * 0.005f, coloredRectPaint);
                }
            }
        }
    }

    /**
     * Cuts frame number frame out of a ten-frame sheet and draws it 10 % of a cell larger than the
     * cell on every side, so the blast spills over its neighbours.
     */
    private void drawSprite(Canvas canvas, Bitmap image, Point point) {
        try {
            Rect src = new Rect((frame * (image.getWidth())) / 10, 0, ((frame + 1) * (image.getWidth())) / 10, image.getHeight());
            RectF dst = new RectF(xStart + point.y * side - side * 0.1f, yStart + point.x * side - side * 0.1f, xStart + (point.y + 1) * side + side * 0.1f, yStart + (point.x + 1) * side + side * 0.1f);
            canvas.drawBitmap(image, src, dst, null);
        } catch (Exception e) {
            Log.e(TAG, "Exception in drawSprite method", e);
        }
    }


    /**
     * Centre of the cells' bounding box in cell units, as (column, row); getMaxPoint returns
     * exclusive bounds, so the average lands mid-cell. An empty list gives (5, 5).
     */
    private PointF getMidPoint(ArrayList<Point> list) {
        return new PointF((getMinPoint(list).y + (float) getMaxPoint(list).y) / 2, (getMinPoint(list).x + (float) getMaxPoint(list).x) / 2);
    }

    /**
     * One past the largest row and column, as (row, column), so the box covers the whole last
     * cell.
     */
    private Point getMaxPoint(ArrayList<Point> list) {
        int maxColumn = 0, maxRow = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).y > maxColumn) {
                maxColumn = list.get(i).y;
            }
            if (list.get(i).x > maxRow) {
                maxRow = list.get(i).x;
            }
        }
        return new Point(maxRow + 1, maxColumn + 1);
    }

    /**
     * Smallest row and column; both start at 9, beyond any cell.
     */
    private Point getMinPoint(ArrayList<Point> list) {
        int minColumn = 9, minRow = 9;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).y < minColumn) {
                minColumn = list.get(i).y;
            }
            if (list.get(i).x < minRow) {
                minRow = list.get(i).x;
            }
        }
        return new Point(minRow, minColumn);
    }

    /**
     * Moves the two candies toward each other's cell by 10 % of a cell per frame; the caller stops
     * once swapIn exceeds side, after about 11 frames. direction[0] is horizontal and
     * direction[1] vertical. +1 means the drag went right or down, so secondObject lies on that
     * side. matrix is not swapped yet, so each candy is read from its original cell.
     */
    private float drawSwapCandy(Canvas canvas, float swapIn) {
        try {
            if (Math.abs(direction[0]) == 1) {

                // Pads are drawn at the original cells first so the candies slide over them.
                drawStaticPad(canvas, secondObject);
                drawStaticPad(canvas, firstObject);
                swapIn += side * 0.1f;

                if (direction[0] == 1) {
                    canvas.drawBitmap(objectImage[matrix[secondObject.x][secondObject.y]], (secondObject.y * side) - swapIn + xStart, yStart + secondObject.x * side, null);
                    canvas.drawBitmap(objectImage[matrix[firstObject.x][firstObject.y]], (firstObject.y * side) + swapIn + xStart, yStart + firstObject.x * side, null);
                } else if (direction[0] == -1) {
                    canvas.drawBitmap(objectImage[matrix[secondObject.x][secondObject.y]], (secondObject.y * side) + swapIn + xStart, yStart + secondObject.x * side, null);
                    canvas.drawBitmap(objectImage[matrix[firstObject.x][firstObject.y]], (firstObject.y * side) - swapIn + xStart, yStart + firstObject.x * side, null);
                }
            }
            // A swap sets only one of the two directions, so at most one branch advances swapIn in
            // a frame.
            if (Math.abs(direction[1]) == 1) {

                drawStaticPad(canvas, secondObject);
                drawStaticPad(canvas, firstObject);
                swapIn += side * 0.1f;
                if (direction[1] == 1) {
                    canvas.drawBitmap(objectImage[matrix[secondObject.x][secondObject.y]], (secondObject.y * side) + xStart, yStart + secondObject.x * side - swapIn, null);
                    canvas.drawBitmap(objectImage[matrix[firstObject.x][firstObject.y]], (firstObject.y * side) + xStart, yStart + firstObject.x * side + swapIn, null);
                } else if (direction[1] == -1) {
                    canvas.drawBitmap(objectImage[matrix[secondObject.x][secondObject.y]], (secondObject.y * side) + xStart, yStart + secondObject.x * side + swapIn, null);
                    canvas.drawBitmap(objectImage[matrix[firstObject.x][firstObject.y]], (firstObject.y * side) + xStart, yStart + firstObject.x * side - swapIn, null);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in drawSwapCandy ", e);
        }
        return swapIn;
    }

    /**
     * Draws a cell's crazy and booster pads at the cell itself, so pads stay put while the candy
     * on top moves.
     */
    private void drawStaticPad(Canvas canvas, Point pad) {

        if (crazyObject.contains(pad))
            canvas.drawBitmap(crazyPad, (pad.y * side) + xStart, (pad.x * side) + yStart, null);
        if (boosterObject.contains(pad))
            canvas.drawBitmap(boosterPad, (pad.y * side) + xStart, (pad.x * side) + yStart, null);
    }

    /**
     * Plays a rejected swap backwards: each candy starts in the other's cell and moves 10 % of a
     * cell per frame toward its own, ending once swapOut passes side. matrix was never changed, so
     * each candy is still read from its own cell.
     */
    private float revertBack(Canvas canvas, float swapOut) {

        try {
            if (Math.abs(direction[0]) == 1) {

                // swapOut is 0 only on the first frame of the revert, so the sound plays once.
                if (swapOut == 0)
                    GameCanvas.soundManager.playSound(7, 1.0f);
                drawStaticPad(canvas, firstObject);
                drawStaticPad(canvas, secondObject);
                swapOut += side * 0.1f;
                if (direction[0] == 1) {
                    canvas.drawBitmap(objectImage[matrix[firstObject.x][firstObject.y]], ((firstObject.y + 1) * side) - swapOut + xStart, yStart + firstObject.x * side, null);
                    canvas.drawBitmap(objectImage[matrix[secondObject.x][secondObject.y]], ((secondObject.y - 1) * side) + swapOut + xStart, yStart + secondObject.x * side, null);
                } else if (direction[0] == -1) {
                    canvas.drawBitmap(objectImage[matrix[firstObject.x][firstObject.y]], ((firstObject.y - 1) * side) + swapOut + xStart, yStart + firstObject.x * side, null);
                    canvas.drawBitmap(objectImage[matrix[secondObject.x][secondObject.y]], ((secondObject.y + 1) * side) - swapOut + xStart, yStart + secondObject.x * side, null);
                }
            }
            if (Math.abs(direction[1]) == 1) {
                if (swapOut == 0)
                    GameCanvas.soundManager.playSound(7, 1.0f);
                drawStaticPad(canvas, firstObject);
                drawStaticPad(canvas, secondObject);
                swapOut += side * 0.1f;
                if (direction[1] == 1) {
                    canvas.drawBitmap(objectImage[matrix[firstObject.x][firstObject.y]], (firstObject.y * side) + xStart, ((firstObject.x + 1) * side) - swapOut + yStart, null);
                    canvas.drawBitmap(objectImage[matrix[secondObject.x][secondObject.y]], (secondObject.y * side) + xStart, ((secondObject.x - 1) * side) + swapOut + yStart, null);
                } else if (direction[1] == -1) {
                    canvas.drawBitmap(objectImage[matrix[firstObject.x][firstObject.y]], (firstObject.y * side) + xStart, ((firstObject.x - 1) * side) + swapOut + yStart, null);
                    canvas.drawBitmap(objectImage[matrix[secondObject.x][secondObject.y]], (secondObject.y * side) + xStart, ((secondObject.x + 1) * side) - swapOut + yStart, null);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in revertBack method ", e);
        }
        return swapOut;
    }

    /**
     * Flies each matched target candy toward its target rectangle. The direction is the angle from
     * the cell's top-left corner to the target's, taken from the original cell, so the path is
     * straight, and the offset grows by 0.8 of a cell per frame; over ten blast frames a candy
     * travels 8 cells.
     */
    private void drawCollector(Canvas canvas) {
        Rect src = new Rect(0, 0, objectImage[0].getWidth(), objectImage[0].getHeight());

        for (int i = 0; i < collectorList.size(); i++) {
            int[] xy = collectorList.get(i);
            double[] offset = position.get(i);
            double[] angle = new double[targetPoint.length];
            for (int k = 0; k < targetPoint.length; k++) {
                // The marked value minus 6 is the candy type, compared with each target type.
                if (xy[2] - 6 == targetObjectType[k]) {
                    // sizeCounter and rotate belong to the target, not the candy, so with several
                    // collected candies of one type they advance once per candy each frame; the
                    // candy shrinks by sizeCounter on each side and turns 10 degrees per step,
                    // wrapping after 360.
                    if (sizeCounter[k] < targetPoint[k].width())
                        sizeCounter[k] += (height * 0.0001f);
                    if (rotate[k] < 360)
                        rotate[k] += 10;
                    else
                        rotate[k] = 0;
                    // atan2 takes (dy, dx), so sin of the angle gives the vertical part of each
                    // step and cos the horizontal part.
                    angle[k] = Math.atan2(targetPoint[k].top - (yStart + xy[0] * side), targetPoint[k].left - (xStart + xy[1] * side));
                    // Inserting at i and removing the old entry, now at i + 1, replaces entry i in
                    // place.
                    position.add(i, new double[]{offset[0] + side * 0.8 * (Math.sin(angle[k])), offset[1] + side * 0.8 * (Math.cos(angle[k]))});
                    position.remove(i + 1);

                    RectF dst = new RectF(xStart + xy[1] * side + (float) offset[1] + sizeCounter[k], yStart + xy[0] * side + (float) offset[0] + sizeCounter[k], xStart + xy[1] * side + (float) offset[1] + side - sizeCounter[k], yStart + xy[0] * side + side + (float) offset[0] - sizeCounter[k]);
                    canvas.save();
                    canvas.rotate(rotate[k], dst.left + dst.width() / 2, dst.top + dst.height() / 2);
                    // The candy is hidden once its top rises past the target's top, so it vanishes
                    // at the target instead of flying beyond it.
                    if (dst.top > targetPoint[k].top) {
                        canvas.drawBitmap(objectImage[xy[2] - 6], src, dst, null);
                    }
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Commits the step's matches: adds 6 to each matched cell, queues target-type cells for the
     * collector, and clears the selection so later checkMatrix calls test the board without a
     * swap.
     */
    private void upgradeIndex() {
        try {
            // duplicateMatrix holds the swap that was tested, so copying it makes the swap real;
            // in a cascade it is a plain copy of matrix and changes nothing.
            if (cordAll.size() >= 3) {

                for (int i = 0; i < 9; i++) {
                    for (int j = 0; j < 9; j++) {
                        if (structure[i][j] != 0)
                            matrix[i][j] = duplicateMatrix[i][j];
                    }
                }
            }

            // The < 6 test marks each cell once, even when it belongs to two runs and appears
            // twice in cordAll, so it also yields one collector entry.
            for (int i = 0; i < cordAll.size(); i++) {
                if (matrix[cordAll.get(i).x][cordAll.get(i).y] < 6) {
                    matrix[cordAll.get(i).x][cordAll.get(i).y] += 6;
                    GameCanvas.soundManager.playSound(2, 1.5f);
                    for (int k = 0; k < targetObjectType.length; k++) {
                        if (targetObjectType[k] == matrix[cordAll.get(i).x][cordAll.get(i).y] - 6) {
                            collectorList.add(new int[]{cordAll.get(i).x, cordAll.get(i).y, matrix[cordAll.get(i).x][cordAll.get(i).y]});
                            position.add(new double[]{0, 0});
                        }
                    }
                }
            }
            isIndexUpgrade = false;
            isMatrixUpdated = false;
            firstObject.set(9, 9);
            secondObject.set(9, 9);
        } catch (Exception e) {
            Log.e(TAG, "Exception in upgradeIndex method ", e);
        }
    }

    /**
     * Handles one touch event. Down selects the first cell or gives a button its pressed look;
     * move settles a swap once the finger reaches a neighbouring cell; up fires the button under
     * the finger.
     */
    void playTouch(MotionEvent event) {
        try {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    if (!isDialog) {
                        if (!isPause) {
                            if (isTouchInput) {
                                isGet = false;
                                downX = event.getX();
                                downY = event.getY();
                                // While a move exists, touching pushes the hint back 6 seconds and
                                // hides it.
                                if (matchAll.size() > 0) {
                                    idleTime = System.currentTimeMillis() + (6 * 1000);
                                    isHint = false;
                                }
                                // Only a press inside the board starts a selection; the swap
                                // offsets return to 0 so drawSwapCandy runs once a direction is
                                // set.
                                if (downX > xStart && downX < xStart + 9 * side
                                        && downY > yStart && downY < yStart + 9 * side) {
                                    firstObject = touch(downX, downY);
                                    secondObject.set(9, 9);
                                    Arrays.fill(direction, 0);
                                    swapIn = 0;
                                    swapOut = 0;
                                }
                            }

                        } else {
                            // A press insets the button by 1 % of the width; hit areas are widened
                            // by the inset so the shrunken button still counts.
                            if (new Region((int) (circularButton.left - circularButtonMotion), (int) (circularButton.top - circularButtonMotion), (int) (circularButton.right + circularButtonMotion), (int) (circularButton.bottom + circularButtonMotion)).contains((int) event.getX(), (int) event.getY())) {
                                circularButtonMotion = (width * 0.01f);
                            }
                            if (new Region((int) (circularButton1.left - circularButtonMotion1), (int) (circularButton1.top - circularButtonMotion1), (int) (circularButton1.right + circularButtonMotion1), (int) (circularButton1.bottom + circularButtonMotion1)).contains((int) event.getX(), (int) event.getY())) {
                                circularButtonMotion1 = (width * 0.01f);
                            }
                            if (new Region((int) (circularButton2.left - circularButtonMotion2), (int) (circularButton2.top - circularButtonMotion2), (int) (circularButton2.right + circularButtonMotion2), (int) (circularButton2.bottom + circularButtonMotion2)).contains((int) event.getX(), (int) event.getY())) {
                                circularButtonMotion2 = (width * 0.01f);
                            }
                            if (new Region((int) (rectangularButton.left), (int) (rectangularButton.top), (int) (rectangularButton.right), (int) (rectangularButton.bottom)).contains((int) event.getX(), (int) event.getY())) {
                                rectangularButtonMotion = (width * 0.01f);
                            }
                        }
                        // The pause button toggles: while paused it starts the panel sliding out,
                        // otherwise it opens the panel from the left and pauses the music.
                        if (new Region((int) pauseRectf.left, (int) pauseRectf.top, (int) pauseRectf.right, (int) pauseRectf.bottom).contains((int) event.getX(), (int) event.getY())) {
                            if (isPause) {
                                pauseStop = width;

                            } else {
                                isPause = true;

                                pauseSlide = -width;
                                GameCanvas.soundManager.mediaPlayer.pause();
                            }
                            GameCanvas.soundManager.playSound(1, 1.0f);
                        }
                    } else {
                        // Only the lose dialog has the home button; both dialogs have the
                        // rectangular button.
                        if (!isWin) {
                            if (new Region((int) (circularButton.left - circularButtonMotion), (int) (circularButton.top - circularButtonMotion), (int) (circularButton.right + circularButtonMotion), (int) (circularButton.bottom + circularButtonMotion)).contains((int) event.getX(), (int) event.getY())) {
                                circularButtonMotion = (width * 0.01f);
                            }
                        }
                        if (new Region((int) (rectangularButton.left), (int) (rectangularButton.top), (int) (rectangularButton.right), (int) (rectangularButton.bottom)).contains((int) event.getX(), (int) event.getY())) {
                            rectangularButtonMotion = (width * 0.01f);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isTouchInput) {
                        if (!isPause) {
                            float dragX = event.getX();
                            float dragY = event.getY();
                            if (dragX > xStart && dragX < xStart + 9 * side
                                    && dragY > yStart && dragY < yStart + 9 * side) {
                                // The second cell follows the finger until a swap is taken; a cell
                                // that is not a direct neighbour in the same row or column leaves
                                // the swap pending.
                                if (!isGet) {
                                    if (!firstObject.equals(new Point(9, 9)))
                                        secondObject = touch(dragX, dragY);
                                }
                                // Same row and adjacent columns: a horizontal swap.
                                if (firstObject.x == secondObject.x && Math.abs(firstObject.y - secondObject.y) == 1) {

                                    if (!isGet) {

                                        // The sign of the horizontal drag from the down point
                                        // gives the direction; drawSwapCandy expects +1 when
                                        // secondObject lies to the right.
                                        if (dragX - downX >= 0)
                                            direction[0] = 1;

                                        else
                                            direction[0] = -1;

                                        // The swap is tested on a copy; a match takes a move,
                                        // starts marking and keeps the swap, while no match leaves
                                        // isUnRevert clear so playCanvas plays revertBack. Either
                                        // way input stays closed until that finishes.
                                        if (checkMatrix()) {
                                            frame = 0;
                                            moves--;
                                            isIndexUpgrade = true;
                                            isUnRevert = true;
                                            matchAll.removeAll(matchAll);
                                        }
                                        GameCanvas.soundManager.playSound(7, 1.0f);
                                        isGet = true;
                                        isTouchInput = false;
                                    }
                                }
                                // Same for a vertical neighbour, with direction[1] from the
                                // vertical drag, +1 meaning down.
                                if (firstObject.y == secondObject.y && Math.abs(firstObject.x - secondObject.x) == 1) {
                                    if (!isGet) {
                                        if (dragY - downY >= 0)
                                            direction[1] = 1;
                                        else
                                            direction[1] = -1;

                                        if (checkMatrix()) {
                                            frame = 0;
                                            moves--;
                                            isIndexUpgrade = true;
                                            isUnRevert = true;
                                            matchAll.removeAll(matchAll);
                                        }
                                        GameCanvas.soundManager.playSound(7, 1.0f);
                                        isGet = true;
                                        isTouchInput = false;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isDialog) {
                        if (!isWin) {
                            if (new Region((int) (circularButton.left - circularButtonMotion), (int) (circularButton.top - circularButtonMotion), (int) (circularButton.right + circularButtonMotion), (int) (circularButton.bottom + circularButtonMotion)).contains((int) event.getX(), (int) event.getY())) {
                                // Home from the lose dialog: builds a main page, switches the
                                // GameCanvas screen flags and drops GameCanvas's reference to this
                                // page.
                                GameCanvas.mainPage = new MainPage(GameCanvas.context);
                                GameCanvas.soundManager.playSound(1, 1.0f);
                                GameCanvas.isMainPage = true;
                                GameCanvas.isPlayPage = false;

                                GameCanvas.playPage = null;
                            }
                        }
                        // After a win it opens level select, with isSlideChar set when this level
                        // equals the activity's level; after a loss it restarts the level.
                        if (new Region((int) (rectangularButton.left - rectangularButtonMotion), (int) (rectangularButton.top - rectangularButtonMotion), (int) (rectangularButton.right + rectangularButtonMotion), (int) (rectangularButton.bottom + rectangularButtonMotion)).contains((int) event.getX(), (int) event.getY())) {
                            if (isWin) {
                                GameCanvas.levelPage = new LevelPage(context);
                                GameCanvas.soundManager.playSound(1, 1.0f);
                                if (level == MainActivity.mainActivity.level) {
                                    GameCanvas.levelPage.isSlideChar = true;
                                } else {
                                    GameCanvas.levelPage.isSlideChar = false;
                                }
                                GameCanvas.isPlayPage = false;
                                GameCanvas.isLevelPage = true;
                                GameCanvas.playPage = null;
                            } else {
                                retry();
                            }
                        }
                    } else {
                        if (isPause) {
                            // Retry restarts the music when sound is on, builds a fresh page for
                            // the same level and clears the pause.
                            if (new Region((int) (circularButton.left - circularButtonMotion), (int) (circularButton.top - circularButtonMotion), (int) (circularButton.right + circularButtonMotion), (int) (circularButton.bottom + circularButtonMotion)).contains((int) event.getX(), (int) event.getY())) {
                                if (SoundManager.isSound)
                                    GameCanvas.soundManager.mediaPlayer.start();
                                retry();
                                isPause = false;
                                circularButtonMotion = 0;
                            }
                            // The rate button opens GameInfo.gameURL with a view intent and saves
                            // the activity's state.
                            if (new Region((int) (circularButton2.left - circularButtonMotion2), (int) (circularButton2.top - circularButtonMotion2), (int) (circularButton2.right + circularButtonMotion2), (int) (circularButton2.bottom + circularButtonMotion2)).contains((int) event.getX(), (int) event.getY())) {
                                circularButtonMotion2 = 0;
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GameInfo.gameURL));
                                MainActivity.context.startActivity(intent);
                                MainActivity.mainActivity.saveState();
                            }

                            if (new Region((int) (circularButton1.left - circularButtonMotion1), (int) (circularButton1.top - circularButtonMotion1), (int) (circularButton1.right + circularButtonMotion1), (int) (circularButton1.bottom + circularButtonMotion1)).contains((int) event.getX(), (int) event.getY())) {
                                GameCanvas.mainPage = new MainPage(GameCanvas.context);
                                if (SoundManager.isSound)
                                    GameCanvas.soundManager.mediaPlayer.start();
                                GameCanvas.soundManager.playSound(1, 1.0f);
                                GameCanvas.isMainPage = true;
                                GameCanvas.isPlayPage = false;
                                GameCanvas.playPage = null;
                            }
                            // Resume starts the panel sliding out; the pause ends in
                            // drawPauseContent once the panel leaves the screen.
                            if (new Region((int) rectangularButton.left, (int) rectangularButton.top, (int) rectangularButton.right, (int) rectangularButton.bottom).contains((int) event.getX(), (int) event.getY())) {
                                pauseStop = width;
                                rectangularButtonMotion = 0;
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in playTouch", e);
        }
    }

    /**
     * Builds a fresh page for the same level and puts it into GameCanvas in place of this one. The
     * LevelPage preparation call comes first, before the PlayPage constructor reads the static
     * level fields; the temporary LevelPage reference is then dropped.
     */
    private void retry() {
        try {
            GameCanvas.levelPage = new LevelPage(context);
            GameCanvas.soundManager.playSound(1, 1.0f);
            GameCanvas.levelPage.preparePlayPageData(level);
            GameCanvas.playPage = new PlayPage(context, level);
            GameCanvas.levelPage = null;
        } catch (Exception e) {
            Log.e(TAG, "Exception in retry method ", e);
        }
    }

    /**
     * Maps screen coordinates to (row, column). A cell whose structure value is not 1 gives (9,
     * 9), and a point matching no cell gives (0, 0), so callers pass only coordinates inside the
     * board; a later matching cell in scan order replaces an earlier one.
     */
    private Point touch(float touchx, float touchy) {
        Point selection = new Point();

        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                try {
                    if (new Region((int) (xStart + (side* j)), (int) (yStart + (i * side)), (int) (xStart + ((j + 1) * side)), (int) ((yStart + i + 1) * side))
                            .contains((int) touchx, (int) touchy)) {
                        if (structure[i][j] == 1) {
                            selection.set(i, j);
                        } else {
                            selection.set(9, 9);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception in touch method ", e);
                    return selection;
                }
            }
        }

        return selection;
    }

    /**
     * Copies matrix into duplicateMatrix, swaps the selected cells there when both are set, and
     * runs checkSeries on the copy; matrix is not changed. Returns true when at least three
     * matched cells were found. cordAll is not cleared here; playCanvas clears it after each
     * update step.
     */
    private boolean checkMatrix() {

        boolean isTrue = false;
        try {
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    duplicateMatrix[i][j] = matrix[i][j];
                }
            }
            // With no selection, as in a cascade, the copy equals matrix and the settled board is
            // tested.
            if (!firstObject.equals(new Point(9, 9)) && !secondObject.equals(new Point(9, 9))) {
                duplicateMatrix[firstObject.x][firstObject.y] = matrix[secondObject.x][secondObject.y];
                duplicateMatrix[secondObject.x][secondObject.y] = matrix[firstObject.x][firstObject.y];
            }

            checkSeries(duplicateMatrix);

            if (cordAll.size() >= 3) {
                isTrue = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in checkMatrix method ", e);
        }
        return isTrue;
    }

    /**
     * Finds runs of three or more starting at each playable cell, rightward and downward, and adds
     * their cells to cordAll. A long run is found again from each later start: a run of 4 adds 4 +
     * 3 = 7 cells and a run of 5 adds 5 + 4 + 3 = 12, and the score grows by cordAll's size. It
     * also uses up boosters, makes new ones and triggers crazy rows.
     */
    private void checkSeries(int[][] dupMatrix) {
        try {
            for (int i = 0; i < 9; i++) {
                for (int j = 0; j < 9; j++) {
                    if (structure[i][j] != 0) {
                        cord = checkHSeries(dupMatrix, new ArrayList<Point>(), new Point(i, j));

                        if (cord.size() >= 3) {
                            for (int k = 0; k < cord.size(); k++) {
                                // A booster inside a run is used up, removed from both lists, and
                                // sets isAddExtra so extra-point cells appear after the update.
                                if (boosterObject.contains(cord.get(k))) {
                                    isAddExtra = true;
                                    boosterObject.remove(cord.get(k));
                                    boosterObjectCopy.remove(cord.get(k));
                                }
                            }

                            // A run of exactly 4 that contains secondObject, the cell the finger
                            // moved to, leaves a booster there, kept in boosterObjectCopy until
                            // the update step; a run of 5 also yields a 4-cell tail, so longer
                            // runs can do this too.
                            if (cord.size() == 4) {
                                if(!boosterObjectCopy.contains(secondObject)) {
                                    if (cord.contains(secondObject))
                                        boosterObjectCopy.add(new Point(secondObject.x, secondObject.y));
                                }
                            }
                            // A crazy cell in a run adds every playable cell of secondObject's row
                            // to the run during a swap and is removed; in a cascade no cell is
                            // selected, so it is only removed.
                            for (int k = 0; k < cord.size(); k++) {
                                if (crazyObject.contains(cord.get(k))) {
                                    if (!secondObject.equals(new Point(9, 9)))
                                        addRowColumn(secondObject, cord);
                                    crazyObject.remove(cord.get(k));
                                }
                            }

                            // Sound 5 for a run of 4 and sound 6 for 5 or more.
                            if (cord.size() == 4)
                                GameCanvas.soundManager.playSound(5, 1.0f);
                            if (cord.size() >= 5)
                                GameCanvas.soundManager.playSound(6, 1.0f);


                            cordAll.addAll(cord);
                        }
                        // cordAll already holds its own references to these points, so emptying
                        // cord for the vertical check leaves them in cordAll.
                        cord.removeAll(cord);
                        cord = checkVSeries(dupMatrix, new ArrayList<Point>(), new Point(i, j));

                        if (cord.size() >= 3) {
                            for (int k = 0; k < cord.size(); k++) {
                                if (boosterObject.contains(cord.get(k))) {
                                    isAddExtra = true;
                                    boosterObject.remove(cord.get(k));
                                    boosterObjectCopy.remove(cord.get(k));
                                }
                            }
                            if (cord.size() == 4) {
                                if(!boosterObjectCopy.contains(secondObject)) {
                                    if (cord.contains(secondObject))
                                        boosterObjectCopy.add(new Point(secondObject.x, secondObject.y));
                                }
                            }
                            for (int k = 0; k < cord.size(); k++) {
                                if (crazyObject.contains(cord.get(k))) {
                                    if (!secondObject.equals(new Point(9, 9)))
                                        addRowColumn(secondObject, cord);
                                    crazyObject.remove(cord.get(k));
                                }
                            }

                            if (cord.size() == 4)
                                GameCanvas.soundManager.playSound(5, 1.0f);
                            if (cord.size() >= 5)
                                GameCanvas.soundManager.playSound(6, 1.0f);


                            cordAll.addAll(cord);
                        }
                        cord.removeAll(cord);
                    }
                }
            }
            // Score rises by the total matched count, repeats included.
            score += cordAll.size();
            // A crazy cell is placed each time the score enters a new hundred. Example: from 95 to
            // 103 places one; from 95 to 205 also places only one, since crazyObjectTime jumps
            // straight to 2. With fewer than three, the random playable cell is added unless
            // already crazy or a booster; with three, a random one of them is replaced.
            if (score / 100 > crazyObjectTime) {
                crazyObjectTime = score / 100;
                int iRan = random.nextInt(9);
                int jRan = random.nextInt(9);
                while (structure[iRan][jRan] == 0) {
                    iRan = random.nextInt(9);
                    jRan = random.nextInt(9);
                }
                if (crazyObject.size() < 3) {
                    if (!crazyObject.contains(new Point(iRan, jRan)) && !boosterObject.contains(new Point(iRan, jRan))) {
                        GameCanvas.soundManager.playSound(3, 1.0f);
                        crazyObject.add(new Point(iRan, jRan));
                    }
                } else {
                    if (!crazyObject.contains(new Point(iRan, jRan))) {
                        crazyObject.set(random.nextInt(3), new Point(iRan, jRan));
                        GameCanvas.soundManager.playSound(3, 1.0f);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in checkSeries method ", e);
        }
    }

    /**
     * Appends every playable cell of p's row not yet in cord; the checkSeries loops read
     * cord.size() on each pass, so they also walk the cells added here.
     */
    private void addRowColumn(Point p, ArrayList<Point> cord) {

        for (int i = 0; i < 9; i++) {
            try {
                if (!cord.contains(new Point(p.x, i))) {
                    if (structure[p.x][i] != 0)
                        cord.add(new Point(p.x, i));
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception in addRowColumn" + p, e);
                break;
            }
        }
    }

    /**
     * Draws from 0..upperRange-1 until the value reaches lowerRange, so the result lies in
     * lowerRange..upperRange-1; it returns only when upperRange is larger than lowerRange.
     * Example: (2, 6) gives 2 to 5.
     */
    private int getRandomValue(int lowerRange, int upperRange) {

        int value = 0;
        while (value < lowerRange) {
            value = random.nextInt(upperRange);
        }
        return value;
    }

    /**
     * Appends point and, by recursion, each following cell to the right that is playable and holds
     * the same value, then returns cord. point's own playability is not tested, so callers pass
     * playable cells; marked values are compared like any other.
     */
    private ArrayList<Point> checkHSeries(int[][] matrix, ArrayList<Point> cord, Point point) {
        try {
            cord.add(point);

            if (point.y < 8) {

                if (structure[point.x][point.y + 1] != 0 && matrix[point.x][point.y] == matrix[point.x][point.y + 1]) {

                    checkHSeries(matrix, cord, new Point(point.x, point.y + 1));

                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in checkHSeries method ", e);
        }
        return cord;
    }

    /**
     * Same as checkHSeries, following the column downward.
     */
    private ArrayList<Point> checkVSeries(int[][] matrix, ArrayList<Point> cord, Point point) {
        try {
            cord.add(point);

            if (point.x < 8) {

                if (structure[point.x + 1][point.y] != 0 && matrix[point.x][point.y] == matrix[point.x + 1][point.y]) {
                    checkVSeries(matrix, cord, new Point(point.x + 1, point.y));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in checkVSeries method ", e);
        }
        return cord;
    }

    /**
     * Applies gravity to the marked cells, refills the emptied top cells and counts collected
     * targets. First, from the bottom, each playable cell's drop is the number of marked cells at
     * or below it down to the nearest unplayable cell. Example: in a full column with rows 5 and 6
     * marked, rows 0..5 get 2, row 6 gets 1, rows 7 and 8 get 0.
     */
    private void updateMatrix() {
        for (int i = 8; i >= 0; i--) {
            for (int j = 8; j >= 0; j--) {
                if (structure[i][j] != 0) {
                    if (matrix[i][j] >= 6) {
                        moveMatrix[i][j] = moveMatrix[i + 1][j] + 1;
                    } else {
                        moveMatrix[i][j] = moveMatrix[i + 1][j];
                    }
                } else {
                    moveMatrix[i][j] = 0;
                }
            }
        }

        // Unmarked candies are copied down by their drop, bottom row first, so a destination is
        // overwritten only after its own candy has moved. Example: row 4 goes to row 6 and row 0
        // to row 2.
        for (int i = 8; i >= 0; i--) {
            for (int j = 0; j < 9; j++) {
                if (matrix[i][j] < 6) {
                    matrix[i + moveMatrix[i][j]][j] = matrix[i][j];
                }
            }
        }
        // Each falling cell refills row i - checkFallingCandy, rerolled until checkMatch finds no
        // line of three there. In the example rows 0..5 map to row 0 and row 6 to row 1, so
        // exactly the two rows emptied by the fall get new candies.
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (moveMatrix[i][j] != 0) {
                    matrix[i - checkFallingCandy(new Point(i, j))][j] = random.nextInt(NO_OF_OBJECT);
                    while (checkMatch(new Point(i - checkFallingCandy(new Point(i, j)), j))) {
                        matrix[i - checkFallingCandy(new Point(i, j))][j] = random.nextInt(NO_OF_OBJECT);
                    }
                }
            }
        }

        // Each collected target lowers its remaining amount by 1, or by its cell's extra-point
        // value clamped at 0; a target already at 0 is left alone.
        for (int i = 0; i < collectorList.size(); i++) {
            int[] xy = collectorList.get(i);
            for (int k = 0; k < targetPoint.length; k++) {
                if (xy[2] - 6 == targetObjectType[k]) {
                    if (objectQuantity[k] > 0) {
                        if (extraPointObject.containsKey(new Point(xy[0], xy[1]))) {
                            objectQuantity[k] -= extraPointObject.get(new Point(xy[0], xy[1]));
                            if (objectQuantity[k] < 0)
                                objectQuantity[k] = 0;
                        } else {
                            objectQuantity[k] -= 1;
                        }
                    }
                }
            }
        }
        // Extra-point values count only in this update; unused ones are dropped.
        extraPointObject.clear();
        // isSlide starts the fall animation in drawMatrix; isMatrixUpdated keeps this step from
        // running again before the next marking.
        isSlide = true;
        isMatrixUpdated = true;
    }

    /**
     * Scans point's column from its row to the top and counts non-zero drop values that repeat one
     * already seen; updateMatrix uses the count as how many rows above point the cell to refill
     * lies.
     */
    private int checkFallingCandy(Point point) {
        HashSet<Integer> set = new HashSet<Integer>();
        int count = 0;
        for (int i = point.x; i >= 0; i--) {
            if (moveMatrix[i][point.y] != 0) {
                if (!set.add(moveMatrix[i][point.y]))
                    count++;
            }
        }
        return count;
    }

    /**
     * Reports whether point's value lies in a line of three or more in its row or column of
     * matrix: it counts the run through point rightward, point included, then leftward. Example: a
     * row reading 2 2 [2] 5 counts 3. structure is not consulted.
     */
    private boolean checkMatch(Point point) {
        boolean isTrue = false;
        int count = 0;
        for (int i = point.y; i < 9; i++) {
            if (matrix[point.x][point.y] == matrix[point.x][i]) {
                count++;
            } else
                break;
        }
        for (int i = point.y - 1; i >= 0; i--) {
            if (matrix[point.x][point.y] == matrix[point.x][i]) {
                count++;
            } else
                break;
        }
        if (count >= 3)
            isTrue = true;
        // The count restarts for the column, so a row and a column of two each do not add up to a
        // line.
        count = 0;
        for (int i = point.x; i < 9; i++) {
            if (matrix[point.x][point.y] == matrix[i][point.y]) {
                count++;
            } else
                break;
        }
        for (int i = point.x - 1; i >= 0; i--) {
            if (matrix[point.x][point.y] == matrix[i][point.y]) {
                count++;
            } else
                break;
        }
        if (count >= 3)
            isTrue = true;
        return isTrue;
    }

    /**
     * Toggles the pause panel while no dialog is open: when paused it starts the slide-out,
     * otherwise it pauses the music and opens the panel from the left with its stop reset to 0.
     */
    void mainPage() {

        if (!isDialog) {
            GameCanvas.soundManager.playSound(1, 0.75f);
            if (isPause) {

                pauseStop = width;
            } else {
                isPause = true;
                GameCanvas.soundManager.mediaPlayer.pause();
                pauseSlide = -width;
                pauseStop = 0;
            }
        }
    }
}
