/*
 * Reads the cloud scan server's XML reply and applies it. Detection classes and virus names go
 * into CloudCacheManager. Each Apk node is merged with the matching request entry, completed with
 * version and signing certificate, cached, and sorted into harmful and to-upload lists. Software
 * and URL lists are written to XML files in the files directory. Callers run start() first, which
 * creates the cache manager, resets both lists and calls applyReply(); they then read
 * takeUploadList(), getReportUrl() and getCloudVersion(), and finally call release(). Most loops
 * check task.running and abort with OperationCanceledException once the CloudScanHandler stops.
 */
package com.nq.sdk.scan.cloud;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jallaren.codec.ZipReader;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.net.config.NetConstants;
import com.nq.sdk.protection.ProtectionDataManager;
import com.nq.sdk.scan.cloud.bean.AppRecord;
import com.nq.sdk.scan.cloud.bean.CloudApkInfo;
import com.nq.sdk.scan.cloud.bean.CloudScanRecord;
import com.nq.sdk.scan.cloud.bean.CloudServerReply;
import com.nq.sdk.schedule.ScheduleTaskManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CloudResponseParser {
	private byte[] responseBytes = null;
	private String reportUrl = "";
	private String scanId = "";
	private String cloudVersion = "";
	private String extraText = "";
	private CloudCacheManager cacheManager = null;
	private Context context = null;
	/**
	 * Request entries in the order they were sent; an Apk node's id attribute is its index in this
	 * list.
	 */
	private ArrayList apkInfoList;// 原始的请求数据
	/**
	 * Both lists are created on the first matching apk, so null means that no apk matched.
	 */
	private ArrayList harmList = null;// 有害软件
	private ArrayList uploadList = null;// 需要上传
	private CloudScanHandler task;

	public CloudResponseParser(CloudScanHandler task, byte[] reply_bytes,
			Context context, ArrayList paramList) {
		this.responseBytes = reply_bytes;
		this.context = context;
		this.apkInfoList = paramList;
		this.task = task;
	}

	// 将原始请求数据拿出来，用请求返回的数据对齐补充，这样才完整
	private CloudApkInfo parseApkInfo(Element element)
			throws PackageManager.NameNotFoundException {
		CloudApkInfo apkInfo = null;
		if (ScheduleTaskManager.cloudScanning == true)// 如果是托管扫描，则直接用返回来的节点，不需要用原来列表中的
		{
			apkInfo = new CloudApkInfo();
		} else {
			// 在请求前，list的索引就与id相对应，不用从头到尾去一个个遍历
			String id = element.getAttribute("id");
			if (apkInfoList != null
					&& Integer.parseInt(id) < apkInfoList.size()) {
				apkInfo = (CloudApkInfo) apkInfoList.get(Integer.parseInt(id));
			}
		}
		apkInfo.setId(element.getAttribute("id"));
		// 云平台ID唯一标示本次请求的应用
		apkInfo.setServerId(element.getAttribute("serverId"));
		apkInfo.setPkgName(element.getAttribute("pkgName"));
		apkInfo.setSecurity(element.getAttribute("security"));
		// Relies on cacheManager, which start() creates before applyReply runs.
		String security_desc = this.cacheManager.getSecurityDesc(apkInfo.getSecurity());
		apkInfo.setSecurityDesc(security_desc);

		if (TextUtils.isEmpty(apkInfo.getInstallPath())) {
			ScanLog
					.logDebug("CloudResponse", apkInfo.getPkgName()
							+ " InstallPath empty");
			PackageManager pm = this.context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(apkInfo.getPkgName(), 16);
			String installPath = pi.applicationInfo.sourceDir;
			int vCodeInt = pi.versionCode;
			String versionCode = String.valueOf(vCodeInt);
			String versionName = pi.versionName;
			apkInfo.setInstallPath(installPath);
			apkInfo.setVersionCode(versionCode);
			apkInfo.setVersionName(versionName);
		}
		apkInfo.setRclass(element.getAttribute(NetConstants.ATTR_RCLASS));
		apkInfo.setSystemApp(Boolean.valueOf(element
				.getAttribute("systemApp")));
		apkInfo.setDetectClassId(element.getAttribute("dclass"));
		apkInfo.setWanted(element.getAttribute("wanted"));
		apkInfo.setPart(element.getAttribute("part"));
		apkInfo.setVirusName(element.getAttribute(NetConstants.ATTR_VIRUS_NAME));
		NodeList child_list = element.getChildNodes();
		for (int j = child_list.getLength(); j > 0; j--) {
			Node child_node = child_list.item(j - 1);
			if (child_node.getNodeType() == Node.ELEMENT_NODE
					&& child_node.getNodeName().equals(NetConstants.TAG_REASON)
					&& child_node.getChildNodes().item(0) != null) {
				apkInfo.setReason(child_node.getChildNodes().item(0)
						.getNodeValue());
			}
		}
		return apkInfo;
	}

	/**
	 * Returns the first Reply element anywhere in the document, or null when there is none.
	 */
	public static Element parseReply(byte[] xmlSource)
			throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(new ByteArrayInputStream(xmlSource));
		NodeList list = document.getElementsByTagName("Reply");
		return (Element) list.item(0);
	}

	// 填充版本号和签名
	private void fillVersionAndCert(PackageManager pm, CloudApkInfo apkInfo) {
		try {
			if (apkInfo == null) {
				return;
			}
			String pkgName = apkInfo.getPkgName();
			if (TextUtils.isEmpty(apkInfo.getVersionName())) {
				ScanLog.logDebug("CloudResponse", apkInfo.getPkgName()
						+ " versionName empty");
				String version_code = ""
						+ pm.getPackageInfo(pkgName, 0).versionCode;
				String version_name = pm.getPackageInfo(pkgName, 0).versionName;
				apkInfo.setVersionCode(version_code);
				apkInfo.setVersionName(version_name);
			}
			String certPath = certFilePath(pkgName);
			byte[] cert_bytes = CloudScanHandler.readFileBytes(certPath);
			if ((cert_bytes != null) && (cert_bytes.length > 0)) {
				apkInfo.setCertRSA(cert_bytes);
			} else {
				ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 1);
				cert_bytes = readCertificate(appInfo.publicSourceDir, ".RSA");
				apkInfo.setCertRSA(cert_bytes);
				CloudScanHandler.writeFile(certPath, apkInfo.getCertRSA());
			}
			this.cacheManager.cacheApkInfo(apkInfo);
		} catch (Exception local) {
			local.printStackTrace();
		}
	}

	// 签名缓存文件路径，必须直接位于files目录下
	private String certFilePath(String pkgName) throws IOException {
		File base = context.getFilesDir().getCanonicalFile();
		File file = new File(base, pkgName).getCanonicalFile();
		if (!base.equals(file.getParentFile())) {
			throw new IOException("Invalid package name: " + pkgName);
		}
		return context.getFilesDir().getAbsolutePath() + "/" + pkgName;
	}

	// 对解析完的节点进行处理
	private void classifyApk(CloudApkInfo apkInfo) {
		if (apkInfo.isHarm()) {// 如果是有害应用
			if (harmList == null) {
				harmList = new ArrayList();
			}
			harmList.add(apkInfo);// 一条一条记录下来
		}
		if (apkInfo.isAutoUpload()) {// 是否要上传
			ScanLog.logDebug("pkgReport", "mUploadApkList.add(apkInfo)");
			if (uploadList == null) {
				uploadList = new ArrayList();
			}
			uploadList.add(apkInfo);
		}
	}

	/**
	 * Virus nodes carry id, value and status; the id is kept as the response id, whereas
	 * parseDClass keeps it as the request id.
	 */
	private CloudServerReply parseVirus(Element element) {
		CloudServerReply serverReply = new CloudServerReply();
		serverReply.setResponseId(element
				.getAttribute(NetConstants.ATTR_ID));
		serverReply.setServerTime(element.getAttribute(NetConstants.ATTR_VALUE));
		serverReply.setStatusCode(element.getAttribute(NetConstants.ATTR_STATUS));
		return serverReply;
	}

	/**
	 * Used for both DClassId and DClass nodes; only the cache method that receives the result
	 * differs.
	 */
	private CloudServerReply parseDClass(Element element) {
		CloudServerReply serverReply = new CloudServerReply();
		serverReply.setRequestId(element
				.getAttribute(NetConstants.ATTR_ID));
		serverReply.setServerTime(element.getAttribute(NetConstants.ATTR_VALUE));
		return serverReply;
	}

	private AppRecord parseSoftware(Element element) {
		AppRecord software = new AppRecord();
		software.setPkgName(element.getAttribute("pkgName"));
		software.setClassName(element.getAttribute("class"));
		return software;
	}

	private AppRecord parseFurl(Element element) {
		AppRecord fUrl = new AppRecord();
		fUrl.setUrl(element.getAttribute(NetConstants.ATTR_VALUE));
		return fUrl;
	}

	private AppRecord parseBuyUrl(Element element) {
		AppRecord buyUrl = new AppRecord();
		buyUrl.setUrl(element.getAttribute(NetConstants.ATTR_VALUE));
		buyUrl.setPkgName(element.getAttribute("name"));
		buyUrl.setClassName(element.getAttribute("class"));
		return buyUrl;
	}

	/**
	 * Each section looks up its tags across the whole Reply subtree, since getElementsByTagName
	 * searches all descendants. A failure inside one node's try block is printed and the loop
	 * moves on. Cancellation escapes every catch, because OperationCanceledException is thrown
	 * outside the inner try blocks and the outer catch only handles parse and IO errors.
	 */
	private void applyReply() throws OperationCanceledException {
		try {
			Element elem = parseReply(this.responseBytes);
			Element me;
			PackageManager pm;
			int i;
			// DClaseId
			NodeList nodes = elem
					.getElementsByTagName(NetConstants.TAG_DCLASS_ID);
			if (nodes != null) {
				int count = nodes.getLength();
				for (i = 0; i < count; i++) {
					if (!task.running) {
						throw new OperationCanceledException();
					}
					try {
						me = (Element) nodes.item(i);
						CloudServerReply cloudServerReply = parseDClass(me);
						this.cacheManager.putDClassId(cloudServerReply);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// virusName
			nodes = elem.getElementsByTagName(NetConstants.TAG_VIRUS);
			if (nodes != null) {
				int count = nodes.getLength();
				for (i = 0; i < count; i++) {
					if (!task.running) {
						throw new OperationCanceledException();
					}
					try {
						me = (Element) nodes.item(i);
						CloudServerReply cloudServerReply = parseVirus(me);
						this.cacheManager.putVirus(cloudServerReply);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Dclass
			nodes = elem.getElementsByTagName("DClass");
			if (nodes != null) {
				int count = nodes.getLength();
				for (i = 0; i < count; i++) {
					if (!task.running) {
						throw new OperationCanceledException();
					}
					try {
						me = (Element) nodes.item(i);
						CloudServerReply cloudServerReply = parseDClass(me);
						this.cacheManager.putDClass(cloudServerReply);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Runs after all three cache-filling loops and before any Apk node is read.
			cacheManager.flush();

			pm = null;
			// Apk
			nodes = elem.getElementsByTagName("Apk");
			if (nodes != null) {
				pm = context.getPackageManager();
				int count = nodes.getLength();
				for (i = 0; i < count; i++) {
					if (!task.running) {
						throw new OperationCanceledException();
					}
					try {
						me = (Element) nodes.item(i);
						CloudApkInfo apkInfo = parseApkInfo(me);
						fillVersionAndCert(pm, apkInfo);
						classifyApk(apkInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Report
			me = (Element) elem.getElementsByTagName("Report").item(0);
			if (me != null) {
				// Without a Report element, reportUrl stays the empty string, which getReportUrl
				// then returns.
				reportUrl = me.getAttribute("url");
			}

			// ScanInfo
			me = (Element) elem.getElementsByTagName("ScanInfo").item(0);
			if (me != null) {
				scanId = me.getAttribute("id");
				// CloudReportUploader.buildReportUrl later reads this stored id back through
				// CloudScanRecord as scan_id.
				new CloudScanRecord(context).setScanId(scanId);
			}

			// Platform extra
			me = (Element) elem.getElementsByTagName(NetConstants.TAG_PLATFORM)
					.item(0);
			if (me != null) {
				cloudVersion = me.getAttribute(NetConstants.ATTR_CLOUD_VERSION);
			}

			// PSoftwarelib
			ArrayList psoftwareLibs = new ArrayList();
			ArrayList guardLibs = null;
			String softwareLibVersion;
			me = (Element) elem.getElementsByTagName("PSoftwarelib").item(0);
			if (me != null) {
				softwareLibVersion = me.getAttribute("version");
				nodes = elem.getElementsByTagName("PSoftware");
				if (nodes != null) {
					int count = nodes.getLength();
					for (i = 0; i < count; i++) {
						if (!task.running) {
							throw new OperationCanceledException();
						}
						try {
							me = (Element) nodes.item(i);
							AppRecord softwareLib = parseSoftware(me);
							// Entries with class 1103 are split off into GSoftwarelib.xml; every
							// other entry goes to PSoftwarelib.xml, which is written even when its
							// list is empty.
							if (softwareLib.getClassName().equals("1103")) {
								if (guardLibs == null)
									guardLibs = new ArrayList();
								guardLibs.add(softwareLib);
							} else {
								psoftwareLibs.add(softwareLib);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Both files share the PSoftwarelib version, which is saved to settings as
					// p_lib_version.
					ProtectionDataManager.saveConfig(this.context,
							psoftwareLibs, softwareLibVersion,
							context.getFilesDir() + "/PSoftwarelib.xml",
							"PSoftwarelib");
					NQSPFManager.initInstance(context).settingTagPrefs.putString(
							NQSPFManager.EnumSettingTag.p_lib_version,
							softwareLibVersion);
					if (guardLibs != null) {// 分离守卫应用
						ProtectionDataManager.saveConfig(this.context,
								guardLibs, softwareLibVersion,
								context.getFilesDir() + "/GSoftwarelib.xml",
								"GSoftwarelib");
					}
				}
			}
			psoftwareLibs.clear();

			ArrayList flibs = new ArrayList();
			// FSoftwarelib
			me = (Element) elem.getElementsByTagName("FSoftwarelib").item(0);
			if (me != null) {
				softwareLibVersion = me.getAttribute("version");
				nodes = elem.getElementsByTagName("FSoftware");
				if (nodes != null) {
					int count = nodes.getLength();
					for (i = 0; i < count; i++) {
						if (!task.running) {
							throw new OperationCanceledException();
						}
						try {
							me = (Element) nodes.item(i);
							AppRecord softwareLib = parseSoftware(me);
							flibs.add(softwareLib);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					ProtectionDataManager.saveConfig(this.context,
							flibs, softwareLibVersion,
							context.getFilesDir() + "/FSoftwarelib.xml",
							"FSoftwarelib");
					NQSPFManager.initInstance(context).settingTagPrefs.putString(
							NQSPFManager.EnumSettingTag.f_lib_version,
							softwareLibVersion);

				}
			}
			flibs.clear();

			// This list is reused for EBuyUrls after clear(), so each section writes only its own
			// entries.
			ArrayList furls = new ArrayList();
			// Furls
			me = (Element) elem.getElementsByTagName("Furls").item(0);
			if (me != null) {
				softwareLibVersion = me.getAttribute("version");
				nodes = elem.getElementsByTagName("Furl");
				if (nodes != null) {
					int count = nodes.getLength();
					for (i = 0; i < count; i++) {
						if (!task.running) {
							throw new OperationCanceledException();
						}
						try {
							me = (Element) nodes.item(i);
							AppRecord fUrl = parseFurl(me);
							furls.add(fUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					ProtectionDataManager.saveConfig(this.context,
							furls, softwareLibVersion,
							context.getFilesDir() + "/Furls.xml",
							"Furls");
					NQSPFManager.initInstance(context).settingTagPrefs.putString(
							NQSPFManager.EnumSettingTag.furls_version,
							softwareLibVersion);
				}
			}
			furls.clear();

			// EBuyUrls
			me = (Element) elem.getElementsByTagName("EBuyUrls").item(0);
			// The EBuyUrls version is written only into FBuyUrls.xml; no settings entry is updated
			// for it.
			if (me != null) {
				softwareLibVersion = me.getAttribute("version");
				nodes = elem.getElementsByTagName("EBuyUrl");
				if (nodes != null) {
					int count = nodes.getLength();
					for (i = 0; i < count; i++) {
						try {
							me = (Element) nodes.item(i);
							AppRecord buyUrl = parseBuyUrl(me);
							furls.add(buyUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					ProtectionDataManager.saveConfig(this.context, furls,
							softwareLibVersion,
							context.getFilesDir() + "/FBuyUrls.xml",
							"EBuyUrls");
				}
			}
			furls.clear();
		} catch (ParserConfigurationException | SAXException | IOException exception) {
			// A reply that cannot be read fails the request instead of passing as an empty one.
			throw new IllegalStateException(exception);
		}
	}

	/**
	 * Releases the cache manager and drops every list reference; start() creates a new cache
	 * manager if it is called again.
	 */
	public void release() {
		if (cacheManager != null) {
			cacheManager.release();
			cacheManager = null;
		}
		apkInfoList = null;
		harmList = null;
		uploadList = null;
	}

	public void onStatus(String paramString1, String paramString2) {
	}

	/**
	 * Clears the results of any earlier run, so that takeUploadList reflects only this reply.
	 */
	public void start() throws OperationCanceledException {
		if (cacheManager == null)
			cacheManager = new CloudCacheManager(context);
		if (harmList != null) {
			harmList.clear();
			harmList = null;
		}
		if (uploadList != null) {
			uploadList.clear();
			uploadList = null;
		}

		applyReply();
	}

	/**
	 * fillVersionAndCert passes the APK's publicSourceDir as packageName. When the .RSA search
	 * returns null, the search is repeated for .DSA and that result is returned.
	 */
	public byte[] readCertificate(String packageName, String certType) {
		byte[] cert = ZipReader.readEntryBySuffix(packageName, certType);
		if (cert == null && certType == ".RSA") {
			cert = ZipReader.readEntryBySuffix(packageName, ".DSA");
		}
		return cert;
	}

	/**
	 * Hands the list to the caller and forgets it, so a second call returns null; null also means
	 * that no apk was marked for upload.
	 */
	public ArrayList takeUploadList() {
		ArrayList report_apk_list = uploadList;
		uploadList = null;
		return report_apk_list;
	}

	public String getCloudVersion() {
		return cloudVersion;
	}

	public String getReportUrl() {
		return reportUrl;
	}
}
