package com.evrelix.girlnextdoor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.SoundPool;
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

	void createSurface() {
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 477);
	}

	/** Takes the surface away, as the window system does before the activity is destroyed. */
	void destroy() {
		if (view.getThread() != null)
			view.surfaceDestroyed(holder);
		controller.pause().stop().destroy();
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

	/** Waits in real time, up to 5 s, for the game thread to reach a condition. */
	void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			sleep(10);
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Runs a change of the game's state under the lock the game thread draws with. */
	void locked(Runnable change) {
		synchronized (holder) {
			change.run();
		}
	}

	<T> T get(String field) {
		return ReflectionHelpers.getField(view, field);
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

	/** Plays a round up to a visitor of the given index knocking at the shut door. */
	void play(int girl) {
		tapPlay();
		waitFor("a visitor knocking", () -> girlState() == CanvasView.GIRLSTATE_READY);
		set("mGirlIndex", girl);
	}

	/** Opens the door to the visitor and waits until she may be sent off. */
	void openDoor() {
		tapSign();
		waitFor("the door open", () -> doorState() == CanvasView.DOORSTATE_OPEN);
	}

	static ShadowSoundPool sounds(CanvasView view) {
		SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
		return Shadow.extract(pool);
	}

	ShadowSoundPool sounds() {
		return sounds(view);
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
