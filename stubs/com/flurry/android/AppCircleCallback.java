/* Stand-in for Flurry's AppCircle callback interface (an ad network's SDK that cannot be had here). */
package com.flurry.android;

public interface AppCircleCallback {
	void onAdsUpdated(CallbackEvent event);

	void onMarketAppLaunchError(CallbackEvent event);
}
