/*
 * Hosts the game activity: onCreate makes the window full screen and keeps it awake, shows the
 * layout, attaches the ad service and sets up the Facebook lifecycle helper. Static fields expose
 * the activity, its context, the ad service and the Google API client to the other classes. Score,
 * level and first name are saved to private preferences on pause and read back on resume, along
 * with the sound setting. The back key is routed to the current page through GameCanvas's flags,
 * and the volume and zoom keys change the music stream volume. While the activity is resumed, an
 * opened Facebook session triggers a profile request that fills in fbStatus and firstName.
 */
package tg.threematchfruitblast;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import tg.basegame.BaseGameActivity;

public class MainActivity extends BaseGameActivity {

	
	private static final String TAG = "MAIN_ACTIVITY";
	private UiLifecycleHelper uiHelper;
	private boolean isResumed;
	RelativeLayout relativeLayout;
	/**
	 * Loaded from preferences in getState and copied into SoundManager.isSound, which is the flag
	 * that playback checks.
	 */
	public static boolean isSound;
	public static int savedScore;
	/**
	 * saveState stores the larger of level and savedLevel under "Level", so the stored level never
	 * goes down.
	 */
	int level, savedLevel;
	/**
	 * "user" marks that no name is known yet; Facebook or the stored preferences replace it only
	 * while it still equals "user", ignoring case.
	 */
	static String firstName = "user";
	public static MainActivity mainActivity;
	static AdService adService;
	static Context context;
	/**
	 * Holds the user's full name after the profile request completes and goes back to " connect "
	 * when the session closes.
	 */
	static String fbStatus = " connect ";
	private static final int REAUTH_ACTIVITY_CODE = 100;
	static GoogleApiClient googleApiClient;

	/**
	 * Every new instance overwrites these statics, so they point to the latest activity.
	 */
	public MainActivity() {
		context = this;
		mainActivity = this;
	}

	private Session.StatusCallback fCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Session changes that arrive while the activity is paused are ignored; isResumed is
			// set in onResume and cleared in onPause.
			if (isResumed) {

				if (state.isOpened()) {
					makeMeRequest(session);

				}

				if (state.isClosed()) {
					fbStatus = " connect ";
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// For making ACTIVITY full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// to keep screen on
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_main);
		
		// View in XML file for ad service to show ads
		relativeLayout = findViewById(R.id.layoutId);

		// Enabling ad
		adService = new AdService();
		adService.addView(this, relativeLayout, true, true, GameInfo.STORE_ID,
				GameInfo.GAME_ID, true);

		// For facebook integration
		uiHelper = new UiLifecycleHelper(this, fCallback);
		// The helper must be given each lifecycle event, so onResume, onPause, onDestroy,
		// onSaveInstanceState and onActivityResult all forward to it.
		uiHelper.onCreate(savedInstanceState);
	}

	// for accessing your FB status
	private void makeMeRequest(final Session session) {
		Request request = Request.newMeRequest(session,
				new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, Response response) {

						// The result is dropped if the active session changed between sending the
						// request and getting the reply.
						if (session == Session.getActiveSession()) {
							if (user != null) {
								fbStatus = user.getName();
								if (firstName.equalsIgnoreCase("user")) {
									firstName = user.getFirstName();
								}
							}
						}
						response.getError();

					}
				});
		// The request runs in the background, so fbStatus and firstName change only when
		// onCompleted is called later.
		request.executeAsync();

	}
	
	// For erasing data from app And
	// making sure that user is signInto google play account
	void resetAppData() {
		savedScore = 0;
		level = 0;
		savedLevel = 0;
		firstName = "user";

		SoundManager.isSound = true;
		setSound();

		// Clearing the token information means the next fbConnect has to log in again.
		if (Session.getActiveSession().isOpened()) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}

		// Signs out of Play Games and disconnects only when signed in, but a new user-initiated
		// sign-in starts either way.
		if (mainActivity.isSignedIn()) {
			Games.signOut(googleApiClient);
			googleApiClient.disconnect();
		}
		mainActivity.beginUserInitiatedSignIn();
	}

	// Storing and Accessing Data
	private void getState() {

		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);

		// Sound defaults to on when nothing has been saved yet.
		isSound = sharedPreferences.getBoolean("sound", true);

		SoundManager.isSound = isSound;

		// Score and level are saved as strings and parsed back here; a stored value that is not a
		// number would make parseInt throw.
		if (sharedPreferences.contains("Score")) {
			MainActivity.savedScore = (Integer.parseInt(sharedPreferences
					.getString("Score", null)));

		}
		if (sharedPreferences.contains("Level")) {
			savedLevel = (Integer.parseInt(sharedPreferences.getString("Level",
					null)));
			// Both level fields start from the same stored value, and play can then raise level
			// above savedLevel.
			level = (Integer.parseInt(sharedPreferences.getString("Level",
					null)));

		}

		// A stored name is used only if the profile request has not already set one.
		if (firstName.equalsIgnoreCase("user")) {
			if (sharedPreferences.contains("FirstName"))
				firstName = sharedPreferences.getString("FirstName", null);
		}
	}

	// for saving sound state
	public void setSound() {
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putBoolean("sound", SoundManager.isSound);

		editor.commit();

	}

	void saveState() {

		// Save user preferences. We can retrieve these later
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putString("Score", String.valueOf(MainActivity.savedScore));

		// Commit to storage
		editor.commit();

		// For example, level 3 with savedLevel 5 stores "5".
		if (level > savedLevel)
			editor.putString("Level", String.valueOf(level));
		else
			editor.putString("Level", String.valueOf(savedLevel));
		editor.commit();

		// A null or empty name is not written, so the name saved earlier stays.
		if (firstName != null && firstName.length() > 0) {
			editor.putString("FirstName", firstName);
			editor.commit();
		}

	}
	
	@Override
	public void onBackPressed() {
		try {
			// On the main page, back does not leave: if the menu is shown it sets isDec and
			// arrowAngle and plays the tap sound at 0.75 speed, and in every case it sets
			// isDialog. Every other page returns through its own mainPage, and the splash screen
			// does nothing.
			if (GameCanvas.isMainPage) {
				if (GameCanvas.mainPage.isShowMenu) {
					GameCanvas.mainPage.isDec = true;
					GameCanvas.mainPage.arrowAngle = 315;
					GameCanvas.soundManager.playSound(1, 0.75f);
				}
				GameCanvas.mainPage.isDialog = true;
			} else if (GameCanvas.isPlayPage) {
				GameCanvas.playPage.mainPage();
			} else if (GameCanvas.isHelpPage) {
				GameCanvas.helpPage.mainPage();
			} else if (GameCanvas.isAboutPage) {
				GameCanvas.aboutPage.mainPage();
			} else if (GameCanvas.isLevelPage) {
				GameCanvas.levelPage.mainPage();
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception in Main Activity having back button", e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The method returns true for every key, whichever key was pressed.
		super.onKeyDown(keyCode, event);
		try {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// The music stream is the one SoundManager's pool and player use, and FLAG_SHOW_UI
				// shows the system volume bar.
				GameCanvas.soundManager.audioManager.adjustStreamVolume(
						AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
			}

			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				GameCanvas.soundManager.audioManager.adjustStreamVolume(
						AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
			}

			// Zoom keys also change music volume.
			if (keyCode == KeyEvent.KEYCODE_ZOOM_IN) {
				GameCanvas.soundManager.audioManager.adjustStreamVolume(
						AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
			}

			if (keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
				GameCanvas.soundManager.audioManager.adjustStreamVolume(
						AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);

			}
		} catch (Exception e) {
			Log.d(TAG, "Exception in onKeyDown method", e);
		}

		return true;
	}

	
	/*-------------------------------------------------------------------------------------------------- Activity Life Cycle methods
	 --------------------------------------------------------------------------------------------------------*/
	@Override
	public void onPause() {
		super.onPause();
		// Progress is saved on every pause, so it is kept even if the process is killed while in
		// the background.
		saveState();
		adService.StopAdService();

		AppEventsLogger.deactivateApp(this);

		uiHelper.onPause();
		isResumed = false;
		
		// onResume restarts the music only after the splash screen and when sound is on, and
		// pauses it again if the game itself is paused.
		GameCanvas.soundManager.mediaPlayer.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adService.StartAdService();
		uiHelper.onResume();
		AppEventsLogger.activateApp(this);
		isResumed = true;

		if (!GameCanvas.isSplashScreen) {
			if (SoundManager.isSound) {
				GameCanvas.soundManager.mediaPlayer.start();
				if (GameCanvas.isPlayPage
						&& PlayPage.isPause)
					GameCanvas.soundManager.mediaPlayer.pause();
			}
		}
		// Preferences are reloaded on every resume, after the music decision above, which uses the
		// SoundManager.isSound value from before.
		getState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REAUTH_ACTIVITY_CODE) {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	// for connecting to fb
	void fbConnect() {
		try {
			// Passing true lets the login UI open, and state changes go to fCallback.
			Session.openActiveSession(this, true, fCallback);

		} catch (Exception e) {
			Log.d(TAG, "Exception in fbConnect", e);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onSignInFailed() {

	}

	@Override
	public void onSignInSucceeded() {

		// The client is kept so that resetAppData can sign out and disconnect.
		googleApiClient = getApiClient();

	}

}
