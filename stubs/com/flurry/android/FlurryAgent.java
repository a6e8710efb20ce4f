/*
 * Stand-in for Flurry's agent (an ad network's SDK that cannot be had here): sessions are only logged,
 * and getAppCircle hands out the AppCircle stand-in.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final AppCircle appCircle = new AppCircle();

	public static void setCatalogIntentName(String name) {
	}

	public static void enableAppCircle() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i("FlurryAgent", "session started for " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
	}

	public static int getAgentVersion() {
		return 0;
	}

	public static AppCircle getAppCircle() {
		return appCircle;
	}
}
