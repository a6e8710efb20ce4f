/*
 * Stand-in for Flurry's AppCircle offer network: it holds a few plain offers of its own, and
 * acceptOffer opens the offer's url with the user cookies as its query.
 */
package com.flurry.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppCircle {
	private final List<Offer> offers = new ArrayList<Offer>();
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	AppCircle() {
		offers.add(new Offer(1, "Sample Puzzle Game", 0, "http://offers.example/puzzle"));
		offers.add(new Offer(2, "Sample Weather App", 0, "http://offers.example/weather"));
		offers.add(new Offer(3, "Sample Music Player", 0, "http://offers.example/music"));
	}

	public List<Offer> getAllOffers(String hook) {
		return new ArrayList<Offer>(offers);
	}

	public void clearUserCookies() {
		cookies.clear();
	}

	public void addUserCookie(String key, String value) {
		cookies.put(key, value);
	}

	public void acceptOffer(Context context, long id) {
		for (Offer offer : offers) {
			if (offer.getId() == id) {
				Uri.Builder url = Uri.parse(offer.getUrl()).buildUpon();
				for (Map.Entry<String, String> cookie : cookies.entrySet()) {
					url.appendQueryParameter(cookie.getKey(), cookie.getValue());
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, url.build());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}
}
