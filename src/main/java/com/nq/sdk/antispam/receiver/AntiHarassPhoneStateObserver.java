/*
 * Watches the telephony call state and works with a call filter chain so that harassing calls and
 * one-ring calls get recorded. While a call rings, it asks the harassment manager whether to hang
 * up and remembers that number; otherwise it silences the ringer during quiet hours. When the line
 * goes idle, it restores the ringer. It also marks the number as a one-ring call if the line went
 * idle within three seconds of ringing and the number is not the one it hung up on. Later calls to
 * shouldBlockCall use up those remembered numbers, recording a blocked or one-ring call and
 * clearing the field so each is recorded once.
 */
package com.nq.sdk.antispam.receiver;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jallaren.system.call.CallFilter;
import com.nq.sdk.ScanLog;
import com.nq.sdk.antispam.filter.AntiHarassManager;
import com.nq.sdk.antispam.filter.QuietHoursFilter;
import com.nq.sdk.common.config.CommonFeatureSwitch;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumAntiHarass;
import com.nq.sdk.common.util.PrefsWrapper;

public class AntiHarassPhoneStateObserver implements CallFilter {

	private Context context;

	private PrefsWrapper settings = null;

	private QuietHoursFilter blocker = null;

	AudioManager audioManager = null;

	private int callState = -1;

	/** Whether this observer silenced the ringer for the ringing call. */
	private boolean ringerSilenced = false;

	/**
	 * Set on idle when a call rang less than three seconds earlier and was not hung up here;
	 * cleared once shouldBlockCall has handled it.
	 */
	String prankNumber;
	/**
	 * Number the manager chose to hang up on while ringing; compared in the idle step and in
	 * shouldBlockCall, and reset to null after it is recorded.
	 */
	String lastHangupNumber;
	/**
	 * Wall-clock time of the most recent ring, the start of the three-second one-ring window.
	 */
	long lastRingTime;
	AntiHarassManager antiHarassManager;
	TelephonyManager telephonyManager;
	public AntiHarassPhoneStateObserver(Context context) {
		this.context = context;
		
		antiHarassManager = AntiHarassManager.getInstance(this.context);
		settings = NQSPFManager.initInstance(context).antiHarassPrefs;
		blocker = new QuietHoursFilter(context);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Callbacks start at once; stopListening must later unregister this same listener
		// instance.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public boolean shouldBlockNumber(String number) {
		return false;
	}

	PhoneStateListener phoneListener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String number) {
			super.onCallStateChanged(state, number);
			switch (state) {

			case TelephonyManager.CALL_STATE_OFFHOOK:

				break;

			case TelephonyManager.CALL_STATE_RINGING:
				// 记录最近一次振铃时间
				lastRingTime = System.currentTimeMillis();
				// The harassment lookup takes precedence over quiet hours, so a number marked for
				// hang-up is never also silenced.
				boolean isFound = antiHarassManager.shouldHangUp(number);
				if (isFound) {
					lastHangupNumber = number;
					clearNumbers();
				} else if (blocker.shouldBlock(number, state)) {
					// Within quiet hours the call rings silently.
					setSilentMode(AudioManager.VIBRATE_SETTING_OFF, true);
					// Lets the idle step undo the mute only when this observer applied it.
					ringerSilenced = true;
				}
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				clearNumbers();
				if (ringerSilenced) {
					setSilentMode(AudioManager.VIBRATE_SETTING_ON, false);
					ringerSilenced = false;
				}

				// 三秒内进行了在响一声式挂断处理，并且不是自己主动挂断的，就会被以为是在响一声来电！！！
				final long NOW = System.currentTimeMillis();
				// Example: a ring at t followed by idle at t+2500 ms from a number other than
				// lastHangupNumber sets prankNumber, while idle at t+3000 ms or later does not; a
				// null number never qualifies.
				if (NOW - lastRingTime < 3000 && (null != number && !number.equals(lastHangupNumber))) {
					prankNumber = number;
				}
				break;
			}
		}

		private void setSilentMode(int ringerMode, boolean mute) {
			if (audioManager != null) {
				// The value passed as ringerMode is used as the ringer's vibrate setting.
				audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, ringerMode);
				// mute 静音（ture-静音，false-非静音）
				audioManager.setStreamMute(AudioManager.STREAM_RING, mute);
			}
		}

		private void clearNumbers() {

		}
	};

	@Override
	public boolean shouldBlockCall(String phoneNumber, int type) {
		boolean intercepted = false;
		if (!TextUtils.isEmpty(phoneNumber)) {
			ScanLog.logError("AntiHarassPhoneStateObserver", "phoneNumber=" + phoneNumber);
			// Any type other than off-hook counts; a match records the blocked call and decides
			// the return value.
			if (phoneNumber.equals(lastHangupNumber) && type != TelephonyManager.CALL_STATE_OFFHOOK) {
				ScanLog.logError("AntiHarassPhoneStateObserver", "mHangupPhoneNumber=" + lastHangupNumber);
				// 这个号码被监听挂断了且被拦截
				intercepted = antiHarassManager.recordBlockedCall(lastHangupNumber);
				// Cleared so the same hang-up is not recorded twice.
				lastHangupNumber = null;
			} else if (phoneNumber.equals(prankNumber) && type == 3 && CommonFeatureSwitch.isPrankCallCheckEnabled()) {
				// prankNumber在上文已经判断为在三秒内挂断(敲门式挂)
				ScanLog.logError("AntiHarassPhoneStateObserver", "三秒内挂断，被看作是响一声来电！！！");
				// Recording defaults to on when the preference is unset; prankNumber is cleared
				// either way, and this branch never sets intercepted, so one-ring calls are
				// recorded but not blocked here.
				if (settings.getBoolean(EnumAntiHarass.antiharass_block_prank_call, true)) {
					antiHarassManager.recordPrankCall(prankNumber);
				}
				prankNumber = null;
			}
		}
		return intercepted;
	}

	@Override
	public int getPriority() {
		// Fixed priority reported to the call filter chain.
		return 120;
	}

	@Override
	public boolean shouldBlockByState(int state, String number) {
		return false;
	}

	public void stopListening() {
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

}
