/*
 * Runs the game in a single Robolectric test with native graphics and a fake surface whose frames
 * land in bitmaps. After each command a report saves the screen and prints the current page and
 * any activities the game started. A security manager turns System.exit into a flag, so the run
 * stops cleanly and the JVM keeps going.
 */
package tg.threematchfruitblast;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.Reader;
import java.security.Permission;

/**
 * The start: hosts MainActivity as Android would, at 1080x1920 with real drawing, gives the
 * GameCanvas a surface, and plays the commands of the file named by -Dplay (see README.md).
 * Without -Dplay it shows the splash and the main menu for a few seconds. When the game calls
 * System.exit, as Exit in its Exit dialog does, the run ends there as a process would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = Launch.ShadowGameSurface.class)
public class Launch {

	/** A surface whose frames are drawn into a 1080x1920 bitmap. */
	public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * The game thread draws into back; posting swaps the two, so front always holds the last
		 * finished frame.
		 */
		private Bitmap back = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		private Bitmap front = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);

		@Override
		public Canvas lockCanvas() {
			return new Canvas(back);
		}

		/**
		 * Synchronized with save, so a screenshot never reads front while a swap replaces it.
		 */
		@Override
		public synchronized void unlockCanvasAndPost(Canvas canvas) {
			Bitmap posted = back;
			back = front;
			front = posted;
		}

		synchronized void save(File file) throws Exception {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				front.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	@Implements(SurfaceView.class)
	public static class ShadowGameSurface extends ShadowSurfaceView {
		/**
		 * Each shadowed SurfaceView keeps its own Holder, so the view built on a restart gets a
		 * fresh one.
		 */
		private final Holder holder = new Holder();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	private ActivityController<MainActivity> controller;
	private Holder holder;
	private volatile boolean exited;

	@Test
	public void play() throws Exception {
		// checkPermission allows everything, while checkExit records the exit and throws, so
		// System.exit unwinds back here instead of stopping the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited = true;
				throw new SecurityException("exit");
			}
		});
		try {
			start();
			String play = System.getProperty("play");
			if (play == null || play.isEmpty()) {
				// 100 frames of about 33 ms, roughly 3.3 s: the 60-frame splash, then the menu.
				frames(100);
				report("start");
			} else {
				run(new File(play));
			}
			// Tells the view's callbacks that the surface is gone, as Android would at teardown.
			holder.getCallbacks().forEach(c -> c.surfaceDestroyed(holder));
		} finally {
			// Reset in finally so nothing run later keeps the exit trap.
			System.setSecurityManager(null);
		}
	}

	private void start() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		SurfaceView view = findGameCanvas();
		holder = ((ShadowGameSurface) Shadow.extract(view)).holder;
		// The surface callbacks are called by hand, after setup, as Android would once the surface
		// is ready.
		holder.getCallbacks().forEach(c -> c.surfaceCreated(holder));
	}

	private SurfaceView findGameCanvas() {
		// Searches the children by type rather than relying on an index.
		android.widget.RelativeLayout layout = controller.get().findViewById(R.id.layoutId);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof GameCanvas)
				return (SurfaceView) layout.getChildAt(i);
		throw new IllegalStateException("no GameCanvas");
	}

	/**
	 * Reads commands as the file grows, until a line "quit", the game's exit, or five minutes with
	 * no new line.
	 */
	private void run(File file) throws Exception {
		StringBuilder line = new StringBuilder();
		int idle = 0;
		// Waits up to 9000 frames for the file; at 33 ms each that is 297 s, about five minutes.
		while (!file.exists() && idle++ < 9000)
			frames(1);
		try (Reader reader = new FileReader(file)) {
			idle = 0;
			while (idle < 9000) {
				int c = reader.read();
				// At the end of the data so far, a frame passes and the file is read again, so
				// lines appended later are still picked up.
				if (c < 0) {
					frames(1);
					idle++;
				} else if (c != '\n') {
					line.append((char) c);
				} else {
					// Every complete line resets the idle count, blank and # lines included.
					idle = 0;
					String command = line.toString().trim();
					line.setLength(0);
					if (command.isEmpty() || command.startsWith("#"))
						continue;
					if (command.equals("quit"))
						break;
					command(command);
					report(command);
					// Once the game has called System.exit nothing more is run.
					if (exited)
						break;
				}
			}
		}
	}

	private void command(String command) throws Exception {
		String[] w = command.split("\\s+");
		switch (w[0]) {
		case "wait":
			frames(Integer.parseInt(w[1]));
			break;
		case "tap":
			// Three frames between press and release let the pressed state be drawn, as a real tap
			// would.
			touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
			frames(3);
			touch(MotionEvent.ACTION_UP, w[1], w[2]);
			frames(3);
			break;
		case "drag":
			float x1 = Float.parseFloat(w[1]), y1 = Float.parseFloat(w[2]);
			float x2 = Float.parseFloat(w[3]), y2 = Float.parseFloat(w[4]);
			touch(MotionEvent.ACTION_DOWN, x1, y1);
			for (int i = 1; i <= 5; i++) {
				frames(1);
				// Five equal steps, each after a frame: from (100, 200) to (600, 200) the moves
				// land at x 200, 300, 400, 500 and 600.
				touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
			}
			touch(MotionEvent.ACTION_UP, x2, y2);
			frames(3);
			break;
		case "back":
			controller.get().onBackPressed();
			frames(3);
			break;
		case "key":
			// Any name but volume_up sends volume down.
			int code = w[1].equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
			controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			break;
		case "pause":
			controller.pause();
			break;
		case "resume":
			controller.resume();
			frames(3);
			break;
		case "restart":
			// Tears the old activity down fully and builds a new one, as a process restart would;
			// static fields are not reset by this.
			holder.getCallbacks().forEach(c -> c.surfaceDestroyed(holder));
			controller.pause().stop().destroy();
			start();
			frames(3);
			break;
		case "shot":
			// Saves the last posted frame under target/play.
			holder.save(new File("target/play/" + w[1] + ".png"));
			break;
		default:
			System.out.println("unknown command: " + command);
		}
	}

	private void touch(int action, String x, String y) {
		touch(action, Float.parseFloat(x), Float.parseFloat(y));
	}

	private void touch(int action, float x, float y) {
		// Down and event time are both now; unlike GameTestCase, the event goes through the
		// activity, and it is recycled after.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		controller.get().dispatchTouchEvent(event);
		event.recycle();
	}

	/** Lets the game thread draw n frames while the main thread runs what was posted to it. */
	private void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// 1000 / 30 is 33 in integer division, so n frames take about n times 33 ms.
			Thread.sleep(1000 / 30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void report(String command) throws Exception {
		holder.save(new File("target/play/screen.png"));
		// exited is checked first; otherwise the first page flag set wins, in this order, and none
		// set gives none.
		String page = exited ? "exit" : GameCanvas.isSplashScreen ? "splash" : GameCanvas.isMainPage ? "main menu"
				: GameCanvas.isHelpPage ? "help" : GameCanvas.isLevelPage ? "levels"
				: GameCanvas.isPlayPage ? "play" : GameCanvas.isAboutPage ? "about" : "none";
		StringBuilder out = new StringBuilder(command + " | page: " + page);
		Intent intent;
		// Drains every activity started since the last report, printing each action, data URI and
		// extra.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			out.append(" | started: ").append(intent.getAction());
			if (intent.getData() != null)
				out.append(' ').append(intent.getData());
			if (intent.getExtras() != null)
				for (String key : intent.getExtras().keySet())
					out.append(' ').append(key).append('=').append(intent.getExtras().get(key));
		}
		System.out.println(out);
	}
}
