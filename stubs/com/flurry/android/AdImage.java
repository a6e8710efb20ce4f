/* Stand-in for an offer's image in Flurry's AppCircle (an ad network's SDK that cannot be had here); it holds no picture. */
package com.flurry.android;

public class AdImage {
	private final byte[] imageData;

	AdImage(byte[] imageData) {
		this.imageData = imageData;
	}

	public byte[] getImageData() {
		return imageData;
	}
}
