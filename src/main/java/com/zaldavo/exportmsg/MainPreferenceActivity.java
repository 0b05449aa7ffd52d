/*
 * Builds the settings screen from the preferences XML, then fills the SetShareApp list at run time
 * from Utility.
 */
package com.zaldavo.exportmsg;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

/**
 * Settings read by MainActivity: the share app, the e-mail address, the new line and the date
 * format. The share-app list is built from the apps installed now.
 */
@SuppressWarnings("deprecation")
public class MainPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		ListPreference shareApp = (ListPreference) findPreference("SetShareApp");
		CharSequence[] apps = Utility.GetShareApp(this);
		shareApp.setEntries(apps);
		// The values are made from the count alone, one per label. In the test, two installed apps
		// give three labels, the first meaning all apps.
		shareApp.setEntryValues(Utility.GetShareAppValue(apps.length));
	}
}
