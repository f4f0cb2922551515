package com.evrelix.girlnextdoor;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

/**
 * My Sound Manager class
 */
public class SoundManager {

	/**
	 * All state is static and shared by every caller. cleanup resets _instance, so initManager
	 * must run again before any further use.
	 */
	private static SoundManager _instance = null;

	private static SoundPool mSoundPool = null;
	private static HashMap<Integer, Integer> mSoundPoolMap = null;
	private static AudioManager mAudioManager = null;
	private static Context mContext = null;

	/**
	 * Music player
	 */
	private static MediaPlayer mMusicPlayer = null;

	/**
	 * Private constructor for singleton behavior
	 */
	private SoundManager() {

	}

	/**
	 * Static call for a getInstance
	 * 
	 * @return Returns the SoundManager instance
	 */
	public static synchronized SoundManager getInstance() {
		if (_instance == null)
			_instance = new SoundManager();

		return _instance;
	}

	/**
	 * Init the sound manager
	 * 
	 * @param theContext
	 *            The context of the object
	 * @param maxStreams
	 *            The maximum number of streams to create
	 */
	public void initManager(Context theContext, int maxStreams) {
		// The context is replaced on every call, but the pool, map and audio manager are built
		// only once, so maxStreams takes effect only on the first call after cleanup.
		mContext = theContext;

		if (mSoundPool == null)
			mSoundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);

		if (mSoundPoolMap == null)
			mSoundPoolMap = new HashMap<Integer, Integer>();

		if (mAudioManager == null)
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

	}

	/**
	 * Preload a sound into the manager
	 * 
	 * @param soundindex
	 *            The preallocated index of the sound
	 * @param resID
	 *            The resource id of R.raw.<sound>
	 */
	public void loadSound(int soundindex, int resID) {
		// A reused soundindex overwrites the earlier sample id in the map without unloading that
		// sample from the pool.
		mSoundPoolMap.put(soundindex, mSoundPool.load(mContext, resID, 1));

	}

	/**
	 * Play a sound
	 * 
	 * @param soundindex
	 *            The index of the preallocated sound
	 * @param volume
	 *            The maximum volume of the sound (0.0 to 1.0)
	 * @param pan
	 *            The panning applied from the left speaker to the other side
	 *            (negative pan)
	 * @param playSpeed
	 *            The speed at which to play
	 * @param numLoops
	 *            The number of times to loop (0-inf., -1 for loop indefinitely)
	 * @param priority
	 *            The priority of the sound
	 * @return Returns the streamID or ID of the sound
	 */
	public int playSound(int soundindex, float volume, float pan, float playSpeed, int numLoops, int priority) {

		float volumeL = 0;
		float volumeR = 0;
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// calculate the volume of the side panned away from
		volumeR = (volume - Math.abs(pan) * volume);

		if (volumeR > 1)
			volumeR = 1;
		else if (volumeR < 0)
			volumeR = 0;

		// With a stream volume of 10, a volume of 0.8 panned 0.5 to the left gives levels of left 8
		// and right 4; panning right swaps the two sides.
		if (pan < 0) {
			// left volume if panned left
			volumeL = volume * streamVolume;
			volumeR = volumeR * streamVolume;
		} else if (pan > 0) {
			// right volume if panned right; reversing ProportionL/R variables
			volumeL = volumeR * streamVolume;
			volumeR = volume * streamVolume;
		} else {
			// default state for no pan or volume decrease
			volumeL = volume * streamVolume;
			volumeR = volume * streamVolume;
		}

		// Each side is capped at the stream's maximum level.
		if (volumeL > maxVolume)
			volumeL = maxVolume;
		if (volumeR > maxVolume)
			volumeR = maxVolume;

		// SoundPool takes each side as a gain from 0 to 1, the level's share of the stream's maximum.
		volumeL = volumeL / maxVolume;
		volumeR = volumeR / maxVolume;

		Log.w("PLAYSOUND", "LOOP: " + String.valueOf(numLoops) + " LVOL: " + String.valueOf(volumeL) + " RVOL: "
				+ String.valueOf(volumeR) + " STRMVOL: " + String.valueOf(streamVolume) + " MAXVOL: "
				+ String.valueOf(maxVolume));

		// soundindex must have been loaded first; otherwise get returns null and unboxing it
		// throws.
		int streamID = mSoundPool.play(mSoundPoolMap.get(soundindex), volumeL, volumeR, priority, numLoops, playSpeed);

		// Pass this stream id to setLoop or stopSound.
		return streamID;

	}

	/**
	 * Set the loop count of a sound
	 * 
	 * @param streamID
	 *            The streamID of the sound
	 * @param loopcount
	 *            The loop count (-1 for infinite)
	 */
	public void setLoop(int streamID, int loopcount) {
		mSoundPool.setLoop(streamID, loopcount);
	}

	/**
	 * Stop a sound
	 * 
	 * @param streamID
	 *            The stream id of the sound
	 */
	public void stopSound(int streamID) {
		mSoundPool.stop(streamID);
	}

	/**
	 * Play music
	 * 
	 * @param resID
	 *            The resource id of the music
	 * @param toloop
	 *            If true, the music is looped
	 */
	public void playMusic(int resID, boolean toloop) {

		// End the current music if any
		if (mMusicPlayer != null) {
			Log.w("PLAYMUSIC", "ENDING CURRENT MUSIC");
			// The previous player is released before a new one is created, so at most one
			// MediaPlayer is held.
			endMusic();
		}

		Log.w("PLAYMUSIC", "START NEW MUSIC LOOP: " + String.valueOf(toloop));

		mMusicPlayer = MediaPlayer.create(mContext, resID);

		// If create fails and returns null, nothing plays and mMusicPlayer stays null.
		if (mMusicPlayer != null) {
			float streamVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			mMusicPlayer.setVolume(streamVolume, streamVolume);
			mMusicPlayer.setLooping(toloop);

			if (!toloop) {
				mMusicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					public void onCompletion(MediaPlayer mp) {
						Log.w("MUSICPLAYER ONCOMPLETIONLISTENER", "MUSIC IS COMPLETED!");
					}
				});
			}

			startMusic();
		}

	}

	/**
	 * Start the current music
	 */
	public void startMusic() {
		// Needs a current player; startMusic and stopMusic do not check for null.
		mMusicPlayer.start();
	}

	/**
	 * Stop the current music
	 */
	public void stopMusic() {
		mMusicPlayer.stop();

	}

	/**
	 * End the current music
	 */
	public void endMusic() {
		mMusicPlayer.stop();
		mMusicPlayer.release();
		// Clearing the field lets playMusic and cleanup tell that no player is held.
		mMusicPlayer = null;

	}

	/**
	 * Cleanup the sound manager
	 */
	public void cleanup() {
		Log.w("SOUNDMANAGER::CLEANUP", "Release SoundPool");

		if (mMusicPlayer != null) {
			endMusic();
		}

		// Assumes initManager ran since the last cleanup, because the pool, map and audio manager
		// are used without null checks.
		mSoundPool.release();
		mSoundPool = null;

		mSoundPoolMap.clear();
		mSoundPoolMap = null;

		mAudioManager.unloadSoundEffects();
		mAudioManager = null;

		mContext = null;

		_instance = null;

	}
}
