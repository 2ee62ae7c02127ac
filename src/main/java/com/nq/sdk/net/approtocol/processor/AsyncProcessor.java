/*
 * Runs the base request flow on a new thread for each startCommand, so callers return at once and
 * all network callbacks and hooks fire off the caller's thread.
 */
package com.nq.sdk.net.approtocol.processor;

import android.content.Context;

public class AsyncProcessor extends BaseProcessor {
	public AsyncProcessor(Context context) {
		super(context);
	}
	@Override
	public void startCommand(final int command, final int responseCode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				startCommandSync(command, responseCode);
			}
		}).start();
		
		
	}
	private void startCommandSync(int command, int responseCode) {
		super.startCommand(command, responseCode);
	}
	/**
	 * Hook reached through onCommandStart at the start of every attempt, retries included.
	 */
	protected void onCommandReady(int command) {

	}
	@Override
	protected void onCommandStart(int command) {
		onCommandReady(command);
	}
		
}
