package tg.threematchfruitblast;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Frame loop: while running, draws the GameCanvas on the holder's canvas about 30 times a
 * second. Pages advance their animations by one step per frame.
 */
public class GameThread extends Thread {

	private static final String TAG = "GAME_THREAD";
	private static final long FRAME_TIME = 1000 / 30;
	private final SurfaceHolder surfaceHolder;
	private final GameCanvas gameCanvas;
	private volatile boolean running;

	public GameThread(SurfaceHolder surfaceHolder, GameCanvas gameCanvas) {
		this.surfaceHolder = surfaceHolder;
		this.gameCanvas = gameCanvas;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			Canvas canvas = null;
			try {
				// A null canvas means there is no surface, so nothing is drawn.
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					synchronized (surfaceHolder) {
						gameCanvas.draw(canvas);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception in GameThread run", e);
			} finally {
				if (canvas != null)
					surfaceHolder.unlockCanvasAndPost(canvas);
			}
			long wait = FRAME_TIME - (System.currentTimeMillis() - start);
			if (wait > 0) {
				try {
					sleep(wait);
				} catch (InterruptedException e) {
					Log.e(TAG, "Exception in GameThread sleep", e);
				}
			}
		}
	}
}
