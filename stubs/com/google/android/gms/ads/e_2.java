// Stand-in for the Google Mobile Ads sizes under the short name the app calls them by.
package com.google.android.gms.ads;

public class e_2 {
	public static final AdSize g = AdSize.g;
}
