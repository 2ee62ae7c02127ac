// Stand-in for the Flurry analytics agent under the short name the app calls it by: the settings
// and events it is given go nowhere.
package com.flurry.android;

public class a_2 {
	public static void a(boolean value) {
	}

	public static void b(boolean value) {
	}

	public static void a(String value) {
	}

	public static void b(String event) {
		FlurryAgent.logEvent(event);
	}
}
