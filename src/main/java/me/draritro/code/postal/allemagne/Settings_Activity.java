package me.draritro.code.postal.allemagne;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings tab: language (language_selection) and location method (gps_selection).
 */
public class Settings_Activity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
