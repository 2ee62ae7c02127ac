/*
 * Holds shared constants for the anti-harassment module: broadcast actions for refreshing and
 * editing data, list type codes, interception modes, call and message record types, and read
 * flags. Several groups reuse the same small integers, so a value only has meaning alongside the
 * field or extra it is stored under.
 */
package com.nq.sdk.antispam.util;

import com.nq.sdk.NqSdkModel;

public class AntiHarassConstants extends NqSdkModel {
    public static final String ACTION_REFRESH_DATA = "com.jallaren.antiharass.refresh";
    public static final String ACTION_REFRESH_VIEW = "com.jallaren.antiharass.refresh_view";
    public static final String ACTION_REFRESH_TAB_DATA = "com.jallaren.antiharass.refresh_tab";
    

    public static final String BLACK_WHITE_LIST_TYPE = "black_white_list_type";
    public static final int OPERATE_ADD_TYPE = 0;
    /**
     * White and black entries are 0 and 1, and their public counterparts are 2 and 3.
     */
    public static final int WHITE_TYPE = 0;
    public static final int BLACK_TYPE = 1;
    public static final int PUBLIC_WHITE_TYPE = 2;
    public static final int PUBLIC_BLACK_TYPE = 3;
    
    public static final String ACTION_INSERT = "com.jallaren.antiharass.insert";
    public static final String ACTION_DELETE = "com.jallaren.antiharass.delete";
    public static final String ACTION_QUERY = "com.jallaren.antiharass.query";
    public static final String ACTION_UPDATE = "com.jallaren.antiharass.update";
    
    public static final String[] CALL_FORWARD_NUMBER = {
        "", "13000000001", "13000000002", "13800000007"
    };

    //拦截模式：
    //0:所有黑名单拦截  1：仅白名单接收  2：所有白名单和通讯录联系人接收  3:关闭拦截
    public static final int MODEL_BLOCK_BLACKLIST_ONLY = 0;
    public static final int MODEL_ACCEPT_WHITE_LIST_ONLY = 1;
    public static final int MODEL_ACCEPT_WHITE_LIST_AND_CONTACTS = 2;
    public static final int MODEL_CLOSE = 3;
    
    /**
     * TYPE_INCOMING_CALL and TYPE_SPAM_SMS are both 1, so these codes cannot share one field
     * without something else to tell them apart.
     */
    public static final int TYPE_PRANK_CALL = 0;
    public static final int TYPE_INCOMING_CALL = 1;
    public static final int TYPE_OUTGOING_CALL = 2;
    
    public static final int TYPE_SPAM_SMS = 1;
    
    public static final int TAB_DEFAULT_SMS = 0; //默认短信拦截条目

    /**
     * Read is 1 and unread is 0.
     */
    public static final int TYPE_READ = 1;
    public static final int TYPE_UNREAD = 0;
}
