/* Stand-in for an offer of Flurry's AppCircle (an ad network's SDK that cannot be had here). */
package com.flurry.android;

public class Offer {
	private final long id;
	private final String name;
	private final int price;
	private final String url;
	private final AdImage image = new AdImage(new byte[0]);

	Offer(long id, String name, int price, String url) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.url = url;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public String getUrl() {
		return url;
	}

	public AdImage getImage() {
		return image;
	}
}
