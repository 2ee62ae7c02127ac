package com.nq.sdk.pay.i;

import com.nq.sdk.NqSdkInterface;
import com.nq.sdk.net.model.BaseNetResponseResult;

/**
 * Payment callback; onPayBegin comes before onPayEnd.
 */
public interface IPaymentCallback extends NqSdkInterface{
	/**
	 * 组件开始进行支付时回调此方法。
	 */
	public void onPayBegin();
	
	/**
	 * 支付结果，支付结束回调。
	 * 
	 * @param payFlag 支付的结果标识
	 * @param result 支付结果对象
	 */
	public void onPayEnd(int payFlag, BaseNetResponseResult result);
}
