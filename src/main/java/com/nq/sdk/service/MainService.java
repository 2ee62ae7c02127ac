package com.nq.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's command hub: every background job is started by an intent from createIntent, whose
 * command number says what to do.
 */
public class MainService extends Service {
	private static final String EXTRA_COMMAND = "command";

	public static Intent createIntent(Context context, int command) {
		return new Intent(context, MainService.class).putExtra(EXTRA_COMMAND, command);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
