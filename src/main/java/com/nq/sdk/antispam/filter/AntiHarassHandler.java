/*
 * Serves as the single entry point for anti-harassment data. It combines the private black/white
 * list, the public black/white list and the blocked call log and spam SMS tables with the device's
 * own SMS, call log and contacts. One instance, created by getInstance from the first Context it
 * receives, holds one helper per store, and methods delegate to those helpers. Most wrappers catch
 * any exception, log it and return -1, null, false or an empty list, so callers must treat those
 * values as failure. Others, such as getContactName, isContact, getPhoneLocation and the methods
 * that walk system cursors, let exceptions through. Private list types are 1 for black and 0 for
 * white; the public table uses 3 and 2.
 */
package com.nq.sdk.antispam.filter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.jallaren.string.NqString;
import com.jallaren.system.phone.SystemCallLogDb;
import com.jallaren.system.phone.SystemContactsDb;
import com.jallaren.system.sms.SystemSmsDb;
import com.nq.sdk.ScanLog;
import com.nq.sdk.antispam.bean.BlackWhiteItem;
import com.nq.sdk.antispam.bean.Calllog;
import com.nq.sdk.antispam.bean.SpamSms;
import com.nq.sdk.antispam.bean.SystemCallLog;
import com.nq.sdk.antispam.bean.SystemContacts;
import com.nq.sdk.antispam.bean.SystemSms;
import com.nq.sdk.antispam.database.BlackWhiteDb;
import com.nq.sdk.antispam.database.CallLogDb;
import com.nq.sdk.antispam.database.PhoneLocationDb;
import com.nq.sdk.antispam.database.PublicBlackWhiteDb;
import com.nq.sdk.antispam.database.SpamSmsDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AntiHarassHandler {
    /**
     * Shared singleton; every helper inside it is bound to the Context from the first getInstance
     * call.
     */
    private static AntiHarassHandler instance = null;
    private PublicBlackWhiteDb publicBlackWhiteDb = null;
    private Context context = null;
    private BlackWhiteDb blackWhiteDb = null;
    private CallLogDb callLogDb = null;
    private SpamSmsDb smsDb = null;
    private SystemSmsDb systemSmsDb = null;
    private SystemCallLogDb systemCallLogDb = null;
    private SystemContactsDb contactsDb = null;

    /**
     * Builds one helper per store, all bound to the same Context.
     */
    private AntiHarassHandler(Context context) {
        this.context = context;
        this.blackWhiteDb = new BlackWhiteDb(this.context);
        this.callLogDb = new CallLogDb(this.context);
        this.smsDb = new SpamSmsDb(this.context);
        this.systemSmsDb = new SystemSmsDb(this.context);
        this.systemCallLogDb = new SystemCallLogDb(this.context);
        this.contactsDb = new SystemContactsDb(this.context);
        this.publicBlackWhiteDb = new PublicBlackWhiteDb(context);
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. Context arguments on later
     * calls are ignored.
     */
    public static synchronized AntiHarassHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AntiHarassHandler(context);
        }
        return instance;
    }

    public int countCallLogs() {
        try {
            return this.callLogDb.countCallLogs();
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            // -1 stands for failure here and in the other count, update and delete wrappers below.
            return -1;
        }
    }

    public int setCallLogTypeById(int type, long id) {
        try {
            return this.callLogDb.setTypeById(type, id);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public int deleteCallLogById(long id) {
        try {
            return this.callLogDb.deleteCallLogById(id);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    /**
     * Returns the stored private list type for the address. isBlacklisted and isWhitelisted
     * compare it with 1 and 0, and -1 on error matches neither.
     */
    public int getAddressType(String address) {
        try {
            return this.blackWhiteDb.getAddressType(address);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public long addCallLog(Calllog calllog) {
        try {
            return this.callLogDb.insertCallLog(calllog);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public long addSpamSms(SpamSms mSpamSms) {
        try {
            return this.smsDb.insertSms(mSpamSms);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public Uri insertSystemSms(String address, String body, long date) {
        try {
            // The message is written through SystemSmsDb with the two fixed int arguments 1 and 1;
            // null signals failure.
            return this.systemSmsDb.insertSms(address, body, 1, 1, date);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return null;
        }
    }

    public List getCallLogs(int type) {
        try {
            return this.callLogDb.getCallLogs(type);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return null;
        }
    }

    // Named items first, then the items without a name.
    public List sortByName(List list) {
        // This is a stable partition, and each group keeps its input order: [A "Bob", B "", C
        // "Ann"] becomes [A, C, B]. A null list or an element that is not a BlackWhiteItem throws.
        ArrayList named = new ArrayList();
        ArrayList unnamed = new ArrayList();
        Iterator it = list.iterator();
        while (true) {
            BlackWhiteItem blackWhiteItem;
            while (true) {
                if (!it.hasNext()) {
                    // The outer loop ends only here, when the iterator is exhausted and the
                    // unnamed items are appended after the named ones.
                    named.addAll(unnamed);
                    return named;
                }
                blackWhiteItem = (BlackWhiteItem) it.next();
                if (TextUtils.isEmpty(blackWhiteItem.getName())) {
                    break;
                }
                named.add(blackWhiteItem);
            }
            unnamed.add(blackWhiteItem);
        }
    }

    public boolean addBlackWhiteItem(BlackWhiteItem blackWhiteItem) {
        if (blackWhiteItem == null) {
            return false;
        }
        // Before inserting, an existing entry of the same type for this address is deleted by
        // address, so the new item replaces it. An entry of the other type does not trigger this
        // deletion.
        if (1 == blackWhiteItem.getType()) {
            if (isBlacklisted(blackWhiteItem.getAddress())) {
                deleteBlackWhiteAddress(blackWhiteItem.getAddress());
            }
        } else if (isWhitelisted(blackWhiteItem.getAddress())) {
            deleteBlackWhiteAddress(blackWhiteItem.getAddress());
        }
        String name = "";
        String contactName = "";
        // A supplied name is kept. Without one, the contact name is looked up, and if that is
        // empty or null too, the stored name is "".
        if (TextUtils.isEmpty(blackWhiteItem.getName())) {
            contactName = getContactName(blackWhiteItem.getAddress());
        } else {
            name = blackWhiteItem.getName();
        }
        return insertBlackWhite(blackWhiteItem.getAddress(), TextUtils.isEmpty(contactName) ? name : contactName, blackWhiteItem.getType());
    }

    public boolean insertBlackWhite(String address, String name, int type) {
        try {
            // Success means insertItem returned a positive value. Zero, a negative value or an
            // exception all give false.
            if (this.blackWhiteDb.insertItem(name, address, type) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int deleteCallLogsByType(int type) {
        try {
            return this.callLogDb.deleteCallLogsByType(type);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public int markSmsReadById(int read, long id) {
        try {
            return this.smsDb.markReadById(read, id);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public int deleteSmsById(long id) {
        try {
            return this.smsDb.deleteById(id);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public String getAddressName(String address) {
        try {
            return this.blackWhiteDb.getName(address);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return null;
        }
    }

    public List getAllCallLogs() {
        try {
            return this.callLogDb.getAllCallLogs();
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return null;
        }
    }

    public int deleteAllCallLogs() {
        try {
            return this.callLogDb.deleteAllCallLogs();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int countSmsByRead(int read) {
        try {
            return this.smsDb.countByRead(read);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public int deleteBlackWhiteById(long id) {
        try {
            return this.blackWhiteDb.deleteItemById(id);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public boolean isBlacklisted(String address) {
        // The blacklist type is 1. An error in getAddressType gives -1 and so false.
        return getAddressType(address) == 1;
    }

    public int deleteAllSms() {
        try {
            return this.smsDb.deleteAll();
        } catch (Exception e) {
            // Returns -1 on failure without logging anything.
            return -1;
        }
    }

    public boolean isWhitelisted(String address) {
        return getAddressType(address) == 0;
    }

    public int deleteBlackWhiteByType(int type) {
        try {
            return this.blackWhiteDb.deleteByType(type);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public int markAllSmsRead() {
        try {
            return this.smsDb.markAllRead();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public String getPhoneLocation(String number) {
        PhoneLocationDb phoneLocationDb = PhoneLocationDb.getInstance(this.context);
        // Returns null for a null number, or when PhoneLocationDb hands back no instance.
        if (number == null || phoneLocationDb == null) {
            return null;
        }
        // The order matters here. Special numbers are resolved first; then one fixed number goes
        // straight to the default location before any table lookup.
        if (phoneLocationDb.isSpecialNumber(number)) {
            return phoneLocationDb.getSpecialNumberLocation(number);
        } else if (number.equals("13800138000")) {
            return phoneLocationDb.getDefaultLocation(number);
        } else {
            ContentValues values = phoneLocationDb.queryLocation(number);
            // A missing or empty lookup result also falls back to the default location.
            if (values == null || values.size() == 0) {
                return phoneLocationDb.getDefaultLocation(number);
            }
            StringBuilder sb = new StringBuilder();
            String province = values.getAsString("province");
            String district = values.getAsString("district");
            String operator = values.getAsString("operator");
            // Builds "province district operator" separated by spaces: province "P", district "D"
            // and operator "O" give "P D O". With only one of province or district present, that
            // one is used. If both are empty, the result is null even when an operator is known.
            if (!TextUtils.isEmpty(province) || !TextUtils.isEmpty(district)) {
                if (TextUtils.isEmpty(province) || TextUtils.isEmpty(district)) {
                    if (!TextUtils.isEmpty(province)) {
                        sb.append(province);
                    } else {
                        sb.append(district);
                    }
                } else {
                    sb.append(province);
                    // A district equal to its province is written once, so "P", "P", "O" gives "P
                    // O". The one district value given here is the exception and is always
                    // written.
                    if (!province.equals(district) || district.compareTo("\u5409\u6797") == 0) {
                        sb.append(" ");
                        sb.append(district);
                    }
                }
                if (!TextUtils.isEmpty(operator)) {
                    sb.append(" ");
                    sb.append(operator);
                }
                return sb.toString();
            }
            return null;
        }
    }

    public List getBlackWhiteList(int type) {
        try {
            return this.blackWhiteDb.getListByType(type);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            // On failure this returns an empty list rather than null.
            return new ArrayList();
        }
    }

    public long getSmsThreadId(String address) {
        try {
            // -1 covers both "no thread found" and an error.
            return this.smsDb.getThreadIdByAddress(address);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public List getAllSms() {
        try {
            return this.smsDb.getAllSms();
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return null;
        }
    }

    public int deleteBlackWhiteAddress(String address) {
        try {
            return this.blackWhiteDb.deleteByAddress(address);
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public List getReadSms() {
        SpamSms mSpamSms;
        // Filters in memory down to rows with read == 1. An empty table also yields null here,
        // because cursorToSmsList returns null when there are no rows.
        List allSms = getAllSms();
        if (allSms != null) {
            List list = new ArrayList();
            for (int i = 0; i < allSms.size(); i++) {
                mSpamSms = (SpamSms) allSms.get(i);
                if (mSpamSms.getRead() == 1) {
                    list.add(mSpamSms);
                }
            }
            return list;
        }
        return null;
    }

    public int countBlockedCalls() {
        try {
            return this.callLogDb.countBlockedCalls();
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public boolean isPublicBlack(String address) {
        try {
            // Public blacklist rows have type 3. Any exception, including one for an empty
            // address, is read as "not listed".
            return this.publicBlackWhiteDb.containsAddress(address, 3);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int countSystemSms() {
        try {
            return this.systemSmsDb.countSms();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public boolean isPublicWhite(String address) {
        try {
            // Public whitelist rows have type 2; exceptions are read as "not listed".
            return this.publicBlackWhiteDb.containsAddress(address, 2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public int countAllSms() {
        try {
            return this.smsDb.countAll();
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return -1;
        }
    }

    public String getContactName(String number) {
        // No try/catch here: exceptions from the contacts store reach the caller.
        return this.contactsDb.getContactName(number);
    }

    public int countSystemCallLogs() {
        return this.systemCallLogDb.countCallLogs();
    }

    public boolean isContact(String number) {
        return this.contactsDb.isContact(number);
    }

    public List getSystemCallLogs() {
        ArrayList arrayList = new ArrayList();
        Cursor cursor = this.systemCallLogDb.queryCallLogs();
        if (cursor == null) {
            return null;
        }
        // Returns null for a missing or empty cursor; the empty cursor is closed first.
        if (cursor == null || cursor.getCount() <= 0) {
            cursor.close();
            return null;
        }
        // The cursor starts before its first row, so moveToNext visits every row, beginning with
        // the first.
        while (cursor.moveToNext()) {
            String string = cursor.getString(cursor.getColumnIndex("number"));
            int i2 = cursor.getInt(cursor.getColumnIndex("type"));
            // Call types other than 1, 2 and 3 are recorded as 1.
            if (i2 != 1 && i2 != 2 && i2 != 3) {
                i2 = 1;
            }
            String phoneNumberPostfix = NqString.getPhoneNumberPostfix(string);
            // Only the first call log of each number (by postfix) is kept.
            int i = 0;
            int i3 = 0;

            // Linear scan over the entries kept so far, so the work grows with the square of the
            // number of distinct numbers. The first row seen for a postfix wins, and its contact
            // name is looked up only then.
            while (i3 < arrayList.size()) {
                if (NqString.getPhoneNumberPostfix(((SystemCallLog) arrayList.get(i3)).getAddress()).equals(phoneNumberPostfix)) {
                    i = 1;
                    break;
                }
                i3++;
            }

            if (i == 0) {
                String name = this.contactsDb.getContactName(string);
                long j = cursor.getLong(cursor.getColumnIndex("date"));
                SystemCallLog systemCallLog = new SystemCallLog();
                systemCallLog.setAddress(string);
                systemCallLog.setDate(j);
                systemCallLog.setName(name);
                systemCallLog.setType(i2);
                arrayList.add(systemCallLog);
            }
        }
        cursor.close();
        return arrayList;
    }

    public boolean isAllowed(String address) {
        boolean allowed = true;
        try {
            int addressType = getAddressType(address);
            // The result is true only when the address is in neither private list and is not a
            // contact; any exception also gives true. getAddressType already turns its own errors
            // into -1, so only isContact failures reach the catch.
            if (addressType == 1 || addressType == 0 || isContact(address)) {
                allowed = false;
            }
            return allowed;
        } catch (Exception e) {
            ScanLog.logError("AntiHarassHandler", e.toString());
            return true;
        }
    }

    public Cursor querySystemContacts() {
        return this.contactsDb.queryContacts();
    }

    public List getSystemContacts() {
        String str;
        ArrayList arrayList = new ArrayList();
        Cursor querySystemContacts = querySystemContacts();
        Map hashMap = new HashMap();
        if (querySystemContacts == null) {
            // An empty list, never null, is returned when there is no cursor or no rows.
            return arrayList;
        }
        if (querySystemContacts == null || querySystemContacts.getCount() <= 0) {
            querySystemContacts.close();
            hashMap.clear();
            return arrayList;
        }
        while (querySystemContacts.moveToNext()) {
            str = querySystemContacts.getString(querySystemContacts.getColumnIndex("data1"));
            String string = querySystemContacts.getString(querySystemContacts.getColumnIndex("display_name"));
            String string2 = querySystemContacts.getString(querySystemContacts.getColumnIndex("sort_key"));
            String string3 = querySystemContacts.getString(querySystemContacts.getColumnIndex("_id"));
            // Rows are deduplicated on the data1 value. The first row for each value keeps its
            // display name, sort key and id, and later rows with the same value are skipped. The
            // _id string is parsed with Long.valueOf.
            if (!hashMap.containsKey(str)) {
                SystemContacts systemContacts = new SystemContacts();
                systemContacts.setAddress(str);
                systemContacts.setName(string);
                systemContacts.setSortKey(string2);
                systemContacts.setId(Long.valueOf(string3));
                arrayList.add(systemContacts);
                hashMap.put(str, str);
            }
        }
        querySystemContacts.close();
        hashMap.clear();
        return arrayList;
    }

    public long getNextSmsThreadId() {
        // Highest stored thread id plus one, so 1 on an empty table. This call is not wrapped, so
        // database errors propagate.
        return 1 + this.smsDb.getLatestThreadId();
    }

    public List getSystemSms() {
        Cursor cursor = this.systemSmsDb.querySms();
        if (cursor == null) {
            return null;
        }
        ArrayList arrayList = null;
        // Returns null when the cursor is null or has no rows. Otherwise every row is copied along
        // with the contact name for its address, looked up per row.
        if (cursor.moveToFirst()) {
            ArrayList arrayList2 = new ArrayList();
            do {
                SystemSms systemSms = new SystemSms();
                String string = cursor.getString(cursor.getColumnIndex("address"));
                systemSms.setAddress(string);
                systemSms.setBody(cursor.getString(cursor.getColumnIndex("body")));
                systemSms.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                systemSms.setType(cursor.getInt(cursor.getColumnIndex("type")));
                systemSms.setName(this.contactsDb.getContactName(string));
                arrayList2.add(systemSms);
            } while (cursor.moveToNext());
            arrayList = arrayList2;
        }
        cursor.close();
        return arrayList;
    }
}
