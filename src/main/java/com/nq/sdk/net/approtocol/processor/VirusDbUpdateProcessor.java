/*
 * Interprets an update-check reply and either starts VirusDbUpdater with the latest version or
 * reports failure through IUpdateVirusDBCallback. Background requests are never retried.
 */
package com.nq.sdk.net.approtocol.processor;

import android.content.Context;
import android.text.TextUtils;

import com.nq.sdk.NQUserManager;
import com.nq.sdk.common.report.EventReporter;
import com.nq.sdk.net.approtocol.VirusDbUpdater;
import com.nq.sdk.scan.ScanCommon;
import com.nq.sdk.scan.i.IUpdateVirusDBCallback;

public class VirusDbUpdateProcessor extends AsyncProcessor {
	private IUpdateVirusDBCallback callback;

	public VirusDbUpdateProcessor(Context context,
			IUpdateVirusDBCallback callback) {
		super(context);
		this.callback = callback;
	}

	/**
	 * In the background, members start the update silently and non-members get no callback. In the
	 * foreground, a non-empty prompt gives fail -2; otherwise an adequate balance starts the
	 * update, and anything else gives fail -2. Starting an update sends status 1.
	 */
	private void handleUpdateResult() {
		if (this.background) {
			if (NQUserManager.isMember(this.context)) {
				EventReporter.report(120,
						"", context.getFilesDir().getPath());
				VirusDbUpdater.startUpdate(this.context,
						this.appValue.latestVirusVersion, this.callback);

				VirusDbUpdater.updateInProgress = false;
				if (this.callback != null) {
					this.callback
							.onUpdateProcessStatus(1);
				}

			}
		} else if (!TextUtils.isEmpty(this.appValue.prompt)) {
			if (this.callback != null) {
				this.callback
						.onUpdateAVDBFail(-2);
				this.callback
						.onUpdateAVDBFinish(-1);
			}
		} else if (this.appValue.isBalanceAdequate) {
			EventReporter.report(120,
					"", context.getFilesDir().getPath());

			VirusDbUpdater.startUpdate(this.context,
					this.appValue.latestVirusVersion, this.callback);

			if (this.callback != null) {
				this.callback
						.onUpdateProcessStatus(1);
			}
		} else if (this.callback != null) {
			// Refused without a prompt.
			this.callback.onUpdateAVDBFail(-2);
			this.callback.onUpdateAVDBFinish(-1);
		}

	}

	@Override
	protected void onSuccess() {
		handleUpdateResult();
	}

	@Override
	protected void onCommandReady(int command) {
		// Only marks the instance ready. onCommandStart reaches it on every attempt.
		ready = true;
	}

	@Override
	protected void onRequestError(int errorCode) {
		if (this.callback != null) {
			this.callback
					.onUpdateAVDBFail(errorCode);
			this.callback.onUpdateAVDBFinish(-1);
		}
	}

	@Override
	protected boolean shouldRetry() {
		return false;
	}
	
	@Override
	protected void onDataParsed() {
		appValue.prompt = getStringValue(
				params, "Prompt");
		appValue.reconfirmPrompt = getStringValue(
				params, "ReConfirmPrompt");
		if (TextUtils.isEmpty(appValue.prompt)) {
			appValue.prompt = getStringValue(
					params, "prompt");
		}
	}
	
	@Override
	protected void onCommandOne() {
		if (callback != null) {
			// Nothing to do: up to date, or not offered an update although outdated.
			callback.onUpdateAVDBFinish(appValue.requestCommand == 11
					&& !ScanCommon.isVirusDbOutdated(context) ? 1 : -1);
		}
	}
}
