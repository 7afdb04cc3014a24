/*
 * Covers what reaches beyond the board: link buttons, which must start a view intent whose address
 * depends on the static store setting; music and tile sounds; and the rewards and shop web
 * activities of the rewards library. Tests that change the store or a system property restore it
 * in finally, because statics outlive a test. The helpers share one flow: shown checks the loading
 * dialog and the loaded address and then finishes the page by hand; page feeds a call through the
 * web client's URL override; click presses a button of the latest alert dialog and idles the
 * looper so its handler runs.
 */
package com.belrivan.mahjongdlxf;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsavio.android.EvsaVio;
import com.evsavio.android.PCSingleton;
import com.evsavio.android.rewards.DisplayRewardActivity;
import com.evsavio.android.rewards.ShopActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2d.sound.SoundEngine;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;

public class OutsideTest extends GameTest {
	/**
	 * SHOP is the address the shop must load for this package with no source given; AMAZON is the
	 * prefix every link starts with under that store.
	 */
	static final String SHOP = "http://localhost:8080/shop?package=com.belrivan.mahjongdlxf", AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=";

	@Test
	public void linksOpenTheirPagesOnGooglePlay() {
		launch();
		assertEquals("http://www.facebook.com/ExampleStudio", opened("facebookCallBack"));
		assertEquals("http://twitter.com/#!/examplestudio", opened("twitterCallBack"));
		assertEquals("https://market.android.com/developer?pub=ExampleStudio", opened("moreGamesCallBack"));
		tap("playCallBack");
		tap("redCallBack");
		assertEquals("market://details?id=com.belrivan.mahjongdlx", opened("buyFullCallBack"));
		assertEquals("market://details?id=com.belrivan.doodlehangmanff", opened("getApp1CallBack"));
		assertEquals("market://details?id=com.belrivan.wordsearchfree", opened("getApp2CallBack"));
		assertEquals("market://details?id=com.belrivan.mahjongdlxf", rated());
	}

	@Test
	public void amazonLinksOpenAmazonPagesAndPromosFollowTheChapter() {
		// Set before launch so the menus are built for this store.
		Store.CurrentStore = Store.AMAZON;
		try {
			launch();
			assertEquals(AMAZON + "com.example.mahjong&showAll=1", opened("moreGamesCallBack"));
			tap("playCallBack");
			tap("greenCallBack");
			assertEquals(AMAZON + "com.belrivan.mahjongdlx", opened("buyFullCallBack"));
			assertEquals(AMAZON + "com.belrivan.barnyardmahjonghdf", opened("getApp1CallBack"));
			assertEquals(AMAZON + "com.belrivan.fourinarowhdff", opened("getApp2CallBack"));
			assertEquals(AMAZON + "com.belrivan.mahjongdlxf", rated());
		} finally {
			Store.CurrentStore = Store.GOOGLE;
		}
	}

	@Test
	public void otherStoresGetNoStoreButtons() {
		Store.CurrentStore = Store.SYNAPSY;
		try {
			launch();
			assertNull(button("moreGamesCallBack"));
			assertNotNull(button("facebookCallBack"));
			tap("playCallBack");
			tap("redCallBack");
			for (String store : new String[] { "buyFullCallBack", "getApp1CallBack", "getApp2CallBack" })
				assertNull(store, button(store));
		} finally {
			Store.CurrentStore = Store.GOOGLE;
		}
	}

	@Test
	public void musicFollowsTheAppAndTileSoundsTheSetting() {
		play(1, 1);
		MediaPlayer music = field(ESMusicPlayer.class, "mpPlayer");
		assertTrue(music.isPlaying());
		// Music follows the activity's pause and resume.
		controller.pause();
		assertFalse(music.isPlaying());
		controller.resume();
		assertTrue(music.isPlaying());
		ShadowSoundPool pool = shadowOf((SoundPool) field(SoundEngine.sharedEngine(), "soundPool"));
		// For each sound setting a free pair is removed; its picture's sound must play only when
		// sounds are on.
		for (boolean on : new boolean[] { true, false }) {
			Globals.bSounds = on;
			pool.clearPlayed();
			// Read before removePair, which takes the same first free pair, since that pair then
			// leaves the board.
			int n = freePair()[0].number;
			removePair();
			assertEquals(on, pool.wasResourcePlayed(new int[] { R.raw.asian_season_title, R.raw.asian_flower_title,
					R.raw.asian_white_dragon, R.raw.asian_red_dragon, R.raw.asian_green_dragon, R.raw.asian_wind_tile,
					R.raw.asian_circle_tile, R.raw.asian_bamboo_tile, R.raw.asian_character_tile }
					[n < 4 ? 0 : n < 8 ? 1 : n < 11 ? n - 6 : n < 15 ? 5 : n < 24 ? 6 : n < 33 ? 7 : 8]));
		}
	}

	@Test
	public void musicOffStaysOffThroughPauseAndResume() {
		// With music off in the preferences no player is made, and resuming does not make one.
		RuntimeEnvironment.getApplication().getSharedPreferences("MahjongDlx", 0).edit().putBoolean("Music", false).commit();
		launch();
		controller.pause().resume();
		assertNull(field(ESMusicPlayer.class, "mpPlayer"));
	}

	@Test
	public void pendingRewardIsShownOnceOnEnteringTheMainMenu() {
		launch();
		// The reward waits until the main menu is entered again, here by going to the chapters and
		// back.
		PCSingleton.getInstance().rewardEarned("gold");
		tap("playCallBack");
		tap("backCallBack");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DisplayRewardActivity.class.getName(), intent.getComponent().getClassName());
		shown(Robolectric.buildActivity(DisplayRewardActivity.class, intent).setup().get(), intent.getStringExtra("url"));
		tap("playCallBack");
		tap("backCallBack");
		// A second visit starts nothing, so the reward is shown once.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shopShowsTheSdkShopForThisPackage() {
		launch();
		shown(Robolectric.buildActivity(ShopActivity.class).setup().get(), SHOP);
	}

	@Test
	public void pageCallsReachTheApp() {
		launch();
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		WebView web = field(shop, "webView");
		InputMethodManager keyboard = shop.getSystemService(InputMethodManager.class);
		keyboard.showSoftInput(web, 0);
		page(web, "dismissKeyboard");
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		// A completed purchase is broadcast to this package so it can update its transactions.
		page(web, "purchaseComplete?com.belrivan.mahjongdlxf");
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent update = sent.get(sent.size() - 1);
		assertEquals("com.evsavio.android.rewards.UPDATE_PRODUCT_TRANSACTIONS", update.getAction());
		assertEquals("com.belrivan.mahjongdlxf", update.getPackage());
		// Launching this package opens the game; another package opens its store page instead.
		page(web, "launchApplication?com.belrivan.mahjongdlxf");
		assertEquals(MahjongDlxFreeActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		page(web, "launchApplication?com.other.game");
		assertEquals("market://details?id=com.other.game", shadowOf(shop).getNextStartedActivity().getDataString());
		page(web, "close");
		assertTrue(shop.isFinishing());
	}

	@Test
	public void loadErrorHidesThePageAndOffersRetryAndCancel() {
		launch();
		failRetryCancel(Robolectric.buildActivity(DisplayRewardActivity.class, reward("http://r/1")).setup().get());
		failRetryCancel(Robolectric.buildActivity(ShopActivity.class).setup().get());
	}

	@Test
	public void returningToAShownPageResetsItOrReloadsItAfterAQuarterHour() {
		launch();
		resetOrReload(Robolectric.buildActivity(DisplayRewardActivity.class, reward("http://r/1")).setup(), "http://r/1");
		resetOrReload(Robolectric.buildActivity(ShopActivity.class).setup(), SHOP);
	}

	@Test
	public void rewardKeepsOnlyAWebUrlAndTheSdkAcrossARestart() {
		launch();
		Bundle saved = new Bundle();
		Robolectric.buildActivity(DisplayRewardActivity.class, reward("http://r/1")).setup().saveInstanceState(saved);
		assertEquals("http://r/1", saved.getString("url"));
		// Clearing the library here checks that a restored activity initializes it again.
		PCSingleton.initialize(null, null);
		WebView web = field(Robolectric.buildActivity(DisplayRewardActivity.class, reward("http://r/2")).setup(saved).get(), "webView");
		assertEquals("http://r/1", shadowOf(web).getLastLoadedUrl());
		assertTrue(EvsaVio.isInitialized());
		// A relative path and an ftp address are not saved.
		for (String url : new String[] { "rewards/1", "ftp://r/1" }) {
			saved = new Bundle();
			Robolectric.buildActivity(DisplayRewardActivity.class, reward(url)).setup().saveInstanceState(saved);
			assertFalse(url, saved.containsKey("url"));
		}
	}

	@Test
	public void shopWithoutAUsableUrlShowsTheErrorAndRetryAsksAgain() {
		// This server setting leaves the shop with no usable address, so it opens with the error
		// dialog and no page.
		System.setProperty("evsavio.server", "shop-host");
		try {
			launch();
			ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
			PCSingleton.initialize(null, null);
			// Retry while the library is cleared fails again and shows the dialog once more.
			click(BUTTON_POSITIVE);
			System.clearProperty("evsavio.server");
			PCSingleton.initialize(activity, null);
			assertNull(field(shop, "webView"));
			// Only after the setting is gone and the library is set up does retry build the page
			// and load SHOP.
			click(BUTTON_POSITIVE);
			shown(shop, SHOP);
		} finally {
			System.clearProperty("evsavio.server");
		}
	}

	@Test
	public void shopReloadsForTheSourceOfANewIntent() {
		launch();
		ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
		// The new intent's source id goes into the reloaded address before the package.
		shop.newIntent(new Intent().putExtra(ShopActivity.EXTRA_SOURCE_ID, "menu"));
		assertEquals("http://localhost:8080/shop?sourceId=menu&package=com.belrivan.mahjongdlxf",
				shadowOf((WebView) field(shop.get(), "webView")).getLastLoadedUrl());
	}

	private String opened(String button) {
		tap(button);
		return viewed();
	}

	/** The rating dialog's Yes. */
	private String rated() {
		EnjoyGameDialog.ShowDialog();
		// Idled so the dialog posted to the looper is showing before the click.
		ShadowLooper.idleMainLooper();
		click(BUTTON_POSITIVE);
		return viewed();
	}

	/**
	 * Consumes the next started intent, which must be a view intent, and returns its address.
	 */
	private String viewed() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static Intent reward(String url) {
		return new Intent(RuntimeEnvironment.getApplication(), DisplayRewardActivity.class).putExtra("url", url);
	}

	/** The activity shows its loading dialog while the URL loads, then the page. */
	private static WebView shown(Activity activity, String url) {
		// The progress dialog must show until the page reports finished.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		WebView web = field(activity, "webView");
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		ShadowLooper.idleMainLooper();
		assertFalse(loading.isShowing());
		// The finished page becomes the first child of the content view.
		assertEquals(web, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		return web;
	}

	private static void page(WebView web, String call) {
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "evsavio://" + call));
	}

	private static void click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void failRetryCancel(Activity activity) {
		WebView web = field(activity, "webView");
		WebViewClient client = shadowOf(web).getWebViewClient();
		// An error followed by the page finishing takes the web view out of its parent and shows
		// the retry dialog.
		client.onReceivedError(web, -2, "offline", "x");
		client.onPageFinished(web, "x");
		ShadowLooper.idleMainLooper();
		assertNull(web.getParent());
		click(BUTTON_POSITIVE);
		// Retry reloads once; the next finish puts the page back.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		client.onPageFinished(web, "x");
		ShadowLooper.idleMainLooper();
		assertNotNull(web.getParent());
		client.onReceivedError(web, -2, "offline", "x");
		// Cancel after a second error finishes the activity.
		click(BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	private static void resetOrReload(ActivityController<? extends Activity> controller, String url) {
		WebView web = shown(controller.get(), url);
		// Pausing and resuming right away must not reload.
		controller.pause().resume();
		assertEquals("javascript: PC.trigger('reset')", shadowOf(web).getLastLoadedUrl());
		ShadowSystemClock.advanceBy(15, TimeUnit.MINUTES);
		controller.pause().resume();
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}
}
