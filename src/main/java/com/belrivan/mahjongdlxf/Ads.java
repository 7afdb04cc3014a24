package com.belrivan.mahjongdlxf;

import android.app.Activity;

import com.inmobi.androidsdk.IMAdInterstitial;

import org.cocos2d.nodes.CCDirector;

/**
 * The InMobi interstitial shown at the end of a game on the Amazon store. */
class Ads {
	
	// InMobi app id: placeholder, the real one is not in the sources
	public static final String INMOBI_APP_ID = "INMOBI_APP_ID";
	// The last interstitial asked for
	public static IMAdInterstitial interstitial = null;
	
	/**
	 * Loads and shows an interstitial; call it on the UI thread. */
	public static void showInMobiAd() {
		Activity activity = CCDirector.sharedDirector().getActivity();
		interstitial = new IMAdInterstitial(activity, INMOBI_APP_ID);
		interstitial.loadNewAd();
		interstitial.show();
	}
}
