/*
 * Robolectric tests of the end of a level and of the data around it: stars by time, best times
 * kept in SQLite, the win screen's buttons, saving and resuming a game, resetting scores and
 * upgrading the database. win() is the shared driver. It clears the board down to the last pair,
 * sets the clock, takes that pair and waits for a new playback of the end-game sound before
 * checking the win screen. The tests share static state (Globals, GameScreen.timerScore,
 * SQLiteDB.db, Store, Ads), so the order of taps within a test matters, and static settings are
 * put back in finally.
 */
package com.belrivan.mahjongdlxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.sound.SoundEngine;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

public class WinTest extends GameTest {

	/** Clears the board, the clock at this many seconds before the last pair; waits for the win screen to be done (its end sound). */
	private static void win(int seconds) {
		// Stops at two tiles so the clock is set before the final match; the winning time then
		// equals seconds, e.g. win(200) shows "03 : 20".
		while (tiles().size() > 2)
			removePair();
		GameScreen.timerScore.setStartTime(seconds);
		ShadowSoundPool pool = shadowOf((SoundPool) field(SoundEngine.sharedEngine(), "soundPool"));
		// Counts the end-sound playbacks before the last pair, so the wait below sees a new one
		// rather than one left from an earlier win in the same test.
		int played = pool.getResourcePlaybacks(R.raw.asian_end_game).size();
		removePair();
		sleep(700); // the win screen is built on the render thread, not on the timer's
		assertEquals(Globals.GameScreen, Globals.nCurrentScreen);
		waitUntil(() -> {
			synchronized (SoundEngine.sharedEngine()) { // the lock the game plays its sounds under
				return pool.getResourcePlaybacks(R.raw.asian_end_game).size() > played;
			}
		});
		assertEquals(Globals.WinScreen, Globals.nCurrentScreen);
		// Runs the main-thread work the win posted, such as the rating dialog checked in one test,
		// before win returns.
		ShadowLooper.idleMainLooper();
	}

	/** The big stars shown on the win screen. */
	private static int stars() {
		int n = 0;
		// Only direct children of the layer are counted, and a sprite with no texture is skipped
		// before its name is read.
		for (CCNode c : layer().getChildren())
			if (c instanceof CCSprite && field(c, "texture") != null && "U_bigStar.png".equals(field(field(c, "texture"), "name")))
				n++;
		return n;
	}

	/**
	 * Reads the first column of the first row as text and closes the cursor before returning, so
	 * the query must return a row.
	 */
	private static String q(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

	private static String best() {
		// SQLite's || joins the stars and the time with a space, e.g. "3 200" after a 200 s win.
		return q(SQLiteDB.db, "SELECT stars||' '||time FROM chapterinfo WHERE chapter=1 AND level=1");
	}

	/** The tiles on the board as col,row,z:picture. */
	private static Set<String> board() {
		// A set ignores tile order, so boards before the save and after the restore compare by
		// position and picture only.
		Set<String> s = new HashSet<String>();
		for (GameScreen.Tile t : tiles())
			s.add(t.nCol + "," + t.nRow + "," + t.nLevel + ":" + t.number);
		return s;
	}

	private void relaunch() {
		// These statics outlive the activity; clearing them lets launch() start without the scene
		// and flag left from the previous run.
		MahjongDlxFreeActivity.currentScene = null;
		Globals.bGameScreenShowed = false;
		launch();
	}

	@Test
	public void winShowsStarsAndTimeSavesBestAndOffersPlayAgainNextAndLevelMenu() {
		play(1, 1);
		win(200);
		assertEquals(3, stars());
		assertEquals("03 : 20", field(field(layer(), "labelWinTimer"), "text"));
		assertEquals("3 200", best());

		tap("playAgainCallBack");
		assertTrue(layer() instanceof GameScreen);
		assertEquals(1, Globals.Level);
		assertEquals(10, tiles().size());
		// With the counter at 4, this win posts to the leaderboard and brings the counter back to
		// 1, as the asserts below require.
		Globals.GamesCounter = 4;
		win(200);
		assertEquals("C4P", MahjongDlxFreeActivity.kiipManager.lastLeaderboardId);
		assertEquals(1, Globals.GamesCounter);

		tap("nextLevelCallBack");
		assertTrue(layer() instanceof GameScreen);
		assertEquals(2, Globals.Level);
		assertEquals(Globals.GameScreen, Globals.nCurrentScreen);
		win(200);
		tap("levelsMenuCallBack");
		assertTrue(layer() instanceof LevelScreen);
	}

	@Test
	public void nextOnLevel14OpensTheFullVersionStorePageAndBackGoesToTheLevels() {
		play(1, 14);
		win(100);
		tap("nextLevelCallBack");
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.belrivan.mahjongdlx", i.getDataString());
		back(); // Back on the win screen: the levels
		assertTrue(layer() instanceof LevelScreen);
	}

	@Test
	public void fourthWinWithTwoStarsAsksForRatingElseAnAdIsShown() {
		// With the stored counter at 3, this win makes it 4. At 330 s the win gives two stars, so
		// a rating dialog shows and no leaderboard id is set.
		RuntimeEnvironment.getApplication().getSharedPreferences("MahjongDlx", 0).edit().putInt("GameCounter", 3).commit();
		play(1, 1);
		win(330);
		assertEquals(2, stars());
		assertEquals(4, activity.getSharedPreferences("MahjongDlx", 0).getInt("GameCounter", 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertNull(MahjongDlxFreeActivity.kiipManager.lastLeaderboardId);
		assertEquals(1, Globals.GamesCounter);
		// Store and Ads are static; finally puts back GOOGLE and null so later tests start the
		// same way.
		try {
			Store.CurrentStore = Store.AMAZON;
			Ads.interstitial = null;
			tap("playAgainCallBack");
			win(400);
			assertEquals(4, Globals.GamesBestCounter);
			assertEquals(1, Ads.interstitial.showRequests);
			assertEquals(2, Globals.GamesCounter);
		} finally {
			Store.CurrentStore = Store.GOOGLE;
			Ads.interstitial = null;
		}
	}

	@Test
	public void starsByTimeAtTheBoundaries() {
		// Each pair of entries is one case: 300 s gives 3 stars and 301 s gives 2. Each band
		// includes its upper limit of 300, 360 or 420 s.
		int[] seconds = { 300, 301, 360, 361, 420, 421 };
		int[] stars = { 3, 2, 2, 1, 1, 0 };
		play(1, 1);
		for (int n = 0; n < seconds.length; n++) {
			// The first round uses the board from play(1, 1); later rounds restart the level with
			// Play again.
			if (n > 0)
				tap("playAgainCallBack");
			win(seconds[n]);
			assertEquals("at " + seconds[n] + " s", stars[n], stars());
		}
	}

	@Test
	public void bestTimeIsSavedOnlyWhenBetter() {
		play(1, 1);
		win(400);
		// 400 s is saved, 410 s keeps it, and 250 s replaces it. The stars are stored along with
		// the time.
		assertEquals("1 400", best());
		tap("playAgainCallBack");
		win(410);
		assertEquals("1 400", best());
		tap("playAgainCallBack");
		win(250);
		assertEquals("3 250", best());
	}

	@Test
	public void homeKeySavesTheGameAndNextLaunchOffersItThenCancelDeletesIt() {
		play(1, 1);
		removePair();
		// Advances the main looper clock 42 s, which becomes the saved time, as MIN(time) checks
		// below.
		ShadowLooper.idleMainLooper(42, TimeUnit.SECONDS);
		controller.userLeaving();
		try {
			// Stopping ends in System.runFinalizersOnExit, which is absent from newer JDKs, so
			// NoSuchMethodError shows the exit path was reached.
			controller.pause().stop();
			fail("no exit");
		} catch (NoSuchMethodError exit) {
			// System.runFinalizersOnExit, after the game was saved
		}
		// One pair off the 10-tile board leaves 8 saved rows, with time 42, for chapter 1, level
		// 1.
		assertEquals("8 42 1 1", q(SQLiteDB.db, "SELECT COUNT(*)||' '||MIN(time)||' '||MAX(chapter)||' '||MAX(level) FROM tilegame"));

		relaunch();
		assertNotNull(button("continueSavedGameCallBack"));
		tap("cancelSavedGameCallBack");
		assertNull(button("continueSavedGameCallBack"));
		assertEquals("0", q(SQLiteDB.db, "SELECT COUNT(*) FROM tilegame"));
		assertTrue(layer() instanceof MainMenuLayer);
	}

	@Test
	public void savedGameComesBackWithItsTilesAndTimeAndTheSaveIsThenGone() {
		play(1, 1);
		removePair();
		ShadowLooper.idleMainLooper(42, TimeUnit.SECONDS);
		Set<String> before = board();
		// Saves directly, not through the home key as in the previous test.
		GameScreen.saveGame();

		relaunch();
		tap("continueSavedGameCallBack");
		assertTrue(layer() instanceof GameScreen);
		assertEquals(before, board());
		assertEquals(42, GameScreen.timerScore.getTime());
		assertEquals("0", q(SQLiteDB.db, "SELECT COUNT(*) FROM tilegame"));
	}

	@Test
	public void resetScoresYesClearsAllNoAndBackKeepThem() {
		launch();
		// 8 rows match level<3, and each gets 3 + 200, so the sum below is 8 × 203 = 1624 while
		// all other rows add nothing.
		SQLiteDB.db.execSQL("UPDATE chapterinfo SET stars=3, time=200 WHERE level<3");
		String sum = "SELECT SUM(stars)+SUM(time) FROM chapterinfo";

		tap("ResetScoreCallBack");
		assertEquals(Globals.ResetAlert, Globals.nCurrentScreen);
		// Index 1 of the alert's buttons is No, which keeps the scores; index 0, used last, is
		// Yes, which zeroes them.
		buttons(layer(), "closeAlertCallBack").get(1).activate();
		assertTrue(buttons(layer(), "closeAlertCallBack").isEmpty());
		assertEquals(Globals.MainScreen, Globals.nCurrentScreen);
		assertEquals("1624", q(SQLiteDB.db, sum));

		tap("ResetScoreCallBack");
		back();
		assertTrue(buttons(layer(), "closeAlertCallBack").isEmpty());
		assertEquals("1624", q(SQLiteDB.db, sum));

		tap("ResetScoreCallBack");
		buttons(layer(), "closeAlertCallBack").get(0).activate();
		assertTrue(buttons(layer(), "closeAlertCallBack").isEmpty());
		assertEquals("0", q(SQLiteDB.db, sum));
	}

	@Test
	public void upgradeToVersion2AddsLevels11To14() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = context.openOrCreateDatabase("old.db", 0, null);
		// Builds a version-1 file: the schema from a version-1 helper's sqlCreate and its chapter
		// rows. The version is set to 1 before the file is closed.
		old.execSQL(new SQLiteDB(context, "old.db", null, 1).sqlCreate);
		SQLiteDB.populateNewChapterInfo(old, 4);
		old.setVersion(1);
		old.close();

		// Opening the version-1 file through a helper of version 2 runs its upgrade.
		SQLiteDatabase db = new SQLiteDB(context, "old.db", null, 2).getWritableDatabase();
		// 56 rows, 16 of them levels 11 to 14, with 56 distinct chapter*100+level keys, so the
		// upgrade added no duplicate levels.
		assertEquals("56 16 56", q(db, "SELECT COUNT(*)||' '||SUM(level BETWEEN 11 AND 14)||' '||COUNT(DISTINCT chapter*100+level) FROM chapterinfo"));
		db.close();
	}
}
