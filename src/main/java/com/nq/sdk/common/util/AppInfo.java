package com.nq.sdk.common.util;

import android.content.Context;
import android.os.Build;

public class AppInfo {

    /**
     * Cached for the process after the first non-null context; a null context returns null without
     * caching.
     */
    public static String          cachedPackageName;
    
    private static Integer        cachedSdkVersion;

    public static String getPackageName(Context context) {
        if (context == null) {
            return null;
        } else {
            if (cachedPackageName == null) {
                cachedPackageName = context.getPackageName();
            }
            return cachedPackageName;
        }
    }

    public static boolean isApiLevel8OrLater() {
        if (cachedSdkVersion == null) {
            // Available on API level >= 4
            // int android.os.Build.VERSION.SDK_INT
            cachedSdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return (cachedSdkVersion >= 8);
    }

}
