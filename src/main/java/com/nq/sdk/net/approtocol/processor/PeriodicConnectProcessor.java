/*
 * On a successful reply, records the current time as the last check time, stores the next time
 * from the reply's NextConnectTime, and reschedules.
 */
package com.nq.sdk.net.approtocol.processor;

import android.content.Context;
import android.text.TextUtils;

import com.jallaren.datetime.DateUtils;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;
import com.nq.sdk.common.util.PrefsWrapper;
import com.nq.sdk.schedule.ScheduleTaskManager;

import java.util.Calendar;

public class PeriodicConnectProcessor extends AsyncProcessor {
	public PeriodicConnectProcessor(Context context) {
		super(context);
	}

	/**
	 * Acts only when the reply has NextConnectTime, and stores the last time even if the value is
	 * blank. Example: "1440" stores a next time one day ahead and calls reschedule(3). Non-numeric
	 * text is caught, so only the last time is updated.
	 */
	private void updateConnectTimes() {
		if (this.params
				.containsKey("NextConnectTime")) {
			NQSPFManager mSPFManager = NQSPFManager
					.initInstance(context);
			PrefsWrapper jallarenPrefs = mSPFManager.jallarenPrefs;
			String lastconnect = DateUtils
					.getCurrentCompactTime();
			jallarenPrefs.putString(EnumJallaRen.last_dialycheck_time,
					lastconnect);

			String nextTime = this.params
					.getAsString(
							"NextConnectTime")
					.trim();
			if (TextUtils.isEmpty(nextTime)) {
				return;
			}
			try {
				int nextConnectTime = Integer.valueOf(nextTime);
				ScanLog.logDebug("nextConntectTime",
						"AppPeriodicalConnectProcessor : "
								+ nextConnectTime);
				Calendar now = Calendar.getInstance();
				now.add(Calendar.MINUTE, nextConnectTime);
				String nextConnect = DateUtils
						.formatCompactTime(now);
				jallarenPrefs.putString(
						EnumJallaRen.next_dialycheck_time,
						nextConnect);

				ScheduleTaskManager mScheduleTaskManager = ScheduleTaskManager
						.getInstance(context);
				mScheduleTaskManager
						.reschedule(3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onSuccess() {
		updateConnectTimes();
	}
}
