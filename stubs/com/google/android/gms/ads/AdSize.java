// Stand-in for Google Mobile Ads' AdSize: no ad network can be reached here.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	/** Full screen width (-1), as high as on a phone. */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	/** In dp. */
	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
