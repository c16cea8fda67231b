/*
 * Robolectric tests of the pages around the board: the splash hand-off and its music, the level
 * page, the radial menu's icons, the gear's sound and reset buttons, Facebook and Games sign-in,
 * the exit dialog, progress kept across pause and resume, volume keys, and which ad banner each
 * page shows. They drive the game through GameTestCase and check GameCanvas's static flags, the
 * activity's preferences and the intents it starts.
 */
package tg.threematchfruitblast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.google.android.gms.games.Games;

import org.junit.Test;

import java.security.Permission;

public class MenuTest extends GameTestCase {

	private SharedPreferences prefs() {
		return activity.getPreferences(Context.MODE_PRIVATE);
	}

	private void openMenu() {
		frames(1);
		// The menu toggle sits at (108, 1812), a tenth of the width in from the bottom-left
		// corner; the 40 frames that follow run before the menu is checked.
		tap(W * 0.1f, H - W * 0.1f);
		frames(40);
	}

	/** Taps icon i of the radial menu: score, help, about, more games. */
	private void tapIcon(int i) {
		// Icons lie on an arc of radius 0.7W, 756 px, around the bottom-left corner at 15, 35, 55
		// and 75 degrees; icon 0 is at about (195.7, 1189.8).
		double angle = Math.PI * (15 + 20 * i) / 180;
		tap((float) (W * 0.7f * Math.sin(angle)), (float) (H - W * 0.7f * Math.cos(angle)));
	}

	private Intent nextStarted() {
		// Returns and removes the oldest intent the activity started, or null when there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void splashHandsOnToTheMenuAndStartsTheMusic() {
		assertTrue(GameCanvas.isSplashScreen);
		// After 30 frames the splash is still up and the music has not started; the hand-over
		// comes at 60.
		frames(30);
		assertTrue(GameCanvas.isSplashScreen);
		assertFalse(GameCanvas.soundManager.mediaPlayer.isPlaying());
		frames(30);
		assertFalse(GameCanvas.isSplashScreen);
		assertTrue(GameCanvas.isMainPage);
		assertNotNull(GameCanvas.mainPage);
		assertTrue(GameCanvas.soundManager.mediaPlayer.isPlaying());
		assertSame(GameCanvas.soundManager, GameCanvas.soundManager.getInstance());
	}

	@Test
	public void splashLeavesTheMusicOffWithSoundOff() {
		SoundManager.isSound = false;
		toMenu();
		assertTrue(GameCanvas.isMainPage);
		assertFalse(GameCanvas.soundManager.mediaPlayer.isPlaying());
		// isSound is static, so the test puts it back.
		SoundManager.isSound = true;
	}

	@Test
	public void playOpensTheLevelsAndBackReturns() {
		toLevels();
		assertTrue(GameCanvas.isLevelPage);
		assertFalse(GameCanvas.isMainPage);
		activity.onBackPressed();
		assertTrue(GameCanvas.isMainPage);
		assertFalse(GameCanvas.isLevelPage);
		assertNull(GameCanvas.levelPage);
	}

	@Test
	public void radialMenuShowsScoresAndMoreGamesAndCloses() {
		// With a player set, the Games sign-in succeeds, so the score icon opens the leaderboards.
		System.setProperty("games.player", "Ann");
		activity.beginUserInitiatedSignIn();
		toMenu();
		openMenu();
		assertTrue(GameCanvas.mainPage.isShowMenu);
		tapIcon(0);
		assertEquals(Games.Leaderboards.ACTION_SHOW_LEADERBOARDS, nextStarted().getAction());
		frames(30);
		// Thirty frames after an icon tap the menu has closed.
		assertFalse(GameCanvas.mainPage.isShowMenu);
		openMenu();
		tapIcon(3);
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(GameCanvas.gameInfo.publisherURL, intent.getDataString());
		// Tapping the toggle again closes the menu.
		tap(W * 0.1f, H - W * 0.1f);
		frames(30);
		assertFalse(GameCanvas.mainPage.isShowMenu);
	}

	@Test
	public void scoreWithoutSignInAsksToSignInAgain() {
		toMenu();
		openMenu();
		tapIcon(0);
		// Without a player nothing is started and the user stays signed out.
		assertNull(nextStarted());
		assertFalse(activity.isSignedIn());
	}

	@Test
	public void helpAndAboutPagesReturnOnBack() {
		toMenu();
		openMenu();
		tapIcon(1);
		assertTrue(GameCanvas.isHelpPage);
		activity.onBackPressed();
		assertTrue(GameCanvas.isMainPage);
		openMenu();
		tapIcon(2);
		assertTrue(GameCanvas.isAboutPage);
		frames(1);
		assertTrue(texts.contains(activity.getString(R.string.app_name)));
		// texts holds only the last frame's strings; the version comes from the package's
		// versionName.
		assertTrue(texts.contains("Version 1.0"));
		activity.onBackPressed();
		assertTrue(GameCanvas.isMainPage);
		assertNull(GameCanvas.aboutPage);
	}

	@Test
	public void gearTogglesSoundAndResetsProgress() {
		toMenu();
		// y is 1782 px, so the gear is at (972, 1782) and the sound and reset buttons sit on the
		// same row at about x 740 and 856; each gear tap gets 10 frames before that row is tapped.
		float y = H * 0.9f + W * 0.05f;
		tap(W * 0.9f, y);
		frames(10);
		tap(W * 0.685f, y);
		assertFalse(SoundManager.isSound);
		assertFalse(GameCanvas.soundManager.mediaPlayer.isPlaying());
		assertFalse(prefs().getBoolean("sound", true));

		// Progress is moved off its defaults so the reset has something to undo.
		MainActivity.savedScore = 250;
		activity.level = 4;
		MainActivity.firstName = "Ann";
		tap(W * 0.9f, y);
		frames(10);
		tap(W * 0.7925f, y);
		assertEquals(0, MainActivity.savedScore);
		assertEquals(0, activity.level);
		assertEquals("user", MainActivity.firstName);
		// Reset also turns the sound back on and stores that.
		assertTrue(SoundManager.isSound);
		assertTrue(prefs().getBoolean("sound", false));
		controller.pause();
		// Score and level are stored as strings, written on pause.
		assertEquals("0", prefs().getString("Score", null));
		assertEquals("0", prefs().getString("Level", null));
	}

	@Test
	public void resetSignsOutOfFacebookAndSignsInToGamesAgain() {
		System.setProperty("facebook.user", "Ann Lee");
		System.setProperty("games.player", "Ann");
		activity.beginUserInitiatedSignIn();
		activity.fbConnect();
		assertTrue(Session.getActiveSession().isOpened());
		// Reset closes the Facebook session and restores its status text but leaves the Games
		// sign-in in place.
		activity.resetAppData();
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals(" connect ", MainActivity.fbStatus);
		assertTrue(activity.isSignedIn());
	}

	@Test
	public void facebookButtonLogsInAndOut() {
		toMenu();
		// The Facebook button is at (540, 1670.4); idleMainLooper runs what the tap posted to the
		// main thread.
		tap(W * 0.5f, H * 0.87f);
		idleMainLooper();
		// With no user set, the status stays at the connect text.
		assertEquals(" connect ", MainActivity.fbStatus);

		System.setProperty("facebook.user", "Ann Lee");
		tap(W * 0.5f, H * 0.87f);
		idleMainLooper();
		assertEquals("Ann Lee", MainActivity.fbStatus);
		// The first name is the first word of the user's name, here Ann from Ann Lee.
		assertEquals("Ann", MainActivity.firstName);
		frames(1);
		assertTrue(texts.contains("Ann Lee"));
		tap(W * 0.5f, H * 0.87f);
		idleMainLooper();
		assertEquals(" connect ", MainActivity.fbStatus);
	}

	@Test
	public void backOpensTheExitDialogWhoseExitSavesAndQuits() {
		toMenu();
		activity.onBackPressed();
		assertTrue(GameCanvas.mainPage.isDialog);
		frames(1);
		RectF close = (RectF) get(GameCanvas.mainPage, "closeButton");
		tap(close.centerX(), close.centerY());
		assertFalse(GameCanvas.mainPage.isDialog);

		activity.onBackPressed();
		frames(1);
		MainActivity.savedScore = 31;
		RectF exit = (RectF) get(GameCanvas.mainPage, "dialogButton");
		final int[] status = { -1 };
		// checkExit records the status and throws, so System.exit doesn't end the test JVM; the
		// finally below removes the trap.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			tap(exit.centerX(), exit.centerY());
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
		// The score set just before Exit is in the preferences, so Exit saves before it quits.
		assertEquals("31", prefs().getString("Score", null));
	}

	@Test
	public void progressIsSavedOnPauseAndReadOnResume() {
		MainActivity.savedScore = 77;
		activity.level = 2;
		// level and savedLevel differ so the test shows which one pause writes: savedLevel, 4.
		activity.savedLevel = 4;
		MainActivity.firstName = "Ann";
		SoundManager.isSound = false;
		activity.setSound();
		controller.pause();
		assertEquals("77", prefs().getString("Score", null));
		assertEquals("4", prefs().getString("Level", null));
		assertEquals("Ann", prefs().getString("FirstName", null));

		MainActivity.savedScore = 0;
		activity.level = 0;
		MainActivity.firstName = "user";
		SoundManager.isSound = true;
		controller.resume();
		assertEquals(77, MainActivity.savedScore);
		// Resume reads level back from the stored 4.
		assertEquals(4, activity.level);
		assertEquals("Ann", MainActivity.firstName);
		assertFalse(SoundManager.isSound);

		activity.level = 5;
		// saveState writes level itself, 5, not savedLevel.
		activity.saveState();
		assertEquals("5", prefs().getString("Level", null));
		SoundManager.isSound = true;
	}

	@Test
	public void volumeAndZoomKeysChangeTheMusicVolume() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Starting at 5 leaves room for a step down and a step up.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(volume - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Zoom in acts as volume up and zoom out as volume down.
		activity.onKeyDown(KeyEvent.KEYCODE_ZOOM_IN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_IN));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		activity.onKeyDown(KeyEvent.KEYCODE_ZOOM_OUT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ZOOM_OUT));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private boolean[] banners() {
		ViewGroup layout = activity.findViewById(R.id.layoutId);
		boolean[] shown = new boolean[2];
		// Child 0 is the GameCanvas; each later child is a banner, put in slot 0 if aligned to the
		// parent's top and in slot 1 otherwise.
		for (int i = 1; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			int[] rules = ((RelativeLayout.LayoutParams) child.getLayoutParams()).getRules();
			shown[rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? 0 : 1] = child.getVisibility() == View.VISIBLE;
		}
		return shown;
	}

	@Test
	public void adBannersFollowThePage() {
		frames(1);
		// During the splash neither banner shows; the menu shows the top one and play the bottom
		// one.
		assertFalse(banners()[0]);
		assertFalse(banners()[1]);
		toMenu();
		frames(1);
		assertTrue(banners()[0]);
		assertFalse(banners()[1]);
		toPlay(0);
		assertFalse(banners()[0]);
		assertTrue(banners()[1]);
	}
}
