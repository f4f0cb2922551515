package com.evrelix.girlnextdoor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the window system's part for the game under Robolectric: a surface that draws into a
 * 320x477 Bitmap, the surface callbacks in the order the window system makes them, and touches
 * sent to the CanvasView as a finger would send them. Everything else is the app's own.
 */
class GameHost {

	/** A SurfaceView whose holder locks a Canvas on a Bitmap and keeps the callbacks. */
	@Implements(SurfaceView.class)
	public static class ShadowBitmapSurfaceView extends ShadowSurfaceView {
		private final BitmapHolder holder = new BitmapHolder();

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	public static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		final Bitmap bitmap = Bitmap.createBitmap(320, 477, Bitmap.Config.ARGB_8888);

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// A display posts about every 10 ms; the lock waits for it as a real surface does
			sleep(10);
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas() {
			return lockCanvas(null);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}
	}

	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final CanvasView view;
	final BitmapHolder holder;

	/** Launches MainActivity and brings its surface up, which starts the game thread. */
	GameHost() {
		this(Robolectric.buildActivity(MainActivity.class).setup());
	}

	GameHost(ActivityController<MainActivity> controller) {
		this.controller = controller;
		activity = controller.get();
		view = activity.findViewById(R.id.mycanvas);
		holder = (BitmapHolder) view.getHolder();
		createSurface();
	}

	/** Brings the surface up and returns once the game thread has drawn on it. */
	void createSurface() {
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 477);
		waitFor("a frame", () -> view.mButtonArray != null);
	}

	/** Leaves the app; the window system takes the surface away once the activity has stopped. */
	void stop() {
		controller.pause().stop();
		view.surfaceDestroyed(holder);
	}

	void destroy() {
		if (view.getThread() != null)
			stop();
		controller.destroy();
	}

	/** Recreates the activity as a configuration change does, and brings its surface up. */
	GameHost recreate() {
		Bundle state = new Bundle();
		controller.pause().stop().saveInstanceState(state);
		view.surfaceDestroyed(holder);
		controller.destroy();
		return new GameHost(Robolectric.buildActivity(MainActivity.class).setup(state));
	}

	void touch(int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A tap: down then up; returns once the game thread has taken it and drawn a frame. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		waitFor("the tap taken", () -> view.mTouchEventArray.isEmpty());
		sleep(40);
	}

	void tapPlay() {
		tap(200, 260);
	}

	void tapSign() {
		tap(160, 160);
	}

	void tapSkip() {
		tap(100, 440);
	}

	/** Runs the main looper (the heartbeat) for the given time. */
	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Sleeps in real time: Robolectric's SystemClock.sleep only moves its own clock. */
	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Waits in real time, up to 5 s, for the game thread to reach a condition, read between two
	 * of its frames.
	 */
	void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 500 && !holds(condition); i++)
			sleep(10);
		assertTrue("timed out waiting for " + what, holds(condition));
	}

	private boolean holds(BooleanSupplier condition) {
		synchronized (holder) {
			return condition.getAsBoolean();
		}
	}

	/** Runs a change of the game's state under the lock the game thread draws with. */
	void locked(Runnable change) {
		synchronized (holder) {
			change.run();
		}
	}

	<T> T get(String field) {
		synchronized (holder) {
			return ReflectionHelpers.getField(view, field);
		}
	}

	void set(String field, Object value) {
		locked(() -> ReflectionHelpers.setField(view, field, value));
	}

	long score() {
		return this.<long[]>get("mScore")[0];
	}

	void setScore(long score) {
		locked(() -> this.<long[]>get("mScore")[0] = score);
	}

	int doorState() {
		return get("mDoorState");
	}

	int girlState() {
		return get("mGirlState");
	}

	/**
	 * Taps Play; the visitor knocking then counts as the one of the given index. Returns the index
	 * of the one the game picked, whose image shows.
	 */
	int play(int girl) {
		tapPlay();
		int picked = get("mGirlIndex");
		set("mGirlIndex", girl);
		return picked;
	}

	/** Opens the door to the visitor and waits until she may be sent off. */
	void openDoor() {
		tapSign();
		waitFor("the door open", () -> doorState() == CanvasView.DOORSTATE_OPEN);
	}

	/** What the game's SoundPool has played. */
	static ShadowSoundPool sounds() {
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
		return Shadow.extract(pool);
	}

	/** How often the game's SoundPool has played these sounds, all told. */
	static int played(int... resources) {
		int count = 0;
		for (int resource : resources)
			count += sounds().getResourcePlaybacks(resource).size();
		return count;
	}

	/** How many visitors may still come before the order is shuffled anew. */
	int available() {
		int count = 0;
		for (boolean free : view.mAvailGirl)
			count += free ? 1 : 0;
		return count;
	}

	/** The colour the game last drew at a point of the surface. */
	int pixel(int x, int y) {
		synchronized (holder) {
			return holder.bitmap.getPixel(x, y);
		}
	}

	/** The colour of a (one-colour placeholder) drawable. */
	int colour(int drawable) {
		return android.graphics.BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(5, 5);
	}

	/** Whether the colour shows anywhere in a rectangle of the surface. */
	boolean shows(int colour, int left, int top, int right, int bottom) {
		synchronized (holder) {
			for (int y = top; y < bottom; y++)
				for (int x = left; x < right; x++)
					if (holder.bitmap.getPixel(x, y) == colour)
						return true;
		}
		return false;
	}

	/** Writes what the screen shows now, the surface with the window's views over it, to a PNG file. */
	void screenshot(String path) throws Exception {
		Bitmap screen;
		synchronized (holder) {
			screen = holder.bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		activity.findViewById(android.R.id.content).draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream(path)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
