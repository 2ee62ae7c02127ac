// Stand-in for the Google Mobile Ads listener: callbacks that the ad stand-in never fires.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void d() {
	}
}
