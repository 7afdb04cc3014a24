/*
 * Plays levels through the shared setup and then works the board directly: tiles are found by row,
 * column and level among the current menu items, given chosen pictures, tapped by activating them,
 * and read back through private fields such as their tint or the sounds played. The clock moves
 * only when the main looper is idled for a span of seconds, so time checks go through tick. Most
 * tests use level 1-1, whose ten tiles sit at columns 0, 2, 4 and 6 of rows 0 and 2, with two
 * upper tiles at column 3.
 */
package com.belrivan.mahjongdlxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.ccColor3B;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

public class BoardTest extends GameTest {

	/** The tile at row, column, level of the board (null when gone). */
	private static GameScreen.Tile at(int row, int col, int level) {
		// Scans the tiles on the board on every call, so a removed tile yields null, and the
		// helpers below that dereference the result would then throw.
		for (GameScreen.Tile t : tiles())
			if (t.nRow == row && t.nCol == col && t.nLevel == level)
				return t;
		return null;
	}

	/** Gives the tiles at these (row, col, level) places this picture. */
	private static void set(int number, int... places) {
		// Places come in triples: set(9, 0, 3, 1, 2, 3, 1) gives picture 9 to the upper tiles of
		// rows 0 and 2.
		for (int i = 0; i < places.length; i += 3)
			at(places[i], places[i + 1], places[i + 2]).number = number;
	}

	private static void tapAt(int... places) {
		// Activates in the given order, so two places make one pair attempt, as two taps would.
		for (int i = 0; i < places.length; i += 3)
			at(places[i], places[i + 1], places[i + 2]).activate();
	}

	private static boolean free(int row, int col, int level) {
		// Enabled is what these tests treat as free: open on one side and not covered from above.
		return at(row, col, level).isEnabled();
	}

	private static int tick(int seconds) {
		// Idling the looper for this span runs the clock's scheduled ticks; the result is the
		// elapsed seconds the timer holds.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		return GameScreen.timerScore.getTime();
	}

	private static String rgb(CCNode node) {
		// 255,255,255 is untinted; 255,125,98 marks a hinted tile in the tests below.
		ccColor3B c = field(node, "color");
		return c.r + "," + c.g + "," + c.b;
	}

	private static ShadowSoundPool sounds() {
		// The shadow of the engine's private pool records which sound resources played since the
		// last clearPlayed.
		return shadowOf((SoundPool) field(SoundEngine.sharedEngine(), "soundPool"));
	}

	private static CCNode board() {
		// The static node holding the tiles, which pinch and drag scale and move.
		return field(GameScreen.class, "tilesMenu");
	}

	@Test
	public void levelIsDealtFromItsLayoutWithFreeTilesAndClockStarted() throws Exception {
		play(2, 6);
		Set<String> places = new HashSet<String>();
		// The asset named after chapter and level gives one place per line as row, column, level;
		// its first line is not a place and is skipped.
		BufferedReader in = new BufferedReader(new InputStreamReader(activity.getAssets().open("2-6")));
		in.readLine();
		for (String line; (line = in.readLine()) != null;)
			if (!line.trim().isEmpty())
				places.add(line.trim());
		in.close();
		List<GameScreen.Tile> tiles = tiles();
		Set<String> laid = new HashSet<String>();
		List<Integer> numbers = new ArrayList<Integer>();
		for (GameScreen.Tile a : tiles) {
			laid.add(a.nRow + " " + a.nCol + " " + a.nLevel);
			numbers.add(a.number);
			// This layout leaves only the end columns 0 and 6 and the upper level free at the
			// start.
			assertEquals(a.nCol == 0 || a.nCol == 6 || a.nLevel == 1, a.isEnabled());
			for (GameScreen.Tile b : tiles)
				if (a.nLevel == 0 && b.nLevel == 0) {
					// On the lower level grid order must match screen order by sign: a higher
					// column sits further right, a higher row further up.
					assertEquals(Integer.signum(a.nCol - b.nCol), (int) Math.signum(a.getPosition().x - b.getPosition().x));
					assertEquals(Integer.signum(a.nRow - b.nRow), (int) Math.signum(a.getPosition().y - b.getPosition().y));
				}
		}
		assertEquals(20, tiles.size());
		assertEquals(places, laid);
		Collections.sort(numbers);
		// Sorted, the pictures are 0..7 once each, then three pictures four times each: i = 13
		// gives 8 + 5 / 4 = 9.
		for (int i = 0; i < 20; i++)
			assertEquals(i < 8 ? i : 8 + (i - 8) / 4, (int) numbers.get(i));
		assertEquals(0, GameScreen.timerScore.getTime());
		assertEquals(2, tick(2));
	}

	@Test
	public void matchingPairGoesWithItsSoundMismatchUntintsAndNoPairLeftReshuffles() {
		play(1, 1);
		// Every picture is made distinct except the two upper tiles (9) and the inner pair of row
		// 0 (30), so the only matches are known.
		sounds().clearPlayed();
		set(9, 0, 3, 1, 2, 3, 1);
		set(30, 0, 2, 0, 0, 4, 0);
		int[] others = { 0, 0, 0, 6, 2, 0, 2, 6, 2, 2, 2, 4 };
		for (int i = 0; i < 6; i++)
			set(11 + i, others[2 * i], others[2 * i + 1], 0);

		// Pictures 11 and 12 differ: nothing goes, neither keeps a tint, and only the mistake
		// sound plays.
		tapAt(0, 0, 0, 0, 6, 0);
		assertEquals(10, tiles().size());
		assertEquals("255,255,255", rgb(at(0, 0, 0)));
		assertEquals("255,255,255", rgb(at(0, 6, 0)));
		assertTrue(sounds().wasResourcePlayed(R.raw.asian_bad_tile));
		assertFalse(sounds().wasResourcePlayed(R.raw.asian_red_dragon));

		// Removing the 9s leaves the 30s blocked by the ends of row 0 and no other pair, which
		// starts the reshuffle checked below.
		tapAt(0, 3, 1, 2, 3, 1);
		assertTrue(sounds().wasResourcePlayed(R.raw.asian_red_dragon));
		// the free tiles left have no pair: the 8 left are laid out in two columns, all free
		List<GameScreen.Tile> left = tiles();
		assertEquals(8, left.size());
		for (GameScreen.Tile t : left) {
			// The reshuffled tiles stand in two columns, at x 376 and 564.
			assertTrue(t.getPosition().x == 376 || t.getPosition().x == 564);
			assertTrue(t.isEnabled());
			assertTrue(t.number != 9);
		}
		assertNotNull(freePair());
	}

	@Test
	public void clockCountsAndShowsMinutesSecondsButStopsWhilePausedHelpOrAppPaused() {
		play(1, 1);
		// 65 seconds shows as minutes 01 and seconds 05: four digit sprites, then the colon
		// sprite.
		assertEquals(65, tick(65));
		String digits = "";
		for (CCNode d : GameScreen.timerScore.getChildren())
			digits += field(field(d, "texture"), "name") + " ";
		assertEquals("UT_num00.png UT_num01.png UT_num00.png UT_num05.png UT_dots.png ", digits);

		// Each stop freezes the clock for three seconds, and it then runs one more: the pause
		// panel, the help overlay, and the activity's own pause.
		tap("pauseCallBack");
		assertEquals(65, tick(3));
		tap("playReturnCallBack");
		assertEquals(66, tick(1));

		tap("helpCallBack");
		assertEquals(66, tick(3));
		tap("closeHelpCallBack");
		assertEquals(67, tick(1));

		controller.pause();
		assertEquals(67, tick(3));
		controller.resume();
		assertEquals(68, tick(1));
	}

	@Test
	public void hintTintsAFreeMatchingPairAndIsGoneAfterThree() {
		play(1, 1);
		// Each round takes the hinted pair off: 10 tiles leave 8, then 6, then 4.
		for (int n = 0; n < 3; n++) {
			assertNotNull(button("hintCallBack"));
			tap("hintCallBack");
			List<GameScreen.Tile> hinted = new ArrayList<GameScreen.Tile>();
			for (GameScreen.Tile t : tiles())
				if (rgb(t).equals("255,125,98"))
					hinted.add(t);
			assertEquals(2, hinted.size());
			assertTrue(hinted.get(0).isEnabled() && hinted.get(1).isEnabled());
			hinted.get(0).activate();
			hinted.get(1).activate();
			assertEquals(8 - 2 * n, tiles().size());
		}
		assertNull(button("hintCallBack"));
	}

	@Test
	public void undoPutsBackTheLastRemovedPairAndBlocksAgain() {
		play(1, 1);
		set(10, 2, 0, 0, 2, 6, 0);
		set(9, 0, 0, 0, 0, 3, 1);
		set(11, 0, 6, 0, 2, 3, 1);
		// Pair 10 goes first, then pair 9 (the left end of row 0 and the upper tile above row 0),
		// which frees (0, 2, 0).
		tapAt(2, 0, 0, 2, 6, 0);
		GameScreen.Tile end = at(0, 0, 0), top = at(0, 3, 1);
		tapAt(0, 0, 0, 0, 3, 1);
		assertEquals(6, tiles().size());
		assertTrue(free(0, 2, 0));

		// Undo restores only the last pair: the same tile objects return, free again, (0, 2, 0) is
		// blocked again, and the first pair's (2, 0, 0) stays gone.
		tap("undoCallBack");
		assertEquals(8, tiles().size());
		assertTrue(tiles().contains(end) && tiles().contains(top));
		assertTrue(end.isEnabled() && top.isEnabled());
		assertFalse(free(0, 2, 0));
		assertNull(at(2, 0, 0));
	}

	@Test
	public void reshuffleButtonDealsThePicturesAnewOnTheSamePlaces() {
		play(1, 1);
		Map<String, Integer> before = new HashMap<String, Integer>(), after = new HashMap<String, Integer>();
		// Keyed by screen position, so the maps compare which picture sits where.
		for (GameScreen.Tile t : tiles())
			before.put(t.getPosition().x + "," + t.getPosition().y, t.number);
		tap("reshuffleCallBack");
		for (GameScreen.Tile t : tiles())
			after.put(t.getPosition().x + "," + t.getPosition().y, t.number);
		assertEquals(10, tiles().size());
		// Same places and the same pictures overall, but a different picture at some place.
		assertEquals(before.keySet(), after.keySet());
		List<Integer> a = new ArrayList<Integer>(before.values()), b = new ArrayList<Integer>(after.values());
		Collections.sort(a);
		Collections.sort(b);
		assertEquals(a, b);
		assertNotEquals(before, after);
		assertTrue(button("reshuffleCallBack").isEnabled());
	}

	@Test
	public void pinchZoomsTheBoardBetweenOneAndTwoAndAHalfAndDragMovesItOnlyWhenZoomed() {
		play(1, 1);
		// Spreading two fingers from 100 to 200 pixels apart doubles the scale.
		pinch(100, 200);
		assertEquals(2f, board().getScale(), 0.01f);
		drag();
		// At scale 2 a drag of +50, +30 screen pixels moves the board by 50 and -30; y flips
		// because screen y grows downward and the scene's grows upward.
		assertEquals(50f, board().getPosition().x, 0.01f);
		assertEquals(-30f, board().getPosition().y, 0.01f);
		// Spreading further stops at 2.5, and closing the fingers stops at 1.
		pinch(100, 300);
		assertEquals(2.5f, board().getScale(), 0.01f);
		pinch(300, 50);
		assertEquals(1f, board().getScale(), 0.01f);
		// Back at scale 1 the board sits at the origin and a drag leaves it there.
		drag();
		assertEquals(0f, board().getPosition().x, 0.01f);
		assertEquals(0f, board().getPosition().y, 0.01f);
	}

	private void pinch(float from, float to) {
		// Pointer index 1 shifted into the action marks the second finger's down and up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The first finger rests at (300, 300) and only the second moves, so the spread goes from
		// 'from' to 'to' pixels.
		touch(MotionEvent.ACTION_DOWN, 300, 300);
		touch(MotionEvent.ACTION_POINTER_DOWN | second, 300, 300, 300 + from, 300);
		touch(MotionEvent.ACTION_MOVE, 300, 300, 300 + to, 300);
		touch(MotionEvent.ACTION_POINTER_UP | second, 300, 300, 300 + to, 300);
		touch(MotionEvent.ACTION_UP, 300, 300);
	}

	private void drag() {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 150, 130);
		touch(MotionEvent.ACTION_UP, 150, 130);
	}

	private void touch(int action, float... xy) {
		// xy holds one x, y pair per finger; finger i gets id i.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0x1002, 0);
		// Delivered to the content view, the engine's surface, as a real touch would be, then
		// recycled.
		shadowOf(activity).getContentView().dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void seasonsMatchSeasonsFlowersFlowersElseSamePictureAndMistakesRemoveNothing() {
		// Pictures 0 to 3 are seasons and 4 to 7 flowers: any season matches any season and any
		// flower any flower, while other pictures need an equal number.
		play(1, 1);
		set(0, 0, 0, 0, 0, 2, 0);
		set(3, 0, 6, 0);
		set(4, 2, 0, 0);
		set(7, 2, 6, 0);
		set(8, 0, 3, 1, 2, 3, 1);
		tapAt(0, 0, 0, 0, 0, 0); // the same tile twice
		tapAt(0, 2, 0, 0, 0, 0, 2, 0, 0); // a blocked season, then a season and a flower
		assertEquals(10, tiles().size());
		tapAt(0, 0, 0, 0, 6, 0); // spring and winter
		assertEquals(8, tiles().size());
		tapAt(2, 0, 0, 0, 3, 1); // a flower and a dragon
		assertEquals(8, tiles().size());
		tapAt(2, 0, 0, 2, 6, 0); // plum and bamboo
		assertEquals(6, tiles().size());
		tapAt(0, 3, 1, 2, 3, 1); // two white dragons
		assertEquals(4, tiles().size());
	}

	@Test
	public void sidesTakenOrCoveredFromAboveBlockATile() {
		play(1, 1);
		set(8, 0, 3, 1, 2, 0, 0);
		set(9, 0, 0, 0, 2, 3, 1);
		set(10, 0, 6, 0, 2, 6, 0);
		// Picture 8 pairs the upper tile of row 0 with the left end of row 2.
		tapAt(0, 3, 1, 2, 0, 0);
		assertFalse(free(0, 2, 0)); // both sides taken, nothing above
		assertFalse(free(2, 2, 0)); // left side open, covered
		// Taking the 9s removes row 0's left end and the cover over row 2, freeing both middle
		// tiles; (0, 4, 0) still has both neighbours.
		tapAt(0, 0, 0, 2, 3, 1);
		assertTrue(free(0, 2, 0));
		assertTrue(free(2, 2, 0));
		assertFalse(free(0, 4, 0));
	}
}
