/*
 * Keeps the current user as one JSON string under the key user in the default shared preferences.
 * SAVE writes it with Gson and GET reads it back, so all fields of UserVO round-trip together.
 */
package com.lansato.winkme.util.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.lansato.winkme.model.UserVO;

public class UserSharedPreferences {

    public static void SAVE(UserVO userVO, Context context) {
        final SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putString("user", new Gson().toJson(userVO));

        // commit writes to storage on the calling thread before returning.
        prefsEditor.commit();
    }

    /**
     * Returns a guest (a new UserVO) when no user was saved.
     */
    public static UserVO GET(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String user = prefs.getString("user", "");

        return user.isEmpty() ? new UserVO() : new Gson().fromJson(user, UserVO.class);
    }
}
