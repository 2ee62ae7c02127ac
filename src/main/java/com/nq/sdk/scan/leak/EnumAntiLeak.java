/*
 * Leak kinds used as keys for stored anti-leak states.
 */
package com.nq.sdk.scan.leak;

import java.io.Serializable;

public enum EnumAntiLeak implements Serializable {
	FAKE_SMS, USSD, PHISHING_401;
}
