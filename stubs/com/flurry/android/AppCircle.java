// Stand-in for the Flurry AppCircle ads catalog: offline it has no ads and keeps the last catalog opened.
package com.flurry.android;

import android.content.Context;

public class AppCircle {
	/** The hook of the last catalog opened, and the context it was opened with. */
	public String openedHook;
	public Context openedContext;

	AppCircle() {
	}

	public boolean hasAds() {
		return false;
	}

	public void openCatalog(Context context, String hook) {
		openedContext = context;
		openedHook = hook;
	}
}
