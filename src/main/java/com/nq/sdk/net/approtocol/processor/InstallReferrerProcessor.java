/*
 * Runs a command whose successful reply clears the stored install referrer value in preferences.
 */
package com.nq.sdk.net.approtocol.processor;

import android.content.Context;

import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumIMConfig;

public class InstallReferrerProcessor extends AsyncProcessor {
	public InstallReferrerProcessor(Context context) {
		super(context);
	}

	@Override
	protected void onSuccess() {
		finishRequest();

		NQSPFManager.initInstance(context).imConfigPrefs.putString(EnumIMConfig.installReferrrer, "");
	}

	@Override
	protected boolean shouldSkipHandling() {
		return super.shouldSkipHandling()
				|| (command == 19
						&& appValue.responseCommand != 19 && appValue.nextStepCommand > 0);
	}
}
