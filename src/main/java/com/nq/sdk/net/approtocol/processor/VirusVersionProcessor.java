/*
 * Asks for a specific database version when one is given, then starts VirusDbUpdater with the file
 * named in the reply.
 */
package com.nq.sdk.net.approtocol.processor;

import android.content.Context;
import android.text.TextUtils;

import com.nq.sdk.net.approtocol.VirusDbUpdater;
import com.nq.sdk.scan.i.IUpdateVirusDBCallback;

public class VirusVersionProcessor extends AsyncProcessor {
	private final IUpdateVirusDBCallback callback;
	private final String targetVersion;
	
	public VirusVersionProcessor(Context context, final String version,
			IUpdateVirusDBCallback callback) {
		super(context);
		this.callback = callback;
		this.targetVersion = version;
	}

	@Override
	protected void onSuccess() {
		VirusDbUpdater.startUpdateWithFile(this.context,
				this.targetVersion,
                this.appValue.lvfName, this.callback);

		if (callback != null) {
			callback.onUpdateProcessStatus(2);
		}
	}

	@Override
	protected void onBeforeRequest(boolean bg, int mode) {
		if (!TextUtils.isEmpty(this.targetVersion)) {
			this.params.put("TargetVirusVersion",
					this.targetVersion);
		}
	}

	@Override
	protected void onRequestError(int errorCode) {
		if (this.callback != null) {
			this.callback
					.onUpdateAVDBFail(errorCode);
			this.callback.onUpdateAVDBFinish(-1);
		}
	}
}
