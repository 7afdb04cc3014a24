package com.belrivan.mahjongdlxf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the game as the host does and plays it as a player does: through the buttons of the running scene. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<MahjongDlxFreeActivity> controller;
	protected MahjongDlxFreeActivity activity;

	@Before
	public void resetGame() {
		// the game keeps its state in statics, which outlive a test in Robolectric's sandbox
		MahjongDlxFreeActivity.currentScene = null;
		// Every static the tests read or change is put back to its start value here.
		Globals.nCurrentScreen = 0;
		Globals.Chapter = 0;
		Globals.Level = 0;
		Globals.bGameScreenShowed = false;
		Globals.bPlaySongResume = false;
		Globals.GamesCounter = 1;
		Globals.GamesBestCounter = 0;
		Globals.bXmassTheme = false;
		GameScreen.ZoomLayer.enableZoom = true;
		FlurryAgent.loggedEvents.clear();
		// Robolectric's MediaPlayer needs media info for any data source. Every source gets 100 ms
		// and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void stopMusic() {
		// Stops the music so one test's player does not keep playing into the next.
		ESMusicPlayer.stopMusic();
	}

	/** The host starts the launcher; the splash passes to the main menu. */
	protected MainMenuLayer launch() {
		// setup runs create, start, postCreate, resume and visible, as the host would.
		controller = Robolectric.buildActivity(MahjongDlxFreeActivity.class).setup();
		activity = controller.get();
		return waitFor(MainMenuLayer.class);
	}

	/** The first layer of the running scene. */
	protected static CCNode layer() {
		return CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
	}

	/** Waits (bounded) for the game's Timer threads and the main looper to show a layer of this type. */
	protected static <T> T waitFor(Class<T> type) {
		waitUntil(() -> type.isInstance(layer()));
		return type.cast(layer());
	}

	protected static void waitUntil(Callable<Boolean> condition) {
		try {
			// Up to 200 tries 25 ms apart, about 5 s, before failing.
			for (int n = 0; n < 200; n++) {
				// The looper is idled on each try so posted work runs. The sleep lets the splash
				// Timer thread fire.
				ShadowLooper.idleMainLooper();
				if (condition.call())
					return;
				Thread.sleep(25);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
	}

	/** Lets the game's Timer threads run this long while the main looper, the engine's render thread here, stays idle. */
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The buttons under a node whose callback is this method, in the order they were added. */
	protected static List<CCMenuItem> buttons(CCNode node, String method) {
		List<CCMenuItem> found = new ArrayList<CCMenuItem>();
		for (CCNode child : node.getChildren()) {
			// Depth-first search. A matching button's own children are searched as well.
			if (child instanceof CCMenuItem && method.equals(field(child, "selector")))
				found.add((CCMenuItem) child);
			found.addAll(buttons(child, method));
		}
		return found;
	}

	protected static CCMenuItem button(String method) {
		List<CCMenuItem> found = buttons(layer(), method);
		return found.isEmpty() ? null : found.get(0);
	}

	/** A player's tap on the running screen's button of this callback. */
	protected static void tap(String method) {
		CCMenuItem item = button(method);
		assertNotNull("no button " + method, item);
		item.activate();
	}

	protected boolean back() {
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** From the main menu: Play, the chapter's dragon, the level's button. */
	protected GameScreen play(int chapter, int level) {
		launch();
		tap("playCallBack");
		// Chapters 1 to 4 are the red, green, white and black dragons.
		tap(new String[] { "redCallBack", "greenCallBack", "whiteCallBack", "blackCallBack" }[chapter - 1]);
		// The level is 1-based.
		buttons(layer(), "selectLevelCallBack").get(level - 1).activate();
		return waitFor(GameScreen.class);
	}

	/** The tiles on the board. */
	protected static List<GameScreen.Tile> tiles() {
		List<GameScreen.Tile> tiles = new ArrayList<GameScreen.Tile>();
		for (CCMenuItem item : buttons(layer(), "tilesCallBack"))
			tiles.add((GameScreen.Tile) item);
		return tiles;
	}

	protected static boolean match(GameScreen.Tile a, GameScreen.Tile b) {
		// Pictures 0-3 all match one another and 4-7 all match one another. Any other picture
		// matches only itself, so 2 and 0 match but 9 and 10 do not.
		return a.number < 4 ? b.number < 4 : a.number < 8 ? b.number >= 4 && b.number < 8 : a.number == b.number;
	}

	/** Two free tiles of one picture, as a player picks them; null when there are none. */
	protected static GameScreen.Tile[] freePair() {
		List<GameScreen.Tile> tiles = tiles();
		for (GameScreen.Tile a : tiles)
			for (GameScreen.Tile b : tiles)
				if (a != b && a.isEnabled() && b.isEnabled() && match(a, b))
					return new GameScreen.Tile[] { a, b };
		return null;
	}

	protected static void removePair() {
		GameScreen.Tile[] pair = freePair();
		assertNotNull("no free pair", pair);
		pair[0].activate();
		pair[1].activate();
	}

	/** A field of an object, or a static one of a class, that the game keeps to itself. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object object, String name) {
		// A Class argument means a static field of that class. The search walks up the
		// superclasses until the name is found.
		boolean isStatic = object instanceof Class;
		for (Class<?> type = isStatic ? (Class<?>) object : object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(isStatic ? null : object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
