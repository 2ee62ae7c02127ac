/*
 * Runs one request and reply exchange with the server. A command number and device fields in
 * params become an XML request, which is encoded and sent through HttpConnection; the connection
 * reports back through the HttpResponseListener methods. A good reply is decoded and SAX-parsed
 * into params and appValue, copied into appValue fields and preferences, then passed to the
 * subclass hooks onDataParsed, shouldSkipHandling, onCommandOne and onSuccess. Failures go through
 * onFailure to onRequestError and finishRequest, except background requests, which may be resent
 * after a delay. params and appValue are per-request state shared by every step, and finishRequest
 * releases both, so they must be read before it runs.
 */
package com.nq.sdk.net.approtocol.processor;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.jallaren.datetime.DateUtils;
import com.jallaren.system.DeviceInfo;
import com.nq.sdk.NQUserManager;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.common.util.LeakCheckPrefs;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;
import com.nq.sdk.common.util.NQSPFManager.EnumPay;
import com.nq.sdk.common.util.PrefsWrapper;
import com.nq.sdk.net.approtocol.AppResponseHandler;
import com.nq.sdk.net.approtocol.AppValue;
import com.nq.sdk.net.approtocol.AvRequestBuilder;
import com.nq.sdk.net.approtocol.HttpConnection;
import com.nq.sdk.net.approtocol.PayloadCodec;
import com.nq.sdk.net.http.HttpResponseListener;
import com.nq.sdk.schedule.ScheduleTaskManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.xml.sax.SAXException;

public class BaseProcessor implements HttpResponseListener {
	protected Context context;
	protected ContentValues params;
	public AppValue appValue;
	protected HttpConnection connection = null;
	/**
	 * Set by cancelRequest, and so by finishRequest, and never cleared. Once set, parsed replies
	 * are ignored and retries stop. It is volatile because cancellation can come from a thread
	 * other than the one handling the reply.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Sent as ClientScene with each request, retries included.
	 */
	public int responseCode = 0;
	public int command;
	protected boolean background;
	/**
	 * Only seeds retriesLeft when the object is built, so changing it later has no effect on this
	 * instance.
	 */
	protected int retryLimit = 3;
	
	/**
	 * Retry gate: dispatchCommand sets it to the current command, and retryAfterDelay and
	 * retryCommand act only when it is above zero, so a command numbered 0 is never retried.
	 */
	protected int nextCommand = 0;
	
	/**
	 * Decremented once per delayed retry and never restored, so an instance retries at most three
	 * times across all the commands it runs.
	 */
	private int retriesLeft = retryLimit;
	
	/**
	 * Total size reported by the connection, kept so subclasses can report progress against it.
	 */
	protected long contentLength = 0;
	
	protected boolean waitingForResult = false;
	
	protected boolean ready = false;
	
	protected boolean connectEnabled = true;
	
	protected boolean useFallback = false;
	
	protected boolean notifyOnFinish = false;
	protected boolean finished = false;
	protected boolean retryEnabled = true;
	
	protected ResultListener listener = null;
	
	protected boolean aborted = false;
	
	public String apn = null;
	
	private long startTime = -1;
	
	public BaseProcessor(Context context) {
		this.context = context;
		connection = new HttpConnection(this.context, this);
	}
	
	/**
	 * Shared by first attempts and retries: start hook, reset appValue, rebuild params, then send.
	 * resetAppValue must come before buildRequestParams because the onBeforeRequest hook may write
	 * into appValue. A send failure is reported as error 1.
	 */
	final private void dispatchCommand(int cmd, boolean isRetrying) {
		nextCommand = cmd;
		command = cmd;
		onCommandStart(cmd);
		
		resetAppValue();
		buildRequestParams(background, responseCode);
		
		try {
			startTransaction(isRetrying);
		} catch (Exception e) {
			e.printStackTrace();
			ScanLog.logDebug("BaseProcessor", "startRequest startTransaction Exception");
			// onFailure ends the request and clears the listener, so it is kept first.
			ResultListener resultListener = listener;
			onFailure(1);
			if (resultListener != null) {
				resultListener.onResult(1);
			}
		}
	}
	
	/**
	 * resCode is stored in a field so retries, which reuse responseCode, send the same ClientScene
	 * value.
	 */
	public void startCommand(int cmd, int resCode) {
		responseCode = resCode;
		dispatchCommand(cmd, false);		
	}
	
	@Override
	public void onResponse(int errorCode, byte[] data) {
		ScanLog.logDebug("AVService", "connection return, error code is " + errorCode);
		checkCommandState(errorCode);
		if (errorCode == 0) {
			try {
				// A handled response ends the request and clears the listener, so it is kept first.
				ResultListener resultListener = listener;
				handleResponseBytes(data);
				if (resultListener != null) {
					resultListener.onResult(0);
				}
			} catch (Exception e) {
				onFailure(errorCode);
				e.printStackTrace();
			}
		} else if (background && retriesLeft > 0 && shouldRetry()) {
			retriesLeft--;
			retryAfterDelay(30000L);
		} else {
			onFailure(errorCode);
		}
	}
				
	/**
	 * Replaces params wholesale, so fields parsed from the previous reply do not carry into the
	 * next request. Subclasses add their own fields in onBeforeRequest, which runs last.
	 */
	protected void buildRequestParams(boolean background, int responseCode) {
		params = new ContentValues();
		apn = DeviceInfo.getNetworkTypeName(context);
		params.put("APN", apn);
		params.put("UID", NQUserManager.getUID(context));
		params.put("IMEI", CommonMethod.getImei(context));
		params.put("IMSI", CommonMethod
				.getSubscriberId(context));
		params
				.put("IsBackground",
						Boolean.valueOf(background));

		// Reports the stored virus database version, or the app's default version when none is
		// stored.
		params
				.put(
						"LocalVirusVersion",
						LeakCheckPrefs
								.getString(
										context,
										NQSPFManager.EnumIMConfig.virusDBVer,
										AppInfo
												.getDefaultVirusDbVersion(context)));

		params.put("ClientScene", Integer.valueOf(responseCode));
		params.put("WIFIMAC", CommonMethod.getMacAddress(context));		
		onBeforeRequest(background, responseCode);
	}
	
	/**
	 * A missing key reads as an empty string rather than null.
	 */
	protected String getStringValue(ContentValues params, String key) {
		return params.containsKey(key) ? params.getAsString(key) : "";
	}
	
	/**
	 * True for "1", "Y" or "y". Anything else, including a missing key, is false.
	 */
	protected boolean getBooleanValue(ContentValues params, String key) {
		String value = getStringValue(params, key);
		return value.equals("1") || value.equalsIgnoreCase("Y");
	}
	
	/**
	 * A missing key gives 0. A present value that ContentValues cannot convert gives a null
	 * Integer and throws here, which onResponse turns into a failure.
	 */
	protected int getIntValue(ContentValues params, String key) {
		return params.containsKey(key) ? params.getAsInteger(key).intValue() : 0;
	}
	
	protected void onDownloadProgress(long progress) {};
	/**
	 * The subclass error hook runs before finishRequest so it can still read params and appValue.
	 */
	protected void onFailure(int errorCode) {
		onRequestError(errorCode);
		finishRequest();
	};
	
	/**
	 * Blocks the calling thread for the whole delay, then resends. An interrupted sleep skips the
	 * retry.
	 */
	protected void retryAfterDelay(long duration) {
		if (nextCommand > 0) {
			try {
				Thread.sleep(duration);
				retryCommand();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called instead of onSuccess when the reply's Command is 1. The default does nothing, so on
	 * this branch finishRequest runs only if a subclass calls it.
	 */
	protected void onCommandOne() {
		
	}
	
	protected void onCommandStart(int command) {
		
	};
		
	protected void onRequestError(int errorCode) {
		
	};
		
	protected void prepareAppValue() {
			
	}
	
	/**
	 * Lets a subclass turn off the background retry in onResponse.
	 */
	protected boolean shouldRetry() {
		return true;
	}
			
	/**
	 * The start time is stamped only on the first attempt, so retries keep measuring from the
	 * original send.
	 */
	protected void connect(String server, byte[] b, boolean isRetrying)
			throws IOException {
		ScanLog.logDebug("AVService", "connect to: " + server);
		if (!isRetrying) {
			markStartTime();
		}
		connection.send(server, b);
	}
		
	/**
	 * The request is built from the current params, appValue and command, turned into XML and
	 * passed through PayloadCodec before it is sent.
	 */
	protected void startTransaction(boolean isRetrying) throws IOException {
		ScanLog.logDebug("AVService", "startTransaction()");
		
		String server = CommonMethod.getServerAddress(context);
		AvRequestBuilder builder = new AvRequestBuilder(params, context, appValue, command);
		ScanLog.logDebug("AVService", "Request   :  " + builder.toString());
		connect(server, PayloadCodec.encodePayload(builder.toXml()), isRetrying);		
	}
		
	protected void onContentLength(long length) {
		ScanLog.logDebug("AVService", "Download content length is " + length);
		this.contentLength = length;
	}
	
	@Override
	public void onContentLengthReceived(long length) {
		onContentLength(length);
	}
	
	protected void onBeforeRequest(boolean bg, int mode) {
		
	}
		
	/**
	 * finishRequest also calls this, so every finished request ends up marked cancelled.
	 */
	public void cancelRequest() {
		cancelled = true;
		ScanLog.logDebug("BaseProcessor", "cancelRequest");
		if (connection != null) {
			connection.cancel();
		}
	}
	
	@Override
	public void onProgress(long progress) {
		onDownloadProgress(progress);
	}
		
	/**
	 * parseResponse returns false for a body with no usable data or for an IsDataIgnore reply.
	 * Both cases have already run finishRequest, and onFailure then adds the onRequestError hook.
	 */
	protected void handleResponseBytes(byte[] bdata) throws SAXException {
		if (parseResponse(bdata)) {
			handleParsedResponse();
		} else {
			onFailure(1);
		}		
	}
		
	public void markStartTime() {
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * NextConnectTime is a number of minutes from now. Example: "90" read at 10:00 stores 11:30 in
	 * compact form and calls reschedule(3). A non-numeric value is caught and nothing is stored.
	 */
	private void saveNextConnectTime(Context context, ContentValues values, AppValue value) {
		PrefsWrapper jallarenPrefs = NQSPFManager.initInstance(context).jallarenPrefs;
		if (values.containsKey("NextConnectTime")) {
			String nextTime = values.getAsString("NextConnectTime").trim();
			if (!TextUtils.isEmpty(nextTime)) {
				try {
					int minutes = Integer.valueOf(nextTime);
					Calendar next = Calendar.getInstance();
					next.add(Calendar.MINUTE, minutes);
					jallarenPrefs.putString(EnumJallaRen.next_dialycheck_time,
							DateUtils.formatCompactTime(next));
					ScheduleTaskManager.getInstance(context).reschedule(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Bodies of 16 bytes or fewer count as empty. Otherwise the decoded XML is parsed by
	 * AppResponseHandler into params and appValue, and an IsDataIgnore flag ends the request
	 * without further handling.
	 */
	private boolean parseResponse(byte[] bdata) throws SAXException {
		boolean parseResponse = false;
		if (bdata == null || bdata.length <= 16) {
			ScanLog.logError("AVService", "responseString = " + (bdata == null ? null : new String(bdata)));
			finishRequest();
		} else {
			String response = PayloadCodec.decodePayload(bdata);
			ScanLog.logDebug("AVService", response);
			AppResponseHandler appProcHandler = new AppResponseHandler(params,
					appValue);
			Xml.parse(response, appProcHandler);
			appProcHandler.releaseBuffer();
			if (getBooleanValue(params, "IsDataIgnore")) {
				finishRequest();
			} else {
				parseResponse = true;
			}
		}

		return parseResponse;
	}
	
	protected boolean shouldSkipHandling() {
		return false;
	}
	
	protected void onDataParsed() {
		
	}
	
	/**
	 * Charge selection and the mandatory flag are reset in both appValue and the stored pay
	 * preferences before the reply is applied. params and appValue are null once finishRequest has
	 * run, and in that case the method only finishes again.
	 */
	protected void handleParsedResponse() {
		if (cancelled) {
			return;
		}

		if (params != null && appValue != null) {
			NQSPFManager mSPFManager = NQSPFManager.initInstance(context);
			appValue.selectedChargeId = "";
			appValue.isMandatory = false;
			PrefsWrapper payPrefs = mSPFManager.payPrefs;
			payPrefs.putString(EnumPay.selectedChargeId, "");
			payPrefs.putString(EnumPay.isMandatory, "N");
			ScanLog.logDebug("AVService",
					"AppProcessor handleresponse() save useravinfo");
			CommonMethod.saveUserInfo(context, params);
			saveNextConnectTime(context, params, appValue);
			appValue.sessionInfo = getStringValue(params, "SessionInfo");
			appValue.responseCommand = getIntValue(params, "Command");

			appValue.purchasedVirusVersion = getStringValue(params,
					"PurchasedVirusVersion");
			appValue.latestVirusVersion = getStringValue(params,
					"LatestVirusVersion");
			appValue.lvfName = getStringValue(params, "lvfName");
			appValue.fileSize = getIntValue(params, "size");
			appValue.version = getStringValue(params, "version");
			appValue.md5 = getStringValue(params, "md5");
			appValue.isBalanceAdequate = getBooleanValue(params,
					"IsBalanceAdequate");

			appValue.merId = getStringValue(params, "MerId");
			appValue.orderId = getStringValue(params, "OrderId");
			appValue.merDate = getStringValue(params, "MerDate");
			appValue.amount = getStringValue(params, "Amount");
			appValue.merPriv = getStringValue(params, "MerPriv");
			appValue.expand = getStringValue(params, "Expand");
			moveParsedMessages();

			// Runs after the common fields are copied, so subclasses can read them and add their
			// own from params.
			onDataParsed();			
			
			// Read after onDataParsed and before shouldSkipHandling, which
			// InstallReferrerProcessor checks it against.
			appValue.nextStepCommand = getIntValue(params, "NextStepCmd-YES");
			if (shouldSkipHandling()) {
				return;
			}
			
			if (appValue.responseCommand == 1) {
				onCommandOne();				
			} else {
				onSuccess();
			}			
		} else {
			finishRequest();
		}	
	}
	
	protected void onSuccess() {
		finishRequest();
	}
	
	/**
	 * Cancellation is checked again after the delay, so a request cancelled while sleeping is not
	 * resent.
	 */
	private void retryCommand() {
		ScanLog.logDebug("BaseProcessor", "retryCmd mNextCmdYes=" + nextCommand);
		if (nextCommand > 0 && !cancelled) {
			try {
				dispatchCommand(command, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Keeps the existing AppValue but clears the per-reply command numbers and lists, so a retry
	 * or a new command starts clean. prepareAppValue lets subclasses add their own setup.
	 */
	private void resetAppValue() {
		if (appValue == null) {
			appValue = new AppValue();
		}

		appValue.requestCommand = command;
		appValue.responseCommand = 0;
		appValue.nextStepCommand = 0;
		appValue.nextStepCommandNo = 0;

		if (appValue.parsedMessages != null) {
			appValue.parsedMessages.clear();
			appValue.parsedMessages = null;
		}
		if (appValue.parsedEntries != null) {
			appValue.parsedEntries.clear();
			appValue.parsedEntries = null;
		}
		
		prepareAppValue();
	}
	
	// Moves the freshly parsed messages into the response message list.
	private void moveParsedMessages() {
		// responseMessages keeps its list object and only swaps its contents. A reply without
		// messages leaves the previous ones in place.
		if (appValue.parsedMessages != null) {
			if (appValue.responseMessages == null) {
				appValue.responseMessages = new ArrayList<>();
			}
			appValue.responseMessages.clear();
			appValue.responseMessages.addAll(appValue.parsedMessages);
			appValue.parsedMessages.clear();
			appValue.parsedMessages = null;
		}
	}
	
	/**
	 * Drops all per-request state. Callers that need params, appValue or the listener afterwards
	 * must read them first, as onResponse and dispatchCommand do with the listener. The stored
	 * mandatory flag is reset to "N".
	 */
	public void finishRequest() {
		finished = false;
		params = null;
		NQSPFManager sp = NQSPFManager
				.initInstance(context);

		sp.payPrefs.putString(EnumPay.isMandatory, "N");

		if (appValue != null) {
			appValue.release();
			appValue = null;
		}

		cancelRequest();
		connection = null;
		listener = null;
	}
	
	protected void onDownloadTick(long tick) {
		
	};
	
	@Override
	public void onDownloadChunk(long cycle) {
		onDownloadTick(cycle);
	}
	
	
	public void checkCommandState(int errorCode) {
	}
	
	public AppValue getAppValue() {
		return appValue;
	}

	public void setBackground(boolean background) {
		this.background = background;
	}
}
