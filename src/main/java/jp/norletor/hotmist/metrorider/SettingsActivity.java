package jp.norletor.hotmist.metrorider;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	/**
	 * List preferences store their values as strings; this returns the stored value as a number,
	 * or def where none is stored.
	 */
	public static int getPref(SharedPreferences pref, String key, int def) {
		// The default goes through String.valueOf so both paths are parsed; a stored string that
		// is not a number throws NumberFormatException.
		return Integer.parseInt(pref.getString(key, String.valueOf(def)));
	}
}
