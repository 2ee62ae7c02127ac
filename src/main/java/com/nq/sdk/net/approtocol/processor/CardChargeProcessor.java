/*
 * Sends a card charge request that carries the card number and reports the outcome to an
 * IPaymentCallback: onPayBegin before sending, and onPayEnd after a reply or an error.
 */
package com.nq.sdk.net.approtocol.processor;

import android.content.Context;

import com.nq.sdk.net.model.BaseNetResponseResult;
import com.nq.sdk.pay.i.IPaymentCallback;

public class CardChargeProcessor extends AsyncProcessor {
	private final String cardNumber;
	private final IPaymentCallback callback;
	
	public CardChargeProcessor(Context context, String cardNumber, IPaymentCallback callback) {
		super(context);
		this.cardNumber = cardNumber;
		this.callback = callback;
	}
	
	/**
	 * Succeeds with result code 0 only when IsCardChargeSuccess is exactly "Y", matched
	 * case-sensitively. A missing flag gives -1 without the command or messages. This override
	 * does not call finishRequest.
	 */
	@Override
	protected void onSuccess() {	
		
		BaseNetResponseResult result = new BaseNetResponseResult();
		if (this.params != null && params.containsKey("IsCardChargeSuccess")) {
			result.setResponseCommandId(String.valueOf(this.appValue.responseCommand));
			result.setResponseMessage(this.appValue.responseMessages);
			
			if (this.params.getAsString("IsCardChargeSuccess").equals("Y")) {
				result.setResultCode(0);
			} else {
				result.setResultCode(-1);
			}
		} else {
			result.setResultCode(-1);
		}
		
		if (this.callback != null) {
			this.callback.onPayEnd(0, result);
		}
	}
	
	@Override
	protected void onRequestError(int errorCode) {
		BaseNetResponseResult result = new BaseNetResponseResult();
		result.setResultCode(BaseNetResponseResult.NET_FAIL);
		if (this.callback != null) {
			this.callback.onPayEnd(errorCode, result);
		}
	}

	@Override
	protected void onBeforeRequest(boolean bg, int mode) {
		this.params.put("CardNumber", this.cardNumber);
		
		if (this.callback != null) {
			this.callback.onPayBegin();
		}
	}

}
