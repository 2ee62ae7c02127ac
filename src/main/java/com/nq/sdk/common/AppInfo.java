package com.nq.sdk.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class AppInfo {

    /**
     * Version of the virus databases bundled in assets: yyyyMMdd, so it compares as a string with
     * the versions the server names.
     */
    private static final String DEFAULT_VIRUS_DB_VERSION = "20261201";

    private static final String EDITION_ID = "1";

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
            cachedSdkVersion = Build.VERSION.SDK_INT;
        }
        return cachedSdkVersion >= Build.VERSION_CODES.FROYO;
    }

    public static String getDefaultVirusDbVersion(Context context) {
        return DEFAULT_VIRUS_DB_VERSION;
    }

    public static String getEditionId(Context context) {
        return EDITION_ID;
    }

    /**
     * Leak protection is offered where the app carries the USSD blocker that fixing it enables.
     */
    public static boolean isAntiLeakSupported(Context context) {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context,
                    "com.jallaren.antivirus.antiexploit.ussd.BlockNotification"),
                    PackageManager.MATCH_DISABLED_COMPONENTS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
