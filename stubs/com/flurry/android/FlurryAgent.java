// Stand-in for the Flurry Analytics SDK: keeps the logged events and the ended session so a test can see them.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlurryAgent {
	/** Every event logged, in order. */
	public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());
	/** The context the session was ended with; null while the session is open. */
	public static Context endedSessionContext;

	private static final AppCircle appCircle = new AppCircle();

	private FlurryAgent() {
	}

	public static void logEvent(String eventId) {
		loggedEvents.add(eventId);
	}

	public static void onEndSession(Context context) {
		endedSessionContext = context;
	}

	public static AppCircle getAppCircle() {
		return appCircle;
	}
}
