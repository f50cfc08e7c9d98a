/*
 * Stand-in for the Flurry analytics SDK, which no registry serves with these calls. It sends
 * nothing anywhere: it keeps what the app last reported, so that a run can see it.
 */
package com.flurry.android;

public final class FlurryAgent {

    public static String userId;
    public static int age;
    public static byte gender = -1;
    public static int pageViews;

    private FlurryAgent() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setAge(int years) {
        age = years;
    }

    public static void setGender(byte value) {
        gender = value;
    }

    public static void onPageView() {
        pageViews++;
    }
}
