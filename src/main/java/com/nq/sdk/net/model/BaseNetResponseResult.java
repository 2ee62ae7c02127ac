package com.nq.sdk.net.model;

import com.nq.sdk.NqSdkModel;

import java.util.List;

/**
 * <li>内容摘要 :  网络响应结果模型
 */
public class BaseNetResponseResult extends NqSdkModel {

    /**
     * 成功
     */
    public static final int NET_SUCCESS = 0;

    /**
     * 网络出错
     */
    public static final int NET_FAIL = -1;

    /**
     * 充值 成功
     */
    public static final int CARD_CHARGE_SUCCESS = 0;

    /**
     * 充值失败
     */
    public static final int CARD_CHARGE_FAIL = -1;

    /**
     * 响应命令
     */
    private String responseCommandId;

    /**
     * 结果码
     */
    private int resultCode;

    /**
     * 消息
     */
    private List responseMessage;

    /**
     * @return the responseCommandId
     */
    public String getResponseCommandId() {
        return responseCommandId;
    }

    /**
     * @return the responseMessage
     */
    public List getResponseMessage() {
        return responseMessage;
    }

    /**
     * @return the resultCode
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * @param responseCommandId
     *            the responseCommandId to set
     */
    public void setResponseCommandId(String responseCommandId) {
        this.responseCommandId = responseCommandId;
    }

    /**
     * @param responseMessage
     *            the responseMessage to set
     */
    public void setResponseMessage(List responseMessage) {
        this.responseMessage = responseMessage;
    }

    /**
     * @param resultCode
     *            the resultCode to set
     */
    public void setResultCode(int resultCode) {
        // No range is enforced, so any int is stored as is, not only the codes declared above.
        this.resultCode = resultCode;
    }

}
