// Stand-in for the Google Mobile Ads banner sizes the app picks (e and g).
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize e = new AdSize();
	public static final AdSize g = new AdSize();
}
