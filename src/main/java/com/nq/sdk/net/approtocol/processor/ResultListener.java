/*
 * Receives a request outcome: 0 after a handled reply, 1 when sending fails.
 */
package com.nq.sdk.net.approtocol.processor;

public interface ResultListener {
	public void onResult(int code);	
}
