/*
 * Decides whether an incoming SMS should be blocked, using preferences plus the private and public
 * lists held by AntiHarassHandler. getInstance keeps one shared filter. filterAsync runs each
 * check as a FilterTask on a new thread; the task calls isSpam and then uses this object's
 * package-visible fields to record blocked messages. isSpam returns false for an empty number.
 * With the blocker off, it still checks numbers that isAllowed accepts against the public lists.
 * With the blocker on, it uses the configured block mode.
 */
package com.nq.sdk.antispam.filter;

import android.content.Context;
import android.text.TextUtils;

import com.nq.sdk.ScanLog;
import com.nq.sdk.antispam.bean.SpamSms;
import com.nq.sdk.antispam.receiver.SmsFilter.SmsResultHolder;
import com.nq.sdk.antispam.util.IntentBroadcaster;
import com.nq.sdk.common.config.CommonFeatureSwitch;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumAntiHarass;
import com.nq.sdk.common.util.PrefsWrapper;

public class SpamSmsFilter {

	public static String TAG = "SpamSmsFilter";
	public static int LEVEL_3 = 3;
	public static int LEVEL_4 = 4;
	public static int LEVEL_8 = 8;
	public static int LEVEL_10 = 10;

	private static SpamSmsFilter instance = null;
	int smsType = 0;
	int readState = -1;
	SpamSms spamSms = null;

	Context context = null;

	AntiHarassHandler blackWhiteStore = null;

	private PrefsWrapper spfStore = null;

	private SpamSmsFilter(Context context) {
		super();
		this.context = context;
		setup(this.context);
		blackWhiteStore = AntiHarassHandler.getInstance(context);
		spfStore = NQSPFManager.initInstance(this.context).antiHarassPrefs;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. Later calls ignore
	 * their context and reuse the first one.
	 */
	public static synchronized SpamSmsFilter getInstance(Context c) {
		if (instance == null) {
			instance = new SpamSmsFilter(c);
		}
		return instance;
	}

	private void setup(Context c) {
	}

	/**
	 * In mode 0, numbers that isAllowed accepts go to the public-list check only while spam
	 * blocking is on. Modes 1 and 2 block every number not let through, and any other mode value
	 * blocks nothing.
	 */
	private boolean checkByBlockMode(String phone, String body) {
		boolean b = false;
		int blockModel = spfStore.getInt(NQSPFManager.EnumAntiHarass.antiharass_block_model, 0);
		boolean blockSpam = spfStore.getBoolean(NQSPFManager.EnumAntiHarass.antiharass_block_spam_sms, Boolean.valueOf(true));
		// 0: block blacklist only, 1: accept whitelist only, 2: accept whitelist and contacts
		switch (blockModel) {
		case 0:
			ScanLog.logError(TAG, "拦截模式为：：：至拦截黑名单");
			if (blackWhiteStore.isBlacklisted(phone)) {
				ScanLog.logError(TAG, "该号码在黑名单中");
				b = true;
			} else if (blackWhiteStore.isAllowed(phone)) {
				// 陌生号
				if (blockSpam) {
					b = checkPublicLists(phone, body);
					ScanLog.logError(TAG, "是陌生号");
				}
			}
			break;
		case 1:
			ScanLog.logError(TAG, "拦截模式为：：：只接受白名单");
			if (blackWhiteStore.isWhitelisted(phone)) {
			} else {
				b = true;
			}
			break;
		case 2:
			ScanLog.logError(TAG, "拦截模式为：：：接受白名单和通讯录");
			if (blackWhiteStore.isWhitelisted(phone) || blackWhiteStore.isContact(phone)) {
			} else {
				b = true;
			}

			break;
		default:
			break;
		}

		return b;
	}

	final void sendRefreshBroadcast(Context context) {
		IntentBroadcaster.broadcast(context, "com.jallaren.antiharass.refresh");
	}

	/**
	 * Used only when CommonFeatureSwitch is enabled. A public blacklist hit blocks and a public
	 * whitelist hit passes. Any other number goes to content matching, and a match also sets
	 * smsType to 1.
	 */
	private boolean checkPublicLists(String phone, String body) {
		boolean b = false;
		if (CommonFeatureSwitch.isEnabled()) {
			if (blackWhiteStore.isPublicBlack(phone)) {
				ScanLog.logError(TAG, "该号码在公共黑名单中1111");
				b = true;
			} else {
				ScanLog.logError(TAG, "该号码不不不不在公共黑名单中1111");
				ScanLog.logError(TAG, "在不在公共白名单中 == " + blackWhiteStore.isPublicWhite(phone));
				if (blackWhiteStore.isPublicWhite(phone)) { // 在公共白名单中
					ScanLog.logError(TAG, "该号码在公共白名单中1111");
				} else {
					ScanLog.logError(TAG, "走垃圾短信匹配！");
					b = matchesSpamContent(phone, body);
					if (b) {
						smsType = 1;
					}
					ScanLog.logError(TAG, "拦截策略开  判断该号码是否是垃圾短信 = " + b);
				}
			}
		} else {
			ScanLog.logError(TAG, "拦截策略关 , 不用策略库判断");
		}
		return b;
	}

	private boolean matchesSpamContent(String phone, String body) {
		return false;
	}

	public void filterAsync(final String phone, final String body, final SmsResultHolder holder) {
		new Thread(null, new FilterTask(this, phone, body, holder), "SpamSmsFilter").start();
	}

	public boolean isSpam(String phone, String body) {
		boolean b = false;
		// Both preferences default to true when unset.
		boolean blockSpam = spfStore.getBoolean(NQSPFManager.EnumAntiHarass.antiharass_block_spam_sms, Boolean.valueOf(true));
		boolean blockSwitch = spfStore.getBoolean(NQSPFManager.EnumAntiHarass.antiharass_enable_blocker, Boolean.valueOf(true));
		if (!TextUtils.isEmpty(phone)) {
			if (!blockSwitch) {
				ScanLog.logError(TAG, "拦截功能未开启");
				if (blackWhiteStore.isAllowed(phone)) {
					// 陌生号
					if (blockSpam) {
						b = checkPublicLists(phone, body);
						ScanLog.logError(TAG, "是陌生号");
					}
				}
			} else {
				b = checkByBlockMode(phone, body);
			}
		}
		return b;
	}
}
