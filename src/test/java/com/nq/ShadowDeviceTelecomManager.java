package com.nq;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/** The phone hangs up a ringing call when asked, which Robolectric never does. */
@Implements(TelecomManager.class)
public class ShadowDeviceTelecomManager extends ShadowTelecomManager {
	/** Calls hung up so far. */
	public static int ended;

	@Implementation
	@Override
	public boolean endCall() {
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a ringing call can be hung up; an idle or off-hook phone returns false and is not
		// counted.
		if (phone.getCallState() != TelephonyManager.CALL_STATE_RINGING) {
			return false;
		}
		// The count is static, so it is shared by every instance and is not cleared here between
		// tests.
		ended++;
		return true;
	}
}
