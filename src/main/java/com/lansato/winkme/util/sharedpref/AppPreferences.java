/*
 * Wraps a private SharedPreferences file named after the app package for string values stored by
 * key, plus static helpers that keep the UI language in a separate preferences file.
 */
package com.lansato.winkme.util.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansato.winkme.util.AppUtil;

public class AppPreferences {

	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;
	private String packageName;

	public AppPreferences(Context mContext) {
		packageName = AppUtil.getPackageName(mContext);
		appSharedPrefs = mContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		// One Editor is shared by all instance calls; each save or clear commits synchronously, so
		// the change is on disk before the method returns.
		prefsEditor = appSharedPrefs.edit();
	}

	public String getPrefsData(String key, String defaultData) {
		return appSharedPrefs.getString(key, defaultData);
	}

	public void savePrefsData(String key, String data) {
		prefsEditor.putString(key, data);
		prefsEditor.commit();
	}

	public void clearData() {
		// Removes every key in this package-named file only; the language value kept by saveLang
		// is unaffected.
		prefsEditor.clear();
		prefsEditor.commit();
	}

	public static String getLang(Context context) {
		// Falls back to "en" when no language has been saved.
		return context.getSharedPreferences("", Context.MODE_PRIVATE).getString("lang", "en");
	}

	public static void saveLang(Context context, String lang) {
		SharedPreferences appSharedPrefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		prefsEditor.putString("lang", lang);
		prefsEditor.commit();
	}
}
