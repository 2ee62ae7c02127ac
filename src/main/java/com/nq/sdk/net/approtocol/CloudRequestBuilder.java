/*
 * Builds the binary request bodies sent to a cloud scanning service. Each builder serialises an
 * XML Request document with XmlSerializer and passes the body to packRequest, which adds a
 * four-int header ending with the command code and compresses the payload. The scan, single-apk,
 * protect and software-library builders put a four-byte little-endian length before the XML and
 * before each attached certificate or library file; the rate and review builders send the bare
 * XML. The write* helpers each append one element group and return the same serializer so calls
 * can be chained, and every XML document opens with MobileInfo, ClientInfo, ServiceInfo and
 * Upload. Loops over many apps poll scanTask.running and throw OperationCanceledException when the
 * scan stops.
 */
package com.nq.sdk.net.approtocol;

import android.accounts.OperationCanceledException;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Xml;

import com.jallaren.codec.Compressor;
import com.jallaren.codec.ZipReader;
import com.jallaren.io.FileUtils;
import com.jallaren.system.SystemInfo;
import com.nq.sdk.NQUserManager;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.DeviceInfo;
import com.nq.sdk.common.NQConfig;
import com.nq.sdk.common.config.CommonFeatureSwitch;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.common.util.LeakCheckPrefs;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.net.config.NetConstants;
import com.nq.sdk.protection.db.ProtectionDataManager;
import com.nq.sdk.protection.model.ProtectApp;
import com.nq.sdk.protection.model.ProtectCategory;
import com.nq.sdk.scan.cloud.CloudScanConfig;
import com.nq.sdk.scan.cloud.CloudScanHandler;
import com.nq.sdk.scan.cloud.bean.CloudApkInfo;
import com.nq.sdk.scan.cloud.bean.CloudRequestParams;
import com.nq.sdk.scan.cloud.bean.CloudScanRecord;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class CloudRequestBuilder {

	/**
	 * Device facts read by key: writeMobileInfo takes the IMEI and IMSI strings, and
	 * writeClientInfo unboxes the isRootPower and isAllowInstallOther Booleans. getAsBoolean
	 * returns null for a missing key, so those two keys must be present or the unboxing throws.
	 */
	ContentValues mobileInfo;

	Context context;

	// 数据保存类型为数组
	ArrayList apkInfos;

	/**
	 * Next ref number given to a File element in the scan request. writePkgs resets it to 0,
	 * writeApkInfo takes one per certificate, and buildRequestXml takes the next one for its
	 * trailing File element.
	 */
	int refCounter = 0;

	/**
	 * Polled before each apk in writePkgs and buildRequestBytes. Only the four-argument
	 * constructor sets it, so the scan path needs that constructor; the other builders never read
	 * it.
	 */
	private CloudScanHandler scanTask;

	/**
	 * Leaves apkInfos and scanTask unset, which is enough for the rate, review, single-apk,
	 * software-library and protect requests.
	 */
	public CloudRequestBuilder(ContentValues mobileInfo_, Context context_) {
		mobileInfo = mobileInfo_;
		context = context_;
		apkInfos = null;
	}

	/**
	 * apkInfos may be null. In that case writePkgs fills it from the installed packages during the
	 * first scan build.
	 */
	public CloudRequestBuilder(CloudScanHandler scanTask, ContentValues mobileInfo_, ArrayList apkInfos,
			Context context_) {
		mobileInfo = mobileInfo_;
		this.apkInfos = apkInfos;
		context = context_;
		this.scanTask = scanTask;
	}

	/**
	 * Looks up the current network type name, passes it to a fresh CloudScanRecord through setApn,
	 * and returns it for the apn attribute.
	 */
	private String getApn(Context context) {
		String apn = com.jallaren.system.DeviceInfo.getNetworkTypeName(context);
		CloudScanRecord scanRecord = new CloudScanRecord(context);
		scanRecord.setApn(apn);
		return apn;
	}

	/**
	 * Maps the three known categories to the class strings "1", "2" and "3". Any other category,
	 * null included, keeps the default "1", the same value as SNS.
	 */
	private String getCategoryClass(ProtectCategory category) {
		String cl = "1";
		if (category == ProtectCategory.TYPE_SNS) {
			cl = "1";
		} else if (category == ProtectCategory.TYPE_FINANCE) {
			cl = "2";
		} else if (category == ProtectCategory.TYPE_GAME) {
			cl = "3";
		}
		return cl;
	}

	/**
	 * Writes one Apk element. It also updates appInfo in place: the version code and name are
	 * refreshed from the installed package, and the size is set from the apk file. A missing text
	 * value is written empty, so no apk leaves its element half written.
	 */
	private XmlSerializer writeApkInfo(XmlSerializer xmlSerializer, CloudApkInfo appInfo) throws IOException {
		xmlSerializer.startTag("", "Apk");
		xmlSerializer.attribute("", "id", appInfo.getId() + "");
		xmlSerializer.attribute("", "pkgName", NetConstants.sanitize(appInfo.getPkgName()));
		// Version fields are read from the installed package rather than taken from the stored
		// values, and the refreshed values stay on appInfo afterwards.
		appInfo.setVersionCode(SystemInfo.getVersionCode(appInfo.getPkgName(), context));
		appInfo.setVersionName(SystemInfo.getVersionName(appInfo.getPkgName(), context));
		xmlSerializer.attribute("", "versionCode", appInfo.getVersionCode());
		xmlSerializer.attribute("", "versionName", NetConstants.sanitize(appInfo.getVersionName()));
		xmlSerializer.attribute("", "name", NetConstants.sanitize(appInfo.getName()));
		xmlSerializer.attribute("", "installPath", NetConstants.sanitize(appInfo.getInstallPath()));
		xmlSerializer.attribute("", "installTime", NetConstants.sanitize(appInfo.getIntallTime()));
		boolean issystem = SystemInfo.isSystemPackage(appInfo.getPkgName(), context);
		xmlSerializer.attribute("", "systemApp", issystem + "");
		xmlSerializer.attribute("", "isAmDownload", appInfo.getIsAmDownLoad() ? "True" : "False");
		xmlSerializer.attribute("", "localScanVirusName", NetConstants.sanitize(appInfo.getVirusName()));

		boolean result = CommonMethod.hasRequestedPermissions(context, appInfo.getPkgName());
		xmlSerializer.attribute("", "isAllowable", result + "");

		// File.length() yields 0 for a path that does not exist, so a missing apk is reported with
		// size 0. A null install path throws inside the try, which also leaves 0 and skips
		// setSize. The long length is narrowed to int.
		int fileSize = 0;
		try {
			File file = new File(appInfo.getInstallPath());
			fileSize = (int) file.length();
			appInfo.setSize(fileSize + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		xmlSerializer.attribute("", "filesize", fileSize + "");

		// writeBackgroundServices
		if (appInfo.runingServiceList != null) {
			xmlSerializer.startTag("", "BackgroundServices");

			List<String> services = appInfo.runingServiceList;
			StringBuilder builder = new StringBuilder();
			Iterator<String> iterator = services.iterator();
			while (iterator.hasNext()) {
				builder.append(iterator.next() + ",");
			}
			if (builder.length() > 0) {
				builder.deleteCharAt(builder.length() - 1);
				xmlSerializer.cdsect(builder.toString());
			}
			xmlSerializer.endTag("", "BackgroundServices");

		} else {

			xmlSerializer.startTag("", "BackgroundServices");
			xmlSerializer.endTag("", "BackgroundServices");

		}

		// Only apps that carry certificate bytes get a File reference, and each takes the next
		// refCounter value. buildRequestBytes later appends the certificates in the same list
		// order, so ref n points at the n-th certificate block.
		if (appInfo.getCertRSA() != null) {
			xmlSerializer.startTag("", "File");
			xmlSerializer.attribute("", "name", "cert.rsa");
			xmlSerializer.attribute("", "ref", Integer.toString(refCounter++));
			xmlSerializer.endTag("", "File");
		}
		xmlSerializer.endTag("", "Apk");
		return xmlSerializer;
	}

	private void setRefCounter(int refCounter_) {
		refCounter = refCounter_;
	}

	/**
	 * Output is four ints from SystemInfo.intToBytes, the last one being the command code,
	 * followed by the compressed payload. The header itself is not compressed.
	 */
	private byte[] packRequest(int cmd, byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(SystemInfo.intToBytes(5));
		out.write(SystemInfo.intToBytes(1));
		out.write(SystemInfo.intToBytes(1));
		out.write(SystemInfo.intToBytes(cmd));
		out.flush();
		// In debug builds the uncompressed payload is also written to request.xml on external
		// storage. Despite the file name, that payload can include binary length prefixes and
		// blobs as well as XML.
		if (NQConfig.debugEnabled) {
			CloudScanHandler
					.writeFile(Environment.getExternalStorageDirectory().getPath() + "/request.xml", data);
		}

		out.write(Compressor.compress(data));
		out.flush();
		out.close();
		return out.toByteArray();
	}

	/**
	 * Extracts AndroidManifest.xml from the apk and passes the app's files/xml path along to
	 * ZipReader.
	 */
	private byte[] readManifest(String apk) {
		return ZipReader.readEntryByName(apk, context.getFilesDir() + "/xml/",
				"AndroidManifest.xml");
	}

	/**
	 * Builds the four-byte length prefix that goes before each XML document and each blob in the
	 * request bodies.
	 */
	private byte[] intToBytes(int size) throws IOException {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(out);
		dos.writeInt(size);
		dos.close();
		out.close();

		// reverse the big-endian output into little-endian order
		byte[] temp = new byte[4];
		byte[] bytes = out.toByteArray();
		// DataOutputStream.writeInt always emits exactly four bytes, so temp is completely filled.
		// For 300 (0x12C) the stream holds 00 00 01 2C and temp becomes 2C 01 00 00.
		for (int i = 0; i < bytes.length; i++) {
			temp[3 - i] = bytes[i];
		}

		return temp;

	}

	private XmlSerializer writeServiceInfo(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "ServiceInfo");
		xmlSerializer.attribute("", "business", "101");
		xmlSerializer.endTag("", "ServiceInfo");
		return xmlSerializer;
	}

	/**
	 * The background attribute takes the value CloudScanConfig.backgroundUpload holds at the
	 * moment the request is built.
	 */
	private XmlSerializer writeUploadInfo(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "Upload");
		xmlSerializer.attribute("", "background", CloudScanConfig.backgroundUpload + "");
		xmlSerializer.endTag("", "Upload");
		return xmlSerializer;
	}

	/**
	 * Assembles the full-scan document. The nested call runs innermost first, so the order is
	 * MobileInfo, ClientInfo, ServiceInfo, Upload, then Pkgs. writePkgs needs scanTask and can
	 * throw OperationCanceledException partway through, and then no string is returned.
	 */
	public String buildRequestXml() throws OperationCanceledException, IOException {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "Request");

		xmlSerializer = writePkgs(writeUploadInfo(writeServiceInfo(writeClientInfo(writeMobileInfo(xmlSerializer)))));

		// This File element takes the ref after all the certificate refs. With three apps of which
		// two have certificates, those two get 0 and 1 and this one gets 2.
		xmlSerializer.startTag("", "File");
		xmlSerializer.attribute("", "name", "testjson");
		xmlSerializer.attribute("", "ref", Integer.toString(refCounter++));
		xmlSerializer.endTag("", "File");

		xmlSerializer.endTag("", "Request");
		xmlSerializer.endDocument();

		ScanLog.logDebug("Cloud", new String(writer.toString().getBytes(), "utf-8"));
		return writer.toString();
	}

	/**
	 * 将手机apk信息写入xml
	 * 
	 * @param xmlSerializer
	 * @return
	 * @throws OperationCanceledException
	 * @throws IOException
	 */
	public XmlSerializer writePkgs(XmlSerializer xmlSerializer) throws OperationCanceledException, IOException {

		xmlSerializer.startTag("", "Pkgs");
		// Resetting here makes ref numbers start at 0 in every document, even when the same
		// builder is used more than once.
		setRefCounter(0);

		// With a supplied list, each entry is written from its stored fields. An entry whose
		// writing throws is logged and the loop moves on to the next one.
		if (apkInfos != null) {

			Iterator<CloudApkInfo> iterator = apkInfos.iterator();
			while (iterator.hasNext()) {
				if (!scanTask.running) {
					throw new OperationCanceledException();
				}
				CloudApkInfo appInfo = iterator.next();
				try {
					xmlSerializer = writeApkInfo(xmlSerializer, appInfo);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		} else {
			// Without a list, one is built from the installed packages and kept in apkInfos.
			// buildRequestBytes and any later build then reuse it instead of scanning again.
			apkInfos = new ArrayList<CloudApkInfo>();

			PackageManager pm = context.getPackageManager();
			List<PackageInfo> tempPacks = CommonMethod.getInstalledPackages(context);
			final int count = tempPacks.size();
			int id = 0;

			for (int i = 0; i < count; i++) {
				CloudApkInfo appInfo = new CloudApkInfo();

				if (!scanTask.running) {
					throw new OperationCanceledException();
				}

				PackageInfo packageInfo = tempPacks.get(i);

				try {
					// The id is used up before anything can fail, so a package that throws leaves
					// a gap. If the second of three packages fails, ids 0 and 2 are written.
					appInfo.setId(String.valueOf(id++));
					appInfo.setName(packageInfo.applicationInfo.loadLabel(pm).toString());
					appInfo.setPkgName(packageInfo.packageName);

					appInfo.setInstallPath(packageInfo.applicationInfo.publicSourceDir);
					appInfo.setIntallTime(CloudScanHandler.getFileDate(packageInfo.applicationInfo.publicSourceDir));

					byte[] manifestB = readManifest(appInfo.getInstallPath());
					appInfo.setManiFest(manifestB);

					// 读取签名信息
					byte[] certB = CloudScanHandler.readFileBytes(context.getFilesDir().getAbsolutePath() + "/"
							+ packageInfo.packageName);
					// When the cached copy is missing or empty, the code falls back to the apk's
					// .RSA signed entry. That entry is cached only when it is non-empty, so an apk
					// without one is read again on every scan.
					if (certB == null || certB.length <= 0) {
						certB = CloudScanHandler.readSignedEntry(packageInfo.applicationInfo.publicSourceDir,
								".RSA");
						if (certB != null && certB.length > 0) {
							CloudScanHandler.writeFile(
									context.getFilesDir().getAbsolutePath() + "/" + packageInfo.packageName, certB);
						}
					}

					// An empty array still counts as a certificate here. It gets a File ref in
					// writeApkInfo, and buildRequestBytes later writes a zero-length block for it.
					if (certB != null) {
						appInfo.setCertRSA(certB);
					}

					xmlSerializer = writeApkInfo(xmlSerializer, appInfo);
					// The app is added only after writeApkInfo succeeds. An app whose element
					// failed is therefore left out of apkInfos, and its certificate is not sent.
					apkInfos.add(appInfo);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		xmlSerializer.endTag("", "Pkgs");
		return xmlSerializer;
	}

	/**
	 * 写入评分的参数
	 * 
	 * @param xmlSerializer
	 * @param params
	 * @return
	 * @throws IOException
	 */
	public XmlSerializer writeRate(XmlSerializer xmlSerializer, CloudRequestParams params) throws IOException {
		xmlSerializer.startTag("", "Rate");
		xmlSerializer.attribute("", "serverId", params.getServerId());
		xmlSerializer.attribute("", "pkgName", params.getPkgName());
		xmlSerializer.attribute("", "name", params.getName());
		xmlSerializer.attribute("", "versionCode", params.getVersionCode());
		xmlSerializer.attribute("", "versionName", params.getVersionName());
		// A non-empty score is written as given, a null score is written as an empty attribute,
		// and an empty string leaves the attribute out.
		if(null != params.getScore()){
			if (params.getScore().length() > 0) {
				xmlSerializer.attribute("", "score", params.getScore());
			}
		}else{
			xmlSerializer.attribute("", "score", "");
		}
	
		xmlSerializer.attribute("", NetConstants.ATTR_RATE_EXTRA, params.getRateExtra());
		xmlSerializer.endTag("", "Rate");

		// A Review element follows Rate in the same request. Its content attribute follows the
		// same null, empty and non-empty rules as score.
		xmlSerializer.startTag("", "Review");
		if (null != params.getContent()) {
			if (params.getContent().length() > 0) {
				xmlSerializer.attribute("", "content", params.getContent());
			}
		}else{
			xmlSerializer.attribute("", "content", "");
		}
		xmlSerializer.endTag("", "Review");
		return xmlSerializer;
	}

	/**
	 * 写入评论的参数
	 * 
	 * @param xmlSerializer
	 * @param params
	 * @return
	 * @throws IOException
	 */
	public XmlSerializer writeReview(XmlSerializer xmlSerializer, CloudRequestParams params) throws IOException {
		xmlSerializer.startTag("", "Review");
		xmlSerializer.attribute("", "serverId", params.getServerId());
		xmlSerializer.attribute("", "pkgName", params.getPkgName());
		xmlSerializer.attribute("", "name", params.getName());
		xmlSerializer.attribute("", "versionCode", params.getVersionCode());
		xmlSerializer.attribute("", "versionName", params.getVersionName());
		xmlSerializer.attribute("", "offset", params.getOffset());
		xmlSerializer.attribute("", "length", params.getLength());
		xmlSerializer.endTag("", "Review");
		return xmlSerializer;
	}

	/**
	 * Body layout: XML length, XML, then, in list order, the length and bytes of each listed app
	 * that has a certificate; packRequest then adds command 31. buildRequestXml runs first because
	 * it may create the apkInfos list that the certificate loop walks.
	 */
	public byte[] buildRequestBytes() throws OperationCanceledException, IOException {
		ByteArrayOutputStream bro = new ByteArrayOutputStream();
		ScanLog.logDebug("CloudHandler", "begin getRequestXmlStr");
		byte[] req = buildRequestXml().getBytes("utf-8");
		ScanLog.logDebug("CloudHandler", "end getRequestXmlStr");
		bro.write(intToBytes(req.length));
		bro.write(req);
		ScanLog.logDebug("CloudHandler", "begin getCertRSA");
		// add the content

		if (apkInfos != null) {
			Iterator<CloudApkInfo> iterator = apkInfos.iterator();
			while (iterator.hasNext()) {
				// Cancellation is checked again for each app, so a stopped scan does not go on
				// packing certificates.
				if (!scanTask.running) {
					throw new OperationCanceledException();
				}
				CloudApkInfo appInfo = iterator.next();
				if (appInfo.getCertRSA() != null) {
					bro.write(intToBytes(appInfo.getCertRSA().length));
					bro.write(appInfo.getCertRSA());
				}

			}
		}

		ScanLog.logDebug("CloudHandler", "end getCertRSA");
		bro.close();
		return packRequest(31, bro.toByteArray());
	}

	/**
	 * 构建评分的PROTOCOL
	 * 
	 * @param params
	 * @return
	 * @throws IOException
	 */
	public byte[] buildRateRequest(CloudRequestParams params) throws IOException {
		// The rate body is the UTF-8 XML alone, with no length prefix, and is sent with command
		// 12.
		ByteArrayOutputStream bro = new ByteArrayOutputStream();
		String rate = buildRateXml(params);
		bro.write(rate.getBytes("utf-8"));
		bro.close();
		return packRequest(12, bro.toByteArray());
	}

	/**
	 * 构建评论的PROTOCOL
	 * 
	 * @param params
	 * @return
	 * @throws IOException
	 */
	public byte[] buildReviewRequest(CloudRequestParams params) throws IOException {
		// The review body is likewise the bare XML, with no length prefix, and is sent with
		// command 14.
		ByteArrayOutputStream bro = new ByteArrayOutputStream();
		String rate = buildReviewXml(params);
		bro.write(rate.getBytes("utf-8"));
		bro.close();
		return packRequest(14, bro.toByteArray());
	}

	/**
	 * platform-id, firmware-ver and build-number come from static DeviceInfo fields. baseband-ver
	 * and kernel-ver are fixed strings, and sub-coop-id is read from stored preferences.
	 */
	public XmlSerializer writeClientInfo(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag("", "ClientInfo");
		xmlSerializer.attribute("", "lang", CommonFeatureSwitch.getLanguage());
		xmlSerializer.attribute("", "platform-id", DeviceInfo.platformId);
		xmlSerializer.attribute("", "sub-coop-id",
				LeakCheckPrefs.getString(context, NQSPFManager.EnumIMConfig.chanelid));
		xmlSerializer.attribute("", "edition-id", AppInfo.getEditionId(context));
		xmlSerializer.attribute("", "uid", NQUserManager.getUID(context));
		xmlSerializer.attribute("", "cracked", Boolean.toString(mobileInfo.getAsBoolean("isRootPower").booleanValue()));
		xmlSerializer.attribute("", "allowUnkownSource",
				Boolean.toString(mobileInfo.getAsBoolean("isAllowInstallOther").booleanValue()));
		xmlSerializer.attribute("", "firmware-ver", DeviceInfo.firmwareVer);
		xmlSerializer.attribute("", "baseband-ver", "unknown");
		xmlSerializer.attribute("", "kernel-ver", "1");
		xmlSerializer.attribute("", "build-number", DeviceInfo.buildNumber);
		xmlSerializer.endTag("", "ClientInfo");

		return xmlSerializer;
	}

	/**
	 * 写入手机及网络信息
	 * 
	 * @return
	 */
	public XmlSerializer writeMobileInfo(XmlSerializer xmlSerializer) throws IOException {

		xmlSerializer.startTag("", "MobileInfo");
		xmlSerializer.attribute("", "model", DeviceInfo.model);
		xmlSerializer.attribute("", "lang", CommonFeatureSwitch.getLanguage());
		// country is always written with this fixed value, whatever the device reports.
		xmlSerializer.attribute("", "country", "86");// 默认86
		xmlSerializer.attribute("", "imei", mobileInfo.getAsString("IMEI"));
		xmlSerializer.attribute("", "imsi", mobileInfo.getAsString("IMSI"));// 设置IMSI
		xmlSerializer.attribute("", "sms-center", CommonMethod.getSmsCenterCode(context));// 短信中心号码
		// getApn also hands the network type to a CloudScanRecord, a side effect of building this
		// element.
		xmlSerializer.attribute("", "apn", getApn(context));
		xmlSerializer.attribute("", "mcnc", com.jallaren.system.DeviceInfo.getNetworkOperator(context));

		xmlSerializer.endTag("", "MobileInfo");

		return xmlSerializer;
	}

	/**
	 * 构建单个APK的请求
	 * 
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws PackageManager.NameNotFoundException
	 */
	public byte[] buildApkRequest(CloudRequestParams params) throws PackageManager.NameNotFoundException, IOException {
		// Body layout: XML length, XML, then the signing certificate's length and bytes when one
		// is found; packRequest adds command 15. getPackageInfo throws NameNotFoundException for a
		// package that is not installed, before any certificate work starts.
		ByteArrayOutputStream bro = new ByteArrayOutputStream();
		String apk = buildApkXml(params);
		byte[] apkB = apk.getBytes("utf-8");
		bro.write(intToBytes(apkB.length)); // add the xml length
		bro.write(apkB);
		CloudApkInfo appInfo = new CloudApkInfo();
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(params.getPkgName(),
				PackageManager.GET_SIGNATURES);

		appInfo.setInstallPath(packageInfo.applicationInfo.publicSourceDir);
		appInfo.setPkgName(params.getPkgName());

		// 读取签名信息
		byte[] certB = CloudScanHandler.readFileBytes(context.getFilesDir().getAbsolutePath() + "/"
				+ appInfo.getPkgName());
		// A non-empty cached certificate is used as it is. Otherwise the apk's .RSA entry is read
		// and written to the cache, whatever it holds.
		if (certB != null && certB.length > 0) {
			appInfo.setCertRSA(certB);
		} else {
			appInfo.setCertRSA(CloudScanHandler.readSignedEntry(appInfo.getInstallPath(), ".RSA"));
			CloudScanHandler.writeFile(context.getFilesDir().getAbsolutePath() + "/" + params.getPkgName(), appInfo.getCertRSA());
		}

		// When a certificate is present, the length prefix comes from a second read of the same
		// source, either the cache or the apk, and the certificate bytes follow it.
		if (appInfo.getCertRSA() != null) {
			if (certB != null && certB.length > 0) {
				certB = CloudScanHandler.readFileBytes(context.getFilesDir().getAbsolutePath() + "/"
						+ appInfo.getPkgName());
				bro.write(intToBytes(certB.length));
			} else {
				certB = CloudScanHandler.readSignedEntry(appInfo.getInstallPath(), ".RSA");
				bro.write(intToBytes(certB.length));
				CloudScanHandler.writeFile(context.getFilesDir().getAbsolutePath() + "/" + params.getPkgName(),
						appInfo.getCertRSA());
			}
			bro.write(appInfo.getCertRSA());
		}
		bro.close();
		return packRequest(15, bro.toByteArray());
	}

	/**
	 * 写入软件库信息
	 * 
	 * @return
	 * @throws IOException
	 */
	public XmlSerializer writeSoftwareLib(XmlSerializer xmlSerializer, CloudRequestParams params) throws IOException {
		// The three version attributes come from the params flag values. The element that follows
		// lists only the library files that exist on disk.
		xmlSerializer.startTag("", "PSoftwarelib");
		xmlSerializer.attribute("", "version", params.getFlagA());
		xmlSerializer.endTag("", "PSoftwarelib");

		xmlSerializer.startTag("", "FSoftwarelib");
		xmlSerializer.attribute("", "version", params.getFlagB());
		xmlSerializer.endTag("", "FSoftwarelib");

		xmlSerializer.startTag("", "Furls");
		xmlSerializer.attribute("", "version", params.getFlagC());
		xmlSerializer.endTag("", "Furls");

		xmlSerializer.startTag("", NetConstants.TAG_LIB_FILES);
		// The ref starts at -1 and rises once per existing file, so refs have no gaps: both files
		// give 0 and 1, and the second file alone gives 0. buildSoftwareLibRequest appends the
		// files under the same existence checks and in the same order, so each ref indexes a block
		// after the XML.
		int i = -1;

		if ((new File(context.getFilesDir() + NetConstants.LIB_FILE_PATH_1)).exists()) {
			i++;
			xmlSerializer.startTag("", "File");
			xmlSerializer.attribute("", "name", params.getLibFileName1());
			xmlSerializer.attribute("", "ref", i + "");
			xmlSerializer.endTag("", "File");
		}

		if ((new File(context.getFilesDir() + NetConstants.LIB_FILE_PATH_2)).exists()) {
			i++;
			xmlSerializer.startTag("", "File");
			xmlSerializer.attribute("", "name", params.getLibFileName2());
			xmlSerializer.attribute("", "ref", i + "");
			xmlSerializer.endTag("", "File");
		}

		xmlSerializer.endTag("", NetConstants.TAG_LIB_FILES);

		return xmlSerializer;
	}

	/**
	 * 构建保护请求
	 * 
	 * @return
	 * @throws PackageManager.NameNotFoundException
	 * @throws IOException
	 */
	public byte[] buildProtectRequestBytes() throws PackageManager.NameNotFoundException, IOException {
		// Body layout: XML length, XML, then the length and bytes of each library file that
		// exists; packRequest adds command 32. The file blocks depend only on which files exist on
		// disk, not on the XML content.
		ByteArrayOutputStream bro = new ByteArrayOutputStream();
		String apk = buildProtectRequestXml();
		byte[] apkB = apk.getBytes("utf-8");
		bro.write(intToBytes(apkB.length)); // add the xml length
		bro.write(apkB);
		if ((new File(context.getFilesDir() + NetConstants.LIB_FILE_PATH_1)).exists()) {
			byte[] fileB = FileUtils.readFileBytes(context.getFilesDir() + NetConstants.LIB_FILE_PATH_1);
			bro.write(intToBytes(fileB.length));
			bro.write(FileUtils.readFileBytes(context.getFilesDir() + NetConstants.LIB_FILE_PATH_1));
		}
		if ((new File(context.getFilesDir() + NetConstants.LIB_FILE_PATH_2)).exists()) {
			byte[] fileB = FileUtils.readFileBytes(context.getFilesDir() + NetConstants.LIB_FILE_PATH_2);
			bro.write(intToBytes(fileB.length));
			bro.write(FileUtils.readFileBytes(context.getFilesDir() + NetConstants.LIB_FILE_PATH_2));
		}
		bro.close();
		return packRequest(32, bro.toByteArray());
	}

	/**
	 * When params is null, only the four shared sections go inside Request.
	 */
	public String buildRateXml(CloudRequestParams params) throws IOException {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "Request");

		xmlSerializer = writeUploadInfo(writeServiceInfo(writeClientInfo(writeMobileInfo(xmlSerializer))));

		if (null != params) {
			xmlSerializer = writeRate(xmlSerializer, params);
		}

		xmlSerializer.endTag("", "Request");
		xmlSerializer.endDocument();
		return writer.toString();
	}

	public String buildReviewXml(CloudRequestParams params) throws IOException {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "Request");

		// Same header sections as the rate document, followed by one Review query built from
		// params when it is not null.
		xmlSerializer = writeUploadInfo(writeServiceInfo(writeClientInfo(writeMobileInfo(xmlSerializer))));

		if (null != params) {
			xmlSerializer = writeReview(xmlSerializer, params);
		}

		xmlSerializer.endTag("", "Request");
		xmlSerializer.endDocument();
		return writer.toString();
	}

	public String buildApkXml(CloudRequestParams params) throws IOException {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "Request");

		xmlSerializer = writeUploadInfo(writeServiceInfo(writeClientInfo(writeMobileInfo(xmlSerializer))));

		if (null != params) {
			// Only this single apk is described here. buildApkRequest attaches its certificate
			// after the XML.
			xmlSerializer = writeApk(xmlSerializer, params);
		}

		xmlSerializer.endTag("", "Request");
		xmlSerializer.endDocument();
		return writer.toString();
	}

	/**
	 * The apk content goes inline as one CDATA section. Its File element takes name and ref from
	 * params rather than from refCounter.
	 */
	public XmlSerializer writeApk(XmlSerializer xmlSerializer, CloudRequestParams params) throws IOException {

		xmlSerializer.startTag("", "Apk");
		xmlSerializer.attribute("", "id", params.getApkId());
		xmlSerializer.attribute("", "pkgName", params.getPkgName());
		xmlSerializer.attribute("", "name", params.getName());
		xmlSerializer.attribute("", "versionCode", params.getVersionCode());
		xmlSerializer.attribute("", "versionName", params.getVersionName());
		xmlSerializer.startTag("", "File");
		xmlSerializer.attribute("", "name", params.getFileName());
		xmlSerializer.attribute("", "ref", params.getFileRef());
		xmlSerializer.endTag("", "File");

		xmlSerializer.startTag("", NetConstants.TAG_APK_CONTENT);
		xmlSerializer.cdsect(params.getApkContent());
		xmlSerializer.endTag("", NetConstants.TAG_APK_CONTENT);
		xmlSerializer.endTag("", "Apk");
		return xmlSerializer;
	}

	public String buildSoftwareLibXml(CloudRequestParams params) throws IOException {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "Request");

		xmlSerializer = writeUploadInfo(writeServiceInfo(writeClientInfo(writeMobileInfo(xmlSerializer))));

		if (null != params) {
			xmlSerializer = writeSoftwareLib(xmlSerializer, params);
		}

		xmlSerializer.endTag("", "Request");
		xmlSerializer.endDocument();

		return writer.toString();
	}

	public String buildProtectRequestXml() throws PackageManager.NameNotFoundException, IOException {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", "Request");

		xmlSerializer = writeUploadInfo(writeServiceInfo(writeClientInfo(writeMobileInfo(xmlSerializer))));

		// Each app waiting to be reported becomes one Apk element with a running id from 0, a
		// label from the package manager, and a class string from getCategoryClass.
		// getApplicationInfo throws NameNotFoundException for an app that is no longer installed,
		// and that ends the whole build.
		List<ProtectApp> apps = ProtectionDataManager.getInstance(context).getReportPendingApps();
		int i = 0;
		xmlSerializer.startTag("", "Pkgs");
		for (ProtectApp app : apps) {
			xmlSerializer.startTag("", "Apk");
			xmlSerializer.attribute("", "id", i + "");
			xmlSerializer.attribute("", "pkgName", app.getPackageName());
			String name = "";
			if (context != null) {
				name = context
						.getPackageManager()
						.getApplicationInfo(app.getPackageName(), 0)
						.loadLabel(context.getPackageManager())
						.toString();
			}
			xmlSerializer.attribute("", "name", name);
			xmlSerializer.attribute("", "class", getCategoryClass(app.getProtectCategory()));
			xmlSerializer.endTag("", "Apk");
			i++;
		}
		xmlSerializer.endTag("", "Pkgs");

		// endDocument closes the still-open Request element, because XmlSerializer closes every
		// unclosed start tag when the document ends.
		xmlSerializer.endDocument();
		return writer.toString();
	}

	/**
	 * 构建软件库请求
	 * 
	 * @param params
	 * @return
	 * @throws IOException
	 */
	public byte[] buildSoftwareLibRequest(CloudRequestParams params) throws IOException {
		// Same body layout as the protect request, but sent with command 13. The File refs from
		// writeSoftwareLib follow the order in which the files are appended here.
		ByteArrayOutputStream bro = new ByteArrayOutputStream();
		String apk = buildSoftwareLibXml(params);
		byte[] apkB = apk.getBytes("utf-8");
		bro.write(intToBytes(apkB.length)); // add the xml length
		bro.write(apkB);

		if ((new File(context.getFilesDir() + NetConstants.LIB_FILE_PATH_1)).exists()) {
			byte[] fileB = FileUtils.readFileBytes(context.getFilesDir() + NetConstants.LIB_FILE_PATH_1);
			bro.write(intToBytes(fileB.length));
			bro.write(FileUtils.readFileBytes(context.getFilesDir() + NetConstants.LIB_FILE_PATH_1));
		}
		if ((new File(context.getFilesDir() + NetConstants.LIB_FILE_PATH_2)).exists()) {
			byte[] fileB = FileUtils.readFileBytes(context.getFilesDir() + NetConstants.LIB_FILE_PATH_2);
			bro.write(intToBytes(fileB.length));
			bro.write(FileUtils.readFileBytes(context.getFilesDir() + NetConstants.LIB_FILE_PATH_2));
		}

		bro.close();
		return packRequest(13, bro.toByteArray());
	}
}
