/*
 * Serializes one client request into an XML document whose protocol string is fixed in the header.
 * The data comes from three sources: the caller's ContentValues, an AppValue of session and
 * payment state, and device and preference lookups made while building. toXml is the only public
 * entry point; it resets the buffer and runs the section writers in a fixed order (header, mobile,
 * client, service, charges, command-specific, footer), each appending directly to one shared
 * StringBuffer. The command number given at construction decides which SMS-center lookup runs,
 * whether install details appear in ClientInfo, and which child elements fill SpecificInfo.
 */
package com.nq.sdk.net.approtocol;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.jallaren.system.SystemInfo;
import com.nq.sdk.NQUserManager;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.DeviceInfo;
import com.nq.sdk.common.config.CommonFeatureSwitch;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.common.util.LeakCheckPrefs;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumIMConfig;
import com.nq.sdk.common.util.NQSPFManager.EnumPay;
import com.nq.sdk.common.util.PrefsWrapper;
import com.nq.sdk.common.util.VirusReportUtil;

import java.util.Locale;

public class AvRequestBuilder {

    /**
     * Protocol command code; written into Command and matched in appendMobileInfo,
     * appendClientInfo and appendSpecificInfo to choose what gets written.
     */
    private int command;
    private Context context;
    /**
     * Caller values keyed by element name (IMEI, UID, IsBackground and so on); every writer only
     * reads from it.
     */
    private ContentValues params;

    /**
     * Supplies session info, payment result, charge id, lvfName and the virus white-list versions.
     */
    private AppValue appValue;

    /**
     * Null until toXml runs, so every append helper depends on toXml having created it first;
     * calling buildRequest without it would throw NullPointerException.
     */
    private StringBuffer xmlBuffer;

    /**
     * Only stores references; nothing is read or built until toXml is called.
     */
    public AvRequestBuilder(ContentValues params, Context context, AppValue appValue,
            int command) {
        this.params = params;
        this.context = context;
        this.appValue = appValue;
        this.command = command;
    }

    // -------------------- Build Request --------------------
    private String buildRequest() {
        // appendHeader opens Request and appendFooter closes it, so those two must stay first and
        // last; each writer between them opens and closes its own element, so reordering them only
        // reorders sections.
        appendHeader();
        appendMobileInfo();
        appendClientInfo();
        appendServiceInfo();
        appendChargesInfo();
        appendSpecificInfo();
        appendFooter();

        // Logs the full request text under the AVService tag before returning the same string.
        ScanLog.logDebug("AVService", xmlBuffer.toString());
        return xmlBuffer.toString();
    }

    private void appendHeader() {
        xmlBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xmlBuffer.append("<Request>\n");
        xmlBuffer.append("\t<Protocol>");
        xmlBuffer.append("A-AV/6.6");
        xmlBuffer.append("</Protocol>\n");

        xmlBuffer.append("\t<Command>");
        xmlBuffer.append(command);
        xmlBuffer.append("</Command>\n");

        xmlBuffer.append("\t<IsMandatory>");
        // IsMandatory comes from the pay preferences and defaults to N when the key is unset.
        PrefsWrapper sp = NQSPFManager.initInstance(context).payPrefs;
        xmlBuffer.append(sp.getString(EnumPay.isMandatory, "N"));
        xmlBuffer.append("</IsMandatory>\n");

        xmlBuffer.append("\t<SessionInfo>");
        // A null or empty session leaves an empty SessionInfo element, so the element is present
        // in every request.
        if (!TextUtils.isEmpty(appValue.sessionInfo)) {
            xmlBuffer.append(appValue.sessionInfo);
        }
        xmlBuffer.append("</SessionInfo>\n");
    }

    private void appendFooter() {
        xmlBuffer.append("</Request>");
    }

    private void appendMobileInfo() {
        xmlBuffer.append("\t<MobileInfo>\n");

        xmlBuffer.append("\t\t<Model>");
        xmlBuffer.append(com.nq.sdk.common.DeviceInfo.model);
        xmlBuffer.append("</Model>\n");

        xmlBuffer.append("\t\t<Language>");
        xmlBuffer.append(CommonFeatureSwitch.getLanguage());
        xmlBuffer.append("</Language>\n");

        xmlBuffer.append("\t\t<Locale>");
        // Joined as language_country, for example en and US give en_US; a locale with no country
        // gives en_.
        xmlBuffer.append(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        xmlBuffer.append("</Locale>\n");

        xmlBuffer.append("\t\t<Country>");
        // The country value is a fixed literal, not read from the device.
        xmlBuffer.append("86");
        xmlBuffer.append("</Country>\n");

        xmlBuffer.append("\t\t<IMEI>");
        // IMEI, IMSI and WIFIMAC each follow this pattern: a missing key or null value leaves the
        // element empty rather than omitting it.
        if (params.getAsString("IMEI") != null) {
            xmlBuffer.append(params.getAsString("IMEI"));
        }
        xmlBuffer.append("</IMEI>\n");

        xmlBuffer.append("\t\t<IMSI>");
        if (params.getAsString("IMSI") != null) {
            xmlBuffer.append(params.getAsString("IMSI"));
        }
        xmlBuffer.append("</IMSI>\n");
        
        xmlBuffer.append("\t\t<WIFIMAC>");
        if (params.getAsString("WIFIMAC") != null) {
            xmlBuffer.append(params.getAsString("WIFIMAC"));
        }
        xmlBuffer.append("</WIFIMAC>\n");

        xmlBuffer.append("\t\t<SMSCenter>");
        // With the switch off the element stays empty; with it on, command 19 uses
        // fetchSmsCenterCode and every other command uses getSmsCenterCode.
        if (CommonFeatureSwitch.isSmsCenterEnabled()) {
            if (command == 19) {
                xmlBuffer.append(CommonMethod.fetchSmsCenterCode(context));
            } else {
                xmlBuffer.append(CommonMethod.getSmsCenterCode(context));
            }
        }
        xmlBuffer.append("</SMSCenter>\n");

        xmlBuffer.append("\t\t<APN>");
        // Only a present, non-empty APN is written; the else branch appends an empty string,
        // leaving an empty element.
        if (params.containsKey("APN")
                && !params.getAsString("APN").equals("")) {
            xmlBuffer.append(params.getAsString("APN"));
        } else {
            xmlBuffer.append("");
        }
        xmlBuffer.append("</APN>\n");

        xmlBuffer.append("\t\t<Timezone>");
        xmlBuffer.append(com.nq.sdk.common.DeviceInfo.timezone);
        xmlBuffer.append("</Timezone>\n");

        xmlBuffer.append("\t\t<PhoneNum>");
        xmlBuffer.append(CommonMethod.getLine1Number(context));
        xmlBuffer.append("</PhoneNum>\n");

        // AndroidID and SdkVersion come from a different DeviceInfo class than Model, Timezone and
        // IP, which is why both are written with full package names.
        xmlBuffer.append("\t\t<AndroidID>");
        xmlBuffer.append(com.jallaren.system.DeviceInfo.getAndroidId(context));
        xmlBuffer.append("</AndroidID>\n");

        xmlBuffer.append("\t\t<SdkVersion>");
        xmlBuffer.append(com.jallaren.system.DeviceInfo.getSdkVersion());
        xmlBuffer.append("</SdkVersion>\n");

        xmlBuffer.append("\t\t<IP>");
        xmlBuffer.append(com.nq.sdk.common.DeviceInfo.ip);
        xmlBuffer.append("</IP>\n");

        xmlBuffer.append("\t</MobileInfo>\n");
    }

    private void appendClientInfo() {
        xmlBuffer.append("\t<ClientInfo>\n");

        xmlBuffer.append("\t\t<SoftLanguage>");
        xmlBuffer.append(CommonFeatureSwitch.getLanguage());
        xmlBuffer.append("</SoftLanguage>\n");

        xmlBuffer.append("\t\t<PlatformID>");
        xmlBuffer.append(com.nq.sdk.common.DeviceInfo.platformId);
        xmlBuffer.append("</PlatformID>\n");

        xmlBuffer.append("\t\t<EditionID>");
        xmlBuffer.append(AppInfo.getEditionId(context));
        xmlBuffer.append("</EditionID>\n");

        xmlBuffer.append("\t\t<SubCoopID>");
        // Prefers the stored chanelid value and falls back to CommonMethod.getChannelId only when
        // that value is the empty string.
        String chanelId = LeakCheckPrefs.getString(context, EnumIMConfig.chanelid);
        if (chanelId.equals("")) {
            chanelId = CommonMethod.getChannelId(context);
        }
        xmlBuffer.append(chanelId);
        xmlBuffer.append("</SubCoopID>\n");

        // Both values are read for every command, though only commands 40, 19 and 2 write them.
        String installReferrer = NQSPFManager.initInstance(context).imConfigPrefs
                .getStringOrEmpty((EnumIMConfig.installReferrrer));
        boolean isFirst = VirusReportUtil.isUpdateNeeded(context);
        // Other commands close ClientInfo right after SubCoopID, with no install details.
        if (command == 40 ||
                command == 19 || 
                command == 2) {
            if (!TextUtils.isEmpty(installReferrer)) {
                xmlBuffer.append("\t\t<InstallReferrer>");
                // CDATA keeps characters such as & or < in the referrer from being parsed as
                // markup; the whole element is omitted when no referrer is stored.
                xmlBuffer.append("<![CDATA[" + installReferrer + "]]>");
                xmlBuffer.append("</InstallReferrer>\n");
            }

            xmlBuffer.append("\t\t<IsCoverInstall>");
            // The isUpdateNeeded result is written as Y for true and N for false.
            xmlBuffer.append(isFirst ? "Y" : "N");
            xmlBuffer.append("</IsCoverInstall>\n");

            xmlBuffer.append("\t\t<OtherNQProduct>");
            xmlBuffer.append("");
            xmlBuffer.append("</OtherNQProduct>\n");
        }

        xmlBuffer.append("\t</ClientInfo>\n");
    }

    private void appendServiceInfo() {
        xmlBuffer.append("\t<ServiceInfo>\n");

        xmlBuffer.append("\t\t<UID>");
        // Written only if the key exists; getAsString returns null for a null value, and
        // StringBuffer appends null as the text null.
        if (params.containsKey("UID")) {
            xmlBuffer.append(params.getAsString("UID"));
        }
        xmlBuffer.append("</UID>\n");

        xmlBuffer.append("\t\t<Business>");
        // The same fixed business code 101 goes into every request.
        xmlBuffer.append("101");
        xmlBuffer.append("</Business>\n");

        xmlBuffer.append("\t\t<LocalVirusVersion>");
        if (params.containsKey("LocalVirusVersion")) {
            xmlBuffer.append(params.getAsString("LocalVirusVersion"));
        }
        xmlBuffer.append("</LocalVirusVersion>\n");

        xmlBuffer.append("\t\t<ClientScene>");
        // ClientScene defaults to 0 when the caller does not supply it.
        if (params.containsKey("ClientScene")) {
            xmlBuffer.append(params.getAsString("ClientScene"));
        } else {
            xmlBuffer.append(0);
        }
        xmlBuffer.append("</ClientScene>\n");

        // ISmsSent is always sent as an empty element.
        xmlBuffer.append("\t\t<ISmsSent>");
        xmlBuffer.append("</ISmsSent>\n");

        xmlBuffer.append("\t</ServiceInfo>\n");
    }

    private void appendChargesInfo() {
        xmlBuffer.append("\t<ChargesInfo>\n");

        xmlBuffer.append("\t\t<SelectedCharges>");
        PrefsWrapper sp = NQSPFManager.initInstance(context).payPrefs;
        // Selected charge id from the pay preferences, with an empty string as default.
        xmlBuffer.append(sp.getString(EnumPay.selectedChargeId, ""));
        xmlBuffer.append("</SelectedCharges>\n");

        xmlBuffer.append("\t\t<PaymentResult>");
        // Only a positive paymentResult is written; zero or negative leaves the element empty.
        if (appValue.paymentResult > 0) {
            xmlBuffer.append(appValue.paymentResult);
        }
        xmlBuffer.append("</PaymentResult>\n");

        xmlBuffer.append("\t\t<ChargeId>");
        if (!TextUtils.isEmpty(appValue.chargeId)) {
            xmlBuffer.append(appValue.chargeId);
        }
        xmlBuffer.append("</ChargeId>\n");

        // Any exception here is printed and swallowed; tags appended before it stay in the buffer,
        // and the closing ChargesInfo tag below is still written because it follows the catch.
        try {
            NQSPFManager manager = NQSPFManager.getInstance();
            // The stored value may hold several entries separated by *, and only the last is sent:
            // a*b gives [a, b] and sends b; a*b* also sends b because split drops trailing empty
            // strings; an empty value gives one empty part and skips the whole signed-data block.
            String[] signedDataParts = manager.payPrefs
                    .getStringOrEmpty(EnumPay.androidMarketJson).split("\\*");
            if ((signedDataParts != null) && (signedDataParts.length > 0)
                    && (!TextUtils.isEmpty(signedDataParts[(signedDataParts.length - 1)]))) {
                xmlBuffer.append("\t\t<SignedData>");
                xmlBuffer.append("<![CDATA[" + signedDataParts[(signedDataParts.length - 1)] + "]]>");
                xmlBuffer.append("</SignedData>\n");
                // Signature and TransactionRef take the last *-separated part in the same way but
                // are written even when it is empty; the length check covers a value made only of
                // separators, such as *, which split turns into an empty array.
                String[] signatureParts = manager.payPrefs
                        .getStringOrEmpty(EnumPay.signature).split("\\*");
                if ((signatureParts != null) && (signatureParts.length > 0)) {
                    xmlBuffer.append("\t\t<Signature>");
                    xmlBuffer.append(signatureParts[(-1 + signatureParts.length)]);
                    xmlBuffer.append("</Signature>\n");
                }
                String[] transactionParts = manager.payPrefs
                        .getStringOrEmpty(EnumPay.transactionList).split("\\*");
                if ((transactionParts != null) && (transactionParts.length > 0)) {
                    xmlBuffer.append("\t\t<TransactionRef>");
                    xmlBuffer.append(transactionParts[(-1 + transactionParts.length)]);
                    xmlBuffer.append("</TransactionRef>\n");
                }
                xmlBuffer.append("\t\t<PackageName>");
                // The host app's package name is sent only together with SignedData.
                xmlBuffer.append(this.context.getPackageName());
                xmlBuffer.append("</PackageName>\n");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        xmlBuffer.append("\t</ChargesInfo>\n");
    }

    private void appendSpecificInfo() {
        xmlBuffer.append("\t<SpecificInfo>\n");

        // Commands 19 and 37 share one writer; any command without a case, and 44, 45, 47, 50 and
        // 52, whose writers append nothing, leave SpecificInfo empty.
        switch (command) {
        case 2: {
            appendCardNumber();
            break;

        }
        case 11: {
            appendBackgroundOnly();
            break;

        }
        case 12: {
            appendTargetVirusVersion();
            break;

        }
        case 13: {
            appendVirusFileInfo();
            break;

        }
        case 16: {
            appendFirewallVersions();
            break;

        }
        case 19:
        case 37: {
            appendAdditionInfo();
            break;

        }
        case 22: {
            appendVirusVersions();
            break;

        }
        case 27: {
            appendInstalledApps();
            break;

        }
        case 38: {
            appendBlackWhiteContacts();
            break;

        }
        case 43: {
            appendSdEntrance();
            break;
        }
        case 44: {
            appendBlankSection44();
            break;

        }
        case 45: {
            appendBlankSection45();
            break;

        }
        case 47: {
            appendBlankSection47();
            break;

        }
        case 50: {
            appendBlankSection50();
            break;

        }
        case 51: {
            appendBackgroundAndSecurityReport();

            break;

        }
        case 52: {
            appendBlankSection52();
            break;

        }
        case 56: {
            appendPhoneNum();
            break;

        }
        case 57: {
            appendVirusWhiteListLocalVersion();
            break;

        }
        case 58: {
            appendVirusWhiteListTargetVersion();
            break;

        }
        default:
            break;
        }

        xmlBuffer.append("\t</SpecificInfo>\n");
    }

    private void appendBlankSection50() {
        // 这部分应该是空着的
    }

    private void appendBlankSection47() {
        // 这部分应该是空着的
    }

    /**
     * All elements are empty except IsBackground, which is always N whatever params holds.
     */
    private void appendAdditionInfo() {
        xmlBuffer.append("\t\t<AdditionInfo>");
        xmlBuffer.append("</AdditionInfo>\n");

        xmlBuffer.append("\t\t<LogInfo>");
        xmlBuffer.append("</LogInfo>\n");

        xmlBuffer.append("\t\t<CardNumber>");
        xmlBuffer.append("</CardNumber>\n");

        xmlBuffer.append("\t\t<IsBackground>");
        xmlBuffer.append("N");
        xmlBuffer.append("</IsBackground>\n");
    }

    /**
     * Every version element is sent empty; only IsBackground carries a value, taken from params.
     */
    private void appendVirusVersions() {
        xmlBuffer.append("\t\t<IsBackground>");
        appendIsBackground();
        xmlBuffer.append("</IsBackground>\n");

        xmlBuffer.append("\t\t<MaliciousSmsVersion>");
        xmlBuffer.append("</MaliciousSmsVersion>\n");

        xmlBuffer.append("\t\t<FirewallVersion>");
        xmlBuffer.append("</FirewallVersion>\n");

        xmlBuffer.append("\t\t<ProcessVersion>");
        xmlBuffer.append("</ProcessVersion>\n");

        xmlBuffer.append("\t\t<MiscDataVersion>");
        xmlBuffer.append("</MiscDataVersion>\n");

        xmlBuffer.append("\t\t<TrojanDataVersion>");
        xmlBuffer.append("</TrojanDataVersion>\n");
        xmlBuffer.append("\t\t<DeductFeeDataVersion>");
        xmlBuffer.append("</DeductFeeDataVersion>\n");
    }

    private void appendBackgroundOnly() {
        xmlBuffer.append("\t\t<IsBackground>");
        appendIsBackground();
        xmlBuffer.append("</IsBackground>\n");
    }

    private void appendTargetVirusVersion() {
        xmlBuffer.append("\t\t<IsBackground>");
        appendIsBackground();
        xmlBuffer.append("</IsBackground>\n");

        xmlBuffer.append("\t\t<TargetVirusVersion>");
        // A TargetVirusVersion supplied by the caller takes priority; otherwise the purchased
        // virus version from NQUserManager is written.
        if (params.containsKey("TargetVirusVersion")) {
            xmlBuffer.append(params.getAsString("TargetVirusVersion"));
        } else {
            String purchasedVirus = NQUserManager.getPurchasedVirusVersion(context);
            xmlBuffer.append(purchasedVirus);
        }
        xmlBuffer.append("</TargetVirusVersion>\n");
    }

    private void appendVirusFileInfo() {
        xmlBuffer.append("\t\t<IsBackground>");
        appendIsBackground();
        xmlBuffer.append("</IsBackground>\n");

        xmlBuffer.append("\t\t<VirusFileName>");
        // IsLastFile below is always Y, and VirusFileName is empty when lvfName is null or empty.
        if (!TextUtils.isEmpty(appValue.lvfName)) {
            xmlBuffer.append(appValue.lvfName);
        }
        xmlBuffer.append("</VirusFileName>\n");

        xmlBuffer.append("\t\t<IsLastFile>");
        xmlBuffer.append("Y");
        xmlBuffer.append("</IsLastFile>\n");
    }

    private void appendInstalledApps() {
        xmlBuffer.append("\t\t<IsBackground>");
        appendIsBackground();
        xmlBuffer.append("</IsBackground>\n");

        // InstalledApps is always sent as an empty element.
        xmlBuffer.append("\t\t<InstalledApps>");
        // 并未添加
        xmlBuffer.append("</InstalledApps>\n");
    }

    /**
     * The element names differ from appendVirusVersions: MiscDateVersion here against
     * MiscDataVersion there, and AdditionInfo and FirewallInfo take the place of
     * DeductFeeDataVersion.
     */
    private void appendFirewallVersions() {
        xmlBuffer.append("\t\t<IsBackground>");
        appendIsBackground();
        xmlBuffer.append("</IsBackground>\n");

        xmlBuffer.append("\t\t<MaliciousSmsVersion>");
        xmlBuffer.append("</MaliciousSmsVersion>\n");

        xmlBuffer.append("\t\t<FirewallVersion>");
        xmlBuffer.append("</FirewallVersion>\n");

        xmlBuffer.append("\t\t<ProcessVersion>");
        xmlBuffer.append("</ProcessVersion>\n");

        xmlBuffer.append("\t\t<MiscDateVersion>");
        xmlBuffer.append("</MiscDateVersion>\n");

        xmlBuffer.append("\t\t<TrojanDataVersion>");
        xmlBuffer.append("</TrojanDataVersion>\n");

        xmlBuffer.append("\t\t<AdditionInfo>");
        xmlBuffer.append("</AdditionInfo>\n");

        xmlBuffer.append("\t\t<FirewallInfo>");
        xmlBuffer.append("</FirewallInfo>\n");

    }

    private void appendBlackWhiteContacts() {
        xmlBuffer.append("\t\t<IsBackground>");
        appendIsBackground();
        xmlBuffer.append("</IsBackground>\n");

        xmlBuffer.append("\t\t<LocalBWContacts>");
        // Both lists are copied in as given; a missing key, null or empty value leaves the element
        // empty.
        if (params.containsKey("LocalBWContacts")) {
            String localWhiteList = params.getAsString("LocalBWContacts");
            if (!TextUtils.isEmpty(localWhiteList)) {
                xmlBuffer.append(localWhiteList);
            }
        }
        xmlBuffer.append("</LocalBWContacts>\n");

        xmlBuffer.append("\t\t<LocalSpamSms>");
        if (params.containsKey("LocalSpamSms")) {
            String localSpamSms = params.getAsString("LocalSpamSms");
            if (!TextUtils.isEmpty(localSpamSms)) {
                xmlBuffer.append(localSpamSms);
            }
        }
        xmlBuffer.append("</LocalSpamSms>\n");

    }

    private void appendBlankSection44() {
        // 这部分应该是空着的
    }
    
    private void appendSdEntrance() {
        xmlBuffer.append("\t\t<SDEntrance>");
        // SDEntrance is filled only when the caller supplied the key.
        if (params.containsKey("SDEntrance")) {
            String value = params.getAsString("SDEntrance");
            xmlBuffer.append(value);
        }
        xmlBuffer.append("</SDEntrance>\n");

        return;
    }

    private void appendBlankSection45() {
        // 这部分应该是空着的
    }

    /**
     * Maps the IsBackground flag to Y or N, for example true gives Y and false gives N; an absent
     * key also gives N.
     */
    private void appendIsBackground() {
        if (params.containsKey("IsBackground")) {
            if (params.getAsBoolean("IsBackground")) {
                xmlBuffer.append("Y");
            } else {
                xmlBuffer.append("N");
            }
        } else {
            xmlBuffer.append("N");
        }
    }

    private void appendCardNumber() {
        xmlBuffer.append("\t\t<CardNumber>");
        // Read without a containsKey check, so an absent CardNumber makes getAsString return null
        // and StringBuffer writes the text null.
        xmlBuffer.append(params.getAsString("CardNumber"));
        xmlBuffer.append("</CardNumber>\n");
    }

    private void appendPhoneNum() {
        xmlBuffer.append("\t\t<PhoneNum>");
        // The element is always written and stays empty when PhoneNum is absent.
        if (params.containsKey("PhoneNum")) {
            String value = params.getAsString("PhoneNum");
            xmlBuffer.append(value);
        }
        xmlBuffer.append("</PhoneNum>\n");

        return;
    }

    private void appendVirusWhiteListLocalVersion() {
        xmlBuffer.append("\t\t<VirusWhiteListLocalVersion>");
        // Written without an empty check, unlike the session and charge fields in the header and
        // charges sections.
        xmlBuffer.append(appValue.virusWhiteListLocalVersion);
        xmlBuffer.append("</VirusWhiteListLocalVersion>\n");

        return;
    }

    private void appendVirusWhiteListTargetVersion() {
        xmlBuffer.append("\t\t<VirusWhiteListTargetVersion>");
        xmlBuffer.append(appValue.virusWhiteListTargetVersion);
        xmlBuffer.append("</VirusWhiteListTargetVersion>\n");

        return;
    }

    private void appendBackgroundAndSecurityReport() {
        xmlBuffer.append("\t\t<IsBackground>");
        // Unlike appendIsBackground, both flags are passed through as raw strings rather than
        // mapped to Y/N, so a Boolean true is written as true and an absent key as null.
        xmlBuffer.append(params.getAsString("IsBackground"));
        xmlBuffer.append("</IsBackground>\n");

        xmlBuffer.append("\t\t<IsSecurityReport>");
        xmlBuffer.append(params.getAsString("IsSecurityReport"));
        xmlBuffer.append("</IsSecurityReport>\n");
    }

    private void appendBlankSection52() {
        // 这部分应该是空着的
    }

    public String toXml() {
        // A fresh buffer per call keeps repeated toXml calls from concatenating earlier output;
        // every value is read again on each call, so preference changes show up in later requests.
        xmlBuffer = new StringBuffer();

        return buildRequest();
    }
}
