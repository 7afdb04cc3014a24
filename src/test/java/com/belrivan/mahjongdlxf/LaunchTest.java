/*
 * Checks the first launch step by step: preferences are written before the activity is created, so
 * its creation reads them, and the splash layer must run once create and start are done. After the
 * rest of the lifecycle it checks the full-screen window and surface view, the settings read, the
 * seeded level database, preloaded sounds, and that the splash gives way to the main menu with
 * music playing.
 */
package com.belrivan.mahjongdlxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.WindowManager;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;
import org.junit.Test;

public class LaunchTest extends GameTest {

	@Test
	public void launchShowsSplashThenMainMenuWithSettingsDatabaseSoundsAndMusic() {
		controller = org.robolectric.Robolectric.buildActivity(MahjongDlxFreeActivity.class);
		activity = controller.get();
		activity.getSharedPreferences("MahjongDlx", 0).edit().putBoolean("Sounds", false).putInt("GameCounter", 3).commit();
		controller.create().start();
		assertTrue(layer() instanceof MahjongDlxFreeActivity.SplashLayer);
		controller.postCreate(null).resume().visible();

		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(shadowOf(activity).getContentView() instanceof CCGLSurfaceView);
		assertEquals(false, Globals.bSounds);
		assertEquals(3, Globals.GamesBestCounter);

		Cursor c = SQLiteDB.db.rawQuery("SELECT COUNT(*), MAX(chapter), MAX(level) FROM chapterinfo", null);
		c.moveToFirst();
		// 56 rows are four chapters of 14 levels each.
		assertEquals(56, c.getInt(0));
		assertEquals(4, c.getInt(1));
		assertEquals(14, c.getInt(2));
		c.close();
		assertEquals(2, SQLiteDB.db.getVersion());

		java.util.Map<Integer, Integer> sounds = field(SoundEngine.sharedEngine(), "soundIds");
		assertTrue(sounds.containsKey(R.raw.asian_bad_tile) && sounds.containsKey(R.raw.success));

		waitFor(MainMenuLayer.class);
		assertEquals(Globals.MainScreen, Globals.nCurrentScreen);
		assertTrue(((android.media.MediaPlayer) field(ESMusicPlayer.class, "mpPlayer")).isPlaying());
		assertEquals(activity, CCDirector.sharedDirector().getActivity());
	}
}
