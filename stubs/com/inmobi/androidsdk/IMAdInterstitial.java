// Stand-in for the InMobi SDK interstitial ad: offline a load never gets an ad, so show() has nothing to show.
package com.inmobi.androidsdk;

import android.app.Activity;

public class IMAdInterstitial {
	public enum State { INIT, NO_AD }

	public final Activity activity;
	public final String appId;
	/** INIT until a load is asked for, then NO_AD (no network, no ad). */
	public State state = State.INIT;
	/** How many times show() was asked for. */
	public int showRequests;

	public IMAdInterstitial(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	public void loadNewAd() {
		state = State.NO_AD;
	}

	public void show() {
		showRequests++;
	}
}
