/*
 * Saves and reads the selected country id as a string under the key "countryId" in the app's
 * default shared preferences.
 */
package com.lansato.winkme.util.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CountrySharedPreferences {


    public static void SAVE(String countryId, Context context){
        final SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString("countryId", countryId);

        // commit writes synchronously, so a GET right after SAVE sees the new value.
        prefsEditor.commit();
    }

    public static String GET(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns a fixed default id when nothing has been saved yet.
        String countryId = prefs.getString("countryId", "50");

        return countryId;
    }


}
