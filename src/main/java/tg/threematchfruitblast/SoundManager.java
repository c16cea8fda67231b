/*
 * Plays short sound effects through a SoundPool and the looping background music through a
 * MediaPlayer. The constructor loads seven effects under keys 1–7 and prepares the music to loop
 * without starting it; MainActivity starts and pauses the music. playSound checks the static
 * isSound flag and scales the volume by the current music-stream level. playLoopedSound stores
 * each stream ID by key so that stopSound can stop that loop, and cleanup releases the pool.
 */
package tg.threematchfruitblast;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {

	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	private HashMap<Integer, Integer> loopedStreamMap;
	public AudioManager audioManager;
	public static boolean isSound;
	private Context context;
	private SoundManager soundManager;
	MediaPlayer mediaPlayer;

	public SoundManager(Context context) {

		this.context = context;
		// At most six effects can play at the same time.
		soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
		loopedStreamMap = new HashMap<Integer, Integer>();
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		loadSounds();

		mediaPlayer = MediaPlayer.create(this.context, R.raw.bgmusic);
		playBackgroundMusic();
		soundManager = this;

	}

	public synchronized SoundManager getInstance() {
		if (soundManager == null) {
			soundManager = new SoundManager(GameCanvas.context);
		}
		return soundManager;
	}

	private void playBackgroundMusic() {
		mediaPlayer.setLooping(true);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

	}

	public void addSound(int index, int soundID) {
		// Reusing a key replaces the sound stored under it.
		soundPoolMap.put(index, soundPool.load(context, soundID, 1));
	}

	private void loadSounds() {

		// These keys are the numbers callers pass to playSound, such as 1 for the tap sound.
		soundPoolMap.put(1, soundPool.load(context, R.raw.tap, 1));
		soundPoolMap.put(2, soundPool.load(context, R.raw.candy_blast, 1));
		soundPoolMap.put(3,soundPool.load(context, R.raw.special_aperance, 1));
		soundPoolMap.put(4, soundPool.load(context, R.raw.result_sound, 1));
		soundPoolMap.put(5, soundPool.load(context, R.raw.combo4, 1));
		soundPoolMap.put(6, soundPool.load(context, R.raw.combo5, 1));
		soundPoolMap.put(7, soundPool.load(context, R.raw.swapcrop, 1));
	}

	public void playSound(int index, float speed) {
		if (isSound) {
			// The volume is a ratio of the music level: level 5 of a maximum of 15 plays both
			// channels at 0.333.
			float streamVolume = (float) audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Priority 1, loop 0 plays the sound once, at a rate given by speed.
			soundPool.play(soundPoolMap.get(index), streamVolume, streamVolume,
					1, 0, speed);
		}
	}

	public void playLoopedSound(int index, float speed) {
		// Unlike playSound, this does not check isSound; loop -1 repeats the sound until stopSound
		// is called.
		float streamVolume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A second call for the same key overwrites the stored stream ID.
		loopedStreamMap.put(index, soundPool.play(soundPoolMap.get(index),
				streamVolume, streamVolume, 1, -1, speed));
	}

	/**
	 * Stops the stream that playLoopedSound last started for this index.
	 */
	public void stopSound(int index) {
		// The index must have been passed to playLoopedSound first, or the lookup returns null and
		// unboxing it throws.
		soundPool.stop(loopedStreamMap.get(index));
	}

	public void cleanup() {
		soundPool.release();
		// After cleanup the pool is gone, so no play or stop method can be used on this instance.
		soundPool = null;
		soundPoolMap.clear();
		audioManager.unloadSoundEffects();
		soundManager = null;
	}

}
