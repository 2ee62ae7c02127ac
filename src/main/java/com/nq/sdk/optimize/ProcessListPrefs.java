/*
 * Keeps three sets of names (white list, black list and key processes), each in its own private
 * SharedPreferences file, with every name stored as both key and value so that a membership test
 * is a single contains() lookup. Each file is opened lazily by whichever method first needs it,
 * and the handle is cached in a static field that later calls reuse. initWhiteList adds a fixed
 * set of names on top of what is stored, while initKeyProcList wipes its file and rewrites it. The
 * add and remove methods change one entry and commit at once.
 */
package com.nq.sdk.optimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ProcessListPrefs {

    /**
     * Shared by all calls across the process, and null until the first method that touches that
     * list supplies a Context.
     */
    private static SharedPreferences whiteListPrefs;
    private static SharedPreferences blackListPrefs;
    private static SharedPreferences keyProcListPrefs;

    public static void initWhiteList(Context context) {
        if (whiteListPrefs == null) {
            whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);
        }
        // No clear() here, so names added through addWhite survive a re-init, and a default
        // removed through removeWhite comes back.
        Editor editor = whiteListPrefs.edit();

        editor.putString("com.jallaren.cm", "com.jallaren.cm");
        editor.putString("com.jallaren.cc", "com.jallaren.cc");
        editor.putString("com.jallaren.mm", "com.jallaren.mm");
        editor.putString("com.jallaren.schedule.sc", "com.jallaren.schedule.sc");
        editor.putString("com.jallaren.ps", "com.jallaren.ps");
        editor.putString("com.rechild.advancedtaskkiller", "com.rechild.advancedtaskkiller");
        editor.putString("com.jallaren.mobileguard", "com.jallaren.mobileguard");
        editor.putString("com.nqmobile.easyfinder", "com.nqmobile.easyfinder");
        editor.putString("com.nq.familyguardian", "com.nq.familyguardian");

        editor.putString("com.android.providers.drm", "com.android.providers.drm");
        // commit() writes synchronously before returning, so a following isWhite on any thread
        // sees these entries; its boolean result is ignored.
        editor.commit();
    }

    public static void addWhite(Context context, String pkgName) {
        if (whiteListPrefs == null) {
            whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);
        }
        Editor editor = whiteListPrefs.edit();
        // Keying by the name itself means adding the same name twice only overwrites one entry, so
        // the set never holds duplicates.
        editor.putString(pkgName, pkgName);
        editor.commit();
    }

    public static void initKeyProcList(Context context) {
        if (keyProcListPrefs == null) {
            keyProcListPrefs =
                    context.getSharedPreferences("key_proc_list_preference", Context.MODE_PRIVATE);
        }
        Editor editor = keyProcListPrefs.edit();
        // The editor applies clear() before the puts on commit, so the stored list ends up exactly
        // these five names, whatever it held before.
        editor.clear();
        editor.putString("com.android.phone", "com.android.phone");
        editor.putString("com.android.providers.telephony", "com.android.providers.telephony");
        editor.putString("android.process.acore", "android.process.acore");
        editor.putString("system", "system");
        editor.putString("org.adwfreak.launcher", "org.adwfreak.launcher");
        editor.commit();
    }

    public static boolean isWhite(Context context, String pkgName) {
        boolean result = false;
        // A null name gives false without opening or touching the preferences file.
        if (pkgName != null) {
            if (whiteListPrefs == null) {
                whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);
            }
            result = whiteListPrefs.contains(pkgName);
        }
        return result;
    }

    public static void addBlack(Context context, String pkgName) {
        if (blackListPrefs == null) {
            blackListPrefs = context.getSharedPreferences("black_list_preference", Context.MODE_PRIVATE);
        }
        Editor editor = blackListPrefs.edit();
        editor.putString(pkgName, pkgName);
        editor.commit();
    }

    public static boolean isBlack(Context context, String pkgName) {
        boolean result = false;
        if (pkgName != null) {
            if (blackListPrefs == null) {
                blackListPrefs = context.getSharedPreferences("black_list_preference", Context.MODE_PRIVATE);
            }
            result = blackListPrefs.contains(pkgName);
        }
        return result;
    }

    public static void removeBlack(Context context, String pkgName) {
        if (blackListPrefs == null) {
            blackListPrefs = context.getSharedPreferences("black_list_preference", Context.MODE_PRIVATE);
        }
        Editor editor = blackListPrefs.edit();
        // Removing a name that is not stored leaves the file unchanged, but the commit still runs.
        editor.remove(pkgName);
        editor.commit();
    }

    /**
     * Until initKeyProcList has run, the file is empty and every lookup returns false.
     */
    public static boolean isKeyProc(Context context, String procName) {
        if (keyProcListPrefs == null) {
            keyProcListPrefs =
                    context.getSharedPreferences("key_proc_list_preference", Context.MODE_PRIVATE);
        }
        return keyProcListPrefs.contains(procName);
    }

    public static void removeWhite(Context context, String pkgName) {
        if (whiteListPrefs == null) {
            whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);
        }
        Editor editor = whiteListPrefs.edit();
        editor.remove(pkgName);
        editor.commit();
    }

}
