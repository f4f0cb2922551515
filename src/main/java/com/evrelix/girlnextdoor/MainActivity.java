package com.evrelix.girlnextdoor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.syleno.tools.general.android.development.AndroidExt;
import com.mopub.mobileads.MoPubView;

import net.frontapp.international.AppService;

/**
 * This is the main activity for the game. Primary responsibilities include
 * handling activity pause/resume events.
 */
public class MainActivity extends Activity {

	private AndroidExt m_android;

	/** A Boolean when the application is in the process of being destroyed */
	public boolean mAppDestroy = false;

	private static final String TAG = "Girl Next Door NewCN";

	private View mFrameView;

	/** Coordinates of touch */
	public float mTouchX = 0.0f;
	public float mTouchY = 0.0f;

	/** Flag for preferences */
	public boolean notStarted = true;

	/** Preferences */
	private SharedPreferences mPrefs = null;

	/** Surfaceview canvas */
	private CanvasView.CanvasThread mCanvasThread = null;
	private CanvasView mCanvasView = null;

	private TextView mCanvasText; // The text member variable for this screen.

	/**
	 * Menu item ids
	 */
	private static final int MENU_STOP = 1;
	private static final int MENU_RESUME = 2;

	/**
	 * Default Flurry analytics variable and settings
	 */
	private String FLURRY_APP_ID = "YOUR_FLURRY_APP_ID"; // Flurry Stuff

	/**
	 * Ads for navigation bar
	 */
	private boolean active_ADMOB = false; // Set this FALSE if not using ads
	private boolean active_MOPUB = true;
	private boolean active_FLURRY = true;

	/**
	 * Struct to keep Admob ad view
	 */
	private AdView adView = null;
	public boolean adVisible = false;
	/**
	 * Moppub ad view
	 */
	private MoPubView mAdView = null;

	/**
	 * Flag for splash intro visibility
	 */
	public boolean introVisible = true;

	/**
	 * Handler for heartbeat threads
	 */
	RefreshHandler mRedrawHandler = null;
	public long mSleepTime = 1000;

	public SoundPool mSoundPool;
	public int mSoundID[] = new int[10];
	public boolean mSoundLoaded = false;

	/**
	 * Create the menu options for the menu
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_STOP, 0, R.string.menu_stop);
		menu.add(0, MENU_RESUME, 0, R.string.menu_resume);

		return true;
	}

	/** Defines behavior when a menu item is selected */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_STOP:
			finish();
			return true;
		case MENU_RESUME:
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Initialize SDK
		AppService.initSDK(this);

		Log.w("ONCREATE", "Begin");

		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Orientation is locked to portrait, so onConfigurationChanged below only logs and nothing
		// is rebuilt.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Log.w("ONCREATE", "SetContentView Begin");
		setContentView(R.layout.canvas_layout);
		
		m_android = new AndroidExt(MainActivity.this);
		m_android.addMenueAdLayoutBtn(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		Log.w("ONCREATE", "SetContentView Done");
		notStarted = true;

		// Initialize able active ad view
		adView = null;
		mAdView = null;
		adVisible = true;
		introVisible = true;

		Log.w("ONCREATE", "SetFrameView Begin");
		mFrameView = findViewById(R.id.frameView1);
		Log.w("ONCREATE", "SetFrameView Done");

		// Allocate the canvas and text views
		Log.w("ONCREATE", "mCanvasView = findViewById Begin");
		mCanvasView = findViewById(R.id.mycanvas);
		Log.w("ONCREATE", "mCanvasView = findViewById Done");

		// This cached thread is used right away below; the touch, pause and resume handlers call
		// getThread again because onResume may create a new thread.
		mCanvasThread = mCanvasView.getThread();
		mCanvasText = findViewById(R.id.text);

		mCanvasView.setTextView(mCanvasText);

		// Preferences are stored in a file named after this class, so renaming or moving the class
		// starts with an empty file and a best score of 0.
		mPrefs = getSharedPreferences(getClass().getName(), MODE_PRIVATE);
		// Defaults to 0 when nothing was saved yet; onPause writes the value back under the same
		// "high_score" key.
		mCanvasView.mBestScore = mPrefs.getLong("high_score", 0);
		Log.w("BESTSCORE", "Best Score = "
				+ String.valueOf(mCanvasView.mBestScore));

		// notStarted is set true a few lines above, so this block runs on every onCreate.
		if (notStarted == true) {
			notStarted = false;

			if (active_ADMOB)
				StartAdMob();
			if (active_MOPUB)
				StartMoPub();

		}

		mCanvasView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent me) {

				// If the CanvasThread exists
				int action = me.getAction();
				// DOWN and MOVE both forward the latest coordinates; UP and CANCEL both end the
				// touch, so a cancelled gesture is handled like a release.
				if (action == MotionEvent.ACTION_MOVE
						|| action == MotionEvent.ACTION_DOWN) {

					mTouchX = me.getX();
					mTouchY = me.getY();

					mCanvasThread = mCanvasView.getThread();
					if (mCanvasThread != null) {
						mCanvasThread.doTouchEvent(mTouchX, mTouchY);
					}
				} else if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					mCanvasThread = mCanvasView.getThread();
					if (mCanvasThread != null) {
						mCanvasThread.doTouchUpEvent();
					}
				}

				// Returning true for every event claims the gesture, so the later MOVE and UP
				// events of the same gesture are delivered here.
				return true;
			}
		});

		mCanvasView.Audio_Init(this);

		// Initialize thread
		if (savedInstanceState == null) {
			// we are being started fresh so initialize the thread to READY
			Log.w(this.getClass().getName(),
					"savedInstanceState is null - calling thread.setState(READY)");

			// A fresh start begins at STATE_READY. A recreated activity instead restores the thread
			// from the bundle filled by saveState in onSaveInstanceState.
			mCanvasThread.setState(CanvasView.STATE_READY);
		} else {
			// We are being recreated from a previous state
			Log.w(this.getClass().getName(),
					"savedInstanceState is valid - calling thread.restoreState()");
			mCanvasThread.restoreState(savedInstanceState);
		}

		// Initialize the refresh handler (heartbeat)
		mRedrawHandler = new RefreshHandler();
		// First heartbeat fires 500 ms after creation and then every mSleepTime milliseconds.
		mSleepTime = 500;
		mRedrawHandler.sleep(mSleepTime);

		Log.w("ONCREATE", "DONE mFrameView");

	}

	public void StartMoPub() {
		boolean moPubEnable = true;
		if (moPubEnable) {

			Log.w("START MOPUB", "TRY starting mopub...");
		}
	}

	public void StartAdMob() {

	}

	/**
	 * Created on the main thread in onCreate, so handleMessage runs on that thread and may touch
	 * views directly.
	 */
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			Log.w("REFRESHHANDLER", "Refresh Message Received...");

			// Only process if the app is running. It's possible for mCanvasView
			// to become null
			// after the app finishes running so we need to be sure it doesn't.
			if (!mAppDestroy) {
				if (mCanvasView != null) {

					// The ready state shows the intro text
					if (mCanvasView.mMode == CanvasView.STATE_READY) {
						// introVisible and adVisible record the last visibility that was applied,
						// so views are only changed when the mode changes.
						if (!introVisible) {
							mCanvasText.setVisibility(View.VISIBLE);
							introVisible = true;
						}

					} else {
						if (introVisible == true) {
							mCanvasText.setVisibility(View.INVISIBLE);
							introVisible = false;
						}
					}

					if (active_ADMOB && adView != null) {
						// AdMob is shown while running, won, lost and between players. The MoPub
						// branch below leaves out the next-player state, and both branches write
						// the same adVisible flag.
						if ((mCanvasView.mMode == CanvasView.STATE_RUNNING)
								|| (mCanvasView.mMode == CanvasView.STATE_WIN)
								|| (mCanvasView.mMode == CanvasView.STATE_LOSE)
								|| (mCanvasView.mMode == CanvasView.STATE_NEXTPLAYER)) {
							if (!adVisible) {
								adView.setVisibility(View.VISIBLE);
								adView.bringToFront();
								adVisible = true;
							}
						} else {
							if (adVisible) {
								adView.setVisibility(View.INVISIBLE);
								adVisible = false;
							}
						}
					}

					

					if (active_MOPUB && (m_android != null)) {
						
						Log.w("REFRESHHANDLER","m_android!=NULL VISIBLE: "+String.valueOf(adVisible)+" STATE: "+String.valueOf(mCanvasView.mMode));
						
					
						if ((mCanvasView.mMode == CanvasView.STATE_RUNNING)
								|| (mCanvasView.mMode == CanvasView.STATE_WIN)
								|| (mCanvasView.mMode == CanvasView.STATE_LOSE)) {
							if (!adVisible) {
								Log.w("REFRESH","SET AD VISIBLE");
								adVisible = true;
							}
						} else {
							if (adVisible) {
								Log.w("REFRESH","SET AD NON-VISIBLE");
							
								adVisible = false;
							}
						}
					}


				}

				// Rescheduling happens even when mCanvasView is null, so the heartbeat keeps
				// running until destroy.
				sleep(mSleepTime);

			}

		}

		/**
		 * Sleep for delay
		 * 
		 * @param delay
		 *            The delay in milliseconds
		 */
		public void sleep(long delay) {
			// Dropping any pending tick keeps at most one heartbeat message queued, so repeated
			// sleep calls never start parallel loops.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delay);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.w("ONPAUSE", "checking mCanvasView");
		

		if (mCanvasView != null) {
			Log.w("ONPAUSE", "Saving game data!...");

			// Save the persist data...
			SharedPreferences.Editor ed = mPrefs.edit();
			// The best score is saved on every pause, and commit writes it synchronously before
			// the thread is paused.
			ed.putLong("high_score", mCanvasView.mBestScore);
			ed.commit();

			mCanvasThread = mCanvasView.getThread();
			if (mCanvasThread != null)
				mCanvasThread.pause();
			
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		Log.w("ONSTART", "onStart() called");

		// Paired with onEndSession in onStop, so each visible period becomes one analytics
		// session.
		if (active_FLURRY)
			FlurryAgent.onStartSession(this, FLURRY_APP_ID);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		m_android.destroyMenueAdLayoutBtn();

		Log.w("ONDESTROY", "onDestroy() called");
		// Setting this flag before the thread wait stops the heartbeat from touching views during
		// teardown.
		mAppDestroy = true;

		if (active_ADMOB)
			if (adView != null)
				adView.destroy();

		if (mCanvasView != null) {
			mCanvasView.Audio_Destroy();

			Log.w("ONDESTROY", "WAITING FOR THREAD TO TERMINATE");
			// Spins on the main thread until getThread returns null. DestroyGame runs only after
			// that point.
			while (mCanvasView.getThread() != null)
				; // Wait for the thread to terminate itself
			Log.w("ONDESTORY", "THREAD TERMINATED");

			mCanvasView.DestroyGame();
		}

		Log.w("ONDESTROY", "GAME DESTROYED");

	}

	@Override
	public void onStop() {
		super.onStop();

		Log.w("ONSTOP", "onStop() called");

		if (active_FLURRY)
			FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.w("ONRESUME", "onResume() called");

		if (mCanvasView != null) {
			// A thread that ended while the activity was in the background is recreated here
			// before being unpaused.
			if (mCanvasView.getThread() == null) {
				Log.w("ONRESUME", "THREAD==NULL calling createThread()");

				mCanvasView.createThread(this); // Create the thread					
			}

			mCanvasThread = mCanvasView.getThread();
			if (mCanvasThread != null) {
				mCanvasThread.unpause();
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		if (mCanvasView != null) {
			mCanvasThread = mCanvasView.getThread();
			if (mCanvasThread != null)
				mCanvasThread.saveState(outState);

		}
		Log.w(this.getClass().getName(), "onSaveInstanceState called");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.w("onConfigurationChange", "CONFIGURATION CHANGE CALLED");

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.w("onConfigurationChange", "LANDSCAPE");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.w("onConfigurationChange", "PORTRAIT");
		}
	}

	/**
	 * Listener for Admob ads
	 */
	private AdListener admobAdListener = new AdListener() {
		@Override
		public void onReceiveAd(Ad ad) {
			Log.w(TAG, "Admob onReceiveAd");
		}

		@Override
		public void onPresentScreen(Ad ad) {

		}

		@Override
		public void onLeaveApplication(Ad ad) {

		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
			Log.e(TAG, "Admob onFailedToReceiveAd");

		}

		@Override
		public void onDismissScreen(Ad ad) {

		}
	};

}
