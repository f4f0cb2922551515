package com.evrelix.girlnextdoor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a person would: launches MainActivity, lets the game thread draw the menu
 * screen, taps Play, then taps the sign to open the door. Writes target/menu.png and
 * target/playing.png. It checks nothing; the tests do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GameHost.ShadowBitmapSurfaceView.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		GameHost game = new GameHost();
		game.idle(1000);
		GameHost.sleep(200);
		game.screenshot("target/menu.png");

		game.tapPlay();
		game.idle(1000);
		game.tapSign();
		GameHost.sleep(1500);
		game.screenshot("target/playing.png");
		game.destroy();
	}
}
