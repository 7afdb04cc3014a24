/*
 * Starts the game's launcher activity under Robolectric and waits for the main menu. It then
 * prints that screen's class name and the selector of every menu item below it.
 */
package com.belrivan.mahjongdlxf;

import java.lang.reflect.Field;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The start: the host's part only. Starts the launcher as Android does, lets the splash pass, prints the screen. */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(MahjongDlxFreeActivity.class).setup();
		CCNode layer = null;
		// Polls at most 100 times, 50 ms apart, so for about 5 s. When time runs out, the loop
		// ends and whatever layer is first is printed all the same.
		for (int n = 0; n < 100 && !(layer instanceof MainMenuLayer); n++) {
			Thread.sleep(50);
			// Runs the work queued on the main looper, so steps posted between sleeps take effect
			// before the scene is read again.
			ShadowLooper.idleMainLooper();
			layer = CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
		}
		System.out.println("Screen: " + layer.getClass().getSimpleName());
		printButtons(layer);
	}

	private static void printButtons(CCNode node) throws Exception {
		for (CCNode child : node.getChildren()) {
			if (child instanceof CCMenuItem) {
				// The selector field is not public, so it is read by reflection after
				// setAccessible.
				Field selector = CCMenuItem.class.getDeclaredField("selector");
				selector.setAccessible(true);
				System.out.println("  button: " + selector.get(child));
			}
			// Recurses into every child, menu items included, so buttons nested at any depth are
			// printed.
			printButtons(child);
		}
	}
}
