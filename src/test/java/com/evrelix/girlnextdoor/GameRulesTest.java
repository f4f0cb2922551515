/*
 * Checks, through GameHost, the game rules that the round tests build on: how visitors are ordered
 * and picked, the whistle chosen on each opening, how the sign's text is wrapped, and button hit
 * boxes. Each test gets a fresh host in setUp and destroys it in tearDown, so no game thread runs
 * on into the next test. State that the game thread reads while running is changed through
 * GameHost.locked or set, under the lock the thread draws with.
 */
package com.evrelix.girlnextdoor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules the jobs rest on: visitor order, whistles, the sign's lines and the buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHost.ShadowBitmapSurfaceView.class)
public class GameRulesTest {

	/**
	 * Its constructor returns only once the game thread has drawn a frame, so a test can tap at
	 * once.
	 */
	private GameHost game;

	@Before
	public void setUp() {
		game = new GameHost();
	}

	@After
	public void tearDown() {
		// Stops the activity and takes the surface away first when a game thread still runs, then
		// destroys it.
		game.destroy();
	}

	@Test
	public void theWhistleIsNeverTheSameTwiceRunning() {
		// Index 0 counts as a wanted visitor, as the meter tests show, so each opening takes the
		// whistle path and not the dud.
		game.play(0);
		// mLastSound indexes the three whistles, so -1 never matches and the first check passes.
		int last = -1;
		for (int i = 0; i < 12; i++) {
			game.openDoor();
			assertNotEquals(last, game.view.mLastSound);
			last = game.view.mLastSound;
			// the same wanted visitor knocks again at the shut door, the meter far from full
			game.setScore(35);
			// These writes put the door and visitor back as before a knock, so the next openDoor
			// tap opens the door again.
			game.set("mDoorState", CanvasView.DOORSTATE_CLOSED);
			game.set("mDoorFrame", -1);
			game.set("mGirlState", CanvasView.GIRLSTATE_READY);
			// Lets the game thread take the reset over a few 10 ms frames before the next tap.
			GameHost.sleep(40);
		}
		// Twelve whistles in all over the three sounds: one for each opening.
		assertEquals(12, GameHost.played(R.raw.whistle, R.raw.whistle1, R.raw.whistle2));
	}

	@Test
	public void newSortListIsAPermutationThatFreesEveryVisitor() {
		// Five calls check several new orders, not just one.
		for (int i = 0; i < 5; i++) {
			// Starts with every visitor taken and the index mid-list, so the asserts show
			// newSortList frees them and rewinds the index.
			Arrays.fill(game.view.mAvailGirl, false);
			game.view.mSortIndex = 7;
			game.view.newSortList();
			// Sorted, the order must equal 0 to GIRLSTR_NUMOF-1, so each index appears once; for
			// example {2,0,1} sorts to {0,1,2}.
			assertArrayEquals(IntStream.range(0, CanvasView.GIRLSTR_NUMOF).toArray(),
					Arrays.stream(game.view.mSortOrder).sorted().toArray());
			for (boolean free : game.view.mAvailGirl)
				assertTrue(free);
			assertEquals(0, game.view.mSortIndex);
		}
	}

	@Test
	public void nextGirlTakesOnlyAvailableVisitorsAndReshufflesWhenNoneIsLeft() {
		game.tapPlay();
		// With only 17 free and the index rewound, the next pick can only be 17.
		game.locked(() -> {
			Arrays.fill(game.view.mAvailGirl, false);
			game.view.mAvailGirl[17] = true;
			game.view.mSortIndex = 0;
		});
		game.tapSkip();
		game.waitFor("the next visitor", () -> game.girlState() == CanvasView.GIRLSTATE_READY);
		assertEquals(17, (int) game.get("mGirlIndex"));
		assertFalse(game.view.mAvailGirl[17]);

		// none left in the one talk string that remains: a new order frees them all again
		game.waitFor("touches again", () -> game.view.mButtonDelay == 0);
		game.locked(() -> {
			Arrays.fill(game.view.mAvailGirl, false);
			game.view.mSortIndex = CanvasView.GIRLSTR_NUMOF - 1;
		});
		game.tapSkip();
		game.waitFor("the next visitor", () -> game.girlState() == CanvasView.GIRLSTATE_READY);
		// The new order frees all GIRL_NUMOF visitors, then the one just picked is taken, leaving
		// GIRL_NUMOF - 1.
		assertEquals(CanvasView.GIRL_NUMOF - 1, game.available());
		assertTrue(game.view.mSortIndex < CanvasView.GIRLSTR_NUMOF - 1);
	}

	@Test
	public void formatTextWrapsOnSpacesAndBreaksAWordTooLongForALine() {
		Paint paint = game.view.mTextPaint;
		// Read once; the asserts below rely on formatText refilling this same list.
		List<String> lines = game.get("mFormatTextArray");
		String message = "Can you zip up the back of my dress please";
		game.locked(() -> game.view.getThread().formatText(message, 120, paint));
		// Joined, the lines give back the message exactly, and each line but the last ends on the
		// space it broke at.
		assertTrue(lines.size() > 2);
		assertEquals(message, String.join("", lines));
		for (int i = 0; i < lines.size(); i++) {
			// Each line must measure at most 100 pixels, though 120 is passed.
			assertTrue(paint.measureText(lines.get(i)) <= 100);
			if (i < lines.size() - 1)
				assertTrue(lines.get(i).endsWith(" "));
		}

		String word = "Supercalifragilisticexpialidocious";
		// The joined lines equal the word alone, so the two leading spaces are dropped and the
		// word is split over lines.
		game.locked(() -> game.view.getThread().formatText("  " + word, 120, paint));
		assertTrue(lines.size() > 1);
		assertEquals(word, String.join("", lines));
		for (String line : lines)
			assertTrue(paint.measureText(line) <= 100);
	}

	@Test
	public void aButtonsHitBoxLeavesOutItsRightAndBottomEdges() {
		// The hits below show the box runs from x 10 to 40 and y 20 to 60, so the numbers are
		// left, top, width and height.
		CanvasView.GameButton button = game.view.new GameButton(CanvasView.BUTTON_PLAY, 10, 20, 30, 40, null);
		assertTrue(button.isHit(10, 20));
		assertTrue(button.isHit(39.9, 59.9));
		// Points on the right edge (x 40) or the bottom edge (y 60) miss, while the left and top
		// edges hit.
		assertFalse(button.isHit(40, 30));
		assertFalse(button.isHit(20, 60));
		assertFalse(button.isHit(9.9, 30));
		assertFalse(button.isHit(20, 19.9));
	}
}
