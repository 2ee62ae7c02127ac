/*
 * Checks whether a phone address matches any stored pattern of a given type in the
 * "public_black_white" table. containsAddress loads every row of that type and tests each one with
 * matchAddress. matchAddress strips a "+86" or "0086" prefix from both sides, then compares by
 * suffix, by prefix or exactly.
 */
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
    private boolean matchAddress(String address, String pattern) {
        // "0086" is tested second, against the raw address, so it replaces the "+86" result and
        // only one prefix is ever removed.
        String number = address.startsWith("+86") ? address.substring(3, address.length()) : address;
        if (address.startsWith("0086")) {
            number = address.substring(4, address.length());
        }
        String patternNumber = pattern.startsWith("+86") ? pattern.substring(3, pattern.length()) : pattern;
        if (pattern.startsWith("0086")) {
            patternNumber = pattern.substring(4, pattern.length());
        }
        int indexOf = patternNumber.indexOf('*');
        int numberLength = number.length();
        int patternLength = patternNumber.length();
        // Rejects empty input and numbers shorter than the pattern without its '*'. A pattern of
        // just "*" has length 1 and then matches any non-empty number, because both compared
        // substrings are empty.
        if (numberLength == 0 || patternLength == 0 || numberLength < patternLength - 1) {
            return false;
        }
        // Leading '*' compares the tail: pattern "*1234" against "5551234" takes substring(7 - 4)
        // = "1234" and matches.
        if (indexOf == 0) {
            return number.substring(numberLength - (patternLength - 1)).equals(patternNumber.substring(1));
        } else if (indexOf == patternLength - 1) {
            return number.substring(0, patternLength - 1).equals(patternNumber.substring(0, patternLength - 1));
        } else {
            return number.equals(patternNumber);
        }
    }

    public boolean containsAddress(String address, int type) {
        boolean found = false;
        long currentTimeMillis = System.currentTimeMillis();
        ScanLog.logDebug("PublicBlackWhiteListDB", "start query address exist in public_black_white.db time:" + currentTimeMillis);
        // An empty or null address is reported as NullPointerException. AntiHarassHandler's
        // isPublicBlack and isPublicWhite catch it and return false.
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException(" address Parameter is null");
        }
        String[] strArr = {String.valueOf(type)};
        // Patterns are matched in Java rather than in SQL, so each call reads every row of this
        // type; the loop stops at the first match.
        Cursor queryRows = this.database.queryRows(null, "type = ?", strArr, null, null, null);
        if (queryRows != null) {
            if (queryRows.moveToFirst()) {
                do {
                    if (matchAddress(address, queryRows.getString(queryRows.getColumnIndex("address")))) {
                        found = true;
                        break;
                    }
                } while (queryRows.moveToNext());
            }
            queryRows.close();
            ScanLog.logDebug("PublicBlackWhiteListDB", "end query address exist in public_black_white.db time interal : " + (System.currentTimeMillis() - currentTimeMillis));
            return found;
        }
        // When the query gives no cursor, the result is false and no end time is logged.
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.database = null;
    }
}
