package com.nq.sdk.antispam.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.nq.sdk.ScanLog;
import com.nq.sdk.database.DatabaseHolder;
import com.nq.sdk.database.DatabaseTable;

public class PublicBlackWhiteDb extends DatabaseHolder {
    public PublicBlackWhiteDb(Context context) {
        database = new DatabaseTable(context, new PublicBlackWhiteDatabaseHelper(context), "public_black_white");
    }

    // A leading or trailing '*' in the stored pattern matches any prefix or suffix of the address.
    private boolean matchAddress(String str, String str2) {
        // A "+86" or "0086" prefix is dropped from both sides before comparing, so
        // "+8613812345678" and "13812345678" compare as equal.
        String substring = str.startsWith("+86") ? str.substring(3, str.length()) : str;
        if (str.startsWith("0086")) {
            substring = str.substring(4, str.length());
        }
        String substring2 = str2.startsWith("+86") ? str2.substring(3, str2.length()) : str2;
        if (str2.startsWith("0086")) {
            substring2 = str2.substring(4, str2.length());
        }
        int indexOf = substring2.indexOf('*');
        int length = substring.length();
        int length2 = substring2.length();
        // Both stripped values must be non-empty, and the address must be at least as long as the
        // pattern minus its '*'.
        if (length == 0 || length2 == 0 || length < length2 - 1) {
            return false;
        }
        if (indexOf == 0) {
            // Suffix match: for address "13812345678" and pattern "*5678", the last 4 characters
            // are compared with "5678".
            return substring.substring(length - (length2 - 1)).equals(substring2.substring(1));
        } else if (indexOf == length2 - 1) {
            // Prefix match on the pattern length minus one; a '*' in the middle is not a wildcard
            // and falls through to exact equality.
            return substring.substring(0, length2 - 1).equals(substring2.substring(0, length2 - 1));
        } else {
            return substring.equals(substring2);
        }
    }

    /**
     * Returns true when any stored pattern of type i matches str; a null cursor gives false.
     */
    public boolean containsAddress(String str, int i) {
        boolean z = false;
        long currentTimeMillis = System.currentTimeMillis();
        ScanLog.logDebug("PublicBlackWhiteListDB", "start query address exist in public_black_white.db time:" + currentTimeMillis);
        // An empty address is rejected with an exception rather than treated as no match.
        if (TextUtils.isEmpty(str)) {
            throw new NullPointerException(" address Parameter is null");
        }
        String[] strArr = {String.valueOf(i)};
        // Every row of the type is loaded and matched in Java, since wildcard patterns cannot be
        // matched by an equality query.
        Cursor queryRows = this.database.queryRows(null, "type = ?", strArr, null, null, null);
        if (queryRows != null) {
            if (queryRows.moveToFirst()) {
                do {
                    if (matchAddress(str, queryRows.getString(queryRows.getColumnIndex("address")))) {
                        z = true;
                        break;
                    }
                } while (queryRows.moveToNext());
            }
            queryRows.close();
            ScanLog.logDebug("PublicBlackWhiteListDB", "end query address exist in public_black_white.db time interal : " + (System.currentTimeMillis() - currentTimeMillis));
            return z;
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.database = null;
    }
}
