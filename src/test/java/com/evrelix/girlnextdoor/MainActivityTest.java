/*
 * Drives the app from MainActivity's launch through GameHost: the menu screen, a round from Play
 * through opening the door, skipping, winning and losing, the options menu, leaving and coming
 * back, recreation, closing, and SoundManager on its own. Each test builds its own host, because
 * some write preferences before launch or replace the host. The checks read view fields, count
 * SoundPool playbacks, and compare surface pixels at fixed points of the 320x477 surface with the
 * colour of one-colour placeholder drawables.
 */
package com.evrelix.girlnextdoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** One test for each job the app offers, from MainActivity's launch on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHost.ShadowBitmapSurfaceView.class)
public class MainActivityTest {

	/**
	 * Null until a test builds it; the recreate test replaces it, and the closing test destroys it
	 * itself.
	 */
	private GameHost game;

	@After
	public void tearDown() {
		// Skips destroy when the test has already destroyed the activity, so the controller is not
		// driven through destroy twice.
		if (game != null && !game.activity.isDestroyed())
			game.destroy();
	}

	/**
	 * The preferences file under MainActivity's class name, where high_score is kept.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getName(),
				Context.MODE_PRIVATE);
	}

	private View menuButton() {
		// Child 1 of the content frame is the view added over the layout with addContentView, the
		// menu button.
		return ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(1);
	}

	@Test
	public void startShowsTheMenuScreen() {
		// Written before launch, so the game starts with 42 as its best score.
		prefs().edit().putLong("high_score", 42).commit();
		game = new GameHost();
		// Lets the game thread draw the menu screen for several frames before pixels are read.
		GameHost.sleep(100);

		assertEquals(CanvasView.STATE_READY, game.view.mMode);
		assertEquals(42, game.view.mBestScore);
		assertEquals(View.VISIBLE, game.activity.findViewById(R.id.text).getVisibility());
		// The two points lie inside the splash image and the Play button, and the white search
		// covers the button's label.
		assertEquals(game.colour(R.drawable.splash), game.pixel(20, 400));
		assertEquals(game.colour(R.drawable.button_play), game.pixel(170, 238));
		assertTrue(game.shows(Color.WHITE, 164, 233, 294, 293)); // its label
		FrameLayout.LayoutParams menu = (FrameLayout.LayoutParams) menuButton().getLayoutParams();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, menu.gravity);
		Map<Integer, Integer> sounds = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPoolMap");
		// Launch loads nine sounds into SoundManager's map.
		assertEquals(9, sounds.size());
		game.idle(600);
		// After 600 ms of looper time, message 0 is still queued, so the heartbeat posts itself
		// again.
		assertTrue(game.activity.mRedrawHandler.hasMessages(0));
		assertEquals(1, ShadowLog.getLogsForTag("AppService").size());
		assertEquals(1, ShadowLog.getLogsForTag("FlurryAgent").size());
	}

	@Test
	public void playStartsARound() {
		game = new GameHost();
		game.tapPlay();

		assertEquals(CanvasView.STATE_RUNNING, game.view.mMode);
		assertEquals(1, GameHost.played(R.raw.knock));
		assertEquals(CanvasView.GIRLSTATE_READY, game.girlState());
		// mTalkStrIndex picks the visitor's line from R.array.girltext, and the sign must wrap it
		// onto more than one line.
		String line = game.activity.getResources().getStringArray(R.array.girltext)[game.view.mTalkStrIndex];
		List<String> sign = game.get("mFormatTextArray");
		assertTrue(sign.size() > 1);
		assertEquals(line, String.join("", sign));
		// A round starts with the meter at 35.
		assertEquals(35, game.score());
		assertEquals(game.colour(R.drawable.button_skip), game.pixel(90, 425));
		game.idle(600);
		// The text view is hidden within 600 ms of looper time after the round starts.
		assertEquals(View.INVISIBLE, game.activity.findViewById(R.id.text).getVisibility());
	}

	@Test
	public void openingTheDoorToAWantedVisitorFillsTheMeter() {
		game = new GameHost();
		// shown is the visitor the game picked, whose image is drawn even though index 0 now
		// counts; the pixel check below uses it.
		int shown = game.play(0);
		game.openDoor();

		// A wanted visitor adds 10: 35 + 10 = 45.
		assertEquals(45, game.score());
		assertEquals(1, GameHost.played(R.raw.door_open));
		int[] whistles = { R.raw.whistle, R.raw.whistle1, R.raw.whistle2 };
		// mLastSound indexes this array: that whistle played once, and no other whistle played.
		assertEquals(1, GameHost.played(whistles[game.view.mLastSound]));
		assertEquals(1, GameHost.played(whistles));
		assertEquals(0, GameHost.played(R.raw.dud));
		GameHost.sleep(40);
		// Read after about four more 10 ms frames, at points in the visitor's and the door's
		// images.
		assertEquals(game.colour(game.view.mGirlID[shown]), game.pixel(150, 200));
		assertEquals(game.colour(R.drawable.door_closed), game.pixel(300, 200));
	}

	@Test
	public void openingTheDoorToAnUnwantedVisitorDrainsTheMeter() {
		game = new GameHost();
		// Index 50 counts as unwanted; the meter drops by 35, from 60 to 25.
		game.play(50);
		game.setScore(60);
		game.openDoor();

		assertEquals(25, game.score());
		assertEquals(1, GameHost.played(R.raw.dud));
		assertEquals(0, GameHost.played(R.raw.whistle, R.raw.whistle1, R.raw.whistle2));
		// 25 is above zero, so the round goes on.
		assertEquals(CanvasView.STATE_RUNNING, game.view.mMode);
	}

	@Test
	public void theDoorClosesOnceTheVisitorHasStoodASecond() {
		game = new GameHost();
		game.play(0);
		game.openDoor();
		// Taken once the door is open, so the elapsed time below measures how long the visitor has
		// stood.
		long opened = System.currentTimeMillis();
		game.tap(300, 30);
		// A tap right away is ignored: the door stays open.
		assertEquals(CanvasView.DOORSTATE_OPEN, game.doorState());

		game.waitFor("the visitor done", () -> game.girlState() == CanvasView.GIRLSTATE_NEXT);
		// At least 900 ms, a second with some slack for timing.
		assertTrue(System.currentTimeMillis() - opened >= 900);
		game.tap(300, 30);
		assertEquals(1, GameHost.played(R.raw.door_close));
		game.waitFor("the door shut", () -> game.doorState() == CanvasView.DOORSTATE_CLOSED);
		// Once the door shuts, touches wait for up to 500 ms.
		assertTrue(game.view.mButtonDelay > 0 && game.view.mButtonDelay <= 500);
		assertEquals(CanvasView.GIRLSTATE_READY, game.girlState());
		// The second knock is the next visitor.
		assertEquals(2, GameHost.played(R.raw.knock));
	}

	@Test
	public void skipBringsTheNextVisitorAfterASecond() {
		game = new GameHost();
		game.play(0);
		game.setScore(3);
		long skipped = System.currentTimeMillis();
		game.tapSkip();

		// From 3, the skip leaves the meter at 0, never below.
		assertEquals(0, game.score());
		assertEquals(game.colour(R.drawable.button_skip_down), game.pixel(90, 425));
		// Touches then wait for more than a second.
		assertTrue(game.view.mButtonDelay > 1000);
		game.waitFor("the next visitor", () -> game.girlState() == CanvasView.GIRLSTATE_READY);
		assertTrue(System.currentTimeMillis() - skipped >= 950);
		assertEquals(2, GameHost.played(R.raw.knock));
		assertTrue(game.view.mButtonDelay > 0);
		// an empty meter with the door shut loses nothing yet
		assertEquals(CanvasView.STATE_RUNNING, game.view.mMode);
	}

	@Test
	public void aFullMeterWinsAndPlayStartsANewRound() {
		game = new GameHost();
		game.play(0);
		game.setScore(100);
		GameHost.sleep(100);
		// A full meter with the door shut does not win; the win waits for an opening.
		assertEquals("no win with the door shut", CanvasView.STATE_RUNNING, game.view.mMode);
		// 95 + 10 from a wanted visitor passes 100, and the score shows 100.
		game.setScore(95);
		game.openDoor();

		game.waitFor("the win", () -> game.view.mMode == CanvasView.STATE_WIN);
		assertEquals(100, game.score());
		// The mode turns to win before the victory sound plays, so the sound is waited for.
		assertEquals(0, GameHost.played(R.raw.win));
		game.waitFor("the victory sound", () -> GameHost.played(R.raw.win) == 1);
		assertEquals(game.colour(R.drawable.popup_red), game.pixel(15, 345));
		String victory = game.activity.getString(R.string.message_victory);
		assertEquals(victory, String.join("", game.<List<String>>get("mFormatTextArray")));

		game.waitFor("touches again", () -> game.view.mButtonDelay == 0);
		// All visitors are marked taken, so the count below shows the new round drew a new order.
		game.locked(() -> Arrays.fill(game.view.mAvailGirl, false));
		// A tap on the win popup's button at (250, 430) starts a new round, with the meter back at
		// 35.
		game.tap(250, 430);
		assertEquals(CanvasView.STATE_RUNNING, game.view.mMode);
		assertEquals(35, game.score());
		assertEquals(CanvasView.GIRL_NUMOF - 1, game.available());
	}

	@Test
	public void anEmptyMeterLosesAndMenuReturnsToTheMenuScreen() {
		game = new GameHost();
		game.play(50);
		game.setScore(20);
		game.openDoor();

		game.waitFor("the loss", () -> game.view.mMode == CanvasView.STATE_LOSE);
		// 20 - 35 would be -15, but the meter stops at 0 and the round is lost.
		assertEquals(0, game.score());
		assertEquals(1, GameHost.played(R.raw.lose));
		GameHost.sleep(40);
		assertEquals(game.colour(R.drawable.popup_blue), game.pixel(15, 345));
		String lose = game.activity.getString(R.string.message_losevampire);
		assertEquals(lose, String.join("", game.<List<String>>get("mFormatTextArray")));

		game.tap(60, 430);
		// The first tap lands while mButtonDelay still counts down, so it is ignored.
		assertEquals("touches wait a second", CanvasView.STATE_LOSE, game.view.mMode);
		game.waitFor("touches again", () -> game.view.mButtonDelay == 0);
		game.tap(60, 430);
		// A tap at (60, 430) returns to the menu screen.
		assertEquals(CanvasView.STATE_READY, game.view.mMode);
	}

	@Test
	public void theMenuButtonOpensStopAndResume() {
		game = new GameHost();
		game.tapPlay();
		// performClick returns true as the button has a click listener; that listener opens the
		// options menu.
		assertTrue(menuButton().performClick());

		Menu menu = shadowOf(game.activity).getOptionsMenu();
		assertEquals(game.activity.getString(R.string.menu_stop), menu.getItem(0).getTitle().toString());
		assertEquals(game.activity.getString(R.string.menu_resume), menu.getItem(1).getTitle().toString());
		// Item 1 resumes: the activity stays open and the round keeps running.
		assertTrue(shadowOf(game.activity).clickMenuItem(menu.getItem(1).getItemId()));
		assertFalse(game.activity.isFinishing());
		assertEquals(CanvasView.STATE_RUNNING, game.view.mMode);
		assertTrue(shadowOf(game.activity).clickMenuItem(menu.getItem(0).getItemId()));
		// Item 0 stops: the activity finishes.
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void leavingSavesTheBestScoreAndPausesUntilTheAppComesBack() {
		game = new GameHost();
		game.tapPlay();
		// Set to a value unlike the start's, so the saved number shows it came from here.
		game.view.mBestScore = 77;
		game.stop();
		// Stopping saves the best score, pauses the game and ends the game thread.
		assertEquals(77, prefs().getLong("high_score", 0));
		assertEquals(CanvasView.STATE_PAUSE, game.view.mMode);
		assertNull(game.view.getThread());

		// Coming back creates a new thread and resumes the round before the surface is back;
		// createSurface then lets that thread draw.
		game.controller.restart().start().resume();
		assertNotNull(game.view.getThread());
		assertEquals(CanvasView.STATE_RUNNING, game.view.mMode);
		game.createSurface();
		game.tapSkip();
		// mSkipFrame at 1 shows that the new thread took the skip tap.
		assertEquals(1, (int) game.get("mSkipFrame"));

		// Losing window focus pauses the game, and getting it back resumes it.
		game.view.dispatchWindowFocusChanged(false);
		assertEquals(CanvasView.STATE_PAUSE, game.view.mMode);
		game.view.dispatchWindowFocusChanged(true);
		assertEquals(CanvasView.STATE_RUNNING, game.view.mMode);
	}

	@Test
	public void aRecreatedActivityKeepsDifficultyAndBestScore() {
		game = new GameHost();
		game.view.getThread().setDifficulty(CanvasView.DIFFICULTY_HARD);
		game.view.mBestScore = 88;
		// The new host replaces the old one, so tearDown destroys the new activity.
		game = game.recreate();

		assertEquals(CanvasView.DIFFICULTY_HARD, game.view.mDifficulty);
		assertEquals(88, game.view.mBestScore);
	}

	@Test
	public void closingReleasesTheButtonSoundsThreadAndImages() {
		game = new GameHost();
		game.tapPlay();
		// Kept before destroy, which leaves getThread returning null.
		Thread thread = game.view.getThread();
		game.destroy();

		assertFalse(thread.isAlive());
		assertNull(game.view.getThread());
		// Only the layout is left in the content frame: the menu button has been removed.
		assertEquals(1, ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildCount());
		assertNull(ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
		assertNull(game.view.mMeterImage);
		assertNull(game.get("mSplashImage"));
	}

	@Test
	public void soundManagerPansLoopsStopsAndPlaysMusic() {
		Context context = RuntimeEnvironment.getApplication();
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		SoundManager sounds = SoundManager.getInstance();
		sounds.initManager(context, 4);
		sounds.loadSound(1, R.raw.knock);

		// Volume 0.8 at pan -0.5 gives left 0.8 x 10 = 8 and right 0.8 x 0.5 x 10 = 4; pan 0.5
		// mirrors that; pan -1.5 silences the right; volume 2 at pan 0 is capped at 15 on each
		// side.
		int stream = sounds.playSound(1, 0.8f, -0.5f, 1, 0, 5);
		sounds.playSound(1, 0.8f, 0.5f, 1, 0, 5);
		sounds.playSound(1, 0.8f, -1.5f, 1, 0, 5);
		// The fifth argument is the loop count; this play's -1 is checked below.
		sounds.playSound(1, 2, 0, 1, -1, 5);
		sounds.setLoop(stream, -1);
		sounds.stopSound(stream);
		List<ShadowSoundPool.Playback> plays = GameHost.sounds().getResourcePlaybacks(R.raw.knock);
		// Gains from 0 to 1: the levels of stream volume 10 as shares of its maximum, 15.
		float[][] volumes = { { 8, 4 }, { 4, 8 }, { 8, 0 }, { 15, 15 } };
		for (int i = 0; i < volumes.length; i++) {
			assertEquals(volumes[i][0] / 15, plays.get(i).leftVolume, 0.001);
			assertEquals(volumes[i][1] / 15, plays.get(i).rightVolume, 0.001);
		}
		assertEquals(-1, plays.get(3).loop);

		// Gives every MediaPlayer a length of 1000 ms and no preparation delay, so playMusic can
		// start it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		// Collects players in the order they are made, so index 0 is the win music and index 1 the
		// lose music.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		sounds.playMusic(R.raw.win, false);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertFalse(players.get(0).isLooping());
		sounds.stopMusic();
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(players.get(0)).getState());
		// Starting new music releases the old player (END) and starts a new one, looping here.
		sounds.playMusic(R.raw.lose, true);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
		assertTrue(players.get(1).isLooping());
		sounds.endMusic();
		// endMusic releases the current player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());

		sounds.cleanup();
		// cleanup drops the static SoundPool.
		assertNull(ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
	}
}
