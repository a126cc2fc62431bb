/*
 * Points the preference screen at the "superskiessettings" file and fills it from R.xml.settings.
 */
package com.sp.superskies;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen that the wallpaper picker opens. It writes the preferences file that
 * SkyEngine reads and listens to.
 */
public class LiveWallSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The name has to be set before the preferences are added, so that every choice is stored
		// in this file rather than in the default one.
		getPreferenceManager().setSharedPreferencesName("superskiessettings");
		addPreferencesFromResource(R.xml.settings);
	}
}
