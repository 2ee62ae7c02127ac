package com.nq.sdk.antispam.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallaren.string.NqString;
import com.nq.sdk.antispam.xml.CommonNumberParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Where a number is from: service numbers by the common-number list (files/CommonPhoneNumbers.xml),
 * mobile numbers by the region tables of regions.db (a section table per two-digit prefix, keyed
 * by the next five digits).
 */
public class PhoneLocationDb {
	private static final String DEFAULT_LOCATION = "Unknown";
	/**
	 * One instance per process, built with the application context.
	 */
	private static PhoneLocationDb instance;

	private final SQLiteDatabase regions;
	private final Map commonNumbers;

	private PhoneLocationDb(Context context) {
		regions = new RegionDatabaseHelper(context).getReadableDatabase();
		// The XML is read once, at creation; later changes to the file are not picked up.
		commonNumbers = readCommonNumbers(new File(context.getFilesDir(), "CommonPhoneNumbers.xml"));
	}

	public static synchronized PhoneLocationDb getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneLocationDb(context.getApplicationContext());
		}
		return instance;
	}

	private static Map readCommonNumbers(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				return new CommonNumberParser().parseNumbers(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return new HashMap();
		}
	}

	public boolean isSpecialNumber(String number) {
		// Matches the number exactly as given; it is not normalized first.
		return commonNumbers.containsKey(number);
	}

	public String getSpecialNumberLocation(String number) {
		return (String) commonNumbers.get(number);
	}

	/** The text for a number whose location is not known. */
	public String getDefaultLocation(String number) {
		// Always the same text, whatever the number.
		return DEFAULT_LOCATION;
	}

	/** Province and district of a mobile number; empty when the tables do not know it. */
	public ContentValues queryLocation(String number) {
		ContentValues location = new ContentValues();
		String digits = NqString.getPhoneNumber(number);
		// Needs at least seven digits starting 13, 14, 15 or 18; anything else returns empty
		// values.
		if (digits == null || digits.length() < 7 || !digits.matches("1[3458].*")) {
			return location;
		}
		// The first two digits pick the section table, and the next five, parsed as an int, pick
		// the row. For example, 13812345678 looks up row 81234 in sections13; "01234" would look
		// up 1234.
		Cursor cursor = regions.rawQuery("SELECT province, district FROM cities WHERE _id ="
				+ " (SELECT cityindex FROM sections" + digits.substring(0, 2) + " WHERE _id = ?)",
				new String[] { String.valueOf(Integer.parseInt(digits.substring(2, 7))) });
		try {
			if (cursor.moveToFirst()) {
				location.put("province", cursor.getString(0));
				location.put("district", cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return location;
	}
}
