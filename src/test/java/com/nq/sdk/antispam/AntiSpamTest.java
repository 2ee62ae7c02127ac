/*
 * Exercises the anti-harass filter end to end: it hands a MainService created in setUp raw SMS,
 * WAP push and call-state events, then reads back what the AntiHarassHandler stored. Incoming
 * messages go out as ordered broadcasts with a priority-0 receiver standing for the phone's inbox;
 * a message the filter blocks never reaches it. setUp seeds one blacklisted number, one
 * whitelisted number and one contact, and content providers back the sms, call log and contacts
 * stores. Block mode, the blocker switch and quiet hours live in NQSPFManager preferences, set per
 * test before events are sent.
 */
package com.nq.sdk.antispam;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.nq.Host;
import com.nq.ShadowDeviceTelecomManager;
import com.nq.sdk.antispam.bean.BlackWhiteItem;
import com.nq.sdk.antispam.bean.Calllog;
import com.nq.sdk.antispam.bean.SpamSms;
import com.nq.sdk.antispam.filter.AntiHarassHandler;
import com.nq.sdk.antispam.util.AntiHarassConstants;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumAntiHarass;
import com.nq.sdk.service.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.PhoneStoresProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AntiSpamTest {
	/**
	 * The four senders differ only in their last digits, so each can have its own list membership:
	 * black, white, contact or none.
	 */
	private static final String BLACK = "13800001111";
	private static final String WHITE = "13800002222";
	private static final String CONTACT = "13800003333";
	private static final String STRANGER = "13800004444";

	private ServiceController<MainService> service;
	private AntiHarassHandler handler;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		for (String authority : new String[] { "sms", "call_log", "com.android.contacts" }) {
			// PhoneStoresProvider is registered once per authority, so SMS, call log and contact
			// URIs all resolve.
			Robolectric.setupContentProvider(PhoneStoresProvider.class, authority);
		}
		// The service is only created, not started; tearDown destroys it so its receivers and
		// listeners do not outlive the test.
		service = Robolectric.buildService(MainService.class).create();
		handler = AntiHarassHandler.getInstance(Host.app());
		// Type 1 puts a number on the blacklist and type 0 on the whitelist;
		// theListsAddListMoveAndDelete relies on the same codes.
		handler.insertBlackWhite(BLACK, "Pest", 1);
		handler.insertBlackWhite(WHITE, "Friend", 0);
		ContentValues contact = new ContentValues();
		contact.put("data1", CONTACT);
		contact.put("display_name", "Mum");
		contact.put("sort_key", "Mum");
		// The data1 column carries the number, and getContactName and the contacts block mode
		// match on it.
		Host.app().getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), contact);
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	/** An SMS-DELIVER PDU from a national number, its text in UCS-2. */
	private static byte[] pdu(String from, String text) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The byte after the first two is the sender's digit count, not its byte count.
		out.write(new byte[] { 0x00, 0x04, (byte) from.length(), (byte) 0x81 });
		for (int i = 0; i < from.length(); i += 2) {
			// Digits pack two per byte with the second digit in the high nibble, and an odd last
			// digit is padded with 0xF. For example, "138" becomes 0x31, 0xF8.
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			out.write(high << 4 | (from.charAt(i) - '0'));
		}
		out.write(new byte[] { 0x00, 0x08, 0x62, 0x21, 0x31, 0x21, 0x00, 0x00, 0x00 });
		byte[] body = text.getBytes("UTF-16BE");
		// Writes one length byte: two bytes per UTF-16 char, so "Hello from 13800001111" gives 44.
		// Texts must stay under 128 chars to fit.
		out.write(body.length);
		out.write(body);
		return out.toByteArray();
	}

	/** Sends a system broadcast as the phone does; true when it reached the phone's own inbox. */
	private static boolean deliver(Intent intent, String type) throws Exception {
		final boolean[] delivered = { false };
		IntentFilter inbox = new IntentFilter(intent.getAction());
		// A typed broadcast needs the type on both the intent and the filter, or the inbox filter
		// will not match.
		if (type != null) {
			inbox.addDataType(type);
			intent.setType(type);
		}
		// The lowest priority puts the inbox after the filter's receivers in the ordered
		// broadcast. Aborting the broadcast then keeps it from the inbox.
		inbox.setPriority(0);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent received) {
				delivered[0] = true;
			}
		};
		Host.app().registerReceiver(receiver, inbox);
		Host.app().sendOrderedBroadcast(intent, null);
		// Dispatches the ordered broadcast on the main looper before the receiver is removed.
		ShadowLooper.idleMainLooper();
		Host.app().unregisterReceiver(receiver);
		// Gives background work started by the filter time to finish writing before the caller
		// checks the stores.
		Thread.sleep(100);
		return delivered[0];
	}

	private static boolean sms(String from, String text) throws Exception {
		return deliver(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu(from, text) }).putExtra("format", "3gpp"), null);
	}

	private static List<String> blockedSenders() throws Exception {
		List<String> blocked = new ArrayList<String>();
		// The fixed order of senders makes the returned list order predictable for assertions.
		for (String from : new String[] { BLACK, WHITE, CONTACT, STRANGER }) {
			if (!sms(from, "Hello from " + from)) {
				blocked.add(from);
			}
		}
		return blocked;
	}

	private static void setMode(int mode) {
		// Writes the mode straight into the anti-harass prefs; later broadcasts read it.
		NQSPFManager.initInstance(Host.app()).antiHarassPrefs.putInt(EnumAntiHarass.antiharass_block_model, mode);
	}

	@Test
	public void anSmsFromTheBlacklistIsBlockedStoredAndCountedUnread() throws Exception {
		// The default mode blocks only the blacklisted sender.
		assertEquals(Arrays.asList(BLACK), blockedSenders());

		List<?> stored = handler.getAllSms();
		assertEquals(1, stored.size());
		SpamSms spam = (SpamSms) stored.get(0);
		assertEquals(BLACK, spam.getAddress());
		// The stored name comes from the blacklist entry made in setUp.
		assertEquals("Pest", spam.getName());
		assertEquals("Hello from " + BLACK, spam.getBody());
		assertTrue(spam.getDate() > 0);
		assertEquals(1, handler.countSmsByRead(AntiHarassConstants.TYPE_UNREAD));
	}

	@Test
	public void eachBlockModeBlocksTheSendersItNames() throws Exception {
		// Whitelist-only blocks everyone except WHITE, the contact included.
		setMode(AntiHarassConstants.MODEL_ACCEPT_WHITE_LIST_ONLY);
		assertEquals(Arrays.asList(BLACK, CONTACT, STRANGER), blockedSenders());
		// Adding contacts lets CONTACT through as well, leaving only BLACK and STRANGER blocked.
		setMode(AntiHarassConstants.MODEL_ACCEPT_WHITE_LIST_AND_CONTACTS);
		assertEquals(Arrays.asList(BLACK, STRANGER), blockedSenders());
		setMode(AntiHarassConstants.MODEL_CLOSE);
		assertTrue(blockedSenders().isEmpty());
		setMode(AntiHarassConstants.MODEL_BLOCK_BLACKLIST_ONLY);
		// With the blocker switched off, even blacklist-only mode blocks nothing.
		NQSPFManager.initInstance(Host.app()).antiHarassPrefs.putBoolean(EnumAntiHarass.antiharass_enable_blocker, false);
		assertTrue(blockedSenders().isEmpty());
	}

	@Test
	public void aWapPushIsBlockedWhenOnlyTheWhitelistIsAccepted() throws Exception {
		ByteArrayOutputStream si = new ByteArrayOutputStream();
		si.write(new byte[] { 0x02, 0x05, 0x6A, 0x00, 0x45, (byte) 0xC6, 0x0C, 0x03 });
		si.write("win.example\0".getBytes("UTF-8"));
		si.write(new byte[] { (byte) 0x85, 0x01, 0x03 });
		si.write("You won a prize\0".getBytes("UTF-8"));
		si.write(new byte[] { 0x01, 0x01 });
		Intent push = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").putExtra("data", si.toByteArray());
		// In the default mode the push passes through to the inbox.
		assertTrue(deliver(push, "application/vnd.wap.sic"));

		setMode(AntiHarassConstants.MODEL_ACCEPT_WHITE_LIST_ONLY);
		assertFalse(deliver(push, "application/vnd.wap.sic"));
		// The push is stored under the fixed address WAPPUSH, with a body built from the push
		// content.
		SpamSms spam = (SpamSms) handler.getAllSms().get(0);
		assertEquals("WAPPUSH", spam.getAddress());
		assertEquals("http://win.example.com/You won a prize", spam.getBody());
	}

	/** The phone rings, and then the call ends with the number it reports. */
	private static void ring(String number) {
		TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing then idle first; the idle call carries no number, so the listener is called
		// again below with it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// Calls the listener registered with the shadow directly, so it sees the idle state
		// together with the ringing number.
		shadowOf(phone).getListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, number);
	}

	/** The phone writes the call into its log. */
	private static void logCall(String number) {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		// Logged as a missed call, the way the phone records a call cut off before it is answered.
		call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		Host.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		// Lets content observers on the call log run before the caller checks the result.
		ShadowLooper.idleMainLooper();
	}

	private static int phoneCallLogSize() {
		return new com.jallaren.system.phone.SystemCallLogDb(Host.app()).countCallLogs();
	}

	@Test
	public void aBlacklistedCallIsHungUpAndRecordedAndARingOnceCallIsNoted() throws Exception {
		ring(BLACK);
		// The blacklisted call is ended once through the telecom shadow.
		assertEquals(1, ShadowDeviceTelecomManager.ended);
		logCall(BLACK);
		// The blocked call is removed from the phone's own log after it is written.
		assertEquals(0, phoneCallLogSize());
		List<?> blocked = handler.getCallLogs(AntiHarassConstants.TYPE_INCOMING_CALL);
		assertEquals(BLACK, ((Calllog) blocked.get(0)).getAddress());
		assertEquals(1, handler.countBlockedCalls());

		ring(STRANGER);
		// A stranger is not hung up, so the end count stays at 1.
		assertEquals(1, ShadowDeviceTelecomManager.ended);
		logCall(STRANGER);
		// The stranger's call stays in the phone log, but the handler also records it as a
		// ring-once call.
		assertEquals(1, phoneCallLogSize());
		assertEquals(STRANGER, ((Calllog) handler.getCallLogs(AntiHarassConstants.TYPE_PRANK_CALL).get(0)).getAddress());

		// Blocking an SMS afterwards leaves the ring-once record in place.
		assertFalse(sms(BLACK, "Again"));
		// Lets the SMS's background handling finish before checking that the call record still
		// stands.
		Thread.sleep(300);
		assertEquals(1, handler.getCallLogs(AntiHarassConstants.TYPE_PRANK_CALL).size());
	}

	private static String clock(long offsetMinutes) {
		// Formats local time in the default time zone as HH:mm, so offsets near midnight wrap to
		// the next or previous day.
		return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + offsetMinutes * 60000));
	}

	private static boolean ringMuted(String number) {
		TelephonyManager phone = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		// The mute state is read while the phone is still ringing, before idle restores it.
		boolean muted = ((AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_RING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// Going idle must always unmute the ring stream, whatever happened during the ring.
		assertFalse(((AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_RING));
		return muted;
	}

	@Test
	public void quietHoursMuteCallsWithinTheirWindowOnly() throws Exception {
		NQSPFManager prefs = NQSPFManager.initInstance(Host.app());
		prefs.antiHarassPrefs.putBoolean(EnumAntiHarass.antiharass_mute_switch, true);
		// A window from an hour before to an hour after now contains the present, so the ring is
		// muted.
		prefs.antiHarassPrefs.putString(EnumAntiHarass.antiharass_mute_start_time, clock(-60));
		prefs.antiHarassPrefs.putString(EnumAntiHarass.antiharass_mute_end_time, clock(60));
		assertTrue(ringMuted(STRANGER));

		// The window now starts an hour from now, so the present lies outside it.
		prefs.antiHarassPrefs.putString(EnumAntiHarass.antiharass_mute_start_time, clock(60));
		prefs.antiHarassPrefs.putString(EnumAntiHarass.antiharass_mute_end_time, clock(120));
		assertFalse(ringMuted(STRANGER));
	}

	@Test
	public void theListsAddListMoveAndDelete() {
		BlackWhiteItem moved = new BlackWhiteItem();
		moved.setAddress(WHITE);
		moved.setType(1);
		// Adding WHITE as type 1 moves it from the whitelist to the blacklist.
		assertTrue(handler.addBlackWhiteItem(moved));
		assertTrue(handler.isBlacklisted(WHITE));
		// The blacklist now holds BLACK from setUp plus WHITE.
		assertEquals(2, handler.getBlackWhiteList(1).size());

		assertEquals(1, handler.deleteBlackWhiteAddress(BLACK) > 0 ? 1 : 0);
		assertFalse(handler.isBlacklisted(BLACK));
		// A number on neither list counts as allowed in the default mode.
		assertTrue(handler.isAllowed(BLACK));
		assertTrue(handler.deleteBlackWhiteByType(1) > 0);
		assertTrue(handler.getBlackWhiteList(1).isEmpty());
	}

	@Test
	public void theBlockedSmsAndCallStoresCountMarkAndDelete() throws Exception {
		sms(BLACK, "one");
		sms(BLACK, "two");
		List<?> stored = handler.getAllSms();
		assertEquals(2, handler.countAllSms());
		// Marks the first stored message read by id, leaving one unread.
		handler.markSmsReadById(AntiHarassConstants.TYPE_READ, ((SpamSms) stored.get(0)).getId());
		assertEquals(1, handler.countSmsByRead(AntiHarassConstants.TYPE_UNREAD));
		assertEquals(1, handler.getReadSms().size());
		handler.markAllSmsRead();
		assertEquals(0, handler.countSmsByRead(AntiHarassConstants.TYPE_UNREAD));
		// Deletes the second message by id, leaving one of the two.
		handler.deleteSmsById(((SpamSms) stored.get(1)).getId());
		assertEquals(1, handler.countAllSms());
		handler.deleteAllSms();
		assertEquals(0, handler.countAllSms());

		ring(BLACK);
		logCall(BLACK);
		Calllog call = (Calllog) handler.getAllCallLogs().get(0);
		// Changes the blocked call's record from incoming to ring-once, then counts it under the
		// new type.
		handler.setCallLogTypeById(AntiHarassConstants.TYPE_PRANK_CALL, call.getId());
		assertEquals(1, handler.getCallLogs(AntiHarassConstants.TYPE_PRANK_CALL).size());
		assertEquals(1, handler.countCallLogs());
		handler.deleteCallLogById(call.getId());
		assertEquals(0, handler.countCallLogs());
	}

	@Test
	public void thePickersReadThePhonesStoresAndLocationsFallBackToTheDefault() {
		// The same number is logged with and without the +86 prefix.
		logCall("+86" + STRANGER);
		logCall(STRANGER);
		handler.insertSystemSms(STRANGER, "Hi", System.currentTimeMillis());
		assertEquals(1, handler.getSystemContacts().size());
		assertEquals(2, handler.countSystemCallLogs());
		// The count sees both rows, but the picker lists the two spellings of the number once.
		assertEquals(1, handler.getSystemCallLogs().size());
		assertEquals(1, handler.countSystemSms());
		assertEquals(STRANGER, ((com.nq.sdk.antispam.bean.SystemSms) handler.getSystemSms().get(0)).getAddress());
		assertEquals("Mum", handler.getContactName(CONTACT));

		assertEquals("Emergency", handler.getPhoneLocation("112"));
		// A number with no known location falls back to the default "Unknown".
		assertEquals("Unknown", handler.getPhoneLocation(STRANGER));
	}
}
