/*
 * Stores intercepted SMS messages in the "nq_sms" table and reads them back as SpamSms beans, as
 * counts or as raw cursors. Each row keeps a reversed copy of its address, and
 * getThreadIdByAddress matches on that column. Thread ids come from the stored rows: the latest by
 * date for one address, or the highest overall. The query helpers close the cursors they open,
 * except queryAll, which leaves closing to its caller.
 */
package com.nq.sdk.antispam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jallaren.string.NqString;
import com.nq.sdk.antispam.bean.SpamSms;
import com.nq.sdk.database.DatabaseHolder;
import com.nq.sdk.database.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

public class SpamSmsDb extends DatabaseHolder {
    public SpamSmsDb(Context context) {
        database = new DatabaseTable(context, new AntiSpamDatabaseHelper(context), "nq_sms");
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows. A non-null cursor
     * is closed in both cases.
     */
    private List cursorToSmsList(Cursor cursor) {
        ArrayList arrayList = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ArrayList arrayList2 = new ArrayList();
                do {
                    SpamSms mSpamSms = new SpamSms();
                    mSpamSms.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    mSpamSms.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    mSpamSms.setName(cursor.getString(cursor.getColumnIndex("name")));
                    mSpamSms.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    mSpamSms.setRead(cursor.getInt(cursor.getColumnIndex("read")));
                    mSpamSms.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    mSpamSms.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                    mSpamSms.setThreadId(cursor.getLong(cursor.getColumnIndex("threadId")));
                    arrayList2.add(mSpamSms);
                } while (cursor.moveToNext());
                arrayList = arrayList2;
            }
            cursor.close();
        }
        return arrayList;
    }

    public int markAllRead() {
        ContentValues contentValues = new ContentValues();
        // Sets read to 1 on every row, since there is no selection; the return value is the number
        // of rows changed.
        contentValues.put("read", Integer.valueOf(1));
        return this.database.updateRows(contentValues, null, null);
    }

    public int countByRead(int read) {
        int count = 0;
        // The count(1) aggregate yields one row whose first column is the count. The result is 0
        // when no cursor comes back.
        Cursor queryRows = this.database.queryRows(new String[]{" count(1) "}, "read= ?", new String[]{String.valueOf(read)}, null, null, null);
        if (queryRows != null) {
            if (queryRows.moveToFirst()) {
                count = queryRows.getInt(0);
            }
            queryRows.close();
        }
        return count;
    }

    public int markReadById(int read, long id) {
        // Ids below 1 are rejected before the table is touched. AntiHarassHandler turns this
        // exception into -1.
        if (id < 1) {
            throw new NumberFormatException(" id Parameter Less than 1");
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("read", Integer.valueOf(read));
        return this.database.updateRows(contentValues, "_id= ?", new String[]{String.valueOf(id)});
    }

    public int deleteById(long id) {
        if (id < 1) {
            throw new NumberFormatException(" id Parameter Less than 1");
        }
        return this.database.deleteRows("_id= ?", new String[]{String.valueOf(id)});
    }

    public long insertSms(SpamSms mSpamSms) {
        if (mSpamSms == null) {
            throw new NullPointerException("smsParam Parameter is null");
        }
        String address = mSpamSms.getAddress();
        // An empty address is rejected with NullPointerException, the same exception as a null
        // bean.
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException(" address Parameter is null");
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("address", address);
        contentValues.put("type", Integer.valueOf(mSpamSms.getType()));
        contentValues.put("read", Integer.valueOf(mSpamSms.getRead()));
        contentValues.put("date", Long.valueOf(mSpamSms.getDate()));
        contentValues.put("name", mSpamSms.getName());
        contentValues.put("body", mSpamSms.getBody());
        contentValues.put("threadId", Long.valueOf(mSpamSms.getThreadId()));
        // "reverse" is filled with the same NqString.getReverseAddress transform that
        // getThreadIdByAddress applies to its argument. Both must keep using it, or lookups stop
        // matching.
        contentValues.put("reverse", NqString.getReverseAddress(address));
        return this.database.insertRow(null, contentValues);
    }

    public long getThreadIdByAddress(String address) {
        long threadId = -1;
        // Sorting by date descending with LIMIT 1 picks the thread of the newest message from this
        // address. -1 means no row was found.
        Cursor queryRows = this.database.queryRows(new String[]{"threadId"}, "reverse= ?", new String[]{NqString.getReverseAddress(address)}, null, null, "date DESC LIMIT 1");
        if (queryRows != null) {
            if (queryRows.moveToFirst()) {
                threadId = queryRows.getInt(queryRows.getColumnIndex("threadId"));
            }
            queryRows.close();
        }
        return threadId;
    }

    public int countAll() {
        int i = 0;
        Cursor queryRows = this.database.queryRows(new String[]{" count(1) "}, null, null, null, null, null);
        if (queryRows != null) {
            if (queryRows.moveToFirst()) {
                i = queryRows.getInt(0);
            }
            queryRows.close();
        }
        return i;
    }

    /**
     * The caller owns the returned cursor and must close it. getAllSms passes it to
     * cursorToSmsList, which does close it.
     */
    public Cursor queryAll() {
        return this.database.queryRows(null, null, null, null, null, "date DESC");
    }

    public List getAllSms() {
        return cursorToSmsList(queryAll());
    }

    public int deleteAll() {
        // A null selection deletes every row; the result is the number of rows deleted.
        return this.database.deleteRows((String) null, (String[]) null);
    }

    public long getLatestThreadId() {
        long j = 0;
        // Only the largest threadId is read. An empty table leaves 0, so
        // AntiHarassHandler.getNextSmsThreadId starts numbering at 1; if the highest stored id is
        // 7, the next one is 8.
        Cursor queryRows = this.database.queryRows(new String[]{"threadId"}, null, null, null, null, "threadId DESC LIMIT 1");
        if (queryRows != null) {
            if (queryRows.moveToFirst()) {
                j = queryRows.getInt(0);
            }
            queryRows.close();
        }
        return j;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Drops the table reference when the holder is collected.
        this.database = null;
    }
}
