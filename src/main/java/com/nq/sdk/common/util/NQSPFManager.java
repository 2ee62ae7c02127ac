/*
 * Gives the app one shared set of PrefsWrapper objects, one per named preference file, all built
 * together from the application context the first time initInstance runs. The nested enums only
 * name keys for some of those files, and several are empty. Nothing in this class links an enum to
 * a wrapper. After initInstance, getInstance returns the same object without locking.
 */
package com.nq.sdk.common.util;

import android.content.Context;

/**
 * Singleton holding one PrefsWrapper per preference file. initInstance must run before
 * getInstance, or getInstance throws.
 */
public class NQSPFManager {
	/**
	 * Default Preference Enum
	 */
	public enum EnumDefault {
		status_bar, regular_scans
	}

	/**
	 * IMConfig Preference Enum
	 */
	public enum EnumIMConfig {
		/**
		 * These enums carry no data but their constants, so renaming or reordering one changes its
		 * name() and ordinal() for any code that reads them.
		 */
		ShowFirstPage, IsRunMonitor, IsRunWebBlock, virusDBVer, newVirusDBVer, newVirusDBPath,
		//渠道id
		chanelid,
		installReferrrer,
		IsDetectionWifiSecurity, IsStrictSafeLevel, virusDBUpdateTime, leak_check_done,
	}

	/**
	 * SettingTag Preference Enum
	 */
	public enum EnumSettingTag {
		finance_account_protection, finance_account_protection_tip, p_lib_version, f_lib_version, furls_version
	}

	/**
	 * JallaRen Preference Enum
	 */
	public enum EnumJallaRen {
		last_cloud_passage_time, next_cloud_passage_time, upload_suspect_2_server_url, isFirstRun, oldversionCode, currentversioncode, uid, usertype, levelname, isregistered, balance, expiredtime, purchasedvirusversion, latestvirusversion, virusforecastname, virusforecastlevel,
		/**
		 * 可疑文件别名
		 */
		virusforecastalias,
		/**
		 * 可疑文件描述
		 */
		virusforecastdesc,
		/**
		 * 可疑文件最新出现日期
		 */
		virusforecastdate,
		/**
		 * 可疑文件WAP链接
		 */
		virusforecastwapurl,
		/**
		 * 记录出现风险可疑文件的更新索引
		 */
		virusforecast_nextupdate_index,
		/**
		 * 自动更新风险可疑文件时间,单位:天
		 */
		virusforecast_update_time,
		/**
		 * 系统数据库需要更新的条数
		 */
		virusforecast_update_num, ismember, next_dialycheck_time, last_dialycheck_time, last_freeuserinfocheck_time, next_freeuserinfocheck_time, last_freedatacheck_time, next_freedatacheck_time, next_period_scan_time, last_period_scan_time, first_cloud_scan_time, cloudscanstate, isShowFloat, newinstallapk, first_active_time, schedule_scan_need_retry, cloud_report_apk_need_retry, sms_center_code, incoming_phonenumber_version, imei_value, installedNQProduct, cardchargenumber, serviceExpiredTime, next_airpush_time, last_airpush_time, ServerDomain,
		/**
		 * 控制云扫描时是否真正的取当前wifi热点相关数据
		 */
		scanWifiData,
		/**
		 * 软件扫描次数,如果是第一次扫描则为0
		 */
		scan_scan_count,
		/**
		 * 本地白名单版本号，更新时本地读取
		 */
		local_white_list_version,
	}

	/**
	 * AntiLost Preference Enum
	 */
	public enum EnumAntiLost {

	}

	/**
	 * Contact Preference Enum
	 */
	public enum EnumContact {

	}

	/**
	 * AntiHarass Preference Enum
	 */
	public enum EnumAntiHarass {
		antiharass_enable_blocker,
		// 拦截模式
		antiharass_block_model,
		// 暂时无效
		antiharass_block_black_list,
		//接受通话和短信白名单，不拦截
		antiharass_accept_white_list,
		//接受通讯录通话和短信白名单，不拦截
		antiharass_accept_white_list_contacts,
		antiharass_block_spam_sms,
		antiharass_block_prank_call,
		//提取到时间
		member_spam_db_update_next_time,
		//上次提取时间
		member_spam_db_update_last_time,
		//静音模式开关
		antiharass_mute_switch,
		antiharass_mute_start_time,
		antiharass_mute_end_time,
		//是否拦截所有未知号码（非通讯录号码）
		antiharass_mute_is_mute_all,
	}

	/**
	 * AntiRadiation Preference Enum
	 */
	public enum EnumAntiRadiation {

	}

	/**
	 * EavesdroppingProtection Preference Enum
	 */
	public enum EnumEavesdroppingProtection {

	}

	/**
	 * GuideRegister Preference Enum
	 */
	public enum EnumGuideRegister {

	}

	/**
	 * CainsSoftware Preference Enum
	 */
	public enum EnumCainsSoftware {

	}

	/**
	 * Account Preference Enum
	 */
	public enum EnumAccount {
	}

	/**
	 * Pay Preference Enum
	 */
	public enum EnumPay {
		//谷歌商店json
		androidMarketJson,
		//是否支持内购
		isSupportInAppPaymentVersion,
		//是否支持线上支付
		isSupportInAppPayment,
		//请求购买ProductId合集，orderid@productid~orderid1@product1
		transactionRef,
		//商品id
		transactionList,
		//签名
		signature,
		//二次充值短信发送内容
		sendReconfirmSmsContent,
		//上次二次充值信息发送的时间
		lastreconfirmtime,
		isrequestpurchase,
		//已选择的充值价格
		selectedChargeId,
		//服务强制到期
		isMandatory
	}

	/**
	 * 云验证扫描上传
	 */
	public enum EnumCloudPassage {
		/**
		 * 上次扫描的id
		 */
		scan_id,
		/**
		 * apn网络
name
阅读和写入	
networkserviceproviderNumeric
阅读和写入	
networkserviceprovidername
阅读和写入	
port
阅读和写入	
proxy
阅读和写入	
numeric
阅读和写入	
type
阅读和写入	
		 */
		apn,
		/**
		 * 开始扫描时间
		 */
		cloud_start_time,
		/**
		 * 本地扫描耗时持续时间
		 */
		local_scanning_usetime,
		/**
		 * 链接建立耗时
		 */
		chain_establish_conn_usetime,
		/**
		 * 组装发送耗时
		 */
		convey_post_usetime,
		/**
		 * 等待服务器返回耗时
		 */
		wait_reply_usetime,
		/**
		 * 扫描请求上传结果状态码
		 */
		cloud_status_code,
		/**
		 * 云扫描类型
		 */
		scan_type,
		/**
		 * 取消标志
		 */
		cloud_cancel_tag,
		/**
		 * 结束扫描时间
		 */
		cloud_end_time,
	}

	/**
	 * Preferences wrappers, one per preference file.
	 */
	public final PrefsWrapper jallarenPrefs;
	/**
	 * Every wrapper field is final, so each is set exactly once in the constructor, and the
	 * compiler rejects the constructor if one is missed.
	 */
	public final PrefsWrapper antiLostPrefs;
	public final PrefsWrapper contactPrefs;
	public final PrefsWrapper imConfigPrefs;
	public final PrefsWrapper settingTagPrefs;
	public final PrefsWrapper cloudPassageLogPrefs;
	public final PrefsWrapper defaultPrefs;
	public final PrefsWrapper payPrefs;
	public final PrefsWrapper antiRadiationPrefs;
	public final PrefsWrapper eavesdroppingProtectionPrefs;
	public final PrefsWrapper guideRegisterPrefs;
	public final PrefsWrapper antiHarassPrefs;
	public final PrefsWrapper cainsSoftwarePrefs;
	public final PrefsWrapper selectedAppsPrefs;
	public final PrefsWrapper accountPrefs;
	public final PrefsWrapper leakShowConfigPrefs;

	/**
	 * Null until initInstance first runs. While it is null, getInstance throws.
	 */
	private static NQSPFManager instance = null;

	/**
	 * Holds the application context that initInstance passes in. Only the constructor reads it.
	 */
	private Context context;

	/**
	 * Private, so initInstance is the only way to build an instance. Each wrapper gets its own
	 * file-name string, and no two strings here are the same.
	 */
	private NQSPFManager(Context context) {
		this.context = context;
		

		jallarenPrefs = new PrefsWrapper(this.context, "jallaren");
		antiLostPrefs = new PrefsWrapper(this.context, "nq_antilost");
		contactPrefs = new PrefsWrapper(this.context, "nq_contact");
		imConfigPrefs = new PrefsWrapper(this.context, "imconfig");
		settingTagPrefs = new PrefsWrapper(this.context, "setting_tag");
		cloudPassageLogPrefs = new PrefsWrapper(this.context, "CloudPassageLog");
		defaultPrefs = new PrefsWrapper(this.context, "default");
		payPrefs = new PrefsWrapper(this.context, "pay");
		antiRadiationPrefs = new PrefsWrapper(this.context, "antiradiation");
		eavesdroppingProtectionPrefs = new PrefsWrapper(this.context, "eavesdropping_protection");
		guideRegisterPrefs = new PrefsWrapper(this.context, "guide_register");
		antiHarassPrefs = new PrefsWrapper(this.context, "nq_antiharass");
		cainsSoftwarePrefs = new PrefsWrapper(this.context, "cainssoftwarelist");
		selectedAppsPrefs = new PrefsWrapper(this.context, "selected_apps");
		accountPrefs = new PrefsWrapper(this.context, "account");
		// Uses the parameter rather than this.context, but both refer to the same object because
		// of the assignment above.
		leakShowConfigPrefs = new PrefsWrapper(context, "leak_show_config");
	}

	/**
	 * The synchronized block stops two first-time callers from both seeing null and building two
	 * instances. Later calls ignore their context argument and return the first instance. Taking
	 * getApplicationContext keeps this long-lived object from holding a shorter-lived context such
	 * as an Activity. A null context throws NullPointerException, but only while no instance
	 * exists yet.
	 */
	public synchronized static NQSPFManager initInstance(Context context) {
		if (instance == null) {
			instance = new NQSPFManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Has no lock. If called before initInstance, the thrown object is a plain
	 * java.lang.Exception, not a RuntimeException. So a caller's catch (RuntimeException e) will
	 * not catch it; catch (Exception e) will.
	 */
	public static NQSPFManager getInstance() {
		try {
			if (instance != null)
				return instance;
			else
				throw new Exception("please call initInstance(Context context) first");
		} catch (Exception e) {
			// rethrown unchecked without declaring it
			throw NQSPFManager.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Generic erasure turns the cast into a no-op, so the original exception passes through
	 * unchanged and no ClassCastException occurs. At the call site T is RuntimeException, so the
	 * compiler does not require the caller to declare a checked exception. The RuntimeException
	 * return type lets callers write throw before the call so the compiler treats that path as
	 * ending, but the method never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
