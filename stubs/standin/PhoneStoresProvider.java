// Stand-in for the phone's own stores, which Robolectric does not have: the SMS store ("sms"), the
// call log ("call_log"), the contacts' phone numbers ("com.android.contacts", with its
// phone_lookup by number) and a browser's history (an authority ending in ".browser"). Plain tables
// that a run registers under each authority and fills through insert; changes are announced to
// observers as the phone does.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class PhoneStoresProvider extends ContentProvider {
	private SQLiteDatabase stores;

	@Override
	public boolean onCreate() {
		stores = SQLiteDatabase.create(null);
		stores.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER,"
				+ " type INTEGER, read INTEGER)");
		stores.execSQL("CREATE TABLE call_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
				+ " date INTEGER, duration INTEGER)");
		stores.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, data1 TEXT, display_name TEXT,"
				+ " sort_key TEXT)");
		stores.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, date INTEGER)");
		return true;
	}

	private static String table(Uri uri) {
		String authority = uri.getAuthority();
		if (authority.endsWith(".browser")) {
			return "history";
		}
		return authority.startsWith("com.android.contacts") ? "contacts" : authority;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPathSegments().contains("phone_lookup")) {
			return stores.query("contacts", projection, "data1 = ?", new String[] { uri.getLastPathSegment() }, null,
					null, null);
		}
		return stores.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = stores.insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int deleted = stores.delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return deleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Unlike insert and delete here, and the phone's own stores, an update notifies no
		// observers.
		return stores.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Always null here; the phone's providers give a MIME type.
		return null;
	}
}
