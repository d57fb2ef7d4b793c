// Stand-in for Google Analytics: nothing is reported from here.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	/**
	 * Ignored here, unlike Google Analytics, which records activity visits.
	 */
	public void reportActivityStart(Activity activity) {}

	public void reportActivityStop(Activity activity) {}
}
