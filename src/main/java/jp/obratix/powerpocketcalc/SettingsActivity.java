package jp.obratix.powerpocketcalc;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the settings that MainActivity reads from the default SharedPreferences when it gets
 * control back.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings);
		}
}
