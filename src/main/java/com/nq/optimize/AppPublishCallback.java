package com.nq.optimize;

import android.os.Message;

import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.i.IPublishCallback;

/**
 * Bridges cache scan results to the fragment's handler. Apps published after cancellation are
 * dropped, and isCanceled lets the scanner stop early.
 */
class AppPublishCallback implements IPublishCallback {

	final OptimizationFragment fragment;
	AppPublishCallback(OptimizationFragment fragment){
		this.fragment=fragment;
	}

	public void onAppPublished(Application app) {
		if (!fragment.canceled) {
			Message msg = new Message();
			msg.what = 10001;
			msg.obj = app;
			fragment.handler.sendMessage(msg);
		}

	}

	@Override
	public boolean isCanceled() {
		return fragment.canceled;
	}

	@Override
	public void onPublish(Object object) {
		onAppPublished((Application) object);

	}

	@Override
	public void onComplete(int result) {
		// Chooses between the empty state (10004) and showing the list (10005) on the handler's
		// thread, after the apps already queued as 10001 messages have been added.
		fragment.handler.post(new Runnable() {
			public void run() {
				fragment.handler.sendEmptyMessage(fragment.getApps().isEmpty() ? 10004 : 10005);
			}
		});

	}

}
