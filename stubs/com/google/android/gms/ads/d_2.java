// Stand-in for the Google Mobile Ads request builder under the short name the app calls it by.
package com.google.android.gms.ads;

public class d_2 extends AdRequest.Builder {
	public AdRequest a() {
		return build();
	}
}
