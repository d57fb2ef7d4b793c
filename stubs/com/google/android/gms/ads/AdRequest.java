// Stand-in for Google Mobile Ads' AdRequest: no ad network can be reached here.
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		/** No ad network: test devices change nothing here. */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
