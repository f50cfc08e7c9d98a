/*
 * Static lookups of device and app identity; the version values come from the app's own package
 * entry in PackageManager.
 */
package com.lansato.winkme.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppUtil {

    public static String getPackageName(Context mContext) {
        return mContext.getPackageName();
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidSDKVersion() {
        // Gives the release name followed by the API level in parentheses, so RELEASE "r" at level
        // n becomes "r (n)".
        return Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
    }

    public static int getVersionCode(Context mContext) {
        PackageInfo info = getPackageInfo(mContext);
        // A missing package entry yields 0 here, and an empty name below, instead of an exception.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context mContext) {
        PackageInfo info = getPackageInfo(mContext);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context mContext) {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
