package com.nq.sdk.net.approtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * What one exchange with the AV server carries besides the plain key/value fields: the request's
 * state and the parts of the reply that are lists or need a processor's attention.
 */
public class AppValue {
	public String sessionInfo;
	public String wapRegType;
	public String prompt;
	public String reconfirmPrompt;
	public String freeTitle;
	public String memTitle;
	public String bwContactsVersion;
	public String spamSmsVersion;
	public String bwContactsDownloadUrl;
	public String spamSmsDownloadUrl;
	public String pointsDescription;
	public String yesButtonMessage;
	public String noButtonMessage;
	public String downloadDataUrl;
	public String chargeId;
	public String selectedChargeId;
	public String virusWhiteListLocalVersion = "";
	public String virusWhiteListTargetVersion = "";
	public String purchasedVirusVersion;
	public String latestVirusVersion;
	/** Name of the virus-database file the server offers (cmd 12), then downloads (cmd 13). */
	public String lvfName;
	public String version;
	public String md5;
	public String merId;
	public String orderId;
	public String merDate;
	public String amount;
	public String merPriv;
	public String expand;

	public int appType;
	public int paymentResult;
	public int requestCommand;
	public int responseCommand;
	public int nextStepCommand;
	public int nextStepCommandNo;
	public int fileSize;

	public boolean isMandatory;
	public boolean isBalanceAdequate;

	public ArrayList<ChargeOption> chargeOptions;
	/**
	 * release clears these two lists in place rather than dropping them. Code that holds a
	 * reference sees them empty.
	 */
	public List<DialogBoxItem> dialogBoxes = new ArrayList<DialogBoxItem>();
	public List<NewsItem> newsItems = new ArrayList<NewsItem>();
	public ArrayList<String> reconfirmContents;
	public ArrayList<UserFeature> userFeatures;
	/** The reply's Message texts, as the handler parsed them. */
	public List<SysMessage> parsedMessages;
	public List parsedEntries;
	/** The last reply's messages, moved over from parsedMessages. */
	public List<SysMessage> responseMessages;

	/**
	 * Drops the reply's lists so that a reused AppValue carries none of them into the next
	 * exchange. The string, int and boolean fields keep their values.
	 */
	public void release() {
		chargeOptions = null;
		dialogBoxes.clear();
		newsItems.clear();
		reconfirmContents = null;
		userFeatures = null;
		parsedMessages = null;
		parsedEntries = null;
		responseMessages = null;
	}

	public static class ChargeOption {
		public String desc;
	}

	public static class SysMessage {
		public String str;
	}

	public static class DialogBoxItem {
		public String text;
	}

	public static class NewsItem {
		public String title;
		public String content;
	}
}
