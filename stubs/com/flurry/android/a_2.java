// Stand-in for two switches of the Flurry analytics agent, under the short name the app calls
// them by: the settings it is given go nowhere.
package com.flurry.android;

public class a_2 {
	public static void a(boolean value) {
	}

	public static void b(boolean value) {
	}
}
