/*
 * Walks the menus and overlays as a player would, reading the running layer's children and private
 * fields such as sprite textures, label text, visibility and positions in scene coordinates. It
 * checks navigation between main menu, chapters, level screens and game, the level screen's stars
 * and best times from the database, background cycling kept in preferences, help scrolling, the
 * pause panel's settings and actions, the credits panel, and the back key down to exit. The
 * back-key checks wait with waitUntil, because those panels close on the main looper, which acts
 * as the engine's render thread here.
 */
package com.belrivan.mahjongdlxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends GameTest {

	private static String texture(Object sprite) {
		// A sprite's asset name, read from its texture.
		return field(field(sprite, "texture"), "name");
	}

	/** The running layer's children of this type, in the order they were added. */
	private static List<CCNode> children(Class<?> type) {
		// Only direct children of the running layer, so buttons inside menus are not included.
		List<CCNode> found = new ArrayList<CCNode>();
		for (CCNode child : layer().getChildren())
			if (type.isInstance(child))
				found.add(child);
		return found;
	}

	private static void assertAt(float x, float y, CCNode node) {
		assertEquals(x, node.getPosition().x, 0.01);
		assertEquals(y, node.getPosition().y, 0.01);
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MahjongDlx", 0);
	}

	/** A finger drag on the game's view, from one height to another. */
	private void drag(float fromY, float toY) {
		// One finger at x 500 moving in screen coordinates, where y grows downward.
		View view = shadowOf(activity).getContentView();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 500, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 500, toY, 0));
	}

	@Test
	public void playOpensChaptersWhoseDragonsOpenTheirLevelScreensAndBackReturnsToMainMenu() {
		launch();
		tap("playCallBack");
		assertTrue(layer() instanceof ChaptersScreenLayer);
		String[] dragons = { "redCallBack", "greenCallBack", "whiteCallBack", "blackCallBack" };
		for (int chapter = 1; chapter <= 4; chapter++) {
			tap(dragons[chapter - 1]);
			assertTrue(layer() instanceof LevelScreen);
			// Each chapter's level screen has its own background, numbered after the chapter.
			assertEquals("U_levelScreenCh" + chapter + ".jpg", texture(field(layer(), "levelBg")));
			tap("backLevelCallBack");
		}
		tap("backCallBack");
		assertTrue(layer() instanceof MainMenuLayer);
		assertEquals(Globals.MainScreen, Globals.nCurrentScreen);
	}

	@Test
	public void levelScreenShowsStarsAndBestTimesOfItsChapterAndStartsTheTappedLevel() {
		launch();
		// Written after launch and before the level screen opens, so the screen reads these rows;
		// chapter 1's row must not show under chapter 2.
		SQLiteDB.db.execSQL("UPDATE chapterinfo SET stars=3, time=125 WHERE chapter=2 AND level=1");
		SQLiteDB.db.execSQL("UPDATE chapterinfo SET stars=1, time=600 WHERE chapter=2 AND level=14");
		SQLiteDB.db.execSQL("UPDATE chapterinfo SET stars=2, time=90 WHERE chapter=1 AND level=2");
		tap("playCallBack");
		tap("greenCallBack");
		List<CCMenuItem> levels = buttons(layer(), "selectLevelCallBack");
		assertEquals(14, levels.size());
		CGPoint first = levels.get(0).getPosition(), last = levels.get(13).getPosition();

		List<CCNode> stars = new ArrayList<CCNode>();
		for (CCNode sprite : children(CCSprite.class))
			if (texture(sprite).equals("U_smallStar.png"))
				stars.add(sprite);
		// Three stars for level 1 and one for level 14.
		assertEquals(4, stars.size());
		for (int i = 0; i < 3; i++)
			assertAt(first.x - 45 + 46 * i, first.y - 56, stars.get(i));
		assertAt(last.x - 45, last.y - 56, stars.get(3));

		List<CCNode> times = children(CCLabel.class);
		assertEquals(2, times.size());
		// 125 seconds shows as 02:05 and 600 as 10:00, each 20 below its button.
		assertEquals("02:05", field(times.get(0), "text"));
		assertAt(first.x, first.y - 20, times.get(0));
		assertEquals("10:00", field(times.get(1), "text"));
		assertAt(last.x, last.y - 20, times.get(1));

		tap("backLevelCallBack");
		assertTrue(layer() instanceof ChaptersScreenLayer);
		tap("greenCallBack");
		// The third button starts level 3 of chapter 2.
		buttons(layer(), "selectLevelCallBack").get(2).activate();
		assertTrue(layer() instanceof GameScreen);
		assertEquals(2, Globals.Chapter);
		assertEquals(3, Globals.Level);
	}

	@Test
	public void changeImageShowsTheNextBackgroundWrappingAfterM_bg7AndTheNextGameKeepsIt() {
		// Set before the game so it opens on the last background.
		prefs().edit().putInt("LevelBG", 7).commit();
		play(1, 1);
		CCNode bg = field(layer(), "gameBg");
		assertEquals("M_bg7.png", texture(bg));
		tap("changeImageCallBack");
		// After M_bg7 it wraps to M_bg1, and each change is written back to the preferences.
		assertEquals("M_bg1.png", texture(bg));
		assertEquals(1, prefs().getInt("LevelBG", 0));
		tap("changeImageCallBack");
		assertEquals("M_bg2.png", texture(bg));
		assertEquals(2, prefs().getInt("LevelBG", 0));

		tap("pauseCallBack");
		tap("playAgainCallBack");
		// Playing again builds a new background node that keeps the saved choice.
		assertNotSame(bg, field(layer(), "gameBg"));
		assertEquals("M_bg2.png", texture(field(layer(), "gameBg")));
	}

	@Test
	public void helpOverlayScrollsItsTwoPagesWithinBoundsAndClosesBackToTheGame() {
		play(1, 1);
		tap("helpCallBack");
		List<CCNode> overlays = children(HelpScreen.class);
		assertEquals(1, overlays.size());
		assertEquals(Globals.HelpScreen, Globals.nCurrentScreen);
		CCNode page1 = field(overlays.get(0), "helpText1"), page2 = field(overlays.get(0), "helpText2");
		assertTrue((Boolean) field(page1, "visible"));
		// The two pages stand 1000 apart, page 2 below page 1.
		assertAt(512, 240, page1);
		assertAt(512, -760, page2);

		// An upward screen drag raises both pages by the same amount.
		drag(600, 100); // up by 500
		assertAt(512, 740, page1);
		assertAt(512, -260, page2);
		// A drag that would take page 1 past its bounds is dropped whole, not clamped: 740 + 1000
		// and 740 - 600 both leave it at 740.
		drag(1100, 100); // up 1000 more: past the top, refused
		assertAt(512, 740, page1);
		assertAt(512, -260, page2);
		drag(100, 700); // down 600: past the bottom, refused
		assertAt(512, 740, page1);
		drag(100, 400); // down 300
		assertAt(512, 440, page1);
		assertAt(512, -560, page2);

		tap("closeHelpCallBack");
		assertTrue(children(HelpScreen.class).isEmpty());
		assertEquals(Globals.GameScreen, Globals.nCurrentScreen);
		// Closing enables the help button again.
		assertTrue(button("helpCallBack").isEnabled());
	}

	@Test
	public void pausePanelShowsChapterLevelSavesTogglesResumesClosesOnBackReplaysAndLeaves() {
		play(3, 12);
		CCNode game = layer();
		tap("pauseCallBack");
		assertEquals(Globals.PauseScreen, Globals.nCurrentScreen);
		String digits = "";
		for (CCNode sprite : children(CCSprite.class))
			if (texture(sprite).matches("U_(num0.|minus)\\.png") && sprite.getPosition().x > 0)
				digits += texture(sprite).replaceAll("U_num0|\\.png", "").replace("U_minus", "-");
		assertEquals("3-12", digits);

		tap("musicCallBack");
		tap("soundsCallBack");
		tap("clockCallBack");
		// Each toggle turns its setting off and saves it, and music and the clock display follow
		// at once.
		assertFalse(prefs().getBoolean("Music", true));
		assertFalse(prefs().getBoolean("Sounds", true));
		assertFalse(prefs().getBoolean("Clock", true));
		assertFalse(((MediaPlayer) field(ESMusicPlayer.class, "mpPlayer")).isPlaying());
		assertFalse((Boolean) field(GameScreen.timerScore, "visible"));

		tap("playReturnCallBack");
		assertNull(button("playReturnCallBack"));
		assertEquals(Globals.GameScreen, Globals.nCurrentScreen);

		tap("pauseCallBack");
		assertFalse(prefs().getBoolean("Music", true)); // reopening keeps the settings
		// The sleep lets the timer threads run while the looper is idle, so the panel must still
		// be up; only idling the looper closes it.
		back();
		sleep(1000); // the panel goes on the render thread, not on the timer's
		assertEquals(Globals.PauseScreen, Globals.nCurrentScreen);
		waitUntil(() -> Globals.nCurrentScreen == Globals.GameScreen);
		assertNull(button("playReturnCallBack"));

		tap("pauseCallBack");
		tap("playAgainCallBack");
		assertTrue(layer() instanceof GameScreen);
		assertNotSame(game, layer());
		// Playing again starts a new game of the same level.
		assertEquals(12, Globals.Level);

		tap("pauseCallBack");
		tap("levelsMenuCallBack");
		assertTrue(layer() instanceof LevelScreen);
		assertEquals("U_levelScreenCh3.jpg", texture(field(layer(), "levelBg")));
	}

	@Test
	public void creditsPanelSlidesInAndClosesByItsButtonOrTheBackKey() {
		launch();
		tap("creditsCallBack");
		CCNode panel = field(MainMenuLayer.class, "creditScreenBG");
		assertEquals(Globals.CreditsScreen, Globals.nCurrentScreen);
		assertTrue(layer().getChildren().contains(panel));
		// The panel ends at the screen centre once shown.
		assertAt(512, 384, panel);
		tap("closeCallBack");
		assertFalse(layer().getChildren().contains(panel));
		assertNull(button("closeCallBack"));
		assertEquals(Globals.MainScreen, Globals.nCurrentScreen);

		tap("creditsCallBack");
		CCNode again = field(MainMenuLayer.class, "creditScreenBG");
		assertTrue(layer().getChildren().contains(again));
		// Back closes the panel the same way, on the looper and not on a timer thread.
		back();
		sleep(700); // the panel goes on the render thread, not on the timer's
		assertTrue(layer().getChildren().contains(again));
		waitUntil(() -> Globals.nCurrentScreen == Globals.MainScreen);
		assertFalse(layer().getChildren().contains(again));
		assertNull(button("closeCallBack"));
	}

	@Test
	public void backKeyGoesFromGameToLevelsToChaptersToMainAndExitsFromMain() {
		// Cleared so the check below sees only this test's session end; the finally block clears
		// it again.
		FlurryAgent.endedSessionContext = null;
		try {
			play(2, 1);
			back();
			assertTrue(layer() instanceof LevelScreen);
			assertEquals("U_levelScreenCh2.jpg", texture(field(layer(), "levelBg")));
			// Leaving the game resets this flag.
			assertFalse(Globals.bGameScreenShowed);
			back();
			assertTrue(layer() instanceof ChaptersScreenLayer);
			back();
			assertTrue(layer() instanceof MainMenuLayer);
			try {
				back();
				fail("Back on the main menu did not exit");
			} catch (NoSuchMethodError exit) {
				// System.runFinalizersOnExit is gone from this JVM
			}
			// Exiting ends the analytics session and leaves no running scene.
			assertNotNull(FlurryAgent.endedSessionContext);
			assertNull(CCDirector.sharedDirector().getRunningScene());
		} finally {
			FlurryAgent.endedSessionContext = null;
		}
	}
}
