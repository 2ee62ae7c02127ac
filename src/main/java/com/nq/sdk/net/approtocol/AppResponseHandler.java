/*
 * Parses an XML server response with SAX and sorts its contents into a caller-supplied
 * ContentValues map and an AppValue object. startElement clears the shared text buffer, copies
 * selected attributes and raises section flags. characters accumulates text, and endElement routes
 * the trimmed text by element name and by those flags, then clears the buffer. Simple elements
 * mostly land in the map under their own name, while lists such as messages, charge options, news
 * items and features go to AppValue. The flags let one element name mean different things
 * depending on its enclosing section, so the events must arrive in document order.
 */
package com.nq.sdk.net.approtocol;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

/**
 * It holds no parser of its own and acts only on the callbacks SAX issues while reading one
 * response.
 */
public class AppResponseHandler extends DefaultHandler2 {

	/**
	 * Flat results keyed by element or attribute name; a later element with the same key
	 * overwrites an earlier value.
	 */
	private ContentValues values;
	/**
	 * Structured results such as lists and section-specific strings; dialogBoxes and newsItems are
	 * dereferenced without a null check, so they must exist before parsing starts.
	 */
	private AppValue appValue;
	/**
	 * Text of the element being read; SAX can deliver one text node over several characters calls,
	 * so the pieces are appended here until endElement.
	 */
	private StringBuffer textBuffer;
	/**
	 * Section flags raised in startElement and read in endElement to choose where a nested
	 * element's text goes. Only LatestSpamSms, LatestBWContacts, PointsOptions, VirusForecast,
	 * NewsBox and the two Action flags are cleared again during parsing; the others stay set for
	 * the rest of the document once raised.
	 */
	private boolean inWapRegInfo = false;
	private boolean inNewsBox = false;
	private boolean inPromptSection = false;
	private boolean inGprsTraffic = false;
	private boolean inLatestBWContacts = false;
	private boolean inLatestSpamSms = false;
	private boolean inPointsOptions = false;
	private boolean inMemberPointsOptions = false;
	private boolean inVirtualOptions = false;
	private boolean inSoftDownload = false;
	private boolean inActionYes = false;
	private boolean inActionNo = false;
	private boolean inSpecificInfo = false;
	private boolean inVirusForecast = false;

	/**
	 * Both targets are filled in place, and the caller reads them after the parser finishes.
	 */
	public AppResponseHandler(ContentValues values, AppValue appValue) {
		this.values = values;
		this.appValue = appValue;
		this.textBuffer = new StringBuffer();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		textBuffer.append(ch, start, length);
	}

	// Tags whose trimmed text is stored in the values under the tag name.
	private boolean isKnownTag(String name) {
		// Matching is exact and case-sensitive, and this list is checked before every other branch
		// in endElement, so a name listed here never reaches the more specific branches further
		// down.
		if (name.equals("Command") || name.equals("SessionInfo")
				|| name.equals("UID") || name.equals("UserType")
				|| name.equals("LevelName") || name.equals("IsRegistered")
				|| name.equals("ExpiredTime")
				|| name.equals("ServiceExpiredTime")
				|| name.equals("PointsBalance")
				|| name.equals("PointsBalance")
				|| name.equals("IsATSEnable")
				|| name.equals("IsDeductEnable")
				|| name.equals("IsCallingEnable")
				|| name.equals("IsBankAccountEnable")
				|| name.equals("IsAutoUpdateEnable")
				|| name.equals("NextPayTime")
				|| name.equals("NextConnectTime")
				|| name.equals("NextConnectInterval")
				|| name.equals("IsUninstallConnect")
				|| name.equals("PurchasedVirusVersion")
				|| name.equals("LatestVirusVersion")
				|| name.equals("Alias")
				|| name.equals("WapUrl")
				|| name.equals("OperationType")
				|| name.equals("ReConfirmPrompt")
				|| name.equals("PaymentCentreUrl")
				|| name.equals("NextStepCmd-YES")
				|| name.equals("NextStepCmd-NO")
				|| name.equals("IsSendVisible")
				|| name.equals("Number")
				|| name.equals("IsNeedReConfirm")
				|| name.equals("IsReceiveReconfirmVisible")
				|| name.equals("IsSendReconfirmVisible")
				|| name.equals("ReconfirmWaitTime")
				|| name.equals("ReconfirmNumber")
				|| name.equals("ReconfirmMatch")
				|| name.equals("IsClickVisible")
				|| name.equals("Internal")
				|| name.equals("Rule")
				|| name.equals("PostData")
				|| name.equals("IsMsgVisible")
				|| name.equals("PageIndex")
				|| name.equals("ConfirmMatch") || name.equals("SuccessSign")
				|| name.equals("CheckTime") || name.equals("AppName")
				|| name.equals("CustomerKey") || name.equals("Country")
				|| name.equals("Currency") || name.equals("TransactionRef")
				|| name.equals("IsBalanceAdequate")
				|| name.equals("LocalVirusFile")
				|| name.equals("SelectedCharge") || name.equals("PaymentResult")
				|| name.equals("ErrorCode") || name.equals("IsDataIgnore")
				|| name.equals("QueryCode") || name.equals("QueryContent")
				|| name.equals("ReturnCode") || name.equals("Keyword")
				|| name.equals("SmsWaitTime") || name.equals("ResultCode")
				|| name.equals("Consumed") || name.equals("Total")
				|| name.equals("ResultCode") || name.equals("SmsLatestDate")
				|| name.equals("FreeTimeConnectExpired")
				|| name.equals("IsNeedSecurityDownload")
				|| name.equals("BackupInfo")
				|| name.equals("BusinessData")
				|| name.equals("ExpiredInternal")
				|| name.equals("ExpiredPrompt")
				|| name.equals("IsRegistSuccess") || name.equals("Count")
				|| name.equals("Url") || name.equals("PaymentUrl")
				|| name.equals("PurchaseKey") || name.equals("ExactPrice")
				|| name.equals("Quantity") || name.equals("ItemDesc")
				|| name.equals("Label") || name.equals("URL")
				|| name.equals("IsLatest") || name.equals("NextUpdateTime")
				|| name.equals("MainTitle") || name.equals("SubTitle")
				|| name.equals("Notification")
				|| name.equals("EntranceButtonMessage")
				|| name.equals("IsUploadSuccess")
				|| name.equals("IsPointsUpdate")
				|| name.equals("IsGoogleInAppChargeSuccess")
				|| name.equals("IsCardChargeSuccess") || name.equals("MerId")
				|| name.equals("OrderId") || name.equals("MerDate")
				|| name.equals("Amount") || name.equals("MerPriv")
				|| name.equals("Expand") || name.equals("AppKey")
				|| name.equals("ProductPrice") || name.equals("ProductId")
				|| name.equals("ProductName") || name.equals("ProductDesc")
				|| name.equals("OrderId") || name.equals("IsNQPointsMallEnable")
				|| name.equals("IsAddPointsSuccess")
				|| name.equals("DirectUpdate")
				|| name.equals("ManualFreeUpdate")
				|| name.equals("IsReportSuccess")
				|| name.equals("ServerDomain") || name.equals("MerchantId")
				|| name.equals("ApiKey") || name.equals("ServiceId")
				|| name.equals("PriceInc") || name.equals("RowRef")
				|| name.equals("ProductDesc") || name.equals("YPInfo")
				|| name.equals("MarkType") || name.equals("PointsEntrance")
				|| name.equals("ExpirationNotice") || name.equals("MarkType")
				|| name.equals("CSReply") || name.equals("VirusWhiteListQueryCycle")
				|| name.equals("VirusWhiteListLatestVersion") || name.equals("VirusWhiteListLatestFileName"))
			return true;
		else
			return false;
	}

	@Override
	public void endDocument() {

	}

	/**
	 * Whatever text arrived since the last start or end event counts as this element's text.
	 */
	@Override
	public void endElement(String uri, String localName, String name) {
		// An element that ends with no buffered text stops here, except the sections below whose
		// flags must be reset even when they close right after their last child.
		if (TextUtils.isEmpty(textBuffer) && !localName.equals("LatestSpamSms") && !localName.equals("LatestBWContacts")
				&& !localName.equals("PointsOptions") && !localName.equals("VirusForecast")
				&& !localName.equals("NewsBox")) {
			return;
		}
		if (isKnownTag(localName)) {
			// Whitespace-only text such as "   " trims to empty and stores nothing, so a value put
			// earlier under this key stays in place, including the empty Notification marker from
			// startElement.
			if (TextUtils.isEmpty(textBuffer.toString().trim())) {
				textBuffer.setLength(0);
			} else {
				values.put(localName, textBuffer.toString().trim());
			}
		} else if (localName.equals("Type")) {
			// Inside a wap registration or WapCharge the text goes to wapRegType; otherwise it is
			// stored under Type, which is a separate key from the lowercase type that RegInfo's
			// attribute writes.
			if (inWapRegInfo) {
				appValue.wapRegType = textBuffer.toString().trim();
			} else {
				values.put("Type", textBuffer.toString().trim());
			}
		} else if (localName.equals("Balance")) {
			// Both branches store under Balance, so the result is the same whether or not a
			// GprsTraffic section was opened.
			if (inGprsTraffic) {
				values.put("Balance", textBuffer.toString().trim());
			} else {
				values.put(localName, textBuffer.toString().trim());
			}
		} else if (localName.equals("PointsBalance")) {
			values.put(localName, textBuffer.toString().trim());
		} else if (localName.equalsIgnoreCase("Option")) {
			if (appValue.chargeOptions == null) {
				appValue.chargeOptions = new ArrayList<AppValue.ChargeOption>();
			}
			// The text becomes the description of the last option already in the list; this
			// handler creates no options, so with an empty list the text is dropped.
			int idx = appValue.chargeOptions.size();
			if (idx > 0) {
				AppValue.ChargeOption option = appValue.chargeOptions.get(idx - 1);
				option.desc = textBuffer.toString().trim();
				// An option without description text is dropped
				if (option.desc.length() == 0) {
					appValue.chargeOptions.remove(idx - 1);
				}
			}
		} else if (localName.equals("Message")) {
			if (appValue.parsedMessages == null) {
				appValue.parsedMessages = new ArrayList<AppValue.SysMessage>();
			}
			// A whitespace-only Message still adds an entry with empty text, while one with no
			// text at all is stopped by the early return and adds nothing.
			AppValue.SysMessage msg = new AppValue.SysMessage();
			msg.str = textBuffer.toString().trim();
			appValue.parsedMessages.add(msg);
		} else if (localName.equals("DialogBox")) {
			// Fills the text of the newest dialog box; nothing happens when the list is empty.
			int idx = appValue.dialogBoxes.size();
			if (idx > 0) {
				AppValue.DialogBoxItem item = appValue.dialogBoxes.get(idx - 1);
				item.text = textBuffer.toString().trim();
			}
		} else if (localName.equals("Content")) {
			if (inNewsBox) {
				// The NewsBox start tag added an item, so the list holds at least one entry while
				// inNewsBox is set.
				int idx = appValue.newsItems.size();
				AppValue.NewsItem news = appValue.newsItems.get(idx - 1);
				news.content = textBuffer.toString().trim();
			} else {
				values.put(localName, textBuffer.toString().trim());
			}
		} else if (localName.equals("Title")) {
			if (inNewsBox) {
				int idx = appValue.newsItems.size();
				AppValue.NewsItem news = appValue.newsItems.get(idx - 1);
				news.title = textBuffer.toString().trim();
			} else {
				values.put(localName, textBuffer.toString().trim());
			}
		} else if (localName.equalsIgnoreCase("Prompt")) {
			if (inPromptSection) {
				appValue.prompt = textBuffer.toString().trim();
			} else {
				values.put(localName, textBuffer.toString().trim());
			}
		} else if (localName.equals("FreeTitle")) {
			appValue.freeTitle = textBuffer.toString().trim();
		} else if (localName.equals("MemTitle")) {
			appValue.memTitle = textBuffer.toString().trim();
		} else if (localName.equals("ReconfirmContent")) {
			if (appValue.reconfirmContents == null) {
				appValue.reconfirmContents = new ArrayList<String>();
			}
			appValue.reconfirmContents.add(textBuffer.toString().trim());
		} else if (localName.equals("Version")) {
			// Version and DownloadUrl are kept only inside LatestBWContacts or LatestSpamSms;
			// outside both sections their text is discarded.
			if (inLatestBWContacts) {
				appValue.bwContactsVersion = textBuffer.toString().trim();
			} else if (inLatestSpamSms) {
				appValue.spamSmsVersion = textBuffer.toString().trim();
			}
		} else if (localName.equals("DownloadUrl")) {
			if (inLatestBWContacts) {
				appValue.bwContactsDownloadUrl = textBuffer.toString().trim();
			} else if (inLatestSpamSms) {
				appValue.spamSmsDownloadUrl = textBuffer.toString().trim();
			}
		} else if (localName.equals("Description")) {
			// Outside PointsOptions blank text is skipped; inside it the text goes to
			// pointsDescription even when it trims to empty.
			if (!inPointsOptions) {
				if (!TextUtils.isEmpty(textBuffer.toString().trim())) {
					values.put(localName, textBuffer.toString().trim());
				}
			} else {
				appValue.pointsDescription = textBuffer.toString().trim();
			}
		} else if (localName.equals("Name")) {
			values.put(localName, textBuffer.toString().trim());
		} else if (localName.equals("LatestSpamSms")) {
			// Closing tags of sections reset their flags; they reach this point even with an empty
			// buffer because of the exemption at the top.
			inLatestSpamSms = false;
		} else if (localName.equals("LatestBWContacts")) {
			inLatestBWContacts = false;
		} else if (localName.equals("PointsOptions")) {
			inPointsOptions = false;
		} else if (localName.equals("ButtonMessage")) {
			// The text goes to whichever Action flag is set, and that flag is cleared so the next
			// Action starts fresh.
			if (inActionYes) {
				appValue.yesButtonMessage = textBuffer.toString().trim();
				inActionYes = false;
			}
			if (inActionNo) {
				appValue.noButtonMessage = textBuffer.toString().trim();
				inActionNo = false;
			}
		} else if (localName.equals("VirusForecast")) {
			inVirusForecast = false;
		} else if (localName.equals("NewsBox")) {
			inNewsBox = false;
		} else if (localName.equals("Desc")) {
			// Desc is stored the same way inside and outside VirusForecast, skipping text that
			// trims to empty.
			if (inVirusForecast) {
				if (!TextUtils.isEmpty(textBuffer.toString().trim())) {
					values.put("Desc", textBuffer.toString().trim());
				}
			} else {
				if (!TextUtils.isEmpty(textBuffer.toString().trim())) {
					values.put(localName, textBuffer.toString().trim());
				}
			}
		}
		// Clearing here keeps this element's text out of its parent, so a parent's own text is
		// only what follows its last child.
		textBuffer.setLength(0);
	}

	/**
	 * Nothing is reset here, so flag values from an earlier parse would carry over; one handler
	 * fits one response.
	 */
	@Override
	public void startDocument() {
	}

	/**
	 * Copies an attribute under its own name; a missing or empty attribute leaves any earlier
	 * value under that key unchanged.
	 */
	private void putAttribute(String attr, Attributes attrs) {
		String value = attrs.getValue(attr);
		if (!TextUtils.isEmpty(value)) {
			values.put(attr, value);
		}
	}

	// Stores a non-empty attribute under a different key
	private void putAttributeAs(String attr, String key, Attributes attrs) {
		// Renaming keeps same-named attributes of different elements apart; for example, name on
		// VirusForecast becomes vfName and on LocalVirusFile becomes lvfName.
		String value = attrs.getValue(attr);
		if (!TextUtils.isEmpty(value)) {
			values.put(key, value);
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		// Text seen before a child's start tag belongs to no element, since the buffer is reset
		// here as well as at every end tag.
		textBuffer.setLength(0);
		if (localName.equals("MemberInfo")) {
			putAttribute("isMember", attributes);
			putAttribute("score", attributes);
			putAttribute("increaseSpeed", attributes);
			putAttributeAs("expriedTime", "memberExpriedTime", attributes);
		} else if (localName.equals("VirusForecast")) {
			putAttributeAs("name", "vfName", attributes);
			putAttribute("level", attributes);
			putAttribute("levelValue", attributes);
			inVirusForecast = true;
		} else if (localName.equals("PaymentCentreUrl")
				|| localName.equals("PaymentUrl")) {
			putAttribute("openType", attributes);
		} else if (localName.equals("NextStepCmd-YES")) {
			putAttribute("times", attributes);
		} else if (localName.equals("SmsCharge")
				|| localName.equals("WapCharge")
				|| localName.equals("ZongWapCharge")
				|| localName.equals("ZongSDKCharge")
				|| localName.equals("PointsRecharge")
				|| localName.equals("GoogleInApp")
				|| localName.equals("GetJarPayment")
				|| localName.equals("UnionMobilePayment")
				|| localName.equals("BOKU")) {
			// WapCharge raises the same wap flag as a wap RegInfo, and every charge kind writes
			// chargeId under one key, so the last one in the document wins.
			if (localName.equals("WapCharge")) {
				inWapRegInfo = true;
			}
			putAttribute("chargeId", attributes);
		} else if (localName.equals("Notification")) {
			// The empty entry records that a Notification was present; endElement replaces it when
			// the element has non-blank text.
			values.put(localName, "");
			putAttribute("id", attributes);
			putAttribute("button", attributes);
			putAttribute("event", attributes);
			putAttribute("Url", attributes);
		} else if (localName.equals("RegInfo")) {
			String typeStr = attributes.getValue("type");
			if (!TextUtils.isEmpty(typeStr)) {
				// A wap registration makes later Type text go to appValue.wapRegType instead of
				// the values. WapCharge sets the same flag above.
				if (typeStr.equalsIgnoreCase("wap")) {
					inWapRegInfo = true;
				}
				// The attribute value is stored under lowercase type with its case unchanged,
				// while the wap check ignores case.
				values.put("type", typeStr);
			}
		} else if (localName.equalsIgnoreCase("Action")) {
			String attrValue = attributes.getValue("type");
			// Only an exact lowercase yes selects the yes action; any other value or a missing
			// attribute selects no.
			if (!TextUtils.isEmpty(attrValue) && attrValue.equals("yes")) {
				inActionYes = true;
			} else {
				inActionNo = true;
			}
		} else if (localName.equals("LocalVirusFile")) {
			putAttribute("version", attributes);
			putAttribute("size", attributes);
			putAttribute("md5", attributes);
			putAttributeAs("name", "lvfName", attributes);
		} else if (localName.equals("DialogBox") || localName.equals("NewsBox")
				|| localName.equals("PricePoint")) {
			// Each NewsBox is one news item, which its Title and Content fill.
			if (localName.equals("NewsBox")) {
				appValue.newsItems.add(new AppValue.NewsItem());
				inNewsBox = true;
			}
		} else if (localName.equals("GprsTraffic")) {
			inGprsTraffic = true;
		} else if (localName.equals("Feature")) {
			if (appValue.userFeatures == null) {
				appValue.userFeatures = new ArrayList<UserFeature>();
			}
			UserFeature feature = new UserFeature();
			appValue.userFeatures.add(feature);
			String attValue = attributes.getValue("commonUser");
			if (!TextUtils.isEmpty(attValue)) {
				feature.commonUser = attValue;
			}
			attValue = attributes.getValue("member");
			if (!TextUtils.isEmpty(attValue)) {
				feature.member = attValue;
			}
			attValue = attributes.getValue("name");
			if (!TextUtils.isEmpty(attValue)) {
				feature.displayName = attValue;
			}
		} else if (localName.equals("DownloadData")) {
			String type = attributes.getValue("type");
			if (type.equals("8")) {
				String strSize = attributes.getValue("size");
				try {
					// A missing or non-numeric size makes parseInt throw, and the catch skips the
					// entry; for example, 3000000 exceeds 2097152 bytes and is ignored, while
					// 1048576 is accepted.
					int size = Integer.parseInt(strSize);
					// Only downloads smaller than 2 MB are taken
					if (size < 2 * 1024 * 1024) {
						String url = attributes.getValue("url");
						if (!TextUtils.isEmpty(url)) {
							appValue.downloadDataUrl = url;
						}
					}
				} catch (Exception ex) {
				}
			}
		} else if (localName.equals("LatestSpamSms")) {
			inLatestSpamSms = true;
		} else if (localName.equals("LatestBWContacts")) {
			inLatestBWContacts = true;
		} else if (localName.equals("PointsOptions")) {
			// This flag and the ones for SoftDownload, SpecificInfo and VirtualOptions are raised
			// only when AppValue's appType equals the number tested.
			if (appValue.appType == 46) {
				inMemberPointsOptions = true;
			}
			inPointsOptions = true;
		} else if (localName.equals("SoftDownload")) {
			if (appValue.appType == 43) {
				inSoftDownload = true;
			}
		} else if (localName.equals("PointsBalance")) {
			// The attribute goes to PointsBalanceExpridTime, while the element's text is still
			// stored under PointsBalance through the known-tag list.
			putAttributeAs("expriedTime", "PointsBalanceExpridTime", attributes);
		} else if (localName.equalsIgnoreCase("SpecificInfo")) {
			if (appValue.appType == 50) {
				inSpecificInfo = true;
			}
		} else if (localName.equals("VirtualOptions")) {
			if (appValue.appType == 46) {
				inVirtualOptions = true;
			}
		} else if (localName.equals("ExpirationNotice")){
			putAttribute("expiredDate", attributes);
			putAttribute("points", attributes);
		}
	}

	/**
	 * Drops the text buffer; any later SAX callback on this handler would then hit a null buffer,
	 * so call it only once the parse is complete.
	 */
	public void releaseBuffer(){
		this.textBuffer = null;
	}

}
