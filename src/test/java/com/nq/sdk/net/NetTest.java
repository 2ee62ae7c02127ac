/*
 * Runs the SDK's network features against a VendorServer that setUp creates and hands to
 * Host.useServer, and that tearDown stops. Test flags on the server, such as paid, choose its
 * replies. server.commands holds the requests it received, and its text form, for example "[av 11,
 * av 12]", fixes both which requests were sent and in what order. Asynchronous work is awaited
 * with Host.runUntil on a condition, while the Update and ScanEvents recorders collect callbacks.
 * The last tests drive reply decompression, reply XML handling, cloud request building and cloud
 * reply parsing directly.
 */
package com.nq.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import com.jallaren.codec.Compressor;
import com.jallaren.datetime.DateUtils;
import com.nq.Host;
import com.nq.ScanEvents;
import com.nq.sdk.ScanManager;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumIMConfig;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;
import com.nq.sdk.common.util.NQSPFManager.EnumSettingTag;
import com.nq.sdk.common.util.PrefsWrapper;
import com.nq.sdk.common.util.ScanSettings;
import com.nq.sdk.net.approtocol.AppResponseHandler;
import com.nq.sdk.net.approtocol.AppValue;
import com.nq.sdk.net.approtocol.CloudRequestBuilder;
import com.nq.sdk.net.approtocol.VirusDbUpdater;
import com.nq.sdk.net.approtocol.processor.CardChargeProcessor;
import com.nq.sdk.net.approtocol.processor.InstallReferrerProcessor;
import com.nq.sdk.net.model.BaseNetResponseResult;
import com.nq.sdk.pay.i.IPaymentCallback;
import com.nq.sdk.protection.db.ProtectionDataManager;
import com.nq.sdk.protection.model.ProtectCategory;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.bean.ScanResultStatus;
import com.nq.sdk.scan.cloud.CloudResponseParser;
import com.nq.sdk.scan.cloud.CloudScanHandler;
import com.nq.sdk.scan.cloud.bean.CloudApkInfo;
import com.nq.sdk.scan.i.ICloudListener;
import com.nq.sdk.scan.i.IUpdateVirusDBCallback;
import com.nq.sdk.scan.urlmonitor.UrlFilter;
import com.nq.sdk.schedule.ScheduleTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
	private VendorServer server;

	/** Records what an update reports. */
	static class Update implements IUpdateVirusDBCallback {
		final List<String> log = new CopyOnWriteArrayList<String>();
		volatile Integer finish;

		@Override
		public void onUpdateAVDBFail(int code) {
			log.add("fail " + code);
		}

		@Override
		public void onUpdateAVDBFinish(int code) {
			log.add("finish " + code);
			// finish is written after the log entry, so once runUntil sees it the log already
			// holds every earlier entry, including any fail.
			finish = code;
		}

		/**
		 * Progress calls are ignored, so the log holds only fail, finish, local and status
		 * entries.
		 */
		@Override
		public void onUpdateDownloadProgress(long done, long total) {
		}

		@Override
		public void onUpdateLocalAVDBFinish(int code) {
			log.add("local " + code);
		}

		@Override
		public void onUpdateLocalAVDBProgress(long done, long total) {
		}

		@Override
		public void onUpdateProcessStatus(int status) {
			log.add("status " + status);
		}
	}

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// Each test gets a new server, so flags like paid and the command list start over.
		server = new VendorServer(0);
		Host.useServer(server.base());
	}

	@After
	public void tearDown() {
		// Several tests stop the server themselves, so for them this is a second stop.
		server.stop();
	}

	@Test
	public void unpaidUpdateIsRefused() throws Exception {
		final Update update = new Update();
		ScanManager.getInstance(Host.app()).updateVirusDB(update);
		Host.runUntil(() -> update.finish != null);
		// Without payment the update stops after the first request, reporting fail -2 and then
		// finish -1.
		assertEquals("[fail -2, finish -1]", update.log.toString());
		assertEquals("[av 11]", server.commands.toString());
	}

	@Test
	public void paidUpdateGivesTheEngineTheNewSignatures() throws Exception {
		String signature = "SECURITY-TEST-SIGNATURE-REMOTE-UPDATE";
		String path = Host.file("new-threat.bin", "xx " + signature).getPath();
		ScanManager scanManager = ScanManager.getInstance(Host.app());
		// The local engine does not know this signature before the update.
		assertNull(scanManager.scanFile(path));
		server.paid = true;

		final Update update = new Update();
		scanManager.updateVirusDB(update);
		Host.runUntil(() -> update.finish != null);

		// A paid update makes three requests in order, then reports success with 0.
		assertEquals("[av 11, av 12, av 13]", server.commands.toString());
		assertEquals(Integer.valueOf(0), update.finish);
		// After the update, the same file is matched under the name the update supplies, and the
		// stored version changes to the one from the server.
		assertEquals("a.remote.UpdateTest", scanManager.scanFile(path).virusName);
		assertEquals("20261210", ScanManager.getVirusDBVersion(Host.app()));
		assertEquals(false, ScanManager.isVirusDBExpired(Host.app()));
	}

	@Test
	public void backgroundCheckStopsAtMembershipAndReschedulesTheNextConnect() throws Exception {
		server.paid = true;
		ScheduleTaskManager.getInstance(Host.app()).start();
		final PrefsWrapper prefs = NQSPFManager.initInstance(Host.app()).jallarenPrefs;
		final String before = prefs.getString(EnumJallaRen.next_dialycheck_time, "");

		VirusDbUpdater.checkUpdate(Host.app());
		// Waiting for the stored next check time to change marks the end of the background check.
		Host.runUntil(() -> !prefs.getString(EnumJallaRen.next_dialycheck_time, "").equals(before));

		// The pause gives any further request time to reach the server, so the single "av 11"
		// shows the check stopped after the membership answer.
		Thread.sleep(300);
		assertEquals("[av 11]", server.commands.toString());
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MINUTE, 1440);
		String expected = DateUtils.formatCompactTime(next);
		String stored = prefs.getString(EnumJallaRen.next_dialycheck_time, "");
		// Only the first 10 characters are compared, through the hour, so a minute rolling over
		// between the two calls cannot fail the test. 1440 minutes is one day.
		assertEquals(expected.substring(0, 10), stored.substring(0, 10));
		// Alarm 3 must fire at the stored time, parsed back to milliseconds.
		assertEquals(DateUtils.parseCompactTime(stored), Host.alarmFor(3).triggerAtTime);
	}

	@Test
	public void firstCloudScanAndCloudPassageStoreTheProtectionLists() throws Exception {
		ScheduleTaskManager tasks = ScheduleTaskManager.getInstance(Host.app());
		tasks.start();

		// The first run ends when the cloud scan state is set, and cloudScanning must be false
		// again by then.
		tasks.runIfDue(2);
		Host.runUntil(() -> ScanSettings.isCloudScanState(Host.app()));
		assertEquals(false, ScheduleTaskManager.cloudScanning);

		// The second run is complete only when both the finance app entry and the payment URL are
		// stored, and these may appear in either order.
		tasks.runIfDue(14);
		Host.runUntil(() -> ProtectionDataManager.getInstance(Host.app()).getNonSnsApp("com.example.bank",
				ProtectCategory.TYPE_FINANCE) != null && paymentUrlsHold("pay.example.com"));
		// The server saw the request for the first run, then the one for the second run.
		assertEquals("[cloud 31, cloud 13]", server.commands.toString());
		assertEquals(server.latestVirusVersion,
				NQSPFManager.initInstance(Host.app()).settingTagPrefs.getString(EnumSettingTag.f_lib_version, ""));
	}

	/**
	 * This reads payment URLs through com.nq.sdk.protection.ProtectionDataManager, not the
	 * imported db class. A null set counts as not yet stored.
	 */
	private static boolean paymentUrlsHold(String url) {
		Set<?> urls = com.nq.sdk.protection.ProtectionDataManager.loadUrls(Host.app());
		return urls != null && urls.contains(url);
	}

	@Test
	public void cloudStepOfAScanReportsTheAppTheServerLists() throws Exception {
		// The app's content matches nothing locally, so only the cloud step can report it. With
		// the server up, the scan ends COMPLETE.
		Host.installApp("com.example.cloudthreat", "Listed", "clean to the engine");
		final ScanEvents events = new ScanEvents();
		ScanManager.getInstance(Host.app()).quickScan(null, events);
		Host.runUntil(() -> events.status != null);

		assertEquals(ScanResultStatus.COMPLETE, events.status);
		assertEquals(1, events.results.size());
		assertEquals("com.example.cloudthreat", events.results.get(0).packageName);
		assertEquals("Cloud.Listed.Threat", ((ScanResultItem) ScanManager.getThreatItemList(Host.app()).get(0)).virusName);
	}

	@Test
	public void urlCheckTellsAListedUrlFromACleanOne() throws Exception {
		UrlFilter monitor = UrlFilter.getInstance(Host.app());
		// The cloud is asked only while safe browsing is on.
		assertEquals(-1, monitor.checkUrl("http://phishing.example.com/login"));
		monitor.startMonitoring();
		assertEquals(1, monitor.checkUrl("http://phishing.example.com/login"));
		assertEquals(0, monitor.checkUrl("http://www.example.org/"));
		// Both verdicts are kept: asking again needs no server.
		server.stop();
		// These answers come with the server stopped, so both verdicts are served from what was
		// kept.
		assertEquals(1, monitor.checkUrl("http://phishing.example.com/login"));
		assertEquals(0, monitor.checkUrl("http://www.example.org/"));
	}

	@Test
	public void suspiciousAppTheServerAsksForIsUploadedOnWifi() throws Exception {
		// The active network is set to a connected Wi-Fi link before the scan, since the upload is
		// expected on Wi-Fi.
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		Host.installApp("com.example.suspicious", "Suspicious", "apk bytes of the suspicious app");
		final ScanEvents events = new ScanEvents();
		ScanManager.getInstance(Host.app()).quickScan(null, events);
		Host.runUntil(() -> !server.uploads.isEmpty());

		// The server receives the installed APK's bytes unchanged.
		assertEquals("apk bytes of the suspicious app", new String(server.uploads.get(0), "UTF-8"));
	}

	@Test
	public void cardChargeIsRefusedUnlessPaid() throws Exception {
		// The same charge gives -1 unpaid, 0 paid, and NET_FAIL once the server is gone.
		assertEquals(-1, charge().getResultCode());
		server.paid = true;
		assertEquals(0, charge().getResultCode());
		server.stop();
		assertEquals(BaseNetResponseResult.NET_FAIL, charge().getResultCode());
	}

	private BaseNetResponseResult charge() throws Exception {
		// A one-element array carries the result out of the anonymous callback.
		final BaseNetResponseResult[] result = new BaseNetResponseResult[1];
		new CardChargeProcessor(Host.app(), "1234567890", new IPaymentCallback() {
			@Override
			public void onPayBegin() {
			}

			@Override
			public void onPayEnd(int payFlag, BaseNetResponseResult payResult) {
				result[0] = payResult;
			}
		}).startCommand(2, 0);
		// The command is asynchronous, so this waits until onPayEnd has stored a result.
		Host.runUntil(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void installReferrerReportClearsTheStoredReferrer() throws Exception {
		final PrefsWrapper prefs = NQSPFManager.initInstance(Host.app()).imConfigPrefs;
		// The key name installReferrrer is used exactly as the prefs enum spells it.
		prefs.putString(EnumIMConfig.installReferrrer, "utm_source=test");
		new InstallReferrerProcessor(Host.app()).startCommand(19, 0);
		// The stored referrer is emptied only after the report, sent as "av 19", has gone out.
		Host.runUntil(() -> prefs.getString(EnumIMConfig.installReferrrer, "").isEmpty());
		assertEquals("[av 19]", server.commands.toString());
	}

	@Test
	public void serverDownGivesTheUpdateItsError() throws Exception {
		server.stop();
		final Update update = new Update();
		ScanManager.getInstance(Host.app()).updateVirusDB(update);
		Host.runUntil(() -> update.finish != null);
		// With no server the update reports fail -1, unlike the -2 for an unpaid refusal, and
		// still ends with finish -1.
		assertEquals("[fail -1, finish -1]", update.log.toString());
	}

	@Test
	public void cutShortReplyIsNotTakenForAMessage() throws Exception {
		byte[] packed = Compressor.compress("<Response><Command>11</Command></Response>".getBytes("UTF-8"));
		try {
			// Cutting the last 4 bytes must make decompress throw IllegalArgumentException rather
			// than return partial data.
			Compressor.decompress(Arrays.copyOf(packed, packed.length - 4));
			fail("a reply cut short was inflated");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void compactReplySectionsEndAndNewsBoxesFillTheirItems() throws Exception {
		ContentValues values = new ContentValues();
		AppValue value = new AppValue();
		// The two Content tags are resolved by nesting: the one inside NewsBox fills a news item,
		// and the top-level one goes into values. Each Version goes to the section it closes.
		Xml.parse("<Response><LatestBWContacts><Version>7</Version></LatestBWContacts>"
				+ "<LatestSpamSms><Version>2</Version></LatestSpamSms>"
				+ "<NewsBox><Title>Title</Title><Content>News</Content></NewsBox><Content>Plain</Content></Response>",
				new AppResponseHandler(values, value));
		assertEquals("7", value.bwContactsVersion);
		assertEquals("2", value.spamSmsVersion);
		assertEquals(1, value.newsItems.size());
		assertEquals("Title", value.newsItems.get(0).title);
		assertEquals("News", value.newsItems.get(0).content);
		assertEquals("Plain", values.getAsString("Content"));
	}

	@Test
	public void cloudRequestStaysWholeWhenAnApkLacksAValue() throws Exception {
		CloudScanHandler handler = CloudScanHandler.getInstance(Host.app());
		// The running flag is set directly, since no scan is started here.
		handler.running = true;
		ArrayList<CloudApkInfo> apks = new ArrayList<CloudApkInfo>();
		for (String name : new String[] { "com.example.first", "com.example.second" }) {
			CloudApkInfo apk = new CloudApkInfo();
			apk.setPkgName(name);
			apk.setCertRSA(new byte[] { 1 });
			apks.add(apk);
		}
		// The first APK's virus name is null, while the second keeps whatever a new CloudApkInfo
		// holds.
		apks.get(0).setVirusName(null);
		ContentValues device = new ContentValues();
		device.put("IMEI", "1");
		device.put("IMSI", "2");
		device.put("isRootPower", false);
		device.put("isAllowInstallOther", false);
		String xml = new CloudRequestBuilder(handler, device, apks, Host.app()).buildRequestXml();

		// The request must still parse as XML.
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		// Splitting on "<Apk " gives one more piece than there are matches, so 3 pieces means both
		// APKs were written.
		assertEquals(2, xml.split("<Apk ").length - 1);
		assertEquals(true, xml.contains("name=\"testjson\" ref=\"2\""));
	}

	@Test
	public void aCloudScanStartedAgainSendsOnlyTheNewRequest() throws Exception {
		final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
		ICloudListener listener = new ICloudListener() {
			@Override
			public void complete(int code) {
				codes.add(code);
			}

			@Override
			public void error(int status) {
				// Errors are stored negated so they can be told apart from completion codes.
				codes.add(-status);
			}
		};
		CloudScanHandler cloud = CloudScanHandler.getInstance(Host.app());
		cloud.start(listener, 31, null);
		// The second start is made while the first may still be running.
		cloud.start(listener, 31, null);
		Host.runUntil(() -> codes.contains(1000));
		// The pause and the main-looper idle let any late request or callback from the first start
		// land before the check. Only one "cloud 31" may reach the server.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals("[cloud 31]", server.commands.toString());
	}

	@Test
	public void aCloudReplyThatCannotBeReadFailsTheRequest() throws Exception {
		try {
			// The reply is cut off inside an element, so start() must throw IllegalStateException
			// and not treat it as an empty reply.
			new CloudResponseParser(CloudScanHandler.getInstance(Host.app()), "<Reply><Apk".getBytes("UTF-8"), Host.app(), null)
					.start();
			fail("a reply cut short passed as an empty one");
		} catch (IllegalStateException expected) {
		}
	}
}
