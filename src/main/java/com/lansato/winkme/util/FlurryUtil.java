/*
 * Pushes the logged-in user's id, age and gender to the Flurry analytics agent, reading the user
 * from UserSharedPreferences. Nothing is sent when the stored user is not logged in, and the age
 * is recomputed from the stored date of birth on every call.
 */
package com.lansato.winkme.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.lansato.winkme.model.UserVO;
import com.lansato.winkme.util.sharedpref.UserSharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FlurryUtil {

    public static void setFlurryUserDetails(Context mContext){
        UserVO userVO = UserSharedPreferences.GET(mContext);

        if(userVO.isUserLogin()){
            //set user id
            FlurryAgent.setUserId(userVO.getId());

            // set user age
            FlurryAgent.setAge(getAge(mContext));

            // set user gender
            if(userVO.getGender().equalsIgnoreCase("1")){
                // A gender of "1" in any letter case maps to 1; any other value maps to 0.
                FlurryAgent.setGender((byte) 1);
            }else{
                FlurryAgent.setGender((byte) 0);
            }
        }
    }

    /**
     * Age counts calendar years only: the current year minus the birth year, ignoring month and
     * day, so someone born in December and checked in January of the next year gets 1. An
     * unparseable date of birth returns 0.
     */
    private static int getAge(Context mContext){
        int age = 0;
        try {
            Date todayDate = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(todayDate);
            int thisYear = cal.get(Calendar.YEAR);

            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            UserVO userVO = UserSharedPreferences.GET(mContext);
            Date birthDate = dateFormatter.parse(userVO.getDateOfBirth());
            cal.setTime(birthDate);
            int dobYear = cal.get(Calendar.YEAR);
            age = thisYear - dobYear;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age;
    }
}
