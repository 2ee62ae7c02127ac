/*
 * Static string helpers for SQL quoting, splitting comma-separated text, digit-only phone numbers
 * and encoding strings to byte arrays. The phone helpers build on each other: getPhoneNumber
 * strips non-digits, getPhoneNumberPostfix keeps the last ADDRESS_MIN_MATCH digits of that result,
 * and getReverseAddress reverses what remains.
 */
package com.jallaren.string;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class NqString {
	public static final int ADDRESS_MIN_MATCH = 8; 
	
	/**
	 * Doubles each single quote, so O'Neil becomes O''Neil; null input yields null.
	 */
	public static String escapeSql(String strValue){
		String escaped = null;
		
		if (null != strValue)
		{
			escaped = strValue.replaceAll("'", "''");
		}
		
		return escaped;
	}
	
	/**
	 * Each comma-separated part must parse as a decimal integer or NumberFormatException
	 * propagates; "3,7" gives {3, 7}, and null input gives null.
	 */
	public static Integer[] getIntsFromText(String textContainingInts) {

        Integer[] ids = null;

        if (textContainingInts != null) {
            String[] parts = textContainingInts.split(",");
            if (parts != null && parts.length > 0) {
                ids = new Integer[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    Integer id = new Integer(parts[i]);
                    ids[i] = id;
                }
            }
        }
        return ids;
    }
	
	public static String getPYFromHZ(Context context, char c)
    {
        String result = null;
        
        // No pinyin mapping is applied; the character is returned as is
        char[] chars = { c };
        result = new String(chars);
        
        return result;
    }
    
    public static String[] getPYFromHZList(Context context, String str)
    {
        if (str == null)
        {
            return null;
        }
        
        int len = str.length();
        String[] result = new String[len];
        for (int i=0; i<len; i++)
        {
            result[i] = getPYFromHZ(context, str.charAt(i));
        }
        return result;
    }
	
	/**
	 * Keeps every character that Character.isDigit accepts, so "+1 (555) 010-9999" becomes
	 * "15550109999"; null or empty input is returned unchanged.
	 */
	public static String getPhoneNumber(String phoneNum)
    {
        if (TextUtils.isEmpty(phoneNum))
        {
            return phoneNum;
        }

        String pureNum = "";
        
        int len = phoneNum.length();
        for (int i = 0; i<len; i++)
        {
            char c = phoneNum.charAt(i);
            if (Character.isDigit(c))
            {
                pureNum += c;
            }
        }
        
        return pureNum;
    }
	
	/**
	 * Keeps only the last eight digits when there are more: "15550109999" gives "50109999", while
	 * shorter results pass through whole.
	 */
	public static String getPhoneNumberPostfix(String number) {
		String strNum = getPhoneNumber(number);
		if (null != strNum && strNum.length() > ADDRESS_MIN_MATCH) {
			strNum = strNum.substring(strNum.length() - ADDRESS_MIN_MATCH, strNum.length());
		}

		return strNum;
	}
	
	/**
	 * Continuing the example, "50109999" is reversed to "99990105"; null or empty input gives an
	 * empty string rather than null.
	 */
	public static String getReverseAddress(String strNumIn)
	{
		String strNum = null;		
		
		if (TextUtils.isEmpty(strNumIn)) {
			return "";
		}
				
		strNum = getPhoneNumberPostfix(strNumIn);

		StringBuffer sb = new StringBuffer(strNum);
		sb.reverse();
		strNum = sb.toString();
		
		return strNum;		
	}
	
	/**
	 * Each of these encoders returns null when the named charset is unsupported, after printing
	 * the stack trace.
	 */
	public static byte[] getStringANSIBytes(String str) {
		byte[] bytes = null;
		try {
			bytes = str.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return bytes;

	}
	
	public static byte[] getStringUnicodeBytes(String str) {
		byte[] bytes = null;
		try {
			bytes = str.getBytes("Unicode");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return bytes;

	}
	
	public static byte[] getStringUtf8Bytes(String str) {
		byte[] bytes = null;
		try {
			bytes = str.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return bytes;

	}
	
	/**
	 * True for length eight or more, so a string of exactly eight characters counts.
	 */
	public static boolean isMoreThanEight(String text) {
		if (text == null || text.length() < 8) {
			return false;
		}

		return true;
	}
	
	/**
	 * True when each code point is exactly one above the previous, as in "abcd" or "1234"; a
	 * single character gives true, and an empty string throws from codePointAt(0).
	 */
	public static boolean isStringContinuation(String textInput) {
		int length = textInput.length();
		
		int codePointPrev = textInput.codePointAt(0);
		int codePointNext;
		for (int i = 1; i < length; i++) {
			codePointNext = textInput.codePointAt(i);
			if (codePointNext - codePointPrev != 1) {
				return false;
			}
			
			codePointPrev = codePointNext;
		}
		
		return true;
	}
	
	/**
	 * String.split drops trailing empty parts, so "a,b," gives {"a", "b"}; null input gives null.
	 */
	public static String[] getStringsFromText(String textContainingStrings) {

		String[] stringsInArray = null;

		if (textContainingStrings != null) {
			stringsInArray = textContainingStrings.split(",");
		}

		return stringsInArray;
	}
}
